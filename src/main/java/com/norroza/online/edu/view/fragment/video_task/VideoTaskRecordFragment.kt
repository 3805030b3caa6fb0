/*
 * Shows a paged, pull-to-refresh list of video task records for one university, filtered by task
 * type, state and keyword. A tapped record opens TaskDetailsActivity by its submitResultId.
 * Loading follows the same flow as the task list. setType or clear change the filters. While the
 * page is hidden, the load waits in needRefresh until setUserVisibleHint shows the page. getList
 * then fetches a page from GET_TASK_LIST, and setAdapter rebuilds or notifies the adapter over the
 * shared record list. No agreement checks are made here, and the adapter also receives the state.
 */
package com.norroza.online.edu.view.fragment.video_task

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.norroza.online.edu.R
import com.norroza.online.edu.api.VideoTaskApi
import com.norroza.online.edu.api.bean.response.video_task.VideoTaskList
import com.norroza.online.edu.common.adapter.video_task.VideoTaskRecordAdapter
import com.norroza.online.edu.http.BaseResp
import com.norroza.online.edu.http.NetCallBack
import com.norroza.online.edu.http.OkHttpUtil
import com.norroza.online.edu.http.Param
import com.norroza.online.edu.utils.GsonUtil
import com.norroza.online.edu.view.UIFragment
import com.norroza.online.edu.view.activity.video_task.TaskDetailsActivity
import com.scwang.smart.refresh.layout.SmartRefreshLayout

import unnamed.ToastUtils
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener

class VideoTaskRecordFragment:UIFragment() {
    private val TAG = javaClass.name
    private val pageSize = 10
    private var pageNum = 1
    /**
     * A value of -1 means no university is chosen; getList then shows the empty state and sends no
     * request.
     */
    private var universityId = -1
    private var state = 0
    private var taskType = 0
    private val record = arrayListOf<VideoTaskList>()
    private var adapter: VideoTaskRecordAdapter = VideoTaskRecordAdapter(record, mContext)
    private var isVisibleToUser: Boolean = false
    /**
     * Set when filters change while the page is hidden; setUserVisibleHint consumes it once.
     */
    private var needRefresh: Boolean = false
    private var name = ""

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_normal_recycler, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        init()
    }

    private fun init() {
        requireView().findViewById<RecyclerView>(R.id.rvWrongBook)?.layoutManager = LinearLayoutManager(mContext)

        requireView().findViewById<SmartRefreshLayout>(R.id.refresh)?.apply {
            setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener{
                override fun onLoadMore(refreshLayout: RefreshLayout) {
                    // The page number goes up before the request; OnFailed steps it back, so a
                    // retry asks for the same page.
                    pageNum += 1
                    getList()
                }

                override fun onRefresh(refreshLayout: RefreshLayout) {
                    pageNum = 1
                    record.clear()
                    adapter.notifyDataSetChanged()
                    getList() }
            })
        }
    }

    private fun stopRefreshLoadMore(){
        requireView().findViewById<SmartRefreshLayout>(R.id.refresh)?.finishRefresh()
        requireView().findViewById<SmartRefreshLayout>(R.id.refresh)?.finishLoadMore()
    }

    private fun getList(){
        // With no university chosen, shows the empty state and stops the spinners without a
        // request.
        if(universityId<=0){
            record.clear()
            stopRefreshLoadMore()
            setAdapter()
            return
        }
        val para = arrayListOf<Param>().apply {
            add(Param("pageNum", pageNum))
            add(Param("pageSize", pageSize))
            add(Param("universityId", universityId))
            add(Param("type", taskType))
            add(Param("state", state))
            add(Param("keyWord", name))
        }
        OkHttpUtil.getInstance().requestAsyncGet(VideoTaskApi.GET_TASK_LIST,
            TAG, object: NetCallBack{
                override fun OnSuccess(resp: BaseResp?) {
                   val res = GsonUtil.parseResList(resp?.data, VideoTaskList().javaClass)
                    // Page 1 replaces the list; later pages are appended.
                    if(pageNum==1) record.clear()
                    record.addAll(res.list)
                    // Load-more stays on while fewer rows are held than the total. With total 12
                    // and pageSize 10, load-more stays on after page 1 (10 rows) and turns off
                    // after page 2 (12 rows).
                    requireView().findViewById<SmartRefreshLayout>(R.id.refresh)?.setEnableLoadMore(record.size<res.total)
                    setAdapter()
                    stopRefreshLoadMore()
                }
                override fun OnFailed(e: String?, code: Int) {
                    if(pageNum>1) pageNum -= 1
                    ToastUtils.showToast(e)
                    stopRefreshLoadMore()
                }
            }, getToken(),para)
    }

    private fun setAdapter() {
        // For page 1, a fresh adapter over the same list is attached. The status, type and
        // listener are set again every time because the adapter may be new.
        if(pageNum==1){
            adapter = VideoTaskRecordAdapter(record, mContext)
            requireView().findViewById<RecyclerView>(R.id.rvWrongBook)?.adapter = adapter
        }else{
            adapter.notifyDataSetChanged()
        }
        adapter.setStatus(state)
        adapter.setType(taskType)
        adapter.setOnItemClickListener(object :VideoTaskRecordAdapter.OnItemClickListener{
            override fun onItemClicked(pos: Int, data: VideoTaskList) {
                val bundle = Bundle()
                // Opens the result by submitResultId and does not wait for a result back.
                bundle.putInt("resultId",data.submitResultId)
                startActivity(TaskDetailsActivity::class.java,bundle)
            }
        })
        if(adapter.itemCount<1){
            requireView().findViewById<TextView>(R.id.tvNoData)?.visibility = View.VISIBLE
        }else{
            requireView().findViewById<TextView>(R.id.tvNoData)?.visibility = View.GONE
        }
    }


    /**
     * Takes a plain university id; resets to page 1 and loads now if the page is visible, or
     * defers the load.
     */
    fun setType(type:Int, state:Int, universityId:Int){
        taskType = type
        this.state = state
        this.universityId = universityId
        pageNum = 1
        if(isVisibleToUser)
            getList()
        else
            needRefresh = true
    }

    /**
     * The deferred getList later sees universityId -1 and shows the empty state.
     */
    fun clear(){
        universityId = -1
        if(isVisibleToUser) {
            record.clear()
            setAdapter()
        }else{
            needRefresh = true
        }
    }

    /**
     * Reloads page 1 at once, whether or not the page is visible.
     */
    fun setSearch(name:String){
        this.name = name
        pageNum = 1
        getList()
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        this.isVisibleToUser = isVisibleToUser
        if(isVisibleToUser && needRefresh){
            needRefresh = false
            getList()
        }
    }


}
