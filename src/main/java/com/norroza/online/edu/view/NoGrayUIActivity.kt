/*
 * Base activity that adds shared behavior on top of BaseActivity: it registers itself in
 * MyApplication's task list, ties an optional Subscribable presenter to resume and pause, and
 * counts start and stop calls to flag when it has gone to the background. On destroy it closes its
 * loading dialog and popup and cancels its tagged HTTP requests. Helpers wrap activity launches
 * and results, XXPermissions checks and requests, one reusable loading dialog, MessageDialog and
 * ImgShowDialog, and lookups of the user, token and server time held by MyApplication, each
 * falling back to null, false, zero or the device clock when that state is absent.
 */
package com.norroza.online.edu.view

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.TextWatcher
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
import unnamed.StatusBarUtil2
import unnamed.Subscribable
import unnamed.ToastUtils

abstract class NoGrayUIActivity : BaseActivity(), IPublishActivityCallBack {
    /**
     * Weak reference created in onCreate and handed to MyApplication; onDestroy passes this same
     * object to removeTask, so it must not be replaced in between.
     */
    var context: WeakReference<AppCompatActivity>? = null
    private val myApplication = MyApplication.getInstance()
    private var lodingDialog: LoadingDialog? = null
    private var presenter: Subscribable? = null
    var mPopupWindow: PopupWindow? = null
    var activityActive: Int = 0
    var isBackground = false
    var startTimeLong: Long = 0
    var endTimeLong: Long = 0//后台时间
    var mTag: String = ""

    val BASE_CHOICE_REQ = 2457

    fun setStatusBar(fit: Boolean, isDar: Boolean) {
        setStatusBar(fit, 1426063360, isDar)
    }

    fun setStatusBar(fit: Boolean, color: Int, isDar: Boolean) {}

    fun setStatusBar(fit: Boolean) {
        setStatusBar(fit, false)
    }

    private fun setStatusBar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            StatusBarUtil2.setColor(this,0)
        }
    }

    fun subPresenter(presenter: Subscribable) {
        this.presenter = presenter
    }

    fun showToast(msg: String) {
        ToastUtils.showFormattedToast(msg)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // mTag and the cancelTag key in onDestroy are both the runtime class name, so each
        // subclass gets its own name rather than NoGrayUIActivity.
        mTag = this.javaClass.name
        context = WeakReference(this)
        myApplication?.pushTask(context)
    }

    override fun onStart() {
        // Coming back into view clears the background flag, while endTimeLong keeps the time of
        // the last stop.
        activityActive++
        if (isBackground) {
            isBackground = false
        }
        super.onStart()
    }

    override fun onStop() {
        activityActive--
        if (activityActive == 0) {
            isBackground = true
            endTimeLong = System.currentTimeMillis()
        }
        super.onStop()
    }

    override fun onResume() {
        super.onResume()
        // The presenter is active only between onResume and onPause, where unsubscribe pairs with
        // this call; nothing happens if subPresenter was never called.
        presenter?.subscribe()
    }

    override fun onPause() {
        super.onPause()
        presenter?.unsubscribe()
    }

    override fun onDestroy() {
        // Dialogs are closed before super.onDestroy; a failure while dismissing the popup is only
        // printed, so the rest of teardown still runs.
        dismissLoading()
        try {
            if (mPopupWindow != null && mPopupWindow!!.isShowing)
                mPopupWindow?.dismiss()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        super.onDestroy()
        // Cancels pending OkHttpUtil requests registered under this class's name, then drops the
        // weak reference from MyApplication's task list.
        OkHttpUtil.getInstance().cancelTag(javaClass.name)
        myApplication?.removeTask(context)
    }

    fun startActivitys(cls: Class<*>) {
        startActivity(cls, null)
    }

    /**
     * A null bundle launches with no extras; the startActivityForResult below requires a non-null
     * bundle.
     */
    override fun startActivity(cls: Class<*>, bundle: Bundle?) {
        val intent = Intent().apply {
            setClass(this@NoGrayUIActivity, cls)
            bundle?.let { putExtras(it) }
        }
        startActivity(intent)
    }

    override fun startActivityForResult(cls: Class<*>, bundle: Bundle, requestCode: Int) {
        val intent = Intent()
        intent.setClass(this, cls)
        intent.putExtras(bundle)
        startActivityForResult(intent, requestCode)
    }

    /**
     * Sets RESULT_OK even when bundle is null, with the intent then carrying no extras, and
     * finishes at once.
     */
    override fun setResultOk(bundle: Bundle?) {
        val intent = Intent()
        bundle?.let { intent.putExtras(it) }
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    fun finishAtTime(time: Long) {
        // Posts finish to the calling thread's Looper, to run after time milliseconds.
        Handler().postDelayed(object : Runnable {
            override fun run() {
                finish()
            }
        }, time)
    }

    /**
     * Uses the same delay but ends through setResultOk, so the caller receives RESULT_OK with b as
     * extras.
     */
    fun finishAtTime(time: Long, b: Bundle) {
        Handler().postDelayed(object : Runnable {
            override fun run() {
                setResultOk(b)
            }
        }, time)
    }

    fun hasPermission(): Boolean {
        return hasPermission(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
    }

    fun hasSDPermission(): Boolean {
        return hasPermission(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
    }

    fun requestSDPermission() {
        requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
    }

    fun hasPermission(vararg permission: String): Boolean {

        // True only when every listed permission is granted, because XXPermissions.isGranted
        // checks the whole array.
        return XXPermissions.isGranted(this, permission)
    }

    fun requestPermission(vararg permissions: String) {
        XXPermissions.with(this)
                .permission(permissions)
                .request(object : OnPermissionCallback {
                    // all is false when only some of the requested permissions were granted, which
                    // selects the second success message.
                    override fun onGranted(permissions: List<String>, all: Boolean) {
                        if (all) {
                            ToastUtils.showResToast(R.string.获取权限成功)
                        } else {
                            ToastUtils.showResToast(R.string.获取权限成功2)
                        }
                    }

                    // When never is true, a toast is shown and the settings page opens for the
                    // denied permissions; otherwise only a toast is shown.
                    override fun onDenied(permissions: List<String>, never: Boolean) {
                        if (never) {
                            ToastUtils.showResToast(R.string.获取权限失败2)
                            XXPermissions.startPermissionActivity(this@NoGrayUIActivity,permissions)
                        } else {
                            ToastUtils.showResToast(R.string.获取权限失败)
                        }
                    }
                })
    }

    fun requestPermission(callBack: OnPermissionCallback, vararg permissions: String) {
        XXPermissions.with(this)
                .permission(permissions)
                .request(callBack)
    }

    fun requestPermission() {
        requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
    }

    fun gotoPermissionSettings(denied: List<String>) {
        XXPermissions.startPermissionActivity(this,denied)
    }

    fun showLoading(tag: String) {
        showLoading(tag, "")
    }

    fun showLoading(tag: String, msg: String) {
        showLoading(tag, msg, false)
    }

    fun showLoading(isCancel: Boolean) {
        showLoading("", "", isCancel)
    }

    fun showLoading(tag: String, msg: String, isCancel: Boolean) {
        // One dialog is reused across calls and is created only when none exists and the activity
        // is not finishing, so msg takes effect only on creation and later calls keep the first
        // message. If the activity is finishing and no dialog exists, the safe calls below do
        // nothing.
        if (lodingDialog == null && !isFinishing) {
            lodingDialog = LoadingDialog.create(msg, this)
        }
        // Cancelability is reapplied on every call, so the latest isCancel wins.
        lodingDialog?.setCancelable(isCancel)
        lodingDialog?.show()
    }


    fun dismissLoading() {
        lodingDialog?.apply {
            try {
                if (isShowing) {
                    dismiss()
                }
            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                // Cleared in finally even if dismiss throws, so the next showLoading builds a
                // fresh dialog with its own message.
                lodingDialog = null
            }
        }
    }

    fun isStudent(): Boolean {
        getUser_2()?.apply {
            // With a user, true if either type or isDouble equals AppConfig.typeTwo; with no user
            // or no application instance, falls through to false.
            return type == AppConfig.typeTwo || isDouble == AppConfig.typeTwo
        }
        return false
    }

    fun isNormal(): Boolean {
        getUser_2()?.apply {
            // Same null handling as isStudent, but only type is compared.
            return type == AppConfig.typeThree
        }
        return false
    }

    fun isPresident(): Boolean {
        getUser_2()?.apply {
            return type == AppConfig.defaultLimit
        }
        return false
    }

    fun getToken(): String? {
        MyApplication.getInstance()?.apply {
            // Returns null both when the application instance is missing and when its token is
            // absent.
            if (token != null) {
                return token
            }
        }
        return null
    }

    fun getServerTime(): Long {
        MyApplication.getInstance()?.apply {
            // Falls back to the device clock when serverNowTime is null or the application
            // instance is missing, so callers always get a time.
            return serverNowTime ?: System.currentTimeMillis()
        }
        return System.currentTimeMillis()
    }

    fun getDiffTime(): Long {
        MyApplication.getInstance()?.apply {
            return differenceTime2
        }
        return 0L
    }

    fun getUser_2(): UserInfo? {
        MyApplication.getInstance()?.apply {
            return userInfo
        }
        return null
    }

    fun checkLogin(): Boolean {
        val tag = this.javaClass.name
        // Login is judged only by MyApplication holding a userInfo; when it is missing, the login
        // screen starts and false is returned, so callers should stop their action.
        if (MyApplication.getInstance()?.userInfo == null) {
            startActivitys(LoginRegActivity().javaClass)
            return false
        }
        return true
    }

    fun toSelectAc(type: Int, mode: Int) {
        val bundle = Bundle()
        bundle.putInt("type", type)
        bundle.putInt("mode", mode)

        // The result comes back to onActivityResult with request code BASE_CHOICE_REQ (2457),
        // which subclasses can match.
        startActivityForResult(ChoiceStringActivity().javaClass, bundle, BASE_CHOICE_REQ)
    }

    open fun EditText.afterTextChanged(function: (String) -> Unit) {
        this.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(editable: Editable?) {
                // Only the after-change hook forwards; a null editable reaches function as the
                // string "null" through Kotlin's nullable toString.
                function(editable.toString())
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
        })
    }

    fun showConfirmDlg(listener: MessageDialog.ButtonClickListener, content: String) {
        val dialog = MessageDialog.createWithContent(content)
        dialog.setOnMessageDialogListener(listener)
        // Each dialog is shown on supportFragmentManager with the class name as its fragment tag.
        dialog.show(supportFragmentManager, javaClass.name)
    }

    fun showNoticeDlg(listener: MessageDialog.ButtonClickListener, content: String) {
        val dialog =MessageDialog.createWithShow(false,"",content)
        dialog.setOnMessageDialogListener(listener)
        dialog.show(supportFragmentManager, javaClass.name)
    }

    fun showImgDlg(pics: ArrayList<String>,pos : Int) {
        val dialog = ImgShowDialog.createWithListAndPosition(pics,pos)
        dialog.show(supportFragmentManager, javaClass.name)
    }
}
