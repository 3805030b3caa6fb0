package com.norroza.online.edu.view.activity.questionnaire

import android.app.Activity
import android.view.View
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.norroza.online.edu.AppRun
import com.norroza.online.edu.AppRun.await
import com.norroza.online.edu.R
import com.norroza.online.edu.view.fragment.questionnaire.NoticeQuestionnaireFragment
import com.norroza.online.edu.view.fragment.questionnaire.QuestionnaireRecordFragment
import gateway.GatewayStandIn
import org.robolectric.Shadows.shadowOf
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Questionnaires: fill one in from tile 57, its history, a questionnaire notice. */
@RunWith(RobolectricTestRunner::class)
class QuestionnaireManageActivityTest {
    private lateinit var gateway: GatewayStandIn

    @Before
    fun setUp() {
        gateway = AppRun.gateway()
        AppRun.login(AppRun.STUDENT)
    }

    @After
    fun tearDown() = gateway.stop()

    private fun row(list: RecyclerView, pos: Int): View {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST))
        list.layout(0, 0, 1080, list.measuredHeight)
        return list.findViewHolderForAdapterPosition(pos)!!.itemView
    }

    private fun text(view: View, id: Int) = view.findViewById<TextView>(id).text.toString()
    private fun text(screen: Activity, id: Int) = text(screen.window.decorView, id)

    @Test
    fun studentFillsInAQuestionnaire() {
        gateway.answer("questionnaireUserResult/getAllUniversityName", SCHOOLS)
        gateway.answer("questionnaire/getNotWriteQuestionnaireList", TODO)
        gateway.answer("questionnaire/getQuestionnaireState", "\"2\"")
        gateway.answer("questionnaireUserResult/notWrite/5/11", PAPER)
        gateway.answer("questionnaire/writeQuestionnaire", "true")
        val manage = AppRun.tile(AppRun.home(), 57)
        val list = manage.findViewById<RecyclerView>(R.id.rvList)
        AppRun.runUntil("the questionnaires") { list.adapter?.itemCount == 2 }
        assertEquals("pageSize=10&pageNum=1&universityId=1", gateway.await("questionnaire/getNotWriteQuestionnaireList").query)
        assertEquals("North College", text(manage, R.id.tvSelect))
        assertEquals("Canteen survey", text(row(list, 0), R.id.tvTitle))
        row(list, 0).performClick()
        val details = AppRun.next(manage)
        val questions = details.findViewById<RecyclerView>(R.id.rvList)
        AppRun.runUntil("the questions") { questions.adapter?.itemCount == 2 }
        assertEquals("Canteen survey", text(details, R.id.tvTitle))
        assertEquals("0/2", text(details, R.id.tvPro))

        details.findViewById<View>(R.id.tvCommit).performClick()
        assertEquals("The questionnaire is not complete", AppRun.toast())
        AppRun.runMain(100)
        assertEquals(0, gateway.requests.count { it.path == "questionnaire/writeQuestionnaire" })

        for (pos in 0..1) row(questions, pos).findViewById<LinearLayout>(R.id.llItem).findViewById<RadioButton>(pos).performClick()
        assertEquals("2/2", text(details, R.id.tvPro))
        Thread.sleep(850) // the commit button takes one tap in 800 ms (wall clock)
        details.findViewById<View>(R.id.tvCommit).performClick()
        assertEquals("{\"id\":5,\"questionnaireType\":0,\"instructorId\":9,\"endTime\":\"2026-12-20\",\"questionnaireProblemResultDTOS\":[" +
            "{\"questionnaireProblemId\":51,\"questionnaireId\":5,\"userAnswer\":\"A\",\"score\":5}," +
            "{\"questionnaireProblemId\":52,\"questionnaireId\":5,\"userAnswer\":\"B\",\"score\":5}]}",
            gateway.await("questionnaire/writeQuestionnaire").body)
        AppRun.runUntil("the answer") { AppRun.toast() == "Questionnaire submitted" }
        assertEquals(false, details.findViewById<View>(R.id.tvCommit).isEnabled)
    }

    @Test
    fun studentReviewsFilledAndOverdueQuestionnaires() {
        gateway.answer("questionnaireUserResult/getAllUniversityName", SCHOOLS)
        gateway.answer("questionnaire/getNotWriteQuestionnaireList", "{\"total\":0,\"list\":[]}")
        gateway.answer("questionnaire/getHistoryQuestionnaireList", DONE)
        gateway.answer("questionnaire/getQuestionnaireState", "\"1\"")
        gateway.answer("questionnaire/writeResultStateQuestionnaire", RESULT)
        val manage = AppRun.tile(AppRun.home(), 57)
        AppRun.runUntil("the empty list") { manage.findViewById<RecyclerView>(R.id.rvList).adapter != null }
        manage.findViewById<View>(R.id.titlebar_txt_right).performClick()
        val history = AppRun.next(manage) as FragmentActivity
        val filled = gateway.await("questionnaire/getHistoryQuestionnaireList")
        assertEquals("pageNum=1&pageSize=10&userId=7&universityId=1&writeState=1", filled.query)
        val tab = AppRun.fragments(history).filterIsInstance<QuestionnaireRecordFragment>()[0]
        val list = tab.requireView().findViewById<RecyclerView>(R.id.rvWrongBook)
        AppRun.runUntil("the filled questionnaires") { list.adapter?.itemCount == 2 }
        assertEquals("Dorm survey", text(row(list, 1), R.id.tvTitle))
        row(list, 1).performClick()
        val details = AppRun.next(history)
        val answers = details.findViewById<RecyclerView>(R.id.rvList)
        AppRun.runUntil("the answers") { answers.adapter?.itemCount == 2 }
        assertEquals("questionnaireUserResultId=12", gateway.await("questionnaire/writeResultStateQuestionnaire").query)
        assertEquals(listOf("Dorm survey", "Filled in"), listOf(text(details, R.id.tvTitle), text(details, R.id.tvStatus)))
        val chosen = row(answers, 0).findViewById<RadioButton>(1)
        assertEquals(listOf(true, false), listOf(chosen.isChecked, chosen.isEnabled))

        history.findViewById<RadioButton>(R.id.rd2).performClick()
        AppRun.runUntil("the overdue page asked for") { gateway.requests.any { it.query.endsWith("writeState=3") } }
    }

    @Test
    fun studentOpensAQuestionnaireFromItsNoticeUnlessWithdrawn() {
        fun notice(id: Int, paper: Int, result: Int, name: String) = "{\"id\":$id,\"type\":15,\"state\":0,\"content\":\"Please fill in id by due\",\"pushTime\":1765000000000," +
            "\"contentData\":" + JSONObject.quote("{\"id\":\"{\\\"id\\\":$paper,\\\"name\\\":\\\"$name\\\"}\",\"questionnaireUserResultId\":\"{\\\"id\\\":$result}\",\"due\":\"{\\\"name\\\":\\\"Monday\\\"}\"}") + "}"
        gateway.answer("message/instationCount", "{\"instationCount\":2,\"instationMsgTypeCountRespList\":[{\"type\":15,\"count\":2}]}")
        gateway.answer("message/messageList", "{\"hasNextPage\":false,\"list\":[${notice(1, 5, 11, "Canteen survey")},${notice(2, 6, 12, "Dorm survey")}]}")
        gateway.answer("message/read-message", "true")
        gateway.answer("questionnaire/getQuestionnaireState", "\"4\"")
        val home = AppRun.home()
        home.findViewById<TextView>(R.id.tvNotice).performClick()
        val centre = AppRun.next(home)
        val categories = centre.findViewById<RecyclerView>(R.id.rvList)
        AppRun.runUntil("the questionnaire category") { categories.adapter?.itemCount == 1 }
        row(categories, 0).findViewById<View>(R.id.rlItem).performClick()
        val notices = AppRun.next(centre) as FragmentActivity
        assertEquals("type=15&pageNum=1", gateway.await("message/messageList").query)
        val page = AppRun.fragments(notices).filterIsInstance<NoticeQuestionnaireFragment>().single()
        val list = page.requireView().findViewById<RecyclerView>(R.id.rvWrongBook)
        AppRun.runUntil("the notices") { list.adapter?.itemCount == 2 }
        assertEquals("Please fill in Dorm survey by Monday", text(row(list, 1), R.id.tvContent2))

        row(list, 0).performClick() // withdrawn: the code's own message, no screen
        assertEquals("id=5&questionnaireUserResultId=11", gateway.await("questionnaire/getQuestionnaireState").query)
        AppRun.runUntil("the withdrawn message") { AppRun.toast() == "该问卷已被撤回" }
        assertEquals(null, shadowOf(notices).peekNextStartedActivity())

        gateway.answer("questionnaire/getQuestionnaireState", "\"2\"")
        gateway.answer("questionnaireUserResult/notWrite/6/12", PAPER)
        row(list, 1).performClick()
        val details = AppRun.next(notices)
        AppRun.runUntil("the questions") { details.findViewById<RecyclerView>(R.id.rvList).adapter?.itemCount == 2 }
        assertEquals("{\"messageId\":2,\"messageType\":15,\"readType\":\"2\"}", gateway.requests.last { it.path == "message/read-message" }.body)
    }

    companion object {
        /** Two options, A Yes and B No, as the options text inside a question's JSON. */
        const val OPTIONS = "[{\\\"key\\\":\\\"A\\\",\\\"val\\\":\\\"Yes\\\"},{\\\"key\\\":\\\"B\\\",\\\"val\\\":\\\"No\\\"}]"
        const val SCHOOLS = "[{\"id\":1,\"name\":\"North College\"},{\"id\":2,\"name\":\"South College\"}]"
        const val TODO = "{\"total\":2,\"list\":[" +
            "{\"id\":5,\"questionnaireUserResultId\":11,\"name\":\"Canteen survey\",\"startTime\":\"2026-12-01\",\"endTime\":\"2026-12-20\",\"writeState\":2}," +
            "{\"id\":6,\"questionnaireUserResultId\":12,\"name\":\"Dorm survey\",\"startTime\":\"2026-12-02\",\"endTime\":\"2026-12-21\",\"writeState\":2}]}"
        const val PAPER = "{\"id\":5,\"name\":\"Canteen survey\",\"description\":\"Tell us about lunch\",\"questionnaireType\":0,\"instructorId\":9," +
            "\"endTime\":\"2026-12-20\",\"questionnaireProblemDTOS\":[" +
            "{\"id\":51,\"title\":\"Is lunch warm?\",\"score\":5,\"options\":\"$OPTIONS\"}," +
            "{\"id\":52,\"title\":\"Is it cheap?\",\"score\":5,\"options\":\"$OPTIONS\"}]}"
        const val DONE = "{\"total\":2,\"list\":[" +
            "{\"id\":5,\"questionnaireUserResultId\":11,\"name\":\"Canteen survey\",\"commitTime\":\"2026-12-03\",\"writeState\":1}," +
            "{\"id\":6,\"questionnaireUserResultId\":12,\"name\":\"Dorm survey\",\"commitTime\":\"2026-12-04\",\"writeState\":1}]}"
        const val RESULT = "{\"id\":12,\"writeState\":1,\"questionPaperDTO\":{\"id\":6,\"name\":\"Dorm survey\",\"description\":\"Rooms\"," +
            "\"userProblemAndResultDTOList\":[" +
            "{\"id\":61,\"title\":\"Is it quiet?\",\"userAnswer\":\"B\",\"options\":\"$OPTIONS\"}," +
            "{\"id\":62,\"title\":\"Is it clean?\",\"userAnswer\":\"A\",\"options\":\"$OPTIONS\"}]}}"
    }
}
