/*
 * Confirms or rejects a scanned login request identified by the "code" extra. The confirm button's
 * label decides what all three controls do. While the label contains the confirm string, confirm
 * posts state 1 and cancel or back post state 2 to POST_SCAN_LOGIN. After notifyUI relabels it for
 * an expired code, confirm reopens ScanQRCodeActivity and the other two just finish. A successful
 * request finishes the screen. Failure code 1001 keeps it open in rescan mode, and any other
 * failure finishes it.
 */
package com.norroza.online.edu.view.activity

import android.os.Bundle
import android.widget.Button
import android.widget.TextView
import com.norroza.online.edu.R
import com.norroza.online.edu.api.Api
import com.norroza.online.edu.http.BaseResp
import com.norroza.online.edu.http.NetCallBack
import com.norroza.online.edu.http.OkHttpUtil
import com.norroza.online.edu.view.UIActivity
import com.norroza.online.edu.widget.CustomTitleBar
import org.json.JSONObject
import unnamed.ToastUtils
import unnamed.txtRes

/**
 * 扫码登录授权
 */
class ScanLoginActivity : UIActivity() {

    private var tag: String = this.javaClass.name
    /**
     * Login code from the extras. It stays empty when no extras or no "code" key are present.
     */
    private var code = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_scan_login)
        init()
    }

    private fun init() {
        findViewById<CustomTitleBar>(R.id.cvTitle).setTitle(getString(R.string.扫码登录))
        intent.extras?.let {
            code = it.getString("code", "")
        }
        findViewById<Button>(R.id.btnConfirm).setOnClickListener {
            val label = findViewById<Button>(R.id.btnConfirm).text.toString().trim()
            // The label doubles as the mode flag: once notifyUI changes it, this branch switches
            // to rescanning.
            if (label.contains(getString(R.string.confirm))) {//授权 1已确认授权
                doScanLogin(code, 1)
            } else {//扫码
                startActivity(ScanQRCodeActivity().javaClass)
                finish()
            }
        }
        findViewById<TextView>(R.id.btnCancel).setOnClickListener {
            val label = findViewById<Button>(R.id.btnConfirm).text.toString().trim()
            if (label.contains(getString(R.string.confirm))) {
                doScanLogin(code, 2)
            } else {
                finish()
            }
        }
        // The back arrow behaves like cancel, so leaving during a pending request still sends
        // state 2.
        findViewById<CustomTitleBar>(R.id.cvTitle).leftImgView.setOnClickListener {
            val label = findViewById<Button>(R.id.btnConfirm).text.toString().trim()
            if (label.contains(getString(R.string.confirm))) {
                doScanLogin(code, 2)
            } else {
                finish()
            }
        }
    }

    /**
     * Switches to rescan mode by relabelling the confirm button, which the click handlers in init
     * read.
     */
    private fun notifyUI() {
        findViewById<Button>(R.id.btnConfirm).txtRes(R.string.重新扫描)
        findViewById<TextView>(R.id.tvT).txtRes(R.string.二维码已失效)
        findViewById<TextView>(R.id.tvD).txtRes(R.string.请返回重新扫描)
    }

    /**
     * Shows the loading dialog first. Both callbacks dismiss it.
     */
    private fun doScanLogin(code: String, state: Int) {//授权
        showLoading(tag,getString(R.string.正在登录)+"...")
        val params = JSONObject()
        params.put("code", code)
        params.put("state", state) //1已确认，2已拒绝
        params.put("scan", 1)
        // The empty token is kept for refusals (state 2), and only state 1 replaces it.
        params.put("token", "")
        val user = user_2
        // userId comes from user_2 and may be put as null.
        params.put("userId", user?.id)
        if(state==1) {
            val token = getToken()
            // Only confirmation sends the token, with every occurrence of Api().NATIVE
            // removed.
            params.put("token", token?.replace(Api().NATIVE,""))
        }
        // getToken() also goes unmodified as a separate argument, with the JSON body passed last.
        OkHttpUtil.getInstance()
            .requestPostJson(Api().POST_SCAN_LOGIN, tag, object : NetCallBack {
                override fun OnSuccess(resp: BaseResp?) {
                    finish()
                    dismissLoading()
                }

                override fun OnFailed(e: String?, code: Int) {
                    ToastUtils.showToast(e)
                    dismissLoading()
                    // Code 1001 marks an expired code: the screen stays open and switches to
                    // rescan mode instead of finishing.
                    if (code == 1001) {//code已失效
                        notifyUI()
                    } else {
                        finish()
                    }
                }
            }, getToken(), params.toString())
    }
}
