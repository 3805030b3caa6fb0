/*
 * Shows a month calendar of offline lessons, with the selected day's lessons listed below it.
 * Before any data loads, checkWechat asks the server whether the user is bound to WeChat and shows
 * a QR overlay if not. When bound, it fetches the whole visible month from a teacher or a regular
 * endpoint, stores the days in res, then filters them for the chosen day and marks the days that
 * have lessons. Arrow buttons, the year picker and pull-to-refresh all change or reread the
 * calendar's month and go through this same path. Network loads from month changes only run once
 * setUserVisible has marked the fragment visible.
 */
package com.norroza.online.edu.view.fragment

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import com.norroza.online.edu.R
import com.norroza.online.edu.api.Api
import com.norroza.online.edu.api.bean.response.ResTables
import com.norroza.online.edu.common.adapter.OfflineTableAdapter
import com.norroza.online.edu.http.BaseResp
import com.norroza.online.edu.http.NetCallBack
import com.norroza.online.edu.http.OkHttpUtil
import com.norroza.online.edu.http.Param
import com.norroza.online.edu.utils.GsonUtil
import com.norroza.online.edu.view.UIFragment
import com.norroza.online.edu.view.activity.LessonDetailActivity
import com.norroza.online.edu.widget.CalendarView
import com.norroza.online.edu.widget.DividerGridItemDecoration
import kotlinx.android.synthetic.main.fragment_offline_table.view.*
import java.util.Calendar
import java.util.Date
import unnamed.AppConfig
import unnamed.DateUtils
import unnamed.DensityUtil
import unnamed.DeviceUtils
import unnamed.PickerFactory
import unnamed.ToastUtils
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener

class OffLineTableFragment : UIFragment(), View.OnClickListener {
    private val TAG: String = javaClass.name
    private var mainView: View? = null

    /**
     * One entry per day for the loaded month, replaced wholesale on each successful fetch and only
     * read locally after that.
     */
    private var res = ArrayList<ResTables>()
    /**
     * Days with at least one lesson, rebuilt on every getList pass and handed to the calendar for
     * marking.
     */
    private val dates = ArrayList<String>()
    /**
     * Set only through setUserVisible; while false, month changes update the labels without
     * requesting data and no loading dialog is shown.
     */
    private var isVisibleToUser = false
    /**
     * Optional start date from the "type" argument, parsed as "yyyy-MM-dd HH:mm:ss" in init to
     * open the calendar on that month.
     */
    private var date: String? = null

    /**
     * Each arrow moves the calendar one month, then setDateForView relabels it and, if visible,
     * reloads that month.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.ibtnLeft -> {
                val calendar = mainView!!.calendar.previousMonth()
                setDateForView(calendar)
            }
            R.id.ibtnRight -> {
                val calendar = mainView!!.calendar.nextMonth()
                setDateForView(calendar)
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        mainView = inflater.inflate(R.layout.fragment_offline_table, container, false)
        // Read before init, which needs date to position the calendar.
        arguments?.let {
            date = it.getString("type")
        }
        init()
        return mainView
    }

    private fun init() {

        mainView!!.tvYear.isFocusableInTouchMode = true
        mainView!!.tvYear.requestFocus()

        mainView!!.ibtnLeft.setOnClickListener(this)
        mainView!!.ibtnRight.setOnClickListener(this)

        mainView!!.refresh.setEnableRefresh(true)
        // Only pull-to-refresh is used, so onLoadMore is empty; a refresh rechecks WeChat binding
        // and reloads the month.
        mainView!!.refresh.setEnableLoadMore(false)
        mainView!!.refresh.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {}

            override fun onRefresh(refreshLayout: RefreshLayout) {
                checkWechat(true)
            }
        })
        mainView!!.skTable.setNormalPointColor(Color.parseColor("#E08AD9"))
        // A day tap passes false, so binding is rechecked without a new fetch, and the day is
        // filtered out of the res already loaded.
        mainView!!.calendar.setOnItemClickListener(object : CalendarView.OnItemClickListener {
            override fun OnItemClick(date: Date) {
                checkWechat(false)
                getAdapterDate(date)
            }
        })

        mainView!!.rvList.layoutManager = LinearLayoutManager(mContext)
        val itemDecoration = DividerGridItemDecoration(mContext, DensityUtil.dp2px(mContext, 10f),
                resources.getColor(R.color.white))
        mainView!!.rvList.addItemDecoration(itemDecoration)

        mainView!!.tvYear.setOnClickListener { showPicker() }
        mainView!!.tvMonth.setOnClickListener { showPicker() }

        if (!date.isNullOrEmpty()) {
            val time = DateUtils.parseDateToDate(date, "yyyy-MM-dd HH:mm:ss")
            mainView!!.calendar.setDate(time)
        }
        // Whether or not a start date was given, the labels come from the calendar's current
        // month.
        val c = mainView!!.calendar.calendar
        setDateForView(c)
    }

    private fun setDateForView(calendar: Calendar) {
        val year = calendar.get(Calendar.YEAR)
        val month = calendar.get(Calendar.MONTH)
        // Calendar.MONTH is zero-based, so a MONTH of 0 becomes the label "1月".
        val textYear = "${year}年"
        val textMonth = (month + 1).toString() + "月"

        mainView!!.tvYear.text = textYear
        mainView!!.tvMonth.text = textMonth
        if (!isVisibleToUser) return
        checkWechat(true)
    }

    private fun getAdapterDate(date: java.util.Date) {
        val formatDate = DateUtils.formatDate(date, "yyyy-MM-dd")
        getList(formatDate)
        mainView!!.tvDate.text = DateUtils.formatDate(date, "yyyy年MM月dd日 E")
    }

    /**
     * One pass over res both collects marked dates and picks the day whose date string equals the
     * "yyyy-MM-dd" text exactly; if no day matches, setAdapter is not called and the list shown
     * before stays as it was.
     */
    private fun getList(date: String) {
        dates.clear()
        for (i in res) {
            if (i.details.isNotEmpty()) {
                dates.add(i.date)
            }
            if (i.date == date) {
                val list = i.details
                setAdapter(list)
            }
        }
        mainView!!.calendar.setDateList(dates)
    }

    /**
     * A non-empty list sets the step bar to one node per lesson with none progressed; an empty
     * list only hides the RecyclerView.
     */
    private fun setAdapter(data: ArrayList<ResTables.Table>) {
        if (data.isNotEmpty()) {
            mainView!!.rvList.visibility = View.VISIBLE
            mainView!!.skTable.setNodeNum(data.size)
            mainView!!.skTable.setProgressNodeNum(0)
        } else
            mainView!!.rvList.visibility = View.GONE
        val adapter = OfflineTableAdapter(data, mContext)
        mainView!!.rvList.adapter = adapter
        adapter.setOnItemClickListener(object : OfflineTableAdapter.TableClickListener {
            override fun onItemClicked(pos: Int, data: ResTables.Table) {
                // Only lessons with a courseOnline open the detail screen, which receives it as
                // JSON under "obj".
                if (data.courseOnline != null) {
                    val bundle = Bundle()
                    bundle.putString("obj", GsonUtil.toJson(data.courseOnline))
                    startActivity(LessonDetailActivity().javaClass, bundle)
                }
            }
        })
    }

    private fun getOffLineTable(calendar: Calendar) {
        if (isVisibleToUser) showLoading(TAG)
        // Month and day are not zero-padded except the first day; a calendar in February of a leap
        // year gives "<year>-2-01" to "<year>-2-29", since getActualMaximum returns the month's
        // real length.
        val start = "${calendar.get(Calendar.YEAR)}-${calendar.get(Calendar.MONTH) + 1}-01"
        val end = "${calendar.get(Calendar.YEAR)}-${calendar.get(Calendar.MONTH) + 1}-${calendar.getActualMaximum(Calendar.DAY_OF_MONTH)}"
        val param = ArrayList<Param>()
        param.add(Param("startDay", start))
        param.add(Param("endDay", end))
        OkHttpUtil.getInstance().requestAsyncGet(Api().GET_OFFLINE_TABLE, TAG, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                // After the new month is stored, the calendar's own current date is refiltered so
                // the list and marks match the new data.
                res = GsonUtil.parseList(resp?.data, ResTables().javaClass)
                getAdapterDate(calendar.time)
                dismissLoading()
                stopRefreshLoadMore()
            }

            override fun OnFailed(e: String?, code: Int) {
                ToastUtils.showToast(e)
                dismissLoading()
                stopRefreshLoadMore()
            }
        }, getToken(), param)
    }

    /**
     * Same range and handling as getOffLineTable, but against the teacher endpoint.
     */
    private fun getOffLineTableForTeacher(calendar: Calendar) {
        if (isVisibleToUser) showLoading(TAG)
        val start = "${calendar.get(Calendar.YEAR)}-${calendar.get(Calendar.MONTH) + 1}-01"
        val end = "${calendar.get(Calendar.YEAR)}-${calendar.get(Calendar.MONTH) + 1}-${calendar.getActualMaximum(Calendar.DAY_OF_MONTH)}"
        val param = ArrayList<Param>()
        param.add(Param("startDay", start))
        param.add(Param("endDay", end))
        OkHttpUtil.getInstance().requestAsyncGet(Api().GET_OFFLINE_TABLE_TEACHER, TAG, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                res = GsonUtil.parseList(resp?.data, ResTables().javaClass)
                getAdapterDate(calendar.time)
                dismissLoading()
                stopRefreshLoadMore()
            }

            override fun OnFailed(e: String?, code: Int) {
                ToastUtils.showToast(e)
                dismissLoading()
                stopRefreshLoadMore()
            }
        }, getToken(), param)
    }

    /**
     * Both finish calls are made so the indicator stops whichever mode started it.
     */
    private fun stopRefreshLoadMore() {
        mainView!!.refresh?.finishLoadMore()
        mainView!!.refresh?.finishRefresh()
    }

    private fun showPicker() {
        // Date.year counts years since 1900, so the picker runs from 2017 to the current calendar
        // year.
        PickerFactory.buildYearRangePicker(mContext, 2017, Date().year + 1900,
                object : OnTimeSelectListener {
                    override fun onTimeSelect(date: Date, v: View) {
                        mainView!!.calendar.setDate(date)
                        val c = mainView!!.calendar.calendar
                        setDateForView(c)
                    }
                }).show()
    }

    /**
     * Becoming visible starts a binding check that loads the month; becoming hidden just blocks
     * later loads.
     */
    fun setUserVisible(isVisibleToUser: Boolean) {
        this.isVisibleToUser = isVisibleToUser
        if (isVisibleToUser) {
            checkWechat(true)
        }
    }

    /**
     * if doGet is true then load data
     */
    private fun checkWechat(doGet: Boolean) {
        // Returns early when setUserVisible runs before onCreateView has built the view.
        if (mainView == null) return
        OkHttpUtil.getInstance().requestAsyncGet(Api().CHECK_WECHAT, TAG, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                // The data string counts as bound only if it reads "true", ignoring case; any
                // other value shows the QR overlay.
                if (!resp?.data!!.toBoolean()) {
                    showQrCode(View.VISIBLE)
                } else if (doGet) {
                    // Users whose type is typeOne, with isDouble equal to typeOne or 0, get the
                    // teacher schedule; everyone else gets the regular one.
                    if (user?.type == AppConfig.typeOne && (user?.isDouble == AppConfig.typeOne || user?.isDouble == 0))
                        getOffLineTableForTeacher(mainView!!.calendar.calendar)
                    else
                        getOffLineTable(mainView!!.calendar.calendar)
                }
            }

            override fun OnFailed(e: String?, code: Int) {
                /* 1000错误码是获取课表时关注公众号的判断 */
                if (code == 1000) showQrCode(View.VISIBLE)
                else ToastUtils.showToast(e)
                // Runs for both the 1000 code and other failures, so a pull-to-refresh always ends
                // here.
                stopRefreshLoadMore()
            }
        }, getToken())
    }

    //显示二维码
    private fun showQrCode(v: Int) {
        // Click listeners are reassigned on each call: the button passes the user's phone to
        // openGuideAttention, and tapping the overlay itself hides it.
        mainView!!.lyQrCode.visibility = v
        mainView!!.lyQrCode.setBackgroundResource(R.drawable.transparent)
        mainView!!.btnSave.setOnClickListener { DeviceUtils.openGuideAttention(user!!.phone) }
        mainView!!.lyQrCode.setOnClickListener { mainView!!.lyQrCode.visibility = View.GONE }
    }
}
