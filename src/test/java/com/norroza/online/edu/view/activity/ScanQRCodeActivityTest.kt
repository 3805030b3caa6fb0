package com.norroza.online.edu.view.activity

import android.Manifest
import android.view.View
import android.widget.Button
import android.widget.TextView
import cn.bingoogolapple.qrcode.core.QRCodeView
import com.norroza.online.edu.AppRun
import com.norroza.online.edu.AppRun.await
import com.norroza.online.edu.R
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

/** Scanning (J03.21, J03.22): the top row's Scan opens the scanner; what the camera decodes decides the next screen. */
@RunWith(RobolectricTestRunner::class)
class ScanQRCodeActivityTest {
    private lateinit var gateway: GatewayStandIn

    @Before
    fun setUp() {
        gateway = AppRun.gateway()
    }

    @After
    fun tearDown() = gateway.stop()

    /** A student opens the scanner from home and the camera decodes [text] (the device's part, handed to the app's delegate). */
    private fun scan(text: String): ScanQRCodeActivity {
        AppRun.login(AppRun.STUDENT)
        shadowOf(AppRun.app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)
        val home = AppRun.home()
        home.findViewById<TextView>(R.id.tvS3).performClick()
        val scanner = AppRun.next(home) as ScanQRCodeActivity
        val delegate = ScanQRCodeActivity::class.java.getDeclaredField("delegate").apply { isAccessible = true }.get(scanner) as QRCodeView.Delegate
        delegate.onScanQRCodeSuccess(text)
        return scanner
    }

    @Test
    fun webAddressOpensInTheWebScreen() {
        val scanner = scan("https://news.example/page")
        val web = AppRun.next(scanner)
        assertTrue(web is WebActivity)
        assertEquals("https://news.example/page", web.intent.getStringExtra("url"))
    }

    @Test
    fun webClientLoginCodeIsAuthorisedWithTheAccountsToken() {
        gateway.answer("login-authorization", "null")
        val scanner = scan("norroza://login?c-77")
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
        val scanner = scan("norroza://login?c-78")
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
