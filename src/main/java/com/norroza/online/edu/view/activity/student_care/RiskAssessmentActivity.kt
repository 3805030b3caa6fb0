/*
 * Records a risk level for a care task and submits it together with the task's attachments. The
 * task arrives as JSON in the "task" extra. A top radio group picks high risk, low risk or
 * neither, and the matching option buttons are read by getHigh or getLow. Submitting runs check,
 * then checkCommit, which collects local files into waitUpload, then uploadFiles, whose success
 * callback swaps in server URLs before commitTask posts the task. After a successful post the
 * cached "careful" entry is removed and the user may delete local recordings; that step reads
 * waitUpload, so the list must still hold the paths from the last submit.
 */
package com.norroza.online.edu.view.activity.student_care

import unnamed.isLocalPath
import unnamed.isServerPath
import android.os.Bundle
import android.view.View
import com.norroza.online.edu.R
import com.norroza.online.edu.api.Api
import com.norroza.online.edu.api.bean.response.source_disk.DiskUploadFiles
import com.norroza.online.edu.api.bean.response.student_careful.CarefulTask
import com.norroza.online.edu.base.CustomClickListener
import com.norroza.online.edu.base.MyApplication
import com.norroza.online.edu.http.BaseResp
import com.norroza.online.edu.http.NetCallBack
import com.norroza.online.edu.http.OkHttpUtil
import com.norroza.online.edu.utils.DirManager
import com.norroza.online.edu.utils.FileUtil
import com.norroza.online.edu.utils.GsonUtil
import com.norroza.online.edu.utils.ObsUploadFlowUtils
import com.norroza.online.edu.view.UIActivity
import com.norroza.online.edu.widget.CustomTitleBar
import com.norroza.online.edu.widget.MessageDialog
import kotlinx.android.synthetic.main.activity_risk_assessment.*
import unnamed.DateUtils
import unnamed.LogUtil
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import unnamed.PickerFactory
import unnamed.PrefsCache
import unnamed.ToastUtils
import java.io.File
import java.util.Calendar
import java.util.Date

/**
 * 风险评估
 */
class RiskAssessmentActivity : UIActivity() {

    /**
     * Used as the tag for the loading indicator, the HTTP request and the dialogs shown here.
     */
    private val TAG = this.javaClass.name
    /**
     * Stays null when the extra is absent or empty; the writes below then use safe calls and do
     * nothing, while commitTask and delete assert non-null.
     */
    var task : CarefulTask? = null
    /**
     * Local paths gathered by checkCommit for upload; cleared at the start of each submit and read
     * again by delete after a successful commit.
     */
    private val waitUpload = ArrayList<String>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be inflated before init, because the synthetic view accessors used there
        // look up views in it.
        setContentView(R.layout.activity_risk_assessment)
        init()
    }

    private fun init() {
        cvTitle.setTitleWithBack(resources.getString(R.string.riskAssessment), this)
        val bundle = intent.extras
        if (bundle != null) {
            // isNullOrEmpty rejects both a missing key and an empty string before parsing.
            if (!bundle.getString("task").isNullOrEmpty())
                task = GsonUtil.fromJson(bundle.getString("task"), CarefulTask().javaClass) as CarefulTask
        }
        // Switching level hides the other groups and unchecks the other level's options, so
        // returning to a level starts with nothing selected.
        rgTop.setOnCheckedChangeListener { group, checkedId ->
            when (checkedId) {
                R.id.rdHigh1 -> {
                    rgHigh.visibility = View.VISIBLE
                    rgLow.visibility = View.GONE
                    llNot.visibility = View.GONE
                    clearLow()
                }
                R.id.rdLow1 -> {
                    rgHigh.visibility = View.GONE
                    llNot.visibility = View.GONE
                    rgLow.visibility = View.VISIBLE
                    clearHigh()
                }
                else -> {
                    clearHigh()
                    clearLow()
                    rgHigh.visibility = View.GONE
                    llNot.visibility = View.VISIBLE
                    rgLow.visibility = View.GONE
                }
            }
        }

        rlTime.setOnClickListener {
            showPicker()
        }

        commit.setOnClickListener(object : CustomClickListener() {
            override fun onNoDoubleClick(v: View) {
                check()
            }
        })
    }

    /**
     * Validates the form for the chosen level and writes riskType, riskAssessmentList and
     * nextDeadline into task; a toast and an early return stop the submit when a required choice
     * is missing.
     */
    private fun check() {
        when (rgTop.checkedRadioButtonId) {
            R.id.rdHigh1 -> {
                if (getHigh().isEmpty()) {
                    ToastUtils.showFormattedToast(getString(R.string.pleaseChoice) + getString(R.string.风险类型))
                    return
                }


                // Only the high-risk path requires a next communication time; low risk and the
                // third choice skip it.
                val date = tvTime.text.toString().trim()
                if (date.isEmpty()) {
                    ToastUtils.showFormattedToast(getString(R.string.pleaseChoice) + getString(R.string.nextCommunicationTime))
                    return
                }

                task?.riskType = 1
                task?.riskAssessmentList = getHigh()
                // The picker writes minutes only ("yyyy-MM-dd HH:mm"), so ":00" appends seconds,
                // e.g. a time ending "14:30" becomes "14:30:00".
                task?.nextDeadline = "$date:00"
            }
            R.id.rdLow1 -> {
                if (getLow().isEmpty()) {
                    ToastUtils.showFormattedToast(getString(R.string.pleaseChoice) + getString(R.string.风险类型))
                    return
                }
                // Low risk sets riskType 0 with the checked options; no deadline is written on
                // this path.
                task?.riskType = 0
                task?.riskAssessmentList = getLow()
            }
            else -> {
                // For the third choice only riskType changes, to null.
                task?.riskType = null
            }
        }
        checkCommit()

    }

    /**提交前检查需要上传的文件*/
    private fun checkCommit() {
        // Cleared first so retries and repeated submits do not pile up paths from earlier
        // attempts.
        waitUpload.clear()
        if (task?.audioInfoList != null) {
            for (it in task?.audioInfoList!!) {
                //只有本地文件才需上传
                if (FileUtil().isLocalPath(it.url)) waitUpload.add(it.url)
            }
        }
        // Images pass three filters in order: server paths are skipped silently, local paths must
        // exist with nonzero length, and anything else is logged and left out of the upload.
        if (task?.imageInfoList != null) {
            for (it in task?.imageInfoList!!) {
                // 跳过已上传的 ObsPath
                if (it.url.isServerPath()) continue
                // 检查本地文件：存在且有内容
                if (it.url.isLocalPath()
                    && File(it.url).exists()
                    && File(it.url).length() > 0
                ) {
                    waitUpload.add(it.url)
                } else {
                    LogUtil.error(TAG, "附件文件不存在或路径异常，跳过上传: ${it.url}")
                }
            }
        }
        // Called even when waitUpload is empty; the task is committed only from the upload
        // callback.
        uploadFiles(waitUpload)
    }

    /**上传文件*/
    internal fun uploadFiles(arr: ArrayList<String>) {
        // The loading indicator stays up through upload and commit and is dismissed in
        // commitTask's callbacks or on upload failure.
        showLoading(TAG)

        // 使用 OBS 上传工具类
        ObsUploadFlowUtils().doObsUploadFlow(
            paths = arr,
            callBack = object : ObsUploadFlowUtils.ObsFlowCallback {
                // Matches each returned file back to the task's attachments, so the posted JSON
                // carries server URLs instead of local paths.
                override fun onSuccess(result: ArrayList<DiskUploadFiles>, isSaveInfo: Boolean) {
                    task?.apply {
                        // 处理每个上传后的文件
                        for (r in result) {
                            // 跳过无 url 的文件
                            if (r.url.isNullOrEmpty()) {
                                LogUtil.error(TAG, "上传结果缺少 url，跳过: ${r.fileName}")
                                continue
                            }

                            // The returned URL's type picks the list: images match when name
                            // equals fileName, audio and video when their current url contains
                            // fileName. Example: an audio url ending "rec_01.aac" is replaced when
                            // fileName is "rec_01.aac".
                            if (FileUtil().isImage(r.url)) {
                                imageInfoList?.forEach {
                                    if (it.name == r.fileName) {
                                        // 使用返回的 url
                                        it.url = r.url
                                    }
                                }
                            } else if (FileUtil().isAudio(r.url)) {
                                audioInfoList?.forEach {
                                    if (it.url.contains(r.fileName)) {
                                        it.url = r.url
                                    }
                                }
                            } else {
                                // Anything that is neither image nor audio is matched against the
                                // video list.
                                videoInfoList?.forEach {
                                    if (it.url.contains(r.fileName)) {
                                        it.url = r.url
                                    }
                                }
                            }
                        }
                        // 更新结束时间
                        endTime =
                            DateUtils.formatTimestamp(getServerTime(), "yyyy-MM-dd HH:mm:ss")
                    }

                    // 提交保存
                    commitTask()
                }

                override fun onFailed(message: String) {
                    dismissLoading()
                    LogUtil.error(TAG, "附件上传失败: $message")
                    val dialog = MessageDialog.createWithButtons(
                        getString(R.string.msg_title),
                        getString(R.string.上传失败),
                        getString(R.string.cancel),
                        "重试",
                        false
                    )
                    dialog.setOnMessageDialogListener(object :
                        MessageDialog.ButtonClickListener {
                        override fun onClick(view: View?, which: Int) {
                            // Button index 1 is the "重试" button; it reruns the upload with the
                            // same path list, which shows the loading indicator again. Cancel
                            // submits nothing.
                            if (which == 1) {
                                uploadFiles(arr)
                            }
                        }
                    })
                    dialog.show(supportFragmentManager, TAG)
                }
            }
        )
    }

    /**提交操作*/
    internal fun commitTask() {
        val request: OkHttpUtil = OkHttpUtil.getInstance()
        // taskType 1 updates an existing record; any other value, including null, adds a new one.
        val url = if (task!!.taskType != 1) Api().ADD_CAREFUL_INFO else Api().UPDATE_CAREFUL_INFO
        request.requestPostJson(url, TAG, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                dismissLoading()
                ToastUtils.showResToast(R.string.提交成功)
                // The cache is cleared and the delete prompt shown only after the server accepts
                // the task. On failure the cache stays and loading is dismissed, so the user can
                // submit again.
                clearCache()
                showClear()
            }

            override fun OnFailed(e: String?, code: Int) {
                ToastUtils.showFormattedToast(e)
                dismissLoading()
            }
        }, getToken(), GsonUtil.toJson(task).toString())
    }

    private fun showClear() {
        val listener = object : MessageDialog.ButtonClickListener {
            override fun onClick(view: View?, which: Int) {
                // Button index 1 deletes local recordings first; either button then goes on to
                // toCareType.
                if (which == 1) {
                    delete()
                }
                toCareType()
            }
        }
        val tip = getString(R.string.care_clear_file)
        showConfirmDlg(listener, tip)
    }

    private fun toCareType() {
        // Passes TChoiceTypeActivity's fully qualified class name to removeTo.
        MyApplication.getInstance()?.removeTo("com.norroza.online.edu.view.activity.student_care.TChoiceTypeActivity")
    }

    private fun clearCache() {
        // Drops the "careful" entry from PrefsCache.
        PrefsCache.getInstance().remove("careful")
    }

    /**
     * Unchecks all five high-risk options, so getHigh returns an empty list until the user picks
     * again.
     */
    private fun clearHigh() {
        rdH1.isChecked = false
        rdH2.isChecked = false
        rdH3.isChecked = false
        rdH4.isChecked = false
        rdH5.isChecked = false
    }

    private fun clearLow() {
        rdL1.isChecked = false
        rdL2.isChecked = false
        rdL3.isChecked = false
        rdL4.isChecked = false
        rdL5.isChecked = false
        rdL6.isChecked = false
    }

    /**
     * Collects the trimmed labels of checked options in fixed order H1 to H5; e.g. with H2 and H4
     * checked the list has two items, H2's label first. check treats an empty list as no choice.
     */
    private fun getHigh() : ArrayList<String> {
        val str = ArrayList<String>()
        if (rdH1.isChecked)
            str.add(rdH1.text.toString().trim())
        if (rdH2.isChecked)
            str.add(rdH2.text.toString().trim())
        if (rdH3.isChecked)
            str.add(rdH3.text.toString().trim())
        if (rdH4.isChecked)
            str.add(rdH4.text.toString().trim())
        if (rdH5.isChecked)
            str.add(rdH5.text.toString().trim())
        return str
    }

    /**
     * Same as getHigh, over the six low-risk options L1 to L6.
     */
    private fun getLow() : ArrayList<String> {
        val str = ArrayList<String>()
        if (rdL1.isChecked)
            str.add(rdL1.text.toString().trim())
        if (rdL2.isChecked)
            str.add(rdL2.text.toString().trim())
        if (rdL3.isChecked)
            str.add(rdL3.text.toString().trim())
        if (rdL4.isChecked)
            str.add(rdL4.text.toString().trim())
        if (rdL5.isChecked)
            str.add(rdL5.text.toString().trim())
        if (rdL6.isChecked)
            str.add(rdL6.text.toString().trim())
        return str
    }

    /**
     * The picker's range starts at the current device time.
     */
    private fun showPicker() {
        val startDate = Calendar.getInstance()
        val endDate = Calendar.getInstance()
        endDate.set(endDate.get(Calendar.YEAR) + 1, 12, 31)
        PickerFactory.buildFullDateTimePicker( this, startDate, endDate,
            object : OnTimeSelectListener {
                override fun onTimeSelect(date: Date, v: View?) {
                    // Compares against getServerTime() rather than the device clock; a time that
                    // is not strictly later is rejected with a toast, and tvTime keeps its old
                    // value.
                    if (date.time > getServerTime())
                        tvTime.text = unnamed.DateUtils.formatDate(date, "yyyy-MM-dd HH:mm")
                    else ToastUtils.showResToast(R.string.下次沟通时间需大于当前时间)
                }
            }).show()
    }

    private fun delete() {
        // Without a taskId the audio folder keyed by the fixed string "55123" is deleted;
        // otherwise the folder keyed by taskId is.
        if (task!!.taskId.isNullOrEmpty()) {
            FileUtil().delete(DirManager.getAudio("55123"))
        } else {
            FileUtil().delete(DirManager.getAudio(task!!.taskId))
        }
        // Only queued paths containing the fixed marker substring are deleted; other uploaded
        // local files are kept.
        for (path in waitUpload) {
            if (path.contains("晨星学苑")) {
                FileUtil().delete(path)
            }
        }
    }
}
