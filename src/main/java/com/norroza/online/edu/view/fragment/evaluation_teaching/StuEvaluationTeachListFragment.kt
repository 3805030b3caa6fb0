/*
 * Shows a searchable list of student evaluation records for one lesson or class, fetched from one
 * of two endpoints chosen by isToday. A host calls setType to pass the query values. That clears
 * the list and loads at once if the fragment is visible; otherwise it defers the load until
 * setUserVisibleHint reports visibility. Each response is filtered by the chosen status, appended
 * to record and handed to setAdapter. Typing in the search box shows a name-filtered copy of
 * record without changing it, and pull-to-refresh reloads from scratch.
 */
package com.norroza.online.edu.view.fragment.evaluation_teaching

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.norroza.online.edu.R
import com.norroza.online.edu.api.ClassScheduleApi
import com.norroza.online.edu.api.bean.response.evaluation_teach.Stu
import com.norroza.online.edu.common.adapter.evaluation_teaching.EvaluationTeachRecordAdapter
import com.norroza.online.edu.http.BaseResp
import com.norroza.online.edu.http.NetCallBack
import com.norroza.online.edu.http.OkHttpUtil
import com.norroza.online.edu.http.Param
import com.norroza.online.edu.utils.GsonUtil
import com.norroza.online.edu.view.UIFragment
import com.norroza.online.edu.widget.ClearEditText
import com.scwang.smart.refresh.layout.SmartRefreshLayout

import org.json.JSONObject

import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import com.scwang.smart.refresh.layout.api.RefreshLayout
import unnamed.ToastUtils

class StuEvaluationTeachListFragment : UIFragment() {
    private val TAG = javaClass.name
    private var className = ""
    /**
     * Sent as studentAppraiseRelationId in both requests.
     */
    private var type = 0L
    private var status = 0//默认待评价
    private var isToday = false
    /**
     * Sent only by getList2, which serves the case where isToday is false.
     */
    private var classesId = -1

    /**
     * Set when setType runs while the fragment is hidden; setUserVisibleHint consumes it to run
     * the deferred load once.
     */
    private var needRefresh = false
    private var isVisibleToUser = false//是否用户可见

    private val pageSize = 10
    private var pageNum = 1

    /**
     * Accumulates fetched records across refresh and load-more; filter only reads it, so the full
     * loaded set is kept while searching.
     */
    private val record = ArrayList<Stu>()
    private var adapter = EvaluationTeachRecordAdapter(record, mContext)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_search_top_list, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        init()
    }

    private fun init() {
        requireView().findViewById<RecyclerView>(R.id.rvList).layoutManager = LinearLayoutManager(mContext)
        requireView().findViewById<ClearEditText>(R.id.edtSearch).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            // Filters the records already loaded on every edit, with no request; an empty trimmed
            // string matches every name because contains("") is true.
            override fun afterTextChanged(s: Editable?) {
                val name = requireView().findViewById<ClearEditText>(R.id.edtSearch).text.toString().trim()
                filter(name, status)
            }
        })
        // Load more starts disabled and this class does not turn it back on, so pull-to-refresh is
        // the gesture that normally fires here.
        requireView().findViewById<SmartRefreshLayout>(R.id.refresh)?.setEnableLoadMore(false)
        requireView().findViewById<SmartRefreshLayout>(R.id.refresh)?.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                pageNum++
                if (isToday)
                    getList()
                else
                    getList2()
            }

            override fun onRefresh(refreshLayout: RefreshLayout) {
                // Reset to page 1 and an empty list first, because both fetchers append to record
                // and setAdapter rebinds only on page 1.
                pageNum = 1
                record.clear()
                if (isToday)
                    getList()
                else
                    getList2()
            }
        })
    }
    private fun stopRefreshLoadMore() {
        //停止刷新
        requireView().findViewById<SmartRefreshLayout>(R.id.refresh)?.finishRefresh()
        //停止加载
        requireView().findViewById<SmartRefreshLayout>(R.id.refresh)?.finishLoadMore()
    }

    /**
     * Today's records: a GET carrying only studentAppraiseRelationId; the returned list is parsed
     * whole and filtered by status into record.
     */
    private fun getList() {
        val params = ArrayList<Param>()
        params.add(Param("studentAppraiseRelationId", type))
        OkHttpUtil.getInstance().requestAsyncGet(ClassScheduleApi.GET_LESSON_EVALUATION_INFO, TAG, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                val data = GsonUtil.parseList(resp?.data, Stu::class.java)
                // Status 0 keeps only pending entries (appraiseStatus 0); any other status keeps
                // every non-zero entry, e.g. status 2 with entries 0, 1, 2 keeps 1 and 2.
                if (status == 0) {
                    record.addAll(data.filter { it.appraiseStatus == status })
                } else {
                    record.addAll(data.filter { it.appraiseStatus != 0 })
                }
                setAdapter(record)
                stopRefreshLoadMore()
            }

            override fun OnFailed(e: String?, code: Int) {
                ToastUtils.showFormattedToast(e)
                stopRefreshLoadMore()
            }
        }, getToken(), params)
    }
    /**
     * Other days: a POST whose JSON body holds studentAppraiseRelationId and classesId; the
     * response is parsed as a wrapper whose list field holds the records, filtered as in getList.
     */
    private fun getList2() {
        val jsonObject = JSONObject()
        jsonObject.put("studentAppraiseRelationId", type)
        jsonObject.put("classesId", classesId)
        OkHttpUtil.getInstance().requestPostJson(ClassScheduleApi.GET_LESSON_EVALUATION_INFO2, TAG, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                val data = GsonUtil.parseResList(resp?.data, Stu::class.java)
                if (status == 0) {
                    record.addAll(data.list.filter { it.appraiseStatus == status })
                } else {
                    record.addAll(data.list.filter { it.appraiseStatus != 0 })
                }
                setAdapter(record)
                stopRefreshLoadMore()
            }

            override fun OnFailed(e: String?, code: Int) {
                ToastUtils.showFormattedToast(e)
                stopRefreshLoadMore()
            }
        }, getToken(), jsonObject.toString())
    }

    /**
     * Builds a temporary list from record by name substring plus the same status rule and shows
     * it, so clearing the search brings back the full list.
     */
    private fun filter(name: String, status: Int) {
        val temp = ArrayList<Stu>()
        if (status == 0) {
            temp.addAll(record.filter { it.userName.contains(name) && status == it.appraiseStatus })
        } else {
            temp.addAll(record.filter { it.userName.contains(name) && it.appraiseStatus != 0 })
        }
        setAdapter(temp)
    }

    private fun setAdapter(list: ArrayList<Stu>) {
        // On page 1 a new adapter is bound to the given list, which is how a filtered copy
        // replaces the view; on later pages the existing adapter is only notified.
        if (pageNum == 1) {
            adapter = EvaluationTeachRecordAdapter(list, mContext)
            requireView().findViewById<RecyclerView>(R.id.rvList)?.adapter = adapter
        } else {
            adapter.notifyDataSetChanged()
        }
        // Class name and the no-op click listener are applied again on every call, since the
        // adapter may just have been replaced.
        adapter.setClassName(className)
        adapter.setOnItemClickListener(EmptyItemClickListener())
        // The empty-state text follows the adapter's item count, so a search with no matches also
        // shows it.
        if (adapter.itemCount < 1) {
            requireView().findViewById<TextView>(R.id.tvNoData)?.visibility = View.VISIBLE
        } else {
            requireView().findViewById<TextView>(R.id.tvNoData)?.visibility = View.GONE
        }
    }


    /**
     * Stores the query values, then resets paging and record before loading, because responses
     * append to record. Loads immediately only when visible; otherwise it sets needRefresh.
     */
    fun setType(type: Long, className: String, status: Int, isToday: Boolean, classesId: Int) {
        this.type = type
        this.status = status
        this.className = className
        this.isToday = isToday
        this.classesId = classesId
        pageNum = 1
        record.clear()
        if(isVisibleToUser) {
            if (isToday)
                getList()
            else
                getList2()
        }else{
            needRefresh = true
        }
    }

    /**
     * Tracks visibility and runs a pending load once; needRefresh is cleared first so later
     * visibility changes do not fetch again.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        this.isVisibleToUser = isVisibleToUser
        if(isVisibleToUser && needRefresh){
            needRefresh = false
            if (isToday)
                getList()
            else
                getList2()
        }
    }
}
