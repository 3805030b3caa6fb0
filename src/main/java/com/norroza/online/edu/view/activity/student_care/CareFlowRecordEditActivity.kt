/*
 * Runs a four-page care communication record for one CarefulTask. The pages are start recording,
 * record filling, risk assessment and end recording, each a view in a NoScrollViewPager. Once the
 * storage, camera and audio permissions are granted, getDetails loads the task from the server and
 * init builds the pages through setFragment, and every page then edits the same task object held
 * here. Submitting goes through checkCommit, which passes local files to uploadFiles (singleUpload
 * handles the start page), and both upload paths end in commitTask posting the whole task as JSON.
 * Drafts go to PrefsCache in onStop and are removed by clearCache after a submit, revoke or
 * discard.
 */
package com.norroza.online.edu.view.activity.student_care

import unnamed.format2Long
import unnamed.isServerPath
import android.Manifest.permission
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.KeyEvent
import android.view.View
import android.widget.RadioButton
import android.widget.TextView

import androidx.viewpager.widget.ViewPager

import com.norroza.online.edu.R
import com.norroza.online.edu.api.Api
import com.norroza.online.edu.api.bean.response.source_disk.DiskUploadFiles
import com.norroza.online.edu.api.bean.response.student_careful.CarefulTask
import com.norroza.online.edu.base.MyApplication
import com.norroza.online.edu.common.adapter.MyPagerAdapter
import com.norroza.online.edu.http.BaseResp
import com.norroza.online.edu.http.NetCallBack
import com.norroza.online.edu.http.OkHttpUtil
import com.norroza.online.edu.http.Param
import com.norroza.online.edu.utils.DirManager
import com.norroza.online.edu.utils.FileUtil
import com.norroza.online.edu.utils.GsonUtil
import com.norroza.online.edu.utils.ObsUploadFlowUtils
import com.norroza.online.edu.view.UIActivity
import com.norroza.online.edu.view.activity.video_task.SimplePlayerActivity
import com.norroza.online.edu.widget.CustomTitleBar
import com.norroza.online.edu.widget.MessageDialog
import com.norroza.online.edu.widget.NoScrollViewPager
import com.norroza.online.edu.widget.care.CareFlowRecord1
import com.norroza.online.edu.widget.care.CareFlowRecord2
import com.norroza.online.edu.widget.care.CareFlowRecord3

import unnamed.DateUtils
import unnamed.BitmapUtils
import unnamed.LogUtil
import unnamed.PrefsCache
import unnamed.ToastUtils
import com.hjq.permissions.OnPermissionCallback

class CareFlowRecordEditActivity : UIActivity() {

    /**
     * Page 0 view, built by setFragment in mode 1; its recordings are saved under a "start_" file
     * name.
     */
    private var record1: CareFlowRecord1? = null
    private var record2: CareFlowRecord2? = null
    private var record3: CareFlowRecord3? = null
    /**
     * A second CareFlowRecord1 used as page 3, built in mode 4; its recordings are saved under an
     * "end_" file name.
     */
    private var record4: CareFlowRecord1? = null
    /**
     * The shared task that all four pages read and write, filled by getDetails; commitTask
     * serializes it as the request body. Most methods use it with !!, so they must run only after
     * getDetails has succeeded.
     */
    private var task: CarefulTask? = null

    private var type = 0
    private val mTAG: String = this::class.java.name
    private var taskType = 1
    private var isFirst = false
    /**
     * Milliseconds left until a task is 15 minutes (900000 ms) past its createTime; set only when
     * that point is still in the future.
     */
    private var delay: Long = 0L
    /**
     * Runs on the main looper. A what == 1 message is scheduled by setFragment and, when it fires,
     * turns off caching, drops the draft, deletes local recordings and closes the screen.
     */
    private var handler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            if (msg.what == 1) {
                needCache = false
                clearCache()
                delete()
                finish()
            }
        }
    }

    /**
     * Request code used by both the start and the end recording launches; onActivityResult picks
     * the page by the pager position, not by this code.
     */
    val REQ_RECORD: Int = 291

    /**
     * Local file paths collected by checkCommit for upload; delete also reads it to remove local
     * copies.
     */
    private val waitUpload = ArrayList<String>()

    private val serverLst = ArrayList<CarefulTask.AccessoryInfoListBean>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_care_flow_record)

        // The title starts with the page 0 text; onPageSelected and setFragment change it as the
        // pager moves.
        findViewById<CustomTitleBar>(R.id.cvTitle).setTitleWithBack(getString(R.string.开始沟通), this)
        checkPermission()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Drops any pending timeout so the handler does not clear and delete after the activity is
        // gone.
        handler.removeMessages(1)
    }

    /**
     * 检查权限
     */
    fun checkPermission() {
        // All four permissions must be held before the task is loaded; "-1" is passed on when the
        // intent has no taskId extra.
        if (hasPermission(permission.WRITE_EXTERNAL_STORAGE, permission.READ_EXTERNAL_STORAGE, permission.CAMERA, permission.RECORD_AUDIO)) {
            intent.extras?.apply {
                getString("taskId", "-1").let {
                    getDetails(it)
                }
            }
        } else {
            // Only button 1 starts the runtime request; any other button leaves the screen without
            // a loaded task.
            showNoticeDlg(object : MessageDialog.ButtonClickListener {
                override fun onClick(view: View?, button: Int) {
                    if (button == 1) {
                        requestPermission(object : OnPermissionCallback {
                            // On denial nothing happens, so the screen stays empty until the user
                            // acts again.
                            override fun onDenied(permissions: List<String>, never: Boolean) {
                            }

                            override fun onGranted(permissions: List<String>, all: Boolean) {
                                if (all) {
                                    intent.extras?.apply {
                                        getString("taskId", "-1").let {
                                            getDetails(it)
                                        }
                                    }
                                } else {
                                    // A partial grant runs the whole check again, which shows the
                                    // notice dialog again for the missing permissions.
                                    checkPermission()
                                }
                            }
                        }, permission.WRITE_EXTERNAL_STORAGE, permission.READ_EXTERNAL_STORAGE, permission.CAMERA, permission.RECORD_AUDIO)
                    }
                }
            }, getString(R.string.careful_permission))
        }
    }

    /**
     * Builds the pages, then wires the step radios and the pager so each keeps the other in sync.
     * The tvN / tvNN pairs are shown and hidden to mark progress between steps.
     */
    private fun init() {
        setFragment()

        // Checking rd2, rd3 or rd4 moves the pager to page 1, 2 or 3. The pager's onPageSelected
        // then checks the matching radio again, which is harmless because the state is already
        // checked.
        findViewById<RadioButton>(R.id.rd2).setOnCheckedChangeListener { _, b ->
            if (b) {
                findViewById<TextView>(R.id.tv1).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv11).visibility = View.INVISIBLE
                findViewById<TextView>(R.id.tv2).visibility = View.INVISIBLE
                findViewById<TextView>(R.id.tv22).visibility = View.VISIBLE
                findViewById<RadioButton>(R.id.rd2).isEnabled = true
                findViewById<NoScrollViewPager>(R.id.vpPager).currentItem = 1
            }
        }
        findViewById<RadioButton>(R.id.rd3).setOnCheckedChangeListener { _, b ->
            if (b) {
                findViewById<TextView>(R.id.tv2).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv22).visibility = View.INVISIBLE
                findViewById<TextView>(R.id.tv3).visibility = View.INVISIBLE
                findViewById<TextView>(R.id.tv33).visibility = View.VISIBLE
                findViewById<RadioButton>(R.id.rd3).isEnabled = true
                findViewById<NoScrollViewPager>(R.id.vpPager).currentItem = 2
            }
        }
        findViewById<RadioButton>(R.id.rd4).setOnCheckedChangeListener { _, b ->
            if (b) {
                findViewById<TextView>(R.id.tv3).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv33).visibility = View.INVISIBLE
                findViewById<NoScrollViewPager>(R.id.vpPager).currentItem = 3
            }
        }
        // A click on rd2 always disables and unchecks rd3, so the risk step cannot be reopened
        // from the radios until the record step advances again (record2 clickType 1 checks rd3).
        findViewById<RadioButton>(R.id.rd2).setOnClickListener {
            if (findViewById<NoScrollViewPager>(R.id.vpPager).currentItem != 1) {
                findViewById<TextView>(R.id.tv2).visibility = View.INVISIBLE
                findViewById<TextView>(R.id.tv22).visibility = View.VISIBLE
                findViewById<NoScrollViewPager>(R.id.vpPager).currentItem = 1
            }
            findViewById<RadioButton>(R.id.rd3).isEnabled = false
            findViewById<RadioButton>(R.id.rd3).isChecked = false
        }
        // A click on rd3 unchecks rd4, so the end step is reached only from the pager or through
        // checked-state changes.
        findViewById<RadioButton>(R.id.rd3).setOnClickListener {
            if (findViewById<NoScrollViewPager>(R.id.vpPager).currentItem != 2) {
                findViewById<TextView>(R.id.tv3).visibility = View.INVISIBLE
                findViewById<TextView>(R.id.tv33).visibility = View.VISIBLE
                findViewById<NoScrollViewPager>(R.id.vpPager).currentItem = 2
            }
            findViewById<RadioButton>(R.id.rd4).isChecked = false
        }
        findViewById<NoScrollViewPager>(R.id.vpPager).addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            // Keeps the title and the checked radio matched to the page, including moves made by
            // onKeyDown and setFragment.
            override fun onPageSelected(position: Int) {
                when (position) {
                    0 -> {
                        findViewById<CustomTitleBar>(R.id.cvTitle).setTitle(getString(R.string.开始沟通))
                        findViewById<RadioButton>(R.id.rd1).isChecked = true
                    }
                    1 -> {
                        findViewById<CustomTitleBar>(R.id.cvTitle).setTitle(getString(R.string.填写记录))
                        findViewById<TextView>(R.id.tv2).visibility = View.INVISIBLE
                        findViewById<TextView>(R.id.tv22).visibility = View.VISIBLE
                        findViewById<RadioButton>(R.id.rd3).isChecked = false
                        findViewById<RadioButton>(R.id.rd2).isChecked = true
                    }
                    2 -> {
                        findViewById<CustomTitleBar>(R.id.cvTitle).setTitle(getString(R.string.riskAssessment))
                        findViewById<TextView>(R.id.tv3).visibility = View.INVISIBLE
                        findViewById<TextView>(R.id.tv33).visibility = View.VISIBLE
                        findViewById<RadioButton>(R.id.rd4).isChecked = false
                        findViewById<RadioButton>(R.id.rd3).isChecked = true
                    }

                    3 -> {
                        findViewById<CustomTitleBar>(R.id.cvTitle).setTitle(getString(R.string.结束沟通))
                        findViewById<RadioButton>(R.id.rd4).isChecked = true
                    }
                    else -> {

                    }
                }
            }

            override fun onPageScrollStateChanged(state: Int) {
            }
        })
    }

    /**
     * Leaving from page 3 skips the confirm dialog only when endTime is set. checkCommit sets
     * endTime on both its cache and submit paths, so an earlier onStop caching pass is enough.
     * Otherwise the user must confirm, and confirming drops the draft before leaving.
     */
    override fun onBackPressed() {
        if (findViewById<NoScrollViewPager>(R.id.vpPager).currentItem == 3 && !task!!.endTime.isNullOrEmpty()) {
            toCareType()
        } else {
            showConfirmDlg(object : MessageDialog.ButtonClickListener {
                override fun onClick(view: View?, button: Int) {
                    if (button == 1) {
                        clearCache()
                        needCache = false
                        toCareType()
                    }
                }
            }, getString(R.string.退出清空提示))
        }
    }

    /**
     * Finishes this screen and passes the fully qualified TChoiceTypeActivity name to the
     * application's removeTo.
     */
    private fun toCareType() {
        finish()
        MyApplication.getInstance()?.removeTo("com.norroza.online.edu.view.activity.student_care.TChoiceTypeActivity")
    }

    /**
     * Shown after a successful commit. Button 1 also deletes local files, and any button leaves
     * the screen.
     */
    private fun showClear() {
        showConfirmDlg(object : MessageDialog.ButtonClickListener {
            override fun onClick(view: View?, button: Int) {
                if (button == 1) {
                    delete()
                }
                toCareType()
            }
        }, getString(R.string.care_clear_file))
    }

    /**
     * With no taskId the fixed "55123" audio folder is removed instead of the task's folder. Only
     * waitUpload paths that contain the literal marker string are deleted, and any other paths are
     * left on disk.
     */
    private fun delete() {
        if (task?.taskId.isNullOrEmpty()) {
            FileUtil().delete(DirManager.getAudio("55123"))
        } else {
            FileUtil().delete(DirManager.getAudio(task!!.taskId))
        }
        for (s in waitUpload) {
            if (s.contains("示例网校")) {
                FileUtil().delete(s)
            }
        }
    }

    /**
     * 设置fragment
     */
    private fun setFragment() {
        // Nothing can be built until getDetails has stored a task.
        if (task == null) return
        // Example: if createTime was 5 minutes ago, n is 300000, so delay becomes 600000 and the
        // timeout message fires 10 minutes from now. A task 15 minutes old or older gets no timer.
        var n = MyApplication.getInstance()?.serverNowTime ?: System.currentTimeMillis()
        n -= task!!.createTime.format2Long("yyyy-MM-dd HH:mm:ss")
        if (n < 900000) {
            delay = 900000 - n
            handler.sendEmptyMessageDelayed(1, delay)
        }
        record1 = CareFlowRecord1(this)
        record1?.initDetail(task!!, 1, this)
        record1?.setViewClick(object : CareFlowRecord1.RecordClickListener {
            // clickType 0 records a video, 1 moves to the record step, 2 uploads the given path at
            // once through singleUpload, and any other value plays the path.
            override fun onClick(clickType: Int, path: String) {
                when (clickType) {
                    0 -> {
                        val b = Bundle()
                        b.putString("fileName", "start_${task!!.taskId}")
                        startActivityForResult(VideoRecordingActivity::class.java, b, REQ_RECORD)
                    }
                    1 -> {
                        // When the task has no taskId it is fetched again by that empty id instead
                        // of advancing; init then rebuilds the pages.
                        if (task!!.taskId.isNullOrEmpty()) {
                            getDetails(task!!.taskId)
                        } else {
                            findViewById<RadioButton>(R.id.rd2).isChecked = true
                        }
                    }
                    2 -> {
                        singleUpload(path)
                    }
                    else -> {
                        val b = Bundle()
                        b.putString("url", path)
                        b.putString("name", getString(R.string.开始沟通))
                        startActivity(SimplePlayerActivity::class.java, b)
                    }
                }
            }
        })

        record2 = CareFlowRecord2(this)
        record2!!.initDetail(task!!, this)
        record2!!.setOnViewClick(object : CareFlowRecord2.OnRecordClickListener {

            // type 0 replaces the image list and redraws record2; type 1 replaces the audio list
            // without a redraw.
            override fun onFileChange(type: Int, list: ArrayList<CarefulTask.AccessoryInfoListBean>) {
                if (type == 0) {
                    task?.imageInfoList?.clear()
                    task?.imageInfoList?.addAll(list)
                    record2?.showFiles(task!!, this@CareFlowRecordEditActivity)
                }
                if (type == 1) {
                    this@CareFlowRecordEditActivity.task?.audioInfoList?.clear()
                    task?.audioInfoList?.addAll(list)
                }
            }

            // clickType 1 copies the text fields and advances to the risk step, -2 copies them
            // without advancing, and -1 revokes the task.
            override fun onClick(clickType: Int, task: CarefulTask) {
                if (clickType == 1) {
                    this@CareFlowRecordEditActivity.task?.measure = task.measure
                    this@CareFlowRecordEditActivity.task?.briefDescription = task.briefDescription
                    findViewById<RadioButton>(R.id.rd3).isChecked = true
                }

                if (clickType == -1) {
                    revokeTask()
                }

                if (clickType == -2) {
                    this@CareFlowRecordEditActivity.task?.measure = task.measure
                    this@CareFlowRecordEditActivity.task?.briefDescription = task.briefDescription
                }
            }
        })

        record3 = CareFlowRecord3(this)
        record3!!.initDetail(task!!)
        record3!!.setOnClick(object : CareFlowRecord3.OnRecordClickListener {
            override fun onClick(clickType: Int, t: CarefulTask) {
                // Finishing the risk step copies its fields into the task and submits at once with
                // no end recording and no caching.
                if (clickType == 1) {
                    task?.riskType = t.riskType
                    task?.riskAssessmentList = t.riskAssessmentList
                    task?.nextDeadline = t.nextDeadline
                    checkCommit("", false)
                }
            }
        })

        record4 = CareFlowRecord1(this)
        record4?.initDetail(task!!, 4, this)
        record4?.setViewClick(object : CareFlowRecord1.RecordClickListener {
            override fun onClick(clickType: Int, path: String) {
                when (clickType) {
                    0 -> {
                        val b = Bundle()
                        b.putString("fileName", "end_${task!!.taskId}")
                        startActivityForResult(VideoRecordingActivity::class.java, b, REQ_RECORD)
                    }
                    1 -> {

                    }
                    // Disables rd2 and rd3 so the earlier steps cannot be reopened while the final
                    // submit runs, then submits with the end recording added to the upload list.
                    2 -> {
                        findViewById<RadioButton>(R.id.rd2).isEnabled = false
                        findViewById<RadioButton>(R.id.rd3).isEnabled = false
                        checkCommit(path, false)
                    }
                    else -> {

                        val b = Bundle()
                        b.putString("url", path)
                        b.putString("name", getString(R.string.结束沟通))
                        startActivity(SimplePlayerActivity::class.java, b)
                    }
                }
            }
        })

        // The list order sets the pager positions: 0 start, 1 record, 2 risk, 3 end.
        // onActivityResult, onKeyDown and the radios all depend on this order.
        val views = arrayListOf<View>(record1!!, record2!!, record3!!, record4!!)
        findViewById<NoScrollViewPager>(R.id.vpPager).adapter = MyPagerAdapter(views)
        // isFirst stays false on the getDetails path, so the pager opens on the record step (page
        // 1) rather than the start step.
        if (!isFirst) {
            findViewById<RadioButton>(R.id.rd2).isChecked = true
            findViewById<TextView>(R.id.tv1).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv11).visibility = View.INVISIBLE
            findViewById<RadioButton>(R.id.rd2).isEnabled = true
            findViewById<CustomTitleBar>(R.id.cvTitle).setTitle(getString(R.string.填写记录))
            findViewById<NoScrollViewPager>(R.id.vpPager).currentItem = 1
        }
    }

    /**
     * Fills startTime only when it is still empty, so a later call keeps the first value. Inside
     * apply, taskType resolves to the task's own property, not the activity field, so a task with
     * taskType 1 gets taskSource 0 and keeps taskType 1, and any other value gives taskSource 1
     * and taskType 0.
     */
    private fun firstCommit() {
        if (task!!.startTime.isNullOrEmpty()) {
            task!!.startTime = DateUtils.formatTimestamp(getServerTime(), "yyyy-MM-dd HH:mm:ss")
        }
        task?.apply {
            communicationState = 0
            communicationType = this@CareFlowRecordEditActivity.type
            taskSource = if (taskType == 1) 0 else 1
            taskType = if (taskType == 1) 1 else 0
        }
    }

    /**
     * @param lastRecord 最后一步的录音
     * @param doCache 是否缓存
     */
    fun checkCommit(lastRecord: String, doCache: Boolean) {
        // Rebuilt on each call from the task's current lists, so paths from an earlier call are
        // not carried over.
        waitUpload.clear()
        task?.audioInfoList?.forEach {
            // Only local audio paths are queued; server URLs stay as they are.
            if (FileUtil().isLocalPath(it.url)) {
                it.taskId = task!!.taskId
                waitUpload.add(it.url)
            }
            it.url.isServerPath()
        }
        // A zero or negative audioTime leaves the stored recordingTotalTime unchanged.
        if (record2!!.audioTime > 0)
            task!!.recordingTotalTime = record2!!.audioTime
        task?.imageInfoList?.forEach {
            if (FileUtil().isLocalPath(it.url)) {
                it.taskId = task!!.taskId
                // The queued path is the compressed one, and it is also written back into the
                // image entry so uploadFiles can match it later.
                it.url = BitmapUtils().compressImageIfLarge(it.url)
                waitUpload.add(it.url)
            }
        }
        // endTime is stamped on both paths, before the cache/submit branch.
        task!!.endTime = DateUtils.formatTimestamp(getServerTime(), "yyyy-MM-dd HH:mm:ss")
        if (doCache) {
            // A draft is cached only when it has at least one audio or image entry or non-empty
            // text; an untouched record writes nothing.
            if (!task?.audioInfoList.isNullOrEmpty() || !task?.imageInfoList.isNullOrEmpty() || !task?.briefDescription.isNullOrEmpty() || !task?.measure.isNullOrEmpty()) {
                doCache()
            }
        } else {
            // The submit path marks the record as finished before uploading. With nothing to
            // upload, it posts straight away.
            task!!.communicationState = 1
            if (lastRecord.isNotEmpty()) {
                waitUpload.add(lastRecord)
            }
            if (waitUpload.isNotEmpty()) {
                uploadFiles(waitUpload)
            } else {
                commitTask()
            }
        }

    }

    /**
     * Uploads one file and stores it as the start video on page 0 or as the end video on any other
     * page, then posts the task. On failure only the loader is dismissed and the task is not
     * changed.
     */
    fun singleUpload(p: String) {
        showLoading(mTAG)
        ObsUploadFlowUtils().singleObsUploadFlow(p, object : ObsUploadFlowUtils.ObsFlowCallback {
            override fun onSuccess(result: ArrayList<DiskUploadFiles>, isSaveInfo: Boolean) {
                var info: CarefulTask.AccessoryInfoListBean?
                info = CarefulTask.AccessoryInfoListBean()
                info.name = result.first().fileName
                info.url = result.first().url
                info.type = 2
                if (!task!!.taskId.isNullOrEmpty()) {
                    info.taskId = task!!.taskId
                }
                // The sort value comes from the page shown when the upload finishes, not when it
                // started: 1 for page 0, 2 for any other page.
                val index = findViewById<NoScrollViewPager>(R.id.vpPager).currentItem
                if (index == 0) {
                    info.sort = 1
                    var flag = false
                    info.type = 2
                    // only the first start video is replaced
                    for (video in task!!.videoInfoList) {
                        if (video.sort == 1) {
                            video.url = info.url
                            if (!task!!.taskId.isNullOrEmpty()) {
                                video.taskId = task!!.taskId
                            }
                            flag = true
                            break
                        }
                    }
                    if (!flag) {
                        task!!.videoInfoList.add(info)
                    }
                    // Either branch leaves communicationState at 0, so this path records progress
                    // without finishing the record.
                    task!!.communicationState = 0
                } else {
                    info.sort = 2
                    var flag = false
                    info.type = 2
                    // only the first end video is replaced
                    for (video in task!!.videoInfoList) {
                        if (video.sort == 2) {
                            video.url = info.url
                            if (!task!!.taskId.isNullOrEmpty()) {
                                video.taskId = task!!.taskId
                            }
                            flag = true
                            break
                        }
                    }
                    if (!flag) {
                        task!!.videoInfoList.add(info)
                    }
                    task!!.communicationState = 0
                }

                // firstCommit runs after the video entry is set, so its state and type fields go
                // into the same post.
                firstCommit()
                commitTask()
            }

            override fun onFailed(ex: String) {
                dismissLoading()
            }
        })
    }

    /**
     * Uploads every queued path, writes the returned URLs back into the task, marks it finished
     * and posts it. If the upload fails, the task keeps its local paths and nothing is posted.
     */
    private fun uploadFiles(arr: ArrayList<String>) {
        showLoading(mTAG)
        ObsUploadFlowUtils().doObsUploadFlow(arr, object : ObsUploadFlowUtils.ObsFlowCallback {
            override fun onSuccess(result: ArrayList<DiskUploadFiles>, isSaveInfo: Boolean) {
                task?.apply {
                    result.forEach {
                        when {
                            // Image entries are matched on both name and the uploaded location, so
                            // an entry whose stored url differs from that location keeps its local
                            // path.
                            FileUtil().isImage(it.url) -> {
                                this.imageInfoList?.forEach { im ->
                                    if (im.name == it.fileName && im.url == it.location) {
                                        im.url = it.url
                                    }
                                    // taskId is stamped on every image entry on each result, not
                                    // only on the matched one.
                                    if (!task?.taskId.isNullOrEmpty()) {
                                        im.taskId = task!!.taskId
                                    }
                                }

                            }
                            FileUtil().isAudio(it.url) -> {
                                this.audioInfoList?.forEach { au ->
                                    if (au.url.contains(it.fileName)) {
                                        au.url = it.url
                                    }
                                    if (!task?.taskId.isNullOrEmpty()) {
                                        au.taskId = task!!.taskId
                                    }
                                }

                            }
                            else -> {
                                // A result that is neither image nor audio is taken as the end
                                // video (sort 2). It replaces the first sort 2 entry, and is
                                // appended only when there is none.
                                val info = CarefulTask.AccessoryInfoListBean()
                                info.url = it.url
                                info.name = it.fileName
                                info.sort = 2
                                info.type = 2
                                if (!task?.taskId.isNullOrEmpty()) {
                                    info.taskId = task!!.taskId
                                }
                                var flag = false
                                // only the first end video is replaced
                                for (video in this.videoInfoList) {
                                    if (video.sort == 2) {
                                        video.url = info.url
                                        if (!task?.taskId.isNullOrEmpty()) {
                                            video.taskId = task!!.taskId
                                        }
                                        flag = true
                                        break
                                    }
                                }
                                if (!flag) {
                                    this.videoInfoList.add(info)
                                }
                            }
                        }
                    }
                    this.endTime = DateUtils.formatTimestamp(getServerTime(), "yyyy-MM-dd HH:mm:ss")
                    this.communicationState = 1
                    this.taskType = 1
                }
                commitTask()
            }

            override fun onFailed(ex: String) {
                dismissLoading()
            }
        })
    }

    /**
     * Puts each serverLst entry at the front of the image, audio or video list, chosen by file
     * type. A list that is null or empty is replaced with a new one first.
     */
    private fun commitTask() {
        task?.apply {
            serverLst.forEach {
                when {
                    FileUtil().isImage(it.url!!) -> {
                        if (this.imageInfoList.isNullOrEmpty()) {
                            this.imageInfoList = ArrayList()
                        }
                        this.imageInfoList?.add(0, it)
                    }
                    FileUtil().isAudio(it.url!!) -> {
                        if (this.audioInfoList.isNullOrEmpty()) {
                            this.audioInfoList = ArrayList()
                        }
                        this.audioInfoList?.add(0, it)
                    }
                    else -> {
                        if (this.videoInfoList.isNullOrEmpty()) {
                            this.videoInfoList = ArrayList()
                        }
                        this.videoInfoList?.add(0, it)
                    }
                }
            }

        }
        LogUtil.error("commit obj==" + GsonUtil.toJson(task))
        // The whole task is the JSON body. On success the draft is removed and showClear asks
        // whether to delete local files; on failure the message is shown and the record stays open
        // for another try.
        OkHttpUtil.getInstance().requestPostJson(Api().UPDATE_CAREFUL_INFO, mTAG, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                dismissLoading()
                clearCache()
                showClear()
            }

            override fun OnFailed(e: String?, code: Int) {
                ToastUtils.showFormattedToast(e)
                dismissLoading()
            }
        }, getToken(), GsonUtil.toJson(task))
    }


    /**
     * Loads the task and, on success, rebuilds the pages through init. Calling it again replaces
     * the task object and all four page views.
     */
    fun getDetails(taskId: String) {
        OkHttpUtil.getInstance().requestAsyncGet(Api().GET_CAREFUL_DETAILS, mTAG, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                resp?.data?.apply {
                    // Data of four characters or fewer, such as "{}" or "null", is treated as a
                    // failed load and leaves the task unset.
                    if (length > 4) {
                        task = GsonUtil.fromJson(this, CarefulTask::class.java) as CarefulTask
                        // Copies communicationType into c_type.
                        task!!.c_type = task!!.communicationType
                        init()
                    } else {
                        showToast("沟通状态更新失败，请退出重试")
                    }
                }
                dismissLoading()
            }

            override fun OnFailed(e: String?, code: Int) {
                ToastUtils.showFormattedToast(e)
                dismissLoading()
            }
        }, getToken(), Param("taskId", taskId))
    }

    /**
     * Revokes by the task's id; success drops the draft and leaves the screen.
     */
    private fun revokeTask() {
        showLoading(mTAG)
        OkHttpUtil.getInstance().requestPost(Api().REVOKE_TASK_DETAILS, mTAG, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                ToastUtils.showResToast(R.string.撤销成功)
                clearCache()
                toCareType()
            }

            override fun OnFailed(e: String?, code: Int) {
                ToastUtils.showFormattedToast(e)
                dismissLoading()
            }
        }, getToken(), Param("id", task!!.id))
    }

    /**
     * Cleared by clearCache and by the timeout, after which onStop and doCache no longer write a
     * draft.
     */
    private var needCache = true
    private fun doCache() {
        if (needCache) {
            // The draft key "careful" holds one task only, so a new draft overwrites any earlier
            // one.
            PrefsCache.getInstance().putString("careful", GsonUtil.toJson(task))
        }
    }

    private fun clearCache() {
        needCache = false
        PrefsCache.getInstance().remove("careful")
    }

    private fun getCache() {
        if (!PrefsCache.getInstance().getString("careful").isNullOrEmpty()) {
            task = GsonUtil.fromJson(PrefsCache.getInstance().getString("careful"), CarefulTask::class.java) as CarefulTask
            task?.apply {
                this@CareFlowRecordEditActivity.type = c_type
            }
            isFirst = false
            setFragment()
        }
    }

    override fun onStop() {
        super.onStop()
        // Page 0 is never cached; from page 1 on, leaving the foreground stores a draft through
        // checkCommit's cache path.
        if (needCache){
            if (findViewById<NoScrollViewPager>(R.id.vpPager).currentItem > 0) {
                checkCommit("", true)
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results are routed by the current page. Pages 1 and 2 both go to record2, which holds
        // the files.
        when (findViewById<NoScrollViewPager>(R.id.vpPager).currentItem) {
            0 -> {
                record1?.onActivityResult(requestCode, resultCode, data)
            }
            1, 2 -> {
                record2?.onActivityResult(requestCode, resultCode, data)
            }
            3 -> {
                record4?.onActivityResult(requestCode, resultCode, data)
            }
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back on the risk page returns to the record page. Back on the end page returns to
            // the risk page only while endTime is empty. In other cases the key falls through to
            // onBackPressed.
            if (event!!.action == KeyEvent.ACTION_DOWN) {
                when (findViewById<NoScrollViewPager>(R.id.vpPager).currentItem) {
                    2 -> {
                        findViewById<NoScrollViewPager>(R.id.vpPager).currentItem = 1
                        return true
                    }
                    3 -> {
                        if (task!!.endTime.isNullOrEmpty()) {
                            findViewById<NoScrollViewPager>(R.id.vpPager).currentItem = 2
                            return true
                        }
                    }
                }
            }

        }
        return super.onKeyDown(keyCode, event)
    }
}
