/*
 * Collects a teacher's authentication details in a form and either hands them back to the calling
 * screen or submits them to the server. onCreate parses a ReqAuthentication from the "obj" extra,
 * and init wires each text field and picker to write straight into that shared req object and then
 * call checkInput. checkInput enables the save button only when every required field is set, and
 * relabels it according to the chosen positions. A six-character code fetches the department and
 * job lists; without a code the form is prefilled from user_2 or from teacher archive data loaded
 * through TeacherInfoModel. The button either returns req as JSON through setResultOk or posts it
 * in commit.
 */
package com.norroza.online.edu.view.activity.authentication_teacher

import android.os.Bundle
import android.text.method.DigitsKeyListener
import android.view.View
import android.widget.PopupWindow

import com.norroza.online.edu.R
import com.norroza.online.edu.api.AuthenticationApi
import com.norroza.online.edu.api.bean.request.ReqAuthentication
import com.norroza.online.edu.api.bean.response.BaseDir
import com.norroza.online.edu.api.bean.response.JsBaseData
import com.norroza.online.edu.api.bean.response.teacher_user_info.TUserInfo
import com.norroza.online.edu.base.BaseChoiceObj
import com.norroza.online.edu.http.BaseResp
import com.norroza.online.edu.http.NetCallBack
import com.norroza.online.edu.http.OkHttpUtil
import com.norroza.online.edu.http.Param
import com.norroza.online.edu.model.TeacherInfoModel
import com.norroza.online.edu.utils.GsonUtil
import com.norroza.online.edu.utils.PopListUtils
import com.norroza.online.edu.view.UIActivity
import com.norroza.online.edu.widget.MessageDialog

import kotlinx.android.synthetic.main.activity_auth_base_info.*

import unnamed.DateUtils
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import unnamed.PhoneValidator
import unnamed.TextStyleUtils
import unnamed.ToastUtils

class AuthBaseInfoActivity : UIActivity() {

    /**
     * Used both as the network request tag and as the key for showLoading.
     */
    private val mTAG = this::class.java.name
    /**
     * Kept so that onDestroy can unregister the same listener that getTeacherInfo added.
     */
    private var dataChange: TeacherInfoModel.OnDataChangedListener? = null

    /**
     * The request being edited; every handler writes into it, many with !!, so it must be parsed
     * before init wires them up.
     */
    private var req: ReqAuthentication? = null
    /**
     * Set only when getTeacherInfo's callback fires; showBase then uses it to lock fields and fill
     * the archive values.
     */
    private var tUserInfo: TUserInfo? = null

    /**
     * faces, eduStr and titles are filled lazily the first time their picker opens; jobs and
     * departments are replaced on each successful fetch.
     */
    private val faces = ArrayList<BaseDir>()
    private val jobs = ArrayList<BaseDir>()
    private val edu = ArrayList<JsBaseData>()
    private val eduStr = ArrayList<BaseDir>()
    /**
     * The list index doubles as the stored doubleDivision value, so index 0 and index 1 are what
     * req.doubleDivision holds.
     */
    private val doubleDivisionNames = ArrayList<String>()
    private val titles = ArrayList<BaseDir>()
    private val departments = ArrayList<BaseDir>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_auth_base_info)

        intent?.apply {
            extras?.apply {
                // init only runs when extras exist, so without them no listeners are attached.
                req = GsonUtil.fromJson(getString("obj"), ReqAuthentication::class.java) as ReqAuthentication
                init()
            }
        }
    }

    private fun init() {
        cvTitle.setTitleWithBack(getString(R.string.baseInfo), this)
        // The order of these two adds fixes the mapping of doubleDivision 0 and 1 to labels.
        doubleDivisionNames.add(getString(R.string.否))
        doubleDivisionNames.add(getString(R.string.是))

        val replace = getString(R.string.userInfoPermisson)
        // The listener is empty, so the dialog only informs and dismissing it triggers nothing.
        showConfirmDlg(MessageDialog.ButtonClickListener { _, _ -> }, replace)

        // Only an exact six-character code stores authCode and fires both lookups; for example,
        // deleting back to "12345" clears the department list and the chosen administration name,
        // so a department from the old code cannot be submitted.
        edvCode.afterTextChanged {
            if (it.isNotEmpty() && it.length == 6) {
                req!!.authCode = it
                getMajors(it)
                getJobs(it)
            } else {
                departments.clear()
                tvAdmin.text = ""
                req!!.administrationName = ""
            }
            checkInput()
        }
        edvName.afterTextChanged {
            req!!.name = it
            checkInput()
        }
        edvPhoneNum.afterTextChanged {
            // Strips a country prefix such as the one showInput writes: "86-13800000000" becomes
            // "13800000000", since only the last "-" piece is kept.
            req!!.phone = if (it.contains("-")) it.split("-").last() else it
            checkInput()
        }
        edvIDNum.afterTextChanged {
            req!!.card = it
            checkInput()
        }
        rlJobs.setOnClickListener {
            showJobPicker()
        }
        rlPolitical.setOnClickListener { showFacePicker() }
        rlSex.setOnClickListener { showSex() }
        rlDouble.setOnClickListener { showDouble() }
        rlEduLevel.setOnClickListener { showEduPicker() }
        rlJobName.setOnClickListener { showTitlePicker() }
        // Opening the department picker needs a successful getMajors result first.
        rlAdmin.setOnClickListener {
            if (departments.isEmpty()) {
                showToast(getString(R.string.行政单位不存在))
            } else {
                showDepartmentPicker()
            }
        }
        // With no authCode this is a fresh form, prefilled from user_2 for normal or student users
        // and from server teacher data otherwise; with a code, a previously saved request is shown
        // again.
        if (req != null) {
            if (req!!.authCode.isNullOrEmpty()) {
                if (isNormal() || isStudent()) {
                    showBase()
                } else {
                    getTeacherInfo()
                }
            } else {
                showInput()
            }
        }

        // A card number is always required; for a countryType containing "86" it must also be 18
        // characters and pass isValidIdCard, while other regions accept any non-empty card.
        btnSave.setOnClickListener {
            when {
                //验证身份证号码
                req?.card.isNullOrEmpty() -> showToast(getString(R.string.提示输入身份证号))
                user_2?.countryType?.contains("86") == true -> {
                    if (req!!.card!!.length == 18) {
                        val user2 = user_2
                        val card = user2?.card ?: ""
                        // 已脱敏的证件号不再校验
                        if (!card.contains("***")
                                && !PhoneValidator.isValidIdCard(req!!.card)) {
                            showToast(getString(R.string.regex_id_msg))
                        } else {
                            // The label set by checkInput decides the outcome: "save" returns req
                            // to the caller, anything else submits it.
                            if (btnSave.text == getString(R.string.save)) {
                                val b = Bundle().apply {
                                    putString("obj", GsonUtil.toJson(req))
                                }
                                setResultOk(b)
                            } else {
                                commit()
                            }
                        }
                    } else {
                        showToast(getString(R.string.提示输入身份证号))
                    }
                }
                else -> {
                    if (btnSave.text == getString(R.string.save)) {
                        val b = Bundle().apply {
                            putString("obj", GsonUtil.toJson(req))
                        }
                        setResultOk(b)
                    } else {
                        commit()
                    }
                }
            }
        }

        // edu is built once here, and showEduPicker copies its names into eduStr when first
        // opened.
        for (s in getString(R.string.eduLevelSelector).split(",")) {
            edu.add(JsBaseData().apply {
                name = s
                value = s
            })
        }
    }

    /**
     * Fills the form from user_2 and then, if teacher archive data is loaded, locks the identity
     * fields and copies archive values into both the views and req.
     */
    private fun showBase() {
        user_2?.apply user_2@{
            edvName.setText(TextStyleUtils.maskName(name))
            edvIDNum.setText(card)
            edvPhoneNum.setText("+${countryType}  ${TextStyleUtils.maskMiddleChars(phone)}")
            edvName.isEnabled = isNormal()
            edvIDNum.isEnabled = isNormal()
            edvPhoneNum.isEnabled = isNormal()
            rlSex.isEnabled = sex.isNullOrEmpty()

            // These assignments run after the isNormal ones, so each field stays editable only
            // when user_2 has no value for it.
            edvName.isEnabled = name.isNullOrEmpty()
            edvIDNum.isEnabled = card.isNullOrEmpty()
            edvPhoneNum.isEnabled = phone.isNullOrEmpty()
            // The allowed characters for the ID field come from one of two string resources,
            // chosen by whether countryType contains "86".
            edvIDNum.keyListener = DigitsKeyListener.getInstance(
                    getString(
                            if (user_2?.countryType
                                            ?.contains("86") == true
                            ) R.string.身份证号输入过滤
                            else R.string.国外证件号输入过滤
                    ))
            // Sex codes "0", "1" and "2" match the positions offered in showSex.
            edvSex.text = when (sex) {
                "0" -> getString(R.string.男)
                "1" -> getString(R.string.女)
                "2" -> getString(R.string.保密)
                else -> ""
            }
            // req receives the raw user_2 values, while the fields above show masked name and
            // phone text.
            req?.apply {
                name = this@user_2.name
                card = this@user_2.card
                phone = this@user_2.phone
                // A null sex is stored as "", which checkInput treats as missing.
                sex = if (this@user_2.sex.isNullOrEmpty()) "" else this@user_2.sex
            }
        }

        tUserInfo?.apply {
            edvName.isEnabled = false
            edvIDNum.isEnabled = false
            edvPhoneNum.isEnabled = false
            rlPolitical.isEnabled = false
            this.teacherArchivalInfoDTO?.apply {
                tvPolitical.text = if (politicalStatus.isNullOrEmpty()) "" else politicalStatus
                tvJobName.text = if (teacherTitle.isNullOrEmpty()) "" else teacherTitle
                tvEduLevel.text = if (education.isNullOrEmpty()) "" else education
                // A null doubleDivision is shown as index 0.
                tvDouble.text = doubleDivisionNames?.get(doubleDivision ?: 0)
                req!!.politicalStatus = politicalStatus
                req!!.teacherTitle = teacherTitle
                req!!.education = education
                req!!.doubleDivision = doubleDivision
            }
        }
    }

    /**
     * Redisplays a request that already carries an authCode; every field and picker below is
     * editable only when the user is neither student nor normal.
     */
    private fun showInput() {
        req?.apply {
            edvName.isEnabled = isNormal()
            edvIDNum.isEnabled = isNormal()
            edvPhoneNum.isEnabled = isNormal()

            edvName.isEnabled = !isStudent() && !isNormal()

            edvIDNum.isEnabled = edvName.isEnabled
            edvIDNum.keyListener = DigitsKeyListener.getInstance(
                    getString(
                            if (user_2?.countryType?.contains("86") == true) R.string.身份证号输入过滤
                            else R.string.国外证件号输入过滤
                    ))
            edvPhoneNum.isEnabled = edvName.isEnabled

            rlPolitical.isEnabled = edvName.isEnabled
            rlJobName.isEnabled = edvName.isEnabled
            rlEduLevel.isEnabled = edvName.isEnabled
            rlDouble.isEnabled = edvName.isEnabled

            edvCode.setText(authCode)
            edvIDNum.setText(card)
            edvName.setText(name)
            edvSex.text = when (sex) {
                "0" -> getString(R.string.男)
                "1" -> getString(R.string.女)
                "2" -> getString(R.string.保密)
                else -> ""
            }
            // Written as countryType-phone; the phone watcher splits on "-" so req.phone keeps
            // only the number.
            edvPhoneNum.setText("${user_2?.countryType}-$phone")
            tvJobs.text = positionName
            tvAdmin.text = administrationName
            tvJobName.text = teacherTitle
            // doubleDivision must be 0 or 1 here, as it indexes the two-entry name list.
            tvDouble.text = doubleDivisionNames[doubleDivision!!]
            tvEduLevel.text = education
            tvPolitical.text = politicalStatus
        }
    }

    /**
     * The chosen position is stored as the sex code, so picking the second entry stores "1".
     */
    private fun showSex() {
        val arr = arrayListOf(
                BaseDir().apply { name = getString(R.string.男) },
                BaseDir().apply { name = getString(R.string.女) },
                BaseDir().apply { name = getString(R.string.保密) }
        )
        val pop = PopListUtils.showSinglePop(this@AuthBaseInfoActivity, getString(R.string.sex), arr, object : PopListUtils.SingleChoiceListener {
            override fun onResult(pos: Int, window: PopupWindow) {
                edvSex.text = arr[pos].name
                req?.sex = pos.toString()
                window.dismiss()
                checkInput()
            }
        })
        pop.showAsDropDown(rlSex)
    }

    /**
     * 检查输入
     */
    private fun checkInput() {
        // Every field, the double-division choice and the administration name must be present
        // before saving is allowed.
        req?.apply {
            btnSave.isEnabled = name.isNullOrEmpty()
                    .not()
                    && phone.isNullOrEmpty()
                    .not()
                    && card.isNullOrEmpty()
                    .not()
                    && positionName.isNullOrEmpty()
                    .not()
                    && education.isNullOrEmpty()
                    .not()
                    && (doubleDivision != null)
                    && teacherTitle.isNullOrEmpty()
                    .not()
                    && sex.isNullOrEmpty()
                    .not()
                    && !administrationName.isNullOrEmpty()

            // The label is only updated once positions are chosen; for example "A,B" with neither
            // matching string gives commitApprove, while any entry containing one of them gives
            // save.
            positionName?.apply {
                if (contains(getString(R.string.任课教师)) || contains(getString(R.string.instructor))) {
                    btnSave.text = getString(R.string.save)
                } else {
                    btnSave.text = getString(R.string.commitApprove)
                }
            }
        }
    }

    /**
     * The choices come from a comma-separated string resource, split once and reused.
     */
    private fun showFacePicker() {
        if (faces.isEmpty()) {
            for (s in getString(R.string.政治面貌selector).split(",")) {
                faces.add(BaseDir().apply { name = s })
            }
        }
        val popupWindow = PopListUtils.showSinglePop(this, getString(R.string.选择政治面貌), faces, object : PopListUtils.SingleChoiceListener {
            override fun onResult(pos: Int, window: PopupWindow) {
                window.dismiss()
                tvPolitical.text = faces[pos].name
                req!!.politicalStatus = faces[pos].name
                checkInput()
            }

        })
        popupWindow.showAsDropDown(cvTitle)
    }

    /**
     * Multi-selection results are joined with commas, so picking A then B stores "A,B", and an
     * empty selection stores "".
     */
    private fun showJobPicker() {
        val popupWindow = PopListUtils.showMultiPop(this, getString(R.string.选择岗位), jobs,
                object : PopListUtils.MultiChoiceListener<BaseChoiceObj> {
                    override fun onResult(list: List<BaseChoiceObj>, window: PopupWindow) {
                        window.dismiss()
                        var s = ""
                        for (`object` in list) {
                            s = if (s.isEmpty()) `object`.name else "$s,${`object`.name}"
                        }
                        tvJobs.text = s
                        req!!.positionName = s
                        checkInput()
                    }
                })
        popupWindow.showAsDropDown(cvTitle)
    }

    /**
     * eduStr mirrors edu's names because the popup works with BaseDir items.
     */
    private fun showEduPicker() {
        if (eduStr.isEmpty()) {
            for (d in edu) {
                eduStr.add(BaseDir().apply { name = d.name })
            }
        }
        val popupWindow = PopListUtils.showSinglePop(this, getString(R.string.选择学历层次), eduStr, object : PopListUtils.SingleChoiceListener {
            override fun onResult(pos: Int, window: PopupWindow) {
                window.dismiss()
                tvEduLevel.text = eduStr[pos].name
                req!!.education = eduStr[pos].name
                checkInput()
            }
        })
        popupWindow.showAsDropDown(cvTitle)
    }

    /**
     * The picker's first-column index is stored directly as doubleDivision, matching
     * doubleDivisionNames.
     */
    private fun showDouble() {
        DateUtils.showList(this, doubleDivisionNames, object : OnOptionsSelectListener {
            override fun onOptionsSelect(options1: Int, option2: Int, options3: Int, v: View?) {
                tvDouble.text = doubleDivisionNames[options1]
                req!!.doubleDivision = options1
                checkInput()
            }
        })
    }

    /**
     * Titles come from a comma-separated resource, split only on the first open.
     */
    private fun showTitlePicker() {
        if (titles.isEmpty()) {
            for (s in getString(R.string.positionLevelSelector).split(",")) {
                titles.add(BaseDir().apply { name = s })
            }
        }
        val popupWindow = PopListUtils.showSinglePop(this, getString(R.string.选择职称), titles, object : PopListUtils.SingleChoiceListener {
            override fun onResult(pos: Int, window: PopupWindow) {
                window.dismiss()
                tvJobName.text = titles[pos].name
                req!!.teacherTitle = titles[pos].name
                checkInput()
            }
        })
        popupWindow.showAsDropDown(cvTitle)
    }

    /**
     * 选择部门
     */
    private fun showDepartmentPicker() {
        // Stores both id and name, so the submitted request carries the department id while the
        // view shows its name.
        val popupWindow = PopListUtils.showSinglePop(this, getString(R.string.选择行政单位), departments,
                object : PopListUtils.SingleChoiceListener {
                    override fun onResult(pos: Int, window: PopupWindow) {
                        window.dismiss()
                        tvAdmin.text = departments[pos].name
                        req!!.administrationId = departments[pos].id
                        req!!.administrationName = departments[pos].name
                        checkInput()
                    }
                })
        popupWindow.showAsDropDown(cvTitle)
    }

    /**
     * 根据工号 获取可选部门
     */
    private fun getMajors(authCode: String) {
        // Asynchronous GET with the code as a query parameter; a success replaces the whole
        // department list, and an empty result warns the user.
        OkHttpUtil.getInstance()
                .requestAsyncGet(AuthenticationApi.GET_ADMIN_FOR_AUTH_CODE, mTAG, object : NetCallBack {
                    override fun OnFailed(e: String?, code: Int) {
                        ToastUtils.showFormattedToast(e)
                    }

                    override fun OnSuccess(resp: BaseResp?) {
                        departments.clear()
                        departments.addAll(GsonUtil.parseList(resp?.data, BaseDir::class.java))
                        if (departments.isEmpty()) {
                            showToast(getString(R.string.行政单位不存在))
                        }
                    }
                }, getToken(), Param("authCode", authCode))
    }

    /**
     * 根据工号获取岗位信息
     */
    private fun getJobs(authCode: String) {
        // Works like getMajors but fills jobs, the list the multi-choice position picker offers.
        OkHttpUtil.getInstance()
                .requestAsyncGet(AuthenticationApi.GET_JOBS_FROM_CODE, mTAG, object : NetCallBack {
                    override fun OnFailed(e: String?, code: Int) {
                        ToastUtils.showFormattedToast(e)
                    }

                    override fun OnSuccess(resp: BaseResp?) {
                        jobs.clear()
                        jobs.addAll(GsonUtil.parseList(resp?.data, BaseDir::class.java))
                        if (jobs.isEmpty()) {
                            showToast(getString(R.string.行政单位不存在))
                        }
                    }
                }, getToken(), Param("authCode", authCode))
    }

    /**
     * 获取教师档案信息
     */
    private fun getTeacherInfo() {
        // The listener is registered before the fetch starts so the result cannot arrive unheard;
        // it is kept in dataChange for removal.
        showLoading(mTAG)
        TeacherInfoModel.getInstance().addDataChange(object : TeacherInfoModel.OnDataChangedListener {
            override fun OnDataChanged(type: Int) {
                //教师档案信息
                tUserInfo = TeacherInfoModel.getInstance().tUserInfo
                dismissLoading()
                showBase()
            }
        }.also { dataChange = it })
        TeacherInfoModel.getInstance().getUserInfoForServer()
    }

    /**
     * 提交
     */
    private fun commit() {
        // Posts req as a JSON body; success closes with an empty result bundle, while failure
        // keeps the screen open and shows the error.
        showLoading(mTAG)
        OkHttpUtil.getInstance()
                .requestPostJson(AuthenticationApi.SUBMIT_AUTHENTICATION, mTAG, object : NetCallBack {
                    override fun OnSuccess(resp: BaseResp?) {
                        ToastUtils.showResToast(R.string.提交成功)
                        dismissLoading()
                        setResultOk(Bundle())
                    }

                    override fun OnFailed(e: String?, code: Int) {
                        dismissLoading()
                        ToastUtils.showFormattedToast(e)
                    }
                }, getToken(), GsonUtil.toJson(req))
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregisters the listener so the model no longer calls back into this finished screen.
        dataChange?.let { TeacherInfoModel.getInstance().removeDataChange(it) }
    }
}
