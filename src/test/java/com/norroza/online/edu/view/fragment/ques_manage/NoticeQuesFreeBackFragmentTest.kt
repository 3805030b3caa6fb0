package com.norroza.online.edu.view.fragment.ques_manage

import android.app.Activity
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.norroza.online.edu.AppRun
import com.norroza.online.edu.AppRun.await
import com.norroza.online.edu.R
import com.norroza.online.edu.view.activity.NoticeListActivity
import com.norroza.online.edu.view.activity.president_ques.PQuesDetailsActivity
import com.norroza.online.edu.view.activity.president_ques.UserQuesDetailsActivity
import com.norroza.online.edu.view.activity.ques_manage.QuesDetailsActivity
import com.norroza.online.edu.view.activity.ques_manage.TQuesDetailsActivity
import gateway.GatewayStandIn
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast
import org.robolectric.Shadows.shadowOf
import org.junit.Assert.assertNull
import com.norroza.online.edu.base.MyApplication
import com.norroza.online.edu.widget.MessageDialog
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram
import com.tencent.mm.opensdk.openapi.IWXAPI
import java.lang.reflect.Proxy

/** Issue feedback (home tiles, message centre type 11 notices) and the president mailbox, and the screens they open. */
@RunWith(RobolectricTestRunner::class)
class NoticeQuesFreeBackFragmentTest {
    private lateinit var gateway: GatewayStandIn
    private val now = System.currentTimeMillis()

    @Before
    fun setUp() { gateway = AppRun.gateway() }

    @After
    fun tearDown() = gateway.stop()

    private fun measured(rv: RecyclerView): RecyclerView {
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST))
        rv.layout(0, 0, 1080, 4000)
        return rv
    }

    private fun text(v: View, id: Int) = v.findViewById<TextView>(id).text.toString()

    /** ToastUtils reuses one Toast and swaps its view, so the view holds the latest text. */
    private fun toast() = (ShadowToast.getLatestToast()?.view as? TextView)?.text?.toString()

    /** A type 11 notice whose contentData carries [contentData] (a JSON object text). */
    private fun notice(id: Int, content: String, contentData: String) =
        "{\"id\":$id,\"type\":11,\"state\":0,\"content\":\"$content\",\"pushTime\":$now,\"contentData\":${JSONObject.quote(contentData)}}"

    /** Logs [user] in, opens the message centre, its issue feedback category, and the notice list once it shows [notices]. */
    private fun issueNotices(user: String, vararg notices: String): Pair<FragmentActivity, RecyclerView> {
        gateway.answer("message/instationCount", "{\"instationCount\":2,\"instationMsgTypeCountRespList\":[{\"type\":11,\"count\":2}]}")
        gateway.answer("message/messageList", "{\"hasNextPage\":false,\"list\":[${notices.joinToString(",")}]}")
        AppRun.login(user)
        val home = AppRun.home()
        home.findViewById<TextView>(R.id.tvNotice).performClick()
        val centre = AppRun.next(home)
        val categories = centre.findViewById<RecyclerView>(R.id.rvList)
        AppRun.runUntil("the issue category") { categories.adapter?.itemCount == 1 }
        measured(categories).getChildAt(0).findViewById<View>(R.id.rlItem).performClick()
        val list = AppRun.next(centre) as NoticeListActivity
        assertEquals("type=11&pageNum=1", gateway.await("message/messageList").query)
        val page = AppRun.fragments(list).filterIsInstance<NoticeQuesFreeBackFragment>().single()
        AppRun.runUntil("the notices") { page.view?.findViewById<RecyclerView>(R.id.rvWrongBook)?.adapter?.itemCount == notices.size }
        return list to measured(page.requireView().findViewById(R.id.rvWrongBook))
    }

    private val issue = "{\"id\":91,\"isAnonymity\":1,\"isSolve\":2,\"initiatorUser\":{\"name\":\"Student One\"},\"issueTypeDTO\":{\"id\":5,\"name\":\"Dormitory\",\"labelText\":\"Room number\"}}"

    @Test
    fun studentFollowsAnIssueReplyAndResubmits() {
        val (list, rows) = issueNotices(AppRun.STUDENT,
            notice(1, "Your issue was answered", "{\"messageType\":3,\"issueInfoDTO\":$issue}"),
            notice(2, "President mailbox", "{\"messageType\":4,\"id\":301,\"userName\":\"President One\",\"title\":\"Canteen\"}"))
        val first = rows.findViewHolderForAdapterPosition(0)!!.itemView
        assertTrue(text(first, R.id.tvContent3).contains("Dormitory"))
        gateway.answer("issue/issueIsDelete", "true")
        gateway.answer("issue/issue-detail", "{\"id\":91,\"isAnonymity\":1,\"isSolve\":2,\"issueTypeDTO\":{\"id\":5,\"name\":\"Dormitory\",\"labelText\":\"Room number\"}," +
            "\"initiatorUser\":{\"name\":\"Student One\"},\"solveUser\":{\"name\":\"Counsellor One\"},\"issueContentInfoDTOList\":[" +
            "{\"id\":11,\"issueId\":91,\"issueLabelContent\":\"Room 204\",\"issueDesc\":\"Heating is off\",\"solveFlow\":\"Called the janitor\",\"takeSteps\":\"Repair ordered\",\"solveProgress\":4,\"createTime\":$now,\"issueFileDTOList\":[]}]}")
        first.performClick()
        assertEquals("issueId=91", gateway.await("issue/issueIsDelete").query)
        val details = AppRun.next(list) as QuesDetailsActivity
        assertEquals("issueId=91", gateway.await("issue/issue-detail").query)
        val commit = details.findViewById<TextView>(R.id.commit)
        AppRun.runUntil("the issue") { commit.visibility == View.VISIBLE && commit.text.toString() == details.getString(R.string.再次提交) }
        commit.performClick()
        val again = AppRun.next(details)
        val reason = again.findViewById<TextView>(R.id.edvReason)
        assertEquals("Heating is off", reason.text.toString())
        reason.text = "Heating is still off"
        gateway.answer("issue/studentAddAgainIssue", "null")
        again.findViewById<View>(R.id.commit).performClick()
        val sent = JSONObject(gateway.await("issue/studentAddAgainIssue").body)
        assertEquals(91, sent.getInt("issueId"))
        assertEquals("Heating is still off", sent.getString("issueDesc"))
        assertEquals(5, sent.getInt("issueTypeId"))
        AppRun.runUntil("the answer") { toast() == "重新提交问题成功" }
        val history = AppRun.next(again)
        assertTrue(history.javaClass.simpleName, history.javaClass.simpleName == "QuesHistoryActivity")
    }

    @Test
    fun anIssueWhoseTextHoldsOneHashOrPercentSignOpens() {
        val (list, rows) = issueNotices(AppRun.STUDENT,
            notice(1, "Your issue was answered", "{\"messageType\":3,\"issueInfoDTO\":$issue}"),
            notice(2, "President mailbox", "{\"messageType\":4,\"id\":301,\"userName\":\"President One\",\"title\":\"Canteen\"}"))
        gateway.answer("issue/issueIsDelete", "true")
        gateway.answer("issue/issue-detail", "{\"id\":91,\"isAnonymity\":1,\"isSolve\":2,\"issueTypeDTO\":{\"id\":5,\"name\":\"Dormitory\",\"labelText\":\"Room number\"}," +
            "\"initiatorUser\":{\"name\":\"Student One\"},\"issueContentInfoDTOList\":[" +
            "{\"id\":11,\"issueId\":91,\"issueLabelContent\":\"Room #204\",\"issueDesc\":\"Only 50% of the radiators work\",\"createTime\":$now,\"issueFileDTOList\":[]}]}")
        rows.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val details = AppRun.next(list) as QuesDetailsActivity
        fun texts(v: View): List<String> = if (v is android.view.ViewGroup) (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
            else listOfNotNull((v as? TextView)?.text?.toString())
        AppRun.runUntil("the issue") { "Only 50% of the radiators work" in texts(details.window.decorView) }
        assertTrue("Room #204" in texts(details.window.decorView))
    }

    @Test
    fun counsellorAnswersAnIssue() {
        val (list, rows) = issueNotices(AppRun.INSTRUCTOR,
            notice(3, "A new issue", "{\"messageType\":1,\"issueInfoDTO\":${issue.replace("\"isSolve\":2", "\"isSolve\":0")}}"),
            notice(4, "Another issue", "{\"messageType\":1,\"issueInfoDTO\":${issue.replace("91", "92")}}"))
        assertTrue(text(rows.findViewHolderForAdapterPosition(0)!!.itemView, R.id.tvContent2).contains("Student One"))
        gateway.answer("issue/issueIsDelete", "true")
        gateway.answer("issue/flagMarkRead", "null")
        gateway.answer("issue/issue-detail", "{\"id\":91,\"isAnonymity\":1,\"isSolve\":0,\"issueTypeDTO\":{\"id\":5,\"name\":\"Dormitory\",\"labelText\":\"Room number\"}," +
            "\"initiatorUser\":{\"name\":\"Student One\"},\"issueContentInfoDTOList\":[{\"id\":11,\"issueId\":91,\"issueLabelContent\":\"Room 204\",\"issueDesc\":\"Heating is off\",\"createTime\":$now,\"issueFileDTOList\":[]}]}")
        rows.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val details = AppRun.next(list) as TQuesDetailsActivity
        assertEquals("id=91", gateway.await("issue/flagMarkRead").body)
        val commit = details.findViewById<TextView>(R.id.commit)
        AppRun.runUntil("the issue") { commit.visibility == View.VISIBLE && commit.text.toString() == details.getString(R.string.立即反馈) }
        commit.performClick()
        val answer = AppRun.next(details)
        val send = answer.findViewById<View>(R.id.commit)
        assertTrue(!send.isEnabled)
        answer.findViewById<TextView>(R.id.edvContent).text = "Called the janitor"
        answer.findViewById<TextView>(R.id.edvReason).text = "Repair ordered"
        assertTrue(send.isEnabled)
        gateway.answer("issueContent/immediateFeedback/11", "null")
        send.performClick()
        val r = gateway.await("issueContent/immediateFeedback/11")
        assertEquals("PUT", r.method)
        val sent = JSONObject(r.body)
        assertEquals("Called the janitor", sent.getString("solveFlow"))
        assertEquals("Repair ordered", sent.getString("takeSteps"))
        assertEquals(4, sent.getInt("solveProgress"))
        AppRun.runUntil("the answer") { toast() == "问题反馈成功" }
    }

    private val mailbox = "{\"id\":301,\"title\":\"Canteen\",\"content\":\"Food is cold\",\"state\":0,\"typeName\":\"Catering\",\"plateName\":\"Campus life\"," +
        "\"isAnonymous\":0,\"name\":\"Student One\",\"phone\":\"13812345678\",\"createTime\":${System.currentTimeMillis()},\"backContent\":\"\",\"presidentIssueDetailDTOS\":[]}"

    @Test
    fun presidentRepliesToAMailboxQuestion() {
        val (list, rows) = issueNotices(AppRun.PRESIDENT,
            notice(5, "New mailbox question", "{\"messageType\":4,\"id\":301,\"userName\":\"Student One\",\"title\":\"Canteen\"}"),
            notice(6, "New mailbox question", "{\"messageType\":4,\"id\":302,\"roleType\":2,\"userName\":\"Teacher One\",\"title\":\"Library\"}"))
        assertTrue(text(rows.findViewHolderForAdapterPosition(1)!!.itemView, R.id.tvContent3).contains("Library"))
        gateway.answer("president-issue/queryPresidentIssueDetailById", mailbox)
        rows.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val details = AppRun.next(list) as PQuesDetailsActivity
        assertEquals("id=301", gateway.await("president-issue/queryPresidentIssueDetailById").query)
        val reply = details.findViewById<TextView>(R.id.btnCommit)
        AppRun.runUntil("the question") { reply.visibility == View.VISIBLE && details.findViewById<TextView>(R.id.tvInfo).text.contains("Catering") }
        assertEquals(details.getString(R.string.立即反馈), reply.text.toString())
        reply.performClick()
        val feedback = AppRun.next(details)
        feedback.findViewById<View>(R.id.commit).performClick()
        assertEquals("请输入反馈内容", toast())
        feedback.findViewById<TextView>(R.id.edvContent).text = "Hot meals from Monday"
        gateway.answer("president-issue/feedback", "null")
        feedback.findViewById<View>(R.id.commit).performClick()
        val sent = JSONObject(gateway.await("president-issue/feedback").body)
        assertEquals(301, sent.getInt("id"))
        assertEquals("Hot meals from Monday", sent.getString("backContent"))
        assertEquals(2, sent.getInt("state"))
        AppRun.runUntil("the answer") { toast() == "问题反馈成功" }
    }

    @Test
    fun askerReadsAMailboxReplyAndAppends() {
        val (list, rows) = issueNotices(AppRun.STUDENT,
            notice(7, "Your question was answered", "{\"messageType\":4,\"id\":301,\"roleType\":2,\"userName\":\"President One\",\"title\":\"Canteen\"}"),
            notice(8, "Your question was answered", "{\"messageType\":4,\"id\":303,\"roleType\":2,\"userName\":\"President One\",\"title\":\"Sports hall\"}"))
        gateway.answer("president-issue/queryPresidentIssueDetailById", mailbox.replace("\"backContent\":\"\"", "\"backContent\":\"Hot meals from Monday\",\"state\":1"))
        rows.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val details = AppRun.next(list) as UserQuesDetailsActivity
        val append = details.findViewById<TextView>(R.id.btnCommit)
        AppRun.runUntil("the reply") { details.findViewById<TextView>(R.id.tvInfo).text.isNotEmpty() }
        assertEquals(details.getString(R.string.追加内容), append.text.toString())
        append.performClick()
        val more = AppRun.next(details)
        more.findViewById<View>(R.id.btnCommit).performClick()
        assertEquals("请输入追加内容", toast())
        more.findViewById<TextView>(R.id.edvReason).text = "Still cold on Tuesday"
        gateway.answer("president-issue/submit-continue", "null")
        more.findViewById<View>(R.id.btnCommit).performClick()
        val sent = JSONObject(gateway.await("president-issue/submit-continue").body)
        assertEquals(301, sent.getInt("parentId"))
        assertEquals("Still cold on Tuesday", sent.getString("content"))
        AppRun.runUntil("the answer") { toast() == "问题追加成功" }
    }

    // The issue feedback tiles (16 student, 53 teacher, 29 counsellor) open the WeChat mini program's complaint page.

    private val sentToWeChat = ArrayList<Any?>()

    /** Logs [user] in, records what the app hands WeChat, and clicks home tile [id] (through More if needed). */
    private fun clickTile(user: String, id: Int): FragmentActivity {
        AppRun.login(user)
        val home = AppRun.home()
        // after HomeActivity has set the SDKs up (MyApplication.initSDK makes the real API object)
        MyApplication.getInstance()!!.wxApi = Proxy.newProxyInstance(IWXAPI::class.java.classLoader, arrayOf(IWXAPI::class.java)) { _, m, args ->
            if (m.name == "sendReq") sentToWeChat.add(args[0])
            if (m.returnType == Boolean::class.javaPrimitiveType) true else null
        } as IWXAPI
        AppRun.runUntil("the home menu") { AppRun.tileView(home, 0) != null }
        var screen: FragmentActivity = home
        if (AppRun.tileView(home, id) == null) {
            screen = AppRun.tile(home, 0) as FragmentActivity
            AppRun.runUntil("tile $id in More") { AppRun.tileView(screen, id) != null }
        }
        AppRun.tileView(screen, id)!!.performClick()
        AppRun.runMain(100)
        assertNull(shadowOf(screen).peekNextStartedActivity())
        return screen
    }

    private fun assertComplaintPageOpened() {
        val req = sentToWeChat.single() as WXLaunchMiniProgram.Req
        assertEquals("/pages/complaint/index/index", req.path)
        assertEquals(WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE, req.miniprogramType)
    }

    @Test
    fun studentOpensIssueFeedback() {
        clickTile(AppRun.STUDENT, 16)
        assertComplaintPageOpened()
    }

    @Test
    fun teacherOpensIssueFeedback() {
        clickTile(AppRun.TEACHER, 53)
        assertComplaintPageOpened()
    }

    @Test
    fun studentOfAnotherStatusGetsTheNotice() {
        val screen = clickTile(AppRun.STUDENT.replace("\"studentStatusInformation\":1", "\"studentStatusInformation\":2"), 16)
        assertTrue(sentToWeChat.isEmpty())
        val dialog = AppRun.fragments(screen).filterIsInstance<MessageDialog>().single()
        assertEquals("无法使用该功能", dialog.requireArguments().getString("content"))
    }

    @Test
    fun issueRemovedByTheAdministratorOpensNothing() {
        val (list, rows) = issueNotices(AppRun.STUDENT,
            notice(1, "Your issue was answered", "{\"messageType\":3,\"issueInfoDTO\":$issue}"),
            notice(2, "Your issue was answered", "{\"messageType\":3,\"issueInfoDTO\":${issue.replace("91", "92")}}"))
        gateway.answer("issue/issueIsDelete", "false")
        gateway.answer("message/read-message", "null")
        rows.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        assertEquals("issueId=92", gateway.await("issue/issueIsDelete").query)
        AppRun.runUntil("the notice") { toast() == "该问题已被管理员清除" }
        assertNull(shadowOf(list).peekNextStartedActivity())
    }

    @Test
    fun refusedReplyKeepsTheFeedbackScreen() {
        val (list, rows) = issueNotices(AppRun.PRESIDENT,
            notice(5, "New mailbox question", "{\"messageType\":4,\"id\":301,\"userName\":\"Student One\",\"title\":\"Canteen\"}"),
            notice(6, "New mailbox question", "{\"messageType\":4,\"id\":302,\"userName\":\"Teacher One\",\"title\":\"Library\"}"))
        gateway.answer("president-issue/queryPresidentIssueDetailById", mailbox)
        rows.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val details = AppRun.next(list) as PQuesDetailsActivity
        AppRun.runUntil("the question") { details.findViewById<TextView>(R.id.tvInfo).text.contains("Catering") }
        details.findViewById<View>(R.id.btnCommit).performClick()
        val feedback = AppRun.next(details)
        feedback.findViewById<TextView>(R.id.edvContent).text = "Hot meals from Monday"
        gateway.answer("president-issue/feedback", "null", code = 500, msg = "Server said no")
        feedback.findViewById<View>(R.id.commit).performClick()
        gateway.await("president-issue/feedback")
        AppRun.runUntil("the failure shown") { toast() == "Server said no" }
        assertTrue(!feedback.isFinishing)
    }

    /** Clicks OK on the list picker now showing. */
    private fun confirmPicker() {
        val dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog()
        fun find(v: View): View? = if (v is TextView && v.text.toString() == "OK") v
            else (v as? android.view.ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
        find(dialog.window!!.decorView)!!.performClick()
        AppRun.runMain(0)
    }

    @Test
    fun presidentChangesAQuestionsType() {
        val (list, rows) = issueNotices(AppRun.PRESIDENT,
            notice(5, "New mailbox question", "{\"messageType\":4,\"id\":301,\"userName\":\"Student One\",\"title\":\"Canteen\"}"),
            notice(6, "New mailbox question", "{\"messageType\":4,\"id\":302,\"userName\":\"Teacher One\",\"title\":\"Library\"}"))
        gateway.answer("president-issue/queryPresidentIssueDetailById", mailbox)
        rows.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val details = AppRun.next(list) as PQuesDetailsActivity
        val change = details.findViewById<com.norroza.online.edu.widget.CustomTitleBar>(R.id.cvTitle).rightTxtView
        AppRun.runUntil("the question") { change.visibility == View.VISIBLE && details.findViewById<TextView>(R.id.tvInfo).text.contains("Catering") }
        gateway.answer("president-issue-type/queryAllPlateAndType", "[{\"id\":1,\"name\":\"Campus life\",\"presidentIssueTypes\":[{\"id\":11,\"name\":\"Catering\"},{\"id\":12,\"name\":\"Dorms\"}]}," +
            "{\"id\":2,\"name\":\"Teaching\",\"presidentIssueTypes\":[{\"id\":21,\"name\":\"Courses\"}]}]")
        change.performClick()
        val modify = AppRun.next(details)
        gateway.await("president-issue-type/queryAllPlateAndType")
        // the sections are read once the answer is in and the loading dialog is gone
        AppRun.runUntil("the sections") { org.robolectric.shadows.ShadowDialog.getLatestDialog()?.isShowing != true }
        val commit = modify.findViewById<View>(R.id.btnCommit)
        assertTrue(!commit.isEnabled)
        modify.findViewById<View>(R.id.rlSection).performClick()
        confirmPicker() // board: Campus life
        confirmPicker() // type: Catering
        AppRun.runUntil("the question's type") { modify.findViewById<TextView>(R.id.tvLabel).text.toString() == "Catering" }
        assertTrue(commit.isEnabled)
        gateway.answer("president-issue/type-update", "null")
        commit.performClick()
        val sent = JSONObject(gateway.await("president-issue/type-update").body)
        assertEquals(listOf(301, 1, 11), listOf(sent.getInt("id"), sent.getInt("plateId"), sent.getInt("typeId")))
        AppRun.runUntil("the answer") { toast() == "问题类型/板块修改成功" }
        assertTrue(AppRun.next(modify) is PQuesDetailsActivity)
    }
}
