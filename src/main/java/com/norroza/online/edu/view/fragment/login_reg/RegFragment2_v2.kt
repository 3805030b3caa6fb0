/*
 * Collects and confirms a password as the final registration step, then either registers the phone
 * account or, when a union id was supplied, binds that account and signs straight in. A caller
 * must call one of the setPhone overloads before the user submits, because check() and the request
 * builders read phone, code, country, union, openId and nicname from fields. Plain registration
 * ends by handing the phone number to the OnVerifyListener. The bind path stores the returned
 * token in MyApplication, fetches user info with it, optionally updates the nickname, then opens
 * HomeActivity. Every failure callback shows the error and dismisses the loading indicator.
 */
package com.norroza.online.edu.view.fragment.login_reg

import android.os.Bundle
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.google.gson.Gson
import com.norroza.online.edu.R
import com.norroza.online.edu.api.Api
import com.norroza.online.edu.api.bean.response.UserAllInfo
import com.norroza.online.edu.api.bean.response.UserBean
import com.norroza.online.edu.base.MyApplication
import com.norroza.online.edu.http.BaseResp
import com.norroza.online.edu.http.NetCallBack
import com.norroza.online.edu.http.OkHttpUtil
import com.norroza.online.edu.http.Param
import com.norroza.online.edu.utils.GsonUtil
import com.norroza.online.edu.view.UIFragment
import com.norroza.online.edu.view.activity.HomeActivity
import kotlinx.android.synthetic.main.fragment_reg_pwd2.*
import org.json.JSONException
import org.json.JSONObject
import unnamed.DeviceUtils
import unnamed.PhoneValidator
import unnamed.PrefsCache
import unnamed.txtRes
import unnamed.ToastUtils

class RegFragment2_v2 : UIFragment() {

    /**
     * Only doReg's success callback invokes this listener, passing the registered phone number;
     * when it is unset, nothing happens after the success toast.
     */
    private var onVerify: OnVerifyListener? = null
    private val TAG = javaClass.name
    private var phone = ""
    private var code = ""
    private var nicname = ""
    /**
     * A non-empty union makes check() take the bind path instead of doReg.
     */
    private var union = ""
    private var openId = ""
    private var country = ""

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_reg_pwd2, container, false)
    }

    /**
     * init runs on every onStart, so the click listeners are set again each time;
     * setOnClickListener replaces the earlier listener rather than adding another.
     */
    override fun onStart() {
        super.onStart()
        init()
    }

    /**
     * 密码画面
     */
    private fun init() {
        tvPwd.txtRes(R.string.setPwd)
        btn_commit.setOnClickListener {
            check()
        }
        // Each tap flips the selected state: selected shows the password as plain text and
        // unselected masks it, so the first tap (false to true) reveals it.
        ckPwd1.setOnClickListener {
            ckPwd1.isSelected = !ckPwd1.isSelected
            if (ckPwd1.isSelected) {
                edtPwd1.transformationMethod = HideReturnsTransformationMethod.getInstance()
            } else {
                edtPwd1.transformationMethod = PasswordTransformationMethod.getInstance()
            }
        }
        ckPwd2.setOnClickListener {
            ckPwd2.isSelected = !ckPwd2.isSelected
            if (ckPwd2.isSelected) {
                edtPwd2.transformationMethod = HideReturnsTransformationMethod.getInstance()
            } else {
                edtPwd2.transformationMethod = PasswordTransformationMethod.getInstance()
            }
        }
    }

    private fun check() {
        // Both inputs are trimmed, so leading and trailing spaces are neither compared, validated
        // nor sent.
        val pwd1 = edtPwd1.text.toString().trim()
        val pwd2 = edtPwd2.text.toString().trim()
        // The checks run in order (empty, mismatch, format), and the first failure shows its toast
        // and returns, so no request is sent.
        if (pwd1.isEmpty() || pwd2.isEmpty()) {
            ToastUtils.showResToast(R.string.passwordNotNull)
            return
        }
        if (pwd1 != pwd2) {
            ToastUtils.showResToast(R.string.confirmNotSame)
            return
        }
        if (!PhoneValidator.isValidPassword(pwd2)) {
            ToastUtils.showResToast(R.string.pwdVerify)
            return
        }
        // pwd2 equals pwd1 at this point, so either value could be sent.
        if (union.isNotEmpty()) {
            //微信
            bind(pwd2)
        } else
            doReg(pwd2)
    }

    /**
     * This overload does not reset nicname, union or openId; they keep their previous values,
     * which start empty, so check() then calls doReg.
     */
    fun setPhone(phone: String, code: String, country: String) {
        this.phone = phone
        this.code = code
        this.country = country
    }

    /**
     * Note the argument order: country comes before openId.
     */
    fun setPhone(phone: String, code: String, nicname: String, union: String, country: String,openId:String) {
        this.phone = phone
        this.code = code
        this.nicname = nicname
        this.union = union
        this.openId = openId
        this.country = country
    }

    private fun doReg(pwd: String) {
        showLoading(TAG)
        val json = JSONObject()
        json.put("phone", phone)
        json.put("password", pwd)
        json.put("code", code)
        json.put("countryType",country)
        // Posts a JSON body with phone, password, code and countryType.
        OkHttpUtil.getInstance().requestPostJson(Api().REG_REGISTER, TAG, object : NetCallBack {
            override fun OnFailed(e: String?, code: Int) {
                ToastUtils.showFormattedToast(e)
                dismissLoading()
            }

            // No token is stored and no navigation happens here; the listener decides the next
            // step.
            override fun OnSuccess(resp: BaseResp?) {
                dismissLoading()
                ToastUtils.showResToast(R.string.regSuccess)
                onVerify?.onVerify(phone)
            }
        }, "", json.toString()
        )
    }

    private fun bind(pwd: String) {
        showLoading(TAG)
        val json = JSONObject()
        json.put("unionId", union)
        json.put("openId", openId)
        json.put("phone", phone)
        json.put("code", code)
        json.put("password", pwd)
        json.put("countryType",country)
        OkHttpUtil.getInstance().requestPostJson(Api().POST_REG_BIND_WECHAT, TAG, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                // A null response or null data stores an empty token; getUserInfo then sends
                // getToken() with its request.
                MyApplication.getInstance()?.token = resp?.data ?:""
                ToastUtils.showResToast(R.string.bindSuccess)
                getUserInfo()
            }

            override fun OnFailed(e: String?, code: Int) {
                ToastUtils.showFormattedToast(e)
                dismissLoading()
            }
        }, "", json.toString())
    }

    /**
     * 获取用户信息
     */
    private fun getUserInfo() {
        OkHttpUtil.getInstance().requestAsyncGet(Api().GET_USER_INFO, TAG, object : NetCallBack {
            override fun OnFailed(e: String?, code: Int) {
                ToastUtils.showFormattedToast(e)
                dismissLoading()
            }

            override fun OnSuccess(resp: BaseResp?) {
                // The parsed info is passed on only when nicname is non-empty; otherwise it is not
                // cached and toHome runs directly.
                val all = GsonUtil.fromJson(resp?.data, UserAllInfo().javaClass) as UserAllInfo
                if (nicname.isNotEmpty())
                    updateNicName(all)
                else toHome()
            }
        }, getToken())
    }

    /**
     * 修改昵称 并缓存用户信息
     */
    private fun updateNicName(all: UserAllInfo) {
        // Sends the phone from the fetched info and nicname as parameters.
        OkHttpUtil.getInstance().requestAsyncGet(Api().UPDATE_NICNAME, TAG, object : NetCallBack {
            override fun OnFailed(e: String?, code: Int) {
                ToastUtils.showFormattedToast(e)
                dismissLoading()
            }

            override fun OnSuccess(resp: BaseResp?) {
                dismissLoading()
                // The fetched object is patched with the nickname just sent before it is cached in
                // MyApplication, so the cached info matches the request without a second fetch.
                all.userBaseDetailInfoDTO.nickname = nicname
                MyApplication.getInstance()?.userAllInfo = all
                toHome()
            }
        }, getToken(), Param("phone", all.userBaseDetailInfoDTO.phone), Param("nickName", nicname))
    }

    /**
     * Validates the inputs, saves the UserBean via PrefsCache before any request, adds device info
     * under "equipment", and on success stores the token and continues through getUserInfo like
     * the bind path.
     */
    @Throws(JSONException::class)
    private fun doLogin(username: String, password: String) {
        if (username.isEmpty() || password.isEmpty()) {
            showToast("手机号、密码不能为空")
            return
        }
        if (!PhoneValidator.isValidPassword(password)) {
            showToast("密码为6-20位数字、字母组合")
            return
        }
        val bean = UserBean(username, password)
        PrefsCache.getInstance().saveUser(bean)
        val json = JSONObject(Gson().toJson(bean))
        json.put("equipment", JSONObject(Gson().toJson(DeviceUtils.buildDeviceInfo(mContext))))
        OkHttpUtil.getInstance().requestPostJson(Api().LOGIN, TAG, object : NetCallBack {
            override fun OnFailed(e: String?, code: Int) {
                showToast(e.toString())
                dismissLoading()
            }

            override fun OnSuccess(res: BaseResp?) {
                MyApplication.getInstance()?.token = res?.data ?:""
                getUserInfo()
            }

        }, "",json.toString()
        )
    }


    /**
     * Ends every successful bind path: it hides the loading indicator, calls removeNow, starts
     * HomeActivity and finishes the host activity; the safe call skips finish when no activity is
     * attached.
     */
    private fun toHome() {
        dismissLoading()
        MyApplication.getInstance()?.removeNow()
        startActivitys(HomeActivity().javaClass)
        activity?.finish()
    }

    interface OnVerifyListener {
        fun onVerify(phone: String)
    }

    /**
     * Replaces any earlier listener; only one is held.
     */
    fun setListener(onVerify: OnVerifyListener) {
        this.onVerify = onVerify
    }
}
