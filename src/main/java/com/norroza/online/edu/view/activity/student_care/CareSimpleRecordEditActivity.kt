/*
 * Loads a care task by the "taskId" extra once storage, camera and audio permissions are held, and
 * shows it on two ViewPager pages. The first page is a CareFlowRecord2 for description, measures,
 * images and audio, and the second is a CareFlowRecord3 for risk fields and the final submit.
 * Listener callbacks copy edits back into the shared task field. On submit, local files go into
 * waitUpload and server files into serverLst; the local files are uploaded, their urls are
 * rewritten, the server entries are added back and the task is posted as JSON. While needCache is
 * true, the task is saved to PrefsCache under "careful" on stop, and a delayed handler message can
 * clear everything and close the page.
 */
package com.norroza.online.edu.view.activity.student_care

import android.Manifest
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.KeyEvent
import android.view.View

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
import com.norroza.online.edu.widget.MessageDialog
import com.norroza.online.edu.widget.care.CareFlowRecord2
import com.norroza.online.edu.widget.care.CareFlowRecord3

import kotlinx.android.synthetic.main.activity_care_simple_record.*

import unnamed.BitmapUtils
import unnamed.DateUtils
import com.hjq.permissions.OnPermissionCallback
import unnamed.PrefsCache
import unnamed.ToastUtils
import unnamed.isServerPath
import unnamed.format2Long

/**
 * 简单录入，编辑页面
 *
 */
class CareSimpleRecordEditActivity : UIActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_care_simple_record)
        init()
    }


    override fun onDestroy() {
        super.onDestroy()
        // Drops the pending what=1 message so the delayed cleanup and finish cannot run after the
        // activity is destroyed.
        handler.removeMessages(1)
    }

    private fun init() {
        cvTitle.setTitleWithBack(getString(R.string.填写记录), this)
        checkPermission()
    }


    /**
     * If all four permissions are held, the details load at once, using "-1" when the extra has no
     * taskId and skipping the load when there are no extras. Otherwise a notice dialog appears,
     * and its button 1 starts the runtime request.
     */
    internal fun checkPermission() {
        //检查权限
        if (hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)) {
            intent.extras?.let {
                getDetails(it.getString("taskId", "-1"))
            }
            return
        }
        showNoticeDlg(object : MessageDialog.ButtonClickListener {
            override fun onClick(view: View?, which: Int) {
                if (which == 1) {
                    requestPermission(object : OnPermissionCallback {
                        override fun onGranted(permissions: List<String>, all: Boolean) {
                            if (all) {
                                intent.extras?.let {
                                    getDetails(it.getString("taskId", "-1"))
                                }
                            } else {
                                // A partial grant calls this method again, which shows the notice
                                // again. A denial does nothing, so no details are loaded.
                                checkPermission()
                            }
                        }

                        override fun onDenied(permissions: List<String>, never: Boolean) {}
                    }, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
                }
            }
        }, getString(R.string.communicationPermission))

    }

    /**
     * Page index 1 is record3 (see showDetails), so back first returns to record2. Only on page 0
     * does it offer to discard the entry.
     */
    override fun onBackPressed() {
        if (vpPager.currentItem == 1) {
            vpPager.currentItem = 0
        } else {
            showDelaLLConfirm()
        }
    }

    /**
     * On confirm, the page clears the cache, stops onStop from caching again, deletes local audio
     * and pending files, and then closes.
     */
    private fun showDelaLLConfirm() {
        val dialog = MessageDialog.createWithTitle(
                getString(R.string.msg_title),
                getString(R.string.care_clear_msg)
        )
        dialog.setOnMessageDialogListener(object : MessageDialog.ButtonClickListener {
            override fun onClick(view: View?, which: Int) {
                if (which == 1) {
                    clearCache()
                    needCache = false
                    delete()
                    finish()
                }
            }
        })
        dialog.show(supportFragmentManager, mTAG)
    }


    private val mTAG = javaClass.name
    private var task: CarefulTask? = null
    /**
     * Message what=1 runs the same cleanup as a confirmed discard, without asking the user.
     */
    private val handler = object : Handler(Looper.getMainLooper()) {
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
     * Milliseconds left in the 15-minute window that starts at the task's createTime.
     */
    private var delay = 0L

    private var record2: CareFlowRecord2? = null
    private var record3: CareFlowRecord3? = null

    private fun showDetails() {
        task?.apply {
            // Falls back to the device clock when the application has no server time.
            var nowTime = MyApplication.getInstance()?.serverNowTime ?: System.currentTimeMillis()
            val serverT = createTime.format2Long("yyyy-MM-dd HH:mm:ss")
            // Example: a task created 5 minutes ago gives delay = 900000 - 300000 = 600000 ms, so
            // the cleanup runs 10 minutes from now. A task 15 or more minutes old schedules
            // nothing.
            if (nowTime - serverT < 15 * 60 * 1000) {
                //延迟清除记录
                delay = 15 * 60 * 1000 - (nowTime - serverT)
                handler.sendEmptyMessageDelayed(1, delay)
            }
            record2 = CareFlowRecord2(this@CareSimpleRecordEditActivity)
            record2?.initDetail(this, this@CareSimpleRecordEditActivity)
            record2?.canRevoke(false)
            // clickType 1 copies measure and briefDescription into the task and moves to page 1.
            // clickType -2 copies them without changing the page.
            record2?.setOnViewClick(object : CareFlowRecord2.OnRecordClickListener {
                override fun onClick(clickType: Int, tk: CarefulTask) {
                    if (clickType == 1) {
                        task?.apply {
                            measure = tk.measure
                            briefDescription = tk.briefDescription
                        }
                        vpPager.currentItem = 1
                    }
                    if (clickType == -2) {
                        task?.apply {
                            measure = tk.measure
                            briefDescription = tk.briefDescription
                        }
                    }
                }

                // type 0 replaces the image list and redraws record2's files. type 1 replaces the
                // audio list. If the target list is null, the ?. calls make the update a no-op.
                override fun onFileChange(type: Int, arr: ArrayList<CarefulTask.AccessoryInfoListBean>) {
                    if (type == 0) {
                        task?.imageInfoList?.clear()
                        task?.imageInfoList?.addAll(arr)
                        record2?.showFiles(task!!, this@CareSimpleRecordEditActivity)
                    }
                    if (type == 1) {
                        task?.audioInfoList?.clear()
                        task?.audioInfoList?.addAll(arr)
                    }
                }
            })
            record3 = CareFlowRecord3(this@CareSimpleRecordEditActivity)
            record3?.initDetail(this)
            // clickType 1 copies the risk fields and starts a real submit, not a cache save.
            record3?.setOnClick(object : CareFlowRecord3.OnRecordClickListener {
                override fun onClick(clickType: Int, tk: CarefulTask) {
                    if (clickType == 1) {
                        task?.apply {
                            riskType = tk.riskType
                            nextDeadline = tk.nextDeadline
                            riskAssessmentList = tk.riskAssessmentList
                        }
                        firstCommit(false)
                    }
                }
            })
        }
        // The order fixes the page indexes: 0 is record2 and 1 is record3. onBackPressed and
        // onKeyDown depend on this.
        val views = arrayListOf<View>(record2!!, record3!!)
        vpPager.adapter = MyPagerAdapter(views)
    }

    private val REQ_RECORD = 0x123

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Passes every activity result on to record2, whatever the request code.
        record2?.onActivityResult(requestCode, resultCode, data)
    }

    //提交
    private fun firstCommit(isCache: Boolean) {
        checkCommit(isCache)
    }

    private val waitUpload = ArrayList<String>()
    private val serverLst = ArrayList<CarefulTask.AccessoryInfoListBean>()

    /**
     * Both lists are rebuilt on each call. Audio comes from record2.audioPaths, but images come
     * from the task's own list.
     */
    private fun checkCommit(isCache: Boolean) {
        waitUpload.clear()
        serverLst.clear()
        for (file in record2?.audioPaths.orEmpty()) {
            if (FileUtil().isLocalPath(file.url)) {
                waitUpload.add(file.url)
            }
            if (file.url.isServerPath()) {
                serverLst.add(file)
            }
        }
        // recordingTotalTime is overwritten only when record2 reports a positive duration.
        if (record2!!.audioTime > 0) {
            task!!.recordingTotalTime = record2!!.audioTime
        }
        task!!.imageInfoList?.forEach {
            if (FileUtil().isLocalPath(it.url)) {
                // The url is replaced with the compressed path before it is queued. This happens
                // in the cache path too, so cached urls also point at the compressed files.
                it.url = BitmapUtils().compressImageIfLarge(it.url)
                waitUpload.add(it.url)
            }
            if (it.url.isServerPath()) {
                serverLst.add(it)
            }
        }
        // For a cache save, a task with no audio, images, description or measure is not stored.
        if (isCache) {
            task?.run {
                if (audioInfoList.isNullOrEmpty() && imageInfoList.isNullOrEmpty() && briefDescription.isNullOrEmpty() && measure.isNullOrEmpty()) {
                    return
                }
            }
            doCache()
        } else {
            //上传文件
            uploadFiles(waitUpload)
        }
    }


    /**
     * Loading stays visible until commitTask finishes. On failure it is dismissed, and the task is
     * not posted.
     */
    private fun uploadFiles(arr: ArrayList<String>) {
        showLoading(mTAG)
        ObsUploadFlowUtils().doObsUploadFlow(arr, object : ObsUploadFlowUtils.ObsFlowCallback {
            override fun onSuccess(result: ArrayList<DiskUploadFiles>, isSaveInfo: Boolean) {
                task?.apply {
                    for (file in result) {
                        if (FileUtil().isImage(file.url)) {
                            task!!.imageInfoList?.forEach {
                                // Image entries match on fileName plus location equal to the local
                                // url. Audio and video entries match when the url contains
                                // fileName.
                                if (it.name == file.fileName && it.url == file.location) {
                                    it.url = file.url
                                }
                            }
                        } else if (FileUtil().isAudio(file.url)) {
                            task!!.audioInfoList?.forEach {
                                if (it.url.contains(file.fileName.toString())) {
                                    it.url = file.url
                                }
                            }
                        } else {
                            task!!.videoInfoList?.forEach {
                                if (it.url.contains(file.fileName.toString())) {
                                    it.url = file.url
                                }
                            }
                        }
                    }
                    // endTime records the submit moment using the server time.
                    endTime = DateUtils.formatTimestamp(getServerTime(), "yyyy-MM-dd HH:mm:ss")
                }
                commitTask()
            }

            override fun onFailed(ex: String) {
                dismissLoading()
            }
        })
    }

    /**
     * Puts the already-uploaded entries from serverLst back at the front of their lists, creating
     * a list when it is null or empty.
     */
    private fun commitTask() {
        task?.apply {
            for (path in serverLst) {
                if (FileUtil().isImage(path.url)) {
                    if (imageInfoList.isNullOrEmpty()) {
                        imageInfoList = ArrayList()
                    }
                    // The image entries in serverLst are the same objects taken from
                    // imageInfoList. Removing before re-adding therefore moves an entry to index 0
                    // instead of listing it twice.
                    imageInfoList?.remove(path)
                    imageInfoList?.add(0, path)
                } else if (FileUtil().isAudio(path.url)) {
                    if (audioInfoList.isNullOrEmpty()) {
                        audioInfoList = ArrayList()
                    }
                    audioInfoList?.add(0, path)
                } else {
                    if (videoInfoList.isNullOrEmpty()) {
                        videoInfoList = ArrayList()
                    }
                    videoInfoList?.add(0, path)
                }
            }
        }
        // Sends the whole task as JSON. On success it clears the cache, which also stops onStop
        // caching, and then asks whether to delete local files.
        OkHttpUtil.getInstance().requestPostJson(Api().UPDATE_CAREFUL_INFO, mTAG, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                dismissLoading()
                ToastUtils.showResToast(R.string.提交成功)
                clearCache()
                showClear()
            }

            override fun OnFailed(e: String?, code: Int) {
                ToastUtils.showFormattedToast(e)
                dismissLoading()
            }
        }, getToken(), GsonUtil.toJson(task).toString()
        )
    }

    private fun toCareType() {
        MyApplication.getInstance()?.removeTo("com.norroza.online.edu.view.activity.student_care.TChoiceTypeActivity")
    }

    /**
     * Either button returns to the type-choice page. Only button 1 deletes local files first.
     */
    private fun showClear() {
        showConfirmDlg(object : MessageDialog.ButtonClickListener {
            override fun onClick(view: View?, which: Int) {
                if (which == 1) {
                    delete()
                }
                //回到选择类型页面
                toCareType()
            }
        }, getString(R.string.care_clear_file))
    }

    private fun delete() {
        //清空音频
        if (task?.taskId.isNullOrEmpty()) {
            // When the task has no taskId, a fixed directory name is used in its place.
            FileUtil().delete(DirManager.getAudio("55123"))
        } else {
            FileUtil().delete(DirManager.getAudio(task!!.taskId.toString()))
        }
        //删除应用目录下的待上传文件
        waitUpload.forEach {
            if (it.contains("ExampleSchool")) {
                FileUtil().delete(it)
            }
        }

    }

    //保存页面信息
    private var needCache = true

    /**
     * Every task writes to the single "careful" key, so a new save overwrites any earlier draft.
     */
    private fun doCache() {
        if (needCache) {
            PrefsCache.getInstance().putString("careful", GsonUtil.toJson(task))
        }
    }

    /**
     * Setting needCache to false here means every caller of clearCache also disables later onStop
     * caching.
     */
    private fun clearCache() {
        needCache = false
        PrefsCache.getInstance().remove("careful")
    }

    /**
     * Restores the task saved under "careful" and builds the pages from it. Nothing happens when
     * no entry is stored.
     */
    private fun getCache() {
        if (!PrefsCache.getInstance().getString("careful").isNullOrEmpty()) {
            task = GsonUtil.fromJson(PrefsCache.getInstance().getString("careful"), CarefulTask::class.java) as CarefulTask
            showDetails()
        }
    }

    internal fun getDetails(taskId: String) {
        showLoading(mTAG)
        val params = ArrayList<Param>()
        params.add(Param("taskId", taskId))
        OkHttpUtil.getInstance().requestAsyncGet(Api().GET_CAREFUL_DETAILS, mTAG, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                // The task is replaced from the response data before showDetails builds the pages
                // from it.
                task = GsonUtil.fromJson(resp?.data, CarefulTask().javaClass) as CarefulTask
                showDetails()
                dismissLoading()
            }

            // On failure the page keeps no task and no pages are built.
            override fun OnFailed(e: String?, code: Int) {
                ToastUtils.showFormattedToast(e)
                dismissLoading()
            }
        }, getToken(), params
        )
    }

    override fun onStop() {
        super.onStop()
        // nothing to cache before the details have been shown
        if (needCache && record2 != null) {
            // Runs checkCommit in cache mode, which can also compress local images before the task
            // is saved.
            firstCommit(true)
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back pressed on page 1 is consumed on ACTION_DOWN and returns to page 0. Any other
            // back press goes to the default handling, which leads to onBackPressed.
            if (event!!.action == KeyEvent.ACTION_DOWN && vpPager.currentItem == 1) {
                vpPager.currentItem = 0
                return true
            }
        }
        return super.onKeyDown(keyCode, event)
    }
}
