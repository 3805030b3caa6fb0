package com.norroza.online.edu.view.activity

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.norroza.online.edu.AppRun
import com.norroza.online.edu.AppRun.await
import com.norroza.online.edu.R
import com.norroza.online.edu.view.fragment.sign.NoticeWorkFragment
import gateway.GatewayStandIn
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Message centre (J03.16): the home tab's unread line opens NoticeActivity, whose categories open NoticeListActivity. */
@RunWith(RobolectricTestRunner::class)
class NoticeActivityTest {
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
    fun noticeLineOpensCategoriesInTheAppsOrderAndACategoryOpensItsList() {
        gateway.answer("message/instationCount", "{\"instationCount\":5,\"instationMsgTypeCountRespList\":[" +
            "{\"type\":2,\"count\":3,\"lastMessageDTO\":{\"content\":\"New homework\",\"pushTime\":1700000000000}}," +
            "{\"type\":4,\"count\":1},{\"type\":8,\"count\":2}]}")
        gateway.answer("message/messageList", "{\"hasNextPage\":false,\"list\":[" +
            "{\"id\":1,\"type\":2,\"content\":\"Homework one is out\",\"pushTime\":1700000000000}," +
            "{\"id\":2,\"type\":2,\"content\":\"Homework two is out\",\"pushTime\":1700000100000}]}")
        AppRun.login(AppRun.STUDENT)
        val home = AppRun.home()
        home.findViewById<TextView>(R.id.tvNotice).performClick()
        val notices = AppRun.next(home)
        val list = notices.findViewById<RecyclerView>(R.id.rvList)
        AppRun.runUntil("the categories") { list.adapter?.itemCount == 2 }
        val shown = rows(list)
        // sign-in before homework as the app orders them; the review type (4) is dropped
        assertEquals(listOf(notices.getString(R.string.签到), notices.getString(R.string.作业)),
            shown.map { it.findViewById<TextView>(R.id.tvType).text.toString() })
        assertEquals("New homework", shown[1].findViewById<TextView>(R.id.tvContent).text.toString())
        assertEquals("3", shown[1].findViewById<TextView>(R.id.tvPoint).text.toString())

        shown[1].findViewById<View>(R.id.rlItem).performClick()
        val homework = AppRun.next(notices)
        assertEquals(2, homework.intent.getIntExtra("type", 0))
        assertEquals("type=2&pageNum=1", gateway.await("message/messageList").query)
        val page = AppRun.fragments(homework as androidx.fragment.app.FragmentActivity).filterIsInstance<NoticeWorkFragment>().single()
        AppRun.runUntil("the homework notices") { page.view?.findViewById<RecyclerView>(R.id.rvWrongBook)?.adapter?.itemCount == 2 }
    }

    @Test
    fun failedCountStillListsEveryCategoryOfTheRole() {
        gateway.answer("message/instationCount", "null", code = 500, msg = "busy")
        AppRun.login(AppRun.TEACHER)
        val home = AppRun.home()
        home.findViewById<TextView>(R.id.tvNotice).performClick()
        val notices = AppRun.next(home)
        val list = notices.findViewById<RecyclerView>(R.id.rvList)
        // teachers get the assessment category (12) as well: 13 rows, none with a count
        AppRun.runUntil("the local categories") { list.adapter?.itemCount == 13 }
        assertTrue(rows(list).none { it.findViewById<TextView>(R.id.tvPoint).visibility == View.VISIBLE })
    }
}
