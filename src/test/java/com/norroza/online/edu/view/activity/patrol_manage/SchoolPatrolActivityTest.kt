package com.norroza.online.edu.view.activity.patrol_manage

import android.view.View
import android.widget.RadioButton
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.norroza.online.edu.AppRun
import com.norroza.online.edu.AppRun.await
import com.norroza.online.edu.R
import com.norroza.online.edu.view.activity.images_manage.PatrolRun
import com.norroza.online.edu.view.activity.images_manage.PatrolRun.awaitRows
import com.norroza.online.edu.view.activity.images_manage.PatrolRun.holder
import com.norroza.online.edu.view.activity.images_manage.PatrolRun.passResult
import com.norroza.online.edu.view.activity.images_manage.PatrolRun.rowTexts
import com.norroza.online.edu.view.activity.images_manage.PatrolRun.toast
import com.norroza.online.edu.view.fragment.images_mange.SchoolPatrolApproveFragment
import gateway.GatewayStandIn
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** School patrols: approving them (J12.7) and recording them as a school patroller (J12.8). */
@RunWith(RobolectricTestRunner::class)
class SchoolPatrolActivityTest {
    private lateinit var gateway: GatewayStandIn

    @Before
    fun setUp() {
        gateway = PatrolRun.gateway()
        gateway.answer("university/patrolOfUniversityList", """[{"id":21,"name":"North College"},{"id":22,"name":"South College"}]""")
        gateway.answer("campus/campusList", """[{"id":31,"campusName":"East Campus"},{"id":32,"campusName":"West Campus"}]""")
        gateway.answer("ctGrades/currentTermOfGradeList", """[{"id":2023,"name":"Grade 2023"}]""")
        gateway.answer("getAllSelectDTOById", """[{"value":21,"label":"North College","children":[]}]""")
    }

    @Test
    fun patrollerApprovesAPendingDormitoryPatrolAfterFilteringByCampus() {
        gateway.answer("school-patrol/schoolPatrolAppExamineList", """{"total":2,"hasNextPage":false,"list":[
            {"id":41,"universityId":21,"dormitoryId":501,"dormitoryName":"Block A 101","dutyUserName":"Zhang Wei","createUserName":"Sun Li","patrolDate":1700000000000,"createTime":1700000000000,"isQualified":0,"examineState":0,"campusName":"East Campus"},
            {"id":42,"universityId":21,"dormitoryId":502,"dormitoryName":"Block B 202","dutyUserName":"Li Na","createUserName":"Sun Li","patrolDate":1700000000000,"createTime":1700000000000,"isQualified":1,"examineState":0}]}""")
        gateway.answer("school-patrol/appExamineDetail", """{"total":2,"hasNextPage":false,"list":[
            {"id":41,"universityId":21,"universityName":"North College","dormitoryName":"Block A 101","dutyUserName":"Zhang Wei","createUserName":"Sun Li","patrolDate":1700000000000,"createTime":1700000000000,"isQualified":0,"examineState":0,"reason":"Rubbish on the floor","pictures":"https://img.example/a.jpg;https://img.example/b.jpg"}]}""")
        gateway.answer("school-patrol/examine", "true")
        AppRun.login(PatrolRun.PATROLLER)
        val hub = PatrolRun.hub()
        AppRun.runUntil("the patrol schools") { hub.findViewById<TextView>(R.id.tvSelect).text == "North College" }
        PatrolRun.page(hub, "approve").findViewById<View>(R.id.tvDormitory).performClick()
        val approve = AppRun.next(hub) as SchoolPatrolActivity
        val load = gateway.await("school-patrol/schoolPatrolAppExamineList").body
        assertTrue(load, load.contains("\"examine\":0") && load.contains("\"universityId\":21") && load.contains("\"type\":0"))
        val pending = AppRun.fragments(approve as FragmentActivity).filterIsInstance<SchoolPatrolApproveFragment>().first { it.arguments?.getInt("status") == 0 }
        AppRun.runUntil("2 records") { pending.view?.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.rvList)?.adapter?.itemCount == 2 }
        val list = pending.requireView().findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.rvList)
        assertTrue(rowTexts(list)[0], rowTexts(list)[0].contains("Zhang Wei") && rowTexts(list)[0].contains("Block A 101"))
        assertEquals("共2条记录", approve.findViewById<com.norroza.online.edu.widget.CustomTitleBar>(R.id.cvTitle).rightTxtView.text.toString())

        pending.requireView().findViewById<View>(R.id.tvFilter).performClick()   // filter: the West campus
        val filter = AppRun.next(approve)
        awaitRows(filter, 2, R.id.rvCampus)
        holder(filter, 1, R.id.rvCampus).itemView.performClick()
        gateway.requests.clear()
        filter.findViewById<View>(R.id.confirm).performClick()
        passResult(approve, filter)
        assertTrue(gateway.await("school-patrol/schoolPatrolAppExamineList").body.contains("\"campusId\":\"32\""))

        holder(list, 0).itemView.findViewById<View>(R.id.btnDoIt).performClick()   // the record: its details, then approve
        val detail = AppRun.next(approve) as SchoolPatrolApproveActivity
        assertTrue(gateway.await("school-patrol/appExamineDetail").body.contains("\"pageNum\":1"))
        AppRun.runUntil("the details") { detail.findViewById<TextView>(R.id.edvAddress).text == "Block A 101" }
        assertEquals("Sun Li", detail.findViewById<TextView>(R.id.tvPatrol).text.toString())
        PatrolRun.tapSlowly(detail, R.id.btnCommit)                      // nothing chosen
        assertEquals("请选择审核结果", toast())
        assertFalse(gateway.requests.any { it.path == "school-patrol/examine" })
        detail.findViewById<RadioButton>(R.id.rdYes).isChecked = true
        PatrolRun.tapSlowly(detail, R.id.btnCommit)
        val sent = gateway.await("school-patrol/examine").body
        assertTrue(sent, sent.contains("\"examineState\":1") && sent.contains("\"id\":41") && sent.contains("\"type\":0") && sent.contains("\"universityId\":21"))
        AppRun.runUntil("the done toast") { toast() == "已全部审核完成" }
        assertTrue(detail.isFinishing)
    }
}
