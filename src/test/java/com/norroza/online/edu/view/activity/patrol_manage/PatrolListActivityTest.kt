package com.norroza.online.edu.view.activity.patrol_manage

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.norroza.online.edu.AppRun
import com.norroza.online.edu.AppRun.await
import com.norroza.online.edu.R
import com.norroza.online.edu.view.activity.images_manage.PatrolRun
import com.norroza.online.edu.view.activity.images_manage.PatrolRun.awaitRows
import com.norroza.online.edu.view.activity.images_manage.PatrolRun.holder
import com.norroza.online.edu.view.activity.images_manage.PatrolRun.passResult
import com.norroza.online.edu.view.activity.images_manage.PatrolRun.rowTexts
import com.norroza.online.edu.view.activity.images_manage.PatrolRun.toast
import gateway.GatewayStandIn
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Counsellor-assessment patrols: tile 32 → patrol page → Charge → records, filter, add → grade/faculty/major → counsellor → record. */
@RunWith(RobolectricTestRunner::class)
class PatrolListActivityTest {
    private lateinit var gateway: GatewayStandIn

    @Before
    fun setUp() {
        gateway = PatrolRun.gateway()
        gateway.answer("university/patrolOfUniversityList", """[{"id":21,"name":"North College"},{"id":22,"name":"South College"}]""")
        gateway.answer("ctGrades/currentTermOfGradeList", """[{"id":2023,"name":"Grade 2023"},{"id":2024,"name":"Grade 2024"}]""")
        gateway.answer("getAllSelectDTOById", """[{"value":21,"label":"North College","children":[
            {"value":41,"label":"Physics","children":[{"value":51,"label":"Applied physics"},{"value":52,"label":"Optics"}]},
            {"value":42,"label":"Chemistry","children":[]}]}]""")
        gateway.answer("patrolRecords/page", """{"total":2,"list":[
            {"id":11,"universityId":21,"patrolType":5,"patrolDatetime":1700000000000,"patrolResult":1,"detail":"No fees taken","patrolUserDTO":{"id":91,"name":"Liu Yang","card":"110101199001011234"}},
            {"id":12,"universityId":21,"patrolType":5,"patrolDatetime":1700000000000,"patrolResult":0,"detail":"Fee for notes","patrolUserDTO":{"id":92,"name":"Chen Jie"}}]}""")
        gateway.answer("instructorUserPage", """{"total":2,"list":[{"id":91,"name":"Liu Yang","classname":"Physics 2023-1","card":"110101199001011234","phone":"13900000001"},
            {"id":93,"name":"Ma Lin","classname":"Physics 2023-2","phone":"13900000003"}]}""")
        gateway.answer("patrolRecords", "null")
        AppRun.login(PatrolRun.PATROLLER)
    }

    @Test
    fun chargePatrolListsRecordsFiltersByGradeAndRecordsAPatrolOfAChosenCounsellor() {
        val hub = PatrolRun.hub()
        AppRun.runUntil("the patrol schools") { hub.findViewById<TextView>(R.id.tvSelect).text == "North College" }
        PatrolRun.page(hub, "patrol").findViewById<View>(R.id.tvCharge).performClick()
        val list = AppRun.next(hub) as PatrolListActivity
        val load = gateway.await("patrolRecords/page")
        assertTrue(load.body, load.body.contains("universityId=21") && load.body.contains("patrolType=5") && load.body.contains("createUser=8"))
        awaitRows(list, 2)
        val rows = rowTexts(list)
        assertTrue(rows[0], rows[0].contains("Liu Yang") && rows[0].contains("合格"))
        assertTrue(rows[1], rows[1].contains("Chen Jie") && rows[1].contains("不合格"))

        list.findViewById<View>(R.id.tvFilter).performClick()          // filter: Grade 2024
        val filter = AppRun.next(list)
        gateway.await("getAllSelectDTOById")
        awaitRows(filter, 2)
        holder(filter, 1).itemView.findViewById<View>(R.id.tv_text).performClick()
        gateway.requests.clear()
        filter.findViewById<View>(R.id.confirm).performClick()
        passResult(list, filter)
        assertTrue(gateway.await("patrolRecords/page").body.contains("gradeId=2024"))

        list.findViewById<View>(R.id.tvAdd).performClick()             // add: grade, faculty, major, then the counsellor
        val pick = AppRun.next(list) as PatrolAddActivity
        gateway.await("getAllSelectDTOById")
        AppRun.runMain(100)
        pick.findViewById<View>(R.id.tvPlace).performClick()
        val pop = shadowOf(AppRun.app).latestPopupWindow.contentView
        val levels = pop.findViewById<RecyclerView>(R.id.rvSchools)
        for (level in listOf("Grade 2023", "Physics", "Optics")) {
            AppRun.runUntil(level) { rowTexts(levels).contains(level) }
            holder(levels, rowTexts(levels).indexOf(level)).itemView.findViewById<View>(R.id.tv_text).performClick()
        }
        pop.findViewById<View>(R.id.btnSet).performClick()
        val counsellors = AppRun.next(pick)
        val query = gateway.await("instructorUserPage").query
        assertTrue(query, query.contains("facultyId=41") && query.contains("majorId=52") && query.contains("gradeId=2023"))
        awaitRows(counsellors, 2)
        assertTrue(rowTexts(counsellors)[1].contains("Ma Lin"))
        holder(counsellors, 1).itemView.findViewById<View>(R.id.btnDoIt).performClick()
        passResult(pick, counsellors)
        val add = AppRun.next(pick) as AddPatrolActivity
        assertEquals("Ma Lin", add.findViewById<TextView>(R.id.tvTeach).text.toString())
        assertEquals("13900000003", add.findViewById<TextView>(R.id.tvPhone).text.toString())

        PatrolRun.tapSlowly(add, R.id.btnCommit)                        // no details written
        assertEquals("请输入巡查详情", toast())
        add.findViewById<TextView>(R.id.edvContent).text = "Asked students for a printing fee"
        PatrolRun.tapSlowly(add, R.id.btnCommit)
        val sent = gateway.await("patrolRecords")
        assertEquals("POST", sent.method)
        assertTrue(sent.body, sent.body.contains("\"custodianUserId\":93") && sent.body.contains("\"patrolType\":5") &&
            sent.body.contains("\"universityId\":21") && sent.body.contains("\"detail\":\"Asked students for a printing fee\""))
        AppRun.runUntil("the saved toast") { toast()?.contains("成功") == true }
    }
}
