package com.norroza.online.edu.view.fragment.live

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.norroza.online.edu.AppRun
import com.norroza.online.edu.AppRun.await
import com.norroza.online.edu.R
import com.norroza.online.edu.view.activity.NoticeActivity
import com.norroza.online.edu.view.activity.train_live.LiveRoomsActivity
import com.norroza.online.edu.view.fragment.home.HomeFragment_v2
import gateway.GatewayStandIn
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Live-class notices: message centre, the live notices list, one notice opens the live rooms and is marked read. */
@RunWith(RobolectricTestRunner::class)
class NoticeLiveFragmentTest {
    private lateinit var gateway: GatewayStandIn

    @Before
    fun setUp() {
        gateway = AppRun.gateway()
        AppRun.login(AppRun.STUDENT)
    }

    @After
    fun tearDown() = gateway.stop()

    @Test
    fun liveNoticeOpensTheLiveRoomsAndIsMarkedRead() {
        gateway.answer("message/instationCount", "{\"instationMsgTypeCountRespList\":[{\"type\":14,\"count\":2},{\"type\":1,\"count\":0}]}")
        gateway.answer("message/messageList", "{\"hasNextPage\":false,\"list\":[" +
            "{\"id\":801,\"type\":14,\"state\":0,\"content\":\"Fire drill starts at 9\",\"contentData\":\"{}\",\"pushTime\":1700000000000}," +
            "{\"id\":802,\"type\":14,\"state\":1,\"content\":\"CPR playback is ready\",\"contentData\":\"{}\",\"pushTime\":1700000100000}]}")
        gateway.answer("message/read-message", "true")
        gateway.answer("object/queryLiveListByUserId", "{\"total\":0,\"list\":[]}")
        val home = AppRun.home()
        AppRun.runUntil("the home tab") { AppRun.fragments(home).any { it is HomeFragment_v2 && it.view != null } }
        AppRun.fragments(home).filterIsInstance<HomeFragment_v2>().single().requireView().findViewById<TextView>(R.id.tvNotice).performClick()
        val centre = AppRun.next(home) as NoticeActivity
        gateway.await("message/instationCount")
        val kinds = centre.findViewById<RecyclerView>(R.id.rvList)
        val sorted = NoticeActivity::class.java.getDeclaredField("sortNotices").apply { isAccessible = true }.get(centre) as List<*>
        AppRun.runUntil("the notice kinds") { kinds.adapter?.itemCount == sorted.size && sorted.isNotEmpty() }
        val live = sorted.indexOfFirst { (it as com.norroza.online.edu.api.bean.response.RedPoint.InstationMsgTypeCountRespListBean).type == 14 }
        kinds.measure(0, 0); kinds.layout(0, 0, 1080, 4000)
        kinds.findViewHolderForAdapterPosition(live)!!.itemView.findViewById<android.view.View>(R.id.rlItem).performClick()

        val notices = AppRun.next(centre)
        assertEquals("type=14&pageNum=1", gateway.await("message/messageList").query)
        val list = notices.findViewById<RecyclerView>(R.id.rvWrongBook)
        AppRun.runUntil("the live notices") { list.adapter?.itemCount == 2 }
        list.measure(0, 0); list.layout(0, 0, 1080, 2000)
        assertEquals("CPR playback is ready", list.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<TextView>(R.id.tvContent2).text.toString())
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        assertTrue(AppRun.next(notices) is LiveRoomsActivity)
        assertEquals("{\"messageId\":801,\"messageType\":14,\"readType\":\"2\"}", gateway.await("message/read-message").body)
    }
}
