package com.norroza.online.edu.view.activity.train_live

import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.norroza.online.edu.AppRun
import com.norroza.online.edu.AppRun.await
import com.norroza.online.edu.R
import com.norroza.online.edu.view.fragment.live.LiveChatFragment
import com.norroza.online.edu.view.fragment.live.LiveFilesFragment
import com.norroza.online.edu.view.fragment.live.LivePlayBackFragment
import gateway.GatewayStandIn
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** Live classes: the rooms from the home tile, a password room entered, the live page with chat, files and intro; a past class: playbacks and files. */
@RunWith(RobolectricTestRunner::class)
@Config(instrumentedPackages = ["com.norroza.online.edu.view.activity.train_live", "com.norroza.online.edu.view.fragment.live", "com.alibaba.dingpaas"])
class LiveRoomsActivityTest {
    private lateinit var gateway: GatewayStandIn

    @Before
    fun setUp() {
        gateway = AppRun.gateway()
        AppRun.login(AppRun.STUDENT)
    }

    @After
    fun tearDown() = gateway.stop()

    private fun toast() = (ShadowToast.getLatestToast().view as TextView).text.toString()

    @Test
    fun studentEntersAPasswordRoomAndSeesTheLivePage() {
        val start = System.currentTimeMillis() / 1000 - 600
        gateway.answer("object/queryLiveListByUserId", "{\"total\":2,\"list\":[" +
            "{\"liveCourseId\":\"LC1\",\"liveRoomCode\":\"R1\",\"chatRoomCode\":\"C1\",\"liveTitle\":\"Fire drill\",\"liveState\":2,\"roomType\":2,\"startTime\":$start,\"duration\":3600,\"userName\":\"Mr Oh\"}," +
            "{\"liveCourseId\":\"LC2\",\"liveRoomCode\":\"R2\",\"chatRoomCode\":\"C2\",\"liveTitle\":\"CPR\",\"liveState\":3,\"roomType\":1,\"startTime\":$start,\"duration\":1800,\"userName\":\"Dr Cho\"}]}")
        gateway.answer("object/queryUserWatchRight", "true")
        gateway.answer("chat/queryBlacklistToRoomUser", "true")
        gateway.answer("chat/checkUserHasVerify", "null")
        gateway.answer("live/course/verifyPassword", "true")
        gateway.answer("live/course/LC1", "{\"id\":1,\"liveTitle\":\"Fire drill\",\"liveState\":2,\"roomType\":2,\"chatRoomCode\":\"C1\",\"introduction\":\"Bring a towel\"," +
            "\"liveFileDTOS\":[{\"id\":1},{\"id\":2}],\"liveInfo\":{\"liveRoomCode\":\"R1\",\"userId\":5,\"liveStatus\":1}}")
        gateway.answer("getLiveConfigInfo", "{\"appId\":\"app\",\"key\":\"k\",\"longLinkAddr\":\"ws://x\",\"mediaHost\":\"http://m\"}")

        val rooms = AppRun.tile(AppRun.home(), 55)
        val list = rooms.findViewById<RecyclerView>(R.id.rvList)
        AppRun.runUntil("the rooms") { list.adapter?.itemCount == 2 }
        assertTrue(gateway.requests.first { it.path == "object/queryLiveListByUserId" }.body.contains("liveState"))
        list.measure(0, 0); list.layout(0, 0, 1080, 2000)
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        assertEquals("liveCourseId=R1&roomType=2", gateway.await("object/queryUserWatchRight").query)
        assertEquals("roomId=C1&userId=7", gateway.await("chat/queryBlacklistToRoomUser").query)
        assertEquals("liveCourseId=LC1", gateway.await("chat/checkUserHasVerify").query)

        // a short password is refused before anything is sent
        AppRun.runUntil("the password box") { shadowOf(AppRun.app).latestPopupWindow?.isShowing == true }
        val box = shadowOf(AppRun.app).latestPopupWindow.contentView
        box.findViewById<EditText>(R.id.edtInput).setText("123")
        box.findViewById<View>(R.id.tvEnsure).performClick()
        assertEquals(rooms.getString(R.string.请输入6位房间密码), toast())
        box.findViewById<EditText>(R.id.edtInput).setText("123456")
        box.findViewById<View>(R.id.tvEnsure).performClick()
        assertEquals("liveCourseId=LC1&liveRoomPassword=123456", gateway.await("live/course/verifyPassword").query)
        assertEquals(1, gateway.requests.count { it.path == "live/course/verifyPassword" })

        val live = AppRun.next(rooms) as FragmentActivity
        gateway.await("getLiveConfigInfo")
        val pager = live.findViewById<ViewPager>(R.id.vpPager)
        AppRun.runUntil("the live tabs") { pager.adapter?.count == 3 }
        assertEquals(live.getString(R.string.直播等待中), live.findViewById<TextView>(R.id.tvNotice).text.toString())
        assertEquals(1, AppRun.fragments(live).filterIsInstance<LiveChatFragment>().size)
    }

    @Test
    fun studentWatchesAPlaybackAndOpensALiveFile() {
        val start = System.currentTimeMillis() / 1000 - 86400
        gateway.answer("object/queryLiveListByUserId", "{\"total\":1,\"list\":[" +
            "{\"liveCourseId\":\"LC2\",\"liveRoomCode\":\"R2\",\"chatRoomCode\":\"C2\",\"liveTitle\":\"CPR\",\"liveState\":3,\"roomType\":1,\"startTime\":$start,\"duration\":1800,\"userName\":\"Dr Cho\"}]}")
        gateway.answer("object/queryUserWatchRight", "true")
        gateway.answer("chat/queryBlacklistToRoomUser", "true")
        gateway.answer("live/course/LC2", "{\"id\":2,\"liveTitle\":\"CPR\",\"liveState\":3,\"roomType\":1,\"chatRoomCode\":\"C2\",\"introduction\":\"Hands only\"," +
            "\"liveFileDTOS\":[{\"id\":1,\"name\":\"Steps.pdf\",\"url\":\"http://files/steps.pdf\"},{\"id\":2,\"name\":\"Chart.docx\",\"url\":\"http://files/chart.docx\"}]}")
        gateway.answer("getLiveConfigInfo", "{\"appId\":\"app\"}")
        gateway.answer("live/course/queryLivePlayBackByLiveCourseIdAndPage", "{\"total\":2,\"list\":[{\"id\":1,\"title\":\"Part 1\",\"videoId\":\"v-1\"},{\"id\":2,\"title\":\"Part 2\",\"videoId\":\"v-2\"}]}")
        gateway.answer("log/insertLiveObjectLog", "true")
        gateway.answer("vodSts/token", "{\"accessKeyId\":\"ak\",\"accessKeySecret\":\"sk\",\"securityToken\":\"st\"}")

        val rooms = AppRun.tile(AppRun.home(), 55)
        val list = rooms.findViewById<RecyclerView>(R.id.rvList)
        AppRun.runUntil("the rooms") { list.adapter?.itemCount == 1 }
        list.measure(0, 0); list.layout(0, 0, 1080, 2000)
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val live = AppRun.next(rooms) as FragmentActivity
        assertEquals("pageNum=1&pageSize=10&liveCourseId=LC2", gateway.await("live/course/queryLivePlayBackByLiveCourseIdAndPage").query)
        assertTrue(gateway.await("log/insertLiveObjectLog").body.contains("\"terminal\":\"2\""))
        val back = AppRun.fragments(live).filterIsInstance<LivePlayBackFragment>().single().requireView().findViewById<RecyclerView>(R.id.rvWrongBook)
        AppRun.runUntil("the playbacks") { back.adapter?.itemCount == 2 }
        back.measure(0, 0); back.layout(0, 0, 1080, 2000)
        back.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        gateway.await("vodSts/token")

        val files = AppRun.fragments(live).filterIsInstance<LiveFilesFragment>().single().requireView().findViewById<RecyclerView>(R.id.rvWrongBook)
        files.measure(0, 0); files.layout(0, 0, 1080, 2000)
        assertEquals(2, files.adapter!!.itemCount)
        files.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val web = AppRun.next(live)
        assertEquals("https://view.officeapps.live.com/op/view.aspx?src=http://files/steps.pdf", web.intent.getStringExtra("url"))
        assertEquals("Steps.pdf", web.intent.getStringExtra("name"))
    }
}
