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
import com.norroza.online.edu.view.fragment.images_mange.SchoolPatrolRecordFragment
import androidx.recyclerview.widget.RecyclerView
import gateway.GatewayStandIn
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** School patrols: approving them and recording them as a school patroller. */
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

    @Test
    fun schoolPatrollerListsHisDormitoryPatrolsAndRecordsOneOfAPickedDormWithAPhoto() {
        gateway.answer("university/schoolPatrolOfUniversityList", """[{"id":25,"name":"City University"},{"id":26,"name":"Harbour University"}]""")
        gateway.answer("file/ossNew", """{"accessKeyId":"key","accessKeySecret":"secret","storageLocation":"oss-cn-hangzhou.aliyuncs.com","bucketName":"patrol",
            "bucketNameMmkt1":"patrol","storageLocationMmkt1":"oss-cn-hangzhou.aliyuncs.com","dir":"img/"}""")
        gateway.answer("school-patrol/schoolPatrolAppList", """{"total":2,"hasNextPage":false,"list":[
            {"id":51,"dormitoryId":501,"dormitoryName":"Block A 101","dutyUserName":"Zhang Wei","patrolDate":1700000000000,"isQualified":1,"examineState":1},
            {"id":52,"dormitoryId":502,"dormitoryName":"Block B 202","dutyUserName":"Li Na","patrolDate":1700000000000,"isQualified":1,"examineState":0}]}""")
        gateway.answer("dormitoryAllots/pageByCondition", """{"total":2,"list":[
            {"dormitoryId":501,"dormitoryName":"Block A","name":"101","dormitoryNumber":"A101","dutyUserId":77,"username":"Zhang Wei","campusId":31,"campusName":"East Campus"},
            {"dormitoryId":502,"dormitoryName":"Block B","name":"202","dormitoryNumber":"B202","dutyUserId":78,"username":"Li Na"}]}""")
        gateway.answer("school-patrol/add", "null")
        AppRun.login(SCHOOL_PATROLLER)
        val hub = PatrolRun.hub()
        gateway.await("university/schoolPatrolOfUniversityList")
        AppRun.runUntil("the patrol universities") { hub.findViewById<TextView>(R.id.tvSelect).text == "City University" }
        assertEquals(View.VISIBLE, hub.findViewById<View>(R.id.llSelect).visibility)      // two universities to choose from
        PatrolRun.page(hub, "schoolPatrol").findViewById<View>(R.id.tvDormitory).performClick()
        val patrol = AppRun.next(hub) as SchoolPatrolActivity
        val load = gateway.await("school-patrol/schoolPatrolAppList").body
        assertTrue(load, load.contains("\"universityId\":25") && load.contains("\"type\":0"))
        val records = AppRun.fragments(patrol as FragmentActivity).filterIsInstance<SchoolPatrolRecordFragment>().first { it.arguments?.getInt("status") == 1 }
        AppRun.runUntil("2 records") { records.view?.findViewById<RecyclerView>(R.id.rvList)?.adapter?.itemCount == 2 }
        assertTrue(rowTexts(records.requireView().findViewById<RecyclerView>(R.id.rvList))[1].contains("Block B 202"))

        records.requireView().findViewById<View>(R.id.tvAdd).performClick()      // add: the place picker opens first
        val details = AppRun.next(patrol) as SchoolPatrolDetailsActivity
        val picker = AppRun.next(details)
        awaitRows(picker, 2)
        holder(picker, 0).itemView.performClick()
        passResult(details, picker)
        assertEquals("Zhang Wei", details.findViewById<TextView>(R.id.tvTeach).text.toString())
        assertEquals("East Campus", details.findViewById<TextView>(R.id.tvCampus).text.toString())
        PatrolRun.chooseResult(details, R.id.rlResult, details.getString(R.string.合格))
        PatrolRun.tapSlowly(details, R.id.btnCommit)                              // no photo yet
        assertEquals("请上传巡查附件", toast())
        PatrolRun.takePhoto(details)
        PatrolRun.tapSlowly(details, R.id.btnCommit)
        val sent = gateway.await("school-patrol/add").body
        assertTrue(sent, sent.contains("\"dormitoryId\":501") && sent.contains("\"qualified\":1") && sent.contains("\"universityId\":25") &&
            sent.contains("\"dutyUserId\":77") && sent.contains("\"campusId\":31"))
        assertTrue(sent, Regex("\"pictures\":\"https://[^\"]+\\.jpg\"").containsMatchIn(sent))
        AppRun.runUntil("the saved toast") { toast() == "记录添加成功" }
    }

    @Test
    fun schoolPatrollerSavesAnEditedPatrolWithItsPhotosKept() {
        gateway.answer("university/schoolPatrolOfUniversityList", """[{"id":25,"name":"City University"},{"id":26,"name":"Harbour University"}]""")
        gateway.answer("school-patrol/schoolPatrolAppList", """{"total":1,"hasNextPage":false,"list":[
            {"id":52,"dormitoryId":502,"dormitoryName":"Block B 202","dutyUserName":"Li Na","patrolDate":1700000000000,"isQualified":1,"examineState":0}]}""")
        gateway.answer("school-patrol/patrolDetail", """{"id":52,"universityId":25,"universityName":"City University","placeId":502,"placeName":"Block B 202",
            "dutyUserId":78,"dutyUserName":"Li Na","patrolDate":1700000000000,"qualified":1,"examineState":0,"pictures":"https://img.example/a.jpg;https://img.example/b.jpg"}""")
        gateway.answer("school-patrol/update", "null")
        AppRun.login(SCHOOL_PATROLLER)
        val hub = PatrolRun.hub()
        AppRun.runUntil("the patrol universities") { hub.findViewById<TextView>(R.id.tvSelect).text == "City University" }
        PatrolRun.page(hub, "schoolPatrol").findViewById<View>(R.id.tvDormitory).performClick()
        val patrol = AppRun.next(hub) as SchoolPatrolActivity
        val records = AppRun.fragments(patrol as FragmentActivity).filterIsInstance<SchoolPatrolRecordFragment>().first { it.arguments?.getInt("status") == 1 }
        AppRun.runUntil("the record") { records.view?.findViewById<RecyclerView>(R.id.rvList)?.adapter?.itemCount == 1 }
        holder(records.requireView().findViewById<RecyclerView>(R.id.rvList), 0).itemView.findViewById<View>(R.id.btnDo).performClick()
        val details = AppRun.next(patrol) as SchoolPatrolDetailsActivity
        AppRun.runUntil("the record's details") { details.findViewById<TextView>(R.id.edvAddress).text.toString() == "Block B 202" }
        PatrolRun.tapSlowly(details, R.id.btnModify)
        PatrolRun.tapSlowly(details, R.id.btnCommit)                              // no new photo: the two it has stay
        val sent = gateway.await("school-patrol/update").body
        assertTrue(sent, sent.contains("\"id\":52") && sent.contains("\"pictures\":\"https://img.example/a.jpg;https://img.example/b.jpg\""))
    }

    companion object {
        /** A teacher on a school patrol team only (schoolPatrolList not empty): tile 32 opens the school-patrol page alone. */
        val SCHOOL_PATROLLER = AppRun.TEACHER.replace("\"schoolPatrolList\":[]", "\"schoolPatrolList\":[{\"id\":2,\"name\":\"City patrol\"}]")
    }
}
