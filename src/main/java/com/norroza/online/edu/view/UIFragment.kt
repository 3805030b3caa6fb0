/*
 * An abstract base fragment that gives subclasses shared helpers for starting activities, reading
 * session data from the MyApplication singleton, checking and requesting permissions through
 * XXPermissions, a reusable loading dialog, and message and image dialogs. onAttach stores the
 * context and the host activity, and most helpers depend on them. onCreateView sets isInit, and
 * onViewCreated then calls onLazyInit, which subclasses override. The user getter goes through
 * checkLogin, which opens the login screen when no user info is stored, so the role getters can
 * launch it as a side effect. OkHttp requests tagged with the concrete class name are cancelled on
 * detach and on destroy.
 */
package com.norroza.online.edu.view

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.widget.EditText

import androidx.appcompat.app.AppCompatActivity

import com.norroza.online.edu.R
import com.norroza.online.edu.api.bean.response.UserInfo
import com.norroza.online.edu.base.BaseFragment
import com.norroza.online.edu.base.IFragmentLazyInit
import com.norroza.online.edu.base.MyApplication
import com.norroza.online.edu.http.OkHttpUtil
import com.norroza.online.edu.view.activity.login_reg.LoginRegActivity
import com.norroza.online.edu.widget.ImgShowDialog
import com.norroza.online.edu.widget.MessageDialog

import com.hjq.permissions.OnPermissionCallback
import com.hjq.permissions.XXPermissions
import unnamed.AppConfig
import unnamed.ToastUtils
import unnamed.LoadingDialog

/**
 * 通用Fragment
 */
abstract class UIFragment : BaseFragment(), IFragmentLazyInit {
    /**
     * Set to true in onCreateView; nothing in this class resets it to false.
     */
    var isInit =false       //懒加载标志
    var isVisibleTo =false  //可见性

    var mContext: Context? =null
    var mActivity: AppCompatActivity?=null
    private var lodingDialog: LoadingDialog?=null

    override fun onAttach(context: Activity) {
        super.onAttach(context)
        mContext = context
        // The host must be an AppCompatActivity, because this cast throws for any other activity
        // type.
        mActivity = activity as AppCompatActivity
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        isInit =true  //标记视图已创建
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    /**
     * Only requests tagged with javaClass.name of the concrete subclass are cancelled, so
     * subclasses must tag their calls with that name.
     */
    override fun onDetach() {
        super.onDetach()
        //取消网络请求
        OkHttpUtil.getInstance().cancelTag(javaClass.name)
    }

    /**
     * 显示 Toast
     *
     * @param msg
     */
    fun showToast(msg: String) {
        ToastUtils.showFormattedToast(msg)
    }

    /**
     * 启动activity
     *
     * @param cls 要启动的activity
     */
    fun startActivitys(cls: Class<*>) {
        startActivity(cls, null)
    }

    /**
     * 启动activity，有Bundle的
     *
     * @param cls 要启动的activity
     */
    fun startActivity(cls: Class<*>, bundle: Bundle?) {
        // If the fragment is detached or the host is finishing, the launch is dropped silently,
        // with no error.
        if (mActivity == null || mActivity!!.isFinishing) {
            return
        }
        val intent = Intent()
        intent.setClass(mActivity!!, cls)
        if (bundle != null) {
            intent.putExtras(bundle)
        }
        startActivity(intent)
    }

    /**
     * 启动activity并等待返回
     *
     * @param bundle
     */
    fun startActivityForResult(cls: Class<*>, bundle: Bundle, requestCode: Int) {
        if (mActivity == null || mActivity!!.isFinishing) {
            return
        }
        val intent = Intent()
        intent.setClass(mActivity!!, cls)
        intent.putExtras(bundle)
        startActivityForResult(intent, requestCode)
    }

    /**
     * 设置activity返回
     *
     * @param bundle
     */
    fun setResultOk(bundle: Bundle) {
        val intent = Intent()
        intent.putExtras(bundle)
        // Sets the result and then closes the host activity; with no activity attached, neither
        // step happens.
        mActivity?.setResult(Activity.RESULT_OK, intent)
        mActivity?.finish()
    }


    /**
     * 获取token
     *
     * @return String
     */
    fun getToken(): String? {
        return MyApplication.getInstance()?.token
    }

    /**
     * 获取ServerNowTime
     *
     * @return long
     */
    fun getServerTime(): Long {
        // Falls back to the device clock when the application instance or its stored server time
        // is null.
        val time = MyApplication.getInstance()?.serverNowTime
        return time ?: System.currentTimeMillis()
    }

    /**
     * 毫秒值
     *
     * @return
     */
    fun getDiffTime(): Long {
        // Returns 0 when no difference is stored, so callers adding it to a time get that time
        // unchanged.
        val diffTime = MyApplication.getInstance()?.differenceTime2
        return diffTime ?: 0L
    }

    /**
     * 是否学生
     *
     * @return
     */
    val isStudent: Boolean
        get() {
            // Each read of user runs checkLogin, so when logged out this returns false and also
            // starts the login screen.
            return user?.type == AppConfig.typeTwo || user?.isDouble == AppConfig.typeTwo
        }

    val isNormal: Boolean
        get() {
            return user?.type == AppConfig.typeThree
        }

    /**
     * 是否校长
     *
     * @return
     */
    val isPresident: Boolean
        get() {
            return user?.type == AppConfig.defaultLimit
        }

    /**
     * Returns null and opens the login screen when no user info is stored, and otherwise returns
     * the stored UserInfo.
     */
    val user: UserInfo?
        get() {
            var user: UserInfo? = null
            if (checkLogin()) {
                user = MyApplication.getInstance()?.userInfo
            }
            return user
        }

    /**
     * 判断是否拥有SD卡的读写，相机权限
     *
     * @return
     */
    fun hasPermission(): Boolean {
        // Checks storage read/write and camera together; the result is true only if XXPermissions
        // reports all of them granted.
        return hasPermission(android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.CAMERA)
    }

    /**
     * 判断是否拥有某个权限
     *
     * @return
     */
    fun hasPermission(vararg permission: String): Boolean {
        // Requires an attached activity, because mActivity is force-unwrapped.
        return XXPermissions.isGranted(mActivity!!, arrayOf<String>(*permission))
    }

    /**
     * 获取某个权限
     */
    fun requestPermission(vararg permissions: String){
        // The request is issued from this fragment, and the outcome is reported only through
        // toasts, so callers get no callback.
        XXPermissions.with(this).permission(arrayOf<String>(*permissions)
        ).request(object : OnPermissionCallback {
            override fun onGranted(permissions: List<String>, all: Boolean) {
                // all is false when only some of the requested permissions were granted, which
                // shows a different message.
                if (all) {
                    ToastUtils.showResToast(R.string.获取权限成功)
                } else {
                    ToastUtils.showResToast(R.string.获取权限成功2)
                }
            }
            override fun onDenied(permissions: List<String>, never: Boolean) {
                // never marks a permanent denial; the system settings page for the denied
                // permissions is then opened.
                if (never) {
                    ToastUtils.showResToast(R.string.获取权限失败2)
                    XXPermissions.startPermissionActivity(this@UIFragment, permissions)
                } else {
                    ToastUtils.showResToast(R.string.获取权限失败)
                }
            }
        })
    }

    fun requestPermission(){
        requestPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.CAMERA)
    }

    /**
     * 设置里面设置获取权限
     */
    fun gotoPermissionSettings() {
        XXPermissions.startPermissionActivity(mActivity!!)
    }

    /**
     * 如果未登录跳转登录
     *
     * @return false 未登录
     */
    fun checkLogin(): Boolean {
        // With no stored user, the login activity is launched through startActivitys, so the
        // launch is skipped if the fragment is detached, and false is returned either way.
        return if (MyApplication.getInstance()?.userInfo == null) {
            startActivitys(LoginRegActivity().javaClass)
            false
        } else {
            true
        }
    }

    //=========================加载对话框=============

    /**
     * 启动网络请求对话框
     *
     * @param tag
     */
    fun showLoading(tag: String) {
        // tag is ignored; the dialog is always shown as non-cancelable.
        showLoading(false)
    }

    /**
     * 启动网络请求对话框
     *
     */
    fun showLoading(isCancel: Boolean) {
        // The dialog is created once and then reused; if there is no live activity on the first
        // call, it stays null and the calls below do nothing.
        if (lodingDialog == null && activity != null && activity?.isFinishing != true) {
            lodingDialog = LoadingDialog.create("", mContext)
        }
        lodingDialog?.setCancelable(isCancel)
        lodingDialog?.show()
    }

    /**
     * 取消网络请求对话框
     */
    fun dismissLoading() {
        // Dismisses only a dialog that exists and is showing, so calling this repeatedly is
        // harmless.
        if (lodingDialog != null && lodingDialog!!.isShowing()) {
            lodingDialog!!.dismiss()
        }
    }

    override fun onDestroy() {
        // Dismisses the loading dialog before the fragment is torn down.
        dismissLoading()
        super.onDestroy()
        OkHttpUtil.getInstance().cancelTag(javaClass.getName())
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Runs every time a view is created, so onLazyInit can run more than once if the view is
        // recreated.
        onLazyInit()
    }
    open override fun onLazyInit(){

    }
    /**
     * Forwards the full text after each edit; a null editable reaches the callback as the string
     * "null".
     */
    open fun EditText.afterTextChanged(function:(str:String)->Unit){
        addTextChangedListener(object :TextWatcher{
            override fun afterTextChanged(editable: Editable?) {
                function.invoke(editable.toString())
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

            }
        })
    }
    /**
     * Replaces any listener already set on the animation and reacts only to the end event.
     */
    open fun Animation.AnimationListener(animEnd:()->Unit){
        this.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationRepeat(animation: Animation?) {
            }

            override fun onAnimationEnd(animation: Animation?) {
                animEnd.invoke()
            }

            override fun onAnimationStart(animation: Animation?) {
            }
        })
    }

    fun showConfirmDlg(listener: MessageDialog.ButtonClickListener,content: String) {
        val dialog = MessageDialog.createWithContent(content)
        dialog.setOnMessageDialogListener(listener)
        // Shown in the child fragment manager and tagged with the concrete class name.
        dialog.show(childFragmentManager, javaClass.name)
    }
    fun showNoticeDlg(listener: MessageDialog.ButtonClickListener,content: String) {
        // A notice variant of the same dialog, built through createWithShow and wired to the given
        // listener.
        val dialog = MessageDialog.createWithShow(false,"",content)
        dialog.setOnMessageDialogListener(listener)
        dialog.show(childFragmentManager, javaClass.name)
    }

    fun showImgDlg(pics: java.util.ArrayList<String>, pos:Int){
        // Opens the image viewer at index pos of pics.
        val dialog = ImgShowDialog.createWithListAndPosition(pics,pos)
        dialog.show(childFragmentManager,javaClass.name)
    }
}
