/*
 * Lets a teacher choose lessons and publish a homework to them. setType, or a later
 * setUserVisibleHint once the fragment is visible, starts getLesson, which posts a paged query and
 * fills lessons; adp shows them in a two-column grid, and taps flip each lesson's isChecked flag.
 * Pop-ups for the deadline, answer-view mode and correction mode write startTime and endTime,
 * selectPos and selectCorrect. check validates these, then releaseWork posts them with the checked
 * lessons as one JSON body. onStart reruns init, which wires the listeners, asks whether the
 * correction row is shown and rebuilds the picker lists.
 */
package com.norroza.online.edu.view.fragment.lesson_work

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager

import com.norroza.online.edu.R
import com.norroza.online.edu.api.Api
import com.norroza.online.edu.api.ClassScheduleApi
import com.norroza.online.edu.api.RetrofitHelper
import com.norroza.online.edu.api.bean.response.BaseData
import com.norroza.online.edu.api.bean.response.work.WorkPublishLesson
import com.norroza.online.edu.common.adapter.work.ChoiceWorkLessonAdapter
import com.norroza.online.edu.http.BaseResp
import com.norroza.online.edu.http.NetCallBack
import com.norroza.online.edu.http.OkHttpUtil
import com.norroza.online.edu.http.Param
import com.norroza.online.edu.utils.GsonUtil
import com.norroza.online.edu.utils.PopListUtils
import com.norroza.online.edu.utils.PopWindowUtil
import com.norroza.online.edu.view.UIFragment
import com.norroza.online.edu.widget.MessageDialog

import java.util.Calendar
import java.util.Date

import kotlinx.android.synthetic.main.fragment_publish_work_class.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import org.json.JSONArray
import org.json.JSONObject

import unnamed.AppConfig
import unnamed.DateUtils
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import com.scwang.smart.refresh.layout.api.RefreshLayout
import unnamed.TextStyleUtils
import unnamed.ToastUtils
import unnamed.checkResponse
import unnamed.launch
import unnamed.show

class LessonsListFragment : UIFragment() {
    /**
     * Used both as the loading-view tag and as the request tag for every call here.
     */
    private val TAG = this::class.java.name

    /**
     * workId, time and type are filled by setType; time is read as a number of minutes by toLong
     * in showTime.
     */
    private var workId = ""
    private var time = ""
    private var type = "1"
    /**
     * -1 means no correction mode chosen; showCorrectType stores 0 or 1.
     */
    private var selectCorrect = -1
    /**
     * Load-more is switched off in init, so one page of up to 200 lessons is what the grid shows.
     */
    private val pageSize = 200
    private var pageNum = 1
    /**
     * The same list is handed to adp, and both the click handlers and getLesson change it in
     * place.
     */
    private var lessons = arrayListOf<WorkPublishLesson>()
    private var adp = ChoiceWorkLessonAdapter(lessons, context)

    /**
     * Both stay empty until a deadline is picked in showTime, and check refuses to publish while
     * either is empty.
     */
    private var startTime = ""
    private var endTime = ""

    /**
     * dateList holds picker labels and dateLst the Date at the same index; showTime maps a picked
     * label back through indexOf.
     */
    private val dateList = arrayListOf<String>()
    private val hourList = arrayListOf<String>()
    private val minList = arrayListOf<String>()
    private val dateLst = arrayListOf<Date>()

    /**
     * Index of the answer-view option, 0 to 2, starting at the first; releaseWork sends it as
     * selectPos + 1.
     */
    private var selectPos = 0
    private var isVisibleToUser = false
    /**
     * Records a setType call made while hidden, so the load runs once the fragment becomes
     * visible.
     */
    private var needRefresh = false
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_publish_work_class, container, false)
    }

    override fun onStart() {
        super.onStart()
        // init runs on every start, so listeners, the correction query and the picker lists are
        // redone each time the fragment restarts.
        init()
    }


    private fun init() {
        rvList.layoutManager = GridLayoutManager(mContext, 2)
        rlAttendance.visibility = View.VISIBLE
        refresh.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                // A pull-to-refresh resets to page 1 and clears the list before reloading.
                pageNum = 1
                lessons.clear()
                getLesson()
            }

            override fun onLoadMore(refreshLayout: RefreshLayout) {
                pageNum++
                getLesson()
            }
        })
        refresh?.setEnableLoadMore(false)
        tvC.text = TextStyleUtils.colorText("* ${getString(R.string.请选择课程)}：", "*", AppConfig.colorRed)

        llCheck.setOnClickListener {
            // Toggling the header box checks or unchecks every lesson through the adapter, then
            // redraws the count with its number in green.
            ckItem.isChecked = !ckItem.isChecked
            adp.checkedAll(ckItem.isChecked)
            tvNum.text = TextStyleUtils.colorText(
                "${getString(R.string.已选择)} ${adp.getCheckedIdArr().size}",
                "${adp.getCheckedIdArr().size}",
                AppConfig.colorGreen
            )
        }
        btnConfirm.setOnClickListener {
            check()
        }
        tvEnd.setOnClickListener {
            showTime()
        }
        tvType.setOnClickListener {
            showTypeWindow()
        }

        rlCorrection.setOnClickListener {
            showCorrectType()
        }

        getCheckMethod()
        getDateList()
    }

    private fun getCheckMethod() {
        // The correction row is shown only when the server returns 1; check uses that visibility
        // to decide whether a correction mode is required.
        launch {
            val resp = RetrofitHelper.apiService.getCustomMethod()
            withContext(Dispatchers.Main) {
                checkResponse(resp)
                withContext(Dispatchers.Main) {
                    rlCorrection.show(resp.data == 1)
                }
            }
        }
    }

    private fun check() {
        // Checks run in order and stop at the first failure: a checked lesson, a start time, an
        // end time, then a correction mode if that row is visible.
        if (adp.getCheckedIdArr().isEmpty()) {
            ToastUtils.showResToast(R.string.请选择课程)
            return
        }
        if (startTime.isEmpty()) {
            ToastUtils.showResToast(R.string.设置截止时间)
            return
        }
        if (endTime.isEmpty()) {
            ToastUtils.showResToast(R.string.设置截止时间)
            return
        }
        if(rlCorrection.visibility== View.VISIBLE&&selectCorrect==-1){
            ToastUtils.showResToast(R.string.设置批改方式)
            return
        }
        // rlAttendance is made visible in init. With the attendance switch off, if any checked
        // lesson starts after the server time, a confirm dialog appears and only button 1 goes on
        // to publish.
        if(rlAttendance.visibility== View.VISIBLE&&!swAttendance.isOpened){
            val early=adp.getChecked().filter { it.startTime>getServerTime() }//可能有提前发布的
            if(early.isNotEmpty()){
                showConfirmDlg(object :MessageDialog.ButtonClickListener{
                    override fun onClick(view: View?, which: Int) {
                        if (which==1) {
                            releaseWork(adp.getChecked(), startTime, endTime)
                        }
                    }

                },mContext!!.getString(R.string.提前发布提示))
                return
            }
        }
        releaseWork(adp.getChecked(), startTime, endTime)
    }

    private fun showTypeWindow() {
        val list = arrayListOf(
            mContext!!.getString(R.string.批改后查看),
            mContext!!.getString(R.string.提交后查看),
            mContext!!.getString(R.string.作业结束后查看)
        )
        val contentView = layoutInflater.inflate(R.layout.pop_choice_top2, null)
        val process = PopupWindow(contentView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        val drawable = resources.getDrawable(R.drawable.transparent)
        val llContainer: LinearLayout = contentView.findViewById(R.id.llC)
        val tvC: TextView = contentView.findViewById(R.id.tvC)
        val tvConfirm: TextView = contentView.findViewById(R.id.tvConfirm)

        // Each option's tag holds its index, so a click sets selectPos to 0, 1 or 2 and copies
        // that label to tvType; the option equal to selectPos is drawn selected.
        for (i in list) {
            val tv = layoutInflater.inflate(R.layout.source_type_txt_item, null) as TextView
            tv.text = i
            tv.isSelected = selectPos == list.indexOf(i)
            tv.tag = list.indexOf(i)
            tv.setOnClickListener {
                selectPos = tv.tag as Int
                tvType.text = list[selectPos]
                process.dismiss()
            }
            llContainer.addView(tv)
        }
        tvC.text = getString(R.string.答案解析)
        tvConfirm.setOnClickListener {
            process.dismiss()
        }
        process.setBackgroundDrawable(drawable)
        process.isOutsideTouchable = false
        process.isFocusable = true
        process.isOutsideTouchable = true
        process.showAsDropDown(tvType)
    }

    private fun showCorrectType(){
        // Option order fixes the codes: position 0 becomes checkType 1 in releaseWork, position 1
        // becomes checkType 2.
        val list= arrayListOf(BaseData().apply {
            name=mContext!!.getString(R.string.老师逐项点击批改及等级评定)
        },BaseData().apply {
            name=mContext!!.getString(R.string.系统批改)
        })
        PopListUtils.showSinglePop(requireContext(),mContext!!.getString(R.string.作业批改方式),
            list,object :PopListUtils.SingleChoiceListener{
                override fun onResult(pos: Int, popUpWindow: PopupWindow) {
                    selectCorrect=pos
                    tvCorrection.text=list[selectCorrect].name
                    popUpWindow.dismiss()
                }
            }).showAsDropDown(tvCorrection)
    }

    private fun stopRefreshLoadMore() {
        refresh?.finishRefresh()
        refresh?.finishLoadMore()
    }

    private fun getLesson() {
        showLoading(TAG)
        val params = arrayListOf<Param>().apply {
            add(Param("pageSize", pageSize))
            add(Param("pageNum", pageNum))
            add(Param("teacherId", user?.id))
            add(Param("type", type))
        }
        OkHttpUtil.getInstance().requestPost(ClassScheduleApi.GET_WORK_LESSONS, TAG, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                // Page 1 replaces the list and later pages append; both callbacks end the refresh
                // animations and hide the loading view.
                val ls = GsonUtil.parseList(resp?.data, WorkPublishLesson().javaClass)
                if (pageNum == 1) lessons.clear()
                lessons.addAll(ls)
                setAdapter()
                stopRefreshLoadMore()
                dismissLoading()
            }

            override fun OnFailed(err: String?, code: Int) {
                ToastUtils.showFormattedToast(err)
                stopRefreshLoadMore()
                dismissLoading()
            }
        }, getToken(), params)
    }

    /**
     * Called after every successful load, so the adapter and its click listener are attached again
     * each time.
     */
    private fun setAdapter() {
        rvList.adapter = adp
        adp.setCheckMode(true)
        adp.setOnItemClickListener(object : ChoiceWorkLessonAdapter.ItemClickListener {
            override fun onItemClicked(pos: Int, lesson: WorkPublishLesson) {
                // The flag is flipped on the data, the grid is redrawn and the count updated; the
                // header box is checked only when every loaded lesson is checked.
                selectedOne(lesson.id)//数据
                adp.notifyDataSetChanged()
                tvNum.text = TextStyleUtils.colorText(
                    "已选择 ${adp.getCheckedIdArr().size}",
                    "${adp.getCheckedIdArr().size}",
                    AppConfig.colorGreen
                )// 文字
                ckItem.isChecked = adp.getCheckedIdArr().size == lessons.size//全选
            }
        })
    }

    private fun selectedOne(id: Long) {
        // Matches by id, so every lesson with that id is toggled.
        lessons.forEach {
            if (id == it.id) it.isChecked = !it.isChecked //数据
        }
    }

    /**
     * 选择时间 流程：获取当前系统时间->选择截止时间
     */
    private fun showTime() {
        PopWindowUtil.getWheelViewPop(
            mContext!!,
            object : PopWindowUtil.TimeSelectListener {
                override fun onResult(date: String, hourText: String, minText: String, pop: PopupWindow) {
                    val c = Calendar.getInstance()
                    // The Date at the label's index supplies the year, so a pick that falls in the
                    // next calendar year still parses with that year.
                    c.time = dateLst[dateList.indexOf(date)]
                    val d = DateUtils.formatDate(c.time, "MM月dd日 E")
                    // The today label becomes the formatted date, then the month and day markers
                    // turn into a dash and a space, giving MM-dd E; with hour 08 and minute 30 the
                    // parsed text has the form yyyy-MM-dd E 08:30.
                    val dateTime =
                        date.replace("今天", d).trim().replace("月", "-").replace("日 ", " ")
                    val timeStamp = DateUtils.parseDate("${c.get(Calendar.YEAR)}-$dateTime $hourText:$minText", "yyyy-MM-dd E HH:mm")
                    // The picked time is compared against the device clock corrected by
                    // getDiffTime(). Only a time later than that is stored and shown in tvEnd.
                    if (timeStamp < System.currentTimeMillis() + getDiffTime()) {
                        ToastUtils.showFormattedToast("请选择大于当前时间的时间点")
                        return
                    }
                    // startTime is the picked moment and endTime adds time minutes; for time 45
                    // that is 45 × 60 × 1000 = 2,700,000 ms. Only endTime is shown in tvEnd and
                    // sent as the deadline.
                    startTime = DateUtils.formatTimestamp(timeStamp, "yyyy-MM-dd HH:mm:ss")
                    endTime = DateUtils.formatTimestamp(
                        this@LessonsListFragment.time.toLong() * 60 * 1000 + timeStamp,
                        "yyyy-MM-dd HH:mm:ss"
                    )
                    tvEnd.text = endTime
                }

            }, dateList, hourList, minList, "请选择截止提交时间"
        ).showAtLocation(refresh, Gravity.CENTER, 0, 0)
    }

    private fun getDateList() {
        dateList.clear()
        dateLst.clear()
        hourList.clear()
        minList.clear()
        // 日期
        val c = Calendar.getInstance()
        dateList.add("  今天")
        dateLst.add(c.time)
        // Gives 91 dates: today plus the next 90 days.
        for (i in 1..90) {
            c.add(Calendar.DAY_OF_YEAR, 1)
            dateLst.add(c.time)
            dateList.add(DateUtils.formatDate(c.time, "MM月dd日 E"))
        }
        // 时
        for (i in 1..24) {
            // Each value is the list size before the add, so hours run 00 to 23 and minutes 00 to
            // 59.
            hourList.add(String.format("%02d", hourList.size))
        }
        // 分
        for (i in 1..60) {
            minList.add(String.format("%02d", minList.size))
        }
    }

    private fun getCourseTime(list: ArrayList<WorkPublishLesson>) {
        val array = JSONArray().apply {
            list.forEach {
                put(it.classesTimetableId)
            }
        }
        OkHttpUtil.getInstance().requestPostJson(
            Api().GET_COURSE_TABLE_TIME, TAG, object : NetCallBack {
                override fun OnSuccess(resp: BaseResp?) {
                    dismissLoading()
                }

                override fun OnFailed(err: String?, code: Int) {
                    ToastUtils.showFormattedToast(err)
                    dismissLoading()
                }
            }, getToken(), array.toString()
        )
    }

    private fun releaseWork(list: ArrayList<WorkPublishLesson>, startTime: String, endTime: String) {
        showLoading(TAG)
        val body = JSONObject()

        // Each checked lesson becomes one entry carrying its timetable id, section, times and a
        // one-element class id array.
        body.put(
            "dataDTOS",
            JSONArray().apply {
                list.forEach {
                    put(JSONObject().apply {
                        put("timeTableId", it.classesTimetableId)
                        put("fullSection", it.fullSection)
                        put("startTime", it.startTime)
                        put("endTime", it.endTime)
                        // completeCourse is 1 for a lesson whose start is before the server time
                        // and 0 for one published early.
                        put("completeCourse",if(it.startTime<getServerTime()) 1 else 0)//可能有提前发布的
                        put("classIds", JSONArray(arrayListOf(it.classesId)))
                    })
                }
            }
        )
        body.put("deadline", endTime)
        body.put("id", workId)
        body.put("workType", 2) //作业类型
        // selectCorrect 0 gives 1; any other value, including -1 when the correction row was
        // hidden, gives 2.
        body.put("checkType", if (selectCorrect==0)1 else 2)//批改方式//1:教师自行批改 2：系统批改
        // Maps the three answer-view options 0, 1, 2 to 1, 2, 3.
        if (selectPos != -1) body.put("answerAnalysus", selectPos + 1)//答案查看

        // Each switch is sent as 1 when open and 0 when closed.
        body.put("checkOverSubmit", if (swTime.isOpened) 1 else 0)
        body.put("mcqHalf", if (swMultiple.isOpened) 1 else 0)
        body.put("leaveStatus", if (swAttendance.isOpened) 1 else 0)
        OkHttpUtil.getInstance().requestPostJson(
            Api().DO_WORK_ISSUE, TAG, object : NetCallBack {
                override fun OnSuccess(resp: BaseResp?) {
                    ToastUtils.showFormattedToast("作业已成功发布")
                    dismissLoading()
                    // On success the fragment reports an OK result with an empty Bundle.
                    setResultOk(Bundle())
                }

                override fun OnFailed(err: String?, code: Int) {
                    ToastUtils.showFormattedToast(err)
                    dismissLoading()
                }
            }, getToken(), body.toString()
        )
    }

    fun setType(bundle: Bundle) {
        // Missing keys fall back to type 1, an empty id and time 0.
        this.type = bundle.getString("type","1")
        workId = bundle.getString("id","")
        time = bundle.getString("time","0")
        // Loads now when visible; otherwise needRefresh defers the load to setUserVisibleHint.
        if (isVisibleToUser){
            getLesson()
        }else{
            needRefresh=true
        }
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        this.isVisibleToUser = isVisibleToUser
        // Only the first visible call after a deferred setType loads; clearing needRefresh keeps
        // later visibility changes from reloading.
        if (isVisibleToUser&&needRefresh){
            needRefresh=false
            getLesson()
        }
    }
}
