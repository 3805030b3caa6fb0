/*
 * Builds a scrolling list of months in which each "yyyy-MM" key in dateList is paired, by index,
 * with a list of sign-record entries in data, and both lists are handed to one CalendarAdapter.
 * Setup adds the current month, requests that month's records for users of type 2, requests the
 * sign start time and attaches the adapter. Each pull-to-refresh prepends earlier months through
 * addMonth, which fetches records for the new span for type 2 users and otherwise just redraws.
 * After every redraw, setRefreshEnable compares the first listed month with the start time to
 * decide whether pulling stays enabled.
 */
package com.norroza.online.edu.view.activity

import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import com.norroza.online.edu.R
import com.norroza.online.edu.api.Api
import com.norroza.online.edu.common.adapter.CalendarAdapter
import com.norroza.online.edu.http.BaseResp
import com.norroza.online.edu.http.NetCallBack
import com.norroza.online.edu.http.OkHttpUtil
import com.norroza.online.edu.http.Param
import com.norroza.online.edu.view.UIActivity
import com.norroza.online.edu.widget.MarqueeTextView
import kotlinx.android.synthetic.main.activity_choice_date.*
import org.json.JSONObject
import unnamed.DateUtils
import unnamed.LogUtil
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import com.scwang.smart.refresh.layout.api.RefreshLayout
import unnamed.ToastUtils
import java.util.Calendar
import java.util.Date
import kotlin.math.abs

/**
 * 选择日期
 *
 */
class ChoiceDateActivity : UIActivity() {
    private val tag = javaClass.name
    /**
     * Month keys, oldest first; index i here matches index i in data, so every insert must touch
     * both lists at the same position.
     */
    private val dateList = ArrayList<String>()

    /**
     * Number of months each pull-to-refresh prepends.
     */
    private val addNum = 3
    /**
     * Entries shaped "value:key" by checkList; the adapter holds this same list and dateList, so
     * changes appear after notifyDataSetChanged.
     */
    val data = ArrayList<ArrayList<String>>()
    val adp = CalendarAdapter(dateList, data)
    /**
     * Sign start time in milliseconds; it stays at creation time until getStartDate's response
     * replaces it.
     */
    private var startTime = System.currentTimeMillis()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_choice_date)
        setStatusBar(false, false)
        init()
    }

    private fun init() {
        rvList.layoutManager = LinearLayoutManager(this)

        // Only pulling down is used, and it adds earlier months.
        refresh.setEnableLoadMore(false)
        ivBack.setOnClickListener { onBackPressed() }
        val tvTile = findViewById<MarqueeTextView>(R.id.tvTile)
        tvTile.text = "按日期查找"

        refresh.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                addMonth(addNum)
            }

            override fun onLoadMore(refreshLayout: RefreshLayout) {
                addMonth(addNum)
            }
        })
        val y = Calendar.getInstance()[Calendar.YEAR]
        val m = Calendar.getInstance()[Calendar.MONTH] + 1
        // The current month becomes the only row, with the empty entry list added next.
        dateList.add(DateUtils.formatDate(Calendar.getInstance().time, "yyyy-MM"))
        data.add(ArrayList())
        val u = user_2
        // Only type 2 users fetch records; other users see empty months.
        if (u != null && u.type == 2) getOneRecord(y, m)
        getStartDate()
        setAdapter()
    }

    private fun stopRefresh() {
        refresh?.finishRefresh()
        refresh?.finishLoadMore()
    }

    /**
     * @param num 负数表示后面追加
     */
    private fun addMonth(num: Int) {
        val dateNow = Calendar.getInstance()
        val up = num > 0
        var s: String
        var len: Int
        // With num 3 and first month 2024-06, 2024-05 is inserted and kept as y/m, the loop adds
        // 2024-04 and 2024-03, and getRecord asks for 2024-03 through 2024-05, the span just
        // before the old first month.
        if (up) {   //追加之前
            s = dateList[0]
            len = num - 1
            dateNow.time = DateUtils.parseDateToDate(s, "yyyy-MM")
            dateNow.add(Calendar.MONTH, -1)
            var s1 = DateUtils.formatDate(dateNow.time, "yyyy-MM")
            dateList.add(0, s1)
            data.add(0, ArrayList())
            val y = dateNow[Calendar.YEAR]
            val m = dateNow[Calendar.MONTH] + 1
            while (len != 0) {
                dateNow.add(Calendar.MONTH, -1)
                s1 = DateUtils.formatDate(dateNow.time, "yyyy-MM")
                dateList.add(0, s1)
                data.add(0, ArrayList())
                len--
            }
            val ly = dateNow[Calendar.YEAR]
            val lm = dateNow[Calendar.MONTH] + 1
            val u = user_2
            if (u != null && u.type == 2) {
                getRecord(ly, lm, y, m, num)
            } else notifyAdapter()
        } else if (!up) { //追加之后
            // A negative num appends later months: len starts at num+1 and counts up to zero, so
            // num -3 adds one month here and two in the loop; y/m is the first new month and ly/lm
            // the last.
            s = dateList[dateList.size - 1]
            len = num + 1
            dateNow.time = DateUtils.parseDateToDate(s, "yyyy-MM")
            dateNow.add(Calendar.MONTH, 1)
            var s1 = DateUtils.formatDate(dateNow.time, "yyyy-MM")
            dateList.add(s1)
            data.add(ArrayList())
            val y = dateNow[Calendar.YEAR]
            val m = dateNow[Calendar.MONTH] + 1
            while (len != 0) {
                dateNow.add(Calendar.MONTH, 1)
                s1 = DateUtils.formatDate(dateNow.time, "yyyy-MM")
                dateList.add(s1)
                data.add(ArrayList())
                len++
            }
            val ly = dateNow[Calendar.YEAR]
            val lm = dateNow[Calendar.MONTH] + 1
            val u = user_2
            if (u != null && u.type == 2) {
                getRecord(y, m, ly, lm, num)
            } else notifyAdapter()
        }

    }

    private fun setAdapter() {
        rvList.adapter = adp
        adp.setOnItemClickListener(DateClickListener())
    }

    /**
     * Redraws from the shared lists, ends any refresh animation and re-checks whether pulling
     * stays enabled.
     */
    private fun notifyAdapter() {
        adp.notifyDataSetChanged()
        stopRefresh()
        setRefreshEnable()
    }

    //隐藏到顶刷新
    private fun setRefreshEnable() {
        // Enables pulling when the start year is below the first listed year, or else when the
        // start month number is below the first listed month number; for example, start 2023-05
        // with first row 2023-08 enables it, and first row 2023-05 disables it.
        val time = Date(startTime)
        val instance = Calendar.getInstance()
        instance.time = time
        val y1 = instance[Calendar.YEAR]
        val m1 = instance[Calendar.MONTH] + 1
        instance.time = DateUtils.parseDateToDate(dateList.first(), "yyyy-MM")
        val y2 = instance[Calendar.YEAR]
        val m2 = instance[Calendar.MONTH] + 1
        if (y1 < y2) {
            refresh.setEnableRefresh(true)
        } else if (m1 < m2) {
            refresh.setEnableRefresh(true)
        } else refresh.setEnableRefresh(false)
    }

    private fun getOneRecord(year: Int, month: Int) {
        getRecord(year, month, year, month, 1)
    }

    /**
     * 获取考勤记录
     * @param startYear 开始年管理的数据
     * @param endYear   截至年
     */
    private fun getRecord(startYear: Int, startMonth: Int, endYear: Int, endMonth: Int, num: Int) {
        // The range runs from day 01 of the start month to the last day of the end month from
        // daysInMonth, so each requested month is covered whole.
        val start = DateUtils.normalizeDay("$startYear-$startMonth-01")
        val d = DateUtils.daysInMonth(endYear, endMonth)
        val end = DateUtils.normalizeDay("$endYear-$endMonth-$d")
        val body = ArrayList<Param>().apply {
            add(Param("startDate", start))
            add(Param("endDate", end))
        }
        OkHttpUtil.getInstance().requestAsyncGet(Api().GET_SIGN_RECORD_FOR_DATE, tag, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                // checkList fills data before notifyAdapter redraws; on failure the months still
                // redraw, with no new entries.
                checkList(resp?.data)//处理相符数据
                notifyAdapter()
                stopRefresh()
            }

            override fun OnFailed(e: String?, code: Int) {
                ToastUtils.showFormattedToast(e)
                stopRefresh()
                notifyAdapter()
            }
        }, getToken(), body)
    }

    private fun removeDate(num: Int) {
        var len = abs(num)
        val pos = num > 0
        if (pos) while (len != 0) {
            dateList.removeAt(len - 1)
            data.removeAt(len - 1)
            len--
        } else while (len != 0) {
            dateList.removeAt(len)
            data.removeAt(len)
            len--
        }
    }

    private fun checkList(resp: String?) {
        // Each key is matched against every listed month by substring, so key 2024-05-12 with
        // value 2 adds "2:2024-05-12" to the 2024-05 row. optInt gives 0 for missing or
        // non-numeric values, so those keys, like real zeros, add nothing.
        val obj = JSONObject(resp)
        val iterator = obj.keys()
        while (iterator.hasNext()) {
            val key = iterator.next()
            when (val value = obj.optInt(key)) {
                0 -> {
                }
                else -> for (s in dateList) {
                    if (key.contains(s)) data[dateList.indexOf(s)].add("$value:$key")
                }
            }
        }
    }

    private fun getStartDate() {
        val user = user_2
        // Type 1 users query the teacher start endpoint; all others, including a null user_2, use
        // the general one.
        val url = if (user != null && user.type == 1) Api().GET_START_SIGN_TEACHER else Api().GET_START_SIGN_DATE
        OkHttpUtil.getInstance().requestAsyncGet(url, tag, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                if (resp != null) {
                    // data is read as epoch milliseconds, matching Date(startTime) in
                    // setRefreshEnable, and the refresh check is rerun because startTime changed.
                    startTime = resp.data!!.toLong()
                    LogUtil.error(DateUtils.formatTimestamp(startTime, "yyyy-MM-dd"))
                    setRefreshEnable()
                }
            }

            override fun OnFailed(e: String?, code: Int) {
                ToastUtils.showFormattedToast(e)
            }
        }, getToken())
    }

    class DateClickListener : CalendarAdapter.OnDateClickListener {
        override fun onDateClicked(position: Int, date: String) {
            Bundle().putString("date", date)
        }
    }

}
