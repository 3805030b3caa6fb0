package com.norroza.online.edu.view.activity

import android.os.Bundle
import android.widget.Button
import android.widget.EditText

import com.norroza.online.edu.R
import com.norroza.online.edu.api.Api
import com.norroza.online.edu.http.BaseResp
import com.norroza.online.edu.http.NetCallBack
import com.norroza.online.edu.http.OkHttpUtil
import com.norroza.online.edu.http.Param
import com.norroza.online.edu.view.UIActivity
import com.norroza.online.edu.widget.CustomTitleBar

import unnamed.PhoneValidator
import unnamed.ToastUtils

/**
 * 普通用户注册(第一步): enter the phone number and request the SMS code (send-sms). On success
 * NormalReg2Activity takes over with the "phone" extra to check the code and log in.
 */
class NormalRegActivity : UIActivity() {

    private val TAG = this.javaClass.name

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_normal_reg)
        setStatusBar(false, true)
        init()
    }

    private fun init() {
        findViewById<CustomTitleBar>(R.id.cvTitle).setTitleWithBack(getString(R.string.reg), this)
        findViewById<Button>(R.id.btnNext).setOnClickListener {
            val phone = findViewById<EditText>(R.id.edtPhone).text.toString().trim()
            if (PhoneValidator.isValidPhone(phone)) {
                sendCode(phone)
            } else {
                ToastUtils.showResToast(R.string.phoneErr)
            }
        }
    }

    private fun sendCode(phone: String) {
        showLoading(TAG)
        OkHttpUtil.getInstance().requestAsyncGet(Api().REG_SMS, TAG, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                dismissLoading()
                val bundle = Bundle()
                bundle.putString("phone", phone)
                startActivity(NormalReg2Activity().javaClass, bundle)
            }

            override fun OnFailed(error: String?, code: Int) {
                dismissLoading()
                ToastUtils.showToast(error)
            }
        }, "", Param("phone", phone))
    }
}
