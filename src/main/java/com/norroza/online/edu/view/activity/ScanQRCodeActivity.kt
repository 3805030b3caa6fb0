/*
 * Turns the camera view into a QR scanner and routes each decoded string by its detected type:
 * help, web, sign-in, book, campus through code, ISBN, applet and login codes each go to a handler
 * that opens another screen or calls the server. A successful decode stops spotting, so handlers
 * that stay on this screen reschedule it, mostly after one second. Sign-in codes are checked
 * against the user's classes and a time window, then posted with the last known location, with a
 * local record kept when the post fails. Through codes are split into fields held in throughCode,
 * which the confirmation popups and the final scan post read in turn. Staff entries cached in
 * preferences decide whether a non-through code needs confirming first.
 */
package com.norroza.online.edu.view.activity

import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Vibrator
import android.view.Gravity
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView

import cn.bingoogolapple.qrcode.core.QRCodeView
import cn.bingoogolapple.qrcode.zxing.ZXingView

import com.norroza.online.edu.R
import com.norroza.online.edu.api.Api
import com.norroza.online.edu.api.QRCodeType
import com.norroza.online.edu.api.ThroughCodeApi
import com.norroza.online.edu.api.bean.request.sign.SignUtils
import com.norroza.online.edu.api.bean.request.sign.StuSign
import com.norroza.online.edu.api.bean.response.AttendanceDetails
import com.norroza.online.edu.api.bean.response.AttendanceOa
import com.norroza.online.edu.api.bean.response.ResTeachClass
import com.norroza.online.edu.api.bean.response.Version
import com.norroza.online.edu.api.bean.response.sign.SignDetail
import com.norroza.online.edu.api.bean.response.sign.SignQRCode
import com.norroza.online.edu.api.bean.response.sign.StuSignResultBean
import com.norroza.online.edu.api.bean.response.through_code.StuThroughRecord
import com.norroza.online.edu.api.bean.response.user_info.UserStaff
import com.norroza.online.edu.base.MyApplication
import com.norroza.online.edu.http.BaseResp
import com.norroza.online.edu.http.NetCallBack
import com.norroza.online.edu.http.OkHttpUtil
import com.norroza.online.edu.http.Param
import com.norroza.online.edu.utils.DirManager
import com.norroza.online.edu.utils.GsonUtil
import com.norroza.online.edu.utils.PopWindowUtil
import com.norroza.online.edu.utils.SpanStringUtils
import com.norroza.online.edu.utils.location.LocationHelper
import com.norroza.online.edu.view.NoGrayUIActivity
import com.norroza.online.edu.view.activity.bookrack.BookInfoActivity
import com.norroza.online.edu.view.activity.help.UserHelpInfoActivity
import com.norroza.online.edu.view.activity.sign.StuSignResultActivity
import com.norroza.online.edu.view.activity.through_code.ConfirmLeaveSchoolActivity
import com.norroza.online.edu.view.activity.through_code.ThroughCodeDetailsActivity
import com.norroza.online.edu.view.activity.userinfo.SchoolsActivity
import com.norroza.online.edu.widget.AttendanceDetail
import com.norroza.online.edu.widget.AttendanceOA
import com.norroza.online.edu.widget.AttendanceRecordFatherView
import com.norroza.online.edu.widget.ImgShowDialog
import com.norroza.online.edu.widget.MessageDialog

import org.json.JSONArray
import org.json.JSONObject

import java.io.File

import unnamed.AppConfig
import unnamed.ApkDownloadDialog
import unnamed.BitmapUtils
import unnamed.DeviceUtils
import unnamed.FileLogger
import unnamed.LogUtil
import unnamed.PrefsCache
import unnamed.ToastUtils
import unnamed.show
import unnamed.txtRes

class ScanQRCodeActivity : NoGrayUIActivity() {

    private val TAG: String = javaClass.name

    /**
     * Stay 0.0 until the location callback fires, so a sign-in posted before the first fix sends
     * zero coordinates and a null address.
     */
    private var lat = 0.0
    private var lng = 0.0
    private var zxView: ZXingView? = null
    private var ivBack: ImageView? = null
    private var address: String? = null
    /**
     * A web code equal to this exact string is ignored by getCodeType instead of being opened in
     * the web screen.
     */
    private var downloadQrCode = "https://edu-app.example/qrcode/"
    /**
     * User ids allowed to act on HELP codes, matched against getUser_2()?.id; any other user gets
     * an unauthorized toast.
     */
    private val helperUser= arrayListOf<Long>(95168,95784,170546,374955,375114,174393)
    /**
     * Filled once in init from the "Security" preference. When it is non-empty, scanned
     * non-through codes go through a confirmation notice, and through codes are accepted only if
     * one entry's universityId matches field 3 of the code.
     */
    private val staff = arrayListOf<UserStaff>()
    /**
     * Fields of the last through code after splitting on '&': 0 accessId, 1 scan direction, 2
     * studentId, 3 universityId, 4 record id, 5 type. checkThroughCode fills it, and showDetail,
     * doSanThrough and getLeaveSchoolObj read it later, so it must be filled before any of them
     * run.
     */
    private val throughCode = arrayListOf<String>()
    /**
     * Built up by check and sent by setLocalInfo when the sign-in has to be shown as offline.
     */
    private val signResult = StuSignResultBean()
    private var result: SignDetail? = null //签到详情，由启动参数传入

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_scan_qrcode)

        zxView = findViewById(R.id.zx_view)
        ivBack = findViewById(R.id.ivBack)
        init()
    }

    private fun init() {
        // delegate is a property initializer, so it is already set during construction, before
        // onCreate calls init.
        zxView?.setDelegate(delegate)
        ivBack?.setOnClickListener { onBackPressed() }
        // Negative top padding moves the preview and scan frame up by 100 pixels.
        zxView?.setPadding(0, -100, 0, 0)
        val btnFlashLight = findViewById<CheckBox>(R.id.cvFlashLight)
        btnFlashLight.setOnCheckedChangeListener { _, isChecked ->
            when (isChecked) {
                true -> zxView?.openFlashlight()
                else -> zxView?.closeFlashlight()
            }
        }
        // The preference is read twice: once to test for emptiness, then again to parse it into
        // UserStaff entries.
        if (!PrefsCache.getInstance().getString("Security").isNullOrEmpty()) {
            staff.addAll(GsonUtil.parseList(PrefsCache.getInstance().getString("Security"), UserStaff::class.java))
        }
        findViewById<Button>(R.id.btnInput).setOnClickListener { showInput() }
        val bundle = intent.extras
        // Any extras switch the screen to sign mode, with the sign title and a visible location
        // line. result is parsed from the "sign" extra here.
        if (bundle != null) {
            result = GsonUtil.fromJson(bundle.getString("sign"), SignDetail().javaClass) as SignDetail
            findViewById<TextView>(R.id.tvTile).txtRes(R.string.扫码签到)
            findViewById<TextView>(R.id.tvLocation).show(true)
        }
        // Location is requested before the camera starts, so coordinates have time to arrive
        // before a sign code can be posted.
        startLocation()
        zxView?.startCamera()
        zxView?.startSpotAndShowRect()
    }

    /**
     * Restarts spotting on the main looper after the given delay. Each call posts on a new
     * Handler, so overlapping calls each run startSpot.
     */
    private fun startScanAtTime(time: Long) {
        Handler(Looper.getMainLooper()).postDelayed(
            {
                zxView?.startSpot()
            },
            time
        )
    }

    /**
     * Same as the overload above with the delay fixed at one second. It is used by most failure
     * and cancel paths.
     */
    private fun startScanAtTime() {
        Handler(Looper.getMainLooper()).postDelayed(
            {
                zxView?.startSpot()
            },
            1000
        )
    }

    /**
     * Shows a manual code entry popup anchored under the back button.
     */
    private fun showInput() {
        val pop = PopWindowUtil.getInputSignCode(this, object : PopWindowUtil.StringResultListener {
            override fun onResult(content: String) {
                // The NATIVE_SIGN_CODE prefix is added so typed codes go through the same detection and
                // stripping as scanned sign codes.
                getCodeType(AppConfig.NATIVE_SIGN_CODE + content)
            }
        })
        pop.showAsDropDown(ivBack)
    }

    private val delegate = object : QRCodeView.Delegate {
        // Vibrates and stops spotting, so the same code is not reported again while it is handled.
        // The code is routed directly when no staff is cached, when the first entry's count
        // differs from the list size (for example count 2 with 3 entries), or when it is itself a
        // through code. Otherwise a cancellable notice is shown, and its OK button routes the
        // code.
        override fun onScanQRCodeSuccess(result: String) {
            openVibrate()
            zxView?.stopSpot()
            when {
                staff.isEmpty() -> {
                    getCodeType(result)
                }
                staff.first().count != staff.size -> {
                    getCodeType(result)
                }
                QRCodeType().detectCodeType(result) == QRCodeType.CodeType.THROUGH_CODE -> {
                    getCodeType(result)
                }
                else -> {
                    // The scanned code is passed as the notice's code, so pressing OK sends it to
                    // getCodeType. getCodeType does not consult staff, so the notice is not shown
                    // again.
                    showThroughCodeNotice(BitmapUtils().getDrawableWithBounds(this@ScanQRCodeActivity, R.mipmap.scan_warn), true, "出入码异常", "该二维码不是校园出入码，\n是否确认打开？", result)
                }
            }
            LogUtil.error("codeValue=$result")
        }

        override fun onScanQRCodeOpenCameraError() {
            LogUtil.info("扫描二维码==>:", "相机打开失败")
        }

        override fun onCameraAmbientBrightnessChanged(isDark: Boolean) {

        }
    }

    /**
     * Vibrates for 200 ms. Exceptions, such as a SecurityException when vibration is not
     * permitted, are caught so that routing the scan still goes on.
     */
    private fun openVibrate() {
        val vibrator = getSystemService(VIBRATOR_SERVICE) as Vibrator
        try {
            vibrator.vibrate(200)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Restarts camera, frame and spotting each time the screen becomes visible. It pairs with
     * onStop, which stops them and closes LocationHelper.
     */
    override fun onStart() {
        super.onStart()
        zxView?.startCamera()
        zxView?.showScanRect()
        zxView?.startSpot()
    }

    override fun onStop() {
        super.onStop()
        zxView?.stopSpot()
        zxView?.stopCamera()
        LocationHelper.close()
    }

    /**
     * Turns the flashlight off before the scanner view releases its resources.
     */
    override fun onDestroy() {
        super.onDestroy()
        zxView?.closeFlashlight()
        zxView?.onDestroy()
    }

    /**
     * Central dispatcher, called by the scan delegate, the manual input popup and the notice's OK
     * button. Branches that stay on this screen restart spotting themselves. Branches that open
     * another screen mostly finish this one.
     */
    private fun getCodeType(code: String) {
        LogUtil.error(code)
        val type = QRCodeType().detectCodeType(code)
        when (type) {
            QRCodeType.CodeType.HELP -> {
                // Nothing happens when no user is available.
                val user_2 = getUser_2()
                if (user_2!=null) {
                    if (helperUser.contains(user_2.id)) {
                        // The help info screen opens only when the API host equals one fixed host
                        // string and debug logging is off. In every other case the raw code is
                        // copied to the clipboard.
                        if (Api().gethost()=="https://www.edu-app.example" && !LogUtil.debug) {
                            val bundle = Bundle()
                            bundle.putString("code", code)
                            startActivity(UserHelpInfoActivity::class.java, bundle)
                        } else {
                            DeviceUtils.copyToClipboard(this, code)
                        }
                    }else{
                        showToast("未授权的操作")
                    }
                }
            }
            QRCodeType.CodeType.WebCode -> {
                // Any other web code is opened in WebActivity under the "url" key.
                if (code != downloadQrCode) {
                    val bundle = Bundle()
                    bundle.putString("url", code)
                    startActivity(WebActivity().javaClass, bundle)
                }
            }
            QRCodeType.CodeType.SignInCode -> {
                // The NATIVE_SIGN_CODE prefix is stripped; check expects only the JSON payload.
                check(code.replace(AppConfig.NATIVE_SIGN_CODE, ""))
            }
            // Book codes are resolved on the server before anything opens.
            QRCodeType.CodeType.BookCode -> {
                getQRCodeType(code)
            }
            QRCodeType.CodeType.THROUGH_CODE -> {
                // Through codes are only handled on devices with cached staff entries.
                if (staff.isEmpty()) {
                    showToast("无效二维码")
                    startScanAtTime()
                } else {
                    // checkThroughCode can throw, for example when field 4 is not a number and
                    // toLong fails. That case shows a notice without a cancel button and with an
                    // empty code, so OK only dismisses it.
                    try {
                        // The ACCESS prefix is stripped before splitting into fields.
                        checkThroughCode(code.replace(AppConfig.ACCESS, ""))
                    } catch (e: Exception) {
                        e.printStackTrace()
                        showThroughCodeNotice(BitmapUtils().getDrawableWithBounds(this, R.mipmap.scan_faile), false, "出入码异常", "请确认扫描对象是否为\n您所在学校的校园出入码", "")
                    }
                }
            }
            QRCodeType.CodeType.ISBN -> {
                // The whole ISBN string is passed on as the book id.
                startBookInfo(code)
            }
            QRCodeType.CodeType.TestAppletCode -> {
                startToApplet()
            }
            QRCodeType.CodeType.LoginCode -> {
                // The login prefix is stripped, and the bare value is both posted and passed to
                // the login screen.
                doScanLogin(code.replace(AppConfig.NATIVE_LOGIN_CODE, ""))
            }
            else -> {
                // Unrecognised codes are shown as a toast, and spotting resumes at once with no
                // delay.
                ToastUtils.showFormattedToast(code)
                zxView?.startSpot()
            }
        }
    }

    /**
     * Full-screen popup centred on the decor view. When showCancel is false, both the cancel text
     * and its container are hidden. Cancel dismisses and reschedules scanning. OK dismisses and
     * re-dispatches a non-empty code. Tapping the root view only dismisses.
     */
    private fun showThroughCodeNotice(icon: Drawable?, showCancel: Boolean, title: String, content: String, code: String) {
        val view = layoutInflater.inflate(R.layout.msg_dialog_layout, null)
        val btnCancel = view.findViewById<TextView>(R.id.tvCancel)
        val btnOk = view.findViewById<TextView>(R.id.tvOk)
        val tvTitle = view.findViewById<TextView>(R.id.tv_title)
        val tvContent = view.findViewById<TextView>(R.id.tv_content)
        val transpone = resources.getDrawable(R.drawable.transparent)
        val pop = PopupWindow(view, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT)
        if (!showCancel) {
            btnCancel.visibility = View.GONE
            view.findViewById<View>(R.id.btn_cancel).visibility = View.GONE
        }
        tvTitle.apply {
            text = title
            visibility = View.VISIBLE
            // setCompoundDrawables draws using the drawable's existing bounds, which is why icons
            // come from the helper that sets bounds.
            setCompoundDrawables(null, icon, null, null)
            setTextColor(Color.parseColor(AppConfig.colorTextSecondary))
        }
        tvContent.apply {
            text = content
            textSize = 14f
            setTextColor(Color.parseColor(AppConfig.colorRed))
        }
        btnCancel.setOnClickListener {
            pop.dismiss()
            startScanAtTime()
        }
        btnOk.setOnClickListener {
            pop.dismiss()
            if (code.isNotEmpty()) {
                getCodeType(code)
            }
        }
        view.setOnClickListener { pop.dismiss() }
        pop.setBackgroundDrawable(transpone)
        pop.isOutsideTouchable = false
        pop.showAtLocation(this@ScanQRCodeActivity.window.decorView, Gravity.CENTER, 0, 0)
    }

    /**
     * Confirmation popup for a through code of type "0". It lists the in/out record and any leave
     * and continuation details. Confirm posts the scan through doSanThrough, and cancel
     * reschedules scanning one second later.
     */
    private fun showDetail(att: AttendanceDetails) {
        val sbClass = StringBuilder()
        val view = this.layoutInflater.inflate(R.layout.pop_confirm_att_layout, null)
        val cancel = view.findViewById<TextView>(R.id.btnCancel)
        val ok = view.findViewById<TextView>(R.id.btnConfirm)
        val tvTitle = view.findViewById<TextView>(R.id.tvTitle)
        val content = view.findViewById<LinearLayout>(R.id.content)
        val pop = PopupWindow(view, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT)
        val background = resources.getDrawable(R.drawable.transparent)
        // Field 1 equal to "0" gives the exit prompt title; any other value gives the entry title.
        tvTitle.text = if (throughCode[1] == "0") "请确认出门信息" else "请确认进门信息"
        content.addView(createInOrOut2(att.accessRecordDTO))
        att.leaveDTO?.let {
            sbClass.append(it.universityName).append("-").append(it.facultyName).append("-").append(it.majorName).append("-").append(it.classesName)
            val fatherView = AttendanceRecordFatherView(this)
            fatherView.addChildView(getAttendanceView(it))
            fatherView.setDesc("请假详情")
            // The approval view is added only when the leave has approval entries.
            if (it.leaveApprovalDTOList.isNotEmpty()) {
                fatherView.addChildView(getOaView(att.leaveDTO, it.leaveApprovalDTOList))
            }
            fatherView.showList()
            content.addView(fatherView)
        }
        att.leaveContinueDTO?.let {
            val fatherView = AttendanceRecordFatherView(this)
            fatherView.addChildView(getAttendanceView(it))
            fatherView.setDesc("续假详情")
            val leave = att.leaveDTO
            // Continuation approvals are shown only when the original leave is present, because
            // getOaView stamps the self record with that leave's createTime.
            if (it.leaveApprovalDTOList.isNotEmpty() && leave != null) {
                fatherView.addChildView(getOaView(leave, it.leaveApprovalDTOList))
            }
            fatherView.showList()
            content.addView(fatherView)
        }
        cancel.setOnClickListener {
            startScanAtTime(1000)
            pop.dismiss()
        }
        ok.setOnClickListener {
            doSanThrough()
            pop.dismiss()
        }
        pop.setBackgroundDrawable(background)
        pop.isOutsideTouchable = false
        pop.showAtLocation(this@ScanQRCodeActivity.window.decorView, Gravity.CENTER, 0, 0)
    }

    /**
     * Sends the raw code as qrCodeValue. Null data, or the literal text "null", gives an
     * unknown-code toast and rescans. Otherwise the JSON must have source 4 before
     * courseRelationId is used to fetch content. A request failure finishes the screen.
     */
    private fun getQRCodeType(value: String) {
        showLoading(TAG)
        val arr = arrayListOf<Param>()
        arr.add(Param("qrCodeValue", value))
        OkHttpUtil.getInstance().requestAsyncGet(Api().GET_QR_CODE_TYPE, TAG, object : NetCallBack {
            override fun OnSuccess(result: BaseResp?) {
                if (result?.data == null || result.data == "null") {
                    startScanAtTime(1000)
                    ToastUtils.showResToast(R.string.未知二维码)
                } else {
                    // The null check just above makes the non-null assertion hold.
                    val jsonObj = JSONObject(result.data!!)
                    if (jsonObj.optInt("source") != 4) {
                        ToastUtils.showResToast(R.string.未知二维码)
                        startScanAtTime(1000)
                    } else {
                        getCodeContent(jsonObj.optString("courseRelationId"))
                    }
                }
                dismissLoading()
            }

            override fun OnFailed(msg: String?, code: Int) {
                ToastUtils.showFormattedToast(msg)
                dismissLoading()
                finish()
            }

        }, MyApplication.getInstance()?.token, arr)
    }

    /**
     * Appends the relation id to the work path. Success hands the raw data to the practice screen,
     * and failure rescans after a second.
     */
    private fun getCodeContent(value: String) {
        showLoading(TAG)
        OkHttpUtil.getInstance().requestAsyncGet(Api().GET_QR_CODE_WORK + value, TAG, object : NetCallBack {
            override fun OnSuccess(result: BaseResp?) {
                dismissLoading()
                startPractice(result?.data)
            }

            override fun OnFailed(msg: String?, code: Int) {
                ToastUtils.showFormattedToast(msg)
                dismissLoading()
                startScanAtTime(1000)
            }
        }, MyApplication.getInstance()?.token)

    }

    /**
     * The callback overwrites lat, lng and address on every fix and shows the address. The text is
     * set even when the location line is hidden outside sign mode.
     */
    private fun startLocation() {
        LocationHelper.start(this) { latitude: Double, longitude: Double, location: String ->
            lat = latitude
            lng = longitude
            address = location
            findViewById<TextView>(R.id.tvLocation).text = location
        }
    }

    /**
     * Validates a sign-in payload. Newlines and spaces are removed before parsing. Parse or field
     * errors land in the catch, which shows the invalid-code toast and rescans.
     */
    private fun check(code: String) {
        LogUtil.error("${code}----------->${code.length}----------->${code}")
        try {
            val signQRCode = GsonUtil.fromJson(code.replace("\n", "").replace(" ", ""), SignQRCode().javaClass) as SignQRCode
            val f = signQRCode.f
            // Local time is corrected by the app's stored offset, or by 0 when there is no app
            // instance. Every window check and the posted time use this corrected value.
            val currentTimeMillis = System.currentTimeMillis() + (MyApplication.getInstance()?.differenceTime2 ?: 0L)
            // A non-null but empty class list stops the sign-in with a no-class toast. A null list
            // skips this check and falls through to the class popup below.
            if(MyApplication.getInstance()?.userAllInfo?.userCollegeInfoDTO!=null){
                if (MyApplication.getInstance()?.userAllInfo?.userCollegeInfoDTO!!.isEmpty()) {
                    ToastUtils.showResToast(R.string.当前用户无班级归属)
                    startScanAtTime()
                    return
                }
            }
            var inClass = false
            signResult.signMode = 1
            signResult.signErrorType = "0"
            signResult.studentName = getUser_2()?.name
            // Field c is a comma list of class ids. For example, c "12,34" matches a user class
            // with id 34, and that class's names go into signResult.
            MyApplication.getInstance()?.userAllInfo?.userCollegeInfoDTO?.forEach { i ->
                if (signQRCode.c.split(",").contains(i.classId.toString())) {
                    signResult.className = i.className
                    signResult.facultyName = i.departmentName
                    inClass = true
                }
            }
            // When no class matches, the code's classes are looked up and offered in a popup
            // instead of signing in.
            if (!inClass) {
                startScanAtTime()
                getClass(signQRCode.c)
                return
            } else if (f >currentTimeMillis ||
                signQRCode.e * 1000L + f < currentTimeMillis ) {
                startScanAtTime()
                ToastUtils.showResToast(R.string.签到码已失效)
                dismissLoading()
            } else {
                // Batch id d and the corrected time go into the post. The result time fields are
                // filled after the call, for the offline result path.
                doSignIn(signQRCode.d, currentTimeMillis)
                signResult.studentSignTime=currentTimeMillis
                signResult.time=currentTimeMillis
            }
        } catch (e: Exception) {
            e.printStackTrace()
            ToastUtils.showResToast(R.string.无效签到码)
            startScanAtTime()
            dismissLoading()
        }
    }

    /**
     * Requires exactly seven '&'-separated fields. For example, "a&0&s&9&42&0&x" checks
     * universityId 9 against staff, and because field 5 is "0" it loads attendance details for
     * record 42. Any other field-5 value loads leave-school details instead.
     */
    private fun checkThroughCode(code: String) {
        throughCode.clear()
        throughCode.addAll(code.split("&"))
        if (throughCode.size != 7) {
            showToast("非法出入码")
            startScanAtTime()
        } else {
            val filter = staff.filter { it.universityId.toString() == throughCode[3] }
            if (filter.isEmpty()) {
                showThroughCodeNotice(BitmapUtils().getDrawableWithBounds(this, R.mipmap.scan_faile), false, "无效的二维码", "请确认扫描对象是否为\n您所在学校的校园出入码", "")
            } else {
                if (throughCode[5] == "0")
                    getDetailsObj(throughCode[4].toLong())
                else getLeaveSchoolObj(throughCode[4].toLong())
            }
        }
    }

    /**
     * Formats the details path with 0 and the record id. Success opens the confirmation popup
     * while spotting stays stopped, and failure toasts and rescans.
     */
    private fun getDetailsObj(id: Long) {
        showLoading(TAG)
        OkHttpUtil.getInstance().requestAsyncGet(String.format(Api().GET_STU_ATTENDANCE_DETAILS, 0, id), TAG, object : NetCallBack {
            override fun OnSuccess(result: BaseResp?) {
                val obj: AttendanceDetails = GsonUtil.fromJson(result?.data, AttendanceDetails().javaClass) as AttendanceDetails
                showDetail(obj)
                dismissLoading()
            }

            override fun OnFailed(msg: String?, code: Int) {
                ToastUtils.showFormattedToast(msg)
                startScanAtTime()
                dismissLoading()
            }

        }, MyApplication.getInstance()?.token)
    }

    /**
     * Success passes the raw response and the field list to the leave confirmation screen. This
     * screen is not finished, and scanning is rescheduled for when the user comes back.
     */
    private fun getLeaveSchoolObj(id: Long) {
        showLoading(TAG)
        OkHttpUtil.getInstance().requestAsyncGet(ThroughCodeApi.GET_DETAILS_WITH_LEAVE_CODE + id, TAG, object : NetCallBack {
            override fun OnSuccess(result: BaseResp?) {
                startScanAtTime()
                val bundle = Bundle()
                bundle.putString("leave", result?.data)
                bundle.putStringArrayList("code", throughCode)
                startActivity(ConfirmLeaveSchoolActivity::class.java, bundle)
                dismissLoading()
            }

            override fun OnFailed(msg: String?, code: Int) {
                ToastUtils.showFormattedToast(msg)
                startScanAtTime()
                dismissLoading()
            }
        }, MyApplication.getInstance()?.token)
    }

    /**
     * Posts fields 0, 1, 2, 3 and 5 of the through code, to the scan endpoint for type "0" and to
     * the leave endpoint otherwise. Response data longer than 4 characters opens the details
     * screen and finishes this one. Shorter data, such as "true", shows the failure dialog, and
     * null data does nothing.
     */
    private fun doSanThrough() {
        showLoading(TAG)
        val obj = JSONObject()
        obj.put("accessId", throughCode[0])
        obj.put("scanType", throughCode[1])
        obj.put("studentId", throughCode[2])
        obj.put("universityId", throughCode[3])
        obj.put("type", throughCode[5])
        OkHttpUtil.getInstance().requestPostJson(if (throughCode[5] == "0") ThroughCodeApi.SCAN_CODE else ThroughCodeApi.SCAN_LEAVE_CODE, TAG, object : NetCallBack {
            override fun OnSuccess(result: BaseResp?) {
                dismissLoading()
                result?.data?.apply {
                    if (this.length > 4) {
                        val bundle = Bundle()
                        bundle.putString("scan", this)
                        startActivity(ThroughCodeDetailsActivity::class.java, bundle)
                        finish()
                    } else {
                        showConfirmDlg(object : MessageDialog.ButtonClickListener {
                            override fun onClick(v: View?, flag: Int) {
                            }

                        }, "核准失败")
                    }
                }
            }

            // The failure message is appended to the dialog text, and scanning is rescheduled.
            override fun OnFailed(msg: String?, code: Int) {
                showConfirmDlg(object : MessageDialog.ButtonClickListener {
                    override fun onClick(v: View?, flag: Int) {
                    }

                }, "核准失败,"+msg)
                dismissLoading()
                startScanAtTime()
            }

        }, MyApplication.getInstance()?.token, obj.toString())
    }

    /**
     * Posts the code with scan set to 1 and empty state and token. Success opens the login screen
     * with the same code.
     */
    private fun doScanLogin(value: String) {
        showLoading(TAG, "正在识别...")
        val obj = JSONObject()
        obj.put("code", value)
        obj.put("state", "")
        obj.put("scan", 1)
        obj.put("token", "")
        OkHttpUtil.getInstance().requestPostJson(Api().POST_SCAN_LOGIN, TAG, object : NetCallBack {
            override fun OnSuccess(result: BaseResp?) {
                startLogin(value)
                dismissLoading()
            }

            override fun OnFailed(msg: String?, code: Int) {
                ToastUtils.showFormattedToast(msg)
                dismissLoading()
                startScanAtTime()
            }
        }, MyApplication.getInstance()?.token, obj.toString())
    }

    /**
     * Builds the sign request with an empty sign code and photo. The Long batch id is cut to Int
     * with toInt, so values beyond the Int range wrap.
     */
    private fun doSignIn(batchId: Long, time: Long) {
        showLoading(TAG)
        val param = StuSign()
        param.signBatchId = batchId.toInt()
        param.signMode = 1
        param.phoneMark = DeviceUtils.getDeviceId(this)
        param.signCode = ""
        param.latitude = lat
        param.longitude = lng
        param.position = address
        param.photoUrl = ""
        // The same corrected time is used for the post and for any local record, so both carry one
        // sign time.
        param.signOfflineDate=time
        OkHttpUtil.getInstance().requestPostJson(Api().SIGN_IN_OFFLINE_STU, TAG, object : NetCallBack {
            override fun OnSuccess(result: BaseResp?) {
                dismissLoading()
                go(result?.data)
            }

            override fun OnFailed(msg: String?, code: Int) {
                dismissLoading()
                // Codes 400 and 500 show the server message and rescan. Any other failure code
                // stores the request locally and opens the result screen in offline mode.
                if (code == 400 || code == 500) {
                    ToastUtils.showFormattedToast(msg)
                    startScanAtTime()
                } else {
                    writeToLocal(param)
                    setLocalInfo()
                }
            }
        }, MyApplication.getInstance()?.token, GsonUtil.toJson(param))
    }

    /**
     * Turns the comma list into a JSON int array, skipping empty pieces. For example, "12,,34"
     * becomes [12,34]. A non-numeric piece throws before the request is sent, and check's catch
     * then handles it.
     */
    private fun getClass(ids: String) {
        showLoading(TAG)
        val array = JSONArray()
        ids.split(",").forEach { if (it.isNotEmpty()) array.put(it.toInt()) }
        val obj = JSONObject()
        obj.put("ids", array)
        OkHttpUtil.getInstance().requestPostJson(Api().QUERY_CLASS_ID_TO_INFO, TAG, object : NetCallBack {
            override fun OnSuccess(result: BaseResp?) {
                val classRet = GsonUtil.parseList(result?.data, ResTeachClass.TeachClass().javaClass)
                showPop(classRet)
                dismissLoading()
            }

            override fun OnFailed(msg: String?, code: Int) {
                dismissLoading()
                ToastUtils.showFormattedToast(msg)
            }
        }, MyApplication.getInstance()?.token, obj.toString())
    }

    /**
     * Choosing position 0 opens the schools screen. Other positions do nothing here.
     */
    private fun showPop(arr: ArrayList<ResTeachClass.TeachClass>) {
        val pop = PopWindowUtil.getPopSignClass(this, arr, object : PopWindowUtil.PositionListener {
            override fun onResult(position: Int) {
                if (position == 0) {
                    startActivitys(SchoolsActivity().javaClass)
                }
            }
        })
        pop.showAtLocation(this@ScanQRCodeActivity.window.decorView, Gravity.CENTER, 0, 0)
    }

    /**
     * Shows the locally built signResult with offline set to true, then finishes.
     */
    private fun setLocalInfo() {
        val bundle = Bundle()
        bundle.putString("result", GsonUtil.toJson(signResult))
        bundle.putBoolean("offline", true)
        startActivity(StuSignResultActivity().javaClass, bundle)
        finish()
    }

    /**
     * Writes the request to the file log before storing it as a sign record through SignUtils.
     */
    private fun writeToLocal(param: StuSign) {
        FileLogger.getInstance().writeLog(
            "触发离线签到-----${GsonUtil.toJson(param)}", MyApplication.getInstance()?.applicationContext)
        SignUtils().insertSignRecord(param)
    }

    /**
     * Shows the server result with offline set to false. Unlike the offline path, this screen is
     * not finished, and the TAG entry is removed from the application.
     */
    private fun go(result: String?) {
        val bundle = Bundle()
        bundle.putString("result", result)
        bundle.putBoolean("offline", false)
        startActivity(StuSignResultActivity().javaClass, bundle)
        MyApplication.getInstance()?.removeObj(TAG)
    }

    /**
     * Passes the code string as book_id and finishes the scanner.
     */
    private fun startBookInfo(res: String?) {
        val bundle = Bundle()
        bundle.putString("book_id", res)
        startActivity(BookInfoActivity().javaClass, bundle)
        finish()
    }

    private fun startLogin(code: String) {
        val bundle = Bundle()
        bundle.putString("code", code)
        startActivity(ScanLoginActivity().javaClass, bundle)
        finish()
    }

    /**
     * Opens the work screen with type 3 and the fetched content, then finishes.
     */
    private fun startPractice(res: String?) {
        val bundle = Bundle()
        bundle.putString("content", res)
        bundle.putInt("type", 3)
        startActivity(WorkTestActivity().javaClass, bundle)
        finish()
    }

    /**
     * Finishes the scanner before launching the fixed page path.
     */
    private fun startToApplet() {
        finish()
        DeviceUtils.launchMiniProgram("sds/pages/index/index")
    }

    /**
     * Fetches version info with type 1 and passes the parsed Version on to checkVersion.
     */
    private fun getVersionInfo() {
        val request: OkHttpUtil = OkHttpUtil.getInstance()
        request.requestAsyncGet(Api().GET_VERSION, TAG, object : NetCallBack {
            override fun OnFailed(msg: String?, code: Int) {
                ToastUtils.showFormattedToast(msg)
            }

            override fun OnSuccess(result: BaseResp?) {
                val version = GsonUtil.fromJson(result?.data, Version().javaClass) as Version
                checkVersion(version)
            }
        }, MyApplication.getInstance()?.token, Param("type", 1))
    }

    private fun checkVersion(version: Version) {
        var localVersion = DeviceUtils.getVersionName(this)
        if (version.version == localVersion) {
            showMsg(version)
        } else {
            showMsg(version)
        }
    }

    /**
     * Flag 1 is the confirm button. It downloads when permission is held and requests it
     * otherwise. The dialog is dismissed for any button.
     */
    private fun showMsg(version: Version) {


        val dlg = MessageDialog.createWithTitle("提示信息", "该二维码是学习助手APP安装包，是否需要下载安装？")
        dlg.setOnMessageDialogListener(
            object : MessageDialog.ButtonClickListener {
                override fun onClick(v: View?, flag: Int) {
                    if (flag == 1) {
                        if (hasPermission()) {
                            doDownload(version)
                        } else {
                            requestPermission()
                        }
                    }
                    dlg.dismiss()
                }
            }
        )
        dlg.show(supportFragmentManager, TAG)
    }

    /**
     * The download dialog cannot be cancelled. The APK is saved under the app's APK directory with
     * a fixed file name.
     */
    private fun doDownload(version: Version) {
        val dlg = ApkDownloadDialog(this)
        dlg.setCancelable(false)
        dlg.setClickListener(object : ApkDownloadDialog.ButtonClickListener {
            override fun onClick(v: View, flag: Int) {

            }
        })
        dlg.addTask(version.url, DirManager.getApkPath() + File.separator + "edu-app.apk")
    }

    /**
     * Returns a vertical layout with one row for the exit and one for the entry, each added only
     * when its time is non-empty. A null record gives an empty layout. The time and name values
     * are highlighted in the text colour.
     */
    private fun createInOrOut2(record: StuThroughRecord?): View {
        val layout = LinearLayout(this)
        layout.orientation = LinearLayout.VERTICAL
        record?.let {
            if (!record.approvalOutTime.isNullOrEmpty()) {
                val outView = layoutInflater.inflate(R.layout.item_stu_through_record, null)
                val tvTitle = outView.findViewById<TextView>(R.id.tvTitle)
                val tvTime = outView.findViewById<TextView>(R.id.tvTime)
                val tvName = outView.findViewById<TextView>(R.id.tvName)
                tvTitle.text = "出门信息"
                tvTime.text = SpanStringUtils.setTextColor("出门时间：${record.approvalOutTime}", record.approvalOutTime.toString(), AppConfig.colorText)
                tvName.text = SpanStringUtils.setTextColor("扫码人员：${record.approvalOutName}", record.approvalOutName.toString(), AppConfig.colorText)
                layout.addView(outView)
            }
            if (!record.approvalInTime.isNullOrEmpty()) {
                val inView = layoutInflater.inflate(R.layout.item_stu_through_record, null)
                val tvTitle = inView.findViewById<TextView>(R.id.tvTitle)
                val tvTime = inView.findViewById<TextView>(R.id.tvTime)
                val tvName = inView.findViewById<TextView>(R.id.tvName)
                tvTitle.text = "进门信息"
                tvTime.text = SpanStringUtils.setTextColor("进门时间：${record.approvalInTime}", record.approvalInTime.toString(), AppConfig.colorText)
                tvName.text = SpanStringUtils.setTextColor("扫码人员：${record.approvalInName}", record.approvalInName.toString(), AppConfig.colorText)
                layout.addView(inView)
            }
        }

        return layout
    }

    /**
     * Leave variant, with the contact row hidden. Tapping an image opens the viewer at that
     * position.
     */
    private fun getAttendanceView(detail: AttendanceDetails.LeaveDTOBean): AttendanceDetail {
        val view = AttendanceDetail(this)
        view.setContactVisible(View.GONE)
        view.initDetail(detail)
        view.setOnImgClick { imgList, position ->
            showImgDialog(imgList, position)
        }
        return view
    }

    /**
     * Continuation variant, which leaves the contact row at its default visibility.
     */
    private fun getAttendanceView(detail: AttendanceDetails.LeaveContinueDTOBean): AttendanceDetail {
        val view = AttendanceDetail(this)
        view.initContinueDetail(detail)
        view.setOnImgClick { imgList, position ->
            showImgDialog(imgList, position)
        }
        return view
    }

    /**
     * Shows the approval list with setAllVisible hiding parts of it, and adds a self record dated
     * by the leave's createTime.
     */
    private fun getOaView(detail: AttendanceDetails.LeaveDTOBean, oa: List<AttendanceOa>): AttendanceOA {
        val view = AttendanceOA(this)
        view.setData(oa)
        view.setAllVisible(View.GONE)
        view.addSelfRecord(detail.createTime)
        view.setActivity(this)
        return view
    }

    /**
     * Opens the image viewer on the given list, starting at pos.
     */
    private fun showImgDialog(pic: ArrayList<String>, pos: Int) {
        ImgShowDialog.createWithListAndPosition(pic, pos).show(supportFragmentManager, TAG)
    }

    override fun onRestart() {
        super.onRestart()
    }
}
