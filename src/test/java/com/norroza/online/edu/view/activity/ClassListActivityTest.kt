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

/** From the home tab's top-row Classes, a class's menu opens its students, its join code, its join requests or a student's arrears. */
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

    /** ClassListActivity as the home tab's top-row Classes opens it for [user]; a click on class row [row] and its menu. */
    private fun classMenu(user: String, row: Int): Pair<Activity, View> {
        AppRun.login(user)
        val home = AppRun.home()
        AppRun.runUntil("the home tab") { AppRun.fragments(home).any { it is HomeFragment_v2 && it.view != null } }
        AppRun.fragments(home).filterIsInstance<HomeFragment_v2>().first().requireView().findViewById<View>(R.id.tvT1).performClick()
        val classes = AppRun.next(home)
        assertTrue(classes is ClassListActivity)
        assertEquals("pageSize=10&pageNum=1", gateway.await("class-manage/query-my-class-for-phone").query)
        val list = classes.findViewById<RecyclerView>(R.id.rvClass)
        AppRun.runUntil("the classes") { list.adapter?.itemCount == 2 }
        list.tall()
        list.getChildAt(row).performClick()
        AppRun.runUntil("the class menu") { AppRun.window(R.id.btnSeeStudent) != null }
        return classes to AppRun.window(R.id.btnSeeStudent)!!
    }

    @Test
    fun counsellorIssuesAJoinCodeThatCountsDownToItsExpiry() {
        gateway.answer("class-manage/query-my-class-for-phone", "{\"classCount\":2,\"classItemDTOList\":[" +
            "{\"id\":3,\"name\":\"Class A\",\"classType\":1,\"isInstructor\":true,\"isProduceAuthorizationCode\":true}," +
            "{\"id\":4,\"name\":\"Class B\",\"classType\":1,\"isInstructor\":true,\"isProduceAuthorizationCode\":false}]}")
        val (classes, menu) = classMenu(AppRun.INSTRUCTOR, 0)
        // the code runs out 8 s (wall clock, as the screen counts) after it is asked for
        gateway.answer("class-manage/3/authentication/code", "{\"authorizationCode\":\"K7Q2M9\",\"expireTime\":${System.currentTimeMillis() + 8_000}}")
        menu.findViewById<View>(R.id.btnAuth).performClick()
        val auth = AppRun.next(classes)
        assertEquals(3, auth.intent.extras!!.getInt("id"))
        gateway.await("class-manage/3/authentication/code")
        AppRun.runUntil("the code") { auth.findViewById<TextView>(R.id.tvCode).text.toString() == "K7Q2M9" }
        assertEquals(listOf("0", "0", "0", "0"), listOf(R.id.h1, R.id.h2, R.id.m1, R.id.m2).map { auth.findViewById<TextView>(it).text.toString() })
        assertTrue(auth.findViewById<TextView>(R.id.s2).text.toString().toInt() in 1..7)

        AppRun.runUntil("the expiry", stepMs = 1000, timeoutMs = 20_000) { auth.findViewById<TextView>(R.id.tvDesc).text.toString() == auth.getString(R.string.授权码已失效) }
        assertEquals(View.VISIBLE, auth.findViewById<View>(R.id.ivStatus).visibility)
    }

    @Test
    fun counsellorRefusesAJoinRequest() {
        gateway.answer("class-manage/query-my-class-for-phone", "{\"classCount\":2,\"classItemDTOList\":[" +
            "{\"id\":3,\"name\":\"Class A\",\"isInstructor\":true},{\"id\":4,\"name\":\"Class B\",\"isInstructor\":true}]}")
        gateway.answer("join-class-apply/list-approval-status", "{\"hasNextPage\":false,\"list\":[" +
            "{\"id\":51,\"userId\":21,\"userName\":\"Amy\",\"approvalStatus\":1,\"classesId\":3},{\"id\":52,\"userId\":22,\"userName\":\"Bob\",\"approvalStatus\":1,\"classesId\":3}]}")
        gateway.answer("join-class-apply/detail", "{\"id\":52,\"userId\":22,\"userName\":\"Bob\",\"userType\":2,\"approvalStatus\":1,\"classesId\":3}")
        gateway.answer("join-class-apply", "null", msg = "Refused")
        val (classes, menu) = classMenu(AppRun.INSTRUCTOR, 0)
        menu.findViewById<View>(R.id.btnJoinClass).performClick()
        val requests = AppRun.next(classes)
        assertEquals("pageNum=1&pageSize=100&classId=3&approvalStatus=1", gateway.await("join-class-apply/list-approval-status").query)
        val list = requests.findViewById<RecyclerView>(R.id.rvList)
        AppRun.runUntil("the applicants") { list.adapter?.itemCount == 2 }
        list.tall()
        assertTrue(list.getChildAt(1).findViewById<TextView>(R.id.name).text.toString().endsWith("Bob"))

        list.getChildAt(1).performClick()
        val approve = AppRun.next(requests) as androidx.fragment.app.FragmentActivity
        assertEquals("id=52", gateway.await("join-class-apply/detail").query)
        AppRun.runUntil("the application") { approve.findViewById<android.view.ViewGroup>(R.id.llContent).childCount > 0 }
        assertEquals(View.VISIBLE, approve.findViewById<View>(R.id.llBottom).visibility)
        approve.findViewById<View>(R.id.btnDisagree).performClick()
        AppRun.runUntil("the confirmation") { approve.supportFragmentManager.fragments.any { it is com.norroza.online.edu.widget.MessageDialog } }
        (approve.supportFragmentManager.fragments.first { it is com.norroza.online.edu.widget.MessageDialog } as com.norroza.online.edu.widget.MessageDialog)
            .dialog!!.findViewById<View>(R.id.btn_confirm).performClick()
        val body = org.json.JSONObject(gateway.await("join-class-apply").body)
        assertEquals(52, body.getInt("id"))
        assertEquals(3, body.getInt("approvalStatus"))
        assertEquals(22, body.getInt("studentUserId"))
        val record = AppRun.next(approve)
        assertEquals(com.norroza.online.edu.view.activity.join_class.JoinClassRecordActivity::class.java, record.javaClass)
        assertEquals("Refused", AppRun.toast())
    }

    @Test
    fun teacherRemindsAStudentInArrearsOnceAndSeesTheReminders() {
        gateway.answer("class-manage/query-my-class-for-phone", "{\"classCount\":2,\"classItemDTOList\":[" +
            "{\"id\":3,\"name\":\"Class A\",\"isInstructor\":true},{\"id\":4,\"name\":\"Class B\"}]}")
        gateway.answer("classes-timetable/teacherTeachesThisCLass", "false")
        gateway.answer("class-change/class/3", "[{\"userId\":21,\"username\":\"Amy\",\"userPhone\":\"13800000001\",\"owedMoney\":1200.5}," +
            "{\"userId\":22,\"username\":\"Bob\",\"userPhone\":\"13800000002\"}]")
        gateway.answer("call_record/queryMoneyDetailByCondition", "{\"name\":\"Amy\",\"shouldMoney\":5000,\"paidMoney\":3799.5,\"owedMoney\":1200.5,\"isCall\":false}")
        gateway.answer("call_record/sendOwedNotify", "null")
        gateway.answer("call_record/queryCallRecordByCondition", "{\"hasNextPage\":false,\"list\":[{\"id\":1,\"teacherName\":\"Teacher One\"},{\"id\":2,\"teacherName\":\"Counsellor One\"}]}")
        val (classes, menu) = classMenu(AppRun.TEACHER, 0)
        menu.findViewById<View>(R.id.btnSeeStudent).performClick()
        val students = AppRun.next(classes)
        val rows = students.findViewById<RecyclerView>(R.id.rvList)
        AppRun.runUntil("the students") { rows.adapter?.itemCount == 2 }
        rows.tall()
        rows.getChildAt(0).findViewById<View>(R.id.tvCost).performClick()
        val owed = AppRun.next(students)
        assertEquals("classId=3&studentId=21", gateway.await("call_record/queryMoneyDetailByCondition").query)
        AppRun.runUntil("the amounts") { owed.findViewById<TextView>(R.id.tvText3).text.toString().contains("1200.50") }
        assertEquals(View.VISIBLE, owed.findViewById<View>(R.id.llBottom).visibility)

        owed.findViewById<View>(R.id.tvDo).performClick()
        val sent = org.json.JSONObject(gateway.await("call_record/sendOwedNotify").body)
        assertEquals(21, sent.getInt("studentId"))
        assertEquals("Amy", sent.getString("studentName"))
        AppRun.runUntil("the reminder toast") { AppRun.toast() == "催缴成功" }
        owed.findViewById<View>(R.id.tvDo).performClick()
        assertEquals(owed.getString(R.string.send_notice_max), AppRun.toast())
        AppRun.runMain(200)
        assertEquals(1, gateway.requests.count { it.path == "call_record/sendOwedNotify" })

        owed.findViewById<com.norroza.online.edu.widget.CustomTitleBar>(R.id.cvTitle).rightTxtView.performClick()
        val reminders = AppRun.next(owed)
        assertTrue(gateway.await("call_record/queryCallRecordByCondition").query.contains("classId=3&studentId=21"))
        val list = reminders.findViewById<RecyclerView>(R.id.rvList)
        AppRun.runUntil("the reminders") { list.adapter?.itemCount == 2 }
        list.tall()
        assertTrue(list.getChildAt(1).findViewById<TextView>(R.id.tvTeacher).text.toString().endsWith("Counsellor One"))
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
        val (classes, menu) = classMenu(AppRun.TEACHER, 1)
        assertEquals("Class B", classes.findViewById<RecyclerView>(R.id.rvClass).getChildAt(1).findViewById<TextView>(R.id.tvClass).text.toString())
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
