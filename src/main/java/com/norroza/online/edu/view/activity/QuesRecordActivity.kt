/*
 * Shows a paged list of question-practice records for the major and subject passed in the
 * launching intent's extras. init reads the two ids and starts the first request, then connects
 * pull-to-refresh and load-more to the shared pageNum counter before each loadData call. loadData
 * sends the ids with the page size and number; a successful response either replaces or extends
 * the shared data list, and the adapter is created once over that list and notified on later
 * pages. Tapping a record opens TestReportActivity with that record's id, and a failed request
 * steps pageNum back.
 */
package com.norroza.online.edu.view.activity

import android.os.Bundle

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.norroza.online.edu.R
import com.norroza.online.edu.api.Api
import com.norroza.online.edu.api.bean.response.ResPaper
import com.norroza.online.edu.common.adapter.QuesRecordAdpter
import com.norroza.online.edu.http.BaseResp
import com.norroza.online.edu.http.NetCallBack
import com.norroza.online.edu.http.OkHttpUtil
import com.norroza.online.edu.http.Param
import com.norroza.online.edu.utils.GsonUtil
import com.norroza.online.edu.view.UIActivity
import com.norroza.online.edu.widget.CustomTitleBar
import com.scwang.smart.refresh.layout.SmartRefreshLayout

import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import com.scwang.smart.refresh.layout.api.RefreshLayout
import unnamed.ToastUtils

/**
 * 做题记录
 */
class QuesRecordActivity : UIActivity() {
    private val TAG = javaClass.name

    /**
     * Both ids stay -1 when the extra is absent, and -1 is then sent as a request parameter.
     */
    private var majorId = -1
    private var subjectId = -1
    var data: ArrayList<ResPaper.ListBean> = ArrayList()
    private val pageSize = 10
    /**
     * The page number is 1-based and is changed before loadData reads it, so it always holds the
     * page being requested.
     */
    private var pageNum = 1
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_study_record)
        setStatusBar(false, true)
        init()
    }


    private fun init() {
        intent.extras?.run {
            majorId = this.getInt("majorId", -1)
            subjectId = this.getInt("subId", -1)

            // The first request runs only when the intent carries an extras bundle; without one,
            // the list stays empty until the user pulls to refresh.
            loadData()
        }
        findViewById<CustomTitleBar>(R.id.cvTitle).setTitleWithBack(resources.getText(R.string.self_record), this)
        with(findViewById<RecyclerView>(R.id.rvList)) {
            layoutManager = LinearLayoutManager(this@QuesRecordActivity)
        }

        findViewById<SmartRefreshLayout>(R.id.refresh).setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                // For example, from page 1 this requests page 2 and appends its rows; if that
                // request fails, OnFailed sets the counter back to 1.
                pageNum++
                loadData()
            }

            override fun onRefresh(refreshLayout: RefreshLayout) {
                pageNum = 1
                loadData()
            }
        })
    }

    private fun setAdapter(items: ArrayList<ResPaper.ListBean>) {
        val adpter = QuesRecordAdpter(items, this)
        findViewById<RecyclerView>(R.id.rvList).adapter = adpter
        adpter.setOnItemClickListener(object : QuesRecordAdpter.OnRecordItemClickListener {
            override fun onItemClicked(pos: Int, type: Int) {
                val bundle = Bundle()
                // items is the same list the adapter shows, so pos indexes the tapped row; the id
                // is converted to Int for the bundle.
                val id = items[pos].id
                bundle.putInt("id", id.toInt())
                startActivity(TestReportActivity().javaClass, bundle)

            }
        })
    }


    private fun stopRefreshAndLoad() {
        findViewById<SmartRefreshLayout>(R.id.refresh)?.finishRefresh()
        findViewById<SmartRefreshLayout>(R.id.refresh)?.finishLoadMore()
    }

    fun loadData() {
        val list = ArrayList<Param>()
        list.add(Param("majorId", majorId))
        list.add(Param("subjectId", subjectId))
        list.add(Param("pageSize", pageSize))
        list.add(Param("pageNum", pageNum))

        OkHttpUtil.getInstance().requestAsyncGet(Api().GET_QUES_RECORD, TAG, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                if (resp == null) {
                    throw NullPointerException()
                }
                val paper = GsonUtil.fromJson(resp.data, ResPaper().javaClass) as ResPaper

                // Page 1, whether the first load or a refresh, clears the list before adding, so a
                // refresh replaces the rows rather than duplicating them.
                if (pageNum > 1) {
                    data.addAll(paper.list)
                } else {
                    data.clear()
                    data.addAll(paper.list)
                }

                // Load-more is turned off when the server reports no next page, so onLoadMore
                // cannot go past the last page.
                findViewById<SmartRefreshLayout>(R.id.refresh).setEnableLoadMore(paper.isHasNextPage)
                // The adapter is built once over the shared data list and notified on later
                // responses. Click positions index into that same list.
                val rvList = findViewById<RecyclerView>(R.id.rvList)
                if (rvList.adapter == null) setAdapter(data) else rvList.adapter?.notifyDataSetChanged()
                stopRefreshAndLoad()
            }

            override fun OnFailed(e: String?, code: Int) {
                // A failed refresh leaves pageNum at 1, while a failed load-more undoes its
                // increment so the same page is requested next time.
                if (pageNum > 1) {
                    pageNum--
                }
                ToastUtils.showFormattedToast(e)
                stopRefreshAndLoad()
            }
        }, getToken(), list)


    }


}
