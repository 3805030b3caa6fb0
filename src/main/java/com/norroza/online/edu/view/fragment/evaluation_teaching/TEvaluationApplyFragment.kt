/*
 * Shows a paged, searchable list of feedback applications for the university passed in the
 * fragment arguments. Once the view exists it wires the search box and refresh layout, then loads
 * page 1. Each request sends the current page, page size, university id and search text. A page-1
 * response replaces record and later pages append to it, with load more enabled only while fewer
 * records are held than the server's total. setAdapter rebinds on page 1 and only notifies on
 * later pages, and it toggles the empty-state text.
 */
package com.norroza.online.edu.view.fragment.evaluation_teaching

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.norroza.online.edu.R
import com.norroza.online.edu.api.ClassScheduleApi
import com.norroza.online.edu.api.bean.response.evaluation_teach.ResFeedbackApply
import com.norroza.online.edu.common.adapter.evaluation_teaching.TEvaluationApplyAdapter
import com.norroza.online.edu.http.BaseResp
import com.norroza.online.edu.http.NetCallBack
import com.norroza.online.edu.http.OkHttpUtil
import com.norroza.online.edu.http.Param
import com.norroza.online.edu.utils.GsonUtil
import com.norroza.online.edu.view.UIFragment
import com.norroza.online.edu.widget.ClearEditText
import com.scwang.smart.refresh.layout.SmartRefreshLayout

import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import com.scwang.smart.refresh.layout.api.RefreshLayout
import unnamed.ToastUtils

class TEvaluationApplyFragment : UIFragment() {
    private val TAG = javaClass.name
    /**
     * Stays -1 only when there are no arguments; Bundle.getInt yields 0 when the key is absent.
     */
    private var universityId = -1

    private val pageSize = 10
    private var pageNum = 1
    /**
     * Current search text, sent as the name parameter on every request.
     */
    private var name = ""

    private val record = ArrayList<ResFeedbackApply>()
    private var adapter = TEvaluationApplyAdapter(record)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_search_top_list, container, false)
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        arguments?.let {
            universityId = it.getInt("universityId")
        }
        init()
    }

    private fun init() {
        requireView().findViewById<RecyclerView>(R.id.rvList).layoutManager = LinearLayoutManager(mContext)
        // Every text change stores the text and reloads from page 1.
        requireView().findViewById<ClearEditText>(R.id.edtSearch).afterTextChanged {
            name = it
            pageNum = 1
            getList()
        }
        // Disabled until a successful response decides whether more pages exist.
        requireView().findViewById<SmartRefreshLayout>(R.id.refresh)?.setEnableLoadMore(false)
        requireView().findViewById<SmartRefreshLayout>(R.id.refresh)?.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                pageNum++
                getList()
            }

            override fun onRefresh(refreshLayout: RefreshLayout) {
                // Refresh resets to page 1 and empties record before fetching.
                pageNum = 1
                record.clear()
                getList()
            }
        })
        getList()
    }

    private fun stopRefreshLoadMore() {
        //停止刷新
        requireView().findViewById<SmartRefreshLayout>(R.id.refresh)?.finishRefresh()
        //停止加载
        requireView().findViewById<SmartRefreshLayout>(R.id.refresh)?.finishLoadMore()
    }

    private fun getList() {
        val params = ArrayList<Param>()
        params.add(Param("pageNum", pageNum))
        params.add(Param("pageSize", pageSize))
        params.add(Param("universityId", universityId))
        params.add(Param("name", name))
        OkHttpUtil.getInstance().requestAsyncGet(ClassScheduleApi.GET_T_FEEDBACK_APPLY_LIST, TAG, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                val data = GsonUtil.parseResList(resp?.data, ResFeedbackApply::class.java)
                // Page 1 replaces the list, which covers search changes, where record is not
                // cleared beforehand.
                if (pageNum == 1)
                    record.clear()
                record.addAll(data.list)
                // Example: with total 25 and pageSize 10, load more stays on after pages 1 and 2
                // (10 and 20 held) and turns off once page 3 brings the count to 25.
                requireView().findViewById<SmartRefreshLayout>(R.id.refresh).setEnableLoadMore(record.size < data.total)
                setAdapter()
                stopRefreshLoadMore()
            }

            override fun OnFailed(e: String?, code: Int) {
                ToastUtils.showFormattedToast(e)
                stopRefreshLoadMore()
                setAdapter()
                // A failed load-more steps pageNum back, so the next load-more asks for the same
                // page again; page 1 is not decremented.
                if (pageNum > 1)
                    pageNum--
            }
        }, getToken(), params)
    }

    /**
     * Binds record itself rather than a copy, so notifyDataSetChanged on later pages sees the
     * appended items.
     */
    private fun setAdapter() {
        if (pageNum == 1) {
            adapter = TEvaluationApplyAdapter(record)
            requireView().findViewById<RecyclerView>(R.id.rvList).adapter = adapter
        } else {
            adapter.notifyDataSetChanged()
        }
        if (adapter.itemCount < 1) {
            requireView().findViewById<TextView>(R.id.tvNoData).visibility = View.VISIBLE
        } else {
            requireView().findViewById<TextView>(R.id.tvNoData).visibility = View.GONE
        }
    }

}
