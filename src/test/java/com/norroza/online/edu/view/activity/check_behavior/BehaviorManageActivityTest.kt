package com.norroza.online.edu.view.activity.check_behavior

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.AutoCompleteTextView
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.RadioButton
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.norroza.online.edu.view.fragment.check_behavior.BehaviorApproveFragment
import com.norroza.online.edu.view.fragment.check_behavior.PatrolBehaviorFragment
import com.norroza.online.edu.view.fragment.check_behavior.CheckBehaviorRecordFragment
import com.norroza.online.edu.view.fragment.check_behavior.ClockInDetailsFragment
import com.norroza.online.edu.view.fragment.check_behavior.SchoolBehaviorFragment
import com.norroza.online.edu.view.activity.camera.TakeCameraxActivity
import com.norroza.online.edu.base.MyApplication
import com.norroza.online.edu.widget.ChoicePicDialog
import org.robolectric.Shadows.shadowOf
import com.norroza.online.edu.utils.DirManager
import com.norroza.online.edu.AppRun
import com.norroza.online.edu.AppRun.await
import com.norroza.online.edu.R
import com.norroza.online.edu.widget.CustomTitleBar
import gateway.GatewayStandIn
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

/** Behaviour checks (tile 71) for a teacher who patrols: own checks, approvals, school sign-in. */
@RunWith(RobolectricTestRunner::class)
class BehaviorManageActivityTest {
    private lateinit var gateway: GatewayStandIn

    @Before
    fun setUp() {
        gateway = AppRun.gateway()
    }

    @After
    fun tearDown() = gateway.stop()

    /** A teacher on the patrol list, or (school) on the school patrol list only. */
    private fun patroller(school: Boolean = false) =
        if (school) AppRun.TEACHER.replace("\"schoolPatrolList\":[]", "\"schoolPatrolList\":[{\"id\":1,\"name\":\"North College\"}]")
        else AppRun.TEACHER.replace("\"patrolList\":[]", "\"patrolList\":[{\"id\":1,\"name\":\"North College\"}]")

    private fun openHub(school: Boolean = false): BehaviorManageActivity {
        gateway.answer("university/patrolOfUniversityList", "[{\"id\":1,\"name\":\"North College\"},{\"id\":2,\"name\":\"South College\"}]")
        AppRun.login(patroller(school))
        return AppRun.tile(AppRun.home(), 71) as BehaviorManageActivity
    }

    @Test
    fun patrollerSeesOwnChecksAndRecordsANewOne() {
        gateway.answer("president/selectSupervisorCheck", "{\"total\":2,\"list\":[" +
            "{\"checkId\":31,\"studentName\":\"Li Lei\",\"disciplineName\":\"Late\",\"commitTime\":1700000000000,\"auditStatus\":1}," +
            "{\"checkId\":32,\"studentName\":\"Han Mei\",\"disciplineName\":\"Phone\",\"commitTime\":1700000000000,\"auditStatus\":2}]}")
        gateway.answer("president/findSchoolInfo", "{\"id\":1,\"name\":\"North College\",\"childrenList\":[{\"id\":11,\"name\":\"Grade 2024\"," +
            "\"childrenList\":[{\"id\":12,\"name\":\"Maths Dept\",\"childrenList\":[{\"id\":13,\"name\":\"Algebra\",\"childrenList\":" +
            "[{\"id\":14,\"name\":\"Class A\",\"childrenList\":null},{\"id\":15,\"name\":\"Class B\",\"childrenList\":null}]}]}]}]}")
        gateway.answer("president/selectCheckDisciplineTypeByUniversityId", "[{\"disciplineTypeId\":5,\"disciplineName\":\"Late\",\"status\":1}," +
            "{\"disciplineTypeId\":6,\"disciplineName\":\"Phone\",\"status\":1},{\"disciplineTypeId\":7,\"disciplineName\":\"Old\",\"status\":0}]")
        gateway.answer("president/checkStudentNameInClass", "[{\"userId\":70,\"studentName\":\"Li Lei\",\"gradeId\":11,\"gradeName\":\"Grade 2024\"," +
            "\"facultyId\":12,\"facultyName\":\"Maths Dept\",\"majorId\":13,\"majorName\":\"Algebra\",\"classId\":14,\"className\":\"Class A\",\"phone\":\"13800000070\"}]")
        gateway.answer("president/addDailyCheckDetails", "null")
        gateway.answer("file/ossNew", OSS)
        val hub = openHub()
        gateway.await("president/selectSupervisorCheck")
        val list = rows<PatrolBehaviorFragment>(hub)
        assertTrue(text(row(list, 0), R.id.tvName).contains("Li Lei"))
        assertTrue(text(row(list, 1), R.id.tvContent), text(row(list, 1), R.id.tvContent).contains("Phone\n"))

        hub.findViewById<RadioButton>(R.id.rd1).performClick()
        val title = hub.findViewById<CustomTitleBar>(R.id.cvTitle).rightTxtView
        assertEquals(hub.getString(R.string.新增), title.text.toString())
        title.performClick()
        val form = AppRun.next(hub) as CheckBehaviorActivity
        assertEquals("universityId=1&selectType=1", gateway.await("president/selectCheckDisciplineTypeByUniversityId").query)
        AppRun.runUntil("the school") { form.findViewById<TextView>(R.id.tvSchool).text.toString() == "North College" }

        form.findViewById<View>(R.id.btnCommit).performClick()
        assertEquals("请输入学生信息", toast())

        for (id in listOf(R.id.tvGrade, R.id.tvDepartment, R.id.tvMajor, R.id.tvClass)) pick(form.findViewById(id))
        form.findViewById<EditText>(R.id.edtStudent).setText("Li Lei")
        form.findViewById<View>(R.id.tvCheck).performClick()
        val check = gateway.await("president/checkStudentNameInClass")
        assertTrue(check.body, check.body.contains("\"classId\":14") && check.body.contains("\"studentName\":\"Li Lei\""))
        AppRun.runUntil("the match") { toast() == "匹配成功" }

        form.findViewById<View>(R.id.rlType).performClick()
        val types = shadowOf(AppRun.app).latestPopupWindow.contentView.findViewById<RecyclerView>(R.id.rv_pop_list_title)
        assertEquals(2, types.adapter!!.itemCount)
        row(types, 1).performClick()
        assertEquals("Phone", form.findViewById<TextView>(R.id.tvType).text.toString())

        takePhoto(form)
        form.findViewById<View>(R.id.btnCommit).performClick()
        val sent = JSONObject(gateway.await("president/addDailyCheckDetails").body)
        assertEquals(2, sent.getInt("checkType"))
        assertEquals(70, sent.getInt("userId"))
        assertEquals(6, sent.getInt("disciplineTypeId"))
        assertTrue(sent.getString("disciplinaryPhotoUrl"), sent.getString("disciplinaryPhotoUrl").endsWith(".jpg"))
        AppRun.runUntil("the form closes") { form.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(form).resultCode)
        val loads = gateway.requests.count { it.path == "president/selectSupervisorCheck" }
        shadowOf(hub).receiveResult(form.intent, Activity.RESULT_OK, Intent())
        AppRun.runUntil("the list reloads") { gateway.requests.count { it.path == "president/selectSupervisorCheck" } > loads }
    }

    @Test
    fun patrollerFindsAStudentInTwoClassesByPhoneAndPicksOne() {
        gateway.answer("president/selectSupervisorCheck", RECORDS)
        gateway.answer("president/findSchoolInfo", "{\"id\":1,\"name\":\"North College\",\"childrenList\":[]}")
        gateway.answer("president/selectCheckDisciplineTypeByUniversityId", "[{\"disciplineTypeId\":5,\"disciplineName\":\"Late\",\"status\":1}," +
            "{\"disciplineTypeId\":6,\"disciplineName\":\"Phone\",\"status\":1}]")
        gateway.answer("president/selectUserInfoByUserPhone", "[" +
            "{\"userId\":70,\"username\":\"Li Lei\",\"gradeId\":11,\"gradeName\":\"Grade 2024\",\"facultyId\":12,\"facultyName\":\"Maths Dept\"," +
            "\"majorId\":13,\"majorName\":\"Algebra\",\"classId\":14,\"className\":\"Class A\",\"phone\":\"13800000070\"}," +
            "{\"userId\":70,\"username\":\"Li Lei\",\"gradeId\":11,\"gradeName\":\"Grade 2024\",\"facultyId\":12,\"facultyName\":\"Maths Dept\"," +
            "\"majorId\":13,\"majorName\":\"Algebra\",\"classId\":15,\"className\":\"Class B\",\"phone\":\"13800000070\"}]")
        gateway.answer("president/addDailyCheckDetails", "null")
        gateway.answer("file/ossNew", OSS)
        val hub = openHub()
        rows<PatrolBehaviorFragment>(hub)
        hub.findViewById<RadioButton>(R.id.rd1).performClick()
        hub.findViewById<CustomTitleBar>(R.id.cvTitle).rightTxtView.performClick()
        val form = AppRun.next(hub) as CheckBehaviorActivity
        AppRun.runUntil("the school") { form.findViewById<TextView>(R.id.tvSchool).text.toString() == "North College" }

        form.findViewById<View>(R.id.btnSimple).performClick()
        var pop = shadowOf(AppRun.app).latestPopupWindow.contentView
        pop.findViewById<EditText>(R.id.edtPhone).setText("13800000070")
        pop.findViewById<View>(R.id.tvConfirm).performClick()
        assertTrue(gateway.await("president/selectUserInfoByUserPhone").query.contains("phone=13800000070"))
        AppRun.runUntil("the two classes") { shadowOf(AppRun.app).latestPopupWindow.contentView !== pop }
        pop = shadowOf(AppRun.app).latestPopupWindow.contentView
        val classes = pop.findViewById<RecyclerView>(R.id.rvList)
        pop.findViewById<View>(R.id.tvConfirm).performClick()
        assertEquals("请选择学生信息", toast())
        row(classes, 1).findViewById<View>(R.id.tvTitle).performClick()
        assertTrue(text(row(classes, 1), R.id.tvTitle), text(row(classes, 1), R.id.tvTitle).contains("Class B"))
        pop.findViewById<View>(R.id.tvConfirm).performClick()
        assertEquals("Class B", form.findViewById<TextView>(R.id.tvClass).text.toString())
        assertEquals("Li Lei", form.findViewById<TextView>(R.id.edtStudent).text.toString())

        form.findViewById<View>(R.id.rlType).performClick()
        row(shadowOf(AppRun.app).latestPopupWindow.contentView.findViewById(R.id.rv_pop_list_title), 0).performClick()
        takePhoto(form)
        form.findViewById<View>(R.id.btnCommit).performClick()
        val sent = JSONObject(gateway.await("president/addDailyCheckDetails").body)
        assertEquals(15, sent.getInt("classId"))
        assertEquals("Class B", sent.getString("className"))
        assertEquals(70, sent.getInt("userId"))
        assertEquals("Li Lei", sent.getString("studentName"))
        assertEquals("13800000070", sent.getString("phone"))
        assertEquals(5, sent.getInt("disciplineTypeId"))
    }

    @Test
    fun patrollerOpensOneOfOwnChecks() {
        gateway.answer("president/selectSupervisorCheck", RECORDS)
        gateway.answer("president/viewInspectionDetail", detail(32, "Han Mei", 1))
        val hub = openHub()
        row(rows<PatrolBehaviorFragment>(hub), 1).performClick()
        val result = AppRun.next(hub) as CheckBehaviorResultActivity
        assertEquals("checkId=32", gateway.await("president/viewInspectionDetail").query)
        AppRun.runUntil("the details") { result.findViewById<LinearLayout>(R.id.llContent).childCount > 0 }
        assertEquals(listOf("Han Mei", "North College", "Grade 2024", "Maths Dept", "Algebra", "Class A", "Phone", "Used a phone in class"),
            values(result, R.id.llContent))
        assertTrue(values(result, R.id.llApproved).contains("Leader One"))
        assertEquals(View.GONE, result.findViewById<View>(R.id.rlApprove).visibility)
    }

    @Test
    fun leaderApprovesAChecksAndGetsTheNextOne() {
        gateway.answer("president/checkAuditSelect", RECORDS)
        gateway.answer("president/viewInspectionDetail", detail(31, "Li Lei", 0))
        gateway.answer("president/checkToAudit", "\"1\"")
        gateway.answer("president/automaticAuditNext", detail(33, "Zhang San", 0))
        val hub = openHub()
        hub.findViewById<RadioButton>(R.id.rd2).performClick()
        row(rows<BehaviorApproveFragment>(hub), 0).performClick()
        assertEquals("共2条记录", hub.findViewById<CustomTitleBar>(R.id.cvTitle).rightTxtView.text.toString())
        val result = AppRun.next(hub) as CheckBehaviorResultActivity
        AppRun.runUntil("the details") { result.findViewById<LinearLayout>(R.id.llContent).childCount > 0 }
        assertEquals(View.VISIBLE, result.findViewById<View>(R.id.rlApprove).visibility)

        result.findViewById<RadioButton>(R.id.rdNo).performClick()
        result.findViewById<View>(R.id.btnCommit).performClick()
        assertEquals("请填写不通过原因", toast())
        assertTrue(gateway.requests.none { it.path == "president/checkToAudit" })

        Thread.sleep(820) // CustomClickListener takes a second tap within 800 ms (wall clock) for a double tap
        result.findViewById<RadioButton>(R.id.rdYes).performClick()
        result.findViewById<View>(R.id.btnCommit).performClick()
        val audit = JSONObject(gateway.await("president/checkToAudit").body)
        assertEquals(31, audit.getInt("checkId"))
        assertEquals("2", audit.getString("auditStatus"))
        AppRun.runUntil("the success toast") { toast() == "审核成功，进入下一条" }
        val next = gateway.await("president/automaticAuditNext")
        assertTrue(next.query, next.query.contains("auditStatus=0") && next.query.contains("universityId=1"))
        AppRun.runUntil("the next check") { values(result, R.id.llContent).firstOrNull() == "Zhang San" }
    }

    @Test
    fun schoolPatrollerSignsInAndGoesOnToRecordChecks() {
        gateway.answer("university/schoolPatrolOfUniversityList", "[{\"id\":1,\"name\":\"North College\"},{\"id\":2,\"name\":\"South College\"}]")
        gateway.answer("president/viewOaRecordList", SIGNS)
        gateway.answer("file/ossNew", OSS)
        gateway.answer("president/addDailyCheck", "{\"checkBatchId\":43,\"signStartTime\":1700000000000,\"signEndTime\":0,\"isTimeOut\":0," +
            "\"info\":{\"checkTotal\":0,\"passTotal\":0,\"notPassTotal\":0,\"notYet\":0}}")
        gateway.answer("president/findCollegeInspectionDetails", RECORDS)
        val hub = openHub(school = true)
        val list = rows<SchoolBehaviorFragment>(hub)
        assertTrue(text(row(list, 1), R.id.tvEnd).endsWith(hub.getString(R.string.超时未打卡)))
        assertEquals(View.GONE, hub.findViewById<View>(R.id.rgTab).visibility)
        assertTrue(text(row(list, 0), R.id.tvNum), text(row(list, 0), R.id.tvNum).contains("3"))
        val title = hub.findViewById<CustomTitleBar>(R.id.cvTitle).rightTxtView
        AppRun.runUntil("the add action") { title.text.toString() == hub.getString(R.string.新增) }
        title.performClick()
        val sign = AppRun.next(hub) as CheckBehaviorSignActivity
        assertEquals(1, sign.intent.getIntExtra("universityId", -1))

        gateway.await("file/ossNew") // the storage settings the app fetches after the start
        AppRun.runUntil("the storage settings") { MyApplication.getInstance()!!.ossNewConfig != null }
        shadowOf(AppRun.app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
        sign.findViewById<View>(R.id.tvSign2).performClick()
        val camera = shadowOf(sign).nextStartedActivityForResult
        assertEquals(TakeCameraxActivity::class.java.name, camera.intent.component!!.className)
        shadowOf(sign).receiveResult(camera.intent, Activity.RESULT_OK, Intent().putExtra("path", ""))
        assertEquals("拍照文件无法读取", toast())
        assertTrue(gateway.requests.none { it.path == "president/addDailyCheck" })

        val photo = java.io.File(DirManager.imgPath, "sign.jpg").apply { writeBytes(ByteArray(64) { it.toByte() }) }
        shadowOf(sign).receiveResult(camera.intent, Activity.RESULT_OK, Intent().putExtra("path", photo.absolutePath))
        val sent = JSONObject(gateway.await("president/addDailyCheck").body)
        assertEquals(1, sent.getInt("universityId"))
        assertEquals(1, sent.getInt("checkType"))
        assertTrue(sent.getString("signPhotoUrl"), sent.getString("signPhotoUrl").endsWith(".jpg"))
        val records = gateway.await("president/findCollegeInspectionDetails")
        assertTrue(records.query, records.query.contains("checkBatchId=43"))
        AppRun.runUntil("the batch's checks") { sign.findViewById<RecyclerView>(R.id.rvList).adapter?.itemCount == 2 }
        assertEquals(View.VISIBLE, sign.findViewById<View>(R.id.llContent).visibility)
        sign.findViewById<View>(R.id.tvAdd).performClick()
        val form = shadowOf(sign).nextStartedActivityForResult.intent
        assertEquals(CheckBehaviorActivity::class.java.name, form.component!!.className)
        assertEquals(43L, form.getLongExtra("batchId", -1))
    }

    @Test
    fun schoolPatrollerReviewsAFinishedBatch() {
        gateway.answer("university/schoolPatrolOfUniversityList", "[{\"id\":1,\"name\":\"North College\"}]")
        gateway.answer("president/viewOaRecordList", SIGNS)
        gateway.answer("president/findCollegeInspectionDetails", RECORDS)
        gateway.answer("president/viewCheckBatchDetails", "{\"checkBatchId\":41,\"signStartTime\":1700000000000,\"signEndTime\":1700003600000," +
            "\"isTimeOut\":0,\"location\":\"North Gate\",\"endLocation\":\"South Gate\"}")
        gateway.answer("president/viewInspectionDetail", detail(31, "Li Lei", 2))
        val hub = openHub(school = true)
        row(rows<SchoolBehaviorFragment>(hub), 0).performClick()
        val batch = AppRun.next(hub) as CheckAndSignActivity
        assertEquals(41L, batch.intent.getLongExtra("batchId", -1))
        assertTrue(gateway.await("president/findCollegeInspectionDetails").query.contains("checkBatchId=41"))
        assertEquals("checkBatchId=41", gateway.await("president/viewCheckBatchDetails").query)
        val clock = AppRun.fragments(batch).filterIsInstance<ClockInDetailsFragment>().first()
        AppRun.runUntil("the clock-in details") { clock.view?.findViewById<TextView>(R.id.tvInfo2)?.text?.contains("South Gate") == true }

        val checks = AppRun.fragments(batch).filterIsInstance<CheckBehaviorRecordFragment>().first().requireView()
        AppRun.runUntil("the batch's checks") { checks.findViewById<RecyclerView>(R.id.rvList).adapter?.itemCount == 2 }
        checks.findViewById<View>(R.id.tvSelect).performClick()
        val statuses = shadowOf(AppRun.app).latestPopupWindow.contentView.findViewById<ListView>(R.id.lvList)
        assertEquals(4, statuses.adapter.count)
        statuses.performItemClick(null, 1, 1)
        AppRun.runUntil("the filtered list") { gateway.requests.any { it.path == "president/findCollegeInspectionDetails" && it.query.contains("auditStatus=0") } }

        row(checks.findViewById(R.id.rvList), 0).performClick()
        val result = AppRun.next(batch) as CheckBehaviorResultActivity
        assertEquals("checkId=31", gateway.await("president/viewInspectionDetail").query)
        AppRun.runUntil("the details") { values(result, R.id.llContent).firstOrNull() == "Li Lei" }
    }

    private companion object {
        const val OSS = "{\"accessKeyId\":\"k\",\"accessKeySecret\":\"s\",\"storageLocationMmkt1\":\"oss-cn-hangzhou.aliyuncs.com\",\"bucketNameMmkt1\":\"campus-photos\"}"
        const val SIGNS = "{\"total\":2,\"hasNextPage\":false,\"list\":[" +
            "{\"checkBatchId\":41,\"signStartTime\":1700000000000,\"signEndTime\":1700003600000,\"checkDuration\":3600000,\"isTimeOut\":0," +
            "\"info\":{\"checkTotal\":3,\"passTotal\":1,\"notPassTotal\":1,\"notYet\":1}}," +
            "{\"checkBatchId\":42,\"signStartTime\":1699900000000,\"signEndTime\":0,\"checkDuration\":0,\"isTimeOut\":1," +
            "\"info\":{\"checkTotal\":1,\"passTotal\":1,\"notPassTotal\":0,\"notYet\":0}}]}"
        const val RECORDS = "{\"total\":2,\"list\":[" +
            "{\"checkId\":31,\"studentName\":\"Li Lei\",\"username\":\"Li Lei\",\"disciplineName\":\"Late\",\"checkUserName\":\"Teacher One\",\"commitTime\":1700000000000,\"auditStatus\":0}," +
            "{\"checkId\":32,\"studentName\":\"Han Mei\",\"username\":\"Han Mei\",\"disciplineName\":\"Phone\",\"checkUserName\":\"Teacher One\",\"commitTime\":1700000000000,\"auditStatus\":2}]}"

        fun detail(id: Int, student: String, status: Int) = "{\"checkId\":$id,\"studentName\":\"$student\",\"universityName\":\"North College\"," +
            "\"gradeName\":\"Grade 2024\",\"facultyName\":\"Maths Dept\",\"majorName\":\"Algebra\",\"className\":\"Class A\",\"disciplineName\":\"Phone\"," +
            "\"disciplinaryInfo\":\"Used a phone in class\",\"checkUserName\":\"Teacher One\",\"commitTime\":1700000000000,\"auditStatus\":$status," +
            "\"auditorName\":\"Leader One\",\"auditorTime\":1700000100000}"
    }

    private inline fun <reified F : Fragment> rows(hub: BehaviorManageActivity, count: Int = 2): RecyclerView {
        var list: RecyclerView? = null
        AppRun.runUntil("$count rows in ${F::class.simpleName}") {
            list = AppRun.fragments(hub).filterIsInstance<F>().firstOrNull()?.view?.findViewById(R.id.rvList)
            list?.adapter?.itemCount == count
        }
        return list!!
    }

    private fun values(screen: Activity, id: Int) =
        (0 until screen.findViewById<LinearLayout>(id).childCount).map { text(screen.findViewById<LinearLayout>(id).getChildAt(it), R.id.tvValue) }

    private fun row(list: RecyclerView, pos: Int): View {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST))
        list.layout(0, 0, 1080, list.measuredHeight)
        return list.findViewHolderForAdapterPosition(pos)!!.itemView
    }

    /** One camera photo in the form's picture list. */
    private fun takePhoto(form: CheckBehaviorActivity) {
        AppRun.runUntil("the storage settings") { MyApplication.getInstance()!!.ossNewConfig != null } // fetched after the start, read by the upload
        shadowOf(AppRun.app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
        row(form.findViewById(R.id.rvList), 0).performClick()
        AppRun.runUntil("the picture dialog") { form.supportFragmentManager.fragments.filterIsInstance<ChoicePicDialog>().firstOrNull()?.dialog != null }
        val dialog = form.supportFragmentManager.fragments.filterIsInstance<ChoicePicDialog>().first()
        freshFileProvider()
        dialog.dialog!!.findViewById<View>(R.id.tv_camera).performClick()
        val camera = shadowOf(form).nextStartedActivityForResult
        assertEquals("android.media.action.IMAGE_CAPTURE", camera.intent.action)
        val photo = java.io.File(DirManager.imgPath).listFiles()!!.maxByOrNull { it.lastModified() }!!
        photo.writeBytes(ByteArray(64) { it.toByte() })
        shadowOf(form).receiveResult(camera.intent, Activity.RESULT_OK, Intent())
        AppRun.runMain(100)
    }

    /** ToastUtils reuses one Toast and puts each text on a new view. */
    /** FileProvider keeps the roots it first read in a static cache; this test's files live under a new temporary folder. */
    private fun freshFileProvider() =
        (androidx.core.content.FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()

    private fun toast() = (ShadowToast.getLatestToast()?.view as? TextView)?.text?.toString()

    private fun text(view: View, id: Int) = view.findViewById<TextView>(id).text.toString()

    private fun pick(field: AutoCompleteTextView) {
        field.performClick()
        AppRun.runMain(50)
        field.listSelection = 0
        field.performCompletion()
    }
}
