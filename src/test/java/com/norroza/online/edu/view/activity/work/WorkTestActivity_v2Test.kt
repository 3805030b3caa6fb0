package com.norroza.online.edu.view.activity.work

import android.Manifest
import android.app.Activity
import android.content.Intent
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.norroza.online.edu.view.fragment.home.HomeFragment_v2
import com.norroza.online.edu.view.fragment.sign.NoticeWorkFragment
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

    private val work = """{"id":31,"name":"Fractions drill","workType":1,"deadline":"2026-12-20 18:00","datas":[
            {"id":501,"type":1,"title":"Half of 8?","options":"[{\"key\":\"A\",\"val\":\"3\"},{\"key\":\"B\",\"val\":\"4\"}]","answer":"","sanswer":"B"},
            {"id":502,"type":1,"title":"A third of 9?","options":"[{\"key\":\"A\",\"val\":\"3\"},{\"key\":\"B\",\"val\":\"6\"}]","answer":"","sanswer":"A"}]}"""

    /** Home, Notices, Homework reminders: the reminder rows. */
    private fun openHomeworkNotices(): Pair<Activity, RecyclerView> {
        gateway.answer("message/instationCount", """{"instationCount":3,"instationMsgTypeCountRespList":[
            {"type":2,"count":2,"lastMessageDTO":{"id":91,"type":2,"state":0,"content":"New homework: Fractions drill","pushTime":1765500000000}},
            {"type":1,"count":1,"lastMessageDTO":{"id":95,"type":1,"state":0,"content":"Maths starts at 8:00","pushTime":1765500000000}}]}""")
        gateway.answer("message/messageList", """{"hasNextPage":false,"list":[
            {"id":91,"type":2,"state":0,"content":"New homework: Fractions drill","pushTime":1765500000000,
             "contentData":"{\"id\":{\"id\":31,\"version\":1,\"classIdList\":\"[3]\"}}"},
            {"id":92,"type":2,"state":1,"content":"New homework: Reading log","pushTime":1765400000000,
             "contentData":"{\"id\":{\"id\":32,\"version\":0,\"classIdList\":\"[3]\"}}"}]}""")
        gateway.answer("message/read-message", "null")
        val home = AppRun.home()
        AppRun.runUntil("the home tab") { AppRun.fragments(home).any { it is HomeFragment_v2 && it.view != null } }
        AppRun.fragments(home).first { it is HomeFragment_v2 }.requireView().findViewById<View>(R.id.tvNotice).performClick()
        val notices = AppRun.next(home)
        val types = notices.findViewById<RecyclerView>(R.id.rvList)
        AppRun.runUntil("the notice types") { (types.adapter?.itemCount ?: 0) > 1 }
        laidOut(types)
        (0 until types.adapter!!.itemCount).map { types.findViewHolderForAdapterPosition(it)!!.itemView }
            .first { texts(it).any { t -> t.contains("Fractions drill") } }.findViewById<View>(R.id.rlItem).performClick()
        val reminders = AppRun.next(notices) as FragmentActivity
        val fragment = AppRun.fragments(reminders).filterIsInstance<NoticeWorkFragment>().single()
        var list: RecyclerView? = null
        AppRun.runUntil("the homework reminders") {
            list = fragment.view?.findViewById(R.id.rvWrongBook)
            (list?.adapter?.itemCount ?: 0) > 1
        }
        return reminders to laidOut(list!!)
    }

    private fun laidOut(list: RecyclerView): RecyclerView = list.apply {
        measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST))
        layout(0, 0, 1080, measuredHeight)
    }

    @Test
    fun homeworkReminderOpensTheAnswerScreenWhenNotYetAnswered() {
        gateway.answer("t/student/workResultExist", "\"0\"")
        gateway.answer("t/student/getState", "\"1\"")
        gateway.answer("t/student/studentWorkInfo", work)
        shadowOf(AppRun.app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
        val (reminders, list) = openHomeworkNotices()
        assertTrue(texts(list.findViewHolderForAdapterPosition(1)!!.itemView).toString(), texts(list.findViewHolderForAdapterPosition(1)!!.itemView).any { it.contains("Reading log") })
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        assertTrue(plain(gateway.await("message/read-message").body).contains("\"messageId\":91"))
        assertEquals("workId=31", plain(gateway.await("t/student/workResultExist").query))
        assertEquals("workId=31", plain(gateway.await("t/student/getState").query))
        val answer = AppRun.next(reminders) as WorkTestActivity_v2
        assertEquals(3, answer.intent.getIntExtra("classId", -1))
        AppRun.runUntil("the homework questions") { texts(answer.window.decorView).any { it.contains("Half of 8?") } }
    }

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
        // While the student answers, no question shows its correct answer; the last question's button reads Submit.
        val tvAnswers = answer.window.decorView.findViewById<ViewGroup>(R.id.vpTest).let { vp -> (0 until vp.childCount).map { vp.getChildAt(it).findViewById<View>(R.id.tvAnswer) } }
        assertTrue(tvAnswers.isNotEmpty() && tvAnswers.none { it.isShown })
        answer.findViewById<androidx.viewpager.widget.ViewPager>(R.id.vpTest).currentItem = 1
        AppRun.runMain(50)
        assertEquals("Submit", answer.findViewById<TextView>(R.id.tCommit).text.toString())
    }
}
