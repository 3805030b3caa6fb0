package com.norroza.online.edu.view.fragment.class_schedule

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.norroza.online.edu.AppRun
import com.norroza.online.edu.AppRun.await
import com.norroza.online.edu.R
import com.norroza.online.edu.view.activity.LessonDetailActivity
import gateway.GatewayStandIn
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.text.SimpleDateFormat
import java.util.Date

/** J05.6 an online lesson from the student's timetable: the week's lessons, the video mark of one opens its course. */
@RunWith(RobolectricTestRunner::class)
class StuClassScheduleFragmentTest {
    private lateinit var gateway: GatewayStandIn

    @Before
    fun setUp() {
        gateway = AppRun.gateway()
        AppRun.login(AppRun.STUDENT)
    }

    @After
    fun tearDown() = gateway.stop()

    private fun laidOut(list: RecyclerView, height: Int = 2000) = list.also { it.measure(0, 0); it.layout(0, 0, 1080, height) }

    @Test
    fun onlineLessonInTheTimetableOpensItsCourse() {
        val today = SimpleDateFormat("yyyy-MM-dd").format(Date())
        gateway.answer("university/findStudentUniversityList", "[{\"id\":1,\"name\":\"North College\"},{\"id\":2,\"name\":\"South College\"}]")
        gateway.answer("ctTermCalenderItems/currentTermOfWeekNumberList", "[\"1\",\"2\",\"3\"]")
        gateway.answer("ctTermCalenderItems/currentWeekNumber", "3")
        gateway.answer("ctTermCalenderItems/getWeekNumberByTermId", "[{\"fullDate\":\"$today\"}]")
        gateway.answer("course-table/student", "[{\"dayWeek\":1,\"dtoList\":[{\"periodName\":\"Morning\",\"dtoList\":[" +
            "{\"times\":1,\"courseTableDTO\":{\"courseId\":32,\"courseOfflineName\":\"Drawing\",\"className\":\"Class A\",\"teacherName\":\"Mr Kim\",\"teachingBuilding\":\"B1\",\"schoolPlaceNumber\":\"101\",\"startTime\":\"2026-12-14 08:00\",\"endTime\":\"2026-12-14 08:45\",\"checkOneOrTwo\":false,\"changeTime\":0,\"timesArr\":[]}}," +
            "{\"times\":2}]}]}]")
        gateway.answer("course/courseInfo", "{\"id\":32,\"courseName\":\"Drawing Shapes\",\"teacherName\":\"Mr Kim\",\"description\":\"Lines\",\"detailList\":[]}")
        gateway.answer("course-permission/user/authorization", "true")
        val home = AppRun.home()
        home.findViewById<BottomNavigationView>(R.id.nav_view).selectedItemId = R.id.ng_table
        assertEquals("universityId=1&weekNumber=3", gateway.await("course-table/student").query)
        val table = AppRun.fragments(home).filterIsInstance<StuClassScheduleFragment>().single().requireView().findViewById<RecyclerView>(R.id.rvTable)
        AppRun.runUntil("the lessons") { table.adapter?.itemCount == 1 }
        val cells = laidOut(table).findViewHolderForAdapterPosition(0)!!.itemView.findViewById<RecyclerView>(R.id.course_list)
        val lesson = laidOut(cells, 1000).findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals(View.VISIBLE, lesson.findViewById<View>(R.id.ivVideo).visibility)
        lesson.findViewById<View>(R.id.ivVideo).performClick()
        assertEquals("courseId=32", gateway.await("course/courseInfo").query)
        assertTrue(AppRun.next(home) is LessonDetailActivity)
    }
}
