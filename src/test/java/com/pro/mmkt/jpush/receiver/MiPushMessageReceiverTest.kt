package com.pro.mmkt.jpush.receiver

import com.norroza.online.edu.AppRun
import com.norroza.online.edu.view.activity.sign.TSignConfirmActivity
import com.norroza.online.edu.view.activity.userinfo.PushCallActivity
import com.norroza.online.edu.view.activity.work.WorkTestActivity_v2
import com.xiaomi.mipush.sdk.MiPushMessage
import gateway.GatewayStandIn
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Push entry: a notification's content opens PushCallActivity, which opens the screen for its type. */
@RunWith(RobolectricTestRunner::class)
class MiPushMessageReceiverTest {
    private lateinit var gateway: GatewayStandIn

    @Before
    fun setUp() {
        gateway = AppRun.gateway()
    }

    @After
    fun tearDown() = gateway.stop()

    /** Taps a push with [content], as the push SDK reports it; the screen that PushCallActivity then starts. */
    private fun push(content: String): android.content.Intent {
        val message = MiPushMessage().apply { extra = mapOf("content" to content) }
        MiPushMessageReceiver().onNotificationMessageClicked(AppRun.app, message)
        val sent = shadowOf(AppRun.app).nextStartedActivity
        val target = AppRun.app.packageManager.resolveActivity(sent, 0)!!.activityInfo.name
        assertEquals(PushCallActivity::class.java.name, target)
        sent.setClassName(AppRun.app, target)
        AppRun.open(sent)
        return shadowOf(AppRun.app).nextStartedActivity
    }

    @Test
    fun homeworkAndWebSignPushesOpenTheirScreens() {
        AppRun.login(AppRun.STUDENT)
        val next = push("{\"type\":\"1\",\"content\":\"42\",\"classIdList\":\"3\"}")
        assertEquals(WorkTestActivity_v2::class.java.name, next.component!!.className)
        assertEquals(42, next.getIntExtra("id", 0))
        assertEquals(3, next.getIntExtra("classId", 0))

        AppRun.login(AppRun.TEACHER)
        val sign = push("{\"type\":\"8\",\"uuid\":\"batch-9\"}")
        assertEquals(TSignConfirmActivity::class.java.name, sign.component!!.className)
        assertEquals("batch-9", sign.getStringExtra("uuid"))
    }

    @Test
    fun aPushThatOnlyArrivesOpensNothingUntilTapped() {
        AppRun.login(AppRun.STUDENT)
        MiPushMessageReceiver().onNotificationMessageArrived(AppRun.app, MiPushMessage().apply { extra = mapOf("content" to "{\"type\":\"1\",\"content\":\"42\"}") })
        assertNull(shadowOf(AppRun.app).nextStartedActivity)
    }
}
