/*
 * Links a WeChat profile, passed as a JSON string in the "wx" extra, to a phone number. Tapping
 * resend asks the server whether the phone is registered. A registered phone gets an SMS code at
 * once. An unregistered one must first accept the agreement pop-up, and closing that pop-up
 * without agreeing finishes the screen. Tapping commit verifies the code. The isReg flag, set by
 * the last checkReg, then chooses between binding (which stores the returned token, loads the user
 * info and opens home) and handing every value to Reg2Activity. A main-looper handler keeps resend
 * disabled for 60 seconds after each code is sent.
 */
package com.norroza.online.edu.view.activity

import android.annotation.SuppressLint
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.InputFilter
import android.widget.PopupWindow
import com.norroza.online.edu.R
import com.norroza.online.edu.api.Api
import com.norroza.online.edu.api.bean.response.BaseData
import com.norroza.online.edu.api.bean.response.UserAllInfo
import com.norroza.online.edu.base.MyApplication
import com.norroza.online.edu.http.BaseResp
import com.norroza.online.edu.http.NetCallBack
import com.norroza.online.edu.http.OkHttpUtil
import com.norroza.online.edu.http.Param
import com.norroza.online.edu.utils.GsonUtil
import com.norroza.online.edu.utils.PopListUtils
import com.norroza.online.edu.utils.PopWindowUtil
import com.norroza.online.edu.view.UIActivity
import com.norroza.online.edu.view.activity.userinfo.Reg2Activity
import kotlinx.android.synthetic.main.activity_wechat_bind.*
import org.json.JSONObject
import unnamed.AppConfig
import unnamed.ImageLoader2
import unnamed.KeyboardUtil
import unnamed.PhoneValidator
import unnamed.txtRes
import unnamed.ToastUtils

class WechatBindActivity : UIActivity() {

    /**
     * Set only by the agreement pop-up's result callback, and read when the pop-up closes to
     * decide between sending the SMS and finishing.
     */
    private var isAgree = false
    private val TAG: String = javaClass.name
    /**
     * Holds the WeChat profile. Its unionid, openid and nickname values are read by verify, bind
     * and toReg.
     */
    var json = JSONObject()
    /**
     * Seconds left on the resend countdown. It is reset to 60 on each successful SMS send and
     * decremented by hd.
     */
    private var totalTime = 60
    /**
     * Stays false until a checkReg reply arrives, so a commit made before any check leads to
     * registration rather than binding.
     */
    private var isReg = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_wechat_bind)
        init()
    }

    private fun init() {
        cvTitle.setTitleWithBack("", this)
        intent.extras?.run {
            json = JSONObject(getString("wx"))
            showInView(json)
        }
        // The first entry of the comma-separated code list is the default country.
        tvCountry?.text = AppConfig.countryCodeList.split(",").first()
        tvCountry?.setOnClickListener {
            showCountry()
        }

        btnReSend.setOnClickListener {
            KeyboardUtil.hideKeyboard(this, edtPhone)
            val phone = edtPhone.text.toString().trim()
            if (PhoneValidator.isValidPhone(tvCountry.text, phone)) {
                checkReg(phone)
            } else {
                ToastUtils.showResToast(R.string.phoneErr)
            }
        }

        btnCommit.setOnClickListener {
            val phone = edtPhone.text.toString().trim()
            val code = edtCode.text.toString().trim()
            // Passes only when the code has exactly 6 characters and the phone is valid. A bad
            // phone also shows the code error. Unlike the resend check, this check does not use
            // the country.
            if (!(code.length != 6 || !PhoneValidator.isValidPhone(phone))) {
                verify(json.optString("unionid"), phone, code, json.optString("openid"))
            } else {
                ToastUtils.showResToast(R.string.codeErr)
            }
        }
    }

    private fun showCountry() {
        val area = AppConfig.countryCodeList.split(",").map {
            BaseData().apply { name = it }
        }
        PopListUtils.showSingleMenuPop(this, "", area, object : PopListUtils.SingleChoiceListener {
            @SuppressLint("SetTextI18n")
            override fun onResult(pos: Int, window: PopupWindow) {
                tvCountry?.text = area[pos].name
                // The first country allows 11 characters and every other country allows 13.
                edtPhone.filters = arrayOf(InputFilter.LengthFilter(if (pos == 0) 11 else 13))
                window.dismiss()
            }
        }).showAsDropDown(tvCountry, -20, 0)
    }

    private fun showInView(json: JSONObject) {
        // An empty head image or nickname leaves the layout's defaults in place.
        if (json.optString("headimgurl").isNotEmpty()) {
            ImageLoader2.loadImageWithCache(
                this,
                mmHead,
                json.optString("headimgurl")
            )
        }
        if (json.optString("nickname").isNotEmpty()) {
            tvBindDesc?.text = "dear ${json.optString("nickname")} \n\n${tvBindDesc.context.getString(R.string.bindWechatMsg)}"
        }
    }

    private fun checkReg(phone: String) {
        OkHttpUtil.getInstance().requestAsyncGet(
            Api().GET_REG_STATUS, TAG,
            object : NetCallBack {
                override fun OnSuccess(resp: BaseResp?) {
                    // The data is compared as the string "true". Any other value, null included,
                    // is treated as an unregistered phone and leads to the agreement pop-up.
                    if (resp?.data == "true") {
                        isReg = true
                        sendSMS(phone)
                    } else {
                        isReg = false
                        showPop()
                    }
                }

                override fun OnFailed(e: String?, code: Int) {
                    ToastUtils.showFormattedToast(e)
                }
            }, MyApplication.getInstance()?.token,
            Param("phone", phone),
            Param("countryType", tvCountry.text.toString().replace("+", ""))
        )
    }

    private fun sendSMS(phone: String) {
        val params = ArrayList<Param>().apply {
            add(Param("phone", phone))
            add(Param("countryType", tvCountry.text.toString().replace("+", "")))
        }
        OkHttpUtil.getInstance()
            .requestAsyncGet(Api().WX_NORMAL_SMS, TAG,
                object : NetCallBack {
                    override fun OnSuccess(resp: BaseResp?) {
                        // A success restarts the countdown from 60. The immediate message starts
                        // the handler's once-a-second loop.
                        totalTime = 60
                        hd.sendEmptyMessage(1)
                    }

                    override fun OnFailed(e: String?, code: Int) {
                        ToastUtils.showFormattedToast(e)
                    }
                },
                MyApplication.getInstance()?.token,
                params
            )
    }

    private fun verify(union: String, phone: String, code: String, openId: String) {
        // The loading indicator stays up through bind and is dismissed by toReg, toHome, toLogin
        // or a failure callback.
        showLoading(TAG)
        val json = JSONObject().apply {
            put("phone", phone)
            put("code", code)
            put("countryType",tvCountry.text.toString().replace("+",""))
        }
        OkHttpUtil.getInstance().requestPostJson(
            Api().POST_VERIFY_BIND_WECHAT, TAG,
            object : NetCallBack {
                override fun OnSuccess(resp: BaseResp?) {
                    // The branch depends on the isReg value from the most recent checkReg, not on
                    // the phone now in the field.
                    if (isReg) {
                        bind(union, phone, code, openId)
                    } else {
                        toReg()
                    }
                }

                override fun OnFailed(e: String?, code: Int) {
                    ToastUtils.showFormattedToast(e)
                    dismissLoading()
                }
            }, "", json.toString()
        )
    }

    private fun bind(union: String, phone: String, code: String, openId: String) {
        showLoading(TAG)
        val json = JSONObject().apply {
            put("unionId", union)
            put("openId", openId)
            put("phone", phone)
            put("countryType", tvCountry.text.toString().replace("+", ""))
            put("code", code)
        }
        OkHttpUtil.getInstance().requestPostJson(
            Api().POST_REG_BIND_WECHAT, TAG,
            object : NetCallBack {
                override fun OnSuccess(resp: BaseResp?) {
                    // The session token is replaced with the response data, or with an empty
                    // string if there is none. getUserInfo sends this new token.
                    MyApplication.getInstance()?.token = resp?.data ?: ""
                    ToastUtils.showResToast(R.string.success)
                    getUserInfo()
                }

                override fun OnFailed(e: String?, code: Int) {
                    ToastUtils.showFormattedToast(e)
                    dismissLoading()
                }
            }, "", json.toString()
        )
    }

    /**
     * Clears loading, opens HomeActivity, passes HomeActivity's class name to removeTaskForOnly,
     * and closes this screen.
     */
    private fun toHome() {
        dismissLoading()
        startActivitys(HomeActivity::class.java)
        MyApplication.getInstance()?.removeTaskForOnly("com.norroza.online.edu.view.activity.HomeActivity")
        finish()
    }

    // Counts down the resend button once per second
    private val hd = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            when (msg.what) {
                // Worked example: from 60, the first message shows 59 straight away. Each later
                // tick decrements the count and reschedules itself 1 s later. The tick that finds
                // 0 re-enables the button, about 60 s after the send.
                1 -> if (totalTime > 0) {
                    totalTime--
                    btnReSend.text = "$totalTime${getString(R.string.秒)}${getString(R.string.resend)}"
                    btnReSend.isEnabled = false
                    sendEmptyMessageDelayed(1, 1000)
                } else {
                    btnReSend.isEnabled = true
                    btnReSend.txtRes(R.string.resend)
                }
            }
        }
    }

    /**
     * Passes the WeChat ids, the nickname and the entered phone, code and country to Reg2Activity
     * with type 2. This screen stays open underneath.
     */
    private fun toReg() {
        dismissLoading()
        val b = Bundle().apply {
            putInt("type", 2)
            putString("nicname", json.optString("nickname"))
            putString("code", edtCode.text.toString().trim())
            putString("union", json.optString("unionid"))
            putString("openId", json.optString("openid"))
            putString("phone", edtPhone.text.toString().trim())
            putString("countryType", tvCountry.text.toString().trim().replace("+",""))
        }
        startActivity(Reg2Activity().javaClass, b)
    }

    private fun toLogin() {
        dismissLoading()
        MyApplication.getInstance()?.removeTaskForOnly("com.norroza.online.edu.view.activity.login_reg.LoginRegActivity")
        finish()
    }

    /**
     * Sends the token just stored by bind. A failure shows the error and closes the screen through
     * toLogin instead of opening home.
     */
    private fun getUserInfo() {
        OkHttpUtil.getInstance().requestAsyncGet(
            Api().GET_USER_INFO,
            "wx", object : NetCallBack {
                override fun OnFailed(e: String?, code: Int) {
                    ToastUtils.showFormattedToast(e)
                    toLogin()
                }

                override fun OnSuccess(resp: BaseResp?) {
                    // The response data is parsed into UserAllInfo and cached on the application
                    // before home opens.
                    val info = GsonUtil.fromJson(resp?.data, UserAllInfo().javaClass) as UserAllInfo
                    MyApplication.getInstance()?.userAllInfo = info
                    toHome()
                }
            }, MyApplication.getInstance()?.token
        )
    }

    /**
     * The agreement pop-up's dismissal decides the outcome. If the user did not agree, the
     * activity finishes. If they agreed, the SMS goes to whatever phone is in the field at that
     * moment.
     */
    private fun showPop() {
        PopWindowUtil.getAgreement(false, this, object : PopWindowUtil.StringResultListener {
            override fun onResult(content: String) {
                isAgree = true
            }
        }).run {
            showAsDropDown(cvTitle)
            // The dismiss listener is attached after the pop-up has been shown.
            setOnDismissListener {
                if (!isAgree) {
                    finish()
                } else {
                    sendSMS(edtPhone.text.toString().trim())
                }
            }
        }
    }
}
