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
}
