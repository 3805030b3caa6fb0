package com.norroza.online.edu.view.activity.examine

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.norroza.online.edu.AppRun
import com.norroza.online.edu.AppRun.await
import com.norroza.online.edu.R
import com.norroza.online.edu.view.fragment.SelfFragment_v2
import com.norroza.online.edu.widget.ClearEditText
import com.norroza.online.edu.widget.CustomTitleBar
import com.norroza.online.edu.widget.MessageDialog
import gateway.GatewayStandIn
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

/**
 * Check my assessment results, appeal a score, follow, edit or revoke appeals: Me tab →
 * Assessment records → result → quota tree → quota (→ Appeal, Appeal records).
 */
@RunWith(RobolectricTestRunner::class)
class ExamineRecordActivityTest {
    private lateinit var gateway: GatewayStandIn

    @After
    fun tearDown() = gateway.stop()

    private fun notice(id: Int, type: Int, state: Int, inner: String) =
        "{\"id\":$id,\"type\":12,\"state\":$state,\"content\":\"Assessment $id\",\"pushTime\":1710000000000,\"contentData\":" +
            JSONObject.quote(JSONObject().put("id", inner.replace("TYPE", "$type")).toString()) + "}"
    private val notices = "{\"hasNextPage\":false,\"list\":[" +
        notice(91, 2, 0, "{\"messageType\":TYPE,\"assessResultId\":501,\"period\":\"2024 spring\",\"assessContent\":\"Teaching work\"}") + "," +
        notice(92, 2, 1, "{\"messageType\":TYPE,\"assessResultId\":502,\"period\":\"2023 autumn\",\"assessContent\":\"Research work\"}") + "," +
        notice(93, 1, 0, "{\"messageType\":TYPE,\"assessRuleUrl\":\"https://files.example/rules.docx\"}") + "]}"
    private fun quota(id: Int, name: String, score: Double, children: String = "", result: String = "") =
        "{\"id\":$id,\"name\":\"$name\",\"totalScore\":$score,\"dataSource\":1,\"assessRule\":\"Rule of $name\",\"scoringCriteria\":\"Criteria of $name\"," +
            "\"assessQuotaBaseResp\":[$children]" + (if (result.isEmpty()) "" else ",\"assessQuotaResultResp\":$result") + "}"
    private val details = "{\"id\":501,\"periodRange\":\"2024-03-01~2024-06-30\",\"difType\":0," +
        "\"assessResultResp\":{\"id\":501,\"compositeScore\":86.5}," +
        "\"assessModuleBaseResp\":[" +
        "{\"id\":1,\"name\":\"Teaching\",\"totalScore\":60,\"siftType\":0,\"assessQuotaBaseResp\":[" +
        quota(11, "Lessons", 40.0, quota(111, "Lesson hours", 30.0, result = "{\"id\":7001,\"description\":\"120 hours\",\"time\":1710000000000}") + "," +
            quota(112, "Lesson quality", 10.0, result = "{\"id\":7002,\"description\":\"Good\"}")) + "," +
        quota(12, "Tutoring", 20.0) + "]}," +
        "{\"id\":2,\"name\":\"Research\",\"totalScore\":26.5,\"siftType\":0,\"assessQuotaBaseResp\":[]}]}"

    @Before
    fun setUp() {
        gateway = AppRun.gateway()
        AppRun.login(AppRun.TEACHER)
        gateway.answer("message/messageList", notices)
        gateway.answer("message/read-message", "null")
        gateway.answer("assess-info/detail", details)
        gateway.answer("assess_appeal/determineMaxCountAppeal", "true")
        gateway.answer("assess_appeal/getAppealListByResultId", "[]")
    }

    private fun rows(activity: FragmentActivity, id: Int, count: Int, root: View = activity.window.decorView): RecyclerView {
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

    /** Me tab → Assessment records: the record screen with its result notices. */
    private fun openRecords(): Pair<ExamineRecordActivity, RecyclerView> {
        val home = AppRun.home()
        home.findViewById<BottomNavigationView>(R.id.nav_view).selectedItemId = R.id.ng_self
        AppRun.runUntil("the Me tab", stepMs = 100) { AppRun.fragments(home).any { it is SelfFragment_v2 && it.view != null } }
        val me = AppRun.fragments(home).first { it is SelfFragment_v2 }
        me.requireView().findViewById<View>(R.id.tvExamine).performClick()
        val records = AppRun.next(home) as ExamineRecordActivity
        return records to rows(records, R.id.rvWrongBook, 2)
    }

    /** … → result 501 → module "Teaching" → quota "Lesson hours": the quota screen. */
    private fun openQuota(): ExamineInfosActivity {
        val (records, results) = openRecords()
        row(results, 0).performClick()
        val detail = AppRun.next(records) as ExamineDetailsActivity
        val modules = rows(detail, R.id.rvList, 2)
        row(modules, 0).performClick()
        val tree = AppRun.next(detail) as ExamineTreeActivity
        val quotas = rows(tree, R.id.rv_item_type, 2)
        row(quotas, 0).findViewById<View>(R.id.title).performClick()
        val info = AppRun.next(tree) as ExamineInfosActivity
        gateway.await("assess_appeal/getAppealListByResultId")
        return info
    }

    @Test
    fun teacherFollowsAResultDownToOneQuota() {
        val (records, results) = openRecords()
        assertEquals("type=12&pageNum=1&pageSize=30", gateway.await("message/messageList").query)
        assertTrue(row(results, 1).findViewById<TextView>(R.id.tvContent2).text.endsWith("Research work"))
        row(results, 0).performClick()
        assertEquals("assessResultId=501", gateway.await("assess-info/detail").query)
        assertEquals(91, JSONObject(gateway.await("message/read-message").body).getInt("messageId"))
        val detail = AppRun.next(records) as ExamineDetailsActivity
        val modules = rows(detail, R.id.rvList, 2)
        assertEquals("2024-03-01~2024-06-30", detail.findViewById<TextView>(R.id.tvTime).text.toString())
        assertTrue(detail.findViewById<TextView>(R.id.tvTotal).text.contains("86.5"))
        assertEquals("Research", row(modules, 1).findViewById<TextView>(R.id.tv_type).text.toString())

        row(modules, 0).performClick()
        val tree = AppRun.next(detail) as ExamineTreeActivity
        assertEquals(listOf("Lessons", "Tutoring"), rows(tree, R.id.rv_type, 2).let { r -> (0..1).map { row(r, it).findViewById<TextView>(R.id.tv_type).text.toString() } })
        val quotas = rows(tree, R.id.rv_item_type, 2)
        assertTrue(row(quotas, 1).findViewById<TextView>(R.id.title).text.startsWith("Lesson quality"))
        row(quotas, 0).findViewById<View>(R.id.title).performClick()
        val info = AppRun.next(tree) as ExamineInfosActivity
        assertEquals("Lesson hours", info.findViewById<CustomTitleBar>(R.id.cvTitle).title)
        assertEquals("assessQuotaResultId=7001", gateway.await("assess_appeal/determineMaxCountAppeal").query)
        AppRun.runUntil("the appeal button") { info.findViewById<View>(R.id.btnAppeal).visibility == View.VISIBLE }
        assertEquals(View.GONE, info.findViewById<View>(R.id.btnAppealRecord).visibility)
    }

    @Test
    fun teacherAppealsAQuotaScore() {
        gateway.answer("assess_appeal/addAssessAppeal", "null")
        gateway.answer("file/ossNew", "{\"accessKeyId\":\"k\",\"accessKeySecret\":\"s\",\"storageLocationMmkt1\":\"oss-cn-hangzhou\",\"bucketNameMmkt1\":\"campus-files\",\"dir\":\"img/\"}")
        shadowOf(AppRun.app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val info = openQuota()
        AppRun.runUntil("the appeal button") { info.findViewById<View>(R.id.btnAppeal).visibility == View.VISIBLE }
        info.findViewById<View>(R.id.btnAppeal).performClick()
        val appeal = AppRun.next(info) as ExamineAppealActivity
        assertTrue(appeal.findViewById<TextView>(R.id.tvNow).text.endsWith("Lesson hours"))
        appeal.findViewById<Button>(R.id.btnSubmit).performClick()          // no reason written
        assertEquals(appeal.getString(R.string.appealReasonHint), AppRun.toast())
        assertTrue(gateway.requests.none { it.path == "assess_appeal/addAssessAppeal" })

        appeal.findViewById<View>(R.id.tvAdd).performClick()                 // attach a document
        val picker = shadowOf(appeal).nextStartedActivityForResult
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.intent.action)
        val sheet = File(AppRun.app.cacheDir, "may_hours.pdf").apply { writeText("May: 40 hours") }
        shadowOf(appeal).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(sheet)))
        val files = rows(appeal, R.id.rvPic, 1)
        assertTrue(texts(row(files, 0)).contains("may_hours.pdf"))

        appeal.findViewById<ClearEditText>(R.id.edtDesc).setText("The hours of May are missing")
        appeal.findViewById<Button>(R.id.btnSubmit).performClick()
        val sent = JSONObject(gateway.await("assess_appeal/addAssessAppeal").body)
        assertEquals(7001, sent.getInt("assessQuotaResultId"))
        assertEquals("The hours of May are missing", sent.getString("appealReason"))
        assertEquals("may_hours.pdf", sent.getString("fileName"))
        assertTrue(sent.getString("fileUrl"), sent.getString("fileUrl").startsWith("https://") && sent.getString("fileUrl").endsWith(".pdf"))
        AppRun.runUntil("the appeal screen to close", stepMs = 100) { appeal.isFinishing }
    }

    private val appeals = "[{\"id\":801,\"assessQuotaResultId\":7001,\"appealTime\":1712000000000,\"appealReason\":\"Hours of May missing\",\"auditState\":1,\"state\":1," +
        "\"fileName\":\"may.xlsx\",\"fileUrl\":\"https://files.example/may.xlsx\"}," +
        "{\"id\":802,\"assessQuotaResultId\":7001,\"appealTime\":1711000000000,\"appealReason\":\"Hours of April missing\",\"auditState\":3,\"state\":1,\"noPassReason\":\"Already counted\"}]"

    private fun openAppealRecords(): AppealRecordActivity {
        gateway.answer("assess_appeal/getAppealListByResultId", appeals)
        val info = openQuota()
        AppRun.runUntil("the records button") { info.findViewById<View>(R.id.btnAppealRecord).visibility == View.VISIBLE }
        info.findViewById<View>(R.id.btnAppealRecord).performClick()
        return AppRun.next(info) as AppealRecordActivity
    }

    @Test
    fun teacherRevokesAnAppealAndTheListReloads() {
        gateway.answer("assess_appeal/revokeAppeal", "null")
        val records = openAppealRecords()
        val list = rows(records, R.id.rvRecord, 2)
        assertTrue(row(list, 1).findViewById<TextView>(R.id.tvName).text.endsWith("Hours of April missing"))
        gateway.requests.clear()
        row(list, 0).findViewById<View>(R.id.btnDel).performClick()
        AppRun.runUntil("the confirm prompt") { records.supportFragmentManager.fragments.lastOrNull() is MessageDialog }
        AppRun.runMain(50)
        (records.supportFragmentManager.fragments.last() as MessageDialog).dialog!!.findViewById<View>(R.id.btn_confirm).performClick()
        assertEquals("id=801", gateway.await("assess_appeal/revokeAppeal").query)
        AppRun.runUntil("the list reloaded") { gateway.requests.any { it.path == "assess_appeal/getAppealListByResultId" } }
        assertEquals(records.getString(R.string.revokeSuccess), AppRun.toast())
    }

    @Test
    fun teacherEditsAnAppeal() {
        gateway.answer("assess_appeal/updateAssessAppeal", "null")
        val records = openAppealRecords()
        val list = rows(records, R.id.rvRecord, 2)
        row(list, 0).findViewById<View>(R.id.btnOpen).performClick()
        val edit = AppRun.next(records) as ExamineAppealActivity
        val reason = edit.findViewById<ClearEditText>(R.id.edtDesc)
        assertEquals("Hours of May missing", reason.text.toString())
        reason.setText("Hours of May and June missing")
        edit.findViewById<Button>(R.id.btnSubmit).performClick()
        val sent = JSONObject(gateway.await("assess_appeal/updateAssessAppeal").body)
        assertEquals(801, sent.getInt("id"))
        assertEquals("Hours of May and June missing", sent.getString("appealReason"))
        assertEquals("https://files.example/may.xlsx", sent.getString("fileUrl"))     // the stored attachment stays
        assertEquals("may.xlsx", sent.getString("fileName"))
        assertFalse(gateway.requests.any { it.path == "assess_appeal/addAssessAppeal" })
    }

    private fun texts(v: View): List<String> = when (v) {
        is TextView -> listOf(v.text.toString())
        is android.view.ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }

}
