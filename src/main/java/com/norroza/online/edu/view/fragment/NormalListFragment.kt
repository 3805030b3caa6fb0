/*
 * Displays a paged list of ResTReSignList records whose kind is picked by the "type" fragment
 * argument, with pull-to-refresh and load-more. onCreateView inflates the layout,
 * onActivityCreated reads type and wires the list and refresh listeners, and onLazyInit fetches
 * page 1. getList owns pageNum: it sets it before each request, fills record from the response and
 * rolls it back when a later page fails, while setAdapter reads pageNum to choose between
 * rebuilding and notifying the adapter.
 */
package com.norroza.online.edu.view.fragment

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

import unnamed.ToastUtils
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener

class NormalListFragment : UIFragment() {
    private val mTAG = javaClass.name
    /**
     * Read from the arguments in onActivityCreated, defaulting to 1, and sent as the "type" query
     * parameter.
     */
    private var type = 1

    private val pageSize = 10
    private var pageNum = 1
    /**
     * Backing list for adapter; emptied on refresh and on each page-1 response, appended to for
     * later pages.
     */
    private val record = ArrayList<ResTReSignList.ListBean>()
    private var adapter = TReSignListAdapter(record,mContext)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_normal_recycler, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Reads type from the arguments, then wires the list views, which needs the view returned
        // by onCreateView.
        arguments?.let {
            type = it.getInt("type",1)
        }
        init()
    }

    override fun onLazyInit() {
        super.onLazyInit()
        getList(1)
    }

    private fun init(){
        view!!.findViewById<RecyclerView>(R.id.rvWrongBook).let {
            it.layoutManager = LinearLayoutManager(mContext)
        }
        view!!.findViewById<SmartRefreshLayout>(R.id.refresh).let {
            it.setOnRefreshLoadMoreListener(object :OnRefreshLoadMoreListener{
                override fun onLoadMore(refreshLayout: RefreshLayout) {
                    // Pre-increments pageNum, so loading more after page 2 requests page 3.
                    getList(++pageNum)
                }
                override fun onRefresh(refreshLayout: RefreshLayout) {
                    // record is emptied at once and again when the page-1 response arrives.
                    record.clear()
                    getList(1)
                }

            })
        }
    }

    private fun stopRefreshLoadMore(){
        view!!.findViewById<SmartRefreshLayout>(R.id.refresh)?.finishRefresh()
        view!!.findViewById<SmartRefreshLayout>(R.id.refresh)?.finishLoadMore()
    }

    private fun getList(pgNum:Int){
        // Set before the request so setAdapter, run from the response, sees the page being loaded.
        pageNum = pgNum
        val list = ArrayList<Param>()
        list.add(Param("pageNum",pageNum))
        list.add(Param("pageSize",pageSize))
        list.add(Param("type",type))
        OkHttpUtil.getInstance().requestAsyncGet(Api().POST_T_RESIGN_LIST, mTAG, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                val ls = GsonUtil.fromJson(resp?.data, ResTReSignList().javaClass) as ResTReSignList
                if(pageNum == 1)record.clear()
                record.addAll(ls.list)
                // Load-more follows the server's hasNextPage flag rather than a count of held
                // items.
                view!!.findViewById<SmartRefreshLayout>(R.id.refresh).setEnableLoadMore(ls.isHasNextPage)
                setAdapter()
                stopRefreshLoadMore()
            }

            override fun OnFailed(e: String?, code: Int) {
                ToastUtils.showToast(e)
                stopRefreshLoadMore()
                // setAdapter runs before the rollback, so a failed later page notifies the current
                // adapter instead of replacing it.
                setAdapter()
                // Rolls pageNum back so the next load-more asks for the same page again, e.g. a
                // failed page 3 leaves pageNum at 2; the equality check skips this if another
                // getList has since changed pageNum.
                if (pgNum > 1 && pageNum == pgNum) pageNum = pgNum - 1
            }
        },getToken(),list)
    }

    /**
     * Page 1 gets a fresh adapter over record attached to rvWrongBook; later pages only notify.
     * The click listener is set again on every call, and the empty-state text follows
     * adapter.itemCount.
     */
    private fun setAdapter(){
        if(pageNum == 1){
            adapter = TReSignListAdapter(record,mContext)
            view!!.findViewById<RecyclerView>(R.id.rvWrongBook)?.let { it.adapter = adapter }
        }else{
            adapter.notifyDataSetChanged()
        }
        adapter.setOnItemClickListener(RecordItemClickListener())
        if(adapter.itemCount < 1){
            view!!.findViewById<TextView>(R.id.tvNoData).visibility = View.VISIBLE
        }else{
            view!!.findViewById<TextView>(R.id.tvNoData).visibility = View.GONE
        }
    }


}
