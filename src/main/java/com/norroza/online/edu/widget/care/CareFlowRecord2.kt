/*
 * A compound view for one care-task step that shows the task's brief description, measures,
 * pictures and audio recordings, and reports edits and button presses to one
 * OnRecordClickListener. initDetail must run before the view is used, because it stores the task
 * and host activity and wires the text watchers, recorder callback and buttons. Pictures live in
 * the files list, which the grid adapter shares, with an optional add placeholder at index 0.
 * Picker results arrive through onActivityResult, pass through addPic, and go out through
 * notifyTask. The host must forward onStop and onDestroy so the recorder is stopped and released.
 */
package com.norroza.online.edu.widget.care

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.GridLayoutManager

import com.norroza.online.edu.R
import com.norroza.online.edu.api.bean.response.student_careful.CarefulTask
import com.norroza.online.edu.base.MyApplication
import com.norroza.online.edu.common.adapter.ImgAdapter
import com.norroza.online.edu.utils.FileChoiceUploadUtil
import com.norroza.online.edu.utils.SpanStringUtils
import com.norroza.online.edu.widget.ImgShowDialog
import com.norroza.online.edu.widget.MessageDialog
import com.norroza.online.edu.widget.audio.CarefulAudio

import java.io.File

import kotlinx.android.synthetic.main.layout_care_flow2.view.*

import unnamed.AppConfig
import unnamed.DateUtils
import com.zhihu.matisse.Matisse
import unnamed.ToastUtils

class CareFlowRecord2 : LinearLayout {

    /**
     * Host activity set by initDetail; the confirm dialogs use its supportFragmentManager, so they
     * must not open before initDetail.
     */
    private var mContext: AppCompatActivity? = null
    private var task: CarefulTask? = null
    /**
     * Receives onClick with type 1 for next, -1 for revoke and -2 after input is copied into the
     * task, and onFileChange with 0 for pictures and 1 for audio.
     */
    private var onRecordClick: OnRecordClickListener? = null
    /**
     * Fragment tag shared by every dialog this view shows.
     */
    private val TAG = this.javaClass.name
    /**
     * Re-evaluates the next button after each edit of either field, through checkInput with all of
     * its side effects.
     */
    private val watcher = object : TextWatcher {
        override fun afterTextChanged(s: Editable?) {
            btnNext.isEnabled = checkInput()
        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        }
    }
    /**
     * Upper bound on entries in files, counting the add placeholder, e.g. five pictures plus the
     * placeholder fill it.
     */
    private val MAX = 6
    /**
     * The same instance is handed to ImgAdapter in showFiles, so the click handlers and addPic
     * mutate the list the grid displays.
     */
    private val files = ArrayList<String>()
    private var choiceUploadUtil: FileChoiceUploadUtil? = null

    constructor(context: Context) : super(context) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init()
    }

    /**
     * The layout is inflated into this view, so the synthetic view properties resolve only after
     * this has run.
     */
    private fun init() {
        LayoutInflater.from(context).inflate(R.layout.layout_care_flow2, this, true)
    }

    fun initDetail(d: CarefulTask, mContext: AppCompatActivity) {
        this.task = d
        this.mContext = mContext
        choiceUploadUtil = FileChoiceUploadUtil(mContext)
        val task = this.task ?: return
        // Server time is preferred over the device clock, so the six-hour check below is measured
        // against the server.
        val longVal = MyApplication.getInstance()?.serverNowTime ?: System.currentTimeMillis()
        // An empty start time makes sTime equal to now, so the elapsed time is zero.
        val sTime = if (task.startTime.isNullOrEmpty()) longVal else DateUtils.parseDate(
            task.startTime,
            "yyyy-MM-dd HH:mm:ss"
        )
        rvPic.layoutManager = GridLayoutManager(mContext, 3)
        showFiles(task, mContext)
        val communicationStatus = findViewById<TextView>(R.id.tvCommunicationStatus)
        if (task.communicationType == 4 || task.communicationType == 5) {
            communicationStatus.visibility = View.VISIBLE
            // For example, a start seven hours ago gives 25,200,000 ms, above the 21,600,000 ms
            // limit; next is disabled and only cancel is offered.
            if (!task.startTime.isNullOrEmpty() && (longVal - sTime > 6 * 60 * 60 * 1000)) {//超过6小时
                btnNext.isEnabled = false
                btnCancel.isEnabled = true
                btnCancel.visibility = View.VISIBLE
                tvCommunicationStatus.text = SpanStringUtils.setTextColor(
                    context.getString(R.string.沟通中msg),
                    context.getString(R.string.沟通中),
                    AppConfig.COLOR_GRAY2
                )
                btnCancel.setOnClickListener {
                    onRecordClick?.onClick(-1, this.task!!)
                }
                // Returning here leaves the text fields, recorder and next button unwired, so a
                // stale communication can only be revoked.
                return
            }

        } else {
            communicationStatus.visibility = View.GONE
        }
        edvContent.setText(task.briefDescription.orEmpty())
        edvMeasures.setText(task.measure.orEmpty())
        // A new task has no taskId yet: its recordings go to the "55123" folder that the screens clear.
        cvRecorder.prepareRecording(task.taskId ?: "55123")
        cvRecorder.setLocal(task.audioInfoList)
        edvContent.addTextChangedListener(watcher)
        edvMeasures.addTextChangedListener(watcher)
        cvRecorder.setOnInfoCallback(object : CarefulAudio.CarefulAudioListener {
            override fun onDelClick(index: Int) {
                showDelConfirm(index, mContext)
            }

            override fun onComplete() {
                onRecordClick?.onFileChange(1, cvRecorder.paths)
            }

            override fun onErr(msg: String?) {
            }

        })
        btnNext.setOnClickListener {
            if (!cvRecorder.isRecording) {
                if (checkInput()) {
                    onRecordClick?.onClick(1, task)
                } else {
                    ToastUtils.showResToast(R.string.请输入简要说明)
                }
            } else {
                ToastUtils.showResToast(R.string.请先结束录音)
            }
        }
        btnCancel.setOnClickListener {
            showRevokeConfirm(mContext)
        }
        // The field is read directly instead of through checkInput, which avoids its toast, its
        // write into the task and the -2 callback during setup.
        btnNext.isEnabled = (edvContent.text.toString().trim().isNotEmpty())
    }


    /**
     * This is not a pure check. An empty trimmed description shows a toast and returns false;
     * otherwise both trimmed fields are written into the task and the listener gets -2.
     */
    internal fun checkInput(): Boolean {
        val edvContent = edvContent.text.toString().trim()
        if (edvContent.isEmpty()) {
            ToastUtils.showResToast(R.string.请输入简要说明)
            return false
        }
        val edvMeasures = edvMeasures.text.toString().trim()
        task!!.briefDescription = edvContent
        task!!.measure = edvMeasures
        onRecordClick?.onClick(-2, task!!)//刷新
        return true
    }


    /**
     * Rebuilds files from the task's image URLs and installs a new adapter over it.
     */
    fun showFiles(task: CarefulTask, mContext: AppCompatActivity) {
        this.task = task
        files.clear()
        task.imageInfoList?.forEach {
            files.add(it.url)
        }
        // With four images the list becomes five entries, the placeholder first; with six there is
        // no placeholder, and a disabled view never gets one.
        if (files.size < MAX && isEnabled) {
            files.add(0, "drawable/pic_add.png")
        }
        setImgAdapter(files, mContext)
    }

    /**
     * Converts every real path in files to a picture accessory of type 0, named by its last path
     * segment, skipping the placeholder.
     */
    private fun notifyTask() {
        val arr = ArrayList<CarefulTask.AccessoryInfoListBean>()
        files.forEach {
            if (!it.contains("drawable/pic_add.png")) {
                val b = CarefulTask.AccessoryInfoListBean()
                b.type = 0
                b.name = File(it).name
                b.url = it
                arr.add(b)
            }
        }
        onRecordClick?.onFileChange(0, arr)
    }


    private fun setImgAdapter(pic: ArrayList<String>, mContext: AppCompatActivity) {
        val imgAdapter = ImgAdapter(pic, mContext)
        rvPic.adapter = imgAdapter
        imgAdapter.setOnItemClickListener(object : ImgAdapter.OnItemClickListener {
            override fun onItemClicked(pos: Int, data: String) {
                if (data.contains("pic_add")) {
                    // The picker receives the current list, placeholder included, together with
                    // the limit.
                    choiceUploadUtil?.MAX = MAX
                    choiceUploadUtil?.setPic(pic, false)
                    choiceUploadUtil?.showMatisseDialog()
                } else if (data.contains("del")) {
                    // pic and files are the same list here, so after removal pic[0] shows whether
                    // the placeholder survived, e.g. deleting one of six pictures leaves five and
                    // restores it.
                    files.removeAt(pos)
                    if (files.size > 0 && !pic[0].contains("pic_add")) {
                        files.add(0, "drawable/pic_add.png")
                    } else if (files.isEmpty()) {
                        files.add(0, "drawable/pic_add.png")
                    }
                    notifyTask()
                } else {
                    showImgDialog(pic, pos, mContext)
                }
            }
        })
    }

    private fun addPic(str: String) {
        addPic(arrayListOf(str))
    }

    /**
     * Appends the new paths, then trims from the front, which drops the placeholder first. For
     * example, [add,a,b,c,d,e] plus x,y becomes [b,c,d,e,x,y], and no placeholder is added back
     * because the list is full.
     */
    private fun addPic(arr: ArrayList<String>?) {
        if (arr != null)
            files.addAll(arr)
        while (files.size > MAX) {
            files.removeAt(0)
        }
        // The placeholder is already first, so another must not be inserted.
        if (files.isNotEmpty() && files[0].contains("pic_add")) {
            notifyTask()
            return
        }
        if (files.size < MAX) {
            files.add(0, "drawable/pic_add.png")
        }
        notifyTask()
    }


    /**
     * Only successful results are handled, and each request code feeds addPic.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                272 -> {
                    choiceUploadUtil?.apply {
                        addPic(path)
                    }
                }

                // Codes 273 and 274 replace every current picture with the returned "data" list
                // instead of appending.
                273 -> {
                    if (data?.extras != null) {
                        val bundle = data.extras
                        val arr = bundle!!.getStringArrayList("data")
                        files.clear()
                        addPic(arr)
                    }
                }

                274 -> {
                    if (data?.extras != null) {
                        val bundle = data.extras
                        val arr = bundle!!.getStringArrayList("data")
                        files.clear()
                        addPic(arr)
                    }

                }

                // Matisse paths are appended; a null result adds nothing but still reports the
                // list.
                275 -> {
                    val arr = ArrayList<String>()
                    arr.addAll(Matisse.obtainPathResult(data) ?: arrayListOf())
                    addPic(arr)
                }
            }
        }
    }

    /**
     * Removes the recording at index only when the dialog reports choice 1, then reports the
     * remaining audio paths.
     */
    private fun showDelConfirm(index: Int, mContext: AppCompatActivity) {
        val dialog = MessageDialog.createWithTitle(
            context.getString(R.string.msg_title),
            context.getString(R.string.del_audio_msg)
        )
        dialog.setOnMessageDialogListener { _, index1 ->
            if (index1 == 1) {
                cvRecorder.removeAudio(index)
                onRecordClick?.onFileChange(1, cvRecorder.paths)
            }
        }
        dialog.show(mContext.supportFragmentManager, TAG)
    }

    /**
     * The revoke callback -1 fires only on dialog choice 1, and task must already be set.
     */
    private fun showRevokeConfirm(mContext: AppCompatActivity?) {
        val dialog = MessageDialog.createWithTitle(
            context.getString(R.string.msg_title),
            context.getString(R.string.revokeCareMsg)
        )
        dialog.setOnMessageDialogListener { _, index ->
            if (index == 1) {
                onRecordClick?.onClick(-1, task!!)
            }
        }
        dialog.show(mContext!!.supportFragmentManager, TAG)
    }

    private fun showImgDialog(pic: ArrayList<String>, pos: Int, mContext: AppCompatActivity) {
        val imgShowDialog = ImgShowDialog.createWithListAndPosition(pic, pos)
        imgShowDialog.setOnDismiss {
        }
        imgShowDialog.show(mContext.supportFragmentManager, TAG)
    }

    fun canRevoke(canRevoke: Boolean) {
        btnCancel.visibility = if (canRevoke) VISIBLE else GONE
    }

    val audioPaths get() = cvRecorder.paths

    /**
     * Integer division drops the remainder, e.g. 2500 gives 2.
     */
    val audioTime: Long get() {
        return cvRecorder.allDuration / 1000
    }

    /**
     * Must be called from the host's onStop so a recording does not continue in the background.
     */
    fun onStop() {
        cvRecorder.stopRecording()
    }

    /**
     * Releases the recorder; the view should not record after this.
     */
    fun onDestroy() {
        cvRecorder.release()
    }

    fun setOnViewClick(onRecordClick: CareFlowRecord2.OnRecordClickListener) {
        this.onRecordClick = onRecordClick
    }

    /**
     * clickType and fileType use the codes described on onRecordClick.
     */
    interface OnRecordClickListener {
        fun onClick(clickType: Int, task: CarefulTask)

        fun onFileChange(fileType: Int, arr: ArrayList<CarefulTask.AccessoryInfoListBean>)
    }


}
