package com.norroza.online.edu.view.activity.class_schedule

import android.view.View
import android.widget.RadioButton
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.norroza.online.edu.AppRun
import com.norroza.online.edu.R
import com.norroza.online.edu.view.fragment.class_schedule.TApproveChangeLessonListFragment
import com.norroza.online.edu.widget.CustomTitleBar
import com.norroza.online.edu.widget.MessageDialog
import gateway.GatewayStandIn
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** A teacher opens the approvals tab of the lesson-change records; a refusal cancelled at its question sends nothing, an agreement is sent. */
@RunWith(RobolectricTestRunner::class)
class TChangeLessonDetailActivityTest {
    private lateinit var gateway: GatewayStandIn

    @Before
    fun setUp() {
        gateway = AppRun.gateway()
    }

    @After
    fun tearDown() = gateway.stop()

    private fun record(id: Int, teacher: String, targetUser: Int) = "{\"id\":$id,\"createTime\":\"2020-01-0$id 10:00\",\"reason\":\"Trip\",\"targetUserAgree\":1," +
        "\"sourceWeek\":3,\"sourceDay\":2,\"targetWeek\":4,\"targetDay\":4," +
        "\"sourceClassTimetable\":{\"classesName\":\"Class B\",\"courseOfflineName\":\"Chemistry\",\"courseOfflineTeacher\":\"$teacher\"}," +
        "\"targetClassTimetable\":{\"classesName\":\"Class A\",\"courseOfflineName\":\"Maths\",\"courseOfflineTeacher\":\"Teacher One\",\"userId\":$targetUser}}"

    /** The confirmation dialog that asks [question], once shown. */
    private fun confirmation(screen: FragmentActivity, question: Int): View {
        val asked = { screen.supportFragmentManager.fragments.filterIsInstance<MessageDialog>().mapNotNull { it.dialog?.window?.decorView }
            .firstOrNull { it.findViewById<TextView>(R.id.tv_content)?.text.toString() == screen.getString(question) } }
        AppRun.runUntil("the question") { asked() != null }
        return asked()!!
    }

    @Test
    fun teacherAgreesToAColleaguesLessonChange() {
        gateway.answer("university/findTeachUniversityList", "[{\"id\":1,\"name\":\"North College\"}]")
        gateway.answer("adjust-course/term-current", "{\"id\":5}")
        gateway.answer("adjust-course/teacher", "[${record(1, "Teacher Two", 8)},${record(2, "Teacher Three", 8)}]")
        AppRun.login(AppRun.TEACHER)
        val apply = AppRun.tile(AppRun.home(), 43)
        AppRun.runUntil("the schools") { apply.findViewById<TextView>(R.id.tvSelect).text.toString() == "North College" }
        apply.findViewById<CustomTitleBar>(R.id.cvTitle).rightTxtView.performClick()
        val screen = AppRun.next(apply) as FragmentActivity
        screen.findViewById<RadioButton>(R.id.rd2).isChecked = true
        AppRun.runUntil("the approvals") { gateway.requests.any { it.path == "adjust-course/teacher" && it.query == "pageNum=1&pageSize=50&applyStatus=1&type=2" } }
        val page = AppRun.fragments(screen).filterIsInstance<TApproveChangeLessonListFragment>().first { it.userVisibleHint && it.view != null }
        val list = page.requireView().findViewById<RecyclerView>(R.id.rvWrongBook)
        AppRun.runUntil("the requests") { list.adapter?.itemCount == 2 }
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST))
        list.layout(0, 0, 1080, list.measuredHeight)

        list.getChildAt(1).performClick()
        val detail = AppRun.next(screen) as FragmentActivity
        assertEquals(2, detail.intent.extras!!.getInt("type"))
        assertTrue(detail.findViewById<TextView>(R.id.tvName).text.toString().contains("Teacher Three"))
        assertEquals("Maths", detail.findViewById<TextView>(R.id.tvMajor2).text.toString())
        assertEquals(View.VISIBLE, detail.findViewById<View>(R.id.llBottom).visibility)

        // refusing asks first; cancelling it sends nothing
        detail.findViewById<View>(R.id.btnDisagree).performClick()
        confirmation(detail, R.string.是否拒绝调课申请).findViewById<View>(R.id.btn_cancel).performClick()
        AppRun.runMain(300)
        assertTrue(gateway.requests.none { it.method == "PUT" })

        gateway.answer("adjust-course/teacher", "null")
        detail.findViewById<View>(R.id.btnAgree).performClick()
        confirmation(detail, R.string.是否同意调课申请).findViewById<View>(R.id.btn_confirm).performClick()
        AppRun.runUntil("the answer") { gateway.requests.any { it.method == "PUT" } }
        val put = gateway.requests.first { it.method == "PUT" }
        assertEquals("adjust-course/teacher", put.path)
        assertTrue(put.toString(), (put.query + put.body).contains("courseAdjustApplyId=2") && (put.query + put.body).contains("agree=2"))
        AppRun.runUntil("the toast") { AppRun.toast() == detail.getString(R.string.已同意调课) }
    }
}
