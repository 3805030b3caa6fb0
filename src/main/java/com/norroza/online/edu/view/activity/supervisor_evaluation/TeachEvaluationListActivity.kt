/*
 * Shows a paged, searchable list of teaching evaluations for one school chosen from the current
 * user's staff entries. Loading starts in getStaff, whose callback calls setPatrolSchool; that
 * sets patrolId and requests page 1 through getSchoolRecord. Search text, the school picker,
 * pull-to-refresh, load-more and the filter popup all change shared fields (pageNum, teacherName,
 * course times, resultState) and then call getSchoolRecord. Each page either replaces or extends
 * the shared records list, and setAdapter binds or refreshes the view.
 */
package com.norroza.online.edu.view.activity.supervisor_evaluation

import android.annotation.SuppressLint
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.norroza.online.edu.R
import com.norroza.online.edu.api.EvaluationApi
import com.norroza.online.edu.api.ThroughCodeApi
import com.norroza.online.edu.api.bean.response.BaseDir
import com.norroza.online.edu.api.bean.response.supervisor_evalution.TeachEvaluation
import com.norroza.online.edu.api.bean.response.user_info.UserStaff
import com.norroza.online.edu.base.MyApplication
import com.norroza.online.edu.common.adapter.supervisor_evalution.TeachEvaluationAdapter
import com.norroza.online.edu.http.BaseResp
import com.norroza.online.edu.http.NetCallBack
import com.norroza.online.edu.http.OkHttpUtil
import com.norroza.online.edu.http.Param
import com.norroza.online.edu.utils.GsonUtil
import com.norroza.online.edu.view.UIActivity
import com.norroza.online.edu.widget.AutoFlowLayout
import com.norroza.online.edu.widget.ClearEditText
import com.norroza.online.edu.widget.MarqueeTextView
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import java.util.Calendar
import unnamed.AppConfig
import unnamed.DateUtils
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import unnamed.PickerFactory
import com.scwang.smart.refresh.layout.api.RefreshLayout
import unnamed.ToastUtils
import unnamed.show

class TeachEvaluationListActivity : UIActivity() {
    private var adapter: TeachEvaluationAdapter? = null
    /**
     * Epoch milliseconds from the time picker; 0 means no time bound, and getSchoolRecord then
     * leaves the parameter out.
     */
    private var courseEndTime: Long = 0
    private var courseStartTime: Long = 0
    /**
     * Index into staff of the selected school; patrolId is read from this entry.
     */
    private var patrolPos = 0
    private var popupWindow: PopupWindow? = null
    /**
     * Stays -1 until setPatrolSchool runs with a non-empty staff list.
     */
    private var patrolId = -1
    private val staff: ArrayList<UserStaff> = ArrayList()
    /**
     * Same list instance given to the adapter, so later pages show up through notifyDataSetChanged
     * alone.
     */
    private val records: ArrayList<TeachEvaluation> = ArrayList()
    /**
     * One-based page counter; OnFailed moves it back after a failed load-more.
     */
    private var pageNum = 1
    private val pageSize = 20
    private var teacherName = ""
    private var resultState = ""
    /**
     * Result-grade chips for the filter popup; their isSelect flags keep chip choices between
     * popup openings.
     */
    private val dataStatus: ArrayList<BaseDir> = ArrayList()
    private val recordStatus: ArrayList<BaseDir> = ArrayList()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_evaluation_list)
        findViewById<RecyclerView>(R.id.rvList).layoutManager = LinearLayoutManager(this)
        findViewById<MarqueeTextView>(R.id.txt_title).text = getString(R.string.teach_evaluation)
        findViewById<TextView>(R.id.txt_right1).text = getString(R.string.filter)
        // The same button opens the filter or, while it reads confirm, closes it; closing this way
        // leaves resultState unchanged.
        findViewById<TextView>(R.id.txt_right1).setOnClickListener {
            if (findViewById<TextView>(R.id.txt_right1).text == getString(R.string.filter))
                showFilter()
            else
                popupWindow?.dismiss()
        }
        findViewById<RelativeLayout>(R.id.rlSearch).show(false)
        // Every text change restarts at page 1 and sends a new request.
        findViewById<ClearEditText>(R.id.edtSearch).afterTextChanged {
            pageNum = 1
            teacherName = it
            getSchoolRecord()
        }
        findViewById<TextView>(R.id.tvSelect).setOnClickListener { showPatrolSchools() }
        findViewById<ImageView>(R.id.img_left).setOnClickListener { onBackPressed() }
        findViewById<SmartRefreshLayout>(R.id.refresh).setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                // Skipped until staff has loaded, so a refresh never runs before a school is
                // chosen.
                if (staff.isNotEmpty()) {
                    pageNum = 1
                    getSchoolRecord()
                }
            }

            override fun onLoadMore(refreshLayout: RefreshLayout) {
                pageNum = pageNum + 1
                getSchoolRecord()
            }
        })
        addStatus()
        getStaff()
    }

    /**
     * Finishes both indicators whichever gesture started the request.
     */
    private fun stopRefreshLoadMore() {
        findViewById<SmartRefreshLayout>(R.id.refresh)?.finishRefresh()
        findViewById<SmartRefreshLayout>(R.id.refresh)?.finishLoadMore()
    }

    private fun showFilter() {
        // Opening the filter clears any earlier time range, so a range is sent only if picked
        // again in this popup.
        courseStartTime = 0
        courseEndTime = 0
        findViewById<TextView>(R.id.txt_right1).text = getString(R.string.confirm)
        findViewById<TextView>(R.id.txt_right1).setTextColor(Color.parseColor(AppConfig.colorGreen))
        val view = layoutInflater.inflate(R.layout.pop_evaluation_filter, null)
        val llBottom = view.findViewById<LinearLayoutCompat>(R.id.llBottom)
        val tvStart = view.findViewById<TextView>(R.id.tvStart)
        val tvEnd = view.findViewById<TextView>(R.id.tvEnd)
        val aflFilter1 = view.findViewById<AutoFlowLayout>(R.id.aflFilter1)
        val aflFilter2 = view.findViewById<AutoFlowLayout>(R.id.aflFilter2)
        val imgCancel = view.findViewById<ImageView>(R.id.imgCancel)
        val tvFilter = view.findViewById<TextView>(R.id.tvFilter)
        val title = view.findViewById<TextView>(R.id.title)
        title.text = findViewById<MarqueeTextView>(R.id.txt_title).text
        // Full-screen popup; taps on the dimmed area reach the view listener below and dismiss it.
        popupWindow = PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        val dw = resources.getDrawable(R.drawable.transparent)
        // Swallows clicks so they don't reach the dismissing background
        llBottom.setOnClickListener { }
        view.setOnClickListener {
            popupWindow?.dismiss()
        }
        // The popup is inflated fresh each time, so the chips are rebuilt from dataStatus and show
        // the stored selections.
        createFilter1(aflFilter1, dataStatus)
        imgCancel.setOnClickListener {
            popupWindow?.dismiss()
        }
        // Both labels start the picker at the start time, which then chains to the end time.
        tvEnd.setOnClickListener { selectTime(0, tvStart, tvEnd) }
        tvStart.setOnClickListener { selectTime(0, tvStart, tvEnd) }
        // Only this button applies chip choices: for example, selecting ids 1 and 3 sets
        // resultState to "1,3" before page 1 is fetched.
        tvFilter.setOnClickListener {
            resultState = getStatus()
            pageNum = 1
            getSchoolRecord()
            popupWindow?.dismiss()
        }
        popupWindow?.setBackgroundDrawable(dw)
        // Focusable lets the popup take the back key and touch events.
        popupWindow?.isFocusable = true
        popupWindow?.isOutsideTouchable = false
        popupWindow?.showAsDropDown(findViewById(R.id.rlTitle))
        // Resets the toolbar button to its filter label and colour however the popup closes.
        popupWindow?.setOnDismissListener {
            findViewById<TextView>(R.id.txt_right1).text = getString(R.string.filter)
            findViewById<TextView>(R.id.txt_right1).setTextColor(Color.parseColor(AppConfig.colorTextSecondary))
        }
    }

    /**
     * Type 0 picks the start and then reopens itself with type 1 for the end, so each range is
     * chosen in two steps.
     */
    private fun selectTime(type: Int, tvStart: TextView, tvEnd: TextView) {
        val startCalendar: Calendar = Calendar.getInstance()
        // Only the year of the earliest selectable time is changed; the other fields keep the
        // current moment. The upper limit is now.
        startCalendar.set(Calendar.YEAR, 2023)
        val endCalendar: Calendar = Calendar.getInstance()
        // Picking the start time chains on to picking the end time
        val selectTimeDialog = PickerFactory.buildFullDateTimePicker(
            this,
            startCalendar,
            endCalendar,
            OnTimeSelectListener { date, _ ->
                if (type == 0) {
                    tvStart.text = DateUtils.formatDate(date, "yyyy-MM-dd HH:mm")
                    courseStartTime = date.time
                    selectTime(1, tvStart, tvEnd)
                } else {
                    tvEnd.text = DateUtils.formatDate(date, "yyyy-MM-dd HH:mm")
                    courseEndTime = date.time
                }
            }
        )
        selectTimeDialog.setTitleText(getString(if (type == 0) R.string.请选择开始时间 else R.string.请选择结束时间))
        selectTimeDialog.show()
    }

    /**
     * Builds one toggle chip per entry, with the list index as view id and the entry id as tag.
     */
    private fun createFilter1(afl: AutoFlowLayout, types: ArrayList<BaseDir>) {
        types.forEach { dt ->
            val tvType = TextView(this)
            tvType.text = dt.name
            tvType.id = types.indexOf(dt)
            tvType.tag = dt.id
            tvType.isSelected = dt.isSelect
            tvType.setPadding(25, 15, 25, 15)
            tvType.setOnClickListener {
                // The view state and the model flag are flipped together so they stay in step.
                tvType.isSelected = !tvType.isSelected
                dt.isSelect = !dt.isSelect
            }
            tvType.setBackgroundResource(R.drawable.selector_ques_option_item_bg)
            tvType.setTextColor(ContextCompat.getColorStateList(this, R.color.main_navigation_rd_color))
            tvType.textSize = 12f
            afl.addView(tvType)
        }
    }

    /**
     * Applies the school at patrolPos and reloads from page 1; the picker is hidden when there is
     * only one school.
     */
    private fun setPatrolSchool() {
        if (staff.isEmpty()) return
        findViewById<TextView>(R.id.tvSelect).text = staff[patrolPos].name
        findViewById<TextView>(R.id.tvSelect).setOnClickListener { showPatrolSchools() }
        patrolId = staff[patrolPos].universityId
        findViewById<TextView>(R.id.tvSelect).show(staff.size > 1)
        pageNum = 1
        getSchoolRecord()
    }

    /**
     * Picking the school already shown does nothing, so the list is not reloaded without need.
     */
    private fun showPatrolSchools() {
        if (staff.isNotEmpty()) {
            val schools = ArrayList<String>()
            staff.forEach {
                schools.add(it.name)
            }
            DateUtils.showList(this, schools, object : OnOptionsSelectListener {
                override fun onOptionsSelect(options1: Int, option2: Int, options3: Int, v: View?) {
                    if (patrolPos != options1) {
                        patrolPos = options1
                        setPatrolSchool()
                    }
                }
            })
        }
    }

    /**
     * Page 1 creates a new adapter, which also resets the scroll position; later pages only notify
     * the existing one.
     */
    @SuppressLint("NotifyDataSetChanged")
    private fun setAdapter() {
        if (pageNum == 1) {
            adapter = TeachEvaluationAdapter(records)
            findViewById<RecyclerView>(R.id.rvList).adapter = adapter
        } else adapter?.notifyDataSetChanged()
        // The click listener is set again on every call so the current adapter always has one. The
        // tapped record is passed on as JSON under the key "record".
        adapter?.mListener = { i, data ->
            val bundle = Bundle()
            bundle.putString("record", GsonUtil.toJson(data))
            startActivity(EvaluationRecordsActivity::class.java, bundle)
        }
    }

    /**
     * Loads the user's staff entries and keeps only those with type 11; each becomes a school
     * choice, named after its university.
     */
    private fun getStaff() {
        OkHttpUtil.getInstance().requestAsyncGet(String.format(ThroughCodeApi.GET_STAFF, user_2?.id), mTag, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                staff.addAll(GsonUtil.parseList(resp?.data, UserStaff::class.java).filter { stf -> stf.type == 11 })
                staff.forEach {
                    // Every entry receives the same count, the number of schools kept.
                    it.count = staff.size
                    it.name = it.universityName
                }
                setPatrolSchool()
            }

            override fun OnFailed(e: String?, code: Int) {
                ToastUtils.showFormattedToast(e)
            }
        }, MyApplication.getInstance()?.token)
    }

    /**
     * Builds the query from the current state; the time and result filters are only added when
     * set.
     */
    private fun getSchoolRecord() {
        showLoading(mTag)
        val ps = ArrayList<Param>()
        ps.add(Param("universityId", patrolId))
        ps.add(Param("pageNum", pageNum))
        ps.add(Param("pageSize", pageSize))
        ps.add(Param("userId", user_2?.id))
        ps.add(Param("teacherName", teacherName))
        if (courseStartTime > 0)
            ps.add(Param("startTime", courseStartTime))
        if (courseEndTime > 0)
            ps.add(Param("endTime", courseEndTime))
        if (resultState.isNotEmpty())
            ps.add(Param("reviewStateList", resultState))
        OkHttpUtil.getInstance().requestAsyncGet(EvaluationApi.GET_TEACH_EVALUATION, mTag, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                stopRefreshLoadMore()
                dismissLoading()
                val res = GsonUtil.parseResList(resp!!.data, TeachEvaluation::class.java)
                // Page 1 replaces the list, and later pages append to it.
                if (pageNum == 1) records.clear()
                records.addAll(res.list)
                // Load-more stays on while fewer than total are held: with total 45 and pageSize
                // 20, the pages hold 20, then 40, then 45, and the last one turns it off.
                findViewById<SmartRefreshLayout>(R.id.refresh).setEnableLoadMore(records.size < res.total)
                setAdapter()
            }

            override fun OnFailed(e: String?, code: Int) {
                ToastUtils.showFormattedToast(e)
                // Moves the counter back after a failed load-more so the next attempt asks for the
                // same page again.
                if (pageNum > 1) pageNum = pageNum - 1
                dismissLoading()
                stopRefreshLoadMore()
            }
        }, getToken(), ps)
    }

    /**
     * Fills the fixed grade options with ids 0 to 5 for the filter chips, and a two-item
     * submitted/not-submitted list with ids 0 and 1.
     */
    private fun addStatus() {
        val excellent = BaseDir()
        excellent.name = getString(R.string.specialExcellent)
        excellent.id = 0
        dataStatus.add(excellent)
        val excellent1 = BaseDir()
        excellent1.name = getString(R.string.normalExcellent)
        excellent1.id = 1
        dataStatus.add(excellent1)

        val excellent2 = BaseDir()
        excellent2.name = getString(R.string.secondExcellent)
        excellent2.id = 2
        dataStatus.add(excellent2)

        val excellent3 = BaseDir()
        excellent3.name = getString(R.string.合格)
        excellent3.id = 3
        dataStatus.add(excellent3)

        val excellent4 = BaseDir()
        excellent4.name = getString(R.string.不合格)
        excellent4.id = 4
        dataStatus.add(excellent4)

        val excellent5 = BaseDir()
        excellent5.name = getString(R.string.minLast)
        excellent5.id = 5
        dataStatus.add(excellent5)

        val noCommit = BaseDir()
        noCommit.name = getString(R.string.notCommit)
        noCommit.id = 0
        recordStatus.add(noCommit)

        val commit = BaseDir()
        commit.name = getString(R.string.isCommit)
        commit.id = 1
        recordStatus.add(commit)
    }

    /**
     * Joins the ids of the selected chips with commas in list order; with no chips selected it
     * returns an empty string.
     */
    private fun getStatus(): String {
        var status = ""
        dataStatus.forEach { if (it.isSelect) status = "$status${if (status.isEmpty()) "${it.id}" else ",${it.id}"}" }
        return status
    }


}
