package com.norroza.online.edu.view.activity

import android.view.View
import android.widget.RadioButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.norroza.online.edu.AppRun
import com.norroza.online.edu.AppRun.await
import com.norroza.online.edu.R
import gateway.GatewayStandIn
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** A counsellor's psychological test reports (instructor tile 40): a class's reports, a report's measures, who took one. */
@RunWith(RobolectricTestRunner::class)
class ChoiceDataTypeActivityTest {
    private lateinit var gateway: GatewayStandIn

    @Before
    fun setUp() {
        gateway = AppRun.gateway()
        AppRun.login(AppRun.INSTRUCTOR)
    }

    @After
    fun tearDown() = gateway.stop()

    private fun row(list: RecyclerView, pos: Int): View {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST))
        list.layout(0, 0, 1080, list.measuredHeight)
        return list.findViewHolderForAdapterPosition(pos)!!.itemView
    }

    private fun text(view: View, id: Int) = view.findViewById<TextView>(id).text.toString()

    @Test
    fun counsellorReadsAClassReportAndWhoTookAMeasure() {
        gateway.answer("class-manage/query-my-class-for-phone", "{\"classItemDTOList\":[{\"id\":3,\"name\":\"Class A\"},{\"id\":4,\"name\":\"Class B\"}]}")
        gateway.answer("classes-test-report", "{\"hasNextPage\":false,\"list\":[" +
            "{\"id\":61,\"classesName\":\"Class A\",\"createTime\":\"2026-12-01\"},{\"id\":62,\"classesName\":\"Class A\",\"createTime\":\"2026-12-08\"}]}")
        gateway.answer("classes-test-report/62", "{\"classesTestReportStatisticsList\":[" +
            "{\"measureId\":71,\"measureName\":\"Stress scale\",\"measureType\":1,\"alreadyNumber\":20,\"notNumber\":5}," +
            "{\"measureId\":72,\"measureName\":\"Sleep scale\",\"measureType\":1,\"alreadyNumber\":18,\"notNumber\":7}]}")
        gateway.answer("classes-test-report/user", "[{\"id\":101,\"name\":\"Student One\"},{\"id\":102,\"name\":\"Student Two\"}]")
        val choice = AppRun.tile(AppRun.home(), 40)
        choice.findViewById<View>(R.id.ivTestReport).performClick()
        val classes = AppRun.next(choice)
        assertEquals("pageSize=50&pageNum=1&classId=3", gateway.await("classes-test-report").query)
        val reports = classes.findViewById<RecyclerView>(R.id.rvList)
        AppRun.runUntil("the class's reports") { reports.adapter?.itemCount == 2 }
        assertEquals("Class A", classes.findViewById<TextView>(R.id.tvClass).text.toString())
        assertEquals("2026-12-08", text(row(reports, 1), R.id.tvTime))
        row(reports, 1).performClick()
        val report = AppRun.next(classes)
        gateway.await("classes-test-report/62")
        val measures = report.findViewById<RecyclerView>(R.id.rvClass)
        AppRun.runUntil("the report's measures") { measures.adapter?.itemCount == 2 }
        assertEquals("Sleep scale", text(row(measures, 1), R.id.tvName))
        row(measures, 1).findViewById<View>(R.id.rlContent).performClick()
        val takers = AppRun.next(report)
        assertEquals("pageSize=50&pageNum=1&classesTestReportId=62&measureId=72&type=1&name=", gateway.await("classes-test-report/user").query)
        val users = takers.findViewById<RecyclerView>(R.id.rvList)
        AppRun.runUntil("who took it") { users.adapter?.itemCount == 2 }
        assertEquals("Student Two", text(row(users, 1), R.id.tvName))

        classes.findViewById<View>(R.id.btnGet).performClick() // a new report for the class shown
        AppRun.runUntil("the new report asked for") { gateway.requests.any { it.method == "POST" && it.path == "classes-test-report" } }
        assertEquals("{\"classesId\":3,\"classesName\":\"Class A\"}", gateway.requests.first { it.method == "POST" }.body)
    }
}
