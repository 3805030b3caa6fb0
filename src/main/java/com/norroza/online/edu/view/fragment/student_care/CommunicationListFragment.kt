/*
 * Shows a paged list of communication records for a class, fetched by a GET request filtered by
 * class id, name and communication type. Callers supply the filters through setType, which fetches
 * at once only when the fragment is both visible and initialized; otherwise a pending flag defers
 * the fetch until setUserVisibleHint reports visibility. Pull-to-refresh resets pageNum and
 * load-more advances it before each fetch. The success callback merges results into the shared
 * record list, and setAdapter then redraws it.
 */
package com.norroza.online.edu.view.fragment.student_care

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.LinearLayoutManager

import com.norroza.online.edu.R
import com.norroza.online.edu.api.Api
import com.norroza.online.edu.api.bean.response.student_careful.CommunicationRecord
import com.norroza.online.edu.common.adapter.student_careful.CommunicationRecordAdapter
import com.norroza.online.edu.http.BaseResp
import com.norroza.online.edu.http.NetCallBack
import com.norroza.online.edu.http.OkHttpUtil
import com.norroza.online.edu.http.Param
import com.norroza.online.edu.utils.GsonUtil
import com.norroza.online.edu.view.UIFragment
import com.norroza.online.edu.view.activity.student_care.TStuCareListActivity

import kotlinx.android.synthetic.main.fragment_normal_recycler.view.*

import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import com.scwang.smart.refresh.layout.api.RefreshLayout
import unnamed.ToastUtils

class CommunicationListFragment:UIFragment() {

    /**
     * Holds the last value passed to setUserVisibleHint; together with isInit it decides whether
     * setType can fetch immediately.
     */
    private var isVisibleToUser = false
    private var mainView:View?=null
    /**
     * Set when filters arrive before the fragment can load, and cleared by the next visible hint,
     * which then runs the fetch.
     */
    private var needRefresh = false
    private val TAG = javaClass.name
    private var type = ""
    private var clsId = -1
    private var name = ""
    private val pageSize = 100
    /**
     * Page 1 means the response replaces the list; any higher page appends to it.
     */
    private var pageNum = 1
    /**
     * Shared list backing the adapter; callbacks change it in place so notifyDataSetChanged sees
     * new rows.
     */
    private val record = ArrayList<CommunicationRecord>()
    private var adapter = CommunicationRecordAdapter(record,mContext)

   override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
      // Inflate the layout for this fragment
        mainView = inflater.inflate(R.layout.fragment_normal_recycler, container, false)
        return mainView
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        init()
    }

    private fun init(){
        // Marks the view as ready so later setType calls may fetch directly.
        isInit = true
        mainView!!.rvWrongBook.layoutManager = LinearLayoutManager(mContext)
        mainView!!.refresh.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                // For example, after page 1 has loaded, load-more requests page 2 and its rows are
                // appended.
                pageNum++
                getList()
            }

            override fun onRefresh(refreshLayout: RefreshLayout) {
                pageNum = 1
                getList()
            }
        })
        mainView!!.refresh.setBackgroundResource(R.drawable.white_bg)
    }

    private fun stopRefreshLoadMore() {
        if (mainView!!.refresh != null) {
            mainView!!.refresh!!.finishRefresh()
        }
        if (mainView!!.refresh != null) {
            mainView!!.refresh!!.finishLoadMore()
        }
    }

    private fun getList(){
        var params = ArrayList<Param>()
        params.add(Param("pageNum", pageNum))
        params.add(Param("pageSize", pageSize))
        params.add(Param("classId", clsId))
        params.add(Param("name", name))
        params.add(Param("communicationType", type))
        OkHttpUtil.getInstance().requestAsyncGet(
            Api().GET_CLASS_CAREFUL_LIST,
            TAG,
            object : NetCallBack {
                override fun OnSuccess(resp: BaseResp?) {
                    var records = GsonUtil.parseList(resp?.data,CommunicationRecord().javaClass)
                    // A refresh after page 2 resets pageNum to 1, so the old rows are cleared
                    // before the new page is added.
                    if (pageNum == 1) {
                        record.clear()
                    }
                    record.addAll(records)
                    // Load-more is switched off after every successful response, so only
                    // pull-to-refresh can request again.
                    mainView!!.refresh.setEnableLoadMore(false)
                    setAdapter()
                    stopRefreshLoadMore()
                }

                override fun OnFailed(e: String?, code: Int) {
                    ToastUtils.showToast(e)
                    stopRefreshLoadMore()
                }
            },
            getToken(),
            params
        )
    }
    private fun setAdapter(){
        // Page 1 attaches a new adapter; later pages only notify the existing one, which holds the
        // same record list.
        if (pageNum == 1) {
            adapter = CommunicationRecordAdapter(record,mContext)
            mainView!!.rvWrongBook.adapter = adapter
        } else {
            adapter.notifyDataSetChanged()
        }
        // The click listener is set again on each call because the adapter may have just been
        // replaced.
        adapter.setOnItemClickListener(object :CommunicationRecordAdapter.CommunicationRecordClickListener{
            override fun onItemClicked(pos: Int, data: CommunicationRecord) {
                val bundle = Bundle()
                bundle.putString("type",type)
                bundle.putString("stuName",data.studentName)
                bundle.putInt("stuId",data.studentId)
                bundle.putInt("times",data.times)
                bundle.putInt("classId",clsId)
                // Passes the current type and classId along with the tapped student's id, name and
                // times.
                startActivity(TStuCareListActivity().javaClass,bundle)
            }
        })
        // Shows the empty-state text when the list has no rows, including after a refresh that
        // returns nothing.
        if (adapter.itemCount < 1) {
            mainView!!.tvNoData.visibility = View.VISIBLE
        } else {
            mainView!!.tvNoData.visibility = View.GONE
        }
    }

    fun setType(type:String,clsId:Int,name:String){
        this.type = type
        this.clsId = clsId
        this.name = name
        if (isVisibleToUser && isInit){
            getList()
        } else {
            // The fetch is deferred until the fragment becomes visible; the filters stored above
            // are used then.
            needRefresh = true
        }

    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        this.isVisibleToUser = isVisibleToUser
        // Runs at most one deferred fetch per pending setType call, because the flag is cleared
        // first.
        if (isVisibleToUser && needRefresh){
            needRefresh = false
            getList()
        }
    }
}
