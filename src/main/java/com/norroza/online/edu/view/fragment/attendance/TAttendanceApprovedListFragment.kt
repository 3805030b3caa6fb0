/*
 * Loads one approval list in pages of ten within a start/end time range. The list is chosen by a
 * type code that is appended to the request URL and also sent as the state parameter. Refresh and
 * load-more adjust the page counter and call getList. getList's callback parses a response
 * carrying a list and a total, replaces or extends the shared records, and turns load-more off
 * once every record is held. Filter changes made while hidden wait for the next visible hint, and
 * an OK result from the detail screen reloads from page 1.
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

class TAttendanceApprovedListFragment : UIFragment() {
    private val TAG = TAttendanceApprovedListFragment::class.java.name
    private var isVisibleToUser = false
    private var needRefresh = false
    private var type = 0
    private var start = ""
    private var end = ""
    private val pageSize = 10
    /**
     * One-based; page 1 means replace, higher pages append, and OnFailed steps a failed load-more
     * back.
     */
    private var page = 1

    private val records = ArrayList<ResApproveAttendance.ListBean>()

    private var adapter = TApproveAttendanceAdapter(records, mContext)


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_normal_recycler, container, false)
    }

    /**
     * Because init runs on every start, the layout manager and refresh listener are set again each
     * time the fragment restarts.
     */
    override fun onStart() {
        super.onStart()
        init()
    }

    private fun init() {
        requireView().findViewById<RecyclerView>(R.id.rvWrongBook).layoutManager = LinearLayoutManager(mContext)

        requireView().findViewById<SmartRefreshLayout>(R.id.refresh).setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                page++
                getList()
            }

            override fun onRefresh(refreshLayout: RefreshLayout) {
                page = 1
                getList()
            }
        })
    }

    private fun stopRefreshLoadMore() {
        val srl = requireView().findViewById<SmartRefreshLayout>(R.id.refresh)
        srl?.finishRefresh()
        val srl1 = requireView().findViewById<SmartRefreshLayout>(R.id.refresh)
        srl1?.finishLoadMore()
    }
    private fun getList() {
        val params = mutableListOf<Param>().apply {
            add(Param("state", type))
            add(Param("startTime", start))
            add(Param("endTime", end))
            add(Param("pageSize", pageSize))
            add(Param("pageNum", page))
        }
        // type reaches the server twice, as the URL suffix and as the state parameter.
        OkHttpUtil.getInstance().requestAsyncGet(Api().GET_APPROVE_ATTENDANCE_LIST + type, TAG, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                val respData = GsonUtil.fromJson(resp?.data, ResApproveAttendance::class.java) as ResApproveAttendance
                if (page == 1) {
                    records.clear()
                }
                records.addAll(respData.list)
                // With a total of 23, load-more stays on after page 1 (10 held) and page 2 (20
                // held), and turns off after page 3 brings 23. A refresh turns it back on whenever
                // page 1 holds fewer rows than the total.
                requireView().findViewById<SmartRefreshLayout>(R.id.refresh)
                        ?.setEnableLoadMore(records.size < respData.total)
                setAdapter()
                stopRefreshLoadMore()
            }

            override fun OnFailed(e: String?, code: Int) {
                ToastUtils.showFormattedToast(e)
                // Rolls back the load-more increment so the same page is requested next time; a
                // failed refresh leaves page at 1.
                if (page > 1) {
                    page--
                }
                stopRefreshLoadMore()
            }
        }, getToken(), params)
    }

    private fun setAdapter() {
        // Only the first page builds and attaches a new adapter over records; later pages reuse
        // the attached one and just notify it. The click listener and the empty label are updated
        // in both cases.
        if (page == 1) {
            adapter = TApproveAttendanceAdapter(records, mContext)
            requireView().findViewById<RecyclerView>(R.id.rvWrongBook)?.adapter = adapter
        } else {
            adapter.notifyDataSetChanged()
        }
        adapter.setOnItemClickListener(object : TApproveAttendanceAdapter.OnItemClickListener {
            override fun onItemClicked(pos: Int, data: ResApproveAttendance.ListBean) {
                val bundle = Bundle()
                bundle.putLong("id", data.id)
                bundle.putInt("type", data.leaveType)
                // 291 ties the detail screen to the reload in onActivityResult.
                startActivityForResult(TAttendanceDetailActivity::class.java, bundle, 291)
            }
        })
        if (adapter.itemCount < 1) {
            requireView().findViewById<TextView>(R.id.tvNoData)?.visibility = View.VISIBLE
        } else {
            requireView().findViewById<TextView>(R.id.tvNoData)?.visibility = View.GONE
        }
    }

    /**
     * Called by the hosting fragment. Before the first visible hint this only flags needRefresh,
     * so no request is made until the page is shown.
     */
    fun setTime(start: String, end: String, type: Int) {
        this.start = start
        this.end = end
        this.type = type
        if (isVisibleToUser) {
            page = 1
            getList()
        } else {
            needRefresh = true
        }
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        this.isVisibleToUser = isVisibleToUser
        if (isVisibleToUser && needRefresh) {
            needRefresh = false
            page = 1
            getList()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Reloads page 1 with the current filter and clears needRefresh, since this reload already
        // covers any deferred filter change.
        if (resultCode == Activity.RESULT_OK && requestCode == 291) {
            needRefresh = false
            page = 1
            getList()
        }
    }

}
