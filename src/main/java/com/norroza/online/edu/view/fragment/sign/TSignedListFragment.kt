/*
 * Shows a paged, filterable list of TSignRecord entries in a pull-to-refresh RecyclerView and
 * opens a detail or filter screen for a tapped entry. setTime stores class, course, sign type and
 * date filters, then either loads at once or, when hidden, sets needRefresh so setUserVisibleHint
 * loads later. getList first turns the yyyy-MM-dd dates into millisecond bounds through
 * setFilterTime and posts them with the other filters. On success it clears record0 for page 1,
 * appends the page and calls setAdapter. A loading indicator is shown for each request and
 * dismissed in both callbacks.
 */
package com.norroza.online.edu.view.fragment.sign

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.norroza.online.edu.R
import com.norroza.online.edu.api.Api
import com.norroza.online.edu.api.bean.response.sign.TSignRecord
import com.norroza.online.edu.common.adapter.sign.TSignListAdapter
import com.norroza.online.edu.http.BaseResp
import com.norroza.online.edu.http.NetCallBack
import com.norroza.online.edu.http.OkHttpUtil
import com.norroza.online.edu.utils.GsonUtil
import com.norroza.online.edu.view.UIFragment
import com.norroza.online.edu.view.activity.sign.TSignFilterListActivity
import com.norroza.online.edu.view.activity.sign.TSignRecordDetailActivity
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import org.json.JSONObject
import unnamed.DateUtils
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import com.scwang.smart.refresh.layout.api.RefreshLayout
import unnamed.ToastUtils

class TSignedListFragment : UIFragment() {
    private val TAG = this::class.java.name
    private var mainView: View? = null
    private var classIds = ""
    private var start = ""//开始时间
    private var end = ""//结束时间
    private var dateStart = ""
    private var dateEnd = ""
    private var offlineCourseId = ""//线下课程
    /**
     * 23 h + 59 min + 59 s + 999 ms = 82,800,000 + 3,540,000 + 59,000 + 999 = 86,399,999 ms.
     * Adding it to a parsed day start reaches that day's last millisecond.
     */
    private val oneDay = 23 * 3600 * 1000L + 59 * 60 * 1000 + 59 * 1000 + 999// 一天的毫秒数减一
    /**
     * These millisecond bounds are kept between calls; setFilterTime overwrites both only when
     * start is not empty.
     */
    private var startL = 0L
    private var endL = 0L
    private var signType = ""//签到状态
    private val pageSize = 10
    /**
     * The 1-based page index is shared by the listeners, getList and the callbacks.
     */
    private var pageNum = 1
    private val record0 = ArrayList<TSignRecord.ListBean>()
    private var adapter = TSignListAdapter(record0)
    private var isVisibleToUser = false //fragment滑动到可见的时候true 不可见的时候false
    private var needRefresh = false
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        mainView = inflater.inflate(R.layout.fragment_normal_recycler, container, false)
        init()

        return mainView
    }

    private fun init() {
        mainView!!.findViewById<RecyclerView>(R.id.rvWrongBook).layoutManager =
            LinearLayoutManager(mContext)
        mainView!!.findViewById<SmartRefreshLayout>(R.id.refresh).setOnRefreshLoadMoreListener(object :
            OnRefreshLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                // Advances before fetching; OnFailed steps back so the same page is asked for
                // again.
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
     * 设置过滤的时间
     */
    private fun setFilterTime() {
        // An empty start means no date filter, so start and end are sent as given.
        dateStart = start
        dateEnd = end
        if (start.isEmpty())
            return
        //        n天连续查询 start = start 00:00:00 end = end 23:59:59
        startL = DateUtils.parseDate(start, "yyyy-MM-dd")
        if (end.isEmpty()) endL = startL + oneDay else
            endL = DateUtils.parseDate(end, "yyyy-MM-dd") + oneDay
        // dateStart and dateEnd are set to millisecond strings; start and end keep the dates.
        // A parse result of 0 or less is sent as an empty string.
        dateStart = if (startL > 0) "$startL" else ""
        dateEnd = if (endL > 0) "$endL" else ""
    }

    private fun getList() {
        // Paired with dismissLoading in both callbacks.
        showLoading(TAG)
        // Must run before the body is built, because it sets dateStart and dateEnd.
        setFilterTime()
        val jsonBody = JSONObject()
        jsonBody.put("classId", classIds)
        jsonBody.put("dateEnd", dateEnd)
        jsonBody.put("dateStart", dateStart)
        jsonBody.put("offlineCourseId", offlineCourseId)
        jsonBody.put("signType", signType)
        jsonBody.put("pageSize", pageSize)
        jsonBody.put("pageNum", pageNum)
        // Only pageNum goes in the query string; pageSize travels in the body alone.
        OkHttpUtil.getInstance().requestPostJson(
            Api().POST_T_SIGN_RECORD_LIST + "?pageNum=$pageNum",
            TAG,
            object :
                NetCallBack {
                override fun OnSuccess(resp: BaseResp?) {
                    val record = GsonUtil.fromJson(
                        resp?.data,
                        TSignRecord().javaClass
                    ) as TSignRecord
                    // Page 1 replaces the rows after a refresh or a new filter; later pages
                    // append.
                    if (pageNum == 1)
                        record0.clear()
                    record0.addAll(record.list)
                    // Load-more stays enabled only while the response reports a further page.
                    mainView!!.findViewById<SmartRefreshLayout>(R.id.refresh)
                        .setEnableLoadMore(record.isHasNextPage)
                    setAdapter()
                    stopRefreshLoadMore()
                    dismissLoading()
                }

                override fun OnFailed(e: String?, code: Int) {
                    ToastUtils.showFormattedToast(e)
                    // Never drops below 1, so a failed first page leaves pageNum at 1.
                    if (pageNum > 1) pageNum--
                    stopRefreshLoadMore()
                    dismissLoading()
                }
            },
            getToken(),
            jsonBody.toString()
        )
    }

    private fun setAdapter() {
        // Only page 1 creates and attaches a new adapter. Later pages reuse the attached one and
        // just notify it, since it wraps the same record0 list.
        if (pageNum == 1) {
            adapter = TSignListAdapter(record0)
            mainView?.findViewById<RecyclerView>(R.id.rvWrongBook)?.adapter = adapter
        } else
            adapter.notifyDataSetChanged()
        // The listener is attached again on every call, including page loads that only notify.
        adapter.setOnItemClickListener(object : TSignListAdapter.ItemClickListener {
            override fun onItemClicked(pos: Int, data: TSignRecord.ListBean) {
                val bundle = Bundle()
                bundle.putString("result", Gson().toJson(data))
                // The screen opened depends on the current signType filter, not on the tapped
                // record: "2" opens TSignFilterListActivity, and any other value opens
                // TSignRecordDetailActivity.
                if (signType == "2") {
                    startActivity(TSignFilterListActivity().javaClass, bundle)
                } else
                    startActivity(TSignRecordDetailActivity().javaClass, bundle)
            }
        })
        // The empty-state label shows only when the adapter has no rows.
        if (adapter.itemCount < 1) {
            mainView?.findViewById<TextView>(R.id.tvNoData)?.visibility = View.VISIBLE
        } else
            mainView?.findViewById<TextView>(R.id.tvNoData)?.visibility = View.GONE
    }

    /**
     * Resets to page 1. start and end are parsed with the yyyy-MM-dd pattern on each load, and
     * type becomes signType.
     */
    fun setTime(
        start: String,
        end: String,
        classIds: String,//班级id
        offlineCourseId: String,//线下课程
        type: String
    ) {
        this.start = start
        this.end = end
        this.classIds = classIds
        this.offlineCourseId = offlineCourseId
        signType = type
        pageNum = 1
        if (isVisibleToUser) {
            getList()
        } else {
            needRefresh = true
        }
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        this.isVisibleToUser = isVisibleToUser
        //是否是可见状态 并且 需要更新
        if (isVisibleToUser && needRefresh) {
            // Cleared before loading, so a deferred load runs once per pending change.
            needRefresh = false
            getList()
        }

    }
}
