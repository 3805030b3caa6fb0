package com.norroza.online.edu.view.activity.video_task

import android.app.Activity
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.norroza.online.edu.AppRun
import com.norroza.online.edu.AppRun.await
import com.norroza.online.edu.R
import gateway.GatewayStandIn
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** J16.12-J16.16 video tasks (tile 62): signing up, sign-up records, agreements, doing a task and its records. */
@RunWith(RobolectricTestRunner::class)
class VideoTaskTypeActivityTest {
    private lateinit var gateway: GatewayStandIn

    @Before
    fun setUp() {
        gateway = AppRun.gateway()
        AppRun.login(AppRun.STUDENT)
    }

    @After
    fun tearDown() = gateway.stop()

    private fun row(list: RecyclerView, pos: Int): View {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST))
        list.layout(0, 0, 1080, list.measuredHeight)
        return list.findViewHolderForAdapterPosition(pos)!!.itemView
    }

    private fun text(screen: Activity, id: Int) = screen.findViewById<TextView>(id).text.toString()

    /** Taps task type [item] on the tile-62 screen and confirms the dialog it shows; the screen that opens. */
    private fun chooseType(item: Int): Activity {
        val types = AppRun.tile(AppRun.home(), 62) as FragmentActivity
        types.findViewById<View>(item).performClick()
        AppRun.runUntil("the notice dialog") { AppRun.fragments(types).any { it is DialogFragment && it.dialog?.isShowing == true } }
        AppRun.fragments(types).filterIsInstance<DialogFragment>().single().requireDialog().findViewById<View>(R.id.btn_confirm).performClick()
        return AppRun.next(types)
    }

    @Test
    fun studentSignsUpForAVideoTask() {
        gateway.answer("publicity/sign-up/check/signup", "{\"signUpState\":false,\"vtUniversitySignUpSates\":[" +
            "{\"universityId\":1,\"universityName\":\"North College\"},{\"universityId\":2,\"universityName\":\"South College\"}]}")
        gateway.answer("publicity/sign-up/getUserInfoByUniversityIdAndUserId", "{\"phone\":\"13812345678\",\"studentInfoDTOList\":[{\"roleName\":\"Class monitor\"}]}")
        gateway.answer("publicity/sign-up/submit", "true")
        val register = chooseType(R.id.tvItem1)
        AppRun.runUntil("the universities asked for again") { gateway.requests.count { it.path == "publicity/sign-up/check/signup" } == 2 }
        assertEquals("taskType=0", gateway.requests.last { it.path == "publicity/sign-up/check/signup" }.query)
        register.findViewById<View>(R.id.btnCommit).performClick()
        assertEquals("Please select the reviewing school", AppRun.toast())

        register.findViewById<View>(R.id.tvSchool).performClick()
        AppRun.window(R.id.ll2)!!.findViewById<View>(R.id.ll2).performClick()
        assertEquals("universityId=2&userId=7", gateway.await("publicity/sign-up/getUserInfoByUniversityIdAndUserId").query)
        AppRun.runUntil("the role") { text(register, R.id.tvRole) == "Class monitor" }
        assertEquals(listOf("South College", "13812345678"), listOf(text(register, R.id.tvSchool), text(register, R.id.edtPhone)))
        register.findViewById<EditText>(R.id.edtIntro).setText("A tour of our labs")
        register.findViewById<View>(R.id.btnCommit).performClick()
        assertEquals("[{\"parentId\":0,\"phone\":\"13812345678\",\"type\":0,\"universityId\":2,\"universityName\":\"South College\",\"videoIntroduce\":\"A tour of our labs\"," +
            "\"roleName\":\"Class monitor\",\"videoSize\":0,\"videoUrl\":\"\"}]", gateway.await("publicity/sign-up/submit").body)
        AppRun.runUntil("the answer") { AppRun.toast() == "Submitted successfully" }
        assertEquals(true, register.isFinishing)
    }

    @Test
    fun studentSeesASignUpUnderReviewAndItsRecords() {
        gateway.answer("publicity/sign-up/check/signup", "{\"signUpState\":true,\"vtUniversitySignUpSates\":[{\"universityId\":1,\"universityName\":\"North College\",\"signUpState\":1}]}")
        gateway.answer("publicity/sign-up/querySignUpListByCondition", "{\"total\":1,\"list\":[{\"id\":91,\"isAdopt\":1,\"universityId\":1,\"universityName\":\"North College\"}]}")
        gateway.answer("publicity/sign-up/querySignUpDetailById", "{\"id\":91,\"isAdopt\":1,\"universityId\":1,\"universityName\":\"North College\",\"userName\":\"Student One\"," +
            "\"phone\":\"13812345678\",\"videoIntroduce\":\"Our library\",\"videoUrl\":\"\",\"reason\":\"Too short\",\"auditTime\":\"2026-12-10\",\"studentInfoDTOList\":[{\"roleName\":\"Class monitor\"}]}")
        gateway.answer("publicity/sign-up/list/history", "[{\"id\":91,\"reason\":\"Too short\",\"auditTime\":\"2026-12-10\"},{\"id\":90,\"reason\":\"No sound\",\"auditTime\":\"2026-12-01\"}]")
        val register = chooseType(R.id.tvItem2)
        assertEquals("pageNum=1&pageSize=10&type=1&userId=7", gateway.await("publicity/sign-up/querySignUpListByCondition").query)
        assertEquals("id=91", gateway.await("publicity/sign-up/querySignUpDetailById").query)
        val info = register.findViewById<LinearLayout>(R.id.llInfo)
        AppRun.runUntil("the sign-up's details") { info.childCount > 5 }
        assertEquals("Our library", info.getChildAt(4).findViewById<TextView>(R.id.tvValue).text.toString())
        assertEquals("Rejected", info.getChildAt(5).findViewById<TextView>(R.id.tvValue).text.toString())

        register.findViewById<View>(R.id.titlebar_txt_right).performClick()
        val records = AppRun.next(register)
        assertEquals("pageNum=1&pageSize=10&signUpId=91&userId=7&type=1", gateway.await("publicity/sign-up/list/history").query)
        val list = records.findViewById<RecyclerView>(R.id.rvList)
        AppRun.runUntil("the records") { list.adapter?.itemCount == 2 }
        row(list, 1).performClick()
        val old = AppRun.next(records)
        assertEquals(listOf(90, true), listOf(old.intent.getIntExtra("dataId", 0), old.intent.getBooleanExtra("isRecord", false)))
    }
}
