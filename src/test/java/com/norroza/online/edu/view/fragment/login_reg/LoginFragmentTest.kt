package com.norroza.online.edu.view.fragment.login_reg

import android.app.Application
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import androidx.viewpager.widget.ViewPager
import com.norroza.online.edu.AppRun
import com.norroza.online.edu.AppRun.await
import gateway.GatewayStandIn
import com.norroza.online.edu.R
import com.norroza.online.edu.base.MyApplication
import com.norroza.online.edu.view.activity.HomeActivity
import com.norroza.online.edu.view.fragment.FindPwd1Fragment
import com.norroza.online.edu.view.activity.login_reg.LoginRegActivity
import com.norroza.online.edu.view.activity.login_reg.LoginRegBoxActivity
import com.norroza.online.edu.widget.MessageDialog
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import unnamed.DeviceUtils
import unnamed.PrefsCache

/**
 * Login: LoginRegActivity's login button opens LoginRegBoxActivity on its login page
 * (LoginFragment); account and password go to `token`, the token is kept (with its "Bearer "
 * prefix) and sent with `user/userInfo`, then HomeActivity opens.
 */
@RunWith(RobolectricTestRunner::class)
class LoginFragmentTest {
    private val app: Application = ApplicationProvider.getApplicationContext()
    private lateinit var gateway: GatewayStandIn
    private val phone = "13812345678"
    private val student =
        "{\"userBaseDetailInfoDTO\":{\"id\":7,\"type\":2,\"isDouble\":0,\"name\":\"Student One\",\"isAd\":false}," +
            "\"userCollegeInfoDTO\":[{\"classId\":3,\"schoolId\":1,\"departmentId\":4,\"majorId\":5}]}"

    @Before
    fun setUp() {
        gateway = AppRun.gateway()
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).versionName = "9.9.9"
        PrefsCache.getInstance().clear()
        // the agreement accepted for this version, as SplashActivity/LoginFragment store it
        PrefsCache.getInstance().putString("agree", DeviceUtils.getVersionName(app))
    }

    @After
    fun tearDown() = gateway.stop()

    /** Login screen as the user reaches it: LoginRegActivity, then its login button. */
    private fun openLogin(): LoginRegBoxActivity {
        val landing = Robolectric.buildActivity(LoginRegActivity::class.java).setup().get()
        landing.findViewById<View>(R.id.btnLogin).performClick()
        val intent = shadowOf(landing).nextStartedActivity
        assertEquals(LoginRegBoxActivity::class.java.name, intent.component!!.className)
        assertEquals(2, intent.getIntExtra("mode", -1))
        val box = Robolectric.buildActivity(LoginRegBoxActivity::class.java, intent).setup().get()
        AppRun.runUntil("the login page") { loginPage(box)?.view != null }
        return box
    }

    private fun loginPage(box: LoginRegBoxActivity) =
        box.supportFragmentManager.fragments.filterIsInstance<LoginFragment>().firstOrNull()

    private fun submit(box: LoginRegBoxActivity, password: String) {
        val page = loginPage(box)!!.requireView()
        page.findViewById<EditText>(R.id.edt_phone).setText(phone)
        page.findViewById<EditText>(R.id.edt_password).setText(password)
        page.findViewById<View>(R.id.btn_login).performClick()
    }

    @Test
    fun loginRefusesAPasswordWithoutDigitThenStoresTokenFetchesUserAndOpensHome() {
        gateway.answer("token", "\"tok-abc\"")
        gateway.answer("user/userInfo", student)
        val box = openLogin()
        assertEquals(2, box.findViewById<ViewPager>(R.id.vpPager).currentItem)
        submit(box, "abcdefgh")                                      // no digit: refused before any request
        assertEquals(box.getString(R.string.pwdVerify), AppRun.toast())
        assertTrue(gateway.requests.none { it.path == "token" })

        submit(box, "abc12345")

        val login = gateway.await("token")
        assertEquals("POST", login.method)
        val sent = JSONObject(login.body)
        assertEquals(phone, sent.getString("userName"))
        assertEquals("abc12345", sent.getString("password"))
        assertEquals("86", sent.getString("countryType"))
        val info = gateway.await("user/userInfo")
        assertEquals("Bearer tok-abc", info.headers["Authorization"])
        AppRun.runUntil("HomeActivity") { shadowOf(box).peekNextStartedActivity() != null }
        assertEquals(HomeActivity::class.java.name, shadowOf(box).nextStartedActivity.component!!.className)
        assertTrue(box.isFinishing)
        assertEquals("Bearer tok-abc", PrefsCache.getInstance().getString("token"))
        assertEquals(7L, MyApplication.getInstance()!!.userInfo!!.id)
        assertEquals(phone, PrefsCache.getInstance().user.userName)
        assertEquals("", PrefsCache.getInstance().user.password)          // the password is not kept on the device
    }

    @Test
    fun wrongPasswordShowsServerMessageStaysAndOffersFindPassword() {
        gateway.answer("token", "null", code = 1000006, msg = "Wrong account or password")
        val box = openLogin()

        submit(box, "abc12345")
        gateway.await("token")
        val page = loginPage(box)!!
        AppRun.runUntil("the message dialog") {
            page.childFragmentManager.findFragmentByTag(LoginFragment::class.java.name) != null
        }
        val dialog = (page.childFragmentManager.findFragmentByTag(LoginFragment::class.java.name) as MessageDialog).dialog!!
        assertEquals("Wrong account or password", dialog.findViewById<TextView>(R.id.tv_content).text.toString())
        assertNull(shadowOf(box).peekNextStartedActivity())
        assertFalse(box.isFinishing)
        assertEquals("", PrefsCache.getInstance().getString("token"))

        // the dialog's find-password button moves the pager to the find-password page
        dialog.findViewById<View>(R.id.btn_confirm).performClick()
        AppRun.runMain(0)
        assertEquals(0, box.findViewById<ViewPager>(R.id.vpPager).currentItem)
        val find = box.supportFragmentManager.fragments.filterIsInstance<FindPwd1Fragment>().first()
        assertEquals(phone, find.requireView().findViewById<EditText>(R.id.edt_phone).text.toString())
    }

    @Test
    fun forgottenPasswordIsResetWithTheTextedCode() {
        gateway.answer("smsCaptcha/compare", "true")
        gateway.answer("password", "null")
        val box = openLogin()
        loginPage(box)!!.requireView().findViewById<EditText>(R.id.edt_phone).setText(phone)
        loginPage(box)!!.requireView().findViewById<View>(R.id.tv_forget).performClick()
        assertEquals(0, box.findViewById<ViewPager>(R.id.vpPager).currentItem)
        val find1 = box.supportFragmentManager.fragments.filterIsInstance<FindPwd1Fragment>().first().requireView()
        assertEquals(phone, find1.findViewById<EditText>(R.id.edt_phone).text.toString())

        find1.findViewById<EditText>(R.id.edtCode).setText("12345")
        find1.findViewById<View>(R.id.btn_submit).performClick()
        assertEquals(box.getString(R.string.codeErr), AppRun.toast())
        find1.findViewById<EditText>(R.id.edtCode).setText("123456")
        find1.findViewById<View>(R.id.btn_submit).performClick()
        assertEquals("phone=$phone&code=123456&countryType=86&client=forgetpassword", gateway.await("smsCaptcha/compare").query)
        AppRun.runUntil("the new-password page") { box.findViewById<ViewPager>(R.id.vpPager).currentItem == 1 }

        val find2 = box.supportFragmentManager.fragments.filterIsInstance<com.norroza.online.edu.view.fragment.FindPwd2Fragment>().first().requireView()
        find2.findViewById<EditText>(R.id.edtPwd1).setText("abc12345")
        find2.findViewById<EditText>(R.id.edtPwd2).setText("abc12346")
        find2.findViewById<View>(R.id.btn_commit).performClick()
        assertEquals(box.getString(R.string.confirmNotSame), AppRun.toast())
        find2.findViewById<EditText>(R.id.edtPwd2).setText("abc12345")
        find2.findViewById<View>(R.id.btn_commit).performClick()
        assertEquals("username=$phone&password=abc12345&countryType=86&code=123456", gateway.await("password").query)
        AppRun.runUntil("the success message") { AppRun.toast() == box.getString(R.string.passwordModifySuccess) }
    }

    @Test
    fun registeringVerifiesTheCodeSetsThePasswordAndReturnsToLoginWithThePhone() {
        gateway.answer("smsCaptcha/compare", "true")
        gateway.answer("user-info/register", "null")
        val landing = Robolectric.buildActivity(LoginRegActivity::class.java).setup().get()
        landing.findViewById<View>(R.id.btnReg).performClick()
        val box = AppRun.next(landing) as LoginRegBoxActivity
        AppRun.runUntil("the register page") { box.supportFragmentManager.fragments.filterIsInstance<RegFragment1_v2>().any { it.view != null } }
        assertEquals(3, box.findViewById<ViewPager>(R.id.vpPager).currentItem)
        val reg1 = box.supportFragmentManager.fragments.filterIsInstance<RegFragment1_v2>().first().requireView()
        reg1.findViewById<EditText>(R.id.edt_phone).setText("123")
        reg1.findViewById<EditText>(R.id.edtCode).setText("123456")
        reg1.findViewById<View>(R.id.btn_submit).performClick()
        assertEquals(box.getString(R.string.phoneErr), AppRun.toast())
        reg1.findViewById<EditText>(R.id.edt_phone).setText(phone)
        reg1.findViewById<View>(R.id.btn_submit).performClick()
        assertEquals("countryType=86&phone=$phone&code=123456&client=register", gateway.await("smsCaptcha/compare").query)
        AppRun.runUntil("the password page") { box.findViewById<ViewPager>(R.id.vpPager).currentItem == 4 }
        AppRun.runMain(1_100)

        val reg2 = box.supportFragmentManager.fragments.filterIsInstance<RegFragment2_v2>().first().requireView()
        reg2.findViewById<EditText>(R.id.edtPwd1).setText("abc12345")
        reg2.findViewById<EditText>(R.id.edtPwd2).setText("abc12345")
        reg2.findViewById<View>(R.id.btn_commit).performClick()
        val sent = JSONObject(gateway.await("user-info/register").body)
        assertEquals(phone, sent.getString("phone"))
        assertEquals("abc12345", sent.getString("password"))
        assertEquals("123456", sent.getString("code"))
        AppRun.runUntil("the login page") { box.findViewById<ViewPager>(R.id.vpPager).currentItem == 2 }
        assertEquals(box.getString(R.string.regSuccess), AppRun.toast())
    }
}
