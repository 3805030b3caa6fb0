package com.norroza.online.edu.view.activity.images_manage.abarbeitung

import android.view.View
import android.widget.RadioButton
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.norroza.online.edu.AppRun
import com.norroza.online.edu.AppRun.await
import com.norroza.online.edu.R
import com.norroza.online.edu.view.activity.images_manage.PatrolRun
import com.norroza.online.edu.view.activity.images_manage.PatrolRun.awaitRows
import com.norroza.online.edu.view.activity.images_manage.PatrolRun.holder
import com.norroza.online.edu.view.activity.images_manage.PatrolRun.passResult
import com.norroza.online.edu.view.activity.images_manage.PatrolRun.rowTexts
import com.norroza.online.edu.view.activity.images_manage.PatrolRun.texts
import com.norroza.online.edu.view.activity.images_manage.PatrolRun.toast
import gateway.GatewayStandIn
import unnamed.DateUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Rectification: the patroller follows it, the counsellor submits it. */
@RunWith(RobolectricTestRunner::class)
class AbarbeitungMainActivityTest {
    private lateinit var gateway: GatewayStandIn

    @Before
    fun setUp() {
        gateway = PatrolRun.gateway()
        gateway.answer("university/patrolOfUniversityList", """[{"id":21,"name":"North College"},{"id":22,"name":"South College"}]""")
        gateway.answer("campus/campusList", """[{"id":31,"campusName":"East Campus"},{"id":32,"campusName":"West Campus"}]""")
        gateway.answer("getClassRoomOrDormitory", """{"total":2,"list":[{"id":41,"campusId":31,"name":"Block A"},{"id":42,"campusId":31,"name":"Block B"}]}""")
        gateway.answer("getRectificationList", """{"complete":1,"not":2,"list":{"total":2,"hasNextPage":false,"list":[
            {"id":61,"type":0,"status":0,"examineState":0,"universityId":"21","universityName":"North College","campusId":31,"campusName":"East Campus","name":"Block A 101","instructorId":9,"instructorName":"Counsellor One","phone":"13812345680","pic":"https://img.example/a.jpg;https://img.example/b.jpg","submitTime":1700000000000,"rectificationTime":0,"checkItemId":5},
            {"id":62,"type":0,"status":0,"examineState":0,"universityId":"21","universityName":"North College","campusId":0,"name":"Block B 202","instructorId":9,"instructorName":"Counsellor One","phone":"13812345680","pic":"https://img.example/c.jpg","submitTime":1700000000000,"rectificationTime":0,"checkItemId":6}]}}""")
        gateway.answer("rectificationDetails/61", """{"id":61,"type":0,"status":0,"examineState":0,"universityId":"21","universityName":"North College","campusId":31,"campusName":"East Campus",
            "name":"Block A 101","instructorId":9,"instructorName":"Counsellor One","phone":"13812345680","pic":"https://img.example/a.jpg;https://img.example/b.jpg","submitTime":1700000000000,"rectificationTime":0,"checkItemId":5,"number":"A101"}""")
    }

    @Test
    fun patrollerSeesPendingDormitoryRectificationsFiltersByCampusAndOpensOneReadOnly() {
        AppRun.login(PatrolRun.PATROLLER)
        val hub = PatrolRun.hub()
        AppRun.runUntil("the patrol schools") { hub.findViewById<TextView>(R.id.tvSelect).text == "North College" }
        PatrolRun.page(hub, "state").findViewById<View>(R.id.tvDormitory).performClick()
        val main = AppRun.next(hub) as AbarbeitungMainActivity
        AppRun.runUntil("both tabs' lists") { gateway.requests.count { it.path == "getRectificationList" } >= 2 }
        val queries = gateway.requests.filter { it.path == "getRectificationList" }.map { it.query }
        assertTrue(queries.toString(), queries.any { it.contains("type=0&status=0") && it.contains("userType=1") && it.contains("universityId=21") })
        assertTrue(queries.toString(), queries.any { it.contains("status=1") })
        val pending = fragment(main, 0)
        awaitRows(pending, 2)
        assertTrue(rowTexts(pending)[0], rowTexts(pending)[0].contains("Block A 101") && rowTexts(pending)[0].contains("Counsellor One"))
        assertEquals(main.getString(R.string.notAbarbeitung), main.findViewById<RadioButton>(R.id.rd1).text.toString())

        main.findViewById<com.norroza.online.edu.widget.CustomTitleBar>(R.id.cvTitle).rightTxtView.performClick()   // filter: the East campus, Block A
        val filter = AppRun.next(main)
        awaitRows(filter, 2, R.id.rvCampus)
        holder(filter, 0, R.id.rvCampus).itemView.performClick()
        awaitRows(filter, 2, R.id.rvArea)
        holder(filter, 0, R.id.rvArea).itemView.performClick()
        filter.findViewById<TextView>(R.id.tvTime2).text = "2026-12-01"      // as the date picker leaves them
        filter.findViewById<TextView>(R.id.tvTime3).text = "2026-12-07"
        gateway.requests.clear()
        filter.findViewById<View>(R.id.confirm).performClick()
        passResult(main, filter)
        val query = gateway.await("getRectificationList").query
        assertTrue(query, query.contains("campusIds=31") && query.contains("itemIds=41&"))
        assertTrue(query, query.contains("startTime=" + DateUtils.parseDate("2026-12-01 00:00:00", "yyyy-MM-dd HH:mm:ss")) &&
            query.contains("endTime=" + DateUtils.parseDate("2026-12-07 23:59:59", "yyyy-MM-dd HH:mm:ss")))

        holder(pending, 0).itemView.findViewById<View>(R.id.btnDoIt).performClick()   // a record, read-only for the patroller
        val detail = AppRun.next(main) as AbarbeitungDetailsActivity
        gateway.await("rectificationDetails/61")
        AppRun.runUntil("the details") { texts(detail.findViewById(R.id.llTop)).contains("Block A 101") }
        assertTrue(texts(detail.findViewById(R.id.llTop)).contains("East Campus"))
        assertEquals(2, detail.findViewById<RecyclerView>(R.id.rvList).adapter!!.itemCount)
        assertEquals(View.GONE, detail.findViewById<View>(R.id.llBottom).visibility)
    }

    @Test
    fun counsellorSubmitsARectificationWithItsResultAndPhoto() {
        gateway.answer("instructor", """[{"id":21,"name":"North College"},{"id":23,"name":"East College"}]""")
        gateway.answer("file/ossNew", """{"accessKeyId":"key","accessKeySecret":"secret","storageLocation":"oss-cn-hangzhou.aliyuncs.com","bucketName":"patrol",
            "bucketNameMmkt1":"patrol","storageLocationMmkt1":"oss-cn-hangzhou.aliyuncs.com","dir":"img/"}""")
        gateway.answer("rectificationIt", "null")
        AppRun.login(AppRun.INSTRUCTOR)
        val hub = PatrolRun.hub()
        gateway.await("instructor")
        AppRun.runUntil("the counsellor's schools", stepMs = 200) { hub.findViewById<TextView>(R.id.tvSelect).text == "North College" }
        PatrolRun.page(hub, "record").findViewById<View>(R.id.tvDormitory).performClick()
        val main = AppRun.next(hub) as AbarbeitungMainActivity
        AppRun.runUntil("the lists") { gateway.requests.any { it.path == "getRectificationList" && it.query.contains("userType=0") } }
        val pending = fragment(main, 0)
        awaitRows(pending, 2)
        holder(pending, 0).itemView.findViewById<View>(R.id.btnDoIt).performClick()
        val detail = AppRun.next(main) as AbarbeitungDetailsActivity
        AppRun.runUntil("the details") { texts(detail.findViewById(R.id.llTop)).contains("Block A 101") }
        assertEquals(View.VISIBLE, detail.findViewById<View>(R.id.llBottom).visibility)

        detail.findViewById<View>(R.id.confirm).performClick()            // no result written
        assertEquals(detail.getString(R.string.abarbeitungResultHint), toast())
        detail.findViewById<TextView>(R.id.edvContent).text = "Floor cleaned, rubbish removed"
        detail.findViewById<View>(R.id.confirm).performClick()            // no photo
        assertEquals(detail.getString(R.string.abarbeitungPicHint), toast())
        assertFalse(gateway.requests.any { it.path == "rectificationIt" })
        PatrolRun.takePhoto(detail, R.id.rvResPic)
        detail.findViewById<View>(R.id.confirm).performClick()
        val sent = gateway.await("rectificationIt")
        assertEquals("PUT", sent.method)
        assertTrue(sent.body, sent.body.contains("\"id\":61") && sent.body.contains("\"status\":1") &&
            sent.body.contains("\"reason\":\"Floor cleaned, rubbish removed\"") && sent.body.contains("\"checkItemId\":5"))
        assertTrue(sent.body, Regex("\"resultPic\":\"https://[^\"]+\\.jpg\"").containsMatchIn(sent.body))
        AppRun.runUntil("the done toast") { toast() == detail.getString(R.string.abarbeitungCommitSuccess) }
    }

    /** The list of tab [status] (0 pending, 1 done). */
    private fun fragment(main: AbarbeitungMainActivity, status: Int): RecyclerView {
        val frg = AppRun.fragments(main as FragmentActivity).filterIsInstance<AbarbeitungListFragment>().first { it.arguments?.getInt("status") == status }
        return frg.requireView().findViewById(R.id.rvWrongBook)
    }

    private fun awaitRows(rv: RecyclerView, count: Int) = AppRun.runUntil("$count rows") { rv.adapter?.itemCount == count }
}
