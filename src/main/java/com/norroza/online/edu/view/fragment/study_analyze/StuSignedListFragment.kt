/*
 * Shows a paged list of student sign-in records fetched by POST for one user, with pull-to-refresh
 * and load-more driving the page number. A host passes filters through setTime, and if the
 * fragment is hidden the fetch waits in needRefresh until setUserVisibleHint reports it visible.
 * Before a filtered fetch, setFilterTime turns the date strings into numeric strings, and getList
 * then sends them with the page fields. On success, setAdapter either rebuilds the adapter for
 * page 1 or notifies it for later pages. The records list is shared with the adapter: page 1
 * replaces its contents and later pages append to it.
 */
package com.norroza.online.edu.view.fragment.study_analyze

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.norroza.online.edu.R
import com.norroza.online.edu.api.Api
import com.norroza.online.edu.api.bean.response.study_analyze.ResStuSignInfo
import com.norroza.online.edu.common.adapter.study_analyze.StuSignedListAdapter
import com.norroza.online.edu.http.BaseResp
import com.norroza.online.edu.http.NetCallBack
import com.norroza.online.edu.http.OkHttpUtil
import com.norroza.online.edu.utils.GsonUtil
import com.norroza.online.edu.view.UIFragment
import com.scwang.smart.refresh.layout.SmartRefreshLayout

import org.json.JSONObject

import unnamed.DateUtils
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import com.scwang.smart.refresh.layout.api.RefreshLayout
import unnamed.ToastUtils

class StuSignedListFragment : UIFragment() {
    private val TAG = this.javaClass.name
    // offset from the start of a day to its last millisecond
    private val oneDay = 86399999L
    private var pageSize = 10
    /**
     * Counts from 1. onLoadMore raises it before the request and OnFailed lowers it again, so a
     * failed page can be asked for again.
     */
    private var pageNum = 1
    private var classIds = ""
    /**
     * -1 means no id came from the arguments or from setTime, and it is formatted into the request
     * path as it stands.
     */
    private var userId = -1
    private var start: String = ""
    private var startL: Long = 0
    private var end: String = ""
    private var endL: Long = 0
    private var offlineCourseId = ""
    private var signType = ""
    private var mainView: View? = null
    private var isVisibleToUser = false
    private var needRefresh = false
    private val records = ArrayList<ResStuSignInfo.ListBean>()
    private var adapter = StuSignedListAdapter(records)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        mainView = inflater.inflate(R.layout.fragment_normal_recycler, container, false)
        // init runs only when arguments are present, so without them the list gets no layout
        // manager and the refresh layout gets no listener.
        arguments?.let {
            userId = it.getInt("userId", -1)
            init()
        }
        return mainView
    }

    private fun init() {
        mainView!!.findViewById<RecyclerView>(R.id.rvWrongBook).layoutManager = LinearLayoutManager(mContext)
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
    }

    private fun stopRefreshLoadMore() {
        mainView!!.findViewById<SmartRefreshLayout>(R.id.refresh)?.finishRefresh()
        mainView!!.findViewById<SmartRefreshLayout>(R.id.refresh)?.finishLoadMore()
    }

    /**
     * Returns early on an empty start, leaving start and end as given. Otherwise it parses both as
     * yyyy-MM-dd, moves the end to the last millisecond of its day, and overwrites the string
     * fields with those numbers, or with empty strings when a result is zero or less.
     */
    private fun setFilterTime() {
        if (start.isNullOrEmpty()) return
        startL = DateUtils.parseDate(start, "yyyy-MM-dd")
        endL = if (end.isNullOrEmpty()) {
            // With no end date the range covers only the start day: a start of S ms gives an end
            // of S + 86399999, one millisecond short of the next day.
            startL + oneDay
        } else DateUtils.parseDate(end, "yyyy-MM-dd") + oneDay
        start = if (startL > 0) startL.toString() else ""
        end = if (endL > 0) endL.toString() else ""
    }

    private fun getList() {
        val jsonData = JSONObject()
        jsonData.put("classId", classIds)
        jsonData.put("dateEnd", end)
        jsonData.put("dateStart", start)
        jsonData.put("offlineCourseId", offlineCourseId)
        jsonData.put("signType", signType)
        jsonData.put("pageSize", pageSize)
        jsonData.put("pageNum", pageNum)

        // userId fills the placeholder in the endpoint format, and the body carries the filters
        // and page fields as JSON.
        OkHttpUtil.getInstance().requestPostJson(String.format(Api().GET_CLASS_SIGN_USER, userId), TAG, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                val data = GsonUtil.fromJson(resp?.data, ResStuSignInfo().javaClass) as ResStuSignInfo
                // A first page replaces the previous results, and any later page is appended.
                if (pageNum == 1) records.clear()
                records.addAll(data.list)
                // Load-more stays enabled only while the response reports another page.
                mainView!!.findViewById<SmartRefreshLayout>(R.id.refresh).setEnableLoadMore(data.isHasNextPage)
                setAdapter()
                stopRefreshLoadMore()
                dismissLoading()
            }

            override fun OnFailed(e: String?, code: Int) {
                ToastUtils.showToast(e)
                // Undoes the increment from onLoadMore so the next load asks for the same page
                // again; page 1 is never lowered.
                if (pageNum > 1) pageNum--
                stopRefreshLoadMore()
                dismissLoading()
            }

        }, getToken(), jsonData.toString())
    }

    private fun setAdapter() {
        // Page 1 gets a fresh adapter over the same records list, while later pages only notify
        // the existing one, which already sees the appended items.
        if (pageNum == 1) adapter = StuSignedListAdapter(records) else adapter.notifyDataSetChanged()
        adapter.setOnItemClickListener(object : StuSignedListAdapter.SignedItemClickListener {
            override fun onItemClicked(pos: Int, data: ResStuSignInfo.ListBean) {
            }
        })
        // Shows the empty-state text when the adapter has no items and hides it otherwise.
        if (adapter.itemCount < 1) mainView!!.findViewById<TextView>(R.id.tvNoData).visibility = View.VISIBLE else mainView!!.findViewById<TextView>(R.id.tvNoData).visibility = View.GONE
        mainView!!.findViewById<RecyclerView>(R.id.rvWrongBook).adapter = adapter
    }

    fun setTime(start: String, end: String, classIds: String, userId: Int, type: String) {
        this.start = start
        this.end = end
        this.classIds = classIds
        this.userId = userId
        signType = type
        // Fetches now when visible; otherwise it remembers to fetch on the next visibility change.
        if (isVisibleToUser) {
            setFilterTime()
            pageNum = 1
            getList()
        } else needRefresh = true
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        this.isVisibleToUser = isVisibleToUser
        if (isVisibleToUser) {
            // The flag is cleared first so one deferred setTime triggers a single fetch.
            if (needRefresh) {
                needRefresh = false
                setFilterTime()
                pageNum = 1
                getList()
            }
        }
    }
}
