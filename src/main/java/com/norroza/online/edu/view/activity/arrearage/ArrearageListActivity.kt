/*
 * Shows a paged list of reminder records for the class and student given in the extras, with
 * pull-to-refresh and load-more. pageNum is the shared cursor: refresh resets it to 1, load-more
 * increments it before getList, and a failed load-more steps it back. On success, page 1 replaces
 * the records and later pages append to them. Load-more is enabled only while the server reports a
 * next page. setAdapter creates a new adapter for page 1, otherwise notifies the existing one, and
 * toggles the empty-data text.
 */
package com.norroza.online.edu.view.activity.arrearage

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.norroza.online.edu.R
import com.norroza.online.edu.api.ArrearageApi
import com.norroza.online.edu.api.bean.response.OweRecord
import com.norroza.online.edu.common.OweRecordAdapter
import com.norroza.online.edu.http.BaseResp
import com.norroza.online.edu.http.NetCallBack
import com.norroza.online.edu.http.OkHttpUtil
import com.norroza.online.edu.http.Param
import com.norroza.online.edu.utils.GsonUtil
import com.norroza.online.edu.view.UIActivity
import kotlinx.android.synthetic.main.activity_top1_recycler.*
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import com.scwang.smart.refresh.layout.api.RefreshLayout
import unnamed.ToastUtils

class ArrearageListActivity : UIActivity() {
    private var classId: Int = 0
    private var studentId: Int = 0
    private val TAG = javaClass.name
    private var studentName: String = ""
    private val pageSize = 10
    private var pageNum = 1
    /**
     * Each adapter built here or in setAdapter wraps this same list, so the clear and addAll calls
     * in getList are what the list shows once it is notified.
     */
    private val record = ArrayList<OweRecord>()
    private var adapter = OweRecordAdapter(record)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_top1_recycler)
        // Without extras no first request is sent, so the list stays empty until the user pulls to
        // refresh.
        intent?.extras?.let {
            classId = it.getInt("classId", 0)
            studentId = it.getInt("userId", 0)
            studentName = it.getString("userName", "")
            getList()
        }
        init()
    }

    private fun init() {
        cvTitle.setTitleWithBack(getString(R.string.催缴记录), this)
        rvList.layoutManager = LinearLayoutManager(this)
        refresh.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                pageNum += 1
                getList()
            }

            override fun onRefresh(refreshLayout: RefreshLayout) {
                pageNum = 1
                getList()
            }

        })
    }

    private fun stopRefreshLoadMore() {
        if (refresh != null) {
            // Both finish calls run, so whichever of refresh or load-more is in progress gets
            // ended.
            refresh.finishRefresh()
            refresh.finishLoadMore()
        }
    }

    private fun getList() {
        // Query for one page; for example, the third load asks for pageNum 3 with pageSize 10.
        val list = ArrayList<Param>()
        list.add(Param("pageNum", pageNum))
        list.add(Param("pageSize", pageSize))
        list.add(Param("classId", classId))
        list.add(Param("studentId", studentId))
        OkHttpUtil.getInstance()
            .requestAsyncGet(ArrearageApi().GET_ARREARAGE_RECORD, TAG, object : NetCallBack {
                override fun OnSuccess(resp: BaseResp?) {
                    val res = GsonUtil.parseResList(resp?.data, OweRecord().javaClass)
                    // A first page replaces the old records, so a refresh never shows duplicates.
                    if (pageNum == 1) {
                        record.clear()
                    }
                    record.addAll(res.list)
                    // When the server says there is no next page, load-more is turned off until a
                    // later response turns it back on.
                    refresh.setEnableLoadMore(res.isHasNextPage)
                    setAdapter()
                    stopRefreshLoadMore()
                }

                override fun OnFailed(e: String?, code: Int) {
                    ToastUtils.showFormattedToast(e)
                    // If page 3 fails, pageNum drops back to 2, so the next load-more asks for
                    // page 3 again; a failed page 1 keeps pageNum at 1.
                    if (pageNum > 1) {
                        pageNum -= 1
                    }
                    stopRefreshLoadMore()
                }
            }, getToken(), list)
    }

    private fun setAdapter() {
        if (pageNum == 1) {
            // A new adapter is made on page 1 because the list was cleared; later pages only need
            // a notify on the existing one.
            adapter = OweRecordAdapter(record)
            rvList.adapter = adapter
        } else {
            adapter.notifyDataSetChanged()
        }
        // The listener is set again on each call because page 1 replaces the adapter instance.
        adapter.setOnItemClickListener(RecordClickListener())
        // The item count is checked after the update, so an empty first page shows the no-data
        // text.
        if (adapter.itemCount < 1) {
            tvNoData.visibility = View.VISIBLE
        } else {
            tvNoData.visibility = View.GONE
        }
    }

}
