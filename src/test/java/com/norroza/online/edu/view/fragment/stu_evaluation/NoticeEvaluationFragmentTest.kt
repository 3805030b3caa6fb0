package com.norroza.online.edu.view.fragment.stu_evaluation

import android.view.View
import android.widget.SeekBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.norroza.online.edu.AppRun
import com.norroza.online.edu.AppRun.await
import com.norroza.online.edu.R
import com.norroza.online.edu.view.activity.NoticeListActivity
import com.norroza.online.edu.view.activity.lesson_evaluation.StuEvaluationDetailsActivity
import gateway.GatewayStandIn
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** From the message centre: an evaluation notice (type 29) opens the questionnaire it names. */
@RunWith(RobolectricTestRunner::class)
class NoticeEvaluationFragmentTest {
    private lateinit var gateway: GatewayStandIn

    @Before
    fun setUp() { gateway = AppRun.gateway() }

    @After
    fun tearDown() = gateway.stop()

    private fun measured(rv: RecyclerView): RecyclerView {
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST))
        rv.layout(0, 0, 1080, 4000)
        return rv
    }

    /** An evaluation notice (type 29) of question [question], pushed now. */
    private fun notice(id: Int, question: Int, title: String) = "{\"id\":$id,\"type\":29,\"state\":0,\"content\":\"$title is open\",\"pushTime\":${System.currentTimeMillis()},\"contentData\":" +
        JSONObject.quote("{\"questionId\":$question,\"studentId\":7,\"teacherId\":8,\"title\":\"$title\",\"teacherName\":\"Ms Lee\"}") + "}"

    /** The student opens the evaluation notices from home, and the notice at [pos] once [count] show. */
    private fun openNotice(count: Int, pos: Int): StuEvaluationDetailsActivity {
        AppRun.login(AppRun.STUDENT)
        val home = AppRun.home()
        home.findViewById<TextView>(R.id.tvNotice).performClick()
        val centre = AppRun.next(home)
        val categories = centre.findViewById<RecyclerView>(R.id.rvList)
        AppRun.runUntil("the evaluation category") { categories.adapter?.itemCount == 1 }
        measured(categories).getChildAt(0).findViewById<View>(R.id.rlItem).performClick()
        val list = AppRun.next(centre) as NoticeListActivity
        val page = AppRun.fragments(list).filterIsInstance<NoticeEvaluationFragment>().single()
        AppRun.runUntil("the notices") { page.view?.findViewById<RecyclerView>(R.id.rvWrongBook)?.adapter?.itemCount == count }
        measured(page.requireView().findViewById(R.id.rvWrongBook)).findViewHolderForAdapterPosition(pos)!!.itemView.performClick()
        return AppRun.next(list) as StuEvaluationDetailsActivity
    }

    @Test
    fun studentOpensAnEvaluationFromItsNotice() {
        gateway.answer("message/instationCount", "{\"instationCount\":2,\"instationMsgTypeCountRespList\":[{\"type\":29,\"count\":2}]}")
        gateway.answer("message/messageList", "{\"hasNextPage\":false,\"list\":[${notice(1, 71, "Spring survey")},${notice(2, 72, "Lab survey")}]}")
        gateway.answer("assess/assess-evaluation/question-detail-app", "{\"title\":\"Lab survey\",\"teacherName\":\"Ms Lee\",\"depict\":\"\",\"itemList\":[" +
            "{\"coefficient\":1,\"depict\":\"\",\"maxScore\":10,\"name\":\"Clarity\",\"templateItemId\":1},{\"coefficient\":1,\"depict\":\"\",\"maxScore\":10,\"name\":\"Pace\",\"templateItemId\":2}]}")
        val details = openNotice(2, 1)
        assertEquals("type=29&pageNum=1", gateway.await("message/messageList").query)
        gateway.await("assess/assess-evaluation/question-detail-app")
        AppRun.runUntil("the questions") { details.findViewById<RecyclerView>(R.id.rvList).adapter?.itemCount == 2 }
        assertEquals("Lab survey", details.findViewById<TextView>(R.id.tvTitle).text.toString())
    }

    @Test
    fun aScoreChangedAfterARefusedSubmitIsWeightedLikeTheRest() {
        gateway.answer("message/instationCount", "{\"instationCount\":1,\"instationMsgTypeCountRespList\":[{\"type\":29,\"count\":1}]}")
        gateway.answer("message/messageList", "{\"hasNextPage\":false,\"list\":[${notice(2, 72, "Lab survey")}]}")
        gateway.answer("assess/assess-evaluation/question-detail-app", "{\"title\":\"Lab survey\",\"teacherName\":\"Ms Lee\",\"depict\":\"\",\"itemList\":[" +
            "{\"coefficient\":2,\"depict\":\"\",\"maxScore\":10,\"name\":\"Clarity\",\"templateItemId\":1},{\"coefficient\":1,\"depict\":\"\",\"maxScore\":10,\"name\":\"Pace\",\"templateItemId\":2}]}")
        gateway.answer("assess/assess-evaluation/submit-question", "false", msg = "Not saved")
        val details = openNotice(1, 0)
        val questions = details.findViewById<RecyclerView>(R.id.rvList)
        AppRun.runUntil("the questions") { questions.adapter?.itemCount == 2 }
        fun score(pos: Int, progress: Int) {
            measured(questions).findViewHolderForAdapterPosition(pos)!!.itemView.findViewById<SeekBar>(R.id.proScore).progress = progress
        }
        score(0, 80)
        score(1, 50)
        details.findViewById<View>(R.id.tvCommit).performClick()
        gateway.await("assess/assess-evaluation/submit-question")
        AppRun.runUntil("the refusal") { AppRun.toast() == "Not saved" }

        // Clarity counts twice, so its new 6 is sent as 12 beside Pace's 5
        score(0, 60)
        gateway.requests.clear()
        gateway.answer("assess/assess-evaluation/submit-question", "true", msg = "Submitted")
        Thread.sleep(800) // CustomClickListener drops a second tap within 800 ms of wall time
        details.findViewById<View>(R.id.tvCommit).performClick()
        val sent = JSONArray(gateway.await("assess/assess-evaluation/submit-question").body)
        assertEquals(listOf(12.0, 5.0), (0..1).map { sent.getJSONObject(it).getString("score").toDouble() })
    }
}
