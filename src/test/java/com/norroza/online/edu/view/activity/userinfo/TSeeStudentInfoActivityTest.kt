package com.norroza.online.edu.view.activity.userinfo

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.norroza.online.edu.AppRun
import com.norroza.online.edu.AppRun.await
import com.norroza.online.edu.R
import com.norroza.online.edu.view.fragment.join_class.NoticeClassFragment
import gateway.GatewayStandIn
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** A counsellor opens a student's profile change from the class notices and approves it. */
@RunWith(RobolectricTestRunner::class)
class TSeeStudentInfoActivityTest {
    private lateinit var gateway: GatewayStandIn

    @Before
    fun setUp() {
        gateway = AppRun.gateway()
    }

    @After
    fun tearDown() = gateway.stop()

    private fun rows(list: RecyclerView): List<View> {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST))
        list.layout(0, 0, 1080, list.measuredHeight)
        return (0 until list.childCount).map { list.getChildAt(it) }
    }

    private fun texts(v: View): List<String> = when (v) {
        is TextView -> listOf(v.text.toString())
        is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }

    @Test
    fun counsellorSeesTheChangedProfileAndApprovesItAfterConfirming() {
        gateway.answer("message/instationCount", "{\"instationCount\":1,\"instationMsgTypeCountRespList\":[{\"type\":13,\"count\":1}]}")
        gateway.answer("message/messageList", "{\"hasNextPage\":false,\"list\":[" +
            "{\"id\":71,\"type\":13,\"state\":0,\"pushTime\":1700000000000,\"content\":\"id changed the profile\"," +
            "\"contentData\":\"{\\\"id\\\":{\\\"messageType\\\":1,\\\"userId\\\":22,\\\"userName\\\":\\\"Bob\\\",\\\"phone\\\":\\\"13800000022\\\",\\\"className\\\":\\\"Class A\\\"}}\"}," +
            "{\"id\":72,\"type\":13,\"state\":1,\"pushTime\":1700000100000,\"content\":\"id was approved\"," +
            "\"contentData\":\"{\\\"id\\\":{\\\"messageType\\\":2,\\\"name\\\":\\\"Amy\\\"}}\"}]}")
        gateway.answer("message/read-message", "null")
        gateway.answer("student-info-modification-apply/user-info-instructor", """{"approvalStatus":1,
            "userBaseInfoDTO":{"name":"Bob","phone":"13800000022","card":"110101200001011234"},
            "userContactInfoDTO":{"otherPhone":"13900000022","wechat":"bob_wx","qq":"10022","email":"bob@example.com","telephone":"010-1234"},
            "userOtherInfoDTO":{"usedName":"Bobby","sex":"1","nation":"Han","birthday":"2000-01-01","homeAddress":"1 Main St","dormitoryId":"D-301"},
            "userClassInfoDTO":[{"universityName":"North College","facultyName":"Science","majorName":"Physics","className":"Class A","number":"S022"}],
            "userFamilyDTOList":[{"relation":"1","name":"Tom","workUnit":"Factory","job":"Engineer","phoneCall":"13700000022","status":1}],
            "userBankInfoDTOList":[]}""")
        gateway.answer("student-info-modification-apply/check/2/22", "null")
        AppRun.login(AppRun.INSTRUCTOR)
        val home = AppRun.home()
        home.findViewById<TextView>(R.id.tvNotice).performClick()
        val centre = AppRun.next(home)
        val categories = centre.findViewById<RecyclerView>(R.id.rvList)
        AppRun.runUntil("the categories") { categories.adapter?.itemCount ?: 0 > 0 }
        rows(categories).first { it.findViewById<TextView>(R.id.tvPoint).text.toString() == "1" }.findViewById<View>(R.id.rlItem).performClick()
        val notices = AppRun.next(centre) as FragmentActivity
        val list = AppRun.fragments(notices).filterIsInstance<NoticeClassFragment>().single().requireView().findViewById<RecyclerView>(R.id.rvWrongBook)
        AppRun.runUntil("the class notices") { list.adapter?.itemCount == 2 }
        rows(list)[0].performClick()

        val info = AppRun.next(notices) as TSeeStudentInfoActivity
        assertEquals(22L, info.intent.getLongExtra("userId", 0))
        assertEquals("userId=22", gateway.await("student-info-modification-apply/user-info-instructor").query)
        AppRun.runUntil("the student's profile") { texts(info.findViewById(R.id.llBase)).contains("Bob") }
        val shown = texts(info.window.decorView)
        assertTrue(shown.toString(), shown.containsAll(listOf("Bob", "110101200001011234", "bob_wx", "Bobby", "D-301")))

        info.findViewById<View>(R.id.btnAgree).performClick()
        AppRun.runUntil("the confirmation") { AppRun.window(R.id.btn_cancel) != null }
        AppRun.window(R.id.btn_cancel)!!.findViewById<View>(R.id.btn_cancel).performClick()
        AppRun.runMain(300)
        assertTrue(gateway.requests.none { it.path.startsWith("student-info-modification-apply/check/") })

        info.findViewById<View>(R.id.btnAgree).performClick()
        AppRun.runUntil("the confirmation") { AppRun.window(R.id.btn_confirm) != null }
        AppRun.window(R.id.btn_confirm)!!.findViewById<View>(R.id.btn_confirm).performClick()
        val sent = gateway.await("student-info-modification-apply/check/2/22")
        assertEquals("POST", sent.method)
        assertEquals("studentUserId=22&approvalStatus=2", sent.body)
        AppRun.runUntil("the profile to close") { info.isFinishing }
        assertEquals(info.getString(R.string.提交成功), AppRun.toast())
    }
}
