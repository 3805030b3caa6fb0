/*
 * Shows a paged list of ResTReSignList rows, ten per page, with pull-to-refresh and load more. The
 * getList callback merges each page into record, which the adapter shares. setAdapter replaces the
 * adapter for page 1 and only notifies it for later pages. Tapping a row does nothing, because
 * EmptyItemClickListener is installed on every setAdapter call.
 */
package com.norroza.online.edu.view.fragment.live

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.norroza.online.edu.R
import com.norroza.online.edu.api.Api
import com.norroza.online.edu.api.bean.response.sign.ResTReSignList
import com.norroza.online.edu.common.adapter.sign.TReSignListAdapter
import com.norroza.online.edu.http.BaseResp
import com.norroza.online.edu.http.NetCallBack
import com.norroza.online.edu.http.OkHttpUtil
import com.norroza.online.edu.http.Param
import com.norroza.online.edu.utils.GsonUtil
import com.norroza.online.edu.view.UIFragment
import com.scwang.smart.refresh.layout.SmartRefreshLayout

import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import com.scwang.smart.refresh.layout.api.RefreshLayout
import unnamed.ToastUtils

class LiveVideosFragment : UIFragment() {

    private val TAG = javaClass.name
    private val pageSize = 10
    private var pageNum = 1
    private val record = arrayListOf<ResTReSignList.ListBean>()
    /**
     * This is replaced on page 1 but is always built over record, so clearing record also empties
     * the rows on screen.
     */
    private var adapter = TReSignListAdapter(record, mContext)
    private var needRefresh = false
    /**
     * Mirrors the last visibility hint; nothing in this class reads it back.
     */
    private var isVisibleToUser = false
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_normal_recycler, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        init()
    }

    /**
     * init sends the first request when the tab is visible, otherwise leaves it to
     * setUserVisibleHint; after that getList runs from the refresh and load-more listeners.
     */
    private fun init() {

        requireView().findViewById<RecyclerView>(R.id.rvWrongBook).layoutManager =
            LinearLayoutManager(mContext)
        requireView().findViewById<SmartRefreshLayout>(R.id.refresh)
            .setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
                override fun onLoadMore(refreshLayout: RefreshLayout) {
                    pageNum++
                    getList()
                }

                override fun onRefresh(refreshLayout: RefreshLayout) {
                    pageNum = 1
                    record.clear()
                    // Notifying right after the clear empties the list at once instead of keeping
                    // old rows until the response arrives.
                    adapter.notifyDataSetChanged()
                    getList()
                }
            })

        if (userVisibleHint) {
            getList()
        } else {
            needRefresh = true
        }
    }

    private fun stopRefreshLoadMore() {
        // Uses view? so a call made after the view has gone skips the layout instead of throwing.
        view?.findViewById<SmartRefreshLayout>(R.id.refresh)?.finishRefresh()
        view?.findViewById<SmartRefreshLayout>(R.id.refresh)?.finishLoadMore()
    }

    private fun getList() {
        val list = arrayListOf<Param>()
        list.add(Param("pageNum", pageNum))
        // Only paging values are sent; no course id is part of this request.
        list.add(Param("pageSize", pageSize))

        OkHttpUtil.getInstance().requestAsyncGet(
            Api().POST_T_RESIGN_LIST, TAG,
            object : NetCallBack {

                override fun OnSuccess(resp: BaseResp?) {
                    // A response that arrives after the view is destroyed is dropped before record
                    // or the adapter is touched.
                    if (view == null) return
                    // data is parsed as one ResTReSignList. Its list holds the page rows, and
                    // isHasNextPage switches load more on or off.
                    val list = GsonUtil.fromJson(resp?.data, ResTReSignList().javaClass) as ResTReSignList
                    // A pageNum of 1 replaces all rows, which also covers the first load where
                    // nothing was cleared beforehand.
                    if (pageNum == 1) {
                        record.clear()
                    }
                    record.addAll(list.list)
                    requireView().findViewById<SmartRefreshLayout>(R.id.refresh)
                        .setEnableLoadMore(list.isHasNextPage)
                    setAdapter()
                    stopRefreshLoadMore()
                }

                override fun OnFailed(e: String?, code: Int) {
                    ToastUtils.showToast(e)
                    stopRefreshLoadMore()
                }

            }, getToken(), list
        )
    }

    private fun setAdapter() {
        // Page 1 attaches a new adapter to the RecyclerView; later pages reuse the current one.
        if (pageNum == 1) {
            adapter = TReSignListAdapter(record, mContext)
            requireView().findViewById<RecyclerView>(R.id.rvWrongBook).adapter = adapter
        } else {
            adapter.notifyDataSetChanged()
        }
        adapter.setOnItemClickListener(EmptyItemClickListener())
        if (adapter.itemCount < 1) {
            requireView().findViewById<TextView>(R.id.tvNoData).visibility = View.VISIBLE
        } else {
            requireView().findViewById<TextView>(R.id.tvNoData).visibility = View.GONE
        }
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        this.isVisibleToUser = isVisibleToUser
        // Runs the first request that init deferred, once. Later visibility changes fetch nothing
        // unless needRefresh is set again.
        if (isVisibleToUser && needRefresh) {
            needRefresh = false
            getList()
        }
    }

}
