/*
 * Drives the phone-and-password login screen. On each onStart, init wires the form's buttons;
 * checkInput validates the input, and doLogin posts the credentials together with device info. A
 * successful login stores the returned token on MyApplication. getUserInfo then fetches the full
 * profile, toHome saves the user and opens HomeActivity, and getStaff caches staff records through
 * StaffListCallBack. Password login and WeChat authorization both pass an agreement gate keyed to
 * the app version name, tracked by isAgree, isShowing and the "agree" preference. Registration and
 * password recovery are not handled here: they go to the host's ClickListener along with the typed
 * phone.
 */
package com.norroza.online.edu.view.fragment.login_reg

import android.annotation.SuppressLint
import android.os.Bundle
import android.text.InputFilter
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.AutoCompleteTextView
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView

import com.google.gson.Gson
import com.norroza.online.edu.R
import com.norroza.online.edu.api.Api
import com.norroza.online.edu.api.ThroughCodeApi
import com.norroza.online.edu.api.bean.response.BaseData
import com.norroza.online.edu.api.bean.response.UserAllInfo
import com.norroza.online.edu.api.bean.response.UserBean
import com.norroza.online.edu.base.MyApplication
import com.norroza.online.edu.http.BaseResp
import com.norroza.online.edu.http.NetCallBack
import com.norroza.online.edu.http.OkHttpUtil
import com.norroza.online.edu.utils.GsonUtil
import com.norroza.online.edu.utils.PopListUtils
import com.norroza.online.edu.utils.PopWindowUtil
import com.norroza.online.edu.view.UIFragment
import com.norroza.online.edu.view.activity.FindPwdActivity
import com.norroza.online.edu.view.activity.HomeActivity
import com.norroza.online.edu.widget.AgreementDialog
import com.norroza.online.edu.widget.MessageDialog
import com.tencent.mm.opensdk.modelmsg.SendAuth

import org.json.JSONObject

import unnamed.AppConfig
import unnamed.DeviceUtils
import unnamed.PhoneValidator
import unnamed.PrefsCache
import unnamed.TextStyleUtils
import unnamed.ToastUtils

class LoginFragment : UIFragment() {
    private fun TAG() = javaClass.name
    /**
     * Set by the host through setListener. While it is null, the register, forgot-password and
     * find-password dialog taps do nothing.
     */
    private var onClickCallBack: com.norroza.online.edu.view.activity.login_reg.LoginRegBoxActivity.ClickListener? = null
    /**
     * Holds the credentials sent by doLogin. setUserVisibleHint swaps it for the cached PrefsCache
     * user, and init copies its userName and password into the form.
     */
    private var loginUser = UserBean()
    private var mistakeNum = 0//滑块验证滑动失败的次数

    private lateinit var mainView: View //主页面

    /**
     * Set only when the agreement dialog is accepted in this fragment instance. Together with the
     * stored version name, it decides whether showPop appears.
     */
    private var isAgree = false
    /**
     * True from showPop until a dialog button is clicked, so a second tap cannot stack another
     * agreement dialog.
     */
    private var isShowing = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        mainView = inflater.inflate(R.layout.activity_login, container, false)
        return mainView
    }

    override fun onStart() {
        super.onStart()
        // Listeners and cached credentials are reapplied on every start, so text typed before
        // leaving the screen is replaced by loginUser's values on return.
        init()
    }

    private fun init() {
        view?.findViewById<Button>(R.id.btn_login)?.setOnClickListener { checkInput() }
        view?.findViewById<TextView>(R.id.tvCountry).let {
            val countryCodes = AppConfig.countryCodeList
            // Shows the first entry of the comma-separated country code list as the default;
            // showCountry offers the full list.
            it?.text = countryCodes.split(",").first()
        }
        view?.findViewById<TextView>(R.id.tvCountry)?.setOnClickListener { showCountry() }
        view?.findViewById<TextView>(R.id.tv_forget)?.setOnClickListener { startActivitys(FindPwdActivity().javaClass) }
        view?.findViewById<TextView>(R.id.tv_reg)?.let {
            it.setOnClickListener {
                val bundle = Bundle()
                val phone = view?.findViewById<AutoCompleteTextView>(R.id.edt_phone)?.text.toString()
                // The phone is trimmed for registration but passed untrimmed to the
                // forgot-password callback and the tips dialog.
                bundle.putString("phone", phone.trim())
                onClickCallBack?.onClick(com.norroza.online.edu.view.activity.login_reg.LoginRegBoxActivity.ClickType.REG, bundle)
            }
        }
        view?.findViewById<TextView>(R.id.iv_mm)?.setOnClickListener {
            val str = PrefsCache.getInstance().getString("agree")
            // The dialog shows unless it was accepted in this instance, is already open, or the
            // stored "agree" value equals the current version name. For example, a stored "2.1"
            // with version "2.2" shows it again. Accepting does not continue the WeChat request;
            // the user taps again.
            if (!isAgree && !isShowing && str != DeviceUtils.getVersionName(mContext)) {
                showPop()
            } else {
                // The SDK is initialized here only if wxApi is still null; otherwise the existing
                // instance sends the SendAuth request.
                if (MyApplication.getInstance()?.wxApi == null) MyApplication.getInstance()?.initSDK()
                val req = SendAuth.Req()
                req.scope = "snsapi_userinfo";
                req.state = "wechat_sdk_demo_test";
                MyApplication.getInstance()?.wxApi?.sendReq(req)
            }
        }
        view?.findViewById<ImageView>(R.id.ivLog)?.setOnClickListener {
        }
        //忘记密码
        view?.findViewById<TextView>(R.id.tv_forget)?.setOnClickListener {
            // This replaces the FindPwdActivity listener set earlier on tv_forget. The typed phone
            // now goes to the host under FIND1.
            val bundle = Bundle()
            bundle.putString("phone", view?.findViewById<AutoCompleteTextView>(R.id.edt_phone)?.text.toString())
            onClickCallBack?.onClick(com.norroza.online.edu.view.activity.login_reg.LoginRegBoxActivity.ClickType.FIND1, bundle)
        }
        //查看密码
        view?.findViewById<ImageView>(R.id.ckPwd1)?.setOnClickListener {
            // Flips the selected state first, then reads it back: selected shows the password as
            // plain text, and unselected masks it.
            view?.findViewById<ImageView>(R.id.ckPwd1)?.isSelected = !((view?.findViewById(R.id.ckPwd1) as ImageView).isSelected)
            if ((view?.findViewById(R.id.ckPwd1) as ImageView).isSelected) {
                view?.findViewById<EditText>(R.id.edt_password)?.transformationMethod = HideReturnsTransformationMethod.getInstance()
            } else {
                view?.findViewById<EditText>(R.id.edt_password)?.transformationMethod = PasswordTransformationMethod.getInstance()
            }
        }
        //注册提示
        view?.findViewById<TextView>(R.id.tv_reg)?.text = TextStyleUtils.colorText(getString(R.string.noAccount), getString(R.string.regNow), "#09AD85")
        //缓存信息
        loginUser.let { us ->
            view?.findViewById<AutoCompleteTextView>(R.id.edt_phone)?.setText(us.userName)
            // Both fields come from loginUser, so once setUserVisibleHint loads the cached user,
            // its saved password is prefilled as well.
            view?.findViewById<EditText>(R.id.edt_password)?.setText(us.password)
        }
    }

    //调试登录：单击自动登录，长按选择账号
    private fun initDebug() {
        // Rebinds btn_login so that a tap runs autoLogin instead of checkInput, and a long press
        // opens the saved account list.
        view?.findViewById<Button>(R.id.btn_login)?.let {
            it.setOnClickListener { autoLogin() }
            it.setOnLongClickListener {
                showAccountPop()
                true
            }
        }
    }

    //自动登录
    private fun autoLogin() {
        val phone = view?.findViewById<AutoCompleteTextView>(R.id.edt_phone)?.text.toString()
        val pwd = view?.findViewById<EditText>(R.id.edt_password)?.text.toString()
        // With both fields filled, this is an ordinary checkInput login; otherwise only the phone
        // is used.
        if (phone.isNotEmpty() && pwd.isNotEmpty()) {
            checkInput()
        } else {
            val countryType: TextView = view!!.findViewById(R.id.tvCountry)
            if (!PhoneValidator.isValidPhone(countryType.text, phone)) {
                showToast(getString(R.string.phoneErr))
                return
            }
            val accounts = ArrayList<String>()
            var s = ""
            // Accounts are stored as one ";"-terminated string, so split leaves a trailing empty
            // entry. For example, "111;222;" splits to 111, 222 and an empty entry; appending 333
            // saves "111;222;;333;". At five or more entries, the last one is dropped before the
            // new phone is added.
            accounts.addAll(PrefsCache.getInstance().getString("debugAccount").split(";"))
            if (accounts.size >= 5) accounts.removeAt(accounts.size - 1)
            if (!accounts.contains(phone)) accounts.add(phone)
            accounts.forEach { s += it + ";" }
            PrefsCache.getInstance().putString("debugAccount", s)
            // This path skips checkInput's password check and the agreement gate. The password is
            // built from the phone without its first three characters, followed by a fixed suffix.
            doLogin(phone, "${phone.substring(3, phone.length)}PASSWORD_SUFFIX", "")

        }
    }
    /*
    获取用户的保安账号
    */

    private fun getStaff() {
        // Formats the staff endpoint with user?.id. The reply goes to a StaffListCallBack, which
        // writes to PrefsCache, not to this fragment.
        OkHttpUtil.getInstance().requestAsyncGet(
            String.format(ThroughCodeApi.GET_STAFF, (user?.id)),
            TAG(), StaffListCallBack(),
            getToken()
        )
    }

    //调试显示登录用的电话列表
    private fun showAccountPop() {
        val accounts = ArrayList<String>()
        accounts.addAll(PrefsCache.getInstance().getString("debugAccount").split(";"))
        PopWindowUtil.getWhiteSimpleListPop2(mContext!!, object : PopWindowUtil.InputResultListener {
            override fun onResult(pos: Int, content: String, window: PopupWindow) {
                // Empty entries left by the ";" format are ignored. Picking a filled entry puts it
                // in the phone field and reruns autoLogin.
                if (accounts[pos].isNotEmpty()) {
                    view?.findViewById<AutoCompleteTextView>(R.id.edt_phone)?.setText(accounts[pos])
                    autoLogin()
                }
            }
        }, accounts).run { showAsDropDown(view?.findViewById(R.id.edt_phone), 0, 0, 5) }
    }

    /**
     * Order matters here: HomeActivity is started, the user is saved to PrefsCache, and then the
     * hosting activity is finished.
     */
    private fun toHome(user: UserBean) {
        startActivitys(HomeActivity().javaClass)
        PrefsCache.getInstance().saveUser(user)
        activity?.finish()
    }

    private fun getLocalUser(): UserBean {
        return PrefsCache.getInstance().user
    }

    private fun doLogin(phone: String, pwd: String, jwt: String) {
        // The loading indicator stays up until getUserInfo finishes or one of the two requests
        // fails.
        TAG().let { showLoading(it) }
        // These writes are what toHome later passes to saveUser, so the stored user carries the
        // password just used.
        loginUser.password = pwd
        loginUser.userName = phone
        val countryType: TextView = view!!.findViewById(R.id.tvCountry)
        // The country code is sent without its plus sign, so "+44" becomes "44".
        loginUser.countryType = countryType.text.toString().replace("+", "")
        val jsonObj = JSONObject(GsonUtil.toJson(loginUser))
        // The body is loginUser's JSON plus an "equipment" object built from the device info.
        jsonObj.put("equipment", JSONObject(Gson().toJson(DeviceUtils.buildDeviceInfo(mContext))))
        OkHttpUtil.getInstance().requestPostJson(Api().LOGIN, TAG(), object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                // A null data field is stored as an empty token. The token is set before
                // getUserInfo runs, because that request passes getToken().
                MyApplication.getInstance()?.token = resp?.data ?: ""//获取token信息设置token
                getUserInfo(loginUser)
            }

            override fun OnFailed(msg: String?, code: Int) {
                TAG().let { dismissLoading() }
                try {
                    // Error code 1000006 gets the dialog with a find-password button; any other
                    // failure gets the plain tips dialog. Exceptions thrown while showing either
                    // dialog are only printed.
                    if (code == 1000006) showDlg(msg.toString()) else showDialog(msg.toString())
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }, "", jsonObj.toString())
    }

    // 校验输入框中的信息
    private fun checkInput() {
        val phone = view?.findViewById<AutoCompleteTextView>(R.id.edt_phone)?.text.toString()
        val pwd = view?.findViewById<EditText>(R.id.edt_password)?.text.toString()
        // Checks run in this order: both fields non-empty, then the password format, then the
        // agreement gate. Each failure shows one toast or the dialog and sends no request.
        if (phone.isNotEmpty() && pwd.isNotEmpty()) {
            if (PhoneValidator.isValidPassword(pwd)) {
                val str = PrefsCache.getInstance().getString("agree")
                if (!isAgree && !isShowing && str != DeviceUtils.getVersionName(mContext)) {
                    showPop()
                } else {
                    val phone = view?.findViewById<AutoCompleteTextView>(R.id.edt_phone)?.text.toString()
                    val pwd = view?.findViewById<EditText>(R.id.edt_password)?.text.toString()
                    doLogin(phone, pwd, "")
                }
            } else showToast(getString(R.string.pwdVerify))
        } else showToast(getString(R.string.accountNotNull))
    }

    /*
          登录成功后获取用户信息
          @params user 用户的登录信息
           */
    private fun getUserInfo(user: UserBean) {
        OkHttpUtil.getInstance().requestAsyncGet(Api().GET_USER_INFO, TAG(), object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                // On success, the parsed UserAllInfo replaces the application's copy before
                // navigation.
                val info = GsonUtil.fromJson(resp?.data, UserAllInfo().javaClass) as UserAllInfo
                MyApplication.getInstance()?.userAllInfo = info//及时更新
                TAG().let { dismissLoading() }
                this@LoginFragment.toHome(user)
                // toHome has already finished the activity when this runs; StaffListCallBack keeps
                // no reference to this fragment.
                getStaff()
            }

            override fun OnFailed(msg: String?, code: Int) {
                // On failure the user stays on the login screen; only the message is toasted and
                // the loading indicator cleared.
                ToastUtils.showFormattedToast(msg)
                TAG().let { dismissLoading() }
            }
        }, getToken())
    }

    private fun showPop() {
        val dialog = AgreementDialog.newInstance(false)
        dialog.setCanceledOnTouchOutside(false)
        dialog.setOnMessageDialogListener(object : AgreementDialog.OnMessageDialogListener {
            override fun onClick(view: View, type: Int) {
                // Any button closes the dialog and clears isShowing, but only type 1 records
                // acceptance. The pending login is not resumed, so the user must tap again.
                isShowing = false
                dialog.dismiss()
                if (type == 1) {
                    // Storing the version name makes the dialog return after each version change,
                    // while isAgree is lost with the fragment instance.
                    PrefsCache.getInstance().putString("agree", DeviceUtils.getVersionName(mContext))
                    isAgree = true
                    MyApplication.getInstance()?.initSDK()
                }
            }
        })
        dialog.show(childFragmentManager, TAG())
        isShowing = true
    }

    //滑动验证
    private fun showPopSlider() {
        // The counter restarts for every popup. onFaile increments it on failures one to nine; the
        // tenth failure finds 9, shows the limit toast and closes the popup.
        mistakeNum = 0
        val itemMenuView = layoutInflater.inflate(R.layout.pop_slider_layout, null)
        val verify: com.norroza.online.edu.widget.VerifySlider = itemMenuView.findViewById(R.id.cvSlider)
        val sdClose: android.widget.ImageView = itemMenuView.findViewById(R.id.sdClose)

        val popWindow = PopupWindow(
            itemMenuView,
            WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT
        )
        val dw = resources.getDrawable(android.R.drawable.screen_background_dark_transparent)
        verify.setOnSliderEnd(object : com.norroza.online.edu.widget.VerifySlider.SliderEndCallback {
            override fun onFaile(err: String?) {
                if (mistakeNum == 9) {
                    showToast("单次验证错误次数超过限制，请重新验证")
                    popWindow.dismiss()
                } else {
                    mistakeNum++
                }
            }

            override fun onSuccess(response: String?) {
                val phone = view?.findViewById<AutoCompleteTextView>(R.id.edt_phone)?.text.toString()
                val pwd = view?.findViewById<EditText>(R.id.edt_password)?.text.toString()
                // The slider's JSON response supplies a "token" field, which is passed as jwt
                // along with the current form values. A missing field yields an empty string.
                val jwt = JSONObject(response).optString("token")
                doLogin(phone, pwd, jwt)
                popWindow.dismiss()
            }
        })

        sdClose.setOnClickListener {
            popWindow.dismiss()
        }
        popWindow.setBackgroundDrawable(dw)
        popWindow.isOutsideTouchable = true
        popWindow.isFocusable = true
        popWindow.showAtLocation(mainView, Gravity.CENTER, 0, 0)
    }


    //用户登录提示弹出框
    private fun showDlg(msg: String) {
        val bundle = Bundle()
        // The phone is captured when the dialog is built, so the host receives it as it was at the
        // failed login.
        bundle.putString("phone", view?.findViewById<AutoCompleteTextView>(R.id.edt_phone)?.text.toString())

        val dialog =
            MessageDialog.createWithButtons("#${getString(R.string.Tips)}#", msg, getString(R.string.iKnow), "#${getString(R.string.findPassword)}#", false)
        dialog.setOnMessageDialogListener(object : MessageDialog.ButtonClickListener {
            override fun onClick(view: View?, type: Int) {
                // Type 1 is the find-password button, which sends FIND1 with the phone to the
                // host. Every button then closes the dialog.
                if (type == 1) {
                    onClickCallBack?.onClick(com.norroza.online.edu.view.activity.login_reg.LoginRegBoxActivity.ClickType.FIND1, bundle)
                }
                dialog.dismiss()
            }
        })
        // Showing is skipped once the fragment is detached.
        if (!isDetached) {
            dialog.show(childFragmentManager, TAG())
        }
    }

    //通用的提示弹出框
    private fun showDialog(msg: String) {
        val dialog = MessageDialog.createWithShow(false, "#${getString(R.string.Tips)}#", msg)
        dialog.setOnMessageDialogListener(object : MessageDialog.ButtonClickListener {
            override fun onClick(view: View?, type: Int) {
                dialog.dismiss()
            }
        })
        if (!isDetached) {
            dialog.show(childFragmentManager, TAG())
        }
    }

    //设置国家类型列表
    private fun showCountry() {
        val countryCodes = AppConfig.countryCodeList
        // Each comma-separated code becomes a BaseData row whose name is both the list label and
        // the text written to tvCountry.
        val areas = countryCodes.split(",").map { name -> BaseData().also { it.name = name } }
        PopListUtils.showSingleMenuPop(mContext!!, "", areas, object : PopListUtils.SingleChoiceListener {
            @SuppressLint("SetTextI18n")
            override fun onResult(pos: Int, window: PopupWindow) {
                val countryType: TextView = view!!.findViewById(R.id.tvCountry)
                countryType.text = areas[pos].name
                val etPhone: AutoCompleteTextView = view!!.findViewById(R.id.edt_phone)
                // The first country limits the phone to 11 characters and any other to 13. This
                // replaces the field's existing input filters.
                etPhone.filters = arrayOf<InputFilter>(android.text.InputFilter.LengthFilter(if (pos == 0) 11 else 13))
                window.dismiss()
            }
        }).run { showAsDropDown(view?.findViewById(R.id.tvCountry), -20, 0) }
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isVisibleToUser) {
            // Refreshes loginUser from the cached user each time the page becomes visible. The
            // form only shows it on the next init call from onStart.
            loginUser = getLocalUser()
        }
    }

    fun setListener(listerner: com.norroza.online.edu.view.activity.login_reg.LoginRegBoxActivity.ClickListener) {
        onClickCallBack = listerner
    }

    fun setData(bundle: Bundle) {
        // Fills only the phone field, from the bundle's "phone" key or an empty string when it is
        // absent. Nothing happens before the view exists.
        view?.findViewById<AutoCompleteTextView>(R.id.edt_phone)?.setText(bundle.getString("phone", ""))
    }
}
