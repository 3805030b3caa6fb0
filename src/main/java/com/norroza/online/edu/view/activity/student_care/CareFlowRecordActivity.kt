/*
 * Runs a four-step record of one care conversation in a pager: a start video, written notes with
 * images and audio, a risk assessment, and an end video. The pages are four views that all share
 * one task object. init builds that task from intent extras, or getCache restores it from a saved
 * draft. The views' callbacks copy edits into the task and move forward by checking the step radio
 * buttons, and those buttons' listeners set the pager page. The start video is uploaded and
 * committed on its own; the end step uploads all pending local files, then makes a final commit. A
 * commit whose reply has data leads to getDetails, which replaces the task with the server copy,
 * while onStop keeps a draft under one preference key until clearCache turns caching off.
 */
package com.norroza.online.edu.view.activity.student_care

import unnamed.DateUtils
import android.Manifest
import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.View

import androidx.viewpager.widget.ViewPager

import com.norroza.online.edu.R
import com.norroza.online.edu.api.Api
import com.norroza.online.edu.api.bean.response.ResTeachClass.TeachClass
import com.norroza.online.edu.api.bean.response.change_class.ChangeClassList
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

import kotlinx.android.synthetic.main.activity_care_flow_record.*

import org.json.JSONObject

import unnamed.BitmapUtils
import unnamed.LogUtil
import com.hjq.permissions.OnPermissionCallback
import unnamed.PrefsCache
import unnamed.ToastUtils

/**
 *   desc   : 沟通、回访流程记录（视频录制、基础信息 填写）
 */
class CareFlowRecordActivity : UIActivity() {
    /**
     * The pager pages in order 0 to 3 are record1, record2, record3 and record4; each run of
     * setFragment creates all four again.
     */
    private var record1: CareFlowRecord1? = null
    private var record2: CareFlowRecord2? = null
    private var record3: CareFlowRecord3? = null
    /**
     * This uses the same view class as record1 but is set up with mode 4 for the end video, so it
     * sends the same RecordClickListener click codes.
     */
    private var record4: CareFlowRecord1? = null
    private var task: CarefulTask? = null //新增、传入、修改操作对象
    /**
     * Communication type: read from extras with -1 when absent, then overwritten from
     * communicationType when a record, a cached draft or fetched details arrive, and written back
     * into the task's communicationType and c_type.
     */
    private var type = 0
    private val mTAG = this::class.java.name
    private var taskType = 1
    /**
     * When false, setFragment opens on page 1 instead of page 0; a passed task sets it from
     * taskSource == 0, and a record or a restored draft sets it to false.
     */
    private var isFirst = true //是否为新开始任务

    private var student: ChangeClassList? = null
    private var school: TeachClass? = null
    /**
     * Used for both the start and the end recording; onActivityResult routes every result by the
     * current page, not by this code.
     */
    internal val REQ_RECORD = 291
    /**
     * Each checkCommit call refills it from scratch, and delete later reads it to remove local
     * copies.
     */
    private val waitUpload = ArrayList<String>() //文件上传路径列表（包括 中断沟通 录制的结束视频和其他文件）
    /**
     * Gates doCache and the draft save in onStop; once clearCache or the back dialog sets it
     * false, this activity instance writes no more drafts.
     */
    private var needCache = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout is set before checkPermission because init binds listeners to its views;
        // nothing past the title is set up until permissions are granted.
        setContentView(R.layout.activity_care_flow_record)
        cvTitle.setTitleWithBack(getString(R.string.开始沟通), this)
        checkPermission()
    }

    internal fun checkPermission() {
        // All four storage, camera and audio permissions are checked together. If any is missing,
        // a notice is shown and only its button at position 1 starts the request. A partial grant
        // calls checkPermission again, so the notice repeats until all four are granted; a denial
        // leaves the screen with no pages.
        if (hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)) {
            init()
        } else {
            val l = object : MessageDialog.ButtonClickListener {
                override fun onClick(view: View, position: Int) {
                    if (position == 1) {
                        requestPermission(object : OnPermissionCallback {
                            override fun onGranted(permissions: List<String>, all: Boolean) {
                                if (all) init() else checkPermission()
                            }

                            override fun onDenied(permissions: List<String>, never: Boolean) {
                            }
                        }, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
                    }
                }
            }
            showNoticeDlg(l, getString(R.string.careful_permission))
        }
    }

    internal fun init() {
        // Extras are read in a fixed order where later ones win: "task", then "record" (which also
        // takes type from the record and opens at the notes page), then "student" (which drops
        // both and starts a blank task). At least one of the three must be present, since task is
        // dereferenced with !! right after. Example: extras with student and school give a new
        // task with the student and class fields filled and type from the "type" extra.
        intent.extras?.run {
            taskType = getInt("taskType", -1)
            type = getInt("type", -1)
            if (!getString("task", "").isNullOrEmpty()) {
                task = GsonUtil.fromJson(getString("task"), CarefulTask::class.java) as CarefulTask
                // A taskSource of 0 keeps the flow on the start video page; any other source makes
                // setFragment jump to the notes page.
                isFirst = task?.taskSource == 0
            }
            if (!getString("record", "").isNullOrEmpty()) {
                task = GsonUtil.fromJson(getString("record"), CarefulTask::class.java) as CarefulTask
                // An existing record always continues with its own stored communication type,
                // whatever the "type" extra said.
                type = task!!.communicationType
                task!!.c_type = task!!.communicationType
                taskType = 1
                isFirst = false
            }
            if (!getString("student").isNullOrEmpty()) {
                student = GsonUtil.fromJson(getString("student"), ChangeClassList::class.java) as ChangeClassList
                // A student extra replaces any task or record parsed above with an empty task.
                task = CarefulTask()
                task?.communicationType = type
                task?.c_type = type
            }
            if (!getString("school").isNullOrEmpty()) {
                school = GsonUtil.fromJson(getString("school"), TeachClass::class.java) as TeachClass
            }
            task!!.communicationType = type
            task!!.c_type = type
            setFragment()
        }
        // This only applies when a student extra created a new task. getCache is skipped in that
        // case, so no draft overwrites these fields; they are copied after setFragment has handed
        // the same task object to the pages.
        student?.let {
            task?.run {
                studentId = it.userId
                studentName = it.username
                studentPhone = it.userPhone
                c_type = type
            }
        }
        // With no student extra, getCache runs next and may swap the whole task, including these
        // class fields, for a matching draft.
        school?.let {
            task?.run {
                universityId = it.schoolId
                facultyId = it.departmentId
                facultyName = it.departmentName
                majorName = it.majorName
                majorId = it.majorId
                className = it.name
                classId = it.id
                c_type = type
            }
        }
        // A cached draft of the same task replaces the task built above and rebuilds the pages
        // through setFragment a second time.
        if (student == null) {
            getCache()//缓存读取
        }
        // The radio buttons act as the step bar: checking rd2, rd3 or rd4 moves the pager to page
        // 1, 2 or 3 and swaps the matching tvN/tvNN label pair. The page views' callbacks advance
        // the flow by checking these buttons.
        rd2.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                tv1.visibility = View.VISIBLE
                tv11.visibility = View.INVISIBLE
                tv2.visibility = View.INVISIBLE
                tv22.visibility = View.VISIBLE
                rd2.isEnabled = true
                vpPager.currentItem = 1
            }
        }
        rd3.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                tv2.visibility = View.VISIBLE
                tv22.visibility = View.INVISIBLE
                tv3.visibility = View.INVISIBLE
                tv33.visibility = View.VISIBLE
                rd3.isEnabled = true
                vpPager.currentItem = 2
            }
        }
        rd4.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                tv3.visibility = View.VISIBLE
                tv33.visibility = View.INVISIBLE
                vpPager.currentItem = 3
            }
        }
        // Clicking rd2 steps back to the notes page, then disables and unchecks rd3. rd3's checked
        // listener enables it again when record2's confirm checks it in code.
        rd2.setOnClickListener {
            if (vpPager.currentItem != 1) {
                tv2.visibility = View.INVISIBLE
                tv22.visibility = View.VISIBLE
                vpPager.currentItem = 1
            }
            rd3.isEnabled = false
            rd3.isChecked = false
        }
        rd3.setOnClickListener {
            if (vpPager.currentItem != 2) {
                tv3.visibility = View.INVISIBLE
                tv33.visibility = View.VISIBLE
                vpPager.currentItem = 2
            }
            // Unchecking rd4 stops the bar from showing the end step while the risk page is open.
            rd4.isChecked = false
        }
        vpPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            override fun onPageScrollStateChanged(state: Int) {
            }

            // Keeps the title and the step bar in line with the page whatever moved it, including
            // direct page changes from onKeyDown and setFragment. Checking a radio here re-enters
            // its checked listener, which sets the same page again.
            override fun onPageSelected(position: Int) {
                when (position) {
                    0 -> {
                        cvTitle.setTitle(getString(R.string.开始沟通))
                        rd1.isChecked = true
                    }
                    1 -> {
                        cvTitle.setTitle(getString(R.string.填写记录))
                        tv2.visibility = View.INVISIBLE
                        tv22.visibility = View.VISIBLE
                        rd3.isChecked = false
                        rd2.isChecked = true
                    }
                    2 -> {
                        cvTitle.setTitle(getString(R.string.riskAssessment))
                        tv3.visibility = View.INVISIBLE
                        tv33.visibility = View.VISIBLE
                        rd4.isChecked = false
                        rd3.isChecked = true
                    }
                    3 -> {
                        cvTitle.setTitle(getString(R.string.结束沟通))
                        rd4.isChecked = true
                    }
                }
            }
        })
    }

    @Suppress("OverridingDeprecatedMember", "DEPRECATION")
    override fun onBackPressed() {
        // Confirming at position 1 drops the draft and turns caching off before leaving, so the
        // following onStop saves nothing.
        val l = object : MessageDialog.ButtonClickListener {
            override fun onClick(view: View, position: Int) {
                if (position == 1) {
                    clearCache()
                    needCache = false
                    toCareType()
                }
            }
        }
        // The screen closes at once only on the end page with endTime set; anywhere else the
        // confirm dialog is shown first.
        if (vpPager.currentItem == 3 && !task!!.endTime.isNullOrEmpty()) {
            toCareType()
        } else {
            showConfirmDlg(l, getString(R.string.care_clear_msg))
        }
    }

    /** 直接返回响应的沟通、回访类型主页 */
    private fun toCareType() {
        // Finishes this screen, then passes the class name of the choice-type activity to the
        // application's removeTo.
        finish()
        MyApplication.getInstance()?.removeTo("com.norroza.online.edu.view.activity.student_care.TChoiceTypeActivity")
    }

    /**
     * Offered only from getDetails after a final submission on page 3; confirming at position 1
     * deletes the local recordings.
     */
    private fun showClear() {
        val l = object : MessageDialog.ButtonClickListener {
            override fun onClick(view: View, position: Int) {
                if (position == 1) {
                    delete()
                }
            }
        }
        showConfirmDlg(l, getString(R.string.care_clear_file))
    }

    private fun delete() {
        // Removes the audio folder keyed by the task id, or a fixed folder key when the task has
        // no id. It then deletes each path left in waitUpload by the last checkCommit that
        // contains a fixed marker text; other paths are kept.
        if (task?.taskId.isNullOrEmpty()) {
            FileUtil().delete(DirManager.getAudio("55123"))
        } else FileUtil().delete(DirManager.getAudio(task!!.taskId))
        //清空存储的视频文件
        waitUpload.forEach {
            if (it.contains("示例应用")) {
                FileUtil().delete(it)
            }
        }
    }

    private fun setFragment() {
        // Builds all four page views from the current task and installs them as the pager adapter;
        // init calls it once and getCache may call it again, replacing the views and their
        // listeners. Callbacks that store edits write to the task field, so they follow whatever
        // object getDetails or getCache puts there. The video file names use vo, the task as it
        // was when the pages were built.
        task?.let { vo ->
            record1 = CareFlowRecord1(this).apply { initDetail(vo, 1, this@CareFlowRecordActivity) }
            record1?.setViewClick(object : CareFlowRecord1.RecordClickListener {
                override fun onClick(clickType: Int, path: String) {
                    // Start page codes: 0 records a video, 1 continues, 2 uploads the recorded
                    // path, and any other value plays the path. Continuing with no task id only
                    // loads details, which refreshes this page; only a task with an id moves on to
                    // page 1.
                    when (clickType) {
                        0 -> {
                            startActivityForResult(VideoRecordingActivity::class.java, Bundle().apply {
                                // The start video is named "start_" plus the task id and the end
                                // video "end_" plus the id, so the two recordings of one task stay
                                // apart.
                                putString("fileName", "start_" + vo.taskId)
                            }, REQ_RECORD)
                        }
                        1 -> {
                            if (vo.taskId.isNullOrEmpty()) {
                                getDetails()
                            } else {
                                rd2.isChecked = true
                            }
                        }
                        2 -> {
                            // The start video is uploaded and committed here on its own; the
                            // commit reply supplies the id and taskId used by later steps.
                            singleUpload(path)
                        }
                        else -> {
                            startActivity(SimplePlayerActivity::class.java, Bundle().apply {
                                putString("url", path)
                                putString("name", getString(R.string.开始沟通))
                            })
                        }
                    }
                }
            })
            record2 = CareFlowRecord2(this).apply { initDetail(vo, this@CareFlowRecordActivity) }
            record2?.setOnViewClick(object : CareFlowRecord2.OnRecordClickListener {
                override fun onClick(clickType: Int, tk: CarefulTask) {
                    // Code 1 confirms the notes and opens the risk step, -2 copies the same two
                    // fields without moving, and -1 revokes the task.
                    if (clickType == 1) {
                        task?.measure = tk.measure
                        task?.briefDescription = tk.briefDescription
                        rd3.isChecked = true
                    }
                    if (clickType == -1) {//撤销回访任务入口
                        revokeTask()
                    }
                    if (clickType == -2) {//临时保存
                        task?.measure = tk.measure
                        task?.briefDescription = tk.briefDescription
                    }
                }

                override fun onFileChange(fileType: Int, arr: ArrayList<CarefulTask.AccessoryInfoListBean>) { //获取文件
                    // Each list is cleared and refilled in place, so the task keeps its own list
                    // objects. Only the image list is redrawn, and if the task's list is null the
                    // change is dropped.
                    if (fileType == 0) {//图片
                        task?.imageInfoList?.run {
                            clear()
                            addAll(arr)
                        }
                        record2?.showFiles(task!!, this@CareFlowRecordActivity)//显示图片
                    }
                    if (fileType == 1) task?.audioInfoList?.run {
                        clear() //音频
                        addAll(arr)
                    }
                }
            })
            record3 = CareFlowRecord3(this).apply { initDetail(vo) }
            record3?.setOnClick(object : CareFlowRecord3.OnRecordClickListener {
                override fun onClick(clickType: Int, tk: CarefulTask) {
                    // Only code 1 is handled: the risk fields and the next deadline are copied,
                    // then the end step opens.
                    if (clickType == 1) {
                        task?.riskType = tk.riskType
                        task?.riskAssessmentList = tk.riskAssessmentList
                        task?.nextDeadline = tk.nextDeadline
                        rd4.isChecked = true
                    }
                }
            })
            record4 = CareFlowRecord1(this).apply { initDetail(vo, 4, this@CareFlowRecordActivity) }
            record4?.setViewClick(object : CareFlowRecord1.RecordClickListener {
                override fun onClick(clickType: Int, path: String) {
                    // Same codes as record1, except that 1 does nothing and 2 is the final
                    // confirm. Code 2 locks rd2 and rd3 against stepping back and hands the end
                    // video path to checkCommit for the full upload.
                    when (clickType) {
                        0 -> {
                            startActivityForResult(VideoRecordingActivity::class.java, Bundle().apply {
                                putString("fileName", "end_" + vo.taskId)
                            }, REQ_RECORD)
                        }
                        1 -> {

                        }
                        2 -> {
                            rd2.isEnabled = false  //终点 确认按钮
                            rd3.isEnabled = false
                            checkCommit(path, false)
                        }
                        else -> {
                            startActivity(SimplePlayerActivity::class.java, Bundle().apply {
                                putString("url", path)
                                putString("name", getString(R.string.结束沟通))
                            })
                        }
                    }
                }
            })
            // The order of this list fixes the page indexes that onPageSelected, onActivityResult
            // and onKeyDown switch on.
            val l = arrayListOf<View>(record1!!, record2!!, record3!!, record4!!)
            vpPager.adapter = MyPagerAdapter(l)
            // A resumed or restored task skips the start video and opens the notes page with step
            // 1 shown as done.
            if (!isFirst) {
                rd2.isChecked = true
                tv1.visibility = View.VISIBLE
                tv11.visibility = View.INVISIBLE
                rd2.isEnabled = true
                cvTitle.setTitle(getString(R.string.填写记录))
                vpPager.currentItem = 1
            }
        }
    }

    /**
     * 第一次提交（提交日志记录 前，对数据 封装）
     */
    private fun firstCommit() {
        // Called only before committing a single video upload. startTime is stamped from server
        // time only once, so later commits keep the first value. The task is then marked as in
        // progress, and taskSource is derived from taskType: a taskType of 1 gives source 0 and
        // stays 1, while any other value, for example 2 or null, gives source 1 and taskType 0.
        if (task!!.startTime.isNullOrEmpty()) task!!.startTime = DateUtils.formatTimestamp(getServerTime(), "yyyy-MM-dd HH:mm:ss")
        task?.let {
            it.communicationState = 0
            it.communicationType = type
            it.taskSource = if (it.taskType == 1) 0 else 1  //处理数据来源
            it.taskType = if (it.taskType == 1) 1 else 0
        }
    }

    internal fun checkCommit(lastRecord: String, doCache: Boolean) {
        // Every audio and image entry whose url is still a local path is added to waitUpload with
        // the current task id stamped on it. With doCache set, a draft is saved unless audio,
        // images, description and measure are all empty. Without it, the task is marked complete
        // and the end video path is added before all collected files are uploaded.
        waitUpload.clear()
        task?.let {
            it.audioInfoList?.forEach { au ->
                if (FileUtil().isLocalPath(au.url)) {
                    au.taskId = task!!.taskId
                    waitUpload.add(au.url)
                }
            }
        }
        // The previous total is kept when the notes page reports 0 or less.
        if (record2!!.audioTime > 0) task!!.recordingTotalTime = record2!!.audioTime  //音视频 总时长
        task?.let {
            it.imageInfoList?.forEach { im ->
                if (FileUtil().isLocalPath(im.url)) {
                    im.taskId = task!!.taskId
                    // The compressed path replaces the entry's url before upload; uploadFiles
                    // later matches image results by name and by a location equal to this url.
                    im.url = BitmapUtils().compressImageIfLarge(im.url)//压缩 上传
                    waitUpload.add(im.url)
                }
            }
        }
        task!!.endTime = DateUtils.formatTimestamp(getServerTime(), "yyyy-MM-dd HH:mm:ss")
        if (doCache) {
            if (task?.audioInfoList.isNullOrEmpty() &&
                    task?.imageInfoList.isNullOrEmpty() &&
                    task?.briefDescription.isNullOrEmpty() &&
                    task?.measure.isNullOrEmpty()) {
                return
            } else doCache()
        } else {
            task!!.communicationState = 1  //提交沟通完成
            waitUpload.add(lastRecord)   //中断沟通结束视频（上传）
            uploadFiles(waitUpload)
        }
    }

    /** 视频录制（同步上传）*/
    internal fun singleUpload(p: String) {
        // Only the first upload result is used. Page 0 stores it as the start video (sort 1) and
        // any other page as the end video (sort 2); an existing entry of that sort gets the new
        // url instead of a second entry being added. The loading indicator stays up through
        // firstCommit and commitTask until getDetails or a failure dismisses it.
        showLoading(mTAG)
        ObsUploadFlowUtils().singleObsUploadFlow(p, object : ObsUploadFlowUtils.ObsFlowCallback {
            override fun onSuccess(result: ArrayList<DiskUploadFiles>, isSaveInfo: Boolean) {
                val acc = CarefulTask.AccessoryInfoListBean().apply {
                    name = result.first().fileName
                    url = result.first().url
                    type = 2
                    if (!task!!.taskId.isNullOrEmpty()) taskId = task!!.taskId
                }
                when (vpPager.currentItem) {
                    0 -> {
                        acc.sort = 1
                        acc.type = 2//视频
                        if (task!!.videoInfoList.firstOrNull { it.sort == 1 } != null)
                            task!!.videoInfoList.firstOrNull { it.sort == 1 }?.let {
                                it.url = acc.url
                                if (!task!!.taskId.isNullOrEmpty()) it.taskId = task?.taskId!!
                            } else task?.videoInfoList?.add(acc)
                        task!!.communicationState = 0//开始沟通中
                    }
                    else -> {
                        acc.sort = 2//结束
                        acc.type = 2//视频
                        if (task!!.videoInfoList.firstOrNull { it.sort == 2 } != null)
                            task!!.videoInfoList.firstOrNull { it.sort == 2 }?.let {
                                it.url = acc.url
                                if (!task!!.taskId.isNullOrEmpty()) it.taskId = task?.taskId!!
                            } else task?.videoInfoList?.add(acc)
                        task!!.communicationState = 0//状态 沟通记录录保存，更改为 未完成沟通
                    }
                }
                firstCommit()
                commitTask()
            }

            override fun onFailed(ex: String) {
                dismissLoading()
            }
        })
    }

    private fun uploadFiles(arr: ArrayList<String>) {
        // After all pending paths are uploaded, each entry that matches a result gets its remote
        // url. Images match by name and by a url equal to the result's location, audio by a url
        // that contains the file name, and any other file is stored as the end video (sort 2).
        // Every image or audio entry gets the task id on each pass, not only the matched one. The
        // task is then marked complete with a new endTime and taskType 1, and committed.
        showLoading(mTAG)
        ObsUploadFlowUtils().doObsUploadFlow(arr, object : ObsUploadFlowUtils.ObsFlowCallback {
            override fun onSuccess(result: ArrayList<DiskUploadFiles>, isSaveInfo: Boolean) {
                task?.run {
                    result.forEach {
                        when {
                            FileUtil().isImage(it.url) -> imageInfoList?.forEach { im ->
                                if (im.name == it.fileName && im.url == it.location) im.url = it.url
                                if (!taskId.isNullOrEmpty()) im.taskId = taskId
                            }
                            FileUtil().isAudio(it.url) -> audioInfoList?.forEach { au ->
                                if (au.url.contains(it.fileName)) au.url = it.url
                                if (!taskId.isNullOrEmpty()) au.taskId = taskId
                            }
                            else -> {
                                val video = CarefulTask.AccessoryInfoListBean()
                                video.url = it.url
                                video.name = it.fileName
                                video.sort = 2
                                video.type = 2
                                if (!taskId.isNullOrEmpty()) video.taskId = taskId
                                if (videoInfoList.firstOrNull { it.sort == 2 } != null) videoInfoList.firstOrNull { it.sort == 2 }?.let { av ->
                                    av.url = it.url
                                    if (!taskId.isNullOrEmpty()) av.taskId = taskId
                                } else videoInfoList.add(video)
                            }
                        }
                    }
                    endTime = DateUtils.formatTimestamp(getServerTime(), "yyyy-MM-dd HH:mm:ss")
                    communicationState = 1  //已完成沟通
                    taskType = 1   //是否要谈完后确认（主动沟通）
                }
                commitTask()

            }

            override fun onFailed(ex: String) {
                dismissLoading()
            }
        })
    }

    private fun commitTask() {
        // The task is added when it has no taskId and updated otherwise. The reply's id and taskId
        // are written back, so after a first add, later commits become updates. optInt and
        // optString return 0 and an empty string when a key is missing, and an empty taskId leads
        // to another add.
        LogUtil.error("commit obj==" + GsonUtil.toJson(task))
        OkHttpUtil.getInstance().requestPostJson(if (task!!.taskId.isNullOrEmpty()) {
            Api().ADD_CAREFUL_INFO
        } else Api().UPDATE_CAREFUL_INFO, mTAG, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                resp?.data?.let {
                    JSONObject(resp.data).apply {
                        task!!.id = optInt("id")
                        task!!.taskId = optString("taskId")
                        getDetails()
                    }
                }
            }

            override fun OnFailed(e: String?, code: Int) {
                ToastUtils.showFormattedToast(e)
                dismissLoading()
            }
        }, getToken(), GsonUtil.toJson(task))
    }

    /** 页面详情(任务可变，关键) */
    internal fun getDetails() {
        // Replaces task with the server copy and syncs type from its communicationType. A reply of
        // 4 characters or fewer, such as "null", counts as invalid and only shows a toast. On page
        // 3 the reply means the final submission succeeded: the end page is refreshed, the draft
        // is removed and deleting local files is offered. On any other page only the start page is
        // refreshed.
        OkHttpUtil.getInstance().requestAsyncGet(Api().GET_CAREFUL_DETAILS, mTAG, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                resp?.data?.let {
                    if (it.length > 4) {
                        task = (GsonUtil.fromJson(it, CarefulTask::class.java) as CarefulTask).apply {
                            c_type = communicationType
                            this@CareFlowRecordActivity.type = communicationType
                        }
                        if (vpPager.currentItem == 3) {
                            record4?.initDetail(task!!, 4, this@CareFlowRecordActivity)
                            ToastUtils.showResToast(R.string.提交成功)
                            clearCache()
                            showClear()
                        } else {
                            record1?.initDetail(task!!, 1, this@CareFlowRecordActivity)
                        }
                    } else showToast(getString(R.string.modify_state_err))
                }
                dismissLoading()
            }

            override fun OnFailed(e: String?, code: Int) {
                ToastUtils.showFormattedToast(e)
                dismissLoading()
            }
        }, getToken(), Param("taskId", task!!.taskId))

    }

    /** 撤销回访 */
    private fun revokeTask() {
        // Needs the task's numeric id, set by an earlier commit or by the parsed task. On success
        // the draft is dropped and the screen is left; on failure the user stays on the page.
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
        }, getToken(), Param("id", task!!.id!!))
    }

    /** 沟通数据保存 */
    private fun doCache() {
        if (needCache) {
            // All tasks share the one "careful" key, so saving here overwrites any draft of
            // another task.
            PrefsCache.getInstance().putString("careful", GsonUtil.toJson(task))
        }
    }

    private fun clearCache() {
        // Turning needCache off here also stops later onStop calls from writing the draft back.
        needCache = false
        PrefsCache.getInstance().remove("careful")
    }

    private fun getCache() {
        // With no task yet, any draft is applied. Otherwise the taskIds must be equal; if the
        // opened task and the draft both have a null taskId, they count as equal and the draft is
        // applied.
        if (!PrefsCache.getInstance().getString("careful").isNullOrEmpty()) {
            val cached = GsonUtil.fromJson(PrefsCache.getInstance().getString("careful"), CarefulTask::class.java) as CarefulTask
            // A draft of a different task is not applied to the one that was opened.
            if (task != null && cached.taskId != task?.taskId) return
            task = cached.apply {
                this@CareFlowRecordActivity.type = c_type
            }
            isFirst = false
            setFragment()
        }
    }

    override fun onStop() {
        super.onStop()
        // A draft is saved whenever the screen stops after the start page, as long as caching is
        // still on.
        if (needCache && vpPager.currentItem > 0)
            checkCommit("", true)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results are routed by the page shown, not by request code; pages 1 and 2 both go to
        // record2, so record3 never receives results.
        when (vpPager.currentItem) {
            0 -> record1?.onActivityResult(requestCode, resultCode, data)
            1, 2 -> record2?.onActivityResult(requestCode, resultCode, data)
            3 -> record4?.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // The back key steps one page back on the risk page, and on the end page while endTime is
        // empty; these cases consume the key. All other pages, the notes page included, fall
        // through to the default key handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (event!!.action == KeyEvent.ACTION_DOWN) // 按下
            {
                when (vpPager.currentItem) {
                    2 -> {
                        // The page is set directly, and onPageSelected then updates the title and
                        // the step bar.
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
