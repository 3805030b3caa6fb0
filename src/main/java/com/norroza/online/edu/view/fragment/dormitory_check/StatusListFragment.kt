/*
 * Shows a paged list of dormitory check records from the check-list endpoint. Two tabs switch
 * progress between 0 and 1, the keyword and feedback status come from the arguments, and filters
 * arrive through setFilter or a filter screen's result. Tab changes, pull-to-refresh, load-more
 * and host calls all set pageNum and call getList(need), where need chooses whether a loading
 * indicator is shown. The success callback replaces or extends the shared record list and rebuilds
 * or notifies the adapter. Host updates made while the fragment is hidden are held until
 * setUserVisibleHint reports it visible, and tapping an item opens the details screen with role 1.
 */
package com.norroza.online.edu.view.fragment.dormitory_check

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.norroza.online.edu.R
import com.norroza.online.edu.api.CheckDormitoryApi
import com.norroza.online.edu.api.bean.response.check_dormitory.CheckDormitoryRecord
import com.norroza.online.edu.common.adapter.dormitory_check.CheckDormitoryRecordAdapter
import com.norroza.online.edu.http.BaseResp
import com.norroza.online.edu.http.NetCallBack
import com.norroza.online.edu.http.OkHttpUtil
import com.norroza.online.edu.http.Param
import com.norroza.online.edu.utils.GsonUtil
import com.norroza.online.edu.view.UIFragment
import com.norroza.online.edu.view.activity.dormitory_check.CheckDetailsActivity
import com.scwang.smart.refresh.layout.SmartRefreshLayout

import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import com.scwang.smart.refresh.layout.api.RefreshLayout
import unnamed.ToastUtils

class StatusListFragment : UIFragment() {
    private val TAG = this::class.java.name
    private val pageSize = 10
    private var pageNum = 1
    private val record = arrayListOf<CheckDormitoryRecord>()
    private var universityId: Int = -1
    private var keyword = ""
    private var accessControlTypeIds = ""           //筛选
    private var startTime = 0L
    private var endTime = 0L
    private var progress = 0
    /**
     * Taken from the "feedStatus" argument and sent with every request; no other code here changes
     * it.
     */
    private var feedbackStatus = 0
    private var isVisibleToUser = false
    private var needRefresh = false
    private var adapter: CheckDormitoryRecordAdapter = CheckDormitoryRecordAdapter(record, mContext)
    /**
     * Request code that onActivityResult checks; only results with it and RESULT_OK apply filters.
     */
    private val REQ_FILTER = 0x0102

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_tab2_list, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        arguments?.run {
            // The keyword starts from the "name" argument, empty if absent, and later host calls
            // to setType replace it.
            keyword = getString("name", "")
            feedbackStatus = getInt("feedStatus",0)
        }
        init()
    }

    private fun init() {
        requireView().findViewById<RecyclerView>(R.id.rvList).run {
            layoutManager = LinearLayoutManager(mContext)
        }

        // The tab labels come from string resources instead of the layout.
        requireView().findViewById<RadioButton>(R.id.rd1).text = getString(R.string.责任人处理中)
        requireView().findViewById<RadioButton>(R.id.rd2).text = getString(R.string.责任人已处理)
        // 切换选项卡时按所选进度从第一页重新加载
        requireView().findViewById<RadioGroup>(R.id.rgTab).setOnCheckedChangeListener { _, checkedId ->
            progress = if(checkedId == R.id.rd1) 0 else 1
            pageNum = 1
            // Checked id rd1 maps to progress 0 and any other id to 1. The list is not cleared; it
            // is replaced on success because pageNum is 1, and true shows a loading indicator
            // during the switch.
            getList(true)
        }

        requireView().findViewById<SmartRefreshLayout>(R.id.refresh).setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                // Advanced before the request; OnFailed steps it back if the load fails.
                pageNum++
                getList(false)
            }

            override fun onRefresh(refreshLayout: RefreshLayout) {
                pageNum = 1
                // Emptied at once so stale rows are gone while the refreshed page loads.
                record.clear()
                adapter.notifyDataSetChanged()
                getList(true)
            }
        })

        // The first load runs without the loading indicator.
        getList(false)
    }


    private fun stopRefreshLoadMore() {
        requireView().findViewById<SmartRefreshLayout>(R.id.refresh)?.finishRefresh()
        requireView().findViewById<SmartRefreshLayout>(R.id.refresh)?.finishLoadMore()
    }

    /**
     * need only decides whether showLoading runs. Both callbacks call dismissLoading, so it is
     * always paired.
     */
    private fun getList(need: Boolean){
        if(need)showLoading(TAG)
        val params = mutableListOf<Param>()
        params.add(Param("pageNum", pageNum))
        params.add(Param("pageSize", pageSize))
        params.add(Param("keyword", keyword))
        params.add(Param("progress", progress))
        params.add(Param("feedbackStatus", feedbackStatus))
        params.add(Param("accessControlTypeIds", accessControlTypeIds))
        if (startTime > 0) params.add(Param("start", startTime))
        if (endTime > 0) params.add(Param("end", endTime))
        // No university is sent until the host sets one: the id stays -1, or 0 from a bundle
        // without "universityId" (the keyword search).
        if (universityId > 0) params.add(Param("universityId", universityId))
        OkHttpUtil.getInstance().requestAsyncGet(CheckDormitoryApi.GET_CHECK_LIST, TAG,
            object : NetCallBack {
                override fun OnSuccess(resp: BaseResp?) {
                    dismissLoading()
                    val data = GsonUtil.parseResList(resp?.data, CheckDormitoryRecord::class.java)
                    if (pageNum == 1) record.clear()
                    record.addAll(data.list)
                    // Load-more stays enabled while the held rows are fewer than the total: with a
                    // total of 15, page 2 brings the size to 15 and switches it off.
                    requireView().findViewById<SmartRefreshLayout>(R.id.refresh)?.setEnableLoadMore(record.size < data.total)
                    setAdapter()
                    stopRefreshLoadMore()
                }

                override fun OnFailed(e: String?, code: Int) {
                    dismissLoading()
                    // A failed load-more returns pageNum to the last page that loaded, so a retry
                    // asks for the same page again.
                    if (pageNum > 1) pageNum--
                    ToastUtils.showFormattedToast(e)
                    stopRefreshLoadMore()
                }
            }, getToken(), params)
    }

    /**
     * Page 1 attaches a new adapter over the shared list; later pages only notify it. The listener
     * is set again each time, and the empty label follows itemCount.
     */
    private fun setAdapter() {
        if (pageNum == 1) {
            adapter = CheckDormitoryRecordAdapter(record, mContext)
            requireView().findViewById<RecyclerView>(R.id.rvList).adapter = adapter
        } else {
            adapter.notifyDataSetChanged()
        }
        adapter.setOnItemClickListener(object : CheckDormitoryRecordAdapter.CheckDormitoryItemClickListener {
            override fun onItemClicked(pos: Int, data: CheckDormitoryRecord) {
                val args = Bundle()
                args.putLong("dataId", data.id)
                // Items opened from this list pass role 1 to the details screen.
                args.putInt("role", 1)
                startActivity(CheckDetailsActivity::class.java, args)
            }
        })
        if (adapter.itemCount < 1)
            requireView().findViewById<TextView>(R.id.tvNoData).visibility = View.VISIBLE
        else
            requireView().findViewById<TextView>(R.id.tvNoData).visibility = View.GONE
    }

    /**
     * The keyword is always replaced, and becomes empty without "name". A missing "universityId"
     * reads as 0. A reload or deferral follows every call, not only when the university changes.
     */
    fun setType(b: Bundle) {
        keyword = b.getString("name", "")
        if (universityId != b.getInt("universityId")) {
            universityId = b.getInt("universityId")
        }
        if (isVisibleToUser) {
            pageNum = 1
            getList(false)
        } else needRefresh = true
    }

    /**
     * A null bundle changes nothing and starts no load. A missing "start" or "end" reads as 0,
     * which leaves that bound out of the query.
     */
    fun setFilter(b: Bundle?) {
        b?.run {
            accessControlTypeIds = getString("ids", "")
            startTime = getLong("start")
            endTime = getLong("end")
            if (isVisibleToUser) {
                pageNum = 1
                getList(false)
            } else needRefresh = true
        }
    }

    /**
     * Filters from the result are applied and reloaded with the loading indicator whether or not
     * the fragment is visible; a result without extras is ignored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK && requestCode == REQ_FILTER) {
            data?.extras?.run {
                pageNum = 1
                accessControlTypeIds = getString("ids", "")
                startTime = getLong("start")
                endTime = getLong("end")
                getList(true)
            }
        }
    }

    /**
     * A pending reload restarts at page 1 when the fragment becomes visible, and the flag is
     * cleared so it runs once.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        this.isVisibleToUser = isVisibleToUser
        if (isVisibleToUser && needRefresh) {
            needRefresh = false
            pageNum = 1
            getList(false)
        }
    }

}
