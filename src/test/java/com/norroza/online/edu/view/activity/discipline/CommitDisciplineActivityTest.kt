package com.norroza.online.edu.view.activity.discipline

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.norroza.online.edu.AppRun
import com.norroza.online.edu.AppRun.await
import com.norroza.online.edu.R
import com.norroza.online.edu.view.activity.ClassListActivity
import com.norroza.online.edu.view.fragment.check_behavior.BehaviorDisciplineFragment
import com.norroza.online.edu.view.fragment.check_behavior.ClassDisciplineFragment
import com.norroza.online.edu.view.fragment.home.HomeFragment_v2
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
import org.robolectric.shadows.ShadowToast

/** Discipline from the class list (top row Classes): a teacher files a record, a counsellor handles records. */
@RunWith(RobolectricTestRunner::class)
class CommitDisciplineActivityTest {
    private lateinit var gateway: GatewayStandIn

    @Before
    fun setUp() {
        gateway = AppRun.gateway()
    }

    @After
    fun tearDown() = gateway.stop()

    /** Logs [user] in, opens Classes from the home tab's top row and taps the first class; the class list. */
    private fun openClass(user: String, instructor: Boolean): ClassListActivity {
        gateway.answer("class-manage/query-my-class-for-phone", "{\"classCount\":2,\"classItemDTOList\":[" +
            "{\"id\":14,\"name\":\"Class A\",\"schoolId\":1,\"classType\":1,\"isInstructor\":$instructor}," +
            "{\"id\":15,\"name\":\"Class B\",\"schoolId\":1,\"classType\":1,\"isInstructor\":$instructor}]}")
        AppRun.login(user)
        val home = AppRun.home()
        AppRun.runUntil("the home tab") { AppRun.fragments(home).any { it is HomeFragment_v2 && it.view != null } }
        AppRun.fragments(home).first { it is HomeFragment_v2 }.requireView().findViewById<View>(R.id.tvT1).performClick()
        val classes = AppRun.next(home) as ClassListActivity
        val list = classes.findViewById<RecyclerView>(R.id.rvClass)
        AppRun.runUntil("two classes") { list.adapter?.itemCount == 2 }
        row(list, 0).performClick()
        return classes
    }

    private fun menu(id: Int) = shadowOf(AppRun.app).latestPopupWindow.contentView.findViewById<View>(id).performClick()

    @Test
    fun teacherFilesADisciplineRecord() {
        gateway.answer("classes-timetable/teacherTeachesThisCLass", "true")
        gateway.answer("class-change/class/14", "[{\"userId\":70,\"username\":\"Li Lei\",\"userPhone\":\"13800000070\",\"number\":\"S070\",\"studentStatusInformation\":1}," +
            "{\"userId\":71,\"username\":\"Han Mei\",\"userPhone\":\"13800000071\",\"number\":\"S071\",\"studentStatusInformation\":1}]")
        gateway.answer("classroomDisciplines", "null")
        gateway.answer("classes/getStudentUserOfAdminClasses", "[{\"id\":9,\"name\":\"Admin 1\"}]")
        val classes = openClass(AppRun.TEACHER, false)
        menu(R.id.btnSeeStudent)
        val students = AppRun.next(classes)
        val list = students.findViewById<RecyclerView>(R.id.rvList)
        AppRun.runUntil("two students") { list.adapter?.itemCount == 2 }
        row(list, 0).findViewById<View>(R.id.btnDoIt).performClick()
        val form = AppRun.next(students) as CommitDisciplineActivity
        assertEquals(form.getString(R.string.name) + "：Li Lei", form.findViewById<TextView>(R.id.tvName).text.toString())
        assertEquals("studentUserId=70", gateway.await("classes/getStudentUserOfAdminClasses").query)
        AppRun.runUntil("the administrative class") { values(form, R.id.llContent) == listOf("Class A", "13800000070", "S070", "Admin 1") }

        form.findViewById<View>(R.id.btnConfirm).performClick()
        assertEquals(form.getString(R.string.pleaseInput) + " " + form.getString(R.string.违纪情节), toast())

        form.findViewById<View>(R.id.rlType).performClick()
        val picker = AppRun.next(form) as DisciplineSearchActivity
        val types = picker.findViewById<ViewGroup>(R.id.afHistory)
        AppRun.runUntil("the discipline types") { types.childCount > 3 }
        val label = (types.getChildAt(3) as TextView).text.toString()
        assertEquals("上课睡觉", label)
        types.getChildAt(3).performClick()
        assertTrue(picker.isFinishing)
        shadowOf(form).receiveResult(picker.intent, shadowOf(picker).resultCode, shadowOf(picker).resultIntent)
        assertEquals(label, form.findViewById<TextView>(R.id.tvType).text.toString())

        form.findViewById<TextView>(R.id.edvLesson).text = "Maths"
        form.findViewById<TextView>(R.id.tvTime).text = "2026-12-14 09:30"
        form.findViewById<TextView>(R.id.edvDesc).text = "Slept in class"
        form.findViewById<TextView>(R.id.edvOpinion).text = "Talk to the student"
        form.findViewById<View>(R.id.btnConfirm).performClick()
        val sent = JSONObject(gateway.await("classroomDisciplines").body)
        assertEquals(70, sent.getInt("userId"))
        assertEquals(14, sent.getInt("disposeClassesId"))
        assertEquals(label, sent.getString("violatePlot"))
        assertEquals("2026-12-14 09:30:00", sent.getString("violateTime"))
        assertEquals(1, sent.getInt("universityId"))
        AppRun.runUntil("the form closes") { form.isFinishing }
        assertEquals(form.getString(R.string.提交成功), toast())
    }

    @Test
    fun counsellorHandlesClassroomAndBehaviourDiscipline() {
        gateway.answer("ctTerms/listByUniversityId", "[{\"id\":1,\"name\":\"Term 1\",\"startDate\":\"2026-02-01\",\"endDate\":\"2026-07-01\",\"currentTerm\":0}," +
            "{\"id\":2,\"name\":\"Term 2\",\"startDate\":\"2026-09-01\",\"endDate\":\"2027-01-20\",\"currentTerm\":1}]")
        gateway.answer("classroomDisciplines/pageOfTeacher", "{\"total\":2,\"list\":[" +
            "{\"id\":81,\"studentName\":\"Li Lei\",\"createTime\":\"2026-12-01 10:00\",\"course\":\"Maths\",\"type\":2,\"state\":0,\"reportName\":\"Teacher One\"}," +
            "{\"id\":82,\"studentName\":\"Han Mei\",\"createTime\":\"2026-12-02 10:00\",\"course\":\"Art\",\"type\":1,\"state\":1,\"reportName\":\"Teacher One\"}]}")
        gateway.answer("classroomDisciplines/getDetail", "{\"id\":81,\"userId\":70,\"studentName\":\"Li Lei\",\"type\":2,\"state\":0,\"createTime\":\"1764583200000\"," +
            "\"violateTime\":\"2026-12-01 09:30:00\",\"violatePlot\":\"Sleeping\",\"descr\":\"Slept in class\",\"handlingOpinions\":\"Talk\",\"reportName\":\"Teacher One\",\"course\":\"Maths\"}")
        gateway.answer("classroomDisciplines/handle", "null")
        val classes = openClass(AppRun.INSTRUCTOR, true)
        menu(R.id.btnDiscipline)
        val tabs = AppRun.next(classes) as DisciplineTabActivity
        assertEquals("universityId=1", gateway.await("ctTerms/listByUniversityId").query)
        val header = tabs.findViewById<View>(R.id.rgTab).parent as ViewGroup // the term, not the fragments' filter of the same id
        val term = ((0 until header.childCount).map { header.getChildAt(it) }.first { it.id == R.id.llSelect } as ViewGroup).getChildAt(0) as TextView
        AppRun.runUntil("the current term") { term.text.toString() == "Term 2" }
        val records = gateway.await("classroomDisciplines/pageOfTeacher").query
        assertTrue(records, records.contains("classesId=14") && records.contains("startDate=2026-09-01") && !records.contains("teacherUserId"))
        val list = AppRun.fragments(tabs).first { it is ClassDisciplineFragment }.requireView().findViewById<RecyclerView>(R.id.rvList)
        AppRun.runUntil("two records") { list.adapter?.itemCount == 2 }
        row(list, 0).performClick()
        val write = AppRun.next(tabs) as WriteDisciplineActivity
        assertEquals("id=81", gateway.await("classroomDisciplines/getDetail").query)
        AppRun.runUntil("the record") { write.findViewById<LinearLayout>(R.id.llContent).childCount > 0 }
        assertTrue(values(write, R.id.llContent).containsAll(listOf("2026-12-01 09:30:00", "Sleeping", "Slept in class")))

        write.findViewById<View>(R.id.btnSubmit).performClick()
        assertEquals(write.getString(R.string.请选择处理方式), toast())
        write.findViewById<View>(R.id.rlRes).performClick()
        row(shadowOf(AppRun.app).latestPopupWindow.contentView.findViewById(R.id.rv_pop_list_title), 0).performClick()
        write.findViewById<TextView>(R.id.edtInput).text = "Spoke with him"
        write.findViewById<View>(R.id.btnSubmit).performClick()
        val handled = JSONObject(gateway.await("classroomDisciplines/handle").body)
        assertEquals(81, handled.getInt("id"))
        assertEquals(write.getString(R.string.已与学生沟通处理), handled.getString("handlerResult"))
        assertEquals("Spoke with him", handled.getString("remarks"))
        AppRun.runUntil("the record reloads") { gateway.requests.count { it.path == "classroomDisciplines/getDetail" } == 2 }
    }

    private fun toast() = (ShadowToast.getLatestToast()?.view as? TextView)?.text?.toString()

    @Test
    fun counsellorHandlesABehaviourViolationAndFinishesTheList() {
        gateway.answer("ctTerms/listByUniversityId", "[{\"id\":2,\"name\":\"Term 2\",\"startDate\":\"2026-09-01\",\"endDate\":\"2027-01-20\",\"currentTerm\":1}]")
        gateway.answer("classroomDisciplines/pageOfTeacher", "{\"total\":0,\"list\":[]}")
        gateway.answer("president/instructorProcessPage", "{\"total\":2,\"list\":[" +
            "{\"checkId\":31,\"studentName\":\"Li Lei\",\"disciplineName\":\"Late\",\"commitTime\":1700000000000,\"processStatus\":0}," +
            "{\"checkId\":32,\"studentName\":\"Han Mei\",\"disciplineName\":\"Phone\",\"commitTime\":1700000000000,\"processStatus\":1}]}")
        gateway.answer("president/viewInspectionDetail", "{\"checkId\":31,\"studentName\":\"Li Lei\",\"disciplineName\":\"Late\"," +
            "\"disciplinaryInfo\":\"Came at 9\",\"commitTime\":1700000000000,\"processStatus\":0}")
        gateway.answer("president/instructorCheckDelete", "\"1\"")
        gateway.answer("president/instructorToProcess", "null")
        gateway.answer("president/instructorAutomaticAuditNext", "null")
        val classes = openClass(AppRun.INSTRUCTOR, true)
        menu(R.id.btnDiscipline)
        val tabs = AppRun.next(classes) as DisciplineTabActivity
        AppRun.runUntil("the behaviour tab") { tabs.findViewById<View>(R.id.rd2).isShown }
        tabs.findViewById<View>(R.id.rd2).performClick()
        val page = gateway.await("president/instructorProcessPage").query
        assertTrue(page, page.contains("classId=14") && page.contains("userId=9") && page.contains("universityId=1"))
        val list = AppRun.fragments(tabs).first { it is BehaviorDisciplineFragment }.requireView().findViewById<RecyclerView>(R.id.rvList)
        AppRun.runUntil("two violations") { list.adapter?.itemCount == 2 }
        row(list, 0).performClick()
        val write = AppRun.next(tabs) as WriteBehaviorActivity
        assertEquals("checkId=31", gateway.await("president/viewInspectionDetail").query)
        AppRun.runUntil("the violation") { values(write, R.id.llContent).contains("Came at 9") }

        write.findViewById<View>(R.id.btnSubmit).performClick()
        assertEquals(write.getString(R.string.请选择处理方式), toast())
        write.findViewById<View>(R.id.rlRes).performClick()
        row(shadowOf(AppRun.app).latestPopupWindow.contentView.findViewById(R.id.rv_pop_list_title), 2).performClick()
        write.findViewById<TextView>(R.id.edtInput).text = "Warned"
        write.findViewById<View>(R.id.btnSubmit).performClick()
        assertEquals("checkId=31", gateway.await("president/instructorCheckDelete").query)
        val done = JSONObject(gateway.await("president/instructorToProcess").body)
        assertEquals(31, done.getInt("checkId"))
        assertEquals(write.getString(R.string.other), done.getString("processResult"))
        assertEquals("Warned", done.getString("processNote"))
        assertTrue(gateway.await("president/instructorAutomaticAuditNext").query.contains("processStatus=0"))
        AppRun.runUntil("the list is done") { write.isFinishing }
        assertEquals("已全部处理完成", toast())
    }

    private fun values(screen: Activity, id: Int) = screen.findViewById<LinearLayout>(id).let { box ->
        (0 until box.childCount).map { box.getChildAt(it).findViewById<TextView>(R.id.tvValue).text.toString() }
    }

    private fun row(list: RecyclerView, pos: Int): View {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST))
        list.layout(0, 0, 1080, list.measuredHeight)
        return list.findViewHolderForAdapterPosition(pos)!!.itemView
    }
}
