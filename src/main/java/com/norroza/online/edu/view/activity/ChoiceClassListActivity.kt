/*
 * Lets the user choose classes from a list and a start and end time, then posts them with the id
 * from the intent to the exam-issue endpoint. init reads the extras, wires the Next button and
 * both time fields, and starts the class fetch and the picker lists. Each fetch fills data in
 * place; the adapter holds that same list, and the fetch then re-attaches the adapter. check()
 * runs after each class tap and each accepted end time. It enables Next only when end > start > 0
 * and at least one class is checked.
 */
package com.norroza.online.edu.view.activity

import android.os.Bundle
import android.os.Handler
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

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
import com.norroza.online.edu.view.UIActivity
import com.norroza.online.edu.widget.CustomTitleBar
import com.scwang.smart.refresh.layout.SmartRefreshLayout

import org.json.JSONArray
import org.json.JSONObject

import unnamed.DateUtils
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import com.scwang.smart.refresh.layout.api.RefreshLayout
import unnamed.ToastUtils
import java.util.Calendar
import java.util.Date

class ChoiceClassListActivity : UIActivity() {
    private val TAG = javaClass.name

    private var id: String = ""
    private var type = "work"
    private val pageSize = 10
    private var pageNum = 1
    /**
     * The adapter is built on this same list object, so fetches must change it in place. Assigning
     * a new list would leave the adapter showing the old one.
     */
    private var data = arrayListOf<ResTeachClass.TeachClass>()
    private var adp = ChoiceWorkClassAdapter(data, this)

    private var start = 0L// 开始时间
    private var end = 0L// 结束时间
    /**
     * The minimum gap the end time must keep after the start, from the "time" extra, in the same
     * unit as start. With a gap of 0 the end may equal the start.
     */
    private var time = 0L

    /**
     * dateList (labels) and dateLst (dates) are parallel by index. showTime finds a label's index
     * to get its Date back, so both lists must be appended together.
     */
    val dateList = arrayListOf<String>()
    private val hourList = arrayListOf<String>()
    private val minList = arrayListOf<String>()
    val dateLst = arrayListOf<Date>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_publish_class_list)
        init()
    }

    private fun init() {
        //intent
        intent.extras?.let {
            type = it.getString("work", "work")
            id = it.getString("id", "")
            time = it.getLong("time", 0)
        }
        findViewById<LinearLayout>(R.id.llNext).visibility = View.VISIBLE
        findViewById<Button>(R.id.btnNext).setOnClickListener {
            // Sends the current start and end as they are. Only check() keeps them valid, by
            // leaving the button disabled until end > start > 0.
            releaseExam(adp.getCheckedIdArr())
        }
        //ui
        findViewById<CustomTitleBar>(R.id.cvTitle).setTitleWithBack(getString(R.string.选择班级), this)
        findViewById<RecyclerView>(R.id.rvClass).layoutManager = LinearLayoutManager(this)
        findViewById<TextView>(R.id.tvStart).setOnClickListener { showTime(1) }
        findViewById<TextView>(R.id.tvEnd).setOnClickListener { showTime(2) }
        //adapter
        findViewById<SmartRefreshLayout>(R.id.refresh).setEnableLoadMore(false)
        findViewById<SmartRefreshLayout>(R.id.refresh).setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                getClassList()
            }

            override fun onLoadMore(refreshLayout: RefreshLayout) {
                // Load-more is disabled above. If this fires anyway, it ends the load after 1000
                // ms as failed, with no more data.
                findViewById<SmartRefreshLayout>(R.id.refresh)?.finishLoadMore(1000, false, true)
            }
        })
        getClassList()
        // Fills the wheel lists that showTime passes to the popup. The pickers only open from
        // later taps, so they see these filled lists.
        getDateList()
    }

    fun check() {
        // For example, with start still 0 (unset or rejected) the button stays disabled, even with
        // classes checked.
        findViewById<Button>(R.id.btnNext).isEnabled = end > start && start > 0 && adp.getCheckedIdArr().isNotEmpty()
    }

    private fun stopRefreshAndLoad() {
        findViewById<SmartRefreshLayout>(R.id.refresh)?.finishRefresh()
        findViewById<SmartRefreshLayout>(R.id.refresh)?.finishLoadMore()
    }

    /**
     * Runs after every successful fetch. Each time it re-attaches the adapter and sets check mode
     * and the click listener again.
     */
    private fun setAdapter() {
        findViewById<RecyclerView>(R.id.rvClass).adapter = adp
        adp.setCheckMode(true)
        adp.setOnItemClickListener(object : ChoiceWorkClassAdapter.ItemClickListener {
            override fun onItemClicked(pos: Int, data: ResTeachClass.TeachClass) {
                check()
            }

        })
    }

    /**
     * 获取班级列表接口
     */
    private fun getClassList() {
        val params = arrayListOf(Param("pageSize", pageSize),
            Param("pageNum", pageNum),
            Param("teacherId", user_2?.id))
        OkHttpUtil.getInstance().requestAsyncGet(Api().GET_EXAM_CLASS_LIST, TAG, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                val rtc = GsonUtil.fromJson(resp?.data, ResTeachClass().javaClass) as ResTeachClass
                // pageNum is only ever 1 in this class, so each response clears the list and
                // replaces it.
                if (pageNum > 1) {
                    data.addAll(rtc.classItemDTOList)
                } else {
                    data.clear()
                    data.addAll(rtc.classItemDTOList)
                }
                setAdapter()
                stopRefreshAndLoad()
            }

            override fun OnFailed(e: String?, code: Int) {
                ToastUtils.showFormattedToast(e)
                stopRefreshAndLoad()
            }
        }, getToken(), params)
    }

    fun showTime(type: Int) {
        PopWindowUtil.getWheelViewPop(this, object : PopWindowUtil.TimeSelectListener {
            override fun onResult(dateText: String, hourText: String, minText: String, window: PopupWindow) {
                // dateText 年月日 hourText 小时 minText 分钟
                val calendar: Calendar = Calendar.getInstance()
                // The year is not in the label, so it comes from the matching Date. Labels past
                // the year's end therefore get the next year.
                calendar.time = dateLst[dateList.indexOf(dateText)]

                // A label shaped "MM月dd日 E" becomes "MM-dd E", with the year in front and " HH:mm"
                // after, to match the parse pattern. The today label is first replaced by today's
                // date in that shape and trimmed of its leading spaces.
                val time: Long = DateUtils.parseDate(
                    "${calendar.get(Calendar.YEAR)}-${
                        dateText.replace("今天", DateUtils.formatDate(calendar.time, "MM月dd日 E"))
                            .trim()
                            .replace("月", "-")
                            .replace("日 ", " ")
                    } $hourText:$minText", "yyyy-MM-dd E HH:mm"
                )
                if (type == 1) {// start
                    // A start earlier than the server's now (getServerTime()) is rejected: start goes back to 0, which
                    // keeps Next disabled, and the start picker reopens.
                    if (time < getServerTime()) {
                        start = 0L
                        findViewById<TextView>(R.id.tvStart).text = ""
                        ToastUtils.showResToast(R.string.开始时间大于当前时间的时间点)
                        showTime(1)
                    } else {
                        start = time
                        findViewById<TextView>(R.id.tvStart).text = DateUtils.formatTimestamp(time, "yyyy-MM-dd HH:mm:ss")
                        // After a valid start, the end picker opens by itself 500 ms later.
                        Handler().postDelayed({ showTime(2) }, 500)
                    }

                } else {// end
                    // The end must be at least start plus the gap. For example, with start S and
                    // gap G, S+G is accepted and S+G−1 is rejected, and the picker reopens.
                    if (time < start + this@ChoiceClassListActivity.time) {
                        end = 0L
                        findViewById<TextView>(R.id.tvEnd).text = ""
                        showTime(2)
                        ToastUtils.showResToast(R.string.结束时间不能小于开始时间)
                    } else {
                        end = time
                        findViewById<TextView>(R.id.tvEnd).text = DateUtils.formatTimestamp(time, "yyyy-MM-dd HH:mm:ss")
                        check()
                    }
                }
            }

        }, dateList, hourList, minList, if (type == 1) "请选择开始时间" else "请选择结束时间").showAsDropDown(findViewById<CustomTitleBar>(R.id.cvTitle))
    }

    /**
     * 时间滚轮联动 初始化
     */
    private fun getDateList() {
        val calendar = Calendar.getInstance()
        // The leading spaces are part of the label that showTime matches with indexOf. The replace
        // and trim there then remove them.
        dateList.add("  今天")
        dateLst.add(calendar.time)
        // 91 entries in all: today plus the next 90 days.
        for (i in 1..90) {
            calendar.add(Calendar.DAY_OF_YEAR, 1)
            dateLst.add(calendar.time)
            dateList.add(DateUtils.formatDate(calendar.time, "MM月dd日 E"))
        }

        for (i in 1..24) {
            // Uses the current size as the value, giving "00" to "23". The minute loop below gives
            // "00" to "59".
            hourList.add(String.format("%02d", hourList.size))
        }

        for (i in 1..60) {
            minList.add(String.format("%02d", minList.size))
        }
    }

    /**
     * 发布作业
     * @param ids 班级列表ids
     * @param start 开始时间
     * @param end 结束时间
     */
    private fun releaseWork(ids: ArrayList<Int>, start: String, end: String) {
        // On success it shows a fixed message and closes the screen. On failure it only hides the
        // loading view, so the choices stay on screen.
        showLoading(TAG)
        val jb = JSONObject()
        val ja = JSONArray(ids)
        // Only the end argument is written, under "deadline".
        jb.put("id", id)
        jb.put("classIds", ja)
        jb.put("deadline", end)

        OkHttpUtil.getInstance().requestPostJson(Api().DO_WORK_ISSUE, TAG, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                ToastUtils.showResToast(R.string.作业已成功发布)
                dismissLoading()
                finish()
            }

            override fun OnFailed(e: String?, code: Int) {
                ToastUtils.showFormattedToast(e)
                dismissLoading()
            }
        }, getToken(), jb.toString())
    }

    /**
     * 发布在线考试
     * @param ids 班级列表ids
     */
    private fun releaseExam(ids: ArrayList<Int>) {
        showLoading(TAG)
        val jb = JSONObject()
        jb.put("classIds", JSONArray(ids))
        // start and end are raw timestamps here. DateUtils.formatDateTime turns them into the
        // strings the server gets.
        jb.put("startTime", DateUtils.formatDateTime(start))
        jb.put("deadline", DateUtils.formatDateTime(end))
        jb.put("id", id)
        OkHttpUtil.getInstance().requestPostJson(Api().POST_ISSUE_EXAM, TAG, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                // Shows the server's own message, then closes the screen.
                ToastUtils.showFormattedToast(resp?.msg)
                dismissLoading()
                finish()
            }

            override fun OnFailed(e: String?, code: Int) {
                ToastUtils.showFormattedToast(e)
                dismissLoading()
            }
        }, getToken(), jb.toString())
    }

    /**
     * 全选或全部取消
     * @param checkAll true 全选
     */
    private fun checkAll(checkAll: Boolean) {
        // Changes only the isCheck flags on the items the adapter shares.
        for (tc in data) {
            tc.isCheck = checkAll
        }
    }

    override fun onDestroy() {
        super.onDestroy()
    }

}
