/*
 * Registration screen that collects account, real name, two passwords, phone and SMS code and
 * hands them to RegPresenter, which reports back through the RegContract.RegView methods. The
 * agreement checkbox controls the register button in two ways: it enables or disables the button,
 * and the click handler checks the box again. A successful code request arrives as sendedSMS. That
 * call starts a 60-second countdown on a main-looper Handler, which re-posts itself every second
 * and re-enables the resend button when the count reaches zero. showRoleMsg returns a finish
 * action to the caller through setResultOk, while toSetData moves on to CompleteDataActivity with
 * the current role.
 */
package com.norroza.online.edu.view.activity

import android.annotation.SuppressLint
import android.os.Bundle
import android.os.Looper
import android.os.Message
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import com.norroza.online.edu.R
import com.norroza.online.edu.base.CustomClickListener
import com.norroza.online.edu.base.MyApplication
import com.norroza.online.edu.presenter.RegPresenter
import com.norroza.online.edu.view.UIActivity
import com.norroza.online.edu.widget.CustomTitleBar
import com.norroza.online.edu.widget.MessageDialog
import unnamed.AppConfig
import unnamed.RegContract
import unnamed.PhoneValidator
import unnamed.ToastUtils

/**
 * 注册
 */
class RegActivity : UIActivity(), RegContract.RegView {

    /**
     * Created in onCreate. setPresenter can replace it and also registers it through subPresenter.
     * Every call uses ?., so nothing happens while it is null.
     */
    private var regPresenter: RegPresenter? = null
    /**
     * Seconds left before another code may be requested, where 0 means idle. The resend click only
     * requests a code when this is 0, and the Handler counts it down.
     */
    private var totalTime = 0 //重新发送计时器

    private val tag = this.javaClass.name

    //注册身份
    private var role = 2

    /**
     * Starts the countdown at 60 and posts the first tick after one second. Ticks show 59 down to
     * 0, and one more tick (about 61 seconds in) restores the label and re-enables the button.
     */
    override fun sendedSMS() {
        findViewById<Button>(R.id.btn_resend).isEnabled = false
        totalTime = 60
        handler.sendEmptyMessageDelayed(1, 1000)
    }

    override fun toBack() {
        onBackPressed()
    }

    override fun showRoleMsg() {
        // The listener ignores which button was pressed: any press dismisses the dialog and
        // returns an actionFinish result. Cancelling is disabled, so the user must press a button.
        val msg = MessageDialog.createWithTitle("提示", "请确认您的信息是否正确？")
        msg.setAllowCancel(false)
        msg.setOnMessageDialogListener(object : MessageDialog.ButtonClickListener {
            override fun onClick(view: View, id: Int) {
                msg.dismiss()
                val b = Bundle()
                b.putString(AppConfig.actionKey, AppConfig.actionFinish)
                setResultOk(b)
            }
        })
        msg.show(supportFragmentManager, tag)
    }

    override fun toSetData() {
        val b = Bundle()
        // Forwards the current role to the next screen under the key "role".
        b.putInt("role", role)
        startActivity(CompleteDataActivity().javaClass, b)
    }

    override fun onSuccess(code: Int, resp: String) {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_reg)
        setStatusBar(false, true)
        // The right title text "帮助" opens HelpActivity with type 1, and the left image acts as
        // back.
        findViewById<CustomTitleBar>(R.id.cv_title).apply {
            this.setTextForView("", getString(R.string.reg), "帮助")
            this.setOnClick(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    when (v!!.id) {
                        R.id.titlebar_txt_right -> {
                            val b = Bundle()
                            b.putInt("type", 1)
                            startActivity(HelpActivity().javaClass, b)
                        }
                        R.id.titlebar_img_left -> onBackPressed()
                    }
                }
            })
        }
        findViewById<Button>(R.id.btn_reg).setOnClickListener(clickListener)
        findViewById<TextView>(R.id.tvAgree).setOnClickListener(clickListener)
        findViewById<Button>(R.id.btn_resend).setOnClickListener(clickListener)

        // The initial enabled state mirrors the checkbox, and the listener below keeps the two in
        // step afterwards.
        findViewById<Button>(R.id.btn_reg).isEnabled = findViewById<CheckBox>(R.id.ckAgree).isChecked
        findViewById<CheckBox>(R.id.ckAgree).setOnCheckedChangeListener { _, isChecked ->
            findViewById<Button>(R.id.btn_reg).isEnabled = isChecked
        }
        // Replaces the field default of 2 with the application's role, or 1 when that expression
        // yields null.
        role = MyApplication.getInstance()?.role ?: 1
        regPresenter = RegPresenter(this)
    }

    override fun setPresenter(presenter: RegPresenter) {
        regPresenter = presenter
        subPresenter(presenter)
    }

    override fun showProgress(isShow: Boolean) {
        if (isShow) showLoading(tag) else dismissLoading()
    }

    override fun onError(code: Int, err: String) {}

    /**
     * Shared by the register, agreement and resend views. CustomClickListener routes their clicks
     * to onNoDoubleClick.
     */
    private val clickListener: CustomClickListener = object : CustomClickListener() {
        override fun onNoDoubleClick(v: View) {
            when (v.id) {
                // The agreement text opens HelpActivity with type 2, while the help entries use
                // type 1.
                R.id.tvAgree -> {
                    val b = Bundle()
                    b.putInt("type", 2)
                    startActivity(HelpActivity().javaClass, b)
                }
                R.id.tv_desc -> {
                    val b = Bundle()
                    b.putInt("type", 1)
                    startActivity(HelpActivity().javaClass, b)
                }
                R.id.btn_reg -> {//注册
                    //同意所用协议
                    if (!findViewById<CheckBox>(R.id.ckAgree).isChecked) {
                        ToastUtils.showToast("请先阅读并同意用户协议")
                        return
                    }
                    // account stays a trimmed CharSequence, while every other field is converted
                    // to a String.
                    val account = findViewById<EditText>(R.id.edtUid).text.trim()
                    val pwd = findViewById<EditText>(R.id.edtPwd).text.toString().trim()
                    val pwd2 = findViewById<EditText>(R.id.edtPwd2).text.toString().trim()
                    val vCode = findViewById<EditText>(R.id.edt_code).text.toString().trim()
                    val realName = findViewById<EditText>(R.id.edt_name).text.toString().trim()
                    val phone = findViewById<EditText>(R.id.edtPhone).text.toString().trim()
                    // No field checks happen here. Every value goes to doReg, with role sent as
                    // text such as "1".
                    regPresenter?.doReg(account, realName, pwd, pwd2, vCode, phone, role.toString())
                }
                R.id.btn_resend -> {//重新获取验证码
                    val phone = findViewById<EditText>(R.id.edtPhone)
                    // The phone must pass PhoneValidator. A valid phone with totalTime above 0
                    // does nothing, so a running countdown blocks repeat requests.
                    if(PhoneValidator.isValidPhone(phone.text.toString())){
                        if (totalTime == 0) {
                            regPresenter?.getPhoneCode(findViewById<EditText>(R.id.edtPhone).text.toString())
                        }
                    }else{
                        ToastUtils.showToast("请输入11有效的手机号")
                    }
                }
            }
        }
    }

    /**
     * Countdown tick: while totalTime is above 0, it decrements the count, shows it on the button
     * and schedules the next tick one second later. At 0 it restores the label and enables the
     * button, which ends the chain.
     */
    @SuppressLint("HandlerLeak")
    private val handler = object : android.os.Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            if (totalTime > 0) {
                totalTime--
                findViewById<Button>(R.id.btn_resend).text = "${totalTime}秒后重新发送"
                sendEmptyMessageDelayed(1, 1000)
            } else {
                findViewById<Button>(R.id.btn_resend).text = "重新发送"
                findViewById<Button>(R.id.btn_resend).isEnabled = true
            }
        }
    }
}
