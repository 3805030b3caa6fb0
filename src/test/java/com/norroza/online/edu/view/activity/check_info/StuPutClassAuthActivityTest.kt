package com.norroza.online.edu.view.activity.check_info

import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.norroza.online.edu.AppRun
import com.norroza.online.edu.AppRun.await
import com.norroza.online.edu.R
import com.norroza.online.edu.widget.MessageDialog
import gateway.GatewayStandIn
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** A student joins a class with its code from tile 1; a pending application shows its details instead. */
@RunWith(RobolectricTestRunner::class)
class StuPutClassAuthActivityTest {
    private lateinit var gateway: GatewayStandIn

    @Before
    fun setUp() {
        gateway = AppRun.gateway()
    }

    @After
    fun tearDown() = gateway.stop()

    @Test
    fun studentSendsTheClassCodeAfterBeingToldItIsMissing() {
        gateway.answer("join-class-apply/getStudentWaitCheckRecord", "null")
        gateway.answer("authentication", "null")
        AppRun.login(AppRun.STUDENT)
        val check = AppRun.tile(AppRun.home(), 1) as FragmentActivity
        assertTrue(check is StuPutClassAuthActivity)
        gateway.await("join-class-apply/getStudentWaitCheckRecord")
        AppRun.runMain(200)
        assertEquals("Student One", check.findViewById<EditText>(R.id.edtName).text.toString())

        check.findViewById<View>(R.id.btn_commit).performClick()
        assertEquals(check.getString(R.string.请输入对应的班级授权码), AppRun.toast())
        AppRun.runMain(200)
        assertTrue(gateway.requests.none { it.path == "authentication" })

        check.findViewById<EditText>(R.id.edt_code).setText("K7Q2M9")
        check.findViewById<View>(R.id.btn_commit).performClick()
        val sent = gateway.await("authentication")
        assertEquals("PUT", sent.method)
        val body = JSONObject(sent.body)
        assertEquals("K7Q2M9", body.getString("authenticationCode"))
        assertEquals("Student One", body.getString("username"))
        AppRun.runUntil("the success notice") { check.supportFragmentManager.fragments.any { it is MessageDialog } }
    }

    @Test
    fun pendingApplicationOpensItsDetails() {
        gateway.answer("join-class-apply/getStudentWaitCheckRecord", "{\"universityName\":\"North College\",\"className\":\"Class A\",\"instructorUser\":\"Counsellor One\"}")
        AppRun.login(AppRun.STUDENT)
        val check = AppRun.tile(AppRun.home(), 1)
        val details = AppRun.next(check)
        assertTrue(details is StuJoinClassDetailsActivity)
        val shown = details.findViewById<TextView>(R.id.tvContent).text.toString()
        assertTrue(shown, shown.contains("Class A") && shown.contains("Counsellor One"))
        assertTrue(check.isFinishing)
    }
}
