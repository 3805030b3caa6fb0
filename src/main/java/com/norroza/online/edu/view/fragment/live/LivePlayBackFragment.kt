/*
 * Lists the playback videos of one live course in pages of ten and passes a tapped item to a
 * VideoClickListener set by the host. onActivityCreated reads courseId. init then wires refresh
 * and load more to getList, fetches page 1 and posts a log with type 0. The getList callback
 * merges results into record, which the adapter shares. setAdapter rebuilds the adapter on page 1
 * and only notifies it on later pages. getNextVideo walks the same list, and onDestroy posts a log
 * with type 1.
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
import com.norroza.online.edu.api.TrainLiveApi
import com.norroza.online.edu.api.bean.response.live.LivePlayBack
import com.norroza.online.edu.common.adapter.live.LivePlayBackAdapter
import com.norroza.online.edu.http.BaseResp
import com.norroza.online.edu.http.NetCallBack
import com.norroza.online.edu.http.OkHttpUtil
import com.norroza.online.edu.http.Param
import com.norroza.online.edu.utils.GsonUtil
import com.norroza.online.edu.view.UIFragment
import com.scwang.smart.refresh.layout.SmartRefreshLayout

import org.json.JSONObject

import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import com.scwang.smart.refresh.layout.api.RefreshLayout
import unnamed.ToastUtils

class LivePlayBackFragment : UIFragment() {

    private val TAG = javaClass.name
    /**
     * Sent as liveCourseId with the list request and with every log entry. It stays empty when
     * there are no arguments.
     */
    private var courseId = ""
    private var click: VideoClickListener? = null

    private val pageSize = 10
    /**
     * A 1-based page index. Load more increments it before requesting, and a failed request rolls
     * it back.
     */
    private var pageNum = 1
    /**
     * Shared by reference with the adapter, so the rows reflect record after each notify.
     * getNextVideo also reads it.
     */
    private val record = arrayListOf<LivePlayBack>()
    private var adapter = LivePlayBackAdapter(record, mContext)
    private var needRefresh = false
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
        // Without arguments init never runs, so no list is fetched and no refresh listener is
        // installed.
        arguments?.let {
            courseId = it.getString("courseId", "")
            init()
        }
    }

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
                    // Refresh restarts at page 1 and empties record before the request, so the
                    // success handler builds a fresh adapter.
                    record.clear()
                    getList()
                }
            })
        getList()
        insertLog(0, 1)
    }

    private fun stopRefreshLoadMore() {
        requireView().findViewById<SmartRefreshLayout>(R.id.refresh)?.finishRefresh()
        requireView().findViewById<SmartRefreshLayout>(R.id.refresh)?.finishLoadMore()
    }

    private fun getList() {
        val list = arrayListOf<Param>()
        list.add(Param("pageNum", pageNum))
        list.add(Param("pageSize", pageSize))
        list.add(Param("liveCourseId", courseId))
        OkHttpUtil.getInstance()
            .requestAsyncGet(TrainLiveApi.GET_LIVE_PLAY_BACK, TAG, object : NetCallBack {
                override fun OnSuccess(resp: BaseResp?) {
                    val list = GsonUtil.parseResList(resp?.data, LivePlayBack().javaClass)
                    // Page 1 drops old rows here as well, which also covers the first load where
                    // nothing was cleared beforehand.
                    if (pageNum == 1) {
                        record.clear()
                    }
                    record.addAll(list.list)
                    // Load more stays on while fewer rows are held than the server's total. With a
                    // total of 25, the pages bring the count to 10, 20 and then 25, and the third
                    // page turns load more off.
                    requireView().findViewById<SmartRefreshLayout>(R.id.refresh)
                        .setEnableLoadMore(record.size < list.total)
                    setAdapter()
                    stopRefreshLoadMore()
                }

                override fun OnFailed(e: String?, code: Int) {
                    // Undoes the increment from onLoadMore so the next attempt asks for the same
                    // page. Page 1 is never lowered.
                    if (pageNum > 1) {
                        pageNum--
                    }
                    ToastUtils.showToast(e)
                    stopRefreshLoadMore()
                }
            }, getToken(), list)
    }

    private fun setAdapter() {
        if (pageNum == 1) {
            // On page 1 a new adapter is built over the same record list; later pages only notify
            // the existing adapter.
            adapter = LivePlayBackAdapter(record, mContext)
            requireView().findViewById<RecyclerView>(R.id.rvWrongBook).adapter = adapter
        } else {
            adapter.notifyDataSetChanged()
        }
        // The listener is set again on every call. A tap goes to click, and it is ignored while no
        // listener has been set.
        adapter.setOnItemClickListener(object : LivePlayBackAdapter.OnPlayBackItemClickListener {
            override fun onItemClicked(pos: Int, data: LivePlayBack) {
                click?.onVideoClick(data)
            }
        })
        if (adapter.itemCount < 1) {
            requireView().findViewById<TextView>(R.id.tvNoData).visibility = View.VISIBLE
        } else {
            requireView().findViewById<TextView>(R.id.tvNoData).visibility = View.GONE
        }
    }

    /** Posts a watch log entry for the current course. */
    private fun insertLog(type: Int, watchType: Int) {
        // Sent as a JSON body holding the course id and the given type and watchType values.
        val json = JSONObject()
        json.put("terminal", "2")
        json.put("liveCourseId", courseId)
        json.put("type", type)
        json.put("watchType", watchType)
        OkHttpUtil.getInstance().requestPostJson(
            TrainLiveApi.INSERT_LIVE_LOG,
            tag,
            InsertLogCallBack(),
            getToken(),
            json.toString()
        )
    }

    interface VideoClickListener {
        fun onVideoClick(data: LivePlayBack)
    }

    fun setOnVideoClick(click: VideoClickListener) {
        this.click = click
    }

    /**
     * indexOf uses equals to find data. For example, with three records the second one returns the
     * third and the third returns null. A null argument also returns null.
     */
    fun getNextVideo(data: LivePlayBack?): LivePlayBack? {
        return data?.let {
            val currentPosition = record.indexOf(it)
            if (currentPosition < record.size - 1) {
                record[currentPosition + 1]
            } else {
                null
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // This runs even when init never ran, and in that case courseId is still empty.
        insertLog(1, 1)
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        this.isVisibleToUser = isVisibleToUser
        if (isVisibleToUser && needRefresh) {
            needRefresh = false
            getList()
        }
    }

}
