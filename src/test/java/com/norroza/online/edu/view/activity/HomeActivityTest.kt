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
import android.view.View
import com.norroza.online.edu.AppRun.await
import unnamed.PrefsCache
import org.robolectric.RobolectricTestRunner

/** Home shell: HomeActivity shows its four tabs, home first, with the timetable of the role. */
@RunWith(RobolectricTestRunner::class)
class HomeActivityTest {
    private lateinit var gateway: GatewayStandIn

    @Before
    fun setUp() {
        gateway = AppRun.gateway()
    }

    @After
    fun tearDown() = gateway.stop()

    @Test
    fun homeShowsFourTabsWithHomeFirstAndTheRolesTimetable() {
        AppRun.login(AppRun.STUDENT)
        val home = AppRun.home()
        val pager = home.findViewById<ViewPager2>(R.id.vp_home)

        assertEquals(4, pager.adapter!!.itemCount)
        AppRun.runUntil("the home tab") { home.supportFragmentManager.findFragmentByTag("f0") != null }
        assertTrue(home.supportFragmentManager.findFragmentByTag("f0") is HomeFragment_v2)

        home.findViewById<BottomNavigationView>(R.id.nav_view).selectedItemId = R.id.ng_table
        AppRun.runUntil("the timetable tab", stepMs = 100) { home.supportFragmentManager.findFragmentByTag("f1") != null }
        assertEquals(1, pager.currentItem)
        assertTrue(home.supportFragmentManager.findFragmentByTag("f1") is StuClassScheduleFragment)

        AppRun.login(AppRun.TEACHER)                                     // a teacher's timetable tab is the teacher's one
        val teacher = AppRun.home()
        teacher.findViewById<BottomNavigationView>(R.id.nav_view).selectedItemId = R.id.ng_table
        AppRun.runUntil("the teacher's timetable tab", stepMs = 100) { teacher.supportFragmentManager.findFragmentByTag("f1") != null }
        assertTrue(teacher.supportFragmentManager.findFragmentByTag("f1") is com.norroza.online.edu.view.fragment.class_schedule.TClassScheduleFragment)
    }

    @Test
    fun newUserIsGuidedStepByStepAndTheLastStepChecksForUpdates() {
        AppRun.login(AppRun.STUDENT, guideSeen = false)
        AppRun.home()
        AppRun.runUntil("the guide") { AppRun.window(R.id.btNext) != null }
        assertEquals(View.GONE, AppRun.window(R.id.btNext)!!.findViewById<View>(R.id.btLast).visibility)
        assertEquals(1, PrefsCache.getInstance().getInt("needGuide"))

        for (step in 2..4) {
            val shown = AppRun.window(R.id.btNext)!!
            shown.findViewById<View>(R.id.btNext).performClick()
            AppRun.runUntil("guide step $step") { AppRun.window(R.id.btNext).let { it != null && it !== shown } }
            assertEquals(View.VISIBLE, AppRun.window(R.id.btNext)!!.findViewById<View>(R.id.btLast).visibility)
        }
        assertTrue(gateway.requests.none { it.path == "apk/info" })
        AppRun.window(R.id.btNext)!!.findViewById<View>(R.id.btNext).performClick()
        assertEquals("type=1", gateway.await("apk/info").query)
    }
}
