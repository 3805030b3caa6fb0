package com.norroza.online.edu.service

import android.Manifest
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.norroza.online.edu.AppRun
import com.norroza.online.edu.AppRun.await
import com.norroza.online.edu.R
import com.norroza.online.edu.utils.FileUtil
import com.norroza.online.edu.view.activity.exam.ExamActivity
import com.norroza.online.edu.view.activity.exam.ExamListActivity
import com.norroza.online.edu.widget.NoticeMessageDialog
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

/** The paper kept while an exam is taken: ExamActivity binds ExamService, which keeps the answered paper until it is submitted. */
@RunWith(RobolectricTestRunner::class)
class ExamServiceTest {
    private lateinit var gateway: GatewayStandIn

    private val options = "[{\\\"key\\\":\\\"A\\\",\\\"val\\\":\\\"Two\\\"},{\\\"key\\\":\\\"B\\\",\\\"val\\\":\\\"Four\\\"}]"
    private fun question(id: Int, title: String) = "{\"id\":$id,\"type\":1,\"title\":\"$title\",\"content\":\"\",\"answer\":\"\",\"sanswer\":\"\"," +
        "\"explainText\":\"\",\"score\":5,\"options\":\"$options\"}"

    @Before
    fun setUp() {
        gateway = AppRun.gateway()
        AppRun.login(AppRun.STUDENT)
        shadowOf(AppRun.app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
        // AppRun hands every bind MainService's binder; ExamActivity binds ExamService, so it gets its own here
        val intent = Intent().setClass(AppRun.app, ExamService::class.java)
        val binder = Robolectric.buildService(ExamService::class.java).create().get().onBind(intent)
        shadowOf(AppRun.app).setComponentNameAndServiceForBindServiceForIntent(intent, intent.component, binder)
    }

    @After
    fun tearDown() = gateway.stop()

    @Test
    fun answeredPaperIsKeptWhenTheExamIsLeftAndDroppedOnceSubmitted() {
        gateway.answer("t-paper/paperinfo", "{\"hasNextPage\":false,\"list\":[{\"id\":31,\"classId\":\"3\",\"name\":\"Algebra midterm\",\"courseName\":\"Maths\"," +
            "\"startTime\":\"2020-01-01 08:00:00\",\"deadLine\":\"2099-01-01 10:00:00\",\"submit\":0,\"checked\":0}]}")
        gateway.answer("t/paper/server-time", "\"${System.currentTimeMillis()}\"")
        gateway.answer("t-paper/not-submit/31", "{\"tpaperDTO\":{\"id\":31,\"name\":\"Algebra midterm\",\"startTime\":\"2020-01-01 08:00:00\"," +
            "\"deadline\":\"2099-01-01 10:00:00\",\"time\":60},\"tpaperQuestionTypeRelationList\":[{\"title\":\"Single choice\",\"paperQuestionType\":1," +
            "\"tpaperQuestionList\":[],\"child\":[{\"paperQuestionType\":1,\"child\":[],\"tpaperQuestionList\":[${question(101, "1+1=?")},${question(102, "2+2=?")}]}]}]}")
        gateway.answer("t-paper/savepaper", "null")
        val list = AppRun.tile(AppRun.home(), 22) as ExamListActivity
        val page = list.supportFragmentManager.fragments.first { it.tag!!.endsWith(":0") }
        val rows = page.requireView().findViewById<RecyclerView>(R.id.rvWrongBook)
        AppRun.runUntil("the paper") { rows.adapter?.itemCount == 1 && rows.findViewHolderForAdapterPosition(0) != null }
        rows.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.rlItem).performClick()
        AppRun.runUntil("the exam instructions") { page.childFragmentManager.fragments.firstOrNull() is NoticeMessageDialog }
        (page.childFragmentManager.fragments.first() as NoticeMessageDialog).dialog!!.findViewById<View>(R.id.btn_confirm).performClick()
        AppRun.runUntil("the exam screen") { shadowOf(list).peekNextStartedActivity() != null }
        val started = shadowOf(list).nextStartedActivity
        val first = Robolectric.buildActivity(ExamActivity::class.java, started).setup()
        val questions = { exam: ExamActivity -> exam.findViewById<ViewGroup>(R.id.vpTest) }
        AppRun.runUntil("the first question") { questions(first.get()).childCount > 0 }
        questions(first.get()).findViewById<ViewGroup>(R.id.optionContainer).getChildAt(1).performClick()   // B: Four

        first.pause().stop().destroy()                                  // the app is closed during the exam
        assertTrue(FileUtil().getExamStr(AppRun.app, "exam").contains("\"answer\":\"B\""))
        gateway.requests.clear()
        val again = Robolectric.buildActivity(ExamActivity::class.java, started).setup().get()
        AppRun.runUntil("the kept paper") { questions(again).childCount > 0 }
        assertEquals("1、1+1=?", questions(again).findViewById<TextView>(R.id.tvTitle).text.toString())

        again.findViewById<View>(R.id.tvCommit).performClick()
        val confirm = shadowOf(AppRun.app).latestPopupWindow.contentView
        assertEquals("Total 2 questions, 1 answered, 1 unanswered", confirm.findViewById<TextView>(R.id.tvCtitle).text.toString())
        confirm.findViewById<View>(R.id.tvCommit).performClick()
        assertTrue(gateway.await("t-paper/savepaper").body.contains("\"answer\":\"B\""))
        assertTrue(gateway.requests.none { it.path.startsWith("t-paper/not-submit") })
        AppRun.runUntil("the paper to be dropped") { FileUtil().getExamStr(AppRun.app, "exam").isEmpty() }
    }
}
