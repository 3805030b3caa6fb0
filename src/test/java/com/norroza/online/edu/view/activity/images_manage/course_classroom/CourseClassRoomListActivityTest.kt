package com.norroza.online.edu.view.activity.images_manage.course_classroom

import android.view.View
import android.widget.LinearLayout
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
import com.norroza.online.edu.view.activity.images_manage.PatrolRun.texts
import com.norroza.online.edu.view.activity.images_manage.PatrolRun.toast
import com.norroza.online.edu.widget.MessageDialog
import gateway.GatewayStandIn
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Course-classroom patrols: tile 32 → patrol page → course classroom images → records, filter, record one. */
@RunWith(RobolectricTestRunner::class)
class CourseClassRoomListActivityTest {
    private lateinit var gateway: GatewayStandIn

    @Before
    fun setUp() {
        gateway = PatrolRun.gateway()
        gateway.answer("university/patrolOfUniversityList", """[{"id":21,"name":"North College"},{"id":22,"name":"South College"}]""")
        gateway.answer("file/ossNew", """{"accessKeyId":"key","accessKeySecret":"secret","storageLocation":"oss-cn-hangzhou.aliyuncs.com","bucketName":"patrol",
            "bucketNameMmkt1":"patrol","storageLocationMmkt1":"oss-cn-hangzhou.aliyuncs.com","dir":"img/"}""")
        gateway.answer("campus/campusList", """[{"id":31,"campusName":"East Campus"},{"id":32,"campusName":"West Campus"}]""")
        gateway.answer("getAllSelectDTOById", """[{"value":21,"label":"North College","children":[]}]""")
        gateway.answer("courseClassroomPatrol/getCourseClassroomPatrolsOfApp", """{"total":2,"list":[
            {"id":1,"universityId":21,"classroomId":601,"classroomName":"Hall 1 - 204","courseName":"Mechanics","teacherName":"Wang Fang","patrolTime":"2026-12-01 09:00","submitTime":"2026-12-01 09:10","campusName":"East Campus","patrolResult":1,"pictureUrl":"https://img.example/a.jpg","reason":""},
            {"id":2,"universityId":21,"classroomId":602,"classroomName":"Hall 2 - 310","courseName":"Optics","teacherName":"Zhao Lei","patrolTime":"2026-12-02 14:00","submitTime":"2026-12-02 14:05","campusName":"","patrolResult":0,"pictureUrl":"https://img.example/b.jpg","reason":"Empty"}]}""")
        gateway.answer("classroomAllots/pageByCondition", """{"total":2,"list":[
            {"classroomId":601,"teachingBuilding":"Hall 1","number":"204","placeNumber":"H1-204","dutyUserId":79,"username":"Wang Fang","campusId":31,"campusName":"East Campus"},
            {"classroomId":602,"teachingBuilding":"Hall 2","number":"310","placeNumber":"H2-310","dutyUserId":80,"username":"Zhao Lei"}]}""")
        gateway.answer("courseClassroomPatrol/getCourseInfoByClassroomIdAndTime", """{"classTimetableId":7001,"classesId":301,"classesName":"Physics 2023-1",
            "courseId":801,"courseName":"Mechanics","courseStartTime":"08:00","courseEndTime":"09:40","dayWeek":1,"sectionName":"1-2","teacherId":79,"teacherName":"Wang Fang","timeDay":1,"weekNumber":15,"changeTime":0}""")
        gateway.answer("courseClassroomPatrol/add", "null")
        AppRun.login(PatrolRun.PATROLLER)
    }

    @Test
    fun courseClassroomPatrolListsRecordsFiltersByTeacherAndRecordsThePatrolOfTheCourseInTheRoom() {
        val hub = PatrolRun.hub()
        AppRun.runUntil("the patrol schools") { hub.findViewById<TextView>(R.id.tvSelect).text == "North College" }
        PatrolRun.page(hub, "patrol").findViewById<View>(R.id.tvCourseClassroomImage).performClick()
        val list = AppRun.next(hub) as CourseClassRoomListActivity
        assertTrue(gateway.await("courseClassroomPatrol/getCourseClassroomPatrolsOfApp").query.contains("universityId=21"))
        awaitRows(list, 2)
        val rows = rowTexts(list)
        assertTrue(rows[0], rows[0].contains("Wang Fang") && rows[0].contains("Mechanics") && rows[0].contains("East Campus"))
        assertTrue(rows[1], rows[1].contains("Hall 2 - 310"))

        list.findViewById<View>(R.id.tvFilter).performClick()          // filter: a teacher's name
        val filter = AppRun.next(list)
        gateway.await("campus/campusList")
        filter.findViewById<TextView>(R.id.edtSearch).text = "Zhao"
        gateway.requests.clear()
        filter.findViewById<View>(R.id.confirm).performClick()
        passResult(list, filter)
        assertTrue(gateway.await("courseClassroomPatrol/getCourseClassroomPatrolsOfApp").query.contains("teacherName=Zhao"))

        list.findViewById<View>(R.id.tvAdd).performClick()             // record: pick the room, its course shows
        val picker = AppRun.next(list)
        awaitRows(picker, 2)
        holder(picker, 0).itemView.performClick()
        passResult(list, picker)
        val add = AppRun.next(list) as CourseClassRoomPatrolActivity
        assertTrue(gateway.await("courseClassroomPatrol/getCourseInfoByClassroomIdAndTime").query.contains("classroomId=601"))
        AppRun.runUntil("the course in the room") { texts(add.findViewById<View>(R.id.cvInfo)).any { it.contains("Mechanics") } }
        assertEquals("Hall 1204", add.findViewById<TextView>(R.id.edvPlace).text.toString())

        PatrolRun.chooseResult(add, R.id.rlResult, add.getString(R.string.合格))
        confirmCommit(add)                                              // no photo yet
        assertEquals(add.getString(R.string.pleaseChoice) + add.getString(R.string.上传附件), toast())
        PatrolRun.takePhoto(add)
        confirmCommit(add)
        val sent = gateway.await("courseClassroomPatrol/add")
        assertEquals("POST", sent.method)
        assertTrue(sent.body, sent.body.contains("\"classroomId\":601") && sent.body.contains("\"courseId\":801") &&
            sent.body.contains("\"classTimetableId\":7001") && sent.body.contains("\"patrolResult\":1") && sent.body.contains("\"campusId\":31"))
        assertTrue(sent.body, Regex("\"pictureUrl\":\"https://[^\"]+\\.jpg\"").containsMatchIn(sent.body))
        AppRun.runUntil("the saved toast") { toast() == add.getString(R.string.提交成功) }
    }

    @Test
    fun anEditedRecordKeepsItsPicturesAndIsSavedToItsOwnAddress() {
        gateway.answer("courseClassroomPatrol/info", """{"id":1,"universityId":21,"universityName":"North College","classroomId":601,"classroomName":"Hall 1 - 204",
            "courseName":"Mechanics","teacherName":"Wang Fang","patrolTime":"2026-12-01 09:00","submitTime":"2026-12-01 09:10","campusId":31,"campusName":"East Campus","patrolResult":1,
            "pictureUrl":"https://img.example/a.jpg","reason":""}""")
        gateway.answer("classroomPatrols/1", "null")
        val hub = PatrolRun.hub()
        AppRun.runUntil("the patrol schools") { hub.findViewById<TextView>(R.id.tvSelect).text == "North College" }
        PatrolRun.page(hub, "patrol").findViewById<View>(R.id.tvCourseClassroomImage).performClick()
        val list = AppRun.next(hub) as CourseClassRoomListActivity
        awaitRows(list, 2)
        holder(list, 0).itemView.findViewById<View>(R.id.btnDo).performClick()
        val record = AppRun.next(list) as CourseClassRoomPatrolActivity
        gateway.await("courseClassroomPatrol/info")
        AppRun.runUntil("the record") { record.findViewById<TextView>(R.id.edvPlace).text.toString() == "Hall 1 - 204" }
        record.findViewById<View>(R.id.btnModify).performClick()          // edit, keep the stored picture
        confirmCommit(record)
        val sent = gateway.await("classroomPatrols/1")
        assertEquals("PUT", sent.method)
        assertTrue(sent.body, sent.body.contains("\"pictureUrl\":\"https://img.example/a.jpg\"") &&
            sent.body.contains("\"campusId\":31") && sent.body.contains("\"classroomName\":\"Hall 1 - 204\""))
    }

    /** Commit asks first (MessageDialog); confirm it. */
    private fun confirmCommit(add: CourseClassRoomPatrolActivity) {
        PatrolRun.tapSlowly(add, R.id.btnCommit)
        AppRun.runMain(0)
        val dialog = AppRun.fragments(add as FragmentActivity).filterIsInstance<MessageDialog>().last()
        (dialog.dialog?.findViewById(R.id.btn_confirm) ?: dialog.requireView().findViewById<View>(R.id.btn_confirm)).performClick()
        AppRun.runMain(0)
    }
}
