/*
 * Student-side QR scanning screen. A ZXingView decodes camera frames and hands each result to the
 * delegate, which vibrates, pauses recognition and passes the text to getCodeType. getCodeType
 * routes by detected type: web links open a web page, and sign-in codes are checked locally
 * against the user's classes and a time window before being posted. Book codes are resolved
 * through two server lookups into a practice screen, ISBN codes open book info, and login codes
 * are confirmed with the server before the login screen opens. Any other text shows a toast and
 * recognition resumes. Location updates started in init fill lat, lng and address for the sign-in
 * payload, and a failed sign-in post other than a 400 is stored in the local database and shown as
 * an offline result.
 */
package com.norroza.online.edu.view.activity.sign

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Vibrator
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.TextView

import cn.bingoogolapple.qrcode.core.QRCodeView
import cn.bingoogolapple.qrcode.zxing.ZXingView

import com.google.gson.Gson
import com.norroza.online.edu.R
import com.norroza.online.edu.api.Api
import com.norroza.online.edu.api.QRCodeType
import com.norroza.online.edu.api.bean.response.sign.SignDetail
import com.norroza.online.edu.api.bean.response.sign.StuSignResultBean
import com.norroza.online.edu.base.MyApplication
import com.norroza.online.edu.db.MyDataBase
import com.norroza.online.edu.http.BaseResp
import com.norroza.online.edu.http.NetCallBack
import com.norroza.online.edu.http.OkHttpUtil
import com.norroza.online.edu.http.Param
import com.norroza.online.edu.utils.GsonUtil
import com.norroza.online.edu.utils.PopWindowUtil
import com.norroza.online.edu.utils.location.LocationHelper
import com.norroza.online.edu.view.NoGrayUIActivity
import com.norroza.online.edu.view.activity.ScanLoginActivity
import com.norroza.online.edu.view.activity.WebActivity
import com.norroza.online.edu.view.activity.WorkTestActivity
import com.norroza.online.edu.view.activity.bookrack.BookInfoActivity

import org.json.JSONException
import org.json.JSONObject

import unnamed.AppConfig
import unnamed.DeviceUtils
import unnamed.LogUtil
import unnamed.ToastUtils
import unnamed.txtRes

class StuScanCodeActivity : NoGrayUIActivity() {
    /**
     * Used as the request tag for OkHttpUtil calls, as the key for the loading dialog, and as the
     * key passed to removeObj once sign-in succeeds.
     */
    private val TAG = this::class.java.name
    private var zxView: ZXingView? = null
    private var ivBack: ImageView? = null
    /**
     * Set in init from the JSON in the "sign" intent extra, and stays null when the activity is
     * started without extras.
     */
    private var result: SignDetail? = null
    /**
     * Filled in by check when a class matches, and serialized by setLocalInfo for the offline
     * result page.
     */
    private val signResult = StuSignResultBean()
    private val delegate: QRCodeView.Delegate = object : QRCodeView.Delegate {
        override fun onScanQRCodeSuccess(codeValue: String) {
            openVibrate()
            // Recognition is paused so no second decode fires while this code is handled; each
            // route later either leaves the screen or calls startSpot again.
            zxView!!.stopSpot()
            getCodeType(codeValue)
            LogUtil.error("codeValue=$codeValue")
        }

        override fun onCameraAmbientBrightnessChanged(isDark: Boolean) {}
        override fun onScanQRCodeOpenCameraError() {
            LogUtil.error("扫描二维码==>:", "相机打开失败")
        }
    }

    /**
     * Posts to the main looper so that recognition resumes on the UI thread after the delay; every
     * call in this class passes 1000 ms.
     */
    private fun startScanAtTime(time: Long) {
        val handler = Handler(Looper.getMainLooper())
        handler.postDelayed({ zxView!!.startSpot() }, time)
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_scan_qrcode)
        zxView = findViewById(R.id.zx_view) as ZXingView
        ivBack = findViewById(R.id.ivBack)
        init()
    }

    private fun init() {
        val tvTile : TextView = findViewById(R.id.tvTile)
        tvTile.txtRes(R.string.扫码签到)
        zxView!!.setDelegate(delegate)
        ivBack!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                onBackPressed()
            }
        })
        zxView!!.setPadding(0, -100, 0, 0)
        val checkBox: CheckBox = findViewById(R.id.cvFlashLight)
        checkBox.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
                if (isChecked) {
                    zxView!!.openFlashlight()
                } else {
                    zxView!!.closeFlashlight()
                }
            }
        })
        zxView!!.startCamera()
        zxView!!.startSpotAndShowRect()
        val btnInput: Button = findViewById(R.id.btnInput)
        btnInput.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                showInput()
            }
        })
        // Without extras, result stays null and the other steps still run.
        val receiveFromParent = this.intent.extras
        if (receiveFromParent != null) {
            result = GsonUtil.fromJson(receiveFromParent.getString("sign"), SignDetail().javaClass) as SignDetail
        }
        // Location is requested once at creation; lat and lng stay 0.0 and address stays null
        // until the first callback arrives.
        startLocation()
    }

    private fun showInput() {
        PopWindowUtil.getInputSignCode(this, object : PopWindowUtil.StringResultListener {
            override fun onResult(content: String) {
                // The NATIVE_SIGN_CODE prefix makes a typed code follow the same SignInCode route
                // as a scanned one, and getCodeType strips the prefix again before check.
                getCodeType(AppConfig.NATIVE_SIGN_CODE + content)
            }
        }).showAsDropDown(ivBack)
    }

    private fun openVibrate() {
        // The vibration lasts 200 ms. Any exception from vibrate is printed and swallowed, so the
        // scan callback still goes on to getCodeType.
        val vibrator = this.getSystemService(VIBRATOR_SERVICE) as Vibrator
        try {
            vibrator.vibrate(200)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onStart() {
        super.onStart()
        zxView!!.startCamera() // 打开后置摄像头开始预览，但是并未开始识别
        zxView!!.showScanRect() // 显示扫描框
        zxView!!.startSpot() // 开始识别
    }


    override fun onStop() {
        super.onStop()
        zxView!!.stopSpot() // 停止识别
        zxView!!.stopCamera() // 关闭摄像头预览，并且隐藏扫描框
        //清除后台所有后台定位
        LocationHelper.close()
    }

    override fun onDestroy() {
        super.onDestroy()
        zxView!!.onDestroy()
    }

    private fun getCodeType(code: String) {
        LogUtil.error(code)
        // The detected type picks exactly one branch; only the else branch restarts recognition
        // immediately, without a delay.
        val type: QRCodeType.CodeType = QRCodeType().detectCodeType(code)
        when (type) {
            QRCodeType.CodeType.WebCode -> {
                val b = Bundle()
                b.putString("url", code)
                startActivity(WebActivity().javaClass, b)
            }
            // The prefix is removed so that check receives the bare JSON text of the sign-in code.
            QRCodeType.CodeType.SignInCode -> check(code.replace(AppConfig.NATIVE_SIGN_CODE, ""))
            QRCodeType.CodeType.BookCode -> getQRCodeType(code)
            QRCodeType.CodeType.ISBN -> startBookInfo(code)
            QRCodeType.CodeType.TestAppletCode -> startToApplet()
            // The login prefix is removed, and the remaining value is sent to the server and later
            // to ScanLoginActivity.
            QRCodeType.CodeType.LoginCode -> doScanLogin(code.replace(AppConfig.NATIVE_LOGIN_CODE, ""))
            else -> {
                ToastUtils.showFormattedToast(code)
                zxView!!.startSpot()
            }
        }
    }

    /**
     * Fixed-delay variant, used by the sign-in and login paths; it waits the same 1000 ms as
     * startScanAtTime(1000).
     */
    private fun startScanAtTime() {
        val handler = Handler(Looper.getMainLooper())
        handler.postDelayed({ zxView!!.startSpot() }, 1000)
    }


    private fun getQRCodeType(codeValue: String) {
        showLoading(TAG)
        val paramList: MutableList<Param> = ArrayList()
        paramList.add(Param("qrCodeValue", codeValue))
        // A successful response must carry data that is neither null nor the literal "null", and
        // its source field must equal 4. Only then is courseRelationId passed to getCodeContent;
        // otherwise a toast appears and scanning resumes after one second. A request failure shows
        // the message and closes the screen.
        OkHttpUtil.getInstance().requestAsyncGet(Api().GET_QR_CODE_TYPE, TAG, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                if (resp?.data != null && resp.data != "null") {
                    val dataObj = JSONObject(resp.data)
                    if (dataObj.optInt("source") != 4) {
                        ToastUtils.showResToast(R.string.未知二维码)
                        startScanAtTime(1000)
                    } else {
                        val courseId = dataObj.optString("courseRelationId")
                        getCodeContent(courseId)
                    }
                } else {
                    startScanAtTime(1000)
                    ToastUtils.showResToast(R.string.未知二维码)
                }
                dismissLoading()
            }

            override fun OnFailed(code: String?, errCode: Int) {
                ToastUtils.showFormattedToast(code)
                dismissLoading()
                finish()
            }
        }, getToken(), paramList)
    }

    /**
     * Written only by the location callback and read when doSignIn builds its payload.
     */
    private var lat: Double = 0.0
    private var lng: Double = 0.0

    private fun getCodeContent(codeValue: String?) {
        showLoading(TAG)
        // The course relation id is appended directly to the URL. The response data goes unchanged
        // to startPractice, while a failure keeps the screen open and rescans.
        OkHttpUtil.getInstance().requestAsyncGet(Api().GET_QR_CODE_WORK + codeValue, TAG, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                dismissLoading()
                startPractice(resp?.data)
            }

            override fun OnFailed(code: String?, errCode: Int) {
                ToastUtils.showFormattedToast(code)
                dismissLoading()
                startScanAtTime(1000)
            }
        }, getToken())
    }

    /**
     * 校验签到码
     */
    private fun check(code: String) {
        try {
            //签到码校验  扫到签到码后 校验此二维码的的正确性
            val scanResult = JSONObject(code.replace("\n", "").replace(" ", ""))
            //1.1校验二维码上的签到班级id与用户所属班级是否相同
            //1.2 判断签到码是否已经过期（codeCreateTime < 签到时间 <= codeCreateTime + refreshTime*1000）
            val signTime = System.currentTimeMillis() + getDiffTime()
            // Only a non-null empty list stops here. A null list skips this check, leaves
            // isInCollege false and ends in the not-in-class toast.
            if (MyApplication.getInstance()?.userAllInfo?.userCollegeInfoDTO?.isEmpty() == true) {
                ToastUtils.showResToast(R.string.当前用户无班级归属)
                startScanAtTime()
                return
            }
            var isInCollege = false
            val collegeInfoList = MyApplication.getInstance()?.userAllInfo?.userCollegeInfoDTO
            if (collegeInfoList != null) {
                for (collegeInfoDTO in collegeInfoList) {
                    // This is a substring test, so the code's classId may list several ids; with
                    // "101,102", a user in class 102 matches. When several classes match, the last
                    // one's names stay in signResult.
                    if (scanResult.optString("classId").contains(collegeInfoDTO.classId.toString())) {
                        signResult.className = collegeInfoDTO.className
                        signResult.facultyName = collegeInfoDTO.departmentName
                        signResult.signMode = 1
                        signResult.signErrorType = "0"
                        signResult.studentName = getUser_2()?.name
                        isInCollege = true
                    }
                }
            }
            var isInClass = false
            if (isInCollege) {
                // With codeCreateTime 1000000 and refreshTime 30, signTime must lie in (1000000,
                // 1030000]. Missing fields read as 0, which leaves an empty window.
                if (scanResult.optLong("codeCreateTime") < signTime && signTime <= scanResult.optLong("codeCreateTime") + scanResult.optLong("refreshTime") * 1000) {
                    isInClass = true
                }
                if (isInClass) {
                    // doSignIn can throw JSONException while building its payload, and that lands
                    // in the catch below as an invalid code.
                    doSignIn(scanResult.optLong("signBatchId"), signTime)
                    signResult.studentSignTime = signTime
                    signResult.time = signTime
                } else {
                    startScanAtTime()
                    ToastUtils.showResToast(R.string.签到码已失效)
                }
            } else {
                startScanAtTime()
                ToastUtils.showResToast(R.string.当前用户不属于该班级)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            ToastUtils.showResToast(R.string.无效签到码)
            startScanAtTime()
        }
    }

    /**
     * 扫码登录
     */
    private fun doScanLogin(codeValue: String) {
        // The POST carries the code with scan set to 1 and empty state and token fields. Success
        // opens the login confirmation screen, and failure shows the message and rescans.
        showLoading(TAG, "waiting...")
        val divideObj = JSONObject()
        divideObj.put("code", codeValue)
        divideObj.put("state", "")
        divideObj.put("scan", 1)
        divideObj.put("token", "")
        OkHttpUtil.getInstance().requestPostJson(Api().POST_SCAN_LOGIN, TAG, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                startLogin(codeValue)
                dismissLoading()
            }

            override fun OnFailed(code: String?, errCode: Int) {
                ToastUtils.showFormattedToast(code)
                dismissLoading()
                startScanAtTime()
            }
        }, getToken(), divideObj.toString())
    }

    /**
     * 签到
     */
    @Throws(JSONException::class)
    private fun doSignIn(batchId: Long, stuSignTime: Long) {
        // The payload holds the batch id, the offset-corrected sign time, the device id and the
        // latest location. The same object is reused by writeToLocal if the post fails.
        showLoading(TAG)
        val divideObj = JSONObject()
        divideObj.put("signBatchId", batchId)
        divideObj.put("signMode", 1)
        divideObj.put("phoneMark", DeviceUtils.getDeviceId(this))
        divideObj.put("signOfflineDate", stuSignTime)
        divideObj.put("signCode", "")
        divideObj.put("latitude", lat)
        divideObj.put("longitude", lng)
        divideObj.put("position", address)
        divideObj.put("photoUrl", "")
        OkHttpUtil.getInstance().requestPostJson(Api().SIGN_IN_OFFLINE_STU, TAG, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                dismissLoading()
                // The server's result data goes to the result page marked as online, and this
                // screen is not finished here.
                go(resp?.data)
            }

            override fun OnFailed(code: String?, errCode: Int) {
                this@StuScanCodeActivity.dismissLoading()
                // A 400 shows the server message and rescans. Any other failure, including no network,
                // stores the payload locally and opens the result page in offline mode.
                if (errCode != 400) {
                    this@StuScanCodeActivity.writeToLocal(divideObj)
                    this@StuScanCodeActivity.setLocalInfo()
                } else {
                    ToastUtils.showFormattedToast(code)
                    this@StuScanCodeActivity.startScanAtTime()
                }
            }
        }, getToken(), divideObj.toString())
    }

    /**
     * Offline path: the page receives the locally built signResult instead of server data, and
     * this screen closes.
     */
    private fun setLocalInfo() {
        val b = Bundle()
        val gson = Gson()
        b.putString("result", gson.toJson(signResult))
        b.putBoolean("offline", true)
        startActivity(StuSignResultActivity().javaClass, b)
        finish()
    }

    private fun writeToLocal(divideObj: JSONObject) {
        // The record fields are read back from the same JSON sent to the server, together with the
        // current token.
        val db = MyDataBase(this)
        db.insertSignRecord(
            divideObj.optInt("signBatchId"),
            divideObj.optLong("signOfflineDate"), divideObj.optDouble("latitude"),
            divideObj.optDouble("longitude"), divideObj.optString("position"), getToken(), ""
        )
    }

    private fun go(result: String?) {
        val b = Bundle()
        b.putString("result", result)
        b.putBoolean("offline", false)
        startActivity(StuSignResultActivity().javaClass, b)
        MyApplication.getInstance()?.removeObj(TAG)
    }


    /**
     * 书籍扫码信息
     */
    private fun startBookInfo(res: String) {
        // The raw scanned ISBN text is passed as the book id.
        val b = Bundle()
        b.putString("book_id", res)
        startActivity(BookInfoActivity().javaClass, b)
        finish()
    }

    /**
     * 扫码登录
     */
    private fun startLogin(code: String) {
        val b = Bundle()
        b.putString("code", code)
        startActivity(ScanLoginActivity().javaClass, b)
        finish()
    }

    /**
     * 作业扫码信息
     */
    private fun startPractice(res: String?) {
        val b = Bundle()
        // The response data is forwarded as-is, or null when the response carried none.
        b.putString("content", res)
        b.putInt("type", 3)
        startActivity(WorkTestActivity().javaClass, b)
        finish()
    }

    /**
     * 启动测试小程序
     */
    private fun startToApplet() {
        // The screen closes before the fixed mini program path is launched.
        finish()
        DeviceUtils.launchMiniProgram("sds/pages/index/index")
    }

    private var address: String? = null

    private fun startLocation() {
        // Each callback overwrites all three fields, so doSignIn sends the most recent fix
        // received before it runs.
        LocationHelper.start(this) { latitude, longitude, address ->
            this.lat = latitude
            this.lng = longitude
            this.address = address
        }
    }

    override fun onRestart() {
        super.onRestart()
    }
}
