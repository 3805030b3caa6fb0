/*
 * Shows a paged list of homework submission figures for the students of one class, over a date
 * range handed in by the launching screen. init binds pull-to-refresh and load-more to getList,
 * parses the date range and class id from the extras, requests page 1 and then adds a header row.
 * getList posts the class, dates and page number. Its callback appends the result to record, which
 * every adapter here wraps, and setAdapter refreshes the rows and the empty-state label. pageNum
 * is moved before each request and rolled back on failure, so it always names the last page
 * requested successfully or the one in flight.
 */
package com.norroza.online.edu.view.activity.study_analyze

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
import com.norroza.online.edu.api.bean.response.study_analyze.ResSchoolNum
import com.norroza.online.edu.api.bean.response.study_analyze.ResWorkStudent
import com.norroza.online.edu.common.adapter.study_analyze.WorkStudentListAdapter
import com.norroza.online.edu.http.BaseResp
import com.norroza.online.edu.http.NetCallBack
import com.norroza.online.edu.http.OkHttpUtil
import com.norroza.online.edu.utils.GsonUtil
import com.norroza.online.edu.view.UIActivity
import com.norroza.online.edu.widget.CustomTitleBar
import com.scwang.smart.refresh.layout.SmartRefreshLayout

import org.json.JSONObject

import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import com.scwang.smart.refresh.layout.api.RefreshLayout
import unnamed.ToastUtils
import unnamed.txtRes

class ClassWorkStatisticsListActivity : UIActivity() {

    private var stuNum: ResSchoolNum? = null
    /**
     * Tag handed to requestPostJson with each request.
     */
    private val TAG = (javaClass.name)
    /**
     * -1 until init runs; getInt falls back to 0 when the key is absent.
     */
    private var classId: Int = -1
    /**
     * Rows requested per page; twice the size used by the sign-in list.
     */
    private val pageSize = 100
    /**
     * Page counter starting at 1; a page-1 result rebuilds the list instead of extending it.
     */
    private var pageNum = 1
    /**
     * Single backing list for all rows loaded; adapters receive this instance, so mutating it and
     * notifying is how the view changes.
     */
    private var record = ArrayList<ResWorkStudent.ListBean>()
    /**
     * Swapped for a newly built adapter in setAdapter whenever page 1 arrives.
     */
    private var adapter: WorkStudentListAdapter = WorkStudentListAdapter(record, this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_class_statistics_list)
        setStatusBar(false, true)
        init()
    }

    private fun init() {
        findViewById<CustomTitleBar>(R.id.cvTitle).setTitleWithBack(getString(R.string.作业统计), this)
        findViewById<RecyclerView>(R.id.rvList).layoutManager = LinearLayoutManager(this)
        findViewById<SmartRefreshLayout>(R.id.refresh).setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {//上拉加载更多
                // Incremented before the request; OnFailed reverts it on error.
                pageNum++
                getList()
            }

            override fun onRefresh(refreshLayout: RefreshLayout) {//下拉刷新
                pageNum = 1
                // Cleared and notified immediately so old rows disappear while the refresh is
                // pending.
                record.clear()
                adapter.notifyDataSetChanged()
                getList()
            }
        })
        if (intent.extras != null) {
            // obj is a JSON ResSchoolNum supplying startDate and endDate. Because getList
            // dereferences stuNum, loading only begins after this parse.
            stuNum = GsonUtil.fromJson(intent.extras!!.getString("obj", ""), ResSchoolNum().javaClass) as ResSchoolNum
            classId = intent.extras!!.getInt("classId")
            getList()
        }
        addHeader()
    }

    /**
     * 添加头部
     */
    private fun addHeader() {
        val inflater = getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val view = inflater.inflate(R.layout.item_sign_statistics_stu_list, null) //顶层布局
        // Reuses the sign statistics header layout and relabels its tabs for submission figures.
        // Tabs 3 and 4 get labels but are then hidden, so only tabs 1 and 2 and tvMore stay
        // visible.
        view.findViewById<TextView>(R.id.tvTab1).txtRes(R.string.应提交)
        view.findViewById<TextView>(R.id.tvTab2).txtRes(R.string.实际提交)
        view.findViewById<TextView>(R.id.tvTab3).txtRes(R.string.平均提交率)
        view.findViewById<TextView>(R.id.tvTab4).txtRes(R.string.布置教师)
        view.findViewById<TextView>(R.id.tvTab4).visibility = View.GONE
        view.findViewById<TextView>(R.id.tvTab3).visibility = View.GONE
        view.findViewById<TextView>(R.id.tvMore).txtRes(R.string.cancel)
        // Inserted at index 1 of llAc, after its first child.
        findViewById<LinearLayout>(R.id.llAc).addView(view, 1)
    }

    private fun setRight(show: Int, view: TextView) {
        if (show == 0) {
            view.setCompoundDrawables(null, null, null, null)
        } else {
            val drawable = resources.getDrawable(R.mipmap.count_sort)
            drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
            view.setCompoundDrawables(null, null, drawable, null)
        }
    }

    /**
     * Finishes both the refresh and load-more animations, whichever one is running.
     */
    private fun stopRefreshLoadMore() {
        findViewById<SmartRefreshLayout>(R.id.refresh)?.finishRefresh()
        findViewById<SmartRefreshLayout>(R.id.refresh)?.finishLoadMore()
    }

    private fun getList() {
        val body = JSONObject()
        body.put("classesId", classId)
        body.put("dateEnd", stuNum!!.endDate)
        body.put("dateStart", stuNum!!.startDate)
        body.put("pageNum", pageNum)
        body.put("pageSize", pageSize)
        // The endpoint template is filled with classId through String.format. classId is also sent
        // in the body, and pageSize is sent in both the query string and the body.
        OkHttpUtil.getInstance().requestPostJson(String.format(Api().GET_CLASS_WORK_STUDENTS, classId) + "?pageSize=${pageSize}", TAG, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                val data = GsonUtil.fromJson(resp?.data, ResWorkStudent().javaClass) as ResWorkStudent
                // Clearing on page 1 handles both the initial load and a refresh.
                if (pageNum == 1) {
                    record.clear()
                }
                record.addAll(data.list)
                // Load-more is disabled once the loaded rows reach the server total. For total 230
                // with pageSize 100, pages 1 and 2 give 100 and 200 rows (still enabled), and page
                // 3 brings 230 and turns it off.
                findViewById<SmartRefreshLayout>(R.id.refresh).setEnableLoadMore(!(record.size >= data.total))
                setAdapter()
                stopRefreshLoadMore()
            }

            override fun OnFailed(e: String?, code: Int) {
                ToastUtils.showFormattedToast(e)
                // Reverts the load-more step so the same page is retried next time; page 1 is left
                // as is.
                if (pageNum > 1) pageNum--
                stopRefreshLoadMore()
            }
        }, getToken(), body.toString())
    }

    /**
     * 设置adapter
     */
    private fun setAdapter() {
        if (pageNum == 1) {
            // The new adapter goes into the RecyclerView and the field at once, so later pages
            // only call notifyDataSetChanged on it.
            findViewById<RecyclerView>(R.id.rvList).adapter = WorkStudentListAdapter(record, this).apply { adapter = this }
        } else {
            adapter.notifyDataSetChanged()
        }
        // Reattached after each load so a newly created adapter is never left without a listener.
        adapter.setOnItemClickListener(object : WorkStudentListAdapter.OnItemClickListener {
            override fun onItemClicked(pos: Int, data: ResWorkStudent.ListBean) {
                //个人作业
                val extras = intent.extras
                extras?.apply {
                    putInt("userId", data.userId)
                }
                startActivity(StuWorkListActivity().javaClass, extras)
            }
        })
        // tvNoData is visible only while the adapter has no rows.
        if (adapter.itemCount >= 1)
            findViewById<TextView>(R.id.tvNoData).visibility = View.GONE
        else
            findViewById<TextView>(R.id.tvNoData).visibility = View.VISIBLE
    }
}
