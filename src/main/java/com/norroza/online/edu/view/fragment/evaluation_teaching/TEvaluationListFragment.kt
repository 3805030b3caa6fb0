/*
 * Shows a paged, searchable list of feedback records for one university. Typing in the search box,
 * pulling to refresh and loading more all change the shared pageNum and name, then call getList.
 * getList posts a JSON query built from those fields. On success the rows go into the shared
 * record list and setAdapter redraws it; on failure a toast is shown and the page number is
 * stepped back.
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
import com.norroza.online.edu.api.bean.response.evaluation_teach.TFeedbackList
import com.norroza.online.edu.common.adapter.evaluation_teaching.TLessonsFeedbackAdapter
import com.norroza.online.edu.http.BaseResp
import com.norroza.online.edu.http.NetCallBack
import com.norroza.online.edu.http.OkHttpUtil
import com.norroza.online.edu.utils.GsonUtil
import com.norroza.online.edu.view.UIFragment
import com.norroza.online.edu.view.activity.evaluation_teaching.TEvaluationTeachRecordActivity
import com.norroza.online.edu.widget.ClearEditText
import com.scwang.smart.refresh.layout.SmartRefreshLayout

import org.json.JSONObject

import unnamed.ToastUtils
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener

/** 反馈单List */
class TEvaluationListFragment : UIFragment() {
    private val TAG = this::class.java.name

    /**
     * Stays -1 only when the fragment has no arguments; Bundle.getInt gives 0 if the key is
     * missing.
     */
    private var universityId: Int = -1
    private val pageSize = 10
    /**
     * One-based page index, shared by the listeners and the network callback.
     */
    private var pageNum = 1
    private var name = ""

    /**
     * The adapter holds this same list, so clearing or adding here changes what it shows.
     */
    private val record = arrayListOf<TFeedbackList>()
    private var adapter = TLessonsFeedbackAdapter(record)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_search_top_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        arguments?.run {
            universityId = this.getInt("universityId")
        }
        init()
    }

    private fun init() {
        requireView().findViewById<RecyclerView>(R.id.rvList).layoutManager = LinearLayoutManager(mContext)
        requireView().findViewById<ClearEditText>(R.id.edtSearch).afterTextChanged {
            name = it
            // Resetting to page 1 makes OnSuccess replace the old rows instead of appending to
            // them.
            pageNum = 1
            getList()
        }
        // Load-more stays off until a response reports more rows than are held.
        requireView().findViewById<SmartRefreshLayout>(R.id.refresh)?.setEnableLoadMore(false)
        requireView().findViewById<SmartRefreshLayout>(R.id.refresh)?.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                // Raised before the request; OnFailed lowers it again so the same page is retried.
                pageNum++
                getList()
            }

            override fun onRefresh(refreshLayout: RefreshLayout) {
                pageNum = 1
                // OnSuccess clears the list again for page 1, so only the new rows remain.
                record.clear()
                getList()
            }
        })
        getList()
    }

    private fun stopRefreshLoadMore() {
        requireView().findViewById<SmartRefreshLayout>(R.id.refresh)?.finishRefresh()
        requireView().findViewById<SmartRefreshLayout>(R.id.refresh)?.finishLoadMore()
    }

    private fun getList() {
        val json = JSONObject().apply {
            put("pageNum", pageNum)
            put("pageSize", pageSize)
            // The status filter is fixed at 2 for every request.
            put("appraiseStatus", 2)
            put("universityId", universityId)
            put("name", name)
        }
        OkHttpUtil.getInstance().requestPostJson(ClassScheduleApi.GET_T_FEEDBACK_LIST, TAG, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                val list = GsonUtil.parseResList(resp?.data, TFeedbackList().javaClass)
                if (pageNum == 1) record.clear()
                record.addAll(list.list)
                // Example: with a total of 25 and a page size of 10, pages 1 and 2 leave 10 and 20
                // rows, so load-more stays on; page 3 reaches 25 and turns it off.
                requireView().findViewById<SmartRefreshLayout>(R.id.refresh).setEnableLoadMore(record.size < list.total)
                setAdapter()
                stopRefreshLoadMore()
            }

            override fun OnFailed(e: String?, code: Int) {
                ToastUtils.showToast(e)
                // A failure on page 1 leaves pageNum at 1.
                if (pageNum > 1) pageNum--
                stopRefreshLoadMore()
            }
        }, getToken(), json.toString())

    }

    private fun setAdapter() {
        // Page 1 builds a new adapter over the same record list; later pages only notify the
        // existing one.
        if (pageNum == 1) {
            adapter = TLessonsFeedbackAdapter(record)
            requireView().findViewById<RecyclerView>(R.id.rvList).adapter = adapter
        } else adapter.notifyDataSetChanged()
        // The listener is set on each call because the adapter may be new.
        adapter.setOnItemClickListener(object : TLessonsFeedbackAdapter.OnFeedbackClickListener {
            override fun onItemClicked(pos: Int, data: TFeedbackList) {
                // Passes this fragment's own arguments; the clicked position and row are not
                // forwarded.
                startActivity(TEvaluationTeachRecordActivity::class.java, arguments)
            }
        })
        // The empty-state text is shown only when no rows are held.
        if (adapter.itemCount < 1) {
            requireView().findViewById<TextView>(R.id.tvNoData).visibility = View.VISIBLE
        } else {
            requireView().findViewById<TextView>(R.id.tvNoData).visibility = View.GONE
        }
    }
}
