package com.norroza.online.edu.view.activity

import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.norroza.online.edu.AppRun
import gateway.GatewayStandIn
import com.norroza.online.edu.R
import com.norroza.online.edu.view.fragment.class_schedule.StuClassScheduleFragment
import com.norroza.online.edu.view.fragment.home.HomeFragment_v2
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Home shell: HomeActivity for a logged-in student shows its four tabs, home first. */
@RunWith(RobolectricTestRunner::class)
class HomeActivityTest {
    private lateinit var gateway: GatewayStandIn

    @Before
    fun setUp() {
        gateway = AppRun.gateway()
        AppRun.login(AppRun.STUDENT)
    }

    @After
    fun tearDown() = gateway.stop()

    @Test
    fun studentHomeShowsFourTabsWithHomeFirstAndStudentTimetable() {
        val home = AppRun.home()
        val pager = home.findViewById<ViewPager2>(R.id.vp_home)

        assertEquals(4, pager.adapter!!.itemCount)
        AppRun.runUntil("the home tab") { home.supportFragmentManager.findFragmentByTag("f0") != null }
        assertTrue(home.supportFragmentManager.findFragmentByTag("f0") is HomeFragment_v2)

        home.findViewById<BottomNavigationView>(R.id.nav_view).selectedItemId = R.id.ng_table
        AppRun.runUntil("the timetable tab", stepMs = 100) { home.supportFragmentManager.findFragmentByTag("f1") != null }
        assertEquals(1, pager.currentItem)
        assertTrue(home.supportFragmentManager.findFragmentByTag("f1") is StuClassScheduleFragment)
    }
}
