package com.norroza.online.edu.view.activity.morality_evaluate

import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.norroza.online.edu.AppRun
import com.norroza.online.edu.AppRun.await
import com.norroza.online.edu.R
import com.norroza.online.edu.view.activity.ClassListActivity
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

/** Morality from the class list (top row Classes → class → Morality): a counsellor grades students. */
@RunWith(RobolectricTestRunner::class)
class ClassStudentsActivityTest {
    private lateinit var gateway: GatewayStandIn

    @Before
    fun setUp() {
        gateway = AppRun.gateway()
    }

    @After
    fun tearDown() = gateway.stop()

    /** A counsellor opens Classes from the home tab's top row, the first class and its Morality; the student list. */
    private fun openStudents(): ClassStudentsActivity {
        gateway.answer("class-manage/query-my-class-for-phone", "{\"classCount\":1,\"classItemDTOList\":[" +
            "{\"id\":14,\"name\":\"Class A\",\"schoolId\":1,\"schoolName\":\"North College\",\"departmentId\":12,\"departmentName\":\"Maths Dept\"," +
            "\"majorId\":13,\"majorName\":\"Algebra\",\"classType\":1,\"isInstructor\":true}]}")
        gateway.answer("time-set/getSchoolYearList", "[{\"id\":5,\"name\":\"2025-2026\",\"current\":0},{\"id\":6,\"name\":\"2026-2027\",\"current\":1}]")
        gateway.answer("me/assess/result/class-student/overview", "{\"hasNextPage\":false,\"result\":[" +
            "{\"userId\":70,\"userName\":\"Li Lei\",\"studentStatusInformation\":1,\"score\":90.5}," +
            "{\"userId\":71,\"userName\":\"Han Mei\",\"studentStatusInformation\":1,\"score\":88}]}")
        AppRun.login(AppRun.INSTRUCTOR)
        val home = AppRun.home()
        AppRun.runUntil("the home tab") { AppRun.fragments(home).any { it is HomeFragment_v2 && it.view != null } }
        AppRun.fragments(home).first { it is HomeFragment_v2 }.requireView().findViewById<View>(R.id.tvT1).performClick()
        val classes = AppRun.next(home) as ClassListActivity
        val list = classes.findViewById<RecyclerView>(R.id.rvClass)
        AppRun.runUntil("the class") { list.adapter?.itemCount == 1 }
        row(list, 0).performClick()
        shadowOf(AppRun.app).latestPopupWindow.contentView.findViewById<View>(R.id.btnMorality).performClick()
        return AppRun.next(classes) as ClassStudentsActivity
    }

    @Test
    fun counsellorGradesTheChosenStudents() {
        gateway.answer("type-set/list", "[{\"assessSwitch\":1}]")
        gateway.answer("me/assess/item/list/get", "{\"result\":[{\"id\":301,\"name\":\"Helped a classmate\",\"scoreType\":1,\"unit\":\"time\",\"singleScore\":2,\"assessSwitch\":0}," +
            "{\"id\":302,\"name\":\"Cleaned the room\",\"scoreType\":1,\"unit\":\"time\",\"singleScore\":1,\"assessSwitch\":0}]}")
        gateway.answer("me/assess/record/add", "901")
        val students = openStudents()
        assertEquals("universityId=1", gateway.await("time-set/getSchoolYearList").query)
        val overview = JSONObject(gateway.await("me/assess/result/class-student/overview").body)
        assertEquals(6, overview.getInt("timeId"))
        assertEquals(14, overview.getInt("classId"))
        val list = students.findViewById<RecyclerView>(R.id.rvClass)
        AppRun.runUntil("two students") { list.adapter?.itemCount == 2 }
        assertEquals("Li Lei", row(list, 0).findViewById<TextView>(R.id.tvName).text.toString())

        students.findViewById<View>(R.id.btnSignIn).performClick()
        assertEquals(students.getString(R.string.请选择考评对象), toast())
        row(list, 1).findViewById<CheckBox>(R.id.ckItem).performClick()
        students.findViewById<View>(R.id.btnSignIn).performClick()
        val grade = AppRun.next(students) as MoralityGradeActivity_v2
        assertEquals("universityId=1", gateway.await("type-set/list").query)
        val items = grade.findViewById<RecyclerView>(R.id.rvList)
        AppRun.runUntil("the add items") { items.adapter?.itemCount == 2 }
        assertTrue(gateway.requests.any { it.path == "me/assess/item/list/get" && it.query.contains("scoreType=1") })

        row(items, 0).performClick()
        val pop = shadowOf(AppRun.app).latestPopupWindow.contentView
        pop.findViewById<View>(R.id.btSubmit).performClick()
        assertEquals("请输入time数", toast())
        pop.findViewById<EditText>(R.id.etScore).setText("3")
        pop.findViewById<View>(R.id.btSubmit).performClick()
        val commit = AppRun.next(grade) as CommitMoralityActivity
        assertEquals("Helped a classmate", commit.findViewById<TextView>(R.id.tvContent).text.toString())
        assertTrue(commit.findViewById<TextView>(R.id.tvCount).text.toString().contains("+6"))
        commit.findViewById<View>(R.id.btnAgree).performClick()
        val sent = JSONObject(gateway.await("me/assess/record/add").body)
        assertEquals(301, sent.getInt("assessItemId"))
        assertEquals(3, sent.getInt("times"))
        assertEquals(0, sent.getInt("operateType"))
        assertEquals(71, sent.getJSONArray("studentList").getJSONObject(0).getInt("id"))
        assertEquals(14, sent.getJSONObject("meAssessSchoolInfoReq").getInt("classId"))
        AppRun.runUntil("the result closes") { commit.isFinishing }
        assertEquals(commit.getString(R.string.提交成功), toast())
    }

    @Test
    fun counsellorReadsAStudentsRecordAndGoesOnToGrade() {
        gateway.answer("me/assess/result/grade", "[{\"assessLevel\":2,\"score\":\"88.5\",\"userName\":\"Li Lei\"}]")
        gateway.answer("me/assess/record/record", "[{\"time\":\"2026-12\",\"data\":[{\"name\":\"Helped a classmate\",\"times\":1,\"singleScore\":2,\"scoreType\":1,\"unit\":\"time\",\"operator\":\"Counsellor One\"}]}," +
            "{\"time\":\"2026-11\",\"data\":[{\"name\":\"Late\",\"times\":1,\"singleScore\":1,\"scoreType\":2,\"unit\":\"time\",\"operator\":\"Counsellor One\"}]}]")
        val students = openStudents()
        val list = students.findViewById<RecyclerView>(R.id.rvClass)
        AppRun.runUntil("two students") { list.adapter?.itemCount == 2 }
        row(list, 0).performClick()
        val record = AppRun.next(students) as TMoralityRecordActivity
        AppRun.runUntil("the school year") { record.findViewById<TextView>(R.id.tvStuNum).text.toString() == "2026-2027" }
        val records = gateway.await("me/assess/record/record").query
        assertTrue(records, records.contains("userId=70") && records.contains("classId=14") && records.contains("timeId=6"))
        val grade = JSONObject(gateway.await("me/assess/result/grade").body)
        assertEquals(70, grade.getInt("userId"))
        assertEquals(6, grade.getInt("timeId"))
        val months = record.findViewById<RecyclerView>(R.id.rvList)
        AppRun.runUntil("two months") { months.adapter?.itemCount == 2 }
        AppRun.runUntil("the score") { record.findViewById<TextView>(R.id.tvScore).text.toString() == "88.5 " }
        assertEquals("Li Lei", record.findViewById<TextView>(R.id.tvName).text.toString())

        record.findViewById<View>(R.id.btnCommit).performClick()
        val next = AppRun.next(record) as MoralityGradeActivity_v2
        assertEquals(70, JSONObject(next.intent.getStringExtra("score")!!).getInt("userId"))
    }

    private fun toast() = (ShadowToast.getLatestToast()?.view as? TextView)?.text?.toString()

    private fun row(list: RecyclerView, pos: Int): View {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST))
        list.layout(0, 0, 1080, list.measuredHeight)
        return list.findViewHolderForAdapterPosition(pos)!!.itemView
    }
}
