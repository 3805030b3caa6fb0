/*
 * Shows a paged list of sign records in rvList with pull-to-refresh and load-more. Both gestures
 * and the initial load go through getList, which reads the shared pageNum. OnSuccess merges the
 * returned page into record and calls setAdapter, while OnFailed undoes the page advance. pageNum
 * must be set before getList runs, since both callbacks read its value when the response arrives.
 */
package com.norroza.online.edu.view.activity

import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager

import com.norroza.online.edu.R
import com.norroza.online.edu.api.Api
import com.norroza.online.edu.api.bean.response.sign.ResTReSignList
import com.norroza.online.edu.common.adapter.sign.TReSignListAdapter
import com.norroza.online.edu.http.BaseResp
import com.norroza.online.edu.http.NetCallBack
import com.norroza.online.edu.http.OkHttpUtil
import com.norroza.online.edu.http.Param
import com.norroza.online.edu.utils.GsonUtil
import com.norroza.online.edu.view.UIActivity
import com.scwang.smart.refresh.layout.SmartRefreshLayout

import kotlinx.android.synthetic.main.activity_top1_recycler.*

import unnamed.ToastUtils
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener

class NormalListActivity : UIActivity() {
    private val TAG = javaClass.name

    private val pageSize = 10
    /**
     * This is the 1-based page index sent to the server; load-more raises it before requesting,
     * and OnFailed lowers it back.
     */
    private var pageNum = 1
    private val record = arrayListOf<ResTReSignList.ListBean>()

    private var adapter = TReSignListAdapter(record, this)
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_top1_recycler)
        init()
    }

    private fun init() {
        rvList.layoutManager = LinearLayoutManager(this)
        findViewById<SmartRefreshLayout>(R.id.refresh).setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                pageNum += 1
                getList()
            }

            override fun onRefresh(refreshLayout: RefreshLayout) {
                // Refresh returns to page 1, which makes OnSuccess replace record instead of
                // appending to it.
                pageNum = 1
                getList()
            }
        })
        getList()
    }

    /**
     * Ends both the refresh and the load-more animation, whichever is running, after each
     * response.
     */
    private fun stopRefreshLoadMore() {
        findViewById<SmartRefreshLayout>(R.id.refresh)?.finishRefresh()
        findViewById<SmartRefreshLayout>(R.id.refresh)?.finishLoadMore()
    }


    private fun getList() {
        val map = arrayListOf<Param>()
        map.add(Param("pageNum", pageNum))
        map.add(Param("pageSize", pageSize))
        OkHttpUtil.getInstance().requestAsyncGet(Api().POST_T_RESIGN_LIST, TAG, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                val data = GsonUtil.fromJson(resp?.getData(), ResTReSignList().javaClass) as ResTReSignList
                // Page 1 replaces the list and later pages append to it; for example, after pages
                // 1 and 2 with a pageSize of 10, record holds up to 20 items.
                if (pageNum == 1) record.clear()
                record.addAll(data.list)
                // Load-more is disabled when the server reports no further page.
                findViewById<SmartRefreshLayout>(R.id.refresh).setEnableLoadMore(data.isHasNextPage)
                setAdapter()
                stopRefreshLoadMore()
            }

            override fun OnFailed(e: String?, code: Int) {
                // Rolls back the advance from onLoadMore, so the next load-more asks for the same
                // page again; for example, a failed page 3 sets pageNum back to 2. Page 1 is never
                // lowered.
                if (pageNum > 1) pageNum -= 1
                ToastUtils.showFormattedToast(e)
                stopRefreshLoadMore()
            }
        }, getToken(), map)
    }

    private fun setAdapter() {
        // Page 1 gets a fresh adapter attached to rvList; later pages only notify the existing
        // adapter of the appended rows.
        if (pageNum == 1) {
            adapter = TReSignListAdapter(record, this)
            rvList.adapter = adapter
        } else {
            adapter.notifyDataSetChanged()
        }
        // The click listener is set again after each load, including on a newly created adapter.
        adapter.setOnItemClickListener(RecordItemClickListener())

        // tvNoData shows only when the adapter reports no items.
        if (adapter.itemCount < 1) {
            tvNoData.visibility = View.VISIBLE
        } else {
            tvNoData.visibility = View.GONE
        }
        rvList.adapter = adapter
    }
}
