/*
 * A fragment that shows a paged list of course notes from the server, with pull-to-refresh,
 * load-more, and single or batch deletion behind a confirm dialog. onCreateView inflates the
 * layout, init wires the listeners, and doGet requests page 1. Each response is merged into data,
 * and then setAdapter either notifies the current adapter or builds a new one. Deletion sends the
 * chosen ids to the server and prunes data only after the server reports success. The list data
 * and pageNum are shared by the paging listeners and the request callbacks.
 */
package com.norroza.online.edu.view.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.norroza.online.edu.R
import com.norroza.online.edu.api.Api
import com.norroza.online.edu.api.bean.response.ResNoteCourse
import com.norroza.online.edu.common.adapter.CourseNotesAdapter
import com.norroza.online.edu.http.BaseResp
import com.norroza.online.edu.http.NetCallBack
import com.norroza.online.edu.http.OkHttpUtil
import com.norroza.online.edu.http.Param
import com.norroza.online.edu.utils.GsonUtil
import com.norroza.online.edu.view.UIFragment
import com.norroza.online.edu.view.activity.NoteDetailActivity
import com.norroza.online.edu.widget.DividerListItemDecoration
import com.norroza.online.edu.widget.MessageDialog
import com.scwang.smart.refresh.layout.SmartRefreshLayout

import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import com.scwang.smart.refresh.layout.api.RefreshLayout
import unnamed.ToastUtils

/**
 * 课程笔记列表
 */
class CourseNoteFragment : UIFragment() {


    /**
     * Every view lookup dereferences this with !!, so no method here may run before onCreateView
     * has assigned it.
     */
    private var mainView: View? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        mainView = inflater.inflate(R.layout.fragment_recycler, container, false)
        // init runs before doGet so the refresh layout and list exist when the first response
        // callback touches them.
        init()
        doGet()
        return mainView
    }

    private val TAG = this.javaClass.name

    /**
     * Every adapter is given this same list, so changing it in place and calling notify is enough
     * to update the screen.
     */
    var data = ArrayList<ResNoteCourse.ListBean>()
    private val pageSize: Int = 10
    /**
     * Page 1 replaces the contents of data, and any higher page is appended to it.
     */
    private var pageNum: Int = 1
    /**
     * Built when the fragment is created, and replaced by setAdapter each time page 1 loads.
     */
    var adp = CourseNotesAdapter(data, mContext)

    fun doGet() {
        getCourseNote()
    }

    /**
     * visible is a View visibility constant; it shows or hides both the delete bar and the
     * adapter's check boxes.
     */
    fun select(visible: Int) {
        val layout: LinearLayout = mainView!!.findViewById(R.id.llDelte) as LinearLayout
        layout.visibility = visible
        adp.setShowCheck(visible)
    }

    private fun init() {
        val view = mainView!!.findViewById(R.id.rvList) as RecyclerView
        view.layoutManager = LinearLayoutManager(mContext)
        (mainView!!.findViewById(R.id.rvList) as RecyclerView).addItemDecoration(
            DividerListItemDecoration(
                mContext,
                1,
                R.drawable.divider_vertical_list
            )
        )

        (mainView!!.findViewById(R.id.ckItem) as CheckBox).setOnCheckedChangeListener(object :
            CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(button: CompoundButton?, isChecked: Boolean) {
                adp.selectAll(isChecked)
            }
        })

        (mainView!!.findViewById(R.id.btnDelete) as Button).setOnClickListener {
            // Tapping delete with nothing checked does nothing.
            if (adp.getCheckedList().isNotEmpty()) {
                confirm(adp.getCheckedList())
            }
        }

        (mainView!!.findViewById(R.id.refresh) as SmartRefreshLayout).setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {

            override fun onLoadMore(refreshLayout: RefreshLayout) {
                // The page number is advanced before the request; OnFailed steps it back if the
                // load fails.
                pageNum += 1
                getCourseNote()
            }

            override fun onRefresh(refreshLayout: RefreshLayout) {
                // Resetting to 1 makes the response handler clear data instead of appending to it.
                pageNum = 1
                getCourseNote()
            }
        })
    }

    /**
     * Both indicators are finished on every response, because the code does not track which
     * gesture started the request.
     */
    private fun stopRefreshAndLoad() {
        (mainView!!.findViewById(R.id.refresh) as SmartRefreshLayout?)?.finishRefresh()
        (mainView!!.findViewById(R.id.refresh) as SmartRefreshLayout?)?.finishLoadMore()
    }

    private fun setAdapter() {
        if (data.size > 0) {
            (mainView!!.findViewById(R.id.tvNoData) as TextView).visibility = View.GONE
        } else {
            (mainView!!.findViewById(R.id.tvNoData) as TextView).visibility = View.VISIBLE
        }
        // An appended page only needs a notify. Page 1 builds a fresh adapter and binds the click
        // handler again.
        if (pageNum > 1) {
            adp.notifyDataSetChanged()
            return
        }
        adp = CourseNotesAdapter(data, mContext)
        val rv = mainView!!.findViewById(R.id.rvList) as RecyclerView
        rv.adapter = adp
        adp.setOnItemClickListener(object : CourseNotesAdapter.OnItemClickListener {
            override fun onItemClicked(pos: Int, type: Int) {
                // Type -1 asks to delete one item. Type 2 updates the checked counter, for example
                // "3/10". Any other type opens the detail screen with the item as JSON under
                // "obj".
                when (type) {
                    -1 -> {
                        confirm(pos)
                    }

                    2 -> {//选中状态 计数
                        (mainView!!.findViewById(R.id.tvNum) as TextView).text =
                            "${adp.getCheckedList().size}/${data.size}"
                    }

                    else -> {
                        val bundle = Bundle()
                        bundle.putString("obj", GsonUtil.toJson(data[pos]))
                        startActivity(NoteDetailActivity().javaClass, bundle)
                    }
                }
            }
        })
    }

    private fun getCourseNote() {
        val params = ArrayList<Param>()
        params.add(Param("pageSize", pageSize))
        params.add(Param("pageNum", pageNum))

        OkHttpUtil.getInstance().requestAsyncGet(Api().GET_NOTE_COURSE_LIST, TAG, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                // The data field of the response is parsed into ResNoteCourse and cast to it.
                var bean = GsonUtil.fromJson(resp?.data, ResNoteCourse().javaClass) as ResNoteCourse
                if (pageNum > 1) {
                    data.addAll(bean.list)
                } else {
                    data.clear()
                    data.addAll(bean.list)
                }
                (mainView!!.findViewById(R.id.refresh) as SmartRefreshLayout).setEnableLoadMore(bean.isHasNextPage)
                setAdapter()
                stopRefreshAndLoad()
            }

            override fun OnFailed(e: String?, code: Int) {
                // If loading page 3 fails, pageNum drops back to 2, so the next load-more asks for
                // page 3 again. A failed page 1 leaves it at 1.
                if (pageNum > 1) {
                    pageNum -= 1
                }
                ToastUtils.showFormattedToast(e)
                stopRefreshAndLoad()
            }
        }, getToken(), params)
    }

    private fun confirm(pos: Int) {
        // Confirms deletion of one note by position. Only a click with which == 1 goes on to
        // delete it.
        val dia = MessageDialog.createWithTitle("提示信息", "是否删除 ${data[pos].subjectName} ？")
        dia.setAllowCancel(true)
        dia.setOnMessageDialogListener(object : MessageDialog.ButtonClickListener {
            override fun onClick(tag: View?, which: Int) {
                dia.dismiss()
                if (which == 1) {
                    delete(arrayListOf(data[pos].id))
                }
            }
        })
        dia.show(childFragmentManager, TAG)
    }

    private fun confirm(nums: ArrayList<Int>) {
        // Same flow as the single-item confirm, but for the list of checked ids.
        val dia = MessageDialog.createWithTitle("提示信息", "是否删除已选择的${nums.size} 条记录？")
        dia.setAllowCancel(true)
        dia.setOnMessageDialogListener(object : MessageDialog.ButtonClickListener {
            override fun onClick(tag: View?, which: Int) {
                dia.dismiss()
                if (which == 1) {
                    delete(nums)
                }
            }
        })
        dia.show(childFragmentManager, TAG)
    }

    private fun delete(nums: ArrayList<Int>) {
        val str = StringBuffer()
        // Joins the ids with commas and no trailing comma, so [4, 7, 9] becomes "4,7,9".
        for (i in nums) {
            if (str.isEmpty()) {
                str.append(i)
            } else {
                str.append(",$i")
            }
        }
        OkHttpUtil.getInstance().doDelete(Api().DEL_NOTE_COURSES, TAG, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                ToastUtils.showFormattedToast("删除成功")
                // Local removal happens only after the server confirms the delete.
                remove(nums)
            }

            override fun OnFailed(e: String?, code: Int) {
                ToastUtils.showFormattedToast(e)
            }
        }, getToken(), Param("ids", str.toString()))
    }

    private fun remove(num: ArrayList<Int>) {
        for (i in num) {
            // Removes every entry whose id matches, so a repeated id cannot leave a leftover row.
            data.removeAll { j -> i == j.id }
        }
        adp.notifyDataSetChanged()
    }
}
