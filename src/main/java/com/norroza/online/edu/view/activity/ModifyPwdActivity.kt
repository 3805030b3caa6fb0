/*
 * Lets the user change their password from three text fields. The old password and the new
 * password, typed twice, are trimmed and checked for blanks and for a match. They are then sent as
 * a JSON body in an authenticated PUT. On success the screen waits one second, shows a re-login
 * message, closes and clears the login. The window is flagged secure, and a toggle shows or hides
 * both new-password fields together.
 */
package com.norroza.online.edu.view.activity

import android.os.Bundle
import android.os.Handler
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.WindowManager
import com.norroza.online.edu.R
import com.norroza.online.edu.api.Api
import com.norroza.online.edu.base.MyApplication
import com.norroza.online.edu.http.BaseResp
import com.norroza.online.edu.http.NetCallBack
import com.norroza.online.edu.http.OkHttpUtil
import com.norroza.online.edu.view.UIActivity
import kotlinx.android.synthetic.main.activity_modify_pwd.*
import org.json.JSONObject
import unnamed.ToastUtils

class ModifyPwdActivity : UIActivity() {
    private val TAG = javaClass.name

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // FLAG_SECURE keeps the window's content out of screenshots and non-secure displays, so
        // typed passwords are not captured that way.
        window.addFlags(WindowManager.LayoutParams.FLAG_SECURE)
        setContentView(R.layout.activity_modify_pwd)
        init()
    }

    private fun init() {
        cv_title.setTitleWithBack(resources.getText(R.string.modify_pwd), this)
        ckPwd.setOnClickListener {
            // The selected state is the toggle: selected shows both new-password fields as plain
            // text, and unselected masks them again. The old-password field is not touched here.
            ckPwd.isSelected = !ckPwd.isSelected
            if (ckPwd.isSelected) {
                edt_pwd2.transformationMethod = HideReturnsTransformationMethod.getInstance()
                edt_pwd.transformationMethod = HideReturnsTransformationMethod.getInstance()
            } else {
                edt_pwd2.transformationMethod = PasswordTransformationMethod.getInstance()
                edt_pwd.transformationMethod = PasswordTransformationMethod.getInstance()
            }
        }
        btn_commit.setOnClickListener {
            confirm()
        }
    }

    private fun confirm() {
        // Trimming drops leading and trailing spaces, so a password of only spaces counts as empty
        // and is rejected below.
        val pwd = edt_pwd.text.toString().trim()
        val pwd2 = edt_pwd2.text.toString().trim()
        val pwdOld = edt_pwd_old.text.toString().trim()
        if (pwd.isEmpty() || pwd2.isEmpty() || pwdOld.isEmpty()) {
            ToastUtils.showResToast(R.string.passwordNotNull)
            return
        }
        // The comparison happens after trimming, so "abc " and "abc" count as the same password.
        if (pwd != pwd2) {
            ToastUtils.showResToast(R.string.newPasswordNotSame)
            return
        }
        // pwd2 equals pwd at this point, so sending either gives the same request.
        modify(pwdOld, pwd2)
    }

    private fun modify(pwdOld: CharSequence, pwd2: CharSequence) {
        val json = JSONObject()
        json.put("oldPassword", pwdOld)
        json.put("password", pwd2)

        val url = Api().UPDATE_PASSWORD
        OkHttpUtil.getInstance().putJson(url, TAG, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                // The no-argument Handler binds to the Looper of the thread running OnSuccess,
                // which must therefore have one. The 1000 ms delay runs before the toast, finish
                // and login clearing.
                Handler().postDelayed({
                    ToastUtils.showResToast(R.string.modifyPasswordReLogin)
                    this@ModifyPwdActivity.finish()
                    // Login state is cleared only after this screen has been asked to finish.
                    MyApplication.getInstance()?.clearLogin()
                }, 1000)
            }

            override fun OnFailed(e: String?, code: Int) {
                // On failure the fields keep their input, so the user can retry after reading the
                // message.
                ToastUtils.showFormattedToast(e)
            }

        }, getToken(), json.toString())
    }

}
