/*
 * Shows the paged sign-in records of one school, filtered by an optional date range, and tells a
 * host through ResponseCallback whether the "新增" action should be offered. init wires the views
 * and calls getPatrolSchool. When that request succeeds, setPatrolSchool picks the school at
 * patrolPos, sets universityId and calls getList(1). Each list response fills record, then setNew
 * reports the label and setAdapter rebuilds or refreshes the list. The methods share record,
 * pageNum, start, end and canNew, and any RESULT_OK returned from a launched activity reloads page
 * 1.
 */
package com.norroza.online.edu.view.fragment.check_behavior

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.norroza.online.edu.R
import com.norroza.online.edu.api.CheckBehaviorApi
import com.norroza.online.edu.api.ImagePatrolApi
import com.norroza.online.edu.api.bean.response.DataDir
import com.norroza.online.edu.api.bean.response.check_behavior.CheckBehaviorSign
import com.norroza.online.edu.base.BaseResList
import com.norroza.online.edu.common.adapter.check_behavior.CheckBehaviorSignRecordAdapter
import com.norroza.online.edu.http.BaseResp
import com.norroza.online.edu.http.NetCallBack
import com.norroza.online.edu.http.OkHttpUtil
import com.norroza.online.edu.http.Param
import com.norroza.online.edu.utils.GsonUtil
import com.norroza.online.edu.view.UIFragment
import com.norroza.online.edu.view.activity.check_behavior.CheckAndSignActivity
import com.norroza.online.edu.view.activity.check_behavior.CheckBehaviorSignActivity
import com.norroza.online.edu.widget.ClearTextView
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import unnamed.DateUtils
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import unnamed.PickerFactory
import com.scwang.smart.refresh.layout.api.RefreshLayout
import unnamed.ToastUtils

/**
 * 行课行为管理-学校行为（签到管理）
 */
class SchoolBehaviorFragment : UIFragment() {

    /**
     * Used both as the tag of every request and as the key passed to showLoading.
     */
    private val mTAG = this.javaClass.name

    /**
     * Stays false until the first list response reaches setNew, so getNew returns "" before any
     * data has arrived.
     */
    private var isResponse = false
    private var callBack: ResponseCallback? = null
    /**
     * Sticky flag: outside the date range getNew keeps offering "新增" while this is true, and only
     * a check inside the range can set it back to false.
     */
    private var canNew = false  //能否新增
    /**
     * Index into patrolSchools of the selected school; it starts at the first entry.
     */
    private var patrolPos = 0
    /**
     * Holds 1 until the school list loads, then setPatrolSchool overwrites it with the selected
     * school's id.
     */
    private var universityId = 1  //学校id


    interface ResponseCallback {
        fun onResponse(text: String)
    }

    /**
     * Earliest year offered by the time picker, through startDate in showTimePicker.
     */
    private val min = 2021
    private val pageSize = 10
    /**
     * One-based page index, read by the request callbacks when the response arrives.
     */
    private var pageNum = 1
    /**
     * Held as "yyyy-MM-dd HH:mm:ss" strings; an empty string means no bound on that side.
     */
    private var start = ""
    private var end = ""
    private val record = ArrayList<CheckBehaviorSign>()
    private var adapter = CheckBehaviorSignRecordAdapter(record)

    private val patrolSchools = ArrayList<DataDir>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_school_behavior, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        init()
    }

    override fun onLazyInit() {
        super.onLazyInit()
    }

    /**
     * Request code 291 is shared with the item clicks, and onActivityResult reloads page 1 on
     * RESULT_OK whatever the code.
     */
    fun createNew() {
        val bundle = Bundle()
        bundle.putInt("universityId", universityId)
        startActivityForResult(CheckBehaviorSignActivity::class.java, bundle, 291)
    }

    fun setCallback(callBack: ResponseCallback) {
        this.callBack = callBack
    }

    /**
     * Only the first record is checked, in the order the server returned it. Example: now is
     * inside the range and the first record has isTimeOut 0 and signEndTime 0, so canNew becomes
     * false and "" is returned. If the first record has signEndTime greater than 0, "新增" is
     * returned and canNew becomes true.
     */
    fun getNew(): String {
        //数据返回后再返回新增字
        return if (isResponse) {
            if (record.isEmpty()) {
                if (containsNowTime()) {// 在指定时间范围内
                    canNew = true
                    getString(R.string.新增)
                } else if (canNew) {//或者上一次可新增
                    getString(R.string.新增)
                } else ""
            } else {
                if (containsNowTime()) {// 在指定时间范围内
                    if (record.first().isTimeOut == 1 || record.first().signEndTime > 0) {//如果第一条记录已超时或已签字
                        canNew = true//新增标记置true
                        getString(R.string.新增)
                    } else {
                        canNew = false
                        ""
                    }
                } else if (canNew) { //不在指定时间范围但上一次可新增
                    getString(R.string.新增)
                } else ""
            }
        } else ""
    }

    //存在当前时间
    private fun containsNowTime(): Boolean {
        //无开始时间有结束时间  则：null,结束时间 开始时间无穷大
        //有开始时间无结束时间  则：开始时间,null
        return if (start.isNotEmpty()) {
            // With both bounds set, both ends are inclusive; with only a start, the server time
            // must be strictly after it; with only an end, strictly before it. With no bounds the
            // answer is true. Example: start "2021-03-01 00:00:00", end "2021-03-05 23:59:59" and
            // a server time on 3 March give true.
            val s = DateUtils.parseDate(start, "yyyy-MM-dd HH:mm:ss")
            if (end.isNotEmpty()) {
                val e = DateUtils.parseDate(end, "yyyy-MM-dd HH:mm:ss")
                val serverTime = getServerTime()
                s <= serverTime && e >= serverTime
            } else {
                getServerTime() > s
            }
        } else {
            if (end.isNotEmpty()) {
                val e = DateUtils.parseDate(end, "yyyy-MM-dd HH:mm:ss")
                getServerTime() < e
            } else {
                true
            }
        }
    }

    /**
     * Must run after record has been refilled, because getNew reads the first record.
     */
    private fun setNew() {
        isResponse = true
        callBack?.onResponse(getNew())
    }

    private fun init() {
        requireView().findViewById<RecyclerView>(R.id.rvList).layoutManager = LinearLayoutManager(mContext)
        //校点
        requireView().findViewById<LinearLayout>(R.id.llSelect).setOnClickListener {
            showPatrolSchools()
        }
        //时间选择
        requireView().findViewById<ClearTextView>(R.id.tvStart).setOnClickListener {
            showTimePicker(1)
        }
        requireView().findViewById<ClearTextView>(R.id.tvEnd).setOnClickListener {
            showTimePicker(2)
        }
        //搜索
        requireView().findViewById<ClearTextView>(R.id.tvStart).addTextChangedListener(object :
            TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            // Only reacts when the text becomes blank, as when the field is cleared. A date
            // written by the picker leaves the text non-empty, so nothing happens here, and the
            // picker reloads the list by itself.
            override fun afterTextChanged(s: Editable?) {
                var searchText: String = requireView().findViewById<ClearTextView>(R.id.tvStart).text.toString()
                searchText = searchText.trim()
                if (searchText.isEmpty()) {
                    start = ""
                    requireView().findViewById<ClearTextView>(R.id.tvStart).setHint(getString(R.string.开始时间))
                    getList(1)
                }
            }
        })
        requireView().findViewById<ClearTextView>(R.id.tvEnd).addTextChangedListener(object :
            TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                var searchText: String = requireView().findViewById<ClearTextView>(R.id.tvEnd).text.toString()
                searchText = searchText.trim()
                if (searchText.isEmpty()) {
                    end = ""
                    requireView().findViewById<ClearTextView>(R.id.tvEnd).setHint(getString(R.string.结束时间))
                    getList(1)
                }
            }
        })
        // onLoadMore raises pageNum before the request, and OnFailed lowers it again if the page
        // fails.
        requireView().findViewById<SmartRefreshLayout>(R.id.refresh).setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                pageNum++
                getList(pageNum)
            }

            override fun onRefresh(refreshLayout: RefreshLayout) {
                getList(1)
            }
        })
        // The first list fetch happens only after the school list loads, because setPatrolSchool
        // is what calls getList(1).
        getPatrolSchool()
    }

    private fun stopRefreshLoadMore() {
        // Both are finished because the caller does not know whether a refresh or a load-more was
        // running.
        requireView().findViewById<SmartRefreshLayout>(R.id.refresh)?.finishRefresh()
        requireView().findViewById<SmartRefreshLayout>(R.id.refresh)?.finishLoadMore()
    }

    /**
     * type 1 sets the start bound and any other value sets the end bound.
     */
    private fun showTimePicker(type: Int) {//1开始2结束
        val startDate = Calendar.getInstance()
        // Calendar months are zero-based and lenient, so month 12 of 2020 rolls over to January
        // 2021, and the earliest date becomes 31 January 2021.
        startDate.set(min - 1, 12, 31)
        val endDate = Calendar.getInstance()
        val pvTime = PickerFactory.buildFullDateTimePicker(mContext, startDate, endDate, OnTimeSelectListener { date: Date, _: View? ->
            if (type == 1) {
                // A start later than the current end is refused with a toast, and the filter stays
                // unchanged.
                if (end.isNotEmpty()) {
                    val e = DateUtils.parseDate(end, "yyyy-MM-dd HH:mm:ss")
                    if (date.time > e) {
                        showToast("结束时间不能小于开始时间")
                        return@OnTimeSelectListener
                    }

                }
                requireView().findViewById<ClearTextView>(R.id.tvStart).text = DateUtils.formatDate(date, "yyyy-MM-dd")
                // The start is widened to the beginning of the chosen day, and the end below is
                // widened to 23:59:59 of its day, so both whole days are included.
                start = DateUtils.formatDate(date, "yyyy-MM-dd") + " 00:00:00"
            } else {
                val s = DateUtils.parseDate(start, "yyyy-MM-dd HH:mm:ss")
                if (date.time < s) {
                    showToast("结束时间不能小于开始时间")
                    return@OnTimeSelectListener
                }
                requireView().findViewById<ClearTextView>(R.id.tvEnd).text = DateUtils.formatDate(date, "yyyy-MM-dd")
                end = DateUtils.formatDate(date, "yyyy-MM-dd") + " 23:59:59"
            }
            // Every accepted pick restarts from page 1 with the new bounds.
            getList(1)
        })
        pvTime.setTitleText(if (type == 1) "请选择开始时间" else "请选择结束时间")
        pvTime.show()
    }

    /**
     * Empty bounds are left out of the query, so the server gets only the filters that are set.
     */
    private fun getList(pgNum: Int) {
        pageNum = pgNum
        val params = ArrayList<Param>()
        params.add(Param("pageNum", pageNum))
        params.add(Param("pageSize", pageSize))
        if (start.isNotEmpty()) {
            params.add(Param("startTime", start))
        }
        if (end.isNotEmpty()) {
            params.add(Param("endTime", end))
        }
        params.add(Param("universityId", universityId))
        OkHttpUtil.getInstance().requestAsyncGet(
            CheckBehaviorApi.GET_SIGN_RECORD, mTAG,
            object : NetCallBack {

                override fun OnSuccess(resp: BaseResp?) {
                    // Page 1 replaces the list, and later pages are appended.
                    if (pageNum == 1) record.clear()
                    // When data is null or four characters or fewer, nothing is added and the
                    // load-more setting is left as it was.
                    if (resp != null && resp.data != null && resp.data.length > 4) {
                        val list: BaseResList<CheckBehaviorSign> = GsonUtil.parseResList(resp.data, CheckBehaviorSign::class.java)
                        record.addAll(list.list)
                        requireView().findViewById<SmartRefreshLayout>(R.id.refresh)?.setEnableLoadMore(list.isHasNextPage)
                    }
                    setNew()
                    setAdapter()
                    stopRefreshLoadMore()
                }

                override fun OnFailed(e: String?, code: Int) {
                    ToastUtils.showToast(e)
                    stopRefreshLoadMore()
                    setAdapter()
                    // Undoes the increment made in onLoadMore, so the next load-more asks for the
                    // same page again.
                    if (pageNum > 1) pageNum--
                }
            }, getToken(), params
        )
    }

    private fun setAdapter() {
        // On page 1 a new adapter is attached over the freshly cleared list; later pages only
        // notify the existing adapter.
        if (pageNum == 1) {
            adapter = CheckBehaviorSignRecordAdapter(record)
            requireView().findViewById<RecyclerView>(R.id.rvList)?.adapter = adapter
        } else adapter.notifyDataSetChanged()

        // The listener is set again on every call because the adapter may have just been replaced.
        adapter.setOnItemClickListener(object : CheckBehaviorSignRecordAdapter.OnRecordClickListener {
            override fun onItemClicked(pos: Int) {
                // A timed-out or signed record opens CheckAndSignActivity with its batch id; any
                // other record reopens CheckBehaviorSignActivity for that record.
                if (record[pos].isTimeOut == 1 || record[pos].signEndTime > 0) { // 已超时或已签字
                    val bundle = Bundle()
                    bundle.putInt("universityId", universityId)
                    bundle.putString("obj", GsonUtil.toJson(record[pos]))
                    bundle.putLong("batchId", record[pos].checkBatchId)
                    startActivityForResult(CheckAndSignActivity::class.java, bundle, 291)
                } else {
                    val bundle = Bundle()
                    bundle.putInt("universityId", universityId)
                    bundle.putString("obj", GsonUtil.toJson(record[pos]))
                    startActivityForResult(CheckBehaviorSignActivity::class.java, bundle, 291)
                }
            }
        })
        // Shows the empty-state text when the adapter has no items.
        if (adapter.itemCount < 1) {
            requireView().findViewById<TextView>(R.id.tvNoData)?.visibility = View.VISIBLE
        } else {
            requireView().findViewById<TextView>(R.id.tvNoData)?.visibility = View.GONE
        }
    }

    //************校点******start************

    private fun setPatrolSchool() {
        // Guards against indexing an empty list with patrolPos.
        if (patrolSchools.isEmpty()) return
        requireView().findViewById<TextView>(R.id.tvSelect).text = patrolSchools[patrolPos].name
        requireView().findViewById<LinearLayout>(R.id.llSelect).setOnClickListener {
            showPatrolSchools()
        }
        universityId = patrolSchools[patrolPos].id
        // The selector is shown only when there is more than one school to choose from.
        if (patrolSchools.size > 1) {
            requireView().findViewById<LinearLayout>(R.id.llSelect).visibility = View.VISIBLE
        } else {
            requireView().findViewById<LinearLayout>(R.id.llSelect).visibility = View.GONE
        }
        // Changing the school clears the paging and loads page 1 for the new universityId.
        getList(1)
    }

    private fun showPatrolSchools() {
        if (patrolSchools.isNotEmpty()) {
            val list: ArrayList<String> = ArrayList()
            for (model in patrolSchools) {
                list.add(model.name)
            }
            // Picking the school that is already selected does nothing.
            DateUtils.showList(mContext, list) { options1: Int, _: Int, _: Int, _: View? ->
                if (patrolPos != options1) {
                    patrolPos = options1
                    setPatrolSchool()
                }
            }
        }
    }

    private fun getPatrolSchool() {
        showLoading(mTAG)
        OkHttpUtil.getInstance().requestAsyncGet(
            ImagePatrolApi.GET_SCHOOLS_WITH_PATROL, mTAG,
            object : NetCallBack {
                override fun OnSuccess(resp: BaseResp?) {
                    // Duplicate ids inside the response are removed, keeping the first one, and
                    // the result is appended to patrolSchools.
                    patrolSchools.addAll(GsonUtil.parseList(resp!!.data, DataDir().javaClass).distinctBy { it.id })//去重
                    if (patrolSchools.isNotEmpty()) {
                        setPatrolSchool()
                    }
                    dismissLoading()
                }

                override fun OnFailed(e: String?, code: Int) {
                    ToastUtils.showToast(e)
                    dismissLoading()
                }
            }, getToken()
        )
    }

//************校点******end************

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any RESULT_OK reloads page 1, whichever activity or request code produced it.
        if (resultCode == Activity.RESULT_OK) getList(1)
    }
}
