/*
 * Shows the user's WeChat nickname and one button that either binds or unbinds WeChat, depending
 * on user_2's wxBindSign. Pressing the button queries GET_REG_STATUS, then starts WeChat
 * authorization through the application's wxApi or opens ReleaseWechatActivity. init runs again
 * each time the window regains focus, so returning from WeChat or from the release screen
 * refreshes the button. doLogin records that an authorization request was sent, so the nickname is
 * fetched once more when the user then shows as bound.
 */
package com.norroza.online.edu.view.activity.userinfo

import android.os.Bundle
import com.norroza.online.edu.R
import com.norroza.online.edu.api.Api
import com.norroza.online.edu.base.MyApplication
import com.norroza.online.edu.http.BaseResp
import com.norroza.online.edu.http.NetCallBack
import com.norroza.online.edu.http.OkHttpUtil
import com.norroza.online.edu.http.Param
import com.norroza.online.edu.view.UIActivity
import com.tencent.mm.opensdk.modelmsg.SendAuth
import kotlinx.android.synthetic.main.activity_modify_info.*
import unnamed.LoadingDialog
import unnamed.ToastUtils
import unnamed.txtRes

class ModifyWechatActivity : UIActivity() {

    /**
     * Set by loginForMM and cleared by the first init that finds the user bound.
     */
    private var doLogin = false
    private val TAG: String = javaClass.name
    private var type = 1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_modify_info)
        init()
        getNickName()
    }

    private fun init() {
        cvTitle.setTitleWithBack(getString(R.string.changeWechat), this)
        // The field only displays the nickname and cannot be edited.
        edtInput.isEnabled = false
        if (user_2?.wxBindSign == 0) {
            btnSave.background = resources.getDrawable(R.drawable.selector_button)
            btnSave.txtRes(R.string.绑定微信)
            edtInput.txtRes(R.string.微信昵称)
        } else {
            btnSave.background = resources.getDrawable(R.drawable.selector_button_red)
            btnSave.txtRes(R.string.解除绑定)
            // The nickname is fetched again only once, and only after an authorization request was
            // sent.
            if (doLogin) {
                doLogin = false
                getNickName()
            }
        }
        // Calling init again replaces this listener rather than adding a second one.
        btnSave.setOnClickListener {
            checkWechat()

        }
    }

    private fun checkWechat() {
        val loadingDialog = LoadingDialog.create("Waiting...", this)
        loadingDialog.show()
        // The response body is not read; only the choice between success and failure matters.
        OkHttpUtil.getInstance().requestAsyncGet(Api().GET_REG_STATUS, TAG, object :
            NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                loadingDialog.dismiss()
                // As the button shows: a bound user opens ReleaseWechatActivity, an unbound one
                // starts authorization. A failed request also opens ReleaseWechatActivity.
                if (user_2?.wxBindSign == 0) {
                    loginForMM()
                } else {
                    toRelease()
                }
            }

            override fun OnFailed(e: String?, code: Int) {
                loadingDialog.dismiss()
                toRelease()
            }
        }, getToken(), Param("phone", user_2?.phone))
    }

    private fun getNickName() {
        OkHttpUtil.getInstance().requestAsyncGet(Api().GET_NICNAME, TAG, object :
            NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                // A failed lookup leaves the field's text as it was.
                edtInput.setText(resp?.data)
            }

            override fun OnFailed(e: String?, code: Int) {
            }
        }, getToken(), Param("phone", user_2?.phone))
    }

    private fun toRelease() {
        startActivitys(ReleaseWechatActivity().javaClass)
    }

    private fun loginForMM() {
        doLogin = true
        val req = SendAuth.Req()
        // The snsapi_userinfo scope asks WeChat for the user's profile, and state is returned
        // unchanged in WeChat's response.
        req.scope = "snsapi_userinfo"
        req.state = "wechat_sdk_demo_test"
        try {
            // Errors thrown by sendReq are caught here and reported to the user with a toast.
            MyApplication.getInstance()?.wxApi?.sendReq(req)
        } catch (e: Exception) {
            e.printStackTrace()
            ToastUtils.showFormattedToast("微信登录失败，请稍后再试")
        }

    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        if (hasFocus) {
            // This rerun is what refreshes the screen once focus returns after authorization or
            // unbinding.
            init()
        }
    }
}
