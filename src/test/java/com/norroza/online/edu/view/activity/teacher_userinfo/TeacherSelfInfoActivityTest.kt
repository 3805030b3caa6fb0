package com.norroza.online.edu.view.activity.teacher_userinfo

import android.Manifest
import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.NumberPicker
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.norroza.online.edu.AppRun
import com.norroza.online.edu.AppRun.await
import com.norroza.online.edu.R
import com.norroza.online.edu.model.TeacherInfoModel
import com.norroza.online.edu.view.activity.ChoiceStringActivity
import com.norroza.online.edu.view.activity.HomeActivity
import com.norroza.online.edu.view.activity.userinfo.ContactInfoActivity
import com.norroza.online.edu.view.activity.userinfo.FamilyAddressActivity
import com.norroza.online.edu.view.activity.authentication_teacher.AuthenticationDetailsActivity
import com.norroza.online.edu.view.activity.authentication_teacher.AuthenticationMainActivity
import com.norroza.online.edu.view.fragment.authentication_teacher.AuthenticationRecordFragment
import com.norroza.online.edu.view.fragment.SelfFragment_v2
import com.norroza.online.edu.widget.CustomTitleBar
import gateway.GatewayStandIn
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import com.norroza.online.edu.utils.DirManager
import com.norroza.online.edu.widget.ChoicePicDialog
import java.io.File

/** Teacher profile from the Me tab: its sections and the contact form, the certificates. */
@RunWith(RobolectricTestRunner::class)
class TeacherSelfInfoActivityTest {
    private lateinit var gateway: GatewayStandIn

    @Before
    fun setUp() {
        gateway = AppRun.gateway()
        // a past test's profile and code live on in the static model, as in one process; leaving the profile clears both
        TeacherInfoModel.getInstance().tUserInfo = null
        TeacherInfoModel.getInstance().setMsgCode("")
    }

    @After
    fun tearDown() = gateway.stop()

    /** The teacher's profile screen once it loaded the profile. */
    private fun profile(before: (HomeActivity) -> Unit = {}): TeacherSelfInfoActivity {
        gateway.answer("teacher-info-modification-apply/user-info", """{"approvalStatus":2,"userId":8,
            "editUniversityList":[{"id":31,"name":"North College"},{"id":32,"name":"South College"}],
            "teacherUserBaseInfoDTO":{"name":"Teacher One","phone":"13812345679"},
            "teacherUserContactInfoDTO":{"wechat":"t_wx","qq":"20008","email":"t@example.com"},
            "teacherUserOtherInfoDTO":{"usedName":"T. One","nation":"Han","birthday":"1985-04-02","stature":172.0,"weight":65.0,"bloodType":"A",
                "allergicHistory":"none","medicalHistory":"none","majorSurgery":"0","healthStatus":"1","features":"chess","awards":"none","duties":"Tutor"},
            "teacherCertificateDTOList":[
                {"id":61,"status":1,"name":"Teaching licence","level":"Senior","catchTime":"2019-06-01","serialNumber":"TL-001","photoUrl":"https://files.example/tl.jpg"},
                {"id":62,"status":1,"name":"First aid","level":"Basic","catchTime":"2021-03-15","serialNumber":"FA-002","photoUrl":"https://files.example/fa.jpg"}]}""")
        val stale = TeacherInfoModel.getInstance().tUserInfo // a past test's profile lives on in the static model
        AppRun.login(AppRun.TEACHER)
        val home = AppRun.home()
        before(home)
        home.findViewById<BottomNavigationView>(R.id.nav_view).selectedItemId = R.id.ng_self
        AppRun.runUntil("the Me tab", stepMs = 100) { AppRun.fragments(home).any { it is SelfFragment_v2 && it.view != null } }
        AppRun.fragments(home).first { it is SelfFragment_v2 }.requireView().findViewById<View>(R.id.tvBaseInfo).performClick()
        val profile = AppRun.next(home) as TeacherSelfInfoActivity
        gateway.await("teacher-info-modification-apply/user-info")
        AppRun.runUntil("the profile") { TeacherInfoModel.getInstance().tUserInfo.let { it !== stale && it?.teacherCertificateDTOList?.size == 2 } }
        return profile
    }

    private fun rows(list: RecyclerView): List<View> {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.AT_MOST))
        list.layout(0, 0, 1080, list.measuredHeight)
        return (0 until list.childCount).map { list.getChildAt(it) }
    }

    /** Tile 65 → records → a record → "View full info" → the code dialog, as a teacher does before editing the profile. */
    private fun codeCheckedInCertificationDetails(home: HomeActivity) {
        gateway.answer("user/routing/causer/approve/record", """[{"id":81,"applyDate":"2026-11-01","caStatus":2,"checkDate":"2026-11-03","reason":""},
            {"id":82,"applyDate":"2026-10-01","caStatus":2,"checkDate":"","reason":""}]""")
        gateway.answer("user/routing/causer/approve/encryption-info", """{"id":81,"name":"T***","phone":"138****0000","universityName":"North College","majorDTOS":[],"classDTOS":[]}""")
        gateway.answer("teacher-info-modification-apply/verifyUserInfoValidCode", "null")
        val main = AppRun.tile(home, 65) as AuthenticationMainActivity
        main.findViewById<View>(R.id.rbRecord).performClick()
        val list = AppRun.fragments(main).filterIsInstance<AuthenticationRecordFragment>().single().requireView().findViewById<RecyclerView>(R.id.rvList)
        AppRun.runUntil("the records") { list.adapter?.itemCount == 2 }
        rows(list)[0].performClick()
        val details = AppRun.next(main) as AuthenticationDetailsActivity
        val full = details.getString(R.string.查看完整信息)
        val found = ArrayList<View>()
        AppRun.runUntil("the masked details") { found.clear(); details.window.decorView.findViewsWithText(found, full, View.FIND_VIEWS_WITH_TEXT); found.isNotEmpty() }
        found.first().performClick()
        AppRun.runUntil("the code dialog") { AppRun.window(R.id.edtCode) != null }
        val dialog = AppRun.window(R.id.edtCode)!!
        dialog.findViewById<EditText>(R.id.edtCode).setText("864209")
        dialog.findViewById<View>(R.id.bt_confirm).performClick()
        assertEquals("code=864209&type=2&role=classManager", gateway.await("teacher-info-modification-apply/verifyUserInfoValidCode").query)
        AppRun.runUntil("the code kept") { TeacherInfoModel.getInstance().getMsgCode() == "864209" }
        details.finish()
        main.finish()
    }

    @Test
    fun otherInfoAndFamilyEditedAfterTheCodeAreSubmittedToTheChosenCollege() {
        gateway.answer("teacher-info-modification-apply/update-user-info/32", "true")
        val profile = profile(::codeCheckedInCertificationDetails)
        profile.findViewById<View>(R.id.tvOther).performClick()
        val other = AppRun.next(profile) as TOtherInfoActivity
        val duties = other.findViewById<EditText>(R.id.edvJob)
        assertEquals("Tutor", duties.text.toString())
        other.findViewById<CustomTitleBar>(R.id.cvTitle).rightTxtView.performClick()
        duties.setText("Head of year")
        other.findViewById<View>(R.id.btnSave).performClick()
        assertTrue(other.isFinishing)

        profile.findViewById<View>(R.id.tvFamily).performClick()
        val families = AppRun.next(profile) as FamilyAddressActivity
        families.onWindowFocusChanged(true)
        families.findViewById<View>(R.id.llAdd).performClick()
        val family = AppRun.next(families) as ContactInfoActivity
        assertEquals(View.VISIBLE, family.findViewById<View>(R.id.btnSave).visibility) // the teacher's checked code opens the form
        family.findViewById<View>(R.id.edvKindred).performClick()
        val relations = AppRun.next(family) as ChoiceStringActivity
        rows(relations.findViewById(R.id.rvList)).first { it.findViewById<TextView>(R.id.tvValue).text == "父亲" }.performClick()
        assertTrue(relations.isFinishing)
        shadowOf(family).receiveResult(relations.intent, shadowOf(relations).resultCode, shadowOf(relations).resultIntent)
        listOf(R.id.edvName to "Father One", R.id.edvUnit to "City Works", R.id.edvJop to "Engineer", R.id.edvTel to "13900000081").forEach { (id, text) -> family.findViewById<EditText>(id).setText(text) }
        family.findViewById<View>(R.id.btnSave).performClick()
        assertTrue(family.isFinishing)
        families.onWindowFocusChanged(true)
        assertEquals(1, families.findViewById<RecyclerView>(R.id.rvList).adapter!!.itemCount)

        profile.onWindowFocusChanged(true)
        val save = profile.findViewById<TextView>(R.id.btnSave)
        assertEquals(View.VISIBLE, save.visibility)
        save.performClick()
        shadowOf(AppRun.app).latestPopupWindow.contentView.findViewById<View>(R.id.tvConfirm).performClick()
        assertEquals(profile.getString(R.string.请选择审核院校), AppRun.toast())
        AppRun.runMain(200)
        assertTrue(gateway.requests.none { it.path.contains("update-user-info") })

        save.performClick()
        val pop = shadowOf(AppRun.app).latestPopupWindow.contentView
        val colleges = rows(pop.findViewById(R.id.rvList))
        assertEquals(listOf("North College", "South College"), colleges.map { it.findViewById<TextView>(R.id.tvText).text.toString() })
        colleges[1].findViewById<View>(R.id.tvText).performClick()
        pop.findViewById<View>(R.id.tvConfirm).performClick()
        val sent = gateway.await("teacher-info-modification-apply/update-user-info/32")
        assertTrue(sent.body, sent.body.contains("\"duties\":\"Head of year\"") && sent.body.contains("\"majorSurgery\":\"0\"") && sent.body.contains("\"name\":\"Father One\"") && sent.body.contains("\"approvalStatus\":1"))
        AppRun.runUntil("the answer shown") { !save.isEnabled }
        assertEquals(profile.getString(R.string.提交成功), AppRun.toast())
        assertEquals(profile.getString(R.string.审核中), save.text.toString())
    }

    @Test
    fun sectionsShowWhatIsMissingAndTheContactFormChecksTheEmail() {
        val profile = profile()
        profile.onWindowFocusChanged(true)
        assertEquals(View.VISIBLE, profile.findViewById<View>(R.id.tvArchiveStatus).visibility)
        assertEquals(View.GONE, profile.findViewById<View>(R.id.tvCertificateStatus).visibility)
        assertEquals(View.GONE, profile.findViewById<View>(R.id.btnSave).visibility)

        profile.findViewById<View>(R.id.tvContact).performClick()
        val contact = AppRun.next(profile) as TContactInfoActivity
        val email = contact.findViewById<EditText>(R.id.edvE_mail)
        assertEquals("t_wx", contact.findViewById<EditText>(R.id.edvMM).text.toString())
        assertTrue(!email.isEnabled)
        contact.findViewById<CustomTitleBar>(R.id.cvTitle).rightTxtView.performClick()
        assertTrue(email.isEnabled)
        email.setText("not-an-email")
        contact.findViewById<View>(R.id.btnSave).performClick()
        assertEquals(contact.getString(R.string.请输入正确的邮箱地址), AppRun.toast())
        assertTrue(!contact.isFinishing)

        email.setText("teacher.one@example.com")
        contact.findViewById<EditText>(R.id.edvQQ).setText("30008")
        contact.findViewById<View>(R.id.btnSave).performClick()
        assertTrue(contact.isFinishing)
        val saved = TeacherInfoModel.getInstance().tUserInfo!!.teacherUserContactInfoDTO
        assertEquals("teacher.one@example.com", saved.email)
        assertEquals("30008", saved.qq)

        // the closed profile leaves no listener on the shared model
        profile.finish()
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(profile)
        assertEquals(null, TeacherInfoModel::class.java.getDeclaredField("onchange").apply { isAccessible = true }.get(TeacherInfoModel.getInstance()))
    }

    @Test
    fun certificateIsRemovedAndAnotherEditedKeepingItsPhoto() {
        val profile = profile()
        profile.findViewById<View>(R.id.tvCertificate).performClick()
        val certificates = AppRun.next(profile) as TCertificateActivity
        certificates.onWindowFocusChanged(true)
        val list = certificates.findViewById<RecyclerView>(R.id.rvList)
        val names = { rows(list).map { it.findViewById<TextView>(R.id.tvTxt1).text.toString().substringAfter("：") } }
        assertEquals(listOf("Teaching licence", "First aid"), names())

        rows(list)[1].findViewById<View>(R.id.delete).performClick()
        AppRun.runUntil("the confirmation") { AppRun.window(R.id.btn_confirm) != null }
        AppRun.window(R.id.btn_confirm)!!.findViewById<View>(R.id.btn_confirm).performClick()
        assertEquals(listOf("Teaching licence"), names())

        rows(list)[0].findViewById<View>(R.id.modify).performClick()
        val edit = AppRun.next(certificates) as TAddCertificateActivity
        val number = edit.findViewById<EditText>(R.id.edvItem4)
        assertEquals("TL-001", number.text.toString())
        number.setText("")
        edit.findViewById<View>(R.id.btnSave).performClick()
        assertEquals("请输入证书编号", AppRun.toast())
        assertTrue(!edit.isFinishing)

        number.setText("TL-001-R")
        edit.findViewById<View>(R.id.btnSave).performClick()
        assertTrue(edit.isFinishing)
        certificates.onWindowFocusChanged(true)
        assertEquals(listOf("Teaching licence"), names())
        val kept = TeacherInfoModel.getInstance().tUserInfo!!.teacherCertificateDTOList
        assertEquals(listOf("TL-001-R" to 1, "FA-002" to 0), kept.map { it.serialNumber to it.status })
        assertEquals("https://files.example/tl.jpg", kept[0].photoUrl)
    }

    /** Turns the wheels of the picker dialog on show to [values] and confirms. */
    private fun pick(vararg values: Int) {
        val root = (ShadowDialog.getLatestDialog().findViewById<ViewGroup>(android.R.id.content)).getChildAt(0) as ViewGroup
        val wheels = ArrayList<NumberPicker>()
        fun walk(v: View) { if (v is NumberPicker) wheels.add(v) else if (v is ViewGroup) (0 until v.childCount).forEach { walk(v.getChildAt(it)) } }
        walk(root)
        values.forEachIndexed { i, value -> wheels[i].value = value }
        ((root.getChildAt(0) as ViewGroup).getChildAt(2)).performClick()
    }

    @Test
    fun newCertificateIsAddedWithACameraPhotoUploaded() {
        gateway.answer("file/ossNew", """{"accessKeyId":"key","accessKeySecret":"secret","storageLocation":"oss-cn-hangzhou.aliyuncs.com","bucketName":"files",
            "bucketNamePrivate":"cert-private","storageLocationPrivate":"oss-cn-hangzhou.aliyuncs.com","dir":"img/"}""")
        val profile = profile()
        profile.findViewById<View>(R.id.tvCertificate).performClick()
        val certificates = AppRun.next(profile) as TCertificateActivity
        certificates.onWindowFocusChanged(true)
        certificates.findViewById<View>(R.id.llAdd).performClick()
        val add = AppRun.next(certificates) as TAddCertificateActivity
        add.findViewById<View>(R.id.edvItem1).performClick()
        pick(1)
        add.findViewById<EditText>(R.id.edvItem2).setText("Intermediate")
        add.findViewById<View>(R.id.edvItem3).performClick()
        pick()
        add.findViewById<EditText>(R.id.edvItem4).setText("VQ-003")
        add.findViewById<View>(R.id.btnSave).performClick()
        assertEquals("请选择证书照片", AppRun.toast())
        assertTrue(!add.isFinishing)

        shadowOf(AppRun.app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
        (androidx.core.content.FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as HashMap<*, *>).clear()
        rows(add.findViewById(R.id.rvList))[0].performClick()
        AppRun.runUntil("the picture choice") { AppRun.fragments(add).any { it is ChoicePicDialog && it.dialog != null } }
        AppRun.fragments(add).filterIsInstance<ChoicePicDialog>().first().requireDialog().findViewById<View>(R.id.tv_camera).performClick()
        val camera = shadowOf(add).nextStartedActivityForResult
        assertEquals("android.media.action.IMAGE_CAPTURE", camera.intent.action)
        val photo = File(DirManager.imgPath).listFiles()!!.filter { it.name.startsWith("IMG_") }.maxByOrNull { it.lastModified() }!!
        photo.writeBytes(ByteArray(2048) { it.toByte() })
        shadowOf(add).receiveResult(camera.intent, Activity.RESULT_OK, null)
        assertEquals(2, add.findViewById<RecyclerView>(R.id.rvList).adapter!!.itemCount)

        val shown = add.findViewById<TextView>(R.id.edvItem3).text.toString()
        add.findViewById<View>(R.id.btnSave).performClick()
        AppRun.runUntil("the upload done") { add.isFinishing }
        val added = TeacherInfoModel.getInstance().tUserInfo!!.teacherCertificateDTOList.last()
        assertEquals(listOf("职业资格证", "Intermediate", shown, "VQ-003", 1), listOf(added.name, added.level, added.catchTime, added.serialNumber, added.status))
        assertTrue(added.photoUrl, added.photoUrl.contains("cert-private") && added.photoUrl.contains(".jpg"))
        certificates.onWindowFocusChanged(true)
        assertEquals(3, certificates.findViewById<RecyclerView>(R.id.rvList).adapter!!.itemCount)
    }
}
