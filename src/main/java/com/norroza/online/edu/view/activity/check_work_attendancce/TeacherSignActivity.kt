/*
 * Runs the screen where a teacher submits a class-start (type 0) or class-end attendance check
 * with photos and a location. The intent extras set the type, the university name, a starting
 * clock value and a ResTeacherSignIn JSON, and these fill the view. Location callbacks and a
 * server-time request keep lat/lng/address and realTime current, and a main-thread handler
 * advances realTime every second. On commit, check() validates realTime against the course window
 * and fills the shared sign object, then signIn() posts it. Success records the uploaded images
 * through SignUtils; failure stores the sign through SignUtils for later submission.
 */
package com.norroza.online.edu.view.activity.check_work_attendancce

import android.annotation.SuppressLint
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.View
import android.widget.Button
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.norroza.online.edu.R
import com.norroza.online.edu.api.Api
import com.norroza.online.edu.api.TeacherSignApi
import com.norroza.online.edu.api.bean.request.check_work_attendance.TSignImg
import com.norroza.online.edu.api.bean.request.check_work_attendance.TeacherSign
import com.norroza.online.edu.api.bean.request.sign.SignUtils
import com.norroza.online.edu.api.bean.response.check_work_attendance.ResTeacherSignIn
import com.norroza.online.edu.base.CustomClickListener
import com.norroza.online.edu.base.MyApplication
import com.norroza.online.edu.http.BaseResp
import com.norroza.online.edu.http.NetCallBack
import com.norroza.online.edu.http.OkHttpUtil
import com.norroza.online.edu.utils.DirManager
import com.norroza.online.edu.utils.FileUtil
import com.norroza.online.edu.utils.GsonUtil
import com.norroza.online.edu.utils.SpanStringUtils
import com.norroza.online.edu.utils.location.LocationHelper
import com.norroza.online.edu.view.SingleImgListActivity
import com.norroza.online.edu.widget.CustomTitleBar
import com.norroza.online.edu.widget.ImgShowDialog
import com.norroza.online.edu.widget.MessageDialog

import java.io.File

import unnamed.BitmapUtils
import unnamed.ClickListener
import unnamed.AppConfig
import unnamed.DateUtils
import unnamed.FileLogger
import unnamed.LogUtil
import unnamed.NetworkUtil
import unnamed.ToastUtils

/**
 * 教师考勤
 */
class TeacherSignActivity : SingleImgListActivity() {
      /**
       * Used as the request tag for OkHttpUtil calls and the fragment tag for every dialog this
       * screen shows.
       */
      private val TAG = javaClass.name

      private val maxLocationTimes = 1
      /**
       * 0 selects the firstDto record and the start-of-class rules; any other value selects
       * lastDto and the end-of-class rules.
       */
      private var type = 0
      /**
       * One request object that is filled in stages by showInView, notifyLocation and check, then
       * serialized whole by signIn and cacheSign.
       */
      private val sign = TeacherSign()
      private var signObj: ResTeacherSignIn? = null
      private var lat = 0.0
      private var lng = 0.0
      private var address = ""
      private var notifyTimes = 0
      /**
       * Millisecond clock used for every time-window check and the folder month. It is seeded from
       * the extras, re-seeded by getServerTime() and shifted by the server offset, then advanced
       * by the handler.
       */
      private var realTime = 0L
      private var universityName = ""

      override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            setContentView(R.layout.activity_teacher_sign)
            initView()
      }


      /**
       * Runs once from onCreate. Location and server-time requests both start here, so the commit
       * button state and realTime can change after the view is first shown.
       */
      private fun initView() {
            MAX = 2
            intent?.extras?.also {
                  type = it.getInt("type", 0)
                  universityName = it.getString("universityName", "")
                  // getServerTime() is only the fallback when the caller passed no realTime.
                  realTime = it.getLong("realTime", getServerTime())
                  findViewById<CustomTitleBar>(R.id.cvTitle).setTitleWithBack(getString(if (type == 0) R.string.上课考勤 else R.string.下课考勤), this)
                  // The cast has no null check, so a missing or malformed "obj" extra fails here
                  // before the view is filled.
                  signObj = GsonUtil.fromJson(it.getString("obj"), ResTeacherSignIn::class.java) as ResTeacherSignIn

                  showInView()
            }
            startLocation()
            findViewById<TextView>(R.id.tvDesc).text = SpanStringUtils.setTextColor(("* " + getString(R.string.拍照上传)), "*", AppConfig.COLOR_ERR)
            findViewById<Button>(R.id.commit).setOnClickListener(object : CustomClickListener() {
                  override fun onNoDoubleClick(v: View) {
                        // The network check happens before check(), so a tap with no connection
                        // only shows a toast and never reaches the offline cache path in signIn.
                        if (NetworkUtil.isNetworkConnected(this@TeacherSignActivity)) {
                              check()
                        } else {
                              ToastUtils.showResToast(R.string.networkErr)
                        }
                  }
            })

            choiceUploadUtil?.setHasAll(false)
            getTime()
      }

      @SuppressLint("SetTextI18n", "StringFormatInvalid")
      private fun showInView() {
            // Does nothing if signObj is null, and in that case sign.id and sign.signTeacherId
            // stay unset.
            signObj?.also {
                  findViewById<TextView>(R.id.tvName).text = it.courseOfflineName
                  findViewById<TextView>(R.id.tvLesson).text = ("${getString(R.string.课程节次)}：${getString(R.string.周次值, it.weekNumber)}+" +
                          when (it.dayWeek) {
                                1 -> getString(R.string.周一)
                                2 -> getString(R.string.周二)
                                3 -> getString(R.string.周三)
                                4 -> getString(R.string.周四)
                                5 -> getString(R.string.周五)
                                6 -> getString(R.string.周六)
                                else -> getString(R.string.周日)
                          }
                          + " " +
                          when (it.timeDay) {
                                0 -> getString(R.string.早上)
                                1 -> getString(R.string.上午)
                                2 -> getString(R.string.中午)
                                3 -> getString(R.string.下午)
                                4 -> getString(R.string.傍晚)
                                else -> getString(R.string.晚上)
                          }
                          + it.timeStr +
                          " \n" + getString(R.string.上课时间) +
                          "：" + DateUtils.formatTimestamp(it.startTime, "yyyy-MM-dd HH:mm") +
                          "~" + DateUtils.formatTimestamp(it.endTime, "yyyy-MM-dd HH:mm") +
                          "\n" +
                          getString(R.string.上课班级) + "：" + it.classesName + "\n" +
                          getString(R.string.上课地点) + "：" + it.room)

                  // These two fields are the only ones taken from signObj. They come from the same
                  // DTO that insertCache later uses for signTeacherDetailId.
                  sign.id = if (type == 0) it.firstDto.id else it.lastDto.id
                  sign.signTeacherId = if (type == 0) it.firstDto.signTeacherId else it.lastDto.signTeacherId

                  findViewById<RecyclerView>(R.id.rvList).apply {
                        setImgAdapter(this, object : ClickListener {
                              // Only action 1 (add image) is handled. It re-applies MAX before
                              // opening the picker so the limit of 2 set in initView holds.
                              override fun onClick(type: Int) {
                                    when (type) {
                                          1 -> {
                                                choiceUploadUtil?.setMAX(MAX)
                                                choiceUploadUtil?.showAddDialog(0, 8, 8)
                                          }
                                    }
                              }
                        })
                  }
            }
      }

      @SuppressLint("SetTextI18n")
      private fun notifyLocation() {
            notifyTimes++
            findViewById<TextView>(R.id.tvLocation).text = "${getString(R.string.考勤位置)}：" + (if (address.isEmpty()) "$lat + $lng" else address)
            sign.latitude = lat
            sign.longitude = lng
            sign.location = address
            findViewById<Button>(R.id.commit).isEnabled = true
      }


      /**
       * The order of checks matters: the empty upload list is tested first, then the end-type
       * checks (before endTime, then past endTime + 659000), then the start-type check. Only a
       * request that passes all of these posts directly.
       */
      private fun check() {
            // The folder path has the form university/name_id/yyyy_MM/ with the month taken from
            // realTime, and insertCache builds the same string.
            val dir = "$universityName${File.separator}${user_2?.name}_${user_2?.id}${File.separator}${DateUtils.formatTimestamp(realTime, "yyyy_MM")}${File.separator}"

            if (getUploadList().isEmpty()) {
                  showToast(getString(R.string.上传附件))
                  return
            }
            // These fields are written before any dialog so that showConfirm's later signIn()
            // sends the same values.
            sign.updateTime = realTime
            sign.dir = dir
            sign.type = type
            sign.latitude = lat
            sign.longitude = lng
            sign.location = address
            // For an end-type sign made before endTime, signing only happens after the user
            // confirms in showConfirm.
            if (type != 0 && realTime < signObj!!.endTime) {
                  showConfirm()
                  return
            }
            // Example: with endTime 1,000,000 and realTime 1,700,000, the limit is 1,659,000, so
            // the sign is refused and the button-1 choice closes the screen after 200 ms.
            if (type != 0 && realTime > signObj!!.endTime + 659000) {
                  showNoticeDlg(object : MessageDialog.ButtonClickListener {
                        override fun onClick(view: View?, button: Int) {
                              if (button == 1) {
                                    finishAtTime(200)
                              }
                        }
                  }, getString(R.string.已超出考勤时间提交范围))
                  return
            }
            // A start-type sign is refused once realTime passes endTime itself, with no extra
            // allowance.
            if ((type == 0 && realTime > signObj!!.endTime)) {
                  showNoticeDlg(object : MessageDialog.ButtonClickListener {
                        override fun onClick(view: View?, button: Int) {
                              if (button == 1) {
                                    finishAtTime(200)
                              }
                        }
                  }, getString(R.string.已超出考勤时间提交范围))
                  return
            }
            signIn()
      }

      /**
       * Only button 1 proceeds to signIn; the dialog is dismissed for either button.
       */
      private fun showConfirm() {
            val dialog: MessageDialog = MessageDialog.createWithTitle(getString(R.string.msg_title), getString(R.string.早退卡提示))
            dialog.setOnMessageDialogListener(object : MessageDialog.ButtonClickListener {
                  override fun onClick(view: View?, button: Int) {
                        dialog.dismiss()
                        if (button == 1) {
                              signIn()
                        }
                  }
            })
            dialog.show(supportFragmentManager, TAG)
      }

      /**
       * Only local paths are kept. Images are replaced by the path returned from compressToCache
       * and other local files pass through unchanged, so remote entries in pic are dropped. Each
       * call compresses again.
       */
      private fun getUploadList(): ArrayList<String> {
            val pic = ArrayList<String>()
            this.pic.forEach {
                  if (FileUtil().isLocalPath(it)) {
                        if (FileUtil().isImage(it)) {
                              pic.add(BitmapUtils().compressToCache(it))
                        } else {
                              pic.add(it)
                        }
                  }
            }
            return pic
      }


      /**
       * Joins paths with commas: ["a","b"] gives "a,b", and an empty list gives "".
       */
      private fun getUploadString(uploadList: ArrayList<String>): String {
            var url = ""
            uploadList.forEach {
                  url = if (url.isEmpty()) {
                        it
                  } else {
                        "$url,$it"
                  }
            }
            return url
      }

      /**
       * Runs only on the offline path. It rebuilds photoUrl from the uncompressed pic entries that
       * contain "storage" or DirManager.ROOT_PATH, so the cached sign points at the original
       * files.
       */
      private fun setLocal() {
            //以本地图片路径作为照片地址
            sign.photoUrl = ""
            pic.forEach {
                  if (it.contains("storage") || it.contains(DirManager.ROOT_PATH)) {
                        sign.photoUrl = if (sign.photoUrl.isNullOrEmpty()) {
                              it
                        } else {
                              "${sign.photoUrl},$it"
                        }
                  }
            }
      }

      /**
       * The request body is the JSON of sign as it stands when signIn runs. A failure either stops
       * at a dialog or falls through to the local cache.
       */
      private fun signIn() {
            showLoading(TAG)
            OkHttpUtil.getInstance().requestPostJson(TeacherSignApi.TEACH_SIGN_IN, TAG, object : NetCallBack {
                  override fun OnSuccess(resp: BaseResp?) {
                        dismissLoading()
                        resp?.msg?.also {
                              showSuccess(it)
                        }
                        insertCache()

                  }

                  override fun OnFailed(e: String?, code: Int) {
                        dismissLoading()
                        // A failure message that contains the 签到时间大于下提示 text only shows a dialog
                        // and returns. In that case nothing is cached and the screen stays open.
                        if (e.toString().contains(getString(R.string.签到时间大于下提示))) {
                              showConfirmDlg(object : MessageDialog.ButtonClickListener {
                                    override fun onClick(view: View, button: Int) {}
                              }, e.toString())
                              return
                        }
                        ToastUtils.showFormattedToast(e)
                        // setLocal must run before cacheSign so that the stored sign carries local
                        // photo paths.
                        setLocal()
                        cacheSign()
                  }
            }, getToken(), GsonUtil.toJson(sign))
      }

      /**
       * Records the uploaded images against the same detail id that showInView put into sign. The
       * dir is rebuilt from realTime, which the handler may have advanced since check().
       */
      private fun insertCache() {
            val img = TSignImg()
            img.signTeacherDetailId = if (type == 0) signObj!!.firstDto.id else signObj!!.lastDto.id
            img.url = getUploadString(getUploadList())
            img.dir = universityName + File.separator + user_2?.name + "_" + user_2?.id + File.separator + DateUtils.formatTimestamp(realTime, "yyyy_MM") + File.separator
            SignUtils().insertImgCache(img)
      }

      private var localTime1 = 0L
      private var localTime2 = 0L
      private var serviceTime = 0L
      private var differenceTime = 0L
      private var differenceTime2 = 0L

      /**
       * The matched status text is wrapped in # marks; if the 正常 text is absent, the 未按时考勤 text is
       * wrapped instead, and if neither is present the message is shown unchanged. Any button
       * clears files and returns RESULT_OK with an empty bundle.
       */
      private fun showSuccess(msg: String) {
            var msgReal = msg
            msgReal = if (msgReal.contains(getString(R.string.正常))) {
                  msgReal.replace(getString(R.string.正常), "#" + getString(R.string.正常) + "#")
            } else {
                  msg.replace(getString(R.string.未按时考勤), "#" + getString(R.string.未按时考勤) + "#")
            }
            val dialog: MessageDialog = MessageDialog.createWithShow(false, getString(R.string.msg_title), msgReal)
            dialog.setOnMessageDialogListener(object : MessageDialog.ButtonClickListener {
                  override fun onClick(view: View?, button: Int) {
                        dialog.dismiss()
                        clearFile()
                        setResultOk(Bundle())
                  }
            })
            dialog.show(supportFragmentManager, TAG)
      }

      /**
       * The sign is logged and stored before the dialog appears. Closing the dialog returns
       * RESULT_OK with hasNet=false so the caller can tell an offline submission from a success.
       */
      private fun cacheSign() {
            FileLogger.getInstance().writeLog("缓存离线签到-----${GsonUtil.toJson(sign)}", MyApplication.getInstance()?.applicationContext)
            SignUtils().insertTSign(sign)
            var dialog: MessageDialog = MessageDialog.createWithShow(
                  false,
                  getString(R.string.importantNote),
                  getString(R.string.网络差离线提交提示)
            )
            dialog.setOnMessageDialogListener(object : MessageDialog.ButtonClickListener {
                  override fun onClick(view: View, button: Int) {
                        dialog.dismiss()
                        val bundle = Bundle()
                        bundle.putBoolean("hasNet", false)
                        setResultOk(bundle)
                  }

            })
            dialog.show(supportFragmentManager, TAG)
      }


      /**
       * localTime1 and localTime2 bracket the request so that checkTime can measure the round trip
       * and the offset.
       */
      private fun getTime() {
            //获取手机时间
            localTime1 = System.currentTimeMillis()
            //获取服务器时间
            OkHttpUtil.getInstance().requestAsyncGet(Api().GET_SERVICE_TIME, TAG, object : NetCallBack {
                  override fun OnSuccess(resp: BaseResp?) {
                        dismissLoading()
                        resp?.data.also {
                              // A response with empty data is treated like a failure: realTime
                              // falls back to getServerTime() and no offset is stored.
                              if (!it.isNullOrEmpty()) {
                                    localTime2 = System.currentTimeMillis()
                                    serviceTime = it.toLong()
                                    //开启定时器
                                    checkTime()
                              } else {
                                    realTime = getServerTime()
                                    ToastUtils.showResToast(R.string.服务器时间异常)
                              }
                        }
                  }

                  override fun OnFailed(e: String?, code: Int) {
                        dismissLoading()
                        ToastUtils.showFormattedToast(e)
                        realTime = getServerTime()
                  }

            }, getToken())
      }

      /**
       * The offset is measured against the moment the response arrived. For example, localTime2
       * 1,000,000 and serviceTime 1,003,000 give differenceTime2 3,000, so realTime becomes the
       * current clock plus 3,000. differenceTime is used only in the log line.
       */
      private fun checkTime() {
            differenceTime = localTime2 - localTime1
            differenceTime2 = serviceTime - localTime2
            MyApplication.getInstance()?.differenceTime2 = differenceTime2
            realTime = System.currentTimeMillis() + differenceTime2
            LogUtil.error("local=${DateUtils.formatTimestamp(localTime1, "yyyy-MM-dd HH:mm:ss")}\n " +
                    "ser=${DateUtils.formatTimestamp(serviceTime, "yyyy-MM-dd HH:mm:ss")}\n  " +
                    "local2=${DateUtils.formatTimestamp(localTime1 + differenceTime + differenceTime2, "yyyy-MM-dd HH:mm:ss")}")
            // Removing pending ticks first keeps a single self-rescheduling chain; without it a
            // second chain would add 2,000 ms per second.
            handler.removeMessages(0)
            handler.sendEmptyMessageDelayed(0, 1000)
      }

      /**
       * Stops location updates and the clock while the screen is hidden; onRestart and onResume
       * restart them.
       */
      override fun onStop() {
            super.onStop()
            LocationHelper.close()
            handler.removeMessages(0)
      }

      override fun onRestart() {
            super.onRestart()
            startLocation()
      }

      override fun onResume() {
            super.onResume()
            // Re-seeds the clock from getServerTime() on each resume, replacing the ticking value
            // before the tick chain restarts.
            realTime = getServerTime()
            handler.removeMessages(0)
            handler.sendEmptyMessageDelayed(0, 1000)
      }

      private fun startLocation() {
            // Each callback overwrites the stored position, so the last fix before commit is the
            // one sent.
            LocationHelper.start(this) { lat, lng, addressStr ->
                  this.lat = lat
                  this.lng = lng
                  address = addressStr
                  this.notifyLocation()
            }
      }

      override fun onDestroy() {
            super.onDestroy()
      }

      private fun showImgDialog(path: ArrayList<String>, pos: Int) {
            val dialog = ImgShowDialog.createWithListAndPosition(path, pos)
            dialog.setOnDismiss {
            }
            dialog.show(supportFragmentManager, TAG)
      }

      /**
       * On the main looper, each message 0 adds a fixed 1000 ms to realTime rather than re-reading
       * the clock. It shows HH:mm:ss on the commit button and schedules the next tick.
       */
      private val handler: Handler = object : Handler(Looper.getMainLooper()) {
            override fun handleMessage(msg: Message) {
                  super.handleMessage(msg)
                  when (msg.what) {
                        0 -> {
                              realTime += 1000
                              findViewById<Button>(R.id.commit).text = (getString(R.string.commit) + "\n%s").format(DateUtils.formatTimestamp(realTime, "HH:mm:ss"))
                              sendEmptyMessageDelayed(0, 1000)
                        }
                  }
            }
      }
}
