/*
 * Shows one paged list of attendance records fetched from Api().GET_REPEAL_ATTENDANCES and
 * filtered by a state and by the start and end times set through setTime. A fetch runs at once if
 * the fragment is visible; otherwise needRefresh defers it until setUserVisibleHint reports the
 * fragment visible. getList sends the filter with page0 and pageSize: on success page 1 replaces
 * record0 and later pages append to it, then setAdapter updates the RecyclerView and its
 * empty-state text. Tapping a record opens AttendanceDetailActivity, and an OK result from that
 * activity is passed on as AppConfig.actionJumpToRepeal.
 */
package com.norroza.online.edu.view.fragment.attendance

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.norroza.online.edu.R
import com.norroza.online.edu.api.Api
import com.norroza.online.edu.api.bean.response.AttendanceRecord
import com.norroza.online.edu.common.adapter.attendance.ApplyAttendanceAdapter
import com.norroza.online.edu.http.BaseResp
import com.norroza.online.edu.http.NetCallBack
import com.norroza.online.edu.http.OkHttpUtil
import com.norroza.online.edu.http.Param
import com.norroza.online.edu.utils.GsonUtil
import com.norroza.online.edu.view.UIFragment
import com.norroza.online.edu.view.activity.attendance.AttendanceDetailActivity
import com.scwang.smart.refresh.layout.SmartRefreshLayout

import unnamed.AppConfig
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import unnamed.DeviceUtils
import unnamed.ToastUtils

class StuAttendanceCancelRecordFragment : UIFragment() {
    private val TAG = javaClass.name
    private var mainView: View? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        mainView = inflater.inflate(R.layout.fragment_normal_recycler, container, false)
        init()
        return mainView
    }

    private val pageSize = 10
    private var page0 = 1
    private val record0 = ArrayList<AttendanceRecord>()

    private fun init() {
        mainView!!.findViewById<RecyclerView>(R.id.rvWrongBook).layoutManager = LinearLayoutManager(mContext)
        // Pull to refresh restarts at page 1; load more advances page0 before the request, and a
        // failure steps it back.
        mainView!!.findViewById<SmartRefreshLayout>(R.id.refresh).setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                page0++
                getList()
            }

            override fun onRefresh(refreshLayout: RefreshLayout) {
                page0 = 1
                getList()
            }

        })
        // Load more is switched off, so the layout only reaches this listener through pull to
        // refresh.
        mainView!!.findViewById<SmartRefreshLayout>(R.id.refresh).setEnableLoadMore(false)
    }

    private fun stopRefreshLoadMore() {
        // Both network callbacks call this, so the refresh or load indicator stops whether the
        // request succeeds or fails.
        mainView!!.findViewById<SmartRefreshLayout>(R.id.refresh)?.finishRefresh()
        mainView!!.findViewById<SmartRefreshLayout>(R.id.refresh)?.finishLoadMore()
    }

    private fun getList() {
        val list = ArrayList<Param>()
        list.add(Param("state", type))
        list.add(Param("startTime", start))
        list.add(Param("endTime", end))
        list.add(Param("pageSize", pageSize))
        list.add(Param("pageNum", page0))
        OkHttpUtil.getInstance().requestAsyncGet(Api().GET_REPEAL_ATTENDANCES, TAG, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                val resList = GsonUtil.parseResList(resp?.getData(), AttendanceRecord().javaClass)
                // Page 1 replaces the old rows; a null response or null list adds nothing, so the
                // empty text stays shown when record0 is empty.
                if (page0 == 1)
                    record0.clear()
                resList?.list?.let { record0.addAll(it) }
                setAdapter()
                stopRefreshLoadMore()
            }

            override fun OnFailed(e: String?, code: Int) {
                ToastUtils.showFormattedToast(e)
                // Example: load more moves page0 from 2 to 3; if that request fails, page0 returns
                // to 2, so the next load more asks for page 3 again. Page 1 is never decremented.
                if (page0 > 1) page0--
                stopRefreshLoadMore()
            }
        }, getToken(), list)
    }

    private var adapter = ApplyAttendanceAdapter(record0, mContext)
    private val REQDETAILS = 0x121
    private fun setAdapter() {
        // Page 1 builds a new adapter, and other pages tell the existing one to redraw from
        // record0; the click listener is attached again in both cases.
        if (page0 == 1)
            adapter = ApplyAttendanceAdapter(record0, mContext)
        else
            adapter.notifyDataSetChanged()
        adapter.setOnItemClickListener(object : ApplyAttendanceAdapter.OnItemClickListener {
            override fun onItemClicked(pos: Int, data: AttendanceRecord) {
                val bundle = Bundle()
                bundle.putLong("id", data.id)
                // A leaveType of 0 becomes detail type 6, and any other value becomes 7.
                bundle.putInt("type", if (data.leaveType == 0) 6 else 7)

                startActivityForResult(AttendanceDetailActivity().javaClass, bundle, REQDETAILS)
            }

        })
        // The empty-state text shows when the adapter holds no items after this load and hides
        // otherwise.
        if (adapter.itemCount < 1)
            mainView!!.findViewById<TextView>(R.id.tvNoData).visibility = View.VISIBLE
        else
            mainView!!.findViewById<TextView>(R.id.tvNoData).visibility = View.GONE
        mainView!!.findViewById<RecyclerView>(R.id.rvWrongBook).adapter = adapter
    }

    // sent as the "state" filter of the list request
    private var type = 2
    private var start = ""
    private var end = ""
    fun setTime(start: String, end: String, type: Int) {
        this.start = start
        this.end = end
        this.type = type
        // isVisibleToUser stays false until the first visible hint, so the setTime calls made
        // while the parent builds its pages only set needRefresh.
        if (isVisibleToUser)
            getList()
        else
            needRefresh = true
    }

    private var isVisibleToUser = false
    private var needRefresh = false
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        this.isVisibleToUser = isVisibleToUser
        // needRefresh is cleared before fetching, so a later visible hint does not fetch again
        // unless setTime sets it anew.
        if (isVisibleToUser && needRefresh) {
            needRefresh = false
            getList()
        }

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK && requestCode == REQDETAILS) {
            DeviceUtils.sendBroadcastAction(AppConfig.actionJumpToRepeal, mContext)
        }
    }
}
