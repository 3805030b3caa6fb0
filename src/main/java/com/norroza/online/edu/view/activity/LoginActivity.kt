/*
 * Handles login by phone and password: the login button stores the typed credentials in user and
 * passes them to LoginPresenter.doLogin. Results come back through the overridden
 * LoginContract.LoginView methods. showProgress toggles loading, toHome saves the user and moves
 * to HomeActivity, and onSuccess opens MainActivity. The presenter is created in onCreate and
 * reused by the click listener, so clicks depend on onCreate having run first. Registration is
 * started for a result, and that result can prefill the phone field or close this screen too.
 */
package com.norroza.online.edu.view.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.View
import com.gyf.immersionbar.ImmersionBar
import com.norroza.online.edu.R
import com.norroza.online.edu.api.bean.response.UserBean
import com.norroza.online.edu.base.CustomClickListener
import com.norroza.online.edu.base.MyApplication
import com.norroza.online.edu.presenter.LoginPresenter
import com.norroza.online.edu.utils.PopWindowUtil
import com.norroza.online.edu.view.UIActivity
import com.norroza.online.edu.view.activity.userinfo.Reg2Activity
import kotlinx.android.synthetic.main.activity_login.*
import unnamed.AppConfig
import unnamed.LoginContract

/**
 * description：登录
 */
class LoginActivity : UIActivity(), LoginContract.LoginView {

    /**
     * Defaults to 1, is replaced by the "role" extra when present, and is forwarded to
     * CompleteDataActivity under the same key.
     */
    private var role = 1
    private var phone: String = ""
    private var loginPresenter: LoginPresenter? = null
    /**
     * Holds the stored user after onCreate, then the credentials from the latest login tap; toHome
     * requires it to be non-null.
     */
    private var user :UserBean?= null
    private var clickNum = 0
    private var getIP = false
    private var isAgree :Boolean = false
    /**
     * Passes the current role to CompleteDataActivity.
     */
    fun toSetData() {
        val bundle = Bundle()
        bundle.putInt("role",role)
        startActivity(CompleteDataActivity().javaClass, bundle)
    }

    /**
     * Subscribes the given presenter without storing it; loginPresenter is assigned separately in
     * onCreate.
     */
    override fun setPresenter(presenter: LoginPresenter) {
        presenter.subscribe()
    }

    /**
     * Saves the user from the last login tap, calls removeNow on the application instance, opens
     * HomeActivity and finishes so the login screen is not kept behind it.
     */
    override fun toHome() {
        loginPresenter?.saveLocalUser(this,user!!)
        MyApplication.getInstance()?.removeNow()
        startActivitys(HomeActivity().javaClass)
        finish()
    }


    fun toBind() {

    }

    private fun getIP(num: Int):String{
        return  when((num - 10) % 4){
            0 -> AppConfig.gatewayUrlLan1

            1 -> AppConfig.gatewayUrlLan2

            2 -> AppConfig.gatewayUrlPublic

            3 -> AppConfig.gatewayUrlHttps
            else -> AppConfig.gatewayUrlHttps
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)


        this.let {
            // Transparent status bar with light icons over the login layout.
            ImmersionBar.with(this)
                    .statusBarColor(R.color.transparent)
                    .statusBarDarkFont(false)
                    .init()
        }

        btn_login.setOnClickListener(clickListener)
        tv_forget.setOnClickListener(clickListener)
        tv_reg.setOnClickListener(clickListener)
        cvTitle.setTitleWithBack("",this)
        iv_mm.setOnClickListener(clickListener)
        ivLog.setOnClickListener {
        }
        // Created before the stored user is read and before any click can reach the listener,
        // which uses it without a null check.
        loginPresenter = LoginPresenter(this)
        // Prefills both fields from the stored user. The password is not stored, so its field
        // stays empty, as both do with no stored user.
        user = loginPresenter?.getLocalUser(this)
        edt_phone.setText(user?.userName)
        edt_password.setText(user?.password)

        // Extras are read after the fields are prefilled; role falls back to 1 when the extra is
        // absent.
        intent.extras?.apply {
            role = getInt("role", 1)
            phone = getString("phone","")
        }
    }

    override fun showProgress(isShow: Boolean) {
        if (isShow) {
            showLoading(javaClass.name)
        } else {
            dismissLoading()
        }
    }

    override fun onSuccess(code: Int, resp: String) {
        // Opens MainActivity without finishing this screen.
        startActivitys(MainActivity().javaClass)
    }

    override fun onError(code: Int, err: String) {

    }

    /**
     * 监听
     */
    private var clickListener: CustomClickListener = object : CustomClickListener() {
        override fun onNoDoubleClick(v: View) {
            when (v.id) {
                R.id.iv_mm -> {
                    loginPresenter!!.loginForMM()
                }
                R.id.btn_login -> {
                    // Keeps the typed credentials so that toHome can save them once the presenter
                    // reports success.
                    user = UserBean(edt_phone.text.toString(),edt_password.text.toString())
                    loginPresenter!!.doLogin(edt_phone.text.toString(),edt_password.text.toString(),this@LoginActivity)
                }
                R.id.tv_forget -> {
                    val bundle = Bundle()
                    startActivitys(FindPwdActivity().javaClass)
                }
                R.id.tv_reg -> {
                    val bundle = Bundle()
                    // Prefills registration with the phone number typed so far, trimmed.
                    bundle.putString("phone",edt_phone.text.toString().trim())
                    // Request code 1; onActivityResult below decides only by resultCode and
                    // extras.
                    startActivityForResult(Reg2Activity().javaClass, bundle,1)
                }
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only an OK result that carries data is used; canceled or empty returns leave the screen
        // unchanged.
        if (resultCode == Activity.RESULT_OK && data != null) {
            val b: Bundle? = data.extras
            b?.apply {
                // When registration reports actionFinish under actionKey, this screen closes as
                // well; independently, a non-empty returned phone replaces the typed one.
                if (getString(AppConfig.actionKey,"") == AppConfig.actionFinish)
                    onBackPressed()
                if (getString("phone","").length > 0){
                    edt_phone.setText(getString("phone",""))
                }
            }
        }
    }

    override fun onStart() {
        super.onStart()
    }

    private fun showPop(){

        val pop = PopWindowUtil.getAgreement(false,this,object :PopWindowUtil.StringResultListener{
            override fun onResult(content: String) {
                isAgree = true

            }
        })
        pop.showAtLocation(window.decorView.rootView,Gravity.CENTER,0,0)

        pop.setOnDismissListener {
            if (!isAgree)
                finish()
        }

    }

}
