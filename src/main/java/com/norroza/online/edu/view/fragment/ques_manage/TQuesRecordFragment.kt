/*
 * Shows a class's questions as a paged pull-to-refresh list, filtered by a solved-status string,
 * for the class and status given through setType. Refresh and load-more adjust pageNum and call
 * getList, whose success handler clears or extends the shared record list and passes it to
 * setAdapter. setType and setUserVisibleHint share isVisibleToUser and needRefresh, so a change
 * made while the page is hidden is loaded when it becomes visible. Tapping a row opens either the
 * question details or a per-student screen, depending on the row's isAnonymity value.
 */
package com.norroza.online.edu.view.fragment.ques_manage

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.norroza.online.edu.R
import com.norroza.online.edu.api.Api
import com.norroza.online.edu.api.bean.response.ques_manage.TQuesRecord
import com.norroza.online.edu.common.adapter.ques_manage.TQuesListAdapter
import com.norroza.online.edu.http.BaseResp
import com.norroza.online.edu.http.NetCallBack
import com.norroza.online.edu.http.OkHttpUtil
import com.norroza.online.edu.http.Param
import com.norroza.online.edu.utils.GsonUtil
import com.norroza.online.edu.view.UIFragment
import com.norroza.online.edu.view.activity.ques_manage.TQuesDetailsActivity
import com.norroza.online.edu.view.activity.ques_manage.TStuQuesActivity
import com.scwang.smart.refresh.layout.SmartRefreshLayout

import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import com.scwang.smart.refresh.layout.api.RefreshLayout
import unnamed.ToastUtils

/**
 * ClassName TQuesRecordFragment
 */
class TQuesRecordFragment : UIFragment() {
    /**
     * Last value given to setUserVisibleHint; setType uses it to decide whether to load
     * immediately.
     */
    private var isVisibleToUser: Boolean = false
    private var needRefresh: Boolean = false

    private val TAG = this::class.java.name

    private var type = "1"
    /**
     * Stays -1 until setType supplies a class, and is sent as "ClassId".
     */
    private var classId = -1

    private val pageSize = 10
    /**
     * One-based page index; page 1 means the list is rebuilt, higher pages append.
     */
    private var pageNum = 1

    private val record = ArrayList<TQuesRecord.ListBean>()

    private var adapter: TQuesListAdapter = TQuesListAdapter(record, mContext)


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_normal_recycler, container, false)
    }

    override fun onStart() {
        super.onStart()
        // init runs on every onStart, so the layout manager and refresh listener are set again
        // each time the fragment starts.
        init()
    }

    private fun init() {
        val mRecyclerView: RecyclerView = view!!.findViewById(R.id.rvWrongBook)
        mRecyclerView.layoutManager = LinearLayoutManager(mContext)

        view!!.findViewById<SmartRefreshLayout>(R.id.refresh).setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                pageNum++
                getList()
            }

            override fun onRefresh(refreshLayout: RefreshLayout) {
                pageNum = 1
                getList()
            }
        })
    }

    private fun stopRefreshLoadMore() {
        view!!.findViewById<SmartRefreshLayout>(R.id.refresh)?.finishRefresh()
        view!!.findViewById<SmartRefreshLayout>(R.id.refresh)?.finishLoadMore()
    }

    private fun getList() {
        val params = ArrayList<Param>()
        params.add(Param("pageNum", pageNum))
        params.add(Param("pageSize", pageSize))
        params.add(Param("ClassId", classId))
        // The type string is sent as the "isSolve" filter.
        params.add(Param("isSolve", type))

        OkHttpUtil.getInstance().requestAsyncGet(Api().GET_CLASS_QUES, TAG, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                var quesRecord = GsonUtil.fromJson(resp?.data, TQuesRecord().javaClass) as TQuesRecord
                // Page 1 discards earlier rows so a new class or status does not mix with old
                // results.
                if (pageNum == 1) record.clear()
                record.addAll(quesRecord.list)
                // Load-more is turned off once the held rows reach the server total; for example,
                // a total of 12 is reached after page 2 adds 2 rows to the first 10.
                view!!.findViewById<SmartRefreshLayout>(R.id.refresh)?.setEnableLoadMore(!(quesRecord.total <= record.size))
                setAdapter()
                stopRefreshLoadMore()
            }

            override fun OnFailed(e: String?, code: Int) {
                ToastUtils.showFormattedToast(e)
                // Steps back the page advanced by onLoadMore so a retry fetches the same page.
                if (pageNum > 1) pageNum--
                stopRefreshLoadMore()
            }
        }, getToken(), params)
    }

    /**
     * Page 1 creates and binds a new adapter, while later pages notify the current one because
     * record was appended in place. The item listener is attached again on every call, and the
     * no-data text is shown only when the adapter has no items.
     */
    private fun setAdapter() {
        if (pageNum == 1) {
            adapter = TQuesListAdapter(record, mContext)
            view!!.findViewById<RecyclerView>(R.id.rvWrongBook).adapter = adapter
        } else {
            adapter.notifyDataSetChanged()
        }

        adapter.setOnItemClickListener(object : TQuesListAdapter.OnItemClickListener {
            override fun onItemClicked(pos: Int, data: TQuesRecord.ListBean) {
                // arguments is the fragment's own Bundle, so keys written here stay in it for
                // later clicks; if it is null, every put is skipped.
                val arg = arguments
                arg?.putString("type", type)
                // A row with isAnonymity 0 opens the details screen by question id; any other
                // value opens TStuQuesActivity with the asker's name, user id, the class id and
                // that flag.
                if (data.isAnonymity == 0) {
                    arg?.putInt("hisId", data.id)
                    startActivity(TQuesDetailsActivity().javaClass, arg)
                } else {
                    arg?.putString("userName", data.initiatorUserName)
                    arg?.putInt("userId", data.initiatorUserId)
                    arg?.putInt("classId", classId)
                    arg?.putInt("isAnonymity", data.isAnonymity)
                    startActivity(TStuQuesActivity().javaClass, arg)
                }
            }
        })

        if (adapter.itemCount < 1) view!!.findViewById<TextView>(R.id.tvNoData).visibility = View.VISIBLE
        else view!!.findViewById<TextView>(R.id.tvNoData).visibility = View.GONE
    }

    /**
     * Stores the status and class, restarts at page 1, and loads now if the page is visible or
     * marks a load for the next visibility change.
     */
    fun setType(type: String, classId: Int) {
        this.type = type
        this.classId = classId
        pageNum = 1
        if (isVisibleToUser) getList()
        else needRefresh = true
    }

    /**
     * Consumes a pending load from setType as soon as the page becomes visible.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        this.isVisibleToUser = isVisibleToUser
        if (isVisibleToUser && needRefresh) {
            needRefresh = false
            getList()
        }
    }
}
