/*
 * Shows the user's collected courses in a paged, pull-to-refresh list and lets them delete one
 * course or many. getCourseCollect loads a page into the shared data list. setAdapter then either
 * builds a new adapter for page 1 or only notifies the existing one for later pages. If the
 * fragment is hidden when a page arrives, rendering waits through isRefresh until
 * setUserVisibleHint runs. Deletion runs confirm, then delete, then remove, which drops the ids
 * from data locally and leaves select mode.
 */
package com.norroza.online.edu.view.fragment.news

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.norroza.online.edu.R
import com.norroza.online.edu.api.Api
import com.norroza.online.edu.api.bean.response.BaseCourse
import com.norroza.online.edu.api.bean.response.ResCollectCourse
import com.norroza.online.edu.common.adapter.CourseCollectAdapter
import com.norroza.online.edu.http.BaseResp
import com.norroza.online.edu.http.NetCallBack
import com.norroza.online.edu.http.OkHttpUtil
import com.norroza.online.edu.http.Param
import com.norroza.online.edu.utils.GsonUtil
import com.norroza.online.edu.view.UIFragment
import com.norroza.online.edu.view.activity.LessonDetailActivity
import com.norroza.online.edu.widget.DividerListItemDecoration
import com.norroza.online.edu.widget.MessageDialog
import com.scwang.smart.refresh.layout.SmartRefreshLayout

import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import com.scwang.smart.refresh.layout.api.RefreshLayout
import unnamed.ToastUtils

class NewsCollectFragment : UIFragment() {

    /**
     * Set when a page arrives while the fragment is hidden, so setUserVisibleHint can render it
     * later; setAdapter clears it.
     */
    private var isRefresh: Boolean = false

    private var mainView: View? = null

    private var majorId = -1
    private var subjectId = -1
    private val TAG: String = NewsCollectFragment::class.java.name
    /**
     * Backing list shared with the adapter; fetches, removals and click handlers all index into
     * it, so the adapter must be notified after every change.
     */
    var data = ArrayList<BaseCourse>()
    private val pageSize = 10
    /**
     * 1-based page index sent with each request; a value of 1 means replace data, a value above 1
     * means append.
     */
    private var pageNum = 1

    /**
     * Initial adapter so select and the select-all listener have a target before the first page;
     * setAdapter replaces it whenever pageNum is 1.
     */
    var adp = CourseCollectAdapter(data, mContext)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        mainView = inflater.inflate(R.layout.fragment_recycler, container, false)
        init()
        return mainView
    }

    /**
     * Toggles multi-select mode with a View visibility constant. Hiding clears the counter text
     * and unchecks the select-all box, which fires its listener and deselects all items in adp, so
     * select mode starts from zero next time.
     */
    fun select(visible: Int) {
        if (visible == View.GONE) {
            mainView!!.findViewById<TextView>(R.id.tvNum).text = ""
            mainView!!.findViewById<CheckBox>(R.id.ckItem).isChecked = false
        }
        mainView!!.findViewById<LinearLayout>(R.id.llDelte).visibility = visible
        adp.setShowCheck(visible)
    }

    /**
     * Must run after inflation because every lookup goes through mainView; it wires the list,
     * select-all, batch delete and paging, then loads page 1.
     */
    private fun init() {
        mainView!!.let {
            it.findViewById<RecyclerView>(R.id.rvList).layoutManager = LinearLayoutManager(mContext)
            it.findViewById<RecyclerView>(R.id.rvList).addItemDecoration(DividerListItemDecoration(activity, 1, R.drawable.divider_vertical_list))
            it.findViewById<CheckBox>(R.id.ckItem).setOnCheckedChangeListener { _, b ->
                adp.selectAll(b)
            }
            // Nothing happens when no items are checked, so a dialog asking to delete zero records
            // is never shown.
            it.findViewById<Button>(R.id.btnDelete).setOnClickListener {
                if (adp.getCheckedList().isNotEmpty()) {
                    confirm(adp.getCheckedList())
                }
            }

            it.findViewById<SmartRefreshLayout>(R.id.refresh).setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
                override fun onLoadMore(refreshLayout: RefreshLayout) {
                    // Incremented before the request; OnFailed decrements it again so a retry asks
                    // for the same page.
                    pageNum += 1
                    getCourseCollect()
                }

                override fun onRefresh(refreshLayout: RefreshLayout) {
                    pageNum = 1
                    getCourseCollect()
                }
            })
        }
        getCourseCollect()
    }

    /**
     * Ends both indicators because the same fetch serves both refresh and load-more.
     */
    private fun stopRefreshAndLoad() {
        mainView?.findViewById<SmartRefreshLayout>(R.id.refresh)?.finishRefresh()
        mainView?.findViewById<SmartRefreshLayout>(R.id.refresh)?.finishLoadMore()
    }

    /**
     * Renders the current data. Example: after page 2 loads, pageNum is 2, so only
     * notifyDataSetChanged runs and the existing adapter and listener stay. On page 1 a new
     * adapter is built and its click listener is attached again.
     */
    private fun setAdapter() {
        isRefresh = false
        // An empty list shows the no-data text instead of a blank screen.
        if (data.size > 0) {
            mainView?.findViewById<TextView>(R.id.tvNoData)?.visibility = View.GONE
        } else {
            mainView?.findViewById<TextView>(R.id.tvNoData)?.visibility = View.VISIBLE
            mainView?.findViewById<TextView>(R.id.tvNoData)?.text = "暂无收藏"
        }
        if (pageNum > 1) {
            adp.notifyDataSetChanged()
            return
        }
        adp = CourseCollectAdapter(data, mContext)
        mainView?.findViewById<RecyclerView>(R.id.rvList)?.adapter = adp
        adp.setOnItemClickListener(object : CourseCollectAdapter.OnItemClickListener {
            // Type codes from the adapter: 0 opens the lesson detail with the course as JSON, -1
            // asks to delete that row, 2 refreshes the checked/total counter, -2 shows a toast.
            override fun onItemClicked(pos: Int, type: Int) {
                when (type) {
                    0 -> {
                        val bundle = Bundle()
                        bundle.putString("obj", GsonUtil.toJson(data[pos]))
                        startActivity(LessonDetailActivity().javaClass, bundle)
                    }
                    -1 -> {
                        confirm(pos)
                    }
                    // selection changed: show checked count / total
                    2 -> mainView!!.findViewById<TextView>(R.id.tvNum).text = "${adp.getCheckedList().size}/${data.size}"
                    -2 -> ToastUtils.showFormattedToast("该课程已下架")
                }
            }
        })
    }

    /**
     * Requests the page in pageNum with a fixed pageSize of 10. The callback reads pageNum again
     * to choose between appending and replacing.
     */
    private fun getCourseCollect() {
        val params: ArrayList<Param> = ArrayList()
        params.add(Param("pageSize", pageSize))
        params.add(Param("pageNum", pageNum))
        OkHttpUtil.getInstance().requestAsyncGet(Api().GET_COLLECT_COURSE, TAG, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                // Parses resp.data into ResCollectCourse; the cast assumes GsonUtil returns that
                // type.
                val course = GsonUtil.fromJson(resp?.data, ResCollectCourse().javaClass) as ResCollectCourse
                if (pageNum > 1) {
                    data.addAll(course.list)
                } else {
                    data.clear()
                    data.addAll(course.list)
                }
                // Load-more stays enabled only while the server reports another page.
                mainView?.findViewById<SmartRefreshLayout>(R.id.refresh)?.setEnableLoadMore(course.isHasNextPage)
                // isVisibleTo is inherited state. When it is false, the data is already stored and
                // only the rendering waits.
                if (isVisibleTo)
                    setAdapter()
                else isRefresh = true
                stopRefreshAndLoad()
            }

            override fun OnFailed(e: String?, code: Int) {
                // Rolls back only a load-more; a failed refresh keeps pageNum at 1.
                if (pageNum > 1) pageNum--
                ToastUtils.showFormattedToast(e)
                stopRefreshAndLoad()
            }
        }, getToken(), params)
    }

    /**
     * Single-row delete. The row is read from data[pos] again inside the listener, and the delete
     * is sent only when the listener reports 1.
     */
    private fun confirm(pos: Int) {
        val obj = data[pos]
        val dialog = MessageDialog.createWithTitle("提示信息", "是否删除 ${obj.courseName} ？")
        dialog.setAllowCancel(true)
        dialog.setOnMessageDialogListener { _, i ->
            dialog.dismiss()
            if (i == 1)
                delete(arrayListOf<Int>(data[pos].id))
        }
        dialog.show(childFragmentManager, TAG)
    }

    /**
     * Batch delete over the adapter's checked id list, with the count shown in the prompt.
     */
    private fun confirm(nums: ArrayList<Int>) {
        val dialog = MessageDialog.createWithTitle("提示信息", "是否删除已选择的${nums.size} 条记录？")
        dialog.setAllowCancel(true)
        dialog.setOnMessageDialogListener { _, i ->
            dialog.dismiss()
            if (i == 1)
                delete(nums)
        }
        dialog.show(childFragmentManager, TAG)
    }

    private fun delete(nums: ArrayList<Int>) {
        // Joins the ids with commas, so [3, 7, 9] becomes "3,7,9". This is sent as ids together
        // with type 1.
        val buffer = StringBuffer()
        nums.forEach {
            if (buffer.isEmpty())
                buffer.append(it)
            else buffer.append(",$it")
        }
        OkHttpUtil.getInstance().doDelete(Api().DEL_COLLECT_COURSES, TAG, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                ToastUtils.showFormattedToast("删除成功")
                // The list is updated locally instead of fetching the page again.
                remove(nums)
            }

            override fun OnFailed(e: String?, code: Int) {
                ToastUtils.showFormattedToast(e)
            }
        }, getToken(), Param("ids", buffer.toString()),Param("type","1"))
    }

    /**
     * For each id, removes the first course with a matching id. The break right after remove
     * leaves the for loop before the iterator advances over the changed list. Afterwards select
     * mode is closed and the adapter is redrawn.
     */
    private fun remove(num: ArrayList<Int>) {
        num.forEach {
            for (c in data) {
                if (it == c.id) {
                    data.remove(c)
                    break
                }
            }
        }
        select(View.GONE)
        adp.notifyDataSetChanged()
    }

    private fun getCourseAuth(course: BaseCourse) {
        showLoading(TAG)
        OkHttpUtil.getInstance().requestAsyncGet(Api().GET_COURSE_AUTH, TAG, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                dismissLoading()
                resp?.data?.let {
                    if (it.toBoolean()) {
                        val bundle = Bundle()
                        bundle.putString("obj", GsonUtil.toJson(course))
                        startActivity(LessonDetailActivity().javaClass, bundle)
                    } else ToastUtils.showFormattedToast("暂无该视频的学习权限")
                }
            }

            override fun OnFailed(e: String?, code: Int) {
                ToastUtils.showFormattedToast(e)
                dismissLoading()
            }
        }, getToken(), Param("courseId", course.id))
    }

    /**
     * Tracks visibility for getCourseCollect and renders any page that arrived while the fragment
     * was hidden.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        isVisibleTo = isVisibleToUser
        if (isVisibleToUser && isRefresh) {
            setAdapter()
        }
    }
}
