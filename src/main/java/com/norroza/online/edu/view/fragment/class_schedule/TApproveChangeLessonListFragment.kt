/*
 * Shows, for an approver, the change-lesson requests with one apply status, paged 50 at a time and
 * always queried with type 2. Refresh and load-more move `page` and call `getList`. A success
 * clears `records` (page 1 only), appends the parsed array and calls `setAdapter`; a failure rolls
 * back `page` after a load-more. There is no next-page check, so load-more stays enabled. Opening
 * a request's detail sets `needRefresh`, and the list then reloads page 1 the next time
 * `setUserVisibleHint` reports it visible.
 */
package com.norroza.online.edu.view.fragment.class_schedule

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
import com.norroza.online.edu.api.bean.response.class_schedule.TChangeLessonRecord
import com.norroza.online.edu.common.adapter.class_schedule.TApproveChangeLessonListAdapter
import com.norroza.online.edu.http.BaseResp
import com.norroza.online.edu.http.NetCallBack
import com.norroza.online.edu.http.OkHttpUtil
import com.norroza.online.edu.http.Param
import com.norroza.online.edu.utils.GsonUtil
import com.norroza.online.edu.view.UIFragment
import com.norroza.online.edu.view.activity.class_schedule.TChangeLessonDetailActivity
import com.scwang.smart.refresh.layout.SmartRefreshLayout

import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import com.scwang.smart.refresh.layout.api.RefreshLayout
import unnamed.ToastUtils

class TApproveChangeLessonListFragment : UIFragment() {
    private val TAG = TApproveChangeLessonListFragment::class.java.name
    private var mainView: View? = null
    private val pageSize = 50
    private var page = 1
    private val records = ArrayList<TChangeLessonRecord>()
    /**
     * Sent as applyStatus with each request. This default stays until `setTime` replaces it.
     */
    private var applyStatus = "2"//状态(1待处理 2已同意 3已拒绝)
    private var adapter: TApproveChangeLessonListAdapter = TApproveChangeLessonListAdapter(records, mContext)

    private var isVisibleToUser = false
    private var needRefresh = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        mainView = inflater.inflate(R.layout.fragment_normal_recycler, container, false)
        init()
        return mainView
    }

    private fun init() {
        mainView!!.findViewById<RecyclerView>(R.id.rvWrongBook).let {
            it.layoutManager = LinearLayoutManager(mContext)
        }
        mainView!!.findViewById<SmartRefreshLayout>(R.id.refresh).let {
            it.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
                override fun onLoadMore(refreshLayout: RefreshLayout) {
                    ++page
                    getList()
                }

                override fun onRefresh(refreshLayout: RefreshLayout) {
                    page = 1
                    getList()
                }
            })
        }
    }

    private fun stopRefreshLoadMore() {
        mainView!!.findViewById<SmartRefreshLayout>(R.id.refresh)?.finishRefresh()
        mainView!!.findViewById<SmartRefreshLayout>(R.id.refresh)?.finishLoadMore()
    }

    private fun getList() {
        val param = ArrayList<Param>()
        param.add(Param("pageNum", page))
        param.add(Param("pageSize", pageSize))
        param.add(Param("applyStatus", applyStatus))
        // The fixed type 2 here matches the "type" value of 2 passed to the detail screen.
        param.add(Param("type", 2))
        OkHttpUtil.getInstance()
            .requestAsyncGet(Api().GET_CHANGE_LESSON_LIST, TAG, object : NetCallBack {
                override fun OnSuccess(resp: BaseResp?) {
                    // The data field is expected to be a JSON array of records, not a paged
                    // wrapper.
                    val list = GsonUtil.parseList(resp?.getData(), TChangeLessonRecord().javaClass)
                    if (page == 1) {
                        records.clear()
                    }
                    records.addAll(list)
                    setAdapter()
                    stopRefreshLoadMore()
                }

                override fun OnFailed(e: String?, code: Int) {
                    ToastUtils.showFormattedToast(e)
                    // Only a load-more is rolled back, so a failed refresh keeps page at 1 and the
                    // old rows.
                    if (page > 1) --page
                    stopRefreshLoadMore()
                }
            }, getToken(), param)
    }

    private fun setAdapter() {
        // Page 1 builds a new adapter over the same `records` list; later pages notify the
        // existing one.
        if (page == 1) adapter = TApproveChangeLessonListAdapter(records, mContext)
        else adapter.notifyDataSetChanged()

        // The listener is registered on every call, after any adapter swap, so a newly built
        // adapter also gets it.
        adapter.setOnItemClickListener(object : TApproveChangeLessonListAdapter.OnItemClickListener {
            override fun onItemClicked(pos: Int, data: TChangeLessonRecord) {
                val bundle = Bundle()
                bundle.putInt("type", 2)
                bundle.putString("record", Gson().toJson(data))
                startActivity(TChangeLessonDetailActivity().javaClass, bundle)
                // Marks the list stale after a detail is opened, so the next visible hint reloads
                // page 1.
                needRefresh = true
            }
        })
        if (adapter.itemCount < 1) {
            // The empty state is only updated while the fragment has a view.
            view?.findViewById<TextView>(R.id.tvNoData)?.visibility = View.VISIBLE
        } else {
            view?.findViewById<TextView>(R.id.tvNoData)?.visibility = View.GONE
        }
        // The adapter is attached on every call, including load-more pages.
        mainView!!.findViewById<RecyclerView>(R.id.rvWrongBook).adapter = adapter
    }

    /**状态(1待处理 2已同意 3已拒绝)*/
    fun setTime(start: String, end: String, type: String) {
        // Only `type` is used, as the apply status; `start` and `end` are ignored.
        applyStatus = type
        if (isVisibleToUser) {
            getList()
        } else {
            needRefresh = true
        }
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        this.isVisibleToUser = isVisibleToUser
        // The flag is cleared before loading, so one pending change causes one reload from page 1.
        if (isVisibleToUser && needRefresh) {
            needRefresh = false
            page = 1
            getList()
        }
    }
}
