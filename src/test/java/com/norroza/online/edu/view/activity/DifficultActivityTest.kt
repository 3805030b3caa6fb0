package com.norroza.online.edu.view.activity

import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.RadioGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.norroza.online.edu.AppRun
import com.norroza.online.edu.AppRun.await
import com.norroza.online.edu.R
import gateway.GatewayStandIn
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Course questions: my questions and everyone's from the home tile, a question's detail and a reply. */
@RunWith(RobolectricTestRunner::class)
class DifficultActivityTest {
    private lateinit var gateway: GatewayStandIn

    @Before
    fun setUp() {
        gateway = AppRun.gateway()
        AppRun.login(AppRun.STUDENT)
    }

    @After
    fun tearDown() = gateway.stop()

    private fun contents(list: RecyclerView, count: Int): List<View> {
        AppRun.runUntil("$count questions") { list.adapter?.itemCount == count }
        list.measure(0, 0); list.layout(0, 0, 1080, 2000)
        return (0 until count).map { list.findViewHolderForAdapterPosition(it)!!.itemView }
    }

    @Test
    fun studentDeletesAQuestionReadsAnotherAndReplies() {
        gateway.answer("user/userAnswer", questions(61, 62))
        gateway.answer("answer/allAnswer", questions(61, 62, 63))
        gateway.answer("user/userAnswer/delete", "true")
        gateway.answer("answerDetail", DETAIL)
        gateway.answer("user/saveSubjectAnswer", "true")
        val questions = AppRun.tile(AppRun.home(), 20)
        assertEquals("pageSize=10&pageNum=1", gateway.await("user/userAnswer").query)
        val list = questions.findViewById<RecyclerView>(R.id.rvDifficult)
        val mine = contents(list, 2)
        assertEquals(listOf("Question 61", "Question 62"), mine.map { it.findViewById<TextView>(R.id.tvContent).text.toString() })

        mine[0].findViewById<View>(R.id.ivDel).performClick()
        AppRun.runMain(100)
        AppRun.fragments(questions as FragmentActivity).filterIsInstance<DialogFragment>().single()
            .requireDialog().findViewById<View>(R.id.btn_confirm).performClick()
        assertEquals("ids=61", gateway.await("user/userAnswer/delete").query)
        AppRun.runUntil("my questions reloaded") { gateway.requests.count { it.path == "user/userAnswer" } == 2 }

        questions.findViewById<RadioGroup>(R.id.rgDifficult).check(R.id.rdDifficult2)
        contents(list, 3)[2].findViewById<View>(R.id.llcontent).performClick()
        val detail = AppRun.next(questions)
        assertEquals("answerId=63", gateway.await("answerDetail").query)
        AppRun.runUntil("the question shown") { detail.findViewById<TextView>(R.id.tvLessonName).text.toString() == "Drawing Shapes" }
        assertEquals(listOf("Round", "Gravity"), contents(detail.findViewById(R.id.rvList), 2).map { it.findViewById<TextView>(R.id.tvContent).text.toString() })

        // an empty reply sends nothing; a reply goes to the question
        detail.findViewById<View>(R.id.tvComment).performClick()
        val reply = shadowOf(AppRun.app).latestPopupWindow.contentView
        reply.findViewById<Button>(R.id.btConfirm).performClick()
        AppRun.runMain(200)
        assertEquals(0, gateway.requests.count { it.path == "user/saveSubjectAnswer" })
        reply.findViewById<EditText>(R.id.content).setText("They have no corners")
        reply.findViewById<Button>(R.id.btConfirm).performClick()
        val sent = JSONObject(gateway.await("user/saveSubjectAnswer").body)
        assertEquals(listOf("They have no corners", 63, 32, 5), listOf(sent["content"], sent["parentId"], sent["courseId"], sent["subjectId"]))
        AppRun.runUntil("the detail reloaded") { gateway.requests.count { it.path == "answerDetail" } == 2 }
    }

    companion object {
        private fun question(id: Int) = "{\"id\":$id,\"userId\":7,\"userName\":\"Student One\",\"courseId\":32,\"subjectId\":5,\"subjectIndex\":1," +
            "\"content\":\"Question $id\",\"createTime\":\"2026-12-0${id % 10}\",\"course\":{\"id\":32,\"courseName\":\"Drawing Shapes\",\"teacherName\":\"Mr Kim\"}," +
            "\"subjectAnswerDTOList\":[]}"
        fun questions(vararg ids: Int) = "{\"hasNextPage\":false,\"list\":[" + ids.joinToString(",") { question(it) } + "]}"
        const val DETAIL = "{\"id\":63,\"userId\":9,\"userName\":\"Ann\",\"courseId\":32,\"subjectId\":5,\"subjectIndex\":2,\"answerPoint\":\"00:01:00\"," +
            "\"content\":\"Why do circles roll?\",\"course\":{\"id\":32,\"courseName\":\"Drawing Shapes\",\"teacherName\":\"Mr Kim\"}," +
            "\"subjectAnswerDTOList\":[{\"id\":70,\"userName\":\"Ben\",\"content\":\"Round\",\"createTime\":\"2026-12-03\"},{\"id\":71,\"userName\":\"Cy\",\"content\":\"Gravity\",\"createTime\":\"2026-12-04\"}]}"
    }
}
