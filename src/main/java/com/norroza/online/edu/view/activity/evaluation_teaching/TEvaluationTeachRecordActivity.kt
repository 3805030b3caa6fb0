/*
 * Shows a paged list of teaching-evaluation feedback records for the university whose id arrives
 * in the launching intent's extras. Each request posts pageNum, pageSize and universityId as JSON.
 * Pull-to-refresh and typing in the search box reset pageNum to 1, while load-more advances it.
 * The success callback replaces or appends to the shared record list, then rebinds or notifies the
 * adapter and toggles the empty-state text.
 */
package com.norroza.online.edu.view.activity.evaluation_teaching

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager

import com.norroza.online.edu.R
import com.norroza.online.edu.api.ClassScheduleApi
import com.norroza.online.edu.api.bean.response.evaluation_teach.TFeedbackList
import com.norroza.online.edu.common.adapter.evaluation_teaching.TLessonsFeedbackAdapter
import com.norroza.online.edu.http.BaseResp
import com.norroza.online.edu.http.NetCallBack
import com.norroza.online.edu.http.OkHttpUtil
import com.norroza.online.edu.utils.GsonUtil
import com.norroza.online.edu.view.UIActivity

import kotlinx.android.synthetic.main.activity_search_top_list.*

import org.json.JSONObject

import unnamed.ToastUtils
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener

class TEvaluationTeachRecordActivity : UIActivity() {
    /**
     * Stays -1 when the extras lack the key.
     */
    private var universityId: Int = -1
    private val TAG: String = this.javaClass.name
    private val pageSize = 10
    /**
     * Page numbers start at 1. Page 1 is what clears record, so every reset path must set this
     * before calling getList.
     */
    private var pageNum = 1
    private var name: String = ""
    private val record = ArrayList<TFeedbackList>()
    /**
     * Reassigned on every page-1 response, so a reference to it is only current until the next
     * refresh.
     */
    private var adapter = TLessonsFeedbackAdapter(record)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_search_top_list)
        init()
    }

    /**
     * 初始化
     */
    private fun init() {
        cvTitle.setTitleWithBack(getString(R.string.评教反馈), this)
        rlSearch.visibility = View.GONE
        rvList.layoutManager = LinearLayoutManager(this)
        refresh.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                // The page is advanced before the request is sent, so the callback's pageNum
                // checks see the page just requested.
                pageNum++
                getList()
            }

            override fun onRefresh(refreshLayout: RefreshLayout) {
                pageNum = 1
                getList()
            }

        })
        edtSearch.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                pageNum = 1
                name = edtSearch.text.toString().trim()
                getList()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

        })
        // Load-more stays off until a response shows that more rows remain.
        refresh.setEnableLoadMore(false)
        intent?.apply {
            // The first load runs only when extras exist; otherwise the list stays empty until the
            // user refreshes or types.
            extras?.apply {
                universityId = getInt("universityId", -1)
                getList()
            }
        }
    }

    /**
     * 停止刷新/加载
     */
    private fun stopRefreshLoadMore() {
        refresh?.finishRefresh()
        refresh?.finishLoadMore()
    }

    /**
     * 获取反馈列表
     */
    private fun getList() {
        val obj = JSONObject()
        obj.put("pageNum", pageNum)
        obj.put("pageSize", pageSize)
        obj.put("appraiseStatus", 2)
        obj.put("universityId", universityId)
        OkHttpUtil.getInstance().requestPostJson(ClassScheduleApi.GET_T_FEEDBACK_LIST, TAG, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                val list = GsonUtil.parseResList(resp?.data, TFeedbackList().javaClass)
                // A page-1 result replaces the list instead of appending, so refresh and search
                // never duplicate rows.
                if (pageNum == 1) {
                    record.clear()
                }
                record.addAll(list.list)
                // For example, with total 25, after page 1 the size is 10 < 25 and load-more is
                // on; after page 3 the size is 25 and it turns off.
                refresh.setEnableLoadMore(record.size < list.total)
                setAdapter()
                stopRefreshLoadMore()
            }

            override fun OnFailed(e: String?, code: Int) {
                ToastUtils.showFormattedToast(e)
                // Both indicators are finished on failure as well, so the spinner never stays
                // visible.
                stopRefreshLoadMore()
            }

        }, getToken(), obj.toString())
    }

    /**
     * 设置适配器
     */
    private fun setAdapter() {
        // Page 1 binds a fresh adapter over the same record list, and later pages only notify it.
        if (pageNum == 1) {
            adapter = TLessonsFeedbackAdapter(record)
            rvList.adapter = adapter
        } else {
            adapter.notifyDataSetChanged()
        }
        // The empty label reflects the whole accumulated list, not just the last page.
        if (adapter.itemCount < 1) {
            tvNoData.visibility = View.VISIBLE
        } else {
            tvNoData.visibility = View.GONE
        }
    }

}
