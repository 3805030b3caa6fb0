/*
 * Shows a paged list of holiday records for type 3, fetched 50 at a time with an authenticated
 * GET. Opening the screen, each onStart, pull-to-refresh and load-more all go through
 * getHolidayList. That call sends the current pageNum, and its callback either replaces or extends
 * the shared data list before setAdapter redraws it. pageNum is shared between the listeners and
 * the callbacks, so a failed load-more steps it back. Tapping a row opens the detail screen with
 * the record's id and leave id.
 */
package com.norroza.online.edu.view.activity.leave_school

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.norroza.online.edu.R
import com.norroza.online.edu.api.LeaveSchoolApi
import com.norroza.online.edu.api.bean.response.leave_school.Holiday
import com.norroza.online.edu.common.adapter.leave_school.HolidayListAdapter
import com.norroza.online.edu.http.BaseResp
import com.norroza.online.edu.http.NetCallBack
import com.norroza.online.edu.http.OkHttpUtil
import com.norroza.online.edu.http.Param
import com.norroza.online.edu.utils.GsonUtil
import com.norroza.online.edu.view.UIActivity
import kotlinx.android.synthetic.main.activity_holiday.*
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import com.scwang.smart.refresh.layout.api.RefreshLayout
import unnamed.ToastUtils

/**
 *  假期列表
 */
class HolidayActivity : UIActivity() {

    private val TAG = javaClass.name
    private val pageSize = 50
    private var pageNum = 1
    private var type = 3
    private var data = ArrayList<Holiday>()
    /**
     * Wraps the same data list that the callbacks fill, and setAdapter swaps in a new instance
     * over that list on page 1.
     */
    private var adp = HolidayListAdapter(data, this)


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_holiday)
        init()
    }

    private fun init() {
        cvTitle.setTitleWithBack(resources.getString(R.string.leaveSchool), this)
        cvTitle.rightTxtView.text = resources.getString(R.string.writeLeaveRecord)
        cvTitle.rightTxtView.setOnClickListener { startActivitys(WriteLeaveRecordActivity().javaClass) }
        refresh.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                pageNum = 1
                getHolidayList()
            }

            override fun onLoadMore(refreshLayout: RefreshLayout) {
                // The page is advanced before the request, and OnFailed undoes this if the load
                // fails.
                pageNum += 1
                getHolidayList()
            }

        })
        rvList.layoutManager = LinearLayoutManager(this)
        getHolidayList()
    }

    private fun stopRefreshAndLoad() {
        refresh?.finishRefresh()
        refresh?.finishLoadMore()
    }

    private fun setAdapter() {
        // Page 1 attaches a fresh adapter, while later pages only notify the existing one.
        if (pageNum == 1) {
            adp = HolidayListAdapter(data, this)
            rvList.adapter = adp
        } else
            adp.notifyDataSetChanged()
        // The listener is set again on each call because page 1 may have just created a new
        // adapter instance.
        adp.setOnItemClickListener(object :HolidayListAdapter.OnItemClickListener{
            override fun onItemClicked(pos: Int, data: Holiday) {
                val bundle = Bundle()
                bundle.putLong("id", data.id)
                bundle.putInt("leaveId", data.schoolLevalId)
                bundle.putInt("type",3)
                startActivity(WriteLeaveSchoolDetailsActivity().javaClass,bundle)
            }

        })
        adp.setVisible(0)
        if (adp.itemCount < 1)
            tvNoData.visibility = View.VISIBLE
        else
            tvNoData.visibility = View.GONE
    }

    private fun getHolidayList() {
        val list = ArrayList<Param>()
        list.add(Param("pageSize", pageSize))
        list.add(Param("pageNum", pageNum))
        list.add(Param("type", type))
        OkHttpUtil.getInstance().requestAsyncGet(LeaveSchoolApi().GET_HOLIDAY_LIST, TAG, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                val list = GsonUtil.parseList(resp?.data, Holiday().javaClass)
                // Clearing only on page 1 makes a refresh replace the list; for example, page 2
                // appends its rows after the first 50.
                if (pageNum == 1)
                    data.clear()
                data.addAll(list)
                setAdapter()
                // Both indicators are stopped because either a refresh or a load-more may have
                // started this request.
                stopRefreshAndLoad()
            }

            override fun OnFailed(e: String?, code: Int) {
                ToastUtils.showFormattedToast(e)
                // For example, a failed load-more from 1 to 2 restores 1, so the next load-more
                // asks for page 2 again; a failed page 1 stays at 1.
                if (pageNum > 1) pageNum -= 1
                stopRefreshAndLoad()
            }
        }, getToken(), list)
    }

    override fun onStart() {
        super.onStart()
        // Page 1 is reloaded each time the screen becomes visible, including right after the load
        // that onCreate starts.
        pageNum = 1
        getHolidayList()
    }
}
