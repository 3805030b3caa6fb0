/*
 * Shows a student's weekly timetable by chaining asynchronous requests, each started from the
 * previous one's success callback: schools, then weeks and the current week number, then that
 * week's calendar, then its lessons. The chain starts from getSchools on first resume or on
 * pull-to-refresh, and a pull-to-refresh skips straight to the calendar once schools and weeks are
 * loaded. The selected school index, week number and selected day index are shared fields that
 * every later request and adapter reads. Header taps switch the displayed day, pickers switch
 * school or week, and tapping a lesson loads its course and opens the detail screen.
 */
package com.norroza.online.edu.view.fragment.class_schedule

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.gyf.immersionbar.ImmersionBar
import com.norroza.online.edu.R
import com.norroza.online.edu.api.Api
import com.norroza.online.edu.api.ClassScheduleApi
import com.norroza.online.edu.api.bean.response.BaseCourse
import com.norroza.online.edu.api.bean.response.UserInfo
import com.norroza.online.edu.api.bean.response.class_schedule.SchoolCalendar
import com.norroza.online.edu.api.bean.response.class_schedule.TableSchool
import com.norroza.online.edu.api.bean.response.class_schedule_v2.ClassSchedule
import com.norroza.online.edu.api.bean.response.class_schedule_v2.TimeTable
import com.norroza.online.edu.common.adapter.class_schedule.StuClassScheduleTopAdapter
import com.norroza.online.edu.common.adapter.class_schedule_v2.StuClassScheduleMainAdapter
import com.norroza.online.edu.http.BaseResp
import com.norroza.online.edu.http.NetCallBack
import com.norroza.online.edu.http.OkHttpUtil
import com.norroza.online.edu.http.Param
import com.norroza.online.edu.utils.GsonUtil
import com.norroza.online.edu.view.UIFragment
import com.norroza.online.edu.view.activity.LessonDetailActivity
import com.scwang.smart.refresh.layout.SmartRefreshLayout

import unnamed.DateUtils
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import unnamed.PrefsCache
import com.scwang.smart.refresh.layout.api.RefreshLayout
import unnamed.ToastUtils
import unnamed.DeviceUtils
import unnamed.format1

/**
 * 我的课表
 */
class StuClassScheduleFragment : UIFragment() {

    /**
     * Used both as the request tag for every call and as the loading-dialog tag.
     */
    private val TAG = javaClass.name
    /**
     * Index into schools; every request sends schools[schoolPos].id as universityId, so schools
     * must be non-empty before any request after getSchools.
     */
    private var schoolPos = 0
    /**
     * One-based week number sent as weekNumber; showWeeks maps picker index i1 to i1 + 1.
     */
    private var weekNum = 1
    /**
     * Index of the selected day into localLessons, counted without the two header placeholders.
     */
    private var headerPos = 0
    private val schools = ArrayList<TableSchool>()
    private val weeks = ArrayList<String>()
    private val calendars = ArrayList<SchoolCalendar>()
    private val lessons = ArrayList<ClassSchedule>()
    private var tableAdapter: StuClassScheduleMainAdapter? = null
    /**
     * One TimeTable list per ClassSchedule returned for the week, in response order; headerPos
     * picks which one the table shows.
     */
    private val localLessons = ArrayList<ArrayList<TimeTable>>()


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_stu_table_main, container, false)
    }

    override fun onStart() {
        super.onStart()
        init()
    }

    private fun init() {
        // Refresh reuses already loaded schools and weeks and only reloads the calendar, which in
        // turn reloads lessons; otherwise the whole chain runs again from the school list.
        requireView().findViewById<SmartRefreshLayout>(R.id.refresh).setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {//上拉加载
            }

            override fun onRefresh(refreshLayout: RefreshLayout) {//下拉刷新
                if (schools.isNotEmpty() && weeks.isNotEmpty()) {
                    getSchoolCalendarForWeekNum()
                    return
                }
                getSchools()
            }
        })
        // Only pull-to-refresh is used, so the empty onLoadMore is never triggered.
        requireView().findViewById<SmartRefreshLayout>(R.id.refresh).setEnableLoadMore(false)//设置是否启用上拉加载功能
    }

    private fun setLeftHeader() {
        // TODO: 左边头部信息
    }

    /**
     * 日历、课表
     */
    private fun setCalendar() {
        // Reset first so that when no calendar date matches today, day 0 is selected by the check
        // after the loop.
        headerPos = 0
        val all = SchoolCalendar()
        // Today is taken from getServerTime and matched as a substring of fullDate, so an entry
        // whose fullDate contains that yyyy-MM-dd text counts as today.
        val nowDate = DateUtils.formatTimestamp(getServerTime(), "yyyy-MM-dd")
        for (s in calendars) {
            if (s.fullDate.contains(nowDate)) {
                s.isSelect = true
                // Index is taken before the placeholders are inserted, so it indexes days
                // directly; e.g. today at index 3 gives headerPos 3 and appears at header position
                // 5.
                headerPos = calendars.indexOf(s)
            } else {
                s.isSelect = false
            }
        }
        // Guarantees one selected day even when today is not in this week's calendar.
        if (calendars.isNotEmpty()) calendars[headerPos].isSelect = true
        // 表头前插入两个空白占位
        calendars.add(0, all)
        // The same empty SchoolCalendar object is inserted twice, filling header positions 0 and
        // 1.
        calendars.add(0, all)
        // The header grid has 9 columns, one row of two placeholders followed by the calendar
        // entries.
        requireView().findViewById<RecyclerView>(R.id.rvHeader)?.layoutManager = GridLayoutManager(mContext, 9)
        requireView().findViewById<RecyclerView>(R.id.rvTable)?.layoutManager = LinearLayoutManager(mContext)
        setCalendarAdapter()
        // Lessons are requested only after the calendar is in place, because createTableData shows
        // localLessons[headerPos] using the index set above.
        getLessons(weekNum)
    }

    /**
     * 日历（横向）
     */
    private fun setCalendarAdapter() {
        // A new adapter is built on each call, so selection changes are shown by rebuilding rather
        // than notifying.
        val headerAdapter = StuClassScheduleTopAdapter(calendars)
        requireView().findViewById<RecyclerView>(R.id.rvHeader)?.adapter = headerAdapter
        headerAdapter.setOnItemClickListener { pos, data ->
            if (pos < 2) {
                return@setOnItemClickListener
            }
            // Two blank placeholder cells sit at the front of the header list, so subtracting 2
            // turns the tapped position into a day index into localLessons, e.g. tapped position 4
            // gives day 2. Positions 0 and 1 are placeholders and are ignored.
            headerPos = pos - 2
            // headerPos must be set before selectOne, which uses it to pick the day's lessons.
            selectOne(data)
        }
    }

    /**
     * 选中某天
     */
    private fun selectOne(data: SchoolCalendar) {
        for (s in calendars) {
            // Marks exactly the entries whose fullDate equals the tapped one.
            s.isSelect = data.fullDate == s.fullDate
        }
        setCalendarAdapter()
        // Guards against a calendar with more days than the lesson response has schedules, showing
        // a toast instead of indexing past localLessons.
        if (headerPos < localLessons.size) {
            setLessonAdapter(localLessons[headerPos])
        } else {
            ToastUtils.showResToast(R.string.课表数据异常)
        }

    }

    /**
     * 本地课表数据
     */
    private fun createTableData() {
        // Cleared first so a failed or empty response leaves no previous week's days behind.
        localLessons.clear()
        lessons.size
        // An empty response or an empty first schedule aborts with a toast and leaves the table
        // adapter unchanged.
        if (lessons.isNullOrEmpty() || lessons.first().dtoList.isNullOrEmpty()) {
            ToastUtils.showResToast(R.string.作息时间表异常)
            return
        }
        lessons.first().dtoList.forEach {
            it.dtoList.size
        }
        run breaking@{
            lessons.forEach {
                // Each schedule's dtoList becomes one day, so the day order follows the response
                // order.
                localLessons.add(it.dtoList)
            }
        }
        setLessonAdapter(localLessons[headerPos])
    }

    /**
     * Shows the selected school, then starts the week-list and current-week requests in parallel;
     * only the current-week branch continues the chain.
     */
    private fun setSchool() {
        if (schools.isEmpty()) {
            dismissLoading()
            ToastUtils.showResToast(R.string.暂无学校信息)
            return
        }
        requireView().findViewById<TextView>(R.id.tvSchool)?.text = schools[schoolPos].name
        requireView().findViewById<TextView>(R.id.tvSchool)?.setOnClickListener { showSchools() }
        // The school row and divider only appear when there is more than one school to choose
        // from.
        requireView().findViewById<LinearLayout>(R.id.llSchool)?.visibility = if (schools.size > 1) View.VISIBLE else View.GONE
        requireView().findViewById<TextView>(R.id.tvLine)?.visibility = if (schools.size > 1) View.VISIBLE else View.GONE
        getWeeks()
        getWeekNum()
    }

    /**
     * 最后一次选择的学校
     */
    private fun getCacheSchool() {
        // Restores the last school picked in showSchools; if its id is not in the new list,
        // schoolPos keeps its previous value.
        val sid = PrefsCache.getInstance().getInt("StuSchoolId")
        schools.forEach {
            if (sid == it.id) {
                schoolPos = schools.indexOf(it)
                return
            }
        }
    }

    private fun setCacheSchool() {
        // Stores the id, not the index, so the choice survives reordering of the school list.
        PrefsCache.getInstance().putInt("StuSchoolId", schools[schoolPos].id)
    }

    /**
     * 设置周次
     */
    private fun setWeekNum() {
        // Updates the label, binds the picker and reloads the calendar; called after both the
        // default week fetch and a manual week pick.
        requireView().findViewById<TextView>(R.id.tvWeekNum)?.format1(R.string.周次值, weekNum)
        requireView().findViewById<TextView>(R.id.tvWeekNum)?.setOnClickListener { showWeeks() }
        getSchoolCalendarForWeekNum()
    }

    private fun setLessonAdapter(arr: ArrayList<TimeTable>) {
        // A new adapter per day; lessons without a courseTableDTO ignore clicks.
        tableAdapter = StuClassScheduleMainAdapter(arr, mContext!!)
        requireView().findViewById<RecyclerView>(R.id.rvTable)?.adapter = tableAdapter
        tableAdapter?.setOnItemClickListener { pos, data -> //点击课程
            data.courseTableDTO?.let { getCourse(it.courseId) }
        }
    }

    private fun stopRefreshLoadMore() {
        // Both are finished because the same helper ends either gesture.
        requireView().findViewById<SmartRefreshLayout>(R.id.refresh)?.finishLoadMore()
        requireView().findViewById<SmartRefreshLayout>(R.id.refresh)?.finishRefresh()
    }

    /**
     * 获取学校
     */
    private fun getSchools() {
        // The loading dialog opened here is closed by whichever later callback ends or fails the
        // chain.
        showLoading(TAG)
        OkHttpUtil.getInstance().requestAsyncGet(ClassScheduleApi.GET_STU_SCHOOLS, TAG
            , object : NetCallBack {
                override fun OnSuccess(resp: BaseResp?) {
                    schools.clear()
                    resp?.data?.let {
                        // The literal text "null" is treated as no data, leaving schools empty and
                        // ending in a toast.
                        if (it != "null") {
                            schools.addAll(GsonUtil.parseList(it, TableSchool::class.java))
                        }
                    }

                    // Must run before setSchool so the restored school drives the following
                    // requests.
                    getCacheSchool()
                    if (schools.isNotEmpty()) {
                        setSchool()
                    } else {
                        stopRefreshLoadMore()
                        ToastUtils.showResToast(R.string.未获取到学校组织信息)
                        dismissLoading()
                    }
                }

                override fun OnFailed(e: String?, code: Int) {
                    ToastUtils.showFormattedToast(e)
                    dismissLoading()
                    stopRefreshLoadMore()
                }
            }, getToken()
        )
    }

    /**
     * 获取周次
     */
    private fun getWeeks() {
        OkHttpUtil.getInstance().requestAsyncGet(ClassScheduleApi.GET_SCHOOL_WEEK, TAG
            , object : NetCallBack {
                override fun OnSuccess(resp: BaseResp?) {
                    resp?.data?.let {
                        if (it != "null") {
                            // Weeks are replaced only on real data; otherwise the previous list is
                            // kept.
                            weeks.clear()
                            weeks.addAll(GsonUtil.parseList(it, String::class.java))
                        }
                    }
                    // Closes the loading dialog, which may happen before the current-week request
                    // returns.
                    dismissLoading()
                }

                override fun OnFailed(e: String?, code: Int) {
                    ToastUtils.showFormattedToast(e)
                    dismissLoading()
                    stopRefreshLoadMore()
                }
            }, getToken(), Param("universityId", schools[schoolPos].id)
        )
    }

    /**
     * 获取默认周次
     */
    private fun getWeekNum() {
        OkHttpUtil.getInstance().requestAsyncGet(ClassScheduleApi.GET_SCHOOL_WEEK_NUM, TAG
            , object : NetCallBack {
                override fun OnSuccess(resp: BaseResp?) {
                    dismissLoading()
                    resp?.data?.let {
                        // Without a current week, weekNum keeps its previous value (initially 1)
                        // and setWeekNum still runs with it.
                        if (it == "null") {
                            stopRefreshLoadMore()
                            ToastUtils.showResToast(R.string.未获取到当前周次)
                            return@let
                        }
                        // The response body itself is the week number.
                        weekNum = it.toInt()
                    }
                    setWeekNum()
                }

                override fun OnFailed(e: String?, code: Int) {
                    ToastUtils.showFormattedToast(e)
                    stopRefreshLoadMore()
                    dismissLoading()
                }
            }, getToken(), Param("universityId", schools[schoolPos].id)
        )
    }

    /**
     * 获取日历
     */
    private fun getSchoolCalendarForWeekNum() {
        OkHttpUtil.getInstance().requestAsyncGet(ClassScheduleApi.GET_SCHOOL_CALENDAR, TAG
            , object : NetCallBack {
                override fun OnSuccess(resp: BaseResp?) {
                    calendars.clear()
                    // Replaces the calendar on every reload; setCalendar then adds the
                    // placeholders again.
                    calendars.addAll(GsonUtil.parseList(resp?.data, SchoolCalendar::class.java))
                    setCalendar()
                }

                override fun OnFailed(e: String?, code: Int) {
                    ToastUtils.showFormattedToast(e)
                    dismissLoading()
                    stopRefreshLoadMore()
                }
            }, getToken(), Param("universityId", schools[schoolPos].id), Param("weekNumber", weekNum)
        )
    }

    /**
     * 获取课表
     */
    private fun getLessons(weekNum: Int) {
        // The weekNum parameter shadows the field; callers pass the field's current value.
        OkHttpUtil.getInstance().requestAsyncGet(ClassScheduleApi.GET_CLASS_SCHEDULE_STU, TAG
            , object : NetCallBack {
                override fun OnSuccess(resp: BaseResp?) {
                    lessons.clear()
                    lessons.addAll(GsonUtil.parseList(resp?.data, ClassSchedule::class.java))
                    // Builds localLessons before the refresh and loading states end.
                    createTableData()
                    dismissLoading()
                    stopRefreshLoadMore()
                }

                override fun OnFailed(e: String?, code: Int) {
                    ToastUtils.showFormattedToast(e)
                    dismissLoading()
                    stopRefreshLoadMore()
                }
            }, getToken(), Param("universityId", schools[schoolPos].id), Param("weekNumber", weekNum)
        )
    }

    override fun onResume() {
        super.onResume()
        ImmersionBar.with(this).fitsSystemWindows(true).statusBarColor(R.color.white).statusBarDarkFont(true, 0.2f).init()
        // A first resume with nothing loaded starts the chain from getSchools; a later resume only
        // ends any refresh and redraws the current table.
        if (schools.isEmpty() && weeks.isEmpty()) {
            if (schools.isNotEmpty() && weeks.isNotEmpty())
                getSchoolCalendarForWeekNum()
            else getSchools()
        } else {
            stopRefreshLoadMore()
            tableAdapter?.notifyDataSetChanged()
        }
    }

    /**
     * 获取在线课程信息
     */
    private fun getCourse(courseId: Long) {
        showLoading(TAG)
        OkHttpUtil.getInstance().requestAsyncGet(Api().GET_COURSE, TAG, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                dismissLoading()
                // Navigation happens only when data is not the text "null"; otherwise a toast is
                // shown.
                if (resp?.data != "null") {
                    val course = GsonUtil.fromJson(resp?.data, BaseCourse::class.java) as BaseCourse
                    toCourse(course)
                } else ToastUtils.showFormattedToast("未获取到该在线课程信息")

            }

            override fun OnFailed(e: String?, code: Int) {
                ToastUtils.showFormattedToast(e)
                dismissLoading()
            }
        }, getToken()
          , Param("courseId", courseId)
        )
    }

    /**
     * 跳转课程
     */
    private fun toCourse(course: BaseCourse) {
        val bundle = Bundle()
        // The course is handed to LessonDetailActivity as JSON under the key "obj".
        bundle.putString("obj", GsonUtil.toJson(course))
        startActivity(LessonDetailActivity::class.java, bundle)
    }

    private fun showQrCode(v: Int) {
        // Shows or hides the panel by the given visibility; tapping the panel hides it again.
        requireView().findViewById<LinearLayout>(R.id.lyQrCode).visibility = v
        requireView().findViewById<LinearLayout>(R.id.lyQrCode).setBackgroundResource(R.drawable.transparent)
        requireView().findViewById<Button>(R.id.btnSave).setOnClickListener {
            val userInfo: UserInfo = user!!
            // Passes the logged-in user's phone to DeviceUtils.openGuideAttention.
            DeviceUtils.openGuideAttention(userInfo.phone)
        }
        requireView().findViewById<LinearLayout>(R.id.lyQrCode).setOnClickListener {
            val lyQrCode: LinearLayout = requireView().findViewById<LinearLayout>(R.id.lyQrCode)
            lyQrCode.visibility = View.GONE
        }
    }

    /**
     * 选择学校
     */
    private fun showSchools() {
        if (schools.isEmpty()) return
        val schoolNames = java.util.ArrayList<String>()
        for (i in schools) {
            schoolNames.add(i.name)
        }
        // The picker lists names in schools order, so i1 is directly a schools index.
        DateUtils.showList(mContext, schoolNames, OnOptionsSelectListener { i1, i2, i3, v ->
            if (schoolPos != i1) {//选中不同学校
                schoolPos = i1
                setCacheSchool()
                // Picking a different school saves it and reruns the chain from the week requests;
                // picking the same one does nothing.
                setSchool()
            }
        })
    }

    /**
     * 选择周次
     */
    private fun showWeeks() {
        if (weeks.isNotEmpty()) {
            // Preselects the current week's label, capped at the last entry; e.g. 20 weeks with
            // weekNum 3 preselects weeks[2], weekNum 25 preselects weeks[19].
            DateUtils.showListWithSelected(mContext, weeks[if (weekNum >= weeks.size) weeks.size - 1 else weekNum - 1],
                weeks, OnOptionsSelectListener { i1, i2, i3, v ->
                weekNum = i1 + 1
                // Reloads the calendar and lessons for the picked week.
                setWeekNum()
            })
        }
    }
}
