/*
 * Collects a new password twice, checks it locally and submits it with the phone, country and code
 * stored earlier to reset the account password. The caller must pass phone, country and code
 * through sendCode before the user presses commit, because check reads the stored fields and
 * doModify sends them as request parameters. Click handlers are wired in onStart, so the eye
 * toggles and the commit button work again after each restart of the fragment. On success a toast
 * is shown and the host activity goes back.
 */
package com.norroza.online.edu.view.fragment

import android.os.Bundle
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import com.norroza.online.edu.R
import com.norroza.online.edu.api.Api
import com.norroza.online.edu.http.BaseResp
import com.norroza.online.edu.http.NetCallBack
import com.norroza.online.edu.http.OkHttpUtil
import com.norroza.online.edu.http.Param
import com.norroza.online.edu.view.UIFragment
import unnamed.PhoneValidator
import unnamed.ToastUtils

class FindPwd2Fragment : UIFragment() {
    private val TAG = this::class.java.name
    private var onVerify: OnVerifyListener? = null
    /**
     * Empty until sendCode runs; sent as the username parameter.
     */
    private var phone: String = ""
    private var code: String = ""
    private var country: String = ""

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_reg_pwd2, container, false)
    }

    override fun onStart() {
        super.onStart()
        init()
    }

    /**
     * Runs on every start. setOnClickListener replaces the previous handler, so repeated starts
     * leave one listener per view.
     */
    private fun init() {
        requireView().findViewById<Button>(R.id.btn_commit).setOnClickListener {
            check()
        }
        requireView().findViewById<ImageView>(R.id.ckPwd1).setOnClickListener {
            requireView().findViewById<ImageView>(R.id.ckPwd1).let {
                // The selected state doubles as the show/hide flag: selected shows the password as
                // plain text, and unselected masks it again.
                it.isSelected = !it.isSelected
                if (it.isSelected) {
                    requireView().findViewById<EditText>(R.id.edtPwd1).transformationMethod =
                        HideReturnsTransformationMethod.getInstance()
                } else {
                    requireView().findViewById<EditText>(R.id.edtPwd1).transformationMethod =
                        PasswordTransformationMethod.getInstance()
                }
            }
        }
        requireView().findViewById<ImageView>(R.id.ckPwd2).setOnClickListener {
            requireView().findViewById<ImageView>(R.id.ckPwd2).let {
                it.isSelected = !it.isSelected
                if (it.isSelected) {
                    requireView().findViewById<EditText>(R.id.edtPwd2).transformationMethod =
                        HideReturnsTransformationMethod.getInstance()
                } else {
                    requireView().findViewById<EditText>(R.id.edtPwd2).transformationMethod =
                        PasswordTransformationMethod.getInstance()
                }
            }
        }
    }

    private fun check() {
        // Both fields are trimmed, so surrounding spaces neither count toward emptiness nor break
        // the match check.
        val pwd1 = requireView().findViewById<EditText>(R.id.edtPwd1).text.toString().trim()
        val pwd2 = requireView().findViewById<EditText>(R.id.edtPwd2).text.toString().trim()
        // Checks run in order and only the first failing one shows a toast: empty field, then
        // mismatch, then the PhoneValidator format rule. For example, "abc" and "abd" report the
        // mismatch before the format is checked.
        when {
            pwd2.isEmpty() || pwd1.isEmpty() -> ToastUtils.showResToast(R.string.passwordNotNull)
            pwd2 != pwd1 -> ToastUtils.showResToast(R.string.confirmNotSame)
            !PhoneValidator.isValidPassword(pwd1) -> ToastUtils.showResToast(R.string.pwdVerify)
            else -> {
                doModify(code, pwd1)
            }
        }
    }

    /**
     * Only stores the values for later; no request is made here.
     */
    fun sendCode(code: String, phone: String, country: String) {
        this.phone = phone
        this.country = country
        this.code = code
    }

    private fun doModify(code: String, pwd: String) {
        showLoading(TAG)
        // Sends a GET to MODIFY_PASSWORD tagged with TAG. The loading indicator is closed on both
        // failure and success.
        OkHttpUtil.getInstance().requestAsyncGet(
            Api().MODIFY_PASSWORD, TAG,
            object : NetCallBack {
                override fun OnFailed(e: String?, code: Int) {
                    // Shows the message text passed by the callback; the numeric code is not used.
                    ToastUtils.showToast(e)
                    dismissLoading()
                }

                override fun OnSuccess(resp: BaseResp?) {
                    dismissLoading()
                    ToastUtils.showResToast(R.string.passwordModifySuccess)
                    // Leaves the screen only after the server reported success.
                    activity?.onBackPressed()
                }
            },
            "",
            Param("username", phone),
            Param("password", pwd),
            Param("countryType", country),
            Param("code", code)
        )
    }

    fun setListener(onVerify: OnVerifyListener) {
        this.onVerify = onVerify
    }

    interface OnVerifyListener {
        fun onVerify(phone: String)
    }
}
