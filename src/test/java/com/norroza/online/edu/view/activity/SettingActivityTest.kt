package com.norroza.online.edu.view.activity

import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.norroza.online.edu.AppRun
import com.norroza.online.edu.AppRun.await
import com.norroza.online.edu.R
import com.norroza.online.edu.base.MyApplication
import com.norroza.online.edu.view.activity.login_reg.LoginRegActivity
import com.norroza.online.edu.view.activity.userinfo.GetOTPActivity
import com.norroza.online.edu.view.activity.userinfo.LogoutAccountActivity
import com.norroza.online.edu.view.activity.userinfo.LogoutInfoActivity
import com.norroza.online.edu.view.activity.userinfo.ModifyPhoneActivity
import com.norroza.online.edu.view.activity.userinfo.ModifyWechatActivity
import com.norroza.online.edu.view.activity.userinfo.ReleaseWechatActivity
import com.norroza.online.edu.view.fragment.SelfFragment_v2
import gateway.GatewayStandIn
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import unnamed.PrefsCache
import android.view.View

/** Settings: Me tab → Settings, and the forms it opens. */
@RunWith(RobolectricTestRunner::class)
class SettingActivityTest {
    private lateinit var gateway: GatewayStandIn

    @Before
    fun setUp() {
        gateway = AppRun.gateway()
    }

    @After
    fun tearDown() = gateway.stop()

    /** Logs [user] in, opens the Me tab and taps Settings; SettingActivity once it read the ID card. */
    private fun settings(
        user: String = AppRun.STUDENT.replace("\"phone\":", "\"countryType\":\"86\",\"phone\":"),
        card: String = "110101********1234"
    ): SettingActivity {
        gateway.answer("user/routing/instructor-report/award/getIdCard", "\"$card\"")
        AppRun.login(user)
        val home = AppRun.home()
        home.findViewById<BottomNavigationView>(R.id.nav_view).selectedItemId = R.id.ng_self
        AppRun.runUntil("the Me tab", stepMs = 100) { AppRun.fragments(home).any { it is SelfFragment_v2 && it.view != null } }
        AppRun.fragments(home).first { it is SelfFragment_v2 }.requireView().findViewById<View>(R.id.tv_setting).performClick()
        val settings = AppRun.next(home) as SettingActivity
        gateway.await("user/routing/instructor-report/award/getIdCard")
        AppRun.runUntil("the ID card") { MyApplication.getInstance()!!.userInfo!!.card != null }
        return settings
    }

    private fun text(view: View, id: Int) = view.findViewById<TextView>(id).text.toString()

    /** Taps the confirm button of the message dialog on screen. */
    private fun confirmDialog(): String {
        AppRun.runUntil("a dialog") { AppRun.window(R.id.btn_confirm) != null }
        val dialog = AppRun.window(R.id.btn_confirm)!!
        val message = text(dialog, R.id.tv_content)
        dialog.findViewById<View>(R.id.btn_confirm).performClick()
        return message
    }

    @Test
    fun settingsShowTheAccountKeepTheChosenQualityAndClearTheCache() {
        java.io.File(AppRun.app.cacheDir, "video.part").writeBytes(ByteArray(300 * 1024))
        val settings = settings()
        assertEquals("300KB", text(settings.window.decorView, R.id.tvCache))
        assertEquals("+86 13812345678", text(settings.window.decorView, R.id.tvPhone))
        assertEquals("v9.9.9", text(settings.window.decorView, R.id.tvVersion))
        assertEquals(settings.getString(R.string.高清), text(settings.window.decorView, R.id.tvClarity))
        assertEquals(View.GONE, settings.findViewById<View>(R.id.rlLeave).visibility)

        val net = settings.findViewById<com.norroza.online.edu.widget.IOSSwitchView>(R.id.swNet)
        val auto = settings.findViewById<com.norroza.online.edu.widget.IOSSwitchView>(R.id.swAuto)
        net.performClick()
        auto.performClick()
        auto.performClick()
        assertEquals(listOf(true, false), listOf(net.isOpened, auto.isOpened))
        assertEquals(listOf(1, 0), listOf(PrefsCache.getInstance().getInt("net"), PrefsCache.getInstance().getInt("auto")))

        settings.findViewById<View>(R.id.rlClarity).performClick()
        val list = shadowOf(AppRun.app).latestPopupWindow.contentView.findViewById<ListView>(R.id.lvList)
        list.performItemClick(null, 3, 3)
        assertEquals(settings.getString(R.string.原画), text(settings.window.decorView, R.id.tvClarity))
        assertEquals(settings.getString(R.string.原画), PrefsCache.getInstance().getString("quality"))

        settings.findViewById<View>(R.id.tvCache).performClick()
        assertEquals(settings.getString(R.string.清空当前缓存msg), confirmDialog())
        AppRun.runMain(3100)
        assertEquals("0KB", text(settings.window.decorView, R.id.tvCache))

        settings.findViewById<View>(R.id.rlAboutUs).performClick()
        val about = AppRun.next(settings) as AboutActivity
        assertEquals("http://edu.example/appstatic/help/aboutUs.html", shadowOf(about.findViewById<android.webkit.WebView>(R.id.wbWebView)).lastLoadedUrl)
    }

    @Test
    fun teacherExportsTheCachedSignInsToTheDaysLog() {
        com.norroza.online.edu.api.bean.request.sign.SignUtils().insertTSign(
            com.norroza.online.edu.api.bean.request.check_work_attendance.TeacherSign(null, 8, 1, 30.5, 120.2, "Gate 2", "", "", 1765756800000))
        val settings = settings(AppRun.TEACHER)
        val leave = settings.findViewById<View>(R.id.rlLeave)
        assertEquals(View.VISIBLE, leave.visibility)
        leave.performClick()
        assertEquals("export success", AppRun.toast())
        val logs = java.io.File(com.norroza.online.edu.utils.DirManager.logPath).listFiles()!!.filter { it.name.endsWith(".log") }
        val log = unnamed.CommandCipher().unshiftChars(logs.joinToString("") { it.readText() }, 168)
        assertTrue(log, log.contains("teacher sign record\n[{\"id\":1,\"signTeacherId\":8,\"type\":1,\"latitude\":30.5,\"longitude\":120.2,\"location\":\"Gate 2\""))
    }

    @Test
    fun exitAsksFirstThenLeavesForTheLoginPage() {
        val settings = settings()
        settings.findViewById<View>(R.id.btnExit).performClick()
        assertEquals(settings.getString(R.string.exitAccountMsg), confirmDialog())
        assertEquals(LoginRegActivity::class.java.name, shadowOf(settings).nextStartedActivity.component!!.className)
        assertTrue(settings.isFinishing)
        assertEquals(null, MyApplication.getInstance()!!.userAllInfo)
    }

    private fun type(screen: android.app.Activity, id: Int, value: String) = screen.findViewById<EditText>(id).setText(value)

    @Test
    fun passwordChangeIsSentOnceAllFieldsAreFilledThenTheUserMustLogInAgain() {
        val settings = settings()
        settings.findViewById<View>(R.id.tv_modify).performClick()
        val pwd = AppRun.next(settings) as ModifyPwdActivity
        type(pwd, R.id.edt_pwd_old, "old-secret")
        type(pwd, R.id.edt_pwd, "new-secret")
        pwd.findViewById<View>(R.id.btn_commit).performClick()
        assertEquals(pwd.getString(R.string.passwordNotNull), AppRun.toast())

        gateway.answer("user/password", "null")
        type(pwd, R.id.edt_pwd2, " new-secret ")
        pwd.findViewById<View>(R.id.btn_commit).performClick()
        val sent = gateway.await("user/password")
        assertEquals("PUT", sent.method)
        assertEquals("{\"oldPassword\":\"old-secret\",\"password\":\"new-secret\"}", sent.body)
        AppRun.runUntil("the screen to close", stepMs = 200) { pwd.isFinishing }
        assertEquals(pwd.getString(R.string.modifyPasswordReLogin), AppRun.toast())
        assertEquals(null, MyApplication.getInstance()!!.userAllInfo)
        assertEquals(1, gateway.requests.count { it.path == "user/password" })
    }

    @Test
    fun newPhoneGetsACodeAndAfterTheChangeTheUserStartsAgainAtHome() {
        val settings = settings()
        settings.findViewById<View>(R.id.rlPhone).performClick()
        val phone = AppRun.next(settings) as ModifyPhoneActivity
        phone.findViewById<View>(R.id.btnSend).performClick()
        assertEquals(phone.getString(R.string.phoneErr), AppRun.toast())

        gateway.answer("user/routing/causer/phone-code", "null")
        gateway.answer("user/routing/causer/phone-update", "null")
        type(phone, R.id.edtPhone, "13900001111")
        phone.findViewById<View>(R.id.btnSend).performClick()
        assertEquals("phone=13900001111&countryType=86", gateway.await("user/routing/causer/phone-code").query)
        AppRun.runUntil("the countdown") { !phone.findViewById<View>(R.id.btnSend).isEnabled }
        assertEquals(phone.getString(R.string.sendSuccess), AppRun.toast())

        type(phone, R.id.edtCode, "123456")
        phone.findViewById<View>(R.id.btnSave).performClick()
        assertEquals("phone=13900001111&countryType=86&code=123456", gateway.await("user/routing/causer/phone-update").query)
        AppRun.runUntil("the confirmation") { AppRun.window(R.id.btSubmit) != null }
        AppRun.window(R.id.btSubmit)!!.findViewById<View>(R.id.btSubmit).performClick()
        val home = shadowOf(phone).nextStartedActivity
        assertEquals(HomeActivity::class.java.name, home.component!!.className)
        assertEquals("1", home.getStringExtra("login"))
        assertEquals(null, MyApplication.getInstance()!!.userAllInfo)
    }

    @Test
    fun boundWechatIsUnboundWithTheImageAndSmsCodes() {
        gateway.answer("get-nick", "\"Wx Sunny\"")
        gateway.answerRaw("check", 500)
        val settings = settings(AppRun.STUDENT.replace("\"phone\":", "\"wxBindSign\":1,\"phone\":"))
        assertEquals(settings.getString(R.string.isBind), text(settings.window.decorView, R.id.tvWehat))
        settings.findViewById<View>(R.id.rlWechat).performClick()
        val wechat = AppRun.next(settings) as ModifyWechatActivity
        assertEquals("phone=13812345678", gateway.await("get-nick").query)
        AppRun.runUntil("the WeChat nickname") { text(wechat.window.decorView, R.id.edtInput) == "Wx Sunny" }
        assertEquals(wechat.getString(R.string.解除绑定), text(wechat.window.decorView, R.id.btnSave))
        wechat.findViewById<View>(R.id.btnSave).performClick()
        val release = AppRun.next(wechat) as ReleaseWechatActivity
        assertEquals("13812345678", text(release.window.decorView, R.id.edt_phone))

        release.findViewById<View>(R.id.btn_resend).performClick()
        assertEquals(release.getString(R.string.请输入正确图形验证码), AppRun.toast())
        assertTrue(gateway.requests.none { it.path == "send-relieve" })

        gateway.answer("send-relieve", "null")
        type(release, R.id.edt_code, "ab12")
        release.findViewById<View>(R.id.btn_resend).performClick()
        assertTrue(gateway.await("send-relieve").query.endsWith("&phone=13812345678&countryType=86&checkCode=ab12"))

        gateway.answer("verify-wechat", "null")
        gateway.answer("relieve", "null", msg = "Unbound")
        type(release, R.id.edtCode, "654321")
        release.findViewById<View>(R.id.btn_submit).performClick()
        assertEquals("{\"code\":\"654321\",\"phone\":\"13812345678\",\"countryType\":\"86\"}", gateway.await("verify-wechat").body)
        assertEquals("phone=13812345678", gateway.await("relieve").query)
        AppRun.runUntil("the unbind page to close") { release.isFinishing }
        assertEquals("Unbound", AppRun.toast())
        assertEquals(0, MyApplication.getInstance()!!.userInfo!!.wxBindSign)
    }

    @Test
    fun boundWechatOpensTheUnbindPageWhenTheCheckAnswers() {
        gateway.answer("get-nick", "\"Wx Sunny\"")
        gateway.answer("check", "true")
        val settings = settings(AppRun.STUDENT.replace("\"phone\":", "\"wxBindSign\":1,\"phone\":"))
        settings.findViewById<View>(R.id.rlWechat).performClick()
        val wechat = AppRun.next(settings) as ModifyWechatActivity
        wechat.findViewById<View>(R.id.btnSave).performClick()
        assertEquals("phone=13812345678", gateway.await("check").query)
        assertTrue(AppRun.next(wechat) is ReleaseWechatActivity)
    }

    @Test
    fun unboundWechatIsBoundOnceWeChatGrantsTheAuthRequest() {
        gateway.answer("get-nick", "null", code = 500, msg = "No WeChat bound")
        gateway.answer("check", "false")
        gateway.answerRaw("/sns/oauth2/access_token", 200, "{\"access_token\":\"at-3\",\"openid\":\"open-3\",\"unionid\":\"union-3\"}")
        gateway.answer("bound-wechat", "null")
        gateway.answerRaw("/sns/userinfo", 200, "{\"nickname\":\"Wx Mei\",\"openid\":\"open-3\",\"unionid\":\"union-3\"}")
        gateway.answer("update-nick", "null")
        val settings = settings(AppRun.STUDENT.replace("\"phone\":", "\"wxBindSign\":0,\"phone\":"))
        assertEquals(settings.getString(R.string.notBind), text(settings.window.decorView, R.id.tvWehat))
        settings.findViewById<View>(R.id.rlWechat).performClick()
        val wechat = AppRun.next(settings) as ModifyWechatActivity
        gateway.await("get-nick")
        assertEquals(wechat.getString(R.string.绑定微信), text(wechat.window.decorView, R.id.btnSave))
        wechat.findViewById<View>(R.id.btnSave).performClick()
        assertEquals("phone=13812345678", gateway.await("check").query)
        AppRun.runUntil("the check's answer") { !org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing }

        // the app asked WeChat for an auth code (SendAuth); WeChat answers in the app's WXEntryActivity
        val entry = org.robolectric.Robolectric.buildActivity(com.norroza.online.edu.wxapi.WXEntryActivity::class.java).setup().get()
        entry.onResp(com.tencent.mm.opensdk.modelmsg.SendAuth.Resp().apply { errCode = 0; code = "wx-code-3" })
        assertTrue(gateway.await("/sns/oauth2/access_token").query.contains("code=wx-code-3"))
        val bound = gateway.await("bound-wechat")
        assertEquals("POST", bound.method)
        assertEquals("phone=13812345678&unionId=union-3&openId=open-3", bound.body)
        assertEquals("phone=13812345678&nickName=Wx Mei", gateway.await("update-nick").query)
        AppRun.runUntil("WeChat's page to close") { entry.isFinishing }
        assertEquals(1, MyApplication.getInstance()!!.userInfo!!.wxBindSign)

        gateway.requests.clear()
        wechat.onWindowFocusChanged(true)
        assertEquals(wechat.getString(R.string.解除绑定), text(wechat.window.decorView, R.id.btnSave))
        gateway.await("get-nick")
    }

    @Test
    fun boundAuthenticatorIsUnboundAfterTheSmsCodeIsChecked() {
        gateway.answer("otp/status", "{\"binded\":true,\"qrCode\":\"\",\"userId\":8}")
        val settings = settings(AppRun.TEACHER)
        settings.findViewById<View>(R.id.tvOTP).performClick()
        val otp = AppRun.next(settings) as GetOTPActivity
        gateway.await("otp/status")
        AppRun.runUntil("the binding state") { text(otp.window.decorView, R.id.tvStatus) == "Current status: Bound" }
        assertEquals(View.VISIBLE, otp.findViewById<View>(R.id.btnUnBind).visibility)
        assertEquals(View.GONE, otp.findViewById<View>(R.id.llUnbind).visibility)
        assertTrue(!otp.findViewById<View>(R.id.btnSave).isShown)

        otp.findViewById<View>(R.id.btnUnBind).performClick()
        AppRun.runUntil("the SMS dialog") { AppRun.window(R.id.bt_confirm) != null }
        val dialog = AppRun.window(R.id.bt_confirm)!!
        dialog.findViewById<View>(R.id.bt_confirm).performClick()
        assertEquals(otp.getString(R.string.hintCode), AppRun.toast())
        assertTrue(gateway.requests.none { it.path.startsWith("teacher-info-modification-apply/") })

        gateway.answer("teacher-info-modification-apply/getAllUserInfoValidCode", "null")
        gateway.answer("teacher-info-modification-apply/verifyUserInfoValidCode", "null")
        gateway.answer("otp/otp/deleteUserOtpKey", "null")
        dialog.findViewById<View>(R.id.tv_send).performClick()
        gateway.await("teacher-info-modification-apply/getAllUserInfoValidCode")
        AppRun.runUntil("the countdown") { text(dialog, R.id.tv_send).endsWith(otp.getString(R.string.doResend)) }
        dialog.findViewById<EditText>(R.id.code).setText("246810")
        dialog.findViewById<View>(R.id.bt_confirm).performClick()
        assertEquals("code=246810&role=otpRole", gateway.await("teacher-info-modification-apply/verifyUserInfoValidCode").query)
        gateway.await("otp/otp/deleteUserOtpKey")
        AppRun.runUntil("the page to close") { otp.isFinishing }
        assertEquals(otp.getString(R.string.unBindSuccess), AppRun.toast())
    }

    @Test
    fun theSmsDialogHighlightsItsTitleAndSendsACodeAgainOnceTheCountdownEnds() {
        gateway.answer("otp/status", "{\"binded\":true,\"qrCode\":\"\",\"userId\":8}")
        gateway.answer("teacher-info-modification-apply/getAllUserInfoValidCode", "null")
        val settings = settings(AppRun.TEACHER)
        settings.findViewById<View>(R.id.tvOTP).performClick()
        val otp = AppRun.next(settings) as GetOTPActivity
        AppRun.runUntil("the binding state") { text(otp.window.decorView, R.id.tvStatus) == "Current status: Bound" }
        otp.findViewById<View>(R.id.btnUnBind).performClick()
        AppRun.runUntil("the SMS dialog") { AppRun.window(R.id.bt_confirm) != null }
        val title = AppRun.window(R.id.bt_confirm)!!.findViewById<TextView>(R.id.tv_title).text as android.text.Spanned
        assertEquals(otp.getString(R.string.安全验证), title.toString())
        val span = title.getSpans(0, title.length, android.text.style.ForegroundColorSpan::class.java).single()
        assertEquals(0 to title.length, title.getSpanStart(span) to title.getSpanEnd(span))
        val dialog = AppRun.window(R.id.bt_confirm)!!
        dialog.findViewById<View>(R.id.tv_send).performClick()
        gateway.await("teacher-info-modification-apply/getAllUserInfoValidCode")
        AppRun.runUntil("the end of the countdown", stepMs = 1000) { text(dialog, R.id.tv_send) == otp.getString(R.string.resend) }
        dialog.findViewById<View>(R.id.tv_send).performClick()
        AppRun.runUntil("the second code") { gateway.requests.count { it.path == "teacher-info-modification-apply/getAllUserInfoValidCode" } == 2 }
        val left = { s: Int -> "$s" + otp.getString(R.string.doResend) }   // sent again while the label reads 0: one countdown, not two
        AppRun.runUntil("the last second", stepMs = 1000) { text(dialog, R.id.tv_send) == left(1) }
        AppRun.runUntil("zero", stepMs = 100) { text(dialog, R.id.tv_send) == left(0) }
        dialog.findViewById<View>(R.id.tv_send).performClick()
        AppRun.runUntil("the third countdown", stepMs = 0) { text(dialog, R.id.tv_send) == left(59) }
        AppRun.runMain(1000)
        assertEquals(left(58), text(dialog, R.id.tv_send))
    }

    @Test
    fun unboundAuthenticatorShowsTheQrCodeThatIsSavedBeforeLeaving() {
        shadowOf(AppRun.app).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val png = java.io.ByteArrayOutputStream().also { android.graphics.Bitmap.createBitmap(6, 6, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.PNG, 100, it) }
        val qr = android.util.Base64.encodeToString(png.toByteArray(), android.util.Base64.NO_WRAP)
        gateway.answer("otp/status", "{\"binded\":false,\"qrCode\":\"$qr\",\"userId\":8}")
        val settings = settings(AppRun.TEACHER)
        settings.findViewById<View>(R.id.tvOTP).performClick()
        val otp = AppRun.next(settings) as GetOTPActivity
        gateway.await("otp/status")
        AppRun.runUntil("the binding state") { text(otp.window.decorView, R.id.tvStatus) == "Current status: Not bound" }
        assertEquals(View.VISIBLE, otp.findViewById<View>(R.id.llUnbind).visibility)
        assertEquals(View.GONE, otp.findViewById<View>(R.id.btnUnBind).visibility)
        assertTrue(otp.findViewById<View>(R.id.btnSave).isShown)
        assertEquals(6, (otp.findViewById<android.widget.ImageView>(R.id.ivStep1).drawable as android.graphics.drawable.BitmapDrawable).bitmap.width)

        val back = otp.findViewById<com.norroza.online.edu.widget.CustomTitleBar>(R.id.cvTitle).leftImgView
        back.performClick()
        AppRun.runUntil("a dialog") { AppRun.window(R.id.btn_cancel) != null }
        val dialog = AppRun.window(R.id.btn_cancel)!!
        assertEquals("Not bound，确定直接退出？", text(dialog, R.id.tv_content))
        dialog.findViewById<View>(R.id.btn_cancel).performClick()
        assertTrue(!otp.isFinishing)

        // the picture's bytes go to the first row MediaStore makes (Robolectric has no MediaStore of its own)
        val picture = java.io.ByteArrayOutputStream()
        shadowOf(otp.contentResolver).registerOutputStream(android.net.Uri.parse("${android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI}/1"), picture)
        otp.findViewById<View>(R.id.btnSave).performClick()
        assertEquals(otp.getString(R.string.savedToPictures), AppRun.toast())
        assertTrue(picture.size() > 0)
        val saved = shadowOf(otp.contentResolver).insertStatements.single()
        assertEquals(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, saved.uri)
        assertTrue(saved.contentValues.getAsString(android.provider.MediaStore.Images.Media.DISPLAY_NAME).startsWith("EDU_"))
        back.performClick()
        assertTrue(otp.isFinishing)
        assertTrue(gateway.requests.none { it.path == "otp/otp/deleteUserOtpKey" })
    }

    @Test
    fun accountCancellationNeedsTheSmsCodeThenShowsTheGoodbyePage() {
        val settings = settings()
        settings.findViewById<View>(R.id.tvLogout).performClick()
        val cancel = AppRun.next(settings) as LogoutAccountActivity
        gateway.answer("sendCancelSmsCode", "null")
        cancel.findViewById<View>(R.id.btn_resend).performClick()
        assertEquals("POST", gateway.await("sendCancelSmsCode").method)
        AppRun.runUntil("the countdown") { !cancel.findViewById<View>(R.id.btn_resend).isEnabled }

        type(cancel, R.id.edt_pwd, "secret12")
        cancel.findViewById<View>(R.id.btn_commit).performClick()
        assertEquals(cancel.getString(R.string.hint_code), AppRun.toast())
        assertTrue(gateway.requests.none { it.path == "applyAccountCancel" })

        gateway.answer("applyAccountCancel", "null")
        type(cancel, R.id.edt_code, "135790")
        cancel.findViewById<View>(R.id.btn_commit).performClick()
        assertEquals("{\"password\":\"secret12\",\"smsCode\":\"135790\"}", gateway.await("applyAccountCancel").body)
        val done = AppRun.next(cancel, stepMs = 200) as LogoutInfoActivity
        assertEquals(View.VISIBLE, done.findViewById<View>(R.id.llResult).visibility)
        assertTrue(text(done.window.decorView, R.id.tvNotice).endsWith("Hope to see you again"))
        assertEquals(null, MyApplication.getInstance()!!.userAllInfo)
    }

    @Test
    fun facePhotoIsRefusedWhileTheIdCardIsMasked() {
        val settings = settings()
        gateway.requests.clear()
        settings.findViewById<View>(R.id.tvFace).performClick()
        assertEquals(settings.getString(R.string.身份信息异常), AppRun.toast())
        AppRun.runMain(300)
        assertTrue(gateway.requests.none { it.path == "studentHandBook/chooseUniversity" || it.path == "campus/campusList" })
    }

    @Test
    fun facePhotoAsksForTheCampusChecksTheSchoolThenIsTakenCroppedAndConfirmed() {
        shadowOf(AppRun.app).grantPermissions(android.Manifest.permission.CAMERA, android.Manifest.permission.RECORD_AUDIO)
        val settings = settings(card = "11010519491231002X")
        gateway.answer("studentHandBook/chooseUniversity", """[{"id":1,"name":"North College","abbreviation":"nc"}]""")
        gateway.answer("campus/campusList", """[{"id":31,"campusName":"East Campus"},{"id":32,"campusName":"West Campus"}]""")
        gateway.answer("university/getFaceRecognitionStatus", "true")
        gateway.requests.clear()
        settings.findViewById<View>(R.id.tvFace).performClick()
        assertEquals("universityId=1", gateway.await("campus/campusList").query)
        AppRun.runUntil("the campus list") { shadowOf(AppRun.app).latestPopupWindow?.contentView?.findViewById<android.widget.LinearLayout>(R.id.llContainer)?.childCount == 2 }
        val campuses = shadowOf(AppRun.app).latestPopupWindow.contentView.findViewById<android.widget.LinearLayout>(R.id.llContainer)
        assertEquals(listOf("North College-East Campus", "North College-West Campus"), (0..1).map { (campuses.getChildAt(it) as TextView).text.toString() })
        Thread.sleep(810) // the campus rows take no tap within 800 ms of the last one their listener took
        campuses.getChildAt(1).performClick()
        assertEquals("userId=7&universityId=1", gateway.await("university/getFaceRecognitionStatus").query)
        AppRun.runUntil("the camera") { shadowOf(settings).peekNextStartedActivity() != null }
        val started = shadowOf(settings).nextStartedActivityForResult
        assertEquals(com.norroza.online.edu.view.activity.camera.TakeCameraxActivity::class.java.name, started.intent.component!!.className)
        assertTrue(started.intent.getBooleanExtra("crop", false))
        // the front camera takes the picture on the shutter; its photo, stamped with the server time, is confirmed
        org.robolectric.shadows.ShadowCamera.addCameraInfo(0, android.hardware.Camera.CameraInfo().apply { facing = android.hardware.Camera.CameraInfo.CAMERA_FACING_FRONT })
        val camera = AppRun.open(started.intent)
        assertEquals(settings.getString(R.string.facePicToast), AppRun.toast())
        camera.findViewById<View>(R.id.ivTake).performClick()
        AppRun.runUntil("the photo") { camera.findViewById<View>(R.id.tvConfirm).visibility == View.VISIBLE }
        camera.findViewById<View>(R.id.tvConfirm).performClick()
        val path = shadowOf(camera).resultIntent.getStringExtra("path")!!
        assertTrue(path, path.endsWith("-mark.png") && java.io.File(path).exists()) // the watermarked copy
        shadowOf(settings).receiveResult(started.intent, android.app.Activity.RESULT_OK, shadowOf(camera).resultIntent)
        var crop: android.content.Intent? = null // receiveResult records the screen's own intent first
        AppRun.runUntil("the crop") { crop = shadowOf(settings).nextStartedActivityForResult?.intent?.takeIf { it.action == "com.android.camera.action.CROP" }; crop != null }
        assertTrue(crop!!.getParcelableExtra<android.net.Uri>(android.provider.MediaStore.EXTRA_OUTPUT).toString().endsWith("/" + java.io.File(path).name))
        shadowOf(settings).receiveResult(crop!!, android.app.Activity.RESULT_OK, android.content.Intent())
        val preview = shadowOf(AppRun.app).latestPopupWindow.contentView
        assertEquals(settings.getString(R.string.请确认头像是否清晰), text(preview, R.id.tvTitle))
        preview.findViewById<View>(R.id.confirmBtn).performClick() // saves the cropped photo as PNG over the file
        assertTrue(!shadowOf(AppRun.app).latestPopupWindow.isShowing)
        assertTrue(android.graphics.BitmapFactory.decodeFile(path) != null)
    }

    @Test
    fun longPressOnModifyPasswordOpensTheLogReaderWhichDecodesTheDaysLog() {
        val settings = settings()
        settings.findViewById<View>(R.id.tv_modify).performLongClick()
        val log = AppRun.next(settings) as com.norroza.online.edu.view.activity.help.ParseLogActivity
        val file = java.io.File(text(log.window.decorView, R.id.edtPath) + text(log.window.decorView, R.id.edtName))
        log.findViewById<View>(R.id.decode).performClick()
        assertEquals(file.path + " 不存在", AppRun.toast())

        file.parentFile!!.mkdirs()
        val line = unnamed.CommandCipher().shiftChars("GET user/userInfo 200", 168)
        file.writeText(line + "\n")
        log.findViewById<View>(R.id.decode).performClick()
        assertEquals("GET user/userInfo 200\n", text(log.window.decorView, R.id.content))
    }

    /** Opens the cache folder from the settings and its "download" folder; what lays out its rows and lists them. */
    private fun downloadFolderRows(settings: android.app.Activity): () -> List<View> {
        settings.findViewById<View>(R.id.rlCacheFolder).performClick()
        val folder = AppRun.next(settings) as com.norroza.online.edu.view.activity.cache_folder.CacheFolderActivity
        val list = folder.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.rvList)
        val rows = {
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST))
            list.layout(0, 0, 1080, list.measuredHeight)
            (0 until list.childCount).map { list.getChildAt(it) }
        }
        rows().first { text(it, R.id.tvName) == "download" }.findViewById<View>(R.id.rlItem).performClick()
        return rows
    }

    @Test
    fun logFileFromTheCacheFolderIsUploadedAndItsAddressCopiedForSupport() {
        gateway.answer("file/ossNew", """{"accessKeyId":"key","accessKeySecret":"secret","storageLocation":"oss-cn-hangzhou.aliyuncs.com",
            "bucketName":"files","bucketNameMmkt1":"logs","storageLocationMmkt1":"oss-cn-hangzhou.aliyuncs.com","dir":"img/"}""")
        val settings = settings()
        java.io.File(com.norroza.online.edu.utils.DirManager.downloadPath, "20261214.log").apply { parentFile!!.mkdirs(); writeText("GET user/userInfo 200\n") }
        AppRun.runUntil("MainService's upload settings") { MyApplication.getInstance()?.ossNewConfig != null }
        val rows = downloadFolderRows(settings)
        val log = rows().single()
        assertEquals("20261214.log\n22 B", text(log, R.id.tvName))
        log.findViewById<View>(R.id.rlItem).performClick()
        assertTrue(confirmDialog().contains("20261214.log"))

        AppRun.runUntil("the upload's notice", timeoutMs = 20_000) { AppRun.window(R.id.tv_content)?.let { text(it, R.id.tv_content).contains("剪贴板") } == true }
        val copied = (AppRun.app.getSystemService(android.content.Context.CLIPBOARD_SERVICE) as android.content.ClipboardManager).primaryClip!!.getItemAt(0).text.toString()
        assertTrue(copied, copied.startsWith("https://") && copied.contains("log/7_") && copied.endsWith(".log"))
    }

    @Test
    fun cancellingTheDeleteOfACachedFileKeepsIt() {
        val settings = settings()
        val file = java.io.File(com.norroza.online.edu.utils.DirManager.downloadPath, "notes.txt").apply { parentFile!!.mkdirs(); writeText("keep") }
        val rows = downloadFolderRows(settings)
        rows().single().findViewById<View>(R.id.tv_delete).performClick()
        AppRun.runUntil("a dialog") { AppRun.window(R.id.btn_cancel) != null }
        AppRun.window(R.id.btn_cancel)!!.findViewById<View>(R.id.btn_cancel).performClick()
        AppRun.runMain(100)
        assertTrue(file.exists())
        rows().single().findViewById<View>(R.id.tv_delete).performClick()
        confirmDialog()
        AppRun.runMain(100)
        assertFalse(file.exists())
    }
}
