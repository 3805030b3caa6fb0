/*
 * Loads pages of behavior-check approval records from CheckBehaviorApi.GET_PATROL_APPROVE and
 * shows them in a pull-to-refresh list. The filters are searched name, audit status, university
 * and a start/end day range. Every filter change calls getList(1), which rebuilds params, requests
 * the page and, when page 1 succeeds, replaces the contents of record. The adapter reads record
 * directly and is recreated only for page 1. The total from each successful response goes to the
 * host through ResponseCallback. Tapping a row opens CheckBehaviorResultActivity for a result, and
 * an OK result reloads page 1.
 */
package com.norroza.online.edu.view.fragment.check_behavior

import unnamed.DateUtils
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.norroza.online.edu.R
import com.norroza.online.edu.api.Api
import com.norroza.online.edu.api.CheckBehaviorApi
import com.norroza.online.edu.api.bean.response.DataDir
import com.norroza.online.edu.api.bean.response.check_behavior.CheckBehaviorRecord
import com.norroza.online.edu.common.adapter.check_behavior.BehaviorApproveAdapter
import com.norroza.online.edu.http.BaseResp
import com.norroza.online.edu.http.NetCallBack
import com.norroza.online.edu.http.OkHttpUtil
import com.norroza.online.edu.http.Param
import com.norroza.online.edu.utils.GsonUtil
import com.norroza.online.edu.view.UIFragment
import com.norroza.online.edu.view.activity.check_behavior.CheckBehaviorResultActivity
import com.norroza.online.edu.widget.ClearTextView
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import java.util.Calendar
import java.util.Date
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import unnamed.PickerFactory
import com.scwang.smart.refresh.layout.api.RefreshLayout
import unnamed.ToastUtils

/**
 * 行为检查-审批
 */
class BehaviorApproveFragment : UIFragment() {
    private val mTAG = javaClass.name
    private var role = "patrol"
    /**
     * Starts at -1. It takes the server total after a full response, or becomes -1 or 0 when the
     * payload is short, and is read by getTotal and the callback.
     */
    private var total = -1
    private val pageSize = 10
    /**
     * Page of the latest request. getList overwrites it, and OnFailed steps it back after a failed
     * load-more.
     */
    private var pageNum = 1
    private var name = ""
    private var auditStatus = "0"
    private var universityId = -1
    private var startTime = ""
    private var endTime = ""
    /**
     * One list shared by the adapter and the click handler, so adapter positions index straight
     * into it. It is cleared by a page-1 success and by pull-to-refresh.
     */
    private val record = ArrayList<CheckBehaviorRecord>()
    /**
     * Rebuilt on each getList and also handed to the result screen as JSON, so it always holds the
     * filters of the latest request.
     */
    private val params = ArrayList<Param>()
    private var adapter = BehaviorApproveAdapter(record)
    private var schoolId = -1
    /**
     * Earliest year the time picker offers; see showTimePicker.
     */
    private val min = 2021
    private val schools = ArrayList<DataDir>()
    private var schoolPos = 0
    private val req_refresh = 309
    /**
     * Set when the university changes while hidden; setUserVisibleHint then reloads once the
     * fragment is shown.
     */
    private var isRefresh = false
    private var callBack: ResponseCallback? = null

    /**
     * 获取总数后回调
     */
    interface ResponseCallback {
        fun onResponse(total: Int)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_patrol_behavior, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        init()
    }

    /**
     * Arguments are read here, before the first load. A missing "universityId" gives getInt's
     * default of 0, not the field's -1.
     */
    override fun onLazyInit() {
        super.onLazyInit()
        arguments?.let {
            role = it.getString("role", "patrol")
            universityId = it.getInt("universityId")
        }
        getList(1)
    }

    fun getTotal(): Int {
        return total
    }

    /**
     * Loads at once if visible; otherwise defers the reload through isRefresh.
     */
    fun setUniversity(universityId: Int) {
        this.universityId = universityId
        if (isVisibleTo)
            getList(1)
        else
            isRefresh = true
    }

    private fun init() {
        view!!.findViewById<RecyclerView>(R.id.rvList).layoutManager = LinearLayoutManager(mContext)
        view!!.findViewById<EditText>(R.id.edtSearch).hint = "输入学生/检查人员姓名"
        view!!.findViewById<SmartRefreshLayout>(R.id.refresh).setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                // getList stores this value again. If the request fails, OnFailed undoes the
                // increment so the next swipe retries the same page.
                pageNum++
                getList(pageNum)
            }

            override fun onRefresh(refreshLayout: RefreshLayout) {
                // Emptying before the request clears the screen at once. Filter changes instead
                // keep old rows until the page-1 response replaces them.
                record.clear()
                adapter.notifyDataSetChanged()
                getList(1)
            }

        })
        view!!.findViewById<ClearTextView>(R.id.tvStart).setOnClickListener {
            showTimePicker(1)
        }
        view!!.findViewById<ClearTextView>(R.id.tvEnd).setOnClickListener {
            showTimePicker(2)
        }
        // Reacts only when the text becomes empty, i.e. the field was cleared. Text set by the
        // picker is skipped here because the picker already reloads.
        view!!.findViewById<ClearTextView>(R.id.tvStart).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                val content = view!!.findViewById<ClearTextView>(R.id.tvStart).text.toString().trim()
                if (content.isEmpty()) {
                    startTime = ""
                    view!!.findViewById<ClearTextView>(R.id.tvStart).hint = getString(R.string.开始时间)
                    getList(1)
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

        })
        view!!.findViewById<ClearTextView>(R.id.tvEnd).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                val content = view!!.findViewById<ClearTextView>(R.id.tvEnd).text.toString().trim()
                if (content.isEmpty()) {
                    endTime = ""
                    view!!.findViewById<ClearTextView>(R.id.tvEnd).hint = getString(R.string.结束时间)
                    getList(1)
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

        })
        // Every edit reloads from page 1 with the current text as the name filter.
        view!!.findViewById<EditText>(R.id.edtSearch).afterTextChanged {
            name = it
            getList(1)
        }
        // Radio buttons map to status codes: rd1 sends "0", rd2 sends "2", rd3 sends "1". Any
        // change restarts at page 1.
        view!!.findViewById<RadioGroup>(R.id.rgTag).setOnCheckedChangeListener { radioGroup, i ->
            when (i) {
                view!!.findViewById<RadioButton>(R.id.rd1).id -> {
                    auditStatus = "0"
                }
                view!!.findViewById<RadioButton>(R.id.rd2).id -> {
                    auditStatus = "2"
                }
                view!!.findViewById<RadioButton>(R.id.rd3).id -> {
                    auditStatus = "1"
                }
            }
            getList(1)
        }
    }

    /**
     * 停止刷新和加载更多状态
     */
    private fun stopRefreshLoadMore() {
        view!!.findViewById<SmartRefreshLayout>(R.id.refresh)?.finishRefresh()
        view!!.findViewById<SmartRefreshLayout>(R.id.refresh)?.finishLoadMore()
    }

    /**
     * 获取列表
     */
    private fun getList(pgNum: Int) {
        // Empty start or end times are left out of the query rather than sent blank.
        pageNum = pgNum
        params.clear()
        params.add(Param("pageNum", pageNum))
        params.add(Param("pageSize", pageSize))
        params.add(Param("name", name))
        params.add(Param("auditStatus", auditStatus))
        params.add(Param("universityId", universityId))
        if (startTime.isNotEmpty())
            params.add(Param("startTime", startTime))
        if (endTime.isNotEmpty())
            params.add(Param("endTime", endTime))

        OkHttpUtil.getInstance().requestAsyncGet(CheckBehaviorApi.GET_PATROL_APPROVE, mTAG, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                // Clearing happens only on success, so a failed page-1 request leaves the previous
                // rows in place.
                if (pageNum == 1) {
                    record.clear()
                }
                resp?.let {
                    val data = it.data
                    if (data != null) {
                        // Payloads of four characters or fewer are not parsed. record keeps only
                        // what the page-1 clear left, and load-more state is not touched.
                        if (data.length > 4) {
                            val response = GsonUtil.parseResList(data, CheckBehaviorRecord::class.java)
                            val records = response.list
                            record.addAll(records)
                            // Example: total 23, pageSize 10. After pages 1 and 2, record holds 20
                            // and 20 < 23 enables load-more; after page 3 it holds 23 and
                            // load-more is disabled.
                            val hasMore = record.size < response.total
                            view!!.findViewById<SmartRefreshLayout>(R.id.refresh).setEnableLoadMore(hasMore)
                            total = response.total
                        } else {
                            // -1 with no name or time filter, 0 when one is set. Audit status and
                            // university are not taken into account.
                            total = if (name.isEmpty() && startTime.isEmpty() && endTime.isEmpty()) -1 else 0
                        }
                    }
                }
                // Runs even when data is null, in which case total keeps its previous value.
                callBack?.onResponse(total)
                setAdapter()
                stopRefreshLoadMore()
            }

            override fun OnFailed(e: String?, code: Int) {
                ToastUtils.showToast(e)
                stopRefreshLoadMore()
                setAdapter()
                // Example: a load-more for page 3 fails and pageNum returns to 2; the next swipe
                // increments to 3 and asks again.
                if (pageNum > 1) pageNum--
            }

        }, getToken(), params)
    }

    private fun setAdapter() {
        // Page 1 binds a fresh adapter over the same record list; later pages only notify, because
        // rows were appended to that list.
        if (pageNum == 1) {
            adapter = BehaviorApproveAdapter(record)
            view!!.findViewById<RecyclerView>(R.id.rvList)?.adapter = adapter
        } else
            adapter.notifyDataSetChanged()
        // Set again on each call because page 1 replaces the adapter. The row's record, role
        // "approve" and the current params go to the result screen.
        adapter.setOnItemClickListener(object : BehaviorApproveAdapter.BehaviorItemClickListener {
            override fun onItemClicked(pos: Int) {
                val bundle = Bundle()
                bundle.putString("record", GsonUtil.toJson(record[pos]))
                bundle.putString("role", "approve")
                bundle.putString("param", GsonUtil.toJsonArrayList(params))
                startActivityForResult(CheckBehaviorResultActivity::class.java, bundle, req_refresh)
            }
        })
        // Shows the no-data view whenever the adapter has no rows, including after a failed first
        // load.
        if (adapter.itemCount < 1)
            view!!.findViewById<TextView>(R.id.tvNoData)?.visibility = View.VISIBLE
        else
            view!!.findViewById<TextView>(R.id.tvNoData)?.visibility = View.GONE
    }

    /**
     * 学校
     */
    private fun setSchool() {
        // Applies the school at schoolPos: shows its name, stores its id and reloads page 1. The
        // selector is visible only when more than one school exists.
        if (schools.isEmpty()) return
        view!!.findViewById<TextView>(R.id.tvSelect).text = schools[schoolPos].name
        view!!.findViewById<LinearLayout>(R.id.llSelect).setOnClickListener {
            showSchools()
        }
        schoolId = schools[schoolPos].id
        if (schools.size > 1)
            view!!.findViewById<LinearLayout>(R.id.llSelect).visibility = View.VISIBLE
        else
            view!!.findViewById<LinearLayout>(R.id.llSelect).visibility = View.GONE
        getList(1)
    }

    /**
     * 选择学校
     */
    private fun showSchools() {
        if (schools.isNotEmpty()) {
            val list = ArrayList<String>()
            for (item in schools) {
                list.add(item.name)
            }
            DateUtils.showList(mContext, list, object : OnOptionsSelectListener {
                override fun onOptionsSelect(options1: Int, option2: Int, options3: Int, v: View?) {
                    // Choosing the already-selected school does nothing; any other choice applies
                    // it through setSchool.
                    if (schoolPos != options1) {
                        schoolPos = options1
                        setSchool()
                    }
                }
            })
        }
    }

    /**
     * 选择时间
     */
    private fun showTimePicker(type: Int) {
        val start = Calendar.getInstance()
        // Calendar months are zero-based and lenient, so month 12 of year min - 1 rolls into
        // January of year min; with min 2021 the earliest day is January 31, 2021.
        start.set(min - 1, 12, 31)
        val end = Calendar.getInstance()
        val pvTime = PickerFactory.buildDateTimePicker(mContext, start, end, object : OnTimeSelectListener {
            override fun onTimeSelect(date: Date?, v: View?) {
                if (type == 1) {
                    // A start later than the stored end (that day's 23:59:59) is rejected, and the
                    // filter and field stay unchanged.
                    if (endTime.isNotEmpty() && date!!.time > DateUtils.parseDate(endTime, "yyyy-MM-dd HH:mm:ss")) {
                        showToast("结束时间不能小于开始时间")
                        return
                    }
                    view!!.findViewById<ClearTextView>(R.id.tvStart).text = DateUtils.formatDate(date, "yyyy-MM-dd")
                    // The start covers the whole chosen day from 00:00:00, and the end (below)
                    // runs to 23:59:59, so both bounds include their full day.
                    startTime = "${DateUtils.formatDate(date, "yyyy-MM-dd")} 00:00:00"
                } else {
                    // Rejects an end earlier than the stored start instant; a rejected pick leaves
                    // endTime and the field as they were.
                    if (date!!.time < DateUtils.parseDate(startTime, "yyyy-MM-dd HH:mm:ss")) {
                        showToast("结束时间不能小于开始时间")
                        return
                    }
                    view!!.findViewById<ClearTextView>(R.id.tvEnd).text = DateUtils.formatDate(date, "yyyy-MM-dd")
                    endTime = "${DateUtils.formatDate(date, "yyyy-MM-dd")} 23:59:59"
                }
                getList(1)
            }
        })
        pvTime.setTitleText(if (type == 1) "请选择开始时间" else "请选择结束时间")
        pvTime.show()
    }

    /**
     * 获取巡查学校列表
     */
    private fun getSchool() {
        // Fetches the school list behind a loading indicator. Results are appended to schools, and
        // the first one is applied through setSchool.
        showLoading(mTAG)
        OkHttpUtil.getInstance().requestAsyncGet(Api().GET_PATROL_SCHOOL, mTAG, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                // 按 id 去重
                schools.addAll(GsonUtil.parseList(resp!!.data, DataDir().javaClass).distinctBy { it.id })
                // setSchool runs only for a non-empty list. Either way, dismissLoading follows the
                // callback's other work.
                if (schools.isNotEmpty())
                    setSchool()
                dismissLoading()
            }

            override fun OnFailed(e: String?, code: Int) {
                ToastUtils.showToast(e)
                dismissLoading()
            }

        }, getToken())
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any OK result reloads page 1, whatever the request code.
        if (resultCode == Activity.RESULT_OK) getList(1)//列表刷新
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // Performs the deferred reload requested by setUniversity when the fragment becomes
        // visible.
        if (isVisibleTo && isRefresh) getList(1)
    }

    /**
     * The host registers here to receive total after each successful list response.
     */
    fun setCallback(callBack: ResponseCallback) {
        this.callBack = callBack
    }
}
