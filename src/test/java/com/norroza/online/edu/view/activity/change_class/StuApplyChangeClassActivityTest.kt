package com.norroza.online.edu.view.activity.change_class

import android.app.Activity
import android.view.View
import android.widget.RadioButton
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.norroza.online.edu.AppRun
import com.norroza.online.edu.AppRun.await
import com.norroza.online.edu.R
import com.norroza.online.edu.view.fragment.SelfFragment_v2
import com.norroza.online.edu.widget.MessageDialog
import gateway.GatewayStandIn
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** A student picks a class from the school info and applies to change to another one. */
@RunWith(RobolectricTestRunner::class)
class StuApplyChangeClassActivityTest {
    private lateinit var gateway: GatewayStandIn

    @Before
    fun setUp() {
        gateway = AppRun.gateway()
    }

    @After
    fun tearDown() = gateway.stop()

    private fun RecyclerView.tall(): RecyclerView {
        measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST))
        layout(0, 0, 1080, measuredHeight)
        return this
    }

    /** Clicks row [row] of the class picker's current level. */
    private fun pick(row: Int) {
        val list = AppRun.window(R.id.rbCollege)!!.findViewById<RecyclerView>(R.id.rvList)
        AppRun.runMain(50)
        list.tall().getChildAt(row).findViewById<View>(R.id.tv_text).performClick()
        AppRun.runMain(50)
    }

    @Test
    fun studentAppliesToChangeClassAfterBeingToldToChooseOne() {
        gateway.answer("student-info-modification-apply/user-info", "{\"userClassInfoDTO\":[" +
            "{\"classId\":3,\"universityId\":1,\"universityName\":\"North College\",\"departmentName\":\"Science\",\"majorName\":\"Physics\",\"className\":\"Class A\"}," +
            "{\"classId\":5,\"universityId\":2,\"universityName\":\"South College\",\"departmentName\":\"Arts\",\"majorName\":\"Music\",\"className\":\"Class M\"}]}")
        gateway.answer("allSelectById", "[{\"label\":\"Science\",\"value\":4,\"children\":[{\"label\":\"Physics\",\"value\":5,\"children\":[" +
            "{\"label\":\"Class A\",\"value\":3},{\"label\":\"Class B\",\"value\":33}]}]},{\"label\":\"Arts\",\"value\":6,\"children\":[]}]")
        gateway.answer("class-change/student/apply/from/3/to/33", "{\"id\":90}")
        AppRun.login(AppRun.STUDENT)
        val home = AppRun.home()
        val nav = home.findViewById<BottomNavigationView>(R.id.nav_view)
        nav.selectedItemId = nav.menu.getItem(3).itemId
        AppRun.runUntil("the Me tab", stepMs = 100) { AppRun.fragments(home).any { it is SelfFragment_v2 && it.view != null } }
        AppRun.fragments(home).filterIsInstance<SelfFragment_v2>().first().requireView().findViewById<View>(R.id.tvBaseInfo).performClick()
        val profile = AppRun.next(home)
        profile.findViewById<View>(R.id.rlSchool).performClick()
        val schools = AppRun.next(profile) as FragmentActivity
        // the full school info needs the code check first
        gateway.answer("teacher-info-modification-apply/verifyUserInfoValidCode", "null")
        schools.findViewById<com.norroza.online.edu.widget.CustomTitleBar>(R.id.cvTitle).rightTxtView.performClick()
        AppRun.runUntil("the More menu") { AppRun.window(R.id.tvScan) != null }
        AppRun.window(R.id.tvScan)!!.findViewById<View>(R.id.tvScan).performClick()
        AppRun.runUntil("the code check") { schools.supportFragmentManager.fragments.any { it is com.norroza.online.edu.widget.CheckOTPDialog } }
        val otp = schools.supportFragmentManager.fragments.first { it is com.norroza.online.edu.widget.CheckOTPDialog } as androidx.fragment.app.DialogFragment
        AppRun.runMain(50)
        otp.requireView().findViewById<android.widget.EditText>(R.id.edtCode).setText("123456")
        otp.requireView().findViewById<View>(R.id.bt_confirm).performClick()
        gateway.await("student-info-modification-apply/user-info")
        val list = schools.findViewById<RecyclerView>(R.id.rvList)
        AppRun.runUntil("the classes") { list.adapter?.itemCount == 2 }
        list.tall().getChildAt(0).performClick()
        val apply = AppRun.next(schools) as FragmentActivity
        assertEquals("universityId=1", gateway.await("allSelectById").query)
        assertTrue(apply.findViewById<TextView>(R.id.tvOut).text.toString().endsWith("North College>Physics>Class A"))

        apply.findViewById<View>(R.id.btnCommit).performClick()
        assertEquals(apply.getString(R.string.转班提示), AppRun.toast())
        AppRun.runMain(300)
        assertTrue(gateway.requests.none { it.path.startsWith("class-change/student/apply") })

        apply.findViewById<View>(R.id.tvSelect).performClick()
        AppRun.runUntil("the class picker") { AppRun.window(R.id.rbCollege) != null }
        pick(0)
        assertTrue(AppRun.window(R.id.rbCollege)!!.findViewById<RadioButton>(R.id.rbMajor).isChecked)
        pick(0)
        pick(1)
        AppRun.runUntil("the chosen class") { apply.findViewById<TextView>(R.id.tvIn).text.toString().endsWith("Science>Physics>Class B") }
        assertEquals(View.VISIBLE, apply.findViewById<View>(R.id.tvIn).visibility)

        apply.findViewById<View>(R.id.btnCommit).performClick()
        AppRun.runUntil("the confirmation") { apply.supportFragmentManager.fragments.any { it is MessageDialog } }
        (apply.supportFragmentManager.fragments.first { it is MessageDialog } as MessageDialog).dialog!!.findViewById<View>(R.id.btn_confirm).performClick()
        assertEquals("POST", gateway.await("class-change/student/apply/from/3/to/33").method)
        AppRun.runUntil("the success toast") { AppRun.toast() == apply.getString(R.string.转班申请提交成功) }
        val detail = AppRun.next(apply as Activity)
        assertTrue(detail is ChangeClassDetailActivity)
        assertEquals(90, detail.intent.extras!!.getInt("id"))
    }
}
