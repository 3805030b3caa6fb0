/*
 * Edits one student-care communication task: once storage, camera and audio permissions are
 * granted, it fetches the task by the `taskId` extra and fills two text fields, a three-column
 * image grid and an audio recorder. A main-thread timer discards the draft and closes the page
 * once 15 minutes have passed since the task's `createTime`. Submitting validates the form, copies
 * it into `task`, and then either forwards the task as JSON to RiskAssessmentActivity or uploads
 * local files through ObsUploadFlowUtils and posts the task. The `pic` list is shared by the grid
 * adapter, picker results and the upload steps; slot 0 holds an add placeholder while there is
 * room. When `needCache` is set, onStop stores the task in PrefsCache under "careful"; timeout,
 * discard and a successful post remove it.
 */
package com.norroza.online.edu.view.activity.student_care

import unnamed.format2Long
import unnamed.isServerPath
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.View

import androidx.recyclerview.widget.GridLayoutManager

import com.norroza.online.edu.R
import com.norroza.online.edu.api.Api
import com.norroza.online.edu.api.bean.response.source_disk.DiskUploadFiles
import com.norroza.online.edu.api.bean.response.student_careful.CarefulTask
import com.norroza.online.edu.base.CustomClickListener
import com.norroza.online.edu.base.MyApplication
import com.norroza.online.edu.common.adapter.ImgAdapter
import com.norroza.online.edu.http.BaseResp
import com.norroza.online.edu.http.NetCallBack
import com.norroza.online.edu.http.OkHttpUtil
import com.norroza.online.edu.http.Param
import com.norroza.online.edu.utils.DirManager
import com.norroza.online.edu.utils.FileChoiceUploadUtil
import com.norroza.online.edu.utils.FileUtil
import com.norroza.online.edu.utils.GsonUtil
import com.norroza.online.edu.utils.ObsUploadFlowUtils
import com.norroza.online.edu.view.UIActivity
import com.norroza.online.edu.widget.ImgShowDialog
import com.norroza.online.edu.widget.MessageDialog
import com.norroza.online.edu.widget.audio.CarefulAudio

import java.io.File

import kotlinx.android.synthetic.main.activity_comunication.*

import unnamed.BitmapUtils
import unnamed.DateUtils
import com.zhihu.matisse.Matisse
import com.hjq.permissions.OnPermissionCallback
import unnamed.PrefsCache
import unnamed.ToastUtils
import unnamed.txtRes

class CommunicationEditActivity : UIActivity() {
    /**
     * Used as the request tag for HTTP calls, the loading indicator and the dialog fragments.
     */
    private val TAG = javaClass.name

    private var choiceUploadUtil: FileChoiceUploadUtil? = null
    /**
     * The cap counts the add placeholder too: five photos plus the placeholder fill all six slots,
     * and six photos leave no room for the placeholder.
     */
    private var MAX = 6
    private var task: CarefulTask? = null
    /**
     * Gates both doCache and the check(true) call in onStop; every teardown path sets it back to
     * false so nothing is written after a discard.
     */
    private var needCache = false
    /**
     * Milliseconds left until the timeout fires, derived in initUI from the server clock.
     */
    private var delay = 0L
    /**
     * Message 1 is the timeout. It runs on the main looper so it can touch views and finish, and
     * it does the same teardown as confirming the exit dialog. onDestroy removes it.
     */
    private val handler: Handler = object : Handler(Looper.getMainLooper()) {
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


    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_comunication)
        cvTitle.setTitle(resources.getString(R.string.communicationNow))
        // Everything else, including the network load, waits until init runs after the permissions
        // are granted.
        checkPermission()
    }

    /**
     * A partial grant calls this method again, so the notice dialog reappears until all four
     * permissions are granted. A denial does nothing, which leaves the page without init, so no
     * data is loaded.
     */
    fun checkPermission() {
        if (hasPermission(
                "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE",
                "android.permission.CAMERA", "android.permission.RECORD_AUDIO"
            )
        ) {
            init()
        } else {
            showNoticeDlg(object : MessageDialog.ButtonClickListener {
                override fun onClick(view: View, button: Int) {
                    if (button == 1) {
                        requestPermission(object : OnPermissionCallback {
                            override fun onGranted(permissions: MutableList<String>, all: Boolean) {
                                if (all) init() else checkPermission()
                            }

                            override fun onDenied(permissions: List<String>, never: Boolean) {}
                        },
                            "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE",
                            "android.permission.CAMERA", "android.permission.RECORD_AUDIO")
                    }
                }
            }, getString(R.string.communicationPermission))
        }
    }

    /**
     * The back arrow opens the discard confirmation instead of just finishing. With no extras at
     * all getDetails is never called; with extras but no id it asks for "-1".
     */
    fun init() {
        cvTitle.setTitle(resources.getString(R.string.communicationNow))
        rvPic.layoutManager = GridLayoutManager(this, 3)
        cvTitle.getLeftImgView().setOnClickListener {
            showDelaLLConfirm()
        }
        intent?.extras?.let {
            getDetails(it.getString("taskId", "-1"))
        }
    }

    /**
     * Runs only after `task` is set, either from getDetails or getCache. It also builds the image
     * grid and wires the commit button, so nothing can be submitted before a task exists.
     */
    private fun initUI() {
        val t = task
        t?.let { task ->
            edvContent.setText(task.briefDescription)
            edvMeasures.setText(task.measure)
            // Server time is preferred so the age check compares against the same clock that
            // produced `createTime`.
            var now = MyApplication.getInstance()?.serverNowTime ?: System.currentTimeMillis()
            val l = task.createTime.format2Long("yyyy-MM-dd HH:mm:ss")
            // close and discard the record 15 minutes after it was created
            if (now - l < 900000) {
                // Example: created 10 minutes ago gives now - l = 600000, so the timer fires after
                // 300000 ms. A task older than 15 minutes gets no timer.
                delay = 900000 - (now - l)
                handler.sendEmptyMessageDelayed(1, delay)
            }
            // Way 1 shows the recorder, prepares it with the task id and loads the saved
            // recordings into it. Any other way hides it, but the audio check further down shows
            // it again whenever recordings exist.
            if (task.communicationWay == 1) {
                cvTitle.setTitle(resources.getString(R.string.communicationNow))
                cvRecorder.setVisibility(View.VISIBLE)
                tvContent.txtRes(R.string.briefDescription)
                if (this.task?.taskId != null) {
                    cvRecorder.prepareRecording(this.task!!.taskId)
                    task?.let {
                        cvRecorder.setLocal(it.audioInfoList)
                    }
                }
            } else {
                commit.txtRes(R.string.commit)
                cvTitle.setTitle(resources.getString(R.string.communicationResult))
                cvRecorder.setVisibility(View.GONE)
            }
            // getPics replaces the grid contents, so the placeholder is added afterwards at index
            // 0.
            if (task.imageInfoList.isNotEmpty()) {
                getPics()
            }
            if (task.audioInfoList.isNotEmpty()) {
                cvRecorder.setVisibility(View.VISIBLE)
                setAudioAdapter()
            }
        }

        commit.setOnClickListener(object : CustomClickListener() {
            override fun onNoDoubleClick(v: View) {
                // Submitting while a recording is running is refused, so an unfinished file is
                // never included.
                if (cvRecorder.isRecording()) {
                    ToastUtils.showResToast(R.string.end_recording)
                } else {
                    check(false)
                }
            }
        })
        // The placeholder sits at index 0 only while there is room for another photo.
        if (pic.size < MAX) pic.add(0, "drawable/pic_add.png")
        setImgAdapter()
        choiceUploadUtil = FileChoiceUploadUtil(this)
        // Deleting a recording asks for confirmation first; completion and error callbacks are
        // ignored.
        cvRecorder.setOnInfoCallback(object : CarefulAudio.CarefulAudioListener {
            override fun onDelClick(pos: Int) {
                showDelConfirm(pos)
            }

            override fun onComplete() {

            }

            override fun onErr(err: String?) {

            }

        })
    }

    /**
     * Attachments that already have server urls. getUploadList and checkCommit fill it, and
     * commitTask merges it back into the task before posting.
     */
    private var serverLst = ArrayList<CarefulTask.AccessoryInfoListBean>()

    private fun getPics() {
        pic.clear()
        task?.imageInfoList?.let {
            for (img in it) {
                pic.add(img.url)
            }
        }
    }

    private fun setAudioAdapter() {
        cvRecorder?.let {
            it.setLocal(task!!.audioInfoList)
        }
    }

    /**
     * With cache = true (the onStop path) validation is skipped. Otherwise way 0 needs content,
     * way 1 needs content or at least one recording, and measures are always required. The form
     * then overwrites the task's text, image and audio fields.
     */
    private fun check(cache: Boolean) {
        val td = edvContent.text.toString().trim()
        val measure = edvMeasures.text.toString().trim()
        if (!cache) {
            if (task?.communicationWay == 0) {
                if (td.isEmpty()) {
                    ToastUtils.showResToast(R.string.请填写沟通内容)
                    return
                }
            }
            if (task?.communicationWay == 1) {
                if (td.isEmpty()) {
                    if (cvRecorder.getPaths().isEmpty()) {
                        ToastUtils.showResToast(R.string.请填写简要说明或上传沟通录音)
                        return
                    }
                }
            }
            if (measure.isEmpty()) {
                ToastUtils.showResToast(R.string.请填写准备采取的措施)
                return
            }
        }
        val ls = getUploadList()
        val t = task
        t?.let {
            t.briefDescription = td
            t.measure = measure
            t.imageInfoList.clear()
            t.audioInfoList.clear()
            // With no usable images the list stays the cleared, empty one.
            if (ls.isNotEmpty()) t.imageInfoList = ls
            cvRecorder?.let { r ->
                if (r.getPaths().isNotEmpty()) {
                    t.audioInfoList = r.getPaths()
                    // The recorder reports milliseconds, so for example 95000 ms is stored as 95
                    // seconds.
                    t.recordingTotalTime = r.allDuration / 1000
                }
            }
        }
        // A draft with no text, images or audio is not cached, so an empty form never overwrites a
        // stored draft.
        if (cache && (task?.audioInfoList.isNullOrEmpty() && task?.imageInfoList.isNullOrEmpty() && task?.briefDescription.isNullOrEmpty() && task?.measure.isNullOrEmpty())) {
            return
        }

        if (cache) {
            doCache()
        } else {
            // Types above 1 upload and post from this page. Lower types go to
            // RiskAssessmentActivity with files still local, and `needCache` is cleared so onStop
            // does not re-cache the draft on the way out.
            if (task!!.communicationType > 1) {
                checkCommit()
            } else {
                needCache = false
                toRisk()
            }
        }
    }

    private fun doCache() {
        // Only drafts for communication way 1 are persisted.
        if (needCache && task != null&& task?.communicationWay == 1) {
            PrefsCache.getInstance().putString("careful", GsonUtil.toJson(task))
        }
    }

    private fun clearCache() {
        needCache = false
        PrefsCache.getInstance().remove("careful")
    }

    /**
     * Restores a draft from PrefsCache into `task`, `pic` and both text fields, then runs initUI,
     * which builds the grid and listeners from the restored task.
     */
    private fun getCache() {
        val s = PrefsCache.getInstance().getString("careful")
        if (!s.isNullOrEmpty()) {
            task = GsonUtil.fromJson(PrefsCache.getInstance().getString("careful"), CarefulTask::class.java) as CarefulTask
            task?.let { t ->
                t.imageInfoList?.let {
                    for (img in it) {
                        pic.add(img.url)
                    }
                }
                if (!t.measure.isNullOrEmpty()) edvMeasures.setText(t.measure)
                if (!t.briefDescription.isNullOrEmpty()) edvContent.setText(t.briefDescription)
            }
            initUI()
        }
    }

    /**
     * Reuses the incoming extras so values such as the taskId carry over, and adds the whole task
     * as JSON under "task".
     */
    private fun toRisk() {
        val bd = if (intent?.extras != null) {
            intent.extras
        } else {
            Bundle()
        }
        bd?.putString("task", GsonUtil.toJson(task))
        startActivity(RiskAssessmentActivity().javaClass, bd)
    }

    /**
     * Converts grid entries into type-0 attachments named after the file name, with taskId "" when
     * missing. Paths containing "storage" or DirManager.ROOT_PATH are replaced by
     * compressImageIfLarge's result. Server paths are kept and also recorded in `serverLst`.
     * Entries matching neither test are left out.
     */
    private fun getUploadList(): ArrayList<CarefulTask.AccessoryInfoListBean> {
        val lst = ArrayList<CarefulTask.AccessoryInfoListBean>()
        for (p in pic) {
            val img = CarefulTask.AccessoryInfoListBean()
            img.type = 0
            img.name = File(p).name
            img.taskId = if (task?.taskId == null) "" else task?.taskId
            if (p.contains("storage") || p.contains(DirManager.ROOT_PATH)) {
                img.url = BitmapUtils().compressImageIfLarge(p)
                lst.add(img)
            }
            if (p.isServerPath()) {
                img.url = p
                lst.add(img)
                serverLst.add(img)
            }
        }
        return lst
    }

    /**
     * Ordered image paths or urls shown in the grid. Click handling recognises entries by the
     * substrings "pic_add" and "del".
     */
    private val pic = ArrayList<String>()
    /**
     * setImgAdapter replaces this instance; addPic and the preview dialog refresh whichever
     * adapter is current.
     */
    private var adapter: ImgAdapter = ImgAdapter(pic, this)

    private fun setImgAdapter() {
        adapter = ImgAdapter(pic, this)
        rvPic.adapter = adapter
        adapter.setOnItemClickListener(object : ImgAdapter.OnItemClickListener {
            override fun onItemClicked(pos: Int, data: String) {
                if (data.contains("pic_add")) {//添加照片
                    // Permissions are checked again here because they can be revoked after init
                    // has run.
                    if (hasPermission()) {
                        choiceUploadUtil?.let {
                            it.setMAX(MAX)
                            // The picker receives the current list and the cap, so it can work
                            // with what is already selected.
                            it.setPic(pic, false)
                            it.showMatisseDialog()
                        }
                    } else {
                        requestPermission()
                    }
                } else if (data.contains("del")) {
                    // After the removal the placeholder is restored at index 0 if it is missing.
                    // For example, deleting one of six photos leaves five photos plus the
                    // placeholder. When the placeholder is already first, the list is non-empty,
                    // so the isEmpty check changes nothing.
                    pic.removeAt(pos)
                    run l@ {
                        if (pic.size > 0 && pic[0].contains("pic_add")) {
                        } else {
                            pic.add(0, "drawable/pic_add.png")
                            return@l
                        }
                        if (pic.isEmpty()) pic.add(0, "drawable/pic_add.png")
                    }
                    adapter.notifyDataSetChanged()
                } else {//查看图片
                    showImgDialog(pic, pos)
                }
            }
        })
    }

    /**
     * Results apply only on RESULT_OK and after init has created choiceUploadUtil. 275 appends
     * Matisse paths, 273 and 274 replace the whole list with the returned "data" list, and 272
     * appends the single path held by choiceUploadUtil.
     */
    public override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == RESULT_OK) {
            choiceUploadUtil?.let {
                when (requestCode) {
                    275 -> {
                        val lst = ArrayList<String>()
                        lst.addAll(Matisse.obtainPathResult(data) ?: ArrayList())
                        addPic(lst)
                    }

                    273 -> {
                        data?.extras?.let {
                            val files = it.getStringArrayList("data")
                            val isAll = it.getBoolean("isAll", false)
                            pic.clear()
                            addPic(files)
                        }
                    }

                    274 -> {
                        data?.extras?.let {
                            val files = it.getStringArrayList("data")
                            val isAll = it.getBoolean("isAll", false)
                            pic.clear()
                            addPic(files)
                        }
                    }

                    272 -> {
                        addPic(it.path)
                    }

                    else -> {
                        // Any other request code reopens the preview at the first item.
                        showImgDialog(pic, 0)
                    }
                }
            }
        }
    }

    private fun addPic(str: String) {
        addPic(arrayListOf(str))
    }

    /**
     * Appends, trims the oldest entries from the front down to MAX, then restores the placeholder
     * if there is room. Example: placeholder + 4 photos plus 3 new gives 8; the placeholder and
     * the oldest photo are removed, leaving six photos and no placeholder.
     */
    private fun addPic(arr: ArrayList<String>?) {
        arr?.let {
            pic.addAll(it)
        }
        while (pic.size > MAX) {
            pic.removeAt(0)
        }
        if (pic.isNotEmpty() && pic[0].contains("pic_add")) {
        } else {
            if (pic.size < MAX) {
                pic.add(0, "drawable/pic_add.png")
            }
        }
        adapter.notifyDataSetChanged()
    }


    /**
     * The dialog gets the same list, and the grid is refreshed when it closes.
     */
    private fun showImgDialog(pic: ArrayList<String>, pos: Int) {
        val dialog = ImgShowDialog.createWithListAndPosition(pic, pos)
        dialog.setOnDismiss {
            adapter.notifyDataSetChanged()
        }
        dialog.show(supportFragmentManager, TAG)
    }


    /**
     * Confirming clears the cache and `needCache`, deletes local audio and pending files, and
     * finishes. Any other button keeps the page open.
     */
    private fun showDelaLLConfirm() {
        val dialog = MessageDialog.createWithTitle(
            getString(R.string.msg_title),
            getString(R.string.exit_clear_msg)
        )
        dialog.setOnMessageDialogListener(object : MessageDialog.ButtonClickListener {
            override fun onClick(view: View, button: Int) {
                if (button == 1) {
                    needCache = false
                    clearCache()
                    delete()
                    finish()
                }
            }
        })
        dialog.show(supportFragmentManager, TAG)
    }

    private fun showDelConfirm(p: Int) {
        val dialog = MessageDialog.createWithTitle(
            getString(R.string.msg_title),
            getString(R.string.del_audio_msg)
        )
        dialog.setOnMessageDialogListener(object : MessageDialog.ButtonClickListener {
            override fun onClick(view: View, button: Int) {
                if (button == 1) {
                    cvRecorder.removeAudio(p)
                }
            }
        })
        dialog.show(supportFragmentManager, TAG)
    }

    /**
     * Local paths queued for upload. delete also uses it afterwards to remove local copies.
     */
    private var waitUpload = ArrayList<String>()

    /**
     * Splits recordings and task images into local files to upload and server urls to keep. Local
     * images are compressed first, and the compressed path replaces the url, so the uploaded file
     * is the compressed one.
     */
    private fun checkCommit() {
        waitUpload.clear()
        serverLst.clear()
        cvRecorder?.let { r ->
            r.getPaths()?.let {
                for (path in it) {
                    if (FileUtil().isLocalPath(path.url)) {
                        waitUpload.add(path.url)
                    }
                    if (path.url.isServerPath()) serverLst.add(path)
                }
            }
        }

        if (cvRecorder.allDuration > 0) {
            task!!.recordingTotalTime = cvRecorder.allDuration / 1000
        }

        task!!.imageInfoList?.let {
            for (p in it) {
                if (FileUtil().isLocalPath(p.url)) {
                    val sp = BitmapUtils().compressImageIfLarge(p.url)
                    p.url = sp
                    waitUpload.add(p.url)
                }
                if (p.url.isServerPath()) serverLst.add(p)
            }
        }
        uploadFiles(waitUpload)
    }

    /**
     * On success, each returned file is mapped back by kind. Images match when the name equals
     * `fileName`; audio and video match when the url contains it. The task gets an endTime from
     * server time, then commitTask posts it. On failure the loading indicator is hidden and the
     * local urls stay in place.
     */
    private fun uploadFiles(arr: ArrayList<String>) {
        showLoading(TAG)
        ObsUploadFlowUtils().doObsUploadFlow(arr, object : ObsUploadFlowUtils.ObsFlowCallback {
            override fun onSuccess(result: ArrayList<DiskUploadFiles>, isSaveInfo: Boolean) {
                //更换 fileName 为 url
                run {
                    task?.let {
                        for (f in result) {
                            if (FileUtil().isImage(f.url)) {
                                it.imageInfoList?.let {
                                    for (t in it) {
                                        if (t.name == f.fileName) {
                                            t.url = f.url
                                        }
                                    }
                                }
                            }
                            else if (FileUtil().isAudio(f.url)) {
                                it.audioInfoList?.let {
                                    for (t in it) {
                                        if (t.url.contains(f.fileName)) {
                                            t.url = f.url
                                        }
                                    }
                                }
                            }
                            else {
                                it.videoInfoList?.let {
                                    for (t in it) {
                                        if (t.url.contains(f.fileName)) {
                                            t.url = f.url
                                        }
                                    }
                                }
                            }
                        }
                        it.endTime = DateUtils.formatTimestamp(getServerTime(), "yyyy-MM-dd HH:mm:ss")
                    }
                }
                commitTask()
            }

            override fun onFailed(ex: String) {
                dismissLoading()
            }
        })
    }

    /**
     * Adds each kept server attachment at the front of its list by kind, creating the list when
     * empty. Images and audio already in the list are skipped. After a successful post the cache
     * is cleared and the user is asked about deleting local files.
     */
    private fun commitTask() {
        task?.let { task ->
            for (l in serverLst) {
                if (FileUtil().isImage(l.url)) {
                    if (task.imageInfoList.isNullOrEmpty()) task.imageInfoList = arrayListOf()
                    if (task.imageInfoList?.contains(l) != true) task.imageInfoList?.add(0, l)
                } else if (FileUtil().isAudio(l.url)) {
                    if (task.audioInfoList.isNullOrEmpty()) task.audioInfoList = arrayListOf()
                    if (task.audioInfoList?.contains(l) != true) task.audioInfoList?.add(0, l)
                } else {
                    if (task.videoInfoList.isNullOrEmpty()) task.videoInfoList = arrayListOf()
                    task.videoInfoList?.add(0, l)
                }
            }
        }
        OkHttpUtil.getInstance().requestPostJson(Api().UPDATE_CAREFUL_INFO, TAG, object : NetCallBack {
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
        }, getToken(), GsonUtil.toJson(task)!!.toString())
    }

    /**
     * On success the response data becomes `task` and the UI is built. On failure only a toast is
     * shown, so initUI never runs and the commit button stays unwired.
     */
    private fun getDetails(id: String) {
        showLoading(mTag)
        val lst = ArrayList<Param>()
        lst.add(Param("taskId", id))
        OkHttpUtil.getInstance().requestAsyncGet(Api().GET_CAREFUL_DETAILS, mTag, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                task = GsonUtil.fromJson(resp?.data, CarefulTask()::class.java) as CarefulTask
                initUI()
                dismissLoading()
            }

            override fun OnFailed(e: String?, code: Int) {
                ToastUtils.showFormattedToast(e)
                dismissLoading()
            }
        }, getToken(), lst)
    }

    /**
     * Button 1 also deletes the local files; either way the app returns to TChoiceTypeActivity.
     */
    private fun showClear() {
        showConfirmDlg(object : MessageDialog.ButtonClickListener {
            override fun onClick(view: View, button: Int) {
                if (button == 1) {
                    delete()
                }
                toCareType()
            }
        }, getString(R.string.care_clear_file))
    }

    private fun toCareType() {
        MyApplication.getInstance()?.removeTo("com.norroza.online.edu.view.activity.student_care.TChoiceTypeActivity")
    }

    /**
     * Removes the task's audio directory, using a fixed key when there is no taskId. It then
     * deletes every queued upload path that contains "ExampleAcademy".
     */
    private fun delete() {
        if (task?.taskId == null || task!!.taskId.isEmpty()) {
            FileUtil().delete(DirManager.getAudio("55123"))
        } else {
            FileUtil().delete(DirManager.getAudio(task!!.taskId))
        }

        for (s in waitUpload) {
            s.let {
                if (it.contains("ExampleAcademy")) FileUtil().delete(it)
            }
        }
    }

    /**
     * Recording is stopped whenever the page leaves the screen, and the draft is saved only while
     * `needCache` is set.
     */
    public override fun onStop() {
        super.onStop()
        cvRecorder.stopRecording()
        if (needCache) check(true)
    }

    /**
     * Cancelling the pending timeout stops it from running clearUp and finish on a destroyed
     * activity.
     */
    public override fun onDestroy() {
        super.onDestroy()
        cvRecorder.release()
        handler.removeMessages(1)
    }

}
