/*
 * Collects a student care record on a two-page ViewPager. CareFlowRecord2 holds the description,
 * measures, images and audio, and CareFlowRecord3 holds the risk type, deadline and assessments.
 * init builds a shared CarefulTask from intent extras. The extras are either a task JSON, or a
 * student and school that seed a new task. checkPermission then either shows the pages or restores
 * a draft saved in PrefsCache under "careful". Submitting from the second page runs firstCommit,
 * checkCommit, uploadFiles and commitTask in that order, replacing local file paths with uploaded
 * URLs before posting the task JSON. While needCache stays true, onStop saves a non-empty draft,
 * and clearing or a successful submit turns it off.
 */
package com.norroza.online.edu.view.activity.student_care

import android.Manifest
import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.View

import androidx.viewpager.widget.ViewPager

import com.norroza.online.edu.R
import com.norroza.online.edu.api.Api
import com.norroza.online.edu.api.bean.response.ResTeachClass
import com.norroza.online.edu.api.bean.response.change_class.ChangeClassList
import com.norroza.online.edu.api.bean.response.source_disk.DiskUploadFiles
import com.norroza.online.edu.api.bean.response.student_careful.CarefulTask
import com.norroza.online.edu.base.MyApplication
import com.norroza.online.edu.common.adapter.MyPagerAdapter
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
import com.norroza.online.edu.widget.care.CareFlowRecord2
import com.norroza.online.edu.widget.care.CareFlowRecord3

import unnamed.BitmapUtils
import unnamed.DateUtils
import com.hjq.permissions.OnPermissionCallback
import unnamed.PrefsCache
import unnamed.ToastUtils

class CareSimpleRecordActivity: UIActivity() {
    /**
     * Tag shared by the loading dialog, the message dialog and the network request.
     */
    private val mTAG=javaClass.name
    private lateinit var student:ChangeClassList
    private lateinit var school:ResTeachClass.TeachClass
    /**
     * Record edited by both pages and serialized both for the draft cache and for submission;
     * stays null until init or getCache fills it.
     */
    private var task: CarefulTask?=null
    /**
     * Filled from the taskType extra. In firstCommit it sets taskSource and taskType, and in
     * commitTask a value of 2 posts to ADD_CAREFUL_INFO while anything else posts to
     * UPDATE_CAREFUL_INFO.
     */
    private var mode=1
    private var type:Int=0
    /**
     * Server time taken when init runs; it becomes startTime only if the task has none yet.
     */
    private var startT:Long=0
    private var record2: CareFlowRecord2?=null
    private var record3: CareFlowRecord3?=null
    private val REQ_RECORD=0x123
    /**
     * Local file paths queued for upload; checkCommit rebuilds it on each run, and delete reads it
     * afterwards.
     */
    private val waitUpload= arrayListOf<String>()
    /**
     * Gate for writing drafts; once it is false, onStop and doCache no longer save the task.
     */
    private var needCache=true
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_care_simple_record)
        init()
    }

    private fun init() {
        findViewById<CustomTitleBar>(R.id.cvTitle).setTitleWithBack(getString(R.string.填写记录), this)
        val intent = intent
        val bundle = intent.extras
        if (bundle != null) {
            // A missing key yields -1 for both mode and type.
            mode=bundle.getInt("taskType",-1)
            startT=getServerTime()
            type=bundle.getInt("type",-1)
            if (!bundle.getString("task","").isNullOrEmpty()){
                task=GsonUtil.fromJson(bundle.getString("task"),CarefulTask().javaClass) as CarefulTask
                task!!.communicationType=type
                task!!.c_mode=mode
                task!!.c_type=type
            }
            // If both task and student extras are present, this branch replaces the parsed task
            // with a new empty CarefulTask, so the student extra wins.
            if (!bundle.getString("student").isNullOrEmpty()){
                student=GsonUtil.fromJson(bundle.getString("student"),ChangeClassList().javaClass) as ChangeClassList
                task=CarefulTask()
                task!!.communicationType=type
                task!!.c_mode=mode
                task!!.c_type=type
            }
            if (!bundle.getString("school").isNullOrEmpty()){
                school=GsonUtil.fromJson(bundle.getString("school"),ResTeachClass.TeachClass().javaClass) as ResTeachClass.TeachClass
            }
            // Student and school fields are copied only once a task exists, which is why these
            // blocks come after the two that create it.
            if (task!=null&&this::student.isInitialized){
                task!!.studentId=student.userId
                task!!.studentName=student.username
                task!!.studentPhone=student.userPhone
                task!!.c_mode=mode
                task!!.c_type=type
            }
            if (task!=null&&this::school.isInitialized){
                task!!.universityId=school.schoolId
                task!!.facultyId=school.departmentId
                task!!.facultyName=school.departmentName
                task!!.majorName=school.majorName
                task!!.majorId=school.majorId
                task!!.className=school.name
                task!!.classId=school.id
                task!!.c_type=type
            }
        }
        // Runs last because checkPermission chooses between restoring a draft and showing details
        // based on the task and student set above.
        checkPermission()
    }
    fun checkPermission(){
        if (hasPermission(
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO
            )){
            // With neither a student nor a task, the screen opens only from a saved draft; if none
            // is cached, getCache shows nothing.
            if (!this::student.isInitialized&&task==null){
                getCache()
            }else{
                showDetails()
            }
        }else{
            // Choosing index 1 requests the same four permissions. Either grant result re-enters
            // checkPermission, which tests them all again.
            showNoticeDlg({ _, index ->
                if (index == 1) {
                    requestPermission(object :OnPermissionCallback{
                        override fun onGranted(permissions: List<String>, all: Boolean) {
                            if (all){
                                checkPermission()
                            }else
                                checkPermission()
                        }

                        override fun onDenied(permissions: List<String>, never: Boolean) {
                        }
                    },Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.CAMERA,Manifest.permission.RECORD_AUDIO)
                }
            },getString(R.string.careful_permission))

        }
    }
    override fun onBackPressed() {
        // On the second page, back returns to the first page; on the first page it asks whether to
        // discard the record.
        if (findViewById<ViewPager>(R.id.vpPager).currentItem==1){
            findViewById<ViewPager>(R.id.vpPager).currentItem=0
        }else
            showDelaLLConfirm()
    }
    private fun showDelaLLConfirm(){
        val dialog= MessageDialog.createWithTitle(getString(R.string.msg_title),getString(R.string.care_clear_msg))
        // Confirming clears the cache and turns caching off before finish, so the onStop that
        // follows does not write the draft back.
        dialog.setOnMessageDialogListener { _, which ->
            if (which == 1) {
                clearCache()
                needCache = false
                delete()
                finish()
            }
        }
        dialog.show(supportFragmentManager,mTAG)
    }
    fun showDetails(){
        if (task!=null){
             record2= CareFlowRecord2(this)
            record2!!.initDetail(task!!,this)
            record2!!.canRevoke(false)
            record2!!.setOnViewClick(object : CareFlowRecord2.OnRecordClickListener {
                override fun onClick(clickType: Int, tk: CarefulTask) {
                    // clickType 1 copies the first page's text into the task and moves to page
                    // two, while -2 copies the text without moving.
                    if (clickType==1){
                        task?.measure=tk.measure
                        task?.briefDescription=tk.briefDescription
                        findViewById<ViewPager>(R.id.vpPager).currentItem=1
                    }
                    if (clickType==-2){
                        task?.measure=tk.measure
                        task?.briefDescription=tk.briefDescription
                    }
                }

                override fun onFileChange(fileType: Int, arr: ArrayList<CarefulTask.AccessoryInfoListBean>) {
                    // fileType 0 replaces the image list and redraws the files, and fileType 1
                    // replaces the audio list.
                    if (fileType==0){
                        task?.imageInfoList?.clear()
                        task?.imageInfoList?.addAll(arr)
                        record2?.showFiles(task!!,this@CareSimpleRecordActivity)
                    }
                    if (fileType==1){
                        task?.audioInfoList?.clear()
                        task?.audioInfoList?.addAll(arr)
                    }
                }
            })
             record3= CareFlowRecord3(this)
            record3!!.initDetail(task!!)
            record3!!.setOnClick(object : CareFlowRecord3.OnRecordClickListener {
                override fun onClick(clickType: Int, tk: CarefulTask) {
                    // clickType 1 copies the risk fields and submits through firstCommit(false),
                    // so nothing is cached on this path.
                    if (clickType == 1) {
                        task?.riskType = tk.riskType
                        task?.nextDeadline = tk.nextDeadline
                        task?.riskAssessmentList = tk.riskAssessmentList
                        firstCommit(false)
                    }
                }
            })

        }
        val views=arrayListOf<View>(record2!!,record3!!)
        findViewById<ViewPager>(R.id.vpPager).adapter=MyPagerAdapter(views)
    }

    /**
     * Fills the submission metadata before caching or uploading. For example, mode 1 gives
     * taskSource 0 and taskType 1, while mode 2 gives taskSource 1 and taskType 0.
     */
    private fun firstCommit(doCache: Boolean) {

        if (task!=null){
            if (task!!.startTime.isNullOrEmpty()){
                task!!.startTime=DateUtils.formatTimestamp(startT, "yyyy-MM-dd HH:mm:ss")
            }
            task!!.communicationType=type
            task!!.taskSource=if (mode==1) 0 else 1
            task!!.taskType=if (mode==1) 1 else 0
            task!!.c_type=type
            task!!.c_mode=mode
        }
        checkCommit(doCache)
    }

    private fun checkCommit(doCache: Boolean) {
        // Only audio paths that are still local are queued, so files that were already uploaded
        // are not sent again.
        waitUpload.clear()
        val wav = record2?.audioPaths
        wav?.forEach {path->
            if (FileUtil().isLocalPath(path.url)){
                waitUpload.add(path.url)
            }
        }
        // recordingTotalTime is overwritten only by a positive duration; otherwise the earlier
        // value stays.
        if (record2!!.audioTime>0) task!!.recordingTotalTime=record2!!.audioTime
        val imgs=task!!.imageInfoList
        imgs?.forEach {path->
            if (FileUtil().isLocalPath(path.url)){
                // A large local image is replaced by its compressed path in the task entry itself.
                // The queued path and the later name match both use that new path.
                path.url= BitmapUtils().compressImageIfLarge(path.url)
                waitUpload.add(path.url)
            }
        }
        // The onStop draft path ends here without uploading. An empty record, with no audio,
        // images, description or measures, is not cached.
        if (doCache){
            // Nothing worth caching when the record is still empty
            if (task?.audioInfoList.isNullOrEmpty()&&imgs.isNullOrEmpty()&&task!!.briefDescription.isNullOrEmpty()&&task!!.measure.isNullOrEmpty()){
            }else{
                doCache()
            }
        }else{
            uploadFiles(waitUpload)
        }
    }


    private fun uploadFiles(arr: ArrayList<String>){
        showLoading(mTAG)
        ObsUploadFlowUtils().doObsUploadFlow(arr,object :ObsUploadFlowUtils.ObsFlowCallback{
            // Images are matched by equal name and location, while audio and video are matched by
            // their url containing the file name. Each match takes the uploaded URL, then endTime
            // is stamped and the task is posted.
            override fun onSuccess(result: java.util.ArrayList<DiskUploadFiles>, isSaveInfo: Boolean) {
                if (task!=null){
                    result.forEach {
                        if (FileUtil().isImage(it.url)){
                            task!!.imageInfoList?.forEach { img->
                                if (img.name==it.fileName&&img.url==it.location){
                                    img.url="${it.url}"
                                }
                            }
                        }else if (FileUtil().isAudio(it.url)){
                            task!!.audioInfoList?.forEach { audio->
                                if (audio.url.contains(it.fileName)){
                                    audio.url="${it.url}"
                                }
                            }
                        }else {
                            task!!.videoInfoList?.forEach { video->
                                if (video.url.contains(it.fileName)){
                                    video.url="${it.url}"
                                }
                            }
                        }
                    }
                    task!!.endTime=DateUtils.formatTimestamp(getServerTime(), "yyyy-MM-dd HH:mm:ss")
                }
                commitTask()
            }
            // On upload failure only the loading dialog closes; the task is not posted and the
            // local paths remain in it.
            override fun onFailed(ex: String) {
                dismissLoading()
            }
        })
    }

    private fun commitTask() {
        // Posts the whole task as JSON along with the token; the endpoint depends on mode.
        OkHttpUtil.getInstance().requestPostJson(if (mode==2) Api().ADD_CAREFUL_INFO else Api().UPDATE_CAREFUL_INFO,mTAG
            , object : NetCallBack{
                override fun OnSuccess(resp: BaseResp?) {
                    dismissLoading()
                    ToastUtils.showResToast(R.string.提交成功)
                    // After a successful submit the draft is removed and caching is turned off
                    // before the user is asked about local files.
                    clearCache()
                    showClear()
                }

                override fun OnFailed(e: String?, code: Int) {
                    ToastUtils.showFormattedToast(e)
                    dismissLoading()
                }
            },getToken(), GsonUtil.toJson(task).toString())
    }

    private fun toCareType() {
        // Passes the fully qualified name of TChoiceTypeActivity to MyApplication.removeTo.
        MyApplication.getInstance()?.removeTo("com.norroza.online.edu.view.activity.student_care.TChoiceTypeActivity")
    }

    private fun showClear(){
        // Index 1 deletes the local files, and toCareType runs in either case.
        showConfirmDlg({ _, index ->
            if (index== 1){
                delete()
            }
            toCareType()
        },getString(R.string.care_clear_file))
    }

    private fun delete() {
        // Without a taskId, the audio directory under a fixed key is deleted; otherwise the
        // directory keyed by the taskId is deleted.
        if (task?.taskId.isNullOrEmpty()){
            FileUtil().delete(DirManager.getAudio("55123"))
        }else{
            FileUtil().delete(DirManager.getAudio(task!!.taskId))
        }
        // Only queued paths containing the marker text are deleted; other queued files are left in
        // place.
        waitUpload.forEach {
            if (it.contains("示例学苑")){
                FileUtil().delete(it)
            }
        }
    }
   /**
    * Stores the whole task JSON under "careful", replacing any earlier draft.
    */
   private fun doCache(){
        if (needCache){
            PrefsCache.getInstance().putString("careful", GsonUtil.toJson(task))
        }
    }
    private fun clearCache(){
        needCache=false
        PrefsCache.getInstance().remove("careful")
    }
    private fun getCache(){
        if (!PrefsCache.getInstance().getString("careful").isNullOrEmpty()){
            // mode and type come back from the draft's c_mode and c_type, because on this path no
            // extras supplied them.
            task= GsonUtil.fromJson(PrefsCache.getInstance().getString("careful"),CarefulTask::class.java) as CarefulTask
            if (task != null) {
                mode= task!!.c_mode
                type= task!!.c_type
            }
            showDetails()
        }
    }

    override fun onStop() {
        super.onStop()
        // A non-null record2 means the pages were built; every stop then saves the draft through
        // the caching path.
        if(needCache && record2 != null) firstCommit(true)
    }
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Forwarded so the first page can handle the results of activities it started.
        record2?.onActivityResult(requestCode,resultCode,data)
    }
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode==KeyEvent.KEYCODE_BACK){
            // Only a key-down while on page two is consumed, after switching to page one;
            // everything else goes to the default handling.
            if (event!!.action==KeyEvent.ACTION_DOWN&&findViewById<ViewPager>(R.id.vpPager).currentItem==1){
                findViewById<ViewPager>(R.id.vpPager).currentItem=0
                return true
            }
        }
        return super.onKeyDown(keyCode, event)
    }
}
