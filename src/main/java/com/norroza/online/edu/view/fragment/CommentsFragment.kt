/*
 * Shows a paged list of comments for one course, with pull to refresh and pull up to load more.
 * courseId comes from arguments when the activity is created, or from setData later. getComments
 * requests page pageNum, ten items at a time. Page 1 replaces the collected comments and later
 * pages append to them. If the fragment is hidden when a request or result arrives, isRefresh is
 * set, and setUserVisibleHint requests again once the fragment becomes visible.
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
import com.norroza.online.edu.api.bean.response.ResComments
import com.norroza.online.edu.common.adapter.CommentsItemAdapter
import com.norroza.online.edu.http.BaseResp
import com.norroza.online.edu.http.NetCallBack
import com.norroza.online.edu.http.OkHttpUtil
import com.norroza.online.edu.http.Param
import com.norroza.online.edu.utils.GsonUtil
import com.norroza.online.edu.view.UIFragment
import com.norroza.online.edu.widget.DividerListItemDecoration
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import com.scwang.smart.refresh.layout.api.RefreshLayout
import unnamed.ToastUtils

/**
 * 课程评论
 */
class CommentsFragment : UIFragment() {

    private val TAG = javaClass.name

    private var mainView: View? = null

    private var courseId = -1

    /**
     * Pending flag: true while a load or redisplay is waiting for the fragment to become visible.
     */
    private var isRefresh = false

    private var comments: ResComments? = null
    /**
     * Comments gathered across all pages loaded so far; it is cleared only when page 1 arrives.
     */
    private var data = java.util.ArrayList<ResComments.ListBean>()
    private var adapter: CommentsItemAdapter? = null

    // 分页加载
    private var pageNum = 1

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        mainView = inflater.inflate(R.layout.fragment_lesson_comments, container, false)
        return mainView
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // With no arguments, nothing is fetched here, and loading waits for setData or a refresh
        // gesture.
        arguments?.let {
            courseId = it.getInt("courseId", -1)
            getComments()
        }
        // init runs after the request is sent, but callbacks arrive later, so the refresh layout
        // exists by then.
        init()
    }

    fun setData(courseId: Int) {
        this.courseId = courseId
        // Before the view exists, or while the fragment is hidden, the load is only marked as
        // pending; pageNum is left as it is.
        if (mainView == null || !isVisibleTo) {
            isRefresh = true
        } else {
            getComments()
        }
    }

    private fun init() {
        view!!.findViewById<RecyclerView>(R.id.rvList).layoutManager = LinearLayoutManager(mContext)
        view!!.findViewById<RecyclerView>(R.id.rvList)
            .addItemDecoration(
                DividerListItemDecoration(
                    mContext,
                    LinearLayoutManager.VERTICAL, R.drawable.divider_vertical_list
                )
            )
        // 刷新
        view!!.findViewById<SmartRefreshLayout>(R.id.refresh).setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                // The page is advanced before the request, so the request asks for the next page.
                pageNum++
                getComments()
            }

            override fun onRefresh(refreshLayout: RefreshLayout) {
                pageNum = 1
                getComments()
            }
        })
    }

    /**
     * 获取课程评论
     */
    private fun getComments() {
        // 服务器
        OkHttpUtil.getInstance().requestAsyncGet(
            Api().GET_COURSE_COMMENTS, TAG, object : NetCallBack {

                override fun OnSuccess(resp: BaseResp?) {
                    comments = GsonUtil.fromJson(resp?.data, ResComments().javaClass) as ResComments
                    // Only page 1 discards the earlier comments.
                    if (pageNum == 1) {
                        data.clear()
                    }
                    data.addAll(comments!!.list)
                    // 判断是否还可以上拉加载
                    view!!.findViewById<SmartRefreshLayout>(R.id.refresh)?.setEnableLoadMore(
                        data.size < comments!!.total
                    )
                    // A hidden fragment keeps the data but defers binding it; the pending flag
                    // makes the next show request again.
                    if (isVisibleTo)
                        setListAdapter()
                    else
                        isRefresh = true
                    // This runs on both success and failure, so the refresh and load-more spinners
                    // always stop.
                    stopRefreshLoadMore()
                }

                override fun OnFailed(e: String?, code: Int) {
                    ToastUtils.showFormattedToast(e)
                    stopRefreshLoadMore()
                }
            },
            getToken(),
            Param("courseId", courseId),
            Param("pageNum", pageNum),
            Param("pageSize", 10)
        )
    }

    // 关闭刷新
    private fun stopRefreshLoadMore() {
        view!!.findViewById<SmartRefreshLayout>(R.id.refresh)?.finishLoadMore()
        view!!.findViewById<SmartRefreshLayout>(R.id.refresh)?.finishRefresh()
    }

    private fun setListAdapter() {
        isRefresh = false
        if (pageNum == 1) {
            // A new adapter is made only for page 1; later pages only call notifyDataSetChanged on
            // the adapter built from data.
            adapter = CommentsItemAdapter(data, mContext)
            view!!.findViewById<RecyclerView>(R.id.rvList)?.adapter = adapter
        } else
            adapter?.notifyDataSetChanged()
        // The count shown uses comments.size from the latest response.
        view!!.findViewById<TextView>(R.id.tvLessonTime)?.text = getString(
            R.string.评论人数值,
            comments?.size
        )
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // isVisibleTo is the flag that setData and OnSuccess check before touching the list.
        isVisibleTo = isVisibleToUser
        if (isVisibleToUser && isRefresh) getComments()
    }
}
