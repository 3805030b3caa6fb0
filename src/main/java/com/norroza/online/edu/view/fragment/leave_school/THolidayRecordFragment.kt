/*
 * Lists leave or stay-at-school records for a class, page by page, with an optional
 * returned/not-returned filter, and changes students' return state one at a time or in bulk after
 * a confirmation dialog. Refresh, load-more, tab switches, setType and visibility changes all set
 * pageNum and call getLeaveList. getLeaveList picks the endpoint by type, fills the shared record
 * list, and turns load-more on or off from hasNextPage; setAdapter then builds or redraws the
 * adapter. State changes go through showConfirm, then updateState (a JSON array POST), then
 * notifyInfo, which patches local records instead of reloading. The host hears about refreshes and
 * state changes through CallBackListener.
 */
package com.norroza.online.edu.view.fragment.leave_school

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioGroup
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.norroza.online.edu.R
import com.norroza.online.edu.api.LeaveSchoolApi
import com.norroza.online.edu.api.bean.response.leave_school.LeaveClassInfo
import com.norroza.online.edu.api.bean.response.leave_school.TLeaveSchool
import com.norroza.online.edu.common.adapter.leave_school.TTLeaveSchoolRecordAdapter
import com.norroza.online.edu.http.BaseResp
import com.norroza.online.edu.http.NetCallBack
import com.norroza.online.edu.http.OkHttpUtil
import com.norroza.online.edu.http.Param
import com.norroza.online.edu.utils.GsonUtil
import com.norroza.online.edu.view.UIFragment
import com.norroza.online.edu.view.activity.leave_school.TLeaveSchoolDetailActivity
import com.norroza.online.edu.widget.MessageDialog
import com.scwang.smart.refresh.layout.SmartRefreshLayout

import org.json.JSONArray
import org.json.JSONObject

import unnamed.AppConfig
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import com.scwang.smart.refresh.layout.api.RefreshLayout
import unnamed.TextStyleUtils
import unnamed.ToastUtils

/**
 * 功能:
 * 请假/留校记录
 */

class THolidayRecordFragment : UIFragment() {

    private val TAG = javaClass.name

    /**
     * Sent as "state" and also picks the endpoint: 2 uses the stay record URL, and any other value
     * uses the leave record URL.
     */
    private var type = 1 //1=请假 2=留校
    /**
     * start and end come from arguments in init; they appear in the header and are passed to the
     * adapter.
     */
    private var start = ""
    private var end = ""
    private val pageSize = 10
    private var pageNum = 1
    /**
     * Class filter sent with every request; it stays empty until setType supplies one.
     */
    private var classId = ""
    private var name = ""
    /**
     * Return filter: "" means all, "1" means returned, "2" means not returned. Only the tab
     * listener changes it, and that listener exists only when type is 1.
     */
    private var isBacked = ""

    private val record = arrayListOf<TLeaveSchool>()
    /**
     * Replaced on every first-page load, so anything set on it must be set again in setAdapter.
     */
    private var adapter = TTLeaveSchoolRecordAdapter(record, mContext)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_t_holiday_record, container, false)
    }

    override fun onStart() {
        super.onStart()
        // Runs on every onStart, not once, so the refresh listener is set again and the arguments
        // are read again each time the fragment starts.
        init()
    }

    private fun init() {
        requireView().findViewById<RecyclerView>(R.id.rvList).layoutManager = LinearLayoutManager(mContext)
        requireView().findViewById<SmartRefreshLayout>(R.id.refresh).setOnRefreshLoadMoreListener(
                (object : OnRefreshLoadMoreListener {
                    override fun onLoadMore(refreshLayout: RefreshLayout) {
                        ++pageNum
                        getLeaveList()
                    }

                    override fun onRefresh(refreshLayout: RefreshLayout) {
                        pageNum = 1
                        getLeaveList()
                        // Only pull-down refresh reports 0 to the host; load-more sends nothing.
                        callBack?.onCallBack(0)
                    }
                })
        )
        // This overwrites name on every start; setType writes name back into arguments so its
        // value survives.
        arguments?.apply {
            name = getString("name", "")
            start = getString("start", "")
            end = getString("end", "")
        }
    }


    /** 初始化view显示内容 */
    fun initView(info: LeaveClassInfo) {
        // The header has three lines, and the two counts and the period are then coloured. For
        // example, allCount 30 and untreated 5 colour "30 人" and "5 人".
        val txt1 = "总人数：${info.allCount} 人\n"
        val txt2 = "未处理人数：${info.untreated} 人\n"
        val txt3 = "统计时段：$start - $end"
        var spannable =
                TextStyleUtils.colorText(txt1 + txt2 + txt3, "${info.allCount} 人", AppConfig.colorText)
        spannable = TextStyleUtils.colorSpan(spannable, "${info.untreated} 人", AppConfig.colorText)
        requireView().findViewById<TextView>(R.id.tvInfo).text =
                TextStyleUtils.colorSpan(spannable, start + " - " + end, AppConfig.colorText)

        // Filter tabs are shown and wired only for leave records (type 1); for other types the
        // layout's own visibility stays and isBacked keeps its last value.
        if (type == 1) {
            requireView().findViewById<RadioGroup>(R.id.rgTab).visibility = View.VISIBLE
            requireView().findViewById<RadioGroup>(R.id.rgTab).setOnCheckedChangeListener { _, checkedId ->
                isBacked = when (checkedId) {
                    R.id.rbAll -> ""
                    R.id.rbBacked -> "1"
                    else -> "2" //未归校
                }
                // This loading indicator is dismissed in both the success and failure callbacks.
                showLoading(TAG)
                pageNum = 1
                getLeaveList()
            }
        }
    }

    private fun stopRefreshLoadMore() {
        requireView().findViewById<SmartRefreshLayout>(R.id.refresh)?.finishRefresh()
        requireView().findViewById<SmartRefreshLayout>(R.id.refresh)?.finishLoadMore()
    }

    private fun getLeaveList() {
        val param = arrayListOf(
                Param("pageSize", pageSize),
                Param("pageNum", pageNum),
                Param("name", name),
                Param("state", type),
                Param("classId", classId),
                Param("isBack", isBacked)
        )
        val url = if (type == 2) LeaveSchoolApi().GET_HOLIDAY_STAY_RECORD else LeaveSchoolApi().GET_HOLIDAY_LEAVE_RECORD
        OkHttpUtil.getInstance().requestAsyncGet(url, TAG, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                // A null data field or the literal string "null" leaves record as it is.
                // setAdapter still runs, so the empty-state label follows the current list.
                if (resp?.data != null && resp.data != "null") {
                    val recordList = GsonUtil.parseResList(resp.data, TLeaveSchool::class.java)
                    if (pageNum == 1) record.clear()
                    record.addAll(recordList.list)
                    // Load-more is disabled once the server reports no next page.
                    requireView().findViewById<SmartRefreshLayout>(R.id.refresh)?.setEnableLoadMore(recordList.isHasNextPage)
                }
                setAdapter()
                stopRefreshLoadMore()
                dismissLoading()
            }

            override fun OnFailed(e: String?, code: Int) {
                // A failed page is rolled back, so the next load-more asks for it again: if page 3
                // fails, pageNum returns to 2 and the next load-more requests 3. Page 1 stays at
                // 1.
                if (pageNum > 1) --pageNum
                ToastUtils.showFormattedToast(e)
                dismissLoading()
                stopRefreshLoadMore()
            }
        }, getToken(), param)
    }

    private fun setAdapter() {
        if (pageNum == 1) {
            adapter = TTLeaveSchoolRecordAdapter(record, mContext)
            requireView().findViewById<RecyclerView>(R.id.rvList).adapter = adapter
        } else {
            adapter.notifyDataSetChanged()
        }
        // start and the select-all flag are applied again on every call because page 1 creates a
        // new adapter.
        adapter.setStart(start)
        adapter.setChecked(checkAll)
        // Click type 0 opens details. Types 1 and 2 open the confirmation with that value as the
        // target state. Other values do nothing.
        adapter.setOnItemClickListener(object : TTLeaveSchoolRecordAdapter.TLeaveRecordItemClickListener {
            override fun onItemClicked(type: Int, data: TLeaveSchool) {
                when (type) {
                    0 -> {//item点击查看详情
                        val bd = Bundle()
                        // The whole record goes as JSON, and its state goes as "type".
                        bd.putString("obj", GsonUtil.toJson(data))
                        bd.putInt("type", data.state)
                        startActivity(TLeaveSchoolDetailActivity::class.java, bd)
                    }
                    1 -> showConfirm(arrayListOf(data), type)//调整为已归校
                    2 -> showConfirm(arrayListOf(data), type)//调整为未归校
                }
            }
        })
        if (adapter.itemCount < 1) requireView().findViewById<TextView>(R.id.tvNoData).visibility = View.VISIBLE
        else requireView().findViewById<TextView>(R.id.tvNoData).visibility = View.GONE
    }


    /**
     * An isBack of 1 gives the returned label; any other value gives the not-returned label.
     * Dialog index 1 applies the change; any other index only reports 1 to the host.
     */
    private fun showConfirm(data: ArrayList<TLeaveSchool>, isBack: Int) {
        val tips = "确认将所选内容调整为“#${if (isBack == 1) "已归校" else "未归校"}#”"
        val dlg = MessageDialog.createWithTitle("提示信息", tips)
        dlg.setOnMessageDialogListener(object : MessageDialog.ButtonClickListener {
            override fun onClick(view: View?, index: Int) {
                dlg.dismiss()
                if (index == 1) { //确定
                    updateState(data, isBack)
                } else {
                    callBack?.onCallBack(1)
                }
            }
        })
        dlg.show(childFragmentManager, tag)
    }

    /** 修改学生状态 */
    private fun updateState(lst: ArrayList<TLeaveSchool>, isBack: Int) {
        // Builds one object per student with studentId, verifyingState set to isBack, and id, and
        // posts them all as one JSON array body.
        val arr = JSONArray()
        lst.forEach { data ->
            val obj = JSONObject().apply {
                put("studentId", data.studentId)
                put("verifyingState", isBack)
                put("id", data.id)
            }
            arr.put(obj)
        }
        OkHttpUtil.getInstance().requestPostJson(LeaveSchoolApi().UPDATE_LEAVE_STATES, TAG, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                ToastUtils.showFormattedToast("学生状态变更成功")
                // Local records change only after the server succeeds; on failure they keep their
                // old state.
                notifyInfo(lst, isBack)
            }

            override fun OnFailed(e: String?, code: Int) {
                ToastUtils.showFormattedToast(e)
            }
        }, getToken(), arr.toString())
    }

    /** 刷新状态:变更离校记录状态并通知回调 */
    private fun notifyInfo(lst: ArrayList<TLeaveSchool>, isBack: Int) {
        // Patches the given records in place instead of reloading the page, then redraws them and
        // reports 1 to the host.
        lst.forEach { //变更离校记录状态
            it.verifyingState = isBack
        }
        adapter.notifyDataSetChanged()
        callBack?.onCallBack(1)
    }


    /** 刷新页面记录 */
    fun setType(state: Int, classId: String, name: String) {
        // Sent as "state", so it also picks the endpoint in getLeaveList.
        this.type = state //状态
        this.classId = classId
        this.name = name
        // Stored in arguments so that init, which rereads arguments on every onStart, does not
        // bring back an older name.
        arguments?.putString("name", name)
        if (isVisibleToUser) {
            showLoading(TAG)
            pageNum = 1
            getLeaveList()
        } else needRefresh = true
    }

    private var isVisibleToUser = false
    private var needRefresh = false
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        this.isVisibleToUser = isVisibleToUser
        // A deferred reload from setType runs once, and without showLoading.
        if (isVisibleToUser && needRefresh) {
            needRefresh = false
            pageNum = 1
            getLeaveList()
        }
    }

    /** 全选/取消全选 */
    private var checkAll = false
    /**
     * Remembered so that each new adapter made in setAdapter gets the same select-all state; the
     * adapter is called only when the value actually changes.
     */
    fun setCheckedAll(checked: Boolean) {//全选/取消全选
        if (checkAll != checked) {
            checkAll = checked
            adapter.setChecked(checked)
        }
    }

    /** 全选状态切换:全选/不全选 */
    fun setCheckedAll() {
        // Flips the current select-all state through the method above.
        setCheckedAll(!checkAll)
    }

    /** 勾选所有item */
    fun checkAll(all: Boolean) {
        // Sets isSelected directly on each loaded record; this does not change the checkAll flag.
        record.forEach {
            it.isSelected = all
        }
        adapter.notifyDataSetChanged()
    }

    /** 批量设置学生状态 */
    fun modify(state: Int) {
        // A bulk change needs at least one checked record; the adapter's checked list becomes the
        // target of the confirmation and update.
        if (adapter.getChecked().isEmpty()) {
            ToastUtils.showFormattedToast("请先选择")
        } else showConfirm(adapter.getChecked(), state)
    }

    /**
     * Optional; it receives 0 after a pull-down refresh and 1 after a state update or a cancelled
     * confirmation.
     */
    private var callBack: CallBackListener? = null

    fun setCallBack(callBack: CallBackListener) {
        this.callBack = callBack
    }

    interface CallBackListener {
        fun onCallBack(type: Int)
    }
}
