/*
 * Shows one student's exams for a class within a term, loaded from the server in pages of 10. The
 * launch extras give the user id, the class id and a JSON term record whose start and end dates
 * bound the query, and init reads them before the first fetch. Pull-to-refresh resets pageNum to 1
 * and load-more raises it. getList's callback then replaces or appends to the shared record list,
 * and setAdapter rebinds or notifies the list view. Tapping a submitted exam opens its report
 * screen.
 */
package com.norroza.online.edu.view.activity.study_analyze

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.norroza.online.edu.R
import com.norroza.online.edu.api.Api
import com.norroza.online.edu.api.bean.response.study_analyze.ResSchoolNum
import com.norroza.online.edu.api.bean.response.study_analyze.ResStuExamInfo
import com.norroza.online.edu.api.bean.response.study_analyze.ResStuExamInfo.ResultBean
import com.norroza.online.edu.common.adapter.study_analyze.StuExamListAdapter
import com.norroza.online.edu.http.BaseResp
import com.norroza.online.edu.http.NetCallBack
import com.norroza.online.edu.http.OkHttpUtil
import com.norroza.online.edu.http.Param
import com.norroza.online.edu.utils.GsonUtil
import com.norroza.online.edu.view.UIActivity
import com.norroza.online.edu.view.activity.exam.ExamReportActivity
import com.norroza.online.edu.widget.CustomTitleBar
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import unnamed.ToastUtils
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener

class StuExamListActivity : UIActivity() {
    private val TAG = javaClass.name
    private var userId = -1
    private var classId = -1
    private var stuNum: ResSchoolNum? = null
    private val pageSize = 10
    /**
     * This is a 1-based page counter. onLoadMore raises it before the request, and OnFailed lowers
     * it again, so the next load-more asks for the same page.
     */
    private var pageNum = 1
    /**
     * This is the backing list for every StuExamListAdapter built here. It is cleared on refresh
     * or when page 1 arrives, and later pages are appended to it.
     */
    private val record = ArrayList<ResultBean>()
    /**
     * This first adapter is not attached to the RecyclerView, because setAdapter builds and
     * attaches a new one when page 1 loads.
     */
    private var adapter = StuExamListAdapter(record, this)
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_top1_recycler)
        setStatusBar(false, true)
        init()
    }

    private fun init() {
        findViewById<CustomTitleBar>(R.id.cvTitle).setTitleWithBack(getString(R.string.paper_list), this)
        findViewById<RecyclerView>(R.id.rvList).layoutManager = LinearLayoutManager(this)
        findViewById<SmartRefreshLayout>(R.id.refresh).setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                pageNum++
                getList()
            }

            override fun onRefresh(refreshLayout: RefreshLayout) {
                pageNum = 1
                // Clearing before the request empties the screen at once, and the notify call
                // keeps the adapter in step with the empty list.
                record.clear()
                adapter.notifyDataSetChanged()
                getList()
            }
        })
        // When there are no extras, nothing is fetched and the ids stay at -1.
        intent.extras?.let {
            userId = it.getInt("userId", -1)
            // getList dereferences stuNum with !!, so this must succeed before any request is
            // sent.
            stuNum = GsonUtil.fromJson(it.getString("obj", ""), ResSchoolNum().javaClass) as ResSchoolNum
            // No default is given here, so a missing classId reads as 0 rather than -1.
            classId = it.getInt("classId")
            getList()
        }
    }

    /**
     * The same callback ends both a refresh and a load-more, so both finishers are called without
     * tracking which gesture started the request.
     */
    private fun stopRefreshLoadMore() {
        findViewById<SmartRefreshLayout>(R.id.refresh)?.let { it.finishRefresh() }
        findViewById<SmartRefreshLayout>(R.id.refresh)?.let { it.finishLoadMore() }
    }

    private fun getList() {
        val req = ArrayList<Param>()
        req.add(Param("classId", classId))
        req.add(Param("termStartTime", stuNum!!.startDate))
        req.add(Param("termEndTime", stuNum!!.endDate))
        req.add(Param("userId", userId))
        req.add(Param("pageNum", pageNum))
        req.add(Param("pageSize", pageSize))
        OkHttpUtil.getInstance().requestAsyncGet(Api().GET_CLASS_EXAM_USER, TAG, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                val res = GsonUtil.fromJson(resp?.data, ResStuExamInfo().javaClass) as ResStuExamInfo
                // Page 1 replaces any rows already shown, and every later page appends to them.
                if (pageNum == 1) {
                    record.clear()
                }
                record.addAll(res.result)
                // Load-more stays on only while pages remain. For example, with totalPage 3 it is
                // on at pageNum 2 and off at pageNum 3.
                findViewById<SmartRefreshLayout>(R.id.refresh).setEnableLoadMore(pageNum < res.totalPage)
                setAdapter()
                stopRefreshLoadMore()
            }

            override fun OnFailed(e: String?, code: Int) {
                ToastUtils.showToast(e)
                // This undoes onLoadMore's increment, so that a retry asks for the failed page
                // again. Page 1 is never decremented.
                if (pageNum > 1) pageNum--
                stopRefreshLoadMore()
            }
        }, getToken(), req)
    }

    /**
     * For page 1, a fresh adapter over record is created and attached. Later pages only notify the
     * current adapter, and the click listener is set again on whichever adapter is current.
     */
    private fun setAdapter() {
        if (pageNum == 1) {
            adapter = StuExamListAdapter(record, this)
            findViewById<RecyclerView>(R.id.rvList).adapter = adapter
        } else {
            adapter.notifyDataSetChanged()
        }
        adapter.setOnItemClickListener(object : StuExamListAdapter.ExamItemClickListener {
            override fun onItemClicked(pos: Int, data: ResultBean) {
                //跳转考试报告
                if (data.isSubmit == 1) {
                    val map = Bundle()
                    // paperId and classId travel as strings and userId as a Long, so the report
                    // screen must read these same types.
                    map.putString("paperId", data.paperId.toString())
                    map.putString("classId", classId.toString())
                    map.putLong("userId", userId.toLong())
                    startActivity(ExamReportActivity().javaClass, map)
                } else ToastUtils.showResToast(R.string.学生尚未提交该试卷)
            }
        })
        // The empty-state text appears only when the adapter has no rows.
        if (adapter.itemCount < 1)
            findViewById<TextView>(R.id.tvNoData).visibility = View.VISIBLE
        else findViewById<TextView>(R.id.tvNoData).visibility = View.GONE
        // The adapter is reassigned only when the RecyclerView holds a different one, so later
        // pages don't reset the list's binding.
        if (findViewById<RecyclerView>(R.id.rvList).adapter !== adapter)
            findViewById<RecyclerView>(R.id.rvList).adapter = adapter
    }
}
