/*
 * Shows statistics rows for one test report passed in from TestClassListActivity, and opens
 * TestResultListActivity for the row tapped. init decodes the report from the "obj" extra and
 * calls getReport, which requests a page for that report's id and passes the rows to setAdapter.
 * Pull-to-refresh resets pageNum to 1 and load-more increments it before calling getReport again,
 * and that value decides whether the response replaces or extends data.
 */
package com.norroza.online.edu.view.activity.psychological_test

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.norroza.online.edu.R
import com.norroza.online.edu.api.Api
import com.norroza.online.edu.api.bean.response.psychological_test.P_TestReport
import com.norroza.online.edu.api.bean.response.psychological_test.ResClassPsychological_Test
import com.norroza.online.edu.common.adapter.psychological_test.PsychologicalTestListAdapter
import com.norroza.online.edu.http.BaseResp
import com.norroza.online.edu.http.NetCallBack
import com.norroza.online.edu.http.OkHttpUtil
import com.norroza.online.edu.http.Param
import com.norroza.online.edu.utils.GsonUtil
import com.norroza.online.edu.view.UIActivity
import com.norroza.online.edu.widget.CustomTitleBar
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import com.scwang.smart.refresh.layout.api.RefreshLayout
import unnamed.ToastUtils

class TestListActivity : UIActivity() {

    private val TAG = javaClass.name
    private val pageSize = 10
    private var pageNum = 1
    /**
     * Report decoded from the launching extras; setAdapter needs it set before any response
     * arrives.
     */
    private var report: ResClassPsychological_Test.TestList? = null

    /**
     * Backing list shared with adp and changed in place.
     */
    private var data = arrayListOf<P_TestReport.ClassesTestReport>()
    private var adp = PsychologicalTestListAdapter(data, this)
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_class_list)
        setStatusBar(false, true)
        init()
    }

    private fun init() {
        findViewById<CustomTitleBar>(R.id.cvTitle).setTitleWithBack("心理测试报告", this)
        val rv = findViewById<RecyclerView>(R.id.rvClass)
        rv.layoutManager = LinearLayoutManager(this)

        // getReport runs only when the intent carries extras, right after report is decoded from
        // "obj".
        intent?.let {
            it.extras?.run {
                report = GsonUtil.fromJson(this.getString("obj"), ResClassPsychological_Test.TestList().javaClass) as ResClassPsychological_Test.TestList
                getReport()
            }
        }

        findViewById<SmartRefreshLayout>(R.id.refresh).setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                // Asks for the next page, which the response appends to data.
                pageNum++
                getReport()
            }

            override fun onRefresh(refreshLayout: RefreshLayout) {
                // Refresh starts again at page 1 so the response replaces data.
                pageNum = 1
                getReport()
            }
        })
        // Load-more starts disabled.
        findViewById<SmartRefreshLayout>(R.id.refresh).setEnableLoadMore(false)
    }

    private fun stopRefreshAndLoad() {
        // Both are called because this one helper ends either a refresh or a load-more.
        findViewById<SmartRefreshLayout>(R.id.refresh)?.finishRefresh()
        findViewById<SmartRefreshLayout>(R.id.refresh)?.finishLoadMore()
    }

    private fun setAdapter() {
        // Page 1 creates and attaches a new adapter over data; later pages notify the attached
        // one.
        if (pageNum == 1) {
            adp = PsychologicalTestListAdapter(data, this)
            val rv = findViewById<RecyclerView>(R.id.rvClass)
            rv.adapter = adp
        } else {
            adp.notifyDataSetChanged()
        }
        // Passes the parent report on every call, which needs report to be non-null here.
        adp.setReport(report!!)
        adp.setOnItemClickListener(object : PsychologicalTestListAdapter.OnItemClickListener {
            override fun onItemClicked(type: Int, data: P_TestReport.ClassesTestReport) {
                val bp = Bundle()
                // The result screen gets the parent report id and the row's measureId as strings,
                // e.g. id 7 becomes "7".
                bp.putString("reportId",report?.id.toString() )
                bp.putString("tableId", data.measureId.toString() )
                startActivity(TestResultListActivity().javaClass, bp)
            }

        })
        // The empty message is hidden when the adapter has items and shown otherwise.
        if (adp.itemCount > 0) {
            findViewById<TextView>(R.id.tvNoData).visibility = View.GONE
        } else {
            findViewById<TextView>(R.id.tvNoData).visibility = View.VISIBLE
        }
    }


    private fun getReport() {
        val param = arrayListOf<Param>()
        param.add(Param("pageSize", pageSize))
        param.add(Param("pageNum", pageNum))

        // The report id fills the placeholder in GET_P_TEST_REPORT_CLASS through String.format, so
        // the path changes per report while paging goes in the query params.
        OkHttpUtil.getInstance().requestAsyncGet(String.format(Api().GET_P_TEST_REPORT_CLASS, report?.id), TAG,
            object : NetCallBack {
                override fun OnSuccess(resp: BaseResp?) {
                    val rpt = GsonUtil.fromJson(resp?.getData(), P_TestReport().javaClass) as P_TestReport
                    // Later pages append to data; page 1 clears it first.
                    if (pageNum > 1) {
                        data.addAll(rpt.classesTestReportStatisticsList)
                    } else {
                        data.clear()
                        data.addAll(rpt.classesTestReportStatisticsList)
                    }
                    setAdapter()
                    stopRefreshAndLoad()
                }

                // On failure the refresh indicator is stopped, but data and the list keep what
                // they had.
                override fun OnFailed(e: String?, code: Int) {
                    ToastUtils.showFormattedToast(e)
                    stopRefreshAndLoad()
                }

            }, getToken(), param)
    }
}
