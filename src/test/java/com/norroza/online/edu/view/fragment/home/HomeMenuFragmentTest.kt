package com.norroza.online.edu.view.fragment.home

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.norroza.online.edu.AppRun
import com.norroza.online.edu.R
import com.norroza.online.edu.view.activity.MoreModelActivity
import com.norroza.online.edu.view.activity.lesson_work.ChoiceWorkStatusActivity
import com.norroza.online.edu.view.activity.login_reg.LoginRegActivity
import gateway.GatewayStandIn
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Home menu by role and for a guest: the grid shows the role's first tiles and More, More shows them all. */
@RunWith(RobolectricTestRunner::class)
class HomeMenuFragmentTest {
    private lateinit var gateway: GatewayStandIn

    @Before
    fun setUp() {
        gateway = AppRun.gateway()
    }

    @After
    fun tearDown() = gateway.stop()

    private fun menuCount(activity: androidx.fragment.app.FragmentActivity): Int =
        AppRun.fragments(activity).filterIsInstance<HomeMenuFragment>().first().requireView()
            .findViewById<RecyclerView>(R.id.rvList).adapter!!.itemCount

    @Test
    fun teacherGridEndsInMoreWhichListsEveryTileAndOpensThem() {
        AppRun.login(AppRun.TEACHER)
        val home = AppRun.home()
        AppRun.runUntil("the home menu") { AppRun.fragments(home).any { it is HomeMenuFragment && it.view != null } }
        assertEquals(12, menuCount(home))

        val more = AppRun.tile(home, 0) as MoreModelActivity
        AppRun.runUntil("the whole menu") { AppRun.fragments(more).any { it is HomeMenuFragment && it.view != null } }
        assertTrue(menuCount(more) > 12)
        assertTrue(AppRun.tile(more, 44) is ChoiceWorkStatusActivity)
    }

    @Test
    fun teacherWhoseProfileHasNoSchoolPatrolListGetsTheTeacherMenu() {
        AppRun.login(AppRun.TEACHER.replace(",\"schoolPatrolList\":[]", ""))
        val home = AppRun.home()
        AppRun.runUntil("the home menu") { AppRun.fragments(home).any { it is HomeMenuFragment && it.view != null } }
        assertEquals(12, menuCount(home))
    }

    @Test
    fun ordinaryUserTileOfAnotherRoleShowsTheRoleNoticeAndOpensNothing() {
        AppRun.login(AppRun.ORDINARY)
        val home = AppRun.home()
        AppRun.runUntil("the home menu") { AppRun.fragments(home).any { it is HomeMenuFragment && it.view != null } }
        AppRun.tileView(home, 2)!!.performClick()
        AppRun.runMain(100)

        val notice = AppRun.window(R.id.btCall)!!
        assertEquals(home.getString(R.string.noApplicationAuth), notice.findViewById<TextView>(R.id.tv_content).text.toString())
        assertNull(shadowOf(home).peekNextStartedActivity())
    }

    @Test
    fun guestSeesTheStudentMenuAndATileAsksToLogInFirst() {
        val home = AppRun.home()
        AppRun.runUntil("the home tab") { AppRun.fragments(home).any { it is HomeFragment_v2 && it.view != null } }
        val tab = AppRun.fragments(home).first { it is HomeFragment_v2 }.requireView()
        assertEquals(android.view.View.VISIBLE, tab.findViewById<android.view.View>(R.id.llTopMenuS).visibility)
        // search, the top row's Sign and Scan, the notice line and a tile ask for the login, and open nothing else
        for (id in listOf(R.id.tv_search, R.id.tvS2, R.id.tvS3, R.id.tvNotice)) {
            tab.findViewById<android.view.View>(id).performClick()
            val started = generateSequence { shadowOf(home).nextStartedActivity }.map { it.component!!.className }.toList()
            assertTrue(started.toString(), started.isNotEmpty() && started.all { it == LoginRegActivity::class.java.name })
        }
        assertTrue(AppRun.tile(home, 21) is LoginRegActivity)
    }
}
