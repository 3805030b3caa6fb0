/*
 * Lists class-change entries for the current student, fetched in one page of up to 50, filtered by
 * checkStatus. setTime switches the filter and either reloads at once or, if the fragment is
 * hidden, sets needRefresh so setUserVisibleHint reloads when it becomes visible. Both adapters
 * share the record0 list; setAdapter picks the one that matches checkStatus and attaches it to the
 * RecyclerView. Pull-to-refresh reloads from page 1, and tapping a row in either adapter opens
 * ChangeClassDetailActivity with that entry's id. mainView must be inflated before any request
 * returns, because every view lookup goes through it.
 */
package com.norroza.online.edu.view.fragment.change_class

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.norroza.online.edu.R
import com.norroza.online.edu.api.Api
import com.norroza.online.edu.api.bean.response.change_class.ChangeClassList
import com.norroza.online.edu.common.adapter.change_class.StuChangeClassListAdapter
import com.norroza.online.edu.common.adapter.change_class.StuChangeRecordListAdapter
import com.norroza.online.edu.http.BaseResp
import com.norroza.online.edu.http.NetCallBack
import com.norroza.online.edu.http.OkHttpUtil
import com.norroza.online.edu.http.Param
import com.norroza.online.edu.utils.GsonUtil
import com.norroza.online.edu.view.UIFragment
import com.norroza.online.edu.view.activity.change_class.ChangeClassDetailActivity
import com.scwang.smart.refresh.layout.SmartRefreshLayout

import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import com.scwang.smart.refresh.layout.api.RefreshLayout
import unnamed.ToastUtils

class StuChangeClassListFragment :UIFragment(){
    private var mainView :View?=null
    private val TAG = javaClass.name
    private val pageSize = 50
    private var pageNum = 1
    /**
     * Filled by getList and read by both adapters, so clearing or adding here changes whichever
     * adapter is attached.
     */
    private val record0 = arrayListOf<ChangeClassList>()
    /**
     * "1" shows rows with StuChangeClassListAdapter; any other value shows them with
     * StuChangeRecordListAdapter.
     */
    private var checkStatus = "1"
    private var adapter = StuChangeClassListAdapter(record0)
    private var adapter2 = StuChangeRecordListAdapter(record0)
    private var isVisibleToUser = false
    private var needRefresh = false  //setTime时不可见,可见时再刷新

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        mainView = inflater.inflate(R.layout.fragment_normal_recycler, container, false)
        init()
        return mainView
    }

    private fun init(){
        mainView!!.findViewById<RecyclerView>(R.id.rvWrongBook).layoutManager = LinearLayoutManager(mContext)
        // Load-more is off and onLoadMore does nothing, so only the first page of up to 50 entries
        // is ever requested.
        mainView!!.findViewById<SmartRefreshLayout>(R.id.refresh).setEnableLoadMore(false)
        mainView!!.findViewById<SmartRefreshLayout>(R.id.refresh).setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener{
            override fun onRefresh(refreshLayout: RefreshLayout) {
                pageNum=1
                getList()
            }

            override fun onLoadMore(refreshLayout: RefreshLayout) { }
        })
    }

    private fun getList(){
        OkHttpUtil.getInstance().requestAsyncGet(Api().GET_CHANGE_CLASS_LIST,TAG,object : NetCallBack{
            override fun OnSuccess(resp: BaseResp?) {
                // pageNum is only ever set to 1 here, so each success replaces the list instead of
                // appending to it.
                if (pageNum == 1) record0.clear()
                record0.addAll(GsonUtil.parseList(resp?.data, ChangeClassList().javaClass))
                setAdapter()
                stopRefreshAndLoad()
                // The loading indicator is dismissed on both success and failure, so it never
                // stays on screen after a reply.
                dismissLoading()
            }

            override fun OnFailed(e: String?, code: Int) {
                ToastUtils.showToast(e)
                stopRefreshAndLoad()
                dismissLoading()
            }
        },getToken(),Param("checkStatus",checkStatus),Param("pageNum",pageNum),Param("pageSize",pageSize))
    }

    private fun stopRefreshAndLoad(){
        mainView!!.findViewById<SmartRefreshLayout>(R.id.refresh)?.finishRefresh()
        mainView!!.findViewById<SmartRefreshLayout>(R.id.refresh)?.finishLoadMore()
    }

    private fun setAdapter(){
        // The same record0 list is drawn by whichever adapter matches the current filter, so
        // switching the filter changes how the rows look.
        if(checkStatus =="1") {
            if (pageNum == 1){
                adapter = StuChangeClassListAdapter(record0)
            }else{
                adapter.notifyDataSetChanged()
            }
            // The click listener is set again on every call because a new adapter may have just
            // been created.
            adapter.setOnItemClickListener(object : StuChangeClassListAdapter.StuChangeClassItemClickListener{
                override fun onItemClicked(pos: Int, data: ChangeClassList) {
                    go(data.id)
                }
            })
            // The adapter is attached again each time, so a filter change swaps adapters even when
            // the list reference stays the same.
            mainView!!.findViewById<RecyclerView>(R.id.rvWrongBook).adapter = adapter
        }else{
            if (pageNum == 1){
                adapter2 = StuChangeRecordListAdapter(record0)
            }else{
                adapter2.notifyDataSetChanged()
            }
            adapter2.setOnItemClickListener(object : StuChangeRecordListAdapter.ChangeRecordItemClickListener{
                override fun onItemClicked(pos: Int, data: ChangeClassList) {
                    go(data.id)
                }
            })
            mainView!!.findViewById<RecyclerView>(R.id.rvWrongBook).adapter = adapter2
        }
        // The empty-state label is shown only when the fetch returned no entries and is hidden
        // otherwise.
        if (record0.isEmpty())mainView!!.findViewById<TextView>(R.id.tvNoData).visibility = View.VISIBLE
        else mainView!!.findViewById<TextView>(R.id.tvNoData).visibility = View.GONE
    }

    private fun go(i :Int){
        val bundle = Bundle()
        bundle.putInt("id",i)
        startActivity(ChangeClassDetailActivity().javaClass,bundle)
    }

    /**
     * Called from outside to change the filter; the new value is used by the next getList, which
     * runs now if the fragment is visible or later from setUserVisibleHint.
     */
    fun setTime(checkStatus :String){
        this.checkStatus = checkStatus
        if(isVisibleToUser) getList()
        else needRefresh = true
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        this.isVisibleToUser = isVisibleToUser
        // Reloads only when setTime changed the filter while the fragment was hidden, and clears
        // the flag first so becoming visible again does not reload twice.
        if(isVisibleToUser && needRefresh) {
            needRefresh = false
            getList()
        }
    }
}
