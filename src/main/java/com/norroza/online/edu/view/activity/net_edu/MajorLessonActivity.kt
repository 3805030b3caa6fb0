/*
 * Shows the courses of one major as a paged two-column grid, with pull-to-refresh, load-more and a
 * sort popup. The shared state is pageNum and orderType, which init, the refresh listener and
 * showSortType change before they call getList. getList posts pageNum, orderType, majorId and
 * columnId. On success it merges the returned page into record, and setAdapter either rebuilds or
 * notifies the adapter and toggles the no-data label. On failure it rolls back pageNum. Tapping a
 * course passes it as JSON under "obj" to LessonDetailActivity.
 */
package com.norroza.online.edu.view.activity.net_edu

import android.os.Bundle
import android.view.View
import android.widget.ListView
import android.widget.PopupWindow

import androidx.recyclerview.widget.GridLayoutManager

import com.norroza.online.edu.R
import com.norroza.online.edu.api.Api
import com.norroza.online.edu.api.bean.response.BaseCourse
import com.norroza.online.edu.api.bean.response.ResCourseList
import com.norroza.online.edu.common.LessonListAdapter
import com.norroza.online.edu.http.BaseResp
import com.norroza.online.edu.http.NetCallBack
import com.norroza.online.edu.http.OkHttpUtil
import com.norroza.online.edu.http.Param
import com.norroza.online.edu.utils.GsonUtil
import com.norroza.online.edu.view.UIActivity
import com.norroza.online.edu.view.activity.LessonDetailActivity
import com.norroza.online.edu.widget.DividerGridItemDecoration

import kotlinx.android.synthetic.main.activity_top1_recycler.*

import org.json.JSONObject

import unnamed.StringListAdapter
import unnamed.DensityUtil
import unnamed.ToastUtils
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import unnamed.txtRes

/**
 * 专业课-课程列表
 */
class MajorLessonActivity : UIActivity() {
    private val TAG = this.javaClass.name
    private var majorId = -1
    private var majorName = ""
    private var columnId = -1
    private val pageSize = 10
    private var pageNum = 1
    /**
     * Backing list shared with every LessonListAdapter made here, so filling record and notifying
     * is enough to show new items.
     */
    private val record = ArrayList<BaseCourse>()
    private var orderType = "like"
    /**
     * Replaced by a fresh adapter over the same record whenever page 1 loads in setAdapter.
     */
    private var adapter = LessonListAdapter(record, this)
    /**
     * Indexed by the position picked in the sort popup, whose four entries are sort1 to sort4 in
     * this order; position 0 sends an empty orderType.
     */
    private val sortType = arrayListOf("", "like", "learn", "time")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_top1_recycler)
        init()
    }

    private fun init() {
        // With no extras the title is not set and no first page is requested.
        intent?.extras?.let {
            // Bundle.getInt yields 0, not -1, when a key is absent.
            majorId = it.getInt("majorId")
            columnId = it.getInt("columnId")
            majorName = it.getString("majorName", "")
            cvTitle.setTitleWithBack(majorName, this)
            getList()
        }
        llSelect.visibility = View.VISIBLE
        tvSelect.txtRes(R.string.sort1)
        tvSelect.setOnClickListener { showSortType() }
        rvList.layoutManager = GridLayoutManager(this, 2)
        val div = DividerGridItemDecoration(this, DensityUtil.dp2px(this, 10f), resources.getColor(R.color.grayActivityColor))
        rvList.addItemDecoration(div)
        refresh.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                // The page is advanced before the request; OnFailed steps it back so the next
                // load-more asks for the same page again.
                pageNum++
                getList()
            }

            override fun onRefresh(refreshLayout: RefreshLayout) {
                // Restarting at page 1 makes the success branch replace record instead of
                // appending to it.
                pageNum = 1
                adapter.clear()
                getList()
            }
        })
    }

    private fun stopRefreshLoadMore() {
        refresh?.finishRefresh()
        refresh?.finishLoadMore()
    }

    /**
     * Sends the current pageNum and orderType, so callers must set those first.
     */
    private fun getList() {
        val requestJSONObject = JSONObject()
        requestJSONObject.put("pageNum", pageNum)
        requestJSONObject.put("pageSize", pageSize)
        requestJSONObject.put("categoryId", majorId)
        requestJSONObject.put("orderType", orderType)
        requestJSONObject.put("columnId", columnId)
        requestJSONObject.put("hot", "")
        requestJSONObject.put("excellent", "")
        requestJSONObject.put("selected", "")
        val params = arrayListOf(
                Param("pageNum", pageNum),
                Param("pageSize", pageSize),
                Param("categoryId", majorId),
                Param("orderType", orderType),
                Param("columnId", columnId),
                Param("hot", ""),
                Param("excellent", ""),
                Param("selected", "")
        )
        OkHttpUtil.getInstance().requestPost(Api().GET_MAJOR_COURSE_LIST, TAG, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                // The `!!` throws if a successful callback carries a null response.
                val res = GsonUtil.fromJson(resp!!.data, ResCourseList().javaClass) as ResCourseList
                // Example: with pageSize 10, page 2 adds up to 10 courses after the first 10,
                // while page 1 (refresh or new sort) clears record first.
                if (pageNum > 1) {
                    record.addAll(res.list)
                } else {
                    record.clear()
                    record.addAll(res.list)
                }
                // Load-more is turned off once the server reports no further page and is
                // re-enabled by a later response that has one.
                refresh.setEnableLoadMore(res.isHasNextPage)
                setAdapter()
                stopRefreshLoadMore()
            }

            override fun OnFailed(e: String?, code: Int) {
                // A failed first page keeps pageNum at 1; it never drops below it.
                if (pageNum > 1) {
                    pageNum--
                }
                ToastUtils.showFormattedToast(e)
                stopRefreshLoadMore()
            }

        }, getToken(), params)
    }

    private fun setAdapter() {
        // Page 1 attaches a new adapter, which resets the grid. Later pages only notify the
        // existing one.
        if (pageNum == 1) {
            adapter = LessonListAdapter(record, this)
            rvList.adapter = adapter
        } else {
            adapter.notifyDataSetChanged()
        }
        // The click listener is set again on every call, so a newly built adapter also opens the
        // detail screen.
        adapter.setOnItemClickListener(object : LessonListAdapter.LessonItemClickListener {
            override fun onItemClicked(pos: Int, data: BaseCourse) {
                val bundle = Bundle()
                bundle.putString("obj", GsonUtil.toJson(data))
                startActivity(LessonDetailActivity().javaClass, bundle)
            }
        })
        // The empty label follows the adapter's item count after each load.
        if (adapter.itemCount < 1) {
            tvNoData.visibility = View.VISIBLE
        } else {
            tvNoData.visibility = View.GONE
        }
        // Keeps the grid bound to the current adapter if a later page loads before any page-1
        // adapter was attached.
        if (rvList.adapter !== adapter) {
            rvList.adapter = adapter
        }
    }

    private fun getCourseAuth(course: BaseCourse) {
        showLoading(TAG)
        OkHttpUtil.getInstance().requestAsyncGet(Api().GET_COURSE_AUTH, TAG, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                dismissLoading()
                if (resp != null) {
                    val data = resp.data
                    if (data != null) {
                        if (java.lang.Boolean.parseBoolean(data)) {
                            val bundle = Bundle()
                            bundle.putString("obj", GsonUtil.toJson(course))
                            startActivity(LessonDetailActivity().javaClass, bundle)
                        } else {
                            ToastUtils.showFormattedToast("暂无该视频的学习权限")
                        }
                    }
                }

            }

            override fun OnFailed(e: String?, code: Int) {
                ToastUtils.showFormattedToast(e)
                dismissLoading()
            }

        }, getToken(), Param("courseId", course.id))
    }

    private fun showSortType() {
        val popView = layoutInflater.inflate(R.layout.listview_layout, null)
        val list = popView.findViewById<ListView>(R.id.lvList)
        // -1 and -2 are the LayoutParams values MATCH_PARENT and WRAP_CONTENT: full width, height
        // wrapping the list.
        val pop = PopupWindow(popView, -1, -2)
        val dw = resources.getDrawable(R.drawable.transparent)

        val data = arrayListOf(this.getText(R.string.sort1).toString(), this.getText(R.string.sort2).toString(), this.getText(R.string.sort3).toString(), this.getText(R.string.sort4).toString())
        list.adapter = StringListAdapter(this, data)
        list.setOnItemClickListener { _, _, i, _ ->
            tvSelect.text = data[i]
            orderType = sortType[i]
            // record is not cleared here, so the old order stays visible until the re-sorted first
            // page arrives and replaces it.
            pageNum = 1
            getList()
            pop.dismiss()
        }
        // Tapping the popup's own root area also closes it.
        popView.setOnClickListener {
            pop.dismiss()
        }
        // The background drawable and isOutsideTouchable together let a touch outside the popup
        // dismiss it.
        pop.setBackgroundDrawable(dw)
        pop.isOutsideTouchable = true //开启外部可点击
        // Opens directly below the sort bar.
        pop.showAsDropDown(llSelect)
    }
}
