/*
 * Shows the user's own news comments as a paged list with pull-to-refresh and load-more. A page
 * counter drives each GET request. Its callback merges the returned rows into one shared list that
 * the adapter renders, and it turns load-more on or off against the server's total. Tapping a row
 * opens the news details for that item.
 */
package com.norroza.online.edu.view.activity.news

import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager

import com.norroza.online.edu.R
import com.norroza.online.edu.api.Api
import com.norroza.online.edu.api.bean.response.news.MyNewsComments
import com.norroza.online.edu.common.adapter.news.MyCommentsAdapter
import com.norroza.online.edu.http.BaseResp
import com.norroza.online.edu.http.NetCallBack
import com.norroza.online.edu.http.OkHttpUtil
import com.norroza.online.edu.http.Param
import com.norroza.online.edu.utils.GsonUtil
import com.norroza.online.edu.view.UIActivity

import kotlinx.android.synthetic.main.activity_top1_recycler.*

import unnamed.ToastUtils
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import com.scwang.smart.refresh.layout.api.RefreshLayout

/** 我的评论 */
class MyCommentActivity : UIActivity() {
    private val TAG = this.javaClass.name
    private val pageSize = 10
    private var pageNum = 1
    /**
     * Every adapter built here reads this same list, so appending rows and calling
     * notifyDataSetChanged shows them without a new adapter.
     */
    private val record = arrayListOf<MyNewsComments.ListBean>()
    private var adapter = MyCommentsAdapter(record, this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_top1_recycler)
        setStatusBar(false, true)
        init()
    }

    private fun init() {
        cvTitle.setTitleWithBack(resources.getString(R.string.myComments), this)
        rvList.layoutManager = LinearLayoutManager(this)
        refresh.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                // Resetting to page 1 makes the success callback clear the old rows.
                pageNum = 1
                getList()
            }

            override fun onLoadMore(refreshLayout: RefreshLayout) {
                // The counter is raised before the request, and a failure lowers it again so the
                // next load-more asks for the same page.
                pageNum++
                getList()
            }
        })
        getList()
    }

    /**
     * Runs after both success and failure, so neither indicator keeps spinning.
     */
    private fun stopRefreshLoadMore() {
        refresh?.finishRefresh()
        refresh?.finishLoadMore()
    }

    private fun getList() {
        val params = arrayListOf<Param>()
        params.add(Param("pageNum", pageNum))
        params.add(Param("pageSize", pageSize))
        OkHttpUtil.getInstance().requestAsyncGet(Api().GET_NEWS_MY_COMMENT, TAG, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                val data = GsonUtil.fromJson(resp?.data, MyNewsComments::class.java) as MyNewsComments
                if (pageNum == 1) record.clear()
                record.addAll(data.list)
                // With a total of 23, pages 1 and 2 hold 10 and 20 rows and keep load-more on;
                // page 3 brings 23 rows and turns it off.
                refresh.setEnableLoadMore(record.size < data.total)
                setAdapter()
                stopRefreshLoadMore()
            }

            override fun OnFailed(e: String?, code: Int) {
                ToastUtils.showToast(e)
                if (pageNum > 1) pageNum--
                stopRefreshLoadMore()
            }
        }, getToken(), params)
    }

    private fun setAdapter() {
        // Page 1 gets a fresh adapter attached, while later pages only notify the existing one.
        if (pageNum == 1) {
            adapter = MyCommentsAdapter(record, this)
            rvList.adapter = adapter
        } else {
            adapter.notifyDataSetChanged()
        }
        // The listener is set again on every load, so a newly built adapter has one too.
        adapter.setOnItemClickListener(object : MyCommentsAdapter.OnItemClickListener {
            override fun onItemClicked(pos: Int, data: MyNewsComments.ListBean) {
                val bundle = Bundle()
                bundle.putLong("newsId", data.publishInformationId)
                startActivity(NewsDetailsActivity::class.java, bundle)
            }
        })
        if (adapter.itemCount < 1) tvNoData.visibility = View.VISIBLE
        else tvNoData.visibility = View.GONE
        if (rvList.adapter !== adapter) {
            rvList.adapter = adapter
        }
    }
}
