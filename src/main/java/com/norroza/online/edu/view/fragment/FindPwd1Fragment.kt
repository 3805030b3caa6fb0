/*
 * Runs the password-recovery phone check. The user picks a country code, enters a phone number and
 * passes a slider check, whose token is sent with a request for an SMS code. A 6-digit code is
 * then checked by the server, and a true result hands the phone, the code and the country (without
 * "+") to the VerifyListener. A main-looper handler counts down a 120-second resend cooldown from
 * the totalTime deadline, and onStart resumes it when the fragment comes back. The host wires both
 * listeners through the overloaded setListener.
 */
package com.norroza.online.edu.view.fragment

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
import com.norroza.online.edu.widget.MessageDialog
import com.norroza.online.edu.widget.VerifySlider
import org.json.JSONObject
import unnamed.AppConfig
import unnamed.PhoneValidator
import unnamed.TextStyleUtils
import unnamed.ToastUtils
import unnamed.txtRes

/**
 * 找回密码 - 手机号验证
 */
class FindPwd1Fragment : UIFragment() {
    private val TAG = javaClass.name
    /**
     * Last number accepted by submit or resend, or given by setPhone; init writes it back into the
     * phone field on every onStart.
     */
    private var phone = ""
    private var onVerify: VerifyListener? = null
    private var mainView: View? = null
    /**
     * Cooldown deadline in epoch milliseconds; 0 means no cooldown has started.
     */
    private var totalTime = 0L
    /**
     * Slider failures in the current popup; showPopSlider resets it to 0.
     */
    private var mistakeNum = 0
    private var onClickCallBack: LoginRegBoxActivity.ClickListener? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        mainView = inflater.inflate(R.layout.fragment_find_pwd1, container, false)
        return mainView
    }

    override fun onStart() {
        super.onStart()
        init()
        // Resumes the tick if the deadline is still ahead, e.g. after returning from the
        // background; removing queued messages first keeps two tick chains from running at once.
        if (totalTime >= System.currentTimeMillis()) {
            countdownHandler.removeMessages(1)
            countdownHandler.sendEmptyMessage(1)
        }
    }

    /**
     * Runs on every onStart, so click listeners are reassigned, the country label goes back to the
     * first list entry and the phone field is overwritten with the stored phone.
     */
    private fun init() {

        //国家
        requireView().findViewById<TextView>(R.id.tvCountry)
            ?.setText(AppConfig.countryCodeList.split(",").first())
        requireView().findViewById<TextView>(R.id.tvCountry)?.setOnClickListener { showCountry() }
        //确认
        requireView().findViewById<Button>(R.id.btn_submit).setOnClickListener {
            val country =
                requireView().findViewById<TextView>(R.id.tvCountry).text
            val phone =
                requireView().findViewById<EditText>(R.id.edt_phone).text.toString().trim()
            // Validation uses the country text currently shown together with the trimmed number.
            if (!PhoneValidator.isValidPhone(country, phone)) {
                ToastUtils.showResToast(R.string.phoneErr)
                return@setOnClickListener
            }
            val code =
                requireView().findViewById<EditText>(R.id.edtCode).text.toString().trim()
            // Only the length is checked here; the server judges the digits.
            if (code.length != 6) {
                ToastUtils.showResToast(R.string.codeErr)
                return@setOnClickListener
            }
            // Stored only after both checks pass, so verify and its callback use this number.
            this.phone =
                requireView().findViewById<EditText>(R.id.edt_phone).text.toString().trim()
            verify(code)
        }

        //重新发送
        requireView().findViewById<Button>(R.id.btn_resend).setOnClickListener {
            val country =
                requireView().findViewById<TextView>(R.id.tvCountry).text
            val phone =
                requireView().findViewById<EditText>(R.id.edt_phone).text.toString().trim()
            if (!PhoneValidator.isValidPhone(country, phone)) {
                ToastUtils.showResToast(R.string.phoneErr)
                return@setOnClickListener
            }
            // Resend does not look at the code field; the slider popup gates the actual send.
            this.phone =
                requireView().findViewById<EditText>(R.id.edt_phone).text.toString().trim()
            showPopSlider()
        }

        requireView().findViewById<EditText>(R.id.edt_phone).setText(phone)

        requireView().findViewById<TextView>(R.id.tv_reg)?.text =
            TextStyleUtils.colorText(getString(R.string.hadAccount), getString(R.string.loginNow), AppConfig.colorGreen)
        //直接登录
        requireView().findViewById<TextView>(R.id.tv_reg)?.setOnClickListener {
            // This phone is the stored property, not the field's current text.
            val data = Bundle().apply {
                putString("phone", phone)
            }
            onClickCallBack?.onClick(LoginRegBoxActivity.ClickType.REG, data)
        }
    }

    private fun showCountry() {
        // Each comma-separated entry becomes one menu item, in list order.
        val areas =  AppConfig.countryCodeList.split(",")
        val area = arrayListOf<BaseData>()
        areas.forEach {
            BaseData().apply {
                name = it
            }.also {
                area.add(it)
            }
        }
        PopListUtils.showSingleMenuPop(mContext!!,
            "",
            area,
            object : PopListUtils.SingleChoiceListener {
                override fun onResult(pos: Int, pop: PopupWindow) {
                    requireView().findViewById<TextView>(R.id.tvCountry)
                        .apply { text = area[pos].name }
                    requireView().findViewById<EditText>(R.id.edt_phone)
                        .apply { filters = arrayOf(InputFilter.LengthFilter(if (pos == 0) 11 else 13)) }
                    pop.dismiss()
                }
            }).apply {
                this.showAsDropDown(requireView().findViewById<TextView>(R.id.tvCountry), -20, 0)
        }
    }
    /**
     * The only message used is what = 1. Each tick reschedules itself one second later until the
     * deadline passes. For example, 119500 ms remaining shows 119 followed by the doResend text.
     */
    private val countdownHandler = object : Handler(Looper.getMainLooper()) {
        @SuppressLint("SetTextI18n")
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            when (msg.what) {
                1 -> {
                    // Ticks can arrive after the view is gone, and requireView would throw then,
                    // so the tick stops here.
                    if (view == null) return
                    if (totalTime >= System.currentTimeMillis()) {
                        requireView().findViewById<Button>(R.id.btn_resend)?.isEnabled = false
                        requireView().findViewById<Button>(R.id.btn_resend)
                            .text =
                            "${(totalTime - System.currentTimeMillis()) / 1000}${getString(R.string.doResend)}"
                        sendEmptyMessageDelayed(1, 1000)
                    } else {
                        // Past the deadline the button is re-enabled and no further tick is
                        // posted, ending the chain.
                        requireView().findViewById<Button>(R.id.btn_resend)?.isEnabled = true
                        (requireView().findViewById<Button>(R.id.btn_resend)).txtRes(R.string.resend)
                    }
                }
            }
        }
    }

    //发送验证码
    private fun sendCode(phone: String, token: String) {
        // The number that was actually sent becomes the stored phone used later by verify.
        this.phone = phone
        OkHttpUtil.getInstance().requestAsyncGet(ImageCodeApi().SEND_PHONE_CODE,
            TAG,
            object : NetCallBack {
                override fun OnFailed(e: String?, code: Int) {
                    showDlg(e.toString())
                    dismissLoading()
                }

                override fun OnSuccess(resp: BaseResp?) {
                    ToastUtils.showResToast(R.string.sendSuccess)
                    dismissLoading()
                    //设置120s的计时器，时间同步
                    totalTime = System.currentTimeMillis() + 1000 * 60 * 2
                    countdownHandler.sendEmptyMessage(1)
                }
            },
            "",
            Param("phone", phone),
            Param("countryType", requireView().findViewById<TextView>(R.id.tvCountry).text.toString().replace("+", "")),
            Param("client", "forgetpassword"),
            Param("captchaVerification", token)
        )
    }

    private fun verify(code: String) {
        // Both callbacks dismiss this loading indicator, whatever the outcome.
        showLoading(TAG)
        OkHttpUtil.getInstance().requestAsyncGet(ImageCodeApi().CHECK_PHONE_CODE,
            TAG,
            object : NetCallBack {
                override fun OnFailed(e: String?, code: Int) {
                    ToastUtils.showFormattedToast(e)
                    dismissLoading()
                }

                override fun OnSuccess(resp: BaseResp?) {
                    val data = resp?.data
                    // A null data field gives no message at all. Any value toBoolean does not read
                    // as true shows the wrong-code toast.
                    if (data != null) {
                        if (data.toBoolean()) {
                            // Reports the stored phone together with the country read from the
                            // label at response time.
                            onVerify?.onVerify(phone, code, requireView().findViewById<TextView>(R.id.tvCountry).text.toString().replace("+", ""))
                        } else {
                            ToastUtils.showResToast(R.string.errorCode)
                        }
                    }
                    dismissLoading()
                }
            },
            "",
            Param("phone", phone),
            Param("code", code),
            Param("countryType", requireView().findViewById<TextView>(R.id.tvCountry).text.toString().replace("+", "")),
            Param("client", "forgetpassword") )
    }

    private fun showPopSlider() {
        // Each new popup gets a fresh failure budget.
        mistakeNum = 0
        val contentView: View = layoutInflater.inflate(R.layout.pop_slider_layout, null)
        val cvSlider = contentView.findViewById<VerifySlider>(R.id.cvSlider)
        val ivClose = contentView.findViewById<ImageView>(R.id.ivClose)
        val popupWindow =  PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        val dw = resources.getDrawable(android.R.drawable.screen_background_dark_transparent)
        cvSlider.setOnSliderEnd(object : VerifySlider.SliderEndCallback{
            override fun onFaile(err: String?) {
                //滑动验证失败次数达到上限后关闭弹窗
                if (mistakeNum == 9) {
                    showToast(getString(R.string.maxVerifyNum))
                    popupWindow.dismiss()
                }else {
                    mistakeNum++
                }
            }

            override fun onSuccess(response: String?) {
                //从认证中获取token
                //token值
                val phone = requireView().findViewById<EditText>(R.id.edt_phone)?.text.toString()
                // optString yields an empty token if the field is absent.
                val captchaVerification = JSONObject(response).optString("captchaVerification")
                sendCode(phone, captchaVerification)

                // The popup closes right after the send request starts, not after it answers.
                popupWindow.dismiss()
            }

        })
        ivClose.setOnClickListener { popupWindow.dismiss() }

        popupWindow.setBackgroundDrawable(dw)
        // Focusable, outside-touchable and a background drawable together let a touch outside the
        // popup dismiss it.
        popupWindow.isOutsideTouchable = true
        popupWindow.isFocusable = true
        // Full-screen and centred over the fragment's root view.
        popupWindow.showAtLocation(mainView, Gravity.CENTER, 0,0)
    }
    private fun showDlg(msg: String) {
        val dialog = MessageDialog.createWithShow(false, "提示",msg)
        dialog.setOnMessageDialogListener(object : MessageDialog.ButtonClickListener {
            // Any button click simply closes the dialog.
            override fun onClick(view: View?, which: Int) {
                dialog.dismiss()
            }
        })
        dialog.show(childFragmentManager, TAG)
    }

    //验证通过回调
    interface VerifyListener {
        fun onVerify(phone: String, code: String, country: String)
    }

    /**
     * Needs the view to exist, since requireView throws before onCreateView and after the view is
     * destroyed.
     */
    fun setPhone(phone: String) {
        this.phone = phone
        requireView().findViewById<EditText>(R.id.edt_phone).setText(phone)
    }

    fun setListener(onVerify: VerifyListener) {
        this.onVerify = onVerify
    }

    /**
     * Overload for the link to the login screen; the other setListener stores the verification
     * callback.
     */
    fun setListener(listerner: LoginRegBoxActivity.ClickListener) {
        this.onClickCallBack = listerner
    }

    override fun onDestroy() {
        super.onDestroy()
        // 销毁消息
        countdownHandler.removeMessages(1)
    }
}
