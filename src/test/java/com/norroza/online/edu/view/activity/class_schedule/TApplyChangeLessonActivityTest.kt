package com.norroza.online.edu.view.activity.class_schedule

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.NumberPicker
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.norroza.online.edu.AppRun
import com.norroza.online.edu.AppRun.await
import com.norroza.online.edu.R
import com.norroza.online.edu.widget.MessageDialog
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

/** A teacher picks a lesson and a target slot in the choosers the screen opens, gives a reason and applies for a lesson change. */
@RunWith(RobolectricTestRunner::class)
class TApplyChangeLessonActivityTest {
    private lateinit var gateway: GatewayStandIn

    @Before
    fun setUp() {
        gateway = AppRun.gateway()
    }

    @After
    fun tearDown() = gateway.stop()

    private fun open(): Activity {
        gateway.answer("university/findTeachUniversityList", "[{\"id\":1,\"name\":\"North College\"},{\"id\":2,\"name\":\"South College\"}]")
        gateway.answer("adjust-course/term-current", "{\"id\":5}")
        AppRun.login(AppRun.TEACHER)
        val apply = AppRun.tile(AppRun.home(), 43)
        assertTrue(apply is TApplyChangeLessonActivity)
        assertEquals("universityId=1", gateway.await("adjust-course/term-current").query)
        val term = TApplyChangeLessonActivity::class.java.getDeclaredField("term").apply { isAccessible = true }
        AppRun.runUntil("the term") { term.get(apply) != null }
        return apply
    }

    @Test
    fun teacherWithoutSchoolsIsToldSoOnTheRecordLink() {
        gateway.answer("university/findTeachUniversityList", "[]")
        AppRun.login(AppRun.TEACHER)
        val apply = AppRun.tile(AppRun.home(), 43)
        AppRun.runUntil("the empty school list") { AppRun.toast() == apply.getString(R.string.未获取到学校组织信息) }
        org.robolectric.shadows.ShadowToast.reset()
        apply.findViewById<com.norroza.online.edu.widget.CustomTitleBar>(R.id.cvTitle).rightTxtView.performClick()
        assertEquals(apply.getString(R.string.未获取到学校组织信息), AppRun.toast())
        assertEquals(null, shadowOf(apply).peekNextStartedActivity())
    }

    /** A week of 7 days, 2 rows each; [cell] gives day d's cell in row r (JSON fields without braces). */
    private fun week(cell: (Int, Int) -> String) = (1..7).joinToString(",", "[", "]") { d ->
        "{\"dayWeek\":$d,\"dtoList\":[{\"periodName\":\"Morning\",\"dtoList\":[{${cell(d, 0)}},{${cell(d, 1)}}]}]}"
    }

    private fun slot(d: Int, r: Int) = "\"dayWeek\":$d,\"period\":${1 + 2 * r},\"times\":${1 + 4 * r},\"wrPeriodId\":${d * 10 + r}," +
        "\"wrPeriodName\":\"P${d * 10 + r}\",\"startTime\":\"08:00\""

    private fun lesson(name: String, id: Int) = ",\"courseTableDTO\":{\"id\":$id,\"classId\":3,\"courseOfflineName\":\"$name\"," +
        "\"className\":\"Class A\",\"teachingBuilding\":\"Hall 1\",\"startTime\":\"2099-01-02 08:00:00\"}"

    /** Opens the chooser that [from] started and waits for its grid. */
    private fun chooser(from: Activity): Activity {
        assertEquals(TChoiceLessonActivity::class.java.name, shadowOf(from).peekNextStartedActivity().component!!.className)
        val choice = AppRun.next(from)
        AppRun.runUntil("the grid") { choice.findViewById<RecyclerView>(R.id.rvTable)?.adapter?.itemCount == 14 }
        return choice
    }

    /** Taps cell [pos] of [choice]'s grid, which then shows [what] below it. */
    private fun pick(choice: Activity, pos: Int, what: String) {
        tap(choice.findViewById(R.id.fragmentlayout), pos)
        assertTrue(choice.findViewById<TextView>(R.id.tvToast).text.toString().contains(what))
    }

    /** This view and every view inside it. */
    private fun View.all(): List<View> = listOf(this) + ((this as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { g.getChildAt(it).all() } } ?: emptyList())

    private fun tap(view: View, pos: Int) {
        val table = view.findViewById<RecyclerView>(R.id.rvTable)
        table.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.AT_MOST))
        table.layout(0, 0, 1080, table.measuredHeight)
        table.findViewHolderForAdapterPosition(pos)!!.itemView.performClick()
        AppRun.runMain(0)
    }

    /** Commits [choice] and hands its result back to [apply], as Android does when the chooser finishes. */
    private fun commit(apply: Activity, choice: Activity) {
        choice.findViewById<View>(R.id.btnCommit).performClick()
        assertTrue(choice.isFinishing)
        shadowOf(apply).receiveResult(choice.intent, shadowOf(choice).resultCode, shadowOf(choice).resultIntent)
        AppRun.runMain(0)
    }

    @Test
    fun teacherAppliesToMoveALessonToAFreeSlotAfterBeingToldToPickTheLessonFirst() {
        val apply = open()
        assertEquals("North College", apply.findViewById<TextView>(R.id.tvSelect).text.toString())
        gateway.answer("ctTermCalenderItems/currentTermOfWeekNumberList", "[\"Week 1\",\"Week 2\",\"Week 3\",\"Week 4\"]")
        gateway.answer("ctTermCalenderItems/currentWeekNumber", "3")
        gateway.answer("ctTermCalenderItems/getWeekNumberByTermId", (1..7).joinToString(",", "[", "]") { "{\"fullDate\":\"2099-01-0$it\"}" })
        gateway.answer("ctTerms/get-daily-schedule-detail", "[{\"dayWeek\":1,\"periodName\":\"Morning\"}]")
        gateway.answer("course-table/teacher", week { d, r -> slot(d, r) + if (d == 2 && r == 0) lesson("Maths", 77) else "" })

        // a target slot before any lesson is refused and opens no chooser
        apply.findViewById<View>(R.id.ivAdd2).performClick()
        assertEquals(apply.getString(R.string.请选择调课课程), AppRun.toast())
        assertEquals(null, shadowOf(apply).peekNextStartedActivity())

        // the source: the teacher's own week 3, Tuesday's first lesson (row 0, column 1)
        apply.findViewById<View>(R.id.ivAdd1).performClick()
        val source = chooser(apply)
        assertEquals("universityId=1&weekNumber=3&bool=false", gateway.await("course-table/teacher").query)
        // the daily schedule is asked for the screen's school, as the requests beside it are
        assertEquals("universityId=1", gateway.await("ctTerms/get-daily-schedule-detail").query)
        pick(source, 1, "Maths")
        commit(apply, source)
        assertTrue(apply.findViewById<TextView>(R.id.ivAdd1).text.toString().contains("Maths"))

        // the target: the class's timetable, moved on to week 4 in the week picker; Thursday's second row collides, its first row is free
        gateway.answer("course-table/queryClassCourseTableList", week { d, r -> slot(d, r) + if (d == 4 && r == 1) lesson("Physics", 78) else "" })
        gateway.answer("adjust-course/check-timetable-collide", "[{\"wrPeriodId\":40,\"schoolPlaceCollide\":2,\"sourceToTarget\":2,\"targetToSource\":2}," +
            "{\"wrPeriodId\":41,\"schoolPlaceCollide\":1,\"sourceToTarget\":2,\"targetToSource\":2}]")
        gateway.answer("classes-timetable/checkAdjustCourse", "{\"checkCtTermCalenderItemDTOS\":[{\"teach\":1}],\"checkCourseAndClassroomDTOS\":[{\"id\":9}],\"checkStudentDTOS\":[]}")
        apply.findViewById<View>(R.id.ivAdd2).performClick()
        val target = chooser(apply)
        assertEquals("classId=3&universityId=1&weekNumber=3&bool=false", gateway.await("course-table/queryClassCourseTableList").query)
        assertEquals(listOf("universityId=1", "universityId=1"), gateway.requests.filter { it.path == "ctTerms/get-daily-schedule-detail" }.map { it.query })
        val week3 = target.findViewById<RecyclerView>(R.id.rvTable).adapter
        target.findViewById<View>(R.id.tvWeekNum).performClick()
        val picker = ShadowDialog.getLatestDialog().window!!.decorView
        picker.all().filterIsInstance<NumberPicker>().single().value = 3
        picker.all().filterIsInstance<TextView>().first { it.text.toString() == "OK" }.performClick()
        AppRun.runUntil("week 4") { target.findViewById<RecyclerView>(R.id.rvTable).adapter.let { it !== week3 && it?.itemCount == 14 } }
        assertEquals(target.getString(R.string.周次值, "4"), target.findViewById<TextView>(R.id.tvWeekNum).text.toString())
        assertTrue(gateway.requests.any { it.path == "course-table/queryClassCourseTableList" && it.query == "classId=3&universityId=1&weekNumber=4&bool=false" })
        assertTrue(gateway.requests.any { it.path == "adjust-course/check-timetable-collide" && it.query == "termId=5&classesTimetableId=77&weeks=4" })
        tap(target.findViewById(R.id.fragmentlayout), 10)
        val check = JSONObject(gateway.await("classes-timetable/checkAdjustCourse").body)
        assertEquals(4, check.getJSONObject("checkCourseAndClassroomParamDTO").getInt("targetDayWeek"))
        assertEquals(41, check.getJSONObject("checkCourseAndClassroomParamDTO").getJSONArray("targetWRPeriodIds").getInt(0))
        AppRun.runUntil("the collision") { AppRun.toast() == apply.getString(R.string.教室冲突) }
        pick(target, 3, apply.getString(R.string.无课))
        commit(apply, target)
        assertTrue(apply.findViewById<TextView>(R.id.ivAdd2).text.toString().contains(apply.getString(R.string.无课)))
        apply.findViewById<EditText>(R.id.edvReason).setText("Sports day")
        assertTrue(apply.findViewById<View>(R.id.btnConfirm).isEnabled)

        gateway.answer("adjust-course/teacher", "null")
        apply.findViewById<View>(R.id.btnConfirm).performClick()
        AppRun.runUntil("the confirmation") { (apply as FragmentActivity).supportFragmentManager.fragments.any { it is MessageDialog } }
        val dialog = (apply as FragmentActivity).supportFragmentManager.fragments.first { it is MessageDialog } as MessageDialog
        dialog.dialog!!.findViewById<View>(R.id.btn_confirm).performClick()
        val sent = gateway.await("adjust-course/teacher")
        assertEquals("POST", sent.method)
        val body = JSONObject(sent.body)
        assertEquals(77, body.getInt("sourceClassTimetableId"))
        assertEquals(3, body.getInt("sourceWeek"))
        assertEquals(4, body.getInt("targetWeek"))
        assertEquals(40, body.getInt("targetWRPeriodId"))
        assertEquals("Sports day", body.getString("reason"))
        AppRun.runUntil("the records") { shadowOf(apply).peekNextStartedActivity() != null }
        assertEquals(TChangeLessonRecordActivity::class.java.name, shadowOf(apply).nextStartedActivity.component!!.className)
        assertEquals(apply.getString(R.string.提交成功), AppRun.toast())
    }
}
