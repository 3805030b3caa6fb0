package com.norroza.online.edu.view.activity.help

import android.os.Bundle
import android.widget.TextView

import com.norroza.online.edu.R
import com.norroza.online.edu.base.MyApplication
import com.norroza.online.edu.view.UIActivity
import com.norroza.online.edu.view.activity.HomeActivity
import com.norroza.online.edu.widget.CustomTitleBar

import org.json.JSONObject

import unnamed.DeviceUtils
import unnamed.CommandCipher
import unnamed.AppConfig
import unnamed.DateUtils

/**
 * 用户帮助信息
 */
class UserHelpInfoActivity : UIActivity() {


    /**
     * Missing or badly encoded input only produces a toast, and the info text and buttons stay
     * without listeners.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_user_help_info)
        findViewById<CustomTitleBar>(R.id.cvTitle).setTitleWithBack("Help", this)

        val intent = intent
        val bundle = intent.extras
        if (bundle != null) {
            try {
                // A missing "code" extra reads as an empty string, not null. The OPERATION marker
                // is stripped before decoding.
                val jCode = bundle.getString("code", "")
                val jInfo = jCode.replace(AppConfig.OPERATION, "")
                // the code arrives shifted; decode it with a time-based offset
                val info = CommandCipher().unshiftChars(jInfo, DateUtils.nowSeconds() + 30)
                findViewById<TextView>(R.id.tvInfo).text = info
                findViewById<TextView>(R.id.tvInfo).setOnClickListener {
                    DeviceUtils.copyToClipboard(this@UserHelpInfoActivity, info)
                }

                findViewById<TextView>(R.id.btnLogin).setOnClickListener {
                    // The decoded text must be a JSON object. A missing "token" key yields an
                    // empty string.
                    val jTotal = JSONObject(info)
                    MyApplication.getInstance()?.setTempToken(jTotal.optString("token"))
                    MyApplication.getInstance()?.removeNow()
                    startActivitys(HomeActivity::class.java)
                    finish()
                }
            } catch (e: Exception) {
                e.printStackTrace()
                showToast("非法操作")
            }
        }

    }

}
