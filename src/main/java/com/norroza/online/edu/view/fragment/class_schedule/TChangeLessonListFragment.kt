/*
 * Shows a pull-to-refresh, paged list of lesson-change records filtered by one applyStatus value,
 * and opens a detail screen when a row is tapped. A pull-down or pull-up gesture sets page0 and
 * calls getList. Its asynchronous GET callback merges the parsed records into record0, rebinds the
 * adapter through setAdapter and ends the gesture animation. Loading waits for visibility: setTime
 * and a row tap set needRefresh, and setUserVisibleHint fetches page 1 once the fragment is shown,
 * unless setTime is called while it is already visible.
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
import com.norroza.online.edu.common.adapter.class_schedule.TChangeLessonListAdapter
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

/**
 * description: 调课列表
 */
class TChangeLessonListFragment : UIFragment() {

    private var mainView: View? = null
    private val TAG= javaClass.name
    /**
     * Page size sent with each request; each load-more page is appended to the records already
     * held.
     */
    private val pageSize = 50
    /**
     * 1-based number of the last requested page; page 1 means the list is replaced rather than
     * extended.
     */
    private var page0 = 1
    /**
     * When set, the list is reloaded from page 1 the next time the fragment becomes visible.
     */
    private var needRefresh = false
    /**
     * Backing list handed to the adapter, so clearing or appending here changes what the adapter
     * shows.
     */
    private val record0 = ArrayList<TChangeLessonRecord>()
    /**
     * Status filter sent as applyStatus; setTime overwrites it before the first load.
     */
    private var applyStatus = "2"
    private var isVisibleToUser: Boolean = false
    private var adapter = TChangeLessonListAdapter(record0,mContext)

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        mainView = inflater.inflate(R.layout.fragment_normal_recycler, container, false)
        init()
        return mainView
    }

    private fun init() {
        mainView!!.findViewById<RecyclerView>(R.id.rvWrongBook)
            .layoutManager = LinearLayoutManager(mContext)
        // A pull-down resets to page 1 so the callback clears old records; a pull-up advances the
        // page so its results are appended.
        mainView!!.findViewById<SmartRefreshLayout>(R.id.refresh).setOnRefreshLoadMoreListener(
            object : OnRefreshLoadMoreListener {
                override fun onRefresh(refreshLayout: RefreshLayout) {
                    page0 = 1
                    getList()
                }

                override fun onLoadMore(refreshLayout: RefreshLayout) {
                    page0++
                    getList()
                }
            })
    }

    private fun stopRefreshLoadMore() {
        // Both are called because one callback ends either gesture, and the code does not track
        // which one is running.
        mainView!!.findViewById<SmartRefreshLayout>(R.id.refresh)?.finishRefresh()
        mainView!!.findViewById<SmartRefreshLayout>(R.id.refresh)?.finishLoadMore()
    }

    private fun getList() {
        val tempParam = ArrayList<Param>()
        tempParam.add(Param("pageNum", page0))
        tempParam.add(Param("pageSize", pageSize))
        tempParam.add(Param("applyStatus", applyStatus))
        tempParam.add(Param("type", 1))
        OkHttpUtil.getInstance().requestAsyncGet(Api().GET_CHANGE_LESSON_LIST, TAG, object : NetCallBack{
            override fun OnSuccess(resp: BaseResp?) {
                val records = GsonUtil.parseList(resp?.data,TChangeLessonRecord().javaClass)
                // Example: after pages 1 and 2 of 50 each, a pull-down sets page0 to 1, so record0
                // is emptied and refilled with only the first 50 records.
                if (page0 == 1) {
                    record0.clear()
                }
                record0.addAll(records)
                setAdapter()
                stopRefreshLoadMore()
            }

            override fun OnFailed(e: String?, code: Int) {
                ToastUtils.showToast(e)
                // Undoes the increment from onLoadMore so the next pull-up asks for the same page
                // again; page 1 is never decremented.
                if (page0 > 1) page0--
                stopRefreshLoadMore()
            }
        },getToken(),tempParam)

    }

    private fun setAdapter() {
        // On page 1 a new adapter is built over record0; later pages reuse it and only signal the
        // change, since record0 already holds the appended rows.
        if (page0 == 1) adapter = TChangeLessonListAdapter(record0, mContext)
        else adapter.notifyDataSetChanged()
        // The listener is set on every call because a new adapter may have just been created.
        adapter.setOnItemClickListener(object : TChangeLessonListAdapter.OnItemClickListener {
            override fun onItemClicked(pos: Int, data: TChangeLessonRecord) {
                val bundle = Bundle()
                bundle.putString("record", Gson().toJson(data))
                startActivity(TChangeLessonDetailActivity().javaClass, bundle)
                // Marks the list for a reload from page 1 when this fragment is next made visible.
                needRefresh = true
            }
        })
        // The empty-state text shows only when no record is held after the merge.
        if (adapter.itemCount < 1) {
            view?.findViewById<TextView>(R.id.tvNoData)?.visibility = View.VISIBLE
        } else {
            view?.findViewById<TextView>(R.id.tvNoData)?.visibility = View.GONE
        }
        mainView!!.findViewById<RecyclerView>(R.id.rvWrongBook).adapter = adapter
    }

    fun setTime(type: String) {
        this.applyStatus = type
        if (isVisibleToUser){
            getList()
        }else needRefresh = true
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        this.isVisibleToUser = isVisibleToUser
        if (isVisibleToUser){
            // The flag is cleared before loading, so one visibility change triggers one fetch.
            if (needRefresh) {
                needRefresh = false
                page0 = 1
                getList()
            }
        }
    }
}
