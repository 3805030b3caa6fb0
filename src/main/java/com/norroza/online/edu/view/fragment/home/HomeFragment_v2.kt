/*
 * Runs the home tab: it inflates the home layout, shows either the teacher or the student row of
 * shortcut buttons based on the logged-in user, hosts a HomeMenuFragment child, and fills a banner
 * carousel from the server that pull-to-refresh reloads. Startup runs onCreateView, then initView,
 * which calls setListener, setRoleView and start (initFragment, then getBanner); every helper
 * reaches views through mainView, so it must be inflated first. The unread-notice dot is drawn
 * from the UserNoticeModel singleton and refetched on resume and when the tab becomes visible. A
 * language label opens a picker that changes the locale and recreates the activity, and
 * getGuideIndex gives screen rectangles for guide steps.
 */
package com.norroza.online.edu.view.fragment.home

import android.Manifest
import android.graphics.RectF
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import androidx.cardview.widget.CardView
import com.gyf.immersionbar.ImmersionBar
import com.norroza.online.edu.R
import com.norroza.online.edu.api.Api
import com.norroza.online.edu.api.bean.response.Banner
import com.norroza.online.edu.api.bean.response.BaseCourse
import com.norroza.online.edu.api.bean.response.BaseData
import com.norroza.online.edu.api.bean.response.RedPoint
import com.norroza.online.edu.base.MyApplication
import com.norroza.online.edu.http.BaseResp
import com.norroza.online.edu.http.NetCallBack
import com.norroza.online.edu.http.OkHttpUtil
import com.norroza.online.edu.http.Param
import com.norroza.online.edu.model.UserNoticeModel
import com.norroza.online.edu.utils.GsonUtil
import com.norroza.online.edu.utils.LanguageUtils
import com.norroza.online.edu.utils.PopListUtils
import com.norroza.online.edu.utils.PopWindowUtil
import com.norroza.online.edu.utils.pager.ZoomOutPageTransformer
import com.norroza.online.edu.view.UIFragment
import com.norroza.online.edu.view.activity.ClassListActivity
import com.norroza.online.edu.view.activity.CollegeActivity
import com.norroza.online.edu.view.activity.LessonDetailActivity
import com.norroza.online.edu.view.activity.NoticeActivity
import com.norroza.online.edu.view.activity.ScanQRCodeActivity
import com.norroza.online.edu.view.activity.SearchActivity
import com.norroza.online.edu.view.activity.WebActivity
import com.norroza.online.edu.view.activity.attendance.AttendanceActivity
import com.norroza.online.edu.view.activity.attendance.TAttendanceActivity
import com.norroza.online.edu.view.activity.home_work.MyHomeWorkActivity
import com.norroza.online.edu.view.activity.sign.StuSignMainActivity
import com.norroza.online.edu.view.activity.sign.TSignMainActivity
import com.norroza.online.edu.view.activity.video_task.TaskPosterActivity
import com.norroza.online.edu.widget.MessageDialog
import com.norroza.online.edu.widget.mzbanner.MZBannerView
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import unnamed.AppConfig
import unnamed.HomeImageHolder
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import unnamed.PrefsCache
import com.scwang.smart.refresh.layout.api.RefreshLayout
import unnamed.StatusBarUtil
import unnamed.ToastUtils
import unnamed.ViewBinder
import unnamed.ViewHolderFactory
import java.util.ArrayList
import java.util.Locale

class HomeFragment_v2 : UIFragment() {
    /**
     * Runtime class name, used as the request tag for every OkHttpUtil call and as the tag of the
     * status dialog.
     */
    private val TAG = this.javaClass.name
    private var mainView: View? = null
    /**
     * QR code popup, created on the first showQrCode call and reused after that, so its phone
     * number is fixed on creation.
     */
    private var pop: PopupWindow? = null
    private var bannerView: ArrayList<View> = ArrayList()
    /**
     * Child menu fragment, set by initFragment each time it runs.
     */
    private var fragment: HomeMenuFragment? = null
    /**
     * Main-thread handler that maps message codes to screens: 0 opens homework, 1 student
     * attendance, 2 teacher attendance; any other code is ignored.
     */
    private val handler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            when (msg.what) {
                0 -> {
                    startActivitys(MyHomeWorkActivity::class.java)
                }
                1 -> {
                    startActivitys(AttendanceActivity::class.java)
                }
                2 -> {
                    startActivitys(TAttendanceActivity::class.java)
                }
            }
        }
    }
    /**
     * Student status codes, one per college entry of the user's full info; tvS1 opens attendance
     * only when this holds 1 or 4, and since it is only checked with contains, duplicate codes
     * change nothing.
     */
    private val status = ArrayList<Int>()

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflated without attaching, because the fragment manager attaches the returned view;
        // mainView has to be set before initView, since the helpers dereference it with !!.
        mainView = inflater.inflate(R.layout.fragment_home_v2, container, false)
        initView()
        return mainView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Matches the device locale's language code in order zh, th, hu, ru and sets the app-wide
        // language tag to match. For example, "th" gives "th-TH" and the Th label, and any other
        // code such as "fr" falls back to "en-US" and the En label.
        val locale = requireContext().let { LanguageUtils.getLocale(it) }
        view.findViewById<TextView>(R.id.tvLanguage).text =
            when {
                locale.language.contains("zh") -> {
                    MyApplication.getInstance()?.language = "zh-CN"
                    getString(R.string.中)
                }
                locale.language.contains("th") -> {
                    MyApplication.getInstance()?.language = "th-TH"
                    getString(R.string.Th)
                }
                locale.language.contains("hu") -> {
                    MyApplication.getInstance()?.language = "hu-HU"
                    getString(R.string.Hu)
                }
                locale.language.contains("ru") -> {
                    MyApplication.getInstance()?.language = "ru-RU"
                    getString(R.string.Ru)
                }
                else -> {
                    MyApplication.getInstance()?.language = "en-US"
                    getString(R.string.En)
                }
            }
        mainView?.apply {
            findViewById<TextView>(R.id.tvLanguage)?.apply {
                setOnClickListener {
                    // The label is read at click time, so the picker marks whichever language was
                    // applied most recently.
                    val currentLanguage = (findViewById<TextView>(R.id.tvLanguage)?.text.toString())
                    showLanguage(currentLanguage)
                }
            }
        }

    }

    /**
     * Builds the five picker entries in the fixed order zh, En, Hu, Th, Ru, and marks as selected
     * the entry whose label equals n; the order must match the pos switch below, or a choice would
     * apply the wrong locale.
     */
    private fun showLanguage(n: String) {
        val datas = arrayListOf(
            BaseData().apply {
                isSelect = n == getString(R.string.中)
                name = getString(R.string.中)
            },
            BaseData().apply {
                isSelect = n == getString(R.string.En)
                name = getString(R.string.En)
            },
            BaseData().apply {
                isSelect = n == getString(R.string.Hu)
                name = getString(R.string.Hu)
            },
            BaseData().apply {
                isSelect = n == getString(R.string.Th)
                name = getString(R.string.Th)
            },
            BaseData().apply {
                isSelect = n == getString(R.string.Ru)
                name = getString(R.string.Ru)
            },
        )
        // Shows a single-choice popup titled "Language", anchored under the tvLanguage label.
        PopListUtils.showSinglePop(
            requireContext(),
            "Language",
            datas,
            object : PopListUtils.SingleChoiceListener {
                override fun onResult(pos: Int, window: PopupWindow) {
                    window.dismiss()
                    // Position maps to locale as 0 zh, 1 en, 2 hu, 3 th, 4 ru; any other position
                    // falls back to zh. The label changes at once, before the restart.
                    when (pos) {
                        0 -> {
                            requireContext().let { LanguageUtils.updateLocale(it, Locale("zh")) }
                            requireView().findViewById<TextView>(R.id.tvLanguage).text =
                                getString(R.string.中)
                        }
                        1 -> {
                            requireContext().let { LanguageUtils.updateLocale(it, Locale("en")) }
                            requireView().findViewById<TextView>(R.id.tvLanguage).text =
                                getString(R.string.En)
                        }
                        2 -> {
                            requireContext().let { LanguageUtils.updateLocale(it, Locale("hu")) }
                            requireView().findViewById<TextView>(R.id.tvLanguage).text =
                                getString(R.string.Hu)
                        }
                        3 -> {
                            requireContext().let { LanguageUtils.updateLocale(it, Locale("th")) }
                            requireView().findViewById<TextView>(R.id.tvLanguage).text =
                                getString(R.string.Th)
                        }
                        4 -> {
                            requireContext().let { LanguageUtils.updateLocale(it, Locale("ru")) }
                            requireView().findViewById<TextView>(R.id.tvLanguage).text =
                                getString(R.string.Ru)
                        }
                        else -> {
                            requireContext().let { LanguageUtils.updateLocale(it, Locale("zh")) }
                            requireView().findViewById<TextView>(R.id.tvLanguage).text =
                                getString(R.string.中)
                        }
                    }
                    window.dismiss()
                    // Recreates the host activity after 1000 ms so every screen reloads its
                    // strings in the new locale; activity?. skips this if the fragment has been
                    // detached by then.
                    Handler(Looper.getMainLooper()).postDelayed(object: Runnable {
                        override fun run() {
                            activity?.recreate()
                        }
                    }, 1000)
                }
            }
        ).showAsDropDown(requireView().findViewById<TextView>(R.id.tvLanguage))
    }


    private fun initView() {
        // Load-more is turned off, so only pull-to-refresh fires, and it reloads only the banners;
        // other sections are not refetched.
        mainView!!.findViewById<SmartRefreshLayout>(R.id.refresh).setEnableLoadMore(false)
        mainView!!.findViewById<SmartRefreshLayout>(R.id.refresh).setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                getBanner()
            }

            override fun onLoadMore(refreshLayout: RefreshLayout) {
            }
        })
        // Defaults to the student row; it stays that way when there is no user info, because
        // setRoleView returns early.
        mainView!!.findViewById<LinearLayout>(R.id.llTopMenuS).visibility = View.VISIBLE
        mainView!!.findViewById<LinearLayout>(R.id.llTopMenuT).visibility = View.GONE
        setListener()
        setRoleView()
        start()
    }


    /**
     * 设置角色显示
     */
    private fun setRoleView() {
        // Without user info this returns before filling status, so the student-status check on
        // tvS1 then finds neither 1 nor 4.
        val user = MyApplication.getInstance()?.userInfo ?: return
        getStudentStatusInformation()
        // typeOne users get the teacher row unless isDouble is typeTwo, in which case they get the
        // student row. typeTwo users always get the student row, and any other type gets the
        // teacher row only when isPresident is true.
        if (user.type == AppConfig.typeOne) {
            if (user.isDouble == AppConfig.typeTwo) {
                mainView!!.findViewById<LinearLayout>(R.id.llTopMenuS).visibility = View.VISIBLE
                mainView!!.findViewById<LinearLayout>(R.id.llTopMenuT).visibility = View.GONE
            } else {
                mainView!!.findViewById<LinearLayout>(R.id.llTopMenuT).visibility = View.VISIBLE
                mainView!!.findViewById<LinearLayout>(R.id.llTopMenuS).visibility = View.GONE
            }
        } else if (user.type == AppConfig.typeTwo) {
            mainView!!.findViewById<LinearLayout>(R.id.llTopMenuS).visibility = View.VISIBLE
            mainView!!.findViewById<LinearLayout>(R.id.llTopMenuT).visibility = View.GONE
        } else {
            if (isPresident) {//校长
                mainView!!.findViewById<LinearLayout>(R.id.llTopMenuT).visibility = View.VISIBLE
                mainView!!.findViewById<LinearLayout>(R.id.llTopMenuS).visibility = View.GONE
            } else {
                mainView!!.findViewById<LinearLayout>(R.id.llTopMenuS).visibility = View.VISIBLE
                mainView!!.findViewById<LinearLayout>(R.id.llTopMenuT).visibility = View.GONE
            }
        }
    }


    private fun setListener() {
        // Every shortcut below first passes checkLogin and does nothing when it returns false.
        mainView!!.findViewById<TextView>(R.id.tv_search).setOnClickListener {
            if (checkLogin())
                startActivitys(SearchActivity::class.java)
        }
        mainView!!.findViewById<TextView>(R.id.tvT1).setOnClickListener {
            if (checkLogin()) {
                startActivitys(ClassListActivity::class.java)
            }
        }
        mainView!!.findViewById<TextView>(R.id.tvT2).setOnClickListener {
            if (checkLogin()) {
                startActivitys(TSignMainActivity::class.java)
            }
        }
        mainView!!.findViewById<TextView>(R.id.tvT3).setOnClickListener {
            if (checkLogin()) {
                // All three permissions, camera plus coarse and fine location, must be held to
                // open the scanner. Otherwise a confirm dialog appears, and only action 1 requests
                // them; this click does not open the scanner afterwards.
                if (hasPermission(Manifest.permission.CAMERA, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)) {
                    startActivitys(ScanQRCodeActivity::class.java)
                } else showConfirmDlg({ view, action ->
                    if (action == 1) {
                        requestPermission(Manifest.permission.CAMERA, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)
                    }
                }, requireContext().getString(R.string.scanPermisson))
            }
        }
        // Returning true consumes the long press, so it does not go on to trigger the normal
        // click.
        mainView?.findViewById<TextView>(R.id.tvT3)?.setOnLongClickListener {
            true
        }
        mainView!!.findViewById<TextView>(R.id.tvS1).setOnClickListener {
            if (checkLogin()) {
                val userInfo = MyApplication.getInstance()?.userInfo
                // typeThree users see the role popup instead of attendance, whatever their student
                // status is.
                if (userInfo != null && userInfo.type == AppConfig.typeThree) {
                    showRole3Pop()
                    return@setOnClickListener
                }
                // Only status codes 1 or 4 allow attendance. For example, status [2, 4] contains 4
                // and opens it, while [2] shows the abnormal-status dialog.
                if (status.contains(1) || status.contains(4)) {
                    startActivitys(AttendanceActivity::class.java)
                } else {
                    showMsgNotice(getString(R.string.学籍异常提示))
                }
            }
        }
        mainView!!.findViewById<TextView>(R.id.tvS2).setOnClickListener {
            if (checkLogin()) {
                val userInfo = MyApplication.getInstance()?.userInfo
                if (userInfo != null && userInfo.type == AppConfig.typeThree) {
                    showRole3Pop()
                    return@setOnClickListener
                }
                startActivitys(StuSignMainActivity::class.java)
            }
        }
        // Same permission gate and scanner as tvT3, for the student row.
        mainView!!.findViewById<TextView>(R.id.tvS3).setOnClickListener {
            if (checkLogin()) {
                if (hasPermission(Manifest.permission.CAMERA, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)) {
                    startActivitys(ScanQRCodeActivity::class.java)
                } else showConfirmDlg({ view, action ->
                    if (action == 1) {
                        requestPermission(Manifest.permission.CAMERA, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)
                    }
                }, requireContext().getString(R.string.scanPermisson))
            }
        }
        mainView!!.findViewById<TextView>(R.id.tvNotice).setOnClickListener {
            if (checkLogin()) {
                startActivitys(NoticeActivity::class.java)
            }
        }
    }
    
    
    private fun showRole3Pop() {
        // The popup's result is ignored; it is only shown, centred over the home view.
        val pop = PopWindowUtil.getRole3Pop(mContext, object : PopWindowUtil.PositionListener {
            override fun onResult(pos: Int) {
            }
        })
        pop.showAtLocation(mainView, Gravity.CENTER, 0, 0)
    }



    private fun start() {
        initFragment()
        getBanner()
    }

    /**
     * Puts the menu fragment into llFragment with the argument "size" = 12; replace keeps menus
     * from stacking if this runs again.
     */
    private fun initFragment() {
        val transaction = childFragmentManager.beginTransaction()
        fragment = HomeMenuFragment()
        val bundle = Bundle()
        bundle.putInt("size", 12)
        fragment!!.arguments = bundle
        transaction.replace(R.id.llFragment, fragment!!)
        transaction.commit()
    }


    private fun getRedPoint() {
        // A token that is missing or at most 10 characters long counts as logged out, and no
        // request is made.
        if (getToken() == null || getToken()!!.length <= 10) return
        OkHttpUtil.getInstance().requestAsyncGet(Api().GET_RED_POINT, TAG, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                // The parsed info goes into the shared UserNoticeModel singleton, which is where
                // setRedPoint and the next onResume read it from.
                val info = GsonUtil.fromJson(resp?.data, RedPoint::class.java) as RedPoint
                UserNoticeModel.getInstance().redPointInfo = info
                setRedPoint()
            }

            override fun OnFailed(e: String?, code: Int) {
                // Only failure codes above 1000 show a toast; lower codes fail silently and leave
                // the old dot state.
                if (code > 1000) ToastUtils.showFormattedToast(e)
            }

        }, getToken())
    }


    /**
     * Does nothing when the token looks logged out or no red point info has been cached yet.
     */
    private fun setRedPoint() {
        if (getToken() == null || getToken()!!.length <= 10) return
        val info = UserNoticeModel.getInstance().redPointInfo
        if (info != null) {
            // The count is compared as text. For example, 3 shows the dot, and for typeTwo or
            // double-role users the notice text also shows "3"; other users only get the dot. A
            // count of 0 hides the dot and resets the notice text.
            val instationCount = info.instationCount.toString()
            if (instationCount.isNotEmpty() && instationCount != "0") {
                mainView?.findViewById<TextView>(R.id.tv_point)?.visibility = View.VISIBLE
                if (user?.type == AppConfig.typeTwo || user?.isDouble == AppConfig.typeTwo) {
                    mainView?.findViewById<TextView>(R.id.tvNotice)?.text = getString(R.string.未读消息提示, instationCount)
                }
            } else {
                mainView?.findViewById<TextView>(R.id.tvNotice)?.text = getString(R.string.请点击查看您的通知)
                mainView?.findViewById<TextView>(R.id.tv_point)?.visibility = View.GONE
            }
        }
    }




    private fun getBanner() {
        // Requests banners with type=1; both callbacks finish the refresh so the pull-to-refresh
        // spinner always stops.
        OkHttpUtil.getInstance().requestAsyncGet(Api().GET_BANNER, TAG, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                val imgs = GsonUtil.parseList(resp?.data, Banner::class.java)
                initBanner(imgs)
                mainView!!.findViewById<SmartRefreshLayout>(R.id.refresh)?.finishRefresh()
            }

            override fun OnFailed(e: String?, code: Int) {
                ToastUtils.showFormattedToast(e)
                mainView!!.findViewById<SmartRefreshLayout>(R.id.refresh)?.finishRefresh()
            }
        }, getToken(), Param("type", "1"))
    }

    private fun initBanner(imgs: ArrayList<Banner>) {
        // Gives the banner view focus, hides its indicator, enables clipChildren and applies the
        // zoom-out page transformer, then hands the pages to setBannerAdapter.
        mainView!!.findViewById<MZBannerView>(R.id.vp_banner).apply {
            isFocusableInTouchMode = true
            requestFocus()
        }
        bannerView.clear()
        mainView!!.findViewById<MZBannerView>(R.id.vp_banner).setIndicatorVisible(false)
        mainView!!.findViewById<MZBannerView>(R.id.vp_banner).apply {
            clipChildren = true
            setTransfomer(ZoomOutPageTransformer())
        }
        setBannerAdapter(imgs)
    }

    private fun setBannerAdapter(imgs: List<Banner>) {
        // images is built in the same order as imgs, so a clicked page position indexes straight
        // back into imgs to find its banner.
        val images = ArrayList<String>()
        for (img in imgs) images.add(img.appImage)
        mainView!!.findViewById<MZBannerView>(R.id.vp_banner).setBannerPageClickListener(object : MZBannerView.OnPageClickListener {
            override fun onPageClick(view: View?, position: Int) {
                toActivity(imgs[position])
            }
        })
        mainView!!.findViewById<MZBannerView>(R.id.vp_banner).setPages(images, object : ViewHolderFactory<ViewBinder<*>> {
            override fun createViewHolder(): ViewBinder<String> {
                return HomeImageHolder()
            }
        })
        // Starts the banner's own paging after the pages are set.
        mainView!!.findViewById<MZBannerView>(R.id.vp_banner).start()
    }

    private fun toActivity(banner: Banner) {
        // appType codes: 2 opens appAddress as a web page without a login check; 3 fetches a
        // course by id; 4 opens a college with an empty uName; 5 and 6 open the task poster with
        // type 0 and 1. Any other code does nothing.
        when (banner.appType) {
            2 -> {//webView
                val infoIntent = Bundle()
                infoIntent.putString("url", banner.appAddress)
                startActivity(WebActivity::class.java, infoIntent)
            }
            3 -> {//课程
                if (checkLogin()) {
                    getCourse(banner)
                }
            }
            4 -> {//学院
                if (checkLogin()) {
                    val intent = Bundle()
                    intent.putString("id", banner.appAddress)
                    intent.putString("uName", "")
                    startActivity(CollegeActivity::class.java, intent)
                }
            }
            5 -> {
                if (checkLogin()) {
                    val intent = Bundle()
                    intent.putInt("type", 0)
                    startActivity(TaskPosterActivity::class.java, intent)
                }
            }
            6 -> {
                if (checkLogin()) {
                    val intent = Bundle()
                    intent.putInt("type", 1)
                    startActivity(TaskPosterActivity::class.java, intent)
                }
            }
        }
    }

    private fun getCourse(banner: Banner) {
        // Looks up the course by courseId = appAddress, then passes it on to the lesson detail
        // screen re-serialized as JSON under "obj".
        OkHttpUtil.getInstance().requestAsyncGet(Api().GET_COURSE, TAG, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                val course = GsonUtil.fromJson(resp?.data, BaseCourse::class.java) as BaseCourse
                val intent = Bundle()
                intent.putString("obj", GsonUtil.toJson(course))
                startActivity(LessonDetailActivity::class.java, intent)
            }

            override fun OnFailed(e: String?, code: Int) {
                ToastUtils.showFormattedToast(e)
            }
        }, getToken(), Param("courseId", banner.appAddress))
    }


    private fun checkWechat() {
        // Response data is read as a boolean; false, or failure code 1000, shows the QR code popup
        // for the user's phone. A non-"true" string parses as false, and only the failure path
        // dismisses loading.
        OkHttpUtil.getInstance().requestAsyncGet(Api().CHECK_WECHAT, TAG, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                if (!java.lang.Boolean.parseBoolean(resp?.data!!)) {
                    showQrCode(user!!.phone)
                }
            }

            override fun OnFailed(e: String?, code: Int) {
                if (code == 1000) {
                    showQrCode(user!!.phone)
                }
                dismissLoading()
            }
        }, getToken())
    }

    /**
     * Needs external storage write permission; without it, only the permission request is made and
     * nothing is shown.
     */
    private fun showQrCode(phone: String) {
        if (hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            if (pop == null) pop = PopWindowUtil.getQrCodePop(mContext, phone)
            // Shows the popup only while the host activity exists and is not finishing.
            if (activity != null && !requireActivity().isFinishing)
                pop?.showAtLocation(mainView, Gravity.CENTER, 0, 0)
            // Closing the popup records the current time in milliseconds under "checkWx" in
            // PrefsCache.
            pop?.setOnDismissListener {
                PrefsCache.getInstance().putLong("checkWx", System.currentTimeMillis())
            }
        } else {
            requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        }
    }


    override fun onResume() {
        super.onResume()
        // Re-applies a white status bar with dark icons on every resume, since other screens may
        // change it.
        ImmersionBar.with(this).fitsSystemWindows(true).statusBarColor(R.color.white).statusBarDarkFont(true, 0.2f).init()
        // Redraws from the cached red point info, then refetches it each time the home page shows.
        setRedPoint()
        getRedPoint()
    }

    override fun onPause() {
        super.onPause()
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // Also refetches the red point when a pager host marks this fragment visible, which may
        // not come with an onResume.
        if (isVisibleToUser) getRedPoint()
    }


    //学籍状态
    private fun getStudentStatusInformation() {
        // Appends each college entry's studentStatusInformation to status; with no full info or no
        // college list, nothing is added.
        val userInfo = MyApplication.getInstance()?.userAllInfo
        userInfo?.let {
            it.userCollegeInfoDTO?.let { its ->
                for (item in its) {
                    status.add(item.studentStatusInformation)
                }
            }
        }
    }


    private fun showMsgNotice(msg: String) {
        // The dialog closes on any button, whichever index the listener gets.
        val dialog = MessageDialog.createWithShow(false, "学籍状态异常", msg)
        dialog.setOnMessageDialogListener { _: View, i: Int -> dialog.dismiss() }
        dialog.show(childFragmentManager, TAG)
    }


    /**
     * Returns the view's on-screen bounds in pixels. For example, a view at (20, 300) that is 100
     * by 50 gives left 20, top 300, right 120, bottom 350.
     */
    private fun getRectF(view: View): RectF {
        StatusBarUtil().getStatusBarHeight(mContext)
        val rectF = RectF()
        val location = IntArray(2)
        view.getLocationOnScreen(location)
        rectF.left = location[0].toFloat()
        rectF.top = location[1].toFloat()
        rectF.right = (location[0] + view.width).toFloat()
        rectF.bottom = (location[1] + view.height).toFloat()
        return rectF
    }


    /**
     * Screen rectangle of the area highlighted by guide step [index].
     */
    fun getGuideIndex(index: Int): RectF {
        when (index) {
            1 -> {
                // True only when the type is typeOne and isDouble is not typeTwo, which matches
                // the typeOne teacher case in setRoleView; every other user gets the student row's
                // bounds.
                return if (MyApplication.getInstance()?.userInfo?.type == AppConfig.typeOne && (MyApplication.getInstance()?.userInfo == null ||
                            MyApplication.getInstance()?.userInfo?.isDouble != AppConfig.typeTwo)
                ) {
                    getRectF(mainView!!.findViewById<LinearLayout>(R.id.llTopMenuT))
                } else {
                    getRectF(mainView!!.findViewById<LinearLayout>(R.id.llTopMenuS))
                }
            }
            2 -> {
                val rectF = getRectF(requireView().findViewById<CardView>(R.id.llFragment))
                val h = rectF.bottom - rectF.top
                rectF.bottom = rectF.bottom - h / 3
                return rectF
            }
            3 -> {
                val rectF = getRectF(requireView().findViewById<CardView>(R.id.llFragment))
                val h = rectF.bottom - rectF.top
                rectF.top = rectF.bottom - h / 3
                return rectF
            }
        }
        val rectF = getRectF(requireView().findViewById<CardView>(R.id.llFragment))
        val h = rectF.bottom - rectF.top
        val w = rectF.right - rectF.left
        rectF.bottom = rectF.top + h / 3
        rectF.right = rectF.left + w / 5
        rectF.left = rectF.left + 50
        rectF.right = rectF.right + 50
        return rectF
    }

}
