/*
 * Builds the home screen: it inflates the layout, hooks the header buttons and entry tiles up to
 * other activities (most of them only after checkLogin passes), and hosts a banner carousel plus
 * two child fragments. HomePresenter is created in init and reports back through the
 * HomeContract.HomeView callbacks, such as initBanner, setRedPoint, toWeb, toCollect and toCourse.
 * onCreateView must run first, because it assigns mainView, and nearly every method dereferences
 * mainView with !!. onStart asks for the unread count, and onResume and onPause start and pause
 * the banner. Pull-to-refresh restarts the presenter and rebuilds the child fragments.
 */
package com.norroza.online.edu.view.fragment.home

import android.Manifest
import android.graphics.RectF
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.core.widget.NestedScrollView

import com.norroza.online.edu.R
import com.norroza.online.edu.api.bean.response.Banner
import com.norroza.online.edu.api.bean.response.BaseCourse
import com.norroza.online.edu.api.bean.response.RedPoint
import com.norroza.online.edu.base.CustomClickListener
import com.norroza.online.edu.base.MyApplication
import com.norroza.online.edu.presenter.HomePresenter
import com.norroza.online.edu.utils.GsonUtil
import com.norroza.online.edu.utils.PopWindowUtil
import com.norroza.online.edu.view.UIFragment
import com.norroza.online.edu.view.activity.ClassListActivity
import com.norroza.online.edu.view.activity.CollegeActivity
import com.norroza.online.edu.view.activity.LessonDetailActivity
import com.norroza.online.edu.view.activity.NoticeActivity
import com.norroza.online.edu.view.activity.ScanQRCodeActivity
import com.norroza.online.edu.view.activity.SearchActivity
import com.norroza.online.edu.view.activity.StudyRecordActivity
import com.norroza.online.edu.view.activity.WebActivity
import com.norroza.online.edu.view.activity.bookrack.BookDownloadActivity
import com.norroza.online.edu.view.activity.bookrack.BookRackActivity
import com.norroza.online.edu.view.activity.sign.StuCameraSignActivity
import com.norroza.online.edu.view.activity.sign.StuGestureSignActivity
import com.norroza.online.edu.widget.mzbanner.MZBannerView
import com.scwang.smart.refresh.layout.SmartRefreshLayout

import unnamed.AppConfig
import unnamed.DeviceUtils
import unnamed.HomeContract
import unnamed.HomeImageHolder
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import com.scwang.smart.refresh.layout.api.RefreshLayout
import unnamed.ToastUtils

/**
 * 首页
 */
class HomeFragment : UIFragment(), HomeContract.HomeView {

    /**
     * Assigned in init, so it stays null until onCreateView has run; every call through it uses ?.
     * and does nothing before then.
     */
    private var homePresenter: HomePresenter? = null
    /**
     * Root view from onCreateView; most methods dereference it with !!, so they throw if called
     * before the view exists.
     */
    var mainView: View? = null
    private var bannerData = ArrayList<String>()
    /**
     * Cleared at the start of each initBanner; the handler below reads its size to decide whether
     * to keep rescheduling.
     */
    private var bannerView = ArrayList<View>()//添加到banner的view信息


    /**
     * Shared by the search field and the notice and publish buttons, and branches on the clicked
     * view's id; any other id, tvPsy included, gets the same coming-soon toast.
     */
    private var clickListener: CustomClickListener = object : CustomClickListener() {
        override fun onNoDoubleClick(v: View) {
            when (v.id) {
                R.id.ibtn_difficulty -> {
                    if (checkLogin()) {
                        showPopMenu()//难题发布菜单选择
                    }
                }
                R.id.ibtn_notice -> {
                    //消息界面
                    if (checkLogin()) {
                        val bundle = Bundle()
                        // The tag is the raw red-point JSON that setRedPoint stores on this
                        // button; before any red point has arrived the tag is null, and Kotlin's
                        // nullable toString passes the string "null".
                        bundle.putString("result", v.tag.toString())
                        startActivity(NoticeActivity::class.java, bundle)
                    }
                }
                R.id.tv_search -> {
                    if (checkLogin()) {
                        //搜索界面
                        startActivitys(SearchActivity::class.java)
                    }
                }
                R.id.tvPsy -> ToastUtils.showToast("敬请期待")
                else -> ToastUtils.showToast("敬请期待")
            }
        }
    }


    /**
     * 显示下拉菜单
     */
    fun showPopMenu() {
        // The menu reports its choice as the strings "1", "2" or "3", and any other value does
        // nothing. Options 1 and 3 need camera plus both location permissions and the location
        // switch turned on, but option 2 starts its activity with no check here. When a permission
        // is missing, the code only requests it and the tap starts nothing.
        val contentMenu = PopWindowUtil.getHomePopMenu(mContext, object : PopWindowUtil.StringResultListener {
            override fun onResult(option: String) {
                when (option) {
                    "1" -> if (checkLogin()) {
                        if (hasPermission(Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                            if (DeviceUtils.isLocationEnabled(mContext)) {
                                //扫码发布
                                startActivitys(ScanQRCodeActivity::class.java)
                            } else {
                                ToastUtils.showToast("请打开位置信息开关")
                            }
                        } else {
                            requestPermission(Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
                        }
                    }
                    "2" -> if (checkLogin()) {//摄像头签到
                        startActivitys(StuCameraSignActivity::class.java)
                    }
                    "3" -> if (checkLogin()) {//手势签到
                        if (hasPermission(Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                            if (DeviceUtils.isLocationEnabled(mContext)) {
                                startActivitys(StuGestureSignActivity::class.java)
                            } else {
                                ToastUtils.showToast("请打开位置信息开关")
                            }
                        } else {
                            requestPermission(Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
                        }
                    }
                }
            }
        })
        // Anchors the drop-down under the publish button, so mainView must already be inflated.
        contentMenu.showAsDropDown(mainView!!.findViewById<AppCompatImageView>(R.id.ibtn_difficulty))
    }

    override fun checkLoginUser(): Boolean {
        return checkLogin()
    }

    override fun toWeb(url: String) {
        // The target activity reads the address under the "url" key.
        val bundle = Bundle().apply { putString("url", url) }
        startActivity(WebActivity::class.java, bundle)
    }

    override fun toCollect(banner: Banner) {
        if (checkLogin()) {
            val bundle = Bundle().apply {
                // The banner's appAddress is sent as "id", with "uName" left empty.
                putString("id", banner.appAddress)
                putString("uName", "")
            }
            startActivity(CollegeActivity::class.java, bundle)
        }
    }

    override fun toCourse(course: BaseCourse) {
        // The course is sent as a JSON string under "obj" rather than as a Parcelable, so the
        // receiver has to parse it back.
        val bundle = Bundle().apply { putString("obj", GsonUtil.toJson(course)) }
        startActivity(LessonDetailActivity::class.java, bundle)
    }


    override fun setPresenter(presenter: HomePresenter) {

    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        mainView = inflater.inflate(R.layout.fragment_home, container, false)
        init()
        return mainView
    }

    fun init() {
        mainView!!.findViewById<MZBannerView>(R.id.vp_banner).isFocusableInTouchMode = true
        mainView!!.findViewById<MZBannerView>(R.id.vp_banner).requestFocus()
        mainView!!.findViewById<LinearLayout>(R.id.llEdu).visibility = View.VISIBLE
        MyApplication.getInstance()?.userInfo?.run {
            // The class entry is shown only for user type typeOne whose isDouble is typeOne or
            // 0. Everyone else gets the course entry instead. With no userInfo neither visibility
            // is changed.
            if (type == AppConfig.typeOne && (user?.isDouble == AppConfig.typeOne || user?.isDouble == 0)) {
                mainView!!.findViewById<TextView>(R.id.tvClass).visibility = View.VISIBLE
                mainView!!.findViewById<TextView>(R.id.tvMyCourse).visibility = View.GONE
            } else {
                mainView!!.findViewById<TextView>(R.id.tvClass).visibility = View.GONE
                mainView!!.findViewById<TextView>(R.id.tvMyCourse).visibility = View.VISIBLE
            }
        }

        // Drawable alpha runs from 0 to 255, so 0 makes the header background fully transparent at
        // start.
        mainView!!.findViewById<RelativeLayout>(R.id.rlHome).background.alpha = 0
        // Created after the visibility setup and given this fragment as its view, so presenter
        // callbacks land in the overrides above.
        homePresenter = HomePresenter(this)
        mainView?.findViewById<TextView>(R.id.tv_search)?.setOnClickListener(clickListener)
        mainView!!.findViewById<AppCompatImageView>(R.id.ibtn_notice).setOnClickListener(clickListener)
        mainView!!.findViewById<AppCompatImageView>(R.id.ibtn_difficulty).setOnClickListener(clickListener)
        mainView!!.findViewById<TextView>(R.id.tvBookRack).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (checkLogin()) {
                    startActivitys(BookRackActivity::class.java)
                }
            }
        })
        mainView!!.findViewById<TextView>(R.id.tvCourseWare).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (checkLogin()) {
                    startActivitys(BookDownloadActivity::class.java)
                }
            }
        })
        mainView!!.findViewById<TextView>(R.id.tvMyCourse).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {

                if (checkLogin()) {
                    startActivitys(StudyRecordActivity::class.java)
                }
            }
        })

        mainView!!.findViewById<TextView>(R.id.tvClass).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {

                if (checkLogin()) {
                    startActivitys(ClassListActivity::class.java)
                }
            }
        })
        mainView!!.findViewById<NestedScrollView>(R.id.scvHome).setOnScrollChangeListener { v, scrollX, scrollY, oldScrollX, oldScrollY -> }
        // Only pull-down refresh is used; with load-more off, onLoadMore is never triggered.
        mainView!!.findViewById<SmartRefreshLayout>(R.id.refresh).setEnableLoadMore(false)
        mainView!!.findViewById<SmartRefreshLayout>(R.id.refresh).setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {

            }

            override fun onRefresh(refreshLayout: RefreshLayout) {
                //刷新
                homePresenter?.start()
                initFragment()
                // The refresh finishes at once rather than when the presenter's data comes back,
                // so the spinner closes whatever the request's outcome.
                refreshLayout.finishRefresh()
            }
        })
        // First load of the child fragments; each pull-to-refresh repeats it.
        initFragment()
    }


    override fun onError(code: Int, err: String) {

    }

    override fun onSuccess(code: Int, resp: String) {

    }

    override fun onStart() {
        super.onStart()
        Handler().postDelayed({
        }, 1000)
        // Runs on every onStart, so the badge is fetched again whenever the user comes back to
        // this screen, for example from NoticeActivity.
        homePresenter?.getRedPoint()
    }

    fun startToSearch() {

    }


    fun startToDiffcult() {

    }

    fun startToLessonDetail(type: String) {
    }

    /**
     * Tied to the main looper so its messages run on the UI thread. Only what == 1 is handled:
     * with fewer than two banner views the chain stops, otherwise the message posts itself again.
     */
    private var handler: Handler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            when (msg.what) {
                1 -> {
                    //两条以上时每5秒重新发送一次
                    if (bannerView.size < 2) {
                        return
                    }
                    // 5 * 1000L is a 5000 ms delay.
                    sendEmptyMessageDelayed(1, 5 * 1000.toLong())
                }
            }
        }
    }

    /**
     * Builds a screen-coordinate rectangle around the view, padded 20 px on the left and top and
     * 10 px on the right and bottom. For example, a 50x30 view at (100, 200) gives left 80, top
     * 180, right 160 and bottom 240.
     */
    private fun getRectF(view: View): RectF {
        val reviewRect = RectF()
        val location = IntArray(2)
        view.getLocationOnScreen(location)
        //前两个高亮区域左上角坐标
        reviewRect.left = (location[0] - 20).toFloat()
        reviewRect.top = (location[1] - 20).toFloat()
        reviewRect.right = (location[0] + view.width + 10).toFloat()
        reviewRect.bottom = (location[1] + view.height + 10).toFloat()
        return reviewRect
    }

    /**
     * Below 100 the "2" notice icon, btn_tj2 and round_box_bg are used; from 100 up the other set
     * is used. The button backgrounds get the inverse alpha, so 0 makes them opaque (255) and 255
     * makes them invisible (0). view and mainView refer to the same root once onCreateView has
     * returned.
     */
    private fun setDrawable(alpha: Int) {
        if (alpha < 100) {
            view!!.findViewById<AppCompatImageView>(R.id.ibtn_notice).setImageResource(R.mipmap.home_notify2)
            view!!.findViewById<AppCompatImageView>(R.id.ibtn_difficulty).setImageResource(R.mipmap.btn_tj2)
            view!!.findViewById<TextView>(R.id.tv_search).setBackgroundResource(R.drawable.round_box_bg)
        } else {
            view!!.findViewById<AppCompatImageView>(R.id.ibtn_notice).setImageResource(R.mipmap.home_notify)
            view!!.findViewById<AppCompatImageView>(R.id.ibtn_difficulty).setImageResource(R.mipmap.btn_tj1)
            view!!.findViewById<TextView>(R.id.tv_search).setBackgroundResource(R.drawable.round_edt_bg)
        }
        mainView!!.findViewById<AppCompatImageView>(R.id.ibtn_notice).background.alpha = 255 - alpha
        mainView!!.findViewById<AppCompatImageView>(R.id.ibtn_difficulty).background.alpha = 255 - alpha
    }

    override fun setRedPoint(res: String?) {

        // If parsing yields null, the badge and the notice button's tag stay as they were.
        val model = GsonUtil.fromJson(res, RedPoint::class.java) as RedPoint?
        if (model != null) {
            var count = "0"
            // Counts above 99 collapse to "99+", so 150 becomes "99+" and 7 becomes "7".
            count = if (model.instationCount > 99) {
                "99+"
            } else {
                model.instationCount.toString()
            }
            // Keeps the whole JSON on the notice button, which hands it on to NoticeActivity when
            // clicked.
            mainView?.findViewById<AppCompatImageView>(R.id.ibtn_notice)?.tag = res
            // count can never be empty here, so only the "0" test decides; a zero count hides the
            // badge.
            if (count.isNotEmpty() && count != "0") {
                mainView?.findViewById<TextView>(R.id.tv_point)?.visibility = View.VISIBLE
                mainView?.findViewById<TextView>(R.id.tv_point)?.text = count
            } else {
                mainView?.findViewById<TextView>(R.id.tv_point)?.visibility = View.GONE
            }
        }
    }

    override fun showProgress(isShow: Boolean) {

    }


    override fun initBanner(imgs: ArrayList<Banner>) {
        bannerView.clear()
        //-------------------banner处理--------------------
        mainView!!.findViewById<MZBannerView>(R.id.vp_banner).viewPager.pageMargin = -100//设置多页面的时候前后页面的间距
        mainView!!.findViewById<MZBannerView>(R.id.vp_banner).setIndicatorVisible(true)//设置指示器是否可见
        //设置轮播要显示的数据
        setBannerAdapter(imgs)
    }

    /**
     * Image addresses keep the order of the banners, and the lambda gives each page its own
     * HomeImageHolder.
     */
    private fun setBannerAdapter(imgs: List<Banner>) {
        val data = arrayListOf<String>()
        for (i in imgs) {
            data.add(i.appImage)
        }
        mainView!!.findViewById<MZBannerView>(R.id.vp_banner).setPages(data) { HomeImageHolder() }
        // Starts autoplay straight away; onResume and onPause start and pause it again as the
        // fragment comes and goes.
        mainView!!.findViewById<MZBannerView>(R.id.vp_banner).start()
    }


    /**
     * 加载fragment
     */
    private fun initFragment() {
        // replace swaps out whatever sits in each container, so a refresh puts in fresh instances
        // instead of stacking new ones on the old. commit is asynchronous, so the new fragments
        // attach on a later main-thread pass.
        val page = childFragmentManager.beginTransaction()
        val page1 = RecommendedFragment()
        page.replace(R.id.llQuality, page1)
        page.commit()
        val page2 = childFragmentManager.beginTransaction()
        val page3 = MajorFragment()
        page2.replace(R.id.llMajor, page3)
        page2.commit()
    }

    private fun toActivity(banner: Banner) {
        // Hands the banner to the presenter, which decides whether to call toWeb, toCollect or
        // toCourse back on this view.
        homePresenter?.toActivity(banner)
    }

    override fun onResume() {
        super.onResume()
        // Needs mainView, so it relies on onCreateView having completed before the fragment
        // resumes.
        mainView!!.findViewById<MZBannerView>(R.id.vp_banner).start()
    }

    override fun onPause() {
        super.onPause()
        mainView!!.findViewById<MZBannerView>(R.id.vp_banner).pause()
    }


}
