/*
 * Runs the second step of phone registration: it shows the phone number passed in, counts down
 * before another SMS code may be requested, and registers with the typed code. A successful
 * registration stores the returned token, fetches the user's full info with it, saves that on the
 * application object and opens either the profile-completion screen or the home screen. totalTime
 * is shared by the handler, the resend click and sendCode.
 */
package com.norroza.online.edu.view.activity

import android.annotation.SuppressLint
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import com.norroza.online.edu.R
import com.norroza.online.edu.api.Api
import com.norroza.online.edu.api.bean.response.UserAllInfo
import com.norroza.online.edu.base.MyApplication
import com.norroza.online.edu.http.BaseResp
import com.norroza.online.edu.http.NetCallBack
import com.norroza.online.edu.http.OkHttpUtil
import com.norroza.online.edu.http.Param
import com.norroza.online.edu.utils.GsonUtil
import com.norroza.online.edu.view.UIActivity
import kotlinx.android.synthetic.main.activity_normal_reg2.*
import org.json.JSONObject
import unnamed.DeviceUtils
import unnamed.txtRes
import unnamed.ToastUtils

class NormalReg2Activity : UIActivity() {

    private val TAG = this.javaClass.name
    /**
     * The resend click acts only when this is exactly 0.
     */
    private var totalTime = 60

    @SuppressLint("HandlerLeak")
    private val mHandler = object : Handler(Looper.getMainLooper()) {

        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            when (msg.what) {
                1 -> {
                    // Starting from 60, the first message shows 59, then one per second down to 0;
                    // the next message stops rescheduling and shows the resend text.
                    if (totalTime > 0) {
                        totalTime--
                        tvReSend.text = (totalTime.toString() + getString(R.string.doResend))
                        sendEmptyMessageDelayed(1, 1000)
                    } else {
                        tvReSend.txtRes(R.string.resend)
                    }
                }
            }
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_normal_reg2)
        setStatusBar(false, true)
        init()
    }

    private fun init() {
        intent.extras?.let {
            tvPhone.text = it.getString("phone")
            mHandler.sendEmptyMessage(1)
        }

        cvTitle.setTitleWithBack("", this)
        val ssbSafe = SpannableString(getText(R.string.agreement))
        // Colors only the last six characters, so the agreement string must have at least six.
        ssbSafe.setSpan(ForegroundColorSpan(Color.parseColor("#3389FF")), ssbSafe.length - 6, ssbSafe.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        tvAgreement.text = ssbSafe
        btnCommit.setOnClickListener { check() }
        tvAgreement.setOnClickListener {
            val bundle = Bundle()
            bundle.putInt("type", 2)
            startActivity(HelpActivity().javaClass, bundle)
        }
        tvReSend.setOnClickListener {
            if (totalTime == 0) sendCode(tvPhone.text.toString())
        }
    }

    private fun check() {
        val code = edtCode.text.toString()
        val phone = tvPhone.text.toString()

        // Shorter codes stop here with a hint; six or more characters are sent as typed.
        if (code.length < 6) {
            ToastUtils.showResToast(R.string.hint_code)
            return
        }

        reg(code, phone)
    }

    private fun sendCode(phone: String) {
        OkHttpUtil.getInstance().requestAsyncGet(Api().REG_SMS, TAG, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                // Resetting to 60 and restarting the countdown blocks further resends until it
                // reaches 0 again.
                totalTime = 60
                mHandler.sendEmptyMessage(1)
            }

            override fun OnFailed(error: String?, code: Int) {
                ToastUtils.showToast(error)
            }
        }, "", Param("phone", phone))
    }

    private fun reg(code: String, phone: String) {
        val json = JSONObject().also {
            it.put("code", code)
            it.put("phone", phone)
            it.put("equipment", DeviceUtils.buildDeviceInfo(this))
        }
        OkHttpUtil.getInstance().requestPostJson(Api().REG_NORMAL, TAG, object : NetCallBack {

            override fun OnSuccess(resp: BaseResp?) {
                // A null response or data stores an empty token; getUserInfo sends this token, so
                // it is set before that call.
                MyApplication.getInstance()?.token = resp?.data ?: ""
                //普通学员，检查信息是否完整
                getUserInfo()
            }

            override fun OnFailed(error: String?, code: Int) {
                ToastUtils.showToast(error)
            }
        }, "", json.toString())
    }


    fun getUserInfo() {
        OkHttpUtil.getInstance().requestAsyncGet(Api().GET_USER_INFO, TAG, object : NetCallBack {

            override fun OnSuccess(resp: BaseResp?) {
                val userAllInfo = GsonUtil.fromJson(resp?.data, UserAllInfo().javaClass) as UserAllInfo
                check(userAllInfo)
            }

            override fun OnFailed(error: String?, code: Int) {
                ToastUtils.showToast(error)
            }
        }, MyApplication.getInstance()?.token)

    }

    /**
     * Unlike the no-argument check, which validates the typed code, this overload routes the user
     * after login.
     */
    fun check(userAllInfo: UserAllInfo) {
        MyApplication.getInstance()?.also {
            it.userAllInfo = userAllInfo
        }
        // Null or empty education opens CompleteDataActivity with role 3 and keeps this screen;
        // otherwise home opens and this screen finishes.
        if (userAllInfo.userBaseDetailInfoDTO.education.isNullOrEmpty()) {
            val bundle = Bundle()
            bundle.putInt("role", 3)
            startActivity(CompleteDataActivity().javaClass, bundle)
        } else {
            startActivitys(HomeActivity().javaClass)
            MyApplication.getInstance()?.removeNow()
            finish()
        }
    }
}
