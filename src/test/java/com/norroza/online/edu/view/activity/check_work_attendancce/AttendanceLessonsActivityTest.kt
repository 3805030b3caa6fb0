package com.norroza.online.edu.view.activity.check_work_attendancce

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.norroza.online.edu.AppRun
import com.norroza.online.edu.AppRun.await
import com.norroza.online.edu.R
import com.norroza.online.edu.utils.DirManager
import com.norroza.online.edu.view.activity.AttendanceSignActivity
import com.norroza.online.edu.view.fragment.check_work_attendance.AttendanceLessonsFragment
import gateway.GatewayStandIn
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

/** Teacher clock-in (tile 46 → attendance hub → Clock-in, for a teaching post): today's lessons and clocking in. */
@RunWith(RobolectricTestRunner::class)
class AttendanceLessonsActivityTest {
    private lateinit var gateway: GatewayStandIn
    private val now = System.currentTimeMillis()

    @Before
    fun setUp() {
        gateway = AppRun.gateway()
        AppRun.login(AppRun.TEACHER)
        shadowOf(AppRun.app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        gateway.answer("t/paper/server-time", now.toString())
        gateway.answer("teacher-info-modification-apply/user-info", """{"teacherUniversityInfoDTOList":[{"universityId":1,"positionList":["任课教师"]}]}""")
        gateway.answer("university/findTeachUniversityList", """[{"id":1,"name":"North College"},{"id":2,"name":"South College"}]""")
        gateway.answer("sign-teacher/getTeacherCheckWorkAttendanceNew", """[
            {"id":81,"classesName":"Class A","courseOfflineId":71,"courseOfflineName":"Algebra","dayWeek":1,"timeDay":1,"timeStr":"1-2","weekNumber":3,
             "room":"Room 101","startTime":${now + 600_000},"endTime":${now + 6_000_000},"firstDto":{"id":811,"signTeacherId":801},"lastDto":{"id":812,"signTeacherId":801}},
            {"id":82,"classesName":"Class B","courseOfflineId":72,"courseOfflineName":"Physics","dayWeek":1,"timeDay":3,"timeStr":"5-6","weekNumber":3,
             "room":"Lab 2","startTime":${now + 9_000_000},"endTime":${now + 14_000_000},"firstDto":{"id":821,"signTeacherId":802},"lastDto":{"id":822,"signTeacherId":802}}]""")
    }

    @After
    fun tearDown() = gateway.stop()

    /** Tile 46, then Clock-in: the lessons page once today's lessons arrived. */
    private fun openLessons(): Pair<FragmentActivity, View> {
        val hub = AppRun.tile(AppRun.home(), 46)
        assertTrue(hub is AttendanceSignActivity)
        val item = hub.findViewById<View>(R.id.rlItem4)
        AppRun.runUntil("the clock-in entry") { item.visibility == View.VISIBLE }
        item.performClick()
        val lessons = AppRun.next(hub) as FragmentActivity
        assertTrue(lessons is AttendanceLessonsActivity)
        assertTrue(gateway.await("sign-teacher/getTeacherCheckWorkAttendanceNew").query.contains("universityId=1"))
        var page: View? = null
        AppRun.runUntil("the lesson tabs") {
            page = AppRun.fragments(lessons).filterIsInstance<AttendanceLessonsFragment>().firstOrNull()?.view
            page?.findViewById<TextView>(R.id.rd2)?.text?.toString() == "5-6"
        }
        return lessons to page!!
    }

    /** The [pos]th row of [list], once it holds two rows, laid out tall enough to show them. */
    /** Opens the records filter, waits for its [lessons] lessons, picks the first one's second class and returns the query it reloads with. */
    private fun filterFirstLessonSecondClass(screen: FragmentActivity, lessons: Int): String {
        screen.findViewById<View>(R.id.titlebar_txt_right).performClick()
        val filter = AppRun.next(screen) as TeacherSignFilterActivity
        val courses = filter.findViewById<android.view.ViewGroup>(R.id.cvLesson)
        AppRun.runUntil("the filter's lessons") { courses.childCount == lessons }
        courses.getChildAt(0).performClick()
        filter.findViewById<android.view.ViewGroup>(R.id.cvClass).getChildAt(1).performClick()
        filter.findViewById<View>(R.id.confirm).performClick()
        gateway.requests.clear()
        shadowOf(screen).receiveResult(filter.intent, Activity.RESULT_OK, shadowOf(filter).resultIntent)
        return gateway.await("sign-teacher/listSignTeacherdDTO").query
    }

    private fun row(list: RecyclerView, pos: Int): View {
        AppRun.runUntil("the rows") { (list.adapter?.itemCount ?: 0) == 2 }
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.AT_MOST))
        list.layout(0, 0, 1080, list.measuredHeight)
        return list.findViewHolderForAdapterPosition(pos)!!.itemView
    }

    /** Taps the add-photo cell of [screen]'s picture list and takes a picture (a small JPEG written where the app asked). */
    private fun takePhoto(screen: Activity) {
        (androidx.core.content.FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
        val grid = screen.findViewById<RecyclerView>(R.id.rvList)
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST))
        grid.layout(0, 0, 1080, grid.measuredHeight)
        grid.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        AppRun.runMain(0)
        val dialog = AppRun.fragments(screen as FragmentActivity).filterIsInstance<com.norroza.online.edu.widget.ChoicePicDialog>().last()
        dialog.requireDialog().findViewById<View>(R.id.tv_camera).performClick()
        val capture = shadowOf(screen).nextStartedActivityForResult
        File(DirManager.imgPath).listFiles()!!.maxByOrNull { it.lastModified() }!!.outputStream()
            .use { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, it) }
        shadowOf(screen).receiveResult(capture.intent, Activity.RESULT_OK, Intent())
    }

    @Test
    fun teacherClocksInForALesson() {
        gateway.answer("sign-teacher/send-sign-teacher-new", "null", msg = "Clock-in 正常")
        val (lessons, page) = openLessons()
        assertEquals("North College", lessons.findViewById<TextView>(R.id.tvSelect).text.toString())
        val sign = page.findViewById<TextView>(R.id.tvSign)
        assertTrue(sign.isEnabled)
        sign.performClick()
        val form = AppRun.next(lessons)
        assertTrue(form is TeacherSignActivity)
        assertTrue(form.findViewById<TextView>(R.id.tvLesson).text.contains("Room 101"))
        form.findViewById<View>(R.id.commit).performClick()
        assertEquals(form.getString(R.string.上传附件), AppRun.toast())
        takePhoto(form)
        Thread.sleep(810)
        form.findViewById<View>(R.id.commit).performClick()
        val body = JSONObject(gateway.await("sign-teacher/send-sign-teacher-new").body)
        assertEquals(811, body.getLong("id"))
        assertEquals(801, body.getLong("signTeacherId"))
        assertEquals(0, body.getInt("type"))
        assertTrue(body.getString("dir").startsWith("North College"))
        AppRun.runUntil("the result dialog") { AppRun.window(R.id.btn_confirm) != null }
    }

    /** Records tab: past clock-ins, narrowed by the filter to a lesson's class; one missed opens with the make-up count; the make-up form needs a reason, then sends it. */
    @Test
    fun teacherAsksForAMakeUpClockIn() {
        val day = 86_400_000L
        gateway.answer("sign-teacher/listSignTeacherdDTO", """{"total":2,"list":[
            {"id":83,"universityId":1,"classesName":"Class A","courseOfflineName":"Algebra","dayWeek":1,"timeDay":1,"timeStr":"1-2","weekNumber":2,"room":"Room 101",
             "signStatus":2,"startTime":${now - 2 * day},"endTime":${now - 2 * day + 5_400_000},"firstDto":{"id":831,"signTeacherId":803,"type":0},"lastDto":{"id":832,"signTeacherId":803,"type":1,"updateTime":${now - 2 * day + 5_500_000},"state":1}},
            {"id":84,"universityId":1,"classesName":"Class B","courseOfflineName":"Physics","dayWeek":2,"timeDay":3,"timeStr":"5-6","weekNumber":2,"room":"Lab 2",
             "signStatus":1,"startTime":${now - day},"endTime":${now - day + 5_400_000},"firstDto":{"id":841,"updateTime":${now - day},"state":1},"lastDto":{"id":842,"updateTime":${now - day + 5_500_000},"state":1}}]}""")
        gateway.answer("sign-teacher/getCourseOrClassDTO", """[{"id":71,"name":"Algebra","type":1,"sub":[{"id":3,"name":"Class A"},{"id":4,"name":"Class B"}]},
            {"id":72,"name":"Physics","type":1,"sub":[{"id":5,"name":"Class C"}]}]""")
        gateway.answer("sign-teacher/getState", "true")
        gateway.answer("sign-teacher/getNum", "2")
        gateway.answer("sign-teacher/sendApply", "null")
        val (lessons, _) = openLessons()
        lessons.findViewById<View>(R.id.rbRecord).performClick()
        assertTrue(gateway.await("sign-teacher/listSignTeacherdDTO").query.contains("universityId=1"))
        val page = AppRun.fragments(lessons).filterIsInstance<com.norroza.online.edu.view.fragment.check_work_attendance.TeacherAttendanceRecordFragment>().first()
        val list = page.requireView().findViewById<RecyclerView>(R.id.rvWrongBook)
        assertEquals("Physics", row(list, 1).findViewById<TextView>(R.id.tv_name).text.toString())
        val filtered = filterFirstLessonSecondClass(lessons, 2)
        assertTrue(filtered, filtered.contains("courseId=71") && filtered.contains("classId=4"))
        row(list, 0).performClick()
        val details = AppRun.next(lessons)
        assertTrue(details is TeacherSignDetailsActivity)
        val remedy = details.findViewById<TextView>(R.id.tvRemedy1)
        AppRun.runUntil("the make-up count") { details.findViewById<TextView>(R.id.tvRemedyNum).text.contains("2") }
        assertEquals(View.VISIBLE, remedy.visibility)
        remedy.performClick()
        val form = AppRun.next(details)
        assertTrue(form is TeacherRemedyActivity)
        val commit = form.findViewById<TextView>(R.id.tvCommit)
        assertTrue(!commit.isEnabled)
        form.findViewById<android.widget.EditText>(R.id.edvContent).setText("Network was down")
        assertTrue(commit.isEnabled)
        commit.performClick()
        val body = JSONObject(gateway.await("sign-teacher/sendApply").body)
        assertEquals(831, body.getLong("signTeacherDetailId"))
        assertEquals(803, body.getLong("signTeacherId"))
        assertEquals(0, body.getInt("type"))
        assertEquals("Network was down", body.getString("text1"))
        AppRun.runUntil("the sent toast", stepMs = 10) { AppRun.toast() == form.getString(R.string.提交成功) }
    }

    /** Records tab: once a second page of clock-ins was loaded, a filter asks for the first page of its result. */
    @Test
    fun aFilterAfterLoadingMoreRecordsAsksForTheFirstPage() {
        val day = 86_400_000L
        gateway.answer("sign-teacher/listSignTeacherdDTO", """{"total":12,"list":[
            {"id":84,"universityId":1,"classesName":"Class B","courseOfflineName":"Physics","dayWeek":2,"timeDay":3,"timeStr":"5-6","weekNumber":2,"room":"Lab 2",
             "signStatus":1,"startTime":${now - day},"endTime":${now - day + 5_400_000},"firstDto":{"id":841,"updateTime":${now - day},"state":1},"lastDto":{"id":842,"updateTime":${now - day + 5_500_000},"state":1}}]}""")
        gateway.answer("sign-teacher/getCourseOrClassDTO", """[{"id":71,"name":"Algebra","type":1,"sub":[{"id":3,"name":"Class A"},{"id":4,"name":"Class B"}]}]""")
        val (lessons, _) = openLessons()
        lessons.findViewById<View>(R.id.rbRecord).performClick()
        gateway.await("sign-teacher/listSignTeacherdDTO")
        val page = AppRun.fragments(lessons).filterIsInstance<com.norroza.online.edu.view.fragment.check_work_attendance.TeacherAttendanceRecordFragment>().first()
        val list = page.requireView().findViewById<RecyclerView>(R.id.rvWrongBook)
        AppRun.runUntil("the first page") { list.adapter?.itemCount == 1 }
        val pages = { gateway.requests.filter { it.path == "sign-teacher/listSignTeacherdDTO" }.map { it.query.substringAfter("pageNum=").substringBefore("&") } }
        page.requireView().findViewById<com.scwang.smart.refresh.layout.SmartRefreshLayout>(R.id.refresh).autoLoadMore()
        AppRun.runUntil("the second page") { pages() == listOf("1", "2") }
        val filtered = filterFirstLessonSecondClass(lessons, 1)
        assertTrue(filtered, filtered.startsWith("pageNum=1&") && filtered.contains("classId=4"))
    }

    /** Make-up tab: applications by state; an approved one opens with its reason and approver. */
    @Test
    fun teacherFollowsMakeUpApplications() {
        val item = { id: Int, course: String, state: Int -> """{"id":$id,"className":"Class A","courseName":"$course","createTime":${now - 3_600_000},"dayWeek":1,
            "endTime":${now - 86_000_000},"facultyId":1,"facutlyName":"Science","majorId":5,"majorName":"Maths","name":"Teacher One","phone":"13812345679",
            "photoUrl":"","room":"Room 101","startTime":${now - 90_000_000},"state":$state,"text":"","timeDay":1,"timeStr":"1-2","times":"","timesArr":[1,2],
            "type":0,"universityId":1,"userId":8,"weekNumber":2}""" }
        gateway.answer("sign-teacher/getMakeUpCardApplyDTOList", """{"total":2,"list":[${item(91, "Algebra", 1)},${item(92, "Physics", 1)}]}""")
        gateway.answer("sign-teacher/getMakeUpCardApplyDTO", """{"createTime":${now - 3_600_000},"createUser":"8","id":91,"photoUrl":"","signTeacherDetailId":831,
            "signTeacherId":803,"state":1,"status":1,"text1":"Network was down","text2":"","type":0,"universityId":1,"universityName":"North College",
            "updateTime":${now - 1_800_000},"updateUser":30,"updateUserName":"Admin Li","userId":8,"beforePlayCardTime":0,"beforeState":0,"beforePhotoUrl":"","location":""}""")
        val (lessons, _) = openLessons()
        lessons.findViewById<View>(R.id.rbRemedy).performClick()
        val page = AppRun.fragments(lessons).filterIsInstance<com.norroza.online.edu.view.fragment.check_work_attendance.TeacherRemedyFragment>().first()
        page.requireView().findViewById<View>(R.id.rd2).performClick()
        AppRun.runUntil("the approved applications") { gateway.requests.any { it.path == "sign-teacher/getMakeUpCardApplyDTOList" && it.query.contains("state=1") } }
        val list = page.requireView().findViewById<RecyclerView>(R.id.rvList)
        assertEquals("Physics", row(list, 1).findViewById<TextView>(R.id.tv_name).text.toString())
        row(list, 0).performClick()
        val details = AppRun.next(lessons)
        assertTrue(details is TeacherRemedyDetailsActivity)
        assertEquals("id=91", gateway.await("sign-teacher/getMakeUpCardApplyDTO").query)
        AppRun.runUntil("the approver") { details.findViewById<TextView>(R.id.tvName).text.toString() == "Admin Li" }
        assertTrue(details.findViewById<TextView>(R.id.tvRemedyInfo).text.contains("Network was down"))
    }
}
