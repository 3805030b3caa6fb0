/*
 * Holds app-wide session state and the list of open screens, and sets up SDKs and global UI
 * defaults. Setting the token, user data or time offset also writes it to PrefsCache, and a
 * non-null user also gets push alias tags. Activities are tracked as weak references on a stack,
 * and helper methods finish screens by identity, class name or position. The logout paths clear
 * push tags, wipe the cache while restoring a few keys, finish every screen except HomeActivity
 * and open the login screen.
 */
package com.norroza.online.edu.base

import android.app.Application
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Process
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import com.norroza.online.edu.R
import com.norroza.online.edu.api.Api
import com.norroza.online.edu.api.bean.response.UserAllInfo
import com.norroza.online.edu.api.bean.response.UserInfo
import com.norroza.online.edu.utils.GsonUtil
import com.norroza.online.edu.utils.LanguageUtils
import com.norroza.online.edu.view.activity.HomeActivity
import com.norroza.online.edu.view.activity.login_reg.LoginRegActivity
import com.pro.mmkt.jpush.utils.MiPushInfo
import com.pro.mmkt.jpush.utils.MiPushUtils
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.footer.ClassicsFooter
import com.scwang.smart.refresh.header.ClassicsHeader
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import java.lang.ref.WeakReference
import java.security.SecureRandom
import java.util.Locale
import java.util.Stack
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.SSLContext
import unnamed.AppConfig
import unnamed.DeviceUtils
import unnamed.LogUtil
import unnamed.PrefsCache
import unnamed.ToastUtils

class MyApplication : Application() {

    /**
     * Iteration runs from the oldest pushed entry to the newest. The finish loops below never pop
     * entries, so an entry leaves only through removeTask.
     */
    private val activitys = Stack<WeakReference<AppCompatActivity>>()

    var token = ""
        set(value) {
            // The Api().NATIVE prefix is added only when missing, so storing an already prefixed
            // token again does not double it. Each set also records the time it was stored.
            field = if (!value.startsWith(Api().NATIVE)) Api().NATIVE + value else value
            //缓存token和时间戳
            PrefsCache.getInstance().putString("token", field)
            PrefsCache.getInstance().putLong("token_time", System.currentTimeMillis())
        }

    var userAllInfo: UserAllInfo? = null
        set(user) {
            field = user
            // A non-null user is saved as JSON. Push tags are set only when the detail DTO exists
            // and LogUtil.debug is off. A null user is saved as an empty string.
            if (user != null) {
                if (user.userBaseDetailInfoDTO != null && !LogUtil.debug) {
                    setPushTAG(user)
                }
                PrefsCache.getInstance().putString("userAllInfo", GsonUtil.toJson(user))
            } else {
                PrefsCache.getInstance().putString("userAllInfo", "")
            }
        }

    var wxApi: IWXAPI? = null
    var role = 1
    var differenceTime2 = 0L
        set(value) {
            field = value
            // Saved as a string under "different". serverNowTime adds this offset to the local
            // clock.
            PrefsCache.getInstance().putString("different", "$field")
        }
    var userInfo: UserInfo? = null
        get() = userAllInfo?.userBaseDetailInfoDTO
        set(value) {
            field = value
        }

    var isGray = false

    var language = "zh-CN"

    var ossNewConfig: String? = null

    /**
     * The getter ignores the stored field and returns offset plus local time. For example, an
     * offset of 5000 and a local time of 1,000,000 give 1,005,000.
     */
    var serverNowTime: Long? = System.currentTimeMillis()
        get() = differenceTime2 + System.currentTimeMillis()
        set(value) {
            field = value
        }

    companion object {
        const val TAG: String = "MyApplication"

        private var instance: MyApplication? = null

        private fun setInstance(application: MyApplication?) {
            instance = application
        }

        @Synchronized
        fun getInstance(): MyApplication? {
            return instance
        }

        /**
         * Runs once, when the companion is first used, so every SmartRefreshLayout built
         * afterwards gets a ClassicsHeader in the primary colour and a ClassicsFooter with 20-unit
         * drawables.
         */
        init {
            SmartRefreshLayout.setDefaultRefreshHeaderCreator { context, layout ->
                layout.setPrimaryColorsId(R.color.colorPrimary, android.R.color.white)
                ClassicsHeader(context)
            }
            //设置全局的Footer构建器
            SmartRefreshLayout.setDefaultRefreshFooterCreator { context, layout ->
                ClassicsFooter(context).setDrawableSize(20F)
            }
        }

        /**
         * Passing null key and trust managers to init makes the TLS context use the platform
         * defaults. Its factory then becomes the default for all later HttpsURLConnection
         * instances. Any failure is only printed, and the previous factory stays in place.
         */
        fun handleSSLHandshake() {
            try {
                val sc = SSLContext.getInstance("TLS")
                // 使用系统默认的证书校验
                sc.init(null, null, SecureRandom())
                HttpsURLConnection.setDefaultSSLSocketFactory(sc.socketFactory)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    override fun onCreate() {
        super.onCreate()
        // The instance is set before anything else so that getInstance returns this object to code
        // run during later startup.
        setInstance(this)
        ToastUtils.init(this)
        handleSSLHandshake()
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM)
    }


    fun initSDK() {
        // The SDKs start only after the stored "agree" value matches the current version name, and
        // at most once per process. isInit makes repeated calls do nothing.
        if (PrefsCache.getInstance().getString("agree") == DeviceUtils.getVersionName(this) && !isInit) {
            isInit = true
            initExHandler()
            LogUtil.info("SDK service init................")
            // Push registration and the WeChat API start only here, so neither is active until
            // initSDK passes its check.
            MiPushUtils.getInstance().register(this, MiPushInfo())
            initWX()
        }
    }

    private var isInit = false

    private fun getGray() {
        val start = PrefsCache.getInstance().getLong("gray_start")
        val end = PrefsCache.getInstance().getLong("gray_end")
        val now = System.currentTimeMillis()
        // Both bounds are exclusive: with a start of 100 and an end of 200, isGray is true only
        // for times 101 through 199.
        isGray = start < now && end > now
    }

    private fun setGray(start: Long, end: Long) = Unit

    override fun onConfigurationChanged(newConfig: Configuration) {
        // The night mode is applied again before super, so the new configuration is handled with
        // the follow-system setting.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM)
        super.onConfigurationChanged(newConfig)
    }

    private fun languageWork() {
        val locale = LanguageUtils.getLocale(this)
        Locale.setDefault(locale)
        LanguageUtils.updateLocale(this, locale)
    }

    fun initExHandler() {
        // ExHandler becomes the handler for any thread that has no handler of its own.
        val exHandler = ExHandler(this)
        Thread.setDefaultUncaughtExceptionHandler(exHandler)
    }

    fun initWX() {
        // The same AppConfig.wechatAppId is used both to create and to register the API, and wxApi
        // stays null until this runs.
        wxApi = WXAPIFactory.createWXAPI(this, AppConfig.wechatAppId, true)
        wxApi?.registerApp(AppConfig.wechatAppId)
    }

    fun setTempToken(token: String) {
        this.token = token
    }

    fun clearPushTAG(user: UserAllInfo?) {
        val tags = ArrayList<String>()
        // Tags come from the first college entry and the user detail, for example "schoolId_" plus
        // the school id. With a null user or no college entries the list stays empty.
        if (user != null && user.userCollegeInfoDTO.size > 0) {
            val classInfo = user.userCollegeInfoDTO[0]
            tags.add("schoolId_" + classInfo.getSchoolId())
            tags.add("departmentId_" + classInfo.getDepartmentId())
            tags.add("majorId_" + classInfo.getMajorId())
            tags.add("classId_" + classInfo.getClassId())
            val userDetailInfo = user.userBaseDetailInfoDTO
            tags.add("userId_" + userDetailInfo.id)
            tags.add("mmkt_" + userDetailInfo.type)
        }
        val mainHandler = Handler(Looper.getMainLooper())
        // The call is posted to the main looper, so the aliases are cleared after this method
        // returns rather than during it.
        mainHandler.post {
            MiPushUtils().clearAlias(
                this@MyApplication, tags
            )
        }
    }

    private fun setPushTAG(user: UserAllInfo?) {
        val tags = ArrayList<String>()
        if (user != null && user.userCollegeInfoDTO.size > 0) {
            val classInfo = user.userCollegeInfoDTO[0]
            tags.add("schoolId_" + classInfo.getSchoolId())
            tags.add("departmentId_" + classInfo.getDepartmentId())
            tags.add("majorId_" + classInfo.getMajorId())
            tags.add("classId_" + classInfo.getClassId())
            val userDetailInfo = user.userBaseDetailInfoDTO
            tags.add("userId_" + userDetailInfo.id)
            tags.add("mmkt_" + userDetailInfo.type)
        }
        val mainHandler = Handler(Looper.getMainLooper())
        // Uses the same tag layout as clearPushTAG, so the aliases set at login match the ones
        // cleared at logout.
        mainHandler.post { MiPushUtils().setAlias(this@MyApplication, tags) }
    }

    fun isTeacher(): Boolean {
        // The result is true only when the type equals AppConfig.typeOne and isDouble differs from
        // AppConfig.typeTwo. A null userAllInfo throws.
        return if (userAllInfo!!.userBaseDetailInfoDTO.type == AppConfig.typeOne && userAllInfo!!.userBaseDetailInfoDTO.isDouble != AppConfig.typeTwo) {
            true
        } else {
            false
        }
    }

    //添加栈
    fun pushTask(task: WeakReference<AppCompatActivity>?) {
        activitys.push(task)
    }

    //删除所有其他的Activity 只保留指定 不管是否重复
    fun removeTaskForOnly(task: WeakReference<AppCompatActivity>?) {
        // Matches by object identity, so another instance of the same class is finished too.
        for (weakReference in activitys) {
            val activity = weakReference?.get()
            if (activity != task?.get()) {
                activity?.finish()
            }
        }
    }

    //删除所有其他的Activity 只保留指定 不管是否重复
    fun removeTaskForOnly(task: String) {
        for (weakReference in activitys) {
            if (weakReference!!.get()!!.javaClass.name != task) {
                weakReference.get()!!.finish()
            }
        }
    }

    //启动Activity 如果已经存在则finish掉已经存在的页面再启动 不保存原页面Stack
    fun startTaskForNot(task: Class<AppCompatActivity>, bundle: Bundle) {
        for (weakReference in activitys) {
            // Every tracked instance of the target class is finished before a new one starts.
            // NEW_TASK is needed because the intent starts from the application context.
            if (weakReference!!.get()!!.javaClass.name == task.name) {
                weakReference.get()!!.finish()
            }
        }
        val intent = Intent(this, task)
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        intent.putExtras(bundle)
        startActivity(intent)
    }

    //删除
    fun removeTask(task: WeakReference<AppCompatActivity>?) {
        activitys.remove(task)
    }

    //删除
    fun removeTask(taskIndex: Int) {
        // The bounds check makes an index past the end do nothing.
        if (activitys.size > taskIndex) {
            activitys.removeAt(taskIndex)
        }
    }


    //一开始启动了,全部删除
    fun removeNow() {
        for (weakReference in activitys) {
            if (!weakReference!!.get()!!.isFinishing) {
                weakReference.get()!!.finish()
            }
        }
    }

    //是否需要这个Activity
    fun removeOrStart(activityName: String): Boolean {
        var isRemove = false
        for (weakReference in activitys) {
            // Returns true if any tracked instance of the named class is not already finishing. It
            // does not remove or start anything.
            if (weakReference!!.get()!!.javaClass.name == activityName && !weakReference.get()!!.isFinishing) {
                isRemove = true
            }
        }
        return isRemove
    }

    //清除上一个账号
    fun clearLogin() {
        // Push tags are cleared from the old user before userAllInfo is set to null, because they
        // are built from that user.
        clearPushTAG(userAllInfo)
        userAllInfo = null
        token = ""
        PrefsCache.getInstance().clear()
        // After the wipe, "welcome" and "agree" are set to the current version name. This keeps
        // the initSDK check passing without asking again.
        PrefsCache.getInstance().putInt("needGuide", 1)
        PrefsCache.getInstance()
            .putString("welcome", DeviceUtils.getVersionName(this))
        PrefsCache.getInstance().putString("agree", DeviceUtils.getVersionName(this))
        var key = ""
        removeTaskForOnly(HomeActivity::class.java.name)
        startLogin(key)
    }

    //清除上一个账号
    fun reLogin() {
        clearPushTAG(userAllInfo)
        userAllInfo = null
        token = ""
        // Unlike clearLogin, this keeps the saved user with a blank password and restores the
        // previous "welcome" and "agree" values rather than the current version.
        val bean = PrefsCache.getInstance().user
        bean.password = ""
        val welcome = PrefsCache.getInstance().getString("welcome")
        val agree = PrefsCache.getInstance().getString("agree")
        PrefsCache.getInstance().clear()
        PrefsCache.getInstance().saveUser(bean)
        PrefsCache.getInstance().putInt("needGuide", 1)
        PrefsCache.getInstance().putString("welcome", welcome)
        PrefsCache.getInstance().putString("agree", agree)
        var key = ""
        removeTaskForOnly(HomeActivity::class.java.name)
        // The actionToHome broadcast goes out before the login screen starts.
        DeviceUtils.sendBroadcastAction(AppConfig.actionToHome, this)
        startLogin(key)
    }

    /**
     * NEW_TASK is required because this starts from the application context, not from an activity.
     */
    private fun startLogin(key: String) {
        val intent = Intent(this, LoginRegActivity::class.java)
        val bundle = Bundle()
        bundle.putString(key, key)
        intent.putExtras(bundle)
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        startActivity(intent)
    }

    //结束指定的Activity
    fun removeObj(name: String) {
        for (weakReference in activitys) {
            // Entries already finishing are skipped, so finish is not called on them again.
            if (weakReference!!.get()!!.javaClass.name == name && !weakReference.get()!!.isFinishing) {
                weakReference.get()!!.finish()
            }
        }
    }

    //结束指定Activity之后的所有Activity
    fun removeTo(name: String) {
        var isRemove = false
        // Everything pushed after the first live match is finished. For example, with the stack
        // [Home, A, B, C], calling removeTo on A finishes B and C and keeps Home and A.
        for (weakReference in activitys) {
            if (isRemove) {
                weakReference!!.get()!!.finish()
            } else {
                if (weakReference!!.get()!!.javaClass.name == name && !weakReference.get()!!.isFinishing) {
                    isRemove = true
                }
            }
        }
    }

    //最终执行删除了activity
    fun removeAll() {
        for (weakReference in activitys) {
            if (!weakReference!!.get()!!.isFinishing) {
                weakReference.get()!!.finish()
            }
        }
        // Each live screen gets finish first, then the process kills itself, so no cleanup after
        // this point is guaranteed.
        Process.killProcess(Process.myPid())
    }
}
