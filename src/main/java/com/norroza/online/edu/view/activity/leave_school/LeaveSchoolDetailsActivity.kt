/*
 * Shows one leave-school or stay-at-school record and lets the student confirm their return to
 * school. The record comes either as JSON in the launching intent or is fetched by id from the
 * server. Either way it is stored in stay, and initSchool renders the screen from it. After a
 * successful return confirmation, the local confirmation state is set to 1 and initSchool runs
 * again, so the screen updates without a second fetch. A type extra of 1 selects the leave layout;
 * any other value shows the stay-at-school layout.
 */
package com.norroza.online.edu.view.activity.leave_school

import android.graphics.Color
import android.os.Bundle
import android.view.View

import com.norroza.online.edu.R
import com.norroza.online.edu.api.LeaveSchoolApi
import com.norroza.online.edu.api.bean.response.leave_school.LeaveSchool
import com.norroza.online.edu.http.BaseResp
import com.norroza.online.edu.http.NetCallBack
import com.norroza.online.edu.http.OkHttpUtil
import com.norroza.online.edu.http.Param
import com.norroza.online.edu.utils.GsonUtil
import com.norroza.online.edu.view.UIActivity
import com.norroza.online.edu.widget.MessageDialog

import kotlinx.android.synthetic.main.activity_leave_school_details.*

import org.json.JSONObject

import unnamed.AppConfig
import unnamed.DateUtils
import unnamed.ToastUtils
import unnamed.txtRes

class LeaveSchoolDetailsActivity : UIActivity() {


    /**
     * The record on display; null until parsed from the extras or fetched. showSendConfirm and
     * sendBackNotice use !! on it, but they are only reached through listeners that initSchool
     * sets after stay is non-null.
     */
    private var stay: LeaveSchool? = null
    private var dataId: Long = -1L
    /**
     * 1 means leaving school and any other value means staying at school. The same value is sent
     * as the type query parameter in getHoliday.
     */
    private var type: Int = 1
    private val TAG = javaClass.name

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_leave_school_details)

        init()

    }

    private fun init() {

        cvTitle.setTitleWithBack(resources.getString(R.string.leaveSchool),this)

        intent?.let {
            it.extras?.let {
                type = it.getInt("type")
                // A missing or empty obj extra means only an id was passed, so the record is
                // loaded over the network. Otherwise the JSON is parsed here and rendered at once.
                if (it.getString("obj","").isNullOrEmpty()){
                    dataId = it.getLong("id")
                    getHoliday()
                }else{
                    stay = GsonUtil.fromJson(it.getString("obj"),LeaveSchool().javaClass) as LeaveSchool
                    initSchool()
                }

            }
        }

        btnModify.setOnClickListener {
            // Forwards the same extras (type plus id or obj) to the editing screen. initSchool may
            // later replace this listener with the return confirmation.
            startActivity(WriteLeaveSchoolDetailsActivity().javaClass, intent.extras)
        }

    }

    private fun initSchool() {

        stay?.let {
            cvTitle.setTitle(it.name)
            edvDomitory.setText(it.dormitory)
            edvMyPhone.setText(it.phone)
            tvDesc.setText(it.becareful)
            tvTable.visibility = View.GONE
            tvTimes.text = String.format("%s ~ %s",it.holidayStartTime,it.holidayEndTime)
            cvTitle.setTitle(it.name)
            // The holiday start is parsed as a date only, so any start day earlier than the
            // server's current time hides the action button below.
            val startMillis = DateUtils.parseDate(it.holidayStartTime,"yyyy-MM-dd")
            val serverTime = getServerTime()
            var btnVisibility = View.VISIBLE
            if (startMillis < serverTime){
                btnVisibility = View.GONE
            }
            if (type == 1){
                rlStart.visibility = View.VISIBLE
                rlEnd.visibility = View.VISIBLE
                llLeave.visibility = View.VISIBLE

                tvType.txtRes(R.string.isLeave)

                // scanState 1 takes priority over notifyState. The status text then comes from
                // verifyingState: 1 and 3 show green, 2 shows red, and any other value leaves the
                // text empty.
                if (it.scanState == 1){
                    rlBAck.visibility = View.VISIBLE

                    tvBack.setCompoundDrawables(null,null,null,null)
                    tvBack.text = when(it.verifyingState){
                        1-> {
                            tvBack.setTextColor(Color.parseColor(AppConfig.colorGreen))
                            getString(R.string.已归校)
                        }
                        2->{
                            tvBack.setTextColor(Color.parseColor(AppConfig.colorRed))
                            getString(R.string.未归校)
                        }
                        3->{
                            tvBack.setTextColor(Color.parseColor(AppConfig.colorGreen))
                            getString(R.string.未离校)
                        }
                        else->""
                    }
                }else if (it.notifyState == 1){
                    // Reached only when scanState is not 1 and notifyState is 1. Here the
                    // student's own confirmation decides the status.
                    rlBAck.visibility = View.VISIBLE

                    tvBack.text = if (it.studentReturnConfirmationState == 1){
                        tvBack.setTextColor(Color.parseColor(AppConfig.colorGreen))
                        tvBack.setCompoundDrawables(null,null,null,null)
                        getString(R.string.已归校)
                    }else{
                        if (startMillis < serverTime){
                            // the return confirmation stays reachable after the holiday has started
                            btnVisibility = View.VISIBLE
                        }
                        tvBack.setTextColor(Color.parseColor(AppConfig.colorRed))
                        // The modify button becomes a confirm-return button. Both the row and the
                        // button open the same dialog, which replaces the edit listener set in
                        // init.
                        btnModify.text = getString(R.string.确认归校)
                        rlBAck.setOnClickListener {
                            showSendConfirm()
                        }
                        btnModify.setOnClickListener {
                            showSendConfirm()
                        }
                        getString(R.string.未归校)
                    }
                }
                tvStart.text = it.startTime
                tvEnd.text = it.endTime

                edvPerson.setText(it.emergency)
                edvPhone.setText(it.emergencyPhone)
                edvGoto.setText(it.destination)
                edvAddress.setText(it.destinationAddress)
            }else{
                tvType.txtRes(R.string.留校)
                rlDate.visibility = View.VISIBLE
                tvDate.text = "${it.startTime} ~ ${it.endTime}"

                rlStart.visibility = View.GONE
                rlEnd.visibility = View.GONE
                llLeave.visibility = View.GONE
            }
            // Applied last, so the unconfirmed-return branch can override the date-based hiding
            // decided above.
            btnModify.visibility = btnVisibility
        }
    }

    private fun showSendConfirm() {
        stay!!.let {
            // Once the return is confirmed, taps do nothing, so the request is not sent twice.
            if (it.studentReturnConfirmationState != 1){
                val dlg = MessageDialog.createWithTitle(getString(R.string.msg_title),getString(R.string.请如实确认并提交归校情况))
                dlg.setOnMessageDialogListener(object : MessageDialog.ButtonClickListener{
                    override fun onClick(view: View, which: Int) {
                        dlg.dismiss()
                        // Only the dialog button reported as 1 sends the request; any other button
                        // just closes the dialog.
                        if (which == 1){
                            sendBackNotice()
                        }
                    }
                })
                dlg.show(supportFragmentManager,TAG)
            }
        }
    }

    private fun sendBackNotice() {
        showLoading(TAG)

        val jsonObject = JSONObject()
        jsonObject.put("schoolLevalId ",stay!!.id)
        jsonObject.put("studentId",user_2?.id)
        // The record id and student id go as request parameters along with the token. The loading
        // indicator shown above is dismissed in both callbacks.
        OkHttpUtil.getInstance().requestPost(LeaveSchoolApi().UPDATE_BACK_STATUS, TAG,
                object : NetCallBack {
                    override fun OnSuccess(resp: BaseResp?) {
                        dismissLoading()
                        showToast(getString(R.string.已确认归校))

                        // Updates the local record instead of fetching it again. initSchool then
                        // takes the confirmed branch and shows the green returned status.
                        stay?.studentReturnConfirmationState = 1
                        initSchool()
                    }

                    override fun OnFailed(msg: String?, code: Int) {
                        ToastUtils.showFormattedToast(msg)
                        dismissLoading()
                    }
                }, getToken(), Param("schoolLeaveId", stay!!.id),Param("studentId", user_2?.id))
    }

    private fun getHoliday(){
        showLoading(TAG)
        
        // The query is the record id from the extras together with the leave or stay type.
        val params = arrayListOf<Param>()
        params.add(Param("id",dataId))
        params.add(Param("type",type))
        OkHttpUtil.getInstance().requestAsyncGet(LeaveSchoolApi().GET_LEAVE_SCHOOL_RECORD, TAG,
                object : NetCallBack {
                    override fun OnSuccess(resp: BaseResp?) {
                        // The response data is parsed into stay and rendered before the loading
                        // indicator is dismissed. On failure, the server message is shown as a
                        // toast and stay remains null.
                        stay = GsonUtil.fromJson(resp?.data,LeaveSchool().javaClass) as LeaveSchool
                        initSchool()
                        dismissLoading()
                    }

                    override fun OnFailed(msg: String?, code: Int) {
                        ToastUtils.showFormattedToast(msg)
                        dismissLoading()
                    }
                }, getToken(),params)
    }

}
