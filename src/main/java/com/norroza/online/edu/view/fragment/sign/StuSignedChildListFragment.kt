/*
 * Shows one paginated list of a student's sign-in records, filtered by date range and sign type
 * and loaded with an async GET. setTime stores the filter and resets to page 1. It fetches at once
 * when the page is visible; otherwise it sets needRefresh, and setUserVisibleHint fetches when the
 * page becomes visible. Pull-to-refresh and load-more move page0 and call getList, whose success
 * callback clears record0 on page 1, appends the page and hands off to setAdapter. record0 is the
 * list the adapter reads, so it is changed in place rather than replaced.
 */
package com.norroza.online.edu.view.fragment.sign

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.norroza.online.edu.R
import com.norroza.online.edu.api.Api
import com.norroza.online.edu.api.bean.response.sign.ResStuSignRecordList
import com.norroza.online.edu.common.adapter.sign.StuSignRecordListAdapter
import com.norroza.online.edu.http.BaseResp
import com.norroza.online.edu.http.NetCallBack
import com.norroza.online.edu.http.OkHttpUtil
import com.norroza.online.edu.http.Param
import com.norroza.online.edu.utils.GsonUtil
import com.norroza.online.edu.view.UIFragment
import com.norroza.online.edu.view.activity.sign.StuSignResultActivity
import com.scwang.smart.refresh.layout.SmartRefreshLayout

import unnamed.ToastUtils
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener

class StuSignedChildListFragment : UIFragment() {
    private val TAG = javaClass.name

    private var mainView: View? = null
    private var needRefresh = false
    private var isVisibleToUser = false

    private var type = ""
    private var start = ""
    private var end = ""

    private val pageSize = 10
    /**
     * This is the 1-based page number sent as pageNum. It is moved before the request, so it names
     * the page being requested, not the last page received.
     */
    private var page0 = 1

    private val record0 = ArrayList<ResStuSignRecordList.ListBean>()
    private var adapter = StuSignRecordListAdapter(record0, mContext)


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        mainView = inflater.inflate(R.layout.fragment_normal_recycler, container, false)
        init()
        return mainView
    }

    private fun init() {
        mainView!!.findViewById<RecyclerView>(R.id.rvWrongBook).layoutManager =
            LinearLayoutManager(mContext)
        mainView!!.findViewById<SmartRefreshLayout>(R.id.refresh).setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                page0 = 1
                getList()
            }

            override fun onLoadMore(refreshLayout: RefreshLayout) {
                page0 += 1
                getList()
            }
        })
    }

    private fun stopRefreshLoadMore() {
        mainView!!.findViewById<SmartRefreshLayout>(R.id.refresh)?.finishRefresh()
        mainView!!.findViewById<SmartRefreshLayout>(R.id.refresh)?.finishLoadMore()
    }

    private fun getList() {
        val p = ArrayList<Param>()
        p.add(Param("pageNum", page0))
        p.add(Param("pageSize", pageSize))
        p.add(Param("startDate", start))
        p.add(Param("endDate", end))
        p.add(Param("signType", type))
        OkHttpUtil.getInstance()
            .requestAsyncGet(Api().GET_SIGN_RECORD_LIST_STU, TAG, object : NetCallBack {
                override fun OnSuccess(resp: BaseResp?) {
                    // The response data string is parsed into ResStuSignRecordList. Its list holds
                    // this page's rows, and isHasNextPage decides whether load-more stays enabled.
                    val since = GsonUtil.fromJson(resp?.data, ResStuSignRecordList()::class.java) as ResStuSignRecordList
                    // Clearing only on page 1 makes refresh replace the list and load-more append
                    // to it. For example, pages 1 and 2 of size 10 give 20 rows.
                    if (page0 == 1) {
                        record0.clear()
                    }
                    record0.addAll(since.list)
                    mainView!!.findViewById<SmartRefreshLayout>(R.id.refresh)
                        .setEnableLoadMore(since.isHasNextPage)
                    setAdapter()
                    stopRefreshLoadMore()
                }

                override fun OnFailed(e: String?, code: Int) {
                    // This undoes the increment from onLoadMore, so the next load-more asks for
                    // the same page again. A failed page 3 leaves page0 at 2, and the next
                    // load-more retries page 3.
                    if (page0 > 1) {
                        page0 -= 1
                    }
                    ToastUtils.showToast(e)
                    // Both indicators are ended, whichever one started the request.
                    stopRefreshLoadMore()
                }
            }, getToken(), p)
    }


    private fun setAdapter() {
        // On page 1 a fresh adapter is built and attached, together with its click handler and the
        // empty-view check. Later pages only notify the existing adapter, so the no-data text is
        // updated on page 1 only.
        if (page0 == 1) {
            adapter = StuSignRecordListAdapter(record0, mContext)
            mainView!!.findViewById<RecyclerView>(R.id.rvWrongBook).adapter = adapter
            adapter.setOnItemClickListener(object : StuSignRecordListAdapter.OnItemClickListener {
                override fun onItemClicked(pos: Int, data: ResStuSignRecordList.ListBean) {
                    val bundle = Bundle()
                    // The clicked record is passed to StuSignResultActivity as JSON under the key
                    // "record".
                    bundle.putString("record", GsonUtil.toJson(data))
                    startActivity(StuSignResultActivity()::class.java, bundle)
                }
            })
            if (adapter.itemCount < 1) {
                mainView!!.findViewById<TextView>(R.id.tvNoData).visibility = View.VISIBLE
            } else {
                mainView!!.findViewById<TextView>(R.id.tvNoData).visibility = View.GONE
            }
        } else {
            adapter.notifyDataSetChanged()
        }
    }

    /**
     * While hidden, the fetch is deferred. Several calls made while hidden collapse into one fetch
     * with the last values. page0 is reset to 1 here.
     */
    fun setTime(start: String, end: String, type: String) {
        this.start = start
        this.end = end
        this.type = type
        page0 = 1
        if (isVisibleToUser) {
            getList()
        } else {
            needRefresh = true
        }
    }


    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        this.isVisibleToUser = isVisibleToUser
        // needRefresh is cleared before fetching, so one deferred setTime causes one fetch.
        if (isVisibleToUser && needRefresh) {
            needRefresh = false
            getList()
        }
    }
}
