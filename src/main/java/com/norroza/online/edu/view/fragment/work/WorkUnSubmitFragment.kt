/*
 * Shows, for one work and class, the list of students who have not submitted, loaded from the
 * server into a RecyclerView with pull-to-refresh. The owner calls setType with the ids. The fetch
 * runs at once if the fragment is visible; otherwise it is deferred until setUserVisibleHint
 * reports visibility. getList sends an async GET, and its callback fills the shared record list.
 * setAdapter then either rebuilds the adapter (first page) or notifies the existing one, and it
 * toggles the empty-state text.
 */
package com.norroza.online.edu.view.fragment.work

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.norroza.online.edu.R
import com.norroza.online.edu.api.Api
import com.norroza.online.edu.api.bean.response.work.WorkNoCommitStu
import com.norroza.online.edu.common.adapter.work.UnSubmitWorkAdapter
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

class WorkUnSubmitFragment : UIFragment() {
    private val TAG = this.javaClass.name
    private  var mainView: View? = null
    /**
     * Both ids stay at -1 until setType runs, so a refresh pulled before then sends -1 for each.
     */
    private var workId = -1L
    private var clsId = -1
    /**
     * Load-more is disabled in init, so this single page of up to 1000 entries is the whole list.
     */
    private val pageSize = 1000
    private var pageNum = 1
    private val record = arrayListOf<WorkNoCommitStu>()
    /**
     * This instance is never attached to the RecyclerView; a first-page response replaces it in
     * setAdapter.
     */
    private var adapter = UnSubmitWorkAdapter(record, mContext)
    /**
     * Set when setType arrives while the fragment is hidden, and consumed by the next visible hint
     * so the list loads exactly once.
     */
    private var needRefresh = false
    private var isVisibleToUser = false
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        mainView = inflater.inflate(R.layout.fragment_normal_recycler, container,false)
        init()
        return mainView
    }

    private fun init(){
        mainView!!.findViewById<RecyclerView>(R.id.rvWrongBook).layoutManager = LinearLayoutManager(mContext)
        mainView!!.findViewById<SmartRefreshLayout>(R.id.refresh).setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                // Resetting to page 1 makes the success callback clear record and rebuild the
                // adapter.
                pageNum = 1
                getList()
            }

            override fun onLoadMore(refreshLayout: RefreshLayout) {
                pageNum += 1
                getList()
            }
        })

        mainView!!.findViewById<SmartRefreshLayout>(R.id.refresh).setEnableLoadMore(false)
    }
    /**
     * Both finish calls are made so the header or footer stops, whichever gesture started the
     * request.
     */
    private fun stopRefreshLoadMore(){
        mainView!!.findViewById<SmartRefreshLayout>(R.id.refresh)?.finishRefresh()
        mainView!!.findViewById<SmartRefreshLayout>(R.id.refresh)?.finishLoadMore()
    }

    private fun getList(){
        val params = arrayListOf<Param>()
        params.add(Param("pageNum",pageNum))
        params.add(Param("pageSize",pageSize))
        params.add(Param("tworkId",workId))
        params.add(Param("classId",clsId))
        OkHttpUtil.getInstance().requestAsyncGet(
            Api().GET_WORK_NOT_COMMITS,TAG,object : NetCallBack{
                override fun OnSuccess(resp: BaseResp?) {
                    // The response data is parsed as a list of WorkNoCommitStu. The list is
                    // appended after an optional clear.
                    val list = GsonUtil.parseList<WorkNoCommitStu>(resp?.data,WorkNoCommitStu::class.java)
                    if (pageNum ==1){record.clear()}
                    record.addAll(list)
                    setAdapter()
                    stopRefreshLoadMore()
                }

                override fun OnFailed(e: String?, code: Int) {
                    ToastUtils.showFormattedToast(e)
                    stopRefreshLoadMore()
                }

            },getToken(),params)
    }

    private fun setAdapter(){
        // Page 1 gets a new adapter over the same record list; later pages only notify, because
        // the attached adapter already holds that list.
        if ( pageNum == 1){
            adapter = UnSubmitWorkAdapter(record, mContext).apply {
                mainView!!.findViewById<RecyclerView>(R.id.rvWrongBook).adapter = this
            }
        }else{
            adapter.notifyDataSetChanged()
        }
        adapter.setOnItemClickListener(ItemClickListener())
        // The no-data label is shown only when the adapter reports zero rows after the update.
        if (adapter.itemCount<1){mainView!!.findViewById<TextView>(R.id.tvNoData).visibility = View.VISIBLE}else{mainView!!.findViewById<TextView>(R.id.tvNoData).visibility = View.GONE}
    }
    fun setType(workId: Long, clsId: Int){
        this.workId = workId
        this.clsId = clsId
        if (isVisibleToUser){
            getList()
        }else{
            needRefresh =true
        }

    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        this.isVisibleToUser = isVisibleToUser
        if (isVisibleToUser && needRefresh){
            needRefresh = false
            getList()
        }
    }
    /**
     * The listener is set on every setAdapter call, but clicks on a row have no effect.
     */
    class ItemClickListener : UnSubmitWorkAdapter.UnSubmitItemClickListener{
        override fun onItemClicked(i: Int, data: WorkNoCommitStu) {
            // 点击未提交学生条目时不做处理
        }

    }
}
