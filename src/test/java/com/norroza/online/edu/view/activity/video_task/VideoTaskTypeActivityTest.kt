package com.norroza.online.edu.view.activity.video_task

import android.app.Activity
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.norroza.online.edu.AppRun
import com.norroza.online.edu.AppRun.await
import com.norroza.online.edu.R
import com.norroza.online.edu.view.fragment.video_task.VideoTaskListFragment
import com.norroza.online.edu.view.fragment.video_task.VideoTaskRecordFragment
import gateway.GatewayStandIn
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Video tasks (tile 62): signing up, sign-up records, agreements, doing a task and its records. */
@RunWith(RobolectricTestRunner::class)
class VideoTaskTypeActivityTest {
    private lateinit var gateway: GatewayStandIn

    @Before
    fun setUp() {
        gateway = AppRun.gateway()
        AppRun.login(AppRun.STUDENT)
    }

    @After
    fun tearDown() = gateway.stop()

    private fun row(list: RecyclerView, pos: Int): View {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST))
        list.layout(0, 0, 1080, list.measuredHeight)
        return list.findViewHolderForAdapterPosition(pos)!!.itemView
    }

    private fun text(screen: Activity, id: Int) = screen.findViewById<TextView>(id).text.toString()

    /** Taps task type [item] on the tile-62 screen and confirms the dialog it shows; the screen that opens. */
    private fun chooseType(item: Int): Activity {
        val types = AppRun.tile(AppRun.home(), 62) as FragmentActivity
        types.findViewById<View>(item).performClick()
        AppRun.runUntil("the notice dialog") { AppRun.fragments(types).any { it is DialogFragment && it.dialog?.isShowing == true } }
        AppRun.fragments(types).filterIsInstance<DialogFragment>().single().requireDialog().findViewById<View>(R.id.btn_confirm).performClick()
        return AppRun.next(types)
    }

    /** Campus tasks with the pledge signed at North College: the task screen that tile 62 opens straight away. */
    private fun tasks(): FragmentActivity {
        gateway.answer("publicity/sign-up/check/signup", "{\"signUpState\":true,\"vtUniversitySignUpSates\":[" +
            "{\"universityId\":1,\"universityName\":\"North College\",\"signUpState\":2,\"signUpId\":91,\"signCommitmentLetterState\":true}]}")
        gateway.answer("publicity/sign-up/querySignUpListByCondition", "{\"total\":1,\"list\":[{\"id\":91,\"isAdopt\":2,\"universityId\":1}]}")
        val types = AppRun.tile(AppRun.home(), 62)
        types.findViewById<View>(R.id.tvItem1).performClick()
        return AppRun.next(types) as FragmentActivity
    }

    /** The list of page [fragment] of the task screen, once it shows [rows] rows. */
    private fun taskList(status: FragmentActivity, fragment: Class<*>, rows: Int): RecyclerView {
        AppRun.runUntil("the tasks") {
            AppRun.fragments(status).firstOrNull { fragment.isInstance(it) && it.userVisibleHint && it.view != null }
                ?.requireView()?.findViewById<RecyclerView>(R.id.rvWrongBook)?.adapter?.itemCount == rows
        }
        return AppRun.fragments(status).first { fragment.isInstance(it) && it.userVisibleHint }.requireView().findViewById(R.id.rvWrongBook)
    }

    @Test
    fun studentSignsUpForAVideoTask() {
        gateway.answer("publicity/sign-up/check/signup", "{\"signUpState\":false,\"vtUniversitySignUpSates\":[" +
            "{\"universityId\":1,\"universityName\":\"North College\"},{\"universityId\":2,\"universityName\":\"South College\"}]}")
        gateway.answer("publicity/sign-up/getUserInfoByUniversityIdAndUserId", "{\"phone\":\"13812345678\",\"studentInfoDTOList\":[{\"roleName\":\"Class monitor\"}]}")
        gateway.answer("publicity/sign-up/submit", "true")
        val register = chooseType(R.id.tvItem1)
        AppRun.runUntil("the universities asked for again") { gateway.requests.count { it.path == "publicity/sign-up/check/signup" } == 2 }
        assertEquals("taskType=0", gateway.requests.last { it.path == "publicity/sign-up/check/signup" }.query)
        register.findViewById<View>(R.id.btnCommit).performClick()
        assertEquals("Please select the reviewing school", AppRun.toast())

        register.findViewById<View>(R.id.tvSchool).performClick()
        AppRun.window(R.id.ll2)!!.findViewById<View>(R.id.ll2).performClick()
        assertEquals("universityId=2&userId=7", gateway.await("publicity/sign-up/getUserInfoByUniversityIdAndUserId").query)
        AppRun.runUntil("the role") { text(register, R.id.tvRole) == "Class monitor" }
        assertEquals(listOf("South College", "13812345678"), listOf(text(register, R.id.tvSchool), text(register, R.id.edtPhone)))
        register.findViewById<EditText>(R.id.edtIntro).setText("A tour of our labs")
        register.findViewById<View>(R.id.btnCommit).performClick()
        assertEquals("[{\"parentId\":0,\"phone\":\"13812345678\",\"type\":0,\"universityId\":2,\"universityName\":\"South College\",\"videoIntroduce\":\"A tour of our labs\"," +
            "\"roleName\":\"Class monitor\",\"videoSize\":0,\"videoUrl\":\"\"}]", gateway.await("publicity/sign-up/submit").body)
        AppRun.runUntil("the answer") { AppRun.toast() == "Submitted successfully" }
        assertEquals(true, register.isFinishing)
    }

    @Test
    fun studentSeesASignUpUnderReviewAndItsRecords() {
        gateway.answer("publicity/sign-up/check/signup", "{\"signUpState\":true,\"vtUniversitySignUpSates\":[{\"universityId\":1,\"universityName\":\"North College\",\"signUpState\":1}]}")
        gateway.answer("publicity/sign-up/querySignUpListByCondition", "{\"total\":1,\"list\":[{\"id\":91,\"isAdopt\":1,\"universityId\":1,\"universityName\":\"North College\"}]}")
        gateway.answer("publicity/sign-up/querySignUpDetailById", "{\"id\":91,\"isAdopt\":1,\"universityId\":1,\"universityName\":\"North College\",\"userName\":\"Student One\"," +
            "\"phone\":\"13812345678\",\"videoIntroduce\":\"Our library\",\"videoUrl\":\"\",\"reason\":\"Too short\",\"auditTime\":\"2026-12-10\",\"studentInfoDTOList\":[{\"roleName\":\"Class monitor\"}]}")
        gateway.answer("publicity/sign-up/list/history", "[{\"id\":91,\"reason\":\"Too short\",\"auditTime\":\"2026-12-10\"},{\"id\":90,\"reason\":\"No sound\",\"auditTime\":\"2026-12-01\"}]")
        val register = chooseType(R.id.tvItem2)
        assertEquals("pageNum=1&pageSize=10&type=1&userId=7", gateway.await("publicity/sign-up/querySignUpListByCondition").query)
        assertEquals("id=91", gateway.await("publicity/sign-up/querySignUpDetailById").query)
        val info = register.findViewById<LinearLayout>(R.id.llInfo)
        AppRun.runUntil("the sign-up's details") { info.childCount > 5 }
        assertEquals("Our library", info.getChildAt(4).findViewById<TextView>(R.id.tvValue).text.toString())
        assertEquals("Rejected", info.getChildAt(5).findViewById<TextView>(R.id.tvValue).text.toString())

        register.findViewById<View>(R.id.titlebar_txt_right).performClick()
        val records = AppRun.next(register)
        assertEquals("pageNum=1&pageSize=10&signUpId=91&userId=7&type=1", gateway.await("publicity/sign-up/list/history").query)
        val list = records.findViewById<RecyclerView>(R.id.rvList)
        AppRun.runUntil("the records") { list.adapter?.itemCount == 2 }
        row(list, 1).performClick()
        val old = AppRun.next(records)
        assertEquals(listOf(90, true), listOf(old.intent.getIntExtra("dataId", 0), old.intent.getBooleanExtra("isRecord", false)))
    }

    @Test
    fun studentSignsThePledgeWithAnSmsCode() {
        gateway.answer("publicity/sign-up/check/signup", "{\"signUpState\":true,\"vtUniversitySignUpSates\":[" +
            "{\"universityId\":1,\"universityName\":\"North College\",\"signUpState\":2,\"signUpId\":91}," +
            "{\"universityId\":2,\"universityName\":\"South College\",\"signUpState\":2,\"signUpId\":92}]}")
        gateway.answer("publicity/sign-up/querySignUpListByCondition", "{\"total\":1,\"list\":[{\"id\":91,\"isAdopt\":2,\"universityId\":1}]}")
        gateway.answer("publicity/agreement/queryAgreementInfoByCondition", "{\"total\":2,\"list\":[" +
            "{\"id\":5,\"type\":0,\"version\":\"v2\",\"content\":\"As a member of {{学校名称}} I will film honestly.\"}," +
            "{\"id\":4,\"type\":0,\"version\":\"v1\",\"content\":\"Old pledge\"}]}")
        gateway.answer("publicity/agreement/user/send/msg", "true")
        gateway.answer("publicity/agreement/user/sign", "true")
        val agreement = chooseType(R.id.tvItem1)
        assertEquals("pageNum=1&pageSize=10&type=0", gateway.await("publicity/agreement/queryAgreementInfoByCondition").query)
        AppRun.runUntil("the pledge") { text(agreement, R.id.tvContent) == "As a member of North College I will film honestly." }
        assertEquals("I have read and agree to the pledge", text(agreement, R.id.btnCommit))

        agreement.findViewById<EditText>(R.id.edtCode).setText("123456")
        agreement.findViewById<View>(R.id.btnCommit).performClick() // no code sent yet: the page sends nothing
        agreement.findViewById<View>(R.id.tvSend).performClick()
        assertEquals("phone=13812345678", gateway.await("publicity/agreement/user/send/msg").query)
        assertEquals(0, gateway.requests.count { it.path == "publicity/agreement/user/sign" })
        AppRun.runUntil("the reading time over", stepMs = 1000, timeoutMs = 20_000) { agreement.findViewById<View>(R.id.btnCommit).isEnabled }
        agreement.findViewById<View>(R.id.btnCommit).performClick()
        assertEquals("{\"code\":\"123456\",\"contractDocumentId\":5,\"phone\":\"13812345678\",\"signUser\":7,\"signUserName\":\"Student One\"," +
            "\"universityId\":1,\"universityName\":\"North College\",\"version\":\"v2\"}", gateway.await("publicity/agreement/user/sign").body)
        AppRun.runUntil("the signed page closed") { agreement.isFinishing }
        assertEquals("签订成功", AppRun.toast())
        assertEquals(arrayListOf(1), shadowOf(agreement).resultIntent.getIntegerArrayListExtra("universityId"))
    }

    @Test
    fun studentDoesAVideoTaskAndSubmitsTheVideo() {
        gateway.answer("file/getFileByMD5", "{\"fileUrl\":\"https://files.example/sports.mp4\"}")
        gateway.answer("publicity/result/add", "true")
        val details = openTask("One minute, landscape")
        assertEquals("pageNum=1&pageSize=10&universityId=1&type=0&state=0&keyWord=", gateway.await("publicity/task/list/todo").query)
        assertEquals("agreementType=0&universityId=1", gateway.await("publicity/agreement/user/check/new").query)
        assertEquals("id=302", gateway.await("publicity/task/queryVideoTaskById").query)

        val commit = details.findViewById<View>(R.id.btnCommit)
        details.findViewById<EditText>(R.id.edvReason).setText("Our relay race")
        assertEquals(false, commit.isEnabled) // no video chosen yet
        shadowOf(AppRun.app).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.CAMERA)
        details.findViewById<View>(R.id.ivAdd).performClick()
        AppRun.runMain(100)
        AppRun.fragments(details).filterIsInstance<DialogFragment>().single().requireDialog().findViewById<View>(R.id.tv_sdcard).performClick()
        val video = java.io.File(AppRun.app.filesDir, "sports.mp4").apply { writeText("not really a video") }
        shadowOf(details).receiveResult(shadowOf(details).nextStartedActivity, Activity.RESULT_OK,
            android.content.Intent().putStringArrayListExtra("data", arrayListOf(video.path)))
        assertEquals(true, commit.isEnabled)
        commit.performClick()
        gateway.await("file/getFileByMD5")
        assertEquals("{\"signUpId\":91,\"taskId\":302,\"type\":0,\"userId\":7,\"videoSize\":18,\"videoIntroduce\":\"Our relay race\",\"videoUrl\":\"https://files.example/sports.mp4\"}",
            gateway.await("publicity/result/add").body)
        AppRun.runUntil("the answer") { AppRun.toast() == "提交成功，等待审核" }
        assertEquals(true, details.isFinishing)
    }

    @Test
    fun aTaskWhoseRequirementHoldsOneHashOpensWithItsText() {
        openTask("Tag it #SportsWeek")
    }

    @Test
    fun studentReviewsASubmittedTask() {
        gateway.answer("publicity/task/list/todo", "{\"total\":0,\"list\":[]}")
        gateway.answer("publicity/task/list/condition", "{\"total\":2,\"list\":[" +
            "{\"id\":301,\"submitResultId\":401,\"taskTheme\":\"Open day\",\"taskTypeName\":\"Campus\",\"submitTime\":\"2026-12-03\",\"auditStatus\":0}," +
            "{\"id\":302,\"submitResultId\":402,\"taskTheme\":\"Sports week\",\"taskTypeName\":\"Campus\",\"submitTime\":\"2026-12-04\",\"auditTime\":\"2026-12-05\",\"auditStatus\":3,\"levelName\":\"Good\"}]}")
        gateway.answer("publicity/result/queryResultDetailById", "{\"id\":402,\"type\":0,\"taskTheme\":\"Sports week\",\"taskTypeName\":\"Campus\",\"requirement\":\"One minute\"," +
            "\"createTime\":\"2026-12-04\",\"auditStatus\":3,\"examineTime\":\"2026-12-05\",\"levelName\":\"Good\",\"videoUrl\":\"https://files.example/sports.mp4\",\"videoIntroduce\":\"Our relay race\"}")
        val status = tasks()
        status.findViewById<View>(R.id.rbTask1).performClick()
        val list = taskList(status, VideoTaskRecordFragment::class.java, 2)
        assertEquals("pageNum=1&pageSize=10&universityId=1&type=0&state=1&keyWord=", gateway.await("publicity/task/list/condition").query)
        status.findViewById<View>(R.id.rbTask2).performClick() // the reviewed tab asks for state 2
        AppRun.runUntil("the reviewed tasks asked for") { gateway.requests.any { it.path == "publicity/task/list/condition" && "state=2" in it.query } }
        status.findViewById<View>(R.id.rbTask1).performClick()
        row(list, 1).findViewById<View>(R.id.tvSave).performClick()
        val details = AppRun.next(status)
        assertEquals("id=402", gateway.await("publicity/result/queryResultDetailById").query)
        val approve = details.findViewById<LinearLayout>(R.id.llApprove)
        AppRun.runUntil("the review") { approve.childCount == 2 }
        assertEquals("Good", approve.getChildAt(1).findViewById<TextView>(R.id.tvValue).text.toString())
        assertEquals("Our relay race", details.findViewById<EditText>(R.id.edvReason).text.toString())
        details.findViewById<View>(R.id.tvVideo).performClick()
        assertEquals("https://files.example/sports.mp4", AppRun.next(details).intent.getStringExtra("url"))
    }

    @Test
    fun studentSignsUpFromTheTaskPosterOnTheHomeBanner() {
        gateway.answer("banner/list", "[{\"id\":1,\"appImage\":\"a.png\",\"appType\":5,\"appAddress\":\"\"},{\"id\":2,\"appImage\":\"b.png\",\"appType\":5,\"appAddress\":\"\"}]") // both pages open the poster, whichever shows
        gateway.answer("publicity/pic/get", "{\"picUrl\":\"https://img.example/poster.png\"}")
        gateway.answer("publicity/sign-up/check/signup", "{\"signUpState\":false,\"vtUniversitySignUpSates\":[{\"universityId\":1,\"universityName\":\"North College\"}]}")
        gateway.answer("publicity/sign-up/getUserInfoByUniversityIdAndUserId", "{\"phone\":\"13812345678\",\"studentInfoDTOList\":[{\"roleName\":\"Class monitor\"}]}")
        val home = AppRun.home()
        val pager = { home.findViewById<com.norroza.online.edu.widget.mzbanner.MZBannerView>(R.id.vp_banner).viewPager }
        AppRun.runUntil("the banner pages") { pager().adapter?.count ?: 0 > 2 }
        val vp = pager()
        vp.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY))
        vp.layout(0, 0, 1080, 400)
        (0 until vp.childCount).map { vp.getChildAt(it) }.first { it.left == vp.scrollX }.performClick()
        val poster = AppRun.next(home)
        assertEquals("taskType=0", gateway.await("publicity/pic/get").query)
        assertEquals("taskType=0", gateway.await("publicity/sign-up/check/signup").query)
        AppRun.runUntil("the sign-up button") { text(poster, R.id.btnReg) == "Sign up now" }
        poster.findViewById<View>(R.id.btnReg).performClick()
        val register = AppRun.next(poster)
        assertEquals(listOf(0, 0), listOf(register.intent.getIntExtra("dataId", -1), register.intent.getIntExtra("type", -1)))
        // the only school is taken at once, with the user's phone and role there
        assertEquals("universityId=1&userId=7", gateway.await("publicity/sign-up/getUserInfoByUniversityIdAndUserId").query)
        AppRun.runUntil("the role") { text(register, R.id.tvRole) == "Class monitor" }
        assertEquals("North College", text(register, R.id.tvSchool))
    }

    /** The student opens to-do task 302, served with [requirement], from the task list; its details show that requirement. */
    private fun openTask(requirement: String): FragmentActivity {
        gateway.answer("publicity/task/list/todo", "{\"total\":2,\"list\":[" +
            "{\"id\":301,\"taskTheme\":\"Open day\",\"taskTypeName\":\"Campus\",\"publishTime\":\"2026-12-01\"}," +
            "{\"id\":302,\"taskTheme\":\"Sports week\",\"taskTypeName\":\"Campus\",\"publishTime\":\"2026-12-02\"}]}")
        gateway.answer("publicity/agreement/user/check/new", "false")
        gateway.answer("publicity/task/queryVideoTaskById", "{\"id\":302,\"taskTheme\":\"Sports week\",\"taskTypeName\":\"Campus\",\"requirement\":\"$requirement\",\"endTime\":0}")
        val status = tasks()
        row(taskList(status, VideoTaskListFragment::class.java, 2), 1).findViewById<View>(R.id.tvSave).performClick()
        val details = AppRun.next(status) as FragmentActivity
        val task = details.findViewById<LinearLayout>(R.id.llTask)
        AppRun.runUntil("the task") { task.childCount == 4 }
        assertEquals(requirement, task.getChildAt(2).findViewById<TextView>(R.id.tvValue).text.toString())
        return details
    }
}
