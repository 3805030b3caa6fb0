package com.norroza.online.edu.view.fragment

import android.Manifest
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.norroza.online.edu.AppRun
import com.norroza.online.edu.AppRun.await
import com.norroza.online.edu.R
import com.norroza.online.edu.base.MyApplication
import com.norroza.online.edu.view.activity.HomeActivity
import com.norroza.online.edu.view.activity.ModifyInfoActivity
import com.norroza.online.edu.view.activity.SetHeadActivity
import com.norroza.online.edu.view.activity.news.MyCommentActivity
import com.norroza.online.edu.view.activity.news.NewsDetailsActivity
import androidx.recyclerview.widget.RecyclerView
import gateway.GatewayStandIn
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Me tab: the user and role label, the teacher's role switch, the helpline and the version row, the avatar, the nickname; a guest's comments on news with like, collect and share. */
@RunWith(RobolectricTestRunner::class)
class SelfFragment_v2Test {
    private lateinit var gateway: GatewayStandIn

    @Before
    fun setUp() {
        gateway = AppRun.gateway()
    }

    @After
    fun tearDown() = gateway.stop()

    /** Logs [user] in (none: a guest) and opens the Me tab; Home and the tab's view. */
    private fun meTab(user: String?): Pair<HomeActivity, View> {
        if (user != null) AppRun.login(user)
        val home = AppRun.home()
        home.findViewById<BottomNavigationView>(R.id.nav_view).selectedItemId = R.id.ng_self
        AppRun.runUntil("the Me tab", stepMs = 100) { AppRun.fragments(home).any { it is SelfFragment_v2 && it.view != null } }
        return home to AppRun.fragments(home).first { it is SelfFragment_v2 }.requireView()
    }

    private fun text(view: View, id: Int) = view.findViewById<TextView>(id).text.toString()

    @Test
    fun studentSeesNameRoleAndMoralityButNoRoleSwitch() {
        val (_, me) = meTab(AppRun.STUDENT.replace("\"name\":", "\"nickname\":\"Sunny\",\"name\":"))
        assertEquals("Sunny", text(me, R.id.tv_name))
        assertEquals("Student", text(me, R.id.tvRole))
        assertEquals(View.VISIBLE, me.findViewById<View>(R.id.tvMorality).visibility)
        assertEquals(View.GONE, me.findViewById<View>(R.id.tvChangeRole).visibility)
        assertEquals("V 9.9.9", text(me, R.id.tvVersion))
    }

    @Test
    fun teacherSwitchesToTheStudentRoleAndHomeReopens() {
        val (home, me) = meTab(AppRun.TEACHER)
        assertEquals("Teacher", text(me, R.id.tvRole))
        assertEquals("Switch to student", text(me, R.id.tvChangeRole))
        gateway.answer("user-info/handover", "null")
        gateway.answer("user/userInfo", AppRun.TEACHER.replace("\"isDouble\":0", "\"isDouble\":2"))
        gateway.requests.clear()
        me.findViewById<View>(R.id.tvChangeRole).performClick()

        gateway.await("user-info/handover")
        val again = AppRun.next(home)
        assertEquals(HomeActivity::class.java, again.javaClass)
        assertEquals(2, MyApplication.getInstance()!!.userInfo!!.isDouble)
    }

    @Test
    fun versionRowShowsTheNewVersionTheGatewayOffers() {
        val (_, me) = meTab(AppRun.PRESIDENT)
        assertEquals("President", text(me, R.id.tvRole))
        gateway.answer("apk/info", "{\"version\":\"10.1.0\",\"check\":1,\"description\":\"Faster lists\",\"url\":\"http://x/a.apk\"}")
        me.findViewById<View>(R.id.rlVersion).performClick()

        assertEquals("type=1", gateway.await("apk/info").query)
        AppRun.runUntil("the version dialog") { AppRun.window(R.id.tvVersionTitle) != null }
        val dialog = AppRun.window(R.id.tvVersionTitle)!!
        assertEquals("New version 10.1.0 found", text(dialog, R.id.tvVersionTitle))
        assertEquals("Faster lists", text(dialog, R.id.tvVersionDescription))
    }

    @Test
    fun helplineIsCalledAfterTheUserConfirms() {
        shadowOf(AppRun.app).grantPermissions(Manifest.permission.CALL_PHONE)
        val (home, me) = meTab(AppRun.STUDENT)
        me.findViewById<View>(R.id.tv_help).performClick()

        AppRun.runUntil("the call dialog") { AppRun.window(R.id.btn_confirm) != null }
        val dialog = AppRun.window(R.id.btn_confirm)!!
        assertEquals("Call customer service at 400-000-0000?", text(dialog, R.id.tv_content))
        dialog.findViewById<View>(R.id.btn_confirm).performClick()
        val call = shadowOf(home).nextStartedActivity
        assertEquals(Intent.ACTION_CALL, call.action)
        assertEquals("tel:400-000-0000", call.data.toString())
    }

    @Test
    fun nicknameIsSentAndShownOnTheMeTabButABlankOneIsNot() {
        val (home, me) = meTab(AppRun.TEACHER.replace("\"name\":", "\"nickname\":\"Tom\",\"name\":"))
        me.findViewById<View>(R.id.tv_name).performClick()
        val edit = AppRun.next(home) as ModifyInfoActivity
        val input = edit.findViewById<EditText>(R.id.edtInput)
        assertEquals("Tom", input.text.toString())

        input.setText("   ")
        edit.findViewById<View>(R.id.btnSave).performClick()
        AppRun.runMain(500)
        assertTrue(gateway.requests.none { it.path == "user/update" })

        gateway.answer("user/update", "null")
        input.setText(" Tommy ")
        edit.findViewById<View>(R.id.btnSave).performClick()
        val sent = gateway.await("user/update")
        assertEquals("PUT", sent.method)
        assertEquals("{\"nickname\":\"Tommy\"}", sent.body)
        AppRun.runUntil("the edit screen to close") { edit.isFinishing }
        assertEquals("Success", AppRun.toast())
        shadowOf(home).receiveResult(edit.intent, shadowOf(edit).resultCode, shadowOf(edit).resultIntent)
        assertEquals("Tommy", text(me, R.id.tv_name))
        assertEquals("Tommy", MyApplication.getInstance()!!.userInfo!!.nickname)
    }

    @Test
    fun guestReadsACommentedArticleLikesItAndCommentsAgain() {
        gateway.answer("comment-manage/my-comments", """{"total":2,"list":[
            {"publishInformationId":501,"title":"Campus sports day","content":"Great event!","createTime":1764547200000},
            {"publishInformationId":502,"title":"New library hours","content":"Finally.","createTime":1764633600000}]}""")
        gateway.answer("publish-information/publish-information-info", """{"publishInformationId":502,"title":"New library hours","signature":"Library office",
            "createTime":1764633600000,"content":"<p>Open until 22:00.</p>","praise":false,"praiseCount":4,"collecting":false,"collectingCount":1,"commentCount":2}""")
        gateway.answer("collecting/collectingd", "null")
        gateway.answer("reading/user-read", "null")
        gateway.answer("praise/insert-praised", "null")
        gateway.answer("comment-manage/insert-comment", "null")
        val (home, me) = meTab(null)
        assertEquals(View.VISIBLE, me.findViewById<View>(R.id.tvMyComments).visibility)
        me.findViewById<View>(R.id.tvMyComments).performClick()
        val mine = AppRun.next(home) as MyCommentActivity
        assertEquals("pageNum=1&pageSize=10", gateway.await("comment-manage/my-comments").query)
        val list = mine.findViewById<RecyclerView>(R.id.rvList)
        AppRun.runUntil("my comments") { list.adapter?.itemCount == 2 }
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST))
        list.layout(0, 0, 1080, list.measuredHeight)
        assertEquals(listOf("Great event!", "Finally."), (0..1).map { text(list.getChildAt(it), R.id.tvContent) })
        list.getChildAt(1).performClick()

        val article = AppRun.next(mine) as NewsDetailsActivity
        assertEquals("publishInformationId=502", gateway.await("publish-information/publish-information-info").query)
        AppRun.runUntil("the article") { text(article.window.decorView, R.id.tvTitle) == "New library hours" }
        assertEquals("4", text(article.window.decorView, R.id.tv_point3))
        article.findViewById<View>(R.id.tvPraise).performClick()
        assertEquals("publishInformationId=502", gateway.await("praise/insert-praised").query)
        AppRun.runUntil("the new like count") { text(article.window.decorView, R.id.tv_point3) == "5" }
        assertTrue(article.findViewById<View>(R.id.tvPraise).isSelected)
        assertEquals("1", text(article.window.decorView, R.id.tv_point2))
        article.findViewById<View>(R.id.tvCollect).performClick()
        assertEquals("publishInformationId=502", gateway.await("collecting/collectingd").query)
        AppRun.runUntil("the new collect count") { text(article.window.decorView, R.id.tv_point2) == "2" }
        assertTrue(article.findViewById<View>(R.id.tvCollect).isSelected)

        // sharing hands the page to the WeChat SDK (no WeChat here) or to QQ's stand-in, which reports QQ missing
        article.findViewById<View>(R.id.ivShare).performClick()
        val share = shadowOf(AppRun.app).latestPopupWindow
        share.contentView.findViewById<View>(R.id.ivWxFriend).performClick()
        assertTrue(!share.isShowing)
        article.findViewById<View>(R.id.ivShare).performClick()
        shadowOf(AppRun.app).latestPopupWindow.contentView.findViewById<View>(R.id.ivQQ).performClick()
        assertEquals("QQ is not installed", AppRun.toast())
        assertTrue(!shadowOf(AppRun.app).latestPopupWindow.isShowing)

        article.findViewById<View>(R.id.edvComment).performClick()
        val pop = shadowOf(AppRun.app).latestPopupWindow.contentView
        pop.findViewById<View>(R.id.tvSend).performClick()
        AppRun.runMain(300)
        assertTrue(gateway.requests.none { it.path == "comment-manage/insert-comment" })
        pop.findViewById<EditText>(R.id.etMsg).setText("See you there")
        pop.findViewById<View>(R.id.tvSend).performClick()
        assertEquals("{\"publishInformationId\":502,\"commentId\":0,\"content\":\"See you there\"}", gateway.await("comment-manage/insert-comment").body)
        AppRun.runUntil("the comment box to close") { !shadowOf(AppRun.app).latestPopupWindow.isShowing }

        // the article's comments: a reply to one of them carries its id
        gateway.answer("comment-manage/publish-information-info-comments", """{"total":2,"list":[
            {"commentId":71,"nikeName":"Ann","content":"Is Sunday included?","childDTO":[{"commentId":72,"nikeName":"Library office","content":"Yes."}]},
            {"commentId":73,"nikeName":"Bo","content":"Great news","createTime":1764676800000}]}""")
        article.findViewById<View>(R.id.tvComment).performClick()
        val comments = AppRun.next(article) as com.norroza.online.edu.view.activity.news.NewsCommentsActivity
        assertEquals("publishInformationId=502&pageSize=20&pageNum=1", gateway.await("comment-manage/publish-information-info-comments").query)
        val rows = comments.findViewById<RecyclerView>(R.id.rvList)
        AppRun.runUntil("the comments") { rows.adapter?.itemCount == 2 }
        rows.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST))
        rows.layout(0, 0, 1080, rows.measuredHeight)
        assertEquals(listOf("Is Sunday included?", "Great news"), (0..1).map { text(rows.getChildAt(it), R.id.tvTitle) })
        assertEquals("2025-12-02", text(rows.getChildAt(1), R.id.date))
        rows.getChildAt(1).performClick()
        val reply = shadowOf(AppRun.app).latestPopupWindow.contentView
        reply.findViewById<EditText>(R.id.edtInput).setText("Agreed")
        gateway.requests.clear()
        reply.findViewById<View>(R.id.btnSubmit).performClick()
        assertEquals("{\"publishInformationId\":502,\"commentId\":73,\"content\":\"Agreed\"}", gateway.await("comment-manage/insert-comment").body)
        AppRun.runUntil("the reply box to close") { !shadowOf(AppRun.app).latestPopupWindow.isShowing }
    }

    @Test
    fun avatarPickedFromTheGalleryIsUploadedAndSavedToTheProfile() {
        shadowOf(AppRun.app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)
        // the app takes the file's address from the SDK at once; the upload that the SDK starts in the background is not awaited
        gateway.answer("file/ossNew", """{"accessKeyId":"key","accessKeySecret":"secret","storageLocation":"oss-cn-hangzhou.aliyuncs.com","bucketName":"avatars","dir":"head/"}""")
        gateway.answer("user/update", "null")
        val (home, me) = meTab(AppRun.STUDENT)
        me.findViewById<View>(R.id.civ_header).performClick()
        val head = AppRun.next(home) as SetHeadActivity
        head.findViewById<View>(R.id.btnGallery).performClick()
        val pick = shadowOf(head).nextStartedActivityForResult
        assertEquals(Intent.ACTION_PICK, pick.intent.action)

        val photo = java.io.File(AppRun.app.filesDir, "me.jpg")
        photo.outputStream().use { android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.JPEG, 80, it) }
        shadowOf(head).receiveResult(pick.intent, android.app.Activity.RESULT_OK, Intent().setData(android.net.Uri.fromFile(photo)))
        gateway.await("file/ossNew")
        val sent = gateway.await("user/update", timeoutMs = 20_000)
        val avatar = org.json.JSONObject(sent.body).getString("avatar")
        assertTrue(avatar, avatar.startsWith("https://") && avatar.contains("head/") && avatar.endsWith(".jpg"))
        AppRun.runUntil("the answer") { AppRun.toast() == head.getString(R.string.提交成功) }
        assertEquals(avatar, MyApplication.getInstance()!!.userInfo!!.avatar)

        // Camera: the back lens takes the photo on the shutter; its watermarked copy is uploaded the same way
        head.findViewById<View>(R.id.btnCamera).performClick()
        val started = shadowOf(head).nextStartedActivityForResult
        org.robolectric.shadows.ShadowCamera.addCameraInfo(0, android.hardware.Camera.CameraInfo().apply { facing = android.hardware.Camera.CameraInfo.CAMERA_FACING_BACK })
        val camera = AppRun.open(started.intent)
        camera.findViewById<View>(R.id.ivTake).performClick()
        AppRun.runUntil("the photo") { camera.findViewById<View>(R.id.tvConfirm).visibility == View.VISIBLE }
        camera.findViewById<View>(R.id.tvConfirm).performClick()
        gateway.requests.clear()
        shadowOf(head).receiveResult(started.intent, android.app.Activity.RESULT_OK, shadowOf(camera).resultIntent)
        gateway.await("file/ossNew")
        val again = org.json.JSONObject(gateway.await("user/update", timeoutMs = 20_000).body).getString("avatar")
        assertTrue(again, again != avatar && again.contains("head/"))
        AppRun.runUntil("the camera photo saved") { MyApplication.getInstance()!!.userInfo!!.avatar == again }

        head.onBackPressed()
        assertTrue(shadowOf(head).resultIntent.getBooleanExtra("update", false))
    }
}
