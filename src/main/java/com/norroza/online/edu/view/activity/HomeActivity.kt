/*
 * HomeActivity is the main screen: it hosts four tab fragments in a ViewPager2 that cannot be
 * swiped, and the bottom navigation switches between them. On creation it chooses the fragment set
 * from the user's role, taken from the in-memory user or from the token and user JSON saved in
 * PrefsCache. For roles other than normal it also binds MainService. It then fetches the server
 * time to compute a clock offset, stores security staff, and runs a version check either right
 * away or after the one-time guide popups finish. Broadcasts only record a pending tab switch, and
 * onRestart applies it.
 */
package com.norroza.online.edu.view.activity

import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.content.ServiceConnection
import android.graphics.RectF
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.view.Gravity
import android.view.KeyEvent
import android.view.MenuItem
import android.view.View
import android.widget.PopupWindow

import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2

import com.google.android.material.bottomnavigation.BottomNavigationView
import com.norroza.online.edu.R
import com.norroza.online.edu.api.Api
import com.norroza.online.edu.api.ThroughCodeApi
import com.norroza.online.edu.api.bean.response.UserAllInfo
import com.norroza.online.edu.api.bean.response.Version
import com.norroza.online.edu.api.bean.response.source_disk.DiskFileUploadUtils
import com.norroza.online.edu.api.bean.response.user_info.UserStaff
import com.norroza.online.edu.base.MyApplication
import com.norroza.online.edu.http.BaseResp
import com.norroza.online.edu.http.NetCallBack
import com.norroza.online.edu.http.OkHttpUtil
import com.norroza.online.edu.http.Param
import com.norroza.online.edu.service.DiskUploadService
import com.norroza.online.edu.service.MainService
import com.norroza.online.edu.utils.DirManager
import com.norroza.online.edu.utils.GsonUtil
import com.norroza.online.edu.utils.PopWindowUtil
import com.norroza.online.edu.view.UIActivity
import com.norroza.online.edu.view.fragment.SelfFragment_v2
import com.norroza.online.edu.view.fragment.class_schedule.StuClassScheduleFragment
import com.norroza.online.edu.view.fragment.class_schedule.TClassScheduleFragment
import com.norroza.online.edu.view.fragment.home.HomeFragment_v2
import com.norroza.online.edu.view.fragment.news.NoticeNewsFragment
import com.norroza.online.edu.widget.MessageDialog
import com.norroza.online.edu.widget.VersionMessageDialog
import com.pro.mmkt.jpush.utils.MiPushUtils

import java.io.File

import unnamed.ApkDownloadDialog
import unnamed.AppConfig
import unnamed.DateUtils
import unnamed.DeviceUtils
import unnamed.LogUtil
import unnamed.MiscUtils
import com.hjq.permissions.OnPermissionCallback
import unnamed.PrefsCache
import unnamed.StatusBarUtil
import unnamed.ToastUtils

//持有四个tab的fragment
class HomeActivity : UIActivity() {

    /**
     * Time of the last back press that showed the exit toast; a second press within 1500 ms exits.
     */
    private var firstTime: Long = 0

    /**
     * Wall-clock times taken just before the server-time request and when its response arrives.
     */
    private var localTime1: Long = 0
    private var localTime2: Long = 0
    /**
     * Server time parsed from the response; checkTime derives both differences from these three
     * values.
     */
    private var serviceTime: Long = 0
    private var differenceTime: Long = 0
    private var differenceTime2: Long = 0
    /**
     * Set only by initTeacherView; for other roles it stays null and the receiver's setWeekNum
     * call does nothing.
     */
    private var tTable: TClassScheduleFragment? = null

    private val TAG = javaClass.name

    /**
     * Read by the ViewPager2 adapter, so one of the init*View methods must fill it before the
     * adapter is set; list order maps to pages 0..3.
     */
    private var fragments = arrayListOf<Fragment>()
    /**
     * One instance kept across fragment-list rebuilds; showGuide asks it for the guide highlight
     * rectangles.
     */
    private val home: HomeFragment_v2 = HomeFragment_v2()
    /**
     * Copy of the "homeRefuse" pref; 1 means the location prompt is not shown again.
     */
    private var refuse = -1
    /**
     * Loaded from prefs in hasQues; 0 means the guide has not run yet. showGuide sets it to 1 and
     * saves it.
     */
    private var needGuide = 0
    /**
     * Overwritten with the real status bar height in showGuide.
     */
    private var statusH = 20
    /**
     * Current guide step, starting at 1; max is the last step, 4 or 5.
     */
    private var index = 1
    private var max = 4

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_home)
        init()
    }

    private fun init() {
        try {
            MyApplication.getInstance()?.removeTaskForOnly(HomeActivity::class.java.name)
            // Any exception while resolving the role is caught below: the token is cleared and the
            // normal fragment set is used.
            hasQues()
        } catch (e: Exception) {
            e.printStackTrace()
            MyApplication.getInstance()?.token = ""
            initNormalView()
        }
        // The adapter reads fragments from here on, so hasQues must have run first.
        val vp2 = findViewById<ViewPager2>(R.id.vp_home)
        // Returns the prebuilt instances from fragments rather than creating new ones.
        vp2.adapter = object : FragmentStateAdapter(this) {
            override fun getItemCount(): Int {
                return fragments.size
            }

            override fun createFragment(position: Int): Fragment {
                return fragments[position]
            }
        }
        // Pages change only through the bottom navigation.
        vp2.isUserInputEnabled = false
        findViewById<BottomNavigationView>(R.id.nav_view).setOnNavigationItemSelectedListener(object : BottomNavigationView.OnNavigationItemSelectedListener {
            override fun onNavigationItemSelected(item: MenuItem): Boolean {
                // Home goes to page 0, table to 1 and sysNotice to 2; any other item goes to 3.
                // Returning true marks the item as selected.
                when (item.itemId) {
                    R.id.ng_home -> {
                        vp2.currentItem = 0
                    }
                    R.id.ng_table -> {
                        vp2.currentItem = 1
                    }
                    R.id.ng_sysNotice -> {
                        vp2.currentItem = 2
                    }
                    else -> {
                        vp2.currentItem = 3
                    }
                }

                return true
            }
        })
        val extra = intent.extras
        if (extra != null) {
            // When the launch intent carries login = "1", checkLogin is deferred by 1000 ms.
            val login = extra.getString("login", "")
            if (login == "1") {
                Handler(Looper.getMainLooper()).postDelayed({ checkLogin() }, 1000L)
            }
        }
        // Both requests are asynchronous and only update state when they return.
        getTime()
        getStaff()
        // A value above 0 means the guide already ran on an earlier launch, so the version check
        // runs here after 500 ms. Otherwise it runs when the guide's last step is dismissed.
        if (needGuide > 0) {
            Handler(Looper.getMainLooper()).postDelayed({
                //检查更新
                getVersionInfo()
            }, 500)
        }
        try {
            // Push setup failures are caught so they cannot abort startup.
            MiPushUtils.getInstance().openPush(this)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * The role comes from user_2 first. Without it, the saved token and user JSON are used.
     * typeOne with isDouble typeTwo gives the student view, typeOne otherwise the teacher view,
     * and typeTwo the student view.
     */
    private fun hasQues() {
        needGuide = PrefsCache.getInstance().getInt("needGuide")
        if (user_2 != null) {
            if (user_2?.type == AppConfig.typeOne) {
                if (user_2?.isDouble == AppConfig.typeTwo) {
                    initStudentView()
                } else {
                    initTeacherView()
                }
            } else if (user_2?.type == AppConfig.typeTwo) {
                initStudentView()
            } else if (isPresident()) {
                initTeacherView()
            } else {
                initNormalView()
            }
            return
        }
        val token = PrefsCache.getInstance().getString("token")
        val info = PrefsCache.getInstance().getString("userAllInfo")
        // The "null" check also covers a user object that was saved as JSON null.
        if (token.isNullOrEmpty() || info.isNullOrEmpty() || info == "null") {
            initNormalView()
            return
        }
        // The stored token and user are restored into the application before the view is chosen.
        val notice = GsonUtil.fromJson(info, UserAllInfo::class.java) as UserAllInfo
        MyApplication.getInstance()?.token = token
        MyApplication.getInstance()?.userAllInfo = notice
        if (notice.userBaseDetailInfoDTO.type == AppConfig.typeOne) {
            if (notice.userBaseDetailInfoDTO.isDouble == AppConfig.typeTwo) {
                initStudentView()
            } else {
                initTeacherView()
            }
            // Only the prefs path refreshes user info from the server; the user_2 path does not
            // call getData.
            getData()
            return
        }
        if (notice.userBaseDetailInfoDTO.type == AppConfig.typeTwo) {
            initStudentView()
            getData()
            return
        }
        initNormalView()
    }

    /**
     * Same four tabs as the student view, but with no MainService binding and no SDK init.
     */
    private fun initNormalView() {
        fragments.clear()
        fragments.add(home)
        fragments.add(StuClassScheduleFragment())
        fragments.add(NoticeNewsFragment())
        val self = SelfFragment_v2()
        fragments.add(self)
        regReceiver()
    }

    private fun initStudentView() {
        fragments.clear()
        fragments.add(home)
        fragments.add(StuClassScheduleFragment())
        fragments.add(NoticeNewsFragment())
        val self = SelfFragment_v2()
        fragments.add(self)
        // Binds MainService, registers the receiver and inits the SDK, in that order.
        bindService()
        regReceiver()
        MyApplication.getInstance()?.initSDK()
    }

    private fun initTeacherView() {
        // Kept in tTable so the receiver can pass a week number to the teacher schedule.
        tTable = TClassScheduleFragment()
        fragments.clear()
        fragments.add(home)
        fragments.add(tTable!!)
        fragments.add(NoticeNewsFragment())
        val self = SelfFragment_v2()
        fragments.add(self)
        bindService()
        regReceiver()
        MyApplication.getInstance()?.initSDK()
        val diskFileUploadUtils = DiskFileUploadUtils()
        // If any upload tasks are returned, DiskUploadService is started to handle them.
        val task = diskFileUploadUtils.getAllUploadTask()
        if (!task.isNullOrEmpty()) {
            startFileService()
        }
    }

    /**
     * Starts the location service when both location permissions are held. Otherwise it asks,
     * unless "homeRefuse" is 1.
     */
    private fun startLocation() {

        refuse = PrefsCache.getInstance().getInt("homeRefuse")
        val has = hasPermission("android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_FINE_LOCATION")
        if (has) {
            startLocationService()
        } else if (refuse != 1) {
            showConfirmDlg(object : MessageDialog.ButtonClickListener {
                override fun onClick(view: View?, button: Int) {
                    // Button 1 requests the permissions. Granted, denied and any other button all
                    // store homeRefuse = 1, so the prompt appears at most once.
                    if (button == 1) {
                        requestPermission(object : OnPermissionCallback {
                            override fun onGranted(permissions: List<String>, all: Boolean) {
                                PrefsCache.getInstance().putInt("homeRefuse", 1)
                            }

                            override fun onDenied(permissions: List<String>, never: Boolean) {
                                PrefsCache.getInstance().putInt("homeRefuse", 1)
                            }
                        }, "android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_FINE_LOCATION")
                    } else {
                        PrefsCache.getInstance().putInt("homeRefuse", 1)
                    }
                }
            }, getString(R.string.homeLocationPermisson))
        }
    }

    private fun startLocationService() {
    }

    /**
     * Fetches user info with the current token and replaces userAllInfo in the application; a
     * failure only shows a toast.
     */
    private fun getData() {
        OkHttpUtil.getInstance().requestAsyncGet(
                Api().GET_USER_INFO,
                TAG, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                val notice = GsonUtil.fromJson(resp?.data, UserAllInfo::class.java) as UserAllInfo
                MyApplication.getInstance()?.userAllInfo = notice
            }

            override fun OnFailed(e: String?, code: Int) {
                ToastUtils.showFormattedToast(e)
            }
        }, MyApplication.getInstance()?.token
        )
    }

    private fun showNotice() {
        // Cancelable dialog with a fixed title and message; any button just dismisses it.
        val dlg = MessageDialog.createWithTitle("温馨提示", "为了确保当前账号信息的准确性，请当前登录用户不要进行新增修改历史数据，只做查看即可。")
        dlg.setAllowCancel(true)
        dlg.setOnMessageDialogListener(object : MessageDialog.ButtonClickListener {
            override fun onClick(view: View?, button: Int) {
                dlg.dismiss()
            }
        })
        dlg.show(this.supportFragmentManager, TAG)
    }

    /**
     * Pending tab switch set by the receiver and applied in onRestart, when the activity comes
     * back to the foreground.
     */
    private var action = ""
    override fun onRestart() {
        super.onRestart()
        if (action == AppConfig.actionToTable) {
            // Setting selectedItemId fires the navigation listener, which changes the page. The
            // action is cleared so the switch happens only once.
            Handler(Looper.getMainLooper()).postDelayed({
                findViewById<BottomNavigationView>(R.id.nav_view).selectedItemId = R.id.ng_table
            }, 500)
            action = ""
        } else if (action == AppConfig.actionToHome) {
            Handler(Looper.getMainLooper()).postDelayed({
                findViewById<BottomNavigationView>(R.id.nav_view).selectedItemId = R.id.ng_home
            }, 500)
            action = ""
        }

    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // For example, a press at 10000 ms shows the toast. A press at 11200 ms (1200 ≤ 1500)
            // clears the app's activities and stops both services, then falls through to super. A
            // press at 11600 ms instead would show the toast again.
            if (event!!.action == KeyEvent.ACTION_DOWN) {
                val nowTime = System.currentTimeMillis()
                if (nowTime - firstTime > 1500) {
                    ToastUtils.showResToast(R.string.再按一次退出程序)
                    firstTime = nowTime
                    return true
                } else {
                    MyApplication.getInstance()?.removeAll()
                    stopAllService()
                }
            }
        }
        return super.onKeyDown(keyCode, event)
    }

    private fun getTime() {
        // Taken before the request so the round trip can be measured.
        localTime1 = System.currentTimeMillis()
        OkHttpUtil.getInstance().requestAsyncGet(
                Api().GET_SERVICE_TIME, TAG,
                object : NetCallBack {
                    override fun OnSuccess(resp: BaseResp?) {
                        val time = resp?.data ?: ""
                        // The response data is read as epoch milliseconds; empty data only shows a
                        // toast and leaves the offset unset.
                        if (time.isNotEmpty()) {
                            localTime2 = System.currentTimeMillis()
                            serviceTime = time.toLong()
                            checkTime()
                        } else {
                            ToastUtils.showResToast(R.string.服务器时间异常)
                        }
                    }

                    override fun OnFailed(e: String?, code: Int) {
                        try {
                            // On failure the offset comes from the "different" pref, or is 0 when
                            // that pref is empty. Parse errors are caught and logged.
                            val diff = PrefsCache.getInstance().getString("different")
                            if (diff.isNullOrEmpty()) {
                                MyApplication.getInstance()?.differenceTime2 = 0L
                            } else {
                                MyApplication.getInstance()?.differenceTime2 = diff.toLong()
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }

                }, getToken())
    }

    /**
     * Requests the staff list for user_2's id. Only entries with type 14 are kept, and each kept
     * entry's count is set to how many were kept.
     */
    private fun getStaff() {
        OkHttpUtil.getInstance().requestAsyncGet(
                String.format(ThroughCodeApi.GET_STAFF, user_2?.id), TAG,
                object : NetCallBack {
                    override fun OnSuccess(resp: BaseResp?) {
                        val staffs = GsonUtil.parseList(resp?.data, UserStaff::class.java)
                        val securityStaffs = arrayListOf<UserStaff>()
                        staffs.forEach {
                            if (it.type == 14) {
                                securityStaffs.add(it)
                            }
                        }
                        securityStaffs.forEach {
                            it.count = securityStaffs.size
                        }
                        // For example, 5 staff with 2 of type 14 saves both, each with count 2, as
                        // JSON under "Security". With none kept, the key is removed.
                        if (securityStaffs.isNotEmpty()) {
                            PrefsCache.getInstance().putString("Security", GsonUtil.toJson(securityStaffs))
                        } else {
                            PrefsCache.getInstance().remove("Security")
                        }
                    }

                    override fun OnFailed(e: String?, code: Int) {
                        ToastUtils.showFormattedToast(e)
                    }

                }, MyApplication.getInstance()?.token)
    }

    /**
     * differenceTime is the round trip, and differenceTime2 is server time minus local time at the
     * response. The latter is published to the application.
     */
    private fun checkTime() {
        differenceTime = localTime2 - localTime1
        differenceTime2 = serviceTime - localTime2
        MyApplication.getInstance()?.differenceTime2 = differenceTime2
        // For example, localTime1 = 1000, localTime2 = 1300 and serviceTime = 5000 give 300 and
        // 3700. The logged local2 is 1000 + 300 + 3700 = 5000, which equals server time.
        LogUtil.error("local=" + DateUtils.formatTimestamp(localTime1, "yyyy-MM-dd HH:mm:ss") + "\n ser=" + DateUtils.formatTimestamp(serviceTime, "yyyy-MM-dd HH:mm:ss")
                + "\n  local2=" + DateUtils.formatTimestamp(localTime1 + differenceTime + differenceTime2, "yyyy-MM-dd HH:mm:ss"))
    }

    private fun getVersionInfo() {
        // Sent as query parameter type = 1; failures are ignored silently.
        val param = Param("type", 1)
        OkHttpUtil.getInstance().requestAsyncGet(
                Api().GET_VERSION, TAG,
                object : NetCallBack {
                    override fun OnSuccess(resp: BaseResp?) {
                        val version = GsonUtil.fromJson(resp?.data, Version::class.java) as Version
                        checkVersion(version)
                    }

                    override fun OnFailed(e: String?, code: Int) {
                    }

                }, getToken(), param)
    }

    /**
     * Acts only when check is 1 and the server version string differs from the installed version
     * name. Any difference counts, not just a newer version.
     */
    private fun checkVersion(version: Version) {
        if (version.check == 1) {
            val versionName = DeviceUtils.getVersionName(this)
            if (version.version != versionName) {
                // A forced update is always shown. An optional one is skipped if its version
                // equals the one the user chose to ignore.
                if (version.force == 1) {
                    showMsg(version)
                } else {
                    if (PrefsCache.getInstance().getString("ignoreVersion") != version.version) {
                        showMsg(version)
                    }
                }
            }
        }
    }

    private fun showMsg(version: Version) {
        // force == 1 uses the two-button dialog and cannot be cancelled; otherwise the other
        // create overload is used with cancelable true.
        val cancelable = version.force != 1
        val dlg = if (version.force == 1) {
            VersionMessageDialog.create(
                    String.format(resources.getString(R.string.foundANewVersion), version.version),
                    version.description.toString(), getString(R.string.severUpdate), getString(R.string.appStoreUpdate), cancelable
            )
        } else {
            VersionMessageDialog.create(
                    String.format(resources.getString(R.string.foundANewVersion), version.version),
                    version.description.toString(), false, cancelable
            )
        }
        dlg.setOnMessageDialogListener(object : VersionMessageDialog.ButtonClickListener {
            override fun onClick(view: View?, button: Int) {
                // Button 1 updates when permission is held and otherwise only requests it, leaving
                // the dialog open.
                if (button == 1) {
                    if (hasPermission()) {
                        jumpOrDownload(version, dlg)
                    } else {
                        requestPermission()
                    }
                } else {
                    dlg.dismiss()
                    // On the other button, a forced version still downloads. An optional one is
                    // stored as ignored, so it is offered again only when a different version
                    // arrives.
                    if (version.force == 1) {
                        doDownload(version)
                    } else {
                        dlg.dismiss()
                        ignoreVersion(version.version)
                    }
                }
            }
        })
        dlg.show(this.supportFragmentManager, TAG)
    }

    /**
     * If the lowercased manufacturer is in AppConfig.phoneBrandList, this package's store page
     * opens and the dialog stays up. Otherwise the dialog closes and the APK downloads in-app.
     */
    private fun jumpOrDownload(version: Version, dlg: VersionMessageDialog) {
        val ls = AppConfig.phoneBrandList
        val m = android.os.Build.MANUFACTURER.toLowerCase()
        if (ls.contains(m)) {
            MiscUtils.openMarket(this, application.packageName, "")
        } else {
            dlg.dismiss()
            doDownload(version)
        }
    }

    private fun ignoreVersion(versionName: String) {
        PrefsCache.getInstance().putString("ignoreVersion", versionName)
    }

    /**
     * The dialog cannot be cancelled. Button 2 or any dismissal finishes this activity.
     */
    private fun doDownload(version: Version) {
        val downloadDialog = ApkDownloadDialog(this)
        downloadDialog.setCancelable(false)
        downloadDialog.setClickListener(object : ApkDownloadDialog.ButtonClickListener {
            override fun onClick(view: View?, button: Int) {
                if (button == 2) {
                    finish()
                }
            }
        })
        downloadDialog.setDismissListener(object : DialogInterface.OnDismissListener {
            override fun onDismiss(di: DialogInterface?) {
                finish()
            }
        })
        // The APK is saved as mmkt.apk in DirManager's APK directory.
        val apkPath = DirManager.getApkPath() + File.separator + "mmkt.apk"
        downloadDialog.addTask(version.url, apkPath)
    }

    /**
     * Screen-space bounds of the view, widened 10 px to the left. For example, a 120×100 view at
     * (300, 1800) gives left 290, top 1800, right 420, bottom 1900.
     */
    private fun getRectF(view: View): RectF {
        StatusBarUtil().getStatusBarHeight(this)
        val rect = RectF()
        val location = IntArray(2)
        view.getLocationOnScreen(location)
        rect.left = (location[0] - 10).toFloat()
        rect.top = (location[1]).toFloat()
        rect.right = (location[0] + view.width).toFloat()
        rect.bottom = (location[1] + view.height).toFloat()
        return rect
    }

    private fun showGuide() {
        // Saved on the first step, so the guide does not run again even if the user leaves it
        // early.
        needGuide = 1
        val status = MyApplication.getInstance()
        val user = status?.userInfo
        // One extra step is allowed only when userInfo exists with type 3.
        max = if (status == null || user == null || (user.type != 3)) {
            4
        } else {
            5
        }
        PrefsCache.getInstance().putInt("needGuide", needGuide)

        statusH = StatusBarUtil().getStatusBarHeight(this)
        // Step 4 highlights the self navigation item; every other step takes its rectangle from
        // the home fragment.
        val rect = when (index) {
            1 -> {
                home.getGuideIndex(index)
            }
            2 -> {
                home.getGuideIndex(index)
            }
            3 -> {
                home.getGuideIndex(index)
            }
            4 -> {
                val view = findViewById<BottomNavigationView>(R.id.nav_view).findViewById<View>(R.id.ng_self)
                getRectF(view)
            }
            else -> {
                home.getGuideIndex(index)
            }
        }
        val pop = PopWindowUtil.getGuidePop(this, rect, object : PopWindowUtil.PositionListener {
            override fun onResult(pos: Int) {
                // The popup reports a step change. It is applied only if the new index stays
                // within 1..max, and then the next step is shown. For example, with max 4, index 4
                // and pos +1, the result 5 is ignored.
                if (index + pos in 1..max) {
                    index += pos
                    showGuide()
                }
            }
        }, index)
        pop.setOnDismissListener(object : PopupWindow.OnDismissListener {
            override fun onDismiss() {
                // The version check runs only when a popup is dismissed on the last step.
                if (index == max) {
                    getVersionInfo()
                }
            }

        })
        pop.showAtLocation(window.decorView, Gravity.CENTER, 0, 0)
    }

    /**
     * Set once the binding connects, through MainService.MyBinder.
     */
    private var mainService: MainService? = null
    /**
     * Set true when binding is requested, not when it connects; unBind uses it to skip unbinding
     * when bind was never called.
     */
    private var isBind = false
    private val connection = object : ServiceConnection {
        override fun onServiceDisconnected(name: ComponentName?) {
        }

        override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
            LogUtil.info("服务已启动")
            mainService = (service as MainService.MyBinder).getService()
        }
    }

    private fun bindService() {
        isBind = true
        val intent = Intent()
        intent.setClass(this, MainService::class.java)
        // BIND_AUTO_CREATE creates MainService if it is not already running.
        bindService(intent, connection, BIND_AUTO_CREATE)
    }

    private fun startFileService() {
        val intent = Intent()
        intent.setClass(this, DiskUploadService::class.java)
        // From Android O the service must be started as a foreground service while the app may be
        // in the background.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            this.startForegroundService(intent)
        } else {
            startService(intent)
        }
    }

    /**
     * Stops both services; the MainService binding itself is released only in onDestroy.
     */
    private fun stopAllService() {
        val intent = Intent()
        intent.setClass(this, DiskUploadService::class.java)
        stopService(intent)
        val intent1 = Intent()
        intent1.setClass(this, MainService::class.java)
        stopService(intent1)
    }

    private fun unBind() {
        if (isBind) {
            unbindService(connection)
        }
        isBind = false
    }

    override fun onStart() {
        super.onStart()
        // Runs on every start after 500 ms. Because showGuide sets needGuide to 1, the guide
        // starts only once, and only when userInfo exists.
        Handler(Looper.getMainLooper()).postDelayed({
            if (needGuide < 1 && (MyApplication.getInstance()?.userInfo) != null) {
                showGuide()
            }
        }, 500)
    }

    private var receiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            // actionToHome and actionToTable only record the action for onRestart. actionFinish
            // closes this activity immediately.
            when {
                intent!!.action == AppConfig.actionToHome -> {
                    action = intent.action.toString()
                }
                intent.action == AppConfig.actionFinish -> {
                    finish()
                }
                intent.action == AppConfig.actionToTable -> {
                    val extra = intent.extras
                    if (extra != null) {
                        // getInt returns 0 when weekNum is absent; the value reaches the schedule
                        // only for teachers.
                        val weekNum = extra.getInt("weekNum")
                        tTable?.setWeekNum(weekNum)
                    }
                    action = intent.action.toString()
                }
            }
        }
    }

    override fun onDestroy() {
        // The binding is released before the receiver is unregistered.
        unBind()
        unregisterReceiver(receiver)
        super.onDestroy()
    }

    private fun regReceiver() {
        val filter = IntentFilter()
        filter.addAction(AppConfig.actionToHome)
        filter.addAction(AppConfig.actionFinish)
        filter.addAction(AppConfig.actionToTable)
        // Only senders holding the app's custom permission can deliver these broadcasts to this
        // receiver.
        registerReceiver(receiver, filter, "com.norroza.online.edu.permission.MUMA_MESSAGE", null)
    }
}
