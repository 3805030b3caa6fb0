/*
 * Collects free-text feedback and posts it to the server. The title bar's right text triggers
 * confirm, which checks the trimmed input and passes it to commitErr; any other title click
 * finishes the screen.
 */
package com.norroza.online.edu.view.activity

import android.os.Bundle
import android.view.View

import com.norroza.online.edu.R
import com.norroza.online.edu.api.Api
import com.norroza.online.edu.http.BaseResp
import com.norroza.online.edu.http.NetCallBack
import com.norroza.online.edu.http.OkHttpUtil
import com.norroza.online.edu.view.UIActivity

import kotlinx.android.synthetic.main.activity_free_back.*

import org.json.JSONObject

import unnamed.ToastUtils

/**
 * 意见反馈
 */
class FreeBackActivity : UIActivity() {

    private val TAG = javaClass.name

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_free_back)
        init()
    }


    private fun init() {
        cvTitle.setTextForView("", getString(R.string.意见反馈), "提交")
        cvTitle.setOnClick(View.OnClickListener { v ->
            if (v.id == R.id.titlebar_txt_right) {
                confirm()
            } else {
                finish()
            }
        })
    }

    /**
     * 确认提交
     */
    private fun confirm() {
        // Trimming means whitespace-only input counts as empty, and "  ok  " is sent as "ok".
        val input = etInput.text.trim()
        if (input.isNotEmpty()) {
            commitErr(input.toString())
        } else {
            ToastUtils.showResToast(R.string.请输入您的意见)
        }
    }

    /**
     * 提交反馈
     */
    private fun commitErr(input: String) {
        showLoading(TAG)
        val jsonObject = JSONObject()
        // The body holds only content; the token passed with the request goes alongside it.
        jsonObject.put("content", input)
        OkHttpUtil.getInstance().requestPostJson(Api().POST_FREE_BACK, TAG, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                dismissLoading()
                ToastUtils.showResToast(R.string.提交成功)
                // The screen closes only after a successful post; on failure the typed text
                // remains for another try.
                finishAtTime(1000)
            }

            override fun OnFailed(e: String?, code: Int) {
                dismissLoading()
                ToastUtils.showFormattedToast(e)
            }
        }, getToken(), jsonObject.toString())
    }
}
