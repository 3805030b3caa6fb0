/*
 * Shows the user's collected courses as a paged list with pull-to-refresh and load-more, and lets
 * them open a course or delete collections one at a time or in bulk. onCreateView inflates the
 * layout and calls init, which wires the list, the select-all box, the delete button and the
 * refresh listener, then fetches page 1. getCourseCollect fills the shared data list and draws it
 * through setAdapter only while the fragment is visible; otherwise it sets isRefresh so
 * setUserVisibleHint draws it later. Deletions pass through a confirm dialog, then a delete
 * request, then remove, which drops the matching rows locally.
 */
package com.norroza.online.edu.view.fragment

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
import com.norroza.online.edu.view.activity.certification_train.TrainVideoDetailsActivity
import com.norroza.online.edu.widget.DividerListItemDecoration
import com.norroza.online.edu.widget.MessageDialog
import com.scwang.smart.refresh.layout.SmartRefreshLayout

import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import com.scwang.smart.refresh.layout.api.RefreshLayout
import unnamed.ToastUtils
import unnamed.txtRes

class CourseCollectFragment : UIFragment() {
    private val TAG = javaClass.name

    private var mainView: View? = null

    /**
     * Handed to every adapter instance and only ever cleared and refilled in place, so the current
     * adapter always sees the same list.
     */
    private var data = arrayListOf<BaseCourse>()

    private val pageSize = 10

    /**
     * One-based page index: load-more increments it before fetching and refresh resets it to 1,
     * and setAdapter and the success callback both read it to decide between append and replace.
     */
    private var pageNum = 1

    private var majorId = -1
    private var subjectId = -1

    /**
     * Replaced by a fresh instance in setAdapter on every page-1 load.
     */
    private var adp = CourseCollectAdapter(data, mContext)

    /**
     * True when data arrived while the fragment was hidden and has not been drawn yet.
     */
    private var isRefresh = false

    //初始化视图
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        mainView = inflater.inflate(R.layout.fragment_recycler, container, false)
        init()
        return mainView
    }

    /**
     * visible is a View visibility constant. GONE also clears the count text and unchecks
     * select-all, which in turn fires the listener in init and deselects every item. The same
     * value is passed on so the adapter shows or hides its checkboxes.
     */
    fun select(visible: Int) {
        if (View.GONE == visible) {
            mainView!!.findViewById<TextView>(R.id.tvNum).text = ""
            mainView!!.findViewById<CheckBox>(R.id.ckItem).isChecked = false
        }
        val layout = mainView!!.findViewById(R.id.llDelte) as LinearLayout
        layout.visibility = visible
        adp.setShowCheck(visible)
    }

    private fun init() {
        mainView!!.findViewById<RecyclerView>(R.id.rvList).layoutManager = LinearLayoutManager(mContext)
        mainView!!.findViewById<RecyclerView>(R.id.rvList).addItemDecoration(
                DividerListItemDecoration(activity, 1, R.drawable.divider_vertical_list))
        // Toggling select-all checks or unchecks every row in the adapter.
        mainView!!.findViewById<CheckBox>(R.id.ckItem).setOnCheckedChangeListener { _, isChecked -> adp.selectAll(isChecked) }
        mainView!!.findViewById<Button>(R.id.btnDelete).setOnClickListener {
            // The checked ids are copied into a new list, so the dialog and the later removal work
            // on a snapshot.
            if (adp.getCheckedList().isNotEmpty()) confirm(ArrayList<Int?>(adp.getCheckedList()))
        }
        mainView!!.findViewById<SmartRefreshLayout>(R.id.refresh).setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                pageNum++
                getCourseCollect()
            }

            override fun onRefresh(refreshLayout: RefreshLayout) {
                pageNum = 1
                getCourseCollect()
            }
        })
        getCourseCollect()
    }

    private fun stopRefreshAndLoad() {
        mainView?.findViewById<SmartRefreshLayout>(R.id.refresh)?.finishRefresh()
        mainView?.findViewById<SmartRefreshLayout>(R.id.refresh)?.finishLoadMore()
    }

    /**
     * Clears the deferred-draw flag and toggles the empty-state text. For pages after the first it
     * only notifies the existing adapter. For page 1 it builds a new adapter and click listener.
     */
    private fun setAdapter() {
        isRefresh = false
        if (data.size > 0) {
            mainView?.findViewById<TextView>(R.id.tvNoData)?.visibility = View.GONE
        } else {
            mainView?.findViewById<TextView>(R.id.tvNoData)?.visibility = View.VISIBLE
            mainView?.findViewById<TextView>(R.id.tvNoData)?.txtRes(R.string.noCollect)
        }
        if (pageNum > 1) {
            adp.notifyDataSetChanged()
        } else {
            adp = CourseCollectAdapter(data, mContext)
            mainView?.findViewById<RecyclerView>(R.id.rvList)?.adapter = adp
            adp.setOnItemClickListener(object : CourseCollectAdapter.OnItemClickListener {
                override fun onItemClicked(pos: Int, type: Int) {
                    // The adapter reports an action code: -1 deletes one item, 0 opens it, 2 means
                    // a checkbox changed, -2 means the course is offline.
                    when (type) {
                        -1 -> confirm(pos)
                        0 -> {//观看
                            // A course without tags opens the lesson screen with the whole course
                            // as JSON. A tagged course opens the training video screen with only
                            // its id.
                            if (data[pos].tags.isNullOrEmpty()) {
                                val bundle = Bundle()
                                bundle.putString("obj", GsonUtil.toJson(data[pos]))
                                startActivity(LessonDetailActivity().javaClass, bundle)
                            } else {
                                val bundle = Bundle()
                                bundle.putInt("courseId", data[pos].id)
                                startActivity(TrainVideoDetailsActivity().javaClass, bundle)
                            }
                        }
                        2 -> {//勾选更新显示数
                            // Shows checked over total, for example 3 of 10 loaded rows gives
                            // "3/10".
                            mainView!!.findViewById<TextView>(R.id.tvNum).text = "${adp.getCheckedList().size}/${data.size}"
                        }
                        -2 -> ToastUtils.showResToast(R.string.courseOfflined)
                    }
                }

            })
        }
    }

    private fun getCourseCollect() {
        val list = arrayListOf<Param>()
        list.add(Param("pageSize", pageSize))
        list.add(Param("pageNum", pageNum))
        OkHttpUtil.getInstance().requestAsyncGet(Api().GET_COLLECT_COURSE, TAG, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                val course = GsonUtil.fromJson(resp?.data, ResCollectCourse().javaClass) as ResCollectCourse
                // Page 1 replaces the list; later pages append to it.
                if (pageNum > 1) data.addAll(course.list) else {
                    data.clear()
                    data.addAll(course.list)
                }
                // Load-more stays enabled only while the response reports another page.
                mainView?.findViewById<SmartRefreshLayout>(R.id.refresh)?.setEnableLoadMore(course.isHasNextPage)
                // If the fragment is hidden, drawing is deferred until setUserVisibleHint sees it
                // become visible.
                if (isVisibleTo) setAdapter() else isRefresh = true
                stopRefreshAndLoad()
            }

            override fun OnFailed(e: String?, code: Int) {
                ToastUtils.showFormattedToast(e)
                stopRefreshAndLoad()
            }
        }, getToken(), list)
    }

    //删除确认
    private fun confirm(pos: Int) {
        // Single-item confirm. data[pos] is read again when the dialog answers, so the position
        // must still point at the same row.
        var dia = MessageDialog.createWithTitle(getString(R.string.msg_title), getString(R.string.deleteConfirm, data[pos].courseName))
        dia.setAllowCancel(true)
        dia.setOnMessageDialogListener { _, i ->
            dia.dismiss()
            // Button index 1 confirms the deletion; any other answer only closes the dialog.
            if (i == 1) delete(arrayListOf(data[pos].id))
        }
        dia.show(childFragmentManager, TAG)
    }

    /**
     * Bulk confirm, showing only the count of selected records.
     */
    private fun confirm(num: ArrayList<Int?>) {
        var dia = MessageDialog.createWithTitle(getString(R.string.msg_title), getString(R.string.deleteRecords, num.size))
        dia.setAllowCancel(true)
        dia.setOnMessageDialogListener { _, i ->
            dia.dismiss()
            if (i == 1) delete(num)
        }
        dia.show(childFragmentManager, TAG)
    }

    private fun delete(num: ArrayList<Int?>) {
        val buffer = StringBuffer()
        // Joins the ids with commas, for example [4, 7, 9] becomes "4,7,9".
        for (i in num) {
            if (buffer.isNotEmpty()) buffer.append(",$i") else buffer.append(i)
        }
        // Sends the joined ids together with type "1". The local list changes only after the
        // server reports success.
        OkHttpUtil.getInstance().doDelete(Api().DEL_COLLECT_COURSES, TAG, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                ToastUtils.showResToast(R.string.deleteSuccess)
                remove(num)
            }

            override fun OnFailed(e: String?, code: Int) {
                ToastUtils.showFormattedToast(e)
            }
        }, getToken(), Param("ids", buffer.toString()), Param("type", "1"))
    }

    /**
     * For each id, scans data and removes the first match. The break stops iterating a list that
     * has just been modified. The method then hides the bulk-delete bar and refreshes the view.
     */
    private fun remove(num: ArrayList<Int?>) {
        for (i in num) for (it in data) {
            if (i != null && i == it.id) {
                data.remove(it)
                break
            }
        }
        select(View.GONE)
        adp.notifyDataSetChanged()
    }

    /**
     * Asks the server whether the user may watch this course, with a loading indicator shown until
     * either callback.
     */
    private fun getCourseAuth(course: BaseCourse) {
        showLoading(TAG)
        OkHttpUtil.getInstance().requestAsyncGet(Api().GET_COURSE_AUTH, TAG, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                dismissLoading()
                resp?.data?.let {
                    // The response body is parsed with toBoolean, so only "true" (in any letter
                    // case) opens the lesson. Any other value shows the no-permission toast.
                    if (it.toBoolean()) {
                        val bundle = Bundle()
                        bundle.putString("obj", GsonUtil.toJson(course))
                        startActivity(LessonDetailActivity().javaClass, bundle)
                    } else ToastUtils.showResToast(R.string.暂无该视频的学习权限)
                }
            }

            override fun OnFailed(e: String?, code: Int) {
                ToastUtils.showFormattedToast(e)
                dismissLoading()
            }
        }, getToken(), Param("courseId", course.id))
    }

    //可见性变化
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        isVisibleTo = isVisibleToUser
        // Draws data that arrived while the fragment was hidden, once it becomes visible.
        if (isVisibleToUser && isRefresh) setAdapter()
    }
}
