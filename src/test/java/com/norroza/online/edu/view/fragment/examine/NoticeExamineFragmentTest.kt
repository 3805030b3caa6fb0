package com.norroza.online.edu.view.fragment.examine

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.norroza.online.edu.AppRun
import com.norroza.online.edu.AppRun.await
import com.norroza.online.edu.R
import com.norroza.online.edu.view.activity.NoticeActivity
import com.norroza.online.edu.view.activity.NoticeListActivity
import com.norroza.online.edu.view.activity.WebActivity
import com.norroza.online.edu.view.activity.examine.ExamineDetailsActivity
import com.norroza.online.edu.view.fragment.home.HomeFragment_v2
import gateway.GatewayStandIn
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Open assessment notices: home notice bell → NoticeActivity → assessment notices (type 12) → NoticeExamineFragment. */
@RunWith(RobolectricTestRunner::class)
class NoticeExamineFragmentTest {
    private lateinit var gateway: GatewayStandIn

    private fun notice(id: Int, inner: String) = "{\"id\":$id,\"type\":12,\"state\":0,\"content\":\"Assessment $id starts\",\"pushTime\":1710000000000," +
        "\"contentData\":" + JSONObject.quote(JSONObject().put("id", inner).toString()) + "}"
    private val notices = "{\"hasNextPage\":false,\"list\":[" +
        notice(93, "{\"messageType\":1,\"assessRuleUrl\":\"https://files.example/rules.docx\"}") + "," +
        notice(91, "{\"messageType\":2,\"assessResultId\":501,\"period\":\"2024 spring\",\"assessContent\":\"Teaching work\"}") + "," +
        notice(94, "{\"messageType\":1}") + "]}"
    private val counts = "{\"instationCount\":3,\"instationMsgTypeCountRespList\":[{\"type\":12,\"count\":3},{\"type\":8,\"count\":1}]}"

    @Before
    fun setUp() {
        gateway = AppRun.gateway()
        AppRun.login(AppRun.TEACHER)
        gateway.answer("message/instationCount", counts)
        gateway.answer("message/messageList", notices)
        gateway.answer("message/read-message", "null")
        gateway.answer("assess-info/detail", "{\"id\":501,\"periodRange\":\"2024-03-01~2024-06-30\",\"difType\":0,\"assessResultResp\":{\"id\":501,\"compositeScore\":86.5},\"assessModuleBaseResp\":[]}")
    }

    @After
    fun tearDown() = gateway.stop()

    private fun rows(root: View, id: Int, count: Int): RecyclerView {
        val rows = root.findViewById<RecyclerView>(id)
        AppRun.runUntil("$count rows") { rows.adapter?.itemCount == count && laidOut(rows).findViewHolderForAdapterPosition(count - 1) != null }
        return rows
    }

    /** Lays [rows] out on a tall page, as a user scrolling it would see every row. */
    private fun laidOut(rows: RecyclerView) = rows.apply {
        measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST))
        layout(0, 0, 1080, measuredHeight)
    }

    private fun row(rows: RecyclerView, pos: Int) = laidOut(rows).findViewHolderForAdapterPosition(pos)!!.itemView

    /** The assessment notices, opened from the home notice bell. */
    private fun openNotices(): Pair<NoticeListActivity, RecyclerView> {
        val home = AppRun.home()
        AppRun.runUntil("the home tab") { AppRun.fragments(home).any { it is HomeFragment_v2 && it.view != null } }
        AppRun.fragments(home).first { it is HomeFragment_v2 }.requireView().findViewById<View>(R.id.tvNotice).performClick()
        val centre = AppRun.next(home) as NoticeActivity
        val kinds = rows(centre.window.decorView, R.id.rvList, 2)
        val assessment = (0..1).first { row(kinds, it).findViewById<TextView>(R.id.tvType).text.toString() == centre.getString(R.string.考核通知) }
        row(kinds, assessment).findViewById<View>(R.id.rlItem).performClick()
        val list = AppRun.next(centre) as NoticeListActivity
        assertEquals(12, list.intent.getIntExtra("type", 0))
        val fragment = AppRun.fragments(list).first { it is NoticeExamineFragment }
        return list to rows(fragment.requireView(), R.id.rvWrongBook, 3)
    }

    @Test
    fun startNoticeOpensTheRulesAndResultNoticeOpensTheResult() {
        val (list, rows) = openNotices()
        assertEquals(list.getString(R.string.考核开始通知), row(rows, 0).findViewById<TextView>(R.id.tvTitle).text.toString())
        assertEquals(list.getString(R.string.考核结果通知), row(rows, 1).findViewById<TextView>(R.id.tvTitle).text.toString())

        row(rows, 0).performClick()
        val web = shadowOf(list).nextStartedActivity
        assertEquals(WebActivity::class.java.name, web.component!!.className)
        assertTrue(web.getStringExtra("url")!!.contains("https://files.example/rules.docx"))
        assertEquals(93, JSONObject(gateway.await("message/read-message").body).getInt("messageId"))
        AppRun.runUntil("the notice marked read") { row(rows, 0).findViewById<View>(R.id.ivNew).visibility == View.GONE }

        row(rows, 1).performClick()
        assertEquals("assessResultId=501", gateway.await("assess-info/detail").query)
        val detail = AppRun.next(list) as ExamineDetailsActivity
        assertEquals(501L, detail.intent.getLongExtra("id", 0))
        AppRun.runUntil("the result") { detail.findViewById<TextView>(R.id.tvTime).text.toString() == "2024-03-01~2024-06-30" }
    }

    @Test
    fun startNoticeWithoutRulesOpensNothing() {
        val (list, rows) = openNotices()
        row(rows, 2).performClick()
        assertEquals(94, JSONObject(gateway.await("message/read-message").body).getInt("messageId"))
        assertNull(shadowOf(list).nextStartedActivity)
        assertTrue(gateway.requests.none { it.path == "assess-info/detail" })
    }
}
