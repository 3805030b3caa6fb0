package com.norroza.online.edu.view.activity

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.norroza.online.edu.AppRun
import com.norroza.online.edu.AppRun.await
import com.norroza.online.edu.R
import com.norroza.online.edu.view.fragment.home.HomeFragment_v2
import com.norroza.online.edu.view.fragment.study_analyze.ClassChartFragment
import gateway.GatewayStandIn
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

/** Teacher: Classes, a class's study analysis, its homework statistics, a student's homework, the homework report. */
@RunWith(RobolectricTestRunner::class)
class WorkReportActivityTest {
    private lateinit var gateway: GatewayStandIn

    @Before
    fun setUp() {
        gateway = AppRun.gateway()
        AppRun.login(AppRun.TEACHER)
        gateway.answer("class-manage/query-my-class-for-phone", """{"classCount":2,"classItemDTOList":[
            {"id":3,"name":"Class A","schoolId":1},{"id":4,"name":"Class B","schoolId":1}]}""")
        gateway.answer("ctTerms", """[{"id":1,"name":"2026 autumn","startDate":"2026-09-01","endDate":"2027-01-20","currentTerm":1},
            {"id":2,"name":"2026 spring","startDate":"2026-02-20","endDate":"2026-07-10","currentTerm":0}]""")
        gateway.answer("t/twork/semester/class", """{"submitRate":0.6,"correctRate":0.8}""")
        gateway.answer("t/twork/semester/class/3", """{"total":2,"list":[
            {"userId":7,"studentName":"Student One","workTotalTimes":3,"workRealTimes":2,"averageCorrectRate":0.7},
            {"userId":17,"studentName":"Student Two","workTotalTimes":3,"workRealTimes":3,"averageCorrectRate":0.9}]}""")
        gateway.answer("t/twork/semester/user/7", """{"pageNum":1,"hasNextPage":false,"list":[
            {"workState":1,"workId":31,"workName":"Fractions drill","courseName":"Maths","createUserName":"Teacher One","releaseTime":1765500000000},
            {"workState":0,"workId":32,"workName":"Reading log","courseName":"English","createUserName":"Teacher One","releaseTime":1765500000000}]}""")
    }

    @After
    fun tearDown() = gateway.stop()

    private fun texts(view: View): List<String> =
        if (view is ViewGroup) (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else listOfNotNull((view as? TextView)?.text?.toString())

    private fun plain(text: String): String =
        if (text.length > 1 && text[0].code <= 10 && text[1].code <= 10) text.substring(2).map { c -> c - (text[0] - text[1]) }.joinToString("") else text

    private fun toast(): String? = (ShadowToast.getLatestToast()?.view as? TextView)?.text?.toString()

    @Suppress("UNCHECKED_CAST")
    private fun windows(): List<View> {
        val global = Class.forName("android.view.WindowManagerGlobal")
        val instance = global.getMethod("getInstance").invoke(null)
        return (global.getDeclaredField("mViews").apply { isAccessible = true }.get(instance) as List<View>).toList()
    }

    private fun rows(activity: Activity, id: Int): RecyclerView {
        val list = activity.findViewById<RecyclerView>(id)
        AppRun.runUntil("the rows of ${activity.javaClass.simpleName}") { (list.adapter?.itemCount ?: 0) > 1 }
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST))
        list.layout(0, 0, 1080, list.measuredHeight)
        return list
    }

    /** Home, Classes, Class A, Study analysis, the homework chart, Student One: the student's homework list. */
    private fun openStudentWork(): Activity {
        val home = AppRun.home()
        AppRun.runUntil("the home tab") { AppRun.fragments(home).any { it is HomeFragment_v2 && it.view != null } }
        AppRun.fragments(home).first { it is HomeFragment_v2 }.requireView().findViewById<View>(R.id.tvT1).performClick()
        val classes = AppRun.next(home)
        rows(classes, R.id.rvClass).findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        windows().mapNotNull { it.findViewById<View>(R.id.btnStudy) }.last().performClick()
        val analysis = AppRun.next(classes) as FragmentActivity
        var chart: ClassChartFragment? = null
        AppRun.runUntil("the homework chart") {
            chart = AppRun.fragments(analysis).filterIsInstance<ClassChartFragment>().firstOrNull()
            chart?.view?.findViewById<View>(R.id.rlWork)?.visibility == View.VISIBLE
        }
        gateway.await("t/twork/semester/class")
        // the chart sets its homework entry up when the statistics arrive
        AppRun.runUntil("the homework statistics") {
            if (shadowOf(analysis).peekNextStartedActivity() == null) chart!!.requireView().findViewById<View>(R.id.tvWork).performClick()
            shadowOf(analysis).peekNextStartedActivity() != null
        }
        val statistics = AppRun.next(analysis)
        val students = rows(statistics, R.id.rvList)
        assertTrue(texts(students.findViewHolderForAdapterPosition(1)!!.itemView).contains("Student Two"))
        students.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        return AppRun.next(statistics)
    }

    private fun essay(id: Int, content: String, answer: String) =
        """{"id":$id,"type":4,"title":"Essay $id","content":"$content","explainText":"","correctRate":"50","answer":"$answer","sanswer":""}"""

    @Test
    fun teacherReadsAStudentsHomeworkReport() {
        gateway.answer("t/student/studentWorkInfo", """{"id":31,"name":"Fractions drill","datas":[
            {"id":501,"type":1,"title":"Half of 8?","content":"","explainText":"","correctRate":"50","options":"[]","answer":"B","sanswer":"B"},
            {"id":502,"type":1,"title":"A third of 9?","content":"","explainText":"","correctRate":"50","options":"[]","answer":"B","sanswer":"A"},
            ${(503..508).joinToString(",") { essay(it, "Say why", "Because") }},${essay(509, "", "https://files.example/sum.jpg")}]}""")
        val work = openStudentWork()
        val list = rows(work, R.id.rvList)
        assertTrue(texts(list.findViewHolderForAdapterPosition(1)!!.itemView).contains("Reading log"))
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()

        val report = AppRun.next(work) as WorkReportActivity
        assertEquals("workId=31", plain(gateway.await("t/student/studentWorkInfo").query))
        val questions = rows(report, R.id.rvTest)
        assertTrue(texts(questions).toString(), texts(questions).any { it.contains("A third of 9?") })
        // scrolled to the end, a row reused from an earlier essay shows only the last essay's own content and answer
        questions.layout(0, 0, 1080, 1200)
        questions.scrollBy(0, 20000)
        val last = questions.findViewHolderForAdapterPosition(8)!!.itemView
        assertEquals("", last.findViewById<EditText>(R.id.etDescribe).text.toString())
        assertEquals(View.GONE, last.findViewById<View>(R.id.tvItem).visibility)
    }

    @Test
    fun homeworkNotSubmittedShowsTheNoticeAndOpensNoReport() {
        val work = openStudentWork()
        val list = rows(work, R.id.rvList)
        list.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        assertEquals("学生尚未提交该作业", toast())
        AppRun.runMain(200)
        assertTrue(org.robolectric.Shadows.shadowOf(work).peekNextStartedActivity() == null)
    }
}
