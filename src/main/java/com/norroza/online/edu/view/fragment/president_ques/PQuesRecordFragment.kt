/*
 * Shows a paged list of question history records filtered by a state code, loading ten rows per
 * GET request into one shared list that the adapter displays. Loading starts only from setType,
 * from a pending change released when the fragment becomes visible, or from the refresh and
 * load-more gestures wired in onStart. pageNum is the shared cursor: gestures move it before the
 * request, success replaces or extends the list, and failure steps it back.
 */
package com.norroza.online.edu.view.fragment.president_ques

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.norroza.online.edu.R
import com.norroza.online.edu.api.PresidentQueslApi
import com.norroza.online.edu.api.bean.response.president_ques.PresidentHis
import com.norroza.online.edu.common.adapter.president_ques.PQuesHisAdapter
import com.norroza.online.edu.http.BaseResp
import com.norroza.online.edu.http.NetCallBack
import com.norroza.online.edu.http.OkHttpUtil
import com.norroza.online.edu.http.Param
import com.norroza.online.edu.utils.GsonUtil
import com.norroza.online.edu.view.UIFragment
import com.norroza.online.edu.view.activity.president_ques.UserQuesDetailsActivity
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import com.scwang.smart.refresh.layout.api.RefreshLayout
import unnamed.ToastUtils

/**
 * 校长/老师提问 - 全部问题
 */
class PQuesRecordFragment : UIFragment() {
    private val TAG = javaClass.name
    /**
     * Set when setType runs while the fragment is hidden; setUserVisibleHint consumes it and loads
     * once.
     */
    private var needRefresh = false
    private var isVisibleToUser = false
    private var type = "1"          //1带回复的问题2未回复3已完结
    private var classId = -1
    private val pageSize = 10
    private var pageNum = 1
    private val record = ArrayList<PresidentHis>()
    private var adapter = PQuesHisAdapter(record, mContext)
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_normal_recycler, container, false)
    }

    /**
     * Runs init on every start, so the layout manager and listener are reassigned each time;
     * requireView needs the view from onCreateView.
     */
    override fun onStart() {
        super.onStart()
        init()
    }

    private fun init() {
        requireView().findViewById<RecyclerView>(R.id.rvWrongBook)?.apply {
            layoutManager = LinearLayoutManager(mContext)
        }
        requireView().findViewById<SmartRefreshLayout>(R.id.refresh)?.apply {
            setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
                override fun onLoadMore(refreshLayout: RefreshLayout) {
                    // Advances the page before the request; a failure in getList steps it back.
                    pageNum++
                    getList()
                }

                override fun onRefresh(refreshLayout: RefreshLayout) {
                    pageNum = 1
                    getList()
                }
            })
        }
    }

    private fun stopRefreshLoadMore() {
        requireView().findViewById<SmartRefreshLayout>(R.id.refresh)?.apply {
            finishRefresh()
        }
        requireView().findViewById<SmartRefreshLayout>(R.id.refresh)?.apply {
            finishLoadMore()
        }
    }

    private fun getList() {
        val params = ArrayList<Param>()
        params.add(Param("pageNum", pageNum))
        params.add(Param("pageSize", pageSize))
        params.add(Param("state", type))
        OkHttpUtil.getInstance().requestAsyncGet(PresidentQueslApi.GET_CREATE_HIS, TAG, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                val list = GsonUtil.parseResList(resp?.data, PresidentHis()::class.java)
                // Page 1 replaces the rows, so a refresh or a new type drops the old ones; other
                // pages append.
                if (pageNum == 1) record.clear()
                record.addAll(list.list)
                // Load-more stays on while the server total exceeds the rows held: with total 25,
                // it is on after page 1 (10 rows) and turns off after page 3 (25 rows).
                requireView().findViewById<SmartRefreshLayout>(R.id.refresh)?.setEnableLoadMore(list.total > record.size)
                setAdapter()
                stopRefreshLoadMore()
            }

            override fun OnFailed(e: String?, code: Int) {
                ToastUtils.showFormattedToast(e)
                // Steps the cursor back so the next load-more asks for the same page again: a
                // failed page 3 leaves pageNum at 2.
                if (pageNum > 1) pageNum--
                stopRefreshLoadMore()
            }
        }, getToken(), params)
    }

    private fun setAdapter() {
        // A first page gets a fresh adapter bound to the recycler; later pages only notify the
        // existing one over the same list.
        if (pageNum == 1) {
            adapter = PQuesHisAdapter(record, mContext)
            requireView().findViewById<RecyclerView>(R.id.rvWrongBook)?.adapter = adapter
        } else adapter.notifyDataSetChanged()
        // The listener is set again on each call, on whichever adapter is current; the row's id is
        // passed as hisId.
        adapter.setOnItemClickListener(object : PQuesHisAdapter.PresidentHisItemClickListener {
            override fun onItemClicked(pos: Int, data: PresidentHis) {
                val bundle = Bundle()
                bundle.putInt("hisId", data.id)
                startActivity(UserQuesDetailsActivity()::class.java, bundle)
            }
        })
        // Shows the no-data text when the adapter has no rows and hides it otherwise.
        if (adapter.itemCount < 1) requireView().findViewById<TextView>(R.id.tvNoData)?.apply {
            visibility = View.VISIBLE
        } else requireView().findViewById<TextView>(R.id.tvNoData)?.apply {
            visibility = View.GONE
        }
    }

    /**
     * @param type 1带回复的问题2未回复3已完结
     * @param classId -1全部
     */
    fun setType(type: String, classId: Int) {
        this.type = type
        this.classId = classId
        pageNum = 1
        if (isVisibleToUser) getList() else needRefresh = true
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        this.isVisibleToUser = isVisibleToUser
        // Only a pending change from setType triggers a load here; becoming visible alone does
        // not.
        if (isVisibleToUser && needRefresh) {
            needRefresh = false
            getList()
        }
    }
}
