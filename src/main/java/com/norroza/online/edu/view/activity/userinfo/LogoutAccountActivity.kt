/*
 * Runs the account deletion screen: the user requests an SMS code, enters it with the password,
 * and submits both to the logout-apply endpoint. A successful code request starts a main-looper
 * countdown that keeps the resend button disabled. A successful submission waits one second and
 * then opens LogoutInfoActivity in result mode, and the tvPoint link opens the same activity in
 * note mode. The tag field labels the network requests and the loading dialog.
 */
package com.norroza.online.edu.view.activity.userinfo

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.norroza.online.edu.R
import com.norroza.online.edu.api.Api
import com.norroza.online.edu.base.MyApplication
import com.norroza.online.edu.http.BaseResp
import com.norroza.online.edu.http.NetCallBack
import com.norroza.online.edu.http.OkHttpUtil
import com.norroza.online.edu.http.Param
import com.norroza.online.edu.view.UIActivity
import com.norroza.online.edu.widget.CustomTitleBar
import org.json.JSONObject
import unnamed.AppConfig
import unnamed.PhoneValidator
import unnamed.PrefsCache
import unnamed.TextStyleUtils
import unnamed.ToastUtils
import unnamed.txtRes

class LogoutAccountActivity : UIActivity() {
    /**
     * Class name, passed as the request tag to every OkHttpUtil call and to showLoading.
     */
    private var tag = javaClass.name
    /**
     * Seconds left on the resend countdown; each successful code request resets it to 60 before
     * the handler starts ticking.
     */
    private var totalTime = 120

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_logout_account)
        init()
    }

    private fun init() {
        findViewById<CustomTitleBar>(R.id.cvTitle).setTitleWithBack(resources.getString(R.string.applyLogout), this)
        // Flips the eye icon's selected state; selected shows the password as plain text, and
        // unselected masks it again.
        findViewById<ImageView>(R.id.ckPwd).setOnClickListener {
            findViewById<ImageView>(R.id.ckPwd).setSelected(!findViewById<ImageView>(R.id.ckPwd).isSelected())
            if (findViewById<ImageView>(R.id.ckPwd).isSelected()) {
                findViewById<EditText>(R.id.edt_pwd).transformationMethod =
                    HideReturnsTransformationMethod.getInstance()
            } else {
                findViewById<EditText>(R.id.edt_pwd).transformationMethod =
                    PasswordTransformationMethod.getInstance()
            }
        }
        findViewById<TextView>(R.id.tvPoint).setText(
            TextStyleUtils.colorText(
                resources.getString(R.string.logoutEnter), "《" + getString(
                    R.string.importantNote
                ) + "》", AppConfig.colorBlue
            )
        )
        // Type 0 makes LogoutInfoActivity show its note panel rather than the logout result.
        findViewById<TextView>(R.id.tvPoint).setOnClickListener {
            val bundle = Bundle()
            bundle.putInt("type", 0)
            startActivity(
                LogoutInfoActivity().javaClass, bundle
            )
        }
        findViewById<Button>(R.id.btn_resend).setOnClickListener { sendNewCode() }
        findViewById<Button>(R.id.btn_commit).setOnClickListener { checkNew() }
    }

    private fun check() {
        val code = findViewById<EditText>(R.id.edt_code).text.toString().trim()
        val pwd = findViewById<EditText>(R.id.edt_pwd).text.toString().trim()
        if (code.length < 6) {
            ToastUtils.showResToast(R.string.hint_code)
        } else if (!PhoneValidator.isValidPassword(pwd)) {
            ToastUtils.showResToast(R.string.pwdVerify)
        } else if (pwd == PrefsCache.getInstance().getUser().password) {
            showLoading(tag)
            doLogout(code, pwd)
        } else {
            ToastUtils.showResToast(R.string.密码错误)
        }
    }

    /**
     * Validation runs before any network call: a code shorter than 6 characters (for example
     * 12345) or a password failing isValidPassword only shows a toast. Otherwise it shows the
     * loading dialog and posts a JSON body with password and smsCode, sent with the app token.
     */
    private fun checkNew() {
        val code = findViewById<EditText>(R.id.edt_code).text.toString().trim()
        val pwd = findViewById<EditText>(R.id.edt_pwd).text.toString().trim()
        if (code.length < 6) {
            ToastUtils.showResToast(R.string.hint_code)
        } else if (!PhoneValidator.isValidPassword(pwd)) {
            ToastUtils.showResToast(R.string.pwdVerify)
        } else {
            showLoading(tag)
            val param = JSONObject()
            param.put("password", pwd)
            param.put("smsCode", code)
            OkHttpUtil.getInstance()
                .requestPostJson(Api().Logout_APPLY, tag, object : NetCallBack {
                    // The loading dialog stays up here; doLogout dismisses it after its delay.
                    override fun OnSuccess(resp: BaseResp?) {
                        doLogout("", "")
                    }

                    // Closing the loading dialog leaves the form usable for another attempt, and
                    // the error text goes to showFormattedToast.
                    override fun OnFailed(e: String?, code: Int) {
                        dismissLoading()
                        ToastUtils.showFormattedToast(e)
                    }
                }, MyApplication.getInstance()?.token, param.toString())
        }
    }

    private fun sendCode(phone: String) {
        OkHttpUtil.getInstance().requestAsyncGet(
            Api().Logout_SMS,
            tag,
            object : NetCallBack {
                override fun OnSuccess(resp: BaseResp?) {
                    totalTime = 60
                    handler.sendEmptyMessage(1)
                }

                override fun OnFailed(e: String?, code: Int) {
                    ToastUtils.showFormattedToast(e)
                }
            },
            "",
            Param("phone", phone)
        )
    }

    /**
     * Posts an empty body with the app token; on success the countdown restarts from 60 through
     * message 1.
     */
    private fun sendNewCode() {
        OkHttpUtil.getInstance().requestPostJson(
            Api().Logout_SMS,
            tag,
            object : NetCallBack {
                override fun OnSuccess(resp: BaseResp?) {
                    totalTime = 60
                    handler.sendEmptyMessage(1)
                }

                override fun OnFailed(e: String?, code: Int) {
                    ToastUtils.showFormattedToast(e)
                }
            },
            MyApplication.getInstance()?.token,
            ""
        )
    }

    /**
     * Waits 1000 ms on a Handler bound to the calling thread's looper, then hides the loading
     * dialog and opens LogoutInfoActivity with type 1, whose result mode clears the stored account
     * data.
     */
    private fun doLogout(code: String, pwd: String) {
        //注销成功跳转
        Handler().postDelayed({
            dismissLoading()
            val bundle = Bundle()
            bundle.putInt("type", 1)
            startActivity(
                LogoutInfoActivity().javaClass, bundle
            )
        }, 1000)
    }

    /**
     * Message 1 drives the countdown: each tick decrements totalTime, shows it before the resend
     * label, keeps the button disabled and queues the next tick after 1000 ms. Starting from 60,
     * the button first shows 59 and reaches 0 after 60 ticks, and the following tick re-enables it
     * with the resend text.
     */
    private val handler: Handler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            if (msg.what == 1) {
                //倒数计时
                if (totalTime > 0) {
                    totalTime--
                    findViewById<Button>(R.id.btn_resend).setText(totalTime.toString() + getString(R.string.doResend))
                    findViewById<Button>(R.id.btn_resend).setEnabled(false)
                    sendEmptyMessageDelayed(1, 1000)
                } else {
                    findViewById<Button>(R.id.btn_resend).setEnabled(true)
                    findViewById<Button>(R.id.btn_resend).txtRes(R.string.resend)
                }
            }
        }
    }
}
