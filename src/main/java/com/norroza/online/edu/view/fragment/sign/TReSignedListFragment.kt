/*
 * Shows a paged list of ResTReSignList records in a pull-to-refresh RecyclerView and opens
 * TApproveReSignActivity for a tapped record. The refresh and load-more listeners set page0 and
 * call getList, which posts the filter as JSON. On success it clears record0 for page 1, appends
 * the page, and setAdapter either rebuilds the adapter or notifies it over that same shared list.
 * setTime resets to page 1 and loads at once when the fragment is visible; otherwise needRefresh
 * defers the load to the next setUserVisibleHint(true).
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
import com.norroza.online.edu.api.bean.response.sign.ResTReSignList
import com.norroza.online.edu.common.adapter.sign.TReSignListAdapter
import com.norroza.online.edu.http.BaseResp
import com.norroza.online.edu.http.NetCallBack
import com.norroza.online.edu.http.OkHttpUtil
import com.norroza.online.edu.utils.GsonUtil
import com.norroza.online.edu.view.UIFragment
import com.norroza.online.edu.view.activity.sign.TApproveReSignActivity
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import org.json.JSONObject
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import com.scwang.smart.refresh.layout.api.RefreshLayout
import unnamed.ToastUtils

class TReSignedListFragment : UIFragment() {
    private val TAG = this::class.java.name
    private var mainView: View? = null

    private var start = ""
    private var end = ""
    private val pageSize = 10
    /**
     * The 1-based page index is shared by the listeners, getList and both callbacks, which read it
     * to choose between replacing and appending rows.
     */
    private var page0 = 1
    /**
     * This backing list is handed to every adapter instance, so an adapter sees appended rows
     * after a notify.
     */
    private val record0 = ArrayList<ResTReSignList.ListBean>()
    private var adapter = TReSignListAdapter(
        record0, mContext
    )
    private var checkStatus = ""
    private var classesId = ""
    private var isVisibleToUser = false //fragment滑动到可见的时候true 不可见的时候false
    /**
     * Set when a load was skipped while hidden or when a record was opened; setUserVisibleHint
     * consumes it.
     */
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

    /**
     * Dereferences mainView, so it only works when called from onCreateView after inflation.
     */
    private fun init() {
        mainView!!.findViewById<RecyclerView>(R.id.rvWrongBook).layoutManager =
            LinearLayoutManager(mContext)
        mainView!!.findViewById<SmartRefreshLayout>(R.id.refresh).setOnRefreshLoadMoreListener(object :
            OnRefreshLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                // Advances before fetching; OnFailed steps back so a failed load-more asks for the
                // same page again.
                page0++
                getList()
            }

            override fun onRefresh(refreshLayout: RefreshLayout) {
                page0 = 1
                getList()
            }
        })
    }

    private fun stopRefreshLoadMore() {
        mainView!!.findViewById<SmartRefreshLayout>(R.id.refresh)?.finishRefresh()
        mainView!!.findViewById<SmartRefreshLayout>(R.id.refresh)?.finishLoadMore()
    }

    private fun getList() {
        val jsonBody = JSONObject()
        jsonBody.put("pageNum", page0)
        jsonBody.put("pageSize", pageSize)
        jsonBody.put("checkStatus", checkStatus)
        jsonBody.put("classesId", classesId)
        jsonBody.put("searchContent", "")
        // The page goes out twice, in the query string and in the body; with page0 = 3 the URL
        // ends with ?pageNum=3&pageSize=10.
        OkHttpUtil.getInstance().requestPostJson(
            Api().POST_T_RESIGN_LIST + String.format(
                "?pageNum=%d&pageSize=%d",
                page0,
                pageSize
            ),
            TAG,
            object : NetCallBack {
                override fun OnSuccess(resp: BaseResp?) {
                    val list = GsonUtil.fromJson(
                        resp?.data,
                        ResTReSignList().javaClass
                    ) as ResTReSignList
                    // Page 1 replaces the rows, so a pull-to-refresh or a new filter drops old
                    // entries; later pages append.
                    if (page0 == 1)
                        record0.clear()
                    record0.addAll(list.list)
                    // Load-more stays enabled only while the response reports a further page.
                    mainView!!.findViewById<SmartRefreshLayout>(R.id.refresh)
                        .setEnableLoadMore(list.isHasNextPage)
                    setAdapter()
                    stopRefreshLoadMore()
                }

                override fun OnFailed(e: String?, code: Int) {
                    ToastUtils.showFormattedToast(e)
                    // Never goes below 1, so a failed first page leaves page0 at 1.
                    if (page0 > 1) page0--
                    stopRefreshLoadMore()
                }
            },
            getToken(),
            jsonBody.toString()
        )
    }

    private fun setAdapter() {
        // On page 1 a fresh adapter is built over record0; on later pages the existing adapter is
        // only told the shared list changed. Either way the click listener is attached again and
        // the adapter is set on the RecyclerView.
        if (page0 == 1) {
            adapter = TReSignListAdapter(
                record0, mContext
            )
        } else
            adapter.notifyDataSetChanged()
        adapter.setOnItemClickListener(object : TReSignListAdapter.OnItemClickListener {
            override fun onItemClicked(pos: Int, data: ResTReSignList.ListBean) {
                val bundle = Bundle()
                bundle.putString("record", Gson().toJson(data))
                startActivity(TApproveReSignActivity().javaClass, bundle)
                // Marks the list stale so it reloads the next time setUserVisibleHint reports the
                // fragment visible.
                needRefresh = true
            }
        })
        // The empty-state label follows the adapter's row count and shows only when it is 0.
        if (adapter.itemCount < 1) {
            mainView!!.findViewById<TextView>(R.id.tvNoData).visibility = View.VISIBLE
        } else
            mainView!!.findViewById<TextView>(R.id.tvNoData).visibility = View.GONE
        mainView!!.findViewById<RecyclerView>(R.id.rvWrongBook).adapter = adapter
    }


    /**
     * Stores the filter and restarts at page 1; type is sent as checkStatus.
     */
    fun setTime(start: String, end: String, type: String) {
        this.start = start
        this.end = end
        checkStatus = type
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
        //是否是可见状态 并且 需要更新
        if (isVisibleToUser && needRefresh) {
            needRefresh = false
            getList()
        }

    }
}
