/*
 * Runs the launch screen. It sends the user to the welcome pages, the login screen or the home
 * screen, or stops the app, based on a remote launch switch, the age of the saved token, the
 * accepted agreement and a version check. onCreate records the deep-link "data" parameter and the
 * app language. onStart then either calls init directly or first asks the server for the launch
 * switch. init chooses between fetching the profile and refreshing the token, and each route ends
 * in getVersionInfo, whose callback navigates once any update dialog is settled. The asynchronous
 * callbacks share isAgree, isShowing and the PrefsCache keys "token", "token_time", "agree",
 * "welcome" and "ignoreVersion".
 */
package com.norroza.online.edu.view.activity

import unnamed.DateUtils
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.WindowManager

import com.google.gson.Gson
import com.norroza.online.edu.R
import com.norroza.online.edu.api.Api
import com.norroza.online.edu.api.bean.response.UserAllInfo
import com.norroza.online.edu.api.bean.response.Version
import com.norroza.online.edu.base.MyApplication
import com.norroza.online.edu.http.BaseResp
import com.norroza.online.edu.http.NetCallBack
import com.norroza.online.edu.http.OkHttpUtil
import com.norroza.online.edu.http.Param
import com.norroza.online.edu.utils.DirManager
import com.norroza.online.edu.utils.GsonUtil
import com.norroza.online.edu.utils.LanguageUtils
import com.norroza.online.edu.view.UIActivity
import com.norroza.online.edu.view.activity.login_reg.LoginRegActivity
import com.norroza.online.edu.widget.AgreementDialog
import com.norroza.online.edu.widget.MessageDialog
import com.norroza.online.edu.widget.VersionMessageDialog

import java.io.File
import java.util.Locale

import kotlin.math.abs

import org.json.JSONObject

import unnamed.ApkDownloadDialog
import unnamed.AppConfig
import unnamed.DeviceUtils
import unnamed.LogUtil
import unnamed.MiscUtils
import unnamed.PrefsCache
import unnamed.ToastUtils

class SplashActivity : UIActivity() {


    /**
     * Set true once the user accepts the agreement in this run, so later checks pass even if the
     * "agree" preference would not match.
     */
    var isAgree = false
    /**
     * True while the agreement dialog is on screen; getUserInfo and refreshToken both test it so a
     * repeated onStart does not stack a second dialog.
     */
    var isShowing = false
    /**
     * Non-null only when the launching URI carries a "data" query parameter; onStart then skips
     * the launch-switch request.
     */
    private var startData: String? = null
    private val tag = javaClass.name
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A launch that only brought an existing task to the front finishes here and returns
        // before any layout or request, so the startup flow does not run a second time.
        if (intent.flags and Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT != 0) {
            finish()
            return
        }
        setContentView(R.layout.activity_welcom)
        // 隐藏状态栏
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        // A launcher start has no intent data, so the safe calls leave startData null.
        startData = intent?.data?.getQueryParameter("data")
        LogUtil.error("start data==${startData}")
        val locale: Locale = LanguageUtils.getLocale(this)
        // Matching uses contains on the language code, so a locale with language "th" stores
        // "th-TH", while an unmatched code such as "de" falls back to "en-US"; nothing is stored
        // if getInstance returns null.
        MyApplication.getInstance()?.language = if (locale.language.contains("zh")) {
            "zh-CN"
        } else if (locale.language.contains("th")) {
            "th-TH"
        } else if (locale.language.contains("hu")) {
            "hu-HU"
        } else if (locale.language.contains("ru")) {
            "ru-RU"
        } else {
            "en-US"
        }
    }

    private fun init() {
        LogUtil.error("==6")
        // Only the token decision is delayed one second on the main looper; the gray-style request
        // below starts at once.
        Handler(Looper.getMainLooper()).postDelayed({
            // 按token保存时间决定直接获取用户信息还是先刷新token
            val b = PrefsCache.getInstance().getLong("token_time")
            // abs makes a stored time in the future count as recent too. The window is dayMillis()
            // times 5: if dayMillis() is one day in milliseconds, a token saved 3 days ago goes to
            // getUserInfo and one saved 6 days ago goes to refreshToken.
            if (abs(System.currentTimeMillis() - b) < DateUtils.dayMillis() * (365 - 360)) {
                getUserInfo()
            } else {
                refreshToken()
            }
        }, 1000)
        // 到达指定时间后获取灰度显示开关
        if (System.currentTimeMillis() > (1669892400 * 1000L)) {
            getGray()
        }
    }

    /**
     * Reads the token from PrefsCache each time, so after refreshToken it sends the stored value,
     * not the one just put into MyApplication. Without a token it falls through to the agreement
     * gate.
     */
    fun getUserInfo() {
        val token = PrefsCache.getInstance().getString("token")
        if (!token.isNullOrEmpty()) {
            OkHttpUtil.getInstance().requestAsyncGet(
                Api().GET_USER_INFO,
                tag,
                object : NetCallBack {

                    // A failed profile request is treated as logged out: toast, then the version
                    // check, then welcome or login.
                    override fun OnFailed(e: String?, code: Int) {
                        ToastUtils.showFormattedToast(e)
                        getVersionInfo { toActivity() }

                    }

                    override fun OnSuccess(resp: BaseResp?) {
                        val userInfo = resp?.data
                        val info = GsonUtil.fromJson(userInfo, UserAllInfo::class.java) as UserAllInfo
                        // Stores the profile and token in MyApplication before any navigation so
                        // the next screens can read them.
                        check(info, token)
                        // Users flagged isAd are routed like logged-out users through toActivity
                        // instead of home.
                        if (info.userBaseDetailInfoDTO.isAd) {
                            getVersionInfo { toActivity() }
                        } else {
                            getVersionInfo { toHome() }
                        }

                    }

                },
                token
            )

        } else {
            val s = PrefsCache.getInstance().getString("agree")
            // "agree" holds the version name that was accepted, so acceptance lapses on update:
            // "1.2.0" stored with "1.3.0" installed shows the dialog again.
            if (!isShowing && (isAgree || s == DeviceUtils.getVersionName(this))) {
                getVersionInfo { toActivity() }
            } else if (!isShowing) {
                showPop()
            }

        }
    }

    /**
     * Only non-null data changes isGray, and only the exact string "true" sets it true; a failure
     * leaves the flag as it was.
     */
    private fun getGray() {
        OkHttpUtil.getInstance()
            .requestAsyncGet(Api().GRAY_STYLE, tag, object : NetCallBack {
                override fun OnSuccess(resp: BaseResp?) {
                    if (resp?.data != null) {
                        MyApplication.getInstance()?.isGray = resp.data == "true"
                    }
                }

                override fun OnFailed(e: String?, code: Int) {


                }

            })
    }

    private fun refreshToken() {
        val token = PrefsCache.getInstance().getString("token")
        val obj = JSONObject()
        // Device info is serialised with Gson and parsed back so it can be nested as an object
        // under "equipment".
        val equipment = JSONObject(Gson().toJson(DeviceUtils.buildDeviceInfo(this)))
        obj.put("equipment", equipment)
        // Short tokens skip the refresh: if NATIVE had 6 characters, any token of 7 or fewer
        // characters takes this branch.
        if (token.isNullOrEmpty() || token.length <= Api().NATIVE.length + 1 ) {
            // token为空或过短时不刷新，直接进入协议和版本检查
            val s = PrefsCache.getInstance().getString("agree")
            if (!isShowing && (isAgree || s == DeviceUtils.getVersionName(this))) {
                getVersionInfo { toActivity() }
            } else if (!isShowing) {
                showPop()
            }
        } else {
            // Sends the current token and the device JSON as a PUT body to obtain a new token.
            OkHttpUtil.getInstance().putJson(
                Api().REFRESH_TOKEN, tag,
                object : NetCallBack {
                    override fun OnFailed(e: String?, code: Int) {
                        ToastUtils.showFormattedToast(e)
                        // After a failed refresh it waits one second, then runs the version check
                        // and continues as logged out.
                        Handler(Looper.getMainLooper()).postDelayed(
                            { getVersionInfo { toActivity() } }, 1000
                        )
                    }

                    override fun OnSuccess(resp: BaseResp?) {
                        // A null response data stores an empty string rather than keeping the old
                        // token.
                        MyApplication.getInstance()?.token = resp?.data ?: ""
                        getUserInfo()
                    }

                }, token, obj.toString()
            )
        }
    }

    /**
     * Overwrites both application-wide values, including with a null profile.
     */
    fun check(userAllInfo: UserAllInfo?, token: String) {
        MyApplication.getInstance()?.userAllInfo = userAllInfo
        MyApplication.getInstance()?.token = token
    }

    fun toActivity() {
        // WelActivity opens whenever the "welcome" preference differs from the installed version
        // name. Either way the splash is finished, so Back does not return to it.
        if (PrefsCache.getInstance().getString("welcome") != DeviceUtils.getVersionName(this)) {
            startActivitys(WelActivity::class.java)
        } else {
            startActivitys(LoginRegActivity::class.java)
        }
        finish()
    }

    /**
     * Opens Advert2Activity with a fade transition and then finishes the splash.
     */
    private fun toAd2() {
        startActivitys(Advert2Activity::class.java)
        overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out)
        finish()
    }

    /**
     * Same as toAd2 but for AdvertActivity; overridePendingTransition must follow the start call
     * to apply to it.
     */
    private fun toAd() {
        startActivitys(AdvertActivity::class.java)
        overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out)
        finish()
    }

    /**
     * Goes home and finishes the splash without further checks.
     */
    fun toHome() {
        startActivitys(HomeActivity::class.java)
        finish()
    }


    /**
     * onStart runs each time the activity becomes visible again, for example when returning from
     * the browser opened by showPkgNotice, so the whole flow can restart.
     */
    override fun onStart() {
        super.onStart()
        if (startData != null) {
            init()
        } else {
            getCheckedStatus()
        }
    }

    private fun showPop() {
        // Not cancelable, so only the listener can close it. Type 1 saves the accepted version and
        // continues; any other type closes the app.
        val dialog = AgreementDialog.newInstance(false)
        dialog.isCancelable = false
        dialog.setOnMessageDialogListener(object : AgreementDialog.OnMessageDialogListener {
            override fun onClick(view: View, type: Int) {
                isShowing = false
                dialog.dismiss()
                if (type == 1) {
                    PrefsCache.getInstance()
                        .putString("agree", DeviceUtils.getVersionName(this@SplashActivity))
                    isAgree = true
                    getVersionInfo { toActivity() }

                } else {
                    finish()
                }
            }
        })
        dialog.show(supportFragmentManager, tag)
        // Set after show; the listener clears it before acting on the choice.
        isShowing = true

    }


    /**
     * Sends appId 1 with an empty token. A failure skips the token and version checks and goes
     * straight home, and a null data field leaves the screen waiting.
     */
    private fun getCheckedStatus() {
        LogUtil.error("==4----------1")
        OkHttpUtil.getInstance().requestAsyncGet(
            Api().LAUNCH_SWITCH,
            tag,
            object : NetCallBack {

                override fun OnFailed(e: String?, code: Int) {
                    LogUtil.error("==4-2$e")
                    toHome()
                }

                override fun OnSuccess(resp: BaseResp?) {
                    LogUtil.error("==5" + resp?.data)
                    resp?.data?.let {
                        try {
                            val jsonObject = JSONObject(it)
                            // When enable is 1 this app does not proceed: with the other package
                            // installed it toasts and closes after 1500 ms, otherwise it shows the
                            // notice. Any other value, or unparseable JSON, continues with init.
                            if (jsonObject.optInt("enable") == 1) {
                                if (hasPkg()) {
                                    ToastUtils.showFormattedToast(getString(R.string.启动提示))
                                    finishAtTime(1500)
                                } else {
                                    showPkgNotice()
                                }
                            } else {
                                init()
                            }

                        } catch (e: Exception) {
                            e.printStackTrace()
                            init()
                        }
                    }
                }
            },
            "", Param("appId", "1"))
    }

    /**
     * Returns true if the package manager knows the fixed package name; NameNotFoundException
     * yields false.
     */
    private fun hasPkg(): Boolean {
        return try {
            val packageInfo: PackageInfo = packageManager.getPackageInfo(
                "com.hope.myriadcampuses", 0
            )
            LogUtil.error("PackageInfo " + GsonUtil.toJson(packageInfo))
            true
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
            false
        }
    }

    private fun showPkgNotice() {
        val dialog = MessageDialog.createWithTitle(
            getString(R.string.提示信息),
            getString(R.string.启动提示)
        )
        dialog.setOnMessageDialogListener(object : MessageDialog.ButtonClickListener {

            override fun onClick(v: View?, which: Int) {
                dialog.dismiss()
                // Button 1 opens the download page through an ACTION_VIEW intent without
                // finishing, so coming back reruns onStart; any other button closes the app after
                // one second.
                if (which == 1) {
                    val intent =
                        Intent()
                    intent.action = Intent.ACTION_VIEW
                    val contentUrl = Uri.parse("https://downloads.example/")
                    intent.data = contentUrl
                    startActivity(intent)
                } else {
                    finishAtTime(1000)
                }
            }
        })
        dialog.show(supportFragmentManager, "pkg")
    }

    /**
     * toAc is the navigation continuation. A failed version request calls it directly, so network
     * trouble never blocks startup.
     */
    fun getVersionInfo(toAc: () -> Unit) {
        OkHttpUtil.getInstance().requestAsyncGet(Api().GET_VERSION, mTag,
            object : NetCallBack {
                override fun OnSuccess(resp: BaseResp?) {
                    val version = GsonUtil.fromJson(resp?.data, Version::class.java) as Version
                    checkVersion(version, toAc)
                }

                override fun OnFailed(e: String?, code: Int) {
                    toAc()
                }

            }, "", Param("type", 1)
        )
    }

    private fun checkVersion(version: Version, toAc: () -> Unit) {
        // Prompts only when check is 1 and the versions differ as strings, so an older server
        // version also prompts. Example: server "2.0", installed "1.9", force 0 and ignoreVersion
        // "2.0" goes straight to toAc.
        if (version.check == 1) {
            val versionName = DeviceUtils.getVersionName(this)
            if (version.version != versionName) {
                val forced = version.force == 1
                if (forced) {
                    showMsg(version, toAc)
                } else {
                    val ignoredVersion = PrefsCache.getInstance()
                        .getString("ignoreVersion")
                    if (ignoredVersion == version.version) {
                        toAc()
                    } else {
                        showMsg(version, toAc)
                    }
                }
            } else {
                toAc()
            }
        } else {
            toAc()
        }
    }

    private fun showMsg(version: Version, toAc: () -> Unit) {
        val isPb = if (version.force == 1) true else false
        // Both dialogs get the same title and text; a forced update passes false as the last flag
        // and an optional one passes !isPb, which is true.
        val dlg = if (version.force == 1) {
            VersionMessageDialog.newInstance(
                String.format(resources.getString(R.string.foundANewVersion), version.version),
                version.description.toString(), false, false
            )
        } else {
            VersionMessageDialog.newInstance(
                String.format(resources.getString(R.string.foundANewVersion), version.version),
                version.description.toString(), false, !isPb
            )
        }

        dlg.setOnMessageDialogListener(object : VersionMessageDialog.ButtonClickListener {
            override fun onClick(view: View, type: Int) {
                // Type 1 downloads, or asks for storage permission first, and leaves the dialog
                // open.
                if (type == 1) {
                    if (hasSDPermission()) {
                        doDownload(version)
                    } else {
                        requestSDPermission()
                    }
                } else {
                    dlg.dismiss()
                    // A forced update downloads from either button; an optional one records the
                    // version as ignored and continues.
                    if (version.force == 1) {
                        if (hasSDPermission()) {
                            doDownload(version)
                        } else {
                            requestSDPermission()
                        }
                    } else {
                        dlg.dismiss()
                        ignoreVersion(version.version)
                        toAc()
                    }
                }

            }
        })

        dlg.show(supportFragmentManager, mTag)

    }

    // 品牌在应用市场列表中时打开应用市场，否则直接下载安装包
    private fun jumpOrDownload(version: Version, dlg: VersionMessageDialog) {
        val phoneBrandList = AppConfig.phoneBrandList
        val brand = Build.MANUFACTURER;
        // The manufacturer is lowercased before lookup, so "Acme" is matched as "acme". The market
        // branch leaves the dialog open.
        if (phoneBrandList.contains(brand.lowercase(Locale.getDefault()))) {
            MiscUtils.openMarket(this, application.packageName, "")
        } else {
            dlg.dismiss()
            doDownload(version)
        }
    }

    /**
     * Only one version is remembered, so a newer ignored version replaces the older one.
     */
    private fun ignoreVersion(versionName: String) {
        PrefsCache.getInstance().putString("ignoreVersion", versionName)
    }

    private fun doDownload(version: Version) {
        // Not cancelable. Action 2 and any dismissal both finish the activity, so startup ends
        // with the download dialog.
        val downloadDialog = ApkDownloadDialog(this)
        downloadDialog.setCancelable(false)
        downloadDialog.setClickListener(object : ApkDownloadDialog.ButtonClickListener {
            override fun onClick(view: View, action: Int) {
                if (action == 2) {
                    finish()
                }
            }
        })
        downloadDialog.setDismissListener(object : DialogInterface.OnDismissListener {
            override fun onDismiss(dialog: DialogInterface) {
                finish()
            }
        })
        // Saves under the APK directory with a fixed file name taken from neither the version nor
        // the URL.
        downloadDialog.addTask(
            version.url,
            DirManager.getApkPath() + File.separator + "mmkt.apk"
        )

    }
}
