package com.norroza.online.edu.view.fragment.change_class

import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.norroza.online.edu.AppRun
import com.norroza.online.edu.AppRun.await
import com.norroza.online.edu.R
import com.norroza.online.edu.view.activity.change_class.ChangeClassDetailActivity
import com.norroza.online.edu.view.activity.arrearage.ArrearageDetailsActivity
import com.norroza.online.edu.view.activity.authentication_teacher.AuthenticationDetailsActivity
import com.norroza.online.edu.view.activity.discipline.WriteBehaviorActivity
import com.norroza.online.edu.view.activity.discipline.WriteDisciplineActivity
import com.norroza.online.edu.view.activity.dormitory_check.CheckDetailsActivity
import com.norroza.online.edu.view.activity.images_manage.abarbeitung.AbarbeitungDetailsActivity
import com.norroza.online.edu.view.activity.leave_school.LeaveSchoolDetailsActivity
import com.norroza.online.edu.view.activity.video_task.TaskDetailsActivity
import com.norroza.online.edu.widget.MessageDialog
import gateway.GatewayStandIn
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The system notices; a change-class request opens its detail and is approved; every other kind of notice opens its screen. */
@RunWith(RobolectricTestRunner::class)
class NoticeOSFragmentTest {
    private lateinit var gateway: GatewayStandIn

    @Before
    fun setUp() {
        gateway = AppRun.gateway()
    }

    @After
    fun tearDown() = gateway.stop()

    private fun rows(list: RecyclerView): List<View> {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST))
        list.layout(0, 0, 1080, list.measuredHeight)
        return (0 until list.childCount).map { list.getChildAt(it) }
    }

    private fun detail(status: Int) = "{\"id\":72,\"username\":\"Student One\",\"checkStatus\":1,\"beforeCheckStatus\":$status,\"beforeUserId\":9," +
        "\"beforeClassInfo\":{\"name\":\"Class A\"},\"afterClassInfo\":{\"name\":\"Class C\"}}"

    /** Logs [role] in and opens the system notices from the message centre; the screen and its [count] rows, once loaded. */
    private fun systemNotices(role: String, count: Int): Pair<FragmentActivity, List<View>> {
        gateway.answer("message/instationCount", "{\"instationCount\":$count,\"instationMsgTypeCountRespList\":[{\"type\":9,\"count\":$count}]}")
        AppRun.login(role)
        val home = AppRun.home()
        home.findViewById<TextView>(R.id.tvNotice).performClick()
        val centre = AppRun.next(home)
        val categories = centre.findViewById<RecyclerView>(R.id.rvList)
        AppRun.runUntil("the categories") { categories.adapter?.itemCount ?: 0 > 0 }
        rows(categories).first { it.findViewById<TextView>(R.id.tvPoint).text.toString() == "$count" }.findViewById<View>(R.id.rlItem).performClick()
        val notices = AppRun.next(centre) as FragmentActivity
        assertEquals("type=9&pageNum=1", gateway.await("message/messageList").query)
        val page = AppRun.fragments(notices).filterIsInstance<NoticeOSFragment>().single()
        val list = page.requireView().findViewById<RecyclerView>(R.id.rvWrongBook)
        AppRun.runUntil("the system notices") { list.adapter?.itemCount == count }
        return notices to rows(list)
    }

    @Test
    fun counsellorApprovesAChangeClassRequestFromItsNotice() {
        gateway.answer("message/messageList", "{\"hasNextPage\":false,\"list\":[" +
            "{\"id\":81,\"type\":9,\"state\":0,\"pushTime\":1700000000000,\"content\":\"id asks to change class\"," +
            "\"contentData\":\"{\\\"id\\\":{\\\"id\\\":72,\\\"messageType\\\":1,\\\"name\\\":\\\"Student One\\\",\\\"studentName\\\":\\\"Student One\\\",\\\"createTime\\\":\\\"1577836800000\\\"}}\"}," +
            "{\"id\":82,\"type\":9,\"state\":1,\"pushTime\":1700000100000,\"content\":\"id was approved\"," +
            "\"contentData\":\"{\\\"id\\\":{\\\"id\\\":70,\\\"messageType\\\":3,\\\"name\\\":\\\"Student Two\\\",\\\"reviewTime\\\":\\\"1577923200000\\\",\\\"instructorName\\\":\\\"Counsellor One\\\"}}\"}]}")
        gateway.answer("message/read-message", "null")
        gateway.answer("class-change/72", detail(1))
        val (notices, shown) = systemNotices(AppRun.INSTRUCTOR, 2)
        assertEquals("Student One asks to change class", shown[0].findViewById<TextView>(R.id.tvTitle).text.toString())
        assertEquals("Student Two was approved", shown[1].findViewById<TextView>(R.id.tvTitle).text.toString())
        assertTrue(shown[1].findViewById<TextView>(R.id.tvContent3).text.toString().endsWith("Counsellor One"))

        shown[0].performClick()
        val detail = AppRun.next(notices) as FragmentActivity
        assertTrue(detail is ChangeClassDetailActivity)
        assertEquals(81, JSONObject(gateway.await("message/read-message").body).getInt("messageId"))
        gateway.await("class-change/72")
        AppRun.runUntil("the detail") { detail.findViewById<TextView>(R.id.tvIn).text.toString() == "Class C" }
        assertEquals(View.VISIBLE, detail.findViewById<View>(R.id.llBottom).visibility)

        gateway.answer("class-change/72", detail(2))
        detail.findViewById<View>(R.id.btnAgree).performClick()
        AppRun.runUntil("the confirmation") { detail.supportFragmentManager.fragments.any { it is MessageDialog } }
        (detail.supportFragmentManager.fragments.first { it is MessageDialog } as MessageDialog).dialog!!.findViewById<View>(R.id.btn_confirm).performClick()
        AppRun.runUntil("the approval") { gateway.requests.any { it.method == "PUT" } }
        val put = gateway.requests.first { it.method == "PUT" }
        assertEquals("class-change/72", put.path)
        assertEquals(2, JSONObject(put.body).getInt("passed"))
        AppRun.runUntil("the updated detail") { detail.findViewById<View>(R.id.llBottom).visibility == View.GONE }
    }

    /** A read system notice: [message] is the object under contentData's "id" (its messageType routes the tap). */
    private fun notice(id: Int, content: String, message: String, extra: String = "") = JSONObject().put("id", id).put("type", 9).put("state", 1)
        .put("pushTime", 1700000000000L + id).put("content", content).put("contentData", "{\"id\":$message$extra}")

    @Test
    fun teacherOpensEachKindOfSystemNoticeAndABrokenOneIsRefused() {
        val cls = "{\"id\":3,\"name\":\"Class A\",\"universityId\":1,\"facultyId\":4}"
        val list = JSONArray()
            .put(notice(91, "{1} owes the term fee", "{\"id\":1,\"messageType\":9,\"classId\":3,\"studentId\":7}", ",\"{1}\":{\"name\":\"Student One\"}"))
            .put(notice(92, "Your certificate was checked", "{\"messageType\":12,\"caId\":5,\"caStatus\":1}"))
            .put(notice(93, "A discipline record to fill", "{\"id\":62,\"messageType\":13,\"type\":0,\"classInfo\":$cls}"))
            .put(notice(94, "A behaviour check to read", "{\"id\":63,\"messageType\":14,\"classInfo\":$cls}"))
            .put(notice(95, "A rectification to make", "{\"id\":64,\"messageType\":15}"))
            .put(notice(96, "Leaving school approved", "{\"id\":65,\"messageType\":4}"))
            .put(notice(97, "Your video task was scored", "{\"messageType\":10,\"type\":1,\"submitResultId\":55}"))
            .put(notice(98, "Dormitory checked", "{\"id\":61,\"messageType\":11,\"type\":1}"))
            .put(notice(99, "A discipline record without its class", "{\"id\":66,\"messageType\":13,\"type\":0}"))
        gateway.answer("message/messageList", JSONObject().put("hasNextPage", false).put("list", list).toString())
        gateway.answer("classroomDisciplines/getDetail", "{\"id\":62}")
        gateway.answer("president/messageViewing/94", "{\"id\":94,\"content\":\"Late twice\"}")
        gateway.answer("schoolLeaveBackApp/getByInfoLeaveId", "{\"id\":65,\"state\":2}")
        val (notices, shown) = systemNotices(AppRun.TEACHER, 9)
        assertEquals(AppRun.app.getString(R.string.缴费提醒), shown[0].findViewById<TextView>(R.id.tvTitle).text.toString())
        assertEquals("Student One owes the term fee", shown[0].findViewById<TextView>(R.id.tvContent2).text.toString())
        val opened = { row: Int ->
            shown[row].performClick()
            AppRun.runUntil("the screen of row $row") { shadowOf(notices).peekNextStartedActivity() != null }
            shadowOf(notices).nextStartedActivity
        }

        opened(0).let {
            assertEquals(ArrearageDetailsActivity::class.java.name, it.component!!.className)
            assertEquals(listOf("Student One", 7, 3), listOf(it.getStringExtra("userName"), it.getIntExtra("userId", 0), it.getIntExtra("classId", 0)))
        }
        opened(1).let {
            assertEquals(AuthenticationDetailsActivity::class.java.name, it.component!!.className)
            assertEquals(5L, it.getLongExtra("id", 0))
            assertEquals(1, it.getIntExtra("status", -1))
        }
        opened(2).let {
            assertEquals(WriteDisciplineActivity::class.java.name, it.component!!.className)
            assertEquals(62L, it.getLongExtra("id", 0))
            assertTrue(it.getBooleanExtra("isInstructor", false))
            assertEquals("Class A", JSONObject(it.getStringExtra("obj")!!).getString("name"))
        }
        assertEquals("id=62", gateway.await("classroomDisciplines/getDetail").query)
        opened(3).let {
            assertEquals(WriteBehaviorActivity::class.java.name, it.component!!.className)
            assertEquals(94L, it.getLongExtra("id", 0))
        }
        opened(4).let {
            assertEquals(AbarbeitungDetailsActivity::class.java.name, it.component!!.className)
            assertEquals(64L, it.getLongExtra("dataId", 0))
        }
        opened(5).let {
            assertEquals(LeaveSchoolDetailsActivity::class.java.name, it.component!!.className)
            assertEquals(65, it.getIntExtra("leaveId", 0))
        }
        assertEquals("leaveId=65", gateway.await("schoolLeaveBackApp/getByInfoLeaveId").query)
        opened(6).let {
            assertEquals(TaskDetailsActivity::class.java.name, it.component!!.className)
            assertEquals(55, it.getIntExtra("resultId", 0))
        }
        opened(7).let {
            assertEquals(CheckDetailsActivity::class.java.name, it.component!!.className)
            assertEquals(61L, it.getLongExtra("dataId", 0))
            assertEquals(2, it.getIntExtra("role", 0))
        }

        shown[8].performClick()
        AppRun.runUntil("the message") { AppRun.toast() == "数据异常，请联系管理员" }
        AppRun.runMain(300)
        assertEquals(null, shadowOf(notices).nextStartedActivity)
        assertEquals(1, gateway.requests.count { it.path == "classroomDisciplines/getDetail" })
    }
}
