package com.norroza.online.edu.view.activity.leave_school

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.norroza.online.edu.AppRun
import com.norroza.online.edu.AppRun.await
import com.norroza.online.edu.R
import com.norroza.online.edu.view.activity.AttendanceSignActivity
import gateway.GatewayStandIn
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Leave-school management (I tile 27 → attendance hub → Leave-school management): holiday forms. */
@RunWith(RobolectricTestRunner::class)
class THolidayActivityTest {
    private lateinit var gateway: GatewayStandIn

    @Before
    fun setUp() {
        gateway = AppRun.gateway()
        AppRun.login(AppRun.INSTRUCTOR)
        gateway.answer("school-Leave/select-name-time", """{"total":2,"list":[
            {"id":81,"name":"Winter break","startTime":"2026-01-20 08:00","endTime":"2026-02-20 18:00","classCount":2,"unprocessed":5,"holidayRelease":1,"scanState":0},
            {"id":82,"name":"Spring festival","startTime":"2027-02-01 08:00","endTime":"2027-02-10 18:00","classCount":1,"unprocessed":0,"holidayRelease":0,"scanState":0}]}""")
        gateway.answer("school-Leave/select-classByInstructor", """[{"classesId":3,"name":"Class A","classesName":"Class A"},
            {"classesId":4,"name":"Class B","classesName":"Class B"}]""")
    }

    @After
    fun tearDown() = gateway.stop()

    private fun plain(text: String): String =
        text.let { if (it.length > 1 && it[0].code <= 10 && it[1].code <= 10) it.substring(2).map { c -> c - (it[0] - it[1]) }.joinToString("") else it }

    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    private fun laidOut(list: RecyclerView): RecyclerView = list.apply {
        measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST))
        layout(0, 0, 1080, measuredHeight)
    }

    /** The counsellor's holiday forms, both rows shown. */
    private fun openForms(): Pair<Activity, RecyclerView> {
        val hub = AppRun.tile(AppRun.home(), 27)
        assertTrue(hub is AttendanceSignActivity)
        hub.findViewById<View>(R.id.rlItem3).performClick()
        val forms = AppRun.next(hub)
        assertTrue(forms is THolidayActivity)
        val rows = forms.findViewById<RecyclerView>(R.id.rvList)
        AppRun.runUntil("the holiday forms") { (rows.adapter?.itemCount ?: 0) > 1 }
        assertTrue(texts(laidOut(rows).findViewHolderForAdapterPosition(1)!!.itemView).contains("Spring festival"))
        return forms to rows
    }

    /** New: the create form with name, dates and note filled; the class popup opened. */
    private fun newForm(): Activity {
        val (forms, _) = openForms()
        forms.findViewById<View>(R.id.titlebar_txt_right).performClick()
        val create = AppRun.next(forms)
        assertTrue(create is CreateHolidayActivity)
        gateway.await("school-Leave/select-classByInstructor")
        AppRun.runMain(100)
        create.findViewById<TextView>(R.id.tvStart).text = "2027-03-01 08:00"
        create.findViewById<TextView>(R.id.tvEnd).text = "2027-03-05 18:00"
        create.findViewById<EditText>(R.id.edtName).setText("Sports week")
        create.findViewById<EditText>(R.id.edtInput).setText("Tell your counsellor")
        create.findViewById<View>(R.id.tvObject).performClick()
        AppRun.runUntil("the class popup") { AppRun.window(R.id.tvConfirm) != null }
        return create
    }

    @Test
    fun counsellorCreatesAHolidayForm() {
        gateway.answer("school-Leave/insert-name", "null")
        val create = newForm()
        val pop = AppRun.window(R.id.tvConfirm)!!
        val classes = laidOut(pop.findViewById(R.id.rvList))
        assertEquals("Class B", classes.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<TextView>(R.id.tv_class_name).text.toString())
        classes.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<View>(R.id.tv_class_name).performClick()
        pop.findViewById<View>(R.id.tvConfirm).performClick()
        assertEquals("Class B", create.findViewById<TextView>(R.id.tvObject).text.toString())
        assertTrue(create.findViewById<View>(R.id.btnSubmit).isEnabled)
        create.findViewById<View>(R.id.btnSubmit).performClick()
        val sent = JSONObject(plain(gateway.await("school-Leave/insert-name").body))
        assertEquals("Sports week", sent.getString("name"))
        assertEquals(4, sent.getJSONArray("classIdList").getInt(0))
        assertEquals(9, sent.getLong("instructorId"))
        AppRun.runUntil("the answer") { AppRun.toast() == create.getString(R.string.新建成功) }
    }

    @Test
    fun aFormWithoutClassesIsRefused() {
        val create = newForm()
        AppRun.window(R.id.tvConfirm)!!.findViewById<View>(R.id.tvConfirm).performClick()
        assertEquals(create.getString(R.string.请选择发布统计的班级), AppRun.toast())
        assertFalse(create.findViewById<View>(R.id.btnSubmit).isEnabled)
        assertFalse(gateway.requests.any { it.path == "school-Leave/insert-name" })
    }

    @Test
    fun counsellorPublishesAForm() {
        gateway.answer("school-Leave/update-release", "null")
        val (forms, rows) = openForms()
        rows.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<View>(R.id.tvStatus).performClick()
        AppRun.runUntil("the confirm dialog") { AppRun.window(R.id.btn_confirm) != null }
        AppRun.window(R.id.btn_confirm)!!.findViewById<View>(R.id.btn_confirm).performClick()
        val sent = gateway.await("school-Leave/update-release")
        assertTrue((sent.query + sent.body).contains("id=82"))
        AppRun.runUntil("the answer") { AppRun.toast() == forms.getString(R.string.发布成功) }
    }

    /** The first form's statistics (Class A's counts shown), its leaving students served. */
    private fun openStats(): Activity {
        gateway.answer("school-Leave/select-ReleaseclassByInstructor", """[{"classesId":3,"classesName":"Class A","scanState":0},
            {"classesId":4,"classesName":"Class B","scanState":0}]""")
        gateway.answer("school-Leave/select-personCountALL", """{"allCount":30,"leavingSchool":12,"detention":15,"untreated":3,"notReturn":2,"notFilled":3}""")
        gateway.answer("school-back/select-sate-classId", """{"total":2,"hasNextPage":false,"list":[
            {"id":501,"studentId":21,"studentName":"Li Lei","className":"Class A","state":1,"scanState":0,"verifyingState":0,
             "startTime":"2026-01-20 08:00","endTime":"2026-02-20 18:00","destination":"Home","remark":"By train"},
            {"id":502,"studentId":22,"studentName":"Han Mei","className":"Class A","state":1,"scanState":0,"verifyingState":1,"studentReturnConfirmationState":1,
             "startTime":"2026-01-21 08:00","endTime":"2026-02-19 18:00","destination":"Aunt's"}]}""")
        val (forms, rows) = openForms()
        rows.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val stats = AppRun.next(forms)
        assertTrue(stats is THolidayStatisticActivity)
        assertTrue(gateway.await("school-Leave/select-personCountALL").query.contains("classId=3"))
        AppRun.runUntil("the counts") { stats.findViewById<TextView>(R.id.rd1).text.toString().contains("12") }
        return stats
    }

    /** The leaving students' list on the statistics' first page, once both rows are in. */
    private fun students(stats: Activity): RecyclerView {
        val page = AppRun.fragments(stats as androidx.fragment.app.FragmentActivity)
            .filterIsInstance<com.norroza.online.edu.view.fragment.leave_school.THolidayRecordFragment>().first()
        AppRun.runUntil("the students") { ((page.view?.findViewById<RecyclerView>(R.id.rvList))?.adapter?.itemCount ?: 0) > 1 }
        return laidOut(page.requireView().findViewById(R.id.rvList))
    }

    @Test
    fun counsellorSetsAStudentBackAtSchoolAndSavesARemark() {
        gateway.answer("school-back/update-list", "null")
        gateway.answer("school-back/update-remake-studentId", "null")
        val stats = openStats()
        val list = students(stats)
        assertTrue(gateway.requests.first { it.path == "school-back/select-sate-classId" }.query.contains("state=1"))
        val row = list.findViewHolderForAdapterPosition(1)!!.itemView
        assertEquals("姓名：Han Mei", row.findViewById<TextView>(R.id.tvName).text.toString())
        assertTrue(row.findViewById<TextView>(R.id.tvLeaves).text.toString().endsWith("已归校"))
        // the first student, not yet back: set back at school
        list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.rgStatus).performClick()
        AppRun.runUntil("the confirm dialog") { AppRun.window(R.id.btn_confirm) != null }
        AppRun.window(R.id.btn_confirm)!!.findViewById<View>(R.id.btn_confirm).performClick()
        val sent = org.json.JSONArray(plain(gateway.await("school-back/update-list").body)).getJSONObject(0)
        assertEquals(501, sent.getInt("id"))
        assertEquals(21, sent.getInt("studentId"))
        assertEquals(1, sent.getInt("verifyingState"))
        AppRun.runUntil("the answer") { AppRun.toast() == "学生状态变更成功" }
        // the student's details: the remark edited and saved
        laidOut(list).findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.seeDetail).performClick()
        val detail = AppRun.next(stats)
        assertTrue(detail is TLeaveSchoolDetailActivity)
        assertEquals("Li Lei", detail.findViewById<TextView>(R.id.tvName).text.toString())
        assertEquals("By train", detail.findViewById<EditText>(R.id.edtInput).text.toString())
        detail.findViewById<View>(R.id.tvEdit).performClick()
        AppRun.runUntil("the save label") { detail.findViewById<TextView>(R.id.tvEdit).text.toString() == detail.getString(R.string.save) }
        detail.findViewById<EditText>(R.id.edtInput).setText("Back on the 20th")
        detail.findViewById<View>(R.id.tvEdit).performClick()
        val saved = JSONObject(plain(gateway.await("school-back/update-remake-studentId").body))
        assertEquals(501, saved.getInt("id"))
        assertEquals("Back on the 20th", saved.getString("remark"))
        AppRun.runUntil("the saved answer") { AppRun.toast() == detail.getString(R.string.保存成功) }
    }

    @Test
    fun batchChangeWithNobodyChosenIsRefusedAndDeleteSendsTheForm() {
        gateway.answer("school-back/delete-schoolLeaveId", "null")
        val stats = openStats()
        val list = students(stats)
        val title = stats.findViewById<com.norroza.online.edu.widget.CustomTitleBar>(R.id.cvTitle)
        title.getRightImgView().performClick()
        AppRun.runUntil("the menu") { AppRun.window(R.id.tvInput) != null }
        AppRun.window(R.id.tvInput)!!.findViewById<View>(R.id.tvInput).performClick()
        AppRun.runUntil("the batch bar") { stats.findViewById<View>(R.id.llCheck).isShown }
        assertTrue(laidOut(list).findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.ckItem).isShown)
        stats.findViewById<View>(R.id.btnIsBacked).performClick()
        assertEquals("请先选择", AppRun.toast())
        assertFalse(gateway.requests.any { it.path == "school-back/update-list" })
        title.getRightImgView().performClick()
        AppRun.runUntil("the menu") { AppRun.window(R.id.tvDifficult) != null }
        AppRun.window(R.id.tvDifficult)!!.findViewById<View>(R.id.tvDifficult).performClick()
        AppRun.runUntil("the confirm dialog") { AppRun.window(R.id.btn_confirm) != null }
        AppRun.window(R.id.btn_confirm)!!.findViewById<View>(R.id.btn_confirm).performClick()
        val sent = gateway.await("school-back/delete-schoolLeaveId")
        assertEquals("DELETE", sent.method)
        assertTrue((sent.query + sent.body).contains("schoolLeaveId=81"))
        AppRun.runUntil("the answer") { AppRun.toast() == stats.getString(R.string.deleteSuccess) }
        assertTrue(stats.isFinishing)
    }

    @Test
    fun counsellorExportsTheClassesStatistics() {
        gateway.answerRaw("school-back/leave-detail-export", 200, "name\tstate\nLi Lei\t1\n")
        val stats = openStats()
        stats.findViewById<com.norroza.online.edu.widget.CustomTitleBar>(R.id.cvTitle).getRightImgView().performClick()
        AppRun.runUntil("the menu") { AppRun.window(R.id.tvScan) != null }
        AppRun.window(R.id.tvScan)!!.findViewById<View>(R.id.tvScan).performClick()
        val sent = gateway.await("school-back/leave-detail-export")
        assertTrue(sent.query.contains("schoolLeaveId=81") && sent.query.contains("classId=3"))
        AppRun.runUntil("the export notice") { AppRun.window(R.id.tv_content) != null }
        val path = AppRun.window(R.id.tv_content)!!.findViewById<TextView>(R.id.tv_content).text.toString().substringAfter("\n")
        assertTrue(path, path.endsWith("Winter break_Class A.xls"))
        assertEquals("name\tstate\nLi Lei\t1\n", java.io.File(path).readText())
    }

    @Test
    fun counsellorFollowsAFormsStatisticsAndSendsTheReturnNotice() {
        gateway.answer("school-back/studentReturnConfirmationSend", "null")
        val stats = openStats()
        assertEquals("Class A", stats.findViewById<TextView>(R.id.tvSelect).text.toString())
        assertTrue(stats.findViewById<TextView>(R.id.rd3).text.toString().contains("3"))
        stats.findViewById<com.norroza.online.edu.widget.CustomTitleBar>(R.id.cvTitle).getRightImgView().performClick()
        AppRun.runUntil("the menu") { AppRun.window(R.id.tvConfirm) != null }
        AppRun.window(R.id.tvConfirm)!!.findViewById<View>(R.id.tvConfirm).performClick()
        AppRun.runUntil("the confirm dialog") { AppRun.window(R.id.btn_confirm) != null }
        AppRun.window(R.id.btn_confirm)!!.findViewById<View>(R.id.btn_confirm).performClick()
        val sent = gateway.await("school-back/studentReturnConfirmationSend")
        assertTrue((sent.query + sent.body).contains("schoolLeaveId=81") && (sent.query + sent.body).contains("classId=3"))
        AppRun.runUntil("the answer") { AppRun.toast() == stats.getString(R.string.通知已发送) }
    }
}
