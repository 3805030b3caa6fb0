/*
 * Pages through a list fetched from GET_WRONG_BOOK for the majorId passed in the extras, in a
 * two-column grid. Pull-to-refresh sets pageNum to 1 and load-more increments it; both then call
 * getNote, which sends majorId, pageSize and pageNum. On success, page 1 replaces `data` and any
 * later page is appended. setAdapter then either builds a fresh adapter or notifies the existing
 * one, and both refresh indicators are stopped.
 */
package com.norroza.online.edu.view.activity

import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import com.norroza.online.edu.R
import com.norroza.online.edu.api.Api
import com.norroza.online.edu.api.bean.response.ResPaper
import com.norroza.online.edu.common.adapter.WrongBookAdpter
import com.norroza.online.edu.http.BaseResp
import com.norroza.online.edu.http.NetCallBack
import com.norroza.online.edu.http.OkHttpUtil
import com.norroza.online.edu.http.Param
import com.norroza.online.edu.utils.GsonUtil
import com.norroza.online.edu.utils.LayoutManager
import com.norroza.online.edu.view.UIActivity
import com.norroza.online.edu.widget.DividerListItemDecoration
import kotlinx.android.synthetic.main.activity_normal_recycler.*
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import unnamed.ToastUtils
import java.util.ArrayList

class QuesNoteActivity : UIActivity() {
    private val TAG = javaClass.name
    /**
     * Fixed at 10 per request; after two load-mores pageNum is 3, so the third block of 10 is
     * requested.
     */
    private val pageSize = 10
    private var pageNum = 1
    /**
     * -1 marks a missing extra; getNote then makes no request.
     */
    private var majorId = -1
    private var data = ArrayList<ResPaper.ListBean>()
    /**
     * Placeholder instance; the first page-1 response replaces it with an adapter bound to the new
     * list.
     */
    var adp = WrongBookAdpter(data, this)
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_normal_recycler)
        setStatusBar(false, true)
        init()
    }

    private fun init() {
        cvTitle.setTitleWithBack(getString(R.string.ques_note), this@QuesNoteActivity)
        rvWrongBook.layoutManager = LayoutManager().createGridLayoutManager(this@QuesNoteActivity, 2)
        rvWrongBook.addItemDecoration(DividerListItemDecoration(this@QuesNoteActivity,
                LinearLayoutManager.VERTICAL,
                R.drawable.divider_vertical_list))
        refresh.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                //下拉刷新
                pageNum = 1
                getNote()
            }

            override fun onLoadMore(refreshLayout: RefreshLayout) {
                //加载更多
                pageNum++
                getNote()
            }
        })
        intent.extras?.run { majorId = getInt("majorId", -1) }
    }

    /**
     * Both finish calls are made whichever gesture started the load, and the null-safe calls
     * tolerate the view being absent.
     */
    private fun stopRefreshAndLoad() {
        refresh?.finishRefresh()
        refresh?.finishLoadMore()
    }


    /**
     * 设置数据adapter
     */
    private fun setAdapter() {
        // Later pages are added into the same list object the adapter holds, so a notify is
        // enough. Page 1 swaps in a new list object, so a new adapter is built to point at it.
        if (pageNum > 1)
            adp.notifyDataSetChanged()
        else {
            adp = WrongBookAdpter(data, this@QuesNoteActivity)
            rvWrongBook.adapter = adp
            adp.setOnItemClickListener(object : WrongBookAdpter.WrongBookItemListener {
                override fun onItemClicked(pos: Int, type: Int) {
                    // pos is not used. Types 0 and 2 open TestActivity only when permission is
                    // held and otherwise request it, type 1 opens TestReportActivity, and any
                    // other type does nothing.
                    when (type) {
                        0 -> {
                            if (hasPermission()) {
                                startActivitys(TestActivity().javaClass)
                            } else {
                                requestPermission()
                            }
                        }
                        1 -> {
                            startActivitys(TestReportActivity().javaClass)
                        }
                        2 -> {
                            if (hasPermission()) {
                                startActivitys(TestActivity().javaClass)
                            } else {
                                requestPermission()
                            }
                        }
                    }
                }
            })
        }

    }


    /**
     * 获取笔记
     */
    private fun getNote() {
        // Without a majorId the spinner would keep turning, so the indicators are stopped before
        // returning.
        if (majorId < 0) {
            stopRefreshAndLoad()
            return
        }
        val params = ArrayList<Param>()
        params.add(Param("majorId", majorId))
        params.add(Param("pageSize", pageSize))
        params.add(Param("pageNum", pageNum))
        OkHttpUtil.getInstance().requestAsyncGet(Api().GET_WRONG_BOOK, TAG, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                val paper = GsonUtil.fromJson(resp?.data, ResPaper().javaClass) as ResPaper
                // pageNum is read when the response arrives, so it reflects the gesture that last
                // changed it.
                if (pageNum > 1) {
                    data.addAll(paper.list)
                } else {
                    data.clear()
                    data = paper.list
                }
                setAdapter()
                stopRefreshAndLoad()
            }

            // Stopping the indicators here lets the user pull or load again after the error toast.
            override fun OnFailed(e: String?, code: Int) {
                ToastUtils.showFormattedToast(e)
                stopRefreshAndLoad()
            }
        }, getToken(), params)
    }
}
