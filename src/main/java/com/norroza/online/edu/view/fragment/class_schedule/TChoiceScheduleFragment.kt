/*
 * Lets a teacher pick one lesson slot from a weekly timetable grid and hands it back, with the
 * week number, as the fragment's result. Loading is a chain of async requests: the current week
 * number, then the school calendar for that week, then the timetable, then the teacher's lesson
 * schedule, each success starting the next. The week list is fetched alongside and only feeds the
 * week picker. The shared lists calendars, lessons and localLessons carry state between steps, and
 * localLessons is the row-major grid that both the adapter and the commit button index into.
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
import com.norroza.online.edu.R
import com.norroza.online.edu.api.ClassScheduleApi
import com.norroza.online.edu.api.bean.response.class_schedule.SchoolCalendar
import com.norroza.online.edu.api.bean.response.class_schedule_v2.ClassSchedule
import com.norroza.online.edu.api.bean.response.class_schedule_v2.TableCell
import com.norroza.online.edu.api.bean.response.class_schedule_v2.WeekTimeTable
import com.norroza.online.edu.common.adapter.class_schedule.TChoiceLessonAdapter
import com.norroza.online.edu.common.adapter.class_schedule.TClassScheduleLeftAdapter
import com.norroza.online.edu.common.adapter.class_schedule.TClassScheduleTopAdapter
import com.norroza.online.edu.http.BaseResp
import com.norroza.online.edu.http.NetCallBack
import com.norroza.online.edu.http.OkHttpUtil
import com.norroza.online.edu.http.Param
import com.norroza.online.edu.utils.GsonUtil
import com.norroza.online.edu.view.UIFragment
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import org.json.JSONArray
import unnamed.DateUtils
import unnamed.DensityUtil
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import unnamed.ToastUtils
import unnamed.format1

//老师的课程表选课
class TChoiceScheduleFragment: UIFragment(){
    private val TAG = this.javaClass.name
    private var mainView: View? = null
    private var isVisibleToUser = false
    /**
     * Stays -1 until read from the arguments; sent as universityId on every request, and the week
     * picker opens only when it is above 0.
     */
    private var schoolId = -1
    /**
     * 1 gives the lesson cells the green selector background, any other value the blue one.
     */
    private var type = 1
    /**
     * Number of day columns in the lesson grid; the header has two more columns, for nine in all.
     */
    private val tabWith = 7
    private var weekNum = 1 //当前周次 从1开始

    /**
     * Holds the fullDate of the column of the last tapped cell.
     */
    private var dateStr = ""
    private val weeks = ArrayList<String>()
    /**
     * After setCalendar, two placeholder entries sit at indices 0 and 1, so day column c is at
     * index c + 2.
     */
    private val calendars =  ArrayList<SchoolCalendar>()
    private val timetables =  ArrayList<WeekTimeTable>()
    /**
     * Cells in row-major order, tabWith per row, so adapter position pos is row pos / 7, column
     * pos % 7.
     */
    private val localLessons =  ArrayList<TableCell>()
    /**
     * Each entry's flattened cells fill one column of the grid, in list order.
     */
    private val lessons =  ArrayList<ClassSchedule>()
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        mainView = inflater.inflate(R.layout.fragment_t_table_main, container, false)
        return mainView
    }

    override fun onStart() {
        super.onStart()
        // Runs on every start, so init and the whole request chain run again each time; nothing
        // loads without arguments.
        arguments?.let {
            schoolId = it.getInt("schoolId")
            type = it.getInt("type")
            init()
        }
    }

    private fun init(){
        view!!.findViewById<TextView>(R.id.tvTop).visibility = View.GONE
        view!!.findViewById<LinearLayout>(R.id.llSchool).visibility = View.GONE
        view!!.findViewById<TextView>(R.id.tvLine).visibility = View.GONE
        view!!.findViewById<SmartRefreshLayout>(R.id.refresh).setEnableLoadMore(false)
        view!!.findViewById<SmartRefreshLayout>(R.id.refresh).setEnableRefresh(false)
        val w = DensityUtil.getScreenSize(mContext)
        // The screen is split into ninths with integer division, e.g. width 1080 gives 240 for the
        // left header and 840 for the seven-column table.
        view!!.findViewById<RecyclerView>(R.id.rvLeftHeader).layoutParams.width = w[0]/9*2
        view!!.findViewById<RecyclerView>(R.id.rvTable).layoutParams.width = w[0]/9*tabWith
        view!!.findViewById<TextView>(R.id.tvSchool).visibility = View.GONE
        view!!.findViewById<Button>(R.id.btnCommit).visibility = View.VISIBLE
        view!!.findViewById<Button>(R.id.btnCommit).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                // pos is an index into localLessons; -1 means no cell is checked, and the tap does
                // nothing.
                val pos = getSelectOne()
                if (pos!=-1){
                    val data = Bundle()
                    // The checked cell goes back as JSON under "obj", with the week shown when it
                    // was chosen.
                    data.putString("obj", GsonUtil.toJson(localLessons[pos]))
                    data.putInt("weekNum", weekNum)
                    setResultOk(data)
                }
            }
        })

        // Both requests run at once; the week list must arrive before the week label is tapped,
        // because showWeeks indexes it.
        getWeeks()
        getWeekNum()
    }

    //表头日期，前两格为占位
    private fun setCalendar(){
        val left = SchoolCalendar()
        // The same empty instance fills both placeholder slots, matching the two left-header
        // columns of the nine-column header.
        calendars.add(0, left) //占位
        calendars.add(1, left)
        view!!.findViewById<RecyclerView>(R.id.rvHeader)?.layoutManager = GridLayoutManager(mContext, 9)
        view!!.findViewById<RecyclerView>(R.id.rvHeader)?.adapter = TClassScheduleTopAdapter(calendars)
        // Lessons are fetched only once calendars is complete, since createTableData reads dates
        // from it.
        getLessons(weekNum)
    }

    /**
     * Maps today to a lesson-list index by finding the calendar entry whose fullDate contains
     * today's formatted server date.
     */
    private fun getPosition() : Int{
        val date = DateUtils.formatDay(getServerTime())
        calendars.forEach {
            if (it.fullDate.contains(date)){
                // The two placeholders are subtracted, e.g. a match at calendars index 4 gives
                // lessons[2].
                return calendars.indexOf(it)-2
            }
        }
        // When no day matches, index 2 is used.
        return 2
    }
    private fun setLeftHeader(){
        view!!.findViewById<RecyclerView>(R.id.rvLeftHeader)?.layoutManager = LinearLayoutManager(mContext)
        // Row labels come from one day's section list, today's or the fallback, and are taken to
        // match the rows of every day.
        view!!.findViewById<RecyclerView>(R.id.rvLeftHeader)?.adapter = TClassScheduleLeftAdapter(lessons[getPosition()].dtoList)
    }
    //设置LessonData
    private fun createTableData(){
        setLeftHeader() //左侧主标题
        localLessons.clear()
        if (lessons.isNotEmpty()){
            var rowSize = 0
            // Rows per day are the sub-rows summed over the first day's sections, e.g. sections of
            // 2, 2 and 3 rows give rowSize 7.
            lessons.first().dtoList.forEach {
                rowSize+=it.dtoList.size //每个大节中子行总列表
            }
            //将所有的列表合并为一整个列表
            val wholeList = ArrayList<TableCell>()
            // wholeList is column-major: all cells of lessons[0], then all of lessons[1], and so
            // on.
            lessons.forEach {
                it.dtoList.forEach {table ->
                    wholeList.addAll(table.dtoList)
                }
            }
            for (row in 0 until rowSize){
                for (col in 0 until tabWith){
                    // Reading column-major into row-major order: with rowSize 7, row 3 and column
                    // 2 read wholeList[17].
                    val cell = wholeList[col*rowSize+row]
                    val time = cell.startTime
                    try {
                        // Prefixes the time with that column's date, skipping the placeholders; if
                        // this throws, the cell keeps its bare time.
                        cell.startTime = calendars[col+2].fullDate +" "+time
                    }catch (e:Exception){
                    }
                    localLessons.add(cell)
                }
            }
            setLessonAdapter()
        }else{
            showToast("作息时间表异常")
        }
    }

    private fun setWeekNum(){ //设置周次
        // The label shows weekNum, 1-based, through the 周次值 format string.
        view!!.findViewById<TextView>(R.id.tvWeekNum).format1(R.string.周次值, weekNum)
        view!!.findViewById<TextView>(R.id.tvWeekNum).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                showWeeks()
            }
        })
        // Every week change passes through here, so it restarts the chain from the calendar
        // request.
        getSchoolCalendarForWeekNum()
    }

    private fun setLessonAdapter(){
        view!!.findViewById<TextView>(R.id.tvToast)?.visibility = View.GONE
        // Same column count as the table width, so each row of seven cells is one period across
        // the week.
        view!!.findViewById<RecyclerView>(R.id.rvTable)?.layoutManager = GridLayoutManager(mContext, tabWith)
        val adapter = TChoiceLessonAdapter(localLessons)
        view!!.findViewById<RecyclerView>(R.id.rvTable)?.adapter = adapter
        adapter.setBg(if (type==1)R.drawable.selector_choice_lesson_green_bg else R.drawable.selector_choice_lesson_blue_bg)
        adapter.setOnItemClickListener(object : TChoiceLessonAdapter.OnItemClickListener{
            override fun onItemClicked(pos: Int, data: TableCell) {
                // Toggles the tapped period and clears all others, then redraws every cell to show
                // the new check state.
                selectOne(data.wrPeriodId)
                adapter.notifyDataSetChanged()
                // pos % tabWith is the day column, and + 2 skips the placeholders, e.g. pos 16
                // gives column 2 and calendars[4].
                dateStr = calendars[pos%tabWith+2].fullDate
                //选课信息回显
                choiceShow(data)
            }
        })
    }

    private fun choiceShow(data: TableCell){
        view!!.findViewById<TextView>(R.id.tvToast)?.visibility = View.VISIBLE
        view!!.findViewById<TextView>(R.id.tvToast)?.setBackgroundResource(R.drawable.selector_choice_lesson_green_bg)
        view!!.findViewById<TextView>(R.id.tvToast)?.isSelected = true

        // A cell without courseTableDTO is a free slot and shows 无课 instead of course details.
        if (data.courseTableDTO!=null){
            data.courseTableDTO?.let {
                // Each part begins with a newline, and a trailing newline follows building and
                // room, so the text is padded top and bottom.
                val text = StringBuilder().append("${"\n"+it.courseOfflineName}")
                    .append("${"\n"+it.className}")
                    .append("${"\n"+it.teachingBuilding + " " + it.schoolPlaceNumber +"\n"}")
                view!!.findViewById<TextView>(R.id.tvToast)?.text = text.toString()
            }
        }else{
            view!!.findViewById<TextView>(R.id.tvToast)?.text = "无课"
        }

    }

    /**
     * Each cell whose wrPeriodId equals p flips its check; every other cell is unchecked, so
     * tapping the checked cell again clears the selection.
     */
    private fun selectOne(p:Long){ //只能选中一个
        localLessons.forEach {
            if (it.wrPeriodId == p){
                it.isChecked = !it.isChecked
            }else{
                it.isChecked = false
            }
        }
    }

    private fun getSelectOne(): Int{
        localLessons.forEach {
            // Returns the first checked cell in row-major order, or -1 when none is checked.
            if (it.isChecked) return localLessons.indexOf(it)
        }
        return -1
    }

    private fun getWeeks(){
        OkHttpUtil.getInstance()
            .requestAsyncGet(ClassScheduleApi.GET_SCHOOL_WEEK, TAG, object : NetCallBack{
                override fun OnSuccess(resp: BaseResp?) {
                    // data must be a JSON array string; each element is kept as its string form,
                    // one label per week in picker order.
                    val jsonArray = JSONArray(resp?.data)
                    weeks.clear()
                    for (i in 0 until jsonArray.length()){
                        weeks.add(jsonArray.get(i).toString())
                    }
                }
                override fun OnFailed(info: String?, code: Int) {
                    ToastUtils.showFormattedToast(info)
                    stopRefreshLoadMore()
                }

            }, getToken(), Param("universityId", schoolId))
    }

    private fun getWeekNum(){
        showLoading(TAG)
        OkHttpUtil.getInstance()
            .requestAsyncGet(ClassScheduleApi.GET_SCHOOL_WEEK_NUM, TAG, object : NetCallBack{
                override fun OnSuccess(resp: BaseResp?) {
                    // A missing data field ends the chain here; the literal "null" string keeps
                    // the previous weekNum.
                    resp?.data?.let { it ->
                        if (it!="null"){
                            weekNum = it.toInt()
                        }else{
                            ToastUtils.showFormattedToast("未获取到当前周数")
                        }
                        // Runs in both branches, so the chain goes on with the default or previous
                        // week when the server has no current week.
                        setWeekNum()
                    }
                }

                override fun OnFailed(info: String?, code: Int) {
                    ToastUtils.showFormattedToast(info)
                    stopRefreshLoadMore()
                    dismissLoading()
                }

            }, getToken(), Param("universityId", schoolId))
    }

    private fun getSchoolCalendarForWeekNum(){
        OkHttpUtil.getInstance()
            .requestAsyncGet(ClassScheduleApi.GET_SCHOOL_CALENDAR, TAG, object : NetCallBack{
                override fun OnSuccess(resp: BaseResp?) {
                    calendars.clear()
                    // Replaces the calendar for the chosen week, to which setCalendar later adds
                    // placeholders.
                    calendars.addAll(GsonUtil.parseList(resp?.data, SchoolCalendar().javaClass))
                    getWeekTimeTable()
                }

                override fun OnFailed(info: String?, code: Int) {
                    ToastUtils.showFormattedToast(info)
                    dismissLoading()
                    stopRefreshLoadMore()
                }

            }, getToken(), Param("universityId", schoolId), Param("weekNumber", weekNum))
    }

    private fun getWeekTimeTable(){
        OkHttpUtil.getInstance()
            .requestAsyncGet(ClassScheduleApi.GET_SCHOOL_TIMETABLE, TAG, object : NetCallBack{
                override fun OnSuccess(resp: BaseResp?) {
                    timetables.clear()
                    timetables.addAll(GsonUtil.parseList(resp?.data, WeekTimeTable().javaClass))
                    // The timetable rows are only checked for emptiness here; an empty result
                    // stops the chain before the grid is built.
                    if (timetables.isEmpty()) {
                        ToastUtils.showFormattedToast("作息时间表为空")
                    }else{
                        setCalendar()
                    }

                    // Hides the loading view while the lesson request is still pending; getLessons
                    // hides it again when done.
                    dismissLoading()
                }

                override fun OnFailed(info: String?, code: Int) {
                    ToastUtils.showFormattedToast(info)
                    dismissLoading()
                    stopRefreshLoadMore()
                }

            }, getToken(), Param("universityId", schoolId))
    }

    private fun getLessons(weekNum:Int){
        OkHttpUtil.getInstance()
            .requestAsyncGet(ClassScheduleApi.GET_CLASS_SCHEDULE_T, TAG, object : NetCallBack{
                override fun OnSuccess(resp: BaseResp?) {
                    lessons.clear()
                    // Replaces the previous week's lessons before the grid is rebuilt from them.
                    lessons.addAll(GsonUtil.parseList(resp?.data, ClassSchedule().javaClass))
                    if (lessons.isEmpty()){
                        showToast("未获取到课程表排课信息")
                    }else{
                        // The grid is rebuilt only when at least one lesson entry arrived;
                        // otherwise the old grid stays.
                        createTableData()
                    }
                    dismissLoading()
                    stopRefreshLoadMore()
                }

                override fun OnFailed(info: String?, code: Int) {
                    ToastUtils.showFormattedToast(info)
                    dismissLoading()
                    stopRefreshLoadMore()
                }

            }, getToken(),
                Param("universityId", schoolId),
                Param("weekNumber", weekNum),
                Param("bool", "false")
            )
    }

    fun setUserVisible(isVisibleToUser: Boolean){
        this.isVisibleToUser = isVisibleToUser
    }

    private fun stopRefreshLoadMore(){

    }


    private fun showWeeks(){
        // weeks must already be loaded; a weekNum outside 1..weeks.size preselects the nearest week.
        if (schoolId>0) DateUtils.showListWithSelected(mContext, weeks[(weekNum - 1).coerceIn(0, weeks.size - 1)], weeks, object :
            OnOptionsSelectListener {
            override fun onOptionsSelect(options1: Int, option2: Int, options3: Int, v: View?) {
                // The picker index is 0-based and weekNum is 1-based, so option 0 becomes week 1.
                weekNum = options1 + 1
                showLoading(TAG)
                // Shows the new week and reloads calendar, timetable and lessons for it, clearing
                // the old grid's selection as the cells are rebuilt.
                setWeekNum()
            }
        })
    }



}
