/*
 * Shows and edits a student's extra profile record, which comes from the StuUserInfoModel
 * singleton: former name, nation, sex, birthday, emergency contact, native place, birthplace,
 * education, dormitory and home address. init loads the cached record into the fields and locks
 * them. It then sets the title bar's right-hand text, and a tap on that text moves between viewing
 * the full info (an OTP check and a reload from the server), edit and cancel. Pickers and child
 * activities fill single fields. checkOther validates the contact phone and writes only the
 * changed values back to the model's record. On back, a JSON snapshot taken at load is compared
 * with the current record to decide whether to ask before leaving.
 */
package com.norroza.online.edu.view.activity.userinfo

import unnamed.DateUtils
import android.os.Bundle
import android.content.Intent
import android.view.View
import android.view.WindowManager
import com.norroza.online.edu.R
import com.norroza.online.edu.api.bean.response.JsBaseData
import com.norroza.online.edu.api.bean.response.student_user_info.StuUserInfo
import com.norroza.online.edu.model.StuUserInfoModel
import com.norroza.online.edu.utils.GsonUtil
import com.norroza.online.edu.view.UIActivity
import com.norroza.online.edu.widget.CheckOTPDialog
import com.norroza.online.edu.widget.CustomTitleBar
import com.norroza.online.edu.widget.MessageDialog
import kotlinx.android.synthetic.main.activity_stu_other_info.*
import unnamed.AppConfig
import unnamed.BitmapUtils
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import unnamed.PhoneValidator
import unnamed.PickerFactory
import unnamed.ToastUtils
import unnamed.txtRes
import java.util.Date

class StuOtherInfoActivity:UIActivity()  {
    /**
     * Used both as the loading key in getUserInfo and as the fragment tag of the confirm dialog.
     */
    private val tag = StuOtherInfoActivity::class.java.name
    /**
     * Kept so that onDestroy can unregister the listener that getUserInfo adds to the model.
     */
    private var dataChange: StuUserInfoModel.DataChangeListener? = null
    private var otherInfo: StuUserInfo.UserOtherInfoDTOBean? = null
    /**
     * Request code for PlaceListActivity, which onActivityResult matches to read back the "place"
     * extra.
     */
    private val req_place = 291
    /**
     * sex holds the parsed gender entries and sexs holds their names in the same order, so a
     * picker position indexes both; they are filled once, on the first picker open.
     */
    private val sex = ArrayList<JsBaseData>()
    private val sexs = ArrayList<String>()
    /**
     * JSON of otherInfo, set each time initView fills the fields; onBackPressed compares it with a
     * fresh JSON of the record.
     */
    private var old: String = ""
    private var newStr: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        //隐藏屏幕快照
        this.window.addFlags(WindowManager.LayoutParams.FLAG_SECURE)
        setContentView(R.layout.activity_stu_other_info)
        this.setStatusBar(false, true)
        init()
    }

    private fun init() {
        cvTitle.setTitleWithBack(resources.getString(R.string.otherInfo), this)
        btnSave.setOnClickListener { checkOther() }
        edvSex.setOnClickListener { showSexPicker() }
        // type 1: education level, type 2: nation
        edvEduLevel.setOnClickListener { toSelectAc(1, 1) }
        edvBirthDay.setOnClickListener {
            showTimePicker()
        }
        edvNational.setOnClickListener { toSelectAc(2, 1) }
        // The dormitory can't be changed here; tapping only shows a toast asking the user to
        // contact the counselor.
        rlDormitory.setOnClickListener {
            ToastUtils.showFormattedToast("请联系辅导员进行修改")
        }
        edvPlace.setOnClickListener {
            val b = Bundle()
            val s = edvPlace.text.toString()
            // The current native place is passed trimmed; the new value comes back in
            // onActivityResult.
            b.putString("place", s.trim())
            startActivityForResult(PlaceListActivity().javaClass, b, req_place)
        }
        // Fields start read-only; only the title's edit action unlocks them.
        setContactEditable(false)
        // otherInfo must be loaded before initView fills the fields, and notifyTitle runs after so
        // the title matches the loaded state.
        otherInfo = StuUserInfoModel.getInstance().getStuOtherInfo()
        initView()
        notifyTitle()
    }


    private fun notifyTitle() {
        val msgCode = StuUserInfoModel.getInstance().getMsgCode()
        // A null code leaves the right text unset; an empty code always offers the full-info view;
        // a non-empty code offers edit only when the model says the record is editable.
        msgCode?.let {
            if (msgCode.isEmpty()) {
                cvTitle.rightTxtView.txtRes(R.string.查看完整信息)
            } else {
                if (StuUserInfoModel.getInstance().getEditable())
                    cvTitle.rightTxtView.txtRes(R.string.edit)
                else
                    cvTitle.rightTxtView.txtRes(R.string.查看完整信息)
            }
        }
        cvTitle.rightTxtView.setOnClickListener {
            // The action follows the current text: full info opens the OTP dialog, edit switches
            // to cancel and unlocks the fields, and any other text (cancel, or the blank left
            // after OTP) switches back to edit and locks them.
            if (cvTitle.rightTxtView.text == getString(R.string.查看完整信息)) showDialog() else if (cvTitle.rightTxtView.text == getString(R.string.edit)) {
                cvTitle.rightTxtView.txtRes(R.string.cancel)
                setContactEditable(true)
            } else {
                cvTitle.rightTxtView.txtRes(R.string.edit)
                setContactEditable(false)
            }
        }
    }

    private fun showDialog() {
        val dialog = CheckOTPDialog()
        dialog.onOk = {
            cvTitle.rightTxtView.text = ""
            getUserInfo()
        }
        dialog.show(supportFragmentManager, "otpDialog")
    }

    private fun getUserInfo() {
        showLoading(tag)
        // The fetch is started first and the listener is added afterwards; every change type
        // reloads the record, refills the fields, resets the title and hides the loading view.
        StuUserInfoModel.getInstance().getStuUserInfoForServer()
        StuUserInfoModel.getInstance().addDataChange(object : StuUserInfoModel.DataChangeListener {
            override fun OnDataChanged(type: Int) {
                otherInfo = StuUserInfoModel.getInstance().getStuOtherInfo()
                initView()
                notifyTitle()
                dismissLoading()
            }
        }.also { dataChange = it })
    }

    private fun initView() {
        // A null record leaves the fields and the old snapshot untouched.
        otherInfo?.let {
            edvName.setText(it.usedName)
            edvNational.setText(it.nation)
            edvBirthDay.setText(it.birthday)
            // Sex codes: "0" is male, "1" is female, "2" is undisclosed; any other code shows
            // blank.
            edvSex.text = when (it.sex) {
                "0" -> getString(R.string.男)
                "1" -> getString(R.string.女)
                "2" -> getString(R.string.保密)
                else -> ""
            }
            edvContactPerson.setText(it.emergencyContact)
            edvContactPhone.setText(it.emergencyCall)
            edvPlace.text = it.nativePlace
            edvAddress.setText(it.birthplace)
            edvEduLevel.text = it.education
            edvDormitory.text = it.dormitoryId
            edvFamilyAddress.setText(it.homeAddress)
            old = GsonUtil.toJson(it)
        }
    }

    private fun setContactEditable(e: Boolean) {
        // One drawable instance is shared by every field; it is shown only while the fields are
        // editable.
        val click = BitmapUtils().setDrawableBounds(resources.getDrawable(R.mipmap.btn_next))
        edvNational.setCompoundDrawables(null, null, if (e) click else null, null)
        edvBirthDay.setCompoundDrawables(null, null, if (e) click else null, null)
        edvSex.setCompoundDrawables(null, null, if (e) click else null, null)
        edvEduLevel.setCompoundDrawables(null, null, if (e) click else null, null)
        edvDormitory.setCompoundDrawables(null, null, if (e) click else null, null)
        edvPlace.setCompoundDrawables(null, null, if (e) click else null, null)
        rlDormitory.isEnabled = e
        edvName.isEnabled = e
        edvNational.isEnabled = e
        edvBirthDay.isEnabled = e
        edvSex.isEnabled = e
        edvContactPerson.isEnabled = e
        edvContactPhone.isEnabled = e
        edvPlace.isEnabled = e
        edvAddress.isEnabled = e
        edvEduLevel.isEnabled = e
        edvDormitory.isEnabled = e
        edvFamilyAddress.isEnabled = e
        // The save button exists only in edit mode, so checkOther can't run while the fields are
        // locked.
        btnSave.visibility = if (e) View.VISIBLE else View.GONE
    }

    private fun checkOther() {
        val name = edvName.text.toString().trim()
        val nat = edvNational.text.toString().trim()
        val select = edvSex.text.toString().trim()
        // This reverses initView's mapping: any text other than the male or female string,
        // including blank, becomes "2".
        val sexV = if (select == getString(R.string.男)) "0" else if (select == getString(R.string.女)) "1" else "2"
        val contactName = edvContactPerson.text.toString().trim()
        val contactPhone = edvContactPhone.text.toString().trim()
        val place = edvPlace.text.toString().trim()
        val address = edvAddress.text.toString().trim()
        val edu = edvEduLevel.text.toString().trim()
        val contactAddress = edvFamilyAddress.text.toString().trim()
        val birthday = edvBirthDay.text.toString().trim()
        //check phone
        if (!PhoneValidator.isValidPhone(contactPhone)) {
            ToastUtils.showResToast(R.string.phoneErr)
            return
        }
        // Each field is compared with the values loaded into otherInfo and written only when it
        // differs, through a fresh getStuOtherInfo call; if that returns null, the writes are
        // skipped. The dormitory is never written.
        otherInfo?.let { it ->
            if (name != it.usedName)
                StuUserInfoModel.getInstance().getStuOtherInfo()?.usedName = name
            if (nat != it.nation)
                StuUserInfoModel.getInstance().getStuOtherInfo()?.nation = nat
            if (sexV != it.sex)
                StuUserInfoModel.getInstance().getStuOtherInfo()?.sex = sexV
            if (birthday != it.birthday)
                StuUserInfoModel.getInstance().getStuOtherInfo()?.birthday = birthday
            if (contactName != it.emergencyContact)
                StuUserInfoModel.getInstance().getStuOtherInfo()?.emergencyContact = contactName
            if (contactPhone != it.emergencyCall)
                StuUserInfoModel.getInstance().getStuOtherInfo()?.emergencyCall = contactPhone
            if (place != it.nativePlace)
                StuUserInfoModel.getInstance().getStuOtherInfo()?.nativePlace = place
            if (address != it.birthplace)
                StuUserInfoModel.getInstance().getStuOtherInfo()?.birthplace = address
            if (edu != it.education)
                StuUserInfoModel.getInstance().getStuOtherInfo()?.education = edu
            if (contactAddress != it.homeAddress)
                StuUserInfoModel.getInstance().getStuOtherInfo()?.homeAddress = contactAddress
        }
        // Finishes whether or not anything was written, and also when otherInfo is null.
        finish()
    }

    private fun showSexPicker() {
        if (sex.isEmpty()) {
            val json = AppConfig.genderJson
            // Example: if genderJson parses to three entries, sexs gets their three names and the
            // picker positions are 0 to 2.
            sex.addAll(GsonUtil.parseList(json, JsBaseData().javaClass))
            sex.forEach {
                sexs.add(it.name)
            }
        }
        PickerFactory.showOptionPicker(this, sexs, object : OnOptionsSelectListener {
            override fun onOptionsSelect(position: Int, option2: Int, option3: Int, view: View?) {
                // checkOther maps this text back to a code by matching the string resources, so a
                // name that differs from those resources is saved as "2".
                edvSex.text = sexs[position]
            }
        })
    }

    private fun showTimePicker() {
        val pvTime = PickerFactory.buildDatePicker(this, object : OnTimeSelectListener {
            override fun onTimeSelect(date: Date?, v: View?) {
                // Stored as text in yyyy-MM-dd form; checkOther compares it as a string with the
                // loaded birthday.
                edvBirthDay.text = DateUtils.formatDate(date, "yyyy-MM-dd")
            }
        })
        pvTime.show()
    }

    private fun setChoiceValue(vl: JsBaseData, type: Int) {
        // Type 1 fills education; every other type fills nation, matching the toSelectAc calls in
        // init.
        if (type == 1) {
            edvEduLevel.text = vl.name
        } else edvNational.text = vl.name
    }

    private fun showConfirm() {
        val msg = MessageDialog.createWithTitle(getString(R.string.msg_title), getString(R.string.退出清空提示))
        msg.setOnMessageDialogListener(object : MessageDialog.ButtonClickListener {
            override fun onClick(view: View, which: Int) {
                msg.dismiss()
                // Button 1 leaves the screen; any other button only closes the dialog.
                if (which == 1)
                    this@StuOtherInfoActivity.finish()
            }
        })
        msg.show(supportFragmentManager, tag)
    }

    override fun onBackPressed() {
        // With a null record this gives "", which equals old only if initView never took a
        // snapshot.
        newStr = otherInfo?.let { GsonUtil.toJson(it) } ?: ""
        if (old != newStr) showConfirm() else super.onBackPressed()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == RESULT_OK) {
            if (requestCode == req_place) {
                val b = data?.extras?.getString("place")
                // A missing or empty place leaves the field as it was.
                if (!b.isNullOrEmpty()) {
                    edvPlace.text = b
                }
            }
            if (requestCode == BASE_CHOICE_REQ) {
                data?.apply {
                    this.extras?.let {
                        // Only the first item of the returned list is used; an empty or unparsed
                        // list changes nothing.
                        val list = GsonUtil.parseList(it.getString("result"), JsBaseData().javaClass)
                        if (list?.isNotEmpty() == true) {
                            val value = list.first()
                            val type = it.getInt("type")
                            setChoiceValue(value, type)
                        }
                    }
                }
            }
        }
    }

    private fun notifyView(){
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregisters only the listener most recently kept in dataChange.
        dataChange?.let { StuUserInfoModel.getInstance().removeDataChange(it) }
    }
}
