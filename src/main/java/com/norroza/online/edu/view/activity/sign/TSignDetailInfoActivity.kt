/*
 * Shows one student's sign-in record to a teacher and lets the teacher clear its abnormal flag or
 * change its status. The record arrives as JSON in the "obj" extra. init parses it and starts a
 * chain of requests: clear permission, then the teacher's schools if the cached college list is
 * empty, then address precision. That chain ends in showUI, so the screen is only filled once it
 * answers. The modify button fetches the allowed statuses, shows them in a popup, asks for
 * confirmation and posts the change; clearing goes through a confirm dialog and a post, and both
 * successful posts close the screen after 500 ms.
 */
package com.norroza.online.edu.view.activity.sign

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.norroza.online.edu.R
import com.norroza.online.edu.api.Api
import com.norroza.online.edu.api.bean.response.UserAllInfo
import com.norroza.online.edu.api.bean.response.sign.ModifyStatus
import com.norroza.online.edu.api.bean.response.sign.ResTSignStuList
import com.norroza.online.edu.base.MyApplication
import com.norroza.online.edu.common.adapter.sign.ChoiceStatusAdapter
import com.norroza.online.edu.http.BaseResp
import com.norroza.online.edu.http.NetCallBack
import com.norroza.online.edu.http.OkHttpUtil
import com.norroza.online.edu.http.Param
import com.norroza.online.edu.utils.GsonUtil
import com.norroza.online.edu.utils.PopWindowUtil
import com.norroza.online.edu.view.UIActivity
import com.norroza.online.edu.widget.CustomTitleBar
import com.norroza.online.edu.widget.MessageDialog

import org.json.JSONObject

import unnamed.AppConfig
import unnamed.DateUtils
import unnamed.ImageLoader2
import unnamed.ToastUtils
import unnamed.TextStyleUtils
import unnamed.keyValue
import unnamed.txtRes

class TSignDetailInfoActivity : UIActivity() {

    /**
     * Record being shown. It is set once from the intent and later given the new signStatus after
     * a successful change; the methods that use !! on it assume the "obj" extra was present.
     */
    private var info: ResTSignStuList.ListBean? = null
    /**
     * Shared tag for the loading indicator, the network requests and the clear dialog.
     */
    private val tag: String = this.javaClass.name
    /**
     * False hides both action buttons at the end of showUI; it stays true when the extra is
     * missing.
     */
    private var finished: Boolean = true
    /**
     * Address precision from the server. "1" shows the full position and any other value cuts it
     * after the first 市; it stays "1" if that request fails.
     */
    private var locationStatus = "1"
    /**
     * Gates the clear button for abnormal records. It stays true unless the clear-status request
     * returns non-null data other than "true".
     */
    private var canClear = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sign_detail_info_t)
        init()
    }

    /**
     * Without extras no request is started, so showUI never runs and the views keep their layout
     * defaults.
     */
    private fun init() {
        findViewById<CustomTitleBar>(R.id.cvTitle).setTitleWithBack(getString(R.string.学生签到详情), this)
        val extra = intent.extras
        if (extra != null) {
            info = GsonUtil.fromJson(extra.getString("obj"), ResTSignStuList.ListBean().javaClass) as ResTSignStuList.ListBean
            finished = extra.getBoolean("finished", true)
            // showUI is triggered only at the end of the request chain started here.
            getClearStatus()
        }
        findViewById<Button>(R.id.btnClear).setOnClickListener { showConfirm(getString(R.string.clear_error_msg)) }
        findViewById<Button>(R.id.btnModify).setOnClickListener {
            // Records with localSignType 1 and signStatus 3 must first pass the server's modify
            // switch; all others go straight to fetching the allowed statuses. Loading is shown
            // before that fetch because getSignModifyStatus only dismisses it.
            if (info!!.localSignType == 1 && info!!.signStatus == 3) {
                getSwitchStatus()
            } else {
                showLoading(tag)
                getSignModifyStatus()
            }
        }
    }

    /**
     * Fills the views from the record and the state fields. It only sets text and shows or hides
     * views, and it runs again after a status change.
     */
    @SuppressLint("SetTextI18n")
    private fun showUI(info: ResTSignStuList.ListBean?) {
        if (info != null) {
            findViewById<TextView>(R.id.tvName).text = info.username
            var stateRes: Int
            // Enrolled students (studentStatusInformation 1) show the sign status text. Any other
            // enrollment state shows the enrollment text instead and hides both buttons.
            if (info.studentStatusInformation == 1) {
                stateRes = info.signStatusStr
            } else {
                findViewById<Button>(R.id.btnClear).visibility = View.GONE
                findViewById<Button>(R.id.btnModify).visibility = View.GONE
                stateRes = info.studentStatusInformationStr
            }
            var state = getString(stateRes)
            // Status 1 or 2 shows the sign time, 3 reveals the modify button for enrolled
            // students, and 5 hides both buttons for them.
            when (info.signStatus) {
                1, 2 -> findViewById<TextView>(R.id.tvTime).keyValue(R.string.签到时间, DateUtils.formatDateTime(info.createTime))
                3 -> {
                    if (info.studentStatusInformation == 1)
                        findViewById<Button>(R.id.btnModify).visibility = View.VISIBLE
                }
                5 -> {
                    if (info.studentStatusInformation == 1) {
                        findViewById<Button>(R.id.btnClear).visibility = View.GONE
                        findViewById<Button>(R.id.btnModify).visibility = View.GONE
                    }
                }
            }
            val errorStr1 = info.errorType
            // Any of the error codes 1, 2 or 3 inside errorType appends the abnormal label in
            // brackets to the state text.
            if (errorStr1.contains("1") || errorStr1.contains("2") || errorStr1.contains("3")) {
                // 异常
                state += ("(" + getString(R.string.异常) + ")")
            }
            // The label check picks the styling. Abnormal text gets an orange suffix and the clear
            // button if canClear allows it; the signed-in text shows the time; every other state
            // is drawn red.
            if (state.contains(getString(R.string.异常))) {
                findViewById<Button>(R.id.btnClear).visibility = if (canClear) View.VISIBLE else View.GONE
                findViewById<TextView>(R.id.tvState).text = TextStyleUtils.highlightText(state, "(" + getString(R.string.异常) + ")", AppConfig.colorOrange, 1f)
            } else if (state == getString(R.string.已签)) {
                findViewById<TextView>(R.id.tvTime).keyValue(R.string.签到时间, DateUtils.formatDateTime(info.createTime))
                // Orange only when errorType is exactly "2".
                findViewById<TextView>(R.id.tvState).text = if (info.errorType == "2") TextStyleUtils.colorText(state, state, AppConfig.colorOrange) else state
            } else {
                findViewById<TextView>(R.id.tvState).text = state
                findViewById<TextView>(R.id.tvState).setTextColor(Color.parseColor(AppConfig.colorRed))
            }
            // When locationStatus is not "1", the address is cut after the first 市, so "AB市CD路"
            // becomes "AB市". If there is no 市, indexOf gives -1 and the result is an empty string.
            var address = if (locationStatus == "1") {
                info.position
            } else {
                if (info.position.isEmpty()) {
                    info.position
                } else {
                    info.position.substring(0, info.position.indexOf("市") + 1)
                }
            }
            findViewById<TextView>(R.id.tvLocation).keyValue(R.string.signAddress, address)
            findViewById<TextView>(R.id.tvDesc).keyValue(R.string.签到说明, info.errorDescription)
            // The view-location link needs a position, no "0" in errorType and full precision.
            if (info.position.isNullOrEmpty().not() && !info.errorType.contains("0") && locationStatus == "1") {
                findViewById<TextView>(R.id.tvSee).visibility = View.VISIBLE
            }
            if (!info.photoUrl.isNullOrEmpty()) {
                findViewById<LinearLayout>(R.id.llFile).visibility = View.VISIBLE
                ImageLoader2.loadImageWithCache(this@TSignDetailInfoActivity, findViewById<ImageView>(R.id.ivSign), info.photoUrl)
            }
            // Runs last so an unfinished session hides the buttons whatever the branches above
            // set.
            if (finished.not()) {
                findViewById<Button>(R.id.btnClear).visibility = View.GONE
                findViewById<Button>(R.id.btnModify).visibility = View.GONE
            }
        }
    }

    /**
     * Confirm dialog for clearing the abnormal flag; the listener ignores both arguments, runs
     * clearStatus and closes the dialog.
     */
    private fun showConfirm(msgStr: String) {
        val dlg = MessageDialog.createWithCancel(getString(R.string.提示信息), msgStr, true)
        dlg.setOnMessageDialogListener { _, _ ->
            clearStatus()
            dlg.dismiss()
        }
        dlg.show(supportFragmentManager, tag)
    }

    /**
     * Status picker from PopWindowUtil. Negative positions are enrollment changes and go through
     * the confirmation popup; zero or above are posted at once without confirmation.
     */
    private fun showPop(type: String) {
        val pop = PopWindowUtil.getSignStatus(this, type, object : PopWindowUtil.PositionListener {
            override fun onResult(pos: Int) {
                if (pos < 0) showConfirm(pos) else modifyStatus(pos)
            }
        })
        pop.showAsDropDown(findViewById(R.id.cvTitle))
    }

    /**
     * Lists the server's allowed statuses in a full-screen popup kept in mPopupWindow. Tapping the
     * background or cancel closes it.
     */
    private fun showStatusPop(arr: ArrayList<ModifyStatus>) {
        val inflater = getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val view: View = inflater.inflate(R.layout.pop_choice_teacher_layout, null)

        val recycler = view.findViewById<RecyclerView>(R.id.tcList)
        val cancel = view.findViewById<TextView>(R.id.tvCancel)
        val confirm = view.findViewById<TextView>(R.id.tvSure)
        val tv_hint = view.findViewById<TextView>(R.id.tv_hint)
        tv_hint.txtRes(R.string.签到状态修改)
        mPopupWindow = PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        val dw = resources.getDrawable(R.drawable.transparent)
        val linearLayoutManager = LinearLayoutManager(this)
        recycler.layoutManager = linearLayoutManager
        val adapter = ChoiceStatusAdapter(arr)
        recycler.adapter = adapter
        cancel.setOnClickListener { mPopupWindow?.dismiss() }
        confirm.setOnClickListener {
            // The adapter reports -1 when nothing is selected; otherwise the chosen status goes to
            // the confirmation popup.
            if (adapter.getSelectedPosition() > -1) {
                showConfirm(arr[adapter.getSelectedPosition()])
                mPopupWindow?.dismiss()
            } else {
                ToastUtils.showResToast(R.string.请选择需要修改的状态)
            }
        }
        view.setOnClickListener { mPopupWindow?.dismiss() }
        mPopupWindow?.setBackgroundDrawable(dw)
        mPopupWindow?.isOutsideTouchable = true
        mPopupWindow?.showAsDropDown(findViewById(R.id.cvTitle))
    }

    /**
     * Maps the enrollment codes -2 to -8 to their display names; any other code keeps an empty
     * name.
     */
    private fun showConfirm(status: Int) {
        var name = ""
        when (status) {
            -2 -> name = getString(R.string.outOfSchool)
            -3 -> name = getString(R.string.joinTheArmy)
            -4 -> name = getString(R.string.internship)
            -5 -> name = getString(R.string.stayInSchoolRoll)
            -6 -> name = getString(R.string.leaveForSchool)
            -7 -> name = getString(R.string.dropOut)
            -8 -> name = getString(R.string.expel)
        }
        showConfirm(ModifyStatus(status, name, true))
    }

    /**
     * Confirmation popup for one status, with negative codes using the second template. The name
     * is formatted into the template and highlighted red at 1.1 times size.
     */
    private fun showConfirm(status: ModifyStatus) {
        val inflater = getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val view: View = inflater.inflate(R.layout.pop_modify_sign, null)
        val pop = PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        val dw = resources.getDrawable(R.drawable.transparent)
        val cancel = view.findViewById<TextView>(R.id.tvCancel)
        val confirm = view.findViewById<TextView>(R.id.tvConfirm)
        val tvTip = view.findViewById<TextView>(R.id.tvTip)
        val tmpStr1 = if (status.code < 0) resources.getString(R.string.modifySignConfirm2) else resources.getString(R.string.modifySignConfirm)
        val tip = String.format(tmpStr1, status.name)
        tvTip.text = TextStyleUtils.highlightText(tip, status.name, AppConfig.colorRed, 1.1f)
        cancel.setOnClickListener { pop.dismiss() }
        // Only this button posts the change; background taps just dismiss, and outside touches are
        // ignored.
        confirm.setOnClickListener {
            dismissLoading()
            pop.dismiss()
            modifyStatus(status.code)
        }
        view.setOnClickListener { pop.dismiss() }
        pop.setBackgroundDrawable(dw)
        pop.isOutsideTouchable = false
        pop.isFocusable = true
        pop.showAsDropDown(findViewById(R.id.cvTitle))
    }

    /**
     * Joins the schools' schoolIds with commas, so ids 3 and 7 give "3,7". A null or empty list
     * shows a toast and stops, so showUI is not reached.
     */
    private fun getLocationStatus(cls: ArrayList<UserAllInfo.ClassInfo>?) {
        var clsId = ""
        cls?.forEach { clsId += "${if (clsId.isEmpty()) "" else ","}${it.schoolId}" }
        if (clsId.isEmpty()) {
            ToastUtils.showResToast(R.string.暂无学校信息)
            return
        }
        showLoading(tag)
        OkHttpUtil.getInstance().requestAsyncGet(Api().GET_SIGN_ADDRESS_PRECISION, tag, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                dismissLoading()
                // optString yields an empty string when status is missing, which showUI treats as
                // reduced precision.
                val json = JSONObject(resp?.data)
                locationStatus = json.optString("status")
                showUI(info)
            }

            override fun OnFailed(e: String?, code: Int) {
                ToastUtils.showFormattedToast(e)
                dismissLoading()
                // Failure still fills the screen, keeping the previous locationStatus.
                showUI(info)
            }
        }, getToken(), Param("universityIds", clsId), Param("address", ""))
    }

    /**
     * Fallback source of school ids when the cached college list is empty; its result feeds
     * getLocationStatus.
     */
    private fun getSchoolLst() {
        showLoading(tag)
        OkHttpUtil.getInstance().requestAsyncGet(Api().GET_TEACHER_SCHOOLS, tag, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                val allInfo = GsonUtil.parseList(resp?.data, UserAllInfo.ClassInfo().javaClass)
                getLocationStatus(allInfo)
                dismissLoading()
            }

            override fun OnFailed(e: String?, code: Int) {
                ToastUtils.showFormattedToast(e)
                dismissLoading()
            }
        }, getToken(), Param("userId", user_2?.id))
    }

    //获取修改标志
    private fun getSwitchStatus() {
        showLoading(tag)
        OkHttpUtil.getInstance().requestAsyncGet(Api().GET_MODIFY_SWITCH, tag, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                // String.toBoolean is true only for "true" in any letter case, and missing data
                // counts as false, leading to the limit notice.
                val result = resp?.data?.toBoolean() ?: false
                if (result) {
                    // Loading stays visible here and is dismissed by getSignModifyStatus.
                    getSignModifyStatus()
                } else {
                    dismissLoading()
                    showNoticeDlg(MessageDialog.ButtonClickListener { _, _ -> }, getString(R.string.modifyMaxNum))
                }
            }

            override fun OnFailed(e: String?, code: Int) {
                ToastUtils.showFormattedToast(e)
                dismissLoading()
            }
        }, getToken(), Param("userId", info!!.userId), Param("classId", info!!.classId))
    }

    //获取清除标志
    private fun getClearStatus() {
        // First request of the chain from init; it picks the school source for getLocationStatus.
        // On failure only a toast shows and the screen is not filled.
        OkHttpUtil.getInstance().requestAsyncGet(Api().GET_SIGN_CLEAR_STATUS, tag, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                if (resp != null && resp.data != null) {
                    // Requires an exact match with "true"; null data leaves canClear unchanged.
                    canClear = resp.data == "true"
                }
                // Only an empty cached list triggers the school fetch; a null list is passed on as
                // null.
                if (MyApplication.getInstance()?.userAllInfo?.userCollegeInfoDTO?.isEmpty() == true) {
                    getSchoolLst()
                } else {
                    getLocationStatus(MyApplication.getInstance()?.userAllInfo?.userCollegeInfoDTO)
                }
            }

            override fun OnFailed(e: String?, code: Int) {
                ToastUtils.showFormattedToast(e)
            }
        }, getToken(), Param("classId", info!!.classId))
    }

    //获取考勤修改选项
    private fun getSignModifyStatus() {
        // The record id is formatted into the URL. An empty option list means the status cannot be
        // changed.
        OkHttpUtil.getInstance().requestAsyncGet(String.format(Api().GET_SIGN_MODIFY_STATUS, info?.id), tag, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                dismissLoading()
                val codes = GsonUtil.parseList(resp?.data, ModifyStatus::class.java)
                if (codes.isEmpty()) {
                    ToastUtils.showResToast(R.string.当前学生考勤状态不可变更)
                } else {
                    showStatusPop(codes)
                }
            }

            override fun OnFailed(e: String?, code: Int) {
                ToastUtils.showFormattedToast(e)
                dismissLoading()
            }
        }, getToken())
    }

    //清除异常
    private fun clearStatus() {
        showLoading(tag)
        // The record id is appended to the path; on success the screen closes after 500 ms.
        OkHttpUtil.getInstance().requestPost(Api().POST_CLEAR_STATUS + info?.id.toString(), tag, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                ToastUtils.showResToast(R.string.签到异常已清除)
                dismissLoading()
                finishAtTime(500)
            }

            override fun OnFailed(e: String?, code: Int) {
                ToastUtils.showFormattedToast(e)
                dismissLoading()
            }
        }, getToken())
    }

    //修改状态
    private fun modifyStatus(status: Int) {
        showLoading(tag)
        // The id and new status go both into the formatted URL and into the params. On success the
        // local record takes the new status and is redrawn before the screen closes after 500 ms.
        OkHttpUtil.getInstance().requestPost(String.format(Api().POST_MODIFY_STATUS, info?.id, status), tag, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                dismissLoading()
                info!!.signStatus = status
                showUI(info!!)
                ToastUtils.showResToast(R.string.签到状态修改成功)
                finishAtTime(500)
            }

            override fun OnFailed(e: String?, code: Int) {
                ToastUtils.showFormattedToast(e)
                dismissLoading()
            }
        }, getToken(), Param("signUserId", info?.id.toString()), Param("newStatus", status))
    }
}
