/*
 * Shows one retroactive sign-in request, passed in as JSON under the "record" extra, and lets the
 * viewer approve or reject it. init parses the record into resign, which initDetail, showApprove
 * and approve all read, so it must be parsed before any button can act on it. Agree opens a status
 * popup whose chosen position becomes the status sent with a pass flag of 1, while Disagree sends
 * status 3 with flag 0. approve then PUTs to a URL built from the record id, status and flag, and
 * on success it disables both buttons and closes the screen after 500 ms.
 */
package com.norroza.online.edu.view.activity.sign

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.norroza.online.edu.R
import com.norroza.online.edu.api.Api
import com.norroza.online.edu.api.bean.response.sign.ModifyStatus
import com.norroza.online.edu.api.bean.response.sign.ResTReSignList
import com.norroza.online.edu.common.adapter.sign.ChoiceStatusAdapter
import com.norroza.online.edu.http.BaseResp
import com.norroza.online.edu.http.NetCallBack
import com.norroza.online.edu.http.OkHttpUtil
import com.norroza.online.edu.utils.GsonUtil
import com.norroza.online.edu.utils.PopWindowUtil
import com.norroza.online.edu.view.UIActivity
import com.norroza.online.edu.widget.ImgShowDialog
import com.norroza.online.edu.widget.ReSignDetail

import kotlinx.android.synthetic.main.activity_approve_resign_t.*

import org.json.JSONObject

import unnamed.AppConfig
import unnamed.DateUtils
import unnamed.txtRes
import unnamed.ToastUtils

class TApproveReSignActivity : UIActivity() {
    /**
     * Stays null when the extra is missing or empty, and then approve formats a null id into its
     * URL.
     */
    private var resign: ResTReSignList.ListBean? = null
    private val tag : String = this.javaClass.name
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_approve_resign_t)
        init()
    }

    private fun init(){
        cvTitle.setTitleWithBack(getString(R.string.reSignApprove),this)
        btnAgree.setOnClickListener {
            showPop()
        }
        btnDisagree.setOnClickListener {
            approve(3, 0)
        }
        val extra = intent.extras
        extra?.run {
            // The empty default means a missing key and an empty string both skip parsing, so the
            // detail view and the approval block are never shown.
            if(!getString("record","").isNullOrEmpty()){
                resign = GsonUtil.fromJson(this.getString("record"), ResTReSignList.ListBean().javaClass) as ResTReSignList.ListBean
                initDetail()
                // The bottom button bar appears only when the user's type equals
                // AppConfig.typeOne, isDouble is not AppConfig.typeTwo, and the record is still
                // pending (checkStatus 1); otherwise the buttons stay hidden even though their
                // listeners are set.
                if(user_2?.type == AppConfig.typeOne && (user_2?.isDouble) != AppConfig.typeTwo){
                    if(resign!!.checkStatus ==1){
                        llBottom.visibility = View.VISIBLE
                    }
                }
                showApprove(resign)
            }
        }

    }

    private fun initDetail(){
        val reSignDetail = ReSignDetail(this)
        reSignDetail.initDetail(resign!!)
        // The second click argument is ignored, so the image viewer always opens at the first
        // picture.
        reSignDetail.onImgClick = { pic, _ -> showImgDialog(pic, 0) }
        llContent.addView(reSignDetail,0)
    }

    private fun showImgDialog(pic: ArrayList<String>, pos: Int){
        ImgShowDialog.createWithListAndPosition(pic,pos).show(supportFragmentManager,tag)
    }

    private fun showApprove(info: ResTReSignList.ListBean ?){
        info?.let {
            llOa.visibility = View.VISIBLE
            tvUserName.text = it.username
            tvCreateTime.text = DateUtils.formatMillisString(it.signName,"yyyy-MM-dd HH:mm")
            // Maps retroactiveStatus to a label. For example, 6 gives R.string.迟到, and any code
            // not listed, including 2, falls back to R.string.补签.
            val targetStatus  = when(it.retroactiveStatus){
                1 -> getString(R.string.已签)
                3 -> getString(R.string.signIn_not)
                4 -> getString(R.string.旷课)
                5 -> getString(R.string.请假)
                6 -> getString(R.string.迟到)
                7 -> getString(R.string.早退)
                else -> getString(R.string.补签)
            }
            tvTeacher.text = it.teacherName
            // 1 is pending (orange, with no approve time), 2 is approved (blue, with R.string.未签
            // followed by ">" and the target label), and 3 is rejected (red). Any other value
            // leaves these views as the layout set them.
            when (it.checkStatus) {
                1 -> {
                    tvApproveStatus.txtRes(R.string.waitAudit)
                    ivStatus.setImageResource(R.mipmap.icon_status2)
                    tvApproveStatus.setTextColor(Color.parseColor(AppConfig.colorOrange))
                    tvUserStatus.txtRes(R.string.未签)             //未签到
                }
                2 -> {
                    tvApproveTime.text = DateUtils.formatTimestamp(it.updateTime,"yyyy-MM-dd HH:mm")
                    tvApproveStatus.txtRes(R.string.attendance_yes)
                    ivStatus.setImageResource(R.mipmap.icon_status1)
                    tvApproveStatus.setTextColor(Color.parseColor(AppConfig.colorBlue))
                    tvUserStatus.text = getString(R.string.未签)+">"+targetStatus
                }
                3 -> {
                    tvUserStatus.txtRes(R.string.未签)
                    tvApproveTime.text = DateUtils.formatTimestamp(it.updateTime,"yyyy-MM-dd HH:mm")
                    tvApproveStatus.txtRes(R.string.未通过)
                    ivStatus.setImageResource(R.mipmap.icon_status3)
                    tvApproveStatus.setTextColor(Color.parseColor(AppConfig.colorRed))
                }
            }
        }
    }

    /**
     * The position picked in the popup is passed straight through as the status code, with isPass
     * 1.
     */
    private fun showPop() {
        val statusPop = PopWindowUtil.getSignStatus(this, "approve",
            object : PopWindowUtil.PositionListener{
                override fun onResult(pos: Int) {
                    approve(pos, 1)
                }
            })
        statusPop.showAsDropDown(cvTitle)
    }

    /**
     * Builds a full-screen popup listing the given statuses. Confirm sends the selected status's
     * code as an approval, and Cancel or a tap on the background dismisses it.
     */
    private fun showStatusPop(statuses: ArrayList<ModifyStatus>){
        val contentView = (getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater)
            .inflate(R.layout.pop_choice_teacher_layout, null)
        val rvList = contentView.findViewById<RecyclerView>(R.id.rvList)
        val btnCancel = contentView.findViewById<TextView>(R.id.tvCancel)
        val btnConfirm = contentView.findViewById<TextView>(R.id.tvConfirm)
        val title = contentView.findViewById<TextView>(R.id.tvTitle)
        title.txtRes(R.string.签到状态修改)
        mPopupWindow = PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        val dw = this.resources.getDrawable(R.drawable.transparent)
        rvList.layoutManager = LinearLayoutManager(this)
        val adapter = ChoiceStatusAdapter(statuses)
        rvList.adapter = adapter
        btnCancel.setOnClickListener{
            mPopupWindow?.dismiss()
        }
        btnConfirm.setOnClickListener{
            // A selected position of -1 means nothing is chosen, so a toast is shown and the popup
            // stays open.
            if(adapter.getSelectedPosition()>-1){
                approve(statuses[adapter.getSelectedPosition()].code, 1)
                mPopupWindow?.dismiss()
            }else{
                ToastUtils.showResToast(R.string.请选择需要修改的状态)
            }
        }

        contentView.setOnClickListener {
            mPopupWindow?.dismiss()
        }
        mPopupWindow?.setBackgroundDrawable(dw)
        mPopupWindow?.isOutsideTouchable = true
        mPopupWindow?.showAsDropDown(cvTitle)
    }

    /**
     * Fetches the statuses this record may be changed to. An empty list shows a toast instead of
     * the popup, and the loading indicator is dismissed on success and on failure alike.
     */
    private fun getSignModifyStatus(id: Long?){
        showLoading(tag,"Waiting...")
        OkHttpUtil.getInstance().requestAsyncGet(
            String.format(Api().GET_SIGN_MODIFY_STATUS,id),tag,object :NetCallBack{
                override fun OnSuccess(resp: BaseResp?) {
                    val status = GsonUtil.parseList(resp?.data, ModifyStatus::class.java)
                    if (status.isEmpty()){
                        ToastUtils.showResToast(R.string.当前学生考勤状态不可变更)
                    }else{
                        showStatusPop(status)
                    }
                    dismissLoading()
                }

                override fun OnFailed(e: String?, code: Int) {
                    ToastUtils.showFormattedToast(e)
                    dismissLoading()
                }
            },getToken())
    }

    /**
     * status and agree both reach the server only through String.format on the PUT URL, together
     * with the record id.
     */
    private fun approve(status: Int, agree: Int){
        val tag = tag
        showLoading(tag)
        val info = JSONObject()
        info.put("id", resign?.id)
        info.put("isPass", agree)
        OkHttpUtil.getInstance().putJson(String.format(Api().PUT_APPROVE_SIGN,resign?.id,status,agree)
        ,this.tag, object : NetCallBack{
            override fun OnSuccess(resp: BaseResp?) {
                ToastUtils.showResToast(R.string.success)
                // Disabling both buttons blocks a second submission during the 500 ms before the
                // activity finishes.
                btnDisagree.isEnabled = false
                btnAgree.isEnabled = false
                dismissLoading()
                finishAtTime(500)
            }

            override fun OnFailed(e: String?, code: Int) {
                // On failure the buttons stay enabled, so the user can retry.
                ToastUtils.showFormattedToast(e)
                dismissLoading()
            }
        },getToken(),resign.toString())
    }
}
