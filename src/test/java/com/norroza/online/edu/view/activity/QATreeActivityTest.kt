package com.norroza.online.edu.view.activity

import android.view.View
import android.widget.EditText
import android.widget.ExpandableListView
import android.widget.ImageView
import android.widget.TextView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.norroza.online.edu.AppRun
import com.norroza.online.edu.AppRun.await
import androidx.recyclerview.widget.RecyclerView
import com.norroza.online.edu.R
import com.norroza.online.edu.view.activity.help.CodeLoginActivity
import com.norroza.online.edu.view.fragment.SelfFragment_v2
import gateway.GatewayStandIn
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Help centre from the Me tab: the login QR code; the Q&A tree, a category's answers, the search and the
 * feedback form.
 */
@RunWith(RobolectricTestRunner::class)
class QATreeActivityTest {
    private lateinit var gateway: GatewayStandIn

    @Before
    fun setUp() {
        gateway = AppRun.gateway()
    }

    @After
    fun tearDown() = gateway.stop()

    /** Logs [user] in and opens the help centre from the Me tab. */
    private fun helpCentre(user: String): QATreeActivity {
        AppRun.login(user)
        val home = AppRun.home()
        home.findViewById<BottomNavigationView>(R.id.nav_view).selectedItemId = R.id.ng_self
        AppRun.runUntil("the Me tab", stepMs = 100) { AppRun.fragments(home).any { it is SelfFragment_v2 && it.view != null } }
        val me = AppRun.fragments(home).first { it is SelfFragment_v2 }.requireView()
        me.findViewById<TextView>(R.id.tv_callback).performClick()
        return AppRun.next(home) as QATreeActivity
    }

    private fun <T : View> laidOut(list: T): T = list.apply {
        measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST))
        layout(0, 0, 1080, measuredHeight)
    }

    private fun rowTexts(list: RecyclerView) = laidOut(list).let { (0 until it.childCount).map { i -> it.getChildAt(i).findViewById<TextView>(R.id.tvQATitle).text.toString() } }

    @Test
    fun helpCentreShowsTheAccountsLoginCode() {
        val help = helpCentre(AppRun.TEACHER)

        help.findViewById<TextView>(R.id.tvHelp).performClick()
        val code = AppRun.next(help) as CodeLoginActivity
        assertNotNull(code.findViewById<ImageView>(R.id.ivQrCode).drawable)
        assertEquals("v9.9.9", code.findViewById<TextView>(R.id.tvInfo).text.toString())
    }

    @Test
    fun categoryFromTheTreeListsItsQuestionsAndOpensAnAnswer() {
        gateway.answer("cate/tree", """[{"name":"Account","category":[{"id":11,"parentId":1,"name":"Password"},{"id":12,"parentId":1,"name":"Phone"}]},
            {"name":"Courses","category":[{"id":21,"parentId":2,"name":"Certificates"},{"id":22,"parentId":2,"name":"Video playback"}]}]""")
        gateway.answer("detail/category/22", """[{"title":"Video stops","answer":"Check the network."},{"title":"No sound","answer":"Turn the volume up."}]""")
        val help = helpCentre(AppRun.STUDENT)
        val tree = help.findViewById<ExpandableListView>(R.id.elvList)
        AppRun.runUntil("the tree") { tree.expandableListAdapter?.groupCount == 2 }
        tree.expandGroup(1)
        val rows = (0 until laidOut(tree).childCount).map { tree.getChildAt(it) }
        assertEquals(listOf("Account", "Courses", "Certificates", "Video playback"), rows.map { (it.findViewById<TextView>(R.id.tv_text) ?: it.findViewById(R.id.tvQATitle)).text.toString() })
        rows[3].performClick()

        val qa = AppRun.next(help) as QAActivity
        gateway.await("detail/category/22")
        val list = qa.findViewById<RecyclerView>(R.id.elvList)
        AppRun.runUntil("the questions") { list.adapter?.itemCount == 2 }
        assertEquals(listOf("Video stops", "No sound"), rowTexts(list))
        list.getChildAt(1).findViewById<View>(R.id.tvQATitle).performClick()
        val answer = AppRun.next(qa) as QAContentActivity
        assertEquals("Turn the volume up.", answer.findViewById<TextView>(R.id.tvContent).text.toString().trim())
    }

    @Test
    fun searchAsksForTheTypedTitleAndListsTheMatches() {
        gateway.answer("cate/tree", "[]")
        gateway.answer("detail", """{"list":[{"title":"Reset the password","answer":"Use Forgot password."},{"title":"Password rules","answer":"6-20 letters and digits."}]}""")
        val help = helpCentre(AppRun.STUDENT)
        help.findViewById<View>(R.id.llSearch).performClick()
        val search = AppRun.next(help) as QASearchActivity
        search.findViewById<EditText>(R.id.edtSearch).setText("pass")
        assertEquals("pageSize=50&pageNum=1&title=pass", gateway.await("detail").query)
        val list = search.findViewById<RecyclerView>(R.id.rvList)
        AppRun.runUntil("the matches") { list.adapter?.itemCount == 2 }
        assertEquals(listOf("Reset the password", "Password rules"), rowTexts(list))
    }

    @Test
    fun feedbackNeedsSomeTextThenIsSent() {
        gateway.answer("cate/tree", "[]")
        val help = helpCentre(AppRun.STUDENT)
        help.findViewById<View>(R.id.tvFreeBack).performClick()
        val feedback = AppRun.next(help) as FreeBackActivity
        val submit = feedback.findViewById<View>(R.id.titlebar_txt_right)
        submit.performClick()
        assertEquals(feedback.getString(R.string.请输入您的意见), AppRun.toast())
        assertTrue(gateway.requests.none { it.path == "feedback/submit" })

        gateway.answer("feedback/submit", "null")
        feedback.findViewById<EditText>(R.id.etInput).setText("  The timetable is late.  ")
        submit.performClick()
        assertEquals("{\"content\":\"The timetable is late.\"}", gateway.await("feedback/submit").body)
        AppRun.runUntil("the form to close", stepMs = 200) { feedback.isFinishing }
        assertEquals(feedback.getString(R.string.提交成功), AppRun.toast())
    }
}
