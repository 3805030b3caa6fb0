package com.norroza.online.edu.view.activity.student_handbook

import android.net.Uri
import android.view.View
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.widget.LinearLayout
import android.widget.TextView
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
import org.robolectric.Shadows.shadowOf

/** Student handbook (tile 63): the chosen school's handbook opens in the office viewer; another school's handbook. */
@RunWith(RobolectricTestRunner::class)
class HandBookListActivityTest {
    private lateinit var gateway: GatewayStandIn

    @Before
    fun setUp() {
        gateway = AppRun.gateway()
        AppRun.login(AppRun.STUDENT)
    }

    @After
    fun tearDown() = gateway.stop()

    private fun book(id: Int, title: String) = "{\"id\":$id,\"title\":\"$title\",\"synopsis\":\"Rules of $title\",\"frontCover\":\"\"," +
        "\"studentHandbookUrl\":\"https://files.example/hb$id.pdf\",\"studentHandbookMd5\":\"\",\"fileLength\":2048,\"universityId\":1}"

    private fun link(url: String) = object : WebResourceRequest {
        override fun getUrl() = Uri.parse(url)
        override fun isForMainFrame() = true
        override fun isRedirect() = false
        override fun hasGesture() = true
        override fun getMethod() = "GET"
        override fun getRequestHeaders() = HashMap<String, String>()
    }

    @Test
    fun studentReadsTheHandbookOfTheChosenSchool() {
        gateway.answer("studentHandBook/chooseUniversity", "[{\"id\":1,\"name\":\"North College\"},{\"id\":2,\"name\":\"South College\"}]")
        gateway.answer("studentHandBook/findStudentHandBook", book(31, "North handbook"))
        val handbook = AppRun.tile(AppRun.home(), 63)
        assertEquals("userId=7&type=2", gateway.await("studentHandBook/chooseUniversity").query)
        assertEquals("universityId=1", gateway.await("studentHandBook/findStudentHandBook").query)
        val title = handbook.findViewById<TextView>(R.id.tvTitle)
        AppRun.runUntil("the handbook") { title.text.toString() == "North handbook" }
        assertEquals("North College", handbook.findViewById<TextView>(R.id.tvSchool).text.toString())
        handbook.findViewById<View>(R.id.rlContent).performClick()
        val web = shadowOf(handbook).nextStartedActivity
        assertEquals("WebActivity North handbook https://view.officeapps.live.com/op/view.aspx?src=https://files.example/hb31.pdf",
            web.component!!.shortClassName.substringAfterLast('.') + " " + web.getStringExtra("name") + " " + web.getStringExtra("url"))
        // a link tapped in the handbook page is loaded with the Referer of its host
        val page = AppRun.open(web).findViewById<WebView>(R.id.wbWebView)
        shadowOf(page).webViewClient.shouldOverrideUrlLoading(page, link("https://files.example/hb31-2.pdf"))
        assertEquals("https://files.example/hb31-2.pdf files.example", shadowOf(page).lastLoadedUrl + " " + shadowOf(page).lastAdditionalHttpHeaders["Referer"])

        gateway.answer("studentHandBook/findStudentHandBook", book(32, "South handbook"))
        handbook.findViewById<View>(R.id.tvSchool).performClick()
        val schools = AppRun.window(R.id.rgStyle)!!.findViewById<LinearLayout>(R.id.rgStyle)
        schools.getChildAt(1).performClick()
        AppRun.runUntil("the other school's handbook") { title.text.toString() == "South handbook" }
        assertEquals("universityId=2", gateway.requests.last { it.path == "studentHandBook/findStudentHandBook" }.query)
    }

    @Test
    fun withNoSchoolChoosingOneShowsTheCodesMessage() {
        gateway.answer("studentHandBook/chooseUniversity", "[]")
        val handbook = AppRun.tile(AppRun.home(), 63)
        gateway.await("studentHandBook/chooseUniversity")
        AppRun.runMain(200)
        handbook.findViewById<View>(R.id.tvSchool).performClick()
        assertEquals("No school information yet", AppRun.toast())
        assertEquals(0, gateway.requests.count { it.path == "studentHandBook/findStudentHandBook" })
    }
}
