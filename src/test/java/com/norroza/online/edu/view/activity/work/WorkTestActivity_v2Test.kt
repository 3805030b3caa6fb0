package com.norroza.online.edu.view.activity.work

import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.norroza.online.edu.AppRun
import com.norroza.online.edu.AppRun.await
import com.norroza.online.edu.R
import com.norroza.online.edu.view.activity.userinfo.PushCallActivity
import gateway.GatewayStandIn
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** A homework push (type 1) opens the current answer screen for that homework and the student's class. */
@RunWith(RobolectricTestRunner::class)
class WorkTestActivity_v2Test {
    private lateinit var gateway: GatewayStandIn

    @Before
    fun setUp() {
        gateway = AppRun.gateway()
        AppRun.login(AppRun.STUDENT)
    }

    @After
    fun tearDown() = gateway.stop()

    private fun plain(text: String): String =
        if (text.length > 1 && text[0].code <= 10 && text[1].code <= 10) text.substring(2).map { c -> c - (text[0] - text[1]) }.joinToString("") else text

    private fun texts(view: View): List<String> =
        if (view is ViewGroup) (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else listOfNotNull((view as? TextView)?.text?.toString())

    @Test
    fun homeworkPushOpensTheAnswerScreen() {
        gateway.answer("t/student/studentWorkInfo", """{"id":31,"name":"Fractions drill","workType":1,"deadline":"2026-12-20 18:00","datas":[
            {"id":501,"type":1,"title":"Half of 8?","options":"[{\"key\":\"A\",\"val\":\"3\"},{\"key\":\"B\",\"val\":\"4\"}]","answer":"","sanswer":"B"},
            {"id":502,"type":1,"title":"A third of 9?","options":"[{\"key\":\"A\",\"val\":\"3\"},{\"key\":\"B\",\"val\":\"6\"}]","answer":"","sanswer":"A"}]}""")
        AppRun.home()
        val push = Intent(Intent.ACTION_VIEW, Uri.parse("push://mmkt/open?data=" + Uri.encode("""{"type":"1","content":"31","classIdList":"[3]"}""")))
        push.setClassName(AppRun.app, PushCallActivity::class.java.name)
        Robolectric.buildActivity(PushCallActivity::class.java, push).setup()

        val started = shadowOf(AppRun.app).nextStartedActivity
        assertEquals(WorkTestActivity_v2::class.java.name, started.component!!.className)
        assertEquals(3, started.getIntExtra("classId", -1))
        val answer = AppRun.open(started) as WorkTestActivity_v2
        assertEquals("workId=31", plain(gateway.await("t/student/studentWorkInfo").query))
        AppRun.runUntil("the homework questions") { texts(answer.window.decorView).any { it.contains("Half of 8?") } }
        assertTrue(texts(answer.window.decorView).toString(), texts(answer.window.decorView).any { it.contains("2026-12-20 18:00") })
    }
}
