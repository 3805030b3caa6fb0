package com.norroza.online.edu.view.activity.authentication_teacher

import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.norroza.online.edu.AppRun
import com.norroza.online.edu.AppRun.await
import com.norroza.online.edu.R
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
import org.robolectric.shadows.ShadowDialog

/** Teacher certification from tile 65: applying and the records with their OTP-guarded details. */
@RunWith(RobolectricTestRunner::class)
class AuthenticationMainActivityTest {
    private lateinit var gateway: GatewayStandIn

    @Before
    fun setUp() {
        gateway = AppRun.gateway()
    }

    @After
    fun tearDown() = gateway.stop()

    private fun certification(user: String): AuthenticationMainActivity {
        AppRun.login(user)
        return AppRun.tile(AppRun.home(), 65) as AuthenticationMainActivity
    }

    private fun laidOut(list: RecyclerView): List<View> {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST))
        list.layout(0, 0, 1080, list.measuredHeight)
        return (0 until list.childCount).map { list.getChildAt(it) }
    }

    private fun texts(v: View): List<String> = when (v) {
        is TextView -> listOf(v.text.toString())
        is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }

    /** Taps row [pos] of the list popup [row] opened (a multi-choice popup is confirmed as well). */
    private fun pick(screen: android.app.Activity, row: Int, pos: Int, confirm: Boolean = false) {
        screen.findViewById<View>(row).performClick()
        val pop = shadowOf(AppRun.app).latestPopupWindow.contentView
        val list = pop.findViewById<RecyclerView>(R.id.rv_pop_list_title)
        check(list.adapter!!.itemCount > pos) { "popup of ${list.adapter!!.itemCount} rows" }
        laidOut(list)[pos].performClick()
        if (confirm) pop.findViewById<View>(R.id.tv_pop_list_confirm).performClick()
    }

    private val APPLICANT = AppRun.ORDINARY.replace("\"phone\":", "\"countryType\":\"86\",\"card\":\"11010519491231002X\",\"sex\":\"1\",\"phone\":")

    /** Types the unit code into [base], waits for its units and positions, and picks position [job] and the rest of the form. */
    private fun fillBaseInfo(base: AuthBaseInfoActivity, job: Int) {
        base.findViewById<EditText>(R.id.edvCode).setText("123456")
        assertEquals("authCode=123456", gateway.await("user/routing/causer/admin").query)
        assertEquals("authCode=123456", gateway.await("user/routing/causer/position").query)
        // the answers change nothing on screen until a picker opens: wait for the units and positions the screen keeps
        val kept = { name: String -> AuthBaseInfoActivity::class.java.getDeclaredField(name).apply { isAccessible = true }.get(base) as List<*> }
        AppRun.runUntil("the units and positions") { kept("departments").size == 2 && kept("jobs").size == 2 }
        pick(base, R.id.rlJobs, job, confirm = true)
        pick(base, R.id.rlPolitical, 4)
        pick(base, R.id.rlEduLevel, 4)
        pick(base, R.id.rlJobName, 1)
        pick(base, R.id.rlAdmin, 0)
        base.findViewById<View>(R.id.rlDouble).performClick()
        ((ShadowDialog.getLatestDialog().window!!.decorView.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as LinearLayout)
            .getChildAt(0) as LinearLayout).getChildAt(2).performClick()
    }

    private fun answerBaseInfo() {
        gateway.answer("user/routing/causer/permit", "true")
        gateway.answer("user/routing/causer/admin", """[{"id":5,"name":"Library"},{"id":6,"name":"Finance office"}]""")
        gateway.answer("user/routing/causer/position", """[{"id":1,"name":"Course teacher"},{"id":2,"name":"Librarian"}]""")
        gateway.answer("user/routing/causer/submit", "null")
    }

    /** Hands [child]'s result back to [parent], as Android does when the child finishes. */
    private fun passResult(parent: android.app.Activity, child: android.app.Activity) {
        assertTrue(child.isFinishing)
        shadowOf(parent).receiveResult(child.intent, shadowOf(child).resultCode, shadowOf(child).resultIntent)
    }

    /** An applicant opens the certification and saves base info for [job]; returns the screen and its commit page. */
    private fun savedBaseInfo(job: Int) = certification(APPLICANT).let { main ->
        val commit = AppRun.fragments(main).filterIsInstance<com.norroza.online.edu.view.fragment.authentication_teacher.CommitAuthenticationFragment>().single()
        commit.requireView().findViewById<View>(R.id.rlBaseInfo).performClick()
        val base = AppRun.next(main) as AuthBaseInfoActivity
        fillBaseInfo(base, job)
        base.findViewById<View>(R.id.btnSave).performClick()
        passResult(main, base)
        main to commit
    }

    @Test
    fun ordinaryUserAppliesWithBaseInfoOnceNothingAwaitsApproval() {
        gateway.answer("user/routing/causer/permit", "false")
        val main = certification(APPLICANT)
        val commit = AppRun.fragments(main).filterIsInstance<com.norroza.online.edu.view.fragment.authentication_teacher.CommitAuthenticationFragment>().single()
        commit.requireView().findViewById<View>(R.id.rlBaseInfo).performClick()
        gateway.await("user/routing/causer/permit")
        AppRun.runUntil("the refusal") { AppRun.toast() == main.getString(R.string.你还有认证信息待审批) }
        assertTrue(shadowOf(main).peekNextStartedActivity() == null)

        answerBaseInfo()
        commit.requireView().findViewById<View>(R.id.rlBaseInfo).performClick()
        val base = AppRun.next(main) as AuthBaseInfoActivity
        fillBaseInfo(base, job = 1)
        val save = base.findViewById<TextView>(R.id.btnSave)
        assertTrue(save.isEnabled)
        assertEquals(base.getString(R.string.commitApprove), save.text.toString())
        save.performClick()

        val sent = JSONObject(gateway.await("user/routing/causer/submit").body)
        assertEquals("123456", sent.getString("authCode"))
        assertEquals("Librarian", sent.getString("positionName"))
        assertEquals(5, sent.getInt("administrationId"))
        assertEquals("Bachelor", sent.getString("education"))
        assertEquals("Lecturer", sent.getString("teacherTitle"))
        assertEquals("Non-partisan", sent.getString("politicalStatus"))
        assertEquals(0, sent.getInt("doubleDivision"))
        assertEquals("11010519491231002X", sent.getString("card"))
        assertEquals("User One", sent.getString("name"))
        AppRun.runUntil("the form to close") { base.isFinishing }
        assertEquals(base.getString(R.string.提交成功), AppRun.toast())
    }

    @Test
    fun recordsByStatusOpenDetailsThatShowInFullAfterTheOtpCode() {
        gateway.answer("user/routing/causer/approve/record", """[{"id":81,"applyDate":"2026-11-01","caStatus":2,"checkDate":"2026-11-03","reason":""},
            {"id":82,"applyDate":"2026-10-01","caStatus":2,"checkDate":"","reason":""}]""")
        gateway.answer("user/routing/causer/approve/encryption-info", """{"id":81,"name":"T***","card":"1101**********002X","sex":"0",
            "phone":"138****0000","positionName":"Course teacher","administrationName":"Science","teacherTitle":"Lecturer",
            "education":"Master","doubleDivision":1,"universityName":"North College","majorDTOS":[],"classDTOS":[]}""")
        val main = certification(AppRun.TEACHER)
        main.findViewById<View>(R.id.rbRecord).performClick()
        val records = AppRun.fragments(main).filterIsInstance<com.norroza.online.edu.view.fragment.authentication_teacher.AuthenticationRecordFragment>().single()
        val list = records.requireView().findViewById<RecyclerView>(R.id.rvList)
        AppRun.runUntil("the records") { list.adapter?.itemCount == 2 }
        assertEquals("pageNum=1&pageSize=10&caStatus=2", gateway.await("user/routing/causer/approve/record").query)
        val rows = laidOut(list)
        assertTrue(texts(rows[0]).toString(), texts(rows[0]).any { it.endsWith("2026-11-03") })
        rows[0].performClick()

        val details = AppRun.next(main) as AuthenticationDetailsActivity
        assertEquals("id=81", gateway.await("user/routing/causer/approve/encryption-info").query)
        AppRun.runUntil("the masked details") { texts(details.findViewById(R.id.llBase)).contains("T***") }
        val full = details.getString(R.string.查看完整信息)
        val more = details.window.decorView.let { v -> ArrayList<View>().also { v.findViewsWithText(it, full, View.FIND_VIEWS_WITH_TEXT) }.first() }
        more.performClick()
        AppRun.runUntil("the OTP dialog") { AppRun.window(R.id.edtCode) != null }
        val dialog = AppRun.window(R.id.edtCode)!!
        dialog.findViewById<View>(R.id.bt_confirm).performClick()
        assertEquals(details.getString(R.string.hintCode), AppRun.toast())
        assertTrue(gateway.requests.none { it.path == "teacher-info-modification-apply/verifyUserInfoValidCode" })

        gateway.requests.clear()
        gateway.answer("teacher-info-modification-apply/verifyUserInfoValidCode", "null")
        gateway.answer("user/routing/causer/approve/encryption-info", """{"id":81,"name":"Teacher One","card":"11010519491231002X","sex":"0",
            "phone":"13800000000","positionName":"Course teacher","administrationName":"Science","teacherTitle":"Lecturer",
            "education":"Master","doubleDivision":1,"universityName":"North College","majorDTOS":[],"classDTOS":[]}""")
        dialog.findViewById<EditText>(R.id.edtCode).setText("864209")
        dialog.findViewById<View>(R.id.bt_confirm).performClick()
        assertEquals("code=864209&type=2&role=classManager", gateway.await("teacher-info-modification-apply/verifyUserInfoValidCode").query)
        gateway.await("user/routing/causer/approve/encryption-info")
        AppRun.runUntil("the full details") { texts(details.findViewById(R.id.llBase)).contains("Teacher One") }
        assertTrue(texts(details.findViewById(R.id.llBase)).contains("11010519491231002X"))
    }

    @Test
    fun courseTeacherAddsTheTeachingSchoolBeforeTheApplicationIsSent() {
        answerBaseInfo()
        gateway.answer("user/routing/causer/major/123456", """[{"label":"North College","value":1,"children":[
            {"label":"Science","value":11,"children":[{"label":"Physics","value":111},{"label":"Chemistry","value":112}]},
            {"label":"Arts","value":12,"children":[{"label":"Music","value":121}]}]}]""")
        val main = certification(APPLICANT)
        val commit = AppRun.fragments(main).filterIsInstance<com.norroza.online.edu.view.fragment.authentication_teacher.CommitAuthenticationFragment>().single()
        commit.requireView().findViewById<View>(R.id.rlBaseInfo).performClick()
        val base = AppRun.next(main) as AuthBaseInfoActivity
        fillBaseInfo(base, job = 0)
        assertEquals(base.getString(R.string.save), base.findViewById<TextView>(R.id.btnSave).text.toString())
        base.findViewById<View>(R.id.btnSave).performClick()
        passResult(main, base)
        val teach = commit.requireView().findViewById<View>(R.id.rlTeach)
        assertEquals(View.VISIBLE, teach.visibility)

        commit.requireView().findViewById<View>(R.id.btnCommit).performClick()
        assertEquals(main.getString(R.string.请添加任课学校信息), AppRun.toast())
        assertTrue(gateway.requests.none { it.path == "user/routing/causer/submit" })

        teach.performClick()
        val schools = AppRun.next(main) as TeachSchoolsActivity
        gateway.await("user/routing/causer/major/123456")
        schools.findViewById<View>(R.id.llAdd).performClick()
        val list = schools.findViewById<RecyclerView>(R.id.rvList)
        val row = { laidOut(list).let { list.findViewHolderForAdapterPosition(0)!!.itemView } }
        AppRun.runUntil("the faculties") { (TeachSchoolsActivity::class.java.getDeclaredField("majors").apply { isAccessible = true }.get(schools) as List<*>).size == 2 }
        row().findViewById<View>(R.id.tvDepartment).performClick()
        laidOut(shadowOf(AppRun.app).latestPopupWindow.contentView.findViewById(R.id.rv_pop_list_title))[0].performClick()
        row().findViewById<View>(R.id.tvMajor).performClick()
        laidOut(shadowOf(AppRun.app).latestPopupWindow.contentView.findViewById(R.id.rv_pop_list_title))[1].performClick()
        row().findViewById<EditText>(R.id.edvNum).setText("T-0042")
        schools.findViewById<View>(R.id.btnSave).performClick()
        passResult(main, schools)

        commit.requireView().findViewById<View>(R.id.btnCommit).performClick()
        val sent = JSONObject(gateway.await("user/routing/causer/submit").body)
        assertEquals("Course teacher", sent.getString("positionName"))
        val major = sent.getJSONArray("majorDTOS").getJSONObject(0)
        assertEquals("Science", major.getString("facultyName"))
        assertEquals("Chemistry", major.getString("majorName"))
        assertEquals(112, major.getInt("majorId"))
        assertEquals("T-0042", major.getString("number"))
        AppRun.runUntil("the answer") { AppRun.toast() == main.getString(R.string.提交成功) }
        assertEquals(View.GONE, teach.visibility)
    }

    @Test
    fun aDeletedTeachingSchoolRowTakesItsJobNumberWithIt() {
        answerBaseInfo()
        gateway.answer("user/routing/causer/major/123456", "[]")
        val (main, commit) = savedBaseInfo(job = 0)
        commit.requireView().findViewById<View>(R.id.rlTeach).performClick()
        val schools = AppRun.next(main) as TeachSchoolsActivity
        schools.findViewById<View>(R.id.llAdd).performClick()
        schools.findViewById<View>(R.id.llAdd).performClick()
        val list = schools.findViewById<RecyclerView>(R.id.rvList)
        val number = { pos: Int -> laidOut(list).let { list.findViewHolderForAdapterPosition(pos)!!.itemView.findViewById<EditText>(R.id.edvNum) } }
        number(0).setText("T-0042")
        laidOut(list)
        list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.btnDelete).performClick()
        assertEquals(1, list.adapter!!.itemCount)
        assertEquals("", number(0).text.toString())
    }

    @Test
    fun counsellorAddsTheClassesTheyLookAfterBeforeTheApplicationIsSent() {
        answerBaseInfo()
        gateway.answer("user/routing/causer/position", """[{"id":1,"name":"Course teacher"},{"id":3,"name":"Counsellor"}]""")
        gateway.answer("user/routing/causer/class/123456", """[{"label":"Science","value":11,"children":[{"label":"Physics","value":111,"children":[
            {"label":"Physics 1","value":1111},{"label":"Physics 2","value":1112,"instructorName":"Ms Wang"}]}]},
            {"label":"Arts","value":12,"children":[{"label":"Music","value":121,"children":[{"label":"Music 1","value":1211}]}]}]""")
        val (main, commit) = savedBaseInfo(job = 1)
        val counsel = commit.requireView().findViewById<View>(R.id.rlInstructor)
        assertEquals(View.VISIBLE, counsel.visibility)
        assertEquals(View.GONE, commit.requireView().findViewById<View>(R.id.rlTeach).visibility)

        counsel.performClick()
        val schools = AppRun.next(main) as InstructorSchoolsActivity
        gateway.await("user/routing/causer/class/123456")
        AppRun.runUntil("the faculties") { (InstructorSchoolsActivity::class.java.getDeclaredField("faculties").apply { isAccessible = true }.get(schools) as List<*>).size == 2 }
        schools.findViewById<View>(R.id.llAdd).performClick()
        val list = schools.findViewById<RecyclerView>(R.id.rvList)
        val row = { laidOut(list).let { list.findViewHolderForAdapterPosition(0)!!.itemView } }
        val popRows = { laidOut(shadowOf(AppRun.app).latestPopupWindow.contentView.findViewById(R.id.rv_pop_list_title)) }
        row().findViewById<View>(R.id.tvDepartment).performClick()
        popRows()[0].performClick()
        row().findViewById<View>(R.id.tvMajor).performClick()
        popRows()[0].performClick()
        schools.findViewById<View>(R.id.btnSave).performClick()
        assertEquals(schools.getString(R.string.请选择班级), AppRun.toast())
        assertTrue(!schools.isFinishing)

        row().findViewById<View>(R.id.tvClass).performClick()
        val classes = popRows()
        assertEquals(listOf("Physics 1", "Physics 2(counsellor: Ms Wang)"), classes.map { texts(it).joinToString("") })
        classes[1].performClick()
        assertEquals("This class already has counsellor Ms Wang", row().findViewById<TextView>(R.id.tvInstructorTip).text.toString())
        schools.findViewById<View>(R.id.btnSave).performClick()
        passResult(main, schools)

        commit.requireView().findViewById<View>(R.id.btnCommit).performClick()
        val sent = JSONObject(gateway.await("user/routing/causer/submit").body)
        assertEquals("Counsellor", sent.getString("positionName"))
        val clazz = sent.getJSONArray("classDTOS").getJSONObject(0)
        assertEquals(listOf("Science", "Physics", "Physics 2"), listOf(clazz.getString("facultyName"), clazz.getString("majorName"), clazz.getString("classesName")))
        assertEquals(1112, clazz.getInt("classesId"))
        AppRun.runUntil("the answer") { AppRun.toast() == main.getString(R.string.提交成功) }
        assertEquals(View.GONE, counsel.visibility)
    }
}
