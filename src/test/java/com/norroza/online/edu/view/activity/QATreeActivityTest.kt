package com.norroza.online.edu.view.activity

import android.widget.ImageView
import android.widget.TextView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.norroza.online.edu.AppRun
import com.norroza.online.edu.R
import com.norroza.online.edu.view.activity.help.CodeLoginActivity
import com.norroza.online.edu.view.fragment.SelfFragment_v2
import gateway.GatewayStandIn
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Login QR code (J03.23): Me tab → Help centre → the QR code that logs this account in on another device. */
@RunWith(RobolectricTestRunner::class)
class QATreeActivityTest {
    private lateinit var gateway: GatewayStandIn

    @Before
    fun setUp() {
        gateway = AppRun.gateway()
    }

    @After
    fun tearDown() = gateway.stop()

    @Test
    fun helpCentreShowsTheAccountsLoginCode() {
        AppRun.login(AppRun.TEACHER)
        val home = AppRun.home()
        home.findViewById<BottomNavigationView>(R.id.nav_view).selectedItemId = R.id.ng_self
        AppRun.runUntil("the Me tab", stepMs = 100) { AppRun.fragments(home).any { it is SelfFragment_v2 && it.view != null } }
        val me = AppRun.fragments(home).first { it is SelfFragment_v2 }.requireView()
        me.findViewById<TextView>(R.id.tv_callback).performClick()
        val help = AppRun.next(home) as QATreeActivity

        help.findViewById<TextView>(R.id.tvHelp).performClick()
        val code = AppRun.next(help) as CodeLoginActivity
        assertNotNull(code.findViewById<ImageView>(R.id.ivQrCode).drawable)
        assertEquals("v9.9.9", code.findViewById<TextView>(R.id.tvInfo).text.toString())
    }
}
