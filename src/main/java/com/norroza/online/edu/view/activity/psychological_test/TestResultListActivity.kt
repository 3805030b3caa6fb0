/*
 * Shows the students of one psychological test report in a list, split by a two-button toggle into
 * completed and not completed. The report and measure ids come from the intent extras. getUsers
 * then sends a paged GET request, and its callback fills the shared data list before setAdapter
 * shows it. pageNum, type and data are shared by the toggle listener, the refresh listener and the
 * network callback. A tab switch or a refresh resets pageNum to 1 before requesting, so the
 * callback replaces the list instead of appending to it.
 */
package com.norroza.online.edu.view.activity.psychological_test

import android.os.Bundle
import android.widget.RadioButton
import android.widget.RadioGroup

import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.norroza.online.edu.R
import com.norroza.online.edu.api.Api
import com.norroza.online.edu.api.bean.response.UserInfo
import com.norroza.online.edu.common.adapter.psychological_test.ClassTestStudentListAdapter
import com.norroza.online.edu.http.BaseResp
import com.norroza.online.edu.http.NetCallBack
import com.norroza.online.edu.http.OkHttpUtil
import com.norroza.online.edu.http.Param
import com.norroza.online.edu.utils.GsonUtil
import com.norroza.online.edu.view.UIActivity
import com.norroza.online.edu.widget.CustomTitleBar
import com.norroza.online.edu.widget.DividerListItemDecoration
import com.scwang.smart.refresh.layout.SmartRefreshLayout

import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import com.scwang.smart.refresh.layout.api.RefreshLayout
import unnamed.ToastUtils

class TestResultListActivity : UIActivity() {
    private val TAG = javaClass.name
    private var reportId = ""
    private var tabId = ""
    private val pageSize = 50
    /**
     * Page 1 means the response replaces the list, and any higher page means it is appended.
     */
    private var pageNum = 1
    // 1: completed tests, 2: not completed
    private var type = 1
    private var data = ArrayList<UserInfo>()
    /**
     * This adapter is bound to data but is not attached to the RecyclerView until setAdapter runs
     * for page 1.
     */
    private var adp = ClassTestStudentListAdapter(data, this)
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_course_ware_list)
        setStatusBar(false, true)
        init()
    }

    private fun init() {
        findViewById<CustomTitleBar>(R.id.cvTitle).setTitleWithBack("心理测试报告", this)
        findViewById<RadioButton>(R.id.rdIs).text = "已完成"
        findViewById<RadioButton>(R.id.rdNot).text = "未完成"
        // The old tab's rows are cleared and shown as empty before the reload, so they do not stay
        // on screen while the request runs. For example, checking rdNot sets type to 2 and pageNum
        // to 1.
        findViewById<RadioGroup>(R.id.rgDown).setOnCheckedChangeListener { _, checkedId ->
            type = if (checkedId == R.id.rdIs) 1 else 2
            showLoading(TAG)
            data.clear()
            adp.notifyDataSetChanged()
            pageNum = 1
            getUsers()
        }
        findViewById<RecyclerView>(R.id.rvList).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.rvList).addItemDecoration(DividerListItemDecoration(this, DividerItemDecoration.VERTICAL, R.drawable.divider_vertical_list))
        findViewById<SmartRefreshLayout>(R.id.refresh).setOnRefreshLoadMoreListener(object :OnRefreshLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                pageNum++
                getUsers()
            }

            override fun onRefresh(refreshLayout: RefreshLayout) {
                pageNum = 1
                getUsers()
            }

        })
        // With load more disabled, the layout only triggers onRefresh, so only page 1 is ever
        // requested from it.
        findViewById<SmartRefreshLayout>(R.id.refresh).setEnableLoadMore(false)
        // Without extras no request is made, and missing keys leave both ids as empty strings.
        intent?.extras?.let {
            reportId = it.getString("reportId", "")
            tabId = it.getString("tableId", "")
            getUsers()
        }
    }

    /**
     * Both are finished because the callback cannot tell whether a refresh or a load more started
     * the request.
     */
    private fun stopRefreshAndLoad() {
        findViewById<SmartRefreshLayout>(R.id.refresh)?.finishRefresh()
        findViewById<SmartRefreshLayout>(R.id.refresh)?.finishLoadMore()
    }

    private fun setAdapter() {
        // Page 1 attaches a fresh adapter over the same data list, while later pages only notify
        // the existing one. The type and click listener are set again on every call.
        if (pageNum == 1) {
            adp = ClassTestStudentListAdapter(data, this)
            findViewById<RecyclerView>(R.id.rvList).adapter = adp
        } else {
            adp.notifyDataSetChanged()
        }
        adp.setIsComplete(type)
        adp.setOnItemClickListener(UserItemClickListener())
    }

    private fun getUsers() {
        val params = ArrayList<Param>().also {
            it.add(Param("pageSize", pageSize))
            it.add(Param("pageNum", pageNum))
            it.add(Param("classesTestReportId", reportId))
            it.add(Param("measureId", tabId))
            it.add(Param("type", type))
            // The name filter is always sent empty.
            it.add(Param("name", ""))
        }
        OkHttpUtil.getInstance().requestAsyncGet(Api().GET_P_TEST_REPORT_USERS, TAG, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                var list = GsonUtil.parseList(resp?.data, UserInfo().javaClass)
                // pageNum is read when the response arrives. On page 2, for example, up to 50 rows
                // are appended after the first 50.
                if (pageNum > 1) {
                    data.addAll(list)
                } else {
                    data.clear()
                    data.addAll(list)
                }
                setAdapter()
                dismissLoading()
                stopRefreshAndLoad()
            }

            override fun OnFailed(message: String?, code: Int) {
                ToastUtils.showFormattedToast(message)
                dismissLoading()
                // Even on failure the adapter is refreshed, so a list cleared by a tab switch is
                // shown as empty.
                setAdapter()
                stopRefreshAndLoad()
            }
        }, getToken(), params)
    }

    /**
     * Student clicks are received but cause no action.
     */
    class UserItemClickListener : ClassTestStudentListAdapter.OnStudentClickListener {
        override fun onStudentItemClicked(position: Int, data: UserInfo) {
        }
    }
}
