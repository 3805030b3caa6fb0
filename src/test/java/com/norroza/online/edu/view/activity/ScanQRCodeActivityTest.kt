package com.norroza.online.edu.view.activity

import android.Manifest
import android.view.View
import android.widget.Button
import android.widget.TextView
import cn.bingoogolapple.qrcode.core.QRCodeView
import com.norroza.online.edu.AppRun
import com.norroza.online.edu.AppRun.await
import com.norroza.online.edu.R
import com.norroza.online.edu.base.MyApplication
import gateway.GatewayStandIn
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import unnamed.AppConfig

/** Scanning: the top row's Scan opens the scanner; what the camera decodes decides the next screen. */
@RunWith(RobolectricTestRunner::class)
class ScanQRCodeActivityTest {
    private lateinit var gateway: GatewayStandIn

    @Before
    fun setUp() {
        gateway = AppRun.gateway()
    }

    @After
    fun tearDown() = gateway.stop()

    /** A student opens the scanner from home. */
    private fun scanner(): ScanQRCodeActivity {
        AppRun.login(AppRun.STUDENT)
        shadowOf(AppRun.app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)
        val home = AppRun.home()
        home.findViewById<TextView>(R.id.tvS3).performClick()
        return AppRun.next(home) as ScanQRCodeActivity
    }

    /** The camera decodes [text] (the device's part, handed to the app's delegate). */
    private fun ScanQRCodeActivity.decodes(text: String) {
        val delegate = ScanQRCodeActivity::class.java.getDeclaredField("delegate").apply { isAccessible = true }.get(this) as QRCodeView.Delegate
        delegate.onScanQRCodeSuccess(text)
    }

    @Test
    fun webAddressAndBookNumberOpenTheirScreens() {
        val scanner = scanner()
        scanner.decodes("https://news.example/page")
        val web = AppRun.next(scanner)
        assertTrue(web is WebActivity)
        assertEquals("https://news.example/page", web.intent.getStringExtra("url"))
        scanner.decodes("978-7-111-21382-6")
        val book = AppRun.next(scanner)
        assertEquals(com.norroza.online.edu.view.activity.bookrack.BookInfoActivity::class.java, book.javaClass)
        assertEquals("978-7-111-21382-6", book.intent.getStringExtra("book_id"))
        assertTrue(scanner.isFinishing)
    }

    @Test
    fun signCodeSignsTheStudentIntoItsClassAndRefusesOtherClassesAndOldCodes() {
        gateway.answer("university/class-major-faulty-info-list-new", "[{\"id\":9,\"name\":\"Class B\"},{\"id\":10,\"name\":\"Class C\"}]")
        gateway.answer("sign-user/sign/offline", "{\"className\":\"Class A\",\"studentName\":\"Student One\",\"signErrorType\":\"0\",\"time\":1700000000000}")
        val scanner = scanner()
        val now = System.currentTimeMillis() + MyApplication.getInstance()!!.differenceTime2
        val code = { classes: String, made: Long -> AppConfig.NATIVE_SIGN_CODE + "{\"a\":1,\"c\":\"$classes\",\"d\":88,\"e\":60,\"f\":$made}" }

        scanner.decodes(code("9,10", now))                   // another class: the code's classes and the student's own
        assertEquals("[9,10]", JSONObject(gateway.await("university/class-major-faulty-info-list-new").body).getJSONArray("ids").toString())
        AppRun.runUntil("the classes") { AppRun.window(R.id.btConfirm) != null }
        val classes = AppRun.window(R.id.btConfirm)!!.findViewById<android.widget.LinearLayout>(R.id.ll)
        assertEquals(listOf("Class B", "Class C", "Class A"), ((1 until classes.childCount - 2) + (classes.childCount - 1))
            .map { (classes.getChildAt(it) as TextView).text.toString() })
        AppRun.window(R.id.btConfirm)!!.findViewById<View>(R.id.btConfirm).performClick()
        assertEquals(com.norroza.online.edu.view.activity.userinfo.SchoolsActivity::class.java, AppRun.next(scanner).javaClass)

        scanner.decodes(code("3", now - 120_000))            // the student's class, but made two minutes ago
        assertEquals(scanner.getString(R.string.签到码已失效), AppRun.toast())
        scanner.decodes(code("3", now))
        val sign = JSONObject(gateway.await("sign-user/sign/offline").body)
        assertEquals(listOf(88, 1), listOf(sign.getInt("signBatchId"), sign.getInt("signMode")))
        val result = AppRun.next(scanner)
        assertEquals(com.norroza.online.edu.view.activity.sign.StuSignResultActivity::class.java, result.javaClass)
        assertEquals("Class A", result.findViewById<TextView>(R.id.tvClass).text.toString())
        assertEquals(1, gateway.requests.count { it.path == "sign-user/sign/offline" })
    }

    @Test
    fun signCodeWhoseClassIdsOnlyContainTheStudentsClassIdDoesNotSignIn() {
        gateway.answer("university/class-major-faulty-info-list-new", "[{\"id\":13,\"name\":\"Class M\"},{\"id\":23,\"name\":\"Class W\"}]")
        val scanner = scanner()
        val now = System.currentTimeMillis() + MyApplication.getInstance()!!.differenceTime2
        scanner.decodes(AppConfig.NATIVE_SIGN_CODE + "{\"a\":1,\"c\":\"13,23\",\"d\":88,\"e\":60,\"f\":$now}")   // the student is in class 3
        assertEquals("[13,23]", JSONObject(gateway.await("university/class-major-faulty-info-list-new").body).getJSONArray("ids").toString())
        AppRun.runMain(300)
        assertTrue(gateway.requests.none { it.path == "sign-user/sign/offline" })
    }

    @Test
    fun webClientLoginCodeIsAuthorisedWithTheAccountsToken() {
        gateway.answer("login-authorization", "null")
        val scanner = scanner().apply { decodes("norroza://login?c-77") }
        assertEquals("c-77", JSONObject(gateway.await("login-authorization").body).getString("code"))
        val confirm = AppRun.next(scanner)
        assertTrue(confirm is ScanLoginActivity)
        gateway.requests.clear()

        confirm.findViewById<Button>(R.id.btnConfirm).performClick()
        val sent = JSONObject(gateway.await("login-authorization").body)
        assertEquals(1, sent.getInt("state"))
        assertEquals("tok-test", sent.getString("token"))
        assertEquals(7, sent.getInt("userId"))
        AppRun.runUntil("the page to close") { confirm.isFinishing }
    }

    @Test
    fun expiredLoginCodeTurnsTheConfirmationIntoRescan() {
        gateway.answer("login-authorization", "null")
        val scanner = scanner().apply { decodes("norroza://login?c-78") }
        gateway.await("login-authorization")
        val confirm = AppRun.next(scanner)
        gateway.answer("login-authorization", "null", code = 1001, msg = "Code expired")
        gateway.requests.clear()
        confirm.findViewById<View>(R.id.btnCancel).performClick()
        assertEquals(2, JSONObject(gateway.await("login-authorization").body).getInt("state"))
        AppRun.runUntil("the rescan button") { confirm.findViewById<Button>(R.id.btnConfirm).text == confirm.getString(R.string.重新扫描) }
        assertEquals(confirm.getString(R.string.二维码已失效), confirm.findViewById<TextView>(R.id.tvT).text.toString())
    }
}
