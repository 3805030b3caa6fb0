/*
 * Builds the profile screen: it inflates a layout, wires taps that open account screens, and fills
 * the name, avatar, blurred background and role labels from the user info stored on MyApplication.
 * Switching role chains two requests: a role request, then a user-info fetch whose result replaces
 * the stored UserAllInfo before HomeActivity starts and removeNow is called. Avatar and nickname
 * edits come back through onActivityResult, told apart by two request codes. The version row
 * fetches version data and shows a dialog that can start an APK download into DirManager's APK
 * path.
 */
package com.norroza.online.edu.view.fragment

import android.Manifest.permission.CALL_PHONE
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.gyf.immersionbar.ImmersionBar
import com.norroza.online.edu.R
import com.norroza.online.edu.api.Api
import com.norroza.online.edu.api.bean.response.UserAllInfo
import com.norroza.online.edu.api.bean.response.UserInfo
import com.norroza.online.edu.api.bean.response.Version
import com.norroza.online.edu.base.MyApplication
import com.norroza.online.edu.http.BaseResp
import com.norroza.online.edu.http.NetCallBack
import com.norroza.online.edu.http.OkHttpUtil
import com.norroza.online.edu.http.Param
import com.norroza.online.edu.utils.DirManager
import com.norroza.online.edu.utils.GsonUtil
import com.norroza.online.edu.view.UIFragment
import com.norroza.online.edu.view.activity.AboutActivity
import com.norroza.online.edu.view.activity.HomeActivity
import com.norroza.online.edu.view.activity.ModifyInfoActivity
import com.norroza.online.edu.view.activity.QATreeActivity
import com.norroza.online.edu.view.activity.SetHeadActivity
import com.norroza.online.edu.view.activity.SettingActivity
import com.norroza.online.edu.view.activity.examine.ExamineRecordActivity
import com.norroza.online.edu.view.activity.morality_evaluate.StuMoralityRecordActivity
import com.norroza.online.edu.view.activity.news.MyCommentActivity
import com.norroza.online.edu.view.activity.teacher_userinfo.TeacherSelfInfoActivity
import com.norroza.online.edu.view.activity.userinfo.StuSelfInfoActivity
import com.norroza.online.edu.widget.MessageDialog
import com.norroza.online.edu.widget.VersionMessageDialog

import de.hdodenhof.circleimageview.CircleImageView

import java.io.File

import unnamed.AppConfig
import unnamed.ApkDownloadDialog
import unnamed.DeviceUtils
import unnamed.ImageLoader2
import unnamed.ToastUtils
import unnamed.glideGS
import unnamed.show

class SelfFragment_v2 : UIFragment() {
    /**
     * Root of the inflated layout; every view lookup goes through mainView?, so any of these
     * helpers called before onCreateView, or while it is null, does nothing.
     */
    private var mainView: View? = null
    /**
     * Used as the request tag for OkHttpUtil, the key for showLoading and the tag for the dialogs
     * shown on childFragmentManager.
     */
    private val TAG = this.javaClass.name

    /**
     * Request code sent with SetHeadActivity; onActivityResult compares against it and reqInfo, so
     * the two values must stay different.
     */
    private val reqHeader = 273

    private val reqInfo = 274

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        mainView = inflater.inflate(R.layout.fragment_self_v2, container, false)
        // init must run after inflation because every lookup and listener it sets up reads views
        // from mainView.
        init()
        return mainView
    }

    private fun init() {
        mainView?.run {
            // The label is "V " plus the installed version name, so a version name of 1.2.0 shows
            // as "V 1.2.0".
            findViewById<TextView>(R.id.tvVersion).text = ("V " + DeviceUtils.getVersionName(this@SelfFragment_v2.mContext))
            // The edit icon shows only when isNormal is false, matching the early returns in the
            // avatar and name tap handlers below.
            findViewById<ImageView>(R.id.ivEdit).show(!isNormal)
            findViewById<CircleImageView>(R.id.civ_header).setOnClickListener {
                if (isNormal) {
                    return@setOnClickListener
                }
                startActivityForResult(SetHeadActivity::class.java, Bundle(), reqHeader)
            }
            findViewById<TextView>(R.id.tv_name).setOnClickListener {
                if (isNormal) return@setOnClickListener
                val bundle = Bundle()
                // ModifyInfoActivity receives type 1; the edited value comes back in the "nick"
                // extra, handled by the reqInfo branch of onActivityResult.
                bundle.putInt("type", 1)
                startActivityForResult(ModifyInfoActivity::class.java, bundle, reqInfo)
            }
            findViewById<TextView>(R.id.tvMorality).setOnClickListener {
                startActivitys(StuMoralityRecordActivity::class.java)
            }
            findViewById<TextView>(R.id.tvBaseInfo).setOnClickListener {
                // Same teacher test as the role label below: teacher info opens only when type
                // equals AppConfig.typeOne and isDouble is not typeTwo; every other case, a null
                // user included, opens the student screen.
                if (user?.type == AppConfig.typeOne && user?.isDouble != AppConfig.typeTwo) {
                    startActivitys(TeacherSelfInfoActivity::class.java)
                } else {
                    startActivitys(StuSelfInfoActivity::class.java)
                }
            }
            findViewById<TextView>(R.id.tv_setting).setOnClickListener {
                startActivitys(SettingActivity::class.java)
            }
            findViewById<TextView>(R.id.tv_callback).setOnClickListener {
                startActivitys(QATreeActivity::class.java)
            }
            findViewById<TextView>(R.id.tv_help).setOnClickListener {
                // With CALL_PHONE missing this tap only asks for the permission; the confirm
                // dialog appears on a later tap once it is granted.
                if (hasPermission(CALL_PHONE)) {
                    showConfirm()
                } else {
                    requestPermission(CALL_PHONE)
                }
            }
            findViewById<TextView>(R.id.tvMyComments).setOnClickListener { startActivitys(MyCommentActivity::class.java) }
            findViewById<TextView>(R.id.tvAboutUs).setOnClickListener { startActivitys(AboutActivity::class.java) }
            findViewById<TextView>(R.id.tvChangeRole).setOnClickListener { changeRole() }
            findViewById<RelativeLayout>(R.id.rlVersion).setOnClickListener { getVersionInfo() }
            findViewById<TextView>(R.id.tvExamine).setOnClickListener { startActivitys(ExamineRecordActivity::class.java) }

            //设置用户信息
            MyApplication.getInstance()?.userInfo?.let {
                // Fills the name, avatar and background before the role labels, from the same
                // stored user info.
                setHeader(it)
                // Branch order matters: a typeOne user whose isDouble equals typeTwo fails this
                // test and lands in the next branch, so the role label reads as student. Only the
                // last, default branch hides tv_callback.
                if (it.type == AppConfig.typeOne && it.isDouble != AppConfig.typeTwo) {
                    findViewById<TextView>(R.id.tvRole).text = this@SelfFragment_v2.context?.getString(R.string.teacherRole)
                    findViewById<TextView>(R.id.tvExamine).visibility = View.VISIBLE
                } else if (it.type == AppConfig.typeTwo || it.isDouble == AppConfig.typeTwo) {
                    findViewById<TextView>(R.id.tvRole).text = this@SelfFragment_v2.context?.getString(R.string.studentRole)
                    findViewById<TextView>(R.id.tvRole).backgroundTintList = null
                    findViewById<TextView>(R.id.tvMorality).visibility = View.VISIBLE
                } else if (it.type == AppConfig.defaultLimit) {
                    findViewById<TextView>(R.id.tvRole).text = this@SelfFragment_v2.context?.getString(R.string.presidentRole)
                    findViewById<TextView>(R.id.tvExamine).visibility = View.VISIBLE
                } else {
                    findViewById<TextView>(R.id.tvRole).text = this@SelfFragment_v2.context?.getString(R.string.normalRole)
                    findViewById<TextView>(R.id.tvRole).backgroundTintList = null
                    findViewById<TextView>(R.id.tv_callback).visibility = View.GONE
                }
                if (it.isDouble == AppConfig.typeTwo || it.isDouble == AppConfig.typeTwo) {
                    findViewById<TextView>(R.id.tvChangeRole).text = this@SelfFragment_v2.context?.getString(R.string.changeToTeacherRole)
                } else {
                    findViewById<TextView>(R.id.tvChangeRole).text = this@SelfFragment_v2.context?.getString(R.string.changeToStudentRole)
                }
                // The role-switch entry is shown only to typeOne users, whatever its text says.
                if (it.type == AppConfig.typeOne) findViewById<TextView>(R.id.tvChangeRole).visibility = View.VISIBLE
                else findViewById<TextView>(R.id.tvChangeRole).visibility = View.GONE
                //隐藏讨论区入口
                findViewById<TextView>(R.id.tvMyComments).visibility = View.GONE
            }

        }
    }

    /**
     * The name shows the nickname, or the username when the nickname is null or empty; the avatar
     * URL then drives both the round header and the blurred background.
     */
    private fun setHeader(user: UserInfo?) {
        user?.let {
            mainView?.run {
                findViewById<TextView>(R.id.tv_name)?.apply {
                    text = if (it.nickname.isNullOrEmpty()) it.username else it.nickname
                }
            }
            setHead(it.avatar)
        }
    }

    private fun setBg(url: String?) {
        mainView?.run {
            val glView = findViewById<ImageView>(R.id.ivHeadGs)
            glView?.glideGS(url)
        }
    }

    private fun setHead(url: String?) {
        // A null or empty URL shows the app icon instead, but setBg still receives that same URL.
        if (url.isNullOrEmpty()) {
            mainView?.run {
                findViewById<CircleImageView>(R.id.civ_header)?.apply {
                    setImageResource(R.mipmap.app_icon)
                }
            }
        } else {
            ImageLoader2.loadImageSizedToView(mContext, mainView?.findViewById(R.id.civ_header), url)
        }
        setBg(url)
    }

    private fun changeRole() {
        // The loading indicator stays up through both chained requests; it is dismissed in this
        // failure callback or in either callback of getUserInfo.
        showLoading(TAG)
        OkHttpUtil.getInstance().requestAsyncGet(Api().GET_USER_ROLE, TAG, object : NetCallBack {
            override fun OnFailed(e: String?, code: Int) {
                ToastUtils.showFormattedToast(e)
                dismissLoading()
            }

            override fun OnSuccess(resp: BaseResp?) {
                // The role response body is not read; success only triggers a fresh user-info
                // fetch.
                getUserInfo()
            }
        }, getToken())
    }

    private fun getUserInfo() {
        OkHttpUtil.getInstance().requestAsyncGet(Api().GET_USER_INFO, TAG, object : NetCallBack {
            override fun OnFailed(e: String?, code: Int) {
                ToastUtils.showFormattedToast(e)
                dismissLoading()
            }

            override fun OnSuccess(resp: BaseResp?) {
                dismissLoading()
                // The response data is parsed into UserAllInfo and stored on MyApplication,
                // replacing the previous value before the home screen opens.
                val userInfo = GsonUtil.fromJson(resp?.data, UserAllInfo::class.java) as UserAllInfo
                MyApplication.getInstance()?.userAllInfo = userInfo
                toHome()
            }
        }, getToken())
    }

    private fun toHome() {
        startActivitys(HomeActivity::class.java)
        // removeNow runs after HomeActivity is started, so the new screen is launched before the
        // application's removeNow call.
        MyApplication.getInstance()?.removeNow()
    }

    private fun showConfirm() {
        // The help phone string is formatted into the callCustomService template to build the
        // prompt text.
        val message = String.format(resources.getString(R.string.callCustomService), resources.getString(R.string.helpPhone))
        val dlg = MessageDialog.createWithCancel(context?.getString(R.string.defaultMsgTitle), message, true)
        dlg.setOnMessageDialogListener(object : MessageDialog.ButtonClickListener {
            override fun onClick(view: View?, tag: Int) {
                // Only tag 1 dials, and the number dialled is the text of tvPhone rather than the
                // helpPhone string in the message; every tag dismisses the dialog.
                if (tag == 1) {
                    DeviceUtils.dialPhone(context, mainView!!.findViewById<TextView>(R.id.tvPhone).text)
                }
                dlg.dismiss()
            }
        })
        dlg.show(childFragmentManager, TAG)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only RESULT_OK results are handled; a null Intent or missing extras leaves the screen
        // unchanged.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == reqHeader && data != null) {
                data.extras?.apply {
                    if (getBoolean("update", false)) {
                        // The avatar is reloaded from user?.avatar, not from the returned extras;
                        // the extras only carry the "update" flag.
                        setHead(user?.avatar)
                    }
                }
            }
            if (requestCode == reqInfo && data != null) {
                data.extras?.apply {
                    val nick = this.getString("nick", "")
                    // An empty or absent "nick" leaves the displayed name as it was.
                    if (nick.isNotEmpty()) mainView?.run {
                        findViewById<TextView>(R.id.tv_name)?.run { text = this@apply.getString("nick", "") }
                    }
                }
            }

        }
    }

    /**
     * 获取版本信息
     */
    private fun getVersionInfo() {
        // Sends Param("type", 1) with the token; on failure only a toast is shown and no loading
        // indicator is involved.
        OkHttpUtil.getInstance().requestAsyncGet(Api().GET_VERSION, TAG,
                object : NetCallBack {
                    override fun OnFailed(e: String?, code: Int) {
                        ToastUtils.showFormattedToast(e)
                    }

                    override fun OnSuccess(resp: BaseResp?) {
                        // The response data is cast straight to Version before the comparison.
                        val version = GsonUtil.fromJson(resp?.data, Version::class.java) as Version
                        checkVersion(version)
                    }
                }, getToken(), Param("type", 1)
        )
    }

    /**
     * 检查版本
     * 弹出弹窗
     * @param version Version
     */
    private fun checkVersion(version: Version) {
        // Both branches call showMsg, which does its own version comparison, so a dialog appears
        // whether or not the versions differ.
        if (version.version != DeviceUtils.getVersionName(mContext)) {
            showMsg(version)
        } else
            showMsg(version)
    }

    /**
     * 版本更新通知
     */
    private fun showMsg(version: Version) {
        // Any difference between the strings counts as new. Example: server "1.3.0", installed
        // "1.2.0" and check 1 gives foundANewVersion with 1.3.0; with check not 1 the message
        // shows the installed version instead, yet the cancel text is still "ignore".
        val newV = version.version != DeviceUtils.getVersionName(mContext)
        val message = if (newV && version.check == 1)
            String.format(resources.getString(R.string.foundANewVersion), version.version)
        else
            String.format(resources.getString(R.string.nowVersion), DeviceUtils.getVersionName(mContext))
        val cancelText = if (newV) resources.getString(R.string.ignore) else resources.getString(R.string.confirm)
        // The last argument is true only when version.check is 1, the same flag that picks the
        // new-version message.
        val dlg = VersionMessageDialog.create(
                message,
                version.description.toString(),
                cancelText,
                resources.getString(R.string.downLoadNow),
                false,
                version.check == 1)

        dlg.setOnMessageDialogListener(object : VersionMessageDialog.ButtonClickListener {
            override fun onClick(view: View?, tag: Int) {
                if (tag == 1) {
                    // The download starts only if hasPermission() passes; otherwise the permission
                    // is requested and the user must tap download again.
                    if (hasPermission())
                        doDownload(version)
                    else
                        requestPermission()
                }
                dlg.dismiss()
            }
        })
        dlg.show(childFragmentManager, TAG)
    }

    /**
     * 下载
     *
     * @param version Version
     */
    private fun doDownload(version: Version) {
        //下载框
        val apkDialog = ApkDownloadDialog(mContext)
        // The download dialog cannot be dismissed by back or outside taps while the task runs.
        apkDialog.setCancelable(false)
        apkDialog.setClickListener(object : ApkDownloadDialog.ButtonClickListener {
            override fun onClick(view: View?, tag: Int) {
                //点击事件回调
            }
        })
        //开始下载apk
        apkDialog.addTask(version.url, DirManager.getApkPath().toString() + File.separator + "mmkt.apk")
    }

    //状态栏透明，浅色字体
    override fun onResume() {
        super.onResume()
        // Runs on every resume, so the transparent status bar with light text is set again after
        // any other screen changes it.
        ImmersionBar.with(this).statusBarColor(R.color.transparent).statusBarDarkFont(false).init()
    }
}
