/*
 * Shows a paged list of questionnaire records for the current user, filtered by a write state and
 * a university id supplied through `setType`. Fetching is deferred until the fragment is visible.
 * `setType` loads at once if the page is showing, and otherwise sets `needRefresh` so that
 * `setUserVisibleHint` loads later. `getList` fills the shared `record` list and decides whether
 * load-more stays available. `setAdapter` rebinds or redraws the list, toggles the empty-state
 * text, and opens the details screen for a tapped record.
 */
package com.norroza.online.edu.view.fragment.questionnaire

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.norroza.online.edu.R
import com.norroza.online.edu.api.QuestionnaireApi
import com.norroza.online.edu.api.bean.response.questionnaire.QuestionnaireList
import com.norroza.online.edu.common.adapter.questionnaire.QuestionnaireListAdapter
import com.norroza.online.edu.http.BaseResp
import com.norroza.online.edu.http.NetCallBack
import com.norroza.online.edu.http.OkHttpUtil
import com.norroza.online.edu.http.Param
import com.norroza.online.edu.utils.GsonUtil
import com.norroza.online.edu.view.UIFragment
import com.norroza.online.edu.view.activity.questionnaire.QuestionnaireDetailsActivity
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import com.scwang.smart.refresh.layout.api.RefreshLayout
import unnamed.ToastUtils

class QuestionnaireRecordFragment : UIFragment() {
    private val TAG = javaClass.name

    //是否可见
    private var isVisibleToUser = false
    /**
     * This is set when `setType` runs while the fragment is hidden, and it is consumed by the next
     * visible hint.
     */
    private var needRefresh = false

    private var type = ""
    private val pageSize = 10
    private var pageNum = 1
    private var universityId = -1
    private val record = arrayListOf<QuestionnaireList>()
    /**
     * Page 1 replaces this adapter in `setAdapter`. Every instance wraps the same `record` list.
     */
    private var adapter = QuestionnaireListAdapter(record, mContext)


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        return inflater.inflate(R.layout.fragment_normal_recycler, container, false)
    }

    /**
     * `init` dereferences `view!!`, so it has to run after `onCreateView` has returned the layout.
     * It only wires listeners; no fetch starts here.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        init()
    }

    private fun init() {
        view!!.findViewById<RecyclerView>(R.id.rvWrongBook)?.layoutManager =
            LinearLayoutManager(mContext)

        view!!.findViewById<SmartRefreshLayout>(R.id.refresh)
            ?.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
                override fun onLoadMore(refreshLayout: RefreshLayout) { //上拉加载更多
                    pageNum++
                    getList()
                }

                /**下拉刷新**/
                override fun onRefresh(refreshLayout: RefreshLayout) {
                    // The old rows are cleared and redrawn before the request, so stale records
                    // disappear while page 1 loads.
                    pageNum = 1
                    record.clear()
                    adapter.notifyDataSetChanged()
                    getList()
                }
            })
    }

    /**停止刷新加载**/
    private fun stopRefreshLoadMore() {
        view!!.findViewById<SmartRefreshLayout>(R.id.refresh)?.finishRefresh()
        view!!.findViewById<SmartRefreshLayout>(R.id.refresh)?.finishLoadMore()
    }

    private fun getList() {
        val list = arrayListOf<Param>()
        list.add(Param("pageNum", pageNum))
        list.add(Param("pageSize", pageSize))
        list.add(Param("userId", user?.id))
        list.add(Param("universityId", universityId))
        list.add(Param("writeState", type))
        OkHttpUtil.getInstance()
            .requestAsyncGet(
                QuestionnaireApi.GET_QUESTIONNAIRE_RECORD,
                TAG,
                object : NetCallBack {
                    override fun OnSuccess(resp: BaseResp?) {
                        val list = GsonUtil.parseResList(resp?.data, QuestionnaireList().javaClass)
                        if (pageNum == 1) record.clear()
                        record.addAll(list.list)
                        view!!.findViewById<SmartRefreshLayout>(R.id.refresh)
                            ?.setEnableLoadMore(record.size < list.total)
                        setAdapter()
                        stopRefreshLoadMore()
                    }

                    override fun OnFailed(e: String?, code: Int) {
                        ToastUtils.showFormattedToast(e)
                        // Stepping back after a failed load-more means the next pull asks for the
                        // same page again.
                        if (pageNum > 1) pageNum--
                        stopRefreshLoadMore()
                    }
                },
                getToken(),
                list
            )
    }

    private fun setAdapter() {
        if (pageNum == 1) {
            adapter = QuestionnaireListAdapter(record, mContext)
            view!!.findViewById<RecyclerView>(R.id.rvWrongBook)?.adapter = adapter
        } else {
            adapter.notifyDataSetChanged()
        }
        // The listener is set on every call, whether the adapter is new or reused. A tap passes
        // the record's id and result id to the details screen.
        adapter.setOnItemClickListener(object : QuestionnaireListAdapter.OnQuestionnaireListClickListener {
            override fun onItemClicked(pos: Int, data: QuestionnaireList) {
                val bundle = Bundle()
                bundle.putInt("objId", data.id)
                bundle.putInt("resultId", data.questionnaireUserResultId)
                startActivity(QuestionnaireDetailsActivity::class.java, bundle)
            }
        })
        // The empty-state text is shown only when the adapter has no rows.
        if (adapter.itemCount < 1) {
            view!!.findViewById<TextView>(R.id.tvNoData)?.visibility = View.VISIBLE
        } else {
            view!!.findViewById<TextView>(R.id.tvNoData)?.visibility = View.GONE
        }
    }

    /**
     * 设置列表类型
     */
    fun setType(type: String, universityId: Int) {
        this.type = type
        this.universityId = universityId
        // A new filter always restarts from page 1, so the response replaces the current records.
        pageNum = 1
        if (isVisibleToUser) {
            getList()
        } else {
            needRefresh = true
        }

    }


    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        this.isVisibleToUser = isVisibleToUser
        // The flag is cleared before loading, so later visibility changes don't refetch until
        // `setType` sets it again.
        if (isVisibleToUser && needRefresh) {
            needRefresh = false
            getList()
        }
    }


}
