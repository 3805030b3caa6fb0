package com.norroza.online.edu.view.activity.supervisor_evaluation

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.norroza.online.edu.AppRun
import com.norroza.online.edu.AppRun.await
import com.norroza.online.edu.R
import com.norroza.online.edu.view.activity.evaluation_teaching.EvaluationTeachDetailsActivity
import com.norroza.online.edu.view.activity.evaluation_teaching.StuLessonListActivity
import gateway.GatewayStandIn
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast
import org.json.JSONObject
import com.norroza.online.edu.view.activity.evaluation_teaching.StuEvaluationTeachRecordActivity

@RunWith(RobolectricTestRunner::class)
class TEvalutionMainActivityTest {
    private lateinit var gateway: GatewayStandIn

    @Before
    fun setUp() { gateway = AppRun.gateway() }

    @After
    fun tearDown() = gateway.stop()

    private fun list(activity: android.app.Activity): RecyclerView {
        val rv = activity.findViewById<RecyclerView>(R.id.rvList)
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST))
        rv.layout(0, 0, 1080, 4000)
        return rv
    }

    private fun text(v: View, id: Int) = v.findViewById<TextView>(id).text.toString()

    /** ToastUtils reuses one Toast and swaps its view, so the view holds the latest text. */
    private fun toast() = (ShadowToast.getLatestToast()?.view as? TextView)?.text?.toString()

    private val now = System.currentTimeMillis()

    private fun project(type: String, vararg answers: String) =
        "{\\\"title\\\":[" + answers.mapIndexed { i, a -> "{$a\\\"score\\\":${10 * (i + 1)},\\\"order\\\":${i + 1},\\\"title\\\":\\\"Q${i + 1}\\\"}" }.joinToString(",") +
            "],\\\"totalScore\\\":30,\\\"type\\\":\\\"$type\\\"}"

    /** Student: tile 56, Lesson evaluation; the lessons screen once it shows [rows] rows. */
    private fun studentLessons(rows: Int): StuLessonListActivity {
        AppRun.login(AppRun.STUDENT)
        gateway.answer("staff/7", "[]")
        gateway.answer("university/findStudentUniversityList", "[{\"id\":1,\"name\":\"North College\"},{\"id\":2,\"name\":\"South College\"}]")
        gateway.answer("student-appraise/getInstallByUniversityId", "{\"state\":1}")
        val main = AppRun.tile(AppRun.home(), 56)
        AppRun.runUntil("the student entries") { main.findViewById<View>(R.id.tv2).visibility == View.GONE }
        assertEquals(main.getString(R.string.stu_evaluation), main.findViewById<TextView>(R.id.tv3).text.toString())
        main.findViewById<View>(R.id.tv1).performClick()
        val lessons = AppRun.next(main) as StuLessonListActivity
        AppRun.runUntil("lessons") { lessons.findViewById<RecyclerView>(R.id.rvList).adapter?.itemCount == rows }
        return lessons
    }

    @Test
    fun studentRatesALesson() {
        gateway.answer("student-appraise/getStudentAppraiseRelationByTeacherId", "{\"list\":[{\"id\":41,\"courseOfflineName\":\"Maths\",\"courseOfflineTeacher\":\"Ms Lee\",\"classesEndTime\":${now - 3600000},\"createTime\":$now," +
            "\"dtoList\":[{\"id\":501,\"appraiseStatus\":0,\"projectJson\":\"${project("0", "", "")}\"}]}]}")
        gateway.answer("student-appraise/listByStudentId", "{\"list\":[{\"id\":42,\"courseOfflineName\":\"Physics\",\"courseOfflineTeacher\":\"Mr Wu\",\"createTime\":$now}],\"pages\":1,\"total\":1}")
        val lessons = studentLessons(2)
        val rv = list(lessons)
        assertEquals("Maths", text(rv.findViewHolderForAdapterPosition(0)!!.itemView, R.id.tv_title))
        assertEquals("Physics", text(rv.findViewHolderForAdapterPosition(1)!!.itemView, R.id.tv_title))
        rv.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val details = AppRun.next(lessons) as EvaluationTeachDetailsActivity
        val qs = list(details)
        assertEquals(2, qs.adapter!!.itemCount)
        assertTrue(text(qs.findViewHolderForAdapterPosition(0)!!.itemView, R.id.tvTitle).contains("Q1"))
        details.findViewById<View>(R.id.tvCommit).performClick()
        assertEquals("问卷尚未填写完成", toast())
        assertTrue(gateway.requests.none { it.path == "student-appraise/calculateStudentAppraiseScore" })
        gateway.answer("student-appraise/calculateStudentAppraiseScore", "null")
        qs.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.rdItem1).performClick()
        qs.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<View>(R.id.rdItem2).performClick()
        Thread.sleep(800) // CustomClickListener drops a second tap within 800 ms of wall time
        details.findViewById<View>(R.id.tvCommit).performClick()
        val body = JSONObject(gateway.await("student-appraise/calculateStudentAppraiseScore").body)
        assertEquals(501, body.getInt("id"))
        assertEquals(10, body.getInt("scoreSum"))
        val answered = JSONObject(body.getString("projectJson"))
        assertEquals("1", answered.getString("type"))
        assertEquals(listOf(1, 0), (0..1).map { answered.getJSONArray("title").getJSONObject(it).getInt("answer") })
        AppRun.runUntil("the answer") { details.isFinishing }
        assertEquals("评教成功", toast())
    }

    @Test
    fun studentReadsPastRatings() {
        gateway.answer("student-appraise/getStudentAppraiseRelationByTeacherId", "{\"list\":[]}")
        gateway.answer("student-appraise/listByStudentId", "{\"list\":[{\"id\":43,\"courseOfflineName\":\"History\",\"createTime\":$now," +
            "\"dtoList\":[{\"id\":601,\"appraiseStatus\":1,\"createTime\":$now,\"projectJson\":\"${project("1", "\\\"answer\\\":1,", "\\\"answer\\\":0,")}\"}]}," +
            "{\"id\":44,\"courseOfflineName\":\"Art\",\"createTime\":$now,\"dtoList\":[]}],\"pages\":1,\"total\":2}")
        val lessons = studentLessons(2)
        lessons.findViewById<com.norroza.online.edu.widget.CustomTitleBar>(R.id.cvTitle).rightTxtView.performClick()
        val records = AppRun.next(lessons) as StuEvaluationTeachRecordActivity
        val req = gateway.requests.last { it.path == "student-appraise/listByStudentId" }
        assertEquals(1, JSONObject(req.body).getInt("appraiseStatus"))
        AppRun.runUntil("records") { records.findViewById<RecyclerView>(R.id.rvList).adapter?.itemCount == 2 }
        val rv = list(records)
        val first = rv.findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals("History", text(first, R.id.tv_title))
        assertEquals(View.VISIBLE, first.findViewById<View>(R.id.tv_time1).visibility)
        first.performClick()
        val details = AppRun.next(records) as EvaluationTeachDetailsActivity
        val row = list(details).findViewHolderForAdapterPosition(0)!!.itemView
        assertTrue(row.findViewById<android.widget.RadioButton>(R.id.rdItem1).isChecked)
        assertFalse(row.findViewById<View>(R.id.rdItem1).isEnabled)
        AppRun.runUntil("the answered count") { details.findViewById<TextView>(R.id.tvPro).text.toString() == "2/2" }
    }
}
