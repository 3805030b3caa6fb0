/*
 * Runs the phone-number and SMS-code step of registration. The resend button checks the number and
 * opens a slider captcha popup. When the slider succeeds, its token goes with the send-code
 * request, and a successful send starts a two-minute countdown that a main-looper handler redraws
 * every second. Submit checks the number and a six-character code against the server, and a true
 * answer is passed to the VerifyListener. The fields phone, totalTime, isAgree and isShowing hold
 * the state shared by these steps, and init rebinds all views and listeners on every onStart.
 */
package com.norroza.online.edu.view.fragment.login_reg

import android.annotation.SuppressLint
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.InputFilter
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView
import com.norroza.online.edu.R
import com.norroza.online.edu.api.ImageCodeApi
import com.norroza.online.edu.api.bean.response.BaseData
import com.norroza.online.edu.http.BaseResp
import com.norroza.online.edu.http.NetCallBack
import com.norroza.online.edu.http.OkHttpUtil
import com.norroza.online.edu.http.Param
import com.norroza.online.edu.utils.PopListUtils
import com.norroza.online.edu.view.UIFragment
import com.norroza.online.edu.view.activity.login_reg.LoginRegBoxActivity
import com.norroza.online.edu.widget.AgreementDialog
import com.norroza.online.edu.widget.MessageDialog
import com.norroza.online.edu.widget.VerifySlider
import org.json.JSONObject
import unnamed.AppConfig
import unnamed.DeviceUtils
import unnamed.PhoneValidator
import unnamed.PrefsCache
import unnamed.TextStyleUtils
import unnamed.ToastUtils
import unnamed.txtRes

/**
 * 手机号-验证码
 */
class RegFragment1_v2 : UIFragment() {

    private val TAG = this::class.java.name
    /**
     * Counts failed slider attempts in the current popup and is reset each time the popup opens.
     * Failures one to nine raise it from 0 to 9, and the tenth sees 9 and closes the popup.
     */
    private var mistakeNum = 0
    /**
     * Absolute deadline in epoch milliseconds when resend becomes possible again; 0 means no code
     * was sent yet, so onStart starts no countdown.
     */
    private var totalTime = 0L
    /**
     * True while the agreement dialog is open; any button in that dialog sets it back to false.
     */
    private var isShowing = false
    private lateinit var mainView: View
    private var isAgree = false
    /**
     * Shared by submit, resend, setPhone and the bundle sent to the login page, and written back
     * into the phone field by init.
     */
    private var phone = ""
    private var onVerify: VerifyListener? = null//验证码验证成功回调
    private var onClickCallBack: LoginRegBoxActivity.ClickListener? = null

    private val countdownHandler = object : Handler(Looper.getMainLooper()) {
        @SuppressLint("SetTextI18n")
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            when (msg.what) {
                1 -> {
                    // Remaining seconds use integer division, so 65,400 ms left shows as 65
                    // followed by the doResend text.
                    if (totalTime >= System.currentTimeMillis()) {
                        requireView().findViewById<Button>(R.id.btn_resend)?.isEnabled = false
                        requireView().findViewById<Button>(R.id.btn_resend).text =
                            ((totalTime - System.currentTimeMillis()) / 1000).toString() + getString(
                                R.string.doResend
                            )
                        // The chain reschedules itself only while the deadline has not passed;
                        // removing message 1 in onDestroyView stops it, because requireView needs
                        // a live view.
                        sendEmptyMessageDelayed(1, 1000)
                    } else {
                        requireView().findViewById<Button>(R.id.btn_resend)?.isEnabled = true
                        requireView().findViewById<Button>(R.id.btn_resend).txtRes(R.string.resend)
                    }
                }
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        mainView = inflater.inflate(R.layout.fragment_reg_pwd1, container, false)
        return mainView
    }

    override fun onStart() {
        super.onStart()
        init()//初始化控件
        // Existing ticks are removed before one new tick is sent, so coming back to the fragment
        // restarts a single countdown from the stored deadline instead of running two.
        if (totalTime > 0) {
            countdownHandler.removeMessages(1)
            countdownHandler.sendEmptyMessage(1)
        }
    }

    /**
     * 初始化视图控件
     */
    private fun init() {
        // The first entry of the comma-separated country list is the default, and since init runs
        // on every onStart the selection returns to it each time.
        requireView().findViewById<TextView>(R.id.tvCountry)?.text = AppConfig.countryCodeList.split(",").first()
        requireView().findViewById<TextView>(R.id.tvCountry)?.setOnClickListener {
            showCountry()
        }
        requireView().findViewById<Button>(R.id.btn_submit).setOnClickListener {
            phone = requireView().findViewById<EditText>(R.id.edt_phone).text.toString().trim()
            //验证手机号和验证码
            val country = requireView().findViewById<TextView>(R.id.tvCountry).text
            val p = requireView().findViewById<EditText>(R.id.edt_phone).text.toString().trim()
            if (PhoneValidator.isValidPhone(country, p)) {
                val code = requireView().findViewById<EditText>(R.id.edtCode).text.toString().trim()
                // The code must be exactly six characters after trimming; anything else shows
                // codeErr and sends no request.
                if (code.length == 6) {
                    verify(phone, code)
                } else {
                    ToastUtils.showResToast(R.string.codeErr)
                }
            } else {
                ToastUtils.showResToast(R.string.phoneErr)
            }
        }
        // Restores the stored phone, so a number given through setPhone before the view existed
        // still appears.
        requireView().findViewById<EditText>(R.id.edt_phone)?.setText(phone)
        requireView().findViewById<Button>(R.id.btn_resend).setOnClickListener {
            //验证手机号
            val country = requireView().findViewById<TextView>(R.id.tvCountry).text
            val p = requireView().findViewById<EditText>(R.id.edt_phone).text.toString().trim()
            if (PhoneValidator.isValidPhone(country, p)) {
                phone = requireView().findViewById<EditText>(R.id.edt_phone).text.toString().trim()
                // The code is not requested yet; only a successful slider leads on to sendCode.
                showPopSlider()
            } else {
                ToastUtils.showResToast(R.string.phoneErr)
            }
        }

        requireView().findViewById<TextView>(R.id.tv_reg)?.text = TextStyleUtils.colorText(
            getString(R.string.hadAccount),
            getString(R.string.loginNow), AppConfig.colorGreen
        )
        requireView().findViewById<TextView>(R.id.tv_reg)?.setOnClickListener {
            //去登陆页面
            val had = PrefsCache.getInstance().getString("agree")
            // Going to login is allowed if the user agreed in this fragment, if the dialog is
            // open, or if prefs hold agreement for the current version name, so a new version name
            // asks again.
            if (isAgree || isShowing || had == DeviceUtils.getVersionName(mContext)) {
                val bundle = Bundle()
                bundle.putString("phone", phone)
                onClickCallBack?.onClick(LoginRegBoxActivity.ClickType.REG, bundle)
            } else {
                showPop()//查看登录声明
            }
        }
    }

    /**
     * 显示国家码
     */
    private fun showCountry() {
        val area = mutableListOf<BaseData>()
        // Each comma-separated entry becomes one menu item whose name is that entry.
        AppConfig.countryCodeList.split(",").forEach {
            val data = BaseData()
            data.name = it
            area.add(data)
        }
        PopListUtils.showSingleMenuPop(
            mContext!!, "",
            area,
            object : PopListUtils.SingleChoiceListener {
                @SuppressLint("SetTextI18n")
                override fun onResult(pos: Int, pop: PopupWindow) {
                    requireView().findViewById<TextView>(R.id.tvCountry).text = area[pos].name
                    requireView().findViewById<EditText>(R.id.edt_phone).filters =
                        arrayOf<InputFilter>(InputFilter.LengthFilter(if (pos == 0) 11 else 13))
                    pop.dismiss()
                }
            }).showAsDropDown(requireView().findViewById<TextView>(R.id.tvCountry), -20, 0)
    }

    /**
     * 验证手机号和验证码
     * @param phone String
     * @param code String
     */
    private fun verify(phone: String, code: String) {
        showLoading(TAG)
        // The check is an async GET; countryType drops the plus sign, so "+44" is sent as "44".
        OkHttpUtil.getInstance()
            .requestAsyncGet(ImageCodeApi().CHECK_PHONE_CODE, TAG,
                object : NetCallBack {
                    override fun OnFailed(e: String?, code: Int) {
                        ToastUtils.showFormattedToast(e)
                        dismissLoading()
                    }

                    override fun OnSuccess(resp: BaseResp?) {
                        // Only text that reads as "true", ignoring case, counts as a pass; with
                        // null data there is no toast, but loading is still dismissed.
                        resp?.data?.apply {
                            if (this.toBoolean()) {
                                // The country is read again when the answer arrives, so it follows
                                // the field's value at that moment.
                                onVerify?.onVerify(phone, code, requireView().findViewById<TextView>(R.id.tvCountry).text.toString().replace("+", ""))
                            } else {
                                ToastUtils.showResToast(R.string.errorCode)
                            }
                        }
                        dismissLoading()
                    }
                }, "",
                Param("countryType", requireView().findViewById<TextView>(R.id.tvCountry).text.toString().replace("+", "")),
                Param("phone", phone),
                Param("code", code),
                Param("client", "register")//注册
            )
    }

    /**
     * 调发送验证码接口
     * @param phone String
     * @param token String 滑块验证返回的 captchaVerification
     */
    private fun sendCode(
        phone: String, token: String
    ) {
        this.phone = phone
        showLoading(TAG)
        OkHttpUtil.getInstance().requestAsyncGet(ImageCodeApi().SEND_PHONE_CODE, TAG,
            object : NetCallBack {
                override fun OnFailed(e: String?, code: Int) {
                    // Send failures appear in a dialog, while verify failures appear as toasts.
                    showDlg("$e")
                    dismissLoading()
                }

                override fun OnSuccess(resp: BaseResp?) {
                    ToastUtils.showResToast(R.string.sendSuccess)
                    dismissLoading()
                    // Two minutes is 2 × 60 × 1000 = 120,000 ms after the moment of success.
                    totalTime = (System.currentTimeMillis() + 2 * 60 * 1000)
                    countdownHandler.sendEmptyMessage(1)
                }
            }, "",
            Param("countryType", requireView().findViewById<TextView>(R.id.tvCountry).text.toString().replace("+", "")),
            Param("phone", phone),
            Param("client", "register"),
            Param("captchaVerification", token)
        )
    }

    /**
     * 显示登录声明
     */
    private fun showPop() {
        val dlg = AgreementDialog.newInstance(false)
        dlg.setCanceledOnTouchOutside(false)
        dlg.setOnMessageDialogListener(object : AgreementDialog.OnMessageDialogListener {
            override fun onClick(view: View, value: Int) {
                isShowing = false
                dlg.dismiss()
                when (value) {
                    // Only value 1 counts as accepting; any other button just closes the dialog
                    // and leaves isAgree false.
                    1 -> {
                        // The version name is stored, so acceptance carries across restarts until
                        // the version name changes.
                        PrefsCache.getInstance().putString("agree", DeviceUtils.getVersionName(mContext))
                        isAgree = true
                    }
                }
            }
        })
        dlg.show(childFragmentManager, TAG)
        // Set after show, so a click on the login link while the dialog is open passes the check
        // in init.
        isShowing = true
    }

    /**
     * 弹出滑块验证
     */
    private fun showPopSlider() {
        // Each popup gets a fresh budget of ten attempts.
        mistakeNum = 0
        val mPersonalView: View = layoutInflater.inflate(R.layout.pop_slider_layout, null)
        val ivClose: ImageView = mPersonalView.findViewById(R.id.ivPopClose)
        val sliderView = mPersonalView.findViewById<VerifySlider>(R.id.cvSlider)
        val pop = PopupWindow(mPersonalView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        val dw = resources.getDrawable(android.R.drawable.screen_background_dark_transparent)
        sliderView.setOnSliderEnd(object : VerifySlider.SliderEndCallback {
            override fun onFaile(err: String?) {
                if (mistakeNum == 9) {
                    showToast(getString(R.string.maxVerifyNum))
                    pop.dismiss()
                } else mistakeNum++
            }

            override fun onSuccess(response: String?) {
                // The slider reply is parsed as JSON; a missing captchaVerification key gives an
                // empty token through optString.
                sendCode(phone, JSONObject(response).optString("captchaVerification"))
                pop.dismiss()
            }
        })
        ivClose.setOnClickListener {
            pop.dismiss()
        }

        pop.setBackgroundDrawable(dw)
        // The popup is focusable and closes on outside touches, and the close icon dismisses it
        // too.
        pop.isOutsideTouchable = true
        pop.isFocusable = true
        pop.showAtLocation(mainView, Gravity.CENTER, 0, 0)
    }

    /**
     * 展示dialog
     */
    private fun showDlg(msg: String) {
        val dialog = MessageDialog.createWithShow(false, getString(R.string.msg_title), msg)
        dialog.setOnMessageDialogListener(object : MessageDialog.ButtonClickListener {
            override fun onClick(view: View, value: Int) {
                dialog.dismiss()
            }
        })
        dialog.show(childFragmentManager, TAG)
    }

    /********** 对外暴露setter ***********/
    fun setListener(listerner: LoginRegBoxActivity.ClickListener) {
        this.onClickCallBack = listerner
    }

    /**
     * Safe to call before the view exists; the value is kept in phone and applied by init.
     */
    fun setPhone(phone: String) {
        this.phone = phone
        view?.findViewById<EditText>(R.id.edt_phone)?.setText(phone)
    }

    /**
     * A separate overload from the click setter; it receives the phone, code and country after the
     * server confirms the code.
     */
    fun setListener(onVerify: VerifyListener) {
        this.onVerify = onVerify
    }

    /********* 回调声明 *********/


    interface VerifyListener {
        /**
         * The country argument is the selected code with its plus sign removed.
         */
        fun onVerify(phone: String, code: String, country: String)
    }

    override fun onDestroyView() {
        // Stops the countdown before the view goes away, since each tick looks up the resend
        // button.
        countdownHandler.removeMessages(1)
        super.onDestroyView()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clears any tick left over when the fragment itself is destroyed.
        countdownHandler.removeMessages(1)
    }
}
