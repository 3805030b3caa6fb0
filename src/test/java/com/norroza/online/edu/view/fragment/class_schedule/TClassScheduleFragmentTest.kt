package com.norroza.online.edu.view.fragment.class_schedule

import android.view.View
import android.widget.GridLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.norroza.online.edu.AppRun
import com.norroza.online.edu.AppRun.await
import com.norroza.online.edu.R
import com.norroza.online.edu.view.activity.HomeActivity
import com.norroza.online.edu.view.activity.LessonDetailActivity
import gateway.GatewayStandIn
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** A teacher's Timetable tab loads schools, weeks, days and the week grid; a lesson's popup opens its course. */
@RunWith(RobolectricTestRunner::class)
class TClassScheduleFragmentTest {
    private lateinit var gateway: GatewayStandIn

    @Before
    fun setUp() {
        gateway = AppRun.gateway()
    }

    @After
    fun tearDown() = gateway.stop()

    private fun cell(name: String, id: Long) = "{\"times\":1,\"courseTableDTO\":{\"changeTime\":0,\"id\":$id,\"courseOfflineName\":\"$name\"," +
        "\"courseId\":31,\"className\":\"Class A\",\"teachingBuilding\":\"Hall 1\",\"startTime\":\"2020-01-0$id 08:00:00\",\"endTime\":\"2020-01-0$id 08:45:00\"}}"

    private fun day(d: Int) = "{\"dayWeek\":$d,\"dtoList\":[{\"periodName\":\"Morning\",\"dtoList\":[${cell("Maths $d", d.toLong())},{\"times\":2}]}]}"

    private fun timetableTab(): HomeActivity {
        AppRun.login(AppRun.TEACHER)
        val home = AppRun.home()
        home.findViewById<BottomNavigationView>(R.id.nav_view).selectedItemId = R.id.ng_table
        return home
    }

    /** The teacher's [schools], a term of three weeks with [currentWeek] as the current one, and a lesson each day. */
    private fun answerWeeks(schools: String, currentWeek: Int) {
        gateway.answer("university/findTeachUniversityList", schools)
        gateway.answer("ctTermCalenderItems/currentTermOfWeekNumberList", "[\"Week 1\",\"Week 2\",\"Week 3\"]")
        gateway.answer("ctTermCalenderItems/currentWeekNumber", currentWeek.toString())
        gateway.answer("ctTermCalenderItems/getWeekNumberByTermId", (1..7).joinToString(",", "[", "]") { "{\"fullDate\":\"2020-01-0$it\"}" })
        gateway.answer("course-table/teacher", (1..7).joinToString(",", "[", "]") { day(it) })
    }

    @Test
    fun teacherSeesTheWeekGridAndOpensALessonsCourseFromItsPopup() {
        answerWeeks("[{\"id\":1,\"name\":\"North College\"},{\"id\":2,\"name\":\"South College\"}]", 3)
        gateway.answer("course/courseInfo", "{\"id\":31,\"name\":\"Maths online\"}")
        val home = timetableTab()

        val req = gateway.await("course-table/teacher")
        assertEquals("universityId=1&weekNumber=3&bool=true", req.query)
        val view = AppRun.fragments(home).first { it is TClassScheduleFragment }.requireView()
        AppRun.runUntil("the grid") { view.findViewById<RecyclerView>(R.id.rvTable).adapter?.itemCount == 1 }
        assertEquals("North College", view.findViewById<TextView>(R.id.tvSchool).text.toString())
        assertEquals(home.getString(R.string.周次值, "3"), view.findViewById<TextView>(R.id.tvWeekNum).text.toString())
        val table = view.findViewById<RecyclerView>(R.id.rvTable).also { it.tall() }
        val grid = table.getChildAt(0).findViewById<GridLayout>(R.id.glTable)
        assertEquals(14, grid.childCount)
        assertEquals("Maths 2", grid.getChildAt(1).findViewById<TextView>(R.id.tName).text.toString())

        grid.getChildAt(1).performClick()
        AppRun.runUntil("the lesson popup") { AppRun.window(R.id.ivClose) != null }
        val pop = AppRun.window(R.id.ivClose)!!
        assertEquals("Maths 2", pop.findViewById<TextView>(R.id.tvLesson).text.toString())
        assertTrue(pop.findViewById<TextView>(R.id.tvClass).text.toString().contains("Class A"))
        pop.findViewById<View>(R.id.ivVideo).performClick()
        assertEquals("courseId=31", gateway.await("course/courseInfo").query)
        AppRun.runUntil("the course") { shadowOf(home).peekNextStartedActivity() != null }
        val started = shadowOf(home).nextStartedActivity
        assertEquals(LessonDetailActivity::class.java.name, started.component!!.className)
        assertTrue(started.getStringExtra("obj")!!.contains("Maths online"))
    }

    @Test
    fun noSchoolShowsTheMessageAndLoadsNoWeeks() {
        gateway.answer("university/findTeachUniversityList", "[]")
        timetableTab()
        gateway.await("university/findTeachUniversityList")
        val message = AppRun.app.getString(R.string.未获取到当前周数)
        AppRun.runUntil("the message") { AppRun.toast() == message }
        AppRun.runMain(300)
        assertTrue(gateway.requests.none { it.path.startsWith("ctTermCalenderItems/") })
    }

    /** The server's current week lies past the weeks it lists: the week picker opens on the last week, and confirming loads that week. */
    @Test
    fun aCurrentWeekPastTheListedWeeksOpensThePickerOnTheLastWeek() {
        answerWeeks("[{\"id\":1,\"name\":\"North College\"}]", 5)
        val home = timetableTab()
        gateway.await("ctTermCalenderItems/currentTermOfWeekNumberList")
        assertEquals("universityId=1&weekNumber=5&bool=true", gateway.await("course-table/teacher").query)
        val view = AppRun.fragments(home).first { it is TClassScheduleFragment }.requireView()
        AppRun.runUntil("the grid") { view.findViewById<RecyclerView>(R.id.rvTable).adapter?.itemCount == 1 }

        gateway.requests.clear()
        view.findViewById<View>(R.id.llWeek).performClick()
        val picker = org.robolectric.shadows.ShadowDialog.getLatestDialog()
        assertTrue(picker.isShowing)
        val root = picker.findViewById<android.view.ViewGroup>(android.R.id.content).getChildAt(0) as android.view.ViewGroup
        ((root.getChildAt(0) as android.view.ViewGroup).getChildAt(2)).performClick()
        assertEquals("universityId=1&weekNumber=3", gateway.await("ctTermCalenderItems/getWeekNumberByTermId").query)
    }

    private fun RecyclerView.tall() {
        measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.AT_MOST))
        layout(0, 0, 1080, measuredHeight)
    }
}
