package com.norroza.online.edu.view.activity

import android.Manifest
import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import cn.bingoogolapple.qrcode.core.QRCodeView
import com.norroza.online.edu.AppRun
import com.norroza.online.edu.AppRun.await
import com.norroza.online.edu.R
import com.norroza.online.edu.view.fragment.home.HomeFragment_v2
import com.norroza.online.edu.widget.mRadioGroup
import gateway.GatewayStandIn
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** Practice from a book code: the student's Scan reads the code, the practice is answered and reported on the device. */
@RunWith(RobolectricTestRunner::class)
class WorkTestActivityTest {
    private lateinit var gateway: GatewayStandIn

    @Before
    fun setUp() {
        gateway = AppRun.gateway()
        AppRun.login(AppRun.STUDENT)
        shadowOf(AppRun.app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
    }

    @After
    fun tearDown() = gateway.stop()

    /** Query or body as sent, key characters taken off (the stand-in leaves it encoded when a key character is 10). */
    private fun plain(text: String): String =
        if (text.length > 1 && text[0].code <= 10 && text[1].code <= 10) text.substring(2).map { c -> c - (text[0] - text[1]) }.joinToString("") else text

    private fun texts(view: View): List<String> =
        if (view is ViewGroup) (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else listOfNotNull((view as? TextView)?.text?.toString())

    private fun <T : View> all(view: View, type: Class<T>): List<T> =
        (if (type.isInstance(view)) listOf(type.cast(view)!!) else emptyList()) +
            (if (view is ViewGroup) (0 until view.childCount).flatMap { all(view.getChildAt(it), type) } else emptyList())

    private fun toast(): String? = (ShadowToast.getLatestToast()?.view as? TextView)?.text?.toString()

    /** Home, Scan on the top row; the scanner reads [code] (the camera stand-in hands it to the screen's delegate). */
    private fun scan(code: String): ScanQRCodeActivity {
        val home = AppRun.home()
        AppRun.runUntil("the home tab") { AppRun.fragments(home).any { it is HomeFragment_v2 && it.view != null } }
        AppRun.fragments(home).first { it is HomeFragment_v2 }.requireView().findViewById<View>(R.id.tvS3).performClick()
        val scanner = AppRun.next(home) as ScanQRCodeActivity
        val zxView = all(scanner.window.decorView, QRCodeView::class.java).single()
        val delegate = QRCodeView::class.java.getDeclaredField("mDelegate").apply { isAccessible = true }.get(zxView) as QRCodeView.Delegate
        delegate.onScanQRCodeSuccess(code)
        return scanner
    }

    @Test
    fun bookCodePracticeIsAnsweredAndReported() {
        gateway.answer("qr_code/qrCode", """{"source":4,"courseRelationId":"77"}""")
        gateway.answer("qr_code/qrWork/77", """{"name":"Unit 3 practice","datas":[
            {"id":901,"type":1,"title":"2 + 2?","content":"","explainText":"","correctRate":"0","answer":"","sanswer":"B",
             "options":"[{\"key\":\"A\",\"val\":\"3\"},{\"key\":\"B\",\"val\":\"4\"}]"},
            {"id":902,"type":1,"title":"3 + 3?","content":"","explainText":"","correctRate":"0","answer":"","sanswer":"A",
             "options":"[{\"key\":\"A\",\"val\":\"6\"},{\"key\":\"B\",\"val\":\"5\"}]"}]}""")
        val scanner = scan("BOOK-3-UNIT")
        assertEquals("qrCodeValue=BOOK-3-UNIT", plain(gateway.await("qr_code/qrCode").query))
        val practice = AppRun.next(scanner) as WorkTestActivity
        AppRun.runUntil("the practice questions") { all(practice.window.decorView, mRadioGroup::class.java).size == 2 }
        assertTrue(texts(practice.window.decorView).contains("Unit 3 practice 1/2"))
        all(practice.window.decorView, mRadioGroup::class.java).first { q -> texts(q).any { it.contains("2 + 2?") } }
            .let { q -> all(q, CheckBox::class.java).first { it.text == "B" } }.performClick()
        all(practice.window.decorView, mRadioGroup::class.java).first { q -> texts(q).any { it.contains("3 + 3?") } }
            .let { q -> all(q, CheckBox::class.java).first { it.text == "B" } }.performClick()
        practice.findViewById<View>(R.id.tvCommit).performClick()
        shadowOf(AppRun.app).latestPopupWindow.contentView.findViewById<View>(R.id.tvConfirmCommit).performClick()

        val report = AppRun.next(practice) as PracticeResultActivity
        AppRun.runUntil("the report counts") { report.findViewById<TextView>(R.id.tvWrong).text.isNotEmpty() }
        assertEquals("1道", report.findViewById<TextView>(R.id.tvRight).text.toString())
        assertEquals("1道", report.findViewById<TextView>(R.id.tvWrong).text.toString())
        assertTrue(gateway.requests.none { it.path.startsWith("twork/practice/submit") || it.path == "t/student/submit" })
    }

    @Test
    fun codeOfAnotherKindShowsUnknownCodeAndLoadsNoPractice() {
        gateway.answer("qr_code/qrCode", """{"source":2,"courseRelationId":"77"}""")
        val scanner = scan("BOOK-VIDEO-9")
        gateway.await("qr_code/qrCode")
        AppRun.runUntil("the unknown-code toast") { toast() == AppRun.app.getString(R.string.未知二维码) }
        AppRun.runMain(300)
        assertTrue(gateway.requests.none { it.path.startsWith("qr_code/qrWork") })
        assertTrue(shadowOf(scanner).peekNextStartedActivity() == null)
    }
}
