package com.norroza.online.edu.view.fragment.class_schedule

import android.view.View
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

/** A student's Timetable tab loads schools, term weeks, the week's days and lessons; a lesson's video opens its course. */
@RunWith(RobolectricTestRunner::class)
class StuClassScheduleFragmentTest {
    private lateinit var gateway: GatewayStandIn

    @Before
    fun setUp() {
        gateway = AppRun.gateway()
    }

    @After
    fun tearDown() = gateway.stop()

    private fun cell(name: String, courseId: Long) = "{\"times\":1,\"courseTableDTO\":{\"changeTime\":0,\"courseOfflineName\":\"$name\"," +
        "\"courseId\":$courseId,\"teacherName\":\"Teacher One\",\"className\":\"Class A\",\"startTime\":\"08:00\",\"endTime\":\"08:45\"}}"

    private fun day(d: Int) = "{\"dayWeek\":$d,\"dtoList\":[" +
        "{\"periodName\":\"Morning\",\"dtoList\":[${cell("Maths $d", 31)},${cell("Physics $d", 0)}]}," +
        "{\"periodName\":\"Afternoon\",\"dtoList\":[${cell("History $d", 0)}]}]}"

    private fun timetableTab(): HomeActivity {
        AppRun.login(AppRun.STUDENT)
        val home = AppRun.home()
        home.findViewById<BottomNavigationView>(R.id.nav_view).selectedItemId = R.id.ng_table
        return home
    }

    @Test
    fun studentSeesTheWeeksLessonsAndOpensAnOnlineCourse() {
        gateway.answer("university/findStudentUniversityList", "[{\"id\":1,\"name\":\"North College\"},{\"id\":2,\"name\":\"South College\"}]")
        gateway.answer("ctTermCalenderItems/currentTermOfWeekNumberList", "[\"Week 1\",\"Week 2\",\"Week 3\"]")
        gateway.answer("ctTermCalenderItems/currentWeekNumber", "2")
        gateway.answer("ctTermCalenderItems/getWeekNumberByTermId", (1..7).joinToString(",", "[", "]") { "{\"fullDate\":\"2020-01-0$it\"}" })
        gateway.answer("course-table/student", (1..7).joinToString(",", "[", "]") { day(it) })
        gateway.answer("course/courseInfo", "{\"id\":31,\"name\":\"Maths online\"}")
        val home = timetableTab()

        val req = gateway.await("course-table/student")
        assertTrue(req.query, req.query.contains("universityId=1") && req.query.contains("weekNumber=2"))
        val view = AppRun.fragments(home).first { it is StuClassScheduleFragment }.requireView()
        AppRun.runUntil("the lessons") { view.findViewById<RecyclerView>(R.id.rvTable).adapter?.itemCount == 2 }
        assertEquals("North College", view.findViewById<TextView>(R.id.tvSchool).text.toString())
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.llSchool).visibility)
        assertEquals(home.getString(R.string.周次值, "2"), view.findViewById<TextView>(R.id.tvWeekNum).text.toString())
        assertEquals(9, view.findViewById<RecyclerView>(R.id.rvHeader).adapter!!.itemCount)

        val table = view.findViewById<RecyclerView>(R.id.rvTable).also { it.tall() }
        val morning = table.getChildAt(0)
        assertEquals("Morning", morning.findViewById<TextView>(R.id.tv_name).text.toString())
        val courses = morning.findViewById<RecyclerView>(R.id.course_list).also { it.tall() }
        val maths = courses.getChildAt(0)
        assertEquals("Maths 1", maths.findViewById<TextView>(R.id.tvLesson).text.toString())
        assertEquals(View.GONE, courses.getChildAt(1).findViewById<View>(R.id.ivVideo).visibility)

        maths.findViewById<View>(R.id.ivVideo).performClick()
        assertEquals("courseId=31", gateway.await("course/courseInfo").query)
        AppRun.runUntil("the course") { shadowOf(home).peekNextStartedActivity() != null }
        val started = shadowOf(home).nextStartedActivity
        assertEquals(LessonDetailActivity::class.java.name, started.component!!.className)
        assertTrue(started.getStringExtra("obj")!!.contains("Maths online"))
    }

    @Test
    fun noSchoolShowsTheMessageAndLoadsNoWeeks() {
        gateway.answer("university/findStudentUniversityList", "[]")
        timetableTab()
        gateway.await("university/findStudentUniversityList")
        val message = AppRun.app.getString(R.string.未获取到学校组织信息)
        AppRun.runUntil("the message") { AppRun.toast() == message }
        AppRun.runMain(300)
        assertTrue(gateway.requests.none { it.path.startsWith("ctTermCalenderItems/") })
    }

    private fun RecyclerView.tall() {
        measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.AT_MOST))
        layout(0, 0, 1080, measuredHeight)
    }
}
