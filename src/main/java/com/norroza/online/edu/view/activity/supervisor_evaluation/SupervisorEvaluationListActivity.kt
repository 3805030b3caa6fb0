/*
 * Shows a paged list of evaluation records for one school that the supervisor patrols, loaded from
 * the server and filtered by course name, time range and selected grade categories. On start it
 * builds the grade tag options and fetches the user's staff entries, keeping those of type 11. The
 * entry at patrolPos (initially the first) supplies the universityId for every record query.
 * getSchoolRecord builds its request from shared fields (patrolId, pageNum, courseOfflineName, the
 * two times and resultState), and the search box, refresh, load-more, school picker and filter
 * popup each change those fields before calling it. A response for page 1 replaces the list and
 * creates a fresh adapter, while later pages are appended.
 */
package com.norroza.online.edu.view.activity.supervisor_evaluation

import android.annotation.SuppressLint
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import com.norroza.online.edu.R
import com.norroza.online.edu.api.EvaluationApi
import com.norroza.online.edu.api.ThroughCodeApi
import com.norroza.online.edu.api.bean.response.BaseDir
import com.norroza.online.edu.api.bean.response.supervisor_evalution.SchoolEvaluationList
import com.norroza.online.edu.api.bean.response.user_info.UserStaff
import com.norroza.online.edu.base.MyApplication
import com.norroza.online.edu.common.adapter.supervisor_evalution.SchoolEvaluationAdapter
import com.norroza.online.edu.http.BaseResp
import com.norroza.online.edu.http.NetCallBack
import com.norroza.online.edu.http.OkHttpUtil
import com.norroza.online.edu.http.Param
import com.norroza.online.edu.utils.GsonUtil
import com.norroza.online.edu.view.UIActivity
import com.norroza.online.edu.widget.AutoFlowLayout
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import kotlinx.android.synthetic.main.activity_evaluation_list.*
import java.util.Calendar
import java.util.Date
import unnamed.AppConfig
import unnamed.DateUtils
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import unnamed.PickerFactory
import com.scwang.smart.refresh.layout.api.RefreshLayout
import unnamed.ToastUtils
import unnamed.show

class SupervisorEvaluationListActivity : UIActivity() {
    private var popupWindow: PopupWindow? = null
    private var adapter: SchoolEvaluationAdapter? = null

    /**
     * Stays -1 until setPatrolSchool copies staff[patrolPos].universityId, so any query issued
     * before the staff response arrives sends -1.
     */
    private var patrolId = -1
    /**
     * Index into staff of the school being shown; 0 selects the first entry kept by getStaff.
     */
    private var patrolPos = 0
    private val staff = ArrayList<UserStaff>()
    private val records = ArrayList<SchoolEvaluationList>()

    /**
     * Page numbers start at 1; search, pull-to-refresh and the filter's reset button set it back
     * to 1 before querying.
     */
    private var pageNum = 1
    private val pageSize = 20
    private var courseOfflineName = ""
    /**
     * Both times are epoch milliseconds from the picker, and 0 means unset, because
     * getSchoolRecord only sends values above 0.
     */
    private var courseStartTime: Long = 0
    private var courseEndTime: Long = 0
    /**
     * Comma-joined grade ids from getStatus; when it is empty, the reviewStates parameter is left
     * out.
     */
    private var resultState: String = ""

    /**
     * The same BaseDir objects are reused each time the popup opens, so their isSelect flags keep
     * earlier choices across openings.
     */
    private val dataStatus = ArrayList<BaseDir>()
    private val recordStatus = ArrayList<BaseDir>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_evaluation_list)
        rvList.layoutManager = LinearLayoutManager(this)
        txt_title.text = getString(R.string.patrol_evaluation)
        txt_right1.text = getString(R.string.filter)
        txt_right1.setOnClickListener {
            // The title-bar button acts as a toggle: it reads filter while the popup is closed and
            // confirm while it is open, and the popup's dismiss listener restores the label.
            if (txt_right1.text == getString(R.string.filter)) {
                showFilter()
            } else {
                popupWindow?.dismiss()
            }
        }
        // Every text change restarts from page 1 with the new course name as the search term.
        edtSearch.afterTextChanged {
            pageNum = 1
            courseOfflineName = it
            getSchoolRecord()
        }
        tvSelect.setOnClickListener { showPatrolSchools() }
        img_left.setOnClickListener { onBackPressed() }
        refresh.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                // Pull-to-refresh is ignored until staff has loaded, since no school has been
                // chosen before then.
                if (staff.isNotEmpty()) {
                    pageNum = 1
                    getSchoolRecord()
                }
            }

            override fun onLoadMore(refreshLayout: RefreshLayout) {
                // The page number is advanced before the request, and OnFailed rolls it back if
                // the load fails.
                pageNum++
                getSchoolRecord()
            }

        })
        // The grade options are filled before the staff request, so they are ready whenever the
        // filter opens.
        addStatus()
        getStaff()
    }

    /**
     * Called from both the success and failure callbacks, so the refresh or load-more indicator
     * stops whichever gesture started it.
     */
    private fun stopRefreshLoadMore() {
        refresh?.finishRefresh()
        refresh?.finishLoadMore()
    }

    /**
     * Each opening clears the time range, so a range applies only if it is picked again in this
     * popup. The popup uses -1 (match parent) for both sizes and anchors below rlTitle.
     */
    private fun showFilter() {
        courseStartTime = 0
        courseEndTime = 0
        txt_right1.text = getString(R.string.confirm)
        txt_right1.setTextColor(Color.parseColor(AppConfig.colorGreen))
        val inflate: View = layoutInflater.inflate(R.layout.pop_evaluation_filter, null)
        val llRoot = inflate.findViewById<LinearLayoutCompat>(R.id.llRoot)
        val tvStart = inflate.findViewById<TextView>(R.id.tvStart)
        val tvEnd = inflate.findViewById<TextView>(R.id.tvEnd)
        val aflFilter1 = inflate.findViewById<AutoFlowLayout>(R.id.aflFilter1)
        val aflFilter2 = inflate.findViewById<AutoFlowLayout>(R.id.aflFilter2)
        val imgCancel = inflate.findViewById<ImageView>(R.id.imgCancel)
        val tvReset = inflate.findViewById<TextView>(R.id.tvReset)
        val tvApply = inflate.findViewById<TextView>(R.id.tvApply)
        tvApply.text = txt_title.text
        popupWindow = PopupWindow(inflate, -1, -1)
        val drawable = resources.getDrawable(R.drawable.transparent)
        // Consume clicks on the content so only taps outside it dismiss the popup
        llRoot.setOnClickListener { }
        // Taps on the area outside llRoot dismiss the popup, because llRoot's empty listener
        // consumes the taps on the content itself.
        inflate.setOnClickListener { popupWindow?.dismiss() }
        // Only the grade tags are built, and each tag's selected state comes from its BaseDir, so
        // earlier selections show again.
        createFilter1(aflFilter1, dataStatus)

        imgCancel.setOnClickListener { popupWindow?.dismiss() }
        // Both fields open the start picker (type 0), which then opens the end picker in turn.
        tvEnd.setOnClickListener { selectTime(0, tvStart, tvEnd) }
        tvStart.setOnClickListener { selectTime(0, tvStart, tvEnd) }
        // Builds resultState from the grade tags currently selected and reloads from page 1 using
        // any time range chosen in this popup, then closes the popup.
        tvReset.setOnClickListener {
            resultState = getStatus()
            pageNum = 1
            getSchoolRecord()
            popupWindow?.dismiss()
        }
        popupWindow?.setBackgroundDrawable(drawable)
        popupWindow?.isFocusable = true
        popupWindow?.isOutsideTouchable = false
        popupWindow?.showAsDropDown(rlTitle)
        // Runs however the popup closes (the cancel icon, an outside tap, reset or confirm),
        // putting back the filter label and colour.
        popupWindow?.setOnDismissListener {
            txt_right1.text = getString(R.string.filter)
            txt_right1.setTextColor(Color.parseColor(AppConfig.colorTextSecondary))
        }
    }

    /**
     * With type 0 the picked date becomes the start time, and the method then calls itself with
     * type 1 so the end time is picked next. Both pickers allow dates from the bound set below up
     * to the current moment.
     */
    private fun selectTime(type: Int, tvStart: TextView, tvEnd: TextView) {
        val startDate = Calendar.getInstance()
        // Only the year is changed, so the lower bound is today's month, day and time in 2023.
        startDate[Calendar.YEAR] = 2023

        val nowDate = java.util.Calendar.getInstance()
        val pvTime = PickerFactory.buildFullDateTimePicker(
            this, startDate, nowDate, object : 
                OnTimeSelectListener {
                override fun onTimeSelect(date: Date, v: View?) {
                    if (type == 0) {
                        tvStart.text = DateUtils.formatDate(date, "yyyy-MM-dd HH:mm")
                        courseStartTime = date.time

                        selectTime(1, tvStart, tvEnd) //选择结束时间

                    } else {
                        tvEnd.text = DateUtils.formatDate(date, "yyyy-MM-dd HH:mm")
                        courseEndTime = date.time
                    }
                }
            })
        pvTime.setTitleText(if (type == 0) getString(R.string.请选择开始时间) else getString(R.string.请选择结束时间))
        pvTime.show()
    }

    /**
     * Adds one selectable TextView per entry, with the list index as its view id and the BaseDir
     * id as its tag. A click flips both the view's selected state and the model's isSelect, which
     * keeps the two in step for getStatus.
     */
    private fun createFilter1(afl: AutoFlowLayout, types: ArrayList<BaseDir>) {
        for (type in types) {
            val viewTag = TextView(this)
            viewTag.text = type.name
            viewTag.id = types.indexOf(type)
            viewTag.tag = type.id
            viewTag.isSelected = type.isSelect
            viewTag.setPadding(25, 15, 25, 15)
            viewTag.setOnClickListener {
                viewTag.isSelected = !viewTag.isSelected
                type.isSelect = !type.isSelect
            }
            viewTag.setBackgroundResource(R.drawable.selector_ques_option_item_bg)
            viewTag.setTextColor(
                ContextCompat.getColorStateList(this, R.color.main_navigation_rd_color)
            )
            viewTag.textSize = 12f
            afl.addView(viewTag)
        }
    }

    /**
     * Does nothing while staff is empty. Otherwise it applies patrolPos to the label and to
     * patrolId, and passes to show whether there is more than one school, then queries.
     */
    private fun setPatrolSchool() {
        if (staff.isEmpty()) {
            return
        }
        tvSelect.text = staff[patrolPos].name
        tvSelect.setOnClickListener { showPatrolSchools() }
        patrolId = staff[patrolPos].universityId
        tvSelect.show(staff.size > 1)
        getSchoolRecord()
    }

    private fun showPatrolSchools() {
        if (staff.isEmpty()) return
        val schools = ArrayList<String>()
        for (s in staff) {
            schools.add(s.name)
        }
        DateUtils.showList(this, schools, object : OnOptionsSelectListener {
            override fun onOptionsSelect(
                optionsPos1: Int, optionsPos2: Int, optionsPos3: Int, v: View?
            ) {
                // Picking the school that is already shown triggers no reload.
                if (patrolPos != optionsPos1) {
                    patrolPos = optionsPos1
                    setPatrolSchool()
                }
            }
        })
    }

    @SuppressLint("NotifyDataSetChanged")
    private fun setAdapter() {
        // On page 1 a new adapter is built over the shared records list. Later pages only notify
        // it, because records was appended in place. The click listener is set again on every
        // call; it serialises the tapped record to JSON under "record" and opens
        // EditEvaluationActivity.
        if (pageNum == 1) {
            adapter = SchoolEvaluationAdapter(records)
            rvList.adapter = adapter
        } else {
            adapter?.notifyDataSetChanged()
        }
        adapter?.mListener = { _, data ->
            val bundle = Bundle()
            bundle.putString("record", GsonUtil.toJson(data))
            startActivity(EditEvaluationActivity::class.java, bundle)
        }
    }

    /**
     * Requests the staff entries for user_2's id and keeps only those of type 11. For each one it
     * stores the kept count and copies universityName into name for the picker, then calls
     * setPatrolSchool. On failure it only shows a toast, so staff stays empty and both refresh and
     * the picker do nothing.
     */
    private fun getStaff() {
        OkHttpUtil.getInstance().requestAsyncGet(
            String.format(ThroughCodeApi.GET_STAFF, user_2?.id),
            mTag, object : NetCallBack {
                override fun OnSuccess(resp: BaseResp?) {
                    staff.addAll(GsonUtil.parseList(resp?.data, UserStaff::class.java)
                        .filter { it.type == 11 })
                    for (aStaff in staff) {
                        aStaff.count = staff.size
                        aStaff.name = aStaff.universityName
                    }
                    setPatrolSchool()
                }

                override fun OnFailed(e: String?, code: Int) {
                    ToastUtils.showFormattedToast(e)
                }
            }, MyApplication.getInstance()?.token
        )
    }

    /**
     * For example, with grades 0 and 3 selected and no time range, the request carries
     * universityId, pageNum=1, pageSize=20, courseOfflineName and reviewStates="0,3".
     */
    private fun getSchoolRecord() {
        showLoading(mTag)
        val param = ArrayList<Param>()
        param.add(Param("universityId", patrolId))
        param.add(Param("pageNum", pageNum))
        param.add(Param("pageSize", pageSize))
        param.add(Param("courseOfflineName", courseOfflineName))
        if (courseStartTime > 0) param.add(Param("courseStartTime", courseStartTime))
        if (courseEndTime > 0) param.add(Param("courseEndTime", courseEndTime))
        if (resultState.isNotEmpty()) param.add(Param("reviewStates", resultState))
        OkHttpUtil.getInstance().requestAsyncGet(
            EvaluationApi.getTeacherRecord, mTag, object : NetCallBack {
                override fun OnSuccess(resp: BaseResp?) {
                    stopRefreshLoadMore()
                    dismissLoading()
                    val result =
                        GsonUtil.parseResList(resp!!.data, SchoolEvaluationList::class.java)
                    // Page 1 replaces the list; any later page is appended to it.
                    if (pageNum == 1) records.clear()
                    records.addAll(result.list)

                    // Load-more stays on while fewer records are held than the server total. With
                    // a total of 45, pages hold 20 and then 40 and it stays on; at 45 it turns
                    // off.
                    refresh.setEnableLoadMore(records.size < result.total)
                    setAdapter()
                }

                override fun OnFailed(e: String?, code: Int) {
                    ToastUtils.showFormattedToast(e)
                    // Undoes the increment from onLoadMore so the next load-more asks for the same
                    // page again; page 1 is never lowered.
                    if (pageNum > 1) pageNum--
                    dismissLoading()
                    stopRefreshLoadMore()
                }

            }, getToken(), param
        )
    }

    /**
     * The ids 0 to 5 set here are the values getStatus sends as reviewStates. recordStatus gets
     * two entries with ids 0 and 1.
     */
    private fun addStatus() {
        dataStatus.add(BaseDir().apply {
            name = getString(R.string.specialExcellent)
            id = 0
        })
        dataStatus.add(BaseDir().apply {
            name = getString(R.string.normalExcellent)
            id = 1
        })
        dataStatus.add(BaseDir().apply {
            name = getString(R.string.secondExcellent)
            id = 2
        })
        dataStatus.add(BaseDir().apply {
            name = getString(R.string.合格)
            id = 3
        })
        dataStatus.add(BaseDir().apply {
            name = getString(R.string.不合格)
            id = 4
        })
        dataStatus.add(BaseDir().apply {
            name = getString(R.string.minLast)
            id = 5
        })
        //评价情况
        recordStatus.add(BaseDir().apply {
            name = getString(R.string.notCommit)
            id = 0
        })
        recordStatus.add(BaseDir().apply {
            name = getString(R.string.isCommit)
            id = 1
        })
    }

    /**
     * Joins the ids of the selected entries in list order with commas: selecting ids 1, 2 and 5
     * gives "1,2,5", and no selection gives an empty string.
     */
    private fun getStatus(): String {
        var topExcellent: String = ""
        for (dir in dataStatus) {
            if (dir.isSelect) {
                topExcellent += if (topExcellent.isEmpty()) dir.id.toString() else "," + dir.id
            }
        }
        return topExcellent
    }
}
