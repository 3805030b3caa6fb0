/*
 * Shows a paged list of holidays fetched from the server for the current type. Pull-down refresh
 * and load-more both set pageNum and call getList. Its success callback clears or appends to the
 * shared record list, then setAdapter either builds a new adapter or notifies the existing one.
 * setType and setUserVisibleHint work together so that a type change made while the fragment is
 * hidden waits in needRefresh until it becomes visible.
 */
package com.norroza.online.edu.view.fragment.leave_school

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.norroza.online.edu.R
import com.norroza.online.edu.api.LeaveSchoolApi
import com.norroza.online.edu.api.bean.response.leave_school.Holiday
import com.norroza.online.edu.common.adapter.leave_school.HolidayListAdapter
import com.norroza.online.edu.http.BaseResp
import com.norroza.online.edu.http.NetCallBack
import com.norroza.online.edu.http.OkHttpUtil
import com.norroza.online.edu.http.Param
import com.norroza.online.edu.utils.GsonUtil
import com.norroza.online.edu.view.UIFragment
import com.norroza.online.edu.view.activity.leave_school.LeaveSchoolDetailsActivity
import com.scwang.smart.refresh.layout.SmartRefreshLayout

import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import com.scwang.smart.refresh.layout.api.RefreshLayout
import unnamed.ToastUtils

/**
 * 功能:
 * 假期列表(分页加载,点击查看详情)
 */

class LeaveSchoolListFragment : UIFragment() {
    /**
     * Kept so that init, setAdapter and stopRefreshLoadMore can look up child views. Those calls
     * use !!, so they must run only after onCreateView has inflated the layout.
     */
    private var mainView: View? = null
    private val TAG = javaClass.name
    /**
     * Sent as the "type" query parameter and passed on to the details screen; it changes only
     * through setType.
     */
    private var type = 1
    private val pageSize = 10
    /**
     * Page index starting at 1. When the response arrives, a value of 1 means it replaces record;
     * any higher value means it is appended.
     */
    private var pageNum = 1
    /**
     * Backing list shared with the adapter; it is changed in place so that notifyDataSetChanged
     * shows appended pages.
     */
    private val record = arrayListOf<Holiday>()
    private var adapter = HolidayListAdapter(record, mContext)

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        mainView = inflater.inflate(R.layout.fragment_normal_recycler, container, false)
        // Must come after inflation because init reads mainView.
        init()
        return mainView
    }

    private fun init() {
        mainView!!.findViewById<RecyclerView>(R.id.rvWrongBook).layoutManager = LinearLayoutManager(mContext)
        mainView!!.findViewById<SmartRefreshLayout>(R.id.refresh).setOnRefreshLoadMoreListener(
                (object : OnRefreshLoadMoreListener {
                    override fun onLoadMore(refreshLayout: RefreshLayout) {
                        // The page is advanced before the request, so getList asks for the next
                        // page, e.g. 1 becomes 2.
                        ++pageNum
                        getList()
                    }

                    override fun onRefresh(refreshLayout: RefreshLayout) {
                        pageNum = 1
                        getList()
                    }
                })
        )
    }

    private fun stopRefreshLoadMore() {
        mainView!!.findViewById<SmartRefreshLayout>(R.id.refresh)?.finishRefresh()
        mainView!!.findViewById<SmartRefreshLayout>(R.id.refresh)?.finishLoadMore()
    }

    /**
     * The callbacks read pageNum when the response arrives, so that value decides between clearing
     * and appending.
     */
    private fun getList() {
        val params = arrayListOf(
                Param("pageSize", pageSize),
                Param("pageNum", pageNum),
                Param("type", type)
        )
        OkHttpUtil.getInstance().requestAsyncGet(LeaveSchoolApi().GET_HOLIDAY_LIST, TAG,
                object : NetCallBack {
                    override fun OnSuccess(resp: BaseResp?) {
                        val lst = GsonUtil.parseList(resp?.data, Holiday::class.java)
                        if (pageNum == 1) record.clear()
                        record.addAll(lst)
                        setAdapter()
                        // Ends whichever indicator started the request; calling both covers
                        // refresh and load-more alike.
                        stopRefreshLoadMore()
                    }

                    override fun OnFailed(e: String?, code: Int) {
                        ToastUtils.showFormattedToast(e)
                        stopRefreshLoadMore()
                    }
                }, getToken(), params
        )
    }

    private fun setAdapter() {
        // Page 1 gets a fresh adapter bound to the RecyclerView; later pages only redraw the
        // existing one, which shares record.
        if (pageNum == 1) {
            adapter = HolidayListAdapter(record, mContext)
            mainView!!.findViewById<RecyclerView>(R.id.rvWrongBook).adapter = adapter
        } else {
            adapter.notifyDataSetChanged()
        }
        // The click listener is attached again on every call, so a newly created adapter also has
        // it.
        adapter.setOnItemClickListener { _, data ->
            val bd = Bundle()
            bd.putLong("id", data.id)
            bd.putInt("leaveId", data.schoolLevalId)
            bd.putInt("type", type)
            startActivity(LeaveSchoolDetailsActivity::class.java, bd)
        }
        // The empty-state label depends on the adapter's item count after this update.
        if (adapter.itemCount < 1) mainView!!.findViewById<TextView>(R.id.tvNoData).visibility = View.VISIBLE
        else mainView!!.findViewById<TextView>(R.id.tvNoData).visibility = View.GONE
    }

    /**
     * When visible, reloads from page 1 at once; when hidden, only marks needRefresh so the next
     * setUserVisibleHint(true) reloads.
     */
    fun setType(type: Int) {
        this.type = type
        if (isVisibleToUser) {
            pageNum = 1
            getList()
        } else needRefresh = true
    }

    private var needRefresh = false
    private var isVisibleToUser = false
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        this.isVisibleToUser = isVisibleToUser
        // A deferred reload runs once; clearing the flag stops later visibility changes from
        // reloading again.
        if (isVisibleToUser && needRefresh) {
            needRefresh = false
            pageNum = 1
            getList()
        }
    }
}
