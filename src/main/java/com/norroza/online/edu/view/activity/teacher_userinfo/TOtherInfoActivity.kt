/*
 * Displays and edits the teacher's supplementary profile record held by TeacherInfoModel. init
 * wires the listeners, reads the record into otherInfo, locks the fields and fills them through
 * showInView. showInView also takes a text snapshot, which onBackPressed compares against to
 * detect unsaved edits. The title bar's right label toggles edit mode. Choice fields are filled
 * from pickers built on JSON lists in AppConfig, and getNames and getValues translate between
 * stored codes and display names. Saving writes changed fields back into the model record and
 * closes the screen without asking.
 */
package com.norroza.online.edu.view.activity.teacher_userinfo

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import com.norroza.online.edu.R
import com.norroza.online.edu.api.bean.response.JsBaseData
import com.norroza.online.edu.api.bean.response.teacher_user_info.TUserInfo
import com.norroza.online.edu.model.TeacherInfoModel
import com.norroza.online.edu.utils.GsonUtil
import com.norroza.online.edu.utils.PopWindowUtil
import com.norroza.online.edu.view.UIActivity
import com.norroza.online.edu.widget.MessageDialog
import kotlinx.android.synthetic.main.activity_t_other_info.*
import unnamed.AppConfig
import unnamed.BitmapUtils
import unnamed.DateUtils
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import unnamed.PickerFactory
import unnamed.ToastUtils
import unnamed.txtRes

/** 详情-其他信息 */
class TOtherInfoActivity : UIActivity() {
    /**
     * Record loaded once in init; showInView and checkOther read from it, while checkOther writes
     * each change through a fresh getTOtherInfo call.
     */
    private var otherInfo: TUserInfo.TeacherUserOtherInfoDTOBean? = null
    /**
     * Used as the fragment tag for the exit confirmation dialog.
     */
    private val tag = javaClass.name
    /**
     * Request code checked in onActivityResult for a returned place.
     */
    private val req_place = 0x123
    /**
     * Parsed blood type entries; bloods holds their names in the same order, so a picker index
     * selects from both.
     */
    private val blood = ArrayList<JsBaseData>()
    private val bloods = ArrayList<String>()
    /**
     * Parsed health status entries; healths holds their names in the same order.
     */
    private val health = ArrayList<JsBaseData>()
    private val healths = ArrayList<String>()
    /**
     * Field snapshot taken after the views are filled; newStr holds the one taken on back press.
     */
    private var old = ""
    private var newStr = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // FLAG_SECURE blocks screenshots of this window and shows it blank in the recent apps
        // list.
        window.addFlags(WindowManager.LayoutParams.FLAG_SECURE)
        setContentView(R.layout.activity_t_other_info)
        init()
    }

    private fun init() {
        cvTitle.setTitleWithBack(resources.getString(R.string.otherInfo), this)
        // Only an editable model gives the right label its edit text; the listener below decides
        // the mode from that text.
        if (TeacherInfoModel.getInstance().editable) {
            cvTitle.rightTxtView.txtRes(R.string.edit)
        }
        // Edit mode lives only in the label text; switching it off disables the fields but leaves
        // typed values in the views.
        cvTitle.rightTxtView.setOnClickListener {
            if (cvTitle.rightTxtView.text == getString(R.string.edit)) {
                cvTitle.rightTxtView.txtRes(R.string.cancel)
                setContactEditable(true)
            } else {
                cvTitle.rightTxtView.txtRes(R.string.edit)
                setContactEditable(false)
            }
        }

        // Click listeners on disabled views do not fire, so these pickers open only while
        // setContactEditable has enabled the fields.
        edvBirthDay.setOnClickListener { showTimePicker() }
        edvNational.setOnClickListener {
            toSelectAc(2, 1)
        }
        edvBloodType.setOnClickListener { showBloodPicker() }
        edvHealthStatus.setOnClickListener { showHealthPicker() }
        // Passes the current text and the two yes/no labels, drops the list under the title bar,
        // and writes the chosen label straight into the view.
        edvSurgeryHis.setOnClickListener { PopWindowUtil.getType2Pop(this, edvSurgeryHis.text.toString().trim(), object : PopWindowUtil.StringResultListener {
            override fun onResult(content: String) { edvSurgeryHis.text = content }}, arrayOf(getString(R.string.是), getString(R.string.否))).showAsDropDown(cvTitle) }

        btnSave.setOnClickListener { checkOther() }

        // Order matters: otherInfo must be set before showInView reads it, and the fields are
        // locked first so the screen opens read-only.
        otherInfo = TeacherInfoModel.getInstance().getTOtherInfo()
        setContactEditable(false)
        showInView()
    }

    private fun showInView() {
        otherInfo?.let {
            edvName.setText(it.usedName)
            edvNational.text = it.nation
            edvBirthDay.text = it.birthday
            // A null height or weight shows as empty; a non-null float shows with its decimal, so
            // 170 appears as 170.0.
            edvHigh.setText(it.stature?.toString() ?: "")
            edvWeight.setText(it.weight?.toString() ?: "")
            // Blood type and health status are stored as codes and shown as the names looked up in
            // the AppConfig JSON lists.
            edvBloodType.text = getNames(AppConfig.bloodTypeJson, it.bloodType)
            edvAllergyHistory.setText(it.allergicHistory)
            edvDiseaseHistory.setText(it.medicalHistory)
            // Stored "0" shows as the 否 string and "1" as the 是 string, the labels checkOther maps
            // back. Any other value shows as empty.
            edvSurgeryHis.text = if ("0" == it.majorSurgery) getString(R.string.否) else if ("1" == it.majorSurgery) getString(R.string.是) else ""
            edvHealthStatus.text = getNames(AppConfig.healthStatusJson, it.healthStatus)
            edvSpecialty.setText(it.features)
            edvPrizeHis.setText(it.awards)
            edvJob.setText(it.duties)

            // The snapshot is taken only when a record exists.
            old = viewSnapshot()
        }
    }

    /**
     * Joins the thirteen field texts with newlines in a fixed order; a field added to the form
     * must be added here to count for change detection. If no record was loaded, old stays empty
     * while this always returns at least twelve newlines, so back then always asks for
     * confirmation.
     */
    private fun viewSnapshot(): String = listOf(
        edvName.text.toString(), edvNational.text.toString(), edvBirthDay.text.toString(),
        edvHigh.text.toString(), edvWeight.text.toString(), edvBloodType.text.toString(),
        edvAllergyHistory.text.toString(), edvDiseaseHistory.text.toString(), edvSurgeryHis.text.toString(),
        edvHealthStatus.text.toString(), edvSpecialty.text.toString(), edvPrizeHis.text.toString(),
        edvJob.text.toString()
    ).joinToString("\n")

    /** 根据编辑状态改变界面元素 */
    private fun setContactEditable(isEditable: Boolean) {
        // One drawable instance serves all five choice fields as their trailing arrow, shown only
        // while editing.
        val drawable = BitmapUtils().setDrawableBounds(resources.getDrawable(R.mipmap.btn_next))
        edvNational.setCompoundDrawables(null,null, if (isEditable) drawable else null ,null)
        edvBirthDay.setCompoundDrawables(null,null,if (isEditable) drawable else null,null)
        edvBloodType.setCompoundDrawables(null,null,if (isEditable) drawable else null,null)
        edvHealthStatus.setCompoundDrawables(null, null, if (isEditable) drawable else null, null)
        edvSurgeryHis.setCompoundDrawables(null,null,if (isEditable) drawable else null,null)

        edvName.isEnabled = isEditable
        edvNational.isEnabled = isEditable
        edvBirthDay.isEnabled = isEditable
        edvHigh.isEnabled = isEditable
        edvWeight.isEnabled = isEditable
        edvBloodType.isEnabled = isEditable
        edvAllergyHistory.isEnabled = isEditable
        edvSurgeryHis.isEnabled = isEditable
        edvDiseaseHistory.isEnabled = isEditable
        edvHealthStatus.isEnabled = isEditable
        edvSpecialty.isEnabled = isEditable
        edvPrizeHis.isEnabled = isEditable
        edvJob.isEnabled = isEditable
        // The save button exists only in edit mode.
        btnSave.visibility = if (isEditable) View.VISIBLE else View.GONE
    }

    /**
     * Reads the trimmed field texts, writes each one that differs from otherInfo into the model's
     * record, then finishes, which skips the back-press confirmation.
     */
    private fun checkOther() {
        val name = edvName.text.toString().trim()
        val national = edvNational.text.toString().trim()
        val birthday = edvBirthDay.text.toString().trim()
        val high = edvHigh.text.toString().trim()
        val weight = edvWeight.text.toString().trim()
        val bloodType = edvBloodType.text.toString().trim()
        val allergyHis = edvAllergyHistory.text.toString().trim()
        val diseaseHis = edvDiseaseHistory.text.toString().trim()
        val surgeryHis = edvSurgeryHis.text.toString().trim()
        val healthStatus = edvHealthStatus.text.toString().trim()
        val specialty = edvSpecialty.text.toString().trim()
        val prizeHis = edvPrizeHis.text.toString().trim()
        val job = edvJob.text.toString().trim()

        // With no record loaded nothing is written, but the screen still closes.
        otherInfo?.let { other ->
            if (name != other.usedName) TeacherInfoModel.getInstance().getTOtherInfo()?.usedName = name
            if (national != other.nation) TeacherInfoModel.getInstance().getTOtherInfo()?.nation = national
            if (birthday != other.birthday) TeacherInfoModel.getInstance().getTOtherInfo()?.birthday = birthday
            // Height text is parsed as a float. Text such as "1.7m" throws, shows a toast and
            // returns before finish, while fields handled above stay written in the model. Empty
            // text clears the value to null.
            if (high.isNotEmpty()) {
                try {
                    // The comparison is textual: input "170" against a stored 170.0f compares with
                    // "170.0", so 170.0f is written again; a null stature compares as "null".
                    if (high != other.stature.toString()) TeacherInfoModel.getInstance().getTOtherInfo()?.stature = high.toFloat()
                } catch (e: Exception) {
                    e.printStackTrace()
                    ToastUtils.showFormattedToast("身高数据异常")
                    return
                }
            } else TeacherInfoModel.getInstance().getTOtherInfo()?.stature = null
            // Weight follows the same parse, toast and null rules as height.
            if (weight.isNotEmpty()) {
                try {
                    if (weight != other.weight.toString()) TeacherInfoModel.getInstance().getTOtherInfo()?.weight = weight.toFloat()
                } catch (e: Exception) {
                    e.printStackTrace()
                    ToastUtils.showFormattedToast("体重数据异常")
                    return
                }
            } else TeacherInfoModel.getInstance().getTOtherInfo()?.weight = null
            // The display name is turned back into its code through getValues before it is stored.
            if (bloodType != other.bloodType) TeacherInfoModel.getInstance().getTOtherInfo()?.bloodType = getValues(AppConfig.bloodTypeJson, bloodType)
            if (allergyHis != other.allergicHistory) TeacherInfoModel.getInstance().getTOtherInfo()?.allergicHistory = allergyHis
            if (diseaseHis != other.medicalHistory) TeacherInfoModel.getInstance().getTOtherInfo()?.medicalHistory = diseaseHis
            // The yes label becomes "1", the no label "0", and any other text, including empty,
            // becomes null.
            if (surgeryHis != other.majorSurgery) TeacherInfoModel.getInstance().getTOtherInfo()?.majorSurgery = if (surgeryHis == getString(R.string.是)) "1" else if (surgeryHis == getString(R.string.否)) "0" else null
            if (healthStatus != other.healthStatus) TeacherInfoModel.getInstance().getTOtherInfo()?.healthStatus = getValues(AppConfig.healthStatusJson, healthStatus)
            if (specialty != other.features) TeacherInfoModel.getInstance().getTOtherInfo()?.features = specialty
            if (prizeHis != other.awards) TeacherInfoModel.getInstance().getTOtherInfo()?.awards = prizeHis
            if (job != other.duties) TeacherInfoModel.getInstance().getTOtherInfo()?.duties  = job
        }
        finish()
    }

    /** 生日选择器 */
    private fun showTimePicker() {
        // The chosen date is written as yyyy-MM-dd, and that text is what save stores as birthday.
        PickerFactory.buildDatePicker(this, OnTimeSelectListener { date, _ ->
            edvBirthDay.text = DateUtils.formatDate(date, "yyyy-MM-dd")
        }).show()
    }

    /** 血型选择 */
    private fun showBloodPicker() {
        // Entries are parsed from JSON once and cached; the parse repeats only if it produced an
        // empty list.
        if (bloods.isEmpty()) {
            blood.addAll(GsonUtil.parseList<JsBaseData>(AppConfig.bloodTypeJson, JsBaseData().javaClass))
            for (data in blood) { bloods.add(data.name) }
        }
        // options1 is the picked index into bloods.
        DateUtils.showList(this, bloods) { options1, _, _, _ -> edvBloodType.text = bloods[options1] }
    }

    /** 健康状况 */
    private fun showHealthPicker() {
        // Same lazy caching as the blood list, for health status.
        if (healths.isEmpty()) {
            health.addAll(GsonUtil.parseList<JsBaseData>(AppConfig.healthStatusJson, JsBaseData().javaClass))
            for (data in health) { healths.add(data.name) }
        }
        DateUtils.showList(this, healths) { options1, _, _, _ -> edvHealthStatus.text = healths[options1] }
    }

    /**
     * Maps a display name to its stored code. It parses the JSON list passed in key and returns
     * the value of the first entry whose name contains the text. If none matches it returns the
     * text itself, and empty text yields empty. Because contains is used, list order decides the
     * match when one name is a substring of another.
     */
    private fun getValues(key: String, value: String): String {
        if (value.isEmpty()) return ""
        val list = GsonUtil.parseList<JsBaseData>(key, JsBaseData().javaClass)
        for (item in list) if (item.name.contains(value)) return item.value
        return value
    }

    /**
     * Inverse of getValues: returns the name of the first entry whose value contains the stored
     * code, or the code itself when none matches.
     */
    private fun getNames(keys: String, value: String): String {
        if (value.isEmpty()) return ""
        val list = GsonUtil.parseList<JsBaseData>(keys, JsBaseData().javaClass)
        for (item in list) if (item.value.contains(value)) return item.name
        return value
    }

    /**
     * Asks before leaving with unsaved edits; button type 1 closes the screen, any other type only
     * dismisses the dialog.
     */
    private fun showConfirm() {
        val msg = MessageDialog.createWithTitle(getString(R.string.msg_title), getString(R.string.退出清空提示))
        msg.setOnMessageDialogListener(object : MessageDialog.ButtonClickListener {
            override fun onClick(view: View?, type: Int) {
                msg.dismiss()
                if (1 == type) { finish() }
            }
        })
        msg.show(supportFragmentManager, tag)
    }

    override fun onBackPressed() {
        // Unsaved changes are found by comparing the field contents now with the snapshot
        // taken in showInView. Any difference asks for confirmation instead of leaving.
        newStr = viewSnapshot()
        if (old != newStr) showConfirm()
        else super.onBackPressed()
    }

    /**
     * Only results whose type is not 1 fill the nation field; others are ignored.
     */
    private fun setChoiceValue(vl: JsBaseData, type: Int) {
        if (type != 1) edvNational.text = vl.name
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == RESULT_OK) {
            if (requestCode == req_place) {
                val place = data?.extras?.getString("place")
                if (!place.isNullOrEmpty()) {
                    // the returned place is read but not shown on this screen
                }
            }
            // The result extra is a JSON list of JsBaseData; only its first entry is used, and the
            // type int decides whether it is applied.
            if (requestCode == BASE_CHOICE_REQ && data != null) {
                val bdl = data.extras
                bdl?.let {
                    val result = GsonUtil.parseList(it.getString("result"), JsBaseData().javaClass)
                    if (!result.isNullOrEmpty()) setChoiceValue(result.first(),it.getInt("type"))
                }
            }
        }
    }
}
