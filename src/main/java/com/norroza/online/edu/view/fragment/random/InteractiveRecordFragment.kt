/*
 * Shows a paged list of interactive lesson records for one university, optionally narrowed to a
 * start/end time range. Bundle arguments supply the university, and init wires the range picker, a
 * text watcher and pull-to-refresh/load-more, each of which sets pageNum before calling getList.
 * getList sends an async GET, and its callback replaces or appends records, turns load-more on or
 * off against the reported total, and rebuilds or notifies the adapter. setType switches
 * university, fetching at once when visible or deferring the fetch until setUserVisibleHint
 * reports visibility.
 */
package com.norroza.online.edu.view.fragment.random

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import com.norroza.online.edu.R
import com.norroza.online.edu.api.RandomApi
import com.norroza.online.edu.api.bean.response.random.LessonInteractiveRecord
import com.norroza.online.edu.common.adapter.random.LessonInteractiveRecordAdapter
import com.norroza.online.edu.http.BaseResp
import com.norroza.online.edu.http.NetCallBack
import com.norroza.online.edu.http.OkHttpUtil
import com.norroza.online.edu.http.Param
import com.norroza.online.edu.utils.GsonUtil
import com.norroza.online.edu.view.UIFragment
import com.norroza.online.edu.view.activity.random.InteractiveDetailsActivity
import java.util.Calendar
import kotlinx.android.synthetic.main.fragment_top1_recycler.*
import unnamed.DateUtils
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import unnamed.PickerFactory
import com.scwang.smart.refresh.layout.api.RefreshLayout
import unnamed.ToastUtils

class InteractiveRecordFragment : UIFragment() {
    private val TAG: String = javaClass.name

    private var universityName = ""
    private val pageSize = 10
    /**
     * One-based page index sent as pageNo; the success callback and setAdapter treat 1 as "replace
     * the list", so every reset sets it to 1 before getList.
     */
    private var pageNum = 1
    private val record = ArrayList<LessonInteractiveRecord>()
    private var universityId = -1
    /**
     * The adapter wraps the same record list, so records added by the callback appear once the
     * adapter is notified or recreated.
     */
    private var adapter = LessonInteractiveRecordAdapter(record)
    private val REQ_FILTER = 0x111

    private var isVisibleToUser = false
    /**
     * Set when setType changes university while hidden, so the fetch runs on the next visible
     * hint.
     */
    private var needRefresh = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_top1_recycler, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Views only get their listeners when arguments are present.
        arguments?.let {
            universityId = it.getInt("universityId")
            universityName = it.getString("universityName", "")
            init()
        }
    }

    /**
     * Both stay 0 until a range is picked; getList sends them only when both are positive.
     */
    private var startTime = 0L
    private var endTime = 0L

    private fun init() {

        llSelect.visibility = View.VISIBLE
        tvSelect.hint = "选择上课时段"
        llSelect.setOnClickListener {
            showPicker(1)
        }
        tvSelect.setOnClickListener {
            showPicker(1)
        }

        tvSelect.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Acts only when the text becomes empty, dropping the range filter and reloading
                // page 1; the non-empty range text set in showPicker skips this branch.
                if (tvSelect.text.isNullOrEmpty()) {
                    startTime = 0
                    endTime = 0
                    pageNum = 1
                    getList()
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })

        rvList.layoutManager = LinearLayoutManager(mContext)
        refresh.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                // Advanced before the request; OnFailed rolls it back so the next load-more asks
                // for the same page.
                pageNum++
                getList()
            }

            override fun onRefresh(refreshLayout: RefreshLayout) {
                pageNum = 1
                // Empties the list before the response arrives; the callback also clears on page
                // 1.
                record.clear()
                getList()
            }
        })
    }

    private fun stopRefreshLoadMore() {
        // Uses ?. so a response arriving after the view is gone does nothing here.
        refresh?.finishRefresh();refresh?.finishLoadMore()
    }

    private fun getList() {
        val paramList = ArrayList<Param>()
        paramList.add(Param("pageNo", pageNum))
        paramList.add(Param("pageSize", pageSize))
        paramList.add(Param("universityId", universityId))

        if (startTime > 0 && endTime > 0) {
            paramList.add(Param("startTime", startTime))
            paramList.add(Param("endTime", endTime))
        }

        OkHttpUtil.getInstance().requestAsyncGet(RandomApi.GET_INTERACTIVE_RECORD, TAG,
                object : NetCallBack {
                    override fun OnSuccess(resp: BaseResp?) {
                        val list = GsonUtil.parseResList(resp?.data, LessonInteractiveRecord().javaClass)

                        // Resets from the picker, watcher and setType only set pageNum, so the
                        // stale list is dropped here.
                        if (pageNum == 1) record.clear()

                        record.addAll(list.list)
                        // Disables load-more once the loaded count reaches the total, e.g. total
                        // 23 with pageSize 10: after page 3 record holds 23, 23 >= 23, so it is
                        // disabled.
                        refresh?.setEnableLoadMore(!(record.size >= list.total))
                        setAdapter()
                        stopRefreshLoadMore()
                    }

                    override fun OnFailed(e: String?, code: Int) {
                        // Undoes the load-more increment; page 1 stays 1.
                        if (pageNum > 1) pageNum--
                        ToastUtils.showFormattedToast(e)
                        stopRefreshLoadMore()
                    }
                }, getToken(), paramList)
    }


    private fun setAdapter() {
        // Page 1 attaches a fresh adapter; later pages only notify. The click listener is set
        // again on each call.
        if (pageNum == 1) {
            adapter = LessonInteractiveRecordAdapter(record)
            rvList?.adapter = adapter
        } else {
            adapter.notifyDataSetChanged()
        }

        adapter.setOnItemClickListener(object : LessonInteractiveRecordAdapter.LessonRecordClickListener {
            override fun onItemClicked(pos: Int, data: LessonInteractiveRecord) {
                val bundle = Bundle()
                bundle.putString("obj", GsonUtil.toJson(data))

                startActivity(InteractiveDetailsActivity::class.java, bundle)
            }
        })

        // The empty-state text follows the adapter's item count after each load.
        if (adapter.itemCount < 1) {
            tvNoData?.visibility = View.VISIBLE
        } else {
            tvNoData?.visibility = View.GONE
        }
    }

    fun toFilter() {
    }

    fun setType(b: Bundle) {
        // Only a different id triggers a reload; the same id with a new name is ignored.
        if (universityId != b.getInt("universityId")) {
            universityId = b.getInt("universityId")
            universityName = b.getString("universityName", "")

            if (isVisibleToUser) {
                pageNum  = 1
                getList()
            } else {
                needRefresh = true
            }
        }
    }

    private fun showPicker(pickerType:Int) {
        val selectedDate = Calendar.getInstance()
        val startDate = Calendar.getInstance()
        startDate.set(2020, 12, 31)
        //时间选择器
        val pvTime = PickerFactory.buildDateTimePicker(mContext, startDate, selectedDate, OnTimeSelectListener { date, _ ->
            if (pickerType == 1) {
                // The first picker only stores the start and opens the end picker; nothing is
                // fetched until the end is chosen.
                startTime =  DateUtils.normalizeDate(date, "yyyy-MM-dd HH:mm")
                showPicker(2)
            } else {
                endTime =  DateUtils.normalizeDate(date, "yyyy-MM-dd HH:mm")
                // Writing the range text fires the watcher, but since it is non-empty the filter
                // is kept.
                tvSelect.text = DateUtils.formatDay(startTime) + " ~ " + DateUtils.formatDay(endTime)
                pageNum = 1
                getList()
            }
        })

        pvTime.setTitleText(if (pickerType == 1) "请选择开始时间" else "请选择结束时间")
        pvTime.show()
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        this.isVisibleToUser = isVisibleToUser
        // Runs the fetch deferred by setType, clearing the flag first so it happens once.
        if (isVisibleToUser && needRefresh) {
            needRefresh = false
            pageNum = 1
            getList()
        }
    }
}
