package com.norroza.online.edu.view.fragment.home

import androidx.viewpager.widget.ViewPager
import com.norroza.online.edu.AppRun
import com.norroza.online.edu.R
import com.norroza.online.edu.view.activity.WebActivity
import com.norroza.online.edu.widget.mzbanner.MZBannerView
import gateway.GatewayStandIn
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Home tab banner (J03.15): banner/list fills the banner; the page shown opens what its type says. */
@RunWith(RobolectricTestRunner::class)
class HomeFragment_v2Test {
    private lateinit var gateway: GatewayStandIn

    @Before
    fun setUp() {
        gateway = AppRun.gateway()
    }

    @After
    fun tearDown() = gateway.stop()

    @Test
    fun bannerPageShownOpensItsWebPage() {
        gateway.answer("banner/list", "[{\"id\":1,\"appImage\":\"a.png\",\"appType\":2,\"appAddress\":\"https://news.example/1\"}," +
            "{\"id\":2,\"appImage\":\"b.png\",\"appType\":4,\"appAddress\":\"12\"}]")
        AppRun.login(AppRun.STUDENT)
        val home = AppRun.home()
        val pager = { home.findViewById<MZBannerView>(R.id.vp_banner).viewPager }
        AppRun.runUntil("the banner pages") { pager().adapter?.count ?: 0 > 2 }
        val vp: ViewPager = pager()
        vp.measure(android.view.View.MeasureSpec.makeMeasureSpec(1080, android.view.View.MeasureSpec.EXACTLY),
            android.view.View.MeasureSpec.makeMeasureSpec(400, android.view.View.MeasureSpec.EXACTLY))
        vp.layout(0, 0, 1080, 400)
        val shown = (0 until vp.childCount).map { vp.getChildAt(it) }.first { it.left == vp.scrollX }

        shown.performClick()
        val web = AppRun.next(home)
        assertEquals(WebActivity::class.java, web.javaClass)
        assertEquals("https://news.example/1", web.intent.getStringExtra("url"))
    }
}
