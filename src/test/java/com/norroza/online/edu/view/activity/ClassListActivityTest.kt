package com.norroza.online.edu.view.activity

import android.app.Activity
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.norroza.online.edu.AppRun
import com.norroza.online.edu.AppRun.await
import com.norroza.online.edu.R
import com.norroza.online.edu.view.activity.change_class.ClassStudentListActivity
import com.norroza.online.edu.view.fragment.home.HomeFragment_v2
import gateway.GatewayStandIn
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** J10.7: a teacher opens Classes from the home tab's top row, a class's menu, and its students. */
@RunWith(RobolectricTestRunner::class)
class ClassListActivityTest {
    private lateinit var gateway: GatewayStandIn

    @Before
    fun setUp() {
        gateway = AppRun.gateway()
    }

    @After
    fun tearDown() = gateway.stop()

    private fun RecyclerView.tall() {
        measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST))
        layout(0, 0, 1080, measuredHeight)
    }

    @Test
    fun teacherOpensAClassesStudentsAndAChangeOfClass() {
        gateway.answer("class-manage/query-my-class-for-phone", "{\"classCount\":2,\"classItemDTOList\":[" +
            "{\"id\":3,\"name\":\"Class A\",\"schoolId\":1,\"schoolName\":\"North College\",\"classType\":1,\"classStudentCount\":30}," +
            "{\"id\":4,\"name\":\"Class B\",\"schoolId\":1,\"schoolName\":\"North College\",\"classType\":2,\"classStudentCount\":25}]}")
        gateway.answer("classes-timetable/teacherTeachesThisCLass", "true")
        gateway.answer("class-change/class/4", "[{\"userId\":21,\"username\":\"Amy\",\"userPhone\":\"13800000001\",\"studentStatusInformation\":1}," +
            "{\"userId\":22,\"username\":\"Bob\",\"userPhone\":\"13800000002\",\"studentStatusInformation\":1,\"createTime\":1577836800000," +
            "\"beforeClassInfo\":{\"name\":\"Class C\"},\"afterClassInfo\":{\"name\":\"Class B\"}}]")
        AppRun.login(AppRun.TEACHER)
        val home = AppRun.home()
        AppRun.runUntil("the home tab") { AppRun.fragments(home).any { it is HomeFragment_v2 && it.view != null } }
        AppRun.fragments(home).filterIsInstance<HomeFragment_v2>().first().requireView().findViewById<View>(R.id.tvT1).performClick()
        val classes = AppRun.next(home)
        assertTrue(classes is ClassListActivity)
        assertEquals("pageSize=10&pageNum=1", gateway.await("class-manage/query-my-class-for-phone").query)
        val list = classes.findViewById<RecyclerView>(R.id.rvClass)
        AppRun.runUntil("the classes") { list.adapter?.itemCount == 2 }
        list.tall()
        assertEquals("Class B", list.getChildAt(1).findViewById<TextView>(R.id.tvClass).text.toString())

        list.getChildAt(1).performClick()
        AppRun.runUntil("the class menu") { AppRun.window(R.id.btnSeeStudent) != null }
        val menu = AppRun.window(R.id.btnSeeStudent)!!
        assertEquals(View.GONE, menu.findViewById<View>(R.id.btnAuth).visibility)
        menu.findViewById<View>(R.id.btnSeeStudent).performClick()
        val students = AppRun.next(classes)
        assertTrue(students is ClassStudentListActivity)
        assertEquals("teacherId=8&classesId=4", gateway.await("classes-timetable/teacherTeachesThisCLass").query)
        val rows = students.findViewById<RecyclerView>(R.id.rvList)
        AppRun.runUntil("the students") { rows.adapter?.itemCount == 2 }
        rows.tall()
        assertTrue(rows.getChildAt(0).findViewById<TextView>(R.id.tvName).text.toString().startsWith("Amy"))
        assertEquals(View.VISIBLE, rows.getChildAt(0).findViewById<View>(R.id.btnDoIt).visibility)

        rows.getChildAt(0).performClick()                                   // no earlier class: nothing opens
        AppRun.runMain(100)
        assertEquals(null, AppRun.window(R.id.tvC2))
        rows.getChildAt(1).performClick()
        AppRun.runUntil("the change popup") { AppRun.window(R.id.tvC2) != null }
        val pop = AppRun.window(R.id.tvC2)!!
        assertEquals("Bob", pop.findViewById<TextView>(R.id.tvTitle).text.toString())
        assertEquals("Class C", pop.findViewById<TextView>(R.id.tvC2).text.toString())
        assertEquals("Class B", pop.findViewById<TextView>(R.id.tvC3).text.toString())
    }
}
