/*
 * Resubmits sign-in records that were stored offline while a client is bound, uploading their
 * local photos first. Binding starts a Handler loop on the main looper, and unbinding removes its
 * pending message. Each tick refreshes the cached OSS upload config when needed, then walks the
 * stored records. Student records reach doSignIn either directly or after getOss and upload have
 * turned the local photo into a URL; teacher records and teacher images take the same route to
 * tSignIn and updateImg. A record is deleted locally once the server accepts it or once it is too
 * old; after a failure it stays and is retried on a later tick.
 */
package com.norroza.online.edu.service

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Binder
import android.os.Build
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.os.Message
import androidx.core.app.NotificationCompat
import com.norroza.online.edu.R
import com.norroza.online.edu.api.Api
import com.norroza.online.edu.api.TeacherSignApi
import com.norroza.online.edu.api.bean.request.check_work_attendance.TSignImg
import com.norroza.online.edu.api.bean.request.check_work_attendance.TeacherSign
import com.norroza.online.edu.api.bean.request.sign.SignUtils
import com.norroza.online.edu.api.bean.request.sign.StuSign
import com.norroza.online.edu.api.bean.response.ResFile
import com.norroza.online.edu.base.MyApplication
import com.norroza.online.edu.http.BaseResp
import com.norroza.online.edu.http.NetCallBack
import com.norroza.online.edu.http.AsyncOSSUtil
import com.norroza.online.edu.http.OkHttpUtil
import com.norroza.online.edu.utils.GsonUtil
import org.json.JSONException
import org.json.JSONObject
import unnamed.AppConfig
import unnamed.FileLogger
import unnamed.LogUtil

/**
 * 定时处理本地保存的离线签到记录和图片，并提交到服务器
 */
class MainService : Service() {

    private val myBinder = MyBinder()

    private val tag = javaClass.name

    /**
     * Time of the last successful getOssNew. Because it starts at 0, the first tick always counts
     * as stale and fetches the config.
     */
    private var updateTime: Long = 0

    /**
     * Returned from onBind, so a bound client can cast the binder and call getService to reach
     * this instance.
     */
    inner class MyBinder : Binder() {
        fun getService(): MainService {
            return this@MainService
        }
    }

    override fun onCreate() {
        LogUtil.debug(tag, "---------onCreate")
        setNotification()
        super.onCreate()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        LogUtil.debug(tag, "---------onStartCommand")
        return super.onStartCommand(intent, flags, startId)
    }

    override fun onBind(intent: Intent): IBinder {
        // Polling is tied to binding: onBind starts the loop and onUnbind stops it. onStartCommand
        // starts nothing, so a service that is only started never polls.
        startTimer()
        return myBinder
    }

    override fun onUnbind(intent: Intent?): Boolean {
        LogUtil.debug(tag, "---------onUnbind")
        stopTimer()
        return super.onUnbind(intent)
    }


    /**
     * Same foreground setup as in ExamService, but the channel uses IMPORTANCE_NONE; the channel
     * id and notification id 1 match the exam service.
     */
    private fun setNotification() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channelID = "mmkt"
            val notification = NotificationCompat.Builder(this, channelID)
            notification.setSmallIcon(R.mipmap.app_icon)
                .setContentTitle(getString(R.string.app_name))
                .setContentText("离线数据自动处理服务")
                .setAutoCancel(true)
                .setOngoing(true)
            val manager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

            val channel = NotificationChannel(
                channelID,
                channelID,
                NotificationManager.IMPORTANCE_NONE
            )
            channel.description = "离线数据自动处理服务"
            manager.createNotificationChannel(channel)
            startForeground(1, notification.build())
        }
    }

    //轮询间隔（分钟），每次增加2，最大 MAX_INTERVAL_MIN
    private var getCount = 1
    private val MAX_INTERVAL_MIN = 30
    /**
     * Resetting the interval makes each new binding start again: the first tick comes after 1
     * second, then the gaps grow to 3, 5, 7 minutes and so on, up to 30.
     */
    private fun startTimer() {
        LogUtil.debug(tag, "--------startTimer")
        getCount = 1
        handler.sendEmptyMessageDelayed(0, 1000)
    }

    /**
     * Only pending what=0 messages are removed; a request that has already been sent keeps running
     * and its callbacks still fire.
     */
    private fun stopTimer() {
        handler.removeMessages(0)
    }

    private val handler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            when (msg.what) {
                0 -> {
                    //超过1小时或本地没有配置时重新获取OSS配置
                    if (System.currentTimeMillis() - updateTime <= 1000 * 60 * 60) {
                        if (MyApplication.getInstance()?.ossNewConfig.isNullOrEmpty())
                            getOssNew()
                    } else getOssNew()
                    getAllRecord()
                    // The interval grows by 2 minutes per tick: 1 becomes 3, then 5, up to 29; the
                    // next step, 31, is capped to 30.
                    getCount += 2
                    getCount = getCount.coerceAtMost(MAX_INTERVAL_MIN)
                    // The delay is counted in minutes: getCount 5 gives 300000 ms.
                    this.sendEmptyMessageDelayed(0, getCount * 60 * 1000L)
                }
            }
        }
    }

    /**
     * 数据库存储的所有本地文件、记录
     */
    private fun getAllRecord() {
        // Nothing is sent while no user is loaded. A user whose type or isDouble equals
        // AppConfig.typeTwo gets the student records; every other user gets the teacher records
        // and images.
        val userInfo = MyApplication.getInstance()?.userInfo
        if (userInfo != null) {
            if (userInfo.type == AppConfig.typeTwo || userInfo.isDouble == AppConfig.typeTwo)
                SignUtils().getAllSignRecord()?.forEach {//48小时
                    // Age is measured against serverNowTime when the app has one, otherwise
                    // against device time. 172800000 ms is 48 hours, so a record signed 49 hours
                    // ago is deleted without being sent.
                    val now = MyApplication.getInstance()?.serverNowTime ?: System.currentTimeMillis()
                    if (now - it.signOfflineDate < 172800000) {
                        // A mode 3 record with a photo path needs its image uploaded first, after
                        // which upload calls doSignIn with the returned URL; any other record is
                        // submitted as it is.
                        if (it.signMode == 3 && !it.photoUrl.isNullOrEmpty())
                            getOss(it, null, null)
                        else
                            doSignIn(it)//按传输模式提交
                    } else {
                        deleteSign(it)
                    }
                }
            else {
                SignUtils().getTSignRecord()?.forEach {//3天
                    val now = MyApplication.getInstance()?.serverNowTime ?: System.currentTimeMillis()
                    // 259200000 ms is 72 hours, counted from updateTime.
                    if (now - it.updateTime < 259200000) {
                        // A photoUrl that does not contain http is treated as a local file and
                        // uploaded before submission.
                        if (!it.photoUrl.contains("http"))//本地路径
                            getOss(null, it, null)
                        else
                            tSignIn(it)
                    } else {
                        deleteTSign(it)
                    }
                }
                // Teacher images have no age limit here; each one is uploaded again on every tick
                // until updateImg succeeds and deletes it.
                SignUtils().getTSignImg()?.forEach {
                    getOss(null, null, it)
                }
            }
        }
    }

    /**
     * The delete helpers swallow exceptions, so one failed delete does not abort the forEach in
     * getAllRecord or the network callback that called it.
     */
    private fun deleteSign(sign: StuSign) {
        try {
            SignUtils().delSignRecord(sign)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun deleteTSign(sign: TeacherSign) {
        try {
            SignUtils().delTSignRecord(sign)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun deleteTSignImg(sign: TSignImg) {
        try {
            SignUtils().delTSignImg(sign)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Mode 1 posts to SIGN_IN_OFFLINE_STU and every other mode posts to SIGN_IN_OFFLINE_STU2.
     * Success deletes the local record. Failure only writes a log with the full JSON, so the
     * record is sent again on later ticks until it is older than 48 hours.
     */
    private fun doSignIn(params: StuSign) {
        FileLogger.getInstance().writeLog("触发离线提交----- id=${params.signBatchId}", MyApplication.getInstance()?.applicationContext)
        OkHttpUtil.getInstance().requestPostJson(
            if (params.signMode == 1) Api().SIGN_IN_OFFLINE_STU else Api().SIGN_IN_OFFLINE_STU2,
            tag,
            object : NetCallBack {
                override fun OnSuccess(resp: BaseResp?) {
                    FileLogger.getInstance().writeLog("离线提交成功----- id=${params.signBatchId} code=${resp?.code}", MyApplication.getInstance()?.applicationContext)
                    deleteSign(params)
                }

                override fun OnFailed(e: String?, code: Int) {
                    FileLogger.getInstance()
                        .writeLog("离线提交失败----- id=${params.signBatchId} code=$code ex=$e \n${GsonUtil.toJson(params)}", application.applicationContext)
                }
            },

            MyApplication.getInstance()?.token
            , GsonUtil.toJson(params)
        )
    }

    /**
     * Posts the image record to a URL built from signTeacherDetailId. The record is deleted only
     * on success; otherwise it is left for the next tick.
     */
    private fun updateImg(sign: TSignImg) {
        OkHttpUtil.getInstance().requestPostJson(
            TeacherSignApi.UPDATE_T_SIGN_IMG + sign.signTeacherDetailId,
            tag,
            object : NetCallBack {
                override fun OnSuccess(resp: BaseResp?) {
                    deleteTSignImg(sign)
                }

                override fun OnFailed(e: String?, code: Int) {

                }
            },

            MyApplication.getInstance()?.token
            , GsonUtil.toJson(sign)
        )
    }

    /**
     * Follows the same pattern as doSignIn for teacher records: delete on success, log and keep on
     * failure.
     */
    private fun tSignIn(sign: TeacherSign) {
        OkHttpUtil.getInstance().requestPostJson(
            TeacherSignApi.TEACH_SIGN_IN_OFFLINE,
            tag,
            object : NetCallBack {
                override fun OnSuccess(resp: BaseResp?) {
                    FileLogger.getInstance().writeLog("js离线提交成功----- id=${sign.id} code=${resp?.code}", MyApplication.getInstance()?.applicationContext)
                    deleteTSign(sign)
                }

                override fun OnFailed(e: String?, code: Int) {
                    FileLogger.getInstance().writeLog("js离线提交失败----- id=${sign.id} code=$code ex=$e", application.applicationContext)
                }
            },

            MyApplication.getInstance()?.token
            , GsonUtil.toJson(sign)
        )
    }

    /**
     * The one non-null argument decides which branch runs. The fetched config is also cached on
     * the application, as in getOssNew, but updateTime is not changed. A failed fetch does
     * nothing, which leaves the record for the next tick.
     */
    private fun getOss(stuSign: StuSign?, teacherSign: TeacherSign?, tSignImg: TSignImg?) {
        OkHttpUtil.getInstance().requestAsyncGet(
            Api().GET_OSS,
            tag,
            object : NetCallBack {
                override fun OnSuccess(resp: BaseResp?) {
                    val ossInfo = resp?.data
                    // An empty config stops here, before any upload.
                    if (ossInfo.isNullOrEmpty()) return
                    MyApplication.getInstance()?.apply {
                        this.ossNewConfig = ossInfo
                    }
                    if (stuSign != null)
                        upload(ossInfo, stuSign, teacherSign, tSignImg)
                    if (teacherSign != null) {
                        // Teacher uploads get rename set to true and their own folder appended to
                        // the configured dir: dir "base/" with teacherSign.dir "t1" becomes
                        // "base/t1".
                        val json = JSONObject(ossInfo)
                        val dir = json.optString("dir")
                        json.put("rename", true)
                        json.put("dir", dir + teacherSign.dir)
                        upload(json.toString(), stuSign, teacherSign, tSignImg)
                    }
                    if (tSignImg != null) {
                        val json = JSONObject(ossInfo)
                        val dir = json.optString("dir")
                        json.put("rename", true)
                        json.put("dir", dir + tSignImg.dir)
                        upload(json.toString(), stuSign, teacherSign, tSignImg)
                    }
                }

                override fun OnFailed(e: String?, code: Int) {

                }
            },
            MyApplication.getInstance()?.token
        )
    }

    /**
     * Adds the record's local file to the config JSON as path and hands it to AsyncOSSUtil. On
     * success the result is read as a list of ResFile and the record is resubmitted with the
     * uploaded URL.
     */
    @Throws(JSONException::class)
    private fun upload(js: String, stuSign: StuSign?, teacherSign: TeacherSign?, tSignImg: TSignImg?) {
        val json = JSONObject(js)
        if (stuSign != null)
            json.put("path", stuSign.photoUrl)
        if (teacherSign != null)
            json.put("path", teacherSign.photoUrl)
        if (tSignImg != null)
            json.put("path", tSignImg.url)
        val ossUtil = AsyncOSSUtil()
        ossUtil.addCallBack(object : AsyncOSSUtil.OssCallBack {
            override fun OnSuccess(result: String) {
                if (stuSign != null) {
                    val list = GsonUtil.parseList(result, ResFile().javaClass) as List<ResFile>
                    // Student records keep only the URL of the first uploaded file.
                    stuSign.photoUrl = list.first().fileUrl
                    doSignIn(stuSign)
                }
                if (teacherSign != null) {
                    var files = ""
                    val list = GsonUtil.parseList(result, ResFile().javaClass) as List<ResFile>
                    // Teacher URLs are joined with commas: files u1 and u2 give "u1,u2", and an
                    // empty list leaves photoUrl empty.
                    list.forEach {
                        files = if (files.isEmpty())
                            it.fileUrl
                        else files + "," + it.fileUrl
                    }
                    teacherSign.photoUrl = files
                    tSignIn(teacherSign)
                }
                if (tSignImg != null) {
                    var files = ""
                    val list = GsonUtil.parseList(result, ResFile().javaClass) as List<ResFile>
                    list.forEach {
                        files = if (files.isEmpty())
                            it.fileUrl
                        else files + "," + it.fileUrl
                    }
                    tSignImg.url = files
                    updateImg(tSignImg)
                }
            }

            override fun OnFailed(ex: String) {

            }

            override fun OnProgress(currentSize: Long, totalSize: Long) {
            }
        })
        ossUtil.execute(json.toString())
    }

    /**
     * Refreshes only the cached config and updateTime, with no upload. On failure updateTime stays
     * unchanged, so a later tick retries once the hour has passed or the cache is empty.
     */
    private fun getOssNew() {
        OkHttpUtil.getInstance().requestAsyncGet(
            Api().GET_OSS,
            tag,
            object : NetCallBack {
                override fun OnSuccess(resp: BaseResp?) {
                    val ossInfo = resp?.data
                    if (ossInfo.isNullOrEmpty()) return
                    MyApplication.getInstance()?.apply {
                        this.ossNewConfig = ossInfo
                    }
                    updateTime = System.currentTimeMillis()
                }

                override fun OnFailed(e: String?, code: Int) {

                }
            },
            MyApplication.getInstance()?.token
        )
    }

}
