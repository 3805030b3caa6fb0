package com.norroza.online.edu.view.activity.images_manage

import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.norroza.online.edu.AppRun
import com.norroza.online.edu.AppRun.await
import com.norroza.online.edu.R
import com.norroza.online.edu.view.activity.images_manage.PatrolRun.holder
import com.norroza.online.edu.view.activity.images_manage.PatrolRun.passResult
import com.norroza.online.edu.view.activity.images_manage.PatrolRun.rowTexts
import com.norroza.online.edu.view.activity.images_manage.PatrolRun.toast
import com.norroza.online.edu.view.activity.images_manage.dormitory.TDormitoryImageActivity
import com.norroza.online.edu.view.fragment.images_mange.PlaceListFragment
import com.norroza.online.edu.widget.CustomTitleBar
import gateway.GatewayStandIn
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The counsellor's own places (dormitories, classrooms and areas): tile 32 → place management → list → images. */
@RunWith(RobolectricTestRunner::class)
class DormitoryListActivityTest {
    private lateinit var gateway: GatewayStandIn

    @Before
    fun setUp() {
        gateway = PatrolRun.gateway()
        gateway.answer("instructor", """[{"id":21,"name":"North College"},{"id":23,"name":"East College"}]""")
        gateway.answer("campus/campusList", """[{"id":31,"campusName":"East Campus"},{"id":32,"campusName":"West Campus"}]""")
        gateway.answer("dormitoryAllots/allot/instructor/info", "0")
        gateway.answer("dormitoryAllots/select/instructor/info", "1")
        gateway.answer("file/ossNew", """{"accessKeyId":"key","accessKeySecret":"secret","storageLocation":"oss-cn-hangzhou.aliyuncs.com","bucketName":"patrol","dir":"img/"}""")
        AppRun.login(AppRun.INSTRUCTOR)
    }

    @Test
    fun counsellorSendsImagesOfHisDormitoryAndReadsItsRecords() {
        gateway.answer("dormitoryAllots/page/user", """{"total":2,"list":[
            {"id":71,"dormitoryId":501,"dormitoryName":"Block A","name":"101","dormitoryNumber":"101","campusName":"East Campus"},
            {"id":72,"dormitoryId":502,"dormitoryName":"Block B","name":"202","dormitoryNumber":"202"}]}""")
        gateway.answer("dormitoryAllots/page/unUser", """{"total":1,"list":[{"id":73,"dormitoryId":503,"dormitoryName":"Block C","name":"303","dormitoryNumber":"303"}]}""")
        gateway.answer("dormitoryManagement/addOrEditDormitoryManagement", "null")
        gateway.answer("dormitoryManagement/page/dormitoryManagementPageList", """{"total":2,"list":[
            {"id":81,"dormitoryName":"Block A 101","dormitoryNumber":101,"universityId":21,"dormitoryAllotId":71,"pictures":"https://img.example/1.jpg;https://img.example/2.jpg;https://img.example/3.jpg","supplementaryNotes":"Tidy","uploadDate":1700000000000,"createTime":1700000000000},
            {"id":82,"dormitoryName":"Block B 202","dormitoryNumber":202,"universityId":21,"dormitoryAllotId":72,"pictures":"https://img.example/4.jpg","uploadDate":1700000000000,"createTime":1700000000000}]}""")
        val list = openPlaces(R.id.tvDormitory) as DormitoryListActivity
        assertTrue(gateway.await("dormitoryAllots/allot/instructor/info").query.contains("universityId=21"))
        val mine = placeList(list, 1)
        assertTrue(gateway.await("dormitoryAllots/page/user").query.contains("universityId=21"))
        AppRun.runUntil("my dormitories") { mine.adapter?.itemCount == 2 }
        assertTrue(rowTexts(mine)[0], rowTexts(mine)[0].contains("Block A 101"))

        holder(mine, 0).itemView.performClick()                          // images of Block A 101
        val images = AppRun.next(list) as TDormitoryImageActivity
        assertTrue(images.findViewById<TextView>(R.id.tvName).text.toString().contains("Block A"))
        PatrolRun.takePhoto(images)
        images.findViewById<View>(R.id.btnCommit).performClick()          // one photo of the 3 needed
        assertEquals("请上传3-6张拍照附件", toast())
        assertFalse(gateway.requests.any { it.path == "dormitoryManagement/addOrEditDormitoryManagement" })
        repeat(2) { Thread.sleep(1000); PatrolRun.takePhoto(images) }      // the camera names its files by the second
        images.findViewById<TextView>(R.id.edvContent).text = "Beds made"
        images.findViewById<View>(R.id.btnCommit).performClick()
        val sent = gateway.await("dormitoryManagement/addOrEditDormitoryManagement")
        assertTrue(sent.query, sent.query.contains("dormitoryAllotId=71"))
        val body = org.json.JSONObject(sent.body)
        assertEquals("Beds made", body.getString("supplementaryNotes"))
        assertEquals(3, body.getString("pictures").split(";").count { it.startsWith("https://") && it.endsWith(".jpg") })
        AppRun.runUntil("the saved toast") { toast() == "宿舍管理记录提交成功" }
        passResult(list, images)

        list.findViewById<CustomTitleBar>(R.id.cvTitle).rightTxtView.performClick()   // the records, then one record's details
        val records = AppRun.next(list)
        gateway.await("dormitoryManagement/page/dormitoryManagementPageList")
        AppRun.runUntil("the records") { records.findViewById<RecyclerView>(R.id.rvList).adapter?.itemCount == 2 }
        holder(records, 0).itemView.performClick()
        val details = AppRun.next(records) as TImageDetailsActivity
        assertTrue(details.findViewById<TextView>(R.id.tvName).text.toString().contains("Block A 101"))
        assertEquals(3, details.findViewById<RecyclerView>(R.id.rvList).adapter!!.itemCount)
    }

    @Test
    fun counsellorSendsImagesOfHisClassroomAndReadsItsRecords() {
        gateway.answer("classroomAllots/page/user", """{"total":2,"list":[
            {"id":74,"teachingBuilding":"Hall 1","number":"204","placeNumber":"H1-204","campusName":"East Campus"},
            {"id":75,"teachingBuilding":"Hall 2","number":"310","placeNumber":"H2-310"}]}""")
        gateway.answer("classroomManagement/addOrEditClassroomManagement", "null")
        gateway.answer("classroomManagement/page/classroomManagementPageList", """{"total":2,"list":[
            {"id":91,"classroomName":"Hall 1 204","classroomNumber":204,"universityId":21,"classroomAllotId":74,"pictures":"https://img.example/5.jpg;https://img.example/6.jpg;https://img.example/7.jpg","uploadDate":1700000000000,"createTime":1700000000000},
            {"id":92,"classroomName":"Hall 2 310","classroomNumber":310,"universityId":21,"classroomAllotId":75,"pictures":"https://img.example/8.jpg","uploadDate":1700000000000,"createTime":1700000000000}]}""")
        val list = openPlaces(R.id.tvZoom) as AreaListActivity
        val mine = placeList(list, 0)
        assertTrue(gateway.await("classroomAllots/page/user").query.contains("universityId=21"))
        AppRun.runUntil("my classrooms") { mine.adapter?.itemCount == 2 }
        assertTrue(rowTexts(mine)[1], rowTexts(mine)[1].contains("310"))

        holder(mine, 0).itemView.performClick()                          // images of Hall 1 204
        val images = AppRun.next(list) as com.norroza.online.edu.view.activity.images_manage.class_room.TClassRoomImageActivity
        assertTrue(images.findViewById<TextView>(R.id.tvNumber).text.toString().contains("H1-204"))
        images.findViewById<View>(R.id.btnCommit).performClick()          // no photo yet
        assertEquals("请上传3-6张拍照附件", toast())
        PatrolRun.takePhoto(images)
        repeat(2) { Thread.sleep(1000); PatrolRun.takePhoto(images) }      // the camera names its files by the second
        images.findViewById<View>(R.id.btnCommit).performClick()
        val sent = gateway.await("classroomManagement/addOrEditClassroomManagement")
        assertTrue(sent.query, sent.query.contains("classroomAllotId=74"))
        assertEquals(3, org.json.JSONObject(sent.body).getString("pictures").split(";").count { it.startsWith("https://") })
        AppRun.runUntil("the saved toast") { toast() == "教室管理记录提交成功" }

        list.findViewById<CustomTitleBar>(R.id.cvTitle).rightTxtView.performClick()   // the records, then one record's details
        val records = AppRun.next(list)
        gateway.await("classroomManagement/page/classroomManagementPageList")
        AppRun.runUntil("the records") { records.findViewById<RecyclerView>(R.id.rvList).adapter?.itemCount == 2 }
        holder(records, 1).itemView.performClick()
        val details = AppRun.next(records) as TImageDetailsActivity
        assertTrue(details.findViewById<TextView>(R.id.tvName).text.toString().contains("Hall 2 310"))
    }

    @Test
    fun counsellorListsHisPublicAreas() {
        gateway.answer("areaAllots/page/user", """{"total":2,"list":[{"id":76,"name":"Main gate","areaNumber":"G1"},{"id":77,"name":"Canteen hall","areaNumber":"C1","campusName":"West Campus"}]}""")
        val list = openPlaces(R.id.tvPublic) as AreaListActivity
        val mine = placeList(list, 0)
        assertTrue(gateway.await("areaAllots/page/user").query.contains("universityId=21"))
        AppRun.runUntil("my areas") { mine.adapter?.itemCount == 2 }
        assertTrue(rowTexts(mine)[0], rowTexts(mine)[0].contains("Main gate"))
        assertTrue(rowTexts(mine)[1], rowTexts(mine)[1].contains("Canteen hall") && rowTexts(mine)[1].contains("West Campus"))
    }

    /** Tile 32 → the counsellor's place-management page → [button] (Dormitory, Classroom or Public area). */
    private fun openPlaces(button: Int) = PatrolRun.hub().let { hub ->
        gateway.await("instructor")
        AppRun.runUntil("the counsellor's colleges", stepMs = 200) { hub.findViewById<TextView>(R.id.tvSelect).text == "North College" }
        PatrolRun.page(hub, "instructor").findViewById<View>(button).performClick()
        AppRun.next(hub)
    }

    /** The place list whose arguments carry [status] (dormitories: 1 mine, 0 to choose; classrooms and areas: one list, 0). */
    private fun placeList(activity: android.app.Activity, status: Int): RecyclerView {
        AppRun.runUntil("the place lists") { AppRun.fragments(activity as FragmentActivity).filterIsInstance<PlaceListFragment>().any { it.view != null && it.arguments?.getInt("status") == status } }
        val frg = AppRun.fragments(activity as FragmentActivity).filterIsInstance<PlaceListFragment>().first { it.arguments?.getInt("status") == status }
        return frg.requireView().findViewById(R.id.rvList)
    }
}
