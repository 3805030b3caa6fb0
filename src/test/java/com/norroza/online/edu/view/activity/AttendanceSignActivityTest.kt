package com.norroza.online.edu.view.activity

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.EditText
import android.widget.RadioButton
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.norroza.online.edu.AppRun
import com.norroza.online.edu.AppRun.await
import com.norroza.online.edu.R
import com.norroza.online.edu.view.activity.attendance.ApplyAttendanceActivity
import com.norroza.online.edu.view.activity.attendance.AttendanceActivity
import com.norroza.online.edu.view.activity.attendance.AttendanceDetailActivity
import com.norroza.online.edu.view.activity.attendance.ContinueAttendanceActivity
import com.norroza.online.edu.view.activity.attendance.CancelAttendanceActivity
import com.norroza.online.edu.view.fragment.attendance.StuAttendanceRecordListFragment
import com.norroza.online.edu.view.fragment.attendance.AttendanceFragment
import com.norroza.online.edu.view.fragment.attendance.AttendanceRecordFragment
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

/** Student leave (tile 15 → attendance hub → Leave): the application form. */
@RunWith(RobolectricTestRunner::class)
class AttendanceSignActivityTest {
    private lateinit var gateway: GatewayStandIn

    @Before
    fun setUp() {
        gateway = AppRun.gateway()
        AppRun.login(AppRun.STUDENT)
        gateway.answer("studentHandBook/chooseUniversity", """[{"id":1,"name":"North College"}]""")
        gateway.answer("leave/info/7", """[
            {"userId":21,"instructorName":"Ms Wang","classesId":3,"classesName":"Class A","universityId":1,"universityName":"North College"},
            {"userId":22,"instructorName":"Mr Zhao","classesId":4,"classesName":"Class B","universityId":1,"universityName":"North College"}]""")
        gateway.answer("leave-setting/check", "false")
        gateway.answer("leave/leave", "null")
    }

    @After
    fun tearDown() = gateway.stop()

    private fun plain(text: String): String =
        text.let { if (it.length > 1 && it[0].code <= 10 && it[1].code <= 10) it.substring(2).map { c -> c - (it[0] - it[1]) }.joinToString("") else it }

    /** Tile 15, then Leave: the student's leave screen. */
    private fun openLeave(): FragmentActivity {
        val hub = AppRun.tile(AppRun.home(), 15)
        assertTrue(hub is AttendanceSignActivity)
        hub.findViewById<View>(R.id.rlItem2).performClick()
        val leave = AppRun.next(hub) as FragmentActivity
        assertTrue(leave is AttendanceActivity)
        return leave
    }

    /** Every text shown under [view]. */
    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /** The leave screen's apply tab's first row: the form, once the classes arrived. */
    private fun openForm(): Activity {
        val leave = openLeave()
        AppRun.runUntil("the apply tab") { AppRun.fragments(leave).any { it is AttendanceFragment && it.view != null } }
        val apply = AppRun.fragments(leave).first { it is AttendanceFragment }
        apply.requireView().findViewById<View>(R.id.att1).performClick()
        val form = AppRun.next(leave)
        assertTrue(form is ApplyAttendanceActivity)
        gateway.await("leave-setting/check")
        AppRun.runMain(1200)
        assertEquals("North College", form.findViewById<TextView>(R.id.tvSchool).text.toString())
        return form
    }

    private fun fill(form: Activity, reason: String) {
        form.findViewById<TextView>(R.id.tvStart).text = "2026-12-20 08:00"
        form.findViewById<TextView>(R.id.tvEnd).text = "2026-12-21 18:00"
        form.findViewById<EditText>(R.id.edvPerson).setText("Mother")
        form.findViewById<EditText>(R.id.edvPhone).setText("13912345678")
        form.findViewById<EditText>(R.id.edvReason).setText(reason)
        form.findViewById<RadioButton>(R.id.rd1).isChecked = true
    }

    @Test
    fun studentAppliesForLeaveWithTheClassChosen() {
        val form = openForm()
        assertEquals(form.getString(R.string.attendance1), form.findViewById<TextView>(R.id.tvType).text.toString())
        fill(form, "Fever")
        form.findViewById<View>(R.id.commit).performClick()
        AppRun.runMain(100)
        val pop = AppRun.window(R.id.rv_class)!!
        val rows = pop.findViewById<RecyclerView>(R.id.rv_class)
        rows.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.AT_MOST))
        rows.layout(0, 0, 1080, rows.measuredHeight)
        assertEquals(2, rows.adapter!!.itemCount)
        val second = rows.findViewHolderForAdapterPosition(1)!!.itemView
        assertEquals("Class B", second.findViewById<TextView>(R.id.tvClassName).text.toString())
        val first = rows.findViewHolderForAdapterPosition(0)!!.itemView
        first.findViewById<View>(R.id.tvClassName).performClick()      // a tap on the name ticks its box
        assertTrue(first.findViewById<CheckBox>(R.id.ckClass).isChecked)
        first.findViewById<View>(R.id.ckClass).performClick()          // and the box takes it back
        second.findViewById<View>(R.id.ckClass).performClick()
        pop.findViewById<View>(R.id.tv_comfirm).performClick()
        val sent = JSONObject(plain(gateway.await("leave/leave").body))
        assertEquals("Fever", sent.getString("leaveCause"))
        assertEquals("13912345678", sent.getString("emergencyPhone"))
        assertEquals(0, sent.getInt("type"))
        assertEquals(22, sent.getJSONArray("leaveClassesDTOS").getJSONObject(0).getLong("instructorId"))
        AppRun.runUntil("the success toast") { AppRun.toast() == form.getString(R.string.提交成功) }
    }

    @Test
    fun anEmptyReasonIsRefusedAndNothingSent() {
        val form = openForm()
        fill(form, "")
        form.findViewById<View>(R.id.commit).performClick()
        AppRun.runMain(100)
        assertEquals(form.getString(R.string.pleaseInput) + form.getString(R.string.attendance_reason), AppRun.toast())
        assertFalse(gateway.requests.any { it.path == "leave/leave" })
    }

    private val leaveDto = """{"id":41,"createUser":7,"instructorId":21,"userName":"Student One","type":0,"universityId":1,
            "startTime":1797753600000,"endTime":1797840000000,"leaveTime":86400,"leaveCause":"Fever","leaveAccessory":"",
            "emergencyContacts":"Mother","emergencyPhone":"13912345678","isDone":%d,"universityName":"North College","classesName":"Class A",
            "leaveApprovalDTOList":[]}"""

    /** Leave, records tab: the rows the gateway served; the first one opened, its leave in state [isDone]. */
    private fun openRecord(isDone: Int): FragmentActivity {
        gateway.answer("leave/leave-list", """[
            {"id":41,"type":0,"leaveType":0,"createTime":"2026-12-10 08:00","startTime":"2026-12-20 08:00","leaveTime":86400,"classesName":"Class A"},
            {"id":42,"type":1,"leaveType":1,"createTime":"2026-12-11 08:00","startTime":"2026-12-22 08:00","leaveTime":3600,"classesName":"Class A"}]""")
        gateway.answer("leave/detail/0/41", """{"leaveDTO":${leaveDto.format(isDone)}}""")
        val leave = openLeave()
        leave.findViewById<RadioButton>(R.id.rd2).isChecked = true
        var list: RecyclerView? = null
        AppRun.runUntil("the leave rows") {
            list = AppRun.fragments(leave).filterIsInstance<StuAttendanceRecordListFragment>().firstOrNull { it.userVisibleHint && it.view != null }
                ?.requireView()?.findViewById(R.id.rvWrongBook)
            (list?.adapter?.itemCount ?: 0) > 1
        }
        assertTrue(gateway.requests.any { it.path == "leave/leave-list" && it.query.contains("state=2") })
        list!!.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST))
        list!!.layout(0, 0, 1080, list!!.measuredHeight)
        val first = list!!.findViewHolderForAdapterPosition(0)!!.itemView
        assertTrue(texts(first).contains(leave.getString(R.string.applyAttendance)))
        assertTrue(texts(list!!.findViewHolderForAdapterPosition(1)!!.itemView).contains(leave.getString(R.string.addAttendance)))
        first.performClick()
        val detail = AppRun.next(leave) as FragmentActivity
        assertTrue(detail is AttendanceDetailActivity)
        return detail
    }

    @Test
    fun studentFollowsLeaveRequestsAndWithdrawsOne() {
        gateway.answer("leave/withdraw/switch/0/41", "true")
        gateway.answer("leave/withdraw/0/41", "true")
        val detail = openRecord(0)
        gateway.await("leave/withdraw/switch/0/41")
        AppRun.runUntil("the withdraw button") {
            detail.findViewById<TextView>(R.id.btnRepeal).text.toString() == detail.getString(R.string.撤销请假) }
        assertEquals(View.VISIBLE, detail.findViewById<View>(R.id.llRepeal).visibility)
        assertTrue(texts(detail.findViewById(R.id.llContent)).any { it.contains("Fever") })
        detail.findViewById<View>(R.id.btnRepeal).performClick()
        AppRun.runUntil("the confirm dialog") { AppRun.window(R.id.btn_confirm) != null }
        AppRun.window(R.id.btn_confirm)!!.findViewById<View>(R.id.btn_confirm).performClick()
        val sent = gateway.await("leave/withdraw/0/41")
        assertEquals("POST", sent.method)
        AppRun.runUntil("the success toast", stepMs = 10) { AppRun.toast() == detail.getString(R.string.提交成功) }
        val reopened = org.robolectric.Shadows.shadowOf(detail).nextStartedActivity
        assertEquals(6, reopened.getIntExtra("type", -1))
    }

    @Test
    fun aRefusedLeaveWithoutPicturesIsReappliedWithTheAddTileAlone() {
        val detail = openRecord(1)
        AppRun.runUntil("the leave") { detail.findViewById<android.widget.LinearLayout>(R.id.llContent).childCount > 0 }
        detail.findViewById<View>(R.id.btnAdd).performClick()
        val form = AppRun.next(detail)
        assertTrue(form is ApplyAttendanceActivity)
        AppRun.runMain(600)
        assertEquals("Fever", form.findViewById<EditText>(R.id.edvReason).text.toString())
        assertEquals(1, form.findViewById<RecyclerView>(R.id.rvList).adapter!!.itemCount)
    }

    @Test
    fun withdrawnLeavesAreFilteredByThePickedDay() {
        gateway.answer("leave/withdraw/student/list", "{\"list\":[],\"total\":0}")
        val leave = openLeave()
        leave.findViewById<RadioButton>(R.id.rd2).isChecked = true
        val records = AppRun.fragments(leave).first { it is AttendanceRecordFragment }
        AppRun.runUntil("the records tab") { records.view != null }
        records.requireView().findViewById<RadioButton>(R.id.rd4).isChecked = true
        gateway.await("leave/withdraw/student/list")
        leave.findViewById<View>(R.id.titlebar_txt_right).performClick()
        val picker = org.robolectric.shadows.ShadowDialog.getLatestDialog().window!!.decorView
        fun confirm(v: View): View? = if (v is TextView && v.text.toString() == leave.getString(R.string.confirm)) v
            else (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { confirm(g.getChildAt(it)) } }
        confirm(picker)!!.performClick()
        AppRun.runUntil("the filtered withdrawn list") {
            gateway.requests.any { it.path == "leave/withdraw/student/list" && !it.query.contains("startTime=&") } }
    }

    /** Leave, records, an approved leave (isDone 2), Continue: the extension form, filled but for [reason]. */
    private fun continueForm(reason: String): Activity {
        val detail = openRecord(2)
        AppRun.runUntil("the leave") { detail.findViewById<android.widget.LinearLayout>(R.id.llContent).childCount > 0 }
        detail.findViewById<View>(R.id.btnAdd).performClick()
        val form = AppRun.next(detail)
        assertTrue(form is ContinueAttendanceActivity)
        gateway.await("leave-setting/check")
        AppRun.runMain(600)
        assertEquals("2026-12-21 08:00", form.findViewById<TextView>(R.id.tvStart).text.toString())
        assertEquals("13912345678", form.findViewById<EditText>(R.id.edvPhone).text.toString())
        form.findViewById<TextView>(R.id.tvEnd).text = "2026-12-23 08:00"
        form.findViewById<EditText>(R.id.edvReason).setText(reason)
        form.findViewById<RadioButton>(R.id.rd1).isChecked = true
        form.findViewById<View>(R.id.commit).performClick()
        return form
    }

    @Test
    fun studentExtendsAnApprovedLeave() {
        gateway.answer("leave/leave-continue", "null")
        val form = continueForm("Still ill")
        val sent = JSONObject(plain(gateway.await("leave/leave-continue").body))
        assertEquals(41, sent.getLong("leaveId"))
        assertEquals("Still ill", sent.getString("continueCause"))
        assertEquals(0, sent.getInt("type"))
        assertEquals(2 * 86_400_000L, sent.getLong("endTime") - sent.getLong("startTime"))
        AppRun.runUntil("the success toast", stepMs = 10) { AppRun.toast() == form.getString(R.string.提交成功) }
    }

    @Test
    fun anExtensionWithoutReasonIsRefused() {
        val form = continueForm("")
        AppRun.runMain(100)
        assertEquals(form.getString(R.string.pleaseInput) + form.getString(R.string.attendance_reason), AppRun.toast())
        assertFalse(gateway.requests.any { it.path == "leave/leave-continue" })
    }

    /** Leave, records, an approved leave, Cancel leave: the report-back form with [reason], its face-to-face question answered by [button]. */
    private fun reportBack(reason: String, button: Int): Activity {
        val detail = openRecord(2)
        AppRun.runUntil("the leave") { detail.findViewById<android.widget.LinearLayout>(R.id.llContent).childCount > 0 }
        detail.findViewById<View>(R.id.btnCancel).performClick()
        val form = AppRun.next(detail)
        assertTrue(form is CancelAttendanceActivity)
        AppRun.runMain(600)
        assertTrue(texts(form.findViewById(R.id.llContent)).any { it.contains("Fever") })
        form.findViewById<EditText>(R.id.edvReason).setText(reason)
        form.findViewById<View>(R.id.commit).performClick()
        AppRun.runUntil("the face-to-face question") { AppRun.window(button) != null }
        AppRun.window(button)!!.findViewById<View>(button).performClick()
        return form
    }

    @Test
    fun studentReportsBackFromALeave() {
        gateway.answer("leave/leave-cancel", "null")
        val form = reportBack("Back in class", R.id.btn_confirm)
        val sent = JSONObject(plain(gateway.await("leave/leave-cancel").body))
        assertEquals(41, sent.getLong("cancelLeaveId"))
        assertEquals(0, sent.getInt("cancelLeaveType"))
        assertEquals("Back in class", sent.getString("continueExplain"))
        AppRun.runUntil("the success toast", stepMs = 10) {
            AppRun.toast() == form.getString(R.string.cancelAttendance) + form.getString(R.string.提交成功) }
    }

    @Test
    fun reportingBackUntoldIsRefused() {
        val form = reportBack("Back in class", R.id.btn_cancel)
        AppRun.runMain(100)
        assertEquals(form.getString(R.string.请与辅导当面确认后再销假), AppRun.toast())
        assertFalse(gateway.requests.any { it.path == "leave/leave-cancel" })
    }
}
