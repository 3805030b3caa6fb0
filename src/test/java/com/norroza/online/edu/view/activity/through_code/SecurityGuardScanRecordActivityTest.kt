package com.norroza.online.edu.view.activity.through_code

import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.norroza.online.edu.AppRun
import com.norroza.online.edu.R
import com.norroza.online.edu.view.fragment.through_code.SecurityGuardFragment
import com.norroza.online.edu.widget.CustomTitleBar
import gateway.GatewayStandIn
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import unnamed.PrefsCache

/** A guard's scan records (T guard tile 69 → SecurityGuardScanRecordActivity, exit and entry tabs). */
@RunWith(RobolectricTestRunner::class)
class SecurityGuardScanRecordActivityTest {
    private lateinit var gateway: GatewayStandIn

    @After
    fun tearDown() = gateway.stop()

    @Before
    fun setUp() {
        gateway = AppRun.gateway()
        AppRun.login(AppRun.TEACHER)
        val staff = """[{"id":5,"type":14,"universityId":1,"universityName":"North College","userId":8,"count":1}]"""
        PrefsCache.getInstance().putString("Security", staff) // as the login's staff list leaves it
        gateway.answer("staff/8", staff)
    }

    /** The list of the page showing scan type [type] once two rows are in, laid out. */
    private fun rows(screen: FragmentActivity, type: Int): RecyclerView {
        var list: RecyclerView? = null
        AppRun.runUntil("the rows of scan type $type") {
            list = AppRun.fragments(screen).filterIsInstance<SecurityGuardFragment>().getOrNull(type)?.view?.findViewById(R.id.rvList)
            (list?.adapter?.itemCount ?: 0) > 1
        }
        return list!!.apply {
            measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST))
            layout(0, 0, 1080, measuredHeight)
        }
    }

    private fun text(list: RecyclerView, pos: Int, id: Int) =
        list.findViewHolderForAdapterPosition(pos)!!.itemView.findViewById<TextView>(id).text.toString()

    @Test
    fun guardReadsExitsAndEntriesAndOpensAnEntry() {
        gateway.answer("access/scan/record", """{"total":2,"hasNextPage":false,"list":[
            {"id":801,"scanTime":1797753600000,"studentId":7,"studentName":"Student One","sourceTypeId":41,"sourceType":0},
            {"id":802,"scanTime":1797840000000,"studentId":12,"studentName":"Student Two","sourceTypeId":81,"sourceType":1}]}""")
        gateway.answer("school-back/school-back/81", """{"accessRecordDetailDTO":{"id":802,"sourceType":1,"sourceTypeId":81,"studentId":12,
            "studentName":"Student Two","facultyName":"Science","majorName":"Physics","classesName":"Class B","universityId":1,
            "approvalInTime":"2027-02-20 17:00","approvalInName":"Teacher One"},
            "schoolBackAllDto":{"id":81,"name":"Winter break","instructorName":"Counsellor One","retentionPeriod":"-","becareful":"-",
            "startTime":"2027-01-20 08:00","endTime":"2027-02-20 18:00","destination":"Home","destinationAddress":"12 Lake Road",
            "emergency":"Mother","emergencyPhone":"13912345678","state":1,"verifyingState":1,"classId":4,"studentId":12}}""")
        val screen = AppRun.tile(AppRun.home(), 69) as FragmentActivity
        assertTrue(screen is SecurityGuardScanRecordActivity)
        val exits = rows(screen, 0)
        assertEquals("学生姓名：Student One", text(exits, 0, R.id.tvTitle1))
        assertEquals("出入事由：请假", text(exits, 0, R.id.tv1))
        assertTrue(text(exits, 0, R.id.tv2).startsWith("出门时间："))
        assertTrue(gateway.requests.first { it.path == "access/scan/record" }.query.let { it.contains("universityId=1") && it.contains("scanType=0") })
        // the entry tab: the same school's entries, opened into the leave-school form's details
        screen.findViewById<RadioButton>(R.id.rd2).isChecked = true
        assertEquals(screen.getString(R.string.进门记录), screen.findViewById<CustomTitleBar>(R.id.cvTitle).title.toString())
        val entries = rows(screen, 1)
        assertTrue(gateway.requests.any { it.path == "access/scan/record" && it.query.contains("scanType=1") })
        assertEquals("出入事由：离返校", text(entries, 1, R.id.tv1))
        assertTrue(text(entries, 1, R.id.tv2).startsWith("进门时间："))
        entries.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        val details = AppRun.next(screen)
        assertTrue(details is ThroughCodeDetailsActivity)
        val top = details.findViewById<LinearLayout>(R.id.llTop)
        AppRun.runUntil("the entry") { top.childCount == 1 }
        assertEquals(details.getString(R.string.进门学生) + "：Student Two\n" + details.getString(R.string.扫码人员) + "：Teacher One",
            top.getChildAt(0).findViewById<TextView>(R.id.desc).text.toString())
    }

    @Test
    fun aNameTypedInTheSearchAsksForThatStudent() {
        gateway.answer("access/scan/record", """{"total":2,"hasNextPage":false,"list":[
            {"id":801,"scanTime":1797753600000,"studentId":7,"studentName":"Student One","sourceTypeId":41,"sourceType":0},
            {"id":803,"scanTime":1797757200000,"studentId":7,"studentName":"Student One","sourceTypeId":42,"sourceType":0}]}""")
        val screen = AppRun.tile(AppRun.home(), 69) as FragmentActivity
        rows(screen, 0)
        AppRun.fragments(screen).filterIsInstance<SecurityGuardFragment>()[0].requireView().findViewById<EditText>(R.id.edtSearch).setText("One")
        AppRun.runUntil("the search") { gateway.requests.any { it.path == "access/scan/record" && it.query.contains("studentName=One") } }
        assertTrue(gateway.requests.last { it.path == "access/scan/record" }.query.contains("scanType=0"))
    }
}
