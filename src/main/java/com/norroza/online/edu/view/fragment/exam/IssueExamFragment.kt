/*
 * Shows a paged list of exams loaded from a URL that can be switched, with pull-to-refresh and
 * load-more, and asks for confirmation before sending an exam on to class selection or deleting
 * it. onCreateView inflates the layout, and init wires the refresh listeners and starts the first
 * fetch. getExamList requests the current page, merges the results into the shared data list, and
 * then calls setAdapter to rebuild or refresh the adapter. pageNum decides both which page is
 * requested and whether results replace or extend the list. The adapter holds this same list
 * instance, so updates depend on it being changed in place.
 */
package com.norroza.online.edu.view.fragment.exam

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.norroza.online.edu.R
import com.norroza.online.edu.api.Api
import com.norroza.online.edu.api.bean.response.ResIssueExam
import com.norroza.online.edu.common.adapter.exam.IssueExamWorkAdpter
import com.norroza.online.edu.http.BaseResp
import com.norroza.online.edu.http.NetCallBack
import com.norroza.online.edu.http.OkHttpUtil
import com.norroza.online.edu.http.Param
import com.norroza.online.edu.utils.GsonUtil
import com.norroza.online.edu.view.UIFragment
import com.norroza.online.edu.view.activity.ChoiceClassListActivity
import com.norroza.online.edu.widget.MessageDialog
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import com.scwang.smart.refresh.layout.api.RefreshLayout
import unnamed.ToastUtils

/**
 * 查看所有试卷
 */
class IssueExamFragment : UIFragment() {
    private var mainView: View? = null
    private val TAG = javaClass.name
    private var data = ArrayList<ResIssueExam.IssueExam>()
    /**
     * Starts as the not-issued list endpoint. setAdapter compares against this value to choose the
     * adapter's publish state.
     */
    private var url: String = Api().GET_NOT_ISSUE_EXAM_LIST
    private val pageSize = 10
    private var pageNum = 1
    /**
     * Placeholder only, because the first page-1 load replaces it with a fresh adapter.
     */
    private var adp: IssueExamWorkAdpter =
        IssueExamWorkAdpter(data, mContext)

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        mainView = inflater.inflate(R.layout.fragment_normal_recycler, container, false)
        init()
        return mainView
    }

    /**
     * init fetches at once, so a new URL only affects the first load if it is set before the view
     * is created.
     */
    fun doGet(url: String) {
        this.url = url
    }

    /**
     * Reloads from page 1. The success path dereferences mainView with !!, so this needs the view
     * to exist.
     */
    fun notifyData(){
        pageNum=1
        getExamList()
    }

    private fun init() {
        mainView!!.findViewById<RecyclerView>(R.id.rvWrongBook).layoutManager =
            LinearLayoutManager(mContext)
        mainView!!.findViewById<SmartRefreshLayout>(R.id.refresh).setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                // The page is incremented before the request, and OnFailed rolls it back.
                pageNum++
                getExamList()
            }

            override fun onRefresh(refreshLayout: RefreshLayout) {
                pageNum = 1
                getExamList()
            }
        })
        getExamList()
    }

    private fun stopRefreshAndLoad() {
        mainView?.findViewById<SmartRefreshLayout>(R.id.refresh)?.finishRefresh()
        mainView?.findViewById<SmartRefreshLayout>(R.id.refresh)?.finishLoadMore()
    }

    private fun setAdapter() {
        if (data.size > 0) {
            mainView!!.findViewById<TextView>(R.id.tvNoData).visibility = View.GONE
        } else {
            mainView!!.findViewById<TextView>(R.id.tvNoData).visibility = View.VISIBLE
        }
        // Later pages reuse the bound adapter. Page 1 builds a new one so the publish state
        // follows the current url.
        if (pageNum > 1) {
            adp.notifyDataSetChanged()
        } else {
            adp = IssueExamWorkAdpter(data, mContext)
            // This is true for any endpoint other than the not-issued list.
            adp.setPublishState(url != Api().GET_NOT_ISSUE_EXAM_LIST)
            mainView!!.findViewById<RecyclerView>(R.id.rvWrongBook).adapter = adp
            adp.setOnItemClickListener(object : IssueExamWorkAdpter.IssueExamItemClickListener {
                override fun onItemClicked(pos: Int, data: ResIssueExam.IssueExam) {
                    // A duration of 0 or less shows a toast and opens no dialog.
                    if (data.time < 1) {
                        ToastUtils.showFormattedToast("考试时长配置异常")
                    } else {
                        // The row position is passed as the type. In showConfirm, only -1 selects
                        // deletion and any other value leads to jump.
                        showConfirm(pos, data)
                    }
                }
            })
        }
    }

    private fun getExamList() {
        // This local list shadows the field, which is why the callback below qualifies the field
        // with this@IssueExamFragment.
        val data = ArrayList<Param>()
        data.add(Param("pageSize", pageSize))
        data.add(Param("pageNum", pageNum))
        // Empty strings are sent for the course, level and name filters.
        data.add(Param("courseId", ""))
        data.add(Param("level", ""))
        data.add(Param("name", ""))
        OkHttpUtil.getInstance().requestAsyncGet(url,TAG,object :NetCallBack{
            override fun OnSuccess(resp: BaseResp?) {
                val exam = GsonUtil.fromJson(resp?.data, ResIssueExam().javaClass) as ResIssueExam
                // For example, loading page 2 with 10 items added to 10 shown gives 20. Page 1
                // clears the list first.
                if (pageNum > 1) {
                    this@IssueExamFragment.data.addAll(exam.list)
                } else {
                    this@IssueExamFragment.data.clear()
                    this@IssueExamFragment.data.addAll(exam.list)
                }
                // Load-more is switched off once the response reports no next page.
                mainView!!.findViewById<SmartRefreshLayout>(R.id.refresh).setEnableLoadMore(exam.isHasNextPage)
                setAdapter()
                stopRefreshAndLoad()
            }

            override fun OnFailed(e: String?,  code: Int) {
                ToastUtils.showFormattedToast(e)
                // If loading page 3 fails, pageNum goes back to 2, so the next load-more asks for
                // page 3 again.
                if (pageNum > 1) pageNum--
                stopRefreshAndLoad()
            }

        },this.getToken(), data)

    }


    private fun showConfirm(type: Int, exam: ResIssueExam.IssueExam) {
        val dlg = MessageDialog.createWithCancel(
            "提示",
            if (type == -1) "是否删除该试卷?" else "是否立即下发该试卷?",
            true
        )
        dlg.setOnMessageDialogListener(object : MessageDialog.ButtonClickListener {
            override fun onClick(view: View?, which: Int) {
                // Only button 1 triggers an action. The dialog is dismissed either way.
                if (which == 1) {
                    if (type == -1) {
                        delete(exam)
                    } else {
                        jump(exam)
                    }
                }
                dlg.dismiss()
            }
        })
        dlg.show(childFragmentManager, TAG)
    }


    private fun delete(exam: ResIssueExam.IssueExam) {
        showLoading(TAG)
        // The exam id is appended directly to the delete path.
        OkHttpUtil.getInstance().doDelete(Api().DELETE_EXAM_LIST+exam.id,TAG,object :NetCallBack{
            override fun OnSuccess(resp: BaseResp?) {
                dismissLoading()
                // The item is removed from the list the adapter shares, using equals on the exam
                // object, before the adapter is notified.
                data.remove(exam)
                adp.notifyDataSetChanged()
            }

            override fun OnFailed(e: String?,  code: Int) {
                dismissLoading()
                ToastUtils.showFormattedToast(e)
            }

        },this.getToken())
    }

    private fun jump(exam: ResIssueExam.IssueExam) {
        val bundle = Bundle()
        // Passes the work type, the id as a string and the duration as a long to the class-choice
        // screen.
        bundle.putString("work", "exam")
        bundle.putString("id", exam.id.toString())
        bundle.putLong("time", exam.time)
        startActivity(ChoiceClassListActivity().javaClass, bundle)
    }
}
