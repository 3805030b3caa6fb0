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

/** WeChat login: WeChat answers the app's auth request in WXEntryActivity (the host app's part is handed in). */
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

    @Test
    fun firstWeChatLoginBindsAPhoneAndOpensHome() {
        gateway.answerRaw("/sns/oauth2/access_token", 200, "{\"access_token\":\"at-2\",\"openid\":\"open-2\",\"unionid\":\"union-2\"}")
        gateway.answer("wx-new-login", "null")
        gateway.answerRaw("/sns/userinfo", 200, "{\"nickname\":\"Mei\",\"openid\":\"open-2\",\"unionid\":\"union-2\"}")
        gateway.answer("check", "true")
        gateway.answer("wx-send-sms", "null")
        gateway.answer("wx-code-verify", "null")
        gateway.answer("new-bind-wx-phone/general", "\"tok-bound\"")
        gateway.answer("user/userInfo", AppRun.STUDENT)
        val bind = AppRun.next(answer(BaseResp.ErrCode.ERR_OK)) as com.norroza.online.edu.view.activity.WechatBindActivity
        assertTrue(gateway.await("/sns/userinfo").query.contains("openid=open-2"))
        val phone = bind.findViewById<android.widget.EditText>(com.norroza.online.edu.R.id.edtPhone)
        val code = bind.findViewById<android.widget.EditText>(com.norroza.online.edu.R.id.edtCode)

        phone.setText("13812345678")
        bind.findViewById<android.view.View>(com.norroza.online.edu.R.id.btnReSend).performClick()
        assertEquals("phone=13812345678&countryType=86", gateway.await("wx-send-sms").query)
        code.setText("12345")
        bind.findViewById<android.view.View>(com.norroza.online.edu.R.id.btnCommit).performClick()
        assertEquals(bind.getString(com.norroza.online.edu.R.string.codeErr), AppRun.toast())
        code.setText("123456")
        bind.findViewById<android.view.View>(com.norroza.online.edu.R.id.btnCommit).performClick()
        val bound = JSONObject(gateway.await("new-bind-wx-phone/general").body)
        assertEquals("union-2", bound.getString("unionId"))
        assertEquals("open-2", bound.getString("openId"))
        assertEquals("Bearer tok-bound", gateway.await("user/userInfo").headers["Authorization"])
        AppRun.runUntil("home") { shadowOf(bind).peekNextStartedActivity() != null }
        assertEquals(HomeActivity::class.java.name, shadowOf(bind).nextStartedActivity.component!!.className)
    }
}
