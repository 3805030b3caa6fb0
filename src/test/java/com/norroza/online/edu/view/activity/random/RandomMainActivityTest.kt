package com.norroza.online.edu.view.activity.random

import android.view.View
import android.widget.EditText
import android.widget.RadioButton
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.norroza.online.edu.AppRun
import com.norroza.online.edu.AppRun.await
import com.norroza.online.edu.R
import com.norroza.online.edu.view.fragment.random.InteractiveFragment
import com.norroza.online.edu.view.fragment.random.InteractiveRecordFragment
import gateway.GatewayStandIn
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Random pick (tile 60): a teacher draws a student in the current lesson; the records of past lessons. */
@RunWith(RobolectricTestRunner::class)
class RandomMainActivityTest {
    private lateinit var gateway: GatewayStandIn

    @Before
    fun setUp() {
        gateway = AppRun.gateway()
        AppRun.login(AppRun.TEACHER)
        gateway.answer("university/findTeachUniversityList", "[{\"id\":1,\"name\":\"North College\"},{\"id\":2,\"name\":\"South College\"}]")
    }

    @After
    fun tearDown() = gateway.stop()

    private fun row(list: RecyclerView, pos: Int): View {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST))
        list.layout(0, 0, 1080, list.measuredHeight)
        return list.findViewHolderForAdapterPosition(pos)!!.itemView
    }

    private fun text(view: View, id: Int) = view.findViewById<TextView>(id).text.toString()

    @Test
    fun teacherDrawsAStudentInTheCurrentLesson() {
        gateway.answer("classroomInteraction/getCurrentCourseByUniversityId", LESSON)
        gateway.answer("classroomInteraction/pageItemRecord", "{\"total\":2,\"list\":[" +
            "{\"id\":71,\"classroomInteractionCourseId\":31,\"createTime\":1765000000000,\"type\":1}," +
            "{\"id\":72,\"classroomInteractionCourseId\":31,\"createTime\":1765000600000,\"type\":1}]}")
        gateway.answer("ask/getAsk/31", "[]")
        gateway.answer("ask/startAsk/1", "true")
        val random = AppRun.tile(AppRun.home(), 60) as FragmentActivity
        assertEquals("universityId=1", gateway.await("classroomInteraction/getCurrentCourseByUniversityId").query)
        val pick = AppRun.fragments(random).filterIsInstance<InteractiveFragment>().single().requireView()
        val records = pick.findViewById<RecyclerView>(R.id.rvRecord)
        AppRun.runUntil("the lesson's records") { records.adapter?.itemCount == 2 }
        assertEquals("Algebra", text(pick, R.id.tvName))
        assertEquals("pageNo=1&universityId=1&pageSize=1000&classroomInteractionCourseId=31", gateway.await("classroomInteraction/pageItemRecord").query)

        val number = pick.findViewById<EditText>(R.id.edtNum)
        number.setText("")
        pick.findViewById<View>(R.id.rlDo).performClick()
        assertEquals("尚未输入抽取人数", AppRun.toast())
        number.setText("1")
        pick.findViewById<View>(R.id.rlDo).performClick()
        val drawn = gateway.await("ask/startAsk/1", timeoutMs = 15_000).body
        val popup = AppRun.window(R.id.rlAnim)!!
        AppRun.runUntil("the wheel stopped") { popup.findViewById<View>(R.id.rlAnim).visibility == View.GONE }
        val students = popup.findViewById<RecyclerView>(R.id.rvList)
        val name = text(row(students, 0), R.id.tvTab1)
        assertEquals(1, students.adapter!!.itemCount)
        assertEquals(mapOf("Student One" to "[101]", "Student Two" to "[102]", "Student Three" to "[103]")[name], drawn)
    }

    @Test
    fun teacherReviewsAPastLessonsInteractions() {
        gateway.answer("classroomInteraction/getCurrentCourseByUniversityId", "null")
        gateway.answer("classroomInteraction/pageForApp", "{\"total\":2,\"list\":[" +
            "{\"id\":31,\"courseName\":\"Algebra\",\"className\":\"Class A\",\"dayWeek\":2,\"timeDay\":1,\"times\":\"1-2\",\"weekNumber\":3,\"interactionTimes\":2}," +
            "{\"id\":32,\"courseName\":\"Geometry\",\"className\":\"Class B\",\"dayWeek\":4,\"timeDay\":3,\"times\":\"5-6\",\"weekNumber\":3,\"interactionTimes\":1}]}")
        gateway.answer("classroomInteraction/pageItemRecord", "{\"total\":2,\"list\":[" +
            "{\"id\":73,\"classroomInteractionCourseId\":32,\"createTime\":1765000000000,\"type\":1}," +
            "{\"id\":74,\"classroomInteractionCourseId\":32,\"createTime\":1765000600000,\"type\":1}]}")
        gateway.answer("ask/listAskStudent", "{\"total\":2,\"list\":[{\"id\":101,\"name\":\"Student One\"},{\"id\":103,\"name\":\"Student Three\"}]}")
        val random = AppRun.tile(AppRun.home(), 60) as FragmentActivity
        AppRun.runUntil("the records tab") { AppRun.fragments(random).any { it is InteractiveRecordFragment && it.view != null } }
        random.findViewById<RadioButton>(R.id.rbTab2).performClick()
        assertEquals("pageNo=1&pageSize=10&universityId=1", gateway.await("classroomInteraction/pageForApp").query)
        val lessons = AppRun.fragments(random).filterIsInstance<InteractiveRecordFragment>().single().requireView().findViewById<RecyclerView>(R.id.rvList)
        AppRun.runUntil("the lessons") { lessons.adapter?.itemCount == 2 }
        assertEquals("Geometry", text(row(lessons, 1), R.id.tvName))
        row(lessons, 1).performClick()
        val details = AppRun.next(random)
        assertEquals("pageNo=1&pageSize=1000&classroomInteractionCourseId=32", gateway.await("classroomInteraction/pageItemRecord").query)
        val records = details.findViewById<RecyclerView>(R.id.rvRecord)
        AppRun.runUntil("the lesson's interactions") { records.adapter?.itemCount == 2 }
        row(records, 0).findViewById<View>(R.id.tvTab3).performClick()
        assertEquals("pageNo=1&pageSize=1000&classroomInteractionItemId=73", gateway.await("ask/listAskStudent").query)
        AppRun.runUntil("the students who answered") { AppRun.window(R.id.rvStus)?.findViewById<RecyclerView>(R.id.rvStus)?.adapter?.itemCount == 2 }
        assertEquals("Student Three", text(row(AppRun.window(R.id.rvStus)!!.findViewById(R.id.rvStus), 1), R.id.tvTab1))
    }

    /** A school picked while the records tab shows: back on the draw tab, the new school's lesson is asked for. */
    @Test
    fun schoolPickedOnTheRecordsTabReloadsTheDrawTab() {
        gateway.answer("classroomInteraction/getCurrentCourseByUniversityId", "null")
        gateway.answer("classroomInteraction/pageForApp", "{\"total\":0,\"list\":[]}")
        val random = AppRun.tile(AppRun.home(), 60) as FragmentActivity
        assertEquals("universityId=1", gateway.await("classroomInteraction/getCurrentCourseByUniversityId").query)
        AppRun.runUntil("the records tab") { AppRun.fragments(random).any { it is InteractiveRecordFragment && it.view != null } }
        random.findViewById<RadioButton>(R.id.rbTab2).performClick()
        val root = random.findViewById<android.view.ViewGroup>(android.R.id.content).getChildAt(0) as android.view.ViewGroup
        root.getChildAt(root.childCount - 1).findViewById<View>(R.id.tvSelect).performClick()   // the screen's school picker, below the pager
        org.robolectric.Shadows.shadowOf(AppRun.app).latestPopupWindow.contentView.findViewById<android.widget.ListView>(R.id.lvList).performItemClick(null, 1, 1)
        random.findViewById<RadioButton>(R.id.rbTab1).performClick()
        AppRun.runUntil("the second school's lesson") { gateway.requests.any { it.path == "classroomInteraction/getCurrentCourseByUniversityId" && it.query == "universityId=2" } }
        assertEquals(1, gateway.requests.count { it.path == "classroomInteraction/getCurrentCourseByUniversityId" && it.query == "universityId=1" })
    }

    companion object {
        const val LESSON = "{\"id\":31,\"courseName\":\"Algebra\",\"className\":\"Class A\",\"courseOfflineId\":41,\"dayWeek\":2,\"timeDay\":1,\"times\":\"1-2\"," +
            "\"weekNumber\":3,\"startTime\":1765000000000,\"endTime\":4102444800000,\"studentList\":[" +
            "{\"id\":101,\"name\":\"Student One\"},{\"id\":102,\"name\":\"Student Two\"},{\"id\":103,\"name\":\"Student Three\"}]}"
    }
}
