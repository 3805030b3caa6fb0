/*
 * Runs the login screen's network work. doLogin validates the credentials, posts them with device
 * details and stores the returned token on the application object, then chains into getUserInfo,
 * which stores the fetched profile globally and sends the view home. Progress is switched on
 * before the login post and off only when either request fails or the profile arrives, so the two
 * calls act as one operation for the view. Saved users go through PrefsCache, and loginForMM hands
 * a SendAuth request to the application's wxApi.
 */
package com.norroza.online.edu.presenter

import android.content.Context

import com.google.gson.Gson
import com.norroza.online.edu.api.Api
import com.norroza.online.edu.api.bean.response.UserAllInfo
import com.norroza.online.edu.api.bean.response.UserBean
import com.norroza.online.edu.base.MyApplication
import com.norroza.online.edu.http.BaseResp
import com.norroza.online.edu.http.NetCallBack
import com.norroza.online.edu.http.OkHttpUtil
import com.norroza.online.edu.utils.GsonUtil
import com.tencent.mm.opensdk.modelmsg.SendAuth

import org.json.JSONObject

import unnamed.DeviceUtils
import unnamed.LoginContract
import unnamed.PhoneValidator
import unnamed.PrefsCache
import unnamed.ToastUtils

class LoginPresenter(var loginView: LoginContract.LoginView) : LoginContract.LoginPresenterContract {
    private val TAG = javaClass.name

    init {
        // Registering in init lets the view call back into the presenter as soon as the presenter
        // exists.
        this.loginView.setPresenter(this)
    }


    /**
     * 获取用户信息数据
     */
    override fun getUserInfo() {
        // Sends the token saved by the login success handler, so this call is meant to run after
        // that handler.
        OkHttpUtil.getInstance().requestAsyncGet(Api().GET_USER_INFO, TAG, object : NetCallBack {
            override fun OnSuccess(res: BaseResp?) {
                val resultBean = GsonUtil.fromJson(res?.getData(), UserAllInfo().javaClass) as UserAllInfo
                check(resultBean)
                loginView.showProgress(false)
            }

            override fun OnFailed(e: String?, code: Int) {
                ToastUtils.showFormattedToast(e)
                loginView.showProgress(false)
            }
        }, MyApplication.getInstance()?.token)


    }

    fun check(userAllInfo: UserAllInfo) {
        // The profile is published before navigation so the home screen can read it.
        MyApplication.getInstance()?.userAllInfo = userAllInfo
        loginView.toHome()
    }

    override fun subscribe() {

    }

    override fun unsubscribe() {

    }

    override fun Destroy() {

    }

    override fun start() {

    }

    override fun saveLocalUser(context: Context, user: UserBean) {
        PrefsCache.getInstance().saveUser(user)
    }

    override fun getLocalUser(context: Context): UserBean {
        return PrefsCache.getInstance().getUser()
    }

    fun doLogin(username: String, password: String, context: Context) {
        if (username.isNotEmpty() && password.isNotEmpty()) {
            // The format is checked only after both fields are non-empty, and a failure returns
            // before progress is shown.
            if (!PhoneValidator.isValidPassword(password)) {
                showToast("密码为6-20位数字、字母组合")
                return
            }
            loginView.showProgress(true)
            var userBean = UserBean(username, password)
            OkHttpUtil.getInstance().requestPostJson(Api().LOGIN, TAG, object : NetCallBack {
                override fun OnSuccess(res: BaseResp?) {
                    // A null payload is stored as an empty token.
                    MyApplication.getInstance()?.token = res?.getData() ?: ""
                    getUserInfo()
                }

                override fun OnFailed(e: String?, code: Int) {
                    // A login failure ends the chain here, so getUserInfo is never called.
                    loginView.showProgress(false)
                    showToast("$e")
                }

            }, "", JSONObject(Gson().toJson(userBean)).also {
                // The posted body is the UserBean JSON with an extra equipment object built from
                // the device info.
                it.put("equipment", JSONObject(Gson().toJson(DeviceUtils.buildDeviceInfo(context))))
            }.toString())
        } else {
            showToast("手机号、密码不能为空")
        }
    }

    override fun showToast(msg: String) {
        loginView.showToast(msg)
    }

    override fun loginForMM() {
        val req = SendAuth.Req()
        req.scope = "snsapi_userinfo"
        req.state = "wechat_sdk_demo_test"

        MyApplication.getInstance()?.wxApi?.sendReq(req)

    }
}
