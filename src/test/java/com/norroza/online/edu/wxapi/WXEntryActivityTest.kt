package com.norroza.online.edu.wxapi

import com.norroza.online.edu.AppRun
import com.norroza.online.edu.AppRun.await
import com.norroza.online.edu.base.MyApplication
import com.norroza.online.edu.view.activity.HomeActivity
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import gateway.GatewayStandIn
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** WeChat login (J03.8): WeChat answers the app's auth request in WXEntryActivity (the host app's part is handed in). */
@RunWith(RobolectricTestRunner::class)
class WXEntryActivityTest {
    private lateinit var gateway: GatewayStandIn

    @Before
    fun setUp() {
        gateway = AppRun.gateway()
    }

    @After
    fun tearDown() = gateway.stop()

    private fun answer(code: Int): WXEntryActivity {
        val entry = Robolectric.buildActivity(WXEntryActivity::class.java).setup().get()
        entry.onResp(SendAuth.Resp().apply { errCode = code; this.code = "wx-code-1" })
        return entry
    }

    @Test
    fun grantedAuthLogsTheLinkedAccountInAndOpensHome() {
        gateway.answerRaw("/sns/oauth2/access_token", 200, "{\"access_token\":\"at-1\",\"openid\":\"open-1\",\"unionid\":\"union-1\"}")
        gateway.answer("wx-new-login", "\"tok-wx\"")
        gateway.answer("user/userInfo", AppRun.STUDENT)
        val entry = answer(BaseResp.ErrCode.ERR_OK)

        assertTrue(gateway.await("/sns/oauth2/access_token").query.contains("code=wx-code-1"))
        val login = JSONObject(gateway.await("wx-new-login").body)
        assertEquals("union-1", login.getString("unionId"))
        assertEquals("open-1", login.getString("openId"))
        assertEquals("Bearer tok-wx", gateway.await("user/userInfo").headers["Authorization"])
        AppRun.runUntil("home") { shadowOf(entry).peekNextStartedActivity() != null }
        assertEquals(HomeActivity::class.java.name, shadowOf(entry).nextStartedActivity.component!!.className)
        assertEquals(7L, MyApplication.getInstance()!!.userInfo!!.id)
    }

    @Test
    fun cancelledAuthGoesBackWithoutAnyRequest() {
        val entry = answer(BaseResp.ErrCode.ERR_USER_CANCEL)
        assertEquals("用户取消", AppRun.toast())
        assertTrue(entry.isFinishing)
        assertTrue(gateway.requests.isEmpty())
    }
}
