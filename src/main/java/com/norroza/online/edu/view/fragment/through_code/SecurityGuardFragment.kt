/*
 * Shows scan-pass records for a security guard, paged 10 at a time from the scan record endpoint.
 * The results are filtered by universityId, scan type, the name typed into the search box, and a
 * start and end time. onActivityCreated reads the arguments and wires up the views, onLazyInit
 * performs the first fetch, and notifyArgument swaps in a new university and time range. getList's
 * callback writes into the shared record list, stamps each entry with this fragment's type, sets
 * load-more from the server's next-page flag, and calls setAdapter. A change made while the
 * fragment is hidden is deferred through needRefresh until setUserVisibleHint reports it visible.
 */
package com.norroza.online.edu.view.fragment.through_code

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.gyf.immersionbar.ImmersionBar
import com.norroza.online.edu.R
import com.norroza.online.edu.api.ThroughCodeApi
import com.norroza.online.edu.api.bean.response.through_code.SecurityScanRecord
import com.norroza.online.edu.common.adapter.through_code.ThroughScanRecordAdapter
import com.norroza.online.edu.http.BaseResp
import com.norroza.online.edu.http.NetCallBack
import com.norroza.online.edu.http.OkHttpUtil
import com.norroza.online.edu.http.Param
import com.norroza.online.edu.utils.GsonUtil
import com.norroza.online.edu.view.UIFragment
import com.norroza.online.edu.view.activity.through_code.ThroughCodeDetailsActivity
import com.norroza.online.edu.widget.ClearEditText
import com.scwang.smart.refresh.layout.SmartRefreshLayout

import unnamed.ToastUtils
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener

/**
 * 扫码通行
 * @description 保安
 */
class SecurityGuardFragment : UIFragment() {

    private val mTAG = this.javaClass.name

    /**
     * Stays -1 when the argument is absent, and that value is sent to the server as is.
     */
    private var universityId = -1
    private var type = 0
    private var pageNum = 1
    private val pageSize = 10
    private val record = ArrayList<SecurityScanRecord>()
    private var adapter = ThroughScanRecordAdapter(record)

    private var studentName = ""
    private var start = ""
    private var end = ""

    /**
     * Starts false, so becoming visible alone does not fetch; the first fetch is onLazyInit's.
     */
    private var needRefresh = false
    private var isVisibleToUser = false

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_search_top_list, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // init uses view!!, which is available here because onCreateView has already returned the
        // inflated layout.
        arguments?.run {
            universityId = getInt("universityId", -1)
            type = getInt("type", 0)
            init()
        }
    }

    override fun onLazyInit() {
        super.onLazyInit()
        arguments?.run {
            universityId = getInt("universityId", -1)
            type = getInt("type", 0)
            getList()
        }
    }

    /**
     * Updates only universityId and the time range; type and the typed name are kept. It restarts
     * at page 1 and fetches now if visible, otherwise on the next visible hint.
     */
    fun notifyArgument(b: Bundle) {
        universityId = b.getInt("universityId", -1)
        start = b.getString("start", "")
        end = b.getString("end", "")

        pageNum = 1
        if (isVisibleToUser) getList()
        else needRefresh = true
    }

    private fun init() {
        view!!.findViewById<RecyclerView>(R.id.rvList).run {
            layoutManager = LinearLayoutManager(mContext)
        }
        view!!.findViewById<ClearEditText>(R.id.edtSearch).apply {
            // Every text change sets the name filter, goes back to page 1 and fetches again, so
            // each keystroke sends a request.
            afterTextChanged {
                this@SecurityGuardFragment.studentName = it
                this@SecurityGuardFragment.pageNum = 1
                this@SecurityGuardFragment.getList()
            }
        }
        view!!.findViewById<SmartRefreshLayout>(R.id.refresh).setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                pageNum++
                getList()
            }

            // The list is emptied before the request, so it shows nothing until the response
            // arrives.
            override fun onRefresh(refreshLayout: RefreshLayout) {
                pageNum = 1
                record.clear()
                getList()
            }
        })
    }

    private fun stopRefreshLoadMore() {
        view!!.findViewById<SmartRefreshLayout>(R.id.refresh)?.finishRefresh()
        view!!.findViewById<SmartRefreshLayout>(R.id.refresh)?.finishLoadMore()
    }

    private fun getList() {
        // Every filter is sent on every request, including empty name or time strings.
        val params = arrayListOf(
            Param("pageNum", pageNum), Param("pageSize", pageSize),
            Param("universityId", universityId), Param("scanType", type),
            Param("studentName", studentName), Param("startTime", start),
            Param("endTime", end)
        )
        OkHttpUtil.getInstance().requestAsyncGet(ThroughCodeApi.GET_SCAN_RECORD, mTAG,
            object : NetCallBack {
                override fun OnSuccess(resp: BaseResp?) {
                    val resList = GsonUtil.parseResList(resp?.data, SecurityScanRecord::class.java)
                    if (pageNum == 1) record.clear()
                    // map is used only for its side effect: each record gets the fragment's type,
                    // which then goes into the JSON passed to the details screen.
                    resList.list.map {
                        it.scanType = type
                    }
                    record.addAll(resList.list)

                    // Load-more stays enabled only while the server reports another page.
                    view!!.findViewById<SmartRefreshLayout>(R.id.refresh)
                        .setEnableLoadMore(resList.isHasNextPage)
                    setAdapter()
                    stopRefreshLoadMore()
                    dismissLoading()
                }

                // On failure the message is toasted and the spinners are closed; the record list
                // is left as it was.
                override fun OnFailed(e: String?, code: Int) {
                    ToastUtils.showToast(e)
                    stopRefreshLoadMore()
                    dismissLoading()
                }
            }, getToken(), params
        )
    }

    private fun setAdapter() {
        if (pageNum == 1) {
            adapter = ThroughScanRecordAdapter(record)
            view!!.findViewById<RecyclerView>(R.id.rvList)?.run {
                // The qualified this is needed: inside run on the RecyclerView, a bare adapter
                // would refer to the RecyclerView's own property.
                adapter = this@SecurityGuardFragment.adapter
            }
        } else {
            adapter.notifyDataSetChanged()
        }
        adapter.setOnItemClickListener(object : ThroughScanRecordAdapter.ThroughScanRecordItemClickListener {
            override fun onItemClicked(pos: Int) {
                // The clicked record is sent as JSON under "obj", with a flag marking the guard
                // view.
                val b = Bundle()
                b.putString("obj", GsonUtil.toJson(record[pos]))
                b.putBoolean("security", true)
                startActivity(ThroughCodeDetailsActivity::class.java, b)
            }

        })

        // The empty state is based on the adapter's item count, so it also shows when a page-1
        // response comes back empty.
        if (adapter.itemCount < 1)
            view!!.findViewById<TextView>(R.id.tvNoData)?.visibility = View.VISIBLE
        else view!!.findViewById<TextView>(R.id.tvNoData)?.visibility = View.GONE
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        this.isVisibleToUser = isVisibleToUser
        if (isVisibleToUser && needRefresh) {
            needRefresh = false
            getList()
        }
    }

    override fun onResume() {
        super.onResume()
        // The status bar color and light font are applied again on every resume.
        ImmersionBar.with(this)
            .statusBarColor(R.color.green_txt)
            .statusBarDarkFont(false).init()
    }
}
