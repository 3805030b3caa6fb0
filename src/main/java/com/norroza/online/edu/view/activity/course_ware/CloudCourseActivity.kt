/*
 * Shows a paged list of cloud courses fetched from the server, with pull-to-refresh and load-more.
 * The shared pageNum drives paging: refresh resets it to 1, load-more raises it, and a failed
 * load-more steps it back. Each successful response replaces the record list on page 1 or appends
 * to it on later pages, and load-more stays enabled only while a full page arrives. Tapping an
 * item opens a details screen.
 */
package com.norroza.online.edu.view.activity.course_ware

import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.norroza.online.edu.R
import com.norroza.online.edu.api.Api
import com.norroza.online.edu.api.bean.response.course_ware.CloudCourseList
import com.norroza.online.edu.common.adapter.course_ware.CloudCourseAdapter
import com.norroza.online.edu.http.BaseResp
import com.norroza.online.edu.http.NetCallBack
import com.norroza.online.edu.http.OkHttpUtil
import com.norroza.online.edu.http.Param
import com.norroza.online.edu.utils.GsonUtil
import com.norroza.online.edu.view.UIActivity
import com.norroza.online.edu.widget.CustomTitleBar
import com.scwang.smart.refresh.layout.SmartRefreshLayout

import unnamed.ToastUtils
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener

/**
 * 类名：CloudCourseActivity
 * 包名：com.norroza.online.edu.view.activity.course_ware
 * 说明：云课程列表页面
 */
class CloudCourseActivity : UIActivity() {
    private val TAG = this::class.java.name
    /**
     * A response with fewer items than this is treated as the last page.
     */
    private val pageSize = 100
    private var pageNum = 1
    /**
     * Shared with the adapter and changed in place, so notifyDataSetChanged shows appended pages.
     */
    private val record = ArrayList<CloudCourseList>()

    private var adapter = CloudCourseAdapter(record, this)
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_top1_recycler)

        init()
    }

    private fun init() {
        val layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.rvList).layoutManager = layoutManager
        findViewById<CustomTitleBar>(R.id.cvTitle).setTitleWithBack(resources.getString(R.string.myLesson), this)
        // The first page is requested with pageNum 1 before the refresh listener is attached.
        getList()
        findViewById<SmartRefreshLayout>(R.id.refresh).setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                // Raised before the request and lowered again in OnFailed if the request fails.
                pageNum++
                getList()
            }

            override fun onRefresh(refreshLayout: RefreshLayout) {
                pageNum = 1
                getList()
            }
        })
    }

    private fun getList() {
        showLoading(TAG)
        val params: ArrayList<Param> = arrayListOf()
        params.add(Param("pageNum", pageNum))
        params.add(Param("pageSize", pageSize))

        OkHttpUtil.getInstance().requestAsyncGet(Api().GET_CLOUD_COURSE_LESSONS, TAG,
            object : NetCallBack {
                override fun OnSuccess(resp: BaseResp?) {
                    // If parsing yields null, record is left unchanged, but the adapter and
                    // empty-state view are still refreshed.
                    val list = GsonUtil.parseList(resp?.data, CloudCourseList()::class.java)
                    if (list != null) {
                        if (pageNum == 1) record.clear()
                        record.addAll(list)
                        // For example, 100 returned items keep load-more on, while 37 items turn
                        // it off.
                        findViewById<SmartRefreshLayout>(R.id.refresh).setEnableLoadMore(list.size >= pageSize)
                    }
                    setAdapter()
                    stopRefreshLoadMore()
                    dismissLoading()
                }

                override fun OnFailed(e: String?, code: Int) {
                    ToastUtils.showFormattedToast(e)
                    // For example, if loading page 3 fails, pageNum returns to 2, so the next
                    // load-more asks for page 3 again. Page 1 is never lowered.
                    if (pageNum > 1) pageNum--
                    stopRefreshLoadMore()
                    dismissLoading()
                }
            }, this.getToken(), params)
    }

    /**
     * Both finish calls are made so that the animation of whichever gesture started the request
     * stops.
     */
    private fun stopRefreshLoadMore() {
        findViewById<SmartRefreshLayout>(R.id.refresh)?.finishRefresh()
        findViewById<SmartRefreshLayout>(R.id.refresh)?.finishLoadMore()
    }

    private fun setAdapter() {
        // Page 1 gets a fresh adapter over the same record list, while later pages only notify the
        // existing adapter.
        if (pageNum == 1) {
            adapter = CloudCourseAdapter(record, this)
            findViewById<RecyclerView>(R.id.rvList).adapter = adapter
        } else {
            adapter.notifyDataSetChanged()
        }

        // The listener is set on every call so that a newly created adapter also receives it.
        adapter.setOnItemClickListener(object : CloudCourseAdapter.OnItemClickListener {

            override fun onItemClicked(pos: Int, data: CloudCourseList) {
                toDetails(data)
            }
        })
        // The no-data text shows only when the list holds no items.
        if (adapter.itemCount < 1) findViewById<TextView>(R.id.tvNoData).visibility =
            View.VISIBLE else findViewById<TextView>(R.id.tvNoData).visibility = View.GONE

        findViewById<RecyclerView>(R.id.rvList).adapter = adapter
    }

    /**
     * The course id is passed under "bookId", together with the name and the image url.
     */
    private fun toDetails(data: CloudCourseList) {
        val bundle = Bundle()
        bundle.putInt("bookId", data.id)
        bundle.putString("name", data.name)
        bundle.putString("url", data.imgUrl)
        startActivity(CloudLessonDetailsActivity()::class.java, bundle)
    }
}
