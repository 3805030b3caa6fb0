/*
 * Shows a paged list of dormitory check records from the checked-list endpoint, filtered by a
 * search keyword, a progress value from the fragment arguments, access-control type ids, a time
 * range and a university. Pull-to-refresh, load-more and search typing each set pageNum and call
 * getList, which builds the query from the shared fields and sends an async GET. Its success
 * callback replaces or extends the shared record list, and setAdapter then rebuilds or notifies
 * the list. A request counter drops responses from requests that a newer one has superseded. When
 * setType or setFiler runs while the fragment is hidden, the reload is deferred until
 * setUserVisibleHint reports it visible.
 */
package com.norroza.online.edu.view.fragment.dormitory_check

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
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
import com.norroza.online.edu.widget.ClearEditText
import com.scwang.smart.refresh.layout.SmartRefreshLayout

import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import com.scwang.smart.refresh.layout.api.RefreshLayout
import unnamed.ToastUtils

class DormitoryManageFragment : UIFragment() {
    private val TAG = this::class.java.name
    private val pageSize = 10
    private var pageNum = 1
    /**
     * One list instance is handed to every adapter, so clearing or adding here changes what the
     * adapter shows once it is notified.
     */
    private val record = arrayListOf<CheckDormitoryRecord>()
    private var universityId: Int = -1
    private var keyword = ""
    private var accessControlTypeIds = ""           //筛选
    private var startTime = 0L
    private var endTime = 0L
    /**
     * Read once from the "progress" argument (default 0) and sent unchanged with every request.
     */
    private var progress = 0
    private var isVisibleToUser = false
    private var needRefresh = false
    /**
     * Incremented on each request; only the response whose captured value still equals it is
     * applied.
     */
    private var requestSeq = 0
    private var adapter: CheckDormitoryRecordAdapter = CheckDormitoryRecordAdapter(record, mContext)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_search_top_list, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        arguments?.run {
            progress = getInt("progress", 0)
        }
        init()
    }

    private fun init() {
        requireView().findViewById<ClearEditText>(R.id.edtSearch)
            .setHint("请输入宿舍名称")
        requireView().findViewById<RecyclerView>(R.id.rvList).run {
            layoutManager = LinearLayoutManager(mContext)
        }
        requireView().findViewById<SmartRefreshLayout>(R.id.refresh).setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                // The page is advanced before the request, and a failed request steps it back in
                // OnFailed.
                pageNum++
                getList()
            }

            override fun onRefresh(refreshLayout: RefreshLayout) {
                pageNum = 1
                // Clearing and notifying before the request empties the list at once instead of
                // showing old rows while loading.
                record.clear()
                adapter.notifyDataSetChanged()
                getList()
            }
        })
        // Each text change restarts at page 1 without clearing; the success handler replaces the
        // list because pageNum is 1.
        requireView().findViewById<ClearEditText>(R.id.edtSearch).afterTextChanged {
            pageNum = 1
            keyword = it
            getList()
        }       //关键字

        getList()
    }


    /**
     * Both finish calls run whichever gesture started the load, so any running spinner ends.
     */
    private fun stopRefreshLoadMore() {
        requireView().findViewById<SmartRefreshLayout>(R.id.refresh)?.finishRefresh()
        requireView().findViewById<SmartRefreshLayout>(R.id.refresh)?.finishLoadMore()
    }

    private fun getList() {
        val params = mutableListOf<Param>()
        params.add(Param("pageNum", pageNum))
        params.add(Param("pageSize", pageSize))
        params.add(Param("progress", progress))
        params.add(Param("keyword", keyword))
        params.add(Param("accessControlTypeIds", accessControlTypeIds))
        if (startTime > 0) params.add(Param("start", startTime))
        if (endTime > 0) params.add(Param("end", endTime))
        // Until the host sets a university (universityId -1), none is sent.
        if (universityId > 0) params.add(Param("universityId", universityId))
        val seq = ++requestSeq
        OkHttpUtil.getInstance().requestAsyncGet(
            CheckDormitoryApi.GET_CHECKED_LIST,
            TAG,
            object : NetCallBack {

                override fun OnSuccess(resp: BaseResp?) {
                    // Example: typing "a" then "ab" sends seq 1 and 2; if response 1 arrives last,
                    // 1 != 2 and it is ignored.
                    if (seq != requestSeq) return
                    val data = GsonUtil.parseResList(resp?.data, CheckDormitoryRecord::class.java)
                    if (pageNum == 1) record.clear()
                    record.addAll(data.list)
                    // Load-more stays on while fewer rows are held than the server total: with a
                    // total of 23, it switches off once page 3 brings the size to 23.
                    requireView().findViewById<SmartRefreshLayout>(R.id.refresh)?.setEnableLoadMore(record.size < data.total)
                    setAdapter()
                    stopRefreshLoadMore()
                }

                override fun OnFailed(e: String?, code: Int) {
                    ToastUtils.showFormattedToast(e)
                    // Only the latest request rolls the page back, so a failed load of page 2
                    // returns pageNum to 1 and the next load-more asks for page 2 again.
                    if (seq == requestSeq && pageNum > 1) pageNum--
                    stopRefreshLoadMore()
                }
            }, getToken(), params)
    }


    /**
     * On page 1 a fresh adapter is attached; on later pages the current one is only notified. The
     * click listener is set again each time, and the empty label follows itemCount.
     */
    private fun setAdapter() {
        if (pageNum == 1) {
            adapter = CheckDormitoryRecordAdapter(record, mContext)
            requireView().findViewById<RecyclerView>(R.id.rvList).adapter = adapter
        } else adapter.notifyDataSetChanged()
        adapter.setOnItemClickListener(object : CheckDormitoryRecordAdapter.CheckDormitoryItemClickListener {
            override fun onItemClicked(pos: Int, data: CheckDormitoryRecord) {
                val args = Bundle()
                args.putLong("dataId", data.id)
                // The details screen is opened with role 2 from this list.
                args.putInt("role", 2)
                startActivity(CheckDetailsActivity::class.java, args)
            }
        })
        if (adapter.itemCount < 1)
            requireView().findViewById<TextView>(R.id.tvNoData).visibility = View.VISIBLE
        else
            requireView().findViewById<TextView>(R.id.tvNoData).visibility = View.GONE
    }

    /**
     * Reacts only when the id changes; a bundle without "universityId" reads as 0. It reloads now
     * if visible, otherwise it marks the reload as pending.
     */
    fun setType(b: Bundle){
        if(universityId != b.getInt("universityId")){
            universityId = b.getInt("universityId")
            pageNum = 1
            if(isVisibleToUser) getList()
            else needRefresh = true
        }
    }

    /**
     * A null bundle keeps the current filters but still reloads or defers. A missing "start" or
     * "end" reads as 0, which drops that bound from the query.
     */
    fun setFiler(b: Bundle?){
        b?.run {
            pageNum = 1
            accessControlTypeIds = getString("ids","")
            startTime = getLong("start")
            endTime = getLong("end")
        }
        if(isVisibleToUser) getList()
        else needRefresh = true
    }

    /**
     * Runs one pending reload when the fragment becomes visible and clears the flag so it does not
     * repeat.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        this.isVisibleToUser = isVisibleToUser
        if(isVisibleToUser && needRefresh){
            needRefresh = false
            getList()
        }
    }

}
