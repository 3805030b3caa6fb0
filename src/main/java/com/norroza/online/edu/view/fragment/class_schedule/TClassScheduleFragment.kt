/*
 * Shows a teacher's weekly class timetable for a selected school and opens a detail popup for any
 * tapped lesson cell. Loading runs as a chain of asynchronous requests: the school list, then the
 * week labels and the current week number side by side, then the calendar for that week, and
 * finally the lessons. Each callback starts the next step, and the steps share schoolPos, weekNum
 * and the lists below. The lesson data arrives grouped by day and is reordered row by row into
 * localLessons. The main adapter then renders localLessons as a seven-column grid.
 */
package com.norroza.online.edu.view.fragment.class_schedule

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager

import com.gyf.immersionbar.ImmersionBar
import com.norroza.online.edu.R
import com.norroza.online.edu.api.Api
import com.norroza.online.edu.api.ClassScheduleApi
import com.norroza.online.edu.api.bean.response.BaseCourse
import com.norroza.online.edu.api.bean.response.class_schedule.SchoolCalendar
import com.norroza.online.edu.api.bean.response.class_schedule.TableSchool
import com.norroza.online.edu.api.bean.response.class_schedule_v2.CourseTableDTO
import com.norroza.online.edu.api.bean.response.class_schedule_v2.TableCell
import com.norroza.online.edu.common.adapter.class_schedule.TClassScheduleLeftAdapter
import com.norroza.online.edu.common.adapter.class_schedule.TClassScheduleMainAdapter
import com.norroza.online.edu.common.adapter.class_schedule.TClassScheduleTopAdapter
import com.norroza.online.edu.http.BaseResp
import com.norroza.online.edu.http.NetCallBack
import com.norroza.online.edu.http.OkHttpUtil
import com.norroza.online.edu.http.Param
import com.norroza.online.edu.utils.GsonUtil
import com.norroza.online.edu.view.UIFragment
import com.norroza.online.edu.view.activity.LessonDetailActivity

import kotlinx.android.synthetic.main.fragment_t_table_main.*

import org.json.JSONArray

import unnamed.DateUtils
import unnamed.DensityUtil
import unnamed.DeviceUtils
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import unnamed.PrefsCache
import com.scwang.smart.refresh.layout.api.RefreshLayout
import unnamed.ToastUtils
import unnamed.keyValue
import unnamed.format1

class TClassScheduleFragment : UIFragment() {

    /**
     * Serves as the request tag and as the loading-dialog key for every call made here.
     */
    private val TAG = this::class.java.name
    private var mainView: View? = null

    /**
     * Number of day columns in each timetable row. The row rebuild in createTableData depends on
     * this value.
     */
    private val tabWith = 7


    /**
     * Index into schools of the selected school. Each request sends that school's id as
     * universityId.
     */
    private var schoolPos: Int = 0
    /**
     * One-based teaching week. A value of 1 counts as "not chosen yet", so getWeekNum replaces it
     * with the server's current week.
     */
    private var weekNum = 1

    private val schools: ArrayList<TableSchool> = arrayListOf()

    private val weeks: ArrayList<String> = arrayListOf()
    private val calendars: ArrayList<SchoolCalendar> = arrayListOf()
    /**
     * Cells in row-major order: each run of seven entries is one time slot across the days.
     */
    private val localLessons: ArrayList<TableCell> = arrayListOf()
    /**
     * One entry per day column. Each entry holds sections, and each section holds its own
     * TableCell list.
     */
    private val lessons: ArrayList<com.norroza.online.edu.api.bean.response.class_schedule_v2.ClassSchedule> = arrayListOf()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        mainView = inflater.inflate(R.layout.fragment_t_table_main, container, false)

        return mainView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        init()
    }

    /**
     * Wires pull-to-refresh and gives the left column and the grid their shares of the screen
     * width.
     */
    private fun init() {
        val size = DensityUtil.getScreenSize(mContext)
        refresh.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                // Clearing schools first leaves the list empty, so the check below goes to
                // getSchools, and the whole chain reloads from week 1.
                schools.clear()
                weekNum = 1
                if (schools.isNotEmpty() && weeks.isNotEmpty()) {
                    getSchoolCalendarForWeekNum()
                } else {
                    getSchools()
                }
            }

            override fun onLoadMore(refreshLayout: RefreshLayout) {
            }
        })
        //不需要加载
        refresh.setEnableLoadMore(false)

        //左边课程名
        rvLeftHeader.layoutParams.width = size[0] / 9 * 2
        // Integer division splits the screen into ninths: on a 1080 px screen the left column gets
        // 120*2 = 240 px and the grid 120*7 = 840 px.
        rvTable.layoutParams.width = size[0] / 9 * 7
    }

    /**
     * Adds two blank entries at the front so the nine-column header lines up with the two-ninths
     * left column. After this, calendars holds 2 blanks plus the days, and the lessons request
     * follows.
     */
    private fun setCalendar() {
        // 左侧表头上方的两个空白格
        val nullData = SchoolCalendar()
        calendars.add(0, nullData)
        calendars.add(1, nullData)
        rvHeader?.layoutManager = GridLayoutManager(mContext, 9)
        rvHeader?.adapter = TClassScheduleTopAdapter(calendars)
        getLessons(weekNum)
    }

    /**
     * Finds the column of today (by server time) and removes the two blank header entries from its
     * index, so calendar index 5 gives lesson index 3. If no day matches, it returns 2 unchanged.
     */
    private fun getPosition(): Int {
        var position = 2
        val date = DateUtils.formatDay(getServerTime())
        for (calendar in calendars) {
            val date2 = calendar.fullDate
            if (date2.contains(date)) {
                // 减去表头的两个空白格
                position = calendars.indexOf(calendar) - 2
                break
            }
        }
        return position
    }

    private fun setLeftHeader() {
        rvLeftHeader?.layoutManager = LinearLayoutManager(mContext)
        // The left header lists the sections of the day returned by getPosition, which must be a
        // valid index into lessons.
        rvLeftHeader?.adapter = TClassScheduleLeftAdapter(lessons[getPosition()].dtoList)
    }

    /**
     * Rebuilds localLessons from lessons and then installs a new grid adapter.
     */
    private fun createTableData() {
        localLessons.clear()
        setLeftHeader()
        if (lessons.isNullOrEmpty() || lessons.first().dtoList.isNullOrEmpty()) {
            showToast("课程表异常")
            return
        }

        // The cell count of the first day sets the number of rows. Every day is assumed to supply
        // the same count, or the indexing below goes past the end of data.
        var courseSize = 0
        for (tables in lessons.first().dtoList) {
            courseSize += tables.dtoList.size
        }

        // Flattens all days one after another, so data holds day 0's cells first, then day 1's,
        // and so on.
        val data = arrayListOf<TableCell>()
        for (sections in lessons) {
            for (course in sections.dtoList) {
                data.addAll(course.dtoList)
            }
        }

        // Turns the day-ordered data into rows. With courseSize 10, row 0 takes data[0], data[10],
        // … data[60], which is slot 0 of each of the seven days.
        for (i1 in 0 until courseSize) {
            for (i2 in 0 until tabWith) {
                localLessons.add(data[i2 * courseSize + i1])
            }
        }
        setLessonAdapter()
    }

    /**
     * Shows the selected school, and shows the switcher only when there is more than one school.
     * It then starts the two week requests at the same time, so their callbacks may arrive in
     * either order.
     */
    private fun setSchool() {
        tvSchool.text = schools[schoolPos].name
        tvSchool.setOnClickListener { showSchools() }
        tvLine.visibility = if (schools.size > 1) View.VISIBLE else View.GONE
        llSchool.visibility = if (schools.size > 1) View.VISIBLE else View.GONE
        getWeeks()
        getWeekNum()
    }

    /**
     * Restores the saved school choice by id. If no id matches, schoolPos keeps its old value; if
     * several match, the last one wins.
     */
    private fun getCacheSchool() {
        val cache = PrefsCache.getInstance().getInt("TSchoolId")
        for (school in schools) {
            if (cache == school.id) {
                schoolPos = schools.indexOf(school)
            }
        }
    }

    private fun setCacheSchool() {
        PrefsCache.getInstance().putInt("TSchoolId", schools[schoolPos].id)
    }

    /**
     * Lets outside code jump to a week. Before the view exists only weekNum is stored, and a later
     * getWeekNum keeps it because it is no longer 1.
     */
    fun setWeekNum(week: Int) {
        weekNum = week
        if (mainView != null) {
            tvWeekNum.format1(R.string.周次值, weekNum)
            showToast(getString(R.string.targetWeek, weekNum))
            getSchoolCalendarForWeekNum()
        }
    }

    /**
     * Shows the week label, makes it open the week picker, and reloads the calendar and the
     * lessons for weekNum.
     */
    private fun setWeekNum() {
        tvWeekNum.format1(R.string.周次值, weekNum)
        llWeek.setOnClickListener { showWeeks() }
        getSchoolCalendarForWeekNum()
    }

    /**
     * The adapter gets a single-element list that wraps localLessons. Tapping a cell opens the
     * popup only when that cell carries a courseTableDTO.
     */
    private fun setLessonAdapter() {
        rvTable?.layoutManager = LinearLayoutManager(mContext)
        val adapter = TClassScheduleMainAdapter(mContext!!, arrayListOf(localLessons))
        rvTable.adapter = adapter
        adapter.setOnItemClickListener(object : TClassScheduleMainAdapter.OnItemClickListener {
            override fun onItemClicked(pos: Int, data: TableCell) {
                data.courseTableDTO?.let { showPop(it) }
            }
        })
    }

    private fun stopRefreshLoadMore() {
        refresh?.finishLoadMore()
        refresh?.finishRefresh()
    }

    /**
     * Start of the loading chain, which shows the loading dialog. Both an empty list and a failure
     * end the refresh here.
     */
    private fun getSchools() {
        showLoading(TAG)
        OkHttpUtil.getInstance().requestAsyncGet(Api().GET_T_SCHOOLS, TAG, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                schools.clear()
                schools.addAll(GsonUtil.parseList(resp?.data, TableSchool().javaClass))
                getCacheSchool()
                if (schools.isNotEmpty()) {
                    setSchool()
                } else {
                    ToastUtils.showResToast(R.string.未获取到当前周数)
                    dismissLoading()
                    stopRefreshLoadMore()
                }
            }

            override fun OnFailed(e: String?, code: Int) {
                ToastUtils.showFormattedToast(e)
                dismissLoading()
                stopRefreshLoadMore()
            }
        }, getToken())
    }

    /**
     * Expects data to be a JSON array, and keeps each element's string form as a picker label in
     * server order.
     */
    private fun getWeeks() {
        OkHttpUtil.getInstance().requestAsyncGet(Api().GET_SCHOOL_WEEK, TAG, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                val array = JSONArray(resp?.data)
                weeks.clear()
                for (i in 0 until array.length()) weeks.add(array[i].toString())
                dismissLoading()
            }

            override fun OnFailed(e: String?, code: Int) {
                ToastUtils.showFormattedToast(e)
                dismissLoading()
                stopRefreshLoadMore()
            }
        }, getToken(), Param("universityId", schools[schoolPos].id))
    }

    /**
     * Whatever the server answers, setWeekNum still runs afterwards, so the calendar request
     * follows even for the "null" reply.
     */
    private fun getWeekNum() {
        OkHttpUtil.getInstance().requestAsyncGet(Api().GET_SCHOOL_WEEK_NUM, TAG, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                dismissLoading()
                resp?.data?.let {
                    // The server signals "no current week" with the literal text null, not with a
                    // missing value.
                    if (it == "null") {
                        ToastUtils.showResToast(R.string.未获取到当前周数)
                        stopRefreshLoadMore()
                    } else {
                        // A week the user picked explicitly is kept; only a week still at 1 is
                        // replaced by the server's value.
                        if (weekNum == 1) {     //没点击切换时间的情况下，获取当前周的课程安排
                            weekNum = it.toInt()
                        } else {
                            showToast(getString(R.string.targetWeek, weekNum))
                        }
                    }
                }
                setWeekNum()
            }

            override fun OnFailed(e: String?, code: Int) {
                ToastUtils.showFormattedToast(e)
                stopRefreshLoadMore()
                dismissLoading()
            }
        }, getToken(), Param("universityId", schools[schoolPos].id))
    }

    /**
     * On success it rebuilds calendars from scratch, because setCalendar adds the two blank cells
     * again each time.
     */
    private fun getSchoolCalendarForWeekNum() {
        OkHttpUtil.getInstance().requestAsyncGet(ClassScheduleApi.GET_SCHOOL_CALENDAR, TAG, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                calendars.clear()
                calendars.addAll(GsonUtil.parseList(resp?.data, SchoolCalendar().javaClass))
                setCalendar()
            }

            override fun OnFailed(e: String?, code: Int) {
                ToastUtils.showFormattedToast(e)
                dismissLoading()
                stopRefreshLoadMore()
            }
        }, getToken(), Param("universityId", schools[schoolPos].id), Param("weekNumber", weekNum))
    }

    /**
     * Takes the week as a parameter so the request uses the value passed in by setCalendar.
     * Loading and refresh end here whether or not any lessons came back.
     */
    private fun getLessons(weekNum: Int) {
        OkHttpUtil.getInstance().requestAsyncGet(ClassScheduleApi.GET_CLASS_SCHEDULE_T, TAG, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                lessons.clear()
                lessons.addAll(GsonUtil.parseList(resp?.data, com.norroza.online.edu.api.bean.response.class_schedule_v2.ClassSchedule().javaClass))
                if (lessons.isNotEmpty()) {
                    createTableData()
                } else {
                    showToast(getString(R.string.未获取到课程表排课信息))
                }
                dismissLoading()
                stopRefreshLoadMore()
            }

            override fun OnFailed(e: String?, code: Int) {
                ToastUtils.showFormattedToast(e)
                dismissLoading()
                stopRefreshLoadMore()
            }
        }, getToken(), Param("universityId", schools[schoolPos].id), Param("weekNumber", weekNum), Param("bool", "true"))
    }

    /**
     * Restyles the status bar on every resume, but loads data only on the first visit, while both
     * lists are still empty.
     */
    override fun onResume() {
        super.onResume()
        ImmersionBar.with(this).fitsSystemWindows(true)
                .statusBarColor(R.color.white)
                .statusBarDarkFont(true, 0.2f).init()

        if (schools.isEmpty() && weeks.isEmpty()) {
            getSchools()
        } else {
            stopRefreshLoadMore()
        }
    }

    private fun showQrCode(v: Int) {
        lyQrCode.visibility = v
        lyQrCode.setBackgroundResource(R.drawable.transparent)
        btnSave.setOnClickListener {
            val phone = user?.phone
            phone?.let { it1 -> DeviceUtils.openGuideAttention(it1) }
        }
        lyQrCode.setOnClickListener { lyQrCode.visibility = View.GONE }
    }

    /**
     * The picker returns a zero-based option that matches the schools order. Picking a different
     * school saves its id and reloads the weeks and the week number; weekNum is not reset.
     */
    private fun showSchools() {
        if (schools.isNotEmpty()) {
            val list = arrayListOf<String>()
            for (school in schools) list.add(school.name)
            DateUtils.showList(mContext, list, object : OnOptionsSelectListener {
                override fun onOptionsSelect(options1: Int, options2: Int, options3: Int, v: View?) {
                    if (schoolPos != options1) {
                        schoolPos = options1
                        setCacheSchool()
                        setSchool()
                    }
                }
            })
        }
    }

    private fun showWeeks() {
        if (weeks.isNotEmpty()) {
            // Pre-selects the label for weekNum, clamped to the list, so week 25 with 20 labels
            // selects index 19. The chosen index plus one becomes the new weekNum.
            DateUtils.showListWithSelected(mContext, weeks[(weekNum - 1).coerceIn(0, weeks.size - 1)], weeks, object : OnOptionsSelectListener {
                override fun onOptionsSelect(options1: Int, options2: Int, options3: Int, v: View?) {
                    weekNum = options1 + 1
                    setWeekNum()
                }
            })
        }
    }

    /**
     * Centres the popup over this fragment's root view.
     */
    private fun showPop(table: CourseTableDTO) {
        val popCourse = getLessonPop(table)
        popCourse.showAtLocation(mainView, Gravity.CENTER, 0, 0)
    }

    /**
     * Fetches the full course by id and, once it has loaded, opens its detail screen.
     */
    private fun getCourse(courseId: Long) {
        showLoading(TAG)
        OkHttpUtil.getInstance().requestAsyncGet(Api().GET_COURSE, TAG, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                val course = GsonUtil.fromJson(resp?.data, BaseCourse().javaClass) as BaseCourse
                dismissLoading()
                toCourse(course)
            }

            override fun OnFailed(e: String?, code: Int) {
                ToastUtils.showFormattedToast(e)
                dismissLoading()
            }
        }, getToken(), Param("courseId", courseId))
    }

    /**
     * Passes the course to the detail screen as JSON under the key "obj".
     */
    private fun toCourse(course: BaseCourse) {
        val bundle = Bundle()
        bundle.putString("obj", GsonUtil.toJson(course))
        startActivity(LessonDetailActivity().javaClass, bundle)
    }

    /**
     * Builds the lesson popup. Entries with id 0 or below show only the building and hide the
     * class row; other entries show the room in full, the class names and, when courseId is
     * positive, a video button.
     */
    private fun getLessonPop(table: CourseTableDTO): PopupWindow {
        val view = layoutInflater.inflate(R.layout.pop_lesson_layout, null)
        val tvLesson = view.findViewById<TextView>(R.id.tvLesson)
        val tvClass = view.findViewById<TextView>(R.id.tvClass)
        val tvDate = view.findViewById<TextView>(R.id.tvDate)
        val tvTime = view.findViewById<TextView>(R.id.tvTime)
        val tvRoom = view.findViewById<TextView>(R.id.tvRoom)
        val tvSpecial = view.findViewById<TextView>(R.id.tvSpecial)
        val ivClose = view.findViewById<ImageView>(R.id.ivClose)
        val ivVideo = view.findViewById<ImageView>(R.id.ivVideo)
        tvLesson.text = table.courseOfflineName
        // The date is the part of startTime before the first space.
        tvDate.keyValue(R.string.上课日期, table.startTime.split(" ").first())
        tvTime.keyValue(R.string.上课时间, "${DateUtils.toHourMinute(table.startTime)}-${DateUtils.toHourMinute(table.endTime)}")
        tvSpecial.visibility = if (table.changeTime == 1) View.VISIBLE else View.GONE
        if (table.id <= 0) {
            tvClass.visibility = View.GONE
            tvRoom.keyValue(R.string.上课地点, table.teachingBuilding)
        } else {
            // An empty or null building number becomes a blank between the double spaces, so the
            // other parts keep their places.
            tvRoom.keyValue(R.string.上课地点, "${table.teachingBuilding}  ${if (table.teachingBuildingNumber.isNullOrEmpty()) "" else table.teachingBuildingNumber}  ${table.schoolPlaceNumber}")
            tvClass.keyValue(R.string.授课班级, "")
            // Class names separated by "、" are shown one per line. If className is null, the label
            // set just above stays empty.
            table.className?.replace("、", "\n")?.let { tvClass.keyValue(R.string.授课班级, it) }
            if (table.courseId > 0) {
                ivVideo.visibility = View.VISIBLE
            }

        }
        val popCourse = PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        val dw = resources.getDrawable(R.drawable.transparent)

        ivClose.setOnClickListener { popCourse.dismiss() }
        ivVideo.setOnClickListener { getCourse(table.courseId); popCourse.dismiss() }
        popCourse.setBackgroundDrawable(dw)
        // With outside touch and focus enabled, a tap outside the popup or the back key can
        // dismiss it, as well as the close icon.
        popCourse.isOutsideTouchable = true
        popCourse.isFocusable = true
        return popCourse
    }

}
