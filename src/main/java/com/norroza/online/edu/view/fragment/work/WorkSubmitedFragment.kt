/*
 * Lists the submitted students of one class whose checked value equals the chosen type, so that
 * one instance can show the graded rows and another the ungraded rows; tapping a student opens the
 * grading screen. setType stores the type and the work and class ids. It fetches at once, or while
 * the page is hidden it defers through needRefresh until setUserVisibleHint reports the page
 * visible. getList requests the whole check list, getCheckList copies only the matching rows into
 * record, and setAdapter rebuilds the list and toggles the empty-state text. A RESULT_OK return
 * from grading reloads from page 1, so the filter runs again on fresh data.
 */
package com.norroza.online.edu.view.fragment.work

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.norroza.online.edu.R
import com.norroza.online.edu.api.Api
import com.norroza.online.edu.api.bean.response.work.WorkStuRank
import com.norroza.online.edu.common.adapter.work.AllSubmitWorkAdapter
import com.norroza.online.edu.http.BaseResp
import com.norroza.online.edu.http.NetCallBack
import com.norroza.online.edu.http.OkHttpUtil
import com.norroza.online.edu.http.Param
import com.norroza.online.edu.utils.GsonUtil
import com.norroza.online.edu.view.UIFragment
import com.norroza.online.edu.view.activity.work.WorkCorrectActivity
import com.scwang.smart.refresh.layout.SmartRefreshLayout

import unnamed.ToastUtils
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener

/**
 * 批改作业选择学生列表
 * */
class WorkSubmitedFragment : UIFragment() {
    /**
     * Root of the inflated layout; every lookup dereferences it with !!, so the helpers here may
     * run only after onCreateView.
     */
    private var mainView: View? = null
    private val TAG = javaClass.name
    /**
     * Compared with each student's checked field in getCheckList; it stays 0 until setType changes
     * it.
     */
    private var type = 0//【已批改，待批改】
    /**
     * Set by setType while the page is hidden and consumed once by setUserVisibleHint.
     */
    private var needRefresh = false
    /**
     * Holds -1 until setType supplies real ids, so a pull-to-refresh before that sends -1 for
     * both.
     */
    private var workId = -1L
    private var clsId = -1
    private var isVisibleToUser = false//是否显示到用户界面
    /**
     * Load-more is disabled in init, so one request of up to 1000 students is the whole input to
     * the filter.
     */
    private val pageSize = 1000
    private var pageNum = 1
    /**
     * Holds only the rows that pass the filter; a page-1 response clears it first.
     */
    private val record = ArrayList<WorkStuRank.StudentListBean>()
    private val REQ_CORRECT = 272

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        mainView = inflater.inflate(R.layout.fragment_normal_recycler, container, false)
        init()
        return mainView
    }


    private fun init() {
        mainView!!.findViewById<RecyclerView>(R.id.rvWrongBook).layoutManager = LinearLayoutManager(mContext)
        //下拉刷新，上拉加载
        mainView!!.findViewById<SmartRefreshLayout>(R.id.refresh).setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                pageNum++
                getList()
            }

            override fun onRefresh(refreshLayout: RefreshLayout) {
                pageNum = 1
                getList()
            }
        })
        mainView!!.findViewById<SmartRefreshLayout>(R.id.refresh).setEnableLoadMore(false)
    }

    /**
     * Ends both animations because the same call serves success and failure of whichever gesture
     * started the fetch.
     */
    private fun stopRefreshLoadMore() {
        mainView!!.findViewById<SmartRefreshLayout>(R.id.refresh)?.finishRefresh()
        mainView!!.findViewById<SmartRefreshLayout>(R.id.refresh)?.finishLoadMore()
    }

    /**
     * 获取作业提交学生列表
     */
    private fun getList() {
        val params = ArrayList<Param>()
        params.add(Param("pageNum", pageNum))
        params.add(Param("pageSize", pageSize))
        params.add(Param("workId", workId))
        params.add(Param("classId", clsId))
        // The server returns every student regardless of type; the filtering happens on the client
        // in getCheckList.
        OkHttpUtil.getInstance().requestAsyncGet(Api().GET_WORK_CHECK_LIST, TAG, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                val rank = GsonUtil.fromJson(resp?.data, WorkStuRank().javaClass) as WorkStuRank
                // Clearing comes before filtering, so a page-1 response with no matching rows
                // leaves the list empty and shows the no-data text.
                if (pageNum == 1) record.clear()
                getCheckList(rank.studentList)
                setAdapter()
                stopRefreshLoadMore()
            }

            override fun OnFailed(e: String?, code: Int) {
                ToastUtils.showToast(e)
                stopRefreshLoadMore()
            }

        }, getToken(), params)
    }

    /**
     * 过滤出所需【已批改】或者【未批改】数据
     */
    private fun getCheckList(list: List<WorkStuRank.StudentListBean>) {
        // For example, with type 1 and rows whose checked values are 0, 1, 1, only the last two
        // are appended, in the server's order; rows already in record are not checked for
        // duplicates.
        for (i in list.indices) {
            if (type == list[i].checked) {
                record.add(list[i])
            }
        }
    }

    /**
     * 设置适配器
     */
    private fun setAdapter() {
        // mcqHalf falls back to -1 when either the arguments or the key are absent; a new adapter
        // replaces the old one on each response.
        val adapter = AllSubmitWorkAdapter(record, mContext, arguments?.getInt("mcqHalf", -1) ?: -1)
        mainView!!.findViewById<RecyclerView>(R.id.rvWrongBook).adapter = adapter
        adapter.setOnItemClickListener(object : AllSubmitWorkAdapter.ItemClickListener {

            override fun onItemClicked(pos: Int, data: WorkStuRank.StudentListBean) {
                // The bundle passes the ids, the tapped student's checked value and name, and
                // parseStatus and mcqHalf copied from this fragment's arguments.
                val bundle = Bundle()
                //作业id
                bundle.putLong("workId", workId)
                //学生id
                bundle.putLong("stuId", data.id)
                //班级id
                bundle.putInt("classId", clsId)
                //批改状态
                bundle.putInt("correctState", data.checked)

                // The !! needs the fragment to have an arguments bundle when an item is tapped; a
                // missing parseStatus key reads as 0.
                bundle.putInt("parseStatus", arguments!!.getInt("parseStatus"))

                //学生姓名
                bundle.putString("userName", data.userName)

                bundle.putInt("mcqHalf", arguments?.getInt("mcqHalf", -1) ?: -1)
                // Started for a result so that onActivityResult can refetch and filter again after
                // grading.
                startActivityForResult(WorkCorrectActivity().javaClass, bundle, REQ_CORRECT)
            }

        })
        // Reflects the filtered count, so the no-data text can show even when the server returned
        // students of the other type.
        if (adapter.itemCount < 1) {
            mainView!!.findViewById<TextView>(R.id.tvNoData).visibility = android.view.View.VISIBLE
        } else {
            mainView!!.findViewById<TextView>(R.id.tvNoData).visibility = android.view.View.GONE
        }
    }

    /**
     * 设置【已批改,待批改】类型，并刷新列表
     */
    fun setType(type: Int, workId: Long, clsId: Int) {
        this.type = type
        this.workId = workId
        this.clsId = clsId
        // For example, setting the type on a tab that is not yet shown only flags needRefresh, and
        // the fetch runs when that tab becomes visible.
        if (isVisibleToUser) {
            getList()
        } else {
            needRefresh = true
        }
    }

    /**
     * @param isVisibleToUser 当前对用户是否可见
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        this.isVisibleToUser = isVisibleToUser
        if (isVisibleToUser && needRefresh) {
            // Cleared before fetching, so later visibility changes do not fetch again until
            // setType flags it once more.
            needRefresh = false
            getList()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any other request code, or a result other than RESULT_OK, leaves the list unchanged.
        if (resultCode == Activity.RESULT_OK && requestCode == REQ_CORRECT) {
            pageNum = 1
            getList()
        }
    }
}
