/*
 * Shows one paged list of attendance records for a given type and date range, fetched ten at a
 * time. The pull-to-refresh layout either resets to page 1 or moves to the next page. getList then
 * sends the current type, range and page, and its callback merges the results into record0 and
 * passes them to setAdapter. A load asked for while the page is hidden waits in needRefresh until
 * setUserVisibleHint reports the page visible. Coming back from the detail screen with RESULT_OK
 * reloads from page 1.
 */
package com.norroza.online.edu.view.fragment.attendance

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
import com.norroza.online.edu.api.bean.response.ResApproveAttendance
import com.norroza.online.edu.common.adapter.attendance.TApproveAttendanceAdapter
import com.norroza.online.edu.http.BaseResp
import com.norroza.online.edu.http.NetCallBack
import com.norroza.online.edu.http.OkHttpUtil
import com.norroza.online.edu.http.Param
import com.norroza.online.edu.utils.GsonUtil
import com.norroza.online.edu.view.UIFragment
import com.norroza.online.edu.view.activity.attendance.TAttendanceDetailActivity
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import com.scwang.smart.refresh.layout.api.RefreshLayout
import unnamed.ToastUtils

class TAttendanceRecordListFragment : UIFragment() {

    private val TAG = this.javaClass.name
    /**
     * Page numbers start at 1; the value goes up before a load-more request and goes back down if
     * that request fails.
     */
    private var page0 = 1
    private val pageSize = 10
    private var start = ""
    private var end = ""
    private val record0 = ArrayList<ResApproveAttendance.ListBean>()
    private var adapter = TApproveAttendanceAdapter(record0, mContext)
    private var type = 0
    private val reqCode = 291
    /**
     * Set when setTime arrives while the page is hidden, so the load runs on the next visible hint
     * instead.
     */
    private var needRefresh = false
    private var isVisibleToUser = false

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val root = inflater.inflate(R.layout.fragment_normal_recycler, container, false)
        return root
    }

    override fun onStart() {
        super.onStart()
        init()
    }

    private fun init() {
        requireView().findViewById<RecyclerView>(R.id.rvWrongBook).layoutManager =
            LinearLayoutManager(mContext)
        requireView().findViewById<SmartRefreshLayout>(R.id.refresh)
            .setOnRefreshLoadMoreListener(object :
                OnRefreshLoadMoreListener {
                override fun onLoadMore(refreshlayout: RefreshLayout) {
                    // Raised before the request so that getList asks for the next page; OnFailed
                    // steps it back.
                    page0++
                    getList()
                }

                override fun onRefresh(refreshlayout: RefreshLayout) {
                    page0 = 1
                    getList()
                }
            })
    }

    private fun stopRefreshLoadMore() {
        requireView().findViewById<SmartRefreshLayout>(R.id.refresh)?.finishRefresh()
        requireView().findViewById<SmartRefreshLayout>(R.id.refresh)?.finishLoadMore()
    }

    private fun getList() {
        val params = ArrayList<Param>()
        params.add(Param("state", type))
        params.add(Param("startTime", start))
        params.add(Param("endTime", end))
        params.add(Param("pageSize", pageSize))
        params.add(Param("pageNum", page0))
        OkHttpUtil.getInstance().requestAsyncGet(
            Api().GET_APPROVED_ATTENDANCE_LIST + type,
            TAG,
            object : NetCallBack {
                override fun OnSuccess(resp: BaseResp?) {
                    val base = GsonUtil.fromJson(resp?.data, ResApproveAttendance()::class.java) as ResApproveAttendance
                    // Page 1 replaces the list and later pages are added to it. For example, after
                    // pages 1 and 2 with ten items each, record0 holds 20.
                    if (page0 == 1) record0.clear()
                    record0.addAll(base.list)
                    requireView().findViewById<SmartRefreshLayout>(R.id.refresh)
                        ?.setEnableLoadMore(base.isHasNextPage)
                    setAdapter()
                    stopRefreshLoadMore()
                }

                override fun OnFailed(e: String?, code: Int) {
                    // Undoes the increment from onLoadMore: a failure on page 3 leaves page0 at 2,
                    // so the next load-more asks for page 3 again. Page 1 stays at 1.
                    if (page0 > 1) page0--
                    ToastUtils.showToast(e)
                    stopRefreshLoadMore()
                }
            }, getToken(), params
        )
    }

    private fun setAdapter() {
        // Page 1 attaches a new adapter; for later pages the current adapter already holds
        // record0, so it only needs notifying.
        if (page0 == 1) {
            adapter = TApproveAttendanceAdapter(record0, mContext)
            requireView().findViewById<RecyclerView>(R.id.rvWrongBook)?.adapter = adapter
        } else {
            adapter.notifyDataSetChanged()
        }
        // Set again on each call so that an adapter newly made for page 1 also gets the listener.
        adapter.setOnItemClickListener(object : TApproveAttendanceAdapter.OnItemClickListener {
            override fun onItemClicked(pos: Int, data: ResApproveAttendance.ListBean) {
                val bundle = Bundle().apply {
                    putLong("id", data.id)
                    putInt("type", data.leaveType)
                }
                (this@TAttendanceRecordListFragment).startActivityForResult(
                    TAttendanceDetailActivity::class.java,
                    bundle,
                    reqCode
                )

            }
        })
        // tvNoData is shown only when the list holds no records.
        if (adapter.itemCount < 1) {
            requireView().findViewById<TextView>(R.id.tvNoData)?.visibility = View.VISIBLE
        } else {
            requireView().findViewById<TextView>(R.id.tvNoData)?.visibility = View.GONE
        }
    }

    fun setTime(start: String, end: String,type:Int) {
        this.start = start
        this.end = end
        this.type = type
        // When the page is visible, the new range loads at once from page 1; otherwise the load
        // waits for setUserVisibleHint.
        if (isVisibleToUser) {
            page0 = 1
            getList()
        } else needRefresh = true
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        this.isVisibleToUser = isVisibleToUser
        // needRefresh is cleared first, so the waiting load runs only once for each pending
        // setTime.
        if (isVisibleToUser && needRefresh) {
            needRefresh = false
            page0 = 1
            getList()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A matching OK result reloads from page 1 and drops any waiting load, because this reload
        // already covers it.
        if (resultCode == Activity.RESULT_OK && requestCode == reqCode) {
            needRefresh = false
            page0 = 1
            getList()
        }
    }
}
