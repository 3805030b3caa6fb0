package com.norroza.online.edu.view.activity.sign

import android.Manifest
import android.app.Activity
import android.location.Location
import android.location.LocationManager
import android.view.View
import android.widget.RadioButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.norroza.online.edu.AppRun
import com.norroza.online.edu.AppRun.await
import com.norroza.online.edu.R
import com.norroza.online.edu.common.adapter.sign.SignClassAdapter
import com.norroza.online.edu.view.activity.AttendanceSignActivity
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

/** Teacher sign-in (tile 46 → attendance hub → Sign): class sign. */
@RunWith(RobolectricTestRunner::class)
class TSignMainActivityTest {
    private lateinit var gateway: GatewayStandIn

    @Before
    fun setUp() {
        gateway = AppRun.gateway()
        AppRun.login(AppRun.TEACHER)
        shadowOf(AppRun.app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CAMERA)
        gateway.answer("t/paper/server-time", System.currentTimeMillis().toString())
        gateway.answer("sign/query-current-sign", "null")
    }

    @After
    fun tearDown() = gateway.stop()

    /** Tile 46, then Sign: the teacher's sign screen. */
    private fun openMain(): Activity {
        val hub = AppRun.tile(AppRun.home(), 46)
        assertTrue(hub is AttendanceSignActivity)
        hub.findViewById<View>(R.id.rlItem1).performClick()
        val main = AppRun.next(hub)
        assertTrue(main is TSignMainActivity)
        return main
    }

    /** The [pos]th row of [list], once it holds [count] rows, laid out tall enough to show them. */
    private fun row(list: RecyclerView, pos: Int, count: Int = 2): View {
        AppRun.runUntil("$count rows") { (list.adapter?.itemCount ?: 0) == count }
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.AT_MOST))
        list.layout(0, 0, 1080, list.measuredHeight)
        return list.findViewHolderForAdapterPosition(pos)!!.itemView
    }

    /** Taps [id] in the newest window that shows it. */
    private fun tapIn(id: Int) {
        AppRun.runUntil("a window with ${AppRun.app.resources.getResourceEntryName(id)}") { AppRun.window(id) != null }
        AppRun.window(id)!!.findViewById<View>(id).performClick()
    }

    /** The sign type popup: [type] chosen (type 3 through its confirm), then the duration wheel's default confirmed. */
    private fun chooseTypeAndTime(type: Int) {
        AppRun.runUntil("the sign type choice") { AppRun.window(type) != null }
        AppRun.window(type)!!.findViewById<RadioButton>(type).isChecked = true
        if (type == R.id.type3) tapIn(R.id.btSubmit)
        AppRun.runUntil("the duration wheel") { AppRun.window(R.id.wvDate1) != null }
        AppRun.window(R.id.wvDate1)!!.findViewById<View>(R.id.btSubmit).performClick()
    }

    private fun signDetail(mode: Int, type: Int) = """{"signId":41,"signBatchId":31,"type":$type,"signMode":$mode,"needPhoto":0,"classIds":"3",
        "offlineCourseId":0,"refreshTime":5,"deadline":${System.currentTimeMillis() + 180_000},"totalStudentCount":30,"signStudentCount":0}"""

    @Test
    fun teacherRunsAClassSignAndEndsIt() {
        gateway.answer("sign/class-list", """[{"id":3,"name":"Class A","universityId":1,"schoolName":"North College","studentNumber":30},
            {"id":4,"name":"Class B","universityId":1,"schoolName":"North College","studentNumber":28}]""")
        gateway.answer("sign/refresh-time", "5")
        gateway.answer("sign-type/getSignTypeByClassId", "[1,3]")
        gateway.answer("sign/start-sign", signDetail(3, 1))
        gateway.answer("sign/refresh-sign-user-count/41/31", """{"finishStatus":0,"signStudentCount":3,"totalStudentCount":30}""")
        gateway.answer("sign/finish-sign/31", "null")
        val main = openMain()
        main.findViewById<View>(R.id.cdvClass).performClick()
        val classes = AppRun.next(main)
        assertTrue(classes is TSignClassListActivity)
        val list = classes.findViewById<RecyclerView>(R.id.rvClass)
        assertEquals("Class B", row(list, 1).findViewById<TextView>(R.id.tvClass).text.toString())
        row(list, 0).findViewById<View>(R.id.btnSignIn).performClick()
        assertEquals("classId=3", gateway.await("sign-type/getSignTypeByClassId").query)
        chooseTypeAndTime(R.id.type3)
        val body = JSONObject(gateway.await("sign/start-sign", stepMs = 1000).body)
        assertEquals(3, body.getInt("signMode"))
        assertEquals(180_000, body.getLong("deadlineMillisecond"))
        assertEquals(5, body.getLong("refreshTime"))
        assertEquals(3, body.getJSONArray("classCourseRelationDTOList").getJSONObject(0).getInt("classId"))
        val sign = AppRun.next(classes)
        assertTrue(sign is TDoSignInActivity)
        assertEquals("0/30", sign.findViewById<TextView>(R.id.tvSignNum).text.toString())
        AppRun.runUntil("the polled count", stepMs = 1000) { sign.findViewById<TextView>(R.id.tvSignNum).text.toString() == "3/30" }
        assertEquals(sign.getString(R.string.signOver), sign.findViewById<TextView>(R.id.tvEnd).text.toString())
        sign.findViewById<View>(R.id.tvEnd).performClick()
        tapIn(R.id.btn_confirm)
        gateway.await("sign/finish-sign/31")
        val end = AppRun.next(sign)
        assertTrue(end is TeachSignEndActivity)
        AppRun.runUntil("the end count") { end.findViewById<TextView>(R.id.tvSignedNum).text.toString() == "3/30" }
    }

    /** The teacher's two classes, A and B. */
    private fun answerClasses() = gateway.answer("sign/class-list", """[{"id":3,"name":"Class A","universityId":1,"studentNumber":30},
            {"id":4,"name":"Class B","universityId":1,"studentNumber":28}]""")

    @Test
    fun signingNoCheckedClassIsRefused() {
        answerClasses()
        val main = openMain()
        main.findViewById<View>(R.id.cdvClass).performClick()
        val classes = AppRun.next(main)
        row(classes.findViewById(R.id.rvClass), 1)
        classes.findViewById<View>(R.id.titlebar_txt_right).performClick()
        val bar = classes.findViewById<View>(R.id.llDelte) as android.view.ViewGroup
        (0 until bar.childCount).map { bar.getChildAt(it) }.first { it.id == R.id.btnSignIn }.performClick()
        assertEquals(classes.getString(R.string.请选择签到班级), AppRun.toast())
        AppRun.runMain(200)
        assertTrue(gateway.requests.none { it.path == "sign/refresh-time" || it.path == "sign/start-sign" })
    }

    /** A class checked in choose mode stays checked when its row view is reused for another class, as on scrolling. */
    @Test
    fun aCheckedClassStaysCheckedWhenItsRowIsReused() {
        answerClasses()
        gateway.answer("sign/refresh-time", "5")
        gateway.answer("sign-type/getSignTypeByClassId", "[1,3]")
        val main = openMain()
        main.findViewById<View>(R.id.cdvClass).performClick()
        val classes = AppRun.next(main)
        val list = classes.findViewById<RecyclerView>(R.id.rvClass)
        row(list, 1)
        classes.findViewById<View>(R.id.titlebar_txt_right).performClick()        // choose mode
        row(list, 0).findViewById<View>(R.id.ckItem).performClick()               // Class A
        val adapter = list.adapter as SignClassAdapter
        adapter.onBindViewHolder(list.findViewHolderForAdapterPosition(0) as SignClassAdapter.ViewHolder, 1)   // its row reused for Class B
        val bar = classes.findViewById<View>(R.id.llDelte) as android.view.ViewGroup
        (0 until bar.childCount).map { bar.getChildAt(it) }.first { it.id == R.id.btnSignIn }.performClick()
        assertEquals("classId=3", gateway.await("sign-type/getSignTypeByClassId").query)
    }

    /** Lesson sign: today's lessons listed; a QR sign started for the lesson's classes, then cancelled while nobody signed. */
    @Test
    fun teacherRunsALessonSignAndCancelsIt() {
        gateway.answer("sign-course/course-list", """[
            {"courseOfflineId":71,"courseName":"Algebra","classIds":"3,4","room":"Room 101","startTime":1765690000000,"endTime":1765695400000,
             "timeDay":1,"dayOfWeek":2,"timesStr":"1-2","canSign":1},
            {"courseOfflineId":72,"courseName":"Physics","classIds":"5","room":"Lab 2","startTime":1765700000000,"endTime":1765705400000,
             "timeDay":3,"dayOfWeek":2,"timesStr":"5-6","canSign":0}]""")
        gateway.answer("sign/refresh-time", "6")
        gateway.answer("sign-type/getSignTypeByClassId", "[1]")
        gateway.answer("sign/start-sign", signDetail(1, 1))
        gateway.answer("sign/cancel-sign/41/31", "null")
        val main = openMain()
        main.findViewById<View>(R.id.cdvLesson).performClick()
        val lessons = AppRun.next(main)
        assertTrue(lessons is com.norroza.online.edu.view.activity.LessonSignInActivity)
        val list = lessons.findViewById<RecyclerView>(R.id.rvList)
        assertEquals("Physics", row(list, 1).findViewById<TextView>(R.id.tvTime).text.toString())
        assertTrue(!row(list, 1).findViewById<View>(R.id.btnSignIn).isEnabled)
        row(list, 0).findViewById<View>(R.id.btnSignIn).performClick()
        assertEquals("classId=3,4", gateway.await("sign-type/getSignTypeByClassId").query)
        chooseTypeAndTime(R.id.type1)
        val body = JSONObject(gateway.await("sign/start-sign", stepMs = 1000).body)
        assertEquals(1, body.getInt("signMode"))
        assertEquals(1, body.getInt("type"))
        assertEquals(6, body.getLong("refreshTime"))
        assertEquals("Room 101", body.getString("room"))
        assertEquals(listOf(3, 4), (0..1).map { body.getJSONArray("classCourseRelationDTOList").getJSONObject(it).getInt("classId") })
        assertEquals(71, body.getJSONArray("classCourseRelationDTOList").getJSONObject(1).getInt("offlineCourseId"))
        val sign = AppRun.next(lessons)
        assertTrue(sign is TDoSignInActivity)
        assertEquals(sign.getString(R.string.cancelSign), sign.findViewById<TextView>(R.id.tvEnd).text.toString())
        sign.findViewById<View>(R.id.tvEnd).performClick()
        tapIn(R.id.btn_confirm)
        assertEquals("signBatchId=31", gateway.await("sign/cancel-sign/41/31").body)
        AppRun.runUntil("the cancelled toast", stepMs = 10) { AppRun.toast() == sign.getString(R.string.签到已取消) }
        AppRun.runUntil("the sign screen closed") { sign.isFinishing }
    }

    /** Gesture sign: a class sign in mode 2 opens the gesture screen, which ends when the server says the sign is over. */
    @Test
    fun teacherRunsAGestureSignUntilTheServerEndsIt() {
        answerClasses()
        gateway.answer("sign/refresh-time", "5")
        gateway.answer("sign-type/getSignTypeByClassId", "[2,3]")
        gateway.answer("sign/start-sign", signDetail(2, 1).replace("\"classIds\"", "\"signCode\":\"159,357\",\"classIds\""))
        gateway.answer("sign/refresh-sign-user-count/41/31", """{"finishStatus":1,"signStudentCount":12,"totalStudentCount":30}""")
        val main = openMain()
        main.findViewById<View>(R.id.cdvClass).performClick()
        val classes = AppRun.next(main)
        row(classes.findViewById(R.id.rvClass), 1).findViewById<View>(R.id.btnSignIn).performClick()
        assertEquals("classId=4", gateway.await("sign-type/getSignTypeByClassId").query)
        chooseTypeAndTime(R.id.type2)
        val body = JSONObject(gateway.await("sign/start-sign", stepMs = 1000).body)
        assertEquals(2, body.getInt("signMode"))
        assertEquals(10, body.getLong("refreshTime"))
        val gesture = AppRun.next(classes)
        assertTrue(gesture is TeacherGestureActivity)
        assertEquals("0/30", gesture.findViewById<TextView>(R.id.tvSignNum).text.toString())
        val end = AppRun.next(gesture, stepMs = 1000)
        assertTrue(end is TeachSignEndActivity)
        AppRun.runUntil("the end count") { end.findViewById<TextView>(R.id.tvSignedNum).text.toString() == "12/30" }
    }

    /** A sign still running is resumed in its own screen; its details list the students and open one. */
    @Test
    fun teacherResumesARunningSignAndLooksAtAStudent() {
        gateway.answer("sign/query-current-sign", signDetail(3, 1).replace("\"signStudentCount\":0", "\"signStudentCount\":2"))
        gateway.answer("sign/refresh-sign-user-count/41/31", """{"finishStatus":0,"signStudentCount":2,"totalStudentCount":30}""")
        gateway.answer("history/41/student", """{"hasNextPage":false,"list":[
            {"id":91,"userId":7,"username":"Student One","classId":3,"className":"Class A","signStatus":1,"studentStatusInformation":1,
             "errorType":"0","errorDescription":"","position":"12 North Road","photoUrl":"","createTime":1765690100000},
            {"id":92,"userId":12,"username":"Student Two","classId":3,"className":"Class A","signStatus":3,"studentStatusInformation":1,
             "errorType":"0","errorDescription":"","position":"","photoUrl":"","createTime":0}]}""")
        gateway.answer("sign-exception/can-clear", "true")
        gateway.answer("teacher-info-modification-apply/getTeacherUniversityInfo", """[{"schoolId":1,"universityName":"North College"}]""")
        gateway.answer("feature-sign-address/get-address-status", """{"status":"1"}""")
        val main = openMain()
        main.findViewById<View>(R.id.cdvLesson).performClick()
        val sign = AppRun.next(main)
        assertTrue(sign is TDoSignInActivity)
        assertEquals("2/30", sign.findViewById<TextView>(R.id.tvSignNum).text.toString())
        assertEquals(sign.getString(R.string.signOver), sign.findViewById<TextView>(R.id.tvEnd).text.toString())
        sign.findViewById<View>(R.id.titlebar_txt_right).performClick()
        val details = AppRun.next(sign)
        assertTrue(details is TSignDetailActivity)
        assertTrue(gateway.await("history/41/student").query.contains("signId=41"))
        val list = details.findViewById<RecyclerView>(R.id.rvList)
        assertEquals("Student Two", row(list, 1).findViewById<TextView>(R.id.tvName).text.toString())
        row(list, 0).performClick()
        val info = AppRun.next(details)
        assertTrue(info is TSignDetailInfoActivity)
        gateway.await("feature-sign-address/get-address-status")
        AppRun.runUntil("the student's address") { info.findViewById<TextView>(R.id.tvLocation).text.contains("12 North Road") }
        assertEquals("Student One", info.findViewById<TextView>(R.id.tvName).text.toString())
        assertEquals(info.getString(R.string.已签), info.findViewById<TextView>(R.id.tvState).text.toString())
        assertEquals(View.GONE, info.findViewById<View>(R.id.btnModify).visibility)
    }

    /** A finished sign's details start it again: its type and duration chosen, sent with the teacher's location. */
    @Test
    fun teacherStartsAFinishedSignAgainFromWhereHeIs() {
        gateway.answer("sign/query-current-sign", signDetail(3, 1).replace("\"signStudentCount\"", "\"finished\":true,\"signStudentCount\""))
        gateway.answer("history/41/student", """{"hasNextPage":false,"list":[]}""")
        gateway.answer("sign/refresh-time", "5")
        gateway.answer("sign-type/getSignTypeByClassId", "[1,3]")
        gateway.answer("sign/restart-sign", signDetail(3, 1))
        val main = openMain()
        main.findViewById<View>(R.id.cdvLesson).performClick()
        val sign = AppRun.next(main)
        sign.findViewById<View>(R.id.titlebar_txt_right).performClick()
        val details = AppRun.next(sign)
        assertTrue(details is TSignDetailActivity)
        val gps = shadowOf(details.getSystemService(LocationManager::class.java))
        gps.setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        gps.setLastKnownLocation(LocationManager.GPS_PROVIDER, Location(LocationManager.GPS_PROVIDER).apply { latitude = 51.5; longitude = -0.12 })
        details.findViewById<View>(R.id.btnReStart).performClick()
        tapIn(R.id.btn_confirm)
        chooseTypeAndTime(R.id.type3)
        val body = JSONObject(gateway.await("sign/restart-sign").body)
        assertEquals(41, body.getInt("signId"))
        assertEquals(3, body.getInt("signMode"))
        assertEquals(51.5, body.getDouble("latitude"), 1e-9)
        assertEquals(-0.12, body.getDouble("longitude"), 1e-9)
        assertTrue(body.has("location"))
        assertTrue(AppRun.next(details) is TDoSignInActivity)
    }

    /** Records: the class signs from history; one opened lists its students; an absent one's status changed and a flagged one's exception cleared (the details' corrections). */
    @Test
    fun teacherReviewsARecordAndChangesAStudentsStatus() {
        gateway.answer("history", """{"hasNextPage":false,"list":[
            {"signId":41,"signName":"2026-12-14 08:00","signType":1,"signMode":3,"classId":3,"isFinished":true,"studentNumber":30,"studentSignNumber":28,"shouldSignNumber":30},
            {"signId":42,"signName":"2026-12-13 08:00","signType":1,"signMode":1,"classId":3,"isFinished":true,"studentNumber":30,"studentSignNumber":30,"shouldSignNumber":30}]}""")
        gateway.answer("history/41/student", """{"hasNextPage":false,"list":[
            {"id":91,"userId":7,"username":"Student One","classId":3,"className":"Class A","signStatus":1,"studentStatusInformation":1,"errorType":"1","errorDescription":"Far from class","position":"","createTime":1765690100000},
            {"id":92,"userId":12,"username":"Student Two","classId":3,"className":"Class A","signStatus":3,"studentStatusInformation":1,"errorType":"0","errorDescription":"","position":""}]}""")
        gateway.answer("sign/clear-error/91", "null")
        gateway.answer("sign-exception/can-clear", "true")
        gateway.answer("teacher-info-modification-apply/getTeacherUniversityInfo", """[{"schoolId":1}]""")
        gateway.answer("feature-sign-address/get-address-status", """{"status":"1"}""")
        gateway.answer("history/numberOfJudgments", "true")
        gateway.answer("status/92", """[{"code":1,"name":"Signed","enable":true},{"code":5,"name":"On leave","enable":true}]""")
        gateway.answer("history/92/student/status/5", "null")
        val main = openMain()
        main.findViewById<View>(R.id.tvSignRecord).performClick()
        val records = AppRun.next(main) as androidx.fragment.app.FragmentActivity
        assertTrue(records is TSignListActivity)
        assertEquals("1", JSONObject(gateway.await("history").body).getString("signType"))
        val page = AppRun.fragments(records).filterIsInstance<com.norroza.online.edu.view.fragment.sign.TSignedListFragment>().first { it.userVisibleHint }
        val list = page.requireView().findViewById<RecyclerView>(R.id.rvWrongBook)
        assertEquals("2026-12-13 08:00", row(list, 1).findViewById<TextView>(R.id.tvDate).text.toString())
        row(list, 0).performClick()
        val detail = AppRun.next(records)
        assertTrue(detail is TSignRecordDetailActivity)
        val students = detail.findViewById<RecyclerView>(R.id.rvList)
        row(students, 1).performClick()
        val info = AppRun.next(detail)
        assertTrue(info is TSignDetailInfoActivity)
        gateway.await("feature-sign-address/get-address-status")
        val modify = info.findViewById<View>(R.id.btnModify)
        AppRun.runUntil("the student") { info.findViewById<TextView>(R.id.tvName).text.toString() == "Student Two" }
        assertEquals(View.VISIBLE, modify.visibility)
        modify.performClick()
        assertTrue(gateway.await("history/numberOfJudgments").query.contains("classId=3"))
        AppRun.runUntil("the status choice") { AppRun.window(R.id.tcList) != null }
        val pop = AppRun.window(R.id.tcList)!!
        pop.findViewById<View>(R.id.tvSure).performClick()
        assertEquals(info.getString(R.string.请选择需要修改的状态), AppRun.toast())
        row(pop.findViewById(R.id.tcList), 1).findViewById<View>(R.id.tvValue).performClick()
        pop.findViewById<View>(R.id.tvSure).performClick()
        tapIn(R.id.tvConfirm)
        assertTrue(gateway.await("history/92/student/status/5").body.contains("newStatus=5"))
        AppRun.runUntil("the changed toast", stepMs = 10) { AppRun.toast() == info.getString(R.string.签到状态修改成功) }
        row(students, 0).performClick()
        val flagged = AppRun.next(detail)
        val clear = flagged.findViewById<View>(R.id.btnClear)
        AppRun.runUntil("the student") { flagged.findViewById<TextView>(R.id.tvName).text.toString() == "Student One" }
        assertEquals(View.VISIBLE, clear.visibility)
        clear.performClick()
        tapIn(R.id.btn_confirm)
        gateway.await("sign/clear-error/91")
        AppRun.runUntil("the cleared toast", stepMs = 10) { AppRun.toast() == flagged.getString(R.string.签到异常已清除) }
    }

    /** Make-up approvals: the pending applications; one approved as signed, the other refused. */
    @Test
    fun teacherApprovesAndRefusesMakeUpSigns() {
        gateway.answer("retroactive", """{"hasNextPage":false,"list":[
            {"id":61,"username":"Student One","teacherName":"Teacher One","signName":"1765690000000","signClass":"Class A","signContent":"Class sign-in",
             "description":"Phone was flat","photoUrl":"","checkStatus":1,"retroactiveStatus":1,"createTime":1765691000000,"room":"Room 101"},
            {"id":62,"username":"Student Two","teacherName":"Teacher One","signName":"1765680000000","signClass":"Class A","signContent":"Class sign-in",
             "description":"Ill","photoUrl":"","checkStatus":1,"retroactiveStatus":5,"createTime":1765681000000,"room":"Room 101"}]}""")
        gateway.answer("retroactive/apply/sign/61/1/1", "null")
        gateway.answer("retroactive/apply/sign/62/3/0", "null")
        val main = openMain()
        main.findViewById<View>(R.id.tvReSignRecord).performClick()
        val records = AppRun.next(main) as androidx.fragment.app.FragmentActivity
        assertTrue(records is TReSignListActivity)
        assertEquals("1", JSONObject(gateway.await("retroactive").body).getString("checkStatus"))
        val page = AppRun.fragments(records).filterIsInstance<com.norroza.online.edu.view.fragment.sign.TReSignedListFragment>().first { it.userVisibleHint }
        val list = page.requireView().findViewById<RecyclerView>(R.id.rvWrongBook)
        row(list, 0).performClick()
        val approve = AppRun.next(records)
        assertTrue(approve is TApproveReSignActivity)
        assertEquals("Student One", approve.findViewById<TextView>(R.id.tvUserName).text.toString())
        assertEquals(View.VISIBLE, approve.findViewById<View>(R.id.llBottom).visibility)
        approve.findViewById<View>(R.id.btnAgree).performClick()
        AppRun.runUntil("the status choice") { AppRun.window(R.id.rgStatus) != null }
        // the status listener reports rd1 as "signed" (1)
        AppRun.window(R.id.rgStatus)!!.findViewById<android.widget.RadioGroup>(R.id.rgStatus).check(R.id.rd1)
        gateway.await("retroactive/apply/sign/61/1/1")
        AppRun.runUntil("the success toast", stepMs = 10) { AppRun.toast() == approve.getString(R.string.success) }
        row(list, 1).performClick()
        val refuse = AppRun.next(records)
        refuse.findViewById<View>(R.id.btnDisagree).performClick()
        gateway.await("retroactive/apply/sign/62/3/0")
    }

    /** Records filter: a lesson needs one of its classes; the class chosen narrows the class-sign records. */
    @Test
    fun teacherFiltersTheRecordsByLessonAndClass() {
        gateway.answer("history", """{"hasNextPage":false,"list":[
            {"signId":41,"signName":"2026-12-14 08:00","signType":1,"signMode":3,"classId":3,"isFinished":true},
            {"signId":42,"signName":"2026-12-13 08:00","signType":1,"signMode":1,"classId":3,"isFinished":true}]}""")
        gateway.answer("class-manage/current-teach-course", """[
            {"courseOfflineId":71,"courseName":"Algebra","classDTOList":[{"classId":3,"className":"Class A"},{"classId":4,"className":"Class B"}]},
            {"courseOfflineId":72,"courseName":"Physics","classDTOList":[{"classId":5,"className":"Class C"}]}]""")
        val (records, filter) = openRecordsFilter()
        assertTrue(filter is TSignFilterActivity)
        val classes = filter.findViewById<android.view.ViewGroup>(R.id.cvClass)
        AppRun.runUntil("the lesson's classes") { classes.childCount == 2 }
        filter.findViewById<View>(R.id.confirm).performClick()
        assertEquals(filter.getString(R.string.请选择班级), AppRun.toast())
        assertTrue(!filter.isFinishing)
        classes.getChildAt(1).performClick()
        filter.findViewById<View>(R.id.confirm).performClick()
        assertTrue(filter.isFinishing)
        val sent = filtered(records, filter)
        assertEquals("4", sent.getString("classId"))
        assertEquals("71", sent.getString("offlineCourseId"))
        assertEquals("1", sent.getString("signType"))
    }

    /** Records filter with a date range: the range's first day is the records' dateStart. */
    @Test
    fun teacherFiltersTheRecordsByDateRange() {
        gateway.answer("history", """{"hasNextPage":false,"list":[]}""")
        gateway.answer("class-manage/current-teach-course", "[]")
        val (records, filter) = openRecordsFilter()
        gateway.await("class-manage/current-teach-course")
        filter.findViewById<View>(R.id.ckTime2).performClick()
        filter.findViewById<TextView>(R.id.tvTime2).text = "2026-12-01"   // as the date picker writes them
        filter.findViewById<TextView>(R.id.tvTime3).text = "2026-12-10"
        filter.findViewById<View>(R.id.confirm).performClick()
        assertTrue(filter.isFinishing)
        val sent = filtered(records, filter)
        assertEquals(java.text.SimpleDateFormat("yyyy-MM-dd").parse("2026-12-01")!!.time.toString(), sent.getString("dateStart"))
        val page = AppRun.fragments(records as androidx.fragment.app.FragmentActivity).filterIsInstance<com.norroza.online.edu.view.fragment.sign.TSignedListFragment>().first { it.userVisibleHint }
        AppRun.runUntil("the filtered records") { org.robolectric.shadows.ShadowDialog.getShownDialogs().none { it.isShowing } }
        page.requireView().findViewById<com.scwang.smart.refresh.layout.SmartRefreshLayout>(R.id.refresh).autoRefresh()   // a pull keeps the range
        AppRun.runUntil("the refreshed records") { gateway.requests.count { it.path == "history" } == 2 }
        val again = JSONObject(gateway.requests.last { it.path == "history" }.body)
        assertEquals("${sent.getString("dateStart")} ${sent.getString("dateEnd")}", "${again.getString("dateStart")} ${again.getString("dateEnd")}")
    }

    /** The teacher opens the sign records, then their filter. */
    private fun openRecordsFilter(): Pair<Activity, Activity> {
        val main = openMain()
        main.findViewById<View>(R.id.tvSignRecord).performClick()
        val records = AppRun.next(main)
        gateway.await("history")
        records.findViewById<View>(R.id.titlebar_txt_right).performClick()
        return records to AppRun.next(records)
    }

    /** The filter's result handed back to the records screen; returns the records request it makes. */
    private fun filtered(records: Activity, filter: Activity): JSONObject {
        gateway.requests.clear()
        shadowOf(records).receiveResult(filter.intent, Activity.RESULT_OK, shadowOf(filter).resultIntent)
        return JSONObject(gateway.await("history").body)
    }
}
