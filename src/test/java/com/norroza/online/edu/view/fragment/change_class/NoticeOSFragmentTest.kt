package com.norroza.online.edu.view.fragment.change_class

import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.norroza.online.edu.AppRun
import com.norroza.online.edu.AppRun.await
import com.norroza.online.edu.R
import com.norroza.online.edu.view.activity.change_class.ChangeClassDetailActivity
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

/** J10.14, J10.15: a counsellor opens the system notices; a change-class request opens its detail and is approved. */
@RunWith(RobolectricTestRunner::class)
class NoticeOSFragmentTest {
    private lateinit var gateway: GatewayStandIn

    @Before
    fun setUp() {
        gateway = AppRun.gateway()
    }

    @After
    fun tearDown() = gateway.stop()

    private fun rows(list: RecyclerView): List<View> {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST))
        list.layout(0, 0, 1080, list.measuredHeight)
        return (0 until list.childCount).map { list.getChildAt(it) }
    }

    private fun detail(status: Int) = "{\"id\":72,\"username\":\"Student One\",\"checkStatus\":1,\"beforeCheckStatus\":$status,\"beforeUserId\":9," +
        "\"beforeClassInfo\":{\"name\":\"Class A\"},\"afterClassInfo\":{\"name\":\"Class C\"}}"

    @Test
    fun counsellorApprovesAChangeClassRequestFromItsNotice() {
        gateway.answer("message/instationCount", "{\"instationCount\":2,\"instationMsgTypeCountRespList\":[{\"type\":9,\"count\":2}]}")
        gateway.answer("message/messageList", "{\"hasNextPage\":false,\"list\":[" +
            "{\"id\":81,\"type\":9,\"state\":0,\"pushTime\":1700000000000,\"content\":\"id asks to change class\"," +
            "\"contentData\":\"{\\\"id\\\":{\\\"id\\\":72,\\\"messageType\\\":1,\\\"name\\\":\\\"Student One\\\",\\\"studentName\\\":\\\"Student One\\\"}}\"}," +
            "{\"id\":82,\"type\":9,\"state\":1,\"pushTime\":1700000100000,\"content\":\"id was approved\"," +
            "\"contentData\":\"{\\\"id\\\":{\\\"id\\\":70,\\\"messageType\\\":3,\\\"name\\\":\\\"Student Two\\\"}}\"}]}")
        gateway.answer("message/read-message", "null")
        gateway.answer("class-change/72", detail(1))
        AppRun.login(AppRun.INSTRUCTOR)
        val home = AppRun.home()
        home.findViewById<TextView>(R.id.tvNotice).performClick()
        val centre = AppRun.next(home)
        val categories = centre.findViewById<RecyclerView>(R.id.rvList)
        AppRun.runUntil("the categories") { categories.adapter?.itemCount ?: 0 > 0 }
        rows(categories).first { it.findViewById<TextView>(R.id.tvPoint).text.toString() == "2" }.findViewById<View>(R.id.rlItem).performClick()
        val notices = AppRun.next(centre) as FragmentActivity
        assertEquals("type=9&pageNum=1", gateway.await("message/messageList").query)
        val page = AppRun.fragments(notices).filterIsInstance<NoticeOSFragment>().single()
        val list = page.requireView().findViewById<RecyclerView>(R.id.rvWrongBook)
        AppRun.runUntil("the system notices") { list.adapter?.itemCount == 2 }
        val shown = rows(list)
        assertEquals("Student One asks to change class", shown[0].findViewById<TextView>(R.id.tvTitle).text.toString())
        assertEquals("Student Two was approved", shown[1].findViewById<TextView>(R.id.tvTitle).text.toString())

        shown[0].performClick()
        val detail = AppRun.next(notices) as FragmentActivity
        assertTrue(detail is ChangeClassDetailActivity)
        assertEquals(81, JSONObject(gateway.await("message/read-message").body).getInt("messageId"))
        gateway.await("class-change/72")
        AppRun.runUntil("the application") { detail.findViewById<TextView>(R.id.tvIn).text.toString() == "Class C" }
        assertEquals(View.VISIBLE, detail.findViewById<View>(R.id.llBottom).visibility)

        gateway.answer("class-change/72", detail(2))
        detail.findViewById<View>(R.id.btnAgree).performClick()
        AppRun.runUntil("the confirmation") { detail.supportFragmentManager.fragments.any { it is MessageDialog } }
        (detail.supportFragmentManager.fragments.first { it is MessageDialog } as MessageDialog).dialog!!.findViewById<View>(R.id.btn_confirm).performClick()
        AppRun.runUntil("the approval") { gateway.requests.any { it.method == "PUT" } }
        val put = gateway.requests.first { it.method == "PUT" }
        assertEquals("class-change/72", put.path)
        assertEquals(2, JSONObject(put.body).getInt("passed"))
        AppRun.runUntil("the updated detail") { detail.findViewById<View>(R.id.llBottom).visibility == View.GONE }
    }
}
