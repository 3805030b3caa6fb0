package com.norroza.online.edu.view.activity.leave_school

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.norroza.online.edu.AppRun
import com.norroza.online.edu.AppRun.await
import com.norroza.online.edu.R
import com.norroza.online.edu.view.activity.AttendanceSignActivity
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
import org.robolectric.Shadows.shadowOf

/** Holiday leave-school (tile 15 → attendance hub → Holiday leave-school): the student's forms. */
@RunWith(RobolectricTestRunner::class)
class HolidayActivityTest {
    private lateinit var gateway: GatewayStandIn

    @Before
    fun setUp() {
        gateway = AppRun.gateway()
        AppRun.login(AppRun.STUDENT)
        gateway.answer("schoolLeaveBackApp/getFillRecord", """[
            {"id":71,"createTtime":1797753600000,"name":"Winter break","schoolLevalId":5,"teacher":"Ms Wang"},
            {"id":72,"createTtime":1797840000000,"name":"New Year","schoolLevalId":6,"teacher":"Ms Wang"}]""")
        gateway.answer("schoolLeaveBackApp/getSchoolLeaveInfo", """{"id":71,"name":"Winter break","holidayStartTime":"2027-01-20 08:00",
            "holidayEndTime":"2027-02-20 18:00","becareful":"Lock your room","scanState":0}""")
        gateway.answer("schoolLeaveBackApp/leaveSchool", "null")
    }

    @After
    fun tearDown() = gateway.stop()

    private fun plain(text: String): String =
        text.let { if (it.length > 1 && it[0].code <= 10 && it[1].code <= 10) it.substring(2).map { c -> c - (it[0] - it[1]) }.joinToString("") else it }

    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    private fun laidOut(list: RecyclerView): RecyclerView = list.apply {
        measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST))
        layout(0, 0, 1080, measuredHeight)
    }

    private fun openHolidays(): Activity {
        val hub = AppRun.tile(AppRun.home(), 15)
        assertTrue(hub is AttendanceSignActivity)
        hub.findViewById<View>(R.id.rlItem3).performClick()
        val holidays = AppRun.next(hub)
        assertTrue(holidays is HolidayActivity)
        return holidays
    }

    /** The first holiday form, filled as a leave with [myPhone] as the student's own number. */
    private fun fillForm(myPhone: String): Activity {
        val holidays = openHolidays()
        val rows = holidays.findViewById<RecyclerView>(R.id.rvList)
        AppRun.runUntil("the holiday forms") { (rows.adapter?.itemCount ?: 0) > 1 }
        assertTrue(texts(laidOut(rows).findViewHolderForAdapterPosition(1)!!.itemView).contains("New Year"))
        rows.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val form = AppRun.next(holidays)
        assertTrue(form is WriteLeaveSchoolDetailsActivity)
        val info = gateway.await("schoolLeaveBackApp/getSchoolLeaveInfo")
        assertTrue(info.query.contains("id=71") && info.query.contains("type=3"))
        AppRun.runUntil("the form's holiday") { form.findViewById<TextView>(R.id.tvDesc).text.toString() == "Lock your room" }
        form.findViewById<EditText>(R.id.edvDomitory).setText("B-301")
        form.findViewById<EditText>(R.id.edvMyPhone).setText(myPhone)
        form.findViewById<EditText>(R.id.edvGoto).setText("Home")
        form.findViewById<EditText>(R.id.edvAddress).setText("12 River Road")
        form.findViewById<EditText>(R.id.edvPerson).setText("Father")
        form.findViewById<EditText>(R.id.edvPhone).setText("13912345678")
        assertTrue(form.findViewById<View>(R.id.commit).isEnabled)
        form.findViewById<View>(R.id.commit).performClick()
        return form
    }

    @Test
    fun studentFillsAHolidayLeaveSchoolForm() {
        val form = fillForm("13812345678")
        val sent = JSONObject(plain(gateway.await("schoolLeaveBackApp/leaveSchool").body))
        assertEquals("Home", sent.getString("destination"))
        assertEquals("B-301", sent.getString("dormitory"))
        assertEquals(5, sent.getInt("schoolLevalId"))
        assertEquals(form.findViewById<TextView>(R.id.tvStart).text.toString(), sent.getString("startTime"))
        AppRun.runUntil("the answer") { AppRun.toast() == form.getString(R.string.留离校记录已提交) }
        val records = shadowOf(form).nextStartedActivity
        assertEquals(WriteLeaveRecordActivity::class.java.name, records.component!!.className)
    }

    @Test
    fun anInvalidOwnPhoneIsRefused() {
        val form = fillForm("123")
        AppRun.runMain(100)
        assertEquals(form.getString(R.string.pleaseInput) + form.getString(R.string.selfPhone), AppRun.toast())
        assertFalse(gateway.requests.any { it.path == "schoolLeaveBackApp/leaveSchool" })
    }

    /** Holiday leave-school, Records, the leave tab's first record: its detail, once shown. */
    private fun openRecord(): Activity {
        gateway.answer("schoolLeaveBackApp/getSchoolLeaveInfo", """{"id":71,"name":"Winter break","holidayStartTime":"2026-01-20 08:00",
            "holidayEndTime":"2026-02-20 18:00","startTime":"2026-01-21 08:00","endTime":"2026-02-19 18:00","dormitory":"B-301",
            "phone":"13812345678","destination":"Home","destinationAddress":"12 River Road","scanState":0,"notifyState":1,
            "studentReturnConfirmationState":0}""")
        val holidays = openHolidays()
        holidays.findViewById<View>(R.id.titlebar_txt_right).performClick()
        val records = AppRun.next(holidays) as androidx.fragment.app.FragmentActivity
        assertTrue(records is WriteLeaveRecordActivity)
        var list: RecyclerView? = null
        AppRun.runUntil("the leave records") {
            list = AppRun.fragments(records).filterIsInstance<com.norroza.online.edu.view.fragment.leave_school.LeaveSchoolListFragment>()
                .firstOrNull { it.userVisibleHint && it.view != null }?.requireView()?.findViewById(R.id.rvWrongBook)
            (list?.adapter?.itemCount ?: 0) > 1
        }
        assertTrue(gateway.requests.any { it.path == "schoolLeaveBackApp/getFillRecord" && it.query.contains("type=1") })
        laidOut(list!!).findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val detail = AppRun.next(records)
        assertTrue(detail is LeaveSchoolDetailsActivity)
        AppRun.runUntil("the record") { detail.findViewById<EditText>(R.id.edvGoto).text.toString() == "Home" }
        assertEquals(detail.getString(R.string.未归校), detail.findViewById<TextView>(R.id.tvBack).text.toString())
        assertEquals(detail.getString(R.string.确认归校), detail.findViewById<TextView>(R.id.btnModify).text.toString())
        detail.findViewById<View>(R.id.btnModify).performClick()
        AppRun.runUntil("the confirm dialog") { AppRun.window(R.id.btn_confirm) != null }
        return detail
    }

    @Test
    fun studentConfirmsReturnToSchool() {
        gateway.answer("school-back/updateStudentReturnConfirmationState", "null")
        val detail = openRecord()
        AppRun.window(R.id.btn_confirm)!!.findViewById<View>(R.id.btn_confirm).performClick()
        val sent = gateway.await("school-back/updateStudentReturnConfirmationState")
        assertTrue((sent.query + sent.body).contains("schoolLeaveId=71") && (sent.query + sent.body).contains("studentId=7"))
        AppRun.runUntil("the confirmation") { AppRun.toast() == detail.getString(R.string.已确认归校) }
        assertEquals(detail.getString(R.string.已归校), detail.findViewById<TextView>(R.id.tvBack).text.toString())
    }

    @Test
    fun cancellingTheReturnConfirmationSendsNothing() {
        openRecord()
        AppRun.window(R.id.btn_cancel)!!.findViewById<View>(R.id.btn_cancel).performClick()
        AppRun.runMain(200)
        assertFalse(gateway.requests.any { it.path == "school-back/updateStudentReturnConfirmationState" })
    }
}
