package com.norroza.online.edu.view.activity.attendance

import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.norroza.online.edu.AppRun
import com.norroza.online.edu.AppRun.await
import com.norroza.online.edu.R
import com.norroza.online.edu.view.activity.AttendanceSignActivity
import com.norroza.online.edu.view.fragment.attendance.TAttendanceApprovedListFragment
import gateway.GatewayStandIn
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Leave approvals (I tile 27 / T tile 46 → attendance hub → Leave approvals): lists and approving. */
@RunWith(RobolectricTestRunner::class)
class TAttendanceActivityTest {
    private lateinit var gateway: GatewayStandIn

    @Before
    fun setUp() {
        gateway = AppRun.gateway()
        gateway.answer("approval/list/0", """{"total":2,"hasNextPage":false,"list":[
            {"id":41,"leaveType":0,"type":0,"userName":"Student One","startTime":"2026-12-20 08:00","leaveTime":86400,"classesName":"Class A","isDone":0},
            {"id":43,"leaveType":0,"type":1,"userName":"Student Two","startTime":"2026-12-22 08:00","leaveTime":3600,"classesName":"Class B","isDone":0}]}""")
        gateway.answer("leave/leave/41", leave41)
        gateway.answer("approval-user/list-leave", """[{"id":1,"userId":30,"level":2,"userName":"Dean Li","levelName":"Dean"}]""")
        gateway.answer("leave/withdraw/state-check/0/41", "false")
        gateway.answer("approval/leave", "null", msg = "Approved")
    }

    @After
    fun tearDown() = gateway.stop()

    /** A pending personal leave (its own type 0) whose last approval node is the counsellor (user 9). */
    private val leave41 = """{"leaveDTO":{"id":41,"createUser":7,"instructorId":9,"userName":"Student One","type":0,"universityId":1,
            "majorId":5,"startTime":1797753600000,"endTime":1797840000000,"leaveTime":86400,"leaveCause":"Fever","leaveAccessory":"","leaveSchool":0,
            "emergencyContacts":"Mother","emergencyPhone":"13912345678","isDone":0,"universityName":"North College","classesName":"Class A",
            "leaveApprovalDTOList":[{"id":501,"userId":21,"userName":"Ms Wang","isConsent":1,"approvalTime":"2026-12-10 09:00"},
                                    {"id":502,"userId":%d,"userName":"Me","isConsent":2}]}}""".replace("%d", "9")

    private fun plain(text: String): String =
        text.let { if (it.length > 1 && it[0].code <= 10 && it[1].code <= 10) it.substring(2).map { c -> c - (it[0] - it[1]) }.joinToString("") else it }

    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /** The hub's Leave approvals: the pending leave rows; the first one opened, once its approvers arrived. */
    private fun openPending(approvals: FragmentActivity): FragmentActivity {
        assertTrue(approvals is TAttendanceActivity)
        var list: RecyclerView? = null
        AppRun.runUntil("the pending rows") {
            list = AppRun.fragments(approvals).filterIsInstance<TAttendanceApprovedListFragment>().firstOrNull { it.userVisibleHint && it.view != null }
                ?.requireView()?.findViewById(R.id.rvWrongBook)
            (list?.adapter?.itemCount ?: 0) > 1
        }
        list!!.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST))
        list!!.layout(0, 0, 1080, list!!.measuredHeight)
        assertTrue(texts(list!!.findViewHolderForAdapterPosition(1)!!.itemView).any { it.contains("Student Two") })
        list!!.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val detail = AppRun.next(approvals) as FragmentActivity
        assertTrue(detail is TAttendanceDetailActivity)
        gateway.await("approval-user/list-leave")
        AppRun.runUntil("the approve bar") { detail.findViewById<View>(R.id.llBottom).visibility == View.VISIBLE }
        assertTrue(texts(detail.findViewById(R.id.llContent)).any { it.contains("Fever") })
        return detail
    }

    private fun counsellorOpensPending(): FragmentActivity {
        AppRun.login(AppRun.INSTRUCTOR)
        val hub = AppRun.tile(AppRun.home(), 27)
        assertTrue(hub is AttendanceSignActivity)
        hub.findViewById<View>(R.id.rlItem2).performClick()
        return openPending(AppRun.next(hub) as FragmentActivity)
    }

    @Test
    fun counsellorApprovesALeaveAndNamesTheNextApprover() {
        // A sick leave (the leave's own type 1) opened as a leave form gets the Agree/Disagree bar too.
        gateway.answer("leave/leave/41", leave41.replace("\"type\":0,", "\"type\":1,"))
        val detail = counsellorOpensPending()
        assertEquals(View.VISIBLE, detail.findViewById<View>(R.id.btnAgree).visibility)
        assertEquals(View.VISIBLE, detail.findViewById<View>(R.id.btnDisagree).visibility)
        detail.findViewById<View>(R.id.btnAgree).performClick()
        AppRun.runUntil("the confirm dialog") { AppRun.window(R.id.btn_confirm) != null }
        AppRun.window(R.id.btn_confirm)!!.findViewById<View>(R.id.btn_confirm).performClick()
        val sent = JSONObject(plain(gateway.await("approval/leave").body))
        assertEquals(502, sent.getLong("id"))
        assertEquals(41, sent.getLong("approvalLeaveId"))
        assertEquals(1, sent.getInt("isConsent"))
        assertEquals("30", sent.getString("nextApprovalUserId"))
        AppRun.runUntil("the answer's toast", stepMs = 10) { AppRun.toast() == "Approved" }
        assertTrue(gateway.requests.any { it.path == "approval-user/list-leave" && it.query.contains("approvalNum=2") })
    }

    @Test
    fun aRejectionNeedsAReason() {
        val detail = counsellorOpensPending()
        detail.findViewById<View>(R.id.btnDisagree).performClick()
        AppRun.runUntil("the reason popup") { AppRun.window(R.id.btConfirm) != null }
        val pop = AppRun.window(R.id.btConfirm)!!
        pop.findViewById<View>(R.id.btConfirm).performClick()
        AppRun.runMain(200)
        assertFalse(gateway.requests.any { it.path == "approval/leave" || it.path.startsWith("leave/withdraw") })
        pop.findViewById<EditText>(R.id.content).setText("Exam that day")
        pop.findViewById<View>(R.id.btConfirm).performClick()
        val sent = JSONObject(plain(gateway.await("approval/leave").body))
        assertEquals(0, sent.getInt("isConsent"))
        assertEquals("Exam that day", sent.getString("rejectCause"))
    }

    @Test
    fun leaveReasonWithAPercentSignIsShown() {
        gateway.answer("leave/leave/41", leave41.replace("\"leaveCause\":\"Fever\"", "\"leaveCause\":\"Fever 39%\""))
        val detail = counsellorOpensPending()
        assertTrue(texts(detail.findViewById(R.id.llContent)).any { it.contains("Fever 39%") })
    }

    @Test
    fun teacherApproverReachesTheListOnlyWithApprovalPower() {
        AppRun.login(AppRun.TEACHER)
        gateway.answer("approval-user/approval-power", "[]")
        val hub = AppRun.tile(AppRun.home(), 46)
        assertTrue(hub is AttendanceSignActivity)
        hub.findViewById<View>(R.id.rlItem2).performClick()
        gateway.await("approval-user/approval-power")
        AppRun.runUntil("the no-power toast") { AppRun.toast() == hub.getString(R.string.您暂无该功能权限) }
        assertEquals(null, org.robolectric.Shadows.shadowOf(hub).peekNextStartedActivity())
        gateway.requests.clear()
        gateway.answer("approval-user/approval-power", """[{"universityId":1}]""")
        gateway.answer("leave/leave/41", gateway.let { """{"leaveDTO":{"id":41,"createUser":7,"instructorId":21,"userName":"Student One","type":0,
            "universityId":1,"majorId":5,"leaveTime":86400,"leaveCause":"Fever","leaveAccessory":"","leaveSchool":0,"isDone":0,
            "leaveApprovalDTOList":[{"id":501,"userId":21,"isConsent":1},{"id":502,"userId":8,"isConsent":2}]}}""" })
        hub.findViewById<View>(R.id.rlItem2).performClick()
        val detail = openPending(AppRun.next(hub) as FragmentActivity)
        detail.findViewById<View>(R.id.btnAgree).performClick()
        AppRun.runUntil("the confirm dialog") { AppRun.window(R.id.btn_confirm) != null }
        AppRun.window(R.id.btn_confirm)!!.findViewById<View>(R.id.btn_confirm).performClick()
        assertEquals(502, JSONObject(plain(gateway.await("approval/leave").body)).getLong("id"))
    }

    @Test
    fun counsellorReviewsHandledLeave() {
        gateway.answer("approval/list-record/0", """{"total":2,"hasNextPage":false,"list":[
            {"id":44,"leaveType":0,"type":0,"userName":"Student One","startTime":"2026-12-01 08:00","leaveTime":7200,"classesName":"Class A","isDone":2},
            {"id":45,"leaveType":0,"type":1,"userName":"Student Three","startTime":"2026-12-02 08:00","leaveTime":3600,"classesName":"Class A","isDone":1}]}""")
        gateway.answer("leave/leave/44", """{"leaveDTO":{"id":44,"createUser":7,"instructorId":9,"userName":"Student One","type":0,"universityId":1,
            "majorId":5,"leaveTime":7200,"leaveCause":"Dentist","leaveAccessory":"","leaveSchool":0,"isDone":2,
            "leaveApprovalDTOList":[{"id":601,"userId":9,"userName":"Counsellor One","isConsent":1,"approvalTime":"2026-11-30 09:00"},
                                    {"id":602,"userId":30,"userName":"Dean Li","isConsent":1,"approvalTime":"2026-11-30 10:00"}]}}""")
        AppRun.login(AppRun.INSTRUCTOR)
        val hub = AppRun.tile(AppRun.home(), 27)
        hub.findViewById<View>(R.id.rlItem2).performClick()
        val pending = AppRun.next(hub)
        pending.findViewById<View>(R.id.titlebar_txt_right).performClick()
        val records = AppRun.next(pending) as FragmentActivity
        assertTrue(records is TAttendanceActivity)
        var list: RecyclerView? = null
        AppRun.runUntil("the handled rows") {
            list = AppRun.fragments(records).filterIsInstance<com.norroza.online.edu.view.fragment.attendance.TAttendanceRecordListFragment>()
                .firstOrNull { it.userVisibleHint && it.view != null }?.requireView()?.findViewById(R.id.rvWrongBook)
            (list?.adapter?.itemCount ?: 0) > 1
        }
        list!!.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST))
        list!!.layout(0, 0, 1080, list!!.measuredHeight)
        val rows = (0..1).map { texts(list!!.findViewHolderForAdapterPosition(it)!!.itemView) }
        assertTrue(rows[0].contains(records.getString(R.string.approve2)) && rows[1].contains(records.getString(R.string.approve3)))
        list!!.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val detail = AppRun.next(records)
        assertTrue(detail is TAttendanceDetailActivity)
        AppRun.runUntil("the leave") { texts(detail.findViewById(R.id.llContent)).any { it.contains("Dentist") } }
        assertEquals(View.GONE, detail.findViewById<View>(R.id.llBottom).visibility)
    }

    @Test
    fun counsellorCallsAStudentWhoHasNotReportedBack() {
        gateway.answer("instructor/list-class", """[{"classId":3,"className":"Class A"},{"classId":4,"className":"Class B"}]""")
        gateway.answer("approval/list-student", """{"total":1,"list":[
            {"userName":"Student One","phone":"13812345678","leaveTime":86400,"startTime":1797753600000,"endTime":1797840000000},
            {"userName":"Student Two","phone":"13812345670","leaveTime":3600,"startTime":1797753600000,"endTime":1797757200000}]}""")
        AppRun.login(AppRun.INSTRUCTOR)
        org.robolectric.Shadows.shadowOf(AppRun.app).grantPermissions(android.Manifest.permission.CALL_PHONE)
        val hub = AppRun.tile(AppRun.home(), 27)
        hub.findViewById<View>(R.id.rlItem2).performClick()
        val pending = AppRun.next(hub) as FragmentActivity
        AppRun.runUntil("the approval tabs") { pending.findViewById<View>(R.id.rd3) != null }
        pending.findViewById<android.widget.RadioButton>(R.id.rd3).isChecked = true
        pending.findViewById<View>(R.id.commit).performClick()
        val notBack = AppRun.next(pending)
        assertTrue(notBack is NotCancelAttendanceActivity)
        assertTrue(gateway.await("approval/list-student").query.contains("classId=3"))
        val rows = notBack.findViewById<RecyclerView>(R.id.rvList)
        AppRun.runUntil("the students") { (rows.adapter?.itemCount ?: 0) > 1 }
        rows.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST))
        rows.layout(0, 0, 1080, rows.measuredHeight)
        assertEquals("Class A", notBack.findViewById<TextView>(R.id.tvSelect).text.toString())
        assertTrue(texts(rows.findViewHolderForAdapterPosition(1)!!.itemView).contains("Student Two"))
        rows.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<View>(R.id.tvCall).performClick()
        val call = org.robolectric.Shadows.shadowOf(notBack).nextStartedActivity
        assertEquals("tel:13812345670", call.dataString)
        gateway.requests.clear()
        notBack.findViewById<View>(R.id.llSelect).performClick()
        AppRun.runUntil("the class list") { AppRun.window(R.id.lvList) != null }
        val classes = AppRun.window(R.id.lvList)!!.findViewById<android.widget.ListView>(R.id.lvList)
        classes.performItemClick(null, 1, 1L)
        assertTrue(gateway.await("approval/list-student").query.contains("classId=4"))
    }
}
