package com.norroza.online.edu.view.activity.class_schedule

import android.app.Activity
import android.view.View
import android.widget.RadioButton
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.norroza.online.edu.AppRun
import com.norroza.online.edu.AppRun.await
import com.norroza.online.edu.R
import com.norroza.online.edu.view.fragment.class_schedule.TChangeLessonListFragment
import com.norroza.online.edu.view.fragment.class_schedule.TChangeLessonRecordFragment
import com.norroza.online.edu.widget.CustomTitleBar
import gateway.GatewayStandIn
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** A teacher opens the lesson-change records from the application screen reads one application; an empty tab shows its note. */
@RunWith(RobolectricTestRunner::class)
class TChangeLessonRecordActivityTest {
    private lateinit var gateway: GatewayStandIn

    @Before
    fun setUp() {
        gateway = AppRun.gateway()
    }

    @After
    fun tearDown() = gateway.stop()

    private fun record(id: Int, course: String) = "{\"id\":$id,\"createTime\":\"2020-01-0$id 10:00\",\"reason\":\"Sports day\",\"applyStatus\":1," +
        "\"sourceWeek\":3,\"sourceDay\":2,\"sourceTimeDay\":1,\"sourceSectionName\":\"1st\",\"targetWeek\":4,\"targetDay\":4,\"targetTimeDay\":3," +
        "\"sourceClassTimetable\":{\"classesName\":\"Class A\",\"courseOfflineName\":\"$course\",\"courseOfflineTeacher\":\"Teacher One\"}}"

    /** The records screen as the application screen's Records button opens it; its visible list. */
    private fun records(list: String): Pair<Activity, View> {
        gateway.answer("university/findTeachUniversityList", "[{\"id\":1,\"name\":\"North College\"}]")
        gateway.answer("adjust-course/term-current", "{\"id\":5}")
        gateway.answer("adjust-course/teacher", list)
        AppRun.login(AppRun.TEACHER)
        val apply = AppRun.tile(AppRun.home(), 43)
        AppRun.runUntil("the schools") { apply.findViewById<TextView>(R.id.tvSelect).text.toString() == "North College" }
        apply.findViewById<CustomTitleBar>(R.id.cvTitle).rightTxtView.performClick()
        val screen = AppRun.next(apply)
        assertTrue(screen is TChangeLessonRecordActivity)
        assertEquals(1, screen.intent.extras!!.getInt("schoolId"))
        val sent = gateway.await("adjust-course/teacher")
        assertEquals("pageNum=1&pageSize=50&applyStatus=1&type=1", sent.query)
        val page = AppRun.fragments(screen as FragmentActivity).filterIsInstance<TChangeLessonListFragment>().first { it.userVisibleHint && it.view != null }
        return screen to page.requireView()
    }

    @Test
    fun teacherSeesPendingApplicationsAndOpensOne() {
        val (screen, page) = records("[${record(1, "Maths")},${record(2, "Physics")}]")
        val list = page.findViewById<RecyclerView>(R.id.rvWrongBook)
        AppRun.runUntil("the applications") { list.adapter?.itemCount == 2 }
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST))
        list.layout(0, 0, 1080, list.measuredHeight)
        assertEquals("2020-01-02 10:00" + screen.getString(R.string.申请), list.getChildAt(1).findViewById<TextView>(R.id.tvName).text.toString())

        list.getChildAt(1).performClick()
        val detail = AppRun.next(screen)
        assertTrue(detail is TChangeLessonDetailActivity)
        assertEquals("Physics", detail.findViewById<TextView>(R.id.tvMajor).text.toString())
        assertEquals("Class A", detail.findViewById<TextView>(R.id.tvClass).text.toString())
        assertEquals(detail.getString(R.string.无课), detail.findViewById<TextView>(R.id.tvMajor2).text.toString())
        assertTrue(detail.findViewById<TextView>(R.id.tvApplyCase).text.toString().contains("Sports day"))

        // the agreed tab loads its own status; none there shows the empty note
        gateway.answer("adjust-course/teacher", "[]")
        AppRun.fragments(screen as FragmentActivity).filterIsInstance<TChangeLessonRecordFragment>().single().requireView().findViewById<RadioButton>(R.id.rd1).isChecked = true
        AppRun.runUntil("the agreed tab") { gateway.requests.any { it.query == "pageNum=1&pageSize=50&applyStatus=2&type=1" } }
        val agreed = AppRun.fragments(screen).filterIsInstance<TChangeLessonListFragment>().first { it.userVisibleHint }.requireView()
        AppRun.runUntil("the agreed list") { agreed.findViewById<RecyclerView>(R.id.rvWrongBook).adapter != null }
        assertEquals(View.VISIBLE, agreed.findViewById<View>(R.id.tvNoData).visibility)
    }
}
