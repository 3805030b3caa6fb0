package com.norroza.online.edu.view.activity

import android.app.Activity
import android.view.View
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
import com.norroza.online.edu.view.fragment.attendance.AttendanceFragment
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

/** Student leave (tile 15 → attendance hub → Leave): the application form (J09.1). */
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

    /** Tile 15, Leave, the apply tab's first row: the form, once the classes arrived. */
    private fun openForm(): Activity {
        val hub = AppRun.tile(AppRun.home(), 15)
        assertTrue(hub is AttendanceSignActivity)
        hub.findViewById<View>(R.id.rlItem2).performClick()
        val leave = AppRun.next(hub) as FragmentActivity
        assertTrue(leave is AttendanceActivity)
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
        second.findViewById<View>(R.id.ckClass).performClick()
        pop.findViewById<View>(R.id.tv_comfirm).performClick()
        val sent = JSONObject(plain(gateway.await("leave/leave").body))
        assertEquals("Fever", sent.getString("leaveCause"))
        assertEquals("13912345678", sent.getString("emergencyPhone"))
        assertEquals(0, sent.getInt("type"))
        assertEquals(22, sent.getJSONArray("leaveClassesDTOS").getJSONObject(0).getLong("instructorId"))
        AppRun.runMain(100)
        assertEquals(form.getString(R.string.提交成功), AppRun.toast())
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
}
