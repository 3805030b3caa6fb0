package com.norroza.online.edu.view.activity.discipline

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.norroza.online.edu.AppRun
import com.norroza.online.edu.AppRun.await
import com.norroza.online.edu.R
import com.norroza.online.edu.view.fragment.change_class.NoticeOSFragment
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

/** A counsellor handles a discipline or behaviour notice from the message centre (category 9). */
@RunWith(RobolectricTestRunner::class)
class WriteDisciplineActivityTest {
    private lateinit var gateway: GatewayStandIn

    @Before
    fun setUp() {
        gateway = AppRun.gateway()
    }

    @After
    fun tearDown() = gateway.stop()

    /** Opens the message centre, its category 9 and taps notice [pos]; the screen the notice opens. */
    private fun openNotice(notices: String, pos: Int): FragmentActivity {
        gateway.answer("message/instationCount", "{\"instationCount\":2,\"instationMsgTypeCountRespList\":[{\"type\":9,\"count\":2}]}")
        gateway.answer("message/messageList", "{\"hasNextPage\":false,\"list\":$notices}")
        AppRun.login(AppRun.INSTRUCTOR)
        val home = AppRun.home()
        home.findViewById<TextView>(R.id.tvNotice).performClick()
        val centre = AppRun.next(home)
        val categories = centre.findViewById<RecyclerView>(R.id.rvList)
        AppRun.runUntil("the category") { categories.adapter?.itemCount == 1 }
        row(categories, 0).findViewById<View>(R.id.rlItem).performClick()
        val list = AppRun.next(centre) as FragmentActivity
        assertEquals("type=9&pageNum=1", gateway.await("message/messageList").query)
        val page = AppRun.fragments(list).filterIsInstance<NoticeOSFragment>().single()
        var rows: RecyclerView? = null
        AppRun.runUntil("the notices") { rows = page.view?.findViewById(R.id.rvWrongBook); rows?.adapter?.itemCount == 2 }
        row(rows!!, pos).performClick()
        return AppRun.next(list) as FragmentActivity
    }

    private fun notice(id: Int, type: Int, record: Int) = "{\"id\":$id,\"type\":9,\"state\":0,\"content\":\"id has a record to handle\",\"pushTime\":1700000000000," +
        "\"contentData\":\"{\\\"id\\\":{\\\"id\\\":$record,\\\"messageType\\\":$type,\\\"type\\\":0,\\\"name\\\":\\\"Li Lei\\\"," +
        "\\\"classInfo\\\":\\\"{\\\\\\\"id\\\\\\\":14,\\\\\\\"name\\\\\\\":\\\\\\\"Class A\\\\\\\",\\\\\\\"universityId\\\\\\\":1}\\\"}}\"}"

    @Test
    fun disciplineNoticeOpensTheRecordToHandle() {
        gateway.answer("classroomDisciplines/getDetail", "{\"id\":81,\"userId\":70,\"studentName\":\"Li Lei\",\"type\":2,\"state\":0,\"createTime\":\"1764583200000\"," +
            "\"violateTime\":\"2026-12-01 09:30:00\",\"violatePlot\":\"Sleeping\",\"descr\":\"Slept in class\",\"handlingOpinions\":\"Talk\",\"reportName\":\"Teacher One\",\"course\":\"Maths\"}")
        gateway.answer("classroomDisciplines/handle", "null")
        val write = openNotice("[${notice(401, 13, 81)},${notice(402, 13, 82)}]", 0) as WriteDisciplineActivity
        assertTrue(write.intent.getBooleanExtra("isInstructor", false))
        assertEquals(81L, write.intent.getLongExtra("id", -1))
        AppRun.runUntil("the record") { write.findViewById<LinearLayout>(R.id.llContent).childCount > 0 }
        write.findViewById<View>(R.id.rlRes).performClick()
        row(shadowOf(AppRun.app).latestPopupWindow.contentView.findViewById(R.id.rv_pop_list_title), 0).performClick()
        write.findViewById<View>(R.id.btnSubmit).performClick()
        val handled = JSONObject(gateway.await("classroomDisciplines/handle").body)
        assertEquals(81, handled.getInt("id"))
    }

    @Test
    fun behaviourNoticeOpensTheViolationToHandle() {
        gateway.answer("president/messageViewing/502", "{\"checkId\":31,\"studentName\":\"Li Lei\",\"disciplineName\":\"Late\",\"disciplinaryInfo\":\"Came at 9\"," +
            "\"commitTime\":1700000000000,\"processStatus\":0}")
        gateway.answer("president/instructorCheckDelete", "\"1\"")
        gateway.answer("president/instructorToProcess", "null")
        val write = openNotice("[${notice(501, 14, 91)},${notice(502, 14, 92)}]", 1) as WriteBehaviorActivity
        assertEquals(502L, write.intent.getLongExtra("id", -1))
        AppRun.runUntil("the violation") { write.findViewById<LinearLayout>(R.id.llContent).childCount > 0 }
        write.findViewById<View>(R.id.btnSubmit).performClick()
        assertEquals(write.getString(R.string.请选择处理方式), toast())
        write.findViewById<View>(R.id.rlRes).performClick()
        row(shadowOf(AppRun.app).latestPopupWindow.contentView.findViewById(R.id.rv_pop_list_title), 0).performClick()
        write.findViewById<View>(R.id.btnSubmit).performClick()
        val done = JSONObject(gateway.await("president/instructorToProcess").body)
        assertEquals(31, done.getInt("checkId"))
        AppRun.runUntil("the handled toast") { toast() == write.getString(R.string.处理成功) }
    }

    private fun toast() = (ShadowToast.getLatestToast()?.view as? TextView)?.text?.toString()

    private fun row(list: RecyclerView, pos: Int): View {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST))
        list.layout(0, 0, 1080, list.measuredHeight)
        return list.findViewHolderForAdapterPosition(pos)!!.itemView
    }
}
