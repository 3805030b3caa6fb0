package com.norroza.online.edu.view.fragment.home

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.norroza.online.edu.AppRun
import com.norroza.online.edu.R
import com.norroza.online.edu.view.activity.MoreModelActivity
import com.norroza.online.edu.view.activity.lesson_work.ChoiceWorkStatusActivity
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

/** Home menu by role (J03.12): the grid shows the role's first tiles and More, More shows them all. */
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
        assertTrue(AppRun.tile(home, 21) is com.norroza.online.edu.view.activity.login_reg.LoginRegActivity)
    }
}
