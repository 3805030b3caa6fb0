/*
 * Shows a paged list of school-level check records for one university and batch, with a name
 * search box and an audit-status filter. The ids come from the fragment arguments before init
 * wires the search box, the filter popup and pull-to-refresh or load-more, all of which call
 * getList. getList sends the current page, filter and name. On success it appends to the shared
 * records list, enables load-more only while fewer records are held than the reported total, and
 * calls setAdapter. Tapping a row opens the result screen with that record.
 */
package com.norroza.online.edu.view.fragment.check_behavior

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.norroza.online.edu.R
import com.norroza.online.edu.api.CheckBehaviorApi
import com.norroza.online.edu.api.bean.response.check_behavior.CheckBehaviorRecord
import com.norroza.online.edu.common.adapter.check_behavior.BehaviorPatrolAdapter
import com.norroza.online.edu.http.BaseResp
import com.norroza.online.edu.http.NetCallBack
import com.norroza.online.edu.http.OkHttpUtil
import com.norroza.online.edu.http.Param
import com.norroza.online.edu.utils.GsonUtil
import com.norroza.online.edu.utils.PopWindowUtil
import com.norroza.online.edu.view.UIFragment
import com.norroza.online.edu.view.activity.check_behavior.CheckBehaviorResultActivity
import com.norroza.online.edu.widget.ClearEditText
import com.scwang.smart.refresh.layout.SmartRefreshLayout

import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener

/**
 * 校级巡查记录列表
 */
class CheckBehaviorRecordFragment : UIFragment() {
    private val mTAG = this.javaClass.name
    /**
     * Stays -1 when no argument is supplied, and is then sent to the server as -1.
     */
    private var universityId = -1
    private var signId = -1L
    /**
     * Set from the popup choice; the "all" choice sets it back to empty.
     */
    private var auditStatus = ""
    private val pageSize = 10
    private var pageNum = 1
    private var studentName = ""
    private val records = ArrayList<CheckBehaviorRecord>()
    /**
     * Shares the records list, so notifying this adapter shows later appends; setAdapter replaces
     * it whenever page 1 loads.
     */
    private var adapter = BehaviorPatrolAdapter(records)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_top1_behavior, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        arguments?.run {
            universityId = getInt("universityId", -1)
            // Read under the key "batchId" but sent to the server as checkBatchId.
            signId = getLong("batchId", -1L)

        }
        init()
    }

    override fun onLazyInit() {
        super.onLazyInit()
    }

    private fun init() {
        requireView().findViewById<ClearEditText>(R.id.edtSearch).hint = "请输入学生姓名"
        requireView().findViewById<RecyclerView>(R.id.rvList).layoutManager = LinearLayoutManager(mContext)
        // Every text change restarts from page 1 with the new name, so each edit issues its own
        // request.
        requireView().findViewById<ClearEditText>(R.id.edtSearch).afterTextChanged {
            this.studentName = it
            this.getList(1)
        }
        requireView().findViewById<TextView>(R.id.tvSelect).setOnClickListener { showPop() }
        requireView().findViewById<TextView>(R.id.tvSelect).text = getString(R.string.all)
        requireView().findViewById<SmartRefreshLayout>(R.id.refresh).setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                // The page counter is advanced before the request; OnFailed steps it back if that
                // load fails.
                pageNum += 1
                getList(pageNum)
            }

            override fun onRefresh(refreshLayout: RefreshLayout) {
                // The list is emptied and redrawn at once, so it stays blank until page 1 returns.
                records.clear()
                adapter.notifyDataSetChanged()
                getList(1)
            }
        })
        getList(1)
    }

    private fun stopRefreshLoadMore() {
        requireView().findViewById<SmartRefreshLayout>(R.id.refresh)?.finishRefresh()
        requireView().findViewById<SmartRefreshLayout>(R.id.refresh)?.finishLoadMore()
    }

    private fun getList(pgNum: Int) {
        pageNum = pgNum
        ArrayList<Param>().let {
            it.add(Param("pageNum", pageNum))
            it.add(Param("pageSize", pageSize))
            it.add(Param("auditStatus", auditStatus))
            it.add(Param("studentName", studentName))
            it.add(Param("universityId", universityId))
            it.add(Param("checkBatchId", signId))
            OkHttpUtil.getInstance().requestAsyncGet(CheckBehaviorApi.GET_SCHOOL_CHECK_RECORD, mTAG, object : NetCallBack {
                override fun OnSuccess(res: BaseResp?) {
                    // Page 1 replaces the list instead of appending, which keeps search, filter
                    // and refresh results from mixing with older pages.
                    if (pageNum == 1) records.clear()
                    res?.run {
                        // Only bodies longer than four characters are parsed; otherwise the list
                        // keeps what it had, which after the clear above is nothing on page 1.
                        if (data != null && data.length > 4) {
                            val list = GsonUtil.parseResList(data, CheckBehaviorRecord::class.java)
                            records.addAll(list.list)
                            // With a total of 23 and a page size of 10, load-more stays on after
                            // pages 1 and 2 (20 < 23) and turns off after page 3 (23).
                            requireView().findViewById<SmartRefreshLayout>(R.id.refresh)?.setEnableLoadMore(records.size < list.total)
                        }
                    }
                    stopRefreshLoadMore()
                    dismissLoading()
                    setAdapter()
                }

                override fun OnFailed(s: String?, code: Int) {
                    // Rolls back a failed load-more, for example 3 back to 2, so the next
                    // load-more asks for page 3 again; this is skipped if another call has already
                    // changed pageNum.
                    if (pgNum > 1 && pageNum == pgNum) pageNum = pgNum - 1
                    dismissLoading()
                    showToast(s.toString())
                    stopRefreshLoadMore()

                }
            }, getToken(), it)
        }
    }


    private fun setAdapter() {
        // Page 1 installs a fresh adapter on the RecyclerView, while later pages only notify the
        // existing one; either way the click listener is set again below.
        if (pageNum == 1) {
            adapter = BehaviorPatrolAdapter(records)
            requireView().findViewById<RecyclerView>(R.id.rvList)?.adapter = adapter
        } else {
            adapter.notifyDataSetChanged()
        }
        adapter.setOnItemClickListener(object : BehaviorPatrolAdapter.OnPatrolItemClickListener {
            override fun onItemClicked(pos: Int) {
                val bundle = Bundle()
                // The clicked record is passed as a JSON string together with a fixed role value.
                bundle.putString("record", GsonUtil.toJson(records[pos]))
                bundle.putString("role", "schoolPatrol")
                startActivity(CheckBehaviorResultActivity::class.java, bundle)
            }
        })
        // The no-data view is shown only when nothing has been loaded.
        requireView().findViewById<TextView>(R.id.tvNoData)?.visibility = if (records.isEmpty()) View.VISIBLE else View.GONE
    }

    private fun showPop() {
        val types = arrayListOf(getString(R.string.all), getString(R.string.waitAudit), getString(R.string.through), getString(R.string.unThrough))
        PopWindowUtil.getWhiteSimpleListPop2(mContext!!,
                object : PopWindowUtil.InputResultListener {
                    override fun onResult(pos: Int, content: String, window: PopupWindow) {
                        // Positions follow the order of types: passed (2) sends "2" and not passed
                        // (3) sends "1", so the codes are not in list order.
                        when (pos) {
                            0 -> auditStatus = ""
                            1 -> auditStatus = "0"
                            2 -> auditStatus = "2"
                            3 -> auditStatus = "1"
                        }
                        requireView().findViewById<TextView>(R.id.tvSelect).text = types[pos]
                        // A new filter always reloads from page 1, which replaces the current
                        // list.
                        getList(1)
                    }


                }, types)
                .showAsDropDown(requireView().findViewById<TextView>(R.id.tvSelect))
    }
}
