package com.norroza.online.edu.view.activity

import android.app.Application
import android.content.Intent
import android.widget.CheckBox
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import com.norroza.online.edu.AppRun
import com.norroza.online.edu.AppRun.await
import gateway.GatewayStandIn
import com.norroza.online.edu.R
import com.norroza.online.edu.view.activity.login_reg.LoginRegActivity
import com.norroza.online.edu.widget.AgreementDialog
import com.norroza.online.edu.widget.MessageDialog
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
 * Start of the app: SplashActivity (the launcher) with no stored token asks the launch switch
 * (checkApp/check), then, after its 1 s wait, the agreement and the version check (apk/info), and
 * opens the welcome pages on the first run of a version, the login screen afterwards.
 */
@RunWith(RobolectricTestRunner::class)
class SplashActivityTest {
    private val app: Application = ApplicationProvider.getApplicationContext()
    private lateinit var gateway: GatewayStandIn
    private val version = "9.9.9"

    @Before
    fun setUp() {
        gateway = AppRun.gateway()
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).versionName = version
        PrefsCache.getInstance().clear()
        gateway.answer("checkApp/check", "{\"enable\":0}")
        gateway.answer("apk/info", "{\"version\":\"$version\",\"check\":1,\"force\":0,\"url\":\"\",\"description\":\"\"}")
    }

    @After
    fun tearDown() = gateway.stop()

    private fun launch(): SplashActivity {
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)
        assertEquals(SplashActivity::class.java.name, intent!!.component!!.className)
        return Robolectric.buildActivity(SplashActivity::class.java, intent).setup().get()
    }

    private fun nextStarted(splash: SplashActivity, stepMs: Long = 100): Intent {
        AppRun.runUntil("the next screen", stepMs) { shadowOf(splash).peekNextStartedActivity() != null }
        return shadowOf(splash).nextStartedActivity
    }

    private fun acceptAgreement() = PrefsCache.getInstance().putString("agree", DeviceUtils.getVersionName(app))

    @Test
    fun firstRunOfVersionOpensWelcomeAndLaterRunsOpenLogin() {
        acceptAgreement()
        val splash = launch()

        val check = gateway.await("checkApp/check")
        assertEquals("appId=1", check.query)
        val apk = gateway.await("apk/info", stepMs = 100)
        assertEquals("type=1", apk.query)
        assertEquals("checkApp/check", gateway.requests.first().path)

        val welcome = AppRun.open(nextStarted(splash))
        assertTrue(welcome is WelActivity)
        assertTrue(splash.isFinishing)

        // the pager's last page shows the begin button, which opens the login landing for good
        val begin = welcome.findViewById<android.view.View>(R.id.btnBegin)
        welcome.findViewById<androidx.viewpager.widget.ViewPager>(R.id.vpSplash).currentItem = 3
        assertEquals(android.view.View.VISIBLE, begin.visibility)
        begin.performClick()
        assertEquals(LoginRegActivity::class.java.name, shadowOf(welcome).nextStartedActivity.component!!.className)
        assertEquals(version, PrefsCache.getInstance().getString("welcome"))
        // the next start of this version skips the welcome pages
        assertEquals(LoginRegActivity::class.java.name, nextStarted(launch()).component!!.className)
    }

    @Test
    fun firstStartAsksAgreementAndAcceptingStoresItForThisVersion() {
        val splash = launch()
        AppRun.runUntil("the agreement dialog", stepMs = 100) {
            splash.supportFragmentManager.findFragmentByTag(SplashActivity::class.java.name) != null
        }
        assertFalse("no version check before the agreement", gateway.requests.any { it.path == "apk/info" })
        val dialog = (splash.supportFragmentManager.findFragmentByTag(SplashActivity::class.java.name) as AgreementDialog).dialog!!

        dialog.findViewById<CheckBox>(R.id.ckCheck).isChecked = true
        dialog.findViewById<android.view.View>(R.id.btnDiaOK).performClick()

        assertEquals(version, PrefsCache.getInstance().getString("agree"))
        gateway.await("apk/info", stepMs = 100)
        assertEquals(WelActivity::class.java.name, nextStarted(splash).component!!.className)
    }

    @Test
    fun launchSwitchOnWithoutOtherAppShowsNoticeAndGoesNoFurther() {
        acceptAgreement()
        gateway.answer("checkApp/check", "{\"enable\":1}")
        val splash = launch()

        AppRun.runUntil("the notice dialog", stepMs = 100) {
            splash.supportFragmentManager.findFragmentByTag("pkg") != null
        }
        val notice = (splash.supportFragmentManager.findFragmentByTag("pkg") as MessageDialog).dialog!!
        assertEquals(splash.getString(R.string.启动提示), notice.findViewById<TextView>(R.id.tv_content).text.toString())

        AppRun.runMain(2_000)
        assertFalse(gateway.requests.any { it.path == "apk/info" })
        assertNull(shadowOf(splash).peekNextStartedActivity())
        assertFalse(splash.isFinishing)
    }

    @Test
    fun launchSwitchRequestFailingOpensHome() {
        acceptAgreement()
        gateway.answerRaw("checkApp/check", 500)
        val splash = launch()

        assertEquals(HomeActivity::class.java.name, nextStarted(splash).component!!.className)
        assertTrue(splash.isFinishing)
        assertFalse(gateway.requests.any { it.path == "apk/info" })
    }

    @Test
    fun versionCheckFailingStillOpensTheNextScreen() {
        acceptAgreement()
        gateway.answerRaw("apk/info", 500)
        val splash = launch()

        gateway.await("apk/info", stepMs = 100)
        assertEquals(WelActivity::class.java.name, nextStarted(splash).component!!.className)
        assertTrue(splash.isFinishing)
    }

    @Test
    fun savedSessionOlderThanFiveDaysIsRefreshedThenOpensHomeWithTheUser() {
        acceptAgreement()
        PrefsCache.getInstance().putString("token", "Bearer tok-old-session")
        PrefsCache.getInstance().putLong("token_time", System.currentTimeMillis() - 6 * 24 * 3600 * 1000L)
        gateway.answer("token/refresh", "\"tok-new\"")
        gateway.answer("user/userInfo", AppRun.STUDENT)
        val splash = launch()

        val refresh = gateway.await("token/refresh", stepMs = 100)
        assertEquals("PUT", refresh.method)
        assertEquals("Bearer tok-new", gateway.await("user/userInfo", stepMs = 100).headers["Authorization"])
        assertEquals(HomeActivity::class.java.name, nextStarted(splash).component!!.className)
        assertEquals(7L, com.norroza.online.edu.base.MyApplication.getInstance()!!.userInfo!!.id)
    }

    @Test
    fun forcedUpdateDownloadsTheNewPackageAndHandsItToTheInstaller() {
        acceptAgreement()
        PrefsCache.getInstance().putString("welcome", version)
        shadowOf(app).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val url = "http://127.0.0.1:${gateway.port}/app-gateway/apk/download"
        gateway.answer("apk/info", "{\"version\":\"9.9.10\",\"check\":1,\"force\":1,\"url\":\"$url\",\"description\":\"Fixes\"}")
        gateway.answerRaw("apk/download", 200, "package bytes")
        val splash = launch()
        AppRun.runUntil("the update dialog", stepMs = 100) { AppRun.window(R.id.btnVersionConfirm) != null }
        val dialog = AppRun.window(R.id.btnVersionConfirm)!!
        assertEquals(splash.getString(R.string.foundANewVersion, "9.9.10"), dialog.findViewById<TextView>(R.id.tvVersionTitle).text.toString())

        dialog.findViewById<android.view.View>(R.id.btnVersionConfirm).performClick()
        gateway.await("apk/download")
        AppRun.runUntil("the installer") { shadowOf(splash).peekNextStartedActivity() != null }
        val install = shadowOf(splash).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, install.action)
        assertEquals("application/vnd.android.package-archive", install.type)
    }
}
