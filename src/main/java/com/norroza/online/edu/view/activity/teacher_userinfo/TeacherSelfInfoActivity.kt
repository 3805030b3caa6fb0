/*
 * Shows the signed-in teacher's own profile as a menu of sections, where each row opens a separate
 * editing screen and this screen only summarises state and submits for approval. On creation it
 * asks the TeacherInfoModel singleton to load the profile from the server and registers a listener
 * that copies the result into tUserInfo. Each time the window regains focus, for example on
 * returning from a section screen, notifyView recomputes the section badges and the submit button
 * from the model's current data and its stored `old` string. Submitting goes through a university
 * chooser popup, then a JSON POST that marks the profile as pending. On destroy the listener is
 * removed, the model's profile is cleared and a clear-status request is sent.
 */
package com.norroza.online.edu.view.activity.teacher_userinfo

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.PopupWindow
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.norroza.online.edu.R
import com.norroza.online.edu.api.Api
import com.norroza.online.edu.api.UserInfoApi
import com.norroza.online.edu.api.bean.response.teacher_user_info.TUserInfo
import com.norroza.online.edu.common.adapter.teach_info.ChoiceUniversityAdapter
import com.norroza.online.edu.http.BaseResp
import com.norroza.online.edu.http.NetCallBack
import com.norroza.online.edu.http.OkHttpUtil
import com.norroza.online.edu.http.Param
import com.norroza.online.edu.model.TeacherInfoModel
import com.norroza.online.edu.utils.GsonUtil
import com.norroza.online.edu.view.UIActivity
import com.norroza.online.edu.view.activity.userinfo.BanksActivity
import com.norroza.online.edu.view.activity.userinfo.FamilyAddressActivity
import com.norroza.online.edu.widget.CustomTitleBar
import com.norroza.online.edu.widget.MessageDialog

import unnamed.ToastUtils
import unnamed.txtRes

/**
 * 查看自己的教师用户信息
 */
class TeacherSelfInfoActivity : UIActivity() {
    /**
     * Set only by the data-change listener, so it stays null until the first model callback;
     * onWindowFocusChanged skips notifyView while it is null.
     */
    private var tUserInfo: TUserInfo? = null//返回的用户信息
    /**
     * Kept so onDestroy can unregister the same listener instance from the singleton, which
     * outlives this activity.
     */
    private var dataChange: TeacherInfoModel.OnDataChangedListener? = null
    private val tag = javaClass.name

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_teacher_self_info)
        init()
    }

    private fun init() {
        findViewById<CustomTitleBar>(R.id.cvTitle).setTitleWithBack(resources.getString(R.string.selfInfo), this)
        setListener()
        getUserInfo()
    }

    /**
     * The rows only start other screens and save nothing here; their edits are picked up when this
     * window regains focus and notifyView runs.
     */
    private fun setListener() {
        findViewById<TextView>(R.id.tvBase).setOnClickListener {
            startActivitys(TBaseInfoActivity()::class.java)
        }
        findViewById<TextView>(R.id.tvSchool).setOnClickListener {
            startActivitys(TSchoolsActivity()::class.java)
        }
        findViewById<TextView>(R.id.tvArchive).setOnClickListener {
            startActivitys(TArchivesActivity()::class.java)
        }
        findViewById<TextView>(R.id.tvOther).setOnClickListener {
            startActivitys(TOtherInfoActivity()::class.java)
        }
        findViewById<TextView>(R.id.tvContact).setOnClickListener {
            startActivitys(TContactInfoActivity()::class.java)
        }
        findViewById<TextView>(R.id.tvFamily).setOnClickListener {
            startActivitys(FamilyAddressActivity()::class.java)
        }
        findViewById<TextView>(R.id.tvAddress).setOnClickListener {
            startActivitys(TAddressActivity()::class.java)
        }
        findViewById<TextView>(R.id.tvBank).setOnClickListener {
            startActivitys(BanksActivity()::class.java)
        }
        findViewById<TextView>(R.id.tvCertificate).setOnClickListener {
            startActivitys(TCertificateActivity()::class.java)
        }
        findViewById<Button>(R.id.btnSave).setOnClickListener {
            // Submitting always goes through the university chooser, and nothing happens when the
            // model has no editUniversityList.
            TeacherInfoModel.getInstance().tUserInfo?.editUniversityList?.let { it1 -> showPop(it1) }
        }


    }

    /**
     * Red badges appear for incomplete sections, so a badge is shown when its check returns false.
     */
    private fun notifyView() {
        val tvArchiveStatus = findViewById<TextView>(R.id.tvArchiveStatus)
        tvArchiveStatus.visibility = if (checkArchive()) View.GONE else View.VISIBLE
        val tvCertificateStatus = findViewById<TextView>(R.id.tvCertificateStatus)
        tvCertificateStatus.visibility = if (checkCer()) View.GONE else View.VISIBLE
        val s = GsonUtil.toJson(TeacherInfoModel.getInstance().tUserInfo)
        val info = TeacherInfoModel.getInstance().tUserInfo
        val btnSave = findViewById<Button>(R.id.btnSave)
        // Every condition must hold: a non-empty university list, loaded info, a non-empty `old`,
        // current JSON that differs from `old`, and a non-empty message code. Returning from a
        // section without editing leaves the JSON equal to `old`, so the button stays hidden.
        val showSave = (info?.editUniversityList != null && info?.editUniversityList!!.isNotEmpty()) &&
                (TeacherInfoModel.getInstance().tUserInfo != null)&&
                (TeacherInfoModel.getInstance().old != null && TeacherInfoModel.getInstance().old?.isNotEmpty() == true) &&
                (s != TeacherInfoModel.getInstance().old) &&
                (TeacherInfoModel.getInstance().getMsgCode()?.isNotEmpty() == true)
        btnSave.visibility = if (showSave) View.VISIBLE else View.GONE
        // Status 1 overrides the computed visibility, so the button is shown but disabled with the
        // pending label. Otherwise it is re-enabled, while its visibility stays as computed above.
        if (info?.approvalStatus == 1) {
            btnSave.visibility = View.VISIBLE
            btnSave.txtRes(R.string.审核中)
            setEditable(false)
        } else {
            setEditable(true)
        }
    }

    /**
     * True only when the other-info DTO exists, every listed string is non-empty and both stature
     * and weight are non-null; a null DTO gives false.
     */
    private fun checkOther(): Boolean {
        val teacherUserOtherInfoDTO = tUserInfo?.teacherUserOtherInfoDTO ?: return false
        return teacherUserOtherInfoDTO.allergicHistory?.isEmpty() == false &&
                teacherUserOtherInfoDTO.awards?.isEmpty() == false &&
                teacherUserOtherInfoDTO.birthday?.isEmpty() == false &&
                teacherUserOtherInfoDTO.bloodType?.isEmpty() == false &&
                teacherUserOtherInfoDTO.duties?.isEmpty() == false &&
                teacherUserOtherInfoDTO.features?.isEmpty() == false &&
                teacherUserOtherInfoDTO.healthStatus?.isEmpty() == false &&
                teacherUserOtherInfoDTO.majorSurgery?.isEmpty() == false &&
                teacherUserOtherInfoDTO.medicalHistory?.isEmpty() == false &&
                teacherUserOtherInfoDTO.nation?.isEmpty() == false &&
                teacherUserOtherInfoDTO.stature != null &&
                teacherUserOtherInfoDTO.usedName?.isEmpty() == false &&
                teacherUserOtherInfoDTO.weight != null
    }

    /**
     * Complete only when title and political status are non-empty and education is set; a null DTO
     * counts as incomplete.
     */
    private fun checkArchive(): Boolean {
        val teacherArchivalInfoDTO = tUserInfo?.teacherArchivalInfoDTO ?: return false
        return teacherArchivalInfoDTO.teacherTitle?.isEmpty() == false &&
                teacherArchivalInfoDTO.education != null &&
                teacherArchivalInfoDTO.politicalStatus?.isEmpty() == false
    }

    /**
     * A null or empty certificate list both give false, so one certificate is enough to hide the
     * badge.
     */
    private fun checkCer(): Boolean {
        return tUserInfo?.teacherCertificateDTOList?.isNotEmpty() == true
    }

    private fun checkAddress(): Boolean {
        return tUserInfo?.teacherUserAddressDTOList?.isNotEmpty() == true
    }

    private fun checkContact(): Boolean {
        val teacherUserContactInfoDTO = tUserInfo?.teacherUserContactInfoDTO ?: return false
        return teacherUserContactInfoDTO.wechat?.isEmpty() == false &&
                teacherUserContactInfoDTO.qq?.isEmpty() == false &&
                teacherUserContactInfoDTO.email?.isEmpty() == false
    }

    private fun checkFamily(): Boolean {
        return tUserInfo?.teacherUserFamilyInfoDTOList?.isNotEmpty() == true
    }

    private fun checkBank(): Boolean {
        return tUserInfo?.userBankInfoDTOList?.isNotEmpty() == true
    }

    /**
     * The listener ignores the change type, so any model notification replaces the local copy and
     * dismisses the loading indicator.
     */
    private fun getUserInfo() {
        showLoading(tag)
        TeacherInfoModel.getInstance().getUserInfoForServer()
        TeacherInfoModel.getInstance().addDataChange(object : TeacherInfoModel.OnDataChangedListener {
            override fun OnDataChanged(type: Int) {
                tUserInfo = TeacherInfoModel.getInstance().tUserInfo
                dismissLoading()
            }

        }.also { dataChange = it })
    }

    /**
     * 传给服务器的信息
     */
    private fun updateUserInfo(universityId: Int) {
        // Set before serialising so the submitted JSON carries status 1. The previous status is
        // put back if the request fails or is not accepted.
        val restoreStatus = TeacherInfoModel.getInstance().tUserInfo?.let { info ->
            val oldStatus = info.approvalStatus
            // Captures the pre-submit status so either failure path can put it back; the closure
            // is null when the model holds no profile.
            fun() { info.approvalStatus = oldStatus }
        }
        TeacherInfoModel.getInstance().tUserInfo?.approvalStatus = 1
        val s = GsonUtil.toJson(TeacherInfoModel.getInstance().tUserInfo)
        // The chosen university id is substituted into the POST URL template, and the body is the
        // profile JSON carrying status 1.
        OkHttpUtil.getInstance().requestPostJson(String.format(Api().POST_T_USER_INFO, universityId),
            tag,
            object : NetCallBack {
                override fun OnSuccess(resp: BaseResp?) {
                    // Only a data value that converts to true counts as accepted; a null response
                    // or any other value restores the status and shows the server message.
                    val b = resp?.data?.toBoolean()
                    if (b == true) {
                        ToastUtils.showResToast(R.string.提交成功)
                        // Locks the button with the pending label without changing its visibility;
                        // the next notifyView keeps it locked because the status is now 1.
                        setEditable(false)
                    } else {
                        restoreStatus?.invoke()
                        ToastUtils.showFormattedToast(resp?.msg)
                    }
                    dismissLoading()
                }

                override fun OnFailed(e: String?, code: Int) {
                    restoreStatus?.invoke()
                    ToastUtils.showFormattedToast(e)
                    dismissLoading()
                }

            },
            getToken(), s
        )
    }

    /**
     * Changes only the enabled state and label, never visibility, which notifyView decides.
     */
    private fun setEditable(edt: Boolean) {
        findViewById<Button>(R.id.btnSave).isEnabled = edt

        val btnSave = findViewById<Button>(R.id.btnSave)
        btnSave.txtRes(if (edt) R.string.commitApprove else R.string.审核中)
    }

    /**
     * Only the button reported as 1 leaves the screen; any other choice just closes the dialog.
     */
    private fun showConfirm() {
        val msg =
            MessageDialog.createWithTitle(getString(R.string.msg_title), getString(R.string.退出清空提示)).apply {
                setOnMessageDialogListener(object : MessageDialog.ButtonClickListener {
                    override fun onClick(view: View, which: Int) {
                        dismiss()
                        if (which == 1) {
                            finish()
                        }
                    }
                })
            }
        msg.show(supportFragmentManager, tag)
    }

    /**
     * The popup fills the screen below the title bar, and confirming submits only the first
     * checked university.
     */
    private fun showPop(universitys: ArrayList<TUserInfo.EditUniversity>) {
        val view = layoutInflater.inflate(R.layout.pop_choice_university, null)
        val rvList = view.findViewById<RecyclerView>(R.id.rvList)
        val tvConfirm = view.findViewById<TextView>(R.id.tvConfirm)
        val tvCancel = view.findViewById<TextView>(R.id.tvCancel)
        rvList.layoutManager = LinearLayoutManager(this)
        val adapter = ChoiceUniversityAdapter(universitys)
        rvList.adapter = adapter
        val pop = PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        // This background, together with outside-touchable and focusable, lets outside touches and
        // the back key close the popup.
        val colorDrawable = (resources.getDrawable(android.R.drawable.screen_background_dark_transparent))
        tvConfirm.setOnClickListener {
            // With nothing checked the user gets a hint, and the popup still closes below, so they
            // must press save again.
            if (adapter.getChecked().isEmpty()) {
                ToastUtils.showResToast(R.string.请选择审核院校)
            } else {
                updateUserInfo(adapter.getChecked().first().id)
            }
            pop.dismiss()
        }
        tvCancel.setOnClickListener { pop.dismiss() }
        // Taps on the dimmed root close the popup, while the empty listener on the list consumes
        // taps on its own area so they do not reach the root.
        view.setOnClickListener { pop.dismiss() }
        rvList.setOnClickListener {}
        pop.setBackgroundDrawable(colorDrawable)
        pop.isOutsideTouchable = true
        pop.isFocusable = true
        pop.showAsDropDown(findViewById<CustomTitleBar>(R.id.cvTitle))
    }

    /**
     * Sends the teacher role; on success the model's message code becomes empty, which makes
     * notifyView hide the save button.
     */
    private fun exit() {
        OkHttpUtil.getInstance()
            .requestAsyncGet(
                UserInfoApi().CLEAR_USER_STATUS, tag, ClearStatusCallBack(), getToken(),
                Param("role", "teacher")
            )
    }

    /**
     * A nested class rather than an inner one, so it holds no reference to the activity and
     * touches only the singleton.
     */
    class ClearStatusCallBack : NetCallBack {
        override fun OnSuccess(resp: BaseResp?) {
            TeacherInfoModel.getInstance().setMsgCode("")
        }

        override fun OnFailed(e: String?, code: Int) {
            ToastUtils.showFormattedToast(e)
        }

    }

    /**
     * Focus returns after section screens, the popup or the dialog close, which is when the
     * summary must be rebuilt.
     */
    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        if (hasFocus) {
            if (tUserInfo != null) {
                notifyView()
            }
        }
    }

    /**
     * A visible, enabled save button means there are unsubmitted edits, so leaving asks for
     * confirmation first.
     */
    override fun onBackPressed() {
        val btnSave = findViewById<Button>(R.id.btnSave)
        if (btnSave.visibility == View.VISIBLE && btnSave.isEnabled) {
            showConfirm()
        } else {
            super.onBackPressed()
        }
    }

    /**
     * The listener is removed before the shared profile is cleared, so clearing the profile does
     * not call back into a destroyed activity.
     */
    override fun onDestroy() {
        super.onDestroy()
        dataChange?.let { TeacherInfoModel.getInstance().removeDataChange(it) }
        TeacherInfoModel.getInstance().tUserInfo = null
        exit()
    }
}
