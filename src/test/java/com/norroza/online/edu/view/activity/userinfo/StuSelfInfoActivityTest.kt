package com.norroza.online.edu.view.activity.userinfo

import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.norroza.online.edu.AppRun
import com.norroza.online.edu.AppRun.await
import com.norroza.online.edu.R
import com.norroza.online.edu.model.StuUserInfoModel
import com.norroza.online.edu.view.fragment.SelfFragment_v2
import gateway.GatewayStandIn
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Student profile from the Me tab: review (base info) and submit contact, other info with the native place and a family member to a counsellor, the school info, bank cards. */
@RunWith(RobolectricTestRunner::class)
class StuSelfInfoActivityTest {
    private lateinit var gateway: GatewayStandIn

    @Before
    fun setUp() {
        gateway = AppRun.gateway()
        StuUserInfoModel.getInstance().setMsgCode("") // the code a past test checked lives in a static model, as in one process
    }

    @After
    fun tearDown() = gateway.stop()

    /** The profile as student-info-modification-apply/user-info serves it, with the student number as [number] shows it. */
    private fun info(number: String) = """{"approvalStatus":2,
            "userBaseInfoDTO":{"name":"Student One","phone":"13812345678","card":"11010519491231002X"},
            "userContactInfoDTO":{"otherPhone":"13900000007","wechat":"stu_wx","qq":"10007","email":"stu@example.com","telephone":"010-7777"},
            "userClassInfoDTO":[{"classId":3,"universityId":1,"universityName":"North College","facultyName":"Science","majorName":"Physics","className":"Class A","number":"$number"},
                {"classId":4,"universityId":2,"universityName":"South College","facultyName":"Arts","majorName":"Music","className":"Class M","number":"$number"}],
            "userOtherInfoDTO":{"usedName":"S. One","nation":"Han","birthday":"2006-05-01","sex":"1","emergencyContact":"Mum","emergencyCall":"13900000070",
                "nativePlace":"北京市/北京市/东城区","birthplace":"Beijing","education":"Bachelor","dormitoryId":"D-301","homeAddress":"1 North Road"},
            "userFamilyDTOList":[],
            "userBankInfoDTOList":[{"id":1,"status":1,"cardNumber":"6222020000000001","bankName":"North Bank","cardOwner":"Student One","accountBank":"North Bank Main","isDefault":"1"},
                {"id":2,"status":1,"cardNumber":"6222020000000002","bankName":"South Bank","cardOwner":"Student One","accountBank":"South Bank Main","isDefault":"0"}]}"""

    /** The student's profile screen once it loaded the counsellors and the profile. */
    private fun profile(): StuSelfInfoActivity {
        gateway.answer("instructor/student-all-instructor", """[{"id":91,"name":"Counsellor Wang"},{"id":92,"name":"Counsellor Li"}]""")
        gateway.answer("student-info-modification-apply/user-info", info("S2****07"))
        val stale = StuUserInfoModel.getInstance().getStuUserInfo() // a past test's profile lives on in the static model
        AppRun.login(AppRun.STUDENT)
        val home = AppRun.home()
        home.findViewById<BottomNavigationView>(R.id.nav_view).selectedItemId = R.id.ng_self
        AppRun.runUntil("the Me tab", stepMs = 100) { AppRun.fragments(home).any { it is SelfFragment_v2 && it.view != null } }
        AppRun.fragments(home).first { it is SelfFragment_v2 }.requireView().findViewById<View>(R.id.tvBaseInfo).performClick()
        val profile = AppRun.next(home) as StuSelfInfoActivity
        gateway.await("instructor/student-all-instructor")
        gateway.await("student-info-modification-apply/user-info")
        AppRun.runUntil("the profile") { StuUserInfoModel.getInstance().getStuUserInfo().let { it !== stale && it?.userContactInfoDTO?.wechat == "stu_wx" } }
        return profile
    }

    private fun rows(list: RecyclerView): List<View> {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST))
        list.layout(0, 0, 1080, list.measuredHeight)
        return (0 until list.childCount).map { list.getChildAt(it) }
    }

    /** Hands [child]'s result back to [parent], as Android does when the child finishes. */
    private fun passResult(parent: android.app.Activity, child: android.app.Activity) {
        assertTrue(child.isFinishing)
        shadowOf(parent).receiveResult(child.intent, shadowOf(child).resultCode, shadowOf(child).resultIntent)
    }

    /** Adds the mother, Mother One, from the family list and saves her. */
    private fun addMother(families: FamilyAddressActivity) {
        families.findViewById<View>(R.id.llAdd).performClick()
        val family = AppRun.next(families) as ContactInfoActivity
        family.findViewById<View>(R.id.edvKindred).performClick()
        val relations = AppRun.next(family) as com.norroza.online.edu.view.activity.ChoiceStringActivity
        rows(relations.findViewById(R.id.rvList)).first { it.findViewById<TextView>(R.id.tvValue).text == "母亲" }.performClick()
        passResult(family, relations)
        family.findViewById<EditText>(R.id.edvName).setText("Mother One")
        family.findViewById<EditText>(R.id.edvUnit).setText("North Hospital")
        family.findViewById<EditText>(R.id.edvJop).setText("Nurse")
        family.findViewById<EditText>(R.id.edvTel).setText("13900000072")
        family.findViewById<View>(R.id.btnSave).performClick()
        assertTrue(family.isFinishing)
    }

    @Test
    fun changedProfileIsSubmittedToTheChosenCounsellorAfterTheOtpCheck() {
        val profile = profile()
        profile.onWindowFocusChanged(true)
        assertEquals(View.GONE, profile.findViewById<View>(R.id.btnSave).visibility)
        assertEquals(View.VISIBLE, profile.findViewById<View>(R.id.tvFamilyStatus).visibility)

        profile.findViewById<View>(R.id.rlContact).performClick()
        val contact = AppRun.next(profile) as ContactInfoActivity
        assertEquals("stu_wx", contact.findViewById<EditText>(R.id.edvMM).text.toString())
        val title = contact.findViewById<com.norroza.online.edu.widget.CustomTitleBar>(R.id.cvTitle).rightTxtView
        assertEquals(contact.getString(R.string.查看完整信息), title.text.toString())
        gateway.answer("teacher-info-modification-apply/verifyUserInfoValidCode", "null")
        title.performClick()
        AppRun.runUntil("the OTP dialog") { AppRun.window(R.id.edtCode) != null }
        val otp = AppRun.window(R.id.edtCode)!!
        otp.findViewById<EditText>(R.id.edtCode).setText("135246")
        otp.findViewById<View>(R.id.bt_confirm).performClick()
        assertEquals("code=135246&type=2&role=student", gateway.await("teacher-info-modification-apply/verifyUserInfoValidCode").query)
        AppRun.runUntil("the editable contact") { title.text.toString() == contact.getString(R.string.edit) }
        title.performClick()
        contact.findViewById<EditText>(R.id.edvMM).setText("stu_new_wx")
        contact.findViewById<View>(R.id.btnSave).performClick()
        assertTrue(contact.isFinishing)

        profile.findViewById<View>(R.id.rlBase).performClick()
        val base = AppRun.next(profile) as BaseInfoActivity
        assertEquals(listOf("Student One", "11010519491231002X", "13812345678"), rows(base.findViewById(R.id.rvList)).map { it.findViewById<TextView>(R.id.tvValue).text.toString() })

        profile.findViewById<View>(R.id.rlOther).performClick()
        val other = AppRun.next(profile) as StuOtherInfoActivity
        other.findViewById<com.norroza.online.edu.widget.CustomTitleBar>(R.id.cvTitle).rightTxtView.performClick()
        other.findViewById<EditText>(R.id.edvContactPhone).setText("13900000071")
        other.findViewById<View>(R.id.edvPlace).performClick()
        val place = AppRun.next(other) as PlaceListActivity
        val places = place.findViewById<RecyclerView>(R.id.rvList)
        listOf("上海市", "上海市", "徐汇区").forEach { name -> rows(places).first { it.findViewById<TextView>(R.id.tv_text).text == name }.performClick() }
        passResult(other, place)
        assertEquals("上海市/上海市/徐汇区", other.findViewById<TextView>(R.id.edvPlace).text.toString())
        other.findViewById<View>(R.id.btnSave).performClick()
        assertTrue(other.isFinishing)

        profile.findViewById<View>(R.id.rlFamily).performClick()
        val families = AppRun.next(profile) as FamilyAddressActivity
        families.onWindowFocusChanged(true)
        addMother(families)
        families.onWindowFocusChanged(true)
        assertEquals(1, families.findViewById<RecyclerView>(R.id.rvList).adapter!!.itemCount)

        profile.onWindowFocusChanged(true)
        val save = profile.findViewById<TextView>(R.id.btnSave)
        assertEquals(View.VISIBLE, save.visibility)
        save.performClick()
        var pop = shadowOf(AppRun.app).latestPopupWindow.contentView
        assertEquals(2, pop.findViewById<RecyclerView>(R.id.rvList).adapter!!.itemCount)
        pop.findViewById<View>(R.id.tvConfirm).performClick()
        assertEquals(profile.getString(R.string.请选择审核院校), AppRun.toast())
        assertTrue(gateway.requests.none { it.path.startsWith("student-info-modification-apply/update-user-info/") })

        // a refused submission leaves the profile open to submit again
        gateway.answer("student-info-modification-apply/update-user-info/92", "false", msg = "Counsellor busy")
        save.performClick()
        pop = shadowOf(AppRun.app).latestPopupWindow.contentView
        rows(pop.findViewById(R.id.rvList))[1].findViewById<View>(R.id.tvText).performClick()
        pop.findViewById<View>(R.id.tvConfirm).performClick()
        AppRun.runUntil("the refusal") { AppRun.toast() == "Counsellor busy" }
        profile.onWindowFocusChanged(true)
        assertTrue(save.isEnabled)

        gateway.answer("student-info-modification-apply/update-user-info/91", "true")
        save.performClick()
        pop = shadowOf(AppRun.app).latestPopupWindow.contentView
        rows(pop.findViewById(R.id.rvList))[0].findViewById<View>(R.id.tvText).performClick()
        pop.findViewById<View>(R.id.tvConfirm).performClick()
        val sent = JSONObject(gateway.await("student-info-modification-apply/update-user-info/91").body)
        assertEquals(1, sent.getInt("approvalStatus"))
        assertEquals("stu_new_wx", sent.getJSONObject("userContactInfoDTO").getString("wechat"))
        assertEquals("上海市/上海市/徐汇区", sent.getJSONObject("userOtherInfoDTO").getString("nativePlace"))
        assertEquals("13900000071", sent.getJSONObject("userOtherInfoDTO").getString("emergencyCall"))
        val added = sent.getJSONArray("userFamilyDTOList").getJSONObject(0)
        assertEquals(listOf("2", "Mother One", "13900000072", 1), listOf(added.getString("relation"), added.getString("name"), added.getString("phoneCall"), added.getInt("status")))
        AppRun.runUntil("the answer") { AppRun.toast() == profile.getString(R.string.提交成功) }
        assertEquals(profile.getString(R.string.审核中), save.text.toString())
        assertTrue(!save.isEnabled)
    }

    @Test
    fun familyAddedAfterTheCodeCheckNoLongerShowsAsMissing() {
        val profile = profile()
        profile.findViewById<View>(R.id.rlContact).performClick()
        val contact = AppRun.next(profile) as ContactInfoActivity
        val title = contact.findViewById<com.norroza.online.edu.widget.CustomTitleBar>(R.id.cvTitle).rightTxtView
        gateway.answer("teacher-info-modification-apply/verifyUserInfoValidCode", "null")
        title.performClick()
        AppRun.runUntil("the OTP dialog") { AppRun.window(R.id.edtCode) != null }
        AppRun.window(R.id.edtCode)!!.findViewById<EditText>(R.id.edtCode).setText("135246")
        AppRun.window(R.id.edtCode)!!.findViewById<View>(R.id.bt_confirm).performClick()
        AppRun.runUntil("the reloaded profile") { title.text.toString() == contact.getString(R.string.edit) }
        contact.finish()
        // the closed screen leaves no listener on the shared model
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(contact)
        assertEquals(null, StuUserInfoModel::class.java.getDeclaredField("onchange").apply { isAccessible = true }.get(StuUserInfoModel.getInstance()))

        profile.findViewById<View>(R.id.rlFamily).performClick()
        val families = AppRun.next(profile) as FamilyAddressActivity
        addMother(families)

        profile.onWindowFocusChanged(true)
        assertEquals(View.GONE, profile.findViewById<View>(R.id.tvFamilyStatus).visibility)
    }

    @Test
    fun bankCardIsRemovedAndANewOneAddedWithTheBankLookedUpByNumber() {
        val profile = profile()
        profile.findViewById<View>(R.id.rlBank).performClick()
        val banks = AppRun.next(profile) as BanksActivity
        banks.onWindowFocusChanged(true)
        val list = banks.findViewById<RecyclerView>(R.id.rvList)
        assertEquals(listOf("North Bank", "South Bank"), rows(list).map { it.findViewById<TextView>(R.id.tvName).text.toString() })

        rows(list)[1].findViewById<View>(R.id.tv_delete).performClick()
        AppRun.runUntil("the confirmation") { AppRun.window(R.id.btn_confirm) != null }
        AppRun.window(R.id.btn_confirm)!!.findViewById<View>(R.id.btn_confirm).performClick()
        assertEquals(listOf("North Bank"), rows(list).map { it.findViewById<TextView>(R.id.tvName).text.toString() })

        banks.findViewById<View>(R.id.llAdd).performClick()
        val add = AppRun.next(banks) as AddBankCardActivity
        add.findViewById<View>(R.id.tvSave).performClick()
        assertEquals("请输入持卡人姓名", AppRun.toast())

        gateway.answer("user-info/get-bank", """{"bankName":"East Bank","bankNameAbbr":"EB"}""")
        val number = add.findViewById<EditText>(R.id.edvCardNumber)
        number.requestFocus()
        number.setText("6222020000000003")
        add.findViewById<EditText>(R.id.edvName).requestFocus()
        assertEquals("bankNo=6222020000000003", gateway.await("user-info/get-bank").query)
        AppRun.runUntil("the bank's name") { add.findViewById<EditText>(R.id.edvBankName).text.toString() == "East Bank" }
        add.findViewById<EditText>(R.id.edvName).setText("Student One")
        add.findViewById<EditText>(R.id.edvBankAddress).setText("East Bank Harbour Branch")
        add.findViewById<View>(R.id.tvSave).performClick()
        assertTrue(add.isFinishing)

        banks.onWindowFocusChanged(true)
        assertEquals(listOf("North Bank", "East Bank"), rows(list).map { it.findViewById<TextView>(R.id.tvName).text.toString() })
        val kept = StuUserInfoModel.getInstance().getStuUserInfo()!!.userBankInfoDTOList
        assertEquals(listOf(1, 0, 1), kept.map { it.status })
    }

    @Test
    fun schoolInfoShowsInFullAfterTheOtpCheckAndAClassLeadsToTheChangeRequest() {
        val profile = profile()
        profile.findViewById<View>(R.id.rlSchool).performClick()
        val schools = AppRun.next(profile) as SchoolsActivity
        val list = schools.findViewById<RecyclerView>(R.id.rvList)
        val number = { row: View -> row.findViewById<TextView>(R.id.tvTxt5).text.toString() }
        assertEquals(listOf("North College", "South College"), rows(list).map { it.findViewById<TextView>(R.id.tvTxt1).text.toString().substringAfter("：") })
        assertTrue(number(rows(list)[0]).endsWith("S2****07"))

        schools.findViewById<com.norroza.online.edu.widget.CustomTitleBar>(R.id.cvTitle).rightTxtView.performClick()
        shadowOf(AppRun.app).latestPopupWindow.contentView.findViewById<View>(R.id.tvScan).performClick()
        AppRun.runUntil("the OTP dialog") { AppRun.window(R.id.edtCode) != null }
        val otp = AppRun.window(R.id.edtCode)!!
        otp.findViewById<View>(R.id.bt_confirm).performClick()
        assertEquals(schools.getString(R.string.hintCode), AppRun.toast())
        assertTrue(gateway.requests.none { it.path == "teacher-info-modification-apply/verifyUserInfoValidCode" })

        gateway.answer("teacher-info-modification-apply/verifyUserInfoValidCode", "null")
        gateway.answer("student-info-modification-apply/user-info", info("S20260007"))
        otp.findViewById<EditText>(R.id.edtCode).setText("975310")
        otp.findViewById<View>(R.id.bt_confirm).performClick()
        gateway.await("teacher-info-modification-apply/verifyUserInfoValidCode")
        AppRun.runUntil("the full numbers") { number(rows(list)[0]).endsWith("S20260007") }

        rows(list)[1].performClick()
        val change = shadowOf(schools).nextStartedActivity
        assertEquals("com.norroza.online.edu.view.activity.change_class.StuApplyChangeClassActivity", change.component!!.className)
        assertEquals("Class M", JSONObject(change.getStringExtra("cls")!!).getString("className"))
    }
}
