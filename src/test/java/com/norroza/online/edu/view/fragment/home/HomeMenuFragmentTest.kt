package com.norroza.online.edu.view.fragment.home

import android.view.View
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.norroza.online.edu.AppRun
import com.norroza.online.edu.R
import com.norroza.online.edu.api.bean.response.CheckTabBean
import com.norroza.online.edu.base.MyApplication
import com.norroza.online.edu.common.adapter.HomeMenuAdapter
import com.norroza.online.edu.widget.MessageDialog
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram
import com.tencent.mm.opensdk.openapi.IWXAPI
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
import java.lang.reflect.Proxy

/** Issue feedback tiles (16 student, 53 teacher, 29 counsellor) open the complaint page of the WeChat mini program. */
@RunWith(RobolectricTestRunner::class)
class HomeMenuFragmentTest {
    private lateinit var gateway: GatewayStandIn
    private val sent = ArrayList<Any?>()

    @Before
    fun setUp() { gateway = AppRun.gateway() }

    @After
    fun tearDown() = gateway.stop()

    /** Logs [user] in, records what the app hands WeChat, and clicks home tile [id] (through More if needed). */
    private fun clickTile(user: String, id: Int): FragmentActivity {
        AppRun.login(user)
        val home = AppRun.home()
        // after HomeActivity has set the SDKs up (MyApplication.initSDK makes the real API object)
        MyApplication.getInstance()!!.wxApi = Proxy.newProxyInstance(IWXAPI::class.java.classLoader, arrayOf(IWXAPI::class.java)) { _, m, args ->
            if (m.name == "sendReq") sent.add(args[0])
            if (m.returnType == Boolean::class.javaPrimitiveType) true else null
        } as IWXAPI
        AppRun.runUntil("the home menu") { holder(home, 0) != null }
        var screen: FragmentActivity = home
        if (holder(home, id) == null) {
            holder(home, 0)!!.itemView.performClick()
            screen = AppRun.next(home) as FragmentActivity
            AppRun.runUntil("tile $id in More") { holder(screen, id) != null }
        }
        holder(screen, id)!!.itemView.performClick()
        AppRun.runMain(100)
        assertNull(shadowOf(screen).peekNextStartedActivity())
        return screen
    }

    private fun holder(activity: FragmentActivity, id: Int): RecyclerView.ViewHolder? {
        val menu = AppRun.fragments(activity).filterIsInstance<HomeMenuFragment>().firstOrNull { it.view != null } ?: return null
        val list = menu.requireView().findViewById<RecyclerView>(R.id.rvList)
        val adapter = list.adapter as? HomeMenuAdapter ?: return null
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST))
        list.layout(0, 0, 1080, list.measuredHeight)
        val data = HomeMenuAdapter::class.java.getDeclaredField("mDataList").apply { isAccessible = true }.get(adapter) as List<*>
        return (0 until adapter.itemCount).firstOrNull { (data[it] as CheckTabBean).id == id }?.let { list.findViewHolderForAdapterPosition(it) }
    }

    private fun assertComplaintPageOpened() {
        val req = sent.single() as WXLaunchMiniProgram.Req
        assertEquals("/pages/complaint/index/index", req.path)
        assertEquals(WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE, req.miniprogramType)
    }

    @Test
    fun studentOpensIssueFeedback() {
        clickTile(AppRun.STUDENT, 16)
        assertComplaintPageOpened()
    }

    @Test
    fun teacherOpensIssueFeedback() {
        clickTile(AppRun.TEACHER, 53)
        assertComplaintPageOpened()
    }

    @Test
    fun studentOfAnotherStatusGetsTheNotice() {
        val screen = clickTile(AppRun.STUDENT.replace("\"studentStatusInformation\":1", "\"studentStatusInformation\":2"), 16)
        assertTrue(sent.isEmpty())
        val dialog = AppRun.fragments(screen).filterIsInstance<MessageDialog>().single()
        assertEquals("无法使用该功能", dialog.requireArguments().getString("content"))
    }
}
