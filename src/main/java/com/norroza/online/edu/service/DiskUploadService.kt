/*
 * Runs as an Android service that uploads cloud-disk files in the background, either started or
 * bound through MyBinder. It first fetches OSS upload settings into ossObj, then loads stored
 * upload records and sorts them by state into the uploading and complete lists, deduplicated by
 * MD5. Each new record goes through an MD5 check, then an OSS upload plus file-info registration
 * when the server lacks the file, and finally a post of the file record. Every step runs in an
 * asynchronous callback, and success or failure ends in updateFileStatus, which saves the record
 * and moves it to complete. The ACTION_UPLOAD_REFRESH broadcast, onCreate and onBind all re-enter
 * this flow through checkConfig.
 */
package com.norroza.online.edu.service

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Binder
import android.os.Build
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.os.Message

import androidx.core.app.NotificationCompat

import com.norroza.online.edu.R
import com.norroza.online.edu.api.Api
import com.norroza.online.edu.api.SourceDiskApi
import com.norroza.online.edu.api.bean.response.ResFile
import com.norroza.online.edu.api.bean.response.source_disk.DiskFileUploadUtils
import com.norroza.online.edu.api.bean.response.source_disk.DiskUploadFiles
import com.norroza.online.edu.base.MyApplication
import com.norroza.online.edu.http.BaseResp
import com.norroza.online.edu.http.NetCallBack
import com.norroza.online.edu.http.AsyncOSSUtil
import com.norroza.online.edu.http.OkHttpUtil
import com.norroza.online.edu.http.Param
import com.norroza.online.edu.utils.GsonUtil

import org.json.JSONObject

import unnamed.AppConfig
import unnamed.LogUtil
import unnamed.ToastUtils

class DiskUploadService:Service() {
    private val mTAG = this::class.java.name
    /**
     * Holds the GET_OSS response plus the added dir, rename and getTime keys; initOss also writes
     * per-file keys into this one shared object.
     */
    private var ossObj : JSONObject? = null
    private val uploading = arrayListOf<DiskUploadFiles>()
    private val complete = arrayListOf<DiskUploadFiles>()
    /**
     * Each entry is a single-pair map from MD5 to its running OSS task, kept so updateTaskState
     * can cancel it.
     */
    private val ossTasks = arrayListOf<MutableMap<String,AsyncOSSUtil?>>()
    /**
     * 1,800,000 ms; settings older than this are fetched again.
     */
    private val effectTime = 1000*60*30  //oss次数时效  30分会重置
    /**
     * A refresh broadcast either refetches stale settings or reloads the stored tasks.
     */
    private val receiver = object :BroadcastReceiver(){
        override fun onReceive(context: Context, intent: Intent) {
            if (intent.action == AppConfig.ACTION_UPLOAD_REFRESH){
                LogUtil.error(mTAG,"???")
                checkConfig()
            }
        }
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        LogUtil.debug(mTAG,"---------onStartCommand")
        // Work starts from onCreate and onBind, not here, and the service is not recreated after
        // the system kills it.
        return Service.START_NOT_STICKY
    }

    override fun onCreate() {
        super.onCreate()
        LogUtil.error(mTAG, "?")
        // The foreground notification comes first, then loading, and receiver registration last.
        setNotification()
        checkConfig()
        regReceiver()
    }

    override fun onBind(intent: Intent): IBinder {
        LogUtil.error(mTAG, "??")
        // Binding reloads tasks too, so a newly bound screen sees current lists.
        checkConfig()
        return myBinder
    }

    override fun onUnbind(intent: Intent?): Boolean {
        return super.onUnbind(intent)
    }
    override fun onRebind(intent: Intent?) {
        super.onRebind(intent)
    }

    private fun setNotification(){
        // Only on Android O and later is a channel created and the service promoted to foreground.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            val builder = NotificationCompat.Builder(this,"mmkt")
            builder.setSmallIcon(R.mipmap.app_icon)
                    .setContentTitle(getString(R.string.app_name))
                    .setContentText("云盘文件服务")
                    .setAutoCancel(true)
                    .setOngoing(true)
            val manager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
            // The channel id must match the builder's "mmkt" id.
            val channel = NotificationChannel("mmkt","mmkt",NotificationManager.IMPORTANCE_NONE)
            channel.description = "云盘文件服务"
            manager.createNotificationChannel(channel)
            startForeground(1,builder.build())
        }
    }
    
    //检测oss配置信息
    private fun checkConfig(){
        // With no settings yet, getOssConfig loads the tasks from its success callback.
        if (ossObj == null){
            getOssConfig()
        }else{
            // Example: settings fetched at T and checked at T+20 min gives 1,200,000 ≤ 1,800,000,
            // so they are reused; at T+31 min they are fetched again.
            val getTime = ossObj!!.optLong("getTime")  //上次获取时间
            // Falls back to the device clock when server time is unavailable.
            val now = MyApplication.getInstance()?.serverNowTime?: System.currentTimeMillis()  //当前时间
            if ((now - getTime) > effectTime)
                getOssConfig()
            else
                getLocalTask()
        }
    }

    private fun getLocalTask(){
        LogUtil.error("${mTAG}_getLocalTask")
        // Only complete is cleared; uploading keeps its in-memory objects, and a stored record
        // with the same MD5 is not added again.
        complete.clear()
        DiskFileUploadUtils().getAllUploadTask()?.forEach {
            // States -1 to 3 go to uploading; any other state, such as 4, goes to complete.
            when(it.state){
                -1,0,1,2,3-> addTaskIfNotExist(it)//增加任务到待上传中
                else -> addCompleteIfNotExist(it)//增加任务到上传完成中
            }
        }
        start2Upload()  //开始上传
    }
    
    //开始上传
    private fun start2Upload(){
        LogUtil.error("${mTAG}_start2Upload=$uploading")
        // Only states -1 and 1 are started; 0, 2 and 3 are left as they are.
        uploading.forEach {task->
            when(task.state){
                -1 -> {
                    // Setting 0 at once stops a second start2Upload call inside the 500 ms delay
                    // from scheduling the same MD5 check again.
                    task.state = 0
                    handler.postDelayed(Runnable { checkMd5(task) },500) //检测文件md5值
                }
                // State 1 already has a URL, so only the file record is posted.
                1 -> handler.postDelayed(Runnable { uploadFile(task) },500) //上传文件
            }
        }
    }

    private val handler: Handler = object :Handler(Looper.getMainLooper()){
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            when(msg.what){
                // Message 0 reloads the stored tasks.
                0 -> getLocalTask()
            }
        }
    }

    //移动到完成记录中
    private fun remove2Complete(f:DiskUploadFiles){
        uploading.remove(f)
        addCompleteIfNotExist(f)
        var pos = -1  //移除当前任务
        // If several entries carry the MD5, the last match is removed.
        ossTasks.forEach {
            if (it.containsKey(f.md5)) {
                pos = ossTasks.indexOf(it)
            }
        }
        if (pos >= 0) ossTasks.removeAt(pos)
    }

    //获取oss参数
    private fun getOssConfig(){
        OkHttpUtil.getInstance().requestAsyncGet(Api().GET_OSS,mTAG,
                object :NetCallBack{
                    override fun OnSuccess(resp: BaseResp?) {
                        // Responses of four characters or fewer, and failed requests, leave ossObj
                        // unchanged and load no tasks.
                        if (resp != null && resp.data != null && !resp.data.isNullOrEmpty() && resp.data.length > 4){
                            val obj = JSONObject(resp.data)
                            // The cloud resource prefix is appended to the server's dir.
                            obj.put("dir","${obj.optString("dir")}${AppConfig.cloudResourcePrefix}")
                            obj.put("rename",true)
                            obj.put("getTime",MyApplication.getInstance()?.serverNowTime)
                            ossObj = obj
                            getLocalTask()
                        }
                    }
                    override fun OnFailed(msg: String?, code: Int) { }
                },MyApplication.getInstance()?.token
        )
    }
    private fun initOss(f:DiskUploadFiles){
        // Requires ossObj to be non-null; the cloud-drive bucket and domain are copied under the
        // keys the upload utility reads.
        ossObj!!.put("bucketName",ossObj!!.optString("cloudDriveBucket"))
        ossObj!!.put("storageLocation",ossObj!!.optString("cloudDriveDomain"))
        // path is overwritten for each file; the settings are serialized when the task is
        // executed.
        ossObj!!.put("path",f.location)

        val task = AsyncOSSUtil().addCallBack(object :AsyncOSSUtil.OssCallBack{
            override fun OnProgress(current: Long, total: Long) {
                //实时更新上传进度
                f.progressLength = current
                f.updateTime = MyApplication.getInstance()?.serverNowTime ?: System.currentTimeMillis()
            }

            override fun OnSuccess(str: String) {
                f.state = 1  //更新文件状态为 可上传
                // The first parsed item's fileUrl becomes the file's address.
                f.url = GsonUtil.parseList(str,ResFile()::class.java).first().fileUrl  //文件资源访问地址
                uploadFileInfo(f)  //存储文件属性到服务器
            }

            override fun OnFailed(ex: String) {
                // Example: "client timeout" yields 2, any other message yields 3; either way the
                // record moves to complete.
                f.state = if (!ex.contains("client"))3 else 2  //被暂停
                updateFileStatus(f)
            }
        })
        task.execute(ossObj!!.toString())
        // The task is recorded by MD5 so it can be cancelled later.
        ossTasks.add(mutableMapOf(f.md5 to task))
    }

    //更新任务状态
    private fun updateFileStatus(f:DiskUploadFiles){
        // Stamps the time, saves the record and moves the file out of uploading.
        f.updateTime = MyApplication.getInstance()?.serverNowTime ?: System.currentTimeMillis()
        DiskFileUploadUtils().updateFileRecord(f)
        remove2Complete(f)
    }

    //检测md5值是否存在
     fun checkMd5(f:DiskUploadFiles){
        // Response data longer than six characters is treated as an existing server file with
        // fileUrl and id, so the OSS upload is skipped; shorter data starts one. A failed request
        // marks the file 3.
        f.state = 0
        OkHttpUtil.getInstance().requestAsyncGet(SourceDiskApi.GET_FILE_MD5,mTAG,
                object :NetCallBack{
                    override fun OnSuccess(resp: BaseResp?) {
                        if (resp != null && resp.data != null){
                            if (resp.data.length > 6){
                                LogUtil.error("文件已存在")
                                val data = JSONObject(resp.data)
                                f.url = data.optString("fileUrl")
                                f.fileInfoId = data.optLong("id")
                                uploadFile(f)
                            }else
                                //文件不存在，开始上传
                                initOss(f)
                        }
                    }
                    override fun OnFailed(msg: String?, code: Int) {
                        f.state = 3
                        updateFileStatus(f)
                    }
                },MyApplication.getInstance()?.token,Param("fileMD5",f.md5)
        )
    }

    //上传文件属性到服务操作
    fun uploadFile(f:DiskUploadFiles){
        //发送文件信息url，更新服务器
        val obj = JSONObject()
        // Posts the file record; fileInfoId is sent only when known. Success sets state 4 and
        // moves the file to complete; failure only shows a toast, leaving it in uploading.
        obj.put("fileLength",f.fileLength)
        if (f.fileInfoId != null)
            obj.put("fileInfoId",f.fileInfoId!!)
        obj.put("fileName",f.fileName)
        obj.put("fileMD5",f.md5)
        // Example: "/a/report.pdf" gives "pdf"; a location with no dot gives the whole location.
        obj.put("fileSuffix",f.location.split(".").last())
        obj.put("fileUrl",f.url)
        obj.put("dirId",f.folderId)
        OkHttpUtil.getInstance().requestPostJson(SourceDiskApi.UPLOAD_ONE_FILE,mTAG,
                object :NetCallBack{
                    override fun OnSuccess(resp: BaseResp?) {
                        f.state = 4
                        updateFileStatus(f)
                    }
                    override fun OnFailed(msg: String?, code: Int) {
                        ToastUtils.showFormattedToast(msg)
                    }
                },MyApplication.getInstance()?.token,obj.toString()
        )
    }

    //上传文件属性到服务器
    private fun uploadFileInfo(f:DiskUploadFiles){
        //发送文件信息url，更新服务器
        val obj = JSONObject()
        // Registers the uploaded file's details to get the fileInfoId that uploadFile needs.
        obj.put("fileLength",f.fileLength)
        obj.put("fileName",f.fileName)
        obj.put("fileMD5",f.md5)
        obj.put("fileSuffix",f.location.split(".").last())
        obj.put("fileUrl",f.url)
        OkHttpUtil.getInstance().requestPostJson(Api().UPDATE_FILE_INFO,mTAG,
                object :NetCallBack{
                    override fun OnSuccess(resp: BaseResp?) {
                        if (resp != null && resp.data != null) {
                            f.state = 1
                            f.fileInfoId = JSONObject(resp.data).optLong("id")
                            uploadFile(f)
                            // Saved after the request is sent, so the stored record carries state
                            // 1, the id and the URL.
                            DiskFileUploadUtils().updateFileRecord(f)
                        }
                    }
                    override fun OnFailed(msg: String?, code: Int) {
                        ToastUtils.showFormattedToast(msg)
                    }
                },MyApplication.getInstance()?.token,obj.toString()
        )
    }

    private val myBinder = MyBinder()

    inner class MyBinder : Binder(){
        fun getService():DiskUploadService{
            // Gives bound clients direct access to the lists and public methods.
            return this@DiskUploadService
        }
    }

    private fun regReceiver(){
        val intentFilter = IntentFilter().apply {
            addAction(AppConfig.ACTION_UPLOAD_REFRESH)
        }
        // Only senders holding this permission can deliver the refresh broadcast.
        registerReceiver(receiver,intentFilter,"com.norroza.online.edu.permission.MUMA_MESSAGE",null)
    }
    
    override fun onDestroy() {
        unregisterReceiver(receiver)
        super.onDestroy()
    }

    private fun addCompleteIfNotExist(f: DiskUploadFiles){
        if (complete.filter { it.md5 == f.md5 }.isEmpty()) complete.add(f)
    }

    fun addTaskIfNotExist(f: DiskUploadFiles){
        if (uploading.filter { it.md5 == f.md5 }.isEmpty()) uploading.add(f)
    }

    /**
     * Returns the live list, so callers see later changes.
     */
    fun getUploadingList() = uploading

    fun getCompleteList() = complete

    //清空已完成
    fun clearComplete(){
        // Stored records are deleted before the in-memory list is cleared.
        complete.forEach {
            DiskFileUploadUtils().delFileRecord(it)
        }
        complete.clear()
    }

    //更新任务状态，删除任务
    fun updateTaskState(f: DiskUploadFiles,type:Int){
        // Type -1 cancels the file's OSS task by MD5, deletes its record and drops it from both
        // lists; type 1 retries. Other types do nothing.
        when(type){
            -1 -> {
                ossTasks.forEach {
                    if (it.containsKey(f.md5))  {
                        LogUtil.error("取消上传 ${f.fileName}  ${f.md5}")
                        it[f.md5]?.cancel(true)
                    }
                }
                //删除文件记录
                DiskFileUploadUtils().delFileRecord(f)
                uploading.remove(f)
                complete.remove(f)
            }
            1 -> {
                //重新上传
                complete.filter { it.id == f.id && (it.state == 2 || it.state == 3) }.forEach {
                    complete.remove(it)
                    addTaskIfNotExist(it)
                }
                uploading.forEach {
                    // State -1 makes start2Upload begin again with the MD5 check.
                    if (it.id == f.id) it.state = -1
                }
                start2Upload()
            }
        }
    }
}
