package com.norroza.online.edu.view.activity.through_code

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.norroza.online.edu.AppRun
import com.norroza.online.edu.AppRun.await
import com.norroza.online.edu.R
import gateway.GatewayStandIn
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The counsellor's view of students' access records (I tile 70 → TThroughRecordActivity). */
@RunWith(RobolectricTestRunner::class)
class TThroughRecordActivityTest {
    private lateinit var gateway: GatewayStandIn

    @Before
    fun setUp() {
        gateway = AppRun.gateway()
        AppRun.login(AppRun.INSTRUCTOR)
    }

    @After
    fun tearDown() = gateway.stop()

    @Test
    fun counsellorReadsStudentsPassagesAndOpensOne() {
        gateway.answer("staff/9", """[{"id":6,"type":10,"universityId":1,"universityName":"North College","userId":9}]""")
        gateway.answer("access/instructor/record", """{"total":2,"hasNextPage":false,"list":[
            {"id":701,"sourceType":0,"sourceTypeId":41,"studentName":"Student One","classesName":"Class A","universityId":1,
             "approvalOutTime":"2026-12-14 09:00","approvalOutName":"Guard Wang"},
            {"id":702,"sourceType":1,"sourceTypeId":81,"studentName":"Student Two","classesName":"Class B","universityId":1,
             "approvalOutTime":"2027-01-20 09:12","approvalOutName":"Guard Wang","approvalInTime":"2027-02-20 17:00","approvalInName":"Guard Li"}]}""")
        gateway.answer("leave/detail/0/41", """{"leaveDTO":{"id":41,"createUser":7,"instructorId":9,"userName":"Student One","type":0,"universityId":1,
            "startTime":1797753600000,"endTime":1797840000000,"leaveTime":86400,"leaveCause":"Fever","leaveAccessory":"",
            "emergencyContacts":"Mother","emergencyPhone":"13912345678","isDone":1,"universityName":"North College","classesName":"Class A",
            "leaveApprovalDTOList":[]},
            "accessRecordDTO":{"id":701,"sourceType":0,"sourceTypeId":41,"studentName":"Student One","approvalOutTime":"2026-12-14 09:00","approvalOutName":"Guard Wang"}}""")
        val screen = AppRun.tile(AppRun.home(), 70)
        assertTrue(screen is TThroughRecordActivity)
        val list = screen.findViewById<RecyclerView>(R.id.rvList)
        AppRun.runUntil("the passages") { (list.adapter?.itemCount ?: 0) > 1 }
        assertTrue(gateway.requests.first { it.path == "access/instructor/record" }.query.contains("universityId=1"))
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST))
        list.layout(0, 0, 1080, list.measuredHeight)
        list.findViewHolderForAdapterPosition(1)!!.itemView.let {
            assertEquals("学生：Student Two\n班级：Class B", it.findViewById<TextView>(R.id.tvStu).text.toString())
            assertEquals("进门时间：2027-02-20 17:00", it.findViewById<TextView>(R.id.tv1).text.toString())
        }
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val details = AppRun.next(screen)
        assertTrue(details is ThroughCodeDetailsActivity)
        val top = details.findViewById<LinearLayout>(R.id.llTop)
        AppRun.runUntil("the exit") { top.childCount == 1 && details.findViewById<LinearLayout>(R.id.llCenter).childCount == 1 }
        assertEquals(details.getString(R.string.出门学生) + "：Student One\n" + details.getString(R.string.扫码人员) + "：Guard Wang",
            top.getChildAt(0).findViewById<TextView>(R.id.desc).text.toString())
    }

    @Test
    fun counsellorPostListedAfterAnotherPostAtTheSchoolStillGivesItsRecords() {
        gateway.answer("staff/9", """[{"id":5,"type":14,"universityId":1,"universityName":"North College","userId":9},
            {"id":6,"type":10,"universityId":1,"universityName":"North College","userId":9}]""")
        gateway.answer("access/instructor/record", """{"total":0,"hasNextPage":false,"list":[]}""")
        AppRun.tile(AppRun.home(), 70)
        assertTrue(gateway.await("access/instructor/record").query.contains("universityId=1"))
    }

    @Test
    fun noCounsellorPostMeansNoSchoolAndNoRecordsAsked() {
        gateway.answer("staff/9", """[{"id":5,"type":14,"universityId":1,"universityName":"North College","userId":9}]""")
        val screen = AppRun.tile(AppRun.home(), 70)
        AppRun.runUntil("the refusal") { AppRun.toast() == screen.getString(R.string.暂无学校信息) }
        assertFalse(gateway.requests.any { it.path == "access/instructor/record" })
    }
}
