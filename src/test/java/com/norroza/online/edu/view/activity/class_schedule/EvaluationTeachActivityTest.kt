package com.norroza.online.edu.view.activity.class_schedule

import android.view.View
import android.widget.EditText
import android.widget.RadioButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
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

/** A student opens a past lesson from Lesson evaluation and rates it; "not satisfied" needs a reason. */
@RunWith(RobolectricTestRunner::class)
class EvaluationTeachActivityTest {
    private lateinit var gateway: GatewayStandIn

    @Before
    fun setUp() {
        gateway = AppRun.gateway()
    }

    @After
    fun tearDown() = gateway.stop()

    private fun lesson(id: Int, name: String) = "{\"id\":$id,\"courseOfflineName\":\"$name\",\"courseOfflineTeacher\":\"Teacher One\",\"classesEndTime\":1000}"

    @Test
    fun studentRatesALessonAndMustGiveAReasonWhenNotSatisfied() {
        gateway.answer("university/findStudentUniversityList", "[{\"id\":1,\"name\":\"North College\"}]")
        gateway.answer("student-appraise/getInstallByUniversityId", "null")
        gateway.answer("student-appraise/getStudentAppraiseRelationByTeacherId", "{\"list\":[${lesson(41, "Maths")}]}")
        gateway.answer("student-appraise/listByStudentId", "{\"list\":[${lesson(42, "Physics")}],\"pages\":1}")
        gateway.answer("student-appraise/getStudentAppraiseStatus2", "null")
        AppRun.login(AppRun.STUDENT)
        val main = AppRun.tile(AppRun.home(), 56)
        main.findViewById<View>(R.id.tv1).performClick()
        val lessons = AppRun.next(main)
        val list = lessons.findViewById<RecyclerView>(R.id.rvList)
        AppRun.runUntil("the lessons") { list.adapter?.itemCount == 2 }
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST))
        list.layout(0, 0, 1080, list.measuredHeight)
        assertEquals("Physics", list.getChildAt(1).findViewById<TextView>(R.id.tv_title).text.toString())

        list.getChildAt(1).performClick()
        val rate = AppRun.next(lessons)
        assertTrue(rate is EvaluationTeachActivity)
        assertEquals("studentAppraiseRelationId=42", gateway.await("student-appraise/getStudentAppraiseStatus2").query)
        // the screen's loading dialog closes once the evaluation it asked for has come back
        AppRun.runUntil("the evaluation") { org.robolectric.shadows.ShadowDialog.getLatestDialog()?.isShowing == false }
        assertEquals(View.VISIBLE, rate.findViewById<View>(R.id.btnCommit).visibility)
        rate.findViewById<RadioButton>(R.id.rd2).isChecked = true
        rate.findViewById<View>(R.id.btnCommit).performClick()
        assertEquals(rate.getString(R.string.请输入不满意原因), AppRun.toast())
        AppRun.runMain(200)
        assertTrue(gateway.requests.none { it.path == "student-appraise/addAppraise" })

        rate.findViewById<EditText>(R.id.edvContent).setText("Too fast")
        gateway.answer("student-appraise/addAppraise", "null")
        rate.findViewById<View>(R.id.btnCommit).performClick()
        val body = JSONObject(gateway.await("student-appraise/addAppraise").body)
        assertEquals(2, body.getInt("appraiseStatus"))
        assertEquals(42, body.getInt("studentAppraiseRelationId"))
        assertEquals("Too fast", body.getString("appraiseContent"))
        AppRun.runUntil("the answer") { !rate.findViewById<View>(R.id.btnCommit).isEnabled }
    }
}
