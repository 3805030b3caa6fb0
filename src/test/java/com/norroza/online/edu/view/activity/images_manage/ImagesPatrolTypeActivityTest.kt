package com.norroza.online.edu.view.activity.images_manage

import android.app.Activity
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.norroza.online.edu.AppRun
import com.norroza.online.edu.AppRun.await
import com.norroza.online.edu.R
import com.norroza.online.edu.view.activity.images_manage.dormitory.AddDormitoryPatrolActivity
import com.norroza.online.edu.view.activity.images_manage.dormitory.PatrolDormitoryListActivity
import gateway.GatewayStandIn
import unnamed.DateUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import com.norroza.online.edu.view.activity.images_manage.PatrolRun.awaitRows
import com.norroza.online.edu.view.activity.images_manage.PatrolRun.holder
import com.norroza.online.edu.view.activity.images_manage.PatrolRun.hub
import com.norroza.online.edu.view.activity.images_manage.PatrolRun.page
import com.norroza.online.edu.view.activity.images_manage.PatrolRun.passResult
import com.norroza.online.edu.view.activity.images_manage.PatrolRun.rowTexts
import com.norroza.online.edu.view.activity.images_manage.PatrolRun.takePhoto
import com.norroza.online.edu.view.activity.images_manage.PatrolRun.tapSlowly
import com.norroza.online.edu.view.activity.images_manage.PatrolRun.toast

/** Image patrols: a teacher patroller opens tile 32, a patrol type, its record list, picks a place and records a patrol. */
@RunWith(RobolectricTestRunner::class)
class ImagesPatrolTypeActivityTest {
    private lateinit var gateway: GatewayStandIn

    @Before
    fun setUp() {
        gateway = PatrolRun.gateway()
        gateway.answer("university/patrolOfUniversityList", """[{"id":21,"name":"North College"},{"id":22,"name":"South College"}]""")
        gateway.answer("campus/campusList", """[{"id":31,"campusName":"East Campus"},{"id":32,"campusName":"West Campus"}]""")
        gateway.answer("file/ossNew", """{"accessKeyId":"key","accessKeySecret":"secret","storageLocation":"oss-cn-hangzhou.aliyuncs.com","bucketName":"patrol","dir":"img/"}""")
        AppRun.login(PatrolRun.PATROLLER)
    }

    @Test
    fun dormitoryPatrolListsRecordsThenRecordsAPatrolOfAPickedDormWithAPhoto() {
        gateway.answer("dormitoryPatrols/pageOfMe", """{"total":2,"list":[
            {"id":1,"universityId":21,"dormitoryName":"Block A 101","dutyUserName":"Zhang Wei","patrolDate":1700000000000,"qualified":1,"campusName":"East Campus"},
            {"id":2,"universityId":21,"dormitoryName":"Block B 202","dutyUserName":"Li Na","patrolDate":1700000000000,"qualified":0}]}""")
        gateway.answer("dormitoryAllots/pageByCondition", """{"total":2,"list":[
            {"dormitoryId":501,"dormitoryName":"Block A","name":"101","dormitoryNumber":"A101","dutyUserId":77,"username":"Zhang Wei","campusId":31,"campusName":"East Campus"},
            {"dormitoryId":502,"dormitoryName":"Block B","name":"202","dormitoryNumber":"B202","dutyUserId":78,"username":"Li Na"}]}""")
        gateway.answer("dormitoryPatrols", "null")
        val list = openList(R.id.tvDormitory) as PatrolDormitoryListActivity
        assertEquals("universityId=21", gateway.await("dormitoryPatrols/pageOfMe").query.split("&").first { it.startsWith("universityId") })
        val rows = rowTexts(list)
        assertEquals(2, rows.size)
        assertTrue(rows[0], rows[0].contains("Block A 101") && rows[0].contains("East Campus"))
        assertTrue(rows[1], rows[1].contains("Block B 202"))

        val add = addFromPlace(list, "dormitoryAllots/pageByCondition") as AddDormitoryPatrolActivity
        assertEquals("Block A 101", add.findViewById<TextView>(R.id.edvPlace).text.toString())
        assertEquals("Zhang Wei", add.findViewById<TextView>(R.id.tvTeach).text.toString())

        commit(add)     // no result chosen yet
        assertEquals("请选择巡查结果", toast())
        chooseResult(add, "合格")
        takePhoto(add)
        commit(add)
        val sent = gateway.await("dormitoryPatrols")
        assertEquals("POST", sent.method)
        assertTrue(sent.body, sent.body.contains("\"dormitoryId\":501") && sent.body.contains("\"qualified\":1") &&
            sent.body.contains("\"dutyUserId\":77") && sent.body.contains("\"universityId\":21") && sent.body.contains("\"campusId\":31"))
        assertTrue(sent.body, sent.body.contains("\"pictures\":\"https://"))
        AppRun.runUntil("the saved toast") { toast() == "巡查记录提交成功" }
        assertTrue(add.isFinishing)
        assertEquals(1, gateway.requests.count { it.path == "dormitoryPatrols" })
    }

    @Test
    fun classroomPatrolListFiltersByCampusSearchesByNameAndRecordsAFailedPatrolWithItsReason() {
        gateway.answer("classroomPatrols/pageOfMe", """{"total":2,"list":[
            {"id":3,"universityId":21,"classroomName":"Hall 1 - 204","dutyUserName":"Wang Fang","patrolDate":1700000000000,"qualified":1},
            {"id":4,"universityId":21,"classroomName":"Hall 2 - 310","dutyUserName":"Zhao Lei","patrolDate":1700000000000,"qualified":0,"campusName":"West Campus"}]}""")
        gateway.answer("ctGrades/currentTermOfGradeList", """[{"id":2023,"name":"Grade 2023"},{"id":2024,"name":"Grade 2024"}]""")
        gateway.answer("getAllSelectDTOById", """[{"value":21,"label":"North College","children":[{"value":41,"label":"Physics","children":[]}]}]""")
        gateway.answer("classroomAllots/pageByCondition", """{"total":2,"list":[
            {"classroomId":601,"teachingBuilding":"Hall 1","number":"204","placeNumber":"H1-204","dutyUserId":79,"username":"Wang Fang"},
            {"classroomId":602,"teachingBuilding":"Hall 2","number":"310","placeNumber":"H2-310","dutyUserId":80,"username":"Zhao Lei"}]}""")
        gateway.answer("classroomPatrols", "null")
        val list = openList(R.id.tvZoom)
        gateway.await("classroomPatrols/pageOfMe")
        awaitRows(list, 2)
        assertTrue(rowTexts(list)[1].contains("Hall 2 - 310"))

        list.findViewById<View>(R.id.tvFilter).performClick()          // filter: the West campus, from a start day on
        val filter = AppRun.next(list)
        gateway.await("campus/campusList")
        awaitRows(filter, 2, R.id.rvCampus)
        holder(filter, 1, R.id.rvCampus).itemView.performClick()
        filter.findViewById<TextView>(R.id.tvTime2).text = "2026-12-01"      // as the date picker leaves it; no end day
        gateway.requests.clear()
        filter.findViewById<View>(R.id.confirm).performClick()
        passResult(list, filter)
        val filtered = gateway.await("classroomPatrols/pageOfMe").query
        assertTrue(filtered, filtered.contains("campusId=32&campusName=West Campus"))
        assertTrue(filtered, filtered.contains("startDate=" + DateUtils.parseDate("2026-12-01 00:00:00", "yyyy-MM-dd HH:mm:ss")) && !filtered.contains("endDate"))

        list.findViewById<View>(R.id.edtSearch).performClick()         // search: a counsellor's name
        val search = AppRun.next(list)
        search.findViewById<TextView>(R.id.edtSearch).text = "Wang"
        gateway.requests.clear()
        search.findViewById<View>(R.id.tvSearch).performClick()
        passResult(list, search)
        assertTrue(gateway.await("classroomPatrols/pageOfMe").query.contains("custodian=Wang"))
        assertEquals("Wang", list.findViewById<TextView>(R.id.edtSearch).text.toString())

        val add = addFromPlace(list, "classroomAllots/pageByCondition")
        assertEquals("Hall 1204", add.findViewById<TextView>(R.id.edvPlace).text.toString())
        chooseResult(add, "不合格")
        takePhoto(add)
        commit(add)                                                     // failed, but no reason given
        assertEquals("请输入不合格原因", toast())
        add.findViewById<TextView>(R.id.edvContent).text = "Lights left on"
        commit(add)
        val sent = gateway.await("classroomPatrols")
        assertEquals("POST", sent.method)
        assertTrue(sent.body, sent.body.contains("\"classroomId\":601") && sent.body.contains("\"qualified\":0") &&
            sent.body.contains("\"info\":\"Lights left on\"") && sent.body.contains("\"dutyUserId\":79"))
        AppRun.runUntil("the saved toast") { toast() == "巡查记录提交成功" }
    }

    @Test
    fun publicAreaPatrolListsRecordsAndRecordsAPatrolOfAPickedArea() {
        gateway.answer("areaPatrols/pageOfMe", """{"total":2,"list":[
            {"id":5,"universityId":21,"areaName":"Main gate","dutyUserName":"Sun Li","patrolDate":1700000000000,"qualified":1},
            {"id":6,"universityId":21,"areaName":"Canteen hall","dutyUserName":"Qian Yu","patrolDate":1700000000000,"qualified":0}]}""")
        gateway.answer("areaAllots/pageByCondition", """{"total":2,"list":[
            {"areaId":701,"name":"Main gate","number":"G1","areaNumber":"G1","dutyUserId":81,"username":"Sun Li"},
            {"areaId":702,"name":"Canteen hall","number":"C1","areaNumber":"C1","dutyUserId":82,"username":"Qian Yu"}]}""")
        gateway.answer("areaPatrols", "null")
        val list = openList(R.id.tvPublic)
        assertTrue(gateway.await("areaPatrols/pageOfMe").query.contains("universityId=21"))
        awaitRows(list, 2)
        assertTrue(rowTexts(list)[1].contains("Canteen hall"))

        val add = addFromPlace(list, "areaAllots/pageByCondition")
        assertEquals("Main gate", add.findViewById<TextView>(R.id.edvPlace).text.toString())
        chooseResult(add, "合格")
        commit(add)                                                     // no photo yet
        assertEquals("请上传巡查附件", toast())
        takePhoto(add)
        commit(add)
        val sent = gateway.await("areaPatrols")
        assertEquals("POST", sent.method)
        assertTrue(sent.body, sent.body.contains("\"areaId\":701") && sent.body.contains("\"qualified\":1") && sent.body.contains("\"dutyUserId\":81"))
        AppRun.runUntil("the saved toast") { toast() == "巡查记录提交成功" }
    }

    @Test
    fun energyPatrolListsRecordsAndRecordsAPatrolWithItsDetails() {
        gateway.answer("energyControlPatrols/pageOfMe", """{"total":2,"list":[
            {"id":7,"universityId":21,"classroomName":"Hall 1 - 204","dutyUserName":"Wang Fang","patrolDate":1700000000000,"qualified":1},
            {"id":8,"universityId":21,"classroomName":"Lab 3","dutyUserName":"Zhou Min","patrolDate":1700000000000,"qualified":0}]}""")
        gateway.answer("classroomAllots/pageByCondition", """{"total":2,"list":[
            {"classroomId":601,"teachingBuilding":"Hall 1","number":"204","placeNumber":"H1-204","dutyUserId":79,"username":"Wang Fang"},
            {"classroomId":603,"teachingBuilding":"Lab","number":"3","placeNumber":"L3","dutyUserId":83,"username":"Zhou Min"}]}""")
        gateway.answer("energyControlPatrols", "null")
        val list = openList(R.id.tvEnergy)
        gateway.await("energyControlPatrols/pageOfMe")
        awaitRows(list, 2)
        assertTrue(rowTexts(list)[1].contains("Lab 3"))

        val add = addFromPlace(list, "classroomAllots/pageByCondition")
        takePhoto(add)
        commit(add)                                                     // no details written
        assertEquals("请输入巡查详情", toast())
        add.findViewById<TextView>(R.id.edvContent).text = "Air conditioner running, window open"
        commit(add)
        val sent = gateway.await("energyControlPatrols")
        assertEquals("POST", sent.method)
        assertTrue(sent.body, sent.body.contains("\"classroomId\":601") && sent.body.contains("\"info\":\"Air conditioner running, window open\""))
        AppRun.runUntil("the saved toast") { toast() == "巡查记录提交成功" }
    }

    /** Tile 32, the patrol page's [button], then the type page's place-patrol entry: the record list it opens. */
    private fun openList(button: Int): Activity {
        val place = hub()
        gateway.await("university/patrolOfUniversityList")
        AppRun.runUntil("the patrol schools") { place.findViewById<TextView>(R.id.tvSelect).text == "North College" }
        page(place, "patrol").findViewById<View>(button).performClick()
        val type = AppRun.next(place)
        type.findViewById<View>(R.id.tvPlace).performClick()
        return AppRun.next(type)
    }

    /** The list's Add button, the place picker's first row, and the add screen it leads to. */
    private fun addFromPlace(list: Activity, placePath: String): Activity {
        list.findViewById<View>(R.id.tvAdd).performClick()
        val picker = AppRun.next(list)
        gateway.await(placePath)
        awaitRows(picker, 2)
        holder(picker, 0).itemView.performClick()
        passResult(list, picker)
        return AppRun.next(list)
    }

    private fun commit(add: Activity) = tapSlowly(add, R.id.btnCommit)

    private fun chooseResult(add: Activity, text: String) {
        PatrolRun.chooseResult(add, R.id.rlResult, text)
        assertEquals(text, add.findViewById<TextView>(R.id.tvResult).text.toString())
    }
}
