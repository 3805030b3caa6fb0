/*
 * Shows a paged list of StuEvaluation items for one universityId and switches between two sources
 * with the rgTab radio group. The rbNeedToEvaluate tab loads getEvaluationRecord, and any other
 * tab loads getOverdueList. Both loaders share pageNum and the record list: they clear it on page
 * 1, append on later pages, then call setAdapter, which binds or refreshes the list, wires item
 * clicks and toggles the empty view. Pull-to-refresh, tab changes and an OK result from the
 * details screen all reset pageNum to 1 before reloading the current tab.
 */
package com.norroza.online.edu.view.activity.lesson_evaluation

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.RadioGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.norroza.online.edu.R
import com.norroza.online.edu.api.RetrofitHelper
import com.norroza.online.edu.api.bean.response.stu_evaluation.StuEvaluation
import com.norroza.online.edu.common.adapter.stu_evaluation.StuEvaluationAdapter
import com.norroza.online.edu.utils.GsonUtil
import com.norroza.online.edu.view.UIActivity
import com.norroza.online.edu.widget.CustomTitleBar
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.withContext
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import com.scwang.smart.refresh.layout.api.RefreshLayout
import unnamed.checkResponse
import unnamed.launch
import unnamed.requestFlowWithMessage

/**
 * 评教记录
 */
class StuEvaluationRecordActivity : UIActivity() {
    /**
     * Stays -1 when the starting intent has no universityId extra, and that value is then passed
     * to both API calls as it is.
     */
    var universityId = -1
    private val TAG = javaClass.name
    /**
     * A 1-based page counter shared by both tabs; every reload path sets it to 1 and onLoadMore
     * increments it, so after page 3 a load-more requests page 4 and appends it.
     */
    var pageNum = 1
    private var name = ""
    /**
     * The backing list handed to each new StuEvaluationAdapter; the loaders change it in place so
     * that notifyDataSetChanged sees appended rows.
     */
    val record = ArrayList<StuEvaluation>()
    private var adapter = StuEvaluationAdapter(record)
    /**
     * The request code for the details screen; onActivityResult reloads only when this code comes
     * back with RESULT_OK.
     */
    private val REFRESH = 291

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_stu_evaluation_record)
        init()
    }

    private fun init() {
        findViewById<CustomTitleBar>(R.id.cvTitle).setTitleWithBack(getString(R.string.评教记录), this)
        findViewById<RecyclerView>(R.id.rvList).layoutManager = LinearLayoutManager(this)
        setOnRefreshLoadMore()
        setTabListener()
        // Load-more is switched off here, so the onLoadMore path does not run unless it is enabled
        // again.
        findViewById<SmartRefreshLayout>(R.id.refresh).setEnableLoadMore(false)
        // The first load happens only when the intent has extras; without them the list stays
        // empty until a refresh or a tab change.
        intent?.run {
            extras?.let {
                universityId = it.getInt("universityId", -1)
                getList()
            }
        }
    }

    private fun setOnRefreshLoadMore() {
        findViewById<SmartRefreshLayout>(R.id.refresh).setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                // Incremented before fetching so the request asks for the next page and the loader
                // appends rather than clears.
                pageNum++
                when (findViewById<RadioGroup>(R.id.rgTab).checkedRadioButtonId) {
                    R.id.rbNeedToEvaluate -> getList()
                    else -> getRecordList()
                }
            }

            override fun onRefresh(refreshLayout: RefreshLayout) {
                pageNum = 1
                when (findViewById<RadioGroup>(R.id.rgTab).checkedRadioButtonId) {
                    R.id.rbNeedToEvaluate -> getList()
                    else -> getRecordList()
                }
            }
        })
    }

    fun stopRefreshLoadMore() {
        // Both finish calls are made because nothing here tracks whether a refresh or a load-more
        // is the one in progress.
        findViewById<SmartRefreshLayout>(R.id.refresh)?.finishRefresh()
        findViewById<SmartRefreshLayout>(R.id.refresh)?.finishLoadMore()
    }

    private fun setTabListener() {
        // Switching tabs restarts at page 1, so the other source's rows replace the current rows
        // instead of being appended.
        findViewById<RadioGroup>(R.id.rgTab).setOnCheckedChangeListener { _, checkedId ->
            pageNum = 1
            when (checkedId) {
                R.id.rbNeedToEvaluate -> getList()
                else -> getRecordList()
            }
        }
    }

    private fun getList() {
        launch({ stopRefreshLoadMore() }) {
            RetrofitHelper.stuEvaluationApi.getEvaluationRecord(universityId, pageNum).let {
                // setAdapter runs only when the response carries a list, and checkResponse is
                // called after the rows are applied.
                it.data?.list?.let { it1 ->
                    if (pageNum == 1) {
                        record.clear()
                    }
                    record.addAll(it1)
                    setAdapter()
                }
                checkResponse(it)
            }
        }
    }

    private fun getRecordList() {
        launch({ stopRefreshLoadMore() }) {

            requestFlowWithMessage({ RetrofitHelper.stuEvaluationApi.getOverdueList(universityId, pageNum) }, {}, { stopRefreshLoadMore() }
            ).collect { resp ->
                checkResponse(resp)
                // Changes to record and the adapter are moved to the main thread because they
                // touch the RecyclerView.
                withContext(Dispatchers.Main) {
                    resp.data?.list?.let {
                        if (pageNum == 1) {
                            record.clear()
                        }
                        record.addAll(it)
                    }

                    // Runs even when the response has no list, so the refresh indicator still
                    // stops and the empty view is updated.
                    setAdapter()
                }
            }
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    fun setAdapter() {
        stopRefreshLoadMore()
        // Page 1 builds a fresh adapter over the same record list and attaches it; later pages
        // only notify the existing adapter.
        if (pageNum == 1) {
            adapter = StuEvaluationAdapter(record)
            findViewById<RecyclerView>(R.id.rvList).adapter = adapter
        } else {
            adapter.notifyDataSetChanged()
        }

        // Reassigned on every call so the current adapter has it; a clicked item opens read-only,
        // sent as JSON under obj.
        adapter.mListener = { position, data ->
            val bundle = Bundle()
            bundle.putString("obj", GsonUtil.toJson(data))
            bundle.putBoolean("editable", false)
            startActivityForResult(StuEvaluationDetailsActivity::class.java, bundle, REFRESH)
        }
        // itemCount follows record, so an empty first page shows tvNoData.
        if (adapter.itemCount < 1) {
            findViewById<TextView>(R.id.tvNoData).visibility = View.VISIBLE
        } else {
            findViewById<TextView>(R.id.tvNoData).visibility = View.GONE
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == RESULT_OK && requestCode == REFRESH) {
            pageNum = 1
            when (findViewById<RadioGroup>(R.id.rgTab).checkedRadioButtonId) {
                R.id.rbNeedToEvaluate -> getList()
                else -> getRecordList()
            }
        }
    }

}
