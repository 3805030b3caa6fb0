/*
 * Shows a paged list of comments for one course, loaded from the certification video comments
 * endpoint ten at a time, with pull-to-refresh and load-more. getComments sends the request for
 * the current pageNum and, on success, merges the page into the shared data list. It only draws
 * the list if the fragment is visible; otherwise isRefresh marks the result as pending, and
 * setUserVisibleHint draws it once the page is shown.
 */
package com.norroza.online.edu.view.fragment.certification_train

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.LinearLayoutManager

import com.norroza.online.edu.R
import com.norroza.online.edu.api.CertificationApi
import com.norroza.online.edu.api.bean.response.ResComments
import com.norroza.online.edu.common.adapter.CommentsItemAdapter
import com.norroza.online.edu.http.BaseResp
import com.norroza.online.edu.http.NetCallBack
import com.norroza.online.edu.http.OkHttpUtil
import com.norroza.online.edu.http.Param
import com.norroza.online.edu.utils.GsonUtil
import com.norroza.online.edu.view.UIFragment
import com.norroza.online.edu.widget.DividerListItemDecoration

import kotlinx.android.synthetic.main.fragment_lesson_comments.*

import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import com.scwang.smart.refresh.layout.api.RefreshLayout
import unnamed.ToastUtils

/**
 * 课程评论
 */
class TrainCommentsFragment :UIFragment(){
    private val TAG = TrainCommentsFragment::class.java.name
    private var mainView :View?=null
    private var pageNum = 1
    private var courseId = -1
    /**
     * The adapter built on page 1 holds this same list object, so later pages are appended here
     * and shown by calling notifyDataSetChanged.
     */
    private var data = ArrayList<ResComments.ListBean>()
    private var comments :ResComments?=null
    private var adapter :CommentsItemAdapter?=null
    /**
     * True from the moment a request starts until setListAdapter draws the result, so a page that
     * loaded while hidden is drawn when it becomes visible.
     */
    private var isRefresh = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        mainView = inflater.inflate(R.layout.fragment_lesson_comments, container, false)
        return mainView
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Without arguments no request is sent and courseId stays -1, but the list and refresh
        // listener are still set up.
        arguments?.let {
            courseId = it.getInt("courseId",-1)
            getComments()
        }
        init()
    }

    private fun init(){
        rvList.layoutManager = LinearLayoutManager(mContext)
        rvList.addItemDecoration(DividerListItemDecoration(mContext,LinearLayoutManager.VERTICAL,R.drawable.divider_vertical_list))
        refresh.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener{
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                // The page number is raised before the request; OnFailed lowers it again so a
                // retry asks for the same page.
                pageNum++
                getComments()
            }

            override fun onRefresh(refreshLayout: RefreshLayout) {
                pageNum = 1
                getComments()
            }
        })
    }

    private fun getComments(){
        isRefresh = true
        OkHttpUtil.getInstance().requestAsyncGet(CertificationApi.GET_CERT_VIDEO_COMMENTS,TAG,object : NetCallBack{
            override fun OnSuccess(resp: BaseResp?) {
                comments = GsonUtil.fromJson(resp?.data, ResComments().javaClass) as ResComments
                if (pageNum == 1) data.clear()
                data.addAll(comments!!.list)
                // Load-more stays on while fewer items are held than the server total, e.g. total
                // 25: pages of 10 give 10 and 20 (on), then 25 (off).
                refresh?.setEnableLoadMore(data.size < comments!!.total)
                if (isVisibleTo) setListAdapter()
                stopRefreshLoadMore()
            }

            override fun OnFailed(e: String?, code: Int) {
                ToastUtils.showToast(e)
                // Page 1 is never lowered, so a failed refresh keeps pageNum at 1.
                if (pageNum > 1) pageNum--
                stopRefreshLoadMore()
            }
        },getToken(),Param("courseId",courseId),
        Param("pageNum",pageNum),
        Param("pageSize",10))
    }

    private fun stopRefreshLoadMore(){
        refresh?.finishLoadMore()
        refresh?.finishRefresh()
    }

    private fun setListAdapter(){
        isRefresh = false
        pageNum.let {
            when(it){
                // A first page gets a new adapter; later pages only refresh the existing one.
                1 -> {
                    adapter = CommentsItemAdapter(data, mContext)
                    rvList?.adapter = adapter
                }
                else ->  adapter?.notifyDataSetChanged()
            }
        }
        // The count shown comes from the size field of the last response, not from the number of
        // loaded rows.
        tvLessonTime?.text = "本课程共${comments?.size}人评论"
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        isVisibleTo = isVisibleToUser
        if(isVisibleToUser) {
            // Draws only a result that arrived while the fragment was hidden.
            if (isRefresh) setListAdapter()
        }
    }
}
