package com.norroza.online.edu.view.fragment.join_class

import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.norroza.online.edu.AppRun
import com.norroza.online.edu.AppRun.await
import com.norroza.online.edu.R
import com.norroza.online.edu.view.activity.join_class.TApproveJoinClassActivity
import gateway.GatewayStandIn
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** A counsellor opens the class notices from the message centre; a join request opens its approval and is marked read. */
@RunWith(RobolectricTestRunner::class)
class NoticeClassFragmentTest {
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

    @Test
    fun joinRequestNoticeOpensItsApprovalAndIsMarkedRead() {
        gateway.answer("message/instationCount", "{\"instationCount\":2,\"instationMsgTypeCountRespList\":[{\"type\":13,\"count\":2}]}")
        gateway.answer("message/messageList", "{\"hasNextPage\":false,\"list\":[" +
            "{\"id\":61,\"type\":13,\"state\":0,\"pushTime\":1700000000000,\"content\":\"id asks to join\"," +
            "\"contentData\":\"{\\\"id\\\":{\\\"messageType\\\":3,\\\"studentJoinClassApplyId\\\":52,\\\"userName\\\":\\\"Bob\\\",\\\"className\\\":\\\"Class A\\\"}}\"}," +
            "{\"id\":62,\"type\":13,\"state\":1,\"pushTime\":1700000100000,\"content\":\"id was approved\"," +
            "\"contentData\":\"{\\\"id\\\":{\\\"messageType\\\":4,\\\"name\\\":\\\"Amy\\\"}}\"}]}")
        gateway.answer("message/read-message", "null")
        gateway.answer("join-class-apply/detail", "{\"id\":52,\"userId\":22,\"userName\":\"Bob\",\"approvalStatus\":1,\"classesId\":3}")
        AppRun.login(AppRun.INSTRUCTOR)
        val home = AppRun.home()
        home.findViewById<TextView>(R.id.tvNotice).performClick()
        val centre = AppRun.next(home)
        val categories = centre.findViewById<RecyclerView>(R.id.rvList)
        AppRun.runUntil("the categories") { categories.adapter?.itemCount ?: 0 > 0 }
        rows(categories).first { it.findViewById<TextView>(R.id.tvPoint).text.toString() == "2" }.findViewById<View>(R.id.rlItem).performClick()
        val notices = AppRun.next(centre) as FragmentActivity
        assertEquals(13, notices.intent.getIntExtra("type", 0))
        assertEquals("type=13&pageNum=1", gateway.await("message/messageList").query)
        val page = AppRun.fragments(notices).filterIsInstance<NoticeClassFragment>().single()
        val list = page.requireView().findViewById<RecyclerView>(R.id.rvWrongBook)
        AppRun.runUntil("the class notices") { list.adapter?.itemCount == 2 }
        val shown = rows(list)
        assertEquals(notices.getString(R.string.班级加入), shown[0].findViewById<TextView>(R.id.tvTitle).text.toString())
        assertTrue(shown[0].findViewById<TextView>(R.id.tvContent2).text.toString().contains("Bob"))
        assertEquals("Amy asks to join".replace("asks to join", "was approved"), shown[1].findViewById<TextView>(R.id.tvContent3).text.toString())

        shown[0].performClick()
        val approve = AppRun.next(notices)
        assertTrue(approve is TApproveJoinClassActivity)
        assertEquals(52, approve.intent.extras!!.getInt("id"))
        val read = JSONObject(gateway.await("message/read-message").body)
        assertEquals(61, read.getInt("messageId"))
        assertEquals("id=52", gateway.await("join-class-apply/detail").query)
    }
}
