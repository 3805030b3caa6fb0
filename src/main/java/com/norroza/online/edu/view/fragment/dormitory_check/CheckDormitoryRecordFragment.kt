/*
 * Shows a paged, pull-to-refresh list of dormitory check records fetched with an async GET and
 * drawn in a RecyclerView. The query is built from shared fields: the arguments give the first
 * keyword and feedback status, setType and setFilter change the keyword, university and filter,
 * and pageNum moves with refresh and load-more. One list, record, backs the adapter and is changed
 * in place by every response. When the query changes while the page is hidden, needRefresh puts
 * off the reload until setUserVisibleHint reports it visible. Tapping a row opens
 * CheckDetailsActivity with the record id.
 */
package com.norroza.online.edu.view.fragment.dormitory_check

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
import com.norroza.online.edu.api.CheckDormitoryApi
import com.norroza.online.edu.api.bean.response.check_dormitory.CheckDormitoryRecord
import com.norroza.online.edu.common.adapter.dormitory_check.CheckDormitoryRecordAdapter
import com.norroza.online.edu.common.adapter.dormitory_check.CheckDormitoryRecordAdapter.CheckDormitoryItemClickListener
import com.norroza.online.edu.http.BaseResp
import com.norroza.online.edu.http.NetCallBack
import com.norroza.online.edu.http.OkHttpUtil
import com.norroza.online.edu.http.Param
import com.norroza.online.edu.utils.GsonUtil
import com.norroza.online.edu.view.UIFragment
import com.norroza.online.edu.view.activity.dormitory_check.CheckDetailsActivity
import com.norroza.online.edu.widget.ClearEditText
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import unnamed.ToastUtils
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener

class CheckDormitoryRecordFragment: UIFragment() {

    /**
     * isVisibleToUser mirrors the pager's visibility hint; needRefresh marks a query change made
     * while hidden, so that page 1 is fetched once the page shows.
     */
    private var isVisibleToUser: Boolean = false
    private var needRefresh: Boolean = false

    private val mTAG: String = this.javaClass.name
    private val pageSize: Int = 10
    /**
     * pageNum is 1-based: page 1 replaces the list, higher pages append, and a failed request
     * rolls it back.
     */
    private var pageNum: Int = 1
    /**
     * The adapter holds this same list object, so it must be cleared and filled in place, never
     * reassigned.
     */
    private val record: ArrayList<CheckDormitoryRecord> = arrayListOf()
    private var universityId: Int = -1
    private var keyword: String = ""
    private var accessControlTypeIds: String = ""
    /**
     * A time of 0 means no bound, and getList only sends a time above 0.
     */
    private var startTime: Long = 0
    private var endTime: Long = 0
    /**
     * progress stays 1 in this class; feedbackStatus comes from the "feedStatus" argument.
     */
    private var progress: Int = 1
    private var feedbackStatus: Int = 0
    private var adapter: CheckDormitoryRecordAdapter = CheckDormitoryRecordAdapter(record, this.mContext)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_search_top_list, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        arguments?.let {
            // Read before init so the first getList already uses them; missing keys give an empty
            // keyword and status 0.
            keyword = it.getString("name", "")
            feedbackStatus = it.getInt("feedStatus", 0)
        }
        init()
    }

    private fun init() {
        requireView().findViewById<ClearEditText>(R.id.edtSearch).hint = "请输入宿舍名称"
        val rv = requireView().findViewById<RecyclerView>(R.id.rvList)
        val layoutManager = LinearLayoutManager(mContext)
        rv.layoutManager = layoutManager
        // The box is hidden, so keyword changes come only through setType from the parent tab.
        requireView().findViewById<ClearEditText>(R.id.edtSearch).visibility = View.GONE

        requireView().findViewById<SmartRefreshLayout>(R.id.refresh).setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            //刷新
            override fun onRefresh(refreshLayout: RefreshLayout) {
                // Clearing before the request empties the screen at once instead of showing stale
                // rows until the reply.
                pageNum = 1
                record.clear()
                adapter.notifyDataSetChanged()
                getList()
            }

            //加载更多
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                // Incremented before the request; OnFailed steps it back so a retry asks for the
                // same page.
                pageNum++
                getList()
            }
        })
        requireView().findViewById<ClearEditText>(R.id.edtSearch).afterTextChanged {
            pageNum = 1
            keyword = it
            getList()

        }
        getList()
    }

    //停止下拉刷新和加载更多
    private fun stopRefreshLoadMore() {
        requireView().findViewById<SmartRefreshLayout>(R.id.refresh)?.finishRefresh()
        requireView().findViewById<SmartRefreshLayout>(R.id.refresh)?.finishLoadMore()
    }

    /**
     * Sends pageNum, pageSize, keyword, progress, feedbackStatus and the type ids on every call;
     * the reply is handled on the callback.
     */
    private fun getList() {
        val params: MutableList<Param> = arrayListOf()
        params.add(Param("pageNum", pageNum))
        params.add(Param("pageSize", pageSize))
        params.add(Param("keyword", keyword))
        params.add(Param("progress", progress))
        params.add(Param("feedbackStatus", feedbackStatus))
        params.add(Param("accessControlTypeIds", accessControlTypeIds))
        if( startTime >  0) {
            params.add(Param("start", startTime))
        }
        if(endTime > 0 ) {
            params.add(Param("end", endTime))
        }
        // No university is sent until the host sets one: the id stays -1, or 0 from a bundle
        // without "universityId" (the keyword search).
        if (universityId > 0) params.add(Param("universityId", universityId))
        OkHttpUtil.getInstance().requestAsyncGet(CheckDormitoryApi.GET_CHECK_LIST, mTAG, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                val list = GsonUtil.parseResList(resp?.data, CheckDormitoryRecord().javaClass)
                // Reloads from setType, setFilter or a result reset pageNum without clearing, so
                // page 1 replaces the list here.
                if (pageNum == 1) {
                    record.clear()
                }
                // With a total of 23, pages 1 to 3 leave 10, 20 and 23 records; the third makes
                // record.size equal the total, which turns load-more off.
                record.addAll(list.getList())

                // load more is enabled only while not all records are loaded
                requireView().findViewById<SmartRefreshLayout>(R.id.refresh)?.setEnableLoadMore(record.size < list.getTotal())
                setAdapter()
                stopRefreshLoadMore()
            }

            override fun OnFailed(e: String?, code: Int) {
                ToastUtils.showFormattedToast(e)
                // A failed page 3 goes back to 2, so the next load-more asks for page 3 again;
                // page 1 stays 1.
                if (pageNum > 1) {
                    pageNum--
                }
                stopRefreshLoadMore()
            }
        }, getToken(), params)

    }

    /**
     * Page 1 binds a new adapter to the same record list; later pages only notify it. The click
     * listener is set again on each call.
     */
    private fun setAdapter() {
        if (pageNum == 1) {
            adapter = CheckDormitoryRecordAdapter(record, mContext)
            val rv = requireView().findViewById<RecyclerView>(R.id.rvList)
            rv.adapter = adapter
        } else {
            adapter.notifyDataSetChanged()
        }

        adapter.setOnItemClickListener(object : CheckDormitoryItemClickListener{

            override fun onItemClicked(pos: Int, data: CheckDormitoryRecord) {
                val bundle = Bundle()
                bundle.putLong("dataId", data.id)
                bundle.putInt("role", 1)
                // Role 1 is the same value the tab fragment sends to the filter screen.
                startActivity(CheckDetailsActivity::class.java, bundle!!)
            }

        })

        // The empty-data label follows the adapter count, so it shows after a page-1 reply with no
        // rows.
        if (adapter.getItemCount() < 1) {
            requireView().findViewById<TextView>(R.id.tvNoData).visibility = View.VISIBLE
        } else {
            requireView().findViewById<TextView>(R.id.tvNoData).visibility = View.GONE
        }
    }

    /**
     * Called by the parent tab for a keyword search: it reloads page 1 at once if visible,
     * otherwise it marks needRefresh.
     */
    fun setType(b: Bundle) {
        keyword = b.getString("name", "")
        if (universityId != b.getInt("universityId")) {
            this.universityId = b.getInt("universityId");
        }
        if(isVisibleToUser) {
            pageNum = 1
            getList()
        } else {
            needRefresh = true
        }
    }

    private  val REQ_FILTER: Int = 0x102

    /**
     * A null bundle is ignored; missing "start" or "end" read as 0, so that bound is not sent.
     */
    fun setFilter(b: Bundle?) {
        if(b != null) {
            accessControlTypeIds = b.getString("ids", "")
            startTime = b.getLong("start")
            endTime = b.getLong("end")
            if(isVisibleToUser) {
                pageNum = 1
                getList()
            } else {
                needRefresh = true
            }
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Applies the filter extras and reloads page 1 whether or not the page is visible.
        if (resultCode == Activity.RESULT_OK && requestCode == REQ_FILTER && data != null) {
            data.extras?.let {
                pageNum = 1
                accessControlTypeIds = it.getString("ids", "")
                startTime = it.getLong("start")
                endTime = it.getLong("end")
                getList()
            }
        }
    }

    @Deprecated("Deprecated in Java")
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        this.isVisibleToUser = isVisibleToUser
        if(this.isVisibleToUser && needRefresh) {
            needRefresh = false
            pageNum = 1
            getList()
        }
    }

}
