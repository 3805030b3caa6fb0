/*
 * Paged two-column list of collected questions for one major, with pull-to-refresh and load-more.
 * init reads majorId from the "majorId" extra. getWrong runs only from the refresh and load-more
 * callbacks, and with a negative majorId it just stops the indicators. pageNum is shared state:
 * refresh resets it to 1, load-more increments it before the request. The success callback then
 * appends or replaces data, and setAdapter uses the same pageNum to decide between notifying the
 * existing adapter and building a new one.
 */
package com.norroza.online.edu.view.activity

import android.os.Bundle
import androidx.recyclerview.widget.RecyclerView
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
import com.norroza.online.edu.widget.CustomTitleBar
import com.norroza.online.edu.widget.DividerListItemDecoration
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import com.scwang.smart.refresh.layout.api.RefreshLayout
import unnamed.ToastUtils

class QuesCollectActivity : UIActivity() {

    private val TAG = javaClass.name
    private val pageSize = 10
    private var pageNum = 1
    /**
     * -1 means no major; it is the default when the extra is missing, and getWrong sends no
     * request while the value is negative.
     */
    private var majorId = -1
    private var data: ArrayList<ResPaper.ListBean> = ArrayList()

    /**
     * The first adapter wraps the initial empty list; every page-1 load replaces it with a new
     * one.
     */
    var adp = WrongBookAdpter(data, this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_normal_recycler)
        setStatusBar(false, true)
        init()
    }


    private fun init() {
        findViewById<CustomTitleBar>(R.id.cvTitle).setTitleWithBack(getString(R.string.ques_note), this)
        findViewById<RecyclerView>(R.id.rvWrongBook)
            .layoutManager = LayoutManager().createGridLayoutManager(this, 2)
        findViewById<RecyclerView>(R.id.rvWrongBook).addItemDecoration(
            DividerListItemDecoration(
                this,
                1,
                R.drawable.divider_vertical_list
            )
        )
        // Refresh reloads page 1 and load-more requests the next page through getWrong.
        findViewById<SmartRefreshLayout>(R.id.refresh).setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                pageNum++
                getWrong()
            }

            override fun onRefresh(refreshLayout: RefreshLayout) {
                pageNum = 1
                getWrong()
            }
        })
        // Read after the listener is attached, but before any refresh can run from it, so the
        // first getWrong call sees the passed majorId.
        intent.extras?.apply {
            majorId = getInt("majorId", -1)
        }
    }

    private fun stopRefreshAndLoad() {
        // Both finish calls are made, so whichever indicator (refresh or load-more) is active gets
        // stopped.
        findViewById<SmartRefreshLayout>(R.id.refresh)?.finishRefresh()
        findViewById<SmartRefreshLayout>(R.id.refresh)?.finishLoadMore()
    }


    private fun setAdapter() {
        // Example: a refresh (pageNum 1) builds a new adapter over the list that data now refers
        // to; a later load-more (pageNum 2) only notifies adp, which must still hold that same
        // list for the appended rows to appear.
        if (pageNum > 1) {
            adp.notifyDataSetChanged()
        } else {
            adp = WrongBookAdpter(data, this)
            findViewById<RecyclerView>(R.id.rvWrongBook)
                .adapter = adp
            adp.setOnItemClickListener(object : WrongBookAdpter.WrongBookItemListener {
                override fun onItemClicked(pos: Int, type: Int) {
                    // Type 1 opens the test report. Type 2 opens the test screen if hasPermission
                    // is true and otherwise calls requestPermission. Other types do nothing, and
                    // neither screen receives the tapped position.
                    when (type) {
                        1 -> {
                            startActivitys(TestReportActivity().javaClass)
                        }
                        2 -> {
                            if (hasPermission()) {
                                startActivitys(TestActivity().javaClass)
                            } else requestPermission()

                        }
                    }
                }

            })
        }
    }


    private fun getWrong() {
        // Without a valid major no request is sent, but the indicators are still stopped so a pull
        // does not keep spinning.
        if (majorId < 0) {
            stopRefreshAndLoad()
            return
        }
        val params = arrayListOf<Param>()
        params.add(Param("majorId", majorId))
        params.add(Param("pageSize", pageSize))
        params.add(Param("pageNum", pageNum))

        OkHttpUtil.getInstance().requestAsyncGet(
            Api().GET_WRONG_BOOK, TAG,
            object : NetCallBack {
                override fun OnSuccess(resp: BaseResp?) {
                    val res = GsonUtil.fromJson(resp?.data, ResPaper().javaClass) as ResPaper
                    // For later pages, new items are appended to the list the current adapter
                    // already holds. For page 1, the old list is cleared and data is pointed at
                    // the response's own list.
                    if (pageNum > 1) {
                        data.addAll(res.list)
                    } else {
                        data.clear()
                        data = res.list
                    }
                    // setAdapter must run before the indicators stop so the rows are bound when
                    // loading ends. Indicators are also stopped in OnFailed, so both outcomes end
                    // loading.
                    setAdapter()
                    stopRefreshAndLoad()
                }

                override fun OnFailed(e: String?, code: Int) {
                    ToastUtils.showFormattedToast(e)
                    stopRefreshAndLoad()
                }
            },
            getToken(),
            params,
        )


    }

}
