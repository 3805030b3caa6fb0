package com.norroza.online.edu.view.activity.morality_evaluate

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.norroza.online.edu.AppRun
import com.norroza.online.edu.AppRun.await
import com.norroza.online.edu.R
import com.norroza.online.edu.view.activity.WebActivity
import com.norroza.online.edu.view.fragment.SelfFragment_v2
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

/** A student reads the own morality record from the Me tab. */
@RunWith(RobolectricTestRunner::class)
class StuMoralityRecordActivityTest {
    private lateinit var gateway: GatewayStandIn

    @Before
    fun setUp() {
        gateway = AppRun.gateway()
    }

    @After
    fun tearDown() = gateway.stop()

    private fun openRecord(): StuMoralityRecordActivity {
        gateway.answer("time-set/getSchoolYearList", "[{\"id\":5,\"name\":\"2025-2026\",\"current\":0},{\"id\":6,\"name\":\"2026-2027\",\"current\":1}]")
        AppRun.login(AppRun.STUDENT)
        val home = AppRun.home()
        home.findViewById<BottomNavigationView>(R.id.nav_view).selectedItemId = R.id.ng_self
        AppRun.runUntil("the Me tab", stepMs = 100) { AppRun.fragments(home).any { it is SelfFragment_v2 && it.view != null } }
        AppRun.fragments(home).first { it is SelfFragment_v2 && it.view != null }.requireView().findViewById<View>(R.id.tvMorality).performClick()
        return AppRun.next(home) as StuMoralityRecordActivity
    }

    @Test
    fun studentReadsTheOwnRecordAndTheRules() {
        gateway.answer("me/assess/record/record", "[{\"time\":\"2026-12\",\"data\":[{\"name\":\"Helped a classmate\",\"times\":1,\"singleScore\":2,\"scoreType\":1,\"unit\":\"time\"}]}," +
            "{\"time\":\"2026-11\",\"data\":[{\"name\":\"Late\",\"times\":1,\"singleScore\":1,\"scoreType\":2,\"unit\":\"time\"}]}]")
        gateway.answer("me/assess/result/grade", "[{\"assessLevel\":1,\"score\":\"91\",\"userName\":\"Student One\",\"facultyName\":\"Maths Dept\",\"majorName\":\"Algebra\"," +
            "\"className\":\"Class A\",\"instructorName\":\"Counsellor One\"}]")
        gateway.answer("me/assess/principle/get", "{\"url\":\"https://www.campus-release.example/rules.html\"}")
        val record = openRecord()
        AppRun.runUntil("the school year") { record.findViewById<TextView>(R.id.tvStuNum).text.toString() == "2026-2027" }
        val list = gateway.await("me/assess/record/record").query
        assertTrue(list, list.contains("userId=7") && list.contains("classId=3") && list.contains("termId=6"))
        assertEquals(6, JSONObject(gateway.await("me/assess/result/grade").body).getInt("timeId"))
        val months = record.findViewById<RecyclerView>(R.id.rvList)
        AppRun.runUntil("two months") { months.adapter?.itemCount == 2 }
        AppRun.runUntil("the score") { record.findViewById<TextView>(R.id.tvScore).text.toString() == "91" }

        record.findViewById<View>(R.id.tvRule).performClick()
        assertEquals("userId=7&universityId=1", gateway.await("me/assess/principle/get").query)
        val web = AppRun.next(record)
        assertEquals(WebActivity::class.java, web.javaClass)
        assertEquals("https://www.campus-release.example/rules.html", web.intent.getStringExtra("html"))
    }

    @Test
    fun aSchoolWithoutRulesSaysSo() {
        gateway.answer("me/assess/principle/get", "null")
        val record = openRecord()
        AppRun.runUntil("the school year") { record.findViewById<TextView>(R.id.tvStuNum).text.toString() == "2026-2027" }
        record.findViewById<View>(R.id.tvRule).performClick()
        gateway.await("me/assess/principle/get")
        AppRun.runUntil("the no-rules toast") { (ShadowToast.getLatestToast()?.view as? TextView)?.text?.toString() == record.getString(R.string.未设置考评规则) }
    }
}
