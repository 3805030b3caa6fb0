/*
 * Shows the current user's own questions as a paged pull-to-refresh list, filtered by a pattern
 * string. Pulling to refresh resets pageNum to 1, and loading more increments it. Both then call
 * getList, whose success handler clears or extends the shared record list and passes it to
 * setAdapter. setType and setUserVisibleHint share isVisibleToUser and needRefresh, so a type
 * change made while the page is hidden waits until it becomes visible. Tapping a row opens the
 * details screen for a result, and an OK result reloads from page 1.
 */
package com.norroza.online.edu.view.fragment.ques_manage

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
import com.norroza.online.edu.api.bean.response.ques_manage.QuesHistory
import com.norroza.online.edu.common.adapter.ques_manage.StuQuesListAdapter
import com.norroza.online.edu.http.BaseResp
import com.norroza.online.edu.http.NetCallBack
import com.norroza.online.edu.http.OkHttpUtil
import com.norroza.online.edu.http.Param
import com.norroza.online.edu.utils.GsonUtil
import com.norroza.online.edu.view.UIFragment
import com.norroza.online.edu.view.activity.ques_manage.QuesDetailsActivity
import com.scwang.smart.refresh.layout.SmartRefreshLayout

import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import com.scwang.smart.refresh.layout.api.RefreshLayout
import unnamed.ToastUtils

/**
 * 学生的提问记录
 */
class QuesRecordFragment : UIFragment() {
    /**
     * Last value given to setUserVisibleHint; setType reads it to choose between loading at once
     * and deferring.
     */
    private var isVisibleToUser: Boolean = false
    private var mainView: View? = null
    /**
     * Set by setType while the page is hidden; the next setUserVisibleHint(true) clears it and
     * loads.
     */
    private var needRefresh: Boolean = false

    private val TAG = this::class.java.name

    /**
     * Sent as the "pattern" query value; only setType changes it.
     */
    private var type = "1"

    private val pageSize = 10
    /**
     * One-based page index shared by the refresh callbacks, the success and failure handlers and
     * setAdapter; page 1 means rebuild, any higher page means append.
     */
    private var pageNum = 1
    private var userId: Long? = user!!.id

    /**
     * Backing list handed to every adapter built here, so rows added to it appear after a notify
     * or a rebind.
     */
    private val record = ArrayList<QuesHistory.ListBean>()

    /**
     * Request code that onActivityResult matches to reload after the details screen closes.
     */
    private val REQ_BACK = 0x123
    private var adapter: StuQuesListAdapter = StuQuesListAdapter(record, mContext)


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        mainView = inflater.inflate(R.layout.fragment_normal_recycler, container, false)

        init()
        return mainView
    }

    private fun init() {
        val mRecyclerView: RecyclerView = mainView!!.findViewById(R.id.rvWrongBook)
        mRecyclerView.layoutManager = LinearLayoutManager(mContext)

        mainView!!.findViewById<SmartRefreshLayout>(R.id.refresh).setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                // The page number is advanced before the request; OnFailed steps it back if the
                // request fails.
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
        mainView!!.findViewById<SmartRefreshLayout>(R.id.refresh)?.finishRefresh()
        mainView!!.findViewById<SmartRefreshLayout>(R.id.refresh)?.finishLoadMore()
    }

    private fun getList() {
        val params = ArrayList<Param>()
        params.add(Param("pageNum", pageNum))
        params.add(Param("pageSize", pageSize))
        params.add(Param("initiatorUserId", userId))
        params.add(Param("pattern", type))

        OkHttpUtil.getInstance().requestAsyncGet(Api().STU_GET_QUES_LIST, TAG, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                var quesRecord = GsonUtil.fromJson(resp?.data, QuesHistory().javaClass) as QuesHistory
                // Page 1 drops earlier rows so a refresh or type change does not keep stale
                // entries.
                if (pageNum == 1) record.clear()
                record.addAll(quesRecord.list)
                // Load-more stays enabled only while fewer rows are held than the server total;
                // with a total of 25, it stays on at 20 rows and turns off once the third page
                // brings the count to 25.
                mainView!!.findViewById<SmartRefreshLayout>(R.id.refresh).setEnableLoadMore(!(quesRecord.total <= record.size))
                setAdapter()
                stopRefreshLoadMore()
            }

            override fun OnFailed(e: String?, code: Int) {
                ToastUtils.showFormattedToast(e)
                // Undoes the onLoadMore increment so the next attempt asks for the same page; page
                // 1 is never decremented.
                if (pageNum > 1) pageNum--
                stopRefreshLoadMore()
            }
        }, getToken(), params)
    }

    /**
     * Page 1 binds a fresh adapter to the RecyclerView, while later pages only notify the existing
     * one because record was extended in place. The click listener is attached again on every
     * call, and the no-data text follows the adapter's item count.
     */
    private fun setAdapter() {
        if (pageNum == 1) {
            adapter = StuQuesListAdapter(record, mContext)
            view!!.findViewById<RecyclerView>(R.id.rvWrongBook)?.adapter = adapter
        } else {
            adapter.notifyDataSetChanged()
        }

        adapter.setOnItemClickListener(object : StuQuesListAdapter.QuesListClickListener {
            override fun onItemClicked(pos: Int, data: QuesHistory.ListBean) {
                val arg = Bundle()
                // The tapped question's id goes to the details screen under "hisId".
                arg.putInt("hisId", data.id)
                startActivityForResult(QuesDetailsActivity().javaClass, arg, REQ_BACK)
            }
        })

        if (adapter.itemCount < 1) view!!.findViewById<TextView>(R.id.tvNoData)?.visibility = View.VISIBLE
        else view!!.findViewById<TextView>(R.id.tvNoData)?.visibility = View.GONE
    }

    /**
     * Changing the type restarts at page 1 and loads now if the page is visible; otherwise the
     * load waits for the next visibility change.
     */
    fun setType(type: String) {
        this.type = type
        pageNum = 1
        if (isVisibleToUser) getList()
        else needRefresh = true
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        this.isVisibleToUser = isVisibleToUser
        if (isVisibleToUser && needRefresh) {
            needRefresh = false
            getList()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only an OK result from the details screen reloads, starting again from page 1.
        if (resultCode != Activity.RESULT_OK) return
        if (requestCode == REQ_BACK) { //从详情返回刷新界面
            pageNum = 1
            getList()
        }
    }
}
