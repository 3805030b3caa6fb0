package com.norroza.online.edu.view.activity.sign

import android.Manifest
import android.content.Intent
import android.net.Uri
import android.widget.TextView
import com.norroza.online.edu.AppRun
import com.norroza.online.edu.AppRun.await
import com.norroza.online.edu.R
import com.norroza.online.edu.view.activity.userinfo.PushCallActivity
import gateway.GatewayStandIn
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** A sign started on the web is confirmed on the phone: push type 8 opens the confirm screen for its uuid. */
@RunWith(RobolectricTestRunner::class)
class TSignConfirmActivityTest {
    private lateinit var gateway: GatewayStandIn

    @Before
    fun setUp() {
        gateway = AppRun.gateway()
        AppRun.login(AppRun.TEACHER)
        shadowOf(AppRun.app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
    }

    @After
    fun tearDown() = gateway.stop()

    /** The push for web sign [uuid], tapped: the confirm screen, once the sign's state arrived. */
    private fun openPush(uuid: String): TSignConfirmActivity {
        AppRun.home()
        val push = Intent(Intent.ACTION_VIEW, Uri.parse("push://mmkt/open?data=" + Uri.encode("""{"type":"8","uuid":"$uuid"}""")))
        push.setClassName(AppRun.app, PushCallActivity::class.java.name)
        Robolectric.buildActivity(PushCallActivity::class.java, push).setup()
        val started = shadowOf(AppRun.app).nextStartedActivity
        assertEquals(TSignConfirmActivity::class.java.name, started.component!!.className)
        val confirm = AppRun.open(started) as TSignConfirmActivity
        assertEquals("uuid=$uuid", gateway.await("sign/start-sign/confirm").query)
        return confirm
    }

    @Test
    fun teacherConfirmsTheWebSign() {
        gateway.answer("sign/start-sign/confirm", """{"canceled":false}""")
        val confirm = openPush("u-77")
        val button = confirm.findViewById<TextView>(R.id.btnConfirm)
        AppRun.runUntil("the confirm text") { confirm.findViewById<TextView>(R.id.tvT).text.toString() == confirm.getString(R.string.web_sign_confirm) }
        assertTrue(button.isEnabled)
        button.performClick()
        AppRun.runUntil("the confirmation sent", stepMs = 500) { gateway.requests.any { it.method == "PUT" } }
        assertEquals("u-77", JSONObject(gateway.requests.first { it.method == "PUT" }.body).getString("uuid"))
        AppRun.runUntil("the screen closed") { confirm.isFinishing }
    }

    @Test
    fun aCancelledWebSignCannotBeConfirmedAndCancelSendsTheUuid() {
        gateway.answer("sign/start-sign/confirm", """{"canceled":true}""")
        val confirm = openPush("u-78")
        AppRun.runUntil("the failed text") { confirm.findViewById<TextView>(R.id.tvT).text.toString() == confirm.getString(R.string.web_sign_failed) }
        assertFalse(confirm.findViewById<TextView>(R.id.btnConfirm).isEnabled)
        confirm.findViewById<TextView>(R.id.btnCancel).performClick()
        AppRun.runUntil("the cancel sent") { gateway.requests.any { it.method == "DELETE" } }
        assertTrue(gateway.requests.first { it.method == "DELETE" }.let { it.query + it.body }.contains("uuid=u-78"))
        AppRun.runUntil("the cancelled toast", stepMs = 10) { AppRun.toast() == confirm.getString(R.string.签到已取消) }
    }
}
