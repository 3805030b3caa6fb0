/*
 * Shows a paged list of one student's attendance records from the server, with pull-to-refresh and
 * load-more. Filter values (dates, class, user, type) arrive through setTime, and getList sends
 * them as query parameters. Each response fills record0, the list the adapter is built over.
 * Tapping a row fetches that record's details and opens a detail screen. If setTime arrives while
 * the fragment is hidden, the fetch waits until setUserVisibleHint reports it visible.
 */
package com.norroza.online.edu.view.fragment.study_analyze

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.norroza.online.edu.R
import com.norroza.online.edu.api.Api
import com.norroza.online.edu.api.bean.response.AttendanceDetails
import com.norroza.online.edu.api.bean.response.ResStuNum
import com.norroza.online.edu.api.bean.response.study_analyze.ResStuAttInfo
import com.norroza.online.edu.common.adapter.study_analyze.StuAttedListAdapter
import com.norroza.online.edu.http.BaseResp
import com.norroza.online.edu.http.NetCallBack
import com.norroza.online.edu.http.OkHttpUtil
import com.norroza.online.edu.http.Param
import com.norroza.online.edu.utils.GsonUtil
import com.norroza.online.edu.view.UIFragment
import com.norroza.online.edu.view.activity.attendance.AttendanceDetailActivity
import com.norroza.online.edu.view.activity.attendance.TAttendanceDetailActivity
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import unnamed.DateUtils
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import com.scwang.smart.refresh.layout.api.RefreshLayout
import unnamed.ToastUtils

class StuAttedListFragment : UIFragment() {
    private val TAG = javaClass.name
    private var oneDay = 23 * 60 * 60 * 1000L + 59 * 60 * 1000 + 59 * 1000 + 999
    private var pageSize = 10
    private var pageNum = 1
    private var start = ""
    private var end = ""
    private var startL: Long = 0
    private var endL: Long = 0
    private var userId = -1
    private var classId = -1
    private var mainView: View? = null
    private var attType = ""
    /**
     * Backing list shared with every adapter instance: it is cleared when page 1 arrives and
     * appended to for later pages, so the adapter always reads this same object.
     */
    private val record0 = ArrayList<ResStuAttInfo.ResultBean>()
    private var adapter = StuAttedListAdapter(record0)
    private var stuNum: ResStuNum? = null
    /**
     * Set by setTime when the fragment is hidden, so the new filter is fetched once it becomes
     * visible.
     */
    private var needRefresh = false
    private var isVisibleToUser = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        mainView = inflater.inflate(R.layout.fragment_normal_recycler, container, false)
        // Without arguments init never runs, so the list layout, the refresh listeners and the
        // first fetch are all skipped.
        arguments?.let {
            userId = it.getInt("userId", -1)
            stuNum = GsonUtil.fromJson(it.getString("obj", ""), ResStuNum().javaClass) as ResStuNum
            init()
        }
        return mainView
    }

    private fun init() {
        mainView!!.findViewById<RecyclerView>(R.id.rvWrongBook).layoutManager = LinearLayoutManager(mContext)
        //刷新&加载监听
        mainView!!.findViewById<SmartRefreshLayout>(R.id.refresh).setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                // The page number advances before the request, and OnSuccess reads it to decide
                // between clearing and appending.
                pageNum++
                getList()
            }

            override fun onRefresh(refreshLayout: RefreshLayout) {
                pageNum = 1
                getList()
            }
        })
        // The first fetch uses whatever filter is set by now: classId stays -1 and the dates stay
        // empty unless setTime ran earlier.
        getList()
    }

    private fun stopRefreshLoadMore() {
        mainView!!.findViewById<SmartRefreshLayout>(R.id.refresh)?.finishRefresh()
        mainView!!.findViewById<SmartRefreshLayout>(R.id.refresh)?.finishLoadMore()
    }

    private fun setFilterTime() {
        if (start.isNullOrEmpty()) return
        startL = DateUtils.parseDate(start, "yyyy-MM-dd")
        endL = (if (end.isNullOrEmpty()) startL
        else DateUtils.parseDate(end, "yyyy-MM-dd")) + oneDay
        start = if (startL > 0) "$startL" else ""
        end = if (endL > 0) "$endL" else ""
    }

    private fun getList() {
        val params = ArrayList<Param>()
        params.add(Param("classId", classId))
        params.add(Param("termStartTime", start))
        params.add(Param("termEndTime", end))
        params.add(Param("userId", userId))
        params.add(Param("pageNum", pageNum))
        params.add(Param("pageSize", pageSize))
        params.add(Param("type", attType))
        OkHttpUtil.getInstance().requestAsyncGet(Api().GET_CLASS_ATT_USER, TAG,
                object : NetCallBack {
                    override fun OnSuccess(resp: BaseResp?) {
                        val info = GsonUtil.fromJson(resp?.data, ResStuAttInfo().javaClass) as ResStuAttInfo
                        // Page 1 replaces the old rows, and any later page appends to them.
                        if (pageNum == 1) record0.clear()
                        record0.addAll(info.result)

                        // Load-more stays enabled only while pages remain: with totalPage 3,
                        // loading page 3 gives 3 < 3, which is false, so it turns off.
                        mainView!!.findViewById<SmartRefreshLayout>(R.id.refresh).setEnableLoadMore(pageNum < info.totalPage)
                        setAdapter()
                        stopRefreshLoadMore();dismissLoading()
                    }

                    override fun OnFailed(e: String?, code: Int) {
                        ToastUtils.showFormattedToast(e);stopRefreshLoadMore();dismissLoading()
                    }
                },
                getToken(), params
        )
    }

    private fun setAdapter() {
        // Page 1 builds a new adapter over the same record0 list, and later pages only notify the
        // existing one. The click listener and the RecyclerView binding are set again on every
        // call.
        if (pageNum == 1) adapter = StuAttedListAdapter(record0)
        else adapter.notifyDataSetChanged()
        adapter.setOnItemClickListener(object : StuAttedListAdapter.StuAttedItemClickListener {
            override fun onItemClicked(pos: Int, data: ResStuAttInfo.ResultBean) {
                getObj(data.id)
            }
        })
        // Shows the no-data label when the list is empty and hides it otherwise.
        if (adapter.itemCount < 1) mainView!!.findViewById<TextView>(R.id.tvNoData).visibility = View.VISIBLE
        else mainView!!.findViewById<TextView>(R.id.tvNoData).visibility = View.GONE
        mainView!!.findViewById<RecyclerView>(R.id.rvWrongBook).adapter = adapter
    }

    private fun getObj(id: Int) {
        // Only this detail request shows the loading dialog. getList dismisses it but never shows
        // it.
        showLoading(TAG)
        OkHttpUtil.getInstance().requestAsyncGet(Api().GET_ATTENDANCE_OBJ + id, TAG, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                val res = GsonUtil.fromJson(resp?.data, AttendanceDetails().javaClass) as AttendanceDetails
                toAc(res)
                dismissLoading()
            }

            override fun OnFailed(e: String?, code: Int) {
                ToastUtils.showFormattedToast(e);dismissLoading()
            }
        }, getToken())
    }

    private fun toAc(attendanceDetails: AttendanceDetails?) {
        attendanceDetails?.apply {
            val bn = Bundle()
            // Checks cancellation first (type 5), then continuation (type 4), then leave (type 3).
            // The early returns mean only the first non-null record opens a screen. The id passed
            // on is that record's id, not the clicked row's id.
            if (null != leaveCancelDTO) {
                bn.putInt("type", 5);bn.putLong("id", leaveCancelDTO.id)
                // A user with type 2 or isDouble 2 goes to AttendanceDetailActivity, and every
                // other user goes to TAttendanceDetailActivity.
                val ac = if (user?.type == 2 || user?.isDouble == 2) AttendanceDetailActivity().javaClass
                else TAttendanceDetailActivity().javaClass
                startActivity(ac, bn);return
            }
            if (null != leaveContinueDTO) {
                bn.putInt("type", 4);bn.putLong("id", leaveContinueDTO.id)
                val ac = if (user?.type == 2 || user?.isDouble == 2) AttendanceDetailActivity().javaClass
                else TAttendanceDetailActivity().javaClass
                startActivity(ac, bn);return
            }
            if (null != leaveDTO) {
                bn.putInt("type", 3);bn.putLong("id", leaveDTO.id)
                val ac = if (user?.type == 2 || user?.isDouble == 2) AttendanceDetailActivity().javaClass
                else TAttendanceDetailActivity().javaClass
                startActivity(ac, bn)
            }
        }
    }

    /**
     * Stores the new filter and restarts at page 1, so the next response replaces the list instead
     * of appending to it.
     */
    fun setTime(start: String, end: String, classId: Int, userId: Int, type: String) {
        this.start = start
        this.end = end
        this.classId = classId
        this.userId = userId
        this.attType = type
        pageNum = 1
        if (isVisibleToUser) getList() else needRefresh = true
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        this.isVisibleToUser = isVisibleToUser
        // needRefresh is cleared before the fetch, so later visibility changes do not reload
        // unless setTime runs again.
        if (isVisibleToUser && needRefresh) {
            needRefresh = false
            getList()
        }
    }
    
}
