/*
 * Lets a teacher publish a homework to chosen classes. It loads the teacher's classes page by page
 * into a checkable list, takes a deadline from a wheel picker, and collects an answer-analysis
 * mode, a correction mode and two switches, then posts them all in one JSON request. setType
 * supplies the work id and duration and starts the class load, or defers it through needRefresh
 * until setUserVisibleHint reports the page visible. init runs on every onStart: it rewires the
 * listeners, asks the server whether the correction row is shown, and rebuilds the date lists the
 * picker reads. check gates releaseWork.
 */
package com.norroza.online.edu.view.fragment.work

import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager

import com.norroza.online.edu.R
import com.norroza.online.edu.api.Api
import com.norroza.online.edu.api.RetrofitHelper
import com.norroza.online.edu.api.bean.response.BaseData
import com.norroza.online.edu.api.bean.response.ResTeachClass
import com.norroza.online.edu.api.bean.response.ResTeachClass.TeachClass
import com.norroza.online.edu.common.adapter.work.ChoiceWorkClassAdapter
import com.norroza.online.edu.http.BaseResp
import com.norroza.online.edu.http.NetCallBack
import com.norroza.online.edu.http.OkHttpUtil
import com.norroza.online.edu.http.Param
import com.norroza.online.edu.utils.GsonUtil
import com.norroza.online.edu.utils.PopListUtils
import com.norroza.online.edu.utils.PopWindowUtil
import com.norroza.online.edu.view.UIFragment

import java.util.Calendar
import java.util.Date

import kotlinx.android.synthetic.main.fragment_publish_work_class.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import org.json.JSONArray
import org.json.JSONObject

import unnamed.AppConfig
import unnamed.DateUtils
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import com.scwang.smart.refresh.layout.api.RefreshLayout
import unnamed.TextStyleUtils
import unnamed.ToastUtils
import unnamed.checkResponse
import unnamed.launch
import unnamed.show

/**
 * 选择班级-发布作业
 */
class PublishClassesWorkFragment : UIFragment() {


    /**
     * Used as the tag for both the network requests and the loading dialog.
     */
    private val TAG = this.javaClass.name
    private var workId: String = ""
    /**
     * Number of minutes added to the picked moment to form the deadline; showTime parses it with
     * toLong.
     */
    private var time: String = ""
    private var type: String = "1"
    /**
     * Index 0..2 into the options of showTypeWindow; -1 means nothing was picked, and
     * answerAnalysus is then left out of the request.
     */
    private var selectPos: Int = -1//答案解析查看方式
    /**
     * 0 or 1 from showCorrectType; only 0 sends checkType 1, so both 1 and -1 send 2.
     */
    private var selectCorrect: Int = -1//批改方式
    private val pageSize = 200
    /**
     * Page 1 replaces the loaded classes; any higher page appends to them.
     */
    private var pageNum = 1
    /**
     * The adapter is given this same list, so loadClasses changes the adapter's data in place.
     */
    private var dataLst: ArrayList<TeachClass> = ArrayList()
    private var adp: ChoiceWorkClassAdapter = ChoiceWorkClassAdapter(dataLst, context)
    /**
     * dateList labels and dateLst dates are parallel: index i of one matches index i of the other,
     * and showTime relies on that.
     */
    private val dateList: ArrayList<String> = ArrayList()
    private val hourList: ArrayList<String> = ArrayList()
    private val minList: ArrayList<String> = ArrayList()
    /**
     * Both stay empty until a valid time is picked, and check refuses to publish while either is
     * empty.
     */
    private var startTime: String = ""
    private var endTime: String = ""
    private val dateLst: ArrayList<Date> = ArrayList()
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_publish_work_class, container, false)

    override fun onStart() {
        super.onStart()
        // Runs again on every start, so listeners are set again and the date lists are rebuilt
        // each time.
        init()
    }

    private fun init() {
        rvList.layoutManager = LinearLayoutManager(mContext)
        refresh.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                // A pull-to-refresh starts again from page 1 with an empty list.
                pageNum = 1
                dataLst.clear()
                loadClasses()
            }

            override fun onLoadMore(refreshLayout: RefreshLayout) {
                pageNum++
                loadClasses()
            }
        })
        tvC.text = TextStyleUtils.colorText("* " + getString(R.string.请选择班级) + "：", "*", AppConfig.colorRed)
        //全选
        llCheck.setOnClickListener {
            // Toggles select-all on the adapter, then shows the new checked count with the number
            // in green.
            ckItem.isChecked = !ckItem.isChecked
            adp.checkedAll(ckItem.isChecked)
            tvNum.text = TextStyleUtils.colorText(
                getString(R.string.已选择) + " " + adp.getCheckedIdArr().size,
                adp.getCheckedIdArr().size.toString(),
                AppConfig.colorGreen
            )
        }
        btnConfirm.setOnClickListener { check() }
        tvEnd.setOnClickListener { showTime() }
        tvType.setOnClickListener { showTypeWindow() }
        rlCorrection.setOnClickListener { showCorrectType() }
        getCheckMethod()
        getDateList()
    }

    private fun showTypeWindow() {
        val arr = arrayListOf(
            mContext!!.getString(R.string.批改后查看),
            mContext!!.getString(R.string.提交后查看),
            mContext!!.getString(R.string.作业结束后查看)
        )

        // A fresh view is inflated on every call, so option rows never pile up in llContainer.
        val contentView: View = layoutInflater.inflate(R.layout.pop_choice_top2, null)
        //声明一个弹出框，宽、高
        val pop = PopupWindow(contentView, -1, -2)
        //指定窗口背景
        val drawable: Drawable = resources.getDrawable(R.drawable.transparent)
        val llContainer = contentView.findViewById<LinearLayout>(R.id.llContainer)
        val tvCheck = contentView.findViewById<TextView>(R.id.tvCheckAll)
        val tvClose = contentView.findViewById<TextView>(R.id.tvClose)
        arr.forEach { s ->
            val tv = layoutInflater.inflate(R.layout.source_type_txt_item, null) as TextView
            tv.text = s
            // Highlights the option saved earlier in selectPos.
            tv.isSelected = selectPos == arr.indexOf(s)
            tv.tag = arr.indexOf(s)
            tv.setOnClickListener {
                selectPos = tv.tag as Int
                tvType.text = arr[selectPos]
                pop.dismiss()
            }
            llContainer.addView(tv)
        }
        tvCheck.text = getString(R.string.答案解析)
        tvClose.setOnClickListener { pop.dismiss() }

        pop.setBackgroundDrawable(drawable)

        // true:设置触摸外面时消失
        // false:设置触摸外面时不消失
        pop.isOutsideTouchable = false
        pop.isFocusable = true
        // This later assignment overrides the false above, so a touch outside the window closes
        // it.
        pop.isOutsideTouchable = true
        pop.showAsDropDown(tvType)
    }

    private fun showCorrectType() {
        // Option order matters: index 0, teacher item-by-item marking, is the one that maps to
        // checkType 1.
        val p1 = BaseData().apply { name = mContext!!.getString(R.string.老师逐项点击批改及等级评定) }
        val p2 = BaseData().apply { name = mContext!!.getString(R.string.系统批改) }
        val arr = arrayListOf(p1, p2)
        PopListUtils.showSinglePop(
            requireContext(),
            mContext!!.getString(R.string.作业批改方式),
            arr,
            object : PopListUtils.SingleChoiceListener {
                override fun onResult(pos: Int, window: PopupWindow) {
                    selectCorrect = pos
                    tvCorrection.text = arr[selectCorrect].name
                    window.dismiss()
                }
            }
        ).showAsDropDown(tvCorrection)
    }

    private fun check() {

        // The checks run in order, so only the first unmet condition is shown as a toast.
        if (adp.getCheckedIdArr().isEmpty()) {
            ToastUtils.showResToast(R.string.请先选择班级)
            return
        }
        if (startTime.isEmpty() || endTime.isEmpty()) {
            ToastUtils.showResToast(R.string.设置截止时间)
            return
        }
        // A correction mode is required only when getCheckMethod has made this row visible.
        if (rlCorrection.visibility == View.VISIBLE && selectCorrect == -1) {
            ToastUtils.showResToast(R.string.设置批改方式)
            return
        }
        releaseWork(adp.getCheckedIdArr(), startTime, endTime)
    }

    private fun stopRefreshLoadMore() {
        refresh?.finishRefresh()
        refresh?.finishLoadMore()
    }

    private fun loadClasses() {

        val ls = ArrayList<Param>().apply {
            add(Param("pageSize", pageSize))
            add(Param("pageNum", pageNum))
            add(Param("teacherId", user?.id))
        }
        OkHttpUtil.getInstance().requestAsyncGet(Api().GET_WORK_CLASS_LIST, TAG, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                // Any page above 1 appends; page 1 replaces whatever is in the list.
                val rtc = GsonUtil.fromJson(resp?.data, ResTeachClass().javaClass) as ResTeachClass
                if (pageNum > 1) dataLst.addAll(rtc.classItemDTOList)
                else {
                    dataLst.clear()
                    dataLst.addAll(rtc.classItemDTOList)
                }

                // Load-more stays on while fewer than classCount classes are loaded. With 250
                // classes, 200 after page 1 keeps it on; 250 after page 2 turns it off.
                refresh?.setEnableLoadMore(dataLst.size < rtc.classCount)
                setAdapter()
                stopRefreshLoadMore()
            }

            override fun OnFailed(e: String?, code: Int) {
                ToastUtils.showFormattedToast(e)
                stopRefreshLoadMore()
            }
        }, getToken(), ls)
    }

    /**
     * 获取批改方式
     */
    private fun getCheckMethod() {
        launch {
            // The correction row is shown only when the server returns 1, and that visibility
            // decides whether check demands a correction mode.
            val resp = RetrofitHelper.apiService.getCustomMethod()
            withContext(Dispatchers.Main) {
                checkResponse(resp)
                withContext(Dispatchers.Main) {
                    rlCorrection.show(resp.data == 1)
                }
            }
        }
    }

    private fun setAdapter() {
        // The adapter is attached only on the first page; later pages only grow the shared list.
        if (pageNum == 1) rvList.adapter = adp
        adp.setCheckMode(true)
        adp.setOnItemClickListener(object : ChoiceWorkClassAdapter.ItemClickListener {
            override fun onItemClicked(pos: Int, data: TeachClass) {
                tvNum.text = TextStyleUtils.colorText(
                    tvNum.context.getString(R.string.已选择) + " " + adp.getCheckedIdArr().size,
                    adp.getCheckedIdArr().size.toString(),
                    AppConfig.colorGreen
                )
                // Select-all shows as checked once every loaded class is checked.
                ckItem.isChecked = adp.getCheckedIdArr().size == dataLst.size
            }
        })
    }

    private fun showTime() {
        PopWindowUtil.getWheelViewPop(mContext!!, object : PopWindowUtil.TimeSelectListener {
            override fun onResult(date: String, hour: String, min: String, window: PopupWindow) {
                // The picked label's index finds the matching Date, whose year prefixes the
                // string, so picks that cross into a new year get the right year.
                val calendar = Calendar.getInstance().apply { setTime(dateLst[dateList.indexOf(date)]) }
                // The today label is swapped for its real "MM月dd日 E" form and trimmed. Then 月
                // becomes "-" and "日 " becomes a space, which gives "yyyy-MM-dd E HH:mm".
                val dateMillis = DateUtils.parseDate(
                    "${calendar.get(Calendar.YEAR)}-" + date.replace(
                        mContext!!.getString(R.string.今天),
                        DateUtils.formatDate(calendar.time, "MM月dd日 E")
                    ).trim().replace("月", "-")
                        .replace("日 ", " ") + " " + hour + ":" + min,
                    "yyyy-MM-dd E HH:mm"
                )
                // A rejected pick only shows a toast and leaves startTime, endTime and tvEnd
                // unchanged.
                if (dateMillis < System.currentTimeMillis() + getDiffTime()) {
                    ToastUtils.showResToast(R.string.选择大于当前时间点)
                    return
                }
                startTime = DateUtils.formatTimestamp(dateMillis, "yyyy-MM-dd HH:mm:ss")
                // The end is the start plus time minutes; with time "30" it is 1,800,000 ms later,
                // and with the default "0" it equals the start.
                endTime = DateUtils.formatTimestamp((time.toLong() * 60 * 1000) + dateMillis, "yyyy-MM-dd HH:mm:ss")
                tvEnd.text = endTime
            }

        }, dateList, hourList, minList, getString(R.string.设置截止时间)).showAtLocation(refresh, Gravity.CENTER, 0, 0)
    }

    /**
     * 获取时间列表：日期（今天起共91天）、小时、分钟
     */
    private fun getDateList() {
        val cal = Calendar.getInstance()
        // init runs on every onStart, so the lists are emptied before they are filled again.
        dateList.clear()
        dateLst.clear()
        hourList.clear()
        minList.clear()
        // The today entry has two leading spaces, which showTime trims after replacing the word.
        dateList.add("  ${mContext!!.getString(R.string.今天)}")
        dateLst.add(cal.time)

        // Today plus 90 more days gives 91 entries.
        for (i in 1..90) {
            cal.add(Calendar.DAY_OF_YEAR, 1)
            dateLst.add(cal.time)
            dateList.add(DateUtils.formatDate(cal.time, "MM月dd日 E"))
        }

        // Each value is the list's size before the add, giving "00" to "23" here and "00" to "59"
        // for minutes.
        for (i in 1..24) hourList.add(String.format("%02d", hourList.size))
        for (i in 1..60) minList.add(String.format("%02d", minList.size))

    }

    private fun releaseWork(ids: ArrayList<Int>, start: String, end: String) {
        showLoading(TAG)
        // The deadline is the computed end time; workType is fixed at 1.
        val `object` = JSONObject().apply {
            put("id", workId)
            put("classIds", JSONArray(ids))
            // The deadline sent is the computed endTime shown in tvEnd.
            put("deadline", end)
            put("workType", 1)
            put("checkType", if (selectCorrect == 0) 1 else 2)
            // Stored as 0..2, sent as 1..3.
            if (selectPos != -1) put("answerAnalysus", selectPos + 1)
            put("checkOverSubmit", if (swTime.isOpened) 1 else 0)
            put("mcqHalf", if (swMultiple.isOpened) 1 else 0)
        }
        OkHttpUtil.getInstance().requestPostJson(Api().DO_WORK_ISSUE, TAG, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                ToastUtils.showResToast(R.string.作业已成功发布)
                dismissLoading()
                // On success the host receives an empty result Bundle.
                setResultOk(Bundle())
            }

            override fun OnFailed(e: String?, code: Int) {
                ToastUtils.showFormattedToast(e)
                dismissLoading()
            }
        }, getToken(), `object`.toString())
    }

    /**
     * Missing keys fall back to type "1", an empty id and a time of "0".
     */
    fun setType(b: Bundle) {
        type = b.getString("type", "1")
        workId = b.getString("id", "")
        time = b.getString("time", "0")
        if (isVisibleToUser) loadClasses()
        else needRefresh = true
    }

    private var needRefresh = false
    private var isVisibleToUser = false
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        this.isVisibleToUser = isVisibleToUser
        // needRefresh is cleared before loading, so a deferred load runs only once.
        if (isVisibleToUser && needRefresh) {
            needRefresh = false
            loadClasses()
        }
    }
}
