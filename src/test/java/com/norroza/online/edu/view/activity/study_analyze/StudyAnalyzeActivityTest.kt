package com.norroza.online.edu.view.activity.study_analyze

import android.app.Activity
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.norroza.online.edu.AppRun
import com.norroza.online.edu.AppRun.await
import com.norroza.online.edu.R
import com.norroza.online.edu.view.fragment.home.HomeFragment_v2
import com.norroza.online.edu.view.fragment.study_analyze.ClassChartFragment
import gateway.GatewayStandIn
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowApplication

/** Study analysis for a teacher: Classes (home top row) → class → Study analysis → charts, lists and a student's records. */
@RunWith(RobolectricTestRunner::class)
class StudyAnalyzeActivityTest {
    private lateinit var gateway: GatewayStandIn

    private val classes = "{\"classCount\":2,\"classItemDTOList\":[" +
        "{\"id\":31,\"name\":\"Class A\",\"schoolId\":5,\"schoolName\":\"North College\",\"isInstructor\":false,\"isGraduated\":0,\"classStudentCount\":30}," +
        "{\"id\":32,\"name\":\"Class B\",\"schoolId\":5,\"schoolName\":\"North College\",\"isInstructor\":false,\"isGraduated\":0,\"classStudentCount\":28}]}"
    private val terms = "[{\"id\":1,\"name\":\"2026 Spring\",\"startDate\":\"2026-02-20\",\"endDate\":\"2026-07-10\",\"currentTerm\":0}," +
        "{\"id\":2,\"name\":\"2026 Autumn\",\"startDate\":\"2026-09-01\",\"endDate\":\"2027-01-15\",\"currentTerm\":1}]"

    @Before
    fun setUp() {
        gateway = AppRun.gateway()
        AppRun.login(AppRun.TEACHER)
        gateway.answer("class-manage/query-my-class-for-phone", classes)
        gateway.answer("ctTerms", terms)
        gateway.answer("history/semester/class", "{\"signRate\":92.5,\"lateRate\":3.0,\"absenteeismRate\":2.5,\"leaveEarlyRate\":2.0}")
        gateway.answer("leave/class", "{\"leaveNum\":4,\"leavePassRate\":0.75}")
        gateway.answer("t/twork/semester/class", "{\"submitRate\":0.8,\"checkedRate\":0.6}")
        gateway.answer("t-paper/class-passed", "{\"avgSubmitRate\":0.9,\"passRate\":0.7}")
    }

    @After
    fun tearDown() = gateway.stop()

    private fun rows(list: RecyclerView): List<View> {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST))
        list.layout(0, 0, 1080, 4000)
        return (0 until list.childCount).map { list.getChildAt(it) }
    }

    /** Home → Classes → Class A → Study analysis, the charts of the current term loaded. */
    private fun analysis(): StudyAnalyzeActivity {
        val home = AppRun.home()
        AppRun.runUntil("the home tab") { AppRun.fragments(home).filterIsInstance<HomeFragment_v2>().any { it.view?.findViewById<View>(R.id.tvT1) != null } }
        AppRun.fragments(home).filterIsInstance<HomeFragment_v2>().first().requireView().findViewById<View>(R.id.tvT1).performClick()
        val classList = AppRun.next(home)
        val list = classList.findViewById<RecyclerView>(R.id.rvClass)
        AppRun.runUntil("the classes") { list.adapter?.itemCount == 2 }
        rows(list)[0].performClick()
        val menu = shadowOf(AppRun.app).latestPopupWindow
        menu.contentView.findViewById<View>(R.id.btnStudy).performClick()
        val analysis = AppRun.next(classList) as StudyAnalyzeActivity
        AppRun.runUntil("the four charts") {
            listOf(R.id.tvSign, R.id.tvDormitory, R.id.tvWork, R.id.tvExam).all { analysis.findViewById<View>(it)?.hasOnClickListeners() == true }
        }
        return analysis
    }

    @Test
    fun classChartsShowTheCurrentTermAndLeadToTheSignInList() {
        gateway.answer("history/semester/class/students", "{\"total\":2,\"list\":[{\"userId\":41,\"userName\":\"Cai Wen\",\"shouldSignCount\":40,\"realSignCount\":38,\"toClassRate\":95.0}," +
            "{\"userId\":42,\"userName\":\"Dan Xu\",\"shouldSignCount\":40,\"realSignCount\":30,\"toClassRate\":75.0}]}")
        val analysis = analysis()
        assertEquals("Class A", analysis.findViewById<com.norroza.online.edu.widget.CustomTitleBar>(R.id.cvTitle).titleTxtView.text.toString())
        assertEquals("2026 Autumn", analysis.findViewById<TextView>(R.id.tvSelect).text.toString())
        assertEquals("universityId=5", gateway.await("ctTerms").query)
        val sign = gateway.await("history/semester/class").body
        assertTrue(sign, sign.contains("\"classesId\":31") && sign.contains("\"dateStart\":\"2026-09-01\"") && sign.contains("\"dateEnd\":\"2027-01-15\""))
        assertEquals("classId=31&termStartTime=2026-09-01&termEndTime=2027-01-15", gateway.await("leave/class").query)
        assertEquals("4次", analysis.findViewById<TextView>(R.id.tvAtt).text.toString())
        analysis.findViewById<View>(R.id.tvSign).performClick()
        val signs = AppRun.next(analysis) as ClassSignStatisticsListActivity
        val list = signs.findViewById<RecyclerView>(R.id.rvList)
        AppRun.runUntil("the students' sign-ins") { list.adapter?.itemCount == 2 }
        val row = rows(list)[1]
        assertEquals("Dan Xu", row.findViewById<TextView>(R.id.tv_name).text.toString())
        assertEquals("30", row.findViewById<TextView>(R.id.tvTab2).text.toString())
        assertEquals("75.0%", row.findViewById<TextView>(R.id.tvTab3).text.toString())
    }

    private val signStudents = "{\"total\":2,\"list\":[{\"userId\":41,\"userName\":\"Cai Wen\",\"shouldSignCount\":40,\"realSignCount\":38,\"toClassRate\":95.0}," +
        "{\"userId\":42,\"userName\":\"Dan Xu\",\"shouldSignCount\":40,\"realSignCount\":30,\"toClassRate\":75.0}]}"

    /** The visible page's list of a two-tab screen (StuSignList/StuAttendanceList), once it holds [count] rows. */
    private fun pageList(screen: FragmentActivity, count: Int): RecyclerView {
        var found: RecyclerView? = null
        AppRun.runUntil("$count rows") {
            found = AppRun.fragments(screen).mapNotNull { it.view?.findViewById<RecyclerView>(R.id.rvWrongBook) }.firstOrNull { it.adapter?.itemCount == count }
            found != null
        }
        return found!!
    }

    @Test
    fun aStudentsClassSignInsOfTheTermAreListed() {
        gateway.answer("history/semester/class/students", signStudents)
        gateway.answer("history/user/42/info", "{\"hasNextPage\":false,\"list\":[" +
            "{\"courseName\":\"Maths\",\"teacherName\":\"Teacher One\",\"signTime\":\"1790000000000\",\"countTeacherSponsor\":3,\"countStudentSign\":2}," +
            "{\"courseName\":\"Physics\",\"teacherName\":\"Teacher Two\",\"signTime\":\"1790100000000\",\"countTeacherSponsor\":2,\"countStudentSign\":2}]}")
        val analysis = analysis()
        analysis.findViewById<View>(R.id.tvSign).performClick()
        val signs = AppRun.next(analysis)
        val list = signs.findViewById<RecyclerView>(R.id.rvList)
        AppRun.runUntil("the students' sign-ins") { list.adapter?.itemCount == 2 }
        rows(list)[1].performClick()
        val mine = AppRun.next(signs) as StuSignListActivity
        assertEquals(42, mine.intent.getIntExtra("userId", 0))
        val records = pageList(mine, 2)
        val body = gateway.await("history/user/42/info").body
        assertTrue(body, body.contains("\"classId\":\"31\"") && body.contains("\"signType\":\"2\""))
        assertTrue(rows(records)[1].findViewById<TextView>(R.id.teacher).text.contains("Teacher Two"))
    }

    @Test
    fun aStudentsLeavesOfTheTermOpenTheLeaveDetail() {
        gateway.answer("leave/list-class", "{\"totalPage\":1,\"result\":[{\"userId\":41,\"userName\":\"Cai Wen\",\"leaveNum\":2,\"sickLeaveNum\":1,\"casualLeaveNum\":1}," +
            "{\"userId\":42,\"userName\":\"Dan Xu\",\"leaveNum\":1,\"sickLeaveNum\":0,\"casualLeaveNum\":1}]}")
        gateway.answer("leave/list-student", "{\"totalPage\":1,\"result\":[" +
            "{\"id\":71,\"userName\":\"Cai Wen\",\"startTime\":\"1790000000000\",\"endTime\":\"1790086400000\",\"leaveTime\":\"86400000\",\"cancelState\":1}," +
            "{\"id\":72,\"userName\":\"Cai Wen\",\"startTime\":\"1790200000000\",\"endTime\":\"1790203600000\",\"leaveTime\":\"3600000\",\"cancelState\":0}]}")
        gateway.answer("leave/leave/72", "{\"leaveDTO\":{\"id\":72,\"userName\":\"Cai Wen\"}}")
        val analysis = analysis()
        analysis.findViewById<View>(R.id.tvDormitory).performClick()
        val leaves = AppRun.next(analysis) as ClassAttStatisticsListActivity
        val list = leaves.findViewById<RecyclerView>(R.id.rvList)
        AppRun.runUntil("the students' leaves") { list.adapter?.itemCount == 2 }
        assertEquals("2", rows(list)[0].findViewById<TextView>(R.id.tvTab1).text.toString())
        rows(list)[0].performClick()
        val mine = AppRun.next(leaves) as StuAttendanceListActivity
        val records = pageList(mine, 2)
        val query = gateway.await("leave/list-student").query
        assertTrue(query, query.contains("classId=31") && query.contains("userId=41"))
        assertTrue(rows(records)[1].findViewById<TextView>(R.id.tv_class).text.contains(mine.getString(R.string.未销假)))
        rows(records)[1].performClick()
        AppRun.runUntil("the leave detail") { shadowOf(mine).peekNextStartedActivity() != null }
        val detail = shadowOf(mine).nextStartedActivity // TAttendanceDetailActivity takes it from here
        assertEquals("com.norroza.online.edu.view.activity.attendance.TAttendanceDetailActivity", detail.component!!.className)
        assertEquals(72L, detail.getLongExtra("id", 0))
        assertEquals(3, detail.getIntExtra("type", 0))
    }

    /** The text ToastUtils shows: it reuses one Toast and puts each message in a new TextView. */
    private fun toast() = (org.robolectric.shadows.ShadowToast.getLatestToast()?.view as? TextView)?.text?.toString()

    @Test
    fun aStudentsHomeworkOpensTheReportOfASubmittedOneOnly() {
        gateway.answer("t/twork/semester/class/31", "{\"total\":2,\"list\":[{\"userId\":41,\"studentName\":\"Cai Wen\",\"workTotalTimes\":6,\"workRealTimes\":5,\"averageCorrectRate\":88.0}," +
            "{\"userId\":42,\"studentName\":\"Dan Xu\",\"workTotalTimes\":6,\"workRealTimes\":3,\"averageCorrectRate\":61.5}]}")
        gateway.answer("t/twork/semester/user/41", "{\"pageNum\":1,\"hasNextPage\":false,\"list\":[" +
            "{\"workState\":1,\"workId\":501,\"workName\":\"Unit 1 exercises\",\"courseName\":\"Maths\",\"createUserName\":\"Teacher One\",\"releaseTime\":1790000000000}," +
            "{\"workState\":0,\"workId\":502,\"workName\":\"Unit 2 exercises\",\"courseName\":\"Maths\",\"createUserName\":\"Teacher One\",\"releaseTime\":1790500000000}]}")
        val analysis = analysis()
        analysis.findViewById<View>(R.id.tvWork).performClick()
        val works = AppRun.next(analysis) as ClassWorkStatisticsListActivity
        val list = works.findViewById<RecyclerView>(R.id.rvList)
        AppRun.runUntil("the students' homework") { list.adapter?.itemCount == 2 }
        assertEquals("5", rows(list)[0].findViewById<TextView>(R.id.tvTab2).text.toString())
        rows(list)[0].performClick()
        val mine = AppRun.next(works) as StuWorkListActivity
        val records = mine.findViewById<RecyclerView>(R.id.rvList)
        AppRun.runUntil("the student's homework") { records.adapter?.itemCount == 2 }
        val body = gateway.await("t/twork/semester/user/41").body
        assertTrue(body, body.contains("\"classId\":31") && body.contains("\"dateStart\":\"2026-09-01\""))
        assertEquals("Unit 2 exercises", rows(records)[1].findViewById<TextView>(R.id.name).text.toString())
        rows(records)[1].performClick()
        AppRun.runMain(100)
        assertEquals("学生尚未提交该作业", toast())
        assertEquals(null, shadowOf(mine).peekNextStartedActivity())
        rows(records)[0].performClick()
        val report = shadowOf(mine).nextStartedActivity // WorkReportActivity takes it from here
        assertTrue(report.component!!.className.endsWith(".WorkReportActivity"))
        assertEquals(501, report.getIntExtra("id", 0))
        assertEquals("31", report.getStringExtra("classId"))
    }

    @Test
    fun aStudentsExamsOpenTheExamReport() {
        gateway.answer("t-paper/student-list", "{\"totalPage\":1,\"result\":[{\"userId\":41,\"userName\":\"Cai Wen\",\"totalAttendExamNum\":3,\"totalSubmitExamNum\":3,\"averagePassRate\":1.0}," +
            "{\"userId\":42,\"userName\":\"Dan Xu\",\"totalAttendExamNum\":3,\"totalSubmitExamNum\":2,\"averagePassRate\":0.5}]}")
        gateway.answer("t-paper/class-list", "{\"totalPage\":1,\"result\":[" +
            "{\"isSubmit\":1,\"paperId\":801,\"paperName\":\"Midterm\",\"courseName\":\"Maths\",\"publishTeacher\":\"Teacher One\",\"publishTime\":\"2026-10-20 09:00\"}," +
            "{\"isSubmit\":1,\"paperId\":802,\"paperName\":\"Quiz 3\",\"courseName\":\"Maths\",\"publishTeacher\":\"Teacher One\",\"publishTime\":\"2026-11-20 09:00\"}]}")
        val analysis = analysis()
        analysis.findViewById<View>(R.id.tvExam).performClick()
        val exams = AppRun.next(analysis) as ClassExamStatisticsListActivity
        val list = exams.findViewById<RecyclerView>(R.id.rvList)
        AppRun.runUntil("the students' exams") { list.adapter?.itemCount == 2 }
        assertEquals("50.0%", rows(list)[1].findViewById<TextView>(R.id.tvTab3).text.toString())
        rows(list)[1].performClick()
        val mine = AppRun.next(exams) as StuExamListActivity
        val records = mine.findViewById<RecyclerView>(R.id.rvList)
        AppRun.runUntil("the student's exams") { records.adapter?.itemCount == 2 }
        val query = gateway.await("t-paper/class-list").query
        assertTrue(query, query.contains("classId=31") && query.contains("userId=42"))
        rows(records)[0].performClick()
        val report = shadowOf(mine).nextStartedActivity // ExamReportActivity takes it from here
        assertTrue(report.component!!.className.endsWith("ExamReportActivity"))
        assertEquals("801", report.getStringExtra("paperId"))
        assertEquals(42L, report.getLongExtra("userId", 0))
    }

    private val roll = "{\"name\":\"Cai Wen\",\"sex\":1,\"nation\":\"Han\",\"birthday\":\"2006-03-01\",\"card\":\"110101200603010022\",\"phone\":\"13900001111\"," +
        "\"classes\":[{\"classId\":30,\"className\":\"Class Z\",\"schoolName\":\"North College\",\"number\":\"S0\",\"studentStatusInformation\":11}," +
        "{\"classId\":31,\"className\":\"Class A\",\"schoolName\":\"North College\",\"departmentName\":\"Science\",\"majorName\":\"Maths\",\"number\":\"S41\",\"studentStatusInformation\":1}]}"

    /** Rows of the key/value list of StudentInfoFragment [index] (0 base info, 1 school roll), as "key=value". */
    private fun infoRows(details: FragmentActivity, index: Int): List<String> {
        val info = AppRun.fragments(details).filterIsInstance<com.norroza.online.edu.view.fragment.study_analyze.StudentInfoFragment>()[index]
        val list = info.requireView().findViewById<RecyclerView>(R.id.rvWrongBook)
        return rows(list).map { it.findViewById<TextView>(R.id.tvKey).text.toString() + "=" + it.findViewById<TextView>(R.id.tvValue).text }
    }

    /** The answers of a student's charts, with [homework] as the homework rows. */
    private fun answerCharts(homework: String) {
        gateway.answer("history/semester/users", "[{\"userId\":41,\"signRate\":95.0,\"absenteeism\":1,\"late\":2,\"leaveEarly\":0}]")
        gateway.answer("leave/student", "{\"sickLeaveNum\":1,\"casualLeaveNum\":2}")
        gateway.answer("t/twork/semester/users", homework)
        gateway.answer("t-paper/student-passed", "{\"avgSubmitRate\":1.0,\"passRate\":0.5}")
    }

    /** Opens the class tab and waits until its list holds [count] students. */
    private fun classList(analysis: StudyAnalyzeActivity, count: Int): RecyclerView {
        analysis.findViewById<View>(R.id.rd2).performClick()
        val students = AppRun.fragments(analysis).filterIsInstance<com.norroza.online.edu.view.fragment.study_analyze.StudentListFragment>().first()
        AppRun.runUntil("the class students") { students.view?.findViewById<RecyclerView>(R.id.rvWrongBook)?.adapter?.itemCount == count }
        return students.requireView().findViewById(R.id.rvWrongBook)
    }

    @Test
    fun aStudentOfTheClassOpensWithBaseInfoSchoolRollAndCharts() {
        gateway.answer("class-change/class/31", "[{\"userId\":41,\"username\":\"Cai Wen\",\"userPhone\":\"13900001111\",\"studentStatusInformation\":1}," +
            "{\"userId\":42,\"username\":\"Dan Xu\",\"userPhone\":\"13900002222\",\"studentStatusInformation\":1}]")
        gateway.answer("selectAll_userId_universityId", roll)
        answerCharts("[{\"userId\":41,\"submitRate\":0.8}]")
        val analysis = analysis()
        val students = classList(analysis, 2)
        val row = rows(students)[0]
        assertEquals("Cai Wen", row.findViewById<TextView>(R.id.name).text.toString())
        row.performClick()
        val details = AppRun.next(analysis) as StudentDetailsActivity
        assertEquals("Cai Wen", details.findViewById<com.norroza.online.edu.widget.CustomTitleBar>(R.id.cvTitle).titleTxtView.text.toString())
        assertEquals("userId=41&universityId=5", gateway.await("selectAll_userId_universityId").query)
        AppRun.runUntil("the base info") { runCatching { infoRows(details, 0).isNotEmpty() }.getOrDefault(false) }
        val base = infoRows(details, 0)
        assertTrue(base.toString(), base.contains(details.getString(R.string.Class) + "=Class A") && base.contains(details.getString(R.string.stuNum) + "=S41"))
        assertTrue(base.toString(), base.contains(details.getString(R.string.学籍状态) + "=" + details.getString(R.string.onReading)))
        details.findViewById<View>(R.id.rd3).performClick()
        AppRun.runUntil("the student's charts") { gateway.requests.any { it.path == "t-paper/student-passed" } }
        val sign = gateway.await("history/semester/users").body
        assertTrue(sign, sign.contains("\"userIds\":[41]") && sign.contains("\"classesId\":31"))
        val charts = AppRun.fragments(details).filterIsInstance<com.norroza.online.edu.view.fragment.study_analyze.StuChartFragment>().first()
        AppRun.runUntil("the exam chart") { charts.view?.findViewById<View>(R.id.tvExam)?.hasOnClickListeners() == true }
    }

    @Test
    fun aStudentWithoutHomeworkRecordsStillGetsTheCharts() {
        gateway.answer("class-change/class/31", "[{\"userId\":41,\"username\":\"Cai Wen\",\"userPhone\":\"13900001111\",\"studentStatusInformation\":1}]")
        gateway.answer("selectAll_userId_universityId", roll)
        answerCharts("[]")
        val analysis = analysis()
        val students = classList(analysis, 1)
        rows(students)[0].performClick()
        val details = AppRun.next(analysis) as StudentDetailsActivity
        details.findViewById<View>(R.id.rd3).performClick()
        val charts = AppRun.fragments(details).filterIsInstance<com.norroza.online.edu.view.fragment.study_analyze.StuChartFragment>().first()
        AppRun.runUntil("the four charts") {
            listOf(R.id.tvSign, R.id.tvDormitory, R.id.tvWork, R.id.tvExam).all { charts.view?.findViewById<View>(it)?.hasOnClickListeners() == true }
        }
        assertEquals(View.VISIBLE, charts.requireView().findViewById<View>(R.id.rlWork).visibility)
    }

    @Test
    fun fullInfoAsksForTheCodeAndSendsNothingWithoutOne() {
        gateway.answer("class-change/class/31", "[{\"userId\":41,\"username\":\"Cai Wen\",\"userPhone\":\"13900001111\",\"studentStatusInformation\":1}," +
            "{\"userId\":42,\"username\":\"Dan Xu\",\"userPhone\":\"13900002222\",\"studentStatusInformation\":1}]")
        gateway.answer("selectAll_userId_universityId", roll)
        gateway.answer("teacher-info-modification-apply/verifyUserInfoValidCode", "true")
        val analysis = analysis()
        val students = classList(analysis, 2)
        rows(students)[1].performClick()
        val details = AppRun.next(analysis) as StudentDetailsActivity
        gateway.await("selectAll_userId_universityId")
        details.findViewById<com.norroza.online.edu.widget.CustomTitleBar>(R.id.cvTitle).rightTxtView.performClick()
        AppRun.runUntil("the code dialog") { details.supportFragmentManager.findFragmentByTag("otpDialog")?.view != null }
        val dialog = details.supportFragmentManager.findFragmentByTag("otpDialog")!!.requireView()
        dialog.findViewById<View>(R.id.bt_confirm).performClick()
        assertEquals(details.getString(R.string.hintCode), toast())
        AppRun.runMain(200)
        assertTrue(gateway.requests.none { it.path == "teacher-info-modification-apply/verifyUserInfoValidCode" })
        dialog.findViewById<android.widget.EditText>(R.id.edtCode).setText("246810")
        dialog.findViewById<View>(R.id.bt_confirm).performClick()
        assertTrue(gateway.await("teacher-info-modification-apply/verifyUserInfoValidCode").query.contains("246810"))
        AppRun.runUntil("the record fetched again") { gateway.requests.count { it.path == "selectAll_userId_universityId" } == 2 }
    }
}
