/*
 * Lets the user pick a target timetable cell, in a chosen week, for a source lesson passed in the
 * arguments, checks that choice against the server, and hands the chosen cell back. onStart and
 * init start a chain of async requests. The chain fetches the current week number, then the school
 * calendar, then the daily timetable, where setCalendar builds the header, then the class's
 * lessons, then the per-period status, and finally createTableData fills the grid. The shared
 * lists are calendars, lessons, status and localLessons; calendars always starts with two
 * placeholder entries. Committing returns the checked cell and weekNum through setResultOk.
 */
package com.norroza.online.edu.view.fragment.class_schedule

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager

import com.norroza.online.edu.R
import com.norroza.online.edu.api.ClassScheduleApi
import com.norroza.online.edu.api.bean.response.class_schedule.SchoolCalendar
import com.norroza.online.edu.api.bean.response.class_schedule.TableStatus
import com.norroza.online.edu.api.bean.response.class_schedule_v2.ClassSchedule
import com.norroza.online.edu.api.bean.response.class_schedule_v2.TableCell
import com.norroza.online.edu.api.bean.response.class_schedule_v2.WeekTimeTable
import com.norroza.online.edu.common.adapter.class_schedule.TClassScheduleLeftAdapter
import com.norroza.online.edu.common.adapter.class_schedule.TClassScheduleTopAdapter
import com.norroza.online.edu.common.adapter.class_schedule.TTargetLessonAdapter
import com.norroza.online.edu.http.BaseResp
import com.norroza.online.edu.http.NetCallBack
import com.norroza.online.edu.http.OkHttpUtil
import com.norroza.online.edu.http.Param
import com.norroza.online.edu.utils.GsonUtil
import com.norroza.online.edu.view.UIFragment

import kotlinx.android.synthetic.main.fragment_t_table_main.*

import org.json.JSONArray
import org.json.JSONObject

import unnamed.DateUtils
import unnamed.DensityUtil
import unnamed.ToastUtils
import unnamed.format1

class TTargetScheduleFragment : UIFragment() {
    private val TAG = javaClass.name
    private var schoolId = -1
    private var termId = -1
    /**
     * Number of day columns; it is the table's grid span, the table's share of the screen width in
     * ninths, and the stride used when reordering cells.
     */
    private val tabWith = 7
    private var weekNum1 = 0//源课程所在周次
    /**
     * Starts at 1, is replaced by the server's current week in getWeekNum, then by the week
     * picker; it is sent as the target week in every check.
     */
    private var weekNum = 1//目标周次
    private var dateStr = ""
    private val weeks: ArrayList<String> = ArrayList()
    private val calendars: ArrayList<SchoolCalendar> = ArrayList()
    private val timetables: ArrayList<WeekTimeTable> = ArrayList()
    /**
     * Cells in row-major order: one row per period, with seven day columns across. An index here
     * is the adapter position, and it is what commit reads.
     */
    private val localLessons: ArrayList<TableCell> = ArrayList()
    private val lessons: ArrayList<ClassSchedule> = ArrayList()//本周所有课程
    /**
     * Per-period check results, matched to cells by wrPeriodId in createTableData.
     */
    private var status: ArrayList<TableStatus> = ArrayList()
    /**
     * Source lesson parsed from the arguments; its courseTableDTO supplies classId and the
     * timetable id for several requests and is dereferenced with !!.
     */
    private var tableCell: TableCell? = null

    private var isVisibleToUser = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_t_table_main, container, false)
    }

    override fun onStart() {
        super.onStart()
        // Runs on every onStart, so returning to the fragment re-reads the arguments and restarts
        // the whole request chain.
        getArguments()?.let {
            schoolId = it.getInt("schoolId")
            termId = it.getInt("termId")
            weekNum1 = it.getInt("weekNum")
            // The "lesson1" argument must hold TableCell JSON; the cast assumes the parse yields a
            // TableCell.
            tableCell = GsonUtil.fromJson(it.getString("lesson1"), TableCell::class.java) as TableCell
            init()
        }
    }

    private fun init() {
        tvTop.visibility = View.GONE
        llSchool.visibility = View.GONE
        tvLine.visibility = View.GONE
        val screen = DensityUtil.getScreenSize(mContext)
        // Integer division comes first. For example, on a 1080-pixel-wide screen, 1080 / 9 = 120,
        // so the sidebar gets 240 and the table gets 840, which splits the width 2:7.
        rvLeftHeader.layoutParams.width = screen[0] / 9 * 2//设置左侧边栏宽度
        rvTable.layoutParams.width = screen[0] / 9 * tabWith
        tvSchool.visibility = View.GONE
        btnCommit.visibility = View.VISIBLE

        refresh.setEnableLoadMore(false)
        refresh.setEnableRefresh(false)
        // Nothing happens unless some cell is checked. The bundle carries that cell as JSON plus
        // the target week number.
        btnCommit.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val position: Int = getSelectOne()
                if (position != -1) {
                    val bundle = Bundle()
                    bundle.putString("obj", GsonUtil.toJson(localLessons[position]))
                    bundle.putInt("weekNum", weekNum)
                    setResultOk(bundle)
                }
            }
        })
        // Both requests run concurrently; the weeks list is only read by the week picker.
        getWeeks()
        getWeekNum()
    }

    /**
     * 创建表头
     */
    private fun setCalendar() {
        val calendar = SchoolCalendar()
        // Two placeholder entries are placed at the front, so the 9-span header shows two blank
        // columns above the sidebar and seven day columns. Real days therefore sit at calendar
        // index 2 to 8.
        calendars.add(0, calendar)
        calendars.add(1, calendar)
        // Nine spans match the 2/9 sidebar plus the 7/9 table set in init.
        rvHeader?.layoutManager = GridLayoutManager(mContext, 9)
        val adapter = TClassScheduleTopAdapter(calendars)
        rvHeader?.adapter = adapter
        getLessons(weekNum)
    }

    /**
     * 获取当前是周几
     */
    private fun getPosition(): Int {
        // Matches today's formatted date against each calendar entry's full date.
        val today = DateUtils.formatDay(getServerTime())
        for (calendar in calendars) {
            if (calendar.fullDate.contains(today)) {
                // Subtracting 2 skips the placeholders. For example, a match at calendar index 4
                // gives day 2, which is used to index lessons.
                return calendars.indexOf(calendar) - 2
            }
        }
        // When today is not in the shown week, the layout of day index 2 is used.
        return 2
    }

    /**
     * 设置左侧时间框
     */
    private fun setLeftHeader() {
        rvLeftHeader?.layoutManager = LinearLayoutManager(mContext)
        // The sidebar rows come from one day's period groups, and every day is assumed to share
        // that layout.
        rvLeftHeader?.adapter = TClassScheduleLeftAdapter(lessons[getPosition()].dtoList)
    }

    /**
     * 负责生成表格数据
     */
    private fun createTableData() {
        setLeftHeader()//要在数据获取之后 获取Top adapter
        localLessons?.clear()
        var cellTimeSize = 0
        // cellTimeSize counts the periods in one day: it is the sum of the sizes of the first
        // day's period groups.
        for (t in lessons.first().dtoList){
            cellTimeSize += t.dtoList.size
        }
        val all = ArrayList<TableCell>()
        for (l in lessons){
            for (t in l.dtoList){
                all.addAll(t.dtoList)
            }
        }

        // all holds the cells day by day, but the grid needs them period by period. This loop
        // transposes them.
        for (a in 0 until cellTimeSize){
            for (b in 0 until tabWith) {
                // With cellTimeSize = 3, row a = 0 takes indices 0, 3, 6 … 18, and row a = 1 takes
                // indices 1, 4, 7 …, so each row holds one period across all seven days.
                val index = b * cellTimeSize + a
                try {
                    // The day's full date is prefixed to the start time. The offset b + 2 skips
                    // the placeholders, and any exception leaves startTime unchanged.
                    all[index].startTime = calendars[b + 2].fullDate + " " + all[index].startTime
                }catch (e: Exception){}
                localLessons?.add(all[index])
            }
        }

        //校验本周状态并更新 status和校-源-目标
        for (v in status){
            for (l in localLessons){
                if (l.wrPeriodId == v.wrPeriodId){
                    // A matched cell is selectable only when all three status flags equal 2. Cells
                    // with no matching status keep whatever isEnable value they were parsed with.
                    l.isEnable = (v.schoolPlaceCollide == 2 && v.sourceToTarget == 2 && v.targetToSource == 2)
                }
            }
        }
        setLessonAdapter()
    }


    private fun setWeekNum(){
        // Shows the week label. Tapping it opens the week picker.
        tvWeekNum.format1(R.string.周次值, weekNum)
        tvWeekNum.setOnClickListener {
            showWeeks()
        }
        // Every change of week reloads the calendar, timetable, lessons and status, then rebuilds
        // the grid.
        getSchoolCalendarForWeekNum()
    }

    private fun setLessonAdapter() {
        rvTable?.layoutManager = GridLayoutManager(mContext, 7)
        val adapter = TTargetLessonAdapter(localLessons)
        rvTable?.adapter = adapter
        // setIsChecked(true) lets the adapter reflect the isChecked flags that selectOne sets.
        adapter.setBg(R.drawable.selector_choice_lesson_blue_bg)
        adapter.setIsChecked(true)
        adapter.setOnItemClickListener(object : TTargetLessonAdapter.OnItemClickListener{
            // The first callback marks the cell as the single selection, redraws the grid and
            // shows a summary. The second callback sends the cell for a server check.
            override fun onItemClicked(pos: Int, data: TableCell) {
                selectOne(pos)
                adapter.notifyDataSetChanged()
                dateStr = calendars[pos%tabWith + 1].fullDate
                choiceShow(data)
            }

            override fun onItemClick(data: TableCell) {
                checkLesson(data)
            }
        })
    }

    @SuppressLint("SetTextI18n")
    private fun choiceShow(data: TableCell) {
        tvToast?.visibility = View.VISIBLE
        tvToast?.setBackgroundResource(R.drawable.selector_choice_lesson_blue_bg)
        tvToast?.isSelected = true
        // Details are shown only for a cell with a positive period id and a course. The class name
        // comes from the source lesson; the course name, building and room come from the clicked
        // cell.
        if (data.wrPeriodId > 0 && data.courseTableDTO!=null){
            val lesson = StringBuilder()
            lesson.append("\n").append(data.courseTableDTO!!.courseOfflineName).append("\n").append(tableCell?.courseTableDTO!!.className)
            lesson.append("\n").append(data.courseTableDTO!!.teachingBuilding).append(' ').append(data.courseTableDTO!!.schoolPlaceNumber).append("\n")
            tvToast?.text = "$lesson"
        } else {
            tvToast?.text = "\n" + getString(R.string.无课) + "\n"
        }
    }

    /**
     * Keeps at most one cell checked by clearing every other flag.
     */
    private fun selectOne(pos: Int){
        val size = localLessons.size
        for (i in 0 until size){
            localLessons[i].isChecked = (i == pos)
        }
    }

    /**
     * Returns the first checked position, or -1 when none is checked; the commit button treats -1
     * as nothing to return.
     */
    private fun getSelectOne(): Int{
        for (l in localLessons){
            if (l.isChecked){
               return localLessons.indexOf(l)
            }
        }
        return -1
    }

    private fun getWeeks() {
        OkHttpUtil.getInstance().requestAsyncGet(ClassScheduleApi.GET_SCHOOL_WEEK, TAG, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                // The data string must be a JSON array; each element is stored as its string form,
                // to be used as a picker label.
                val jsonArray = JSONArray(resp?.data)
                weeks.clear()
                for (i in 0 until jsonArray.length()) {//遍历JSONArray
                    val obj = jsonArray.get(i)
                    weeks.add(obj.toString())
                }
            }

            override fun OnFailed(e: String?, code: Int) {
                ToastUtils.showFormattedToast(e)
                stopRefreshLoadMore()
            }
        }, getToken(), Param("universityId", schoolId))
    }

    private fun getWeekNum() {
        showLoading(TAG)
        OkHttpUtil.getInstance().requestAsyncGet(ClassScheduleApi.GET_SCHOOL_WEEK_NUM, TAG, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                // When data is null, neither branch runs and the chain stops here.
                resp?.data?.let {
                    // The literal string "null" means the server has no current week. A toast is
                    // shown and the chain continues with the existing weekNum.
                    if (it != "null") {
                        weekNum = it.toInt()
                    } else {
                        ToastUtils.showResToast(R.string.未获取到当前周数)
                    }
                    setWeekNum()
                }
            }

            override fun OnFailed(e: String?, code: Int) {
                ToastUtils.showFormattedToast(e)
                stopRefreshLoadMore()
                dismissLoading()
            }

        }, getToken(), Param("universityId", schoolId))
    }

    private fun getSchoolCalendarForWeekNum() {
        OkHttpUtil.getInstance().requestAsyncGet(ClassScheduleApi.GET_SCHOOL_CALENDAR, TAG, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                // The list is replaced, not appended to. setCalendar adds the two placeholders to
                // this fresh list afterwards.
                calendars.clear()
                calendars.addAll(GsonUtil.parseList(resp?.data, SchoolCalendar().javaClass))
                getWeekTimeTable()
            }

            override fun OnFailed(e: String?, code: Int) {
                ToastUtils.showFormattedToast(e)
                dismissLoading()
                stopRefreshLoadMore()
            }
        }, getToken(), Param("universityId", schoolId), Param("weekNumber", weekNum))
    }

    private fun getWeekTimeTable() {
        OkHttpUtil.getInstance().requestAsyncGet(ClassScheduleApi.GET_SCHOOL_TIMETABLE, TAG, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                timetables.clear()
                timetables.addAll(GsonUtil.parseList(resp?.data, WeekTimeTable().javaClass))
                // An empty timetable ends the chain with a toast, and no grid is built.
                if (timetables.isEmpty()) {
                    ToastUtils.showResToast(R.string.作息时间表为空)
                } else {
                    setCalendar()//获取作息时间表后 才创建表格数据
                }
                dismissLoading()
            }

            override fun OnFailed(e: String?, code: Int) {
                ToastUtils.showFormattedToast(e)
                dismissLoading()
                stopRefreshLoadMore()
            }
        }, getToken(), Param("universityId", schoolId))
    }

    /**
     * 获取本周所有课程
     */
    private fun getLessons(weeks: Int) {
        // The request uses the source lesson's classId and the given week. The "bool" parameter is
        // sent as the string "false".
        OkHttpUtil.getInstance().requestAsyncGet(ClassScheduleApi.GET_CLASS_WEEK_TIMETABLE, TAG, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                lessons.clear()
                lessons.addAll(GsonUtil.parseList(resp?.data, ClassSchedule().javaClass))
                getLessonStatus()
            }

            override fun OnFailed(e: String?, code: Int) {
                ToastUtils.showFormattedToast(e)
                dismissLoading()
                stopRefreshLoadMore()
            }

        }, getToken(), Param("classId", tableCell!!.courseTableDTO!!.classId), Param("universityId", schoolId), Param("weekNumber", weeks), Param("bool", "false"))
    }
    /**
     * 获取本周所有课程状态
     */
    private fun getLessonStatus() {
        // The week sent here is the field weekNum, not getLessons' parameter; both hold the same
        // value when called through setCalendar.
        OkHttpUtil.getInstance().requestAsyncGet(ClassScheduleApi.GET_TARGET_TABLE_STATUS, TAG, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                status?.clear()
                status?.addAll(GsonUtil.parseList(resp?.data, TableStatus().javaClass))
                // An empty status list stops the chain before the grid is built.
                if (status.isEmpty()){
                    showToast("课程表信息异常")
                } else {
                    createTableData()
                }
                dismissLoading()
                stopRefreshLoadMore()
            }

            override fun OnFailed(e: String?, code: Int) {
                ToastUtils.showFormattedToast(e)
                dismissLoading()
                stopRefreshLoadMore()
            }
        }, getToken(), Param("termId", termId), Param("classesTimetableId", tableCell!!.courseTableDTO!!.id), Param("weeks", weekNum))
    }


    /**
     * 校验源课程和目标课程
     */
    private fun checkLesson(lesson2: TableCell){
        showLoading(TAG)
        //构造参数
        val root = JSONObject()
        // Three request bodies are built: param1 for the course and classroom check, param2 for
        // the student check, and param3 for the school-calendar check.
        val param1 = JSONObject()
        val param2 = JSONObject()
        val param3 = JSONObject()
        //源课程
        param1.put("adjustType", 2)
        // The origin fields come from the source lesson and weekNum1; the target fields come from
        // the clicked cell and weekNum. Times and period ids are wrapped in single-element arrays.
        param1.put("originDayWeek", tableCell!!.dayWeek)
        val originTimeArray = JSONArray()
        originTimeArray.put(tableCell!!.times)
        param1.put("originTimes", originTimeArray)
        val originWrArray = JSONArray()
        originWrArray.put(tableCell!!.wrPeriodId)
        param1.put("originWRPeriodIds", originWrArray)
        param1.put("originWeekNumber", weekNum1)
        //目标课程
        param1.put("targetDayWeek", lesson2.dayWeek)
        val targetTimeArray = JSONArray()
        targetTimeArray.put(lesson2.times)
        param1.put("targetTimes", targetTimeArray)
        val targetWrArray = JSONArray()
        targetWrArray.put(lesson2.wrPeriodId)
        param1.put("targetWRPeriodIds", targetWrArray)
        param1.put("targetWeekNumber", weekNum)
        param1.put("termId", termId)
        //使用人
        param1.put("useId",user?.id)
        //param3 --校历校验信息
        param3.put("termId", termId)
        // The calendar check only needs the target weekday and week, each sent as a one-element
        // array.
        val weedDayOArray = JSONArray()
        weedDayOArray.put(lesson2.dayWeek)
        param3.put("weekDay", weedDayOArray)
        val weekNumOArray = JSONArray()
        weekNumOArray.put(weekNum)
        param3.put("weekNumber", weekNumOArray)
        //param2 --源课程信息
        param2.put("adjustType", 2)
        param2.put("originDayWeek", tableCell!!.dayWeek)
        // The same JSONArray instances are placed in param1 and param2, so both bodies serialize
        // identical origin and target arrays.
        param2.put("originTimes", originTimeArray)
        param2.put("originWRPeriodIds", originWrArray)
        param2.put("originWeekNumber", weekNum1)
        //目标课程
        param2.put("targetDayWeek", lesson2.dayWeek)
        param2.put("targetTimes", targetTimeArray)
        param2.put("targetWRPeriodIds", targetWrArray)
        param2.put("targetWeekNumber", weekNum)
        param2.put("termId", termId)
        //班级ID
        val classArray = JSONArray()
        // The student check is scoped to the source lesson's class.
        classArray.put(tableCell!!.courseTableDTO!!.classId)
        param2.put("classesIds", classArray)

        // These three keys name the parts of the combined body, which is posted as one JSON
        // string.
        root.put("checkCourseAndClassroomParamDTO", param1)
        root.put("checkStudentParamDTO", param2)
        root.put("checkCtTermCalenderItemParamDTO", param3)

        // A successful check shows no toast. Only problems are reported, and the selection is left
        // unchanged.
        OkHttpUtil.getInstance().requestPostJson(ClassScheduleApi.CHECK_TARGET_LESSON, TAG, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                dismissLoading()
                val checkObj = JSONObject(resp?.data)
                val schoolCalendarJsonArray = checkObj.optString("checkCtTermCalenderItemDTOS")
                // optString returns "" for a missing key. Any string shorter than 3 characters,
                // such as "" or "[]", means there is no calendar entry.
                if (schoolCalendarJsonArray.isNullOrEmpty() || schoolCalendarJsonArray.length < 3){
                    showToast(getString(R.string.不在校历时间内))
                } else {
                    val schoolCalendar = JSONArray(checkObj.optString("checkCtTermCalenderItemDTOS")).getJSONObject(0)
                    val teach = schoolCalendar.optInt("teach")
                    // The first calendar entry's teach value decides the outcome: 0 means the
                    // calendar marks the day as having no classes.
                    if (teach != 0){
                        // A string longer than 3 characters, such as a non-empty array like
                        // "[{}]", counts as a classroom conflict. Student conflicts are checked
                        // only when there is no classroom conflict.
                        if (checkObj.optString("checkCourseAndClassroomDTOS").length > 3){
                            showToast(getString(R.string.教室冲突))
                        } else {
                            if (checkObj.optString("checkStudentDTOS").length > 3){
                                showToast(getString(R.string.学生课程有冲突))
                            }
                        }
                    } else {
                        showToast(getString(R.string.校历设置为不上课))
                    }
                }
            }

            override fun OnFailed(e: String?, code: Int) {
                ToastUtils.showFormattedToast(e)
                dismissLoading()
            }
        }, getToken(),root.toString())
    }

    private fun stopRefreshLoadMore() {
    }

    fun setUserVisible(isVisibleToUser: Boolean) {
        this.isVisibleToUser = isVisibleToUser
    }

    /**
     * 周次选择器
     */
    private fun showWeeks() {
        // The picker opens only once a school id greater than 0 has been read from the arguments.
        if (schoolId > 0) {
            // weekNum is 1-based while picker options are 0-based, so the current week is
            // weeks[weekNum - 1] and the chosen one is option1 + 1. A weekNum outside
            // 1..weeks.size preselects the nearest week.
            DateUtils.showListWithSelected(mContext, weeks[(weekNum - 1).coerceIn(0, weeks.size - 1)], weeks) { option1, _, _, _ ->
                weekNum = option1 + 1
                // The loading indicator is shown here because setWeekNum restarts the chain, whose
                // later callbacks dismiss it.
                showLoading(TAG)
                setWeekNum()
            }
        }
    }

}
