/*
 * Records one student-care communication, by voice with recordings or as text, together with
 * measures and up to six images, into a CarefulTask, then submits it or passes it on to
 * RiskAssessmentActivity. init builds the task from the JSON extras task, student and school, or
 * getCache restores a draft when there are no extras; initUI then sets up the form by mode. The
 * commit button runs check(false), which validates the form and fills task. Type above 1 goes
 * through checkCommit, uploadFiles and commitTask, and lower types go through toRisk. While
 * needCache is true, onStop runs check(true) to store the draft in PrefsCache, and pic is the list
 * shared with the image grid.
 */
package com.norroza.online.edu.view.activity.student_care

import unnamed.isLocalPath
import unnamed.isServerPath
import unnamed.DateUtils
import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.norroza.online.edu.R
import com.norroza.online.edu.api.Api
import com.norroza.online.edu.api.bean.response.ResTeachClass
import com.norroza.online.edu.api.bean.response.change_class.ChangeClassList
import com.norroza.online.edu.api.bean.response.source_disk.DiskUploadFiles
import com.norroza.online.edu.api.bean.response.student_careful.CarefulTask
import com.norroza.online.edu.base.CustomClickListener
import com.norroza.online.edu.base.MyApplication
import com.norroza.online.edu.common.adapter.ImgAdapter
import com.norroza.online.edu.http.BaseResp
import com.norroza.online.edu.http.NetCallBack
import com.norroza.online.edu.http.OkHttpUtil
import com.norroza.online.edu.utils.DirManager
import com.norroza.online.edu.utils.FileChoiceUploadUtil
import com.norroza.online.edu.utils.FileUtil
import com.norroza.online.edu.utils.GsonUtil
import com.norroza.online.edu.utils.ObsUploadFlowUtils
import com.norroza.online.edu.view.UIActivity
import com.norroza.online.edu.widget.CustomTitleBar
import com.norroza.online.edu.widget.ImgShowDialog
import com.norroza.online.edu.widget.MessageDialog
import com.norroza.online.edu.widget.audio.CarefulAudio
import java.io.File
import unnamed.BitmapUtils
import com.zhihu.matisse.Matisse
import unnamed.LogUtil
import com.hjq.permissions.OnPermissionCallback
import unnamed.PrefsCache
import unnamed.ToastUtils
import unnamed.txtRes

class CommunicationActivity : UIActivity() {
    val TAG = javaClass.name
    var task: CarefulTask? = null

    private var mode = 1//1语音 0文字
    private var type = 0//沟通 服务对象 1 2
    private var student: ChangeClassList? = null//沟通人
    private var school: ResTeachClass.TeachClass? = null//沟通人 所在班级

    /**
     * Upper limit on entries in pic. addPic trims the list to six entries, and the add placeholder
     * is put back only while fewer than six remain, so six chosen images leave no placeholder.
     */
    private var MAX = 6
    /**
     * Gates draft caching in onStop and doCache. It is cleared on exit, before going to risk
     * assessment and after a successful commit, so later stops no longer write the draft.
     */
    private var needCache = true
    /**
     * Shared with ImgAdapter, FileChoiceUploadUtil and the image preview. It holds image paths
     * and, when present, the placeholder entry at index 0, which is recognised by the substring
     * pic_add.
     */
    private val pic = arrayListOf<String>()
    private var adapter = ImgAdapter(pic, this)
    private var choiceUploadUtil: FileChoiceUploadUtil? = null
    /**
     * Filled only by checkCommit; delete later removes those of its entries whose path contains
     * ExampleApp.
     */
    private val waitUpload = arrayListOf<String>()//待上传的文件 用于成功后删除本地文件
    /**
     * Set when init reads the extras; check uses it as startTime only when the task has none yet.
     */
    private var start = 0L

    @SuppressLint("MissingInflatedId")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_comunication)
        findViewById<CustomTitleBar>(R.id.cvTitle).setTitle(resources.getString(R.string.communicationNow))
        checkPermission()
    }

    /**
     * init runs only when all four permissions are held. If any is missing, a notice dialog
     * appears and button 1 requests them. A full grant runs init, a partial grant repeats this
     * check and the dialog, and a denial leaves the screen without init.
     */
    fun checkPermission() {
        if (hasPermission(
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO
            )
        ) {
            init()
        } else {
            val clickListener = object : MessageDialog.ButtonClickListener {
                override fun onClick(view: View?, which: Int) {
                    if (which == 1) {
                        requestPermission(object : OnPermissionCallback {
                            override fun onGranted(permissions: MutableList<String>, all: Boolean) {
                                if (all) init() else checkPermission()
                            }

                            override fun onDenied(
                                permissions: MutableList<String>,
                                never: Boolean
                            ) {
                            }
                        }, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.CAMERA,
                            Manifest.permission.RECORD_AUDIO)
                    }
                }
            }
            showNoticeDlg(clickListener, getString(R.string.communicationPermission))
        }
    }

    /**
     * The launch extras task, student and school arrive as JSON strings, and each one is parsed
     * only when it is non-empty.
     */
    fun init() {
        findViewById<CustomTitleBar>(R.id.cvTitle).setTitle(resources.getString(R.string.communicationNow))
        findViewById<CustomTitleBar>(R.id.cvTitle).leftImgView.setOnClickListener {
            showDelaLLConfirm()
        }
        //RecyclerView
        val rv = findViewById<RecyclerView>(R.id.rvPic)
        rv.layoutManager = GridLayoutManager(this, 3)

        intent?.extras?.let { data ->
            mode = data.getInt("mode", 1)
            type = data.getInt("type", 0)//沟通 服务对象 1 2
            val taskJson = data.getString("task")
            if (taskJson?.isNotEmpty() == true) {
                // A task passed in is marked taskType 1, which makes commitTask send it to
                // UPDATE_CAREFUL_INFO instead of ADD_CAREFUL_INFO.
                task = GsonUtil.fromJson(data.getString("task"), CarefulTask().javaClass) as CarefulTask
                task!!.taskType = 1
            }
            val studentJson = data.getString("student")
            if (studentJson?.isNotEmpty() == true) {
                student = GsonUtil.fromJson(data.getString("student"), ChangeClassList().javaClass) as ChangeClassList//谈话对象 用户名称、用户ID、用户手机号
            }
            val schoolJson = data.getString("school")
            if (schoolJson?.isNotEmpty() == true) {
                school = GsonUtil.fromJson(data.getString("school"), ResTeachClass.TeachClass().javaClass) as ResTeachClass.TeachClass//沟通人 所在班级
            }
            start = System.currentTimeMillis()
            // Whenever extras exist, task is non-null from here on, so the getCache branch below
            // is reached only when the intent carries no extras.
            if (null == task) task = CarefulTask()
            student?.let {
                task?.apply {
                    studentId = it.userId
                    studentName = it.username//服务对象姓名
                    studentPhone = it.userPhone//服务对象手机号
                    c_mode = mode//方式 语音、文字
                    c_type = type//沟通 服务对象 1 2
                }
            }
            school?.let {
                task?.apply {
                    universityId = it.schoolId//学校id
                    facultyId = it.departmentId//学校院系id
                    facultyName = it.departmentName//学校院系

                    majorName = it.majorName//专业名称
                    majorId = it.majorId//专业id

                    className = it.name//班级名称 年级+班级
                    classId = it.id//班级id

                    c_type = type
                    // taskSource becomes 1 for a task without a taskId and 0 for a task being
                    // edited.
                    taskSource = if (taskId.isNullOrEmpty()) 1 else 0
                }
            }
            task?.communicationWay = mode

            initUI()
        }
        // With no extras, the draft stored in PrefsCache is restored instead.
        if (null == student && null == task) {
            getCache()
        }

    }

    /**
     * Sets up the screen by mode. Voice mode shows the recorder and, when the task has a taskId,
     * loads its recordings into the recorder; text mode hides the recorder. Both modes wire the
     * commit button, add the image placeholder and create the file picker helper, which
     * onActivityResult needs.
     */
    private fun initUI() {
        if (mode == 1) {
            findViewById<CustomTitleBar>(R.id.cvTitle).setTitle(resources.getString(R.string.communicationNow))
            // 显示录音
            findViewById<CarefulAudio>(R.id.cvRecorder).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tvContent).txtRes(R.string.简要说明)

            // 编辑展示
            if (null != task?.taskId) {
                findViewById<CarefulAudio>(R.id.cvRecorder).prepareRecording(task!!.taskId)
                task?.let {
                    findViewById<CarefulAudio>(R.id.cvRecorder).setLocal(it.audioInfoList)
                }
            }
        } else {
            findViewById<Button>(R.id.commit).txtRes(R.string.commit)
            findViewById<CustomTitleBar>(R.id.cvTitle).setTitle(resources.getString(R.string.communicationResult))
            // 隐藏录音
            findViewById<CarefulAudio>(R.id.cvRecorder).visibility = View.GONE
        }
        findViewById<Button>(R.id.commit).setOnClickListener(object : CustomClickListener() {
            override fun onNoDoubleClick(v: View) {
                // Committing is refused while a recording is still running.
                if (findViewById<CarefulAudio>(R.id.cvRecorder).isRecording) {
                    ToastUtils.showResToast( R.string.end_recording)
                } else check(false)

            }
        })

        // The placeholder always goes first; getUploadList, addPic and the delete handler find it
        // by the substring pic_add.
        pic.add(0, "drawable/pic_add.png")
        setImgAdapter()
        choiceUploadUtil = FileChoiceUploadUtil(this)

        findViewById<CarefulAudio>(R.id.cvRecorder).setOnInfoCallback(object : CarefulAudio.CarefulAudioListener {
            override fun onComplete() {
            }

            override fun onErr(err: String?) {
            }

            // Deleting a recording first asks for confirmation through showDelConfirm.
            override fun onDelClick(pos: Int) {
                showDelConfirm(pos)
            }
        })
    }

    @SuppressLint("SuspiciousIndentation")
    private fun check(fromCache: Boolean) {
        val cont = findViewById<EditText>(R.id.edvContent).text.toString().trim()
        var measure = findViewById<EditText>(R.id.edvMeasures).text.toString().trim()//准备采取的措施

        if (!fromCache) {
            //文字
            if (mode == 0 && cont.isEmpty()) {
                ToastUtils.showResToast( R.string.请填写沟通内容)
                return
            } else if (mode == 1) {
                //语音
                if (cont.isEmpty() && findViewById<CarefulAudio>(R.id.cvRecorder).paths.isEmpty()) {
                    ToastUtils.showResToast( R.string.请填写简要说明或上传沟通录音)
                    return
                }
            }
            if (measure.isEmpty()) {
                ToastUtils.showResToast( R.string.请填写准备采取的措施)
                return
            }
        }
        // Built before task is filled, so imageInfoList reflects the current grid, with local
        // images possibly swapped for compressed copies.
        val pics = getUploadList()

        task?.let {
            it.c_mode = mode
            it.c_type = type

            it.briefDescription = cont
            it.measure = measure

            if (it.startTime.isNullOrEmpty()) {//未设置开始时间时 取进入页面时的时间
                it.startTime = DateUtils.formatTimestamp(start, "yyyy-MM-dd HH:mm:ss")
            }
            // endTime is the moment of this check; uploadFiles later overwrites it with server
            // time before the commit.
            it.endTime = DateUtils.formatTimestamp(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss")
            it.communicationType = type
            it.imageInfoList = pics

            // Audio is replaced when recordings exist, or in voice mode when editing a task that
            // has a taskId, which lets an edit store an emptied list. In every other case the
            // audio already in task stays as it is.
            findViewById<CarefulAudio>(R.id.cvRecorder).paths.let { list ->
                if (list.isNotEmpty() || (mode == 1 && it.taskId != null)) {
                    it.audioInfoList =
                        findViewById<CarefulAudio>(R.id.cvRecorder).paths // 本地录音文件
                    it.recordingTotalTime =
                        findViewById<CarefulAudio>(R.id.cvRecorder).allDuration / 1000// 总时长
                }
            }
        }
        // A draft with no audio, images, description or measures is not cached.
        if (fromCache) {
            //cache
            if (task?.audioInfoList.isNullOrEmpty() && task?.imageInfoList.isNullOrEmpty() && task?.briefDescription.isNullOrEmpty() && task?.measure.isNullOrEmpty())
                return
            doCache()
        } else {
            //post
            if (type > 1) {
                checkCommit()
            } else {
                needCache = false
                toRisk()
            }

        }


    }

    /**
     * Only the task JSON under the key careful is stored, and only in voice mode; the files it
     * points to stay where they are.
     */
    private fun doCache() {//不缓存文件
        if (needCache && mode == 1) {
            PrefsCache.getInstance().putString("careful", GsonUtil.toJson(task))
        }

    }

    /**
     * Also switches needCache off, so the next onStop does not put the draft back.
     */
    private fun clearCache() {// 不清理文件

        needCache = false
        PrefsCache.getInstance().remove("careful")
    }

    /**
     * Restores a draft cached under careful: mode and type come from it, its image urls are
     * appended to pic and its text fields refill the form. initUI runs here only when a draft
     * exists.
     */
    private fun getCache() {
        if (!PrefsCache.getInstance().getString("careful").isNullOrEmpty()) {
            task =
                GsonUtil.fromJson(PrefsCache.getInstance().getString("careful"), CarefulTask::class.java) as CarefulTask
            task?.let {
                mode = it.c_mode
                type = it.c_type
                it.imageInfoList?.forEach { ff ->
                    pic.add(ff.url)
                }
                if (!it.measure.isNullOrEmpty()) {
                    findViewById<EditText>(R.id.edvMeasures).setText(it.measure)
                }
                if (!it.briefDescription.isNullOrEmpty()) {
                    findViewById<EditText>(R.id.edvContent).setText(it.briefDescription)
                }
            }
            initUI()
        }

    }


    /**
     * Reuses the incoming extras, or a new Bundle, and adds the current task as JSON for
     * RiskAssessmentActivity.
     */
    private fun toRisk() {
        val bundle = intent.extras
        val b = bundle ?: Bundle()
        b.putString("task", GsonUtil.toJson(task))
        startActivity(RiskAssessmentActivity().javaClass, b)
    }

    /**
     * Turns pic into attachment beans of type 0, each named by its file name, skipping the
     * placeholder. Server paths are kept unchanged. Local paths go through compressImageIfLarge
     * and are kept only if the resulting file exists and is non-empty. Anything else is logged and
     * dropped.
     */
    private fun getUploadList(): ArrayList<CarefulTask.AccessoryInfoListBean> {

        val cc_pic = ArrayList<CarefulTask.AccessoryInfoListBean>()
        pic.forEach {
            if (it.contains("pic_add")) return@forEach

            val dd = CarefulTask.AccessoryInfoListBean()
            dd.type = 0
            dd.name = File(it).name
            dd.taskId = task?.taskId.takeIf { !it.isNullOrEmpty() } ?: ""

            if (it.isServerPath()) {
                dd.url = it
                cc_pic.add(dd)
            } else if (it.isLocalPath()) {
                val compressedPath = BitmapUtils().compressImageIfLarge(it)
                if (File(compressedPath).exists() && File(compressedPath).length() > 0) {
                    dd.url = compressedPath
                    cc_pic.add(dd)
                } else {
                    LogUtil.error(TAG, "附件源文件已丢失，跳过: $it")
                }
            } else {
                LogUtil.error(TAG, "附件路径无法识别，跳过: $it")
            }
        }
        return cc_pic
    }

    /**
     * Recreates the adapter over pic and handles taps. The placeholder opens the picker with the
     * current list and limit when permission is held. An item whose data contains del removes that
     * entry and restores the placeholder at index 0. Any other item opens the preview.
     */
    private fun setImgAdapter() {
        adapter = ImgAdapter(pic, this)
        findViewById<RecyclerView>(R.id.rvPic).adapter = adapter

        adapter.setOnItemClickListener(object : ImgAdapter.OnItemClickListener {
            override fun onItemClicked(pos: Int, data: String) {

                if (data.contains("pic_add")) {
                    if (this@CommunicationActivity.hasPermission()) {
                        choiceUploadUtil?.MAX = MAX
                        choiceUploadUtil?.setPic(pic, false)
                        choiceUploadUtil?.showMatisseDialog()
                    } else {
                        this@CommunicationActivity.requestPermission()
                    }
                } else if (data.contains("del")) {
                    pic.removeAt(pos)
                    if (pic.size > 0 && !pic[0].contains("pic_add")) pic.add(0, "drawable/pic_add.png")
                    else if (pic.isEmpty()) pic.add(0, "drawable/pic_add.png")
                    adapter.notifyDataSetChanged()
                } else showImgDialog(pic, pos)
            }
        })
    }

    /**
     * Ignores every result but RESULT_OK and does nothing before initUI has created
     * choiceUploadUtil. Request 272 appends the helper's single path, 273 and 274 replace the grid
     * with the data list from the extras, and 275 replaces it with the Matisse result. Any other
     * code opens the preview at position 0.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode != Activity.RESULT_OK) {
            return
        }
        choiceUploadUtil?.let {
            when (requestCode) {
                272 -> addPic(it.path)
                273 -> {
                    val extras = data?.extras
                    if (extras != null) {
                        val select = extras.getStringArrayList("data")
                        val prevImg = extras.getBoolean("isAll", false)
                        pic.clear()
                        addPic(select)
                    }
                }

                274 -> {
                    val extras2 = data?.extras
                    if (extras2 != null) {
                        val row = extras2.getStringArrayList("data")
                        val isAll2 = extras2.getBoolean("isAll", false)
                        pic.clear()
                        addPic(row)
                    }
                }

                275 -> {
                    val select2 = ArrayList<String>()
                    val row: List<String>? =
                        Matisse.obtainPathResult(data)
                    select2.addAll(row ?: ArrayList())
                    pic.clear()
                    addPic(select2)
                }

                else -> showImgDialog(pic, 0)
            }
        }
    }

    private fun addPic(str: String) {
        addPic(arrayListOf(str))
    }

    /**
     * Appends, trims, then restores the placeholder. With MAX 6, grid [add,a,b,c,d,e] plus f gives
     * seven entries, so the front entry add is dropped and no placeholder returns while six images
     * remain. After a clear, four picks give four entries and the placeholder is put back, making
     * five.
     */
    private fun addPic(arr: ArrayList<String>?) {
        arr?.let {
            pic.addAll(it)
        }
        while (pic.size > MAX) {
            pic.removeAt(0)
        }
        if (pic.isNotEmpty() && pic[0].contains("pic_add")) {
        } else if (pic.size < MAX) {
            pic.add(0, "drawable/pic_add.png")
        }
        adapter.notifyDataSetChanged()
    }

    /**
     * The grid is refreshed whenever the preview is dismissed.
     */
    private fun showImgDialog(pic: ArrayList<String>, pos: Int) {
        val dialog = ImgShowDialog.createWithListAndPosition(pic, pos)
        dialog.setOnDismiss {
            adapter.notifyDataSetChanged()
        }
        dialog.show(supportFragmentManager, TAG)
    }


    /**
     * Confirming exit discards the draft: caching is switched off, the cached JSON is removed,
     * local recordings are deleted and the screen closes. Cancelling keeps everything.
     */
    private fun showDelaLLConfirm() {//退出
        val dialog = MessageDialog.createWithTitle(getString( R.string.msg_title), getString( R.string.exit_clear_msg))
        dialog.setOnMessageDialogListener(object : MessageDialog.ButtonClickListener {
            override fun onClick(view: View?, which: Int) {
                if (which == 1) {
                    needCache = false
                    clearCache()
                    delete()
                    finish()
                }
            }
        })
        dialog.show(supportFragmentManager, TAG)
    }


    private fun showDelConfirm(index: Int) {//删除录音
        val dialog = MessageDialog.createWithTitle(getString( R.string.msg_title), getString( R.string.del_audio_msg))
        dialog.setOnMessageDialogListener(object : MessageDialog.ButtonClickListener {
            override fun onClick(view: View?, which: Int) {
                if (which == 1) {
                    findViewById<CarefulAudio>(R.id.cvRecorder).removeAudio(index)
                }
            }
        })
        dialog.show(supportFragmentManager, TAG)
    }
    
    
    /**
     * Collects what must be uploaded before the submit: local recorder paths, then image
     * attachments that are local, existing and non-empty. Server urls and missing files are left
     * out. The total recording time is refreshed only when the recorder reports a positive
     * duration.
     */
    private fun checkCommit() {//预检查
        waitUpload.clear()
        findViewById<CarefulAudio>(R.id.cvRecorder).paths?.forEach {
            if (FileUtil().isLocalPath(it.url)) {
                waitUpload.add(it.url)
            }
        }
        if (findViewById<CarefulAudio>(R.id.cvRecorder).allDuration > 0) {
            task!!.recordingTotalTime = findViewById<CarefulAudio>(R.id.cvRecorder).allDuration / 1000
        }
        task!!.imageInfoList?.let { infoList ->
            infoList?.forEach {
                if (it.url.isServerPath()) return@forEach

                if (it.url.isLocalPath()) {
                    if (File(it.url).exists() && File(it.url).length() > 0) {
                        waitUpload.add(it.url)
                    } else {
                        LogUtil.error(TAG, "附件文件不存在或路径异常，跳过上传: ${it.url}")
                        // 不添加到上传列表
                    }
                } else {
                    LogUtil.error(TAG, "附件文件不存在或路径异常，跳过上传: ${it.url}")
                    // 不添加到上传列表
                }
            }
        }
        uploadFiles(waitUpload)
    }

    /**
     * Uploads the list while a loading indicator shows. On success, each result that has a url
     * replaces the local path it came from. Images match when the attachment name equals the file
     * name, and audio and video match when their url contains it. endTime is then taken from
     * server time, and commitTask follows and dismisses the loading indicator. On failure, button
     * 1 retries the whole list.
     */
    fun uploadFiles(arr: java.util.ArrayList<String>?) {
        showLoading(TAG)
        ObsUploadFlowUtils().doObsUploadFlow(arr ?: arrayListOf(), object : ObsUploadFlowUtils.ObsFlowCallback {
            override fun onSuccess(
                result: java.util.ArrayList<DiskUploadFiles>,
                isSaveInfo: Boolean
            ) {
                task?.let { careTask ->
                    result.forEach {
                        if (it.url.isNullOrEmpty()) {
                            LogUtil.error(TAG, "上传结果缺少 url，跳过: ${it.fileName}")
                            return@forEach
                        }

                        // 判断文件类型
                        if (FileUtil().isImage(it.url)) {

                            // 遍历 imageList 进行更新
                            careTask.imageInfoList?.forEach { img ->
                                // 附件中的name 和 文件的fileName是一样的
                                if (img.name == it.fileName) {
                                    img.url = it.url  // 更新 url
                                }
                            }


                        } else if (FileUtil().isAudio(it.url)) {

                            // 2. 遍历 audioList 进行更新
                            careTask.audioInfoList?.forEach { aud ->
                                if (aud.url.contains(it.fileName)) {
                                    aud.url = it.url  // 更新 url
                                }
                            }
                        } else {

                            // 3. 遍历 videoList 进行更新
                            careTask.videoInfoList?.forEach { vid ->
                                if (vid.url.contains(it.fileName)) {

                                    vid.url = it.url  // 更新 url
                                }
                            }
                        }
                    }

                    // 更新结束时间为服务器当前时间
                    careTask.endTime = DateUtils.formatTimestamp(getServerTime(), "yyyy-MM-dd HH:mm:ss")
                }
                commitTask()
            }

            override fun onFailed(ex: String) {
                dismissLoading()
                LogUtil.error(TAG, "附件上传失败: $ex")
                val clickListener = object : MessageDialog.ButtonClickListener {
                    override fun onClick(view: View?, which: Int) {
                        if (which == 1) {
                            uploadFiles(arr)
                        }
                    }
                }
                val dialog = MessageDialog.createWithButtons(
                    getString(R.string.msg_title),
                    getString(R.string.上传失败),
                    getString(R.string.cancel),
                    "重试",
                    false
                )
                dialog.setOnMessageDialogListener(clickListener)
                dialog.show(supportFragmentManager, TAG)
            }
        })
    }


    /**
     * Posts the task JSON with the token; taskType 1 selects the update endpoint and any other
     * value the add endpoint. Success clears the draft cache and offers file cleanup. Failure only
     * shows the message, so needCache keeps its value and onStop can cache the draft again.
     */
    fun commitTask() {
        OkHttpUtil.getInstance().requestPostJson(
            (if(task!!.taskType!=1) Api().ADD_CAREFUL_INFO
                    else Api().UPDATE_CAREFUL_INFO),
            TAG, object : NetCallBack {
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
            },
            getToken(), GsonUtil.toJson(task).toString()
        )
    }


    /**
     * Any button leads to toCareType; only button 1 deletes the local files first.
     */
    private fun showClear() {
        val click = object : MessageDialog.ButtonClickListener {
            override fun onClick(view: View?, which: Int) {
                if (which == 1) delete()
                toCareType()
            }
        }
        showConfirmDlg(click, getString(R.string.care_clear_file))
    }

    private fun toCareType() {
        MyApplication.getInstance()?.removeTo("com.norroza.online.edu.view.activity.student_care.TChoiceTypeActivity")
    }


    /**
     * Removes the audio directory for this task, using the fixed key 55123 when the task has no
     * taskId, then the files in waitUpload whose path contains ExampleApp. Until checkCommit has
     * run, waitUpload is empty, so only the audio directory goes.
     */
    private fun delete() {

        if (task?.taskId.isNullOrEmpty()) FileUtil().delete(DirManager.getAudio("55123"))
        else FileUtil().delete(DirManager.getAudio(task!!.taskId))
        waitUpload.forEach {
            if (it.contains("ExampleApp"))
                FileUtil().delete(it)
        }

    }

    /**
     * Recording is stopped before check(true), so the cached draft reads the recorder's paths
     * after the stop; check(true) also skips validation.
     */
    override fun onStop() {
        super.onStop()
        findViewById<CarefulAudio>(R.id.cvRecorder).stopRecording()
        if (needCache) check(true)
    }

    override fun onDestroy() {
        super.onDestroy()
        findViewById<CarefulAudio>(R.id.cvRecorder).release()
    }

}
