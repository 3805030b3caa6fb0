/*
 * Shows one class's per-student exam statistics for a term as a paged list of 50 rows, using the
 * same flow as the attendance list. The class id and a JSON ResSchoolNum come from the intent
 * extras, and getList requests the page from an endpoint formatted with the class id. The term
 * dates and paging are sent as parameters with the token. Results go into the shared record list,
 * which setAdapter displays. Refresh resets paging and load-more advances it. Tapping a student
 * opens StuExamListActivity with the incoming extras plus that student's userId.
 */
package com.norroza.online.edu.view.activity.study_analyze

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.norroza.online.edu.R
import com.norroza.online.edu.api.Api
import com.norroza.online.edu.api.bean.response.study_analyze.ResExamStudent
import com.norroza.online.edu.api.bean.response.study_analyze.ResSchoolNum
import com.norroza.online.edu.common.adapter.study_analyze.ExamStudentListAdapter
import com.norroza.online.edu.http.BaseResp
import com.norroza.online.edu.http.NetCallBack
import com.norroza.online.edu.http.OkHttpUtil
import com.norroza.online.edu.http.Param
import com.norroza.online.edu.utils.GsonUtil
import com.norroza.online.edu.view.UIActivity
import com.norroza.online.edu.widget.CustomTitleBar
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import com.scwang.smart.refresh.layout.api.RefreshLayout
import unnamed.ToastUtils

class ClassExamStatisticsListActivity : UIActivity() {
    private val TAG = javaClass.name
    /**
     * startDate and endDate from this parsed object bound every request, so getList dereferences
     * it and needs it set first.
     */
    private var stuNum: ResSchoolNum? = null
    private var classId: Int = -1
    private val pageSize = 50
    /**
     * 1-based page index; it is 1 after a refresh and moves back by one when a later page fails.
     */
    private var pageNum = 1

    /**
     * This list instance is shared with the adapter, so changes here appear after a notify.
     */
    private val record = ArrayList<ResExamStudent.ResultBean>()
    /**
     * Replaced by a new adapter over the same list whenever page 1 is loaded.
     */
    private var adapter = ExamStudentListAdapter(record, this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_class_statistics_list)
        setStatusBar(false, true)
        init()
    }

    private fun init() {
        findViewById<CustomTitleBar>(R.id.cvTitle).setTitleWithBack(getString(R.string.考试统计), this)
        findViewById<RecyclerView>(R.id.rvList).layoutManager = LinearLayoutManager(this)
        findViewById<SmartRefreshLayout>(R.id.refresh).setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                // Example: from page 2, pageNum goes to 3 and rows 101–150 are requested.
                pageNum += 1
                getList()
            }

            override fun onRefresh(refreshLayout: RefreshLayout) {
                pageNum = 1
                // Emptying the list and notifying first clears the screen while the new page 1 is
                // fetched.
                record.clear()
                adapter.notifyDataSetChanged()
                getList()
            }
        })

        // A missing bundle skips parsing and the first request, which leaves the list empty.
        intent.extras?.let {
            stuNum = GsonUtil.fromJson(it.getString("obj", ""), ResSchoolNum().javaClass) as ResSchoolNum
            classId = it.getInt("classId")
            getList()
        }
        addHeader()
    }

    @SuppressLint("InflateParams")
    private fun addHeader() {
        // Header comes from the row layout, so the columns line up with the entries.
        val headView = (getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater).inflate(R.layout.item_sign_statistics_stu_list, null)
        val tvTab1: TextView = headView.findViewById(R.id.tvTab1)
        // These header labels are set from literal strings, not string resources.
        tvTab1.text="应提交"
        val tvTab2: TextView = headView.findViewById(R.id.tvTab2)
        tvTab2.text="实际提交"
        val tvTab3: TextView = headView.findViewById(R.id.tvTab3)
        tvTab3.text="平均及格率"
        val tvTab4: TextView = headView.findViewById(R.id.tvTab4)
        // This screen uses three columns, so the fourth header cell is hidden.
        tvTab4.visibility=View.GONE
        val tvMore: TextView = headView.findViewById(R.id.tvMore)
        tvMore.text="更多"

        // Index 1 places the header second among llAc's children.
        findViewById<LinearLayout>(R.id.llAc).addView(headView, 1)
    }

    /**
     * A show value of 0 clears the compound drawables; any other value shows count_sort on the
     * right at its minimum size.
     */
    private fun setRight(show: Int, view: TextView) {
        if (show == 0) {
            view.setCompoundDrawables(null, null, null, null)
        } else {
            val right = resources.getDrawable(R.mipmap.count_sort)
            right.setBounds(0, 0, right.minimumWidth, right.minimumHeight)
            view.setCompoundDrawables(null, null, right, null)
        }
    }

    /**
     * Refresh and load-more share one callback, so both indicators are stopped.
     */
    private fun stopRefreshLoadMore() {
        findViewById<SmartRefreshLayout>(R.id.refresh)?.finishRefresh()
        findViewById<SmartRefreshLayout>(R.id.refresh)?.finishLoadMore()
    }
    private fun getList() {
        val p = ArrayList<Param>()
        p.add(Param("classId", classId))
        p.add(Param("termStartTime", stuNum!!.startDate))
        p.add(Param("termEndTime", stuNum!!.endDate))
        p.add(Param("pageNum", pageNum))
        p.add(Param("pageSize", pageSize))
        // The class id fills the endpoint's format placeholder and is also sent as a parameter.
        OkHttpUtil.getInstance().requestAsyncGet(String.format(Api().GET_CLASS_EXAM_STUDENTS,classId), TAG, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                val res = GsonUtil.fromJson(resp?.data, ResExamStudent().javaClass) as ResExamStudent
                if (pageNum == 1) {
                    record.clear()
                }
                record.addAll(res.result)
                // While pageNum is below totalPage more pages can load; reaching it turns
                // load-more off.
                findViewById<SmartRefreshLayout>(R.id.refresh).setEnableLoadMore(pageNum < res.totalPage)
                setAdapter()
                stopRefreshLoadMore()
            }
            override fun OnFailed(e: String?, code: Int) {
                ToastUtils.showFormattedToast(e)
                // Page 1 is never stepped back, so pageNum stays at 1 or more.
                if (pageNum > 1) {
                    pageNum -= 1
                }
                stopRefreshLoadMore()
            }
        }, getToken(), p)
    }

    /**
     * Page 1 creates and attaches a new adapter; later pages only notify the current one.
     */
    private fun setAdapter() {
        if (pageNum == 1) {
            adapter = ExamStudentListAdapter(record, this)
            findViewById<RecyclerView>(R.id.rvList).adapter = adapter
        } else {
            adapter.notifyDataSetChanged()
        }
        // The listener is set again after every load, so a freshly created adapter also has it.
        adapter.setOnItemClickListener(object : ExamStudentListAdapter.ExamStudentItemClickListener {
            override fun onItemClicked(pos: Int, data: ResExamStudent.ResultBean) {
                // getExtras() returns a copy, so the same bundle is modified and passed on
                val extras = this@ClassExamStatisticsListActivity.intent.extras
                extras?.let {
                    it.putInt("userId", data.userId)
                }
                startActivity(StuExamListActivity().javaClass, extras)
            }
        })
        // The no-data label is shown only when the adapter has no rows.
        if (adapter.itemCount < 1){
            findViewById<TextView>(R.id.tvNoData).visibility = View.VISIBLE
        }else{
            findViewById<TextView>(R.id.tvNoData).visibility = View.GONE
        }
    }
}
