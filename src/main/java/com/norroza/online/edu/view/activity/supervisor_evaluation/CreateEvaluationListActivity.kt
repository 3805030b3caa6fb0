/*
 * Lists a supervisor's evaluation records for one school at a time, with paging, teacher-name
 * search and a filter popup. On start it builds the filter options and fetches the supervisor's
 * schools. Selecting a school, the first one by default, sets patrolId and loads records. Every
 * reload goes through getSchoolRecord, which reads the shared paging and filter fields, merges the
 * result into records and rebuilds or refreshes the adapter. Creating or editing a record opens
 * another screen, and a RESULT_OK return from it reloads page 1.
 */
package com.norroza.online.edu.view.activity.supervisor_evaluation

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.norroza.online.edu.R
import com.norroza.online.edu.api.EvaluationApi
import com.norroza.online.edu.api.ThroughCodeApi
import com.norroza.online.edu.api.bean.response.BaseDir
import com.norroza.online.edu.api.bean.response.supervisor_evalution.SchoolEvaluationList
import com.norroza.online.edu.api.bean.response.user_info.UserStaff
import com.norroza.online.edu.common.adapter.supervisor_evalution.SchoolEvaluationAdapter
import com.norroza.online.edu.http.BaseResp
import com.norroza.online.edu.http.NetCallBack
import com.norroza.online.edu.http.OkHttpUtil
import com.norroza.online.edu.http.Param
import com.norroza.online.edu.utils.GsonUtil
import com.norroza.online.edu.view.UIActivity
import com.norroza.online.edu.widget.AutoFlowLayout

import java.util.Calendar
import java.util.Date

import kotlinx.android.synthetic.main.activity_evaluation_list.*

import unnamed.AppConfig
import unnamed.DateUtils
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import unnamed.PickerFactory
import com.scwang.smart.refresh.layout.api.RefreshLayout
import unnamed.ToastUtils
import unnamed.show

/** 创建听评课列表
 */
class CreateEvaluationListActivity : UIActivity() {

    /**
     * Rebuilt whenever page 1 loads and only notified for later pages, so it always wraps the
     * shared records list.
     */
    private var adapter: SchoolEvaluationAdapter? = null
    /**
     * Epoch milliseconds from the picker; zero means unset, and getSchoolRecord only sends a time
     * bound above zero. showFilter resets both bounds to zero each time the popup opens.
     */
    private var courseStartTime: Long = 0
    private var courseEndTime: Long = 0
    /**
     * Index into patrolSchools of the selected school; starts at the first entry.
     */
    private var patrolPos = 0
    private var popupWindow: PopupWindow? = null
    /**
     * Stays -1 until setPatrolSchool copies the selected school's universityId; it is sent as the
     * universityId query param and passed to the create screen.
     */
    private var patrolId = -1
    private val patrolSchools = ArrayList<UserStaff>() //督导所在学校
    private val records = ArrayList<SchoolEvaluationList>()
    /**
     * One-based page counter; set to 1 for any fresh query and stepped back after a failed
     * load-more.
     */
    private var pageNum = 1
    private val pageSize = 20
    private var courseTeacherName = ""
    private var resultState = "" //评课结果
    private var state = "" //state 状态 0:待提交,1:已提交
    private val dataStatus = ArrayList<BaseDir>()
    private val recordStatus = ArrayList<BaseDir>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_evaluation_list)

        val rv: RecyclerView = rvList
        rv.layoutManager = LinearLayoutManager(this)

        txt_title.text = getString(R.string.create_evaluation)
        txt_right1.text = getString(R.string.filter)
        // The same button opens the popup or, while it shows the confirm label, dismisses it; the
        // dismiss listener then restores the filter label.
        txt_right1.setOnClickListener {
            if (txt_right1.text == getString(R.string.filter)) showFilter()
            else popupWindow?.dismiss()
        }
        txt_right2.text = getString(R.string.新增)
        txt_right2.setOnClickListener {
            val bundle = Bundle()
            bundle.putInt("universityId", patrolId)
            // Request code 514 is matched in onActivityResult to reload page 1 after a record is
            // created.
            startActivityForResult(CreateEvaluationActivity::class.java, bundle, 514)
        }

        // Each text change restarts from page 1 with the new name as a server-side filter,
        // replacing the list.
        edtSearch.afterTextChanged {
            pageNum = 1
            courseTeacherName = it
            getSchoolRecord()
        }
        tvSelect.setOnClickListener { showPatrolSchools() }
        img_left.setOnClickListener { onBackPressed() }
        refresh.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                // Refresh is ignored until the school list has loaded, so no query goes out with
                // patrolId still -1.
                if (patrolSchools.isNotEmpty()) {
                    pageNum = 1
                    getSchoolRecord()
                }
            }

            override fun onLoadMore(refreshLayout: RefreshLayout) {
                // Advances before the request; OnFailed in getSchoolRecord steps it back so the
                // same page is retried.
                pageNum += 1
                getSchoolRecord()
            }
        })
        // Filter options must exist before showFilter builds its chips; the school fetch then
        // triggers the first record load.
        addStatus()
        getPatrolSchool()
    }

    private fun stopRefreshLoadMore() {
        refresh?.finishRefresh()
        refresh?.finishLoadMore()
    }

    /** 打开筛选界面
     */
    private fun showFilter() {
        // The time range does not survive reopening the popup, while grade and submit chips keep
        // their selection because it lives in each BaseDir's isSelect.
        courseStartTime = 0
        courseEndTime = 0
        txt_right1.text = getString(R.string.confirm)
        txt_right1.setTextColor(Color.parseColor(AppConfig.colorGreen))

        val contentView: View = layoutInflater.inflate(R.layout.pop_evaluation_filter, null)
        val popLl = contentView.findViewById<LinearLayoutCompat>(R.id.ll)
        val tvStart = contentView.findViewById<TextView>(R.id.tvStartOption)
        val tvEnd = contentView.findViewById<TextView>(R.id.tvEndOption)
        val afl1 = contentView.findViewById<AutoFlowLayout>(R.id.aflFilter1)
        val afl2 = contentView.findViewById<AutoFlowLayout>(R.id.aflFilter2)
        val close = contentView.findViewById<ImageView>(R.id.imgClose)
        val confirm = contentView.findViewById<TextView>(R.id.tvConfirm)
        val title = contentView.findViewById<TextView>(R.id.tvTitle)
        title.text = txt_title.text
        contentView.findViewById<View>(R.id.ll2).show(true)
        // Full-screen popup; a tap on the area outside the ll container reaches contentView and
        // dismisses it.
        popupWindow = PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        val cd: Drawable = resources.getDrawable(R.drawable.transparent)
        // 拦截内容区域的点击，避免关闭弹窗
        popLl.setOnClickListener { }
        contentView.setOnClickListener { popupWindow?.dismiss() }
        createFilter1(afl1, dataStatus)
        createFilter2(afl2, recordStatus)
        close.setOnClickListener {
            popupWindow?.dismiss()
        }
        // 均从开始时间选起，选完开始时间后再选结束时间
        tvStart.setOnClickListener { selectTime(0, tvStart, tvEnd) }
        tvEnd.setOnClickListener { selectTime(0, tvStart, tvEnd) }
        // Confirm turns the chip selections into the query fields and restarts from page 1; the
        // time range was already written by the pickers.
        confirm.setOnClickListener {
            resultState = getStatus()
            pageNum = 1
            state = getState()
            getSchoolRecord()
            popupWindow?.dismiss()
        }
        popupWindow?.setBackgroundDrawable(cd)
        // Focusable lets the popup take touch and back-key events ahead of the activity.
        popupWindow?.isFocusable = true
        popupWindow?.isOutsideTouchable = false
        popupWindow?.showAsDropDown(findViewById(R.id.rlTitle))
        popupWindow?.setOnDismissListener {
            txt_right1.text = getString(R.string.filter)
            txt_right1.setTextColor(Color.parseColor(AppConfig.colorTextSecondary))
        }
    }

    /**
     * type 0 picks the start time and, on selection, chains straight into a type 1 picker for the
     * end, so one tap walks through both values. The picker's lower bound is the current date and
     * time with its year replaced below, and its upper bound is now.
     */
    private fun selectTime(type: Int, tvStart: TextView, tvEnd: TextView) {
        val start = Calendar.getInstance()
        start[Calendar.YEAR] = 2023
        val end = Calendar.getInstance()
        PickerFactory.buildFullDateTimePicker(this, start, end, object : OnTimeSelectListener {
            override fun onTimeSelect(date: Date, v: View?) {
                if (type == 0) {
                    // The label shows minute precision, while the field keeps the full epoch
                    // milliseconds.
                    tvStart.text = DateUtils.formatDate(date, "yyyy-MM-dd HH:mm")
                    courseStartTime = date.time
                    selectTime(1, tvStart, tvEnd)
                } else {
                    tvEnd.text = DateUtils.formatDate(date, "yyyy-MM-dd HH:mm")
                    courseEndTime = date.time
                }
            }
        }).apply {
            setTitleText(getString(if (type == 0) R.string.请选择开始时间
            else R.string.请选择结束时间))
            show()
        }

    }

    /**创建筛选项
     */
    private fun createFilter1(afl: AutoFlowLayout, types: ArrayList<BaseDir>) {
        // One toggle chip per option: the view id is the option's list index and the tag its id. A
        // click flips both the view's selected state and the BaseDir's isSelect, which getStatus
        // reads later.
        types.forEach {
            val tv = TextView(this)
            tv.text = it.name
            tv.id = types.indexOf(it)
            tv.tag = it.id
            tv.isSelected = it.isSelect
            tv.setPadding(25, 15, 25, 15)
            tv.setOnClickListener { _ ->
                tv.isSelected = !tv.isSelected
                it.isSelect = !it.isSelect
            }
            tv.setBackgroundResource(R.drawable.selector_ques_option_item_bg)
            tv.setTextColor(ContextCompat.getColorStateList(this, R.color.main_navigation_rd_color))
            tv.textSize = 12f
            afl.addView(tv)
        }
    }

    /**
     * Builds chips the same way as createFilter1, here over recordStatus, whose selection getState
     * reads.
     */
    private fun createFilter2(afl: AutoFlowLayout, types: ArrayList<BaseDir>) {
        types.forEach {
            val tv = TextView(this)
            tv.text = it.name
            tv.id = types.indexOf(it)
            tv.tag = it.id
            tv.isSelected = it.isSelect
            tv.setPadding(25, 15, 25, 15)
            tv.setOnClickListener { _ ->
                tv.isSelected = !tv.isSelected
                it.isSelect = !it.isSelect
            }
            tv.setBackgroundResource(R.drawable.selector_ques_option_item_bg)
            tv.setTextColor(ContextCompat.getColorStateList(this, R.color.main_navigation_rd_color))
            tv.textSize = 12f
            afl.addView(tv)
        }
    }

    /**设置巡查学校
     */
    private fun setPatrolSchool() {
        // Nothing to show or load until the staff request has returned at least one school.
        if (patrolSchools.isEmpty()) {
            return
        }
        tvSelect.text = patrolSchools[patrolPos].name
        tvSelect.setOnClickListener { showPatrolSchools() }
        patrolId = patrolSchools[patrolPos].universityId
        // The selector's show flag is true only when there is more than one school to pick from.
        tvSelect.show(patrolSchools.size > 1)
        getSchoolRecord()
    }

    private fun showPatrolSchools() {
        if (patrolSchools.isEmpty()) return
        val data = ArrayList<String>()
        patrolSchools.forEach { data.add(it.name) }
        DateUtils.showList(this, data, object : OnOptionsSelectListener {
            override fun onOptionsSelect(options1: Int, option2: Int, options3: Int, v: View?) {
                // Reselecting the current school does nothing; a different index reloads through
                // setPatrolSchool.
                if (patrolPos != options1) {
                    patrolPos = options1
                    setPatrolSchool()
                }
            }
        })
    }

    @SuppressLint("NotifyDataSetChanged")
    private fun setAdapter() {
        // Page 1 swaps in a new adapter over records; later pages only notify it, because records
        // already holds the appended items.
        if (pageNum == 1) {
            adapter = SchoolEvaluationAdapter(records)
            val rv: RecyclerView = rvList
            rv.adapter = adapter
        } else adapter?.notifyDataSetChanged()

        // Set again on every call so the current adapter has the listener; tapping a row passes
        // the record as JSON under "record" with request code 513.
        adapter?.mListener = { _, data ->
            val bundle = Bundle()
            bundle.putString("record", GsonUtil.toJson(data))
            startActivityForResult(EditEvaluationActivity::class.java, bundle, 513)
        }
    }

    /** 督导所在学校 */
    private fun getPatrolSchool() {
        showLoading(mTag)
        // The staff endpoint takes the current user's id in its path via String.format.
        OkHttpUtil.getInstance().requestAsyncGet(String.format(ThroughCodeApi.GET_STAFF, user_2?.id), mTag, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                dismissLoading()
                val res = GsonUtil.parseList(resp?.data, UserStaff::class.java)
                // Keeps only staff entries whose type is 13, then copies universityName into name
                // so the picker and selector can show it.
                patrolSchools.addAll(res.filter { it.type == 13 })
                patrolSchools.forEach { it.name = it.universityName }
                // Selects the school at patrolPos, initially the first, and starts the first
                // record load.
                setPatrolSchool()
            }

            override fun OnFailed(e: String?, code: Int) {
                ToastUtils.showFormattedToast(e)
                dismissLoading()
            }
        }, getToken())
    }

    private fun getSchoolRecord() {
        showLoading(mTag)
        // Required params are always sent. Time bounds, the grade list and the submit state are
        // added only when set, so empty filters are left out rather than sent blank.
        val param = ArrayList<Param>().apply {
            add(Param("universityId", patrolId))
            add(Param("pageNum", pageNum))
            add(Param("pageSize", pageSize))
            add(Param("courseTeacherName", courseTeacherName))
            if (this@CreateEvaluationListActivity.courseStartTime > 0) add(Param("courseStartTime", this@CreateEvaluationListActivity.courseStartTime))
            if (this@CreateEvaluationListActivity.courseEndTime > 0) add(Param("courseEndTime", this@CreateEvaluationListActivity.courseEndTime))
            if (resultState.isNotEmpty()) add(Param("reviewStates", resultState))
            if (state.isNotEmpty()) add(Param("state", state))
        }
        OkHttpUtil.getInstance().requestAsyncGet(EvaluationApi.getSchoolRecord, mTag, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                stopRefreshLoadMore()
                dismissLoading()
                val res = GsonUtil.parseResList(resp!!.data, SchoolEvaluationList::class.java)
                // A page-1 result replaces the list; later pages append to it.
                if (pageNum == 1) records.clear()
                records.addAll(res.list)
                // Load-more stays enabled until the list reaches the server's total. For example,
                // with a total of 45 and a page size of 20, it turns off after the third page adds
                // the last 5.
                refresh.setEnableLoadMore(records.size < res.total)
                setAdapter()
            }

            override fun OnFailed(e: String?, code: Int) {
                ToastUtils.showFormattedToast(e)
                dismissLoading()
                stopRefreshLoadMore()
                // Undoes the increment from onLoadMore so the next pull requests the same page
                // again.
                if (pageNum > 1) pageNum -= 1
            }
        }, getToken(), param)
    }

    /** 添加状态
     */
    private fun addStatus() {
        // Grade options with ids 0 to 5; these ids are what getStatus joins into reviewStates.
        val s0 = BaseDir()
        s0.name = getString(R.string.specialExcellent)
        s0.id = 0
        dataStatus.add(s0)

        val s1 = BaseDir()
        s1.name = getString(R.string.normalExcellent)
        s1.id = 1
        dataStatus.add(s1)
        val s2 = BaseDir()
        s2.name = getString(R.string.secondExcellent)
        s2.id = 2
        dataStatus.add(s2)
        val s3 = BaseDir()
        s3.name = getString(R.string.合格)
        s3.id = 3
        dataStatus.add(s3)
        val s4 = BaseDir()
        s4.name = getString(R.string.不合格)
        s4.id = 4
        dataStatus.add(s4)
        val s5 = BaseDir()
        s5.name = getString(R.string.minLast)
        s5.id = 5
        dataStatus.add(s5)
        // Submit-state options whose ids match the state values noted on the state field.
        val r0 = BaseDir()
        r0.name = getString(R.string.notCommit)
        r0.id = 0
        recordStatus.add(r0)
        val r1 = BaseDir()
        r1.name = getString(R.string.isCommit)
        r1.id = 1
        recordStatus.add(r1)
    }

    /**
     * Joins the selected grade ids in list order, comma separated: picking ids 1 and 3 gives
     * "1,3". With none selected it returns an empty string, so reviewStates is left out.
     */
    private fun getStatus(): String {
        var str = ""
        dataStatus.forEach {
            if (it.isSelect) str += if (str.isEmpty()) "${it.id}" else ",${it.id}"
        }
        return str
    }

    /**
     * Only a single selection narrows the query; with both or neither selected it returns an empty
     * string and state is left out.
     */
    private fun getState(): String {
        val s = recordStatus.filter { it.isSelect }
        return if (s.size == 1) "${s[0].id}" else ""
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Reloads page 1 only when the create (514) or edit (513) screen returns RESULT_OK.
        if (resultCode == AppCompatActivity.RESULT_OK && (requestCode == 513 || requestCode == 514)) {
            pageNum = 1
            getSchoolRecord()
        }
    }

}
