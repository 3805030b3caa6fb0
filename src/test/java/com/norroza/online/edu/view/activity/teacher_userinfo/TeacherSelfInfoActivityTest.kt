package com.norroza.online.edu.view.activity.teacher_userinfo

import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.norroza.online.edu.AppRun
import com.norroza.online.edu.AppRun.await
import com.norroza.online.edu.R
import com.norroza.online.edu.model.TeacherInfoModel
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

/** Teacher profile from the Me tab: its sections and the contact form (J04.7), the certificates (J04.8). */
@RunWith(RobolectricTestRunner::class)
class TeacherSelfInfoActivityTest {
    private lateinit var gateway: GatewayStandIn

    @Before
    fun setUp() {
        gateway = AppRun.gateway()
    }

    @After
    fun tearDown() = gateway.stop()

    /** The teacher's profile screen once it loaded the profile. */
    private fun profile(): TeacherSelfInfoActivity {
        gateway.answer("teacher-info-modification-apply/user-info", """{"approvalStatus":2,"userId":8,
            "editUniversityList":[{"id":31,"name":"North College"},{"id":32,"name":"South College"}],
            "teacherUserBaseInfoDTO":{"name":"Teacher One","phone":"13812345679"},
            "teacherUserContactInfoDTO":{"wechat":"t_wx","qq":"20008","email":"t@example.com"},
            "teacherCertificateDTOList":[
                {"id":61,"status":1,"name":"Teaching licence","level":"Senior","catchTime":"2019-06-01","serialNumber":"TL-001","photoUrl":"https://files.example/tl.jpg"},
                {"id":62,"status":1,"name":"First aid","level":"Basic","catchTime":"2021-03-15","serialNumber":"FA-002","photoUrl":"https://files.example/fa.jpg"}]}""")
        AppRun.login(AppRun.TEACHER)
        val home = AppRun.home()
        home.findViewById<BottomNavigationView>(R.id.nav_view).selectedItemId = R.id.ng_self
        AppRun.runUntil("the Me tab", stepMs = 100) { AppRun.fragments(home).any { it is SelfFragment_v2 && it.view != null } }
        AppRun.fragments(home).first { it is SelfFragment_v2 }.requireView().findViewById<View>(R.id.tvBaseInfo).performClick()
        val profile = AppRun.next(home) as TeacherSelfInfoActivity
        gateway.await("teacher-info-modification-apply/user-info")
        AppRun.runUntil("the profile") { TeacherInfoModel.getInstance().tUserInfo?.teacherCertificateDTOList?.size == 2 }
        return profile
    }

    private fun rows(list: RecyclerView): List<View> {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.AT_MOST))
        list.layout(0, 0, 1080, list.measuredHeight)
        return (0 until list.childCount).map { list.getChildAt(it) }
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
}
