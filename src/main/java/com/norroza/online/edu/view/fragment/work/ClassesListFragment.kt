/*
 * Lets a teacher pick classes and a deadline, then publishes an assignment to them. setType stores
 * the assignment id and a duration, then fetches the teacher's classes at once if the page is
 * visible, or defers the fetch until setUserVisibleHint reports it visible. Fetched classes fill a
 * checkable list. The confirm button sends all checked ids and a single tap sends one id; either
 * path opens a date, hour and minute wheel whose options getDateList builds. A valid pick is
 * turned into a deadline string and posted by releaseWork.
 */
package com.norroza.online.edu.view.fragment.work

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow

import androidx.recyclerview.widget.LinearLayoutManager

import com.norroza.online.edu.R
import com.norroza.online.edu.api.Api
import com.norroza.online.edu.api.bean.response.ResTeachClass
import com.norroza.online.edu.common.adapter.work.ChoiceWorkClassAdapter
import com.norroza.online.edu.http.BaseResp
import com.norroza.online.edu.http.NetCallBack
import com.norroza.online.edu.http.OkHttpUtil
import com.norroza.online.edu.http.Param
import com.norroza.online.edu.utils.GsonUtil
import com.norroza.online.edu.utils.PopWindowUtil
import com.norroza.online.edu.view.UIFragment
import com.scwang.smart.refresh.layout.SmartRefreshLayout

import java.util.Calendar
import java.util.Date

import kotlinx.android.synthetic.main.fragment_publish_work_class.*

import org.json.JSONArray
import org.json.JSONObject

import unnamed.DateUtils
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import com.scwang.smart.refresh.layout.api.RefreshLayout
import unnamed.ToastUtils

class ClassesListFragment : UIFragment() {
    /**
     * Holds the latest setUserVisibleHint value; setType reads it to choose between fetching now
     * and setting needRefresh.
     */
    private var isVisibleToUser = false
    private var needRefresh = false
    private val TAG = javaClass.name
    private var id = ""
    /**
     * Duration in minutes, set by setType (default "0"); showTime adds it to the picked time to
     * produce the deadline.
     */
    private var time = ""
    private var type = "1"
    /**
     * A page size of 200, together with load-more being disabled in init, means one request
     * normally returns the whole list.
     */
    private val pageSize = 200
    private var pageNum = 1
    private var data = ArrayList<ResTeachClass.TeachClass>()
    private var adp = ChoiceWorkClassAdapter(data, context)

    /**
     * dateList holds the wheel labels and dateLst holds the matching Date at the same index, which
     * showTime relies on to map a label back to a day. hourList and minList hold zero-padded
     * two-digit strings.
     */
    private val dateList = ArrayList<String>()
    private val hourList = ArrayList<String>()
    private val minList = ArrayList<String>()
    private val dateLst = ArrayList<Date>()
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_publish_work_class, container, false)
    }

    override fun onStart() {
        super.onStart()
        init()
    }

    /**
     * Called from onStart, so it repeats each time the fragment restarts; the class list itself is
     * fetched only through setType, setUserVisibleHint or the refresh listener.
     */
    private fun init() {
        rvList.layoutManager = LinearLayoutManager(mContext)
        refresh.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                pageNum++
                getClass()
            }

            override fun onRefresh(refreshLayout: RefreshLayout) {
                // Resetting to page 1 makes getClass replace the list rather than append to it.
                pageNum = 1
                data.clear()
                getClass()
            }
        })
        btnConfirm.setOnClickListener {
            showTime(adp.getCheckedIdArr())
        }
        // With load-more disabled, onLoadMore is not triggered from the layout, so pageNum
        // normally stays at 1.
        refresh.setEnableLoadMore(false)
        getDateList()
    }

    /**
     * Called in both the success and failure callbacks, so the refresh indicator stops on either
     * outcome.
     */
    private fun stopRefreshLoadMore() {
        refresh?.finishRefresh()
        refresh?.finishLoadMore()
    }

    /**
     * 查询班级列表
     */
    private fun getClass() {
        // Requests one page for the current teacher. The response's classItemDTOList is appended
        // when pageNum > 1 (page 2 adds to page 1's rows); otherwise it replaces data.
        val paramLst = ArrayList<Param>()
        paramLst.add(Param("pageSize", pageSize))
        paramLst.add(Param("pageNum", pageNum))
        paramLst.add(Param("teacherId", user?.id))
        OkHttpUtil.getInstance().requestAsyncGet(Api().GET_WORK_CLASS_LIST, TAG, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                val rtc = GsonUtil.fromJson(resp?.data, ResTeachClass().javaClass) as ResTeachClass
                if (pageNum > 1) {
                    data.addAll(rtc.classItemDTOList)
                } else {
                    data.clear()
                    data.addAll(rtc.classItemDTOList)
                }
                // setAdapter rebinds adp, which was constructed with data, and turns on check
                // mode, so each response shows the updated rows as checkable.
                setAdapter()
                stopRefreshLoadMore()
            }

            override fun OnFailed(e: String?, code: Int) {
                ToastUtils.showFormattedToast(e)
                stopRefreshLoadMore()
            }
        }, getToken(), paramLst)
    }

    private fun setAdapter() {
        rvList.adapter = adp
        adp.setCheckMode(true)
        adp.setOnItemClickListener(object : ChoiceWorkClassAdapter.ItemClickListener {
            // A tap publishes to that one class and bypasses the checked set that btnConfirm uses.
            override fun onItemClicked(pos: Int, data: ResTeachClass.TeachClass) {
                val list = ArrayList<Int>()
                list.add(data.id)
                showTime(list)
            }
        })
    }

    private fun check() {
    }

    /**
     * 显示截止时间弹窗
     */
    private fun showTime(ids: ArrayList<Int>) {
        // The confirm button passes an empty list when nothing is checked; this is rejected with a
        // toast before any picker opens.
        if (ids.isEmpty()) {
            ToastUtils.showFormattedToast("请先选择班级")
            return
        }
        val p = PopWindowUtil.getWheelViewPop(
            mContext!!, object : PopWindowUtil.TimeSelectListener {
                override fun onResult(dateText: String, hourText: String, minText: String, window: PopupWindow) {
                    val cdr = Calendar.getInstance()
                    // indexOf finds the right Date because getDateList fills dateList and dateLst
                    // in step.
                    cdr.time = dateLst[dateList.indexOf(dateText)]
                    var date = DateUtils.formatDate(cdr.time, "MM月dd日 E")
                    // Only the today label contains 今天, and it is swapped for the same MM月dd日 E
                    // text the other labels already use. Trimming then drops the leading spaces,
                    // and the replacements turn MM月dd日 E into MM-dd E.
                    date = dateText.replace("今天", date)
                    date = date.trim().replace("月", "-").replace("日 ", " ")
                    // The year is taken from the chosen Date rather than from the current date, so
                    // a day that falls in the next year parses with the correct year.
                    var start = DateUtils.parseDate("${cdr.get(Calendar.YEAR)}-$date $hourText:$minText", "yyyy-MM-dd E HH:mm")
                    val startStr = DateUtils.formatTimestamp(start, "yyyy-MM-dd HH:mm:ss")
                    // Worked case: time "45" adds 45 * 60 * 1000 = 2,700,000 ms to the start. Only
                    // endStr is sent, as the deadline.
                    val endStr = DateUtils.formatTimestamp(start + time.toLong() * 60 * 1000, "yyyy-MM-dd HH:mm:ss")
                    // A start earlier than the current time plus getDiffTime() is rejected, and
                    // nothing is published.
                    if (start < System.currentTimeMillis() + getDiffTime()) {
                        ToastUtils.showFormattedToast("请选择大于当前时间的时间点")
                        return
                    }
                    releaseWork(ids, startStr, endStr)
                }
            }, dateList, hourList, minList, "请选择截止提交时间"
        )
        p.showAtLocation(refresh, Gravity.CENTER, 0, 0)
    }

    /**
     * 日期时间
     */
    private fun getDateList() {
        // init() runs on every onStart, so rebuild the lists instead of appending
        dateList.clear()
        dateLst.clear()
        hourList.clear()
        minList.clear()
        val cdr = Calendar.getInstance()
        // Index 0 is the current instant, labelled as today. The loop then adds the 90 following
        // days, for 91 entries in all.
        dateList.add("  今天")
        dateLst.add(cdr.time)
        for (i in 1..90) {
            cdr.add(Calendar.DAY_OF_YEAR, 1)
            dateLst.add(cdr.time)
            dateList.add(DateUtils.formatDate(cdr.time, "MM月dd日 E"))
        }
        for (i in 1..24) {
            // Using the current list size as the value yields 00 through 23; the minute loop below
            // yields 00 through 59 the same way.
            val hour = hourList.size
            hourList.add(String.format("%02d", hour))
        }
        for (i in 1..60) {
            val min = minList.size
            minList.add(String.format("%02d", min))
        }
    }

    /**
     * 发布作业
     */
    private fun releaseWork(ids: ArrayList<Int>, start: String, end: String) {
        showLoading(TAG)
        // The body carries the assignment id from setType, the chosen class ids as a JSON array
        // and the computed deadline; workType is fixed at 1.
        val jo = JSONObject()
        val jsonArray = JSONArray(ids)
        jo.put("id", id)
        jo.put("classIds", jsonArray)
        jo.put("deadline", end)
        jo.put("workType", 1)
        OkHttpUtil.getInstance().requestPostJson(Api().DO_WORK_ISSUE, TAG, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                ToastUtils.showFormattedToast("作业已成功发布")
                dismissLoading()
                setResultOk(Bundle())
            }

            override fun OnFailed(e: String?, code: Int) {
                ToastUtils.showFormattedToast(e)
                dismissLoading()
            }
        }, getToken(), jo.toString())
    }

    /**
     * 设置作业类型
     */
    fun setType(b: Bundle) {
        // Missing keys fall back to type "1", an empty id and a time of "0" minutes. A hidden page
        // does not load; needRefresh records the pending request instead.
        type = b.getString("type", "1")
        id = b.getString("id", "")
        time = b.getString("time", "0")
        if (isVisibleToUser) {
            getClass()
        } else {
            this.needRefresh = true
        }
    }

    /**
     * Runs the deferred fetch once when the page becomes visible. needRefresh is cleared first, so
     * a later visibility change does not fetch again.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        this.isVisibleToUser = isVisibleToUser
        if (isVisibleToUser && needRefresh) {
            this.needRefresh = false
            getClass()
        }
    }
}
