package com.norroza.online.edu.view.activity.student_care

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.norroza.online.edu.AppRun
import com.norroza.online.edu.AppRun.await
import com.norroza.online.edu.R
import gateway.GatewayStandIn
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** Student care (tile 30) for a counsellor: care tasks, a new communication, an unfinished one. */
@RunWith(RobolectricTestRunner::class)
class TChoiceTypeActivityTest {
    private lateinit var gateway: GatewayStandIn

    private val tasks = "[{\"id\":1,\"taskId\":\"T1\",\"studentId\":21,\"studentName\":\"Ann Lee\",\"studentPhone\":\"13800001111\"," +
        "\"className\":\"Class A\",\"communicateReason\":\"Absent twice\",\"createTime\":\"2026-12-01 08:00\",\"taskDeadline\":\"2026-12-20\"}," +
        "{\"id\":2,\"taskId\":\"T2\",\"studentId\":22,\"studentName\":\"Bo Chen\",\"studentPhone\":\"13800002222\"," +
        "\"className\":\"Class B\",\"communicateReason\":\"Late\",\"createTime\":\"2026-12-02 08:00\"}]"

    @Before
    fun setUp() {
        gateway = AppRun.gateway()
        AppRun.login(AppRun.INSTRUCTOR)
    }

    @After
    fun tearDown() = gateway.stop()

    private fun choice() = AppRun.tile(AppRun.home(), 30) as TChoiceTypeActivity

    /** The text ToastUtils shows: it reuses one Toast and puts each message in a new TextView. */
    private fun toast() = (ShadowToast.getLatestToast()?.view as? TextView)?.text?.toString()

    private fun rows(list: RecyclerView): List<android.view.View> {
        list.measure(1080 or (1 shl 30), 4000 or (2 shl 30))
        list.layout(0, 0, 1080, 4000)
        return (0 until list.childCount).map { list.getChildAt(it) }
    }

    @Test
    fun careTaskListShowsTasksAndStartsOneInCareType() {
        gateway.answer("sign/abnormal/communication-task/list", tasks)
        val choice = choice()
        choice.findViewById<android.view.View>(R.id.rlItem1).performClick()
        val taskList = AppRun.next(choice) as TCareTaskActivity
        assertEquals("pageNum=1&pageSize=100", gateway.await("sign/abnormal/communication-task/list").query)
        val list = taskList.findViewById<RecyclerView>(R.id.rvList)
        AppRun.runUntil("the task rows") { list.adapter?.itemCount == 2 }
        val rows = rows(list)
        assertEquals(2, rows.size)
        val first = rows[0]
        assertTrue(first.findViewById<TextView>(R.id.tvName).text.contains("Ann Lee"))
        assertTrue(first.findViewById<TextView>(R.id.tvReason).text.contains("Absent twice"))
        first.findViewById<android.view.View>(R.id.toDo).performClick()
        val type = AppRun.next(taskList) as CareTypeActivity
        assertTrue(type.intent.getStringExtra("task")!!.contains("\"studentName\":\"Ann Lee\""))
        assertEquals(1, type.intent.getIntExtra("taskType", 0))
        type.findViewById<android.view.View>(R.id.item1).performClick()
        val simple = shadowOf(type).nextStartedActivity
        assertEquals(CareSimpleRecordActivity::class.java.name, simple.component!!.className)
        assertEquals(6, simple.getIntExtra("type", 0))
    }

    private val classes = "{\"classCount\":3,\"classItemDTOList\":[" +
        "{\"id\":31,\"name\":\"Class A\",\"schoolId\":5,\"schoolName\":\"North College\",\"isInstructor\":true,\"isGraduated\":0}," +
        "{\"id\":32,\"name\":\"Class B\",\"schoolId\":5,\"schoolName\":\"North College\",\"isInstructor\":true,\"isGraduated\":0}," +
        "{\"id\":33,\"name\":\"Class C\",\"schoolId\":5,\"schoolName\":\"North College\",\"isInstructor\":true,\"isGraduated\":1}]}"
    private val students = "[{\"userId\":41,\"username\":\"Cai Wen\",\"userPhone\":\"13900001111\",\"studentStatusInformation\":1}," +
        "{\"userId\":42,\"username\":\"Dan Xu\",\"userPhone\":\"13900002222\",\"studentStatusInformation\":2}]"

    @Test
    fun newCommunicationChecksTheSchoolThenListsTheClassStudentsToTalkTo() {
        gateway.answer("class-manage/query-my-class-notGraduated-v2", classes)
        gateway.answer("sign/abnormal/task/check", "null")
        gateway.answer("class-manage/query-my-class-notGraduated", classes)
        gateway.answer("class-change/class/31", students)
        val choice = choice()
        choice.findViewById<android.view.View>(R.id.rlItem2).performClick()
        assertEquals("universityId=5", gateway.await("sign/abnormal/task/check").query)
        val type = AppRun.next(choice) as CareTypeActivity
        assertEquals(2, type.intent.getIntExtra("taskType", 0))
        type.findViewById<android.view.View>(R.id.item5).performClick()
        val pick = AppRun.next(type) as TCareStudentsActivity
        val list = pick.findViewById<RecyclerView>(R.id.rvList)
        AppRun.runUntil("the class students") { list.adapter?.itemCount == 2 }
        assertEquals("Class A", pick.findViewById<TextView>(R.id.tvSelect).text.toString())
        assertEquals("pageNum=1&pageSize=1000", gateway.await("class-change/class/31").query)
        val rows = rows(list)
        assertEquals("Cai Wen", rows[0].findViewById<TextView>(R.id.tv_class).text.toString())
        assertEquals(false, rows[1].findViewById<TextView>(R.id.tv_start).isEnabled)
        rows[0].findViewById<TextView>(R.id.tv_start).performClick()
        val mode = shadowOf(pick).nextStartedActivity
        assertEquals(TChoiceModeActivity::class.java.name, mode.component!!.className)
        assertEquals(0, mode.getIntExtra("type", -1))
        assertTrue(mode.getStringExtra("student")!!.contains("\"userId\":41"))
        assertTrue(mode.getStringExtra("school")!!.contains("\"id\":31"))
    }

    @Test
    fun newCommunicationWithoutACounselledClassSaysSoAndChecksNoTask() {
        gateway.answer("class-manage/query-my-class-notGraduated-v2", classes.replace("\"isInstructor\":true", "\"isInstructor\":false"))
        val choice = choice()
        choice.findViewById<android.view.View>(R.id.rlItem2).performClick()
        gateway.await("class-manage/query-my-class-notGraduated-v2")
        val said = choice.getString(R.string.未获取到班级信息)
        AppRun.runUntil("the toast $said") { toast() == said }
        assertTrue(gateway.requests.none { it.path == "sign/abnormal/task/check" })
    }

    /** New communication of care [item] (CareTypeActivity's item1..8) with the first student of Class A: the screen it opens. */
    private fun newTalkWith(item: Int): android.app.Activity {
        gateway.answer("class-manage/query-my-class-notGraduated-v2", classes)
        gateway.answer("sign/abnormal/task/check", "null")
        gateway.answer("class-manage/query-my-class-notGraduated", classes)
        gateway.answer("class-change/class/31", students)
        shadowOf(AppRun.app).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE,
            android.Manifest.permission.CAMERA, android.Manifest.permission.RECORD_AUDIO)
        val choice = choice()
        choice.findViewById<android.view.View>(R.id.rlItem2).performClick()
        val type = AppRun.next(choice)
        type.findViewById<android.view.View>(type.resources.getIdentifier("item$item", "id", type.packageName)).performClick()
        val pick = AppRun.next(type)
        val list = pick.findViewById<RecyclerView>(R.id.rvList)
        AppRun.runUntil("the class students") { list.adapter?.itemCount == 2 }
        rows(list)[0].findViewById<TextView>(R.id.tv_start).performClick()
        return AppRun.next(pick)
    }

    @Test
    fun textTalkGoesThroughTheRiskAssessmentAndAddsTheRecord() {
        gateway.answer("sign/abnormal/communication-record/add", "1")
        val mode = newTalkWith(5) as TChoiceModeActivity
        mode.findViewById<android.view.View>(R.id.llText).performClick()
        val talk = AppRun.next(mode) as CommunicationActivity
        talk.findViewById<android.widget.EditText>(R.id.edvContent).setText("Talked about attendance")
        talk.findViewById<android.widget.EditText>(R.id.edvMeasures).setText("Weekly check-in")
        talk.findViewById<android.view.View>(R.id.commit).performClick()
        val risk = AppRun.next(talk) as RiskAssessmentActivity
        risk.findViewById<android.widget.RadioButton>(R.id.rdLow1).isChecked = true
        // each low-risk item shows its own word, and the ticked one is sent as that word
        val lows = listOf(R.id.rdL1, R.id.rdL2, R.id.rdL3, R.id.rdL4, R.id.rdL5, R.id.rdL6).map { risk.findViewById<android.widget.CompoundButton>(it).text.toString() }
        assertTrue(lows.toString(), lows.none { it.isBlank() } && lows.distinct().size == 6)
        risk.findViewById<android.widget.CompoundButton>(R.id.rdL1).isChecked = true
        risk.findViewById<android.view.View>(R.id.commit).performClick()
        val body = gateway.await("sign/abnormal/communication-record/add").body
        assertTrue(body, body.contains("\"riskAssessmentList\":[\"${lows[0]}\"]"))
        assertTrue(body, body.contains("\"briefDescription\":\"Talked about attendance\""))
        assertTrue(body, body.contains("\"measure\":\"Weekly check-in\""))
        assertTrue(body, body.contains("\"studentId\":41") && body.contains("\"classId\":31") && body.contains("\"riskType\":0"))
        val said = risk.getString(R.string.提交成功)
        AppRun.runUntil("the toast $said") { toast() == said }
    }

    @Test
    fun textTalkWithoutContentSaysSoAndSendsNothing() {
        val mode = newTalkWith(6) as TChoiceModeActivity
        mode.findViewById<android.view.View>(R.id.llText).performClick()
        val talk = AppRun.next(mode) as CommunicationActivity
        talk.findViewById<android.widget.EditText>(R.id.edvMeasures).setText("Weekly check-in")
        talk.findViewById<android.view.View>(R.id.commit).performClick()
        AppRun.runMain(500)
        assertEquals(talk.getString(R.string.请填写沟通内容), toast())
        assertEquals(null, shadowOf(talk).nextStartedActivity)
        assertTrue(gateway.requests.none { it.path.startsWith("sign/abnormal/communication-record") })
    }

    /** Clicks the confirm button of the MessageDialog that [activity] shows. */
    private fun confirmDialog(activity: androidx.fragment.app.FragmentActivity) {
        AppRun.runUntil("a message dialog") { activity.supportFragmentManager.fragments.any { it is com.norroza.online.edu.widget.MessageDialog } }
        val dialog = activity.supportFragmentManager.fragments.last { it is com.norroza.online.edu.widget.MessageDialog } as androidx.fragment.app.DialogFragment
        dialog.dialog!!.findViewById<android.view.View>(R.id.btn_confirm).performClick()
    }

    @Test
    fun flowRecordRecordsTheStartVideoAndSavesTheTalkWithIt() {
        gateway.answer("file/ossNew", "{\"accessKeyId\":\"k\",\"accessKeySecret\":\"s\",\"bucketNameMmkt1\":\"care\",\"storageLocationMmkt1\":\"https://oss.example\"}")
        gateway.answer("file/getFileByMD5", "null")
        gateway.answer("sign/abnormal/communication-record/add", "{\"id\":5,\"taskId\":\"K5\"}")
        gateway.answer("sign/abnormal/communication-record/get", "{\"id\":5,\"taskId\":\"K5\",\"communicationType\":4,\"studentName\":\"Cai Wen\"," +
            "\"startTime\":\"2026-12-14 09:00:00\",\"videoInfoList\":[{\"name\":\"start.mp4\",\"url\":\"https://files.example/start.mp4\",\"sort\":1,\"type\":2}]}")
        val flow = newTalkWith(3) as CareFlowRecordActivity
        val pager = flow.findViewById<androidx.viewpager.widget.ViewPager>(R.id.vpPager)
        assertEquals(0, pager.currentItem)
        val start = (0 until pager.childCount).map { pager.getChildAt(it) }.first { it is com.norroza.online.edu.widget.care.CareFlowRecord1 }
        start.findViewById<android.view.View>(R.id.tvStart).performClick()
        confirmDialog(flow)
        val video = AppRun.next(flow) as VideoRecordingActivity
        assertEquals("start_null", video.intent.getStringExtra("fileName"))
        assertTrue(AppRun.fragments(video).any { it is com.norroza.online.edu.view.fragment.student_care.Camera2VideoFragment })
        AppRun.runUntil("the upload settings (file/ossNew)") { com.norroza.online.edu.base.MyApplication.getInstance()!!.ossNewConfig != null }
        val clip = java.io.File(AppRun.app.filesDir, "start_null.mp4").apply { writeBytes(ByteArray(64) { it.toByte() }) }
        shadowOf(flow).receiveResult(video.intent, android.app.Activity.RESULT_OK, android.content.Intent().putExtra("filePath", clip.path))
        gateway.await("file/getFileByMD5")
        val body = gateway.await("sign/abnormal/communication-record/add").body
        assertTrue(body, body.contains("\"studentId\":41") && body.contains("\"communicationType\":4") && body.contains("\"sort\":1"))
        assertEquals("taskId=K5", gateway.await("sign/abnormal/communication-record/get").query)
        AppRun.runUntil("the start time") { start.findViewById<TextView>(R.id.tvStartTime).text.contains("2026-12-14 09:00:00") }
        start.findViewById<android.view.View>(R.id.ivVideo).performClick()
        val replay = shadowOf(flow).nextStartedActivity
        assertEquals("https://files.example/start.mp4", replay.getStringExtra("url"))
        // on to the record form and the risk page, where a high risk without a risk type is refused
        start.findViewById<android.view.View>(R.id.btnNext).performClick()
        AppRun.runUntil("the record form") { pager.currentItem == 1 }
        val form = (0 until pager.childCount).map { pager.getChildAt(it) }.first { it is com.norroza.online.edu.widget.care.CareFlowRecord2 }
        form.findViewById<android.widget.EditText>(R.id.edvContent).setText("Met in the dorm")
        form.findViewById<android.view.View>(R.id.btnNext).performClick()
        AppRun.runUntil("the risk page") { pager.currentItem == 2 }
        val risk = (0 until pager.childCount).map { pager.getChildAt(it) }.first { it is com.norroza.online.edu.widget.care.CareFlowRecord3 }
        risk.findViewById<android.widget.RadioButton>(R.id.rd1).isChecked = true
        risk.findViewById<android.view.View>(R.id.commit).performClick()
        assertEquals(flow.getString(R.string.pleaseChoice) + flow.getString(R.string.风险类型), toast())
        AppRun.runMain(200)
        assertEquals(2, pager.currentItem)
        assertTrue(gateway.requests.none { it.path == "sign/abnormal/communication-record/update" })
    }

    @Test
    fun simpleRecordSendsTheTextAndAddsTheRecord() {
        gateway.answer("sign/abnormal/communication-record/add", "1")
        val simple = newTalkWith(1) as CareSimpleRecordActivity
        val pager = simple.findViewById<androidx.viewpager.widget.ViewPager>(R.id.vpPager)
        val form = (0 until pager.childCount).map { pager.getChildAt(it) }.first { it is com.norroza.online.edu.widget.care.CareFlowRecord2 }
        val next = form.findViewById<android.view.View>(R.id.btnNext)
        assertEquals(false, next.isEnabled)
        // a photo taken with the camera joins the record
        gateway.answer("file/ossNew", "{\"accessKeyId\":\"k\",\"accessKeySecret\":\"s\",\"bucketNameMmkt1\":\"care\",\"storageLocationMmkt1\":\"https://oss.example\"}")
        val pics = form.findViewById<RecyclerView>(R.id.rvPic)
        rows(pics)[0].performClick()
        AppRun.runUntil("the picture choice") { simple.supportFragmentManager.fragments.any { it is com.norroza.online.edu.widget.ChoicePicDialog && it.dialog != null } }
        val choose = simple.supportFragmentManager.fragments.first { it is com.norroza.online.edu.widget.ChoicePicDialog } as androidx.fragment.app.DialogFragment
        choose.dialog!!.findViewById<android.view.View>(R.id.tv_camera).performClick()
        val camera = shadowOf(simple).nextStartedActivityForResult
        assertEquals("android.media.action.IMAGE_CAPTURE", camera.intent.action)
        val photo = java.io.File(com.norroza.online.edu.utils.DirManager.imgPath).listFiles()!!.filter { it.name.startsWith("IMG_") }.maxByOrNull { it.lastModified() }!!
        photo.writeBytes(ByteArray(2048) { it.toByte() })
        shadowOf(simple).receiveResult(camera.intent, android.app.Activity.RESULT_OK, null)
        assertEquals(2, pics.adapter!!.itemCount)
        AppRun.runUntil("the upload settings (file/ossNew)") { com.norroza.online.edu.base.MyApplication.getInstance()!!.ossNewConfig != null }
        form.findViewById<android.widget.EditText>(R.id.edvContent).setText("Asked for help with fees")
        form.findViewById<android.widget.EditText>(R.id.edvMeasures).setText("Pointed to the aid office")
        assertEquals(true, next.isEnabled)
        next.performClick()
        assertEquals(1, pager.currentItem)
        val risk = (0 until pager.childCount).map { pager.getChildAt(it) }.first { it is com.norroza.online.edu.widget.care.CareFlowRecord3 }
        risk.findViewById<android.view.View>(R.id.commit).performClick()
        val body = gateway.await("sign/abnormal/communication-record/add").body
        assertTrue(body, body.contains("\"briefDescription\":\"Asked for help with fees\"") && body.contains("\"measure\":\"Pointed to the aid office\""))
        assertTrue(body, body.contains("\"communicationType\":6") && body.contains("\"studentName\":\"Cai Wen\"") && body.contains("\"className\":\"Class A\""))
        assertTrue(body, body.contains("\"imageInfoList\":[{") && body.contains("\"name\":\"${photo.name}\""))
        val said = simple.getString(R.string.提交成功)
        AppRun.runUntil("the toast $said") { toast() == said }
    }

    @Test
    fun aRecordingStoppedAndANewOneStartedAtOnceIsListedWithItsLength() {
        val simple = newTalkWith(1) as CareSimpleRecordActivity
        val pager = simple.findViewById<androidx.viewpager.widget.ViewPager>(R.id.vpPager)
        val form = (0 until pager.childCount).map { pager.getChildAt(it) }.first { it is com.norroza.online.edu.widget.care.CareFlowRecord2 }
        val recorder = form.findViewById<com.norroza.online.edu.widget.audio.CarefulAudio>(R.id.cvRecorder)
        recorder.findViewById<android.view.View>(R.id.btnRecordingStart).performClick()
        AppRun.runMain(3500)
        recorder.findViewById<android.view.View>(R.id.ivRecord).performClick()            // stops after 3 s
        recorder.findViewById<android.view.View>(R.id.btnRecordingStart).performClick()   // the next one starts at once
        AppRun.runMain(1500)
        assertEquals(1, recorder.paths.size)
        assertEquals(3000L, recorder.paths[0].length)
    }

    @Test
    fun simpleRecordWithTheDescriptionClearedSaysSoAndStaysOnTheForm() {
        val simple = newTalkWith(2) as CareSimpleRecordActivity
        val pager = simple.findViewById<androidx.viewpager.widget.ViewPager>(R.id.vpPager)
        val form = (0 until pager.childCount).map { pager.getChildAt(it) }.first { it is com.norroza.online.edu.widget.care.CareFlowRecord2 }
        val content = form.findViewById<android.widget.EditText>(R.id.edvContent)
        content.setText("Draft")
        content.setText("")
        assertEquals(simple.getString(R.string.请输入简要说明), toast())
        assertEquals(false, form.findViewById<android.view.View>(R.id.btnNext).isEnabled)
        assertEquals(0, pager.currentItem)
        assertTrue(gateway.requests.none { it.path.startsWith("sign/abnormal/communication-record") })
    }

    private val draft = "{\"c_type\":6,\"c_mode\":2,\"communicationType\":6,\"studentId\":41,\"studentName\":\"Cai Wen\",\"briefDescription\":\"Half done\",\"measure\":\"Call back\"}"

    @Test
    fun aStoredDraftIsOfferedAndContinuesInItsRecordScreen() {
        val choice = choice()
        unnamed.PrefsCache.getInstance().putString("careful", draft)
        shadowOf(AppRun.app).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE,
            android.Manifest.permission.CAMERA, android.Manifest.permission.RECORD_AUDIO)
        choice.findViewById<android.view.View>(R.id.rlItem1).performClick()
        confirmDialog(choice)
        val simple = AppRun.next(choice) as CareSimpleRecordActivity
        val pager = simple.findViewById<androidx.viewpager.widget.ViewPager>(R.id.vpPager)
        val form = (0 until pager.childCount).map { pager.getChildAt(it) }.first { it is com.norroza.online.edu.widget.care.CareFlowRecord2 }
        assertEquals("Half done", form.findViewById<TextView>(R.id.edvContent).text.toString())
        assertEquals("Call back", form.findViewById<TextView>(R.id.edvMeasures).text.toString())
    }

    @Test
    fun aStoredDraftCanBeClearedInstead() {
        val choice = choice()
        unnamed.PrefsCache.getInstance().putString("careful", draft)
        choice.findViewById<android.view.View>(R.id.rlItem2).performClick()
        AppRun.runUntil("a message dialog") { choice.supportFragmentManager.fragments.any { it is com.norroza.online.edu.widget.MessageDialog } }
        val offer = choice.supportFragmentManager.fragments.last { it is com.norroza.online.edu.widget.MessageDialog } as androidx.fragment.app.DialogFragment
        offer.dialog!!.findViewById<android.view.View>(R.id.btn_cancel).performClick()
        AppRun.runUntil("the confirmation") { choice.supportFragmentManager.fragments.count { it is com.norroza.online.edu.widget.MessageDialog && it.isAdded } == 1 && !offer.isAdded }
        confirmDialog(choice)
        assertEquals(null, unnamed.PrefsCache.getInstance().getString("careful").takeUnless { it.isNullOrEmpty() })
        assertEquals(null, shadowOf(choice).nextStartedActivity)
        assertTrue(gateway.requests.none { it.path.startsWith("class-manage/query-my-class-notGraduated") })
    }

    @Test
    fun anOpenTaskOfTheSchoolIsLoadedAndContinuesOnTheRecordForm() {
        gateway.answer("class-manage/query-my-class-notGraduated-v2", classes)
        gateway.answer("sign/abnormal/task/check", "\"K9\"")
        gateway.answer("sign/abnormal/communication-record/get", "{\"id\":9,\"taskId\":\"K9\",\"taskSource\":1,\"communicationType\":5,\"studentName\":\"Dan Xu\"," +
            "\"briefDescription\":\"Met in class\",\"videoInfoList\":[]}")
        shadowOf(AppRun.app).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE,
            android.Manifest.permission.CAMERA, android.Manifest.permission.RECORD_AUDIO)
        val choice = choice()
        choice.findViewById<android.view.View>(R.id.rlItem2).performClick()
        assertEquals("taskId=K9", gateway.await("sign/abnormal/communication-record/get").query)
        val flow = AppRun.next(choice) as CareFlowRecordActivity
        assertEquals(choice.getString(R.string.您还有未完成的沟通记录), toast())
        val pager = flow.findViewById<androidx.viewpager.widget.ViewPager>(R.id.vpPager)
        assertEquals(1, pager.currentItem)
        val form = (0 until pager.childCount).map { pager.getChildAt(it) }.first { it is com.norroza.online.edu.widget.care.CareFlowRecord2 }
        assertEquals("Met in class", form.findViewById<TextView>(R.id.edvContent).text.toString())
    }

    /** Care records (title bar) → Class A's first tab → its first student, Cai Wen: the student's records, [records] served. */
    private fun studentRecords(records: String): TStuCareListActivity {
        gateway.answer("class-manage/query-my-class-for-phone", classes)
        gateway.answer("sign/abnormal/class/communication-overview", "[{\"studentId\":41,\"studentName\":\"Cai Wen\",\"studentPhone\":\"13900001111\",\"times\":2}," +
            "{\"studentId\":42,\"studentName\":\"Dan Xu\",\"studentPhone\":\"13900002222\",\"times\":1}]")
        gateway.answer("sign/abnormal/student/communication-overview", records)
        val choice = choice()
        choice.findViewById<com.norroza.online.edu.widget.CustomTitleBar>(R.id.cvTitle).rightTxtView.performClick()
        val overviews = AppRun.next(choice) as CommunicationRecordActivity
        AppRun.runUntil("the class") { overviews.findViewById<TextView>(R.id.tvType).text.toString() == "Class A" }
        val students = com.norroza.online.edu.view.fragment.student_care.CommunicationListFragment::class.java
        var list: RecyclerView? = null
        AppRun.runUntil("the first tab's students") {
            list = AppRun.fragments(overviews).filterIsInstance(students).mapNotNull { it.view?.findViewById<RecyclerView>(R.id.rvWrongBook) }.firstOrNull { it.adapter?.itemCount == 2 }
            list != null
        }
        val row = rows(list!!)[0]
        assertEquals("Cai Wen", row.findViewById<TextView>(R.id.tvTab1).text.toString())
        row.performClick()
        val mine = AppRun.next(overviews) as TStuCareListActivity
        AppRun.runUntil("the student's records") { mine.findViewById<RecyclerView>(R.id.rvList).adapter?.itemCount == 2 }
        return mine
    }

    @Test
    fun careRecordsOfAClassLeadToAStudentsRecordsAndTheEditOfARecentOne() {
        val now = java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss", java.util.Locale.US).format(java.util.Date())
        val recent = "{\"id\":11,\"taskId\":\"K11\",\"communicationType\":6,\"communicationState\":1,\"riskType\":0,\"studentId\":41,\"studentName\":\"Cai Wen\",\"studentPhone\":\"13900001111\"," +
            "\"communicateReason\":\"Fees\",\"classId\":31,\"className\":\"Class A\",\"createTime\":\"$now\",\"startTime\":\"$now\",\"briefDescription\":\"Fees\",\"measure\":\"Aid office\"}"
        gateway.answer("sign/abnormal/communication-record/get", recent)
        gateway.answer("sign/abnormal/communication-record/update", "1")
        shadowOf(AppRun.app).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE,
            android.Manifest.permission.CAMERA, android.Manifest.permission.RECORD_AUDIO)
        val mine = studentRecords("{\"total\":2,\"list\":[$recent," +
            "{\"id\":10,\"taskId\":\"K10\",\"communicationType\":6,\"communicationState\":1,\"studentId\":41,\"studentName\":\"Cai Wen\"," +
            "\"studentPhone\":\"13900001111\",\"communicateReason\":\"Late\",\"className\":\"Class A\",\"createTime\":\"2026-11-02 10:00:00\",\"startTime\":\"2026-11-02 10:00:00\"}]}")
        val overview = gateway.requests.first { it.path == "sign/abnormal/class/communication-overview" }
        assertTrue(overview.query, overview.query.contains("classId=31") && overview.query.contains("communicationType=6"))
        val theirs = mine.findViewById<RecyclerView>(R.id.rvList)
        assertTrue(gateway.await("sign/abnormal/student/communication-overview").query.contains("studentId=41"))
        val first = rows(theirs)[0]
        assertEquals(mine.getString(R.string.低), first.findViewById<TextView>(R.id.tvStatus).text.toString())
        rows(theirs)[1].findViewById<android.view.View>(R.id.toDo).performClick()
        val detail = AppRun.next(mine) as CarefulDetailsActivity
        assertEquals("taskId=K10", gateway.await("sign/abnormal/communication-record/get").query)
        AppRun.runUntil("the record detail") { detail.findViewById<TextView>(R.id.tvDesc).text.toString() == "Fees" }
        first.findViewById<android.view.View>(R.id.toEdit).performClick()
        val edit = AppRun.next(mine) as CareSimpleRecordEditActivity
        AppRun.runUntil("the record to edit") { gateway.requests.count { it.path == "sign/abnormal/communication-record/get" } == 2 }
        assertEquals("taskId=K11", gateway.requests.last { it.path == "sign/abnormal/communication-record/get" }.query)
        val pager = edit.findViewById<androidx.viewpager.widget.ViewPager>(R.id.vpPager)
        AppRun.runUntil("the record form") { (0 until pager.childCount).any { pager.getChildAt(it) is com.norroza.online.edu.widget.care.CareFlowRecord2 } }
        val form = (0 until pager.childCount).map { pager.getChildAt(it) }.first { it is com.norroza.online.edu.widget.care.CareFlowRecord2 }
        val content = form.findViewById<android.widget.EditText>(R.id.edvContent)
        assertEquals("Fees", content.text.toString())
        content.setText("Fees paid in part")
        form.findViewById<android.view.View>(R.id.btnNext).performClick()
        val risk = (0 until pager.childCount).map { pager.getChildAt(it) }.first { it is com.norroza.online.edu.widget.care.CareFlowRecord3 }
        risk.findViewById<android.view.View>(R.id.commit).performClick()
        val body = gateway.await("sign/abnormal/communication-record/update").body
        assertTrue(body, body.contains("\"taskId\":\"K11\"") && body.contains("\"briefDescription\":\"Fees paid in part\""))
    }

    @Test
    fun aSchoolCountsWhenTheCounsellorLooksAfterAnyOfItsClasses() {
        gateway.answer("class-manage/query-my-class-notGraduated-v2", classes.replaceFirst("\"isInstructor\":true", "\"isInstructor\":false"))
        gateway.answer("sign/abnormal/task/check", "null")
        val choice = choice()
        choice.findViewById<android.view.View>(R.id.rlItem2).performClick()
        assertEquals("universityId=5", gateway.await("sign/abnormal/task/check").query)
        assertEquals(CareTypeActivity::class.java, AppRun.next(choice).javaClass)
    }

    @Test
    fun aRecentTalkOfTheFourthTypeIsEditedAndUpdated() {
        val now = java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss", java.util.Locale.US).format(java.util.Date())
        val talk = "{\"id\":12,\"taskId\":\"K12\",\"communicationType\":3,\"communicationWay\":0,\"communicationState\":1,\"studentId\":42,\"studentName\":\"Dan Xu\"," +
            "\"studentPhone\":\"13900002222\",\"communicateReason\":\"Sleep\",\"classId\":31,\"className\":\"Class A\",\"createTime\":\"$now\",\"startTime\":\"$now\"," +
            "\"briefDescription\":\"Sleeps late\",\"measure\":\"Talk again\",\"imageInfoList\":[{\"name\":\"desk.jpg\",\"url\":\"https://files.example/care/desk.jpg\",\"type\":0}]," +
            "\"audioInfoList\":[{\"name\":\"talk.aac\",\"url\":\"https://files.example/care/talk.aac\",\"type\":1,\"length\":65000,\"duration\":\"00:01:05\"}]}"
        gateway.answer("class-manage/query-my-class-for-phone", classes)
        gateway.answer("sign/abnormal/class/communication-overview", "[{\"studentId\":42,\"studentName\":\"Dan Xu\",\"studentPhone\":\"13900002222\",\"times\":1}," +
            "{\"studentId\":41,\"studentName\":\"Cai Wen\",\"studentPhone\":\"13900001111\",\"times\":1}]")
        gateway.answer("sign/abnormal/student/communication-overview", "{\"total\":2,\"list\":[$talk,${talk.replace("K12", "K13").replace(now, "2026-11-02 10:00:00")}]}")
        gateway.answer("sign/abnormal/communication-record/get", talk)
        gateway.answer("sign/abnormal/communication-record/update", "1")
        shadowOf(AppRun.app).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE,
            android.Manifest.permission.CAMERA, android.Manifest.permission.RECORD_AUDIO)
        val choice = choice()
        choice.findViewById<com.norroza.online.edu.widget.CustomTitleBar>(R.id.cvTitle).rightTxtView.performClick()
        val records = AppRun.next(choice) as CommunicationRecordActivity
        AppRun.runUntil("the class") { records.findViewById<TextView>(R.id.tvType).text.toString() == "Class A" }
        val tabs = records.findViewById<RecyclerView>(R.id.rvTop)
        tabs.scrollToPosition(7)
        rows(tabs)
        val fourth = tabs.findViewHolderForAdapterPosition(7)!!.itemView
        assertEquals(records.getString(R.string.carefulType4), fourth.findViewById<TextView>(R.id.tv_text).text.toString())
        fourth.performClick()
        AppRun.runUntil("the fourth type's overview") { gateway.requests.any { it.path == "sign/abnormal/class/communication-overview" && it.query.contains("communicationType=3") } }
        val students = com.norroza.online.edu.view.fragment.student_care.CommunicationListFragment::class.java
        var list: RecyclerView? = null
        AppRun.runUntil("the fourth tab's students") {
            list = AppRun.fragments(records).filterIsInstance(students).filter { it.userVisibleHint }.mapNotNull { it.view?.findViewById<RecyclerView>(R.id.rvWrongBook) }
                .firstOrNull { it.adapter?.itemCount == 2 }
            list != null
        }
        rows(list!!)[0].performClick()
        val mine = AppRun.next(records) as TStuCareListActivity
        assertEquals("3", mine.intent.getStringExtra("type"))
        val theirs = mine.findViewById<RecyclerView>(R.id.rvList)
        AppRun.runUntil("the student's records") { theirs.adapter?.itemCount == 2 }
        rows(theirs)[0].findViewById<android.view.View>(R.id.toEdit).performClick()
        val edit = AppRun.next(mine) as CommunicationEditActivity
        val content = edit.findViewById<android.widget.EditText>(R.id.edvContent)
        AppRun.runUntil("the talk to edit") { content.text.toString() == "Sleeps late" }
        content.setText("Sleeps earlier now")
        edit.findViewById<android.view.View>(R.id.commit).performClick()
        val body = gateway.await("sign/abnormal/communication-record/update").body
        assertTrue(body, body.contains("\"taskId\":\"K12\"") && body.contains("\"briefDescription\":\"Sleeps earlier now\""))
        // the photo and the recording already on the server are sent once each, with the talk's length in seconds
        assertEquals(body, 1, body.split("https://files.example/care/desk.jpg").size - 1)
        assertEquals(body, 1, body.split("https://files.example/care/talk.aac").size - 1)
        assertTrue(body, body.contains("\"recordingTotalTime\":65,") || body.contains("\"recordingTotalTime\":65}"))
    }

    @Test
    fun aFinishedWalkTalksEndVideoPlaysInAPlayerThatBlocksScreenshots() {
        val walk = "{\"id\":14,\"taskId\":\"K14\",\"communicationType\":4,\"communicationState\":1,\"studentId\":41,\"studentName\":\"Cai Wen\",\"studentPhone\":\"13900001111\",\"communicateReason\":\"Low mood\",\"classId\":31," +
            "\"className\":\"Class A\",\"createTime\":\"2026-11-03 10:00:00\",\"startTime\":\"2026-11-03 10:00:00\",\"endTime\":\"2026-11-03 10:20:00\"," +
            "\"briefDescription\":\"Walked round the lake\",\"videoInfoList\":[{\"name\":\"start.mp4\",\"url\":\"https://files.example/care/start.mp4\",\"sort\":1,\"type\":2}," +
            "{\"name\":\"end.mp4\",\"url\":\"https%3A%2F%2Ffiles.example%2Fcare%2Fend.mp4\",\"sort\":2,\"type\":2}]}"
        gateway.answer("sign/abnormal/communication-record/get", walk)
        val mine = studentRecords("{\"total\":2,\"list\":[$walk,${walk.replace("K14", "K15").replace("2026-11-03", "2026-11-01")}]}")
        rows(mine.findViewById(R.id.rvList))[0].findViewById<android.view.View>(R.id.toDo).performClick()
        val detail = AppRun.next(mine) as CarefulDetailsActivity
        assertEquals("taskId=K14", gateway.await("sign/abnormal/communication-record/get").query)
        AppRun.runUntil("the record detail") { detail.findViewById<TextView>(R.id.tvDesc).text.toString() == "Walked round the lake" }
        detail.findViewById<android.view.View>(R.id.ivEnd).performClick()
        val player = AppRun.next(detail) as com.norroza.online.edu.view.activity.video_task.SimplePlayerActivity
        assertEquals("https%3A%2F%2Ffiles.example%2Fcare%2Fend.mp4", player.intent.getStringExtra("url"))
        val view = player.findViewById<com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer>(R.id.cvPlayer)
        assertEquals(detail.getString(R.string.结束沟通), view.titleTextView.text.toString())
        val video = (0 until view.childCount).map { view.getChildAt(it) }.filterIsInstance<android.widget.VideoView>().single()
        assertEquals("https://files.example/care/end.mp4", shadowOf(video).videoURIString)
        assertTrue(player.window.attributes.flags and android.view.WindowManager.LayoutParams.FLAG_SECURE != 0)
    }
}
