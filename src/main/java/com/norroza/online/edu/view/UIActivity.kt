/*
 * Provides an abstract base activity that screens extend to share lifecycle bookkeeping,
 * navigation helpers, permission requests, loading and message dialogs, and the logged-in user
 * kept by MyApplication. onCreate registers a weak reference to the activity with the
 * application's task list. onDestroy closes the loading dialog and popup, cancels OkHttp calls
 * tagged with the class name, and removes that same reference. A presenter given through
 * subPresenter is subscribed on every resume and unsubscribed on every pause. onStart and onStop
 * keep a count of starts so the activity knows when it has gone to the background.
 */
package com.norroza.online.edu.view

import android.Manifest
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.PopupWindow

import androidx.appcompat.app.AppCompatActivity

import com.norroza.online.edu.R
import com.norroza.online.edu.api.bean.response.UserInfo
import com.norroza.online.edu.base.BaseActivity
import com.norroza.online.edu.base.IPublishActivityCallBack
import com.norroza.online.edu.base.MyApplication
import com.norroza.online.edu.http.OkHttpUtil
import com.norroza.online.edu.view.activity.ChoiceStringActivity
import com.norroza.online.edu.view.activity.login_reg.LoginRegActivity
import com.norroza.online.edu.widget.ImgShowDialog
import com.norroza.online.edu.widget.MessageDialog

import java.lang.ref.WeakReference

import unnamed.AppConfig
import unnamed.LoadingDialog
import com.hjq.permissions.OnPermissionCallback
import com.hjq.permissions.XXPermissions
import unnamed.Subscribable
import unnamed.ToastUtils

abstract class UIActivity : BaseActivity(), IPublishActivityCallBack {
    //上下文
    var context: WeakReference<AppCompatActivity>? = null

    /**
     * Read once when the activity is constructed. Every use goes through a null-safe call, so if
     * the instance is null, task registration and user lookups do nothing.
     */
    private val myApplication: MyApplication? = MyApplication.getInstance()
    var mTag = "" //tag

    //标识进入后台 的时间记录
    var isBackground = false
    var startTimeLong = 0L
    /**
     * Set to the wall-clock milliseconds at the moment activityActive falls to zero in onStop.
     */
    var endTimeLong = 0L

    /**
     * Counts onStart calls minus onStop calls for this instance. A start then a stop goes 1 then
     * 0, and reaching 0 marks the activity as backgrounded.
     */
    var activityActive = 0
    /**
     * Only one presenter is held. Calling subPresenter again replaces the old one without
     * unsubscribing it.
     */
    private var presenter: Subscribable? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        //设置对象
        mTag = javaClass.name
        // The same WeakReference object is passed to removeTask in onDestroy, so reassigning
        // context in between would hand removeTask a different reference.
        context = WeakReference<AppCompatActivity>(this)
        myApplication?.pushTask(context)
    }

    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(newBase)
    }


    private fun setStatusBar() {

    }

    //设置状态栏颜色
    fun setStatusBar(fit:Boolean,isDar:Boolean) {
        // The two shorter overloads pass R.color.white to the three-argument version, and the
        // one-argument form also passes false for isDar.
        setStatusBar(fit,R.color.white,isDar)
    }

    //设置状态栏颜色
    fun setStatusBar(fit:Boolean) {
        setStatusBar(fit,R.color.white,false)
    }

    fun setStatusBar(fit:Boolean,color: Int,isDar:Boolean) {
    }

    fun subPresenter(presenter: Subscribable){
        this.presenter = presenter
    }

    fun showToast(msg: String) {
        ToastUtils.showFormattedToast(msg)
    }

    override fun onStart() {
        activityActive++
        if (isBackground) {
            //返回前台
            isBackground = false
        }
        super.onStart()
    }

    override fun onStop() {
        --activityActive
        if (activityActive == 0) { //没可见的了
            // Only the stop that brings the count to zero records the background time.
            // isBackground is cleared on the next onStart.
            isBackground = true
            endTimeLong = System.currentTimeMillis()
        }
        super.onStop()
    }

    override fun onResume() {
        super.onResume()
        // Subscribing here and unsubscribing in onPause limits presenter work to the time the
        // activity is in the foreground.
        presenter?.subscribe()
    }

    override fun onPause() {
        super.onPause()
        presenter?.unsubscribe()
    }

    override fun onDestroy() {
        // dismissLoading also sets the dialog reference to null. Any exception from dismissing the
        // popup is only printed, so onDestroy always goes on to the super call and the cleanup
        // below.
        dismissLoading()
        try {
            if (mPopupWindow != null && mPopupWindow!!.isShowing) {
                mPopupWindow?.dismiss()
            }
        }catch (e:Exception){
            e.printStackTrace()
        }
        super.onDestroy()
        //取消回调(okhttp) 标识符是类名
        OkHttpUtil.getInstance().cancelTag(javaClass.name)
        myApplication?.removeTask(context)
    }
    fun startActivitys(cls: Class<*>) {
        startActivity(cls,null)
    }

    override fun startActivity(cls: Class<*>, bundle: Bundle?){
        val intent = Intent()
        intent.setClass(this, cls)
        // With a null bundle the intent is started without extras.
        if (bundle != null) intent.putExtras(bundle)
        startActivity(intent)
    }

    override fun startActivityForResult(cls: Class<*>, bundle: Bundle, requestCode: Int) {
        val intent = Intent()
        intent.setClass(this, cls)
        // Here the bundle is not nullable, so callers must always pass one, even if it is empty.
        intent.putExtras(bundle)
        startActivityForResult(intent, requestCode)
    }

    override fun setResultOk(bundle: Bundle?) {
        val intent = Intent()
        if (bundle != null) intent.putExtras(bundle)
        // The caller's onActivityResult receives RESULT_OK with the bundle's extras, and this
        // activity finishes at once.
        setResult(RESULT_OK, intent)
        finish()
    }

    fun finishAtTime(time: Long) {
        // time is in milliseconds, so 1500 finishes about 1.5 s later. The Handler is not kept, so
        // the delayed call cannot be cancelled from this class.
        Handler(Looper.getMainLooper()).postDelayed({ finish() }, time)
    }

    fun finishAtTime(time: Long, bundle: Bundle) {
        Handler(Looper.getMainLooper()).postDelayed({ setResultOk(bundle) }, time)
    }

    fun hasPermission(): Boolean {
        // Only API level 29 exactly takes the MANAGE_EXTERNAL_STORAGE branch. Every other level,
        // 30 and above included, checks read/write storage plus camera.
        return if (Build.VERSION.SDK_INT == Build.VERSION_CODES.Q) {
            hasPermission(Manifest.permission.MANAGE_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
        } else {
            hasPermission(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
        }
    }

    fun hasSDPermission(): Boolean {
        return if (Build.VERSION.SDK_INT == Build.VERSION_CODES.Q) {
            // On API 29 both the manage permission and the read/write pair must be granted for
            // this to return true.
            hasPermission(Manifest.permission.MANAGE_EXTERNAL_STORAGE) &&
                    hasPermission(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        } else {
            hasPermission(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        }
    }

    fun requestSDPermission() {
        // On API 29 the manage request is tried first, and its exceptions are only printed. The
        // read/write request then always follows, so two requests may be made back to back.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.Q) {
            try {
                requestPermission(Manifest.permission.MANAGE_EXTERNAL_STORAGE)
            }catch (e:Exception){
                e.printStackTrace()
            }
        }
        requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
    }

    fun hasPermission(vararg permission: String): Boolean {
        return XXPermissions.isGranted(this, permission)
    }

    fun requestPermission(vararg permission: String) {
        XXPermissions.with(this)
            .permission(permission)
            .request(object : OnPermissionCallback {
                override fun onGranted(permissions: List<String>, all: Boolean) {
                    // all tells a full grant from a partial one, and each case shows its own
                    // toast.
                    if (all) {
                        ToastUtils.showResToast(R.string.获取权限成功)
                    } else {
                        ToastUtils.showResToast(R.string.获取权限成功2)
                    }
                }

                override fun onDenied(permissions: List<String>, never: Boolean) {
                    // never means the permission was denied permanently, so the user is sent to
                    // the system permission settings screen.
                    if (never) {
                        ToastUtils.showResToast(R.string.获取权限失败2)
                        //永久拒绝
                        XXPermissions.startPermissionActivity(this@UIActivity, permissions)
                    } else {
                        ToastUtils.showResToast(R.string.获取权限失败)
                    }
                }
            })
    }

    /**
     * The caller supplies the callback, so none of the toasts above are shown.
     */
    fun requestPermission(callBack: OnPermissionCallback, vararg permission: String) {
        XXPermissions.with(this)
            .permission(permission)
            .request(callBack)
    }

    fun requestPermission() {
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.Q) {
            // On API 29 this request and the one below both run, and camera is asked for in each.
            requestPermission(Manifest.permission.MANAGE_EXTERNAL_STORAGE,Manifest.permission.CAMERA)
        }
        requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
    }

    fun gotoPermissionSettings(denied: List<String>) {
        XXPermissions.startPermissionActivity(this, denied)
    }

    fun dialogPermission(msg: String,doIt:()->Unit){
        showConfirmDlg(object :MessageDialog.ButtonClickListener{
            override fun onClick(view: View?, which: Int) {
                // doIt runs only when the dialog reports which == 1. Any other button value does
                // nothing here.
                if(which == 1){
                    doIt()
                }
            }
        },msg)
    }


    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String?>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    @JvmField var mPopupWindow: PopupWindow? = null
    fun getMPopupWindow(): PopupWindow? {
        return mPopupWindow
    }

    fun setMPopupWindow(mPopupWindow: PopupWindow?) {
        this.mPopupWindow = mPopupWindow
    }

    /*** Loading框 */
    private var lodingDialog: LoadingDialog? = null

    fun showLoading(tag: String) {
        showLoading(tag,"",false)
    }

    fun showLoading(tag: String,msg: String) {
        showLoading(tag,msg,false)
    }

    fun showLoading(isCancel: Boolean) {
        showLoading("", "",isCancel)
    }

    fun showLoading(tag: String,msg: String, isCancel: Boolean) {
        // The dialog is built only once and then reused, so msg takes effect only on creation.
        // Later calls show the first message until dismissLoading clears the reference. If the
        // activity is already destroyed and no dialog exists, the null-safe calls skip showing.
        if (lodingDialog == null &&!isDestroyed) {
            lodingDialog = LoadingDialog.create(msg,this)
        }
        lodingDialog?.setCancelable(isCancel)
        lodingDialog?.show()
    }

    fun dismissLoading() {
        if (lodingDialog != null) {
              try {
                if (lodingDialog!!.isShowing) {
                    lodingDialog!!.dismiss()
                }
               }catch (e: Exception){
                  e.printStackTrace()
              }finally {
                  // Runs even when dismiss throws, so the next showLoading always builds a fresh
                  // dialog.
                  lodingDialog = null
              }

        }
    }

    fun getToken(): String? {
        return MyApplication.getInstance()?.token
    }

     fun getServerTime(): Long {
         // Falls back to the device clock when the application or its server time is null.
         return MyApplication.getInstance()?.serverNowTime?:System.currentTimeMillis()
    }

     fun getDiffTime(): Long {
         // Defaults to 0 when no application instance or difference is available.
         return MyApplication.getInstance()?.differenceTime2?:0
    }

    //是否为学生
    fun isStudent(): Boolean {
        // && binds tighter than ||, so this is true when the user type equals typeTwo, or when
        // isDouble equals typeTwo. With a null user the second test compares null and is false.
        return if(user_2 != null && user_2!!.type == AppConfig.typeTwo || user_2?.isDouble == AppConfig.typeTwo) {
            true
        }else false
    }

    //是否为普通师生
    fun isNormal(): Boolean {
        return user_2 != null && user_2!!.type == AppConfig.typeThree
    }

    //是否为会长
    fun isPresident(): Boolean {
        return user_2 != null && user_2!!.type == AppConfig.defaultLimit
    }

    //获取离线保存的用户数据
    val user_2: UserInfo?
       get() = myApplication?.userInfo

    //检测是否登录了
    fun checkLogin(): Boolean {
        val tag = javaClass.name

        //判断是否用户登录了
        var loginFlag = false
        val currentInstance = MyApplication.getInstance()
        // With no stored user, the login screen is opened and false is returned. Callers should
        // stop their action on false.
        if (currentInstance?.userInfo == null) {
            //跳转到登录界面
            startActivitys(LoginRegActivity().javaClass)
        } else {
            loginFlag = true
        }
        return loginFlag
    }

    /**
     * Request code under which ChoiceStringActivity's result comes back. Check for it in
     * onActivityResult.
     */
    val BASE_CHOICE_REQ = 2457
    fun toSelectAc(type: Int, mode: Int) {
        val b = Bundle()
        b.putInt("type", type)
        b.putInt("mode", mode)
        startActivityForResult(ChoiceStringActivity().javaClass, b, BASE_CHOICE_REQ)
    }

    open fun EditText.afterTextChanged(function: (String) -> Unit) {
        addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                // Called after each edit with the full text. A null Editable becomes the string
                // "null", because Kotlin's toString on null returns that.
                function(s.toString())
            }
        })
    }

    /**
     *展示一个dialog
     */
    fun showConfirmDlg(listener: MessageDialog.ButtonClickListener, content: String) {
        val dialog = MessageDialog.createWithContent(content)
        dialog.setOnMessageDialogListener(listener)
        // Every dialog shown from this class uses the class name as its fragment tag.
        dialog.show(supportFragmentManager, javaClass.name)
    }

    /**
     *展示一个dialog
     */
    fun showNoticeDlg(listener: MessageDialog.ButtonClickListener, content: String) {
        val dialog = MessageDialog.createWithShow(false, "", content)
        dialog.setOnMessageDialogListener(listener)
        dialog.show(supportFragmentManager, javaClass.name)
    }

    /**
     *展示图片Dialog
     */
    fun showImgDlg(pics:ArrayList<String>,pos: Int) {
        val dialog = ImgShowDialog.createWithListAndPosition(pics, pos)
        // The picture list and starting position go to the dialog factory unchanged and share the
        // class-name fragment tag.
        dialog.show(supportFragmentManager,javaClass.name)
    }
}
