package com.norroza.online.edu.view.activity

import android.app.Application
import android.content.ComponentName
import android.content.Intent
import androidx.test.core.app.ApplicationProvider
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.norroza.online.edu.GatewayServer
import com.norroza.online.edu.R
import com.norroza.online.edu.api.bean.response.UserAllInfo
import com.norroza.online.edu.base.MyApplication
import com.norroza.online.edu.service.MainService
import com.norroza.online.edu.utils.GsonUtil
import com.norroza.online.edu.view.fragment.class_schedule.StuClassScheduleFragment
import com.norroza.online.edu.view.fragment.home.HomeFragment_v2
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import unnamed.PrefsCache

/** Home shell: HomeActivity for a logged-in student shows its four tabs, home first. */
@RunWith(RobolectricTestRunner::class)
class HomeActivityTest {
    private val app: Application = ApplicationProvider.getApplicationContext()
    private val gateway = GatewayServer()

    @Before
    fun setUp() {
        gateway.start()
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).versionName = "9.9.9"
        PrefsCache.getInstance().clear()
        PrefsCache.getInstance().putInt("needGuide", 1) // guide already seen
        // logged in as LoginFragment leaves it: token and user info on the application
        val student = "{\"userBaseDetailInfoDTO\":{\"id\":7,\"type\":2,\"isDouble\":0,\"name\":\"Student One\"}," +
            "\"userCollegeInfoDTO\":[{\"classId\":3,\"schoolId\":1,\"departmentId\":4,\"majorId\":5}]}"
        MyApplication.getInstance()!!.token = "tok-home"
        MyApplication.getInstance()!!.userAllInfo = GsonUtil.fromJson(student, UserAllInfo::class.java) as UserAllInfo
        // students bind MainService; Robolectric creates no service on bind, so hand it the real one's binder
        val binder = Robolectric.buildService(MainService::class.java).create().get().onBind(Intent())
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, MainService::class.java), binder)
    }

    @After
    fun tearDown() = gateway.stop()

    @Test
    fun studentHomeShowsFourTabsWithHomeFirstAndStudentTimetable() {
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        val pager = home.findViewById<ViewPager2>(R.id.vp_home)

        assertEquals(4, pager.adapter!!.itemCount)
        GatewayServer.runUntil("the home tab") { home.supportFragmentManager.findFragmentByTag("f0") != null }
        assertTrue(home.supportFragmentManager.findFragmentByTag("f0") is HomeFragment_v2)

        home.findViewById<BottomNavigationView>(R.id.nav_view).selectedItemId = R.id.ng_table
        GatewayServer.runUntil("the timetable tab", stepMs = 100) { home.supportFragmentManager.findFragmentByTag("f1") != null }
        assertEquals(1, pager.currentItem)
        assertTrue(home.supportFragmentManager.findFragmentByTag("f1") is StuClassScheduleFragment)
    }
}
