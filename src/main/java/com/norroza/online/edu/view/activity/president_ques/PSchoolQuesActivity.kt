/*
 * Shows, school by school, the students who have unsolved or solved questions, with paging and a
 * school filter. The "type" extra picks the state ("1" or "2"), and that state is sent with every
 * request and passed on to child screens. On start the school list is loaded with a synthetic "all
 * schools" entry in front, and setSelect then applies cls[index] and loads page 1. Refresh and
 * load-more share pageNum. Tapping a student opens their question list for a result, or goes
 * straight to the details of their one record if they have exactly one. A RESULT_OK from that list
 * reloads page 1.
 */
package com.norroza.online.edu.view.activity.president_ques

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.norroza.online.edu.R
import com.norroza.online.edu.api.Api
import com.norroza.online.edu.api.PresidentQueslApi
import com.norroza.online.edu.api.bean.response.MajorDetail
import com.norroza.online.edu.api.bean.response.president_ques.PresidentSchoolQues
import com.norroza.online.edu.api.bean.response.president_ques.UserPresidentQues
import com.norroza.online.edu.common.adapter.president_ques.PQuesSchoolListAdapter
import com.norroza.online.edu.http.BaseResp
import com.norroza.online.edu.http.NetCallBack
import com.norroza.online.edu.http.OkHttpUtil
import com.norroza.online.edu.http.Param
import com.norroza.online.edu.utils.GsonUtil
import com.norroza.online.edu.view.UIActivity
import com.norroza.online.edu.widget.CustomTitleBar
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import unnamed.DateUtils
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import unnamed.ToastUtils

/**
 * 全校各问题学生。
 * 点击查看某个具体学生的记录
 * issue_state 问题状态[未解决：1；已解决：2]
 */
class PSchoolQuesActivity : UIActivity() {
    /**
     * Position in cls of the selected school. 0 is the "all schools" entry that loadClasses adds.
     */
    private var index = 0
    private val TAG = javaClass.name
    private val pageSize = 100
    private var pageNum = 1
    /**
     * Also decides which issue count an item tap checks.
     */
    private var issueState = "1" // 1未解决；2已解决
    private var userName = ""
    private var phone = ""
    private val record = ArrayList<PresidentSchoolQues>()
    /**
     * Replaced by a new adapter on each page-1 load. On later pages the same adapter is only
     * notified, because it shares the record list.
     */
    private var adapter = PQuesSchoolListAdapter(record, this)
    private var cls = ArrayList<MajorDetail.University>()
    /**
     * -1 means all schools, and getList then sends an empty universityId.
     */
    private var universityId = -1
    private var clss = ArrayList<String>()
    /**
     * Request code for the per-student list; only a RESULT_OK under this code reloads.
     */
    private val WAIT_REFRESH = 291
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_school_ques)
        setStatusBar(false, true)
        init()
    }

    private fun init() {
        intent?.let {
            it.extras?.let { bdl ->
                issueState = bdl.getString("type", "1")
                val cvTitle: CustomTitleBar = findViewById(R.id.cvTitle)
                // In state "2" the title is the solved-questions text and the right text is not
                // set here. In any other state the right text becomes the history label and the
                // title becomes the question-management string.
                cvTitle.setTitleWithBack(if (issueState == "2") "已解决问题" else cvTitle.rightTxtView.run {
                    text = getString(R.string.seeHistory)
                    return@run this@PSchoolQuesActivity.resources.getString(R.string.home_ques_manage)
                }, this)
            }
        }
        findViewById<RecyclerView>(R.id.rvList).layoutManager = LinearLayoutManager(this)
        findViewById<SmartRefreshLayout>(R.id.refresh).setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                // pageNum moves ahead before the request. OnFailed steps it back, so the next
                // load-more asks for the same page again.
                pageNum++
                getList()
            }

            override fun onRefresh(refreshLayout: RefreshLayout) {
                pageNum = 1
                getList()
            }
        })
        findViewById<LinearLayout>(R.id.llSelect).setOnClickListener { showPop() }
        // Opens another instance of this screen in state "2" for the current school. Nothing
        // happens until the schools have loaded. init reads only the "type" extra.
        findViewById<CustomTitleBar>(R.id.cvTitle).rightTxtView.setOnClickListener {
            if (cls.isEmpty()) return@setOnClickListener
            val bdl = Bundle()
            bdl.putInt("classId", universityId)
            bdl.putString("type", "2")
            bdl.putString("className", cls[index].name)
            startActivity(PSchoolQuesActivity::class.java, bdl)
        }
        loadClasses()
    }

    private fun stopRefreshLoadMore() {
        findViewById<SmartRefreshLayout>(R.id.refresh)?.finishRefresh()
        findViewById<SmartRefreshLayout>(R.id.refresh)?.finishLoadMore()
    }

    /** 获取问题清单数据 */
    private fun getList() {
        val params = arrayListOf(
                Param("pageNum", pageNum),
                Param("pageSize", pageSize),
                Param("universityId", if (universityId < 0) "" else universityId.toString()),
                Param("issueState", issueState),
                Param("userName", userName),
                Param("phone", phone)
        )
        OkHttpUtil.getInstance().requestAsyncGet(PresidentQueslApi.GET_SCHOOL_QUES_STU, TAG, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                val res = GsonUtil.parseResList(resp?.data, PresidentSchoolQues::class.java)
                // Clearing only on page 1 makes refresh replace the rows and load-more add to
                // them.
                if (pageNum == 1) record.clear()
                record.addAll(res.list)
                // Load-more stays on while the server total is larger than the rows held. For
                // example, with total 250 and pages of 100, it stays on after 200 rows and turns
                // off at 250.
                findViewById<SmartRefreshLayout>(R.id.refresh).setEnableLoadMore(res.total > record.size)
                setAdapter()
                stopRefreshLoadMore()
            }

            override fun OnFailed(e: String?, code: Int) {
                ToastUtils.showFormattedToast(e)
                if (pageNum > 1) pageNum--
                stopRefreshLoadMore()
            }
        }, getToken(), params)
    }

    /**设置列表*/
    private fun setAdapter() {
        // Page 1 attaches a new adapter; later pages refresh the existing one. The item listener
        // and the state are set again on every call.
        if (pageNum == 1) {
            adapter = PQuesSchoolListAdapter(record, this)
            findViewById<RecyclerView>(R.id.rvList).adapter = adapter
        } else adapter.notifyDataSetChanged()
        adapter.setState(issueState)
        adapter.setOnItemClickListener(object : PQuesSchoolListAdapter.OnSchoolItemClickListener {
            override fun onItemClicked(pos: Int, data: PresidentSchoolQues) {
                val bdl = Bundle()
                // A student with exactly one issue in the current state skips the
                // per-student list. Their single record is looked up and opened directly.
                if ((if (issueState == "2") data.solvedIssuesNum else data.unsolvedIssuesNum) != 1) {
                    bdl.putLong("userId", data.userId)
                    bdl.putString("type", issueState)
                    bdl.putInt("universityId", data.universityId)
                    bdl.putString("userName", data.userName)
                    bdl.putString("universityName", data.universityName)
                    startActivityForResult(PStuQuesActivity::class.java, bdl, WAIT_REFRESH)
                } else getList(data.userId, data.universityId)
            }
        })
        // Shows the empty-state text when the list has no rows.
        if (adapter.itemCount < 1) findViewById<TextView>(R.id.tvNoData).visibility = View.VISIBLE else findViewById<TextView>(R.id.tvNoData).visibility = View.GONE
        if (findViewById<RecyclerView>(R.id.rvList).adapter !== adapter) findViewById<RecyclerView>(R.id.rvList).adapter = adapter
    }

    /** 获取所有学校 */
    private fun loadClasses() {
        // Only the first page of 50 schools is requested.
        val params = arrayListOf(
                Param("pageSize", 50),
                Param("pageNum", 1))
        OkHttpUtil.getInstance().requestAsyncGet(Api().GET_ALL_SCHOOL, TAG, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                cls.clear()
                val items = GsonUtil.parseList(resp?.data, MajorDetail.University::class.java)
                // Synthetic entry at position 0 with id -1, so picking it clears the school
                // filter.
                val all = MajorDetail.University()
                all.id = -1
                all.name = "全部院校"
                cls.add(all)
                cls.addAll(items)
                // index keeps its earlier value, so a reload keeps the school that was selected.
                if (!cls.isEmpty()) setSelect() else ToastUtils.showFormattedToast("未获取到班级信息")
            }

            override fun OnFailed(e: String?, code: Int) {
                ToastUtils.showFormattedToast(e)
            }
        }, getToken(), params)
    }

    /** 获取，问题记录的id，再跳转页面 */
    private fun getList(userId: Long, universityId: Int) {
        showLoading(TAG)
        val params = arrayListOf(
                Param("pageNum", 1),
                Param("pageSize", pageSize),
                Param("userId", userId),
                Param("issueState", issueState),
                Param("universityId", universityId)
        )
        OkHttpUtil.getInstance().requestAsyncGet(PresidentQueslApi.GET_SCHOOL_STU_QUES, TAG, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                val items = GsonUtil.parseList(resp?.data, UserPresidentQues::class.java)
                val bdl = Bundle()
                // Same "hisId" key that ModifyQuesTypeActivity uses when it reopens the details
                // screen.
                bdl.putInt("hisId", items.first().id)
                startActivity(PQuesDetailsActivity::class.java, bdl)
                dismissLoading()
            }

            override fun OnFailed(e: String?, code: Int) {
                ToastUtils.showFormattedToast(e)
                dismissLoading()
            }
        }, getToken(), params)
    }

    /**
     * Applies cls[index] as the filter by updating the label and universityId, then reloads from
     * page 1. Runs after the schools load and after each pick.
     */
    private fun setSelect() {
        findViewById<TextView>(R.id.tvSelect).text = cls[index].name
        universityId = cls[index].id
        pageNum = 1
        getList()
    }

    private fun showPop() {
        getStrs()
        // getStrs rebuilds clss from cls in the same order just before this, so i1 indexes cls
        // directly.
        DateUtils.showList(this, clss, OnOptionsSelectListener { i1, i2, i3, v ->
            if (cls.isNotEmpty()) {
                index = i1
                setSelect()
            }
        })
    }

    private fun getStrs() {
        clss.clear()
        cls.forEach {
            clss.add(it.name)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a RESULT_OK from the per-student list reloads page 1; other results leave the list
        // as it is.
        if (resultCode == RESULT_OK && requestCode == WAIT_REFRESH) {
            pageNum = 1
            getList()
        }
    }
}
