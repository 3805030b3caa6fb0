package com.norroza.online.edu.view.fragment.home

import android.view.View
import androidx.viewpager.widget.ViewPager
import com.norroza.online.edu.AppRun
import com.norroza.online.edu.R
import com.norroza.online.edu.view.activity.CollegeActivity
import com.norroza.online.edu.view.activity.LessonDetailActivity
import com.norroza.online.edu.view.activity.WebActivity
import com.norroza.online.edu.view.activity.video_task.TaskPosterActivity
import com.norroza.online.edu.widget.mzbanner.MZBannerView
import com.norroza.online.edu.AppRun.await
import gateway.GatewayStandIn
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Home tab: banner/list fills the banner and each page opens what its type says; the language label switches the language. */
@RunWith(RobolectricTestRunner::class)
class HomeFragment_v2Test {
    private lateinit var gateway: GatewayStandIn

    @Before
    fun setUp() {
        gateway = AppRun.gateway()
    }

    @After
    fun tearDown() = gateway.stop()

    /** Shows banner page [index] of [pager] (the loop keeps its place) and taps it. */
    private fun tapPage(pager: ViewPager, index: Int, count: Int) {
        pager.setCurrentItem(pager.currentItem / count * count + index, false)
        pager.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY))
        pager.layout(0, 0, 1080, 400)
        (0 until pager.childCount).map { pager.getChildAt(it) }.first { it.left == pager.scrollX }.performClick()
    }

    @Test
    fun eachBannerTypeOpensItsScreen() {
        gateway.answer("banner/list", "[{\"id\":1,\"appImage\":\"a.png\",\"appType\":2,\"appAddress\":\"https://news.example/1\"}," +
            "{\"id\":2,\"appImage\":\"b.png\",\"appType\":3,\"appAddress\":\"31\"}," +
            "{\"id\":3,\"appImage\":\"c.png\",\"appType\":4,\"appAddress\":\"12\"}," +
            "{\"id\":4,\"appImage\":\"d.png\",\"appType\":5}," +
            "{\"id\":5,\"appImage\":\"e.png\",\"appType\":6}]")
        gateway.answer("course/courseInfo", "{\"id\":31,\"name\":\"Algebra\",\"teacherName\":\"Wang\"}")
        AppRun.login(AppRun.STUDENT)
        val home = AppRun.home()
        val banner = home.findViewById<MZBannerView>(R.id.vp_banner)
        AppRun.runUntil("the banner pages") { banner.viewPager.adapter?.count ?: 0 > 5 }
        val opened = { index: Int -> tapPage(banner.viewPager, index, 5); AppRun.next(home) }

        val web = opened(0)
        assertEquals(WebActivity::class.java, web.javaClass)
        assertEquals("https://news.example/1", web.intent.getStringExtra("url"))
        val lesson = opened(1)
        assertEquals("courseId=31", gateway.await("course/courseInfo").query)
        assertEquals(LessonDetailActivity::class.java, lesson.javaClass)
        assertEquals("Algebra", JSONObject(lesson.intent.getStringExtra("obj")!!).getString("name"))
        val college = opened(2)
        assertEquals(CollegeActivity::class.java, college.javaClass)
        assertEquals("12", college.intent.getStringExtra("id"))
        val posters = listOf(opened(3), opened(4))
        assertEquals(listOf(TaskPosterActivity::class.java, TaskPosterActivity::class.java), posters.map { it.javaClass })
        assertEquals(listOf(0, 1), posters.map { it.intent.getIntExtra("type", -1) })
    }

    @Test
    fun pickingALanguageStoresItAndRecreatesTheHome() {
        val locale = java.util.Locale.getDefault()
        AppRun.login(AppRun.STUDENT)
        val home = AppRun.home()
        val label = home.findViewById<android.widget.TextView>(R.id.tvLanguage)
        label.performClick()
        val pop = AppRun.window(R.id.rv_pop_list_title)!!
        val list = pop.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.rv_pop_list_title)
        assertEquals(5, list.adapter!!.itemCount)
        list.measure(android.view.View.MeasureSpec.makeMeasureSpec(1080, android.view.View.MeasureSpec.EXACTLY),
            android.view.View.MeasureSpec.makeMeasureSpec(4000, android.view.View.MeasureSpec.AT_MOST))
        list.layout(0, 0, 1080, list.measuredHeight)

        list.findViewHolderForAdapterPosition(2)!!.itemView.performClick()   // Magyar
        assertEquals(home.getString(R.string.Hu), label.text.toString())
        assertEquals("hu", com.norroza.online.edu.utils.LanguageUtils.getLocale(home).language)
        AppRun.runMain(1_100)
        assertEquals("hu-HU", com.norroza.online.edu.base.MyApplication.getInstance()!!.language)
        java.util.Locale.setDefault(locale)
    }
}
