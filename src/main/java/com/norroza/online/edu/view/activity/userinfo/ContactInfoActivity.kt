/*
 * Shows and edits either the user's contact details or one family entry on a single screen, chosen
 * by the "type" extra. init fills the fields from the model data, and notifyTitle makes the
 * title's right text cycle between edit and cancel or open a code check dialog that reloads the
 * user info through a model listener. Saving validates the input and writes it into
 * StuUserInfoModel's contact object or into the family list of StuUserInfoModel or
 * TeacherInfoModel, then finishes. The field snapshot in old lets onBackPressed ask before leaving
 * with changes, and onDestroy removes the listener.
 */
package com.norroza.online.edu.view.activity.userinfo

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import com.norroza.online.edu.R
import com.norroza.online.edu.api.bean.response.JsBaseData
import com.norroza.online.edu.api.bean.response.student_user_info.StuUserInfo.UserContactInfoDTOBean
import com.norroza.online.edu.api.bean.response.user_info.FamilyInfo
import com.norroza.online.edu.model.StuUserInfoModel
import com.norroza.online.edu.model.TeacherInfoModel
import com.norroza.online.edu.utils.GsonUtil
import com.norroza.online.edu.view.UIActivity
import com.norroza.online.edu.widget.CheckOTPDialog
import com.norroza.online.edu.widget.MessageDialog
import kotlinx.android.synthetic.main.activity_add_family_info.*
import unnamed.BitmapUtils
import unnamed.AppConfig
import unnamed.PhoneValidator
import unnamed.ToastUtils
import unnamed.txtRes

class ContactInfoActivity : UIActivity() {
    /**
     * Used as the loading indicator key and as the confirm dialog's fragment tag.
     */
    private val tag = javaClass.name
    private var dataChange: StuUserInfoModel.DataChangeListener? = null
    /**
     * 1 selects contact mode; any other value selects family mode, in init, the click handlers and
     * viewState.
     */
    private var type = 1
    private var family: FamilyInfo? = null
    private var contact: UserContactInfoDTOBean? = null
    /**
     * Passed unchanged to addFamily in checkFamily; stays -1 when the "pos" extra is absent.
     */
    private var pos = -1
    private var status = -1
    /**
     * Field texts captured by viewState right after the fields are filled, so only later typing or
     * choices count as a change.
     */
    private var old = ""
    private var newStr = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // FLAG_SECURE keeps the personal details out of screenshots and the recent-apps preview.
        window.addFlags(WindowManager.LayoutParams.FLAG_SECURE)
        setContentView(R.layout.activity_add_family_info)
        setStatusBar(false,true)
        init()
    }

    private fun init() {
        intent.extras?.run {
            type = getInt("type", 1)
            status = getInt("status",-1)
            if (type == 1) {
                cvTitle.setTitleWithBack(resources.getString(R.string.contactInfo), this@ContactInfoActivity)
                // The model's contact is turned into JSON and parsed again, so contact holds the
                // values shown at load time, and checkContact can compare the input against them.
                contact = GsonUtil.fromJson(GsonUtil.toJson(StuUserInfoModel.getInstance().getContactInfo()),
                                            UserContactInfoDTOBean::class.java) as UserContactInfoDTOBean
                initContactView()
            } else {
                cvTitle.setTitleWithBack(resources.getString(R.string.familyInfo), this@ContactInfoActivity)
                pos = getInt("pos", -1)
                // A missing or empty "obj" extra starts from a blank FamilyInfo.
                family = if (!getString("obj").isNullOrEmpty())
                    GsonUtil.fromJson(getString("obj"), FamilyInfo().javaClass) as FamilyInfo
                else FamilyInfo()
                initFamilyView()
            }
        }
        // Runs after the extras are read because the label choice depends on type.
        notifyTitle()
        btnSave.setOnClickListener {
            if (type == 1) checkContact() else checkFamily()
        }
        edvKindred.setOnClickListener {
            toSelectAc(3, 1)
        }
    }

    private fun notifyTitle() {
        // When getMsgCode returns null no label is set here, and in family mode none is set
        // whatever the code.
        StuUserInfoModel.getInstance().getMsgCode()?.let {
            if (this.type == 1) {
                if (it.isEmpty()) {
                    cvTitle.rightTxtView.txtRes(R.string.查看完整信息)
                } else if (StuUserInfoModel.getInstance().getEditable()) {
                    cvTitle.rightTxtView.txtRes(R.string.edit)
                } else cvTitle.rightTxtView.txtRes(R.string.查看完整信息)
            }
        }
        // The action follows the current label text: view-full-info opens the code dialog, edit
        // becomes cancel and enables the fields, and any other text, cancel included, goes back to
        // edit and disables them.
        cvTitle.rightTxtView.setOnClickListener{
            if (cvTitle.rightTxtView.text == getString(R.string.查看完整信息)){
                showDialog()
            }else if (cvTitle.rightTxtView.text == getString(R.string.edit)){
                cvTitle.rightTxtView.txtRes(R.string.cancel)
                if (type == 1) setContactEditable(true) else setFamilyEditable(true)
            }else{
                cvTitle.rightTxtView.txtRes(R.string.edit)
                if (type == 1) setContactEditable(false) else setFamilyEditable(false)
            }
        }
    }


    private fun showDialog() {
        var dialog = CheckOTPDialog()
        // With the label cleared, a tap before the reload finishes falls into the last branch of
        // the label's click handler.
        dialog.onOk = {
            cvTitle.rightTxtView.text = ""
            getUserInfo()
        }
        dialog.show(supportFragmentManager,"otpDialog")
    }

    private fun getUserInfo() {
        showLoading(tag)
        StuUserInfoModel.getInstance().getStuUserInfoForServer()
        // The listener is kept in dataChange so onDestroy can remove it; the request is started
        // before the listener is added.
        StuUserInfoModel.getInstance().addDataChange(object : StuUserInfoModel.DataChangeListener {
            // The type parameter hides the field and is not read; every callback reloads the
            // contact view.
            override fun OnDataChanged(type: Int) {
                contact = GsonUtil.fromJson(GsonUtil.toJson(StuUserInfoModel.getInstance().getContactInfo()),
                                            UserContactInfoDTOBean::class.java) as UserContactInfoDTOBean
                initContactView()
                if (StuUserInfoModel.getInstance().getEditable()) cvTitle.rightTxtView.txtRes(R.string.edit) else
                    cvTitle.rightTxtView.txtRes(R.string.查看完整信息)
                dismissLoading()
            }
        }.also { dataChange = it })
    }

    private fun initContactView() {
        llContact.visibility = View.VISIBLE
        contact?.run {
            edvPhone.setText(otherPhone)
            edvMM.setText(wechat)
            edvQQ.setText(qq)
            edvE_mail.setText(email)
            edvTelPhone.setText(telephone)
            // Captured after the fields are filled, so the contact just shown counts as unchanged.
            old = viewState()
        }
    }

    private fun setContactEditable(b: Boolean) {
        edvPhone.isEnabled = b
        edvMM.isEnabled = b
        edvQQ.isEnabled = b
        edvE_mail.isEnabled = b
        edvTelPhone.isEnabled = b
        // Save is visible only while the fields are enabled, so checkContact runs only from edit
        // mode.
        btnSave.visibility = if (b) View.VISIBLE else View.GONE
    }

    private fun initFamilyView() {
        llFamily.visibility = View.VISIBLE
        // The fields are editable only when msgCode is non-null and non-empty. Otherwise the
        // relation is shown as "**". The code is read from the model of the role that saves the
        // entry in checkFamily, where the code dialogs store it.
        val msgCode = if (user_2?.type == AppConfig.typeTwo || user_2?.isDouble == AppConfig.typeTwo)
            StuUserInfoModel.getInstance().getMsgCode() else TeacherInfoModel.getInstance().getMsgCode()
        val editable = !msgCode.isNullOrEmpty()
        setFamilyEditable(editable)
        family?.run {
            // Without a code the relation is hidden as "**"; otherwise the stored value is mapped
            // to its display name.
            edvKindred.text = if (msgCode.isNullOrEmpty()) "**" else
                getValues(AppConfig.relationJson, relation)
            edvName.setText(name)
            edvUnit.setText(workUnit)
            edvJop.setText(job)
            edvTel.setText(phoneCall)
            old = viewState()
        }
    }

    /**
     * Returns the name of the first entry whose value contains s, s itself when none does, and ""
     * for null or empty s. For example, an entry with value "2" and name "X" turns "2" into "X".
     */
    private fun getValues(str: String, s: String?): String {
        if (s.isNullOrEmpty()) return ""
        val list = GsonUtil.parseList(str, JsBaseData().javaClass)
        list.forEach {
            if (it.value.contains(s)) return it.name
        }
        return s
    }

    private fun setFamilyEditable(b: Boolean) {
        edvName.isEnabled = b
        edvKindred.isEnabled = b
        edvUnit.isEnabled = b
        edvJop.isEnabled = b
        edvTel.isEnabled = b
        // The trailing arrow on the relation field appears only while it is editable.
        val bitmapUtils = BitmapUtils()
        val drawable = bitmapUtils.setDrawableBounds(resources.getDrawable(R.mipmap.btn_next))
        edvKindred.setCompoundDrawables(null, null, if (!b) null else drawable, null)
        btnSave.visibility = if (b) View.VISIBLE else View.GONE
    }

    private fun checkContact() {
        var phone = edvPhone.text.toString().trim()
        val mm = edvMM.text.toString().trim()
        val qq = edvQQ.text.toString().trim()
        val mail = edvE_mail.text.toString().trim()
        val telphone = edvTelPhone.text.toString().trim()
        // Phone and e-mail may be left empty; only non-empty input must pass the validator.
        if (phone.isNotEmpty() && !PhoneValidator.isValidPhone(phone)) {
            ToastUtils.showResToast(R.string.phoneErr)
            return
        }
        if (mail.isNotEmpty() && !PhoneValidator.isValidEmail(mail)){
            ToastUtils.showResToast(R.string.请输入正确的邮箱地址)
            return
        }
        contact?.run {
            // Only fields that differ from the copy loaded in init are written to the model. If
            // the model has no contact object, nothing is written and the screen still closes.
            if (otherPhone != phone) StuUserInfoModel.getInstance().getContactInfo()?.otherPhone = phone
            if (wechat != mm) StuUserInfoModel.getInstance().getContactInfo()?.wechat = mm
            if (this.qq != qq) StuUserInfoModel.getInstance().getContactInfo()?.qq = qq
            if (email != mail) StuUserInfoModel.getInstance().getContactInfo()?.email = mail
            if (telephone != telphone) StuUserInfoModel.getInstance().getContactInfo()?.telephone = telphone
        }
        finish()
    }

    private fun checkFamily() {
        val kindred = edvKindred.text.toString().trim()
        if (kindred.isEmpty()) {
            ToastUtils.showFormattedToast(getString(R.string.pleaseChoice) + getString(R.string.kindred))
            return
        }
        val name = edvName.text.toString().trim()
        if (name.isEmpty()) {
            ToastUtils.showFormattedToast(getString(R.string.pleaseInput) + getString(R.string.name))
            return
        }
        val unit = edvUnit.text.toString().trim()
        if (unit.isEmpty()) {
            ToastUtils.showFormattedToast(getString(R.string.pleaseInput) + getString(R.string.workOrStudyUnit))
            return
        }
        val jop = edvJop.text.toString().trim()
        if (jop.isEmpty()) {
            ToastUtils.showFormattedToast(getString(R.string.pleaseInput) + getString(R.string.jop))
            return
        }
        val tel = edvTel.text.toString().trim()
        // Unlike contact mode, the phone is validated with no exemption for empty input.
        if (!PhoneValidator.isValidPhone(tel)) {
            ToastUtils.showFormattedToast(getString(R.string.pleaseChoice) + getString(R.string.phoneErr))
            return
        }
        family?.run {
            // The display name from the relation field is converted back to the stored value with
            // getValue.
            relation = getValue(AppConfig.relationJson, kindred)
            this.name = name
            workUnit = unit
            this.job = jop
            phoneCall = tel
        }
        // The same role test as in initFamilyView decides which model receives the entry, at index
        // pos.
        if (user_2?.type == AppConfig.typeTwo || user_2?.isDouble == AppConfig.typeTwo) {
            StuUserInfoModel.getInstance().addFamily(family!!, pos)
            finish()
        } else {
            TeacherInfoModel.getInstance().addFamily(family!!, pos)
            finish()
        }
    }

    /**
     * Reverse of getValues: returns the value of the first entry whose name is contained in s, or
     * s unchanged when none matches.
     */
    private fun getValue(str: String, s: String): String {
        if (s.isNullOrEmpty()) return ""
        val list = GsonUtil.parseList(str, JsBaseData().javaClass)
        list.forEach {
            if (s.contains(it.name)) return it.value
        }
        return s
    }

    private fun showConfirm() {
        var msg = MessageDialog.createWithTitle(getString(R.string.msg_title),
                                                getString(R.string.退出清空提示))
        // Only i == 1 leaves the screen; any other choice just closes the dialog.
        msg.setOnMessageDialogListener{ _, i ->
            msg.dismiss()
            if (i == 1) finish()
        }
        msg.show(supportFragmentManager, tag)
    }

    /**
     * The field order and newline join must match between the snapshot in old and the one taken on
     * back, or an unchanged screen would look edited.
     */
    private fun viewState(): String =
        if (type == 1) listOf(edvPhone.text, edvMM.text, edvQQ.text, edvE_mail.text, edvTelPhone.text).joinToString("\n")
        else listOf(edvKindred.text, edvName.text, edvUnit.text, edvJop.text, edvTel.text).joinToString("\n")

    override fun onBackPressed() {
        // Reads the current field texts. A difference from old asks for
        // confirmation before leaving.
        newStr = viewState()
        if (old != newStr) showConfirm() else super.onBackPressed()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only results for BASE_CHOICE_REQ are used, and the first item's name becomes the
        // relation text.
        if (requestCode == BASE_CHOICE_REQ && data != null) {
            data.extras?.run {
                val arr = GsonUtil.parseList(getString("result"), JsBaseData().javaClass)
                if (!arr.isNullOrEmpty()) edvKindred.text = arr.first().name
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Removing the listener stops the model from calling back into this destroyed screen.
        dataChange?.let { StuUserInfoModel.getInstance().removeDataChange(it) }
    }
}
