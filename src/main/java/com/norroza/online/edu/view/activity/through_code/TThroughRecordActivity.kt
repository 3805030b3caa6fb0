/*
 * Shows a teacher a paged list of students' campus entry and exit records, filtered by school,
 * student name and one chosen day. onCreate calls getSchool, which loads the teacher's schools and
 * then calls getList for the first page. Every filter change (school picker, search text, date
 * picker) resets pageNum to 1 and calls getList again. getList reads the shared fields schoolPos,
 * studentName, start, end and pageNum, and puts the results into record. setAdapter then either
 * rebinds the list or refreshes it.
 */
package com.norroza.online.edu.view.activity.through_code

import android.os.Bundle
import android.view.View
import android.widget.PopupWindow

import androidx.recyclerview.widget.LinearLayoutManager

import com.gyf.immersionbar.ImmersionBar
import com.norroza.online.edu.R
import com.norroza.online.edu.api.ThroughCodeApi
import com.norroza.online.edu.api.bean.response.through_code.StuThroughRecord
import com.norroza.online.edu.api.bean.response.user_info.UserStaff
import com.norroza.online.edu.common.adapter.through_code.StuThroughRecordAdapter
import com.norroza.online.edu.http.BaseResp
import com.norroza.online.edu.http.NetCallBack
import com.norroza.online.edu.http.OkHttpUtil
import com.norroza.online.edu.http.Param
import com.norroza.online.edu.utils.GsonUtil
import com.norroza.online.edu.utils.PopWindowUtil
import com.norroza.online.edu.view.UIActivity

import java.util.Calendar
import java.util.Date

import kotlinx.android.synthetic.main.activity_t_through_record.*

import unnamed.DateUtils
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import unnamed.PickerFactory
import com.scwang.smart.refresh.layout.api.RefreshLayout
import unnamed.ToastUtils

/**
 * 教师 查看出入记录
 */
class TThroughRecordActivity : UIActivity() {

    /**
     * Index into schools, changed only by the school picker; starting at 0 means the first school
     * is queried by default.
     */
    private var schoolPos = 0
    private val mTAG = javaClass.name
    private val pageSize = 10
    /**
     * One-based page counter; the success callback treats 1 as a fresh query that replaces record
     * instead of appending to it.
     */
    private var pageNum = 1
    /**
     * Backing list shared with every adapter instance, so it is changed in place rather than
     * reassigned.
     */
    private val record = arrayListOf<StuThroughRecord>()

    private var studentName = ""
    /**
     * Both stay empty until a date is picked and are sent as they are; once set, they hold
     * millisecond values as strings.
     */
    private var start = ""
    private var end = ""

    private var adapter = StuThroughRecordAdapter(record)

    //最小年份
    private val MIN = 2019

    /**
     * Filled once by getSchool; while it is empty, getList returns without making a request.
     */
    private val schools = arrayListOf<UserStaff>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_t_through_record)
        cvTitle.setTitleWithBack(getString(R.string.学生校园出入记录), this)

        ImmersionBar.with(this)
            .statusBarColor(R.color.green_txt)
            .statusBarDarkFont(false)
            .init()

        // The first getList call comes from getSchool's success callback, because a school id is
        // needed first.
        getSchool()

        rvList.layoutManager = LinearLayoutManager(this)

        tvSelect.setOnClickListener {
            showPiker()
        }
        // Each text change starts a new page-1 query using the current text as studentName.
        edtSearch.afterTextChanged {
            studentName = it
            pageNum = 1
            getList()
        }
        cvTitle.rightTxtView.text = getString(R.string.filter)
        cvTitle.rightTxtView.setOnClickListener {
            showTimePicker()
        }

        refresh.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                // The page is advanced before the request; OnFailed steps it back.
                pageNum++;getList()
            }

            override fun onRefresh(refreshLayout: RefreshLayout) {
                // Clearing and notifying here empties the list on screen at once; the page-1
                // success callback clears record again before filling it.
                pageNum = 1;record.clear();adapter.notifyDataSetChanged();getList()
            }

        })
    }

    /**
     * Ends both indicators whichever one started the request, so either gesture stops spinning.
     */
    private fun stopRefreshLoadMore() {
        refresh?.finishRefresh()
        refresh?.finishLoadMore()
    }

    private fun getList() {
        // no school selected yet, nothing to query
        if (schools.isEmpty()) {
            stopRefreshLoadMore()
            return
        }

        val params = mutableListOf<Param>()
        params.add(Param("pageNum", pageNum))
        params.add(Param("pageSize", pageSize))
        params.add(Param("universityId", schools[schoolPos].universityId))
        params.add(Param("studentName", studentName))
        params.add(Param("startTime", start))
        params.add(Param("endTime", end))

        OkHttpUtil.getInstance().requestAsyncGet(
            ThroughCodeApi.GET_T_THROUGH_RECORD, mTAG, object : NetCallBack {
                override fun OnSuccess(resp: BaseResp?) {
                    // The parsed page supplies the items in list and whether more pages exist in
                    // isHasNextPage.
                    val page = GsonUtil.parseResList(resp?.data, StuThroughRecord::class.java)
                    // Page 1 replaces the contents, later pages append: 10 records plus a page 2
                    // of 10 gives 20.
                    if (pageNum == 1) this@TThroughRecordActivity.record.clear()
                    this@TThroughRecordActivity.record.addAll(page.list)

                    // Load-more is turned off once the server reports no further page.
                    refresh.setEnableLoadMore(page.isHasNextPage)
                    setAdapter()
                    stopRefreshLoadMore()
                    dismissLoading()
                }

                override fun OnFailed(errMsg: String?, errorCode: Int) {
                    ToastUtils.showFormattedToast(errMsg)
                    // Stepping back lets a retry ask for the same page: if the request for page 3
                    // fails, pageNum returns to 2 and the next load-more asks for 3 again.
                    if (pageNum > 1) pageNum--
                    stopRefreshLoadMore()
                    dismissLoading()
                }
            }, getToken(), params
        )
    }

    /**
     * On page 1 a new adapter is bound to the same record list; later pages only notify. The click
     * listener is set again on each call.
     */
    private fun setAdapter() {
        if (pageNum == 1) {
            adapter = StuThroughRecordAdapter(this@TThroughRecordActivity.record)
            rvList?.adapter = adapter
        } else {
            adapter.notifyDataSetChanged()
        }
        adapter.setStudentVisible(View.VISIBLE)
        adapter.setOnItemClickListener(object : StuThroughRecordAdapter.OnItemClickListener {
            override fun onItemClicked(pos: Int) {
                val bundle = Bundle()
                // The tapped record is passed to the details screen as JSON under the key "obj".
                bundle.putString("obj", GsonUtil.toJson(record[pos]))
                startActivity(ThroughCodeDetailsActivity::class.java, bundle)
            }
        })


        // The empty-state label is driven by the adapter's item count after each load.
        if (adapter.itemCount < 1) {
            tvNoData?.visibility = View.VISIBLE
        } else {
            tvNoData?.visibility = View.GONE
        }
    }

    private fun showPiker() {
        // Names are added in the same order as schools, so the popup's pos maps straight to a
        // schools index.
        val names = arrayListOf<String>()
        if (names.isEmpty()) {
            for (staff in schools) names.add(staff.universityName)
        }
        val window = PopWindowUtil.getWhiteSimpleListPop2(this, object : PopWindowUtil.InputResultListener {
            override fun onResult(pos: Int, content: String, window: PopupWindow) {
                schoolPos = pos
                this@TThroughRecordActivity.tvSelect.text = schools[schoolPos].universityName
                pageNum = 1
                getList()
            }
        }, names)
        window.setBackgroundDrawable(resources.getDrawable(R.drawable.transparent))
        window.showAsDropDown(tvSelect)
    }

    private fun showTimePicker() {
        //date
        val calendar = Calendar.getInstance()
        // This calls set(2018, 12, 31); months are zero-based, so month 12 rolls over to January
        // 2019, making 31 January 2019 the earliest date the picker allows.
        calendar[MIN - 1, 12] = 31
        // The current time is the latest date the picker allows.
        val calendar2 = Calendar.getInstance()
        val dateTime = PickerFactory.buildDateTimePicker(
            this, calendar, calendar2,
            object : OnTimeSelectListener {
                override fun onTimeSelect(date: Date, view: View) {
                    // end is start plus DateUtils.dayMillis() minus 1, so the two values bound one
                    // day-long span inclusively.
                    start = DateUtils.normalizeDate(date, "yyyy-MM-dd").toString()
                    end =
                        (DateUtils.normalizeDate(date, "yyyy-MM-dd") + DateUtils.dayMillis() - 1).toString()
                    pageNum = 1
                    getList()
                }
            }
        )
        dateTime.setTitleText(getString(R.string.请选择时间))
        dateTime.show()
    }

    /**
     * user_2 must be non-null here, or the !! throws before any request is made.
     */
    private fun getSchool() {
        showLoading(mTAG)
        OkHttpUtil.getInstance().requestAsyncGet(String.format(
            ThroughCodeApi.GET_STAFF, user_2!!.id
        ), mTAG, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                this@TThroughRecordActivity.dismissLoading()
                // The type filter runs before distinctBy, so a university is kept once if any
                // of its entries is type 10.
                this@TThroughRecordActivity.schools.addAll(
                    GsonUtil.parseList(resp?.data, UserStaff::class.java)
                        .filter { it.type == 10 }
                        .distinctBy { it.universityId })

                // A single school hides the selector because schoolPos 0 is the only choice.
                if (!this@TThroughRecordActivity.schools.isEmpty()) {
                    this@TThroughRecordActivity.tvSelect.visibility =
                        if (this@TThroughRecordActivity.schools.size == 1) View.GONE else View.VISIBLE
                    this@TThroughRecordActivity.tvSelect.text =
                        this@TThroughRecordActivity.schools[this@TThroughRecordActivity.schoolPos].universityName

                    this@TThroughRecordActivity.getList()
                } else {
                    // With no schools, getList is never called and the list stays empty.
                    this@TThroughRecordActivity.showToast(this@TThroughRecordActivity.getString(R.string.暂无学校信息))
                }
            }

            // schools stays empty after a failure, so later getList calls stop at the guard.
            override fun OnFailed(errMsg: String?, errorCode: Int) {
                ToastUtils.showFormattedToast(errMsg)
                this@TThroughRecordActivity.dismissLoading()
            }
        }, getToken())
    }
}
