/*
 * Shows the user's favorited news in a paged RecyclerView with pull-to-refresh and load-more.
 * Every fetch goes through getNewsCollect, which sends pageNum, puts the returned page into data,
 * then calls setAdapter to rebuild or notify the list and stopRefreshAndLoad to end the
 * indicators. data is the single list shared by the adapter, the delete dialogs and remove: a
 * page-1 response replaces its contents and later pages append. Deletion runs confirm, then delete
 * on the server, then remove locally. getCourseAuth checks study permission for a course before
 * opening the lesson screen.
 */
package com.norroza.online.edu.view.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.TextView

import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.norroza.online.edu.R
import com.norroza.online.edu.api.Api
import com.norroza.online.edu.api.bean.response.BaseCourse
import com.norroza.online.edu.api.bean.response.news.NewsListBean
import com.norroza.online.edu.common.adapter.news.NewsListAdapter
import com.norroza.online.edu.http.BaseResp
import com.norroza.online.edu.http.NetCallBack
import com.norroza.online.edu.http.OkHttpUtil
import com.norroza.online.edu.http.Param
import com.norroza.online.edu.utils.GsonUtil
import com.norroza.online.edu.view.UIFragment
import com.norroza.online.edu.view.activity.LessonDetailActivity
import com.norroza.online.edu.view.activity.news.NewsDetailsActivity
import com.norroza.online.edu.widget.DividerListItemDecoration
import com.norroza.online.edu.widget.MessageDialog
import com.scwang.smart.refresh.layout.SmartRefreshLayout

import unnamed.ToastUtils
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener

/**
 * 新闻的收藏信息
 */
class NewsCollectFragment : UIFragment() {
    /**
     * Cleared by every setAdapter call; setUserVisibleHint redraws the list only while it is set.
     */
    private var isRefresh = false
    private var mainView: View? = null
    private val TAG = javaClass.name
    /**
     * Page-1 responses replace these contents and later pages append to them; remove() and the
     * confirm dialogs index into the same list.
     */
    private val data = ArrayList<NewsListBean.NewsDetails>() //新闻列表数据源
    private val pageSize = 10
    /**
     * 1-based page that getNewsCollect requests; refresh resets it to 1 and load-more increments
     * it before the request.
     */
    private var pageNum = 1

    /**
     * Replaced by a fresh adapter over data each time setAdapter runs for page 1.
     */
    private var adapter = NewsListAdapter(data, mContext) //新闻列表适配器

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        mainView = inflater.inflate(R.layout.fragment_recycler, container, false)
        init()
        return mainView
    }

    /**
     * Sets the layout manager and divider on the list, wires refresh and load-more, and ends by
     * requesting the first page.
     */
    private fun init() {
        mainView?.findViewById<RecyclerView>(R.id.rvList)?.let {
            it.layoutManager = LinearLayoutManager(mContext)
        }
        mainView?.findViewById<RecyclerView>(R.id.rvList)?.let {
            it.addItemDecoration(DividerListItemDecoration(activity, DividerItemDecoration.VERTICAL, R.drawable.divider_vertical_list))
        }
        mainView?.findViewById<CheckBox>(R.id.ckItem)?.let {
            it.setOnCheckedChangeListener { compoundButton , b ->  }
        }
        mainView?.findViewById<Button>(R.id.btnDelete)?.let { it.setOnClickListener { } }

        mainView?.findViewById<SmartRefreshLayout>(R.id.refresh)?.let {
            it.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
                override fun onLoadMore(refreshLayout: RefreshLayout) {
                    // Bumped before the request so getNewsCollect sends the next page number.
                    pageNum += 1
                    getNewsCollect()
                }

                override fun onRefresh(refreshLayout: RefreshLayout) {
                    // Resetting to 1 makes the success handler clear data before adding the new
                    // page.
                    pageNum = 1
                    getNewsCollect()
                }
            })
        }
        getNewsCollect()
    }

    /**
     * Toggles the empty-state text from data's size, then either notifies the existing adapter for
     * later pages or, for page 1, builds and attaches a new adapter and registers the click
     * handler that opens the news detail with the item's publishInformationId as "newsId".
     */
    private fun setAdapter() {
        isRefresh = false
        if (data.size > 0) {
            mainView?.findViewById<TextView>(R.id.tvNoData)?.visibility = View.GONE
        } else {
            mainView?.findViewById<TextView>(R.id.tvNoData)?.visibility = View.VISIBLE
            mainView?.findViewById<TextView>(R.id.tvNoData )?.text = "暂无收藏"
        }
        if (pageNum > 1) {
            adapter.notifyDataSetChanged()
        } else {
            adapter = NewsListAdapter(data, mContext)
            mainView?.findViewById<RecyclerView>(R.id.rvList)?.let {
                it.adapter = adapter
            }
            adapter.setOnItemClickListener(object :NewsListAdapter.NewsItemClickListener{
                override fun onItemClicked(pos: Int, data: NewsListBean.NewsDetails) {
                    //点击item跳转新闻详情信息
                    val bundle = Bundle()
                    bundle.putLong("newsId", data.publishInformationId)
                    startActivity(NewsDetailsActivity().javaClass, bundle)
                }
            })
        }
    }

    //获取新闻收藏
    private fun getNewsCollect() {

        // Asks for pageSize items of page pageNum with an empty likeTitle filter.
        val list = ArrayList<Param>()
        list.add(Param("pageNum", pageNum))
        list.add(Param("pageSize", pageSize))
        list.add(Param("likeTitle", ""))

        OkHttpUtil.getInstance().requestAsyncGet(Api().GET_NEWS_COLLECT_LIST, TAG, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {

                val bean = GsonUtil.fromJson(resp?.data, NewsListBean().javaClass) as NewsListBean

                if (pageNum == 1) {
                    data.clear()
                }
                data.addAll(bean.list)
                // Load-more stays on while fewer items are held than the server's total; e.g. with
                // total 23, after page 1 data holds 10 and load-more is on, after page 3 it holds
                // 23 and load-more turns off.
                mainView!!.findViewById<SmartRefreshLayout>(R.id.refresh).setEnableLoadMore(data.size < bean.total)
                // data is filled first so the empty check and the adapter both see the new page.
                setAdapter()
                stopRefreshAndLoad()
            }

            override fun OnFailed(e: String?, code: Int) {
                // On failure data and the list are left as they were; only the indicators are
                // stopped.
                ToastUtils.showToast(e)
                stopRefreshAndLoad()
            }

        }, getToken(), list)
    }

    /**
     * Called on both success and failure so neither the refresh nor the load-more indicator is
     * left running.
     */
    private fun stopRefreshAndLoad() {
        mainView?.findViewById<SmartRefreshLayout>(R.id.refresh)?.finishRefresh()
        mainView?.findViewById<SmartRefreshLayout>(R.id.refresh)?.finishLoadMore()
    }

    /**
     * 确认单个删除
     */
    private fun confirm(pos: Int) {
        // Names the item's title in the prompt; only a button value of 1 passes its
        // publishInformationId on to delete, and any other value just closes the dialog.
        val dia = MessageDialog.createWithTitle("提示信息", "是否删除 ${data[pos].title} ？")
        dia.setAllowCancel(true)
        dia.setOnMessageDialogListener(object : MessageDialog.ButtonClickListener {
            override fun onClick(view: View?, `val`: Int) {
                dia.dismiss()
                when (`val`) {
                    1 -> {
                        delete(arrayListOf(data[pos].publishInformationId))
                    }
                }
            }
        })
        dia.show(childFragmentManager, TAG)
    }

    /**
     * 确认批量删除
     */
    private fun confirm(num: ArrayList<Long>) {
        // Same flow for a batch of ids, with their count in the message; num is handed to delete
        // unchanged.
        val dia = MessageDialog.createWithTitle("提示信息", "是否删除已选择的${num.size} 条记录？")
        dia.setAllowCancel(true)
        dia.setOnMessageDialogListener(object : MessageDialog.ButtonClickListener {
            override fun onClick(view: View?, `val`: Int) {
                dia.dismiss()
                when (`val`) {
                    1 -> {
                        delete(num)
                    }
                }
            }
        })
        dia.show(childFragmentManager, TAG)
    }

    /**
     * 删除
     */
    private fun delete(num: ArrayList<Long>) {
        var ids: String
        // Joins the ids with commas and no trailing separator, e.g. [5, 9, 12] becomes "5,9,12";
        // an empty list gives an empty string.
        val buffer = StringBuffer()
        num.forEach {
            if (buffer.isEmpty()) {
                buffer.append(it)
            } else {
                buffer.append(",$it")
            }
        }
        ids = buffer.toString()

        // Sends the joined ids with type "1"; data is changed only after the server reports
        // success, so a failed delete leaves the list as it was.
        OkHttpUtil.getInstance().doDelete(Api().DEL_COLLECT_COURSES, TAG, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                ToastUtils.showToast("删除成功")
                remove(num)
            }

            override fun OnFailed(e: String?, code: Int) {
                ToastUtils.showToast(e)
            }

        }, getToken(), Param("ids", ids), Param("type", "1"))
    }

    /**
     * For each id removes the first entry in data whose publishInformationId matches, then
     * refreshes the whole list; ids with no match are skipped.
     */
    private fun remove(num: ArrayList<Long>) {
        num.forEach { id ->
            run loop@ {
                data.forEach {
                    if (id == it.publishInformationId) {
                        data.remove(it)
                        // Leaving the run block right after the removal stops iterating data once
                        // it has changed and moves on to the next id.
                        return@loop
                    }
                }
            }
        }
        adapter.notifyDataSetChanged()
    }

    private fun getCourseAuth(course: BaseCourse) {
        // Shows a loading indicator, asks the server whether course.id may be studied, and hides
        // the indicator on either outcome.
        showLoading(TAG)
        OkHttpUtil.getInstance().requestAsyncGet(Api().GET_COURSE_AUTH, TAG, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                dismissLoading()
                resp?.data?.let {
                    // String.toBoolean is true only for "true" in any letter case; then the course
                    // is serialized to JSON under "obj" for LessonDetailActivity, otherwise a
                    // no-permission toast appears. A null data field does nothing.
                    if (it.toBoolean()) {
                        val bundle = Bundle()
                        bundle.putString("obj", GsonUtil.toJson(course))
                        startActivity(LessonDetailActivity().javaClass, bundle)
                    } else {
                        ToastUtils.showToast("暂无该视频的学习权限")
                    }
                }
            }

            override fun OnFailed(e: String?, code: Int) {
                ToastUtils.showToast(e)
                dismissLoading()
            }

        }, getToken(), Param("courseId", course.id))
    }


    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // Records visibility in isVisibleTo and redraws the list only when becoming visible with
        // isRefresh set.
        isVisibleTo = isVisibleToUser
        if (isVisibleToUser && isRefresh) {
            setAdapter()
        }
    }

}
