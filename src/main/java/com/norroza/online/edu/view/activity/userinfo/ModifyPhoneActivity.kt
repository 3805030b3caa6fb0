/*
 * Lets the user change the account's phone number in two steps: a verification code is requested
 * from SEND_CODE, then the number, area code and code are submitted to MODIFY_PHONE. The area code
 * comes from the comma-separated AppConfig.countryCodeList, and both requests send it without its
 * "+". A main-looper handler runs the resend countdown, sharing totalTime with sendCode, which
 * resets it before each run. After a successful change the cached user info is updated and a popup
 * is shown, and closing that popup leads to exit, which clears the session and reopens
 * HomeActivity.
 */
package com.norroza.online.edu.view.activity.userinfo

import android.annotation.SuppressLint
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.InputFilter
import android.widget.PopupWindow
import com.norroza.online.edu.R
import com.norroza.online.edu.api.AuthenticationApi
import com.norroza.online.edu.api.bean.response.BaseData
import com.norroza.online.edu.base.MyApplication
import com.norroza.online.edu.http.BaseResp
import com.norroza.online.edu.http.NetCallBack
import com.norroza.online.edu.http.OkHttpUtil
import com.norroza.online.edu.http.Param
import com.norroza.online.edu.utils.PopListUtils
import com.norroza.online.edu.utils.PopWindowUtil
import com.norroza.online.edu.view.UIActivity
import com.norroza.online.edu.view.activity.HomeActivity
import kotlinx.android.synthetic.main.activity_modify_phone.*
import unnamed.AppConfig
import unnamed.DeviceUtils
import unnamed.KeyboardUtil
import unnamed.PhoneValidator
import unnamed.PrefsCache
import unnamed.ToastUtils
import unnamed.txtRes

class ModifyPhoneActivity : UIActivity() {

    private val TAG: String = javaClass.name
    private var type = 1
    /**
     * Seconds left before another code can be requested; sendCode resets it to 60 and the handler
     * counts it down.
     */
    private var totalTime = 60

    // Counts down the resend button once per second while a code is pending
    private val handler = object : Handler(Looper.getMainLooper()) {
        @SuppressLint("SetTextI18n")
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            // The first tick is posted at once, so 60 drops to 59 before it is shown, and after
            // the tick that shows 0 the next one re-enables the button, about 60 seconds after the
            // send.
            if (msg.what == 1) {
                if (totalTime > 0) {
                    btnSend.isEnabled = false
                    totalTime -= 1
                    btnSend.text = totalTime.toString() + getString(R.string.doResend)
                    // Reposting the same message keeps the loop going, and the chain ends only
                    // when totalTime has reached 0.
                    this.sendEmptyMessageDelayed(1, 1000)
                } else {
                    btnSend.isEnabled = true
                    btnSend.txtRes(R.string.resend)
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_modify_phone)
        init()
    }

    private fun init() {
        val bundle = intent.extras
        // The first entry is the default, matching index 0 of the list that showCountry builds.
        tvCountry?.text = AppConfig.countryCodeList.split(",").first()
        tvCountry?.setOnClickListener {
            showCountry()
        }
        cvTitle.setTitleWithBack(getString(R.string.changePhone), this)
        btnSend.setOnClickListener {
            val phone = edtPhone.text.toString().trim()
            if (phone.isNotEmpty()) {
                // Validation uses whichever area code is shown at that moment, so the same digits
                // can pass for one code and fail for another.
                if (!PhoneValidator.isValidPhone(tvCountry.text, phone)) {
                    ToastUtils.showResToast(R.string.phoneErr)
                    return@setOnClickListener
                }
                sendCode(phone)
            } else {
                ToastUtils.showResToast(R.string.phoneErr)
            }
        }

        btnSave.setOnClickListener {
            val code = edtCode.text.toString().trim()
            val phone = edtPhone.text.toString().trim()
            KeyboardUtil.hideKeyboard(this, edtCode)
            // The number is checked again on save because it can be edited after the code was
            // sent; nothing here checks that a code was requested.
            if (!PhoneValidator.isValidPhone(tvCountry.text, phone)) {
                ToastUtils.showResToast(R.string.phoneErr)
                return@setOnClickListener
            }

            if (code.isNotEmpty()) {
                // Only the length is checked, so "12345" is rejected here while any six characters
                // are passed on to the server.
                if (code.length != 6) {
                    ToastUtils.showResToast(R.string.codeErr)
                    return@setOnClickListener
                }
                update(phone, code)
            } else {
                ToastUtils.showResToast(R.string.codeErr)
            }

        }
    }

    private fun showCountry() {
        // The entries keep the order of countryCodeList, so the chosen pos maps straight back to
        // area[pos].
        val area = mutableListOf<BaseData>()
        AppConfig.countryCodeList.split(",").forEach {
            val data = BaseData()
            data.name = it
            area.add(data)
        }
        PopListUtils.showSingleMenuPop(this, "", area, object : PopListUtils.SingleChoiceListener {
            @SuppressLint("SetTextI18n")
            override fun onResult(pos: Int, pop: PopupWindow) {
                // The length filter below replaces all existing filters on edtPhone, and it is set
                // only when the user picks an entry.
                tvCountry.text = area[pos].name
                // The first area code allows 11 digits, the others 13
                edtPhone.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(if (pos == 0) 11 else 13))
                pop.dismiss()
            }

        }).showAsDropDown(tvCountry, -20, 0)
    }


    private fun update(phone: String, code: String) {
        // The user info object is taken before the request, and on success its phone field is
        // updated and stored back into the application.
        val info = MyApplication.getInstance()?.userAllInfo
        OkHttpUtil.getInstance().requestAsyncGet(AuthenticationApi.MODIFY_PHONE, TAG, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                info?.userBaseDetailInfoDTO?.phone = phone
                MyApplication.getInstance()?.userAllInfo = info
                showPop()
            }

            override fun OnFailed(e: String?, code: Int) {
                ToastUtils.showFormattedToast(e)
            }
        }, getToken(), Param("phone", phone), Param("countryType", tvCountry.text.toString().replace("+", "")), Param("code", code))
    }

    private fun sendCode(phone: String) {
        // Both callbacks dismiss the loading indicator, so it is closed whether the send succeeds
        // or fails.
        showLoading(TAG)
        OkHttpUtil.getInstance().requestAsyncGet(AuthenticationApi.SEND_CODE, TAG, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                ToastUtils.showResToast(R.string.sendSuccess)
                dismissLoading()
                totalTime = 60
                // The first tick is posted with no delay, so the button is disabled right away.
                handler.sendEmptyMessage(1)
            }

            override fun OnFailed(e: String?, code: Int) {
                ToastUtils.showFormattedToast(e)
                dismissLoading()
            }
        }, getToken(), Param("phone", phone), Param("countryType", tvCountry.text.toString().replace("+", "")))
    }

    private fun showPop() {
        val popupWindow = PopWindowUtil.getModifyPhone(this, object : PopWindowUtil.StringResultListener {
            override fun onResult(content: String) {
                exit()
            }

        })
        // Confirming the popup and dismissing it both lead to exit, so the user always ends up
        // logged out after a successful change.
        popupWindow.setOnDismissListener { exit() }
        popupWindow.showAsDropDown(cvTitle)
    }

    private fun exit() {
        MyApplication.getInstance()?.userAllInfo = null
        MyApplication.getInstance()?.token = ""
        PrefsCache.getInstance().clear()
        MyApplication.getInstance()?.removeNow()
        // This is written after clear(), so "welcome" is the one preference that survives the
        // logout.
        PrefsCache.getInstance().putString("welcome", DeviceUtils.getVersionName(this))
        val bundle = Bundle()
        bundle.putString("login", "1")
        startActivity(HomeActivity().javaClass, bundle)
        // The activity is finished so that Back does not return to this screen.
        finish()
    }

}
