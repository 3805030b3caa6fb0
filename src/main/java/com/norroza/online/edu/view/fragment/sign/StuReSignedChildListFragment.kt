/*
 * Shows a paged list of student re-sign records fetched by POST, and a tap on a record opens the
 * approval screen for it. Pull-to-refresh sets page0 to 1 and load-more increments it; getList
 * then posts the page and filters. On success it clears record0 only for page 1 before appending,
 * and setAdapter rebinds the list. setTime stores the new status and sets needRefresh, so the
 * fetch runs the next time setUserVisibleHint reports the page visible.
 */
package com.norroza.online.edu.view.fragment.sign

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.gson.Gson
import com.norroza.online.edu.R
import com.norroza.online.edu.api.Api
import com.norroza.online.edu.api.bean.response.sign.ResTReSignList
import com.norroza.online.edu.common.adapter.sign.StuReSignListAdapter
import com.norroza.online.edu.http.BaseResp
import com.norroza.online.edu.http.NetCallBack
import com.norroza.online.edu.http.OkHttpUtil
import com.norroza.online.edu.utils.GsonUtil
import com.norroza.online.edu.view.UIFragment
import com.norroza.online.edu.view.activity.sign.TApproveReSignActivity
import kotlinx.android.synthetic.main.fragment_normal_recycler.view.*
import org.json.JSONObject
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import com.scwang.smart.refresh.layout.api.RefreshLayout
import unnamed.ToastUtils

class StuReSignedChildListFragment : UIFragment() {

    private var mainView: View? = null
    /**
     * Set by setTime and consumed once by setUserVisibleHint, so a filter change made while the
     * page is hidden triggers exactly one fetch when it is shown.
     */
    private var needRefresh: Boolean = false
    private val TAG = this.javaClass.name
    private var start = ""
    private var end = ""
    private val pageSize = 10
    /**
     * One-based page sent as pageNum; when it is 1, the next successful response replaces record0
     * instead of extending it.
     */
    private var page0 = 1
    /**
     * Backing list shared with every adapter built in setAdapter, so appending here changes what
     * the current adapter shows.
     */
    private val record0 = ArrayList<ResTReSignList.ListBean>()
    /**
     * Sent as checkStatus and replaced by the status passed to setTime.
     */
    private var checkStatus = "1"
    private var classesId = ""
    private var adapter: StuReSignListAdapter = StuReSignListAdapter(record0, mContext)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        mainView = inflater.inflate(R.layout.fragment_normal_recycler, container, false)
        init()
        return mainView
    }

    private fun init() {
        mainView!!.rvWrongBook.layoutManager = LinearLayoutManager(mContext)
        mainView!!.refresh.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                // Incremented before the request so getList asks for the next page; OnFailed steps
                // it back.
                page0++
                getList()
            }

            override fun onRefresh(refreshLayout: RefreshLayout) {
                // Resetting to 1 makes the success handler clear record0, so the new first page
                // replaces all earlier pages.
                page0 = 1
                getList()
            }
        })

    }

    /**
     * One helper ends whichever gesture started the request, so both the refresh and the load-more
     * indicators are finished.
     */
    private fun stopRefreshLoadMore() {
        mainView!!.refresh?.finishRefresh()
        mainView!!.refresh?.finishLoadMore()
    }

    private fun getList() {
        val json = JSONObject()
        json.put("pageNum", page0)
        json.put("pageSize", pageSize)
        json.put("checkStatus", checkStatus)
        json.put("classesId", classesId)
        json.put("searchContent", "")
        OkHttpUtil.getInstance().requestPostJson(Api().POST_STU_RESIGN_LIST, TAG, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                val list = GsonUtil.fromJson(resp?.data, ResTReSignList().javaClass) as ResTReSignList
                if (page0 == 1) {
                    record0.clear()
                }
                // With a pageSize of 10, page 3 after full pages 1 and 2 grows record0 from 20 to
                // 30 items.
                record0.addAll(list.list)
                // Load-more stays enabled only while the response reports another page, so the
                // footer stops requesting after the last page.
                mainView!!.refresh.setEnableLoadMore(list.isHasNextPage)
                setAdapter()
                stopRefreshLoadMore()
            }

            override fun OnFailed(e: String?, code: Int) {
                ToastUtils.showFormattedToast(e)
                // Undoes the increment from onLoadMore so a retry asks for the same page again;
                // for example, a failed page 3 leaves page0 at 2. Page 1 is never lowered.
                if (page0 > 1) page0--
                stopRefreshLoadMore()
            }
        }, getToken(), json.toString())
    }

    /**
     * Page 1 builds a new adapter over record0, while later pages only notify the existing one,
     * because record0 was appended in place. The click listener is reattached on every call, which
     * covers a newly built adapter.
     */
    private fun setAdapter() {
        if (page0 == 1) {
            adapter = StuReSignListAdapter(record0, mContext)
        } else {
            adapter.notifyDataSetChanged()
        }
        adapter.setOnItemClickListener(object : StuReSignListAdapter.OnItemClickListener{
            override fun onItemClicked(pos: Int, data: ResTReSignList.ListBean) {
                val bundle = Bundle()
                // The tapped record reaches the approval screen as a JSON string under the key
                // "record".
                bundle.putString("record", Gson().toJson(data))
                startActivity(TApproveReSignActivity().javaClass, bundle)
            }

        })
        // The empty-state text appears when no items remain, for example after a page-1 response
        // with an empty list.
        if (adapter.itemCount < 1) {
            mainView!!.tvNoData.visibility = View.VISIBLE
        } else {
            mainView!!.tvNoData.visibility = View.GONE
        }
        mainView!!.rvWrongBook.adapter = adapter
    }

    fun setTime(start: String, end: String, status: String) {
        this.start = start
        this.end = end
        this.checkStatus = status
        // No request is made here; the fetch waits until the page is shown.
        needRefresh = true
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isVisibleToUser) {
            if (needRefresh) {
                needRefresh = false
                getList()
            }
        }
    }

}
