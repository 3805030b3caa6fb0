/*
 * Shows the student's profile sections, marks which ones are incomplete, and submits the whole
 * profile for review by a chosen instructor. Startup runs as a chain: init wires the row clicks,
 * then getStuInstructor loads the instructor list, and only when that succeeds does getUserInfo
 * ask the shared StuUserInfoModel to fetch from the server and listen for its change. Once the
 * listener has set stuUserInfo, every window focus gain calls notifyView, which re-reads the model
 * and sets the status labels and the save button. The save button opens a popup to pick an
 * instructor, and updateUserInfo then posts the model's JSON with approvalStatus set to 1. On
 * destroy the listener is removed and a clear-status request is sent; its callback empties the
 * model's message code.
 */
package com.norroza.online.edu.view.activity.userinfo

import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.ViewGroup.LayoutParams
import android.widget.Button
import android.widget.PopupWindow
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.norroza.online.edu.R
import com.norroza.online.edu.api.Api
import com.norroza.online.edu.api.UserInfoApi
import com.norroza.online.edu.api.bean.response.student_user_info.StuUserInfo
import com.norroza.online.edu.api.bean.response.teacher_user_info.TUserInfo
import com.norroza.online.edu.common.adapter.teach_info.ChoiceUniversityAdapter
import com.norroza.online.edu.http.BaseResp
import com.norroza.online.edu.http.NetCallBack
import com.norroza.online.edu.http.OkHttpUtil
import com.norroza.online.edu.http.Param
import com.norroza.online.edu.model.StuUserInfoModel
import com.norroza.online.edu.utils.GsonUtil
import com.norroza.online.edu.view.UIActivity
import com.norroza.online.edu.widget.CustomTitleBar
import com.norroza.online.edu.widget.MessageDialog

import unnamed.ToastUtils
import unnamed.txtRes

class StuSelfInfoActivity : UIActivity() {
    private val tag = StuSelfInfoActivity::class.java.name
    /**
     * Kept so onDestroy can unregister the same listener object from the model.
     */
    private var dataChange: StuUserInfoModel.DataChangeListener? = null
    /**
     * Null until the model's first data-change callback; while it is null, focus changes do not
     * refresh the screen.
     */
    private var stuUserInfo: StuUserInfo? = null
    /**
     * Request code passed when ContactInfoActivity is opened for a result.
     */
    private val req_tontact = 2
    /**
     * Filled by getStuInstructor and cleared at its start; while it is empty, the gated rows and
     * the save button only show a toast.
     */
    private val teachers = ArrayList<TUserInfo.EditUniversity>()//辅导员信息
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_stu_self_info)
        init()
    }

    private fun init() {
        findViewById<CustomTitleBar>(R.id.cvTitle).setTitleWithBack(resources.getString(R.string.selfInfo), this)

        // The base and school rows open without the instructor check that the other rows need.
        findViewById<RelativeLayout>(R.id.rlBase).setOnClickListener {
            val bundle = Bundle()
            bundle.putInt("type", 4)
            startActivity(BaseInfoActivity()::class.java, bundle)
        }
        findViewById<RelativeLayout>(R.id.rlSchool).setOnClickListener {
            startActivitys(SchoolsActivity()::class.java)
        }
        findViewById<RelativeLayout>(R.id.rlOther).setOnClickListener {
            if (teachers.isEmpty()) {
                ToastUtils.showResToast(R.string.未查找到辅导员信息)
                return@setOnClickListener
            }
            startActivitys(StuOtherInfoActivity()::class.java)
        }
        findViewById<RelativeLayout>(R.id.rlContact).setOnClickListener {
            if (teachers.isEmpty()) {
                ToastUtils.showResToast(R.string.未查找到辅导员信息)
                return@setOnClickListener
            }
            val bundle = Bundle()
            bundle.putInt("type", 1)
            // Passes the model's approval status, or 0 when the model has no info yet.
            bundle.putInt("status", StuUserInfoModel.getInstance().getStuUserInfo()?.approvalStatus ?: 0)
            startActivityForResult(ContactInfoActivity()::class.java, bundle, req_tontact)
        }
        findViewById<RelativeLayout>(R.id.rlFamily).setOnClickListener {
            if (teachers.isEmpty()) {
                ToastUtils.showResToast(R.string.未查找到辅导员信息)
                return@setOnClickListener
            }
            startActivitys(FamilyAddressActivity()::class.java)
        }
        findViewById<RelativeLayout>(R.id.rlBank).setOnClickListener {
            if (teachers.isEmpty()) {
                ToastUtils.showResToast(R.string.未查找到辅导员信息)
                return@setOnClickListener
            }
            startActivitys(BanksActivity()::class.java)
        }
        findViewById<Button>(R.id.btnSave).setOnClickListener {
            if (teachers.isEmpty()) {
                ToastUtils.showResToast(R.string.未查找到辅导员信息)
                return@setOnClickListener
            }
            // Lets the student choose which instructor receives the submission.
            showPop(teachers)
        }
        //显示其余信息信息
        if (user_2?.isDouble == 2 || user_2?.type == 2) {
            findViewById<RelativeLayout>(R.id.rlOther).visibility = View.VISIBLE
            findViewById<RelativeLayout>(R.id.rlContact).visibility = View.VISIBLE
            findViewById<View>(R.id.vFamily).visibility = View.VISIBLE
            findViewById<View>(R.id.vLineContact).visibility = View.VISIBLE
            findViewById<RelativeLayout>(R.id.rlFamily).visibility = View.VISIBLE
        }
        // Starts the loading chain; profile data is requested only after the instructor list
        // arrives.
        getStuInstructor()
    }

    // 根据资料填写情况和审核状态刷新界面
    private fun notifyView() {
        // A section screen's reload after its code check replaces the model's info, so the
        // statuses are checked on the model's current copy.
        stuUserInfo = StuUserInfoModel.getInstance().getStuUserInfo()
        //判断其他信息是否填充完
        findViewById<TextView>(R.id.tvOtherStatus).visibility = if (checkOther()) GONE else VISIBLE
        //判断联系信息是否填充完
        findViewById<TextView>(R.id.tvContactStatus).visibility = if (checkContact()) GONE else VISIBLE
        //判断家庭信息是否填充完
        findViewById<TextView>(R.id.tvFamilyStatus).visibility = if (checkFamily()) GONE else VISIBLE
        // Serialized form of the current info, compared below with the model's old value to detect
        // edits.
        val json = GsonUtil.toJson(StuUserInfoModel.getInstance().getStuUserInfo())
        val btnSave = findViewById<Button>(R.id.btnSave)
        // Save button rule: it is hidden when there is no info, when the old value is empty, or
        // when nothing changed; with changes it shows only if the model holds a message code. For
        // example, an edited field with an empty message code still leaves it hidden.
        if (StuUserInfoModel.getInstance().getStuUserInfo() != null) {
            if (StuUserInfoModel.getInstance().old.isNullOrEmpty() || json == StuUserInfoModel.getInstance().old) {
                btnSave.visibility = GONE
            } else {
                if (StuUserInfoModel.getInstance().getMsgCode().isNullOrEmpty()) {
                    btnSave.visibility = GONE
                } else {
                    btnSave.visibility = VISIBLE
                }
            }
        } else btnSave.visibility = GONE
        val studentUserInfoDTO = StuUserInfoModel.getInstance().getStuUserInfo()
        //提交审核后，为审核中状态，等待辅导员审核
        if (studentUserInfoDTO != null && studentUserInfoDTO.approvalStatus == 1) {
            btnSave.visibility = VISIBLE
            findViewById<TextView>(R.id.tvDesc).visibility = VISIBLE
            btnSave.txtRes(R.string.审核中)
            setEditable(false)
        } else {
            setEditable(true)
        }
    }

    /**
     * True only when every listed field of the other-info block is filled and sex is set; a
     * missing block counts as incomplete.
     */
    private fun checkOther(): Boolean {
        if (stuUserInfo == null) return false
        val otherInfo = stuUserInfo!!.userOtherInfoDTO ?: return false
        otherInfo.run {
            val isSuccess: Boolean = !this.usedName.isNullOrEmpty() //曾用名
                    && !this.nation.isNullOrEmpty()//名族
                    && !this.birthday.isNullOrEmpty() //出生年月
                    && this.sex != null  //性别
                    && !this.emergencyContact.isNullOrEmpty()//紧急联系人
                    && !this.emergencyCall.isNullOrEmpty() //电话
                    && !this.nativePlace.isNullOrEmpty() //籍贯
                    && !this.birthplace.isNullOrEmpty() //出生地
                    && !this.homeAddress.isNullOrEmpty() //家庭详细地址
            return isSuccess
        }
    }

    /**
     * All five contact fields must be non-empty; a single blank one, such as an empty QQ, keeps
     * the contact status label visible.
     */
    private fun checkContact(): Boolean {
        if (stuUserInfo == null) return false
        val contactInfo = stuUserInfo!!.userContactInfoDTO ?: return false
        contactInfo.run {
            val isSuccess: Boolean = !otherPhone.isNullOrEmpty() && !wechat.isNullOrEmpty()
                    && !qq.isNullOrEmpty() && !email.isNullOrEmpty() && !telephone.isNullOrEmpty()
            return isSuccess
        }
    }

    /**
     * Counts as complete once the family list holds at least one entry.
     */
    private fun checkFamily(): Boolean {
        if (stuUserInfo == null) return false
        return !stuUserInfo!!.userFamilyDTOList.isEmpty()
    }

    /**
     * Counts as complete once the bank list holds at least one entry.
     */
    private fun checkBank(): Boolean {
        if (stuUserInfo == null) return false
        return !stuUserInfo!!.userBankInfoDTOList.isEmpty()
    }

    /**
     * Asks the model to reload from the server and registers a listener; the loading indicator
     * shown here is dismissed when the model reports a change.
     */
    private fun getUserInfo() {
        showLoading(tag)
        StuUserInfoModel.getInstance().getStuUserInfoForServer()
        StuUserInfoModel.getInstance().addDataChange(object : StuUserInfoModel.DataChangeListener {
            override fun OnDataChanged(type: Int) {
                // stuUserInfo is first assigned here, so focus-driven refreshes wait until the
                // model reports data.
                stuUserInfo = StuUserInfoModel.getInstance().getStuUserInfo()
                dismissLoading()
            }
        }.also { dataChange = it })
    }

    /**
     * Submits the profile to the given instructor. The model's status is set to 1 before
     * serializing, so the posted JSON already carries the under-review state. For example, a
     * profile at status 0 is sent as 1 and goes back to 0 if the server refuses it or the request
     * fails.
     */
    private fun updateUserInfo(instructorId: Int) {
        showLoading(tag)
        // Put back when the submission is not accepted, so the profile can be submitted again.
        val status = StuUserInfoModel.getInstance().getStuUserInfo()?.approvalStatus
        StuUserInfoModel.getInstance().getStuUserInfo()?.run {
            this.approvalStatus = 1
        }
        val json = GsonUtil.toJson(StuUserInfoModel.getInstance().getStuUserInfo())
        // 提交审核，传递给后台辅导员id
        OkHttpUtil.getInstance().requestPostJson(String.format(Api().MODIFY_STU_USER_INFO, instructorId), tag,
                object : NetCallBack {
                    override fun OnSuccess(resp: BaseResp?) {
                        // Accepted only when the data converts to true; anything else, including
                        // no data, counts as refused and shows the server's message.
                        val result = resp?.data?.toBoolean()
                        if (result != null && result) {
                            ToastUtils.showResToast(R.string.提交成功)
                            setEditable(false)
                        } else {
                            StuUserInfoModel.getInstance().getStuUserInfo()?.approvalStatus = status
                            ToastUtils.showToast(resp?.msg)
                        }
                        dismissLoading()
                    }

                    override fun OnFailed(e: String?, code: Int) {
                        StuUserInfoModel.getInstance().getStuUserInfo()?.approvalStatus = status
                        ToastUtils.showToast(e)
                        dismissLoading()
                    }
                }, getToken(), json)
    }

    //获取所有辅导员
    private fun getStuInstructor() {
        // Clearing first keeps a repeated call from appending the instructors twice.
        teachers.clear()
        showLoading(tag)
        OkHttpUtil.getInstance().requestAsyncGet(Api().GET_STU_ALL_INSTRUCTOR, tag,
                object : NetCallBack {
                    override fun OnSuccess(resp: BaseResp?) {
                        // The parsed instructors feed both the row gates and the popup list; the
                        // profile load starts only after this, and on failure loading is dismissed
                        // without the profile being loaded.
                        teachers.addAll(GsonUtil.parseList(resp?.data, TUserInfo.EditUniversity()::class.java))
                        getUserInfo()
                    }

                    override fun OnFailed(e: String?, code: Int) {
                        ToastUtils.showToast(e)
                        dismissLoading()
                    }
                }, getToken())
    }

    /**
     * Enables or disables the save button and switches its label between the submit text and the
     * under-review text.
     */
    private fun setEditable(edt: Boolean) {
        findViewById<Button>(R.id.btnSave).isEnabled = edt
        findViewById<Button>(R.id.btnSave).txtRes(if (edt) R.string.commitApprove else R.string.审核中)
    }

    /**
     * Asks before leaving; only a dialog choice of which == 1 closes the activity, and any other
     * choice just dismisses the dialog.
     */
    private fun showConfirm() {
        val msg = MessageDialog.createWithTitle(getString(R.string.提示信息), getString(R.string.userinfo_exit_msg))
        msg.setOnMessageDialogListener { _, which ->
            msg.dismiss()
            if (which == 1) finish()
        }
        msg.show(supportFragmentManager, tag)
    }

    /**
     * Full-screen popup over a dim transparent background, placed below the title bar.
     */
    private fun showPop(universitys: ArrayList<TUserInfo.EditUniversity>) {
        val popView = layoutInflater.inflate(R.layout.pop_choice_university, null)
        val rvUniversity = popView.findViewById<RecyclerView>(R.id.rvList)

        val tvCancel = popView.findViewById<TextView>(R.id.tvCancel)
        val tvConfirm = popView.findViewById<TextView>(R.id.tvConfirm)

        rvUniversity.layoutManager = LinearLayoutManager(this)
        val adapter = ChoiceUniversityAdapter(universitys)
        rvUniversity.adapter = adapter

        val popupWindow = PopupWindow(popView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
        val dw: Drawable = resources.getDrawable(android.R.drawable.screen_background_dark_transparent)

        tvConfirm.setOnClickListener {
            // Only the first checked instructor's id is submitted; with none checked a toast is
            // shown. The popup closes in both cases.
            if (adapter.getChecked().isEmpty()) {
                ToastUtils.showResToast(R.string.请选择审核院校)
            } else updateUserInfo(adapter.getChecked()[0].id)
            popupWindow.dismiss()
        }
        tvCancel.setOnClickListener { popupWindow.dismiss() }
        popView.setOnClickListener { popupWindow.dismiss() }//点击背景，关闭
        // Makes the list clickable so a tap on it is not taken by the background listener that
        // closes the popup.
        rvUniversity.setOnClickListener { }
        popupWindow.setBackgroundDrawable(dw)
        popupWindow.isOutsideTouchable = true
        popupWindow.isFocusable = true
        popupWindow.showAsDropDown(findViewById<CustomTitleBar>(R.id.cvTitle))
    }

    // 离开个人资料页面时通知后台清除用户状态
    private fun exit() {
        // Sent without waiting for a result, with role student; its callback clears the message
        // code that notifyView needs before it shows the save button for edits.
        OkHttpUtil.getInstance().requestAsyncGet(UserInfoApi().CLEAR_USER_STATUS, tag,
                ClearStatusCallBack(), getToken(), Param("role", "student"))
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        // Refreshes each time the window regains focus, for example on return from a section
        // screen, but only after the first data has arrived.
        if (hasFocus && stuUserInfo != null) notifyView()
    }

    override fun onBackPressed() {
        // Local flag that shadows the tag field: true when the save button is visible and enabled,
        // meaning edits are ready to submit.
        val tag = findViewById<Button>(R.id.btnSave).visibility == VISIBLE && findViewById<Button>(R.id.btnSave).isEnabled
        if (tag) {
            showConfirm()
        } else super.onBackPressed()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregistering keeps the model from calling back into this destroyed screen; the
        // clear-status request is sent afterwards.
        dataChange?.let { StuUserInfoModel.getInstance().removeDataChange(it) }
        exit()
    }

}
