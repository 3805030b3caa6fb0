/*
 * Shows a paged list of join-class requests, filtered by approval status and class id, and loads
 * each page from the server with a GET request. setType stores the filter. If the fragment is
 * visible it fetches at once; if not, it sets a flag that setUserVisibleHint acts on later.
 * Pull-to-refresh resets pageNum to 1 and load-more advances it. getList then replaces or appends
 * rows in the shared record list, and setAdapter either rebinds or just notifies.
 */
package com.norroza.online.edu.view.fragment.join_class

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.LinearLayoutManager

import com.norroza.online.edu.R
import com.norroza.online.edu.api.Api
import com.norroza.online.edu.api.bean.response.join_class.JoinClassBean
import com.norroza.online.edu.api.bean.response.join_class.ResJoinClassPage
import com.norroza.online.edu.common.adapter.join_class.ApprovedJoinClassListAdapter
import com.norroza.online.edu.http.BaseResp
import com.norroza.online.edu.http.NetCallBack
import com.norroza.online.edu.http.OkHttpUtil
import com.norroza.online.edu.http.Param
import com.norroza.online.edu.utils.GsonUtil
import com.norroza.online.edu.view.UIFragment
import com.norroza.online.edu.view.activity.join_class.TApproveJoinClassActivity

import kotlinx.android.synthetic.main.fragment_normal_recycler.view.*

import unnamed.ToastUtils
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener

class JoinClassListFragment : UIFragment() {

    private val TAG = javaClass.name
    private var mainView: View? = null
    /**
     * Sent as approvalStatus; it stays empty until setType supplies a value.
     */
    private var type = ""
    /**
     * Sent as classId; it stays -1 until setType supplies a real id.
     */
    private var clsId = -1
    private val pageSize = 10
    /**
     * This is a 1-based page index: on page 1 the response replaces the rows, and on any higher
     * page it appends them.
     */
    private var pageNum = 1
    /**
     * The adapter holds this same list, so adding or clearing rows here is what
     * notifyDataSetChanged then shows.
     */
    private val record = ArrayList<JoinClassBean>()
    private var adapter = ApprovedJoinClassListAdapter(record)
    /**
     * This is set when setType runs while the fragment is hidden, so the fetch waits until the
     * fragment becomes visible.
     */
    private var needRefresh = false
    private var isVisibleToUser = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        mainView = inflater.inflate(R.layout.fragment_normal_recycler, container, false)
        init()
        return mainView
    }

    private fun init() {
        // This only wires the list and the pull gestures; no request is sent until setType or the
        // visibility hint calls getList.
        mainView!!.rvWrongBook.layoutManager = LinearLayoutManager(mContext)
        mainView!!.refresh.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                pageNum = 1
                getList()
            }

            override fun onLoadMore(refreshLayout: RefreshLayout) {
                // Load-more asks for the next page, whose rows are appended on success.
                pageNum++
                getList()
            }
        })
    }

    private fun stopRefreshLoadMore() {
        mainView!!.refresh?.finishRefresh()
        mainView!!.refresh?.finishLoadMore()
    }

    private fun getList() {
        val params = ArrayList<Param>()
        params.add(Param("pageNum", pageNum))
        params.add(Param("pageSize", pageSize))
        params.add(Param("classId", clsId))
        params.add(Param("approvalStatus", type))
        OkHttpUtil.getInstance().requestAsyncGet(Api().GET_JOIN_CLASS_T, TAG, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                val res = GsonUtil.fromJson(resp?.getData(), ResJoinClassPage().javaClass) as ResJoinClassPage
                // Page 1 means a refresh or a new filter, so the old rows are dropped before the
                // new ones are added.
                if (pageNum == 1) record.clear()
                record.addAll(res.list)
                // When the server reports no further page, load-more is turned off for the current
                // list.
                mainView!!.refresh.setEnableLoadMore(res.isHasNextPage)
                setAdapter()
                stopRefreshLoadMore()
            }

            override fun OnFailed(e: String?, code: Int) {
                ToastUtils.showFormattedToast(e)
                stopRefreshLoadMore()
            }
        }, getToken(), params)
    }

    private fun setAdapter() {
        if (pageNum == 1) {
            // Page 1 builds a new adapter around the same record list; later pages only notify the
            // adapter that already exists.
            adapter = ApprovedJoinClassListAdapter(record)
            mainView!!.rvWrongBook.adapter = adapter
        } else adapter.notifyDataSetChanged()
        adapter.setOnItemClickListener(object : ApprovedJoinClassListAdapter.OnItemClickListener {
            override fun onItemClicked(pos: Int, data: JoinClassBean) {
                val bundle = Bundle()
                bundle.putInt("id", data.id)
                startActivity(TApproveJoinClassActivity().javaClass, bundle)
            }
        })
        // The empty-state text shows only when the combined list has no rows at all.
        if (adapter.itemCount < 1) mainView!!.tvNoData.visibility = View.VISIBLE else mainView!!.tvNoData.visibility = View.GONE
    }


    fun setType(type: String, clsId: Int) {
        this.clsId = clsId
        this.type = type
        pageNum = 1
        if (isVisibleToUser) getList() else needRefresh = true
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        this.isVisibleToUser = isVisibleToUser
        // needRefresh is cleared before fetching, so a fetch deferred by setType runs once only.
        if (isVisibleToUser && needRefresh) {
            needRefresh = false
            getList()
        }
    }
}
