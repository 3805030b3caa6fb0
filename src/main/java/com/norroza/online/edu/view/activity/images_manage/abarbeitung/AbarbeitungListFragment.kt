/*
 * Shows one filtered, paged list of AbarbeitungObj records fetched from AbarbeitungApi.GET_RECORD,
 * with pull-to-refresh and load-more driven by a SmartRefreshLayout. Fragment arguments fix the
 * patrol type, user type, status and school once in onViewCreated. The hosting code can change the
 * campus, area and time filters later through setBundleNotify, which reloads from page 1. Every
 * fetch goes through getList, which tracks pageNum, fills the shared record list and calls
 * setAdapter to rebind or refresh the list and the empty-state text. Opening a record starts
 * AbarbeitungDetailsActivity for a result, and an OK result reloads page 1.
 */
package com.norroza.online.edu.view.activity.images_manage.abarbeitung

import android.annotation.SuppressLint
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
import com.norroza.online.edu.api.AbarbeitungApi
import com.norroza.online.edu.api.bean.response.patrol_manage.AbarbeitungObj
import com.norroza.online.edu.api.bean.response.patrol_manage.AbarbeitungRecord
import com.norroza.online.edu.common.adapter.patrol_mange.AbarbeitungAdapter
import com.norroza.online.edu.http.BaseResp
import com.norroza.online.edu.http.NetCallBack
import com.norroza.online.edu.http.OkHttpUtil
import com.norroza.online.edu.http.Param
import com.norroza.online.edu.utils.GsonUtil
import com.norroza.online.edu.view.UIFragment
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import com.scwang.smart.refresh.layout.api.RefreshLayout
import unnamed.ToastUtils

class AbarbeitungListFragment : UIFragment() {
    private val mTAG = this::class.java.name
    private var type = 1
    private var userType = 0
    private val pageSize = 10
    /**
     * Page last requested, starting at 1. onLoadMore increments it before the request, and a
     * failed request rolls it back.
     */
    private var pageNum = 1
    private var universityId = 0
    private var campusIds = ""
    private var areaIds = ""
    private var startTime = 0L
    private var endTime = 0L
    private var patrolType = 0
    private var status = 0
    /**
     * Backing list shared by every adapter this fragment creates. Page 1 replaces its contents and
     * later pages append to it.
     */
    private val record = ArrayList<AbarbeitungObj>()
    private var adapter = AbarbeitungAdapter( record)

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_normal_recycler, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        arguments?.apply {
            val typeBundle = getInt("type", 1)
            // types 1 and 3 map to patrol type 0, all others to 1
            patrolType = if (typeBundle == 1||typeBundle==3) 0 else 1
            userType=getInt("userType",userType)
            status = getInt("status", status)
            universityId = getInt("schoolId",0)
        }
        init()
    }

    /**
     * Replaces the campus, area and time filters, falling back to 0 or empty for missing keys. It
     * then reloads from page 1, so rows loaded under the previous filters are dropped.
     */
    fun setBundleNotify(b: Bundle?) {
        b?.apply {
            startTime = getLong("start", 0)
            endTime = getLong("end", 0)
            campusIds = getString("campusIds", "")
            areaIds = getString("areaIds", "")
        }
        getList(1)
    }

    private fun init() {
        val mRv = view!!.findViewById<RecyclerView>(R.id.rvWrongBook)
        mRv.layoutManager = LinearLayoutManager(mContext)
        val refresh = view!!.findViewById<SmartRefreshLayout>(R.id.refresh)
        refresh.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                getList(++pageNum)
            }

            override fun onRefresh(refreshLayout: RefreshLayout) {
                // Clearing first blanks the list at once. getList(1) would also clear it, but only
                // when the request succeeds.
                record.clear()
                adapter.notifyDataSetChanged()
                getList(1)
            }
        })
        getList(1)
    }

    /**
     * Ends both the refresh and the load-more animations, since the same callbacks serve both
     * gestures.
     */
    private fun stopRefreshLoadMore() {
        view!!.findViewById<SmartRefreshLayout>(R.id.refresh)?.apply {
            finishRefresh()
        }
        view!!.findViewById<SmartRefreshLayout>(R.id.refresh)?.apply {
            finishLoadMore()
        }
    }

    @SuppressLint("SuspiciousIndentation")
    private fun getList(pgNum: Int) {
        pageNum = pgNum
        val params = ArrayList<Param>()
        params.add(Param("pageNum", pageNum))
        params.add(Param("pageSize", pageSize))
        params.add(Param("type", patrolType))
        params.add(Param("status", status))
        params.add(Param("campusIds", campusIds))
        params.add(Param("itemIds", areaIds))
        // Zero is the default until setBundleNotify supplies a time, and it leaves that bound out
        // of the request. universityId is handled the same way.
        if (startTime > 0L) {
            params.add(Param("startTime", startTime))
        }
        if (endTime > 0L) {
            params.add(Param("endTime", endTime))
        }
        params.add(Param("userType", userType))
        if (universityId > 0) {
            params.add(Param("universityId", universityId))
        }
        OkHttpUtil.getInstance()
            .requestAsyncGet(AbarbeitungApi.GET_RECORD, mTAG, object : NetCallBack {
                override fun OnSuccess(resp: BaseResp?) {
                    val abarRecord =
                        GsonUtil.fromJson(resp?.data, AbarbeitungRecord::class.java) as AbarbeitungRecord
                    // Page 1 replaces the list, and later pages append to it.
                    if (pageNum == 1) record.clear()
                    record.addAll(abarRecord.list.list)
                    // Load-more stays enabled while fewer rows are held than the server's total.
                    // With total 25 and pageSize 10, sizes 10 and 20 keep it on, and page 3
                    // bringing the size to 25 turns it off.
                    view!!.findViewById<SmartRefreshLayout>(R.id.refresh)
                        .setEnableLoadMore(record.size < abarRecord.list.total)
                    setAdapter()
                    stopRefreshLoadMore()
                }

                override fun OnFailed(e: String?, code: Int) {
                    ToastUtils.showFormattedToast(e)
                    stopRefreshLoadMore()
                    setAdapter()
                    // Undoes the increment made in onLoadMore. After a failed page 3, pageNum is 2
                    // again and the next load-more asks for page 3.
                    if (pageNum > 1) pageNum--
                }
            }, getToken(), params)
    }

    @SuppressLint("NotifyDataSetChanged")
    private fun setAdapter() {
        // On page 1 a fresh adapter over the same record list is attached to the RecyclerView.
        // Later pages only notify the existing adapter.
        if (pageNum == 1) {
            adapter = AbarbeitungAdapter( record)
            view!!.findViewById<RecyclerView>(R.id.rvWrongBook)?.apply {
                adapter = this@AbarbeitungListFragment.adapter
            }
        } else adapter.notifyDataSetChanged()
        // The listener is set again on every call, so a newly created adapter also gets one.
        adapter.setOnItemClickListener(object : AbarbeitungAdapter.OnItemClickListener {
            override fun onItemClicked(pos: Int, data: AbarbeitungObj) {
                // Launched with req_notify so that onActivityResult can match the result coming
                // back from the details screen.
                startActivityForResult(
                    AbarbeitungDetailsActivity::class.java,
                    Bundle().apply {
                        putLong("dataId", data.id)
                        putInt("type", data.type)
                        putInt("userType", userType)
                    },
                    req_notify
                )
            }
        })
        // The empty-state text shows only when the adapter has no items, for example after a
        // failed first page.
        if (adapter.itemCount < 1)
            view!!.findViewById<TextView>(R.id.tvNoData)?.apply {
                visibility = View.VISIBLE
            }
        else view!!.findViewById<TextView>(R.id.tvNoData)?.apply {
            visibility = View.GONE
        }
    }

    /**
     * Request code shared by the details launch and onActivityResult.
     */
    private val req_notify = 1
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) when (requestCode) {
            req_notify -> getList(1)
        }
    }
}
