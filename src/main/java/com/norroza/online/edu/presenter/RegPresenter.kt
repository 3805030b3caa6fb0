/*
 * Handles registration. doReg validates the form fields in a fixed order and, when all of them
 * pass, reg posts them as JSON; the response's type then decides between a role message and
 * closing the screen. getPhoneCode asks for an SMS code for a phone number and tells the view once
 * it is sent. doLogin and getUserInfo form a separate chain: a successful login stores the
 * returned token on the application object, the profile request then sends it, and check either
 * stores the profile globally or asks the view to collect missing data. Validation and request
 * messages go straight to ToastUtils, while doLogin reports through the view's showToast.
 */
package com.norroza.online.edu.presenter

import com.google.gson.Gson
import com.norroza.online.edu.api.Api
import com.norroza.online.edu.api.bean.response.UserAllInfo
import com.norroza.online.edu.api.bean.response.UserBean
import com.norroza.online.edu.base.MyApplication
import com.norroza.online.edu.http.BaseResp
import com.norroza.online.edu.http.NetCallBack
import com.norroza.online.edu.http.OkHttpUtil
import com.norroza.online.edu.http.Param
import com.norroza.online.edu.utils.GsonUtil

import org.json.JSONObject

import unnamed.RegContract
import unnamed.ToastUtils

class RegPresenter(var regView: RegContract.RegView) : RegContract.RegPresenterContract {

    private val tag: String = javaClass.name
    override fun subscribe() {

    }

    override fun unsubscribe() {

    }

    override fun Destroy() {

    }

    init {
        this.regView.setPresenter(this)
    }

    override fun showToast(msg: String) {
        regView.showToast(msg)
    }

    /**
     * Rules are checked in this order and only the first failure is reported; for example, a
     * 7-character card with an empty name shows just the card message. The checks are minimum
     * lengths, so longer card and code values pass.
     */
    fun doReg(card: CharSequence, name: CharSequence, password1: CharSequence, password2: CharSequence, code: CharSequence, phone: CharSequence, role: CharSequence) {
        when {
            card.length < 8 -> {
                ToastUtils.showFormattedToast("请输入身份证后8位")
            }
            name.isEmpty() -> {
                ToastUtils.showFormattedToast("请输入真实姓名，与证件号匹配")
            }
            code.length < 6 -> {
                ToastUtils.showFormattedToast("请输入6位验证码")
            }
            password1.length < 6 -> {
                ToastUtils.showFormattedToast("请输入至少六位数的密码")
            }
            password1 != password2 -> {
                ToastUtils.showFormattedToast("确认密码不一致")
            }
            else -> {
                // The role argument is sent under the key type, and only a form that passes every
                // rule is posted.
                val json = JSONObject()
                json.put("code", code)
                json.put("name", name)
                json.put("password", password1)
                json.put("card", card)
                json.put("phone", phone)
                json.put("type", role)
                reg(json)

            }
        }
    }

    /*request*/

    private fun reg(json: JSONObject) {
        regView.showProgress(true)
        OkHttpUtil.getInstance().requestPostJson(Api().REG_V2, tag, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                regView.showProgress(false)
                // The payload is parsed as a JSON object and its type is read with a default of 0.
                // Only 3 leads to showRoleMsg; any other value, such as 0 when the field is
                // missing, counts as success and closes the screen.
                val type = JSONObject(resp?.getData()).optInt("type", 0)
                if (type == 3) {
                    regView.showRoleMsg()
                } else {
                    ToastUtils.showFormattedToast("注册成功")
                    regView.toBack()
                }
            }

            override fun OnFailed(e: String?, code: Int) {
                ToastUtils.showFormattedToast(e)
                regView.showProgress(false)
            }

        }, "", json.toString())
    }

    /**
     * 获取用户信息数据
     */
    fun getUserInfo() {
        // Relies on the token set by doLogin's success handler; a failure leaves the view
        // unchanged.
        OkHttpUtil.getInstance().requestAsyncGet(Api().GET_USER_INFO, tag, object : NetCallBack {
            override fun OnSuccess(res: BaseResp?) {
                val resultBean = GsonUtil.fromJson(res?.getData(), UserAllInfo().javaClass) as UserAllInfo
                check(resultBean)
            }

            override fun OnFailed(e: String?, code: Int) {
            }
        }, MyApplication.getInstance()?.token)
    }

    fun getPhoneCode(phone: String) {
        val list = ArrayList<Param>()
        // The phone number travels as a Param list together with the current token.
        list.add(Param("phone", phone))
        OkHttpUtil.getInstance().requestAsyncGet(Api().REG_CODE, tag, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                ToastUtils.showFormattedToast("验证码已发送")
                regView.sendedSMS()
            }

            override fun OnFailed(e: String?, code: Int) {
                ToastUtils.showFormattedToast(e)
            }
        }, MyApplication.getInstance()?.token, list)
    }

    fun check(userAllInfo: UserAllInfo) {
        // A non-empty college-info list is taken as a complete profile and stored globally; an
        // empty one is not stored, and the view is sent to toSetData instead.
        if (userAllInfo.userCollegeInfoDTO.isNotEmpty()) {
            MyApplication.getInstance()?.userAllInfo = userAllInfo
        } else {
            regView.toSetData()
        }
    }

    fun doLogin(username: String, password: String) {
        // Unlike LoginPresenter.doLogin, this posts the bare UserBean JSON with no password format
        // check, no device info and no progress display.
        if (username.isNotEmpty() && password.isNotEmpty()) {
            var userBean = UserBean(username, password)
            OkHttpUtil.getInstance().requestPostJson(Api().LOGIN, tag, object : NetCallBack {
                override fun OnSuccess(res: BaseResp?) {
                    MyApplication.getInstance()?.token = res?.getData() ?: ""
                    getUserInfo()
                }

                override fun OnFailed(e: String?, code: Int) {
                    showToast("$e")
                }

            }, "", Gson().toJson(userBean))

        } else {
            showToast("手机号、密码不能为空")
        }
    }
}
