package com.norroza.online.edu.view.activity.change_class

import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.norroza.online.edu.AppRun
import com.norroza.online.edu.AppRun.await
import com.norroza.online.edu.R
import com.norroza.online.edu.view.fragment.SelfFragment_v2
import com.norroza.online.edu.view.fragment.change_class.StuChangeClassListFragment
import com.norroza.online.edu.widget.CustomTitleBar
import gateway.GatewayStandIn
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** A student opens the change-class records from the school info's More menu, reads a refused application and applies again from it. */
@RunWith(RobolectricTestRunner::class)
class StuChangeClassRecordActivityTest {
    private lateinit var gateway: GatewayStandIn

    @Before
    fun setUp() {
        gateway = AppRun.gateway()
    }

    @After
    fun tearDown() = gateway.stop()

    @Test
    fun studentOpensAChangeClassApplicationFromTheRecords() {
        gateway.answer("student-info-modification-apply/user-info", "{\"userClassInfoDTO\":[{\"universityId\":1,\"universityName\":\"North College\",\"className\":\"Class A\"}]}")
        gateway.answer("class-change/student", "[{\"id\":71,\"username\":\"Student One\",\"createTime\":1577836800000,\"beforeClassInfo\":{\"name\":\"Class A\"},\"afterClassInfo\":{\"name\":\"Class B\"}}," +
            "{\"id\":72,\"username\":\"Student One\",\"createTime\":1577966400000,\"beforeClassInfo\":{\"name\":\"Class A\"},\"afterClassInfo\":{\"name\":\"Class C\"}}]")
        gateway.answer("class-change/72", refused(72, 9, "Class C"))
        gateway.answer("class-change/71", refused(71, 3, "Class B"))
        AppRun.login(AppRun.STUDENT)
        val home = AppRun.home()
        val nav = home.findViewById<BottomNavigationView>(R.id.nav_view)
        nav.selectedItemId = nav.menu.getItem(3).itemId
        AppRun.runUntil("the Me tab", stepMs = 100) { AppRun.fragments(home).any { it is SelfFragment_v2 && it.view != null } }
        AppRun.fragments(home).filterIsInstance<SelfFragment_v2>().first().requireView().findViewById<View>(R.id.tvBaseInfo).performClick()
        val profile = AppRun.next(home)
        profile.findViewById<View>(R.id.rlSchool).performClick()
        val schools = AppRun.next(profile)
        schools.findViewById<CustomTitleBar>(R.id.cvTitle).rightTxtView.performClick()
        AppRun.runUntil("the More menu") { AppRun.window(R.id.tvDifficult) != null }
        AppRun.window(R.id.tvDifficult)!!.findViewById<View>(R.id.tvDifficult).performClick()
        val records = AppRun.next(schools) as FragmentActivity
        assertTrue(records is StuChangeClassRecordActivity)
        assertTrue(gateway.await("class-change/student").query.startsWith("checkStatus=1&pageNum=1"))
        val page = AppRun.fragments(records).filterIsInstance<StuChangeClassListFragment>().first { it.userVisibleHint && it.view != null }
        val list = page.requireView().findViewById<RecyclerView>(R.id.rvWrongBook)
        AppRun.runUntil("the applications") { list.adapter?.itemCount == 2 }
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST))
        list.layout(0, 0, 1080, list.measuredHeight)
        assertTrue(list.getChildAt(1).findViewById<TextView>(R.id.tvTime).text.toString().contains("2020-01-02"))

        list.getChildAt(1).findViewById<View>(R.id.btnSee).performClick()
        val detail = AppRun.next(records)
        assertEquals(72, detail.intent.extras!!.getInt("id"))
        gateway.await("class-change/72")
        AppRun.runUntil("the detail") { detail.findViewById<TextView>(R.id.tvIn).text.toString() == "Class C" }
        assertTrue(detail.findViewById<TextView>(R.id.tvReason).text.toString().contains("Class C is full"))
        assertEquals(View.VISIBLE, detail.findViewById<View>(R.id.btnReApply).visibility)
        // applying again from a class the student is no longer in is refused
        detail.findViewById<View>(R.id.btnReApply).performClick()
        assertEquals(detail.getString(R.string.当前用户没有对应的班级), AppRun.toast())
        assertEquals(null, shadowOf(detail).nextStartedActivity)

        // from the class the student is in, the application form opens for that class
        list.getChildAt(0).findViewById<View>(R.id.btnSee).performClick()
        val again = AppRun.next(records)
        gateway.await("class-change/71")
        AppRun.runUntil("the detail") { again.findViewById<TextView>(R.id.tvIn).text.toString() == "Class B" }
        again.findViewById<View>(R.id.btnReApply).performClick()
        val form = shadowOf(again).nextStartedActivity
        assertEquals(StuApplyChangeClassActivity::class.java.name, form.component!!.className)
        assertEquals("Class A", JSONObject(form.getStringExtra("cls")!!).getString("className"))
    }

    private fun refused(id: Int, fromClass: Int, to: String) = "{\"id\":$id,\"username\":\"Student One\",\"checkStatus\":3,\"description\":\"$to is full\"," +
        "\"beforeClassId\":$fromClass,\"beforeClassInfo\":{\"name\":\"Class A\"},\"afterClassInfo\":{\"name\":\"$to\"}}"
}
