package com.norroza.online.edu.view.activity.through_code

import android.view.View
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.norroza.online.edu.AppRun
import com.norroza.online.edu.AppRun.await
import com.norroza.online.edu.R
import com.norroza.online.edu.view.fragment.through_code.StuCodeRecordFragment
import com.norroza.online.edu.view.fragment.through_code.StuThroughCodeFragment
import gateway.GatewayStandIn
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The student's campus access code (S tile 68 → StuThroughCodeActivity): code tab and records tab. */
@RunWith(RobolectricTestRunner::class)
class StuThroughCodeActivityTest {
    private lateinit var gateway: GatewayStandIn

    @Before
    fun setUp() {
        gateway = AppRun.gateway()
        AppRun.login(AppRun.STUDENT)
        gateway.answer("studentHandBook/chooseUniversity", """[{"id":1,"name":"North College"},{"id":1,"name":"North College"}]""")
        // a sick-leave exit code and a winter-break leave-school exit code, both at North College
        gateway.answer("access/code/all", """[
            {"accessId":601,"studentId":7,"universityId":1,"universityName":"North College","type":0,"leaveType":1,"typeId":301,
             "startTime":"2026-12-14 08:00","endTime":"2026-12-16 18:00"},
            {"accessId":602,"studentId":7,"universityId":1,"universityName":"North College","type":1,"leaveType":0,"typeId":81,
             "startTime":"","endTime":"","schoolBackDetailDTO":{"schoolBackId":88,"name":"Winter break",
             "studentStartTime":"2027-01-20 08:00","studentEndTime":"2027-02-20 18:00"}}]""")
    }

    @After
    fun tearDown() = gateway.stop()

    /** The code page once both codes came in and the choice of code is up; the choice's list. */
    private fun openCodes(): Pair<StuThroughCodeFragment, RecyclerView> {
        val screen = AppRun.tile(AppRun.home(), 68) as FragmentActivity
        assertTrue(screen is StuThroughCodeActivity)
        val page = AppRun.fragments(screen).filterIsInstance<StuThroughCodeFragment>().first()
        assertTrue(gateway.await("access/code/all").query.contains("universityIds=1"))
        AppRun.runUntil("the choice of code") { AppRun.window(R.id.rgType) != null }
        return page to choices()
    }

    private fun choices(): RecyclerView = list(AppRun.window(R.id.rgType)!!)

    private fun list(root: View, id: Int = R.id.rvTeacher): RecyclerView = root.findViewById<RecyclerView>(id).apply {
        measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST))
        layout(0, 0, 1080, measuredHeight)
    }

    private fun name(list: RecyclerView, pos: Int) = list.findViewHolderForAdapterPosition(pos)!!.itemView.findViewById<TextView>(R.id.tvValue).text.toString()

    private fun text(page: StuThroughCodeFragment, id: Int) = page.requireView().findViewById<TextView>(id).text.toString()

    @Test
    fun studentShowsTheLeaveSchoolCodeUntilTheGuardScansItOut() {
        gateway.answer("access/refreshSchoolBack", """{"accessId":602,"studentId":7,"universityId":1,"type":1,"typeId":81}""")
        val (page, list) = openCodes()
        assertEquals("病假出门码", name(list, 0))
        assertEquals("离返校-Winter break出门码", name(list, 1))
        list.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        AppRun.window(R.id.rgType)!!.findViewById<View>(R.id.tvConfirm).performClick()
        assertEquals("出入事由：离返校", text(page, R.id.tvReason))
        assertEquals("有效时间：\n2027-01-20 08:00 - 2027-02-20 18:00", text(page, R.id.tvTime))
        assertEquals(page.getString(R.string.出门码), text(page, R.id.tvTitle))
        // every 2 s the code asks whether it was scanned; not yet
        val sent = gateway.await("access/refreshSchoolBack", timeoutMs = 5_000)
        assertTrue(sent.query.contains("universityId=1") && sent.query.contains("studentId=7") && sent.query.contains("schoolBackId=88"))
        assertTrue(page.requireView().findViewById<View>(R.id.llCode).isShown)
        // the guard scanned it out: the exit shows instead of the code, and the asking stops
        gateway.answer("access/refreshSchoolBack", """{"accessId":602,"studentId":7,"universityId":1,"type":1,"typeId":81,
            "approvalOutTime":"2027-01-20 09:12","approvalOutName":"Guard Wang"}""")
        AppRun.runUntil("the exit shown", stepMs = 500) { page.requireView().findViewById<View>(R.id.llResult).isShown }
        assertTrue(text(page, R.id.tvOut).contains("出门时间：2027-01-20 09:12\n扫码人员：Guard Wang"))
        assertFalse(page.requireView().findViewById<View>(R.id.tvEnter).isShown)
        val countdown = text(page, R.id.tvRefreshTime)
        AppRun.runMain(6_000)
        assertEquals(countdown, text(page, R.id.tvRefreshTime))
        val polls = StuThroughCodeFragment::class.java.getDeclaredField("handler").apply { isAccessible = true }.get(page) as android.os.Handler
        assertFalse(polls.hasMessages(1))
    }

    @Test
    fun noCodeChosenIsRefusedThenTheSchoolOffersTheChoiceAgain() {
        gateway.answer("access/refresh", """{"accessId":601,"studentId":7,"universityId":1,"type":0,"typeId":301}""")
        val (page, _) = openCodes()
        AppRun.window(R.id.rgType)!!.findViewById<View>(R.id.tvConfirm).performClick()
        assertEquals("请先选择要出示的码", AppRun.toast())
        assertTrue(page.requireView().findViewById<View>(R.id.tvNoData).isShown)
        AppRun.runMain(3_000)
        assertFalse(gateway.requests.any { it.path.startsWith("access/refresh") })
        // the school line offers the schools, then the codes again: the sick-leave code is shown and polled
        page.requireView().findViewById<View>(R.id.tvSchool).performClick()
        AppRun.runUntil("the schools") { AppRun.window(R.id.tvTips) != null }
        val schools = AppRun.window(R.id.tvTips)!!
        list(schools)
            .findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.name).performClick()
        schools.findViewById<View>(R.id.tvConfirm).performClick()
        AppRun.runUntil("the choice of code") { AppRun.window(R.id.rgType) != null }
        choices().findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        AppRun.window(R.id.rgType)!!.findViewById<View>(R.id.tvConfirm).performClick()
        assertEquals("出入事由：请假", text(page, R.id.tvReason))
        assertEquals("有效时间：\n2026-12-14 08:00 - 2026-12-16 18:00", text(page, R.id.tvTime))
        val sent = gateway.await("access/refresh", timeoutMs = 5_000)
        assertTrue(sent.query.contains("universityId=1") && sent.query.contains("studentId=7"))
    }

    @Test
    fun studentReadsOwnAccessRecordsAndOpensALeavesPassage() {
        gateway.answer("access/student/record", """{"total":2,"hasNextPage":false,"list":[
            {"id":701,"sourceType":0,"sourceTypeId":41,"studentName":"Student One","classesName":"Class A","universityId":1,
             "approvalOutTime":"2026-12-14 09:00","approvalOutName":"Guard Wang","approvalInTime":"2026-12-14 17:30","approvalInName":"Guard Li"},
            {"id":702,"sourceType":1,"sourceTypeId":88,"studentName":"Student One","classesName":"Class A","universityId":1,
             "approvalOutTime":"2027-01-20 09:12","approvalOutName":"Guard Wang"}]}""")
        gateway.answer("leave/detail/0/41", """{"leaveDTO":{"id":41,"createUser":7,"instructorId":21,"userName":"Student One","type":0,"universityId":1,
            "startTime":1797753600000,"endTime":1797840000000,"leaveTime":86400,"leaveCause":"Fever","leaveAccessory":"",
            "emergencyContacts":"Mother","emergencyPhone":"13912345678","isDone":1,"universityName":"North College","classesName":"Class A",
            "leaveApprovalDTOList":[]},
            "accessRecordDTO":{"id":701,"sourceType":0,"sourceTypeId":41,"studentName":"Student One",
             "approvalOutTime":"2026-12-14 09:00","approvalOutName":"Guard Wang","approvalInTime":"2026-12-14 17:30","approvalInName":"Guard Li"}}""")
        val screen = AppRun.tile(AppRun.home(), 68) as FragmentActivity
        screen.findViewById<RadioButton>(R.id.rd2).isChecked = true
        assertEquals(screen.getString(R.string.filter), screen.findViewById<com.norroza.online.edu.widget.CustomTitleBar>(R.id.cvTitle).rightTxtView.text.toString())
        val page = AppRun.fragments(screen).filterIsInstance<StuCodeRecordFragment>().first()
        AppRun.runUntil("the records") { (page.view?.findViewById<RecyclerView>(R.id.rvList)?.adapter?.itemCount ?: 0) > 1 }
        assertTrue(gateway.requests.first { it.path == "access/student/record" }.query.contains("universityId=1"))
        val rows = list(page.requireView(), R.id.rvList)
        rows.findViewHolderForAdapterPosition(1)!!.itemView.let {
            assertEquals("出入事由：离返校", it.findViewById<TextView>(R.id.tvReason).text.toString())
            assertEquals("出门时间：2027-01-20 09:12", it.findViewById<TextView>(R.id.tv2).text.toString())
        }
        rows.findViewHolderForAdapterPosition(0)!!.itemView.let {
            assertEquals("进门时间：2026-12-14 17:30", it.findViewById<TextView>(R.id.tv1).text.toString())
            it.performClick()
        }
        val details = AppRun.next(screen)
        assertTrue(details is ThroughCodeDetailsActivity)
        val top = details.findViewById<LinearLayout>(R.id.llTop)
        AppRun.runUntil("the passage") { top.childCount == 2 && details.findViewById<LinearLayout>(R.id.llCenter).childCount == 1 }
        assertEquals(details.getString(R.string.扫码人员) + "：Guard Li", top.getChildAt(0).findViewById<TextView>(R.id.desc).text.toString())
        assertEquals(details.getString(R.string.出门时间) + "：2026-12-14 09:00", top.getChildAt(1).findViewById<TextView>(R.id.time).text.toString())
    }
}
