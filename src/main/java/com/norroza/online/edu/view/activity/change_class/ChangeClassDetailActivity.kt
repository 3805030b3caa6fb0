/*
 * Shows one class-change request, fetched by the id passed in the intent extras, and lets the
 * current user approve it, reject it with a reason, or start a new request after a rejection. init
 * reads the id and starts getDetail, which parses the response into detail and calls setUI to draw
 * progress, status and role-specific controls. Approve and reject both go through agree, which
 * sends a PUT and then calls getDetail again, so the screen always redraws from server data rather
 * than from local changes.
 */
package com.norroza.online.edu.view.activity.change_class

import android.os.Bundle
import android.view.View
import android.widget.PopupWindow

import com.norroza.online.edu.R
import com.norroza.online.edu.api.Api
import com.norroza.online.edu.api.bean.response.change_class.ChangeClassList
import com.norroza.online.edu.base.MyApplication
import com.norroza.online.edu.http.BaseResp
import com.norroza.online.edu.http.NetCallBack
import com.norroza.online.edu.http.OkHttpUtil
import com.norroza.online.edu.utils.GsonUtil
import com.norroza.online.edu.utils.PopWindowUtil
import com.norroza.online.edu.view.UIActivity
import com.norroza.online.edu.widget.MessageDialog

import kotlinx.android.synthetic.main.activity_change_class_detail.*

import org.json.JSONObject

import unnamed.AppConfig
import unnamed.DateUtils
import unnamed.TextStyleUtils
import unnamed.ToastUtils
import unnamed.visible

class ChangeClassDetailActivity : UIActivity() {
    /**
     * Used as the loading tag, the HTTP request tag and the dialog fragment tag.
     */
    private val tag = javaClass.name
    /**
     * Stays -1 when the activity starts without extras, and no fetch is made then.
     */
    private var detailId = -1
    /**
     * Null until the first successful getDetail; setUI draws nothing while it is null.
     */
    private var detail: ChangeClassList? = null //详情

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_change_class_detail)
        init()
    }

    private fun init() {
        cvTitle.setTitleWithBack(resources.getString(R.string.changeClassTitle), this)
        val p = intent.extras
        if (p != null) {
            detailId = p.getInt("id")
            getDetail()
        }
        //dialog
        btnAgree.setOnClickListener { showConfirm() }
        btnDisagree.setOnClickListener { showInput() }
        btnReApply.setOnClickListener { toReApply() }
    }

    private fun toReApply() {
        // Picks the last college entry whose classId equals the request's beforeClassId, so the
        // new application starts from the class being left.
        val info = MyApplication.getInstance()?.userAllInfo?.userCollegeInfoDTO?.lastOrNull { it.classId == detail!!.beforeClassId }
        if (info == null) {
            ToastUtils.showResToast(R.string.当前用户没有对应的班级)
            return
        }
        val bundle = Bundle()
        // The entry is passed as JSON under "cls", not as a parcelable.
        bundle.putString("cls", GsonUtil.toJson(info))
        startActivity(StuApplyChangeClassActivity::class.java, bundle)
    }

    private fun setUI() {
        detail?.let {
            //审批人和转出班级
            tvName.text = "${getString(R.string.申请人)}：${it.username}"
            tvTime.text = "${getString(R.string.launchTime)}：${DateUtils.formatTimestamp(it.createTime, "yyyy-MM-dd HH:mm")}"
            tvOut.text = it.beforeClassInfo?.name
            tvApprover2.visible(it.beforeSubstituteUserId != null)
            //审批人和转入班级
            tvIn.text = it.afterClassInfo?.name
            tvApprover1.visible(it.afterSubstituteUserId != null)
            //设置进度
            if (it.beforeCheckStatus == 1) {
                ivS1.setImageResource(R.drawable.change_cls_status0)
            } else if (it.beforeCheckStatus == 2) {
                ivS1.setImageResource(R.drawable.change_cls_status1)
            } else if (it.beforeCheckStatus == 3) {
                ivS1.setImageResource(R.drawable.change_cls_status2)
            }
            // The after-side image is set only if the before side did not reject; for example,
            // with before=3 and after=1, ivS2 keeps its previous image.
            if (it.afterCheckStatus == 1) {
                if (it.beforeCheckStatus == 3) { //前状态已拒，后状态不变
                } else {
                    ivS2.setImageResource(R.drawable.change_cls_status0)
                }
            } else if (it.afterCheckStatus == 2) {
                if (it.beforeCheckStatus == 3) { //前状态已拒，后状态不变
                } else {
                    ivS2.setImageResource(R.drawable.change_cls_status1)
                }
            } else if (it.afterCheckStatus == 3) {
                if (it.beforeCheckStatus == 3) { //前状态已拒，后状态不变
                } else {
                    ivS2.setImageResource(R.drawable.change_cls_status2)
                }
            }
            //状态
            when (it.checkStatus) {
                1 -> ivState.setImageDrawable(resources.getDrawable(R.drawable.status_dsh))
                2 -> ivState.setImageDrawable(resources.getDrawable(R.drawable.status_ytg))
                3 -> {
                    ivState.setImageDrawable(resources.getDrawable(R.drawable.status_wtg))
                    tvReason.visibility = View.VISIBLE
                    tvReason.text = "${getString(R.string.拒绝原因)}：${it.description}"
                    // A re-apply button is offered only on a rejection, and only when user_2 has
                    // type 2 or isDouble 2.
                    if (user_2?.type == 2 || user_2?.isDouble == 2) {
                        btnReApply.visibility = View.VISIBLE //重新申请
                    }
                }
            }
            //当前用户为转出方
            if ((user_2?.id == it.beforeUserId) && (user_2?.type == 1) && user_2?.isDouble != 2) {
                tvDesc.visibility = View.VISIBLE
                tvDesc.text = TextStyleUtils.colorText(getString(R.string.换班提示), "${getString(R.string.请仔细阅读以下提示)}", AppConfig.colorGreen)
                if (it.beforeCheckStatus == 1 && it.checkStatus != 3) llBottom.visibility = View.VISIBLE else llBottom.visibility = View.GONE
            }
            //当前用户为转入方
            if ((user_2?.id == it.afterUserId) && (user_2?.type == 1) && user_2?.isDouble != 2) {
                tvDesc.visibility = View.VISIBLE
                tvDesc.text = TextStyleUtils.colorText(getString(R.string.换班提示), "${getString(R.string.学生)}：", AppConfig.colorGreen)
                if (it.afterCheckStatus == 1 && it.checkStatus != 3) llBottom.visibility = View.VISIBLE else llBottom.visibility = View.GONE
            }
        }
    }

    private fun showConfirm() {
        val dlg = MessageDialog.createWithTitle("${getString(R.string.提示信息)}", getString(R.string.换班确认))
        // The dialog closes for every button, but only which == 1 sends an approval (status 2)
        // with an empty description.
        dlg.setOnMessageDialogListener { _, which -> dlg.dismiss();if (which == 1) this.agree(2, "") }
        dlg.show(supportFragmentManager, tag)
    }

    private fun showInput() {
        PopWindowUtil.getApproveInput(this, object : PopWindowUtil.InputResultListener {
            override fun onResult(pos: Int, str: String, window: PopupWindow) {
                // The position argument is ignored; the typed text becomes the rejection reason
                // sent with status 3.
                agree(3, str);window.dismiss()
            }
        }).showAsDropDown(cvTitle)
    }

    private fun getDetail() {
        showLoading(tag)
        // The id is appended to the endpoint, so id 15 requests GET_CHANGE_CLASS_OBJ followed by
        // "15".
        OkHttpUtil.getInstance().requestAsyncGet(Api().GET_CHANGE_CLASS_OBJ + detailId, tag, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                detail = GsonUtil.fromJson(resp?.data, ChangeClassList::class.java) as ChangeClassList
                // The UI is drawn before the loading indicator is hidden.
                setUI()
                dismissLoading()
            }

            override fun OnFailed(msg: String?, code: Int) {
                ToastUtils.showFormattedToast(msg)
                dismissLoading()
            }
        }, getToken())
    }

    //状态int 1代表待审核 2代表已通过 3代表未通过
    private fun agree(status: Int, desc: String) {
        showLoading(tag)
        // The body has the form {"description": desc, "passed": status}, and status uses the same
        // codes as checkStatus.
        val body = JSONObject().apply {
            put("description", desc)
            put("passed", status)
        }
        OkHttpUtil.getInstance().putJson(Api().APPROVE_CHANGE_CLASS + detailId, tag, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                dismissLoading()
                // Reloading the detail shows the loading indicator again and redraws the screen
                // with the new statuses.
                getDetail()
            }

            override fun OnFailed(msg: String?, code: Int) {
                dismissLoading();ToastUtils.showFormattedToast(msg)
            }
        }, getToken(), "$body")
    }

}
