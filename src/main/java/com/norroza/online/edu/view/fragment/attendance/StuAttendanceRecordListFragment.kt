/*
 * Shows a paged list of attendance records fetched from the server, filtered by a state code and a
 * start/end time range. Pull-to-refresh and load-more both move the page counter and call getList.
 * getList's callback replaces or extends the shared records list, then rebuilds or notifies the
 * adapter through setAdapter. setTime and setUserVisibleHint work together so a filter change made
 * while the page is hidden is only fetched once it becomes visible. Tapping a row opens a detail
 * screen, and an OK result from it is turned into a broadcast.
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
import com.norroza.online.edu.api.bean.response.AttendanceRecord
import com.norroza.online.edu.common.adapter.attendance.ApplyAttendanceAdapter
import com.norroza.online.edu.http.BaseResp
import com.norroza.online.edu.http.NetCallBack
import com.norroza.online.edu.http.OkHttpUtil
import com.norroza.online.edu.http.Param
import com.norroza.online.edu.utils.GsonUtil
import com.norroza.online.edu.view.UIFragment
import com.norroza.online.edu.view.activity.attendance.AttendanceDetailActivity
import com.scwang.smart.refresh.layout.SmartRefreshLayout

import unnamed.AppConfig
import unnamed.DeviceUtils
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import com.scwang.smart.refresh.layout.api.RefreshLayout
import unnamed.ToastUtils

class StuAttendanceRecordListFragment : UIFragment() {
    private val TAG = StuAttendanceRecordListFragment::class.java.name
    private var mainView: View? = null
    /**
     * Mirrors the last value given to setUserVisibleHint; setTime reads it to decide whether to
     * load now or defer.
     */
    private var isVisibleToUser = false
    /**
     * Set when a filter arrives while hidden; the next visible hint clears it and loads.
     */
    private var needRefresh = false
    private var type = 2
    private var start = ""
    private var end = ""
    private val pageSize = 10
    /**
     * One-based page number sent as pageNum; page 1 means the list is replaced rather than
     * extended.
     */
    private var page = 1

    private val records = ArrayList<AttendanceRecord>()
    private val REQDETAILS = 289// requestCode

    /**
     * The same records list is handed to every adapter this class creates, so clearing or
     * appending to it changes what the adapter shows.
     */
    private var adapter = ApplyAttendanceAdapter(records, mContext)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        mainView = inflater.inflate(R.layout.fragment_normal_recycler, container, false)
        init()
        return mainView
    }

    private fun init() {
        mainView!!.findViewById<RecyclerView>(R.id.rvWrongBook).layoutManager = LinearLayoutManager(mContext)

        mainView!!.findViewById<SmartRefreshLayout>(R.id.refresh).setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                page++
                getList()
            }

            override fun onRefresh(refreshLayout: RefreshLayout) {
                page = 1
                getList()
            }
        })
        mainView!!.findViewById<SmartRefreshLayout>(R.id.refresh).setEnableLoadMore(true)
    }

    private fun stopRefreshLoadMore() {
        val srl = mainView!!.findViewById<SmartRefreshLayout>(R.id.refresh)
        srl?.finishRefresh()
        val srl1 = mainView!!.findViewById<SmartRefreshLayout>(R.id.refresh)
        srl1?.finishLoadMore()
    }

    /**
     * Sends the current filter and page as query parameters together with the token; results
     * arrive asynchronously in the callback below.
     */
    private fun getList() {
        val params = mutableListOf<Param>().apply {
            add(Param("state", type))
            add(Param("startTime", start))
            add(Param("endTime", end))
            add(Param("pageSize", pageSize))
            add(Param("pageNum", page))
        }
        OkHttpUtil.getInstance().requestAsyncGet(Api().GET_ATTENDANCE_LIST, TAG, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                if (page == 1) {
                    records.clear()
                }
                records.addAll(GsonUtil.parseList(resp?.data, AttendanceRecord::class.java))
                setAdapter()
                stopRefreshLoadMore()
            }

            override fun OnFailed(e: String?, code: Int) {
                ToastUtils.showFormattedToast(e)
                // Undoes the increment from onLoadMore so the same page is asked for again: page 3
                // failing falls back to 2, and the next load-more requests 3 again. A failed
                // refresh leaves page at 1.
                if (page > 1) {
                    page--
                }
                stopRefreshLoadMore()
            }
        }, getToken(), params)
    }

    private fun setAdapter() {
        // A fresh adapter is built for the first page, while later pages only notify the existing
        // one; in both cases the click listener, the empty label and the RecyclerView adapter are
        // set again below.
        if (page == 1) {
            adapter = ApplyAttendanceAdapter(records, mContext)
        } else {
            adapter.notifyDataSetChanged()
        }
        adapter.setOnItemClickListener(object : ApplyAttendanceAdapter.OnItemClickListener {
            override fun onItemClicked(pos: Int, data: AttendanceRecord) {
                val bundle = Bundle()
                bundle.putLong("id", data.id)
                bundle.putInt("type", data.leaveType)
                startActivityForResult(AttendanceDetailActivity::class.java, bundle, REQDETAILS)
            }
        })
        if (adapter.itemCount < 1) {
            mainView!!.findViewById<TextView>(R.id.tvNoData).visibility = View.VISIBLE
        } else {
            mainView!!.findViewById<TextView>(R.id.tvNoData).visibility = View.GONE
        }
        mainView!!.findViewById<RecyclerView>(R.id.rvWrongBook).adapter = adapter

    }

    /**
     * Stores the filter used by every later getList; loads page 1 at once only when visible,
     * otherwise flags a deferred reload.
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
        // needRefresh is cleared first, so one flagged change produces one load.
        if (isVisibleToUser && needRefresh) {
            needRefresh = false
            page = 1
            getList()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only the detail screen started with REQDETAILS and finishing with RESULT_OK triggers the
        // broadcast; the list itself is not reloaded here.
        if (resultCode == Activity.RESULT_OK && requestCode == REQDETAILS) {
            DeviceUtils.sendBroadcastAction(AppConfig.actionJump, mContext)
        }
    }
}
