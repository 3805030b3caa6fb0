/*
 * Shows a teacher's lessons for one school as ViewPager pages, each with its start and end
 * check-in status, and enables a check-in button only inside each lesson's allowed time window.
 * onViewCreated reads the school from the arguments, and init wires listeners and calls getTime.
 * getTime fetches server time, and checkTime stores the offset and starts a one-second Handler
 * tick that advances realTime and re-judges the button. getList reloads the lessons on
 * pull-to-refresh, on a tap on the empty view, after setType or after TeacherSignActivity returns,
 * and createViewPager rebuilds the pages. The TYPE_* constants are both check-in types and Handler
 * message codes, so TYPE_START messages are clock ticks and TYPE_DONE messages are debounced page
 * changes.
 */
package com.norroza.online.edu.view.fragment.check_work_attendance

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.viewpager.widget.ViewPager

import com.norroza.online.edu.R
import com.norroza.online.edu.api.Api
import com.norroza.online.edu.api.TeacherSignApi
import com.norroza.online.edu.api.bean.request.sign.SignUtils
import com.norroza.online.edu.api.bean.response.check_work_attendance.ResTeacherSignIn
import com.norroza.online.edu.base.MyApplication
import com.norroza.online.edu.common.adapter.MyPagerAdapter
import com.norroza.online.edu.http.BaseResp
import com.norroza.online.edu.http.NetCallBack
import com.norroza.online.edu.http.OkHttpUtil
import com.norroza.online.edu.http.Param
import com.norroza.online.edu.utils.GsonUtil
import com.norroza.online.edu.utils.SpanStringUtils
import com.norroza.online.edu.view.UIFragment
import com.norroza.online.edu.view.activity.check_work_attendancce.TeacherSignActivity
import com.norroza.online.edu.widget.TSignCourseView

import kotlinx.android.synthetic.main.item_check_work_attendance.*

import unnamed.AppConfig
import unnamed.DateUtils
import unnamed.LogUtil
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import com.scwang.smart.refresh.layout.api.RefreshLayout
import unnamed.ToastUtils

/**
 * 教职工考勤
 */

class AttendanceLessonsFragment : UIFragment() {

    /**
     * Also serves as the request tag for OkHttpUtil and the loading-dialog key.
     */
    private val TAG = javaClass.name
    private var schoolId = -1
    private var universityName = ""
    /**
     * Request code for TeacherSignActivity, matched in onActivityResult.
     */
    private val REQ_DETAIL = 309
    private var isVisibleToUser = false
    private var needRefresh = false
    /**
     * Ten minutes in milliseconds; the start check is on time in [startTime - 10 min, startTime]
     * and the end check in [endTime, endTime + 10 min].
     */
    private val intervalTime = 10 * 60 * 1000
    /**
     * Extra 59 s grace added after endTime + intervalTime before decideSignType returns
     * TYPE_INVALID.
     */
    private val delayed = 59 * 1000

    companion object {
        private const val TYPE_INVALID = -1
        private const val TYPE_START = 0
        private const val TYPE_END = 1
        private const val TYPE_DONE = 2
    }

    /**
     * localTime1 and localTime2 bracket the server-time request, and serviceTime is the parsed
     * reply.
     */
    private var localTime1 = 0L
    private var localTime2 = 0L
    private var serviceTime = 0L
    private var differenceTime = 0L
    private var differenceTime2 = 0L

    /**
     * Server-aligned clock in ms; set in checkTime, reset in onResume and advanced 1000 ms per
     * TYPE_START tick.
     */
    private var realTime = 0L
    /**
     * Id of the lesson last opened for check-in; 0 means none, and createViewPager re-focuses this
     * lesson after a reload.
     */
    private var nowData = 0L
    /**
     * One TSignCourseView per entry of signs, at the same index.
     */
    private val views = arrayListOf<View>()
    private var adapter: MyPagerAdapter? = null
    private val signs = arrayListOf<ResTeacherSignIn>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.item_check_work_attendance, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Without arguments init never runs, so no listeners or clock are set up.
        if (arguments != null) {
            schoolId = arguments!!.getInt("universityId")
            universityName = arguments!!.getString("universityName","")
            init()
        }
    }

    private fun init() {
        refresh.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                getList()
            }

            override fun onLoadMore(refreshLayout: RefreshLayout) {}
        })
        // Only pull-to-refresh is used; the list has no paging.
        refresh?.setEnableLoadMore(false)
        tvNoData?.setOnClickListener {
            getList()
        }

        // Tabs rd1 to rd3 map to pages 0 to 2, and pageChange checks the matching tab back.
        rgTab.setOnCheckedChangeListener { group, checkedId ->
            when (checkedId) {
                R.id.rd1 -> vpPager.currentItem = 0
                R.id.rd2 -> vpPager.currentItem = 1
                R.id.rd3 -> vpPager.currentItem = 2
            }
        }

        vpPager?.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            // Buttons are disabled during the swipe, and the 300 ms delayed TYPE_DONE message,
            // replaced on each selection, runs pageChange once the user settles.
            override fun onPageSelected(position: Int) {
                tvSign?.isEnabled = false
                tvSign2?.isEnabled = false
                handler.removeMessages(TYPE_DONE)
                handler.sendEmptyMessageDelayed(TYPE_DONE, 300)
            }
        })

        getTime()
    }

    /**
     * Fills the status area for one lesson, first merging locally cached check-ins into it, then
     * labels each of the start and end checks as on time, late or missing, and finally sets the
     * button from decideSignType.
     */
    @SuppressLint("SetTextI18n")
    private fun showInView(signObj: ResTeacherSignIn) {
        val etEndTime = signObj.endTime + intervalTime
        val stTime = signObj.startTime - intervalTime

        // This mutates the object held in signs, so later ticks and decideSignType also see the
        // cached times.
        getCacheSign(signObj)//本地缓存的考勤
        tvNoData?.visibility = View.GONE
        clContent?.visibility = View.VISIBLE
        tvStartState?.isSelected = false
        tvEndState?.isSelected = false

        // For the start check, a state of 1 always shows 正常; otherwise 未按时考勤 is shown outside
        // [stTime, startTime]. E.g. start 08:00: a check at 07:55 is 正常, at 08:02 未按时考勤.
        if (signObj.firstDto.updateTime > 0) {
            var state = "正常"
            var color = AppConfig.colorGreen
            tvStart?.text = SpanStringUtils.setTextColor("上课：${DateUtils.formatTimestamp(signObj.startTime, "yyyy-MM-dd HH:mm")}", "上课：", color)
            tvStartState?.text = when (signObj.firstDto.state != 1) {
                true -> {
                    if (stTime > signObj.firstDto.updateTime || signObj.startTime < signObj.firstDto.updateTime) {
                        state = "未按时考勤"
                        tvStartState?.setBackgroundResource(R.drawable.selector_t_sign_state_bg)
                        tvStartState?.isSelected = true
                        color = AppConfig.colorTextSecondary
                        state
                    } else {
                        tvStartState?.setBackgroundResource(R.drawable.selector_t_sign_state_bg)
                        state
                    }
                }
                else -> {
                    tvStartState?.setBackgroundResource(R.drawable.selector_t_sign_state_bg)
                    state
                }
            }
            tvStartState?.setTextColor(Color.parseColor(color))
            tvStartRes?.text = SpanStringUtils.setTextColor("${DateUtils.formatTimestamp(signObj.firstDto.updateTime, "HH:mm:ss")}  已考勤 ", "已考勤", AppConfig.colorGreen)
        } else {
            tvStart?.text = SpanStringUtils.setTextColor("上课：${DateUtils.formatTimestamp(signObj.startTime, "yyyy-MM-dd HH:mm")}", "上课：", AppConfig.colorGreen)
            tvStartState?.setTextColor(Color.parseColor(AppConfig.colorTextSecondary))
            tvStartState?.text = "未考勤"
            tvStartState?.setBackgroundResource(R.drawable.white_bg)
            tvStartRes?.text = ""
        }
        // End check uses the window [endTime, endTime + 10 min]: end 10:00, a check at 10:05 is
        // 正常, at 09:58 or 10:12 未按时考勤.
        if (signObj.lastDto.updateTime > 0) {
            var state = "正常"
            var color = AppConfig.colorGreen
            tvEnd?.text = SpanStringUtils.setTextColor("下课：${DateUtils.formatTimestamp(signObj.endTime, "yyyy-MM-dd HH:mm")}", "下课：", AppConfig.colorGreen)
            tvEndState?.text = when (signObj.lastDto.state != 1) {
                true -> {
                    if (signObj.endTime > signObj.lastDto.updateTime || etEndTime < signObj.lastDto.updateTime) {
                        state = "未按时考勤"
                        tvEndState?.setBackgroundResource(R.drawable.selector_t_sign_state_bg)
                        tvEndState?.isSelected = true
                        color = AppConfig.colorTextSecondary
                        state
                    } else {
                        tvEndState?.setBackgroundResource(R.drawable.selector_t_sign_state_bg)
                        state
                    }
                }
                else -> {
                    tvEndState?.setBackgroundResource(R.drawable.selector_t_sign_state_bg)
                    state
                }
            }
            tvEndState?.setTextColor(Color.parseColor(color))
            tvEndRes?.text = "${DateUtils.formatTimestamp(signObj.lastDto.updateTime, "HH:mm:ss")} 已考勤 "
            tvEndRes?.text = SpanStringUtils.setTextColor("${DateUtils.formatTimestamp(signObj.lastDto.updateTime, "HH:mm:ss")}  已考勤 ", "已考勤", AppConfig.colorGreen)
        } else {
            tvEnd?.text = SpanStringUtils.setTextColor("下课：${DateUtils.formatTimestamp(signObj.endTime, "yyyy-MM-dd HH:mm")}", "下课：", AppConfig.colorGreen)
            tvEndState?.setTextColor(Color.parseColor(AppConfig.colorTextSecondary))
            tvEndState?.setBackgroundResource(R.drawable.white_bg)
            tvEndState?.text = "未考勤"
            tvEndRes?.text = ""
        }

        // realTime is the server-aligned clock, not the device time.
        val type = decideSignType(signObj, realTime)//上下班判定
        val isEnable = type == TYPE_START || type == TYPE_END
        tvSign?.isEnabled = isEnable
        tvSign2?.isEnabled = isEnable
        tvSign?.text = when (type) {
            TYPE_START -> "上课考勤"
            TYPE_END -> "下课考勤"
            TYPE_DONE -> "考勤"
            else -> "考勤超时"
        }
        // The sign area stays visible until the end check has a time.
        rlSign?.visibility = if (signObj.lastDto.updateTime < 1) View.VISIBLE else View.GONE
        // The type is recomputed at click time because the clock has moved on since this view was
        // drawn; outside the window the view is just redrawn.
        tvSign?.setOnClickListener {
            val signObj = signs.getOrNull(vpPager.currentItem)
            signObj?.let {
                val type2 = decideSignType(it, realTime)//上下班判定
                if (!(type2 == TYPE_START || type2 == TYPE_END)) {
                    showToast("不在考勤时间范围内")
                    showInView(it)
                    return@setOnClickListener
                }
                if (!hasPermission()) {
                    requestPermission()
                    return@setOnClickListener
                }

                // Remembered so a reload after the sign screen returns focuses the same lesson.
                nowData = it.id
                val bundle = Bundle().apply {
                    putInt("type", type2)//上下班
                    putLong("realTime", realTime)
                    putString("obj", GsonUtil.toJson(it))
                    putString("universityName",universityName)
                }
                startActivityForResult(TeacherSignActivity::class.java, bundle, REQ_DETAIL)
            }
        }
    }

    /**
     * Chooses which check is allowed at time real. With the start unchecked: before endTime gives
     * TYPE_START, and up to endTime + 10 min 59 s gives TYPE_END. With only the end unchecked:
     * from startTime up to that limit gives TYPE_END. Both checked gives TYPE_DONE. E.g. end 10:00
     * with the start unchecked: at 10:05 TYPE_END, at 10:11 TYPE_INVALID.
     */
    private fun decideSignType(sign: ResTeacherSignIn, real: Long): Int {
        val etEndTime = sign.endTime + intervalTime
        return when {
            sign.firstDto.updateTime <= 0 -> {
                when {
                    real < sign.endTime -> TYPE_START//上课考勤
                    sign.endTime <= real && etEndTime + delayed >= real -> TYPE_END//下课考勤
                    else -> TYPE_INVALID
                }
            }
            sign.lastDto.updateTime <= 0 -> {
                when {
                    (sign.startTime <= real && etEndTime + delayed >= real) -> TYPE_END//下课考勤
                    else -> TYPE_INVALID
                }
            }
            else -> TYPE_DONE
        }
    }

    /**
     * Rebuilds the pages from signs, or shows the empty view when there are none.
     */
    private fun createViewPager() {
        if (signs.isEmpty()) {
            tvNoData?.visibility = View.VISIBLE
            clContent?.visibility = View.GONE
            return
        }
        tvNoData?.visibility = View.GONE
        clContent?.visibility = View.VISIBLE

        // Tab labels are set only for two or three lessons; a single lesson hides the tabs.
        if (signs.size > 1) {
            rgTab?.visibility = View.VISIBLE
            when (signs.size) {
                2 -> {
                    rd1?.text = signs[0].timeStr
                    rd2?.text = signs[1].timeStr
                    rd1?.visibility= View.VISIBLE
                    rd2?.visibility= View.VISIBLE
                    rd3?.visibility= View.GONE
                }
                3 -> {
                    rd1?.text = signs[0].timeStr
                    rd2?.text = signs[1].timeStr
                    rd3?.text = signs[2].timeStr
                    rd1?.visibility= View.VISIBLE
                    rd2?.visibility= View.VISIBLE
                    rd3?.visibility= View.VISIBLE
                }
            }
            vpPager?.isSelected = true
        } else {
            rgTab?.visibility = View.GONE
            vpPager?.isSelected = false
        }

        // The adapter keeps this same list, so clearing and refilling it then notifying is enough
        // for later reloads.
        views.clear()
        for (item in signs) {
            views.add(TSignCourseView(mContext!!).apply { initSign(item) })
        }

        if (adapter == null) {
            adapter = MyPagerAdapter(views)
            vpPager?.adapter = adapter
        } else {
            adapter?.notifyDataSetChanged()
        }
        // Focuses the first lesson when nowData is 0, otherwise the lesson with that id; if no id
        // matches, no page is focused or drawn.
        for (item in signs) {
            if (nowData == 0L || nowData == item.id) {
                (views[signs.indexOf(item)] as TSignCourseView).setFocus(true)
                vpPager?.currentItem = signs.indexOf(item)
                showInView(item)
                break
            }
        }
    }

    private fun stopRefreshLoadMore() {
        refresh?.finishRefresh()
        refresh?.finishLoadMore()
    }

    /**
     * Copies check time and coordinates from locally stored records onto the start and end checks
     * whose ids match, overriding the server values.
     */
    private fun getCacheSign(signObj: ResTeacherSignIn) {
        val signCache = SignUtils().tSignRecord
        if (signCache != null) {
            for (item in signCache) {
                if (item.id == signObj.firstDto.id) {
                    signObj.firstDto.latitude = item.latitude
                    signObj.firstDto.updateTime = item.updateTime
                    signObj.firstDto.longitude = item.longitude
                }
                if (item.id == signObj.lastDto.id) {
                    signObj.lastDto.latitude = item.latitude
                    signObj.lastDto.updateTime = item.updateTime
                    signObj.lastDto.longitude = item.longitude
                }
            }
        }
    }

    /**
     * Requests the lessons for schoolId, sorts them by ascending end time and rebuilds the pages;
     * on failure only a toast is shown.
     */
    private fun getList() {
        // Cleared before the request, so ticks during loading find no lesson and fall back to
        // TYPE_DONE.
        signs.clear()
        showLoading(TAG)
        OkHttpUtil.getInstance().requestAsyncGet(TeacherSignApi.GET_TEACHER_LESSONS, TAG, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                if (resp != null && resp.data != null && resp.data != "null") {
                    signs.addAll(GsonUtil.parseList(resp.data, ResTeacherSignIn::class.java))
                    if (signs.size > 1)
                        signs.sortWith(EndTimeComparator())
                }
                createViewPager()
                stopRefreshLoadMore()
                dismissLoading()
            }

            override fun OnFailed(e: String?, code: Int) {
                ToastUtils.showFormattedToast(e)
                stopRefreshLoadMore()
                dismissLoading()
            }

        }, getToken(), Param("universityId", schoolId))
    }

    /**
     * Times the request with localTime1 and localTime2; with no usable reply, realTime falls back
     * to getServerTime.
     */
    private fun getTime() {
        localTime1 = System.currentTimeMillis()
        OkHttpUtil.getInstance().requestAsyncGet(Api().GET_SERVICE_TIME, TAG, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                dismissLoading()
                if (resp?.data.isNullOrEmpty()) {
                    realTime = getServerTime()
                    ToastUtils.showFormattedToast("服务器时间异常")
                    return
                }

                localTime2 = System.currentTimeMillis()
                serviceTime = resp?.data!!.toLong()
                checkTime()
            }

            override fun OnFailed(e: String?, code: Int) {
                dismissLoading()
                ToastUtils.showFormattedToast(e)
                realTime = getServerTime()
            }

        }, getToken())
    }


    /**
     * Example: localTime2 = 1,000,000 and serviceTime = 1,003,000 give an offset of 3,000, so
     * realTime = now + 3,000. The offset is also stored on MyApplication.
     */
    private fun checkTime() {
        // Round-trip duration, used only in the log line below.
        differenceTime = localTime2 - localTime1//转化消耗时间
        differenceTime2 = serviceTime - localTime2//本地和服务器转化后直接的差值
        MyApplication.getInstance()?.differenceTime2 = differenceTime2
        realTime = System.currentTimeMillis() + differenceTime2

        LogUtil.error("local=" + DateUtils.formatTimestamp(localTime1, "yyyy-MM-dd HH:mm:ss") + "\n ser=" + DateUtils.formatTimestamp(serviceTime, "yyyy-MM-dd HH:mm:ss") + "\n  local2=" + DateUtils.formatTimestamp(localTime1 + differenceTime + differenceTime2, "yyyy-MM-dd HH:mm:ss"))

        // Removing first keeps at most one pending tick.
        handler.removeMessages(TYPE_START)
        handler.sendEmptyMessageDelayed(TYPE_START, 1000)
    }

    /**
     * Reloads only when the university id differs; if the page is not visible or not initialised
     * yet, the reload waits for setUserVisibleHint.
     */
    fun setType(b: Bundle) {
        if (schoolId != b.getInt("universityId")) {
            schoolId = b.getInt("universityId")
            universityName = b.getString("universityName","")
            if (isVisibleToUser && isInit) {
                getList()
            } else {
                needRefresh = true
            }
        }
    }

    /**
     * Main-thread clock and debounce handler; each TYPE_START tick re-posts itself, so one pending
     * message drives the clock.
     */
    @SuppressLint("HandlerLeak")
    private val handler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            when (msg.what) {
                TYPE_START -> {
                    // The clock is advanced by counting ticks, not by re-reading the device time;
                    // onResume resyncs it.
                    realTime += 1000
                    // With no lesson loaded, the type falls back to TYPE_DONE, which disables the
                    // buttons.
                    val signObj = signs.getOrNull(vpPager?.currentItem ?: 0)
                    val type = signObj?.let { decideSignType(it, realTime) } ?: TYPE_DONE//上下班判定
                    val isEnable = type == TYPE_START || type == TYPE_END
                    tvSign?.isEnabled = isEnable
                    tvSign2?.isEnabled = isEnable
                    tvSign?.text = tvSign?.let {
                        String.format(when (type) {
                            TYPE_START -> "上课考勤\n%s"
                            TYPE_END -> "下课考勤\n%s"
                            TYPE_DONE -> "考勤\n%s"
                            else -> "考勤超时\n%s"
                        }, DateUtils.formatTimestamp(realTime, "HH:mm:ss"))
                    }
                    removeMessages(TYPE_START)
                    sendEmptyMessageDelayed(TYPE_START, 1000)
                }
                // Debounced page change posted from onPageSelected.
                TYPE_DONE -> {
                    pageChange()
                }
            }
        }
    }

    /**
     * Highlights the current page, checks its tab (every page from index 2 on maps to rd3) and
     * redraws its status, which re-enables the buttons disabled in onPageSelected.
     */
    private fun pageChange() {
        for (item in views) {
            (item as TSignCourseView).setFocus(views.indexOf(item) == vpPager.currentItem)
        }
        rgTab.check(when (vpPager.currentItem) {
            0 -> R.id.rd1
            1 -> R.id.rd2
            else -> R.id.rd3
        })
        if (signs.size > vpPager.currentItem) {
            showInView(signs[vpPager.currentItem])
        }
    }

    /**
     * Runs the reload deferred by setType once the page becomes visible.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        this.isVisibleToUser = isVisibleToUser
        if (isVisibleToUser && needRefresh) {
            needRefresh = false
            getList()
        }
    }

    /**
     * Ticks stop while the fragment is not visible, so realTime falls behind until onResume resets
     * it.
     */
    override fun onStop() {
        super.onStop()
        handler.removeMessages(TYPE_START)
        handler.removeMessages(TYPE_DONE)
    }

    /**
     * Resets the clock before restarting the tick, because ticks were suspended in onStop.
     */
    override fun onResume() {
        super.onResume()
        realTime = getServerTime()
        handler.removeMessages(TYPE_START)
        handler.sendEmptyMessageDelayed(TYPE_START, 1000)
    }

    /**
     * A result with the hasNet extra only redraws the current page, picking up any cached
     * check-in; any other OK result reloads the list.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK && requestCode == REQ_DETAIL) {
            if (data != null && data.hasExtra("hasNet")) {
                if (signs.size > vpPager.currentItem) {
                    showInView(signs[vpPager.currentItem])
                }
            } else {
                getList()
            }
        }
    }

    /**
     * Pending messages would otherwise touch the released views.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        handler.removeMessages(TYPE_START)
        handler.removeMessages(TYPE_DONE)
    }
}
