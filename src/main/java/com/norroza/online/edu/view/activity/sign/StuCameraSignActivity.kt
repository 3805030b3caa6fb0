/*
 * Lets a student sign in with a photo and a location: the shutter button saves a compressed JPEG
 * under the image directory, and the confirm button submits once a location fix exists. Submitting
 * first fetches upload credentials from GET_OSS, then uploads the photo through AsyncOSSUtil. It
 * then replaces the local path in params with the returned file URL and posts params to
 * SIGN_IN_STU through the main-looper handler. The single params object is filled step by step in
 * init, check, getOss and upload, so those steps must run in that order. Depending on the error, a
 * failure stores params as an offline record and opens the result screen with an offline flag
 * instead.
 */
package com.norroza.online.edu.view.activity.sign

import android.annotation.SuppressLint
import android.hardware.Camera
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.norroza.online.edu.R
import com.norroza.online.edu.api.Api
import com.norroza.online.edu.api.bean.request.sign.SignUtils
import com.norroza.online.edu.api.bean.request.sign.StuSign
import com.norroza.online.edu.api.bean.response.ResFile
import com.norroza.online.edu.api.bean.response.sign.SignDetail
import com.norroza.online.edu.api.bean.response.sign.StuSignResultBean
import com.norroza.online.edu.base.MyApplication
import com.norroza.online.edu.http.BaseResp
import com.norroza.online.edu.http.NetCallBack
import com.norroza.online.edu.http.AsyncOSSUtil
import com.norroza.online.edu.http.OkHttpUtil
import com.norroza.online.edu.utils.DirManager
import com.norroza.online.edu.utils.GsonUtil
import com.norroza.online.edu.utils.location.LocationHelper
import com.norroza.online.edu.view.NoGrayUIActivity
import com.norroza.online.edu.widget.CameraView
import com.norroza.online.edu.widget.MaskView
import com.norroza.online.edu.widget.SignMessageDialog

import java.io.File

import org.json.JSONObject

import unnamed.BitmapUtils
import unnamed.FileLogger
import unnamed.ToastUtils
import unnamed.DeviceUtils

class StuCameraSignActivity : NoGrayUIActivity() {
    /**
     * Used as the network request tag, the loading tag, the dialog tag and the key passed to
     * removeObj, so all of them share one identity per activity class.
     */
    private val tag: String = javaClass.getName()
    private val path = DirManager.imgPath
    /**
     * One request object is reused across every attempt, so a retry after cancel keeps the values
     * set by earlier steps.
     */
    private val params: StuSign = StuSign()
    /**
     * Both coordinates stay at 0.0 until the location callback in startLocation fires, and check
     * treats that as having no fix yet.
     */
    private var lat = 0.0
    private var lng = 0.0
    private var address: String? = null
    /**
     * Parsed from the "sign" extra, and its signBatchId names both the saved photo and the
     * request.
     */
    private var result: SignDetail? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_stu_camera_sign)
        init()
    }

    private fun init() {
        findViewById<ImageView>(R.id.ivBack).setOnClickListener { onBackPressed() }
        findViewById<ImageView>(R.id.ivTake).setOnClickListener {
            if (hasPermission()) {
                // The photo is written by jpegPictureCallback, and the buttons switch at once,
                // before that write finishes.
                findViewById<CameraView>(R.id.sfvCamera).takePhoto(
                    mShutterCallback,
                    rawPictureCallback,
                    jpegPictureCallback
                )
                findViewById<ImageView>(R.id.ivTake).visibility = View.GONE
                findViewById<TextView>(R.id.tvConfirm).visibility = View.VISIBLE
            } else {
                requestPermission()
            }
        }
        findViewById<TextView>(R.id.cancel).setOnClickListener {
            // Going back to the preview keeps the old file on disk, and the next shot overwrites
            // it because the path depends only on the user id and signBatchId.
            findViewById<ImageView>(R.id.ivTake).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tvConfirm).visibility = View.GONE
            findViewById<CameraView>(R.id.sfvCamera).startPreview()
        }
        findViewById<TextView>(R.id.tvConfirm).setOnClickListener {
            check()
        }
        findViewById<ImageView>(R.id.ivChange).setOnClickListener {
            findViewById<CameraView>(R.id.sfvCamera).switchCamera()
        }
        // These request fields are set once per screen, and only when extras are present.
        intent.extras?.let {
            this.result = GsonUtil.fromJson(it.getString("sign"), SignDetail().javaClass) as SignDetail
            this.params.signBatchId = this.result!!.signBatchId
            this.params.signMode = 3
            this.params.phoneMark = DeviceUtils.getDeviceId(this)
            this.params.signCode = ""
        }
        // The mask and the shutter button appear one second after the layout is set.
        Handler(Looper.getMainLooper()).postDelayed({
            findViewById<MaskView>(R.id.cvMask).visibility = View.VISIBLE
            findViewById<MaskView>(R.id.cvMask).setMaskType(MaskView.MaskType.D_RECTANGLE)
            findViewById<ImageView>(R.id.ivTake).visibility = View.VISIBLE
        }, 1000)
        // Any exception from deleteFile, including one from listFiles, is caught here so setup
        // continues.
        try {
            deleteFile()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        startLocation()
    }

    private fun getOss() {
        // Message 1 shows the loading view, and every later failure path sends message 0 to hide
        // it again.
        handler.sendEmptyMessage(1)
        // Server time is used when the application has it, otherwise the device clock.
        this.params.signOfflineDate = MyApplication.getInstance()?.serverNowTime ?: System.currentTimeMillis()
        // This builds the same path that jpegPictureCallback writes to, so the upload reads the
        // photo just taken.
        this.params.photoUrl = "${path}${File.separator}${getUser_2()?.id}_${this.result!!.signBatchId}.jpg"
        OkHttpUtil.getInstance().requestAsyncGet(Api().GET_OSS, tag, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                if (!resp?.data.isNullOrEmpty()) {
                    upload(resp?.data.toString(), this@StuCameraSignActivity.params.photoUrl)
                } else {
                    handler.sendEmptyMessage(0)
                    ToastUtils.showFormattedToast("无法连接文件服务器")
                }
            }

            override fun OnFailed(e: String?, code: Int) {
                ToastUtils.showFormattedToast(e)
                handler.sendEmptyMessage(0)
                //如果是400 或者 500 错误则不调用离线接口
                if (code != 400 && code != 500) {
                    writeToLocal(this@StuCameraSignActivity.params)
                    setLocalInfo()
                }
            }
        }, MyApplication.getInstance()?.token)
    }

    private fun upload(js: String, url: String) {
        // The credential JSON from GET_OSS is extended with the local file path before it is
        // handed to AsyncOSSUtil.
        val jsonObject = JSONObject(js)
        jsonObject.put("path", url)
        val ossUtil = AsyncOSSUtil().addCallBack(object : AsyncOSSUtil.OssCallBack {

            override fun OnSuccess(result: String) {
                this@StuCameraSignActivity.params.photoUrl =
                    GsonUtil.parseList(result, ResFile().javaClass).first().fileUrl
                // Message 2 makes doSignIn run on the main looper, whatever thread this callback
                // arrives on.
                handler.sendEmptyMessage(2)
            }

            override fun OnFailed(ex: String) {
                handler.sendEmptyMessage(0)
                ToastUtils.showFormattedToast(getString(R.string.上传失败) + ex)
                // Only a timeout stores the record offline, and other upload errors just show the
                // toast.
                if (ex.contains("SocketTimeoutException")) {
                    writeToLocal(this@StuCameraSignActivity.params)
                    setLocalInfo()
                }
            }

            override fun OnProgress(current: Long, total: Long) {}
        })
        ossUtil.execute(jsonObject.toString())
    }

    private fun check() {
        // Both coordinates must be above zero before the position is copied into params and
        // submission starts.
        if (lng > 0 && lat > 0) {
            params.latitude = lat
            params.longitude = lng
            params.position = address
            getOss()
            return
        }
        // Without a fix, location is restarted only if it is enabled, and the toast is shown
        // either way.
        if (DeviceUtils.isLocationEnabled(this)) {
            startLocation()
        }
        ToastUtils.showFormattedToast("无法获取位置信息，请保持定位开启")
    }

    private fun showMessage() {
        val msg = SignMessageDialog.newInstance("温馨提示", resources.getString(R.string.signLocationNotice))
        msg.setOnMessageDialogListener(object : SignMessageDialog.OnMessageDialogListener {
            override fun onClick(view: View?, i: Int) {
                if (i == 1) getOss() else handler.sendEmptyMessage(0)
                msg.dismiss()
            }
        })
        msg.show(supportFragmentManager, tag)
    }

    private fun doSignIn() {
        OkHttpUtil.getInstance().requestPostJson(Api().SIGN_IN_STU, tag, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                // The loading view is hidden before going to the result screen with the raw
                // response data.
                handler.sendEmptyMessage(0)
                go(resp?.data)
            }

            override fun OnFailed(e: String?, code: Int) {
                // A 400 response shows the server's message, and any other failure code stores the
                // sign-in offline.
                if (code != 400) {
                    writeToLocal(this@StuCameraSignActivity.params)
                    setLocalInfo()
                } else {
                    ToastUtils.showFormattedToast(e)
                }
                handler.sendEmptyMessage(0)
            }
        }, MyApplication.getInstance()?.token, GsonUtil.toJson(params))
    }

    private fun go(result: String?) {
        val bundle = Bundle()
        bundle.putString("result", result)
        startActivity(StuSignResultActivity().javaClass, bundle)
        // The activity is handed to removeObj under its tag, and unlike setLocalInfo this method
        // does not call finish.
        MyApplication.getInstance()?.removeObj(tag)
    }

    private val mShutterCallback = Camera.ShutterCallback {}

    private val rawPictureCallback = Camera.PictureCallback { bytes, camera -> }

    private val jpegPictureCallback = Camera.PictureCallback { bytes, camera ->
        val path = "${DirManager.imgPath}${File.separator}${this.getUser_2()?.id}_${this.result!!.signBatchId}.jpg"
        val bitmapUtils = BitmapUtils()
        bitmapUtils.saveCompressedBytes(bytes, path)
    }

    // 0: hide loading, 1: show loading, 2: submit the sign-in
    private val handler: Handler = @SuppressLint("HandlerLeak") object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            when (msg.what) {
                0 -> dismissLoading()
                1 -> showLoading(tag)
                2 -> doSignIn()
            }
        }
    }

    private fun setLocalInfo() {
        val bundle = Bundle()
        val bean = StuSignResultBean()
        // The offline result screen gets a locally built bean instead of a server response, with
        // the time taken from the server clock when it is available.
        bean.signErrorType = "0"
        bean.signMode = 3
        bean.studentName = this.getUser_2()?.name
        bean.studentSignTime =
            MyApplication.getInstance()?.serverNowTime ?: System.currentTimeMillis()
        MyApplication.getInstance()?.let {
            it.userAllInfo?.let { userAllInfo ->
                userAllInfo.userCollegeInfoDTO?.let { collegeInfo ->
                    for (info in collegeInfo) {
                        // Every matching college entry overwrites className and facultyName, so
                        // the last match in the list wins.
                        if (this.result!!.classIds.contains(info.classId.toString())
                                || info.collegeType == 1 || info.dataType == 1) {
                            bean.className = info.className
                            bean.facultyName = info.departmentName
                        }
                    }
                }
            }
        }
        bundle.putString("result", GsonUtil.toJson(bean))
        // The "offline" flag lets StuSignResultActivity tell this local result apart from the
        // server response passed by go.
        bundle.putBoolean("offline", true)
        startActivity(StuSignResultActivity().javaClass, bundle)
        finish()
    }

    private fun writeToLocal(param: StuSign) {
        // The JSON of the stored request is also written to the file log, so a queued offline
        // sign-in can be traced.
        FileLogger.getInstance().writeLog("触发离线签到-----" + GsonUtil.toJson(param), MyApplication.getInstance()?.applicationContext)
        val utils = SignUtils()
        utils.insertSignRecord(param)
    }

    private fun deleteFile() {
        val files = File(DirManager.imgPath).listFiles()
        // Pruning happens only when the directory holds more than 10 entries, and then it deletes
        // every .jpg file, not just the oldest ones.
        if (files.size > 10) {
            for (f in files) {
                if (f.absolutePath.endsWith(".jpg")) {
                    f.delete()
                }
            }
        }
    }

    override fun onStop() {
        super.onStop()
        // Location updates stop whenever the screen is hidden.
        LocationHelper.close()
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    private fun startLocation() {
        // Each fix overwrites the coordinates that check reads and shows the address on screen.
        LocationHelper.start(this) { latitude, longitude, address ->
            this.lat = latitude
            this.lng = longitude
            this.address = address
            findViewById<TextView>(R.id.tvLocation).setText(address)
        }
    }
}
