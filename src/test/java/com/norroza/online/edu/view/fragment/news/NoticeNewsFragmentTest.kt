package com.norroza.online.edu.view.fragment.news

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.norroza.online.edu.AppRun
import com.norroza.online.edu.AppRun.await
import com.norroza.online.edu.R
import com.norroza.online.edu.view.activity.HomeActivity
import com.norroza.online.edu.view.activity.WebActivity
import com.norroza.online.edu.view.activity.news.SysNoticeDetailsActivity
import gateway.GatewayStandIn
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** News tab: the school's notices by tab, a notice's details and its files. */
@RunWith(RobolectricTestRunner::class)
class NoticeNewsFragmentTest {
    private lateinit var gateway: GatewayStandIn

    @Before
    fun setUp() {
        gateway = AppRun.gateway()
    }

    @After
    fun tearDown() = gateway.stop()

    /** Logs [user] in and opens the News tab; Home and the tab's view. */
    private fun newsTab(user: String): Pair<HomeActivity, View> {
        AppRun.login(user)
        val home = AppRun.home()
        home.findViewById<BottomNavigationView>(R.id.nav_view).selectedItemId = R.id.ng_sysNotice
        AppRun.runUntil("the News tab", stepMs = 100) { AppRun.fragments(home).any { it is NoticeNewsFragment && it.view != null } }
        return home to AppRun.fragments(home).first { it is NoticeNewsFragment }.requireView()
    }

    /** The list of the News tab's page [noticeType] once it shows [count] rows; its rows laid out. */
    private fun rows(home: HomeActivity, noticeType: Int, count: Int): List<View> {
        var list: RecyclerView? = null
        AppRun.runUntil("$count notices of type $noticeType") {
            list = AppRun.fragments(home).filterIsInstance<NoticeListFragment>()
                .firstOrNull { it.arguments?.getInt("noticeType") == noticeType && it.view != null }
                ?.requireView()?.findViewById(R.id.rvList)
            list?.adapter?.itemCount == count
        }
        list!!.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST))
        list!!.layout(0, 0, 1080, list!!.measuredHeight)
        return (0 until list!!.childCount).map { list!!.getChildAt(it) }
    }

    private fun text(view: View, id: Int) = view.findViewById<TextView>(id).text.toString()

    private fun texts(v: View): List<String> = when (v) {
        is TextView -> listOf(v.text.toString())
        is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }

    @Test
    fun studentReadsTheExpulsionsOfTheChosenSchool() {
        gateway.answer("studentHandBook/chooseUniversity", """[{"id":1,"name":"North College"},{"id":2,"name":"South College"}]""")
        gateway.answer("expel-student-info/getExpelStudentInfosByOpen", """{"total":2,"list":[
            {"id":31,"studentName":"Li Lei","expelCause":"Exam fraud","expelTime":"2026-11-02","openTime":"2026-11-03",
             "expelStudentUniversityInfoList":[{"studentNumber":"S001","facultyName":"Science","majorName":"Physics","className":"Class A","teacherName":"Wang Fang"}]},
            {"id":32,"studentName":"Han Mei","expelCause":"Absence","expelTime":"2026-10-01","openTime":"2026-10-02",
             "expelStudentUniversityInfoList":[{"studentNumber":"S002","facultyName":"Arts","majorName":"Music","className":"Class B","teacherName":"Zhao Lei"}]}]}""")
        val (home, news) = newsTab(AppRun.STUDENT)
        assertEquals("userId=7&type=2", gateway.await("studentHandBook/chooseUniversity").query)
        val list = rows(home, 1, 2)
        assertEquals("pageNum=1&pageSize=10&noticeType=0&universityId=1&loginUserType=1",
            gateway.await("expel-student-info/getExpelStudentInfosByOpen").query)
        assertEquals("North College", text(news, R.id.tvSelect))
        assertEquals(View.VISIBLE, news.findViewById<View>(R.id.llSelect).visibility)
        assertEquals(listOf("Li Lei", "Han Mei"), list.map { text(it, R.id.tvName) })
        assertEquals(listOf("2026-11-03", "2026-10-02"), list.map { text(it, R.id.date) })

        list[1].performClick()
        val detail = AppRun.next(home) as SysNoticeDetailsActivity
        val shown = texts(detail.window.decorView)
        assertTrue(shown.toString(), shown.containsAll(listOf("Han Mei", "S002", "Class B", "Zhao Lei", "Absence")))
    }

    @Test
    fun staffNoticeIsFetchedByIdAndItsFileOpensInTheViewer() {
        gateway.answer("staff/8", """[{"universityId":5,"universityName":"East College"}]""")
        gateway.answer("staffNotification/getListByOpen", """{"total":2,"list":[
            {"id":41,"staffName":"Chen Jie","noticeCause":"Late reports","openTime":"1764547200000"},
            {"id":42,"staffName":"Liu Yang","noticeCause":"Good service","openTime":"1764633600000"}]}""")
        gateway.answer("staffNotification/getInfoById", """{"id":42,"staffName":"Liu Yang","administrationName":"Library",
            "noticeCause":"Good service","fileUrl":"[\"https://files.example/award.pdf\"]","fileName":"[\"award.pdf\"]"}""")
        val (home, news) = newsTab(AppRun.TEACHER)
        news.findViewById<View>(R.id.rb4).performClick()
        val list = rows(home, 4, 2)
        assertTrue(gateway.await("staffNotification/getListByOpen").query.endsWith("&universityId=5&loginUserType=2"))
        assertEquals(listOf("Chen Jie", "Liu Yang"), list.map { text(it, R.id.tvName) })

        list[1].performClick()
        val detail = AppRun.next(home) as SysNoticeDetailsActivity
        assertEquals("id=42", gateway.await("staffNotification/getInfoById").query)
        AppRun.runUntil("the notice") { texts(detail.window.decorView).contains("award.pdf") }
        assertTrue(texts(detail.window.decorView).containsAll(listOf("Liu Yang", "Library", "Good service")))
        val file = detail.window.decorView.findViewWithText("award.pdf")
        file.performClick()
        val viewer = shadowOf(detail).nextStartedActivity
        assertEquals(WebActivity::class.java.name, viewer.component!!.className)
        assertEquals("https://view.officeapps.live.com/op/view.aspx?src=https://files.example/award.pdf", viewer.getStringExtra("url"))
    }

    @Test
    fun userWithNoSchoolSeesTheNoSchoolMessageAndNoListIsAsked() {
        gateway.answer("staff/8", "[]")
        val (home, news) = newsTab(AppRun.TEACHER)
        gateway.await("staff/8")
        AppRun.runUntil("the no-school message") { AppRun.toast() == "暂无关联学校信息" }
        assertTrue(AppRun.fragments(home).filterIsInstance<NoticeListFragment>().isNotEmpty())
        assertEquals(View.GONE, news.findViewById<View>(R.id.llSelect).visibility)
        assertTrue(gateway.requests.none { it.path.contains("ByOpen") })
    }

    @Test
    fun expulsionCauseWithAPercentSignIsShown() {
        val picture = System.getProperty("api.host") + "/files/scene.jpg"
        gateway.answer("studentHandBook/chooseUniversity", """[{"id":1,"name":"North College"}]""")
        gateway.answer("expel-student-info/getExpelStudentInfosByOpen", """{"total":1,"list":[
            {"id":33,"studentName":"Wu Tao","expelCause":"Missed 40% of classes","expelTime":"2026-09-01","openTime":"2026-09-02",
             "accessoryUrl":"$picture","accessory":{"$picture":"scene.jpg"},
             "expelStudentUniversityInfoList":[{"studentNumber":"S003","facultyName":"Law","majorName":"Civil Law","className":"Class C","teacherName":"Sun Li"}]}]}""")
        val (home, _) = newsTab(AppRun.STUDENT)
        rows(home, 1, 1)[0].performClick()
        val detail = AppRun.next(home) as SysNoticeDetailsActivity
        val shown = texts(detail.window.decorView)
        assertTrue(shown.toString(), shown.containsAll(listOf("Wu Tao", "Missed 40% of classes")))
        gateway.await("/files/scene.jpg")   // the attached picture is loaded from its address
    }

    private fun View.findViewWithText(text: String): View {
        val found = ArrayList<View>()
        findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT)
        return found.first()
    }
}
