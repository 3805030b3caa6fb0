package com.norroza.online.edu.view.activity.images_manage

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.norroza.online.edu.AppRun
import com.norroza.online.edu.AppRun.await
import com.norroza.online.edu.R
import com.norroza.online.edu.view.activity.images_manage.dormitory.AddDormitoryPatrolActivity
import com.norroza.online.edu.view.activity.images_manage.dormitory.PatrolDormitoryListActivity
import com.norroza.online.edu.widget.ChoicePicDialog
import gateway.GatewayStandIn
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File

/** Image patrols (J12.1–J12.4): a teacher patroller opens tile 32, a patrol type, its record list, picks a place and records a patrol. */
@RunWith(RobolectricTestRunner::class)
class ImagesPatrolTypeActivityTest {
    private lateinit var gateway: GatewayStandIn

    @Before
    fun setUp() {
        gateway = PatrolGateway.fresh()
        gateway.answer("university/patrolOfUniversityList", """[{"id":21,"name":"North College"},{"id":22,"name":"South College"}]""")
        gateway.answer("campus/campusList", """[{"id":31,"campusName":"East Campus"},{"id":32,"campusName":"West Campus"}]""")
        gateway.answer("file/ossNew", """{"accessKeyId":"key","accessKeySecret":"secret","storageLocation":"oss-cn-hangzhou.aliyuncs.com","bucketName":"patrol","dir":"img/"}""")
        AppRun.login(PATROLLER)
        shadowOf(AppRun.app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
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
        AppRun.runUntil("the classroom patrols") { list.findViewById<RecyclerView>(R.id.rvList).adapter?.itemCount == 2 }
        assertTrue(rowTexts(list)[1].contains("Hall 2 - 310"))

        list.findViewById<View>(R.id.tvFilter).performClick()          // filter: the West campus
        val filter = AppRun.next(list)
        gateway.await("campus/campusList")
        AppRun.runUntil("the campuses") { filter.findViewById<RecyclerView>(R.id.rvCampus).adapter?.itemCount == 2 }
        holder(filter, 1, R.id.rvCampus).itemView.performClick()
        gateway.requests.clear()
        filter.findViewById<View>(R.id.confirm).performClick()
        passResult(list, filter)
        assertTrue(gateway.await("classroomPatrols/pageOfMe").query.contains("campusId=32&campusName=West Campus"))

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
        AppRun.runUntil("the area patrols") { list.findViewById<RecyclerView>(R.id.rvList).adapter?.itemCount == 2 }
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
        AppRun.runUntil("the energy patrols") { list.findViewById<RecyclerView>(R.id.rvList).adapter?.itemCount == 2 }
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
        val place = AppRun.tile(AppRun.home(), 32)
        gateway.await("university/patrolOfUniversityList")
        AppRun.runUntil("the patrol schools") { place.findViewById<TextView>(R.id.tvSelect).text == "North College" }
        @Suppress("UNCHECKED_CAST")
        val pages = PatrolPlaceActivity::class.java.getDeclaredField("views").apply { isAccessible = true }.get(place) as List<View>
        pages[0].findViewById<View>(button).performClick()
        val type = AppRun.next(place)
        type.findViewById<View>(R.id.tvPlace).performClick()
        return AppRun.next(type)
    }

    /** The list's Add button, the place picker's first row, and the add screen it leads to. */
    private fun addFromPlace(list: Activity, placePath: String): Activity {
        list.findViewById<View>(R.id.tvAdd).performClick()
        val picker = AppRun.next(list)
        gateway.await(placePath)
        AppRun.runUntil("the places") { (picker.findViewById<RecyclerView>(R.id.rvList).adapter?.itemCount ?: 0) == 2 }
        assertEquals(2, rowTexts(picker).size)
        holder(picker, 0).itemView.performClick()
        passResult(list, picker)
        return AppRun.next(list)
    }

    private fun passResult(parent: Activity, child: Activity) {
        assertTrue(child.isFinishing)
        shadowOf(parent).receiveResult(child.intent, shadowOf(child).resultCode, shadowOf(child).resultIntent)
    }

    /** Taps Commit; its CustomClickListener drops a tap within 800 ms (wall clock) of the last one it took. */
    private fun commit(add: Activity) {
        Thread.sleep(810)
        add.findViewById<View>(R.id.btnCommit).performClick()
    }

    private fun chooseResult(add: Activity, text: String) {
        add.findViewById<View>(R.id.rlResult).performClick()
        val pop = shadowOf(AppRun.app).latestPopupWindow.contentView
        (if (pop.findViewById<TextView>(R.id.tv1).text == text) pop.findViewById<View>(R.id.ll1) else pop.findViewById(R.id.ll2)).performClick()
        assertEquals(text, add.findViewById<TextView>(R.id.tvResult).text.toString())
    }

    /** Taps the add-photo cell, takes a picture with the camera (a small JPEG written where the app asked) and returns. */
    private fun takePhoto(add: Activity) {
        // FileProvider keeps the paths of the first test's files folder in a static cache; each test has its own folder
        (androidx.core.content.FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as HashMap<*, *>).clear()
        holder(add, 0, R.id.rvList).itemView.performClick()
        AppRun.runMain(0)
        val dialog = AppRun.fragments(add as FragmentActivity).filterIsInstance<ChoicePicDialog>().single()
        dialog.requireDialog().findViewById<View>(R.id.tv_camera).performClick()
        val capture = shadowOf(add).nextStartedActivityForResult
        assertEquals("android.media.action.IMAGE_CAPTURE", capture.intent.action)
        val photo = File(com.norroza.online.edu.utils.DirManager.imgPath).listFiles()!!.maxByOrNull { it.lastModified() }!!
        val bmp = android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888)
        photo.outputStream().use { bmp.compress(android.graphics.Bitmap.CompressFormat.JPEG, 80, it) }
        shadowOf(add).receiveResult(capture.intent, Activity.RESULT_OK, Intent())
    }

    /** The text of the last toast (ToastUtils shows one reused toast with a new text view each time). */
    private fun toast() = (ShadowToast.getLatestToast()?.view as? TextView)?.text?.toString()

    private fun holder(activity: Activity, pos: Int, id: Int = R.id.rvList): RecyclerView.ViewHolder {
        val rv = activity.findViewById<RecyclerView>(id)
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST))
        rv.layout(0, 0, 1080, rv.measuredHeight)
        return rv.findViewHolderForAdapterPosition(pos)!!
    }

    private fun rowTexts(activity: Activity): List<String> {
        val rv = activity.findViewById<RecyclerView>(R.id.rvList)
        return (0 until rv.adapter!!.itemCount).map { texts(holder(activity, it).itemView).joinToString(" | ") }
    }

    private fun texts(v: View): List<String> = when (v) {
        is TextView -> listOf(v.text.toString())
        is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }

    companion object {
        /** A teacher on a patrol team (patrolList not empty): tile 32 opens the patrol, approve and rectification pages. */
        val PATROLLER = AppRun.TEACHER.replace("\"patrolList\":[]", "\"patrolList\":[{\"id\":1,\"name\":\"North patrol\"}]")
    }
}
