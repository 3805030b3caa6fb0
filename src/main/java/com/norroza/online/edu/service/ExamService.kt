/*
 * Keeps one exam paper cached in a file for clients that bind to this service. A client takes the
 * service from MyBinder and calls saveExam, getExam and deleteExam directly. The paper is stored
 * as Gson JSON under the fixed cache name and read back as an ExamObj; an empty ExamObj is
 * returned when nothing is stored. On Android O and later the service puts itself in the
 * foreground as soon as it is created.
 */
package com.norroza.online.edu.service

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Binder
import android.os.Build
import android.os.IBinder
import androidx.core.app.NotificationCompat
import com.google.gson.Gson
import com.norroza.online.edu.R
import com.norroza.online.edu.api.bean.response.ExamObj
import com.norroza.online.edu.utils.FileUtil
import com.norroza.online.edu.utils.GsonUtil
import unnamed.LogUtil

class ExamService : Service() {

    /**
     * The same name is passed to every FileUtil call, so saving, reading and deleting all act on
     * one cached paper.
     */
    private val cacheName = "exam"
    override fun onBind(intent: Intent): IBinder {
        return myBinder
    }

    private val myBinder = MyBinder()

    /**
     * Returned from onBind, so a bound client can cast the binder and call getService to reach
     * this instance.
     */
    inner class MyBinder : Binder() {
        fun getService(): ExamService {
            return this@ExamService
        }
    }

    override fun onCreate() {
        setNotification()
        super.onCreate()
    }

    private fun getApps() {

    }

    /**
     * On O and later this creates a minimum-importance channel and calls startForeground with
     * notification id 1; on older versions no notification is shown.
     */
    private fun setNotification() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channelID = "mmkt"
            val notification = NotificationCompat.Builder(this, channelID)
            notification.setSmallIcon(R.mipmap.app_icon)
                .setContentTitle(getString(R.string.app_name))
                .setContentText("考试服务")
                .setAutoCancel(true)
                .setOngoing(true)
            val manager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

            val channel = NotificationChannel(
                channelID,
                channelID,
                NotificationManager.IMPORTANCE_MIN
            )
            channel.description = "考试服务"
            manager.createNotificationChannel(channel)
            startForeground(1, notification.build())
        }
    }

    /**
     * 缓存试卷
     */
    fun saveExam(data: ExamObj?) {
        // Null input is ignored and any paper cached earlier stays untouched; otherwise the old
        // file is deleted before the new JSON is written.
        if (data != null) {
            val json = Gson().toJson(data)
            deleteExam()
            FileUtil().saveExamStr(json, this, cacheName)
            LogUtil.info("缓存试卷-------${json.length}")
        }
    }

    /**
     *获取缓存试卷
     */
    fun getExam(): ExamObj {
        val json = FileUtil().getExamStr(this, cacheName)
        LogUtil.info("获取缓存试卷-------${json.length}")
        return if (json.isNotEmpty())
            GsonUtil.fromJson(json, ExamObj().javaClass) as ExamObj
        else ExamObj()
    }

    /**
     * 清除缓存试卷
     */
    fun deleteExam() {
        FileUtil().deleteExamFile(this, cacheName)
        LogUtil.info("删除缓存试卷-------")
    }
}
