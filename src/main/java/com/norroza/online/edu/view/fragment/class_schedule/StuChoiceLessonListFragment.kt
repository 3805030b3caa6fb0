/*
 * Shows a paged list of student sign records, filtered by a start date, an end date and a sign
 * type. The refresh layout's pull-to-refresh and load-more callbacks set `page` and call
 * `getList`, which sends an asynchronous GET. A successful response replaces or extends `records`,
 * turns load-more on or off, and then rebuilds or notifies the adapter. `setTime` stores the
 * filters and loads at once if the fragment is visible; otherwise `needRefresh` holds the load
 * until `setUserVisibleHint(true)`. Every network path dereferences `mainView!!`, so
 * `onCreateView` must have run before any load starts.
 */
package com.norroza.online.edu.view.fragment.class_schedule

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.norroza.online.edu.R
import com.norroza.online.edu.api.Api
import com.norroza.online.edu.api.bean.response.sign.ResStuSignRecordList
import com.norroza.online.edu.common.adapter.sign.StuSignRecordListAdapter
import com.norroza.online.edu.http.BaseResp
import com.norroza.online.edu.http.NetCallBack
import com.norroza.online.edu.http.OkHttpUtil
import com.norroza.online.edu.http.Param
import com.norroza.online.edu.utils.GsonUtil
import com.norroza.online.edu.view.UIFragment
import com.norroza.online.edu.view.activity.sign.StuSignResultActivity
import com.scwang.smart.refresh.layout.SmartRefreshLayout

import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import com.scwang.smart.refresh.layout.api.RefreshLayout
import unnamed.ToastUtils

class StuChoiceLessonListFragment : UIFragment() {
    private val TAG = StuChoiceLessonListFragment::class.java.name
    private var mainView: View? = null
    private var type = ""
    private var start = ""
    private var end = ""
    /**
     * Sent as pageSize. Whether more pages exist is decided by the server's hasNextPage, not by
     * this number.
     */
    private val pageSize = 10
    /**
     * One-based. Page 1 means "replace", any higher page means "append". After two load-mores the
     * value is 3; if that request fails, `OnFailed` sets it back to 2, so the next load-more asks
     * for 3 again.
     */
    private var page = 1
    /**
     * The adapter is built over this same list, which is changed in place, so
     * `notifyDataSetChanged` sees appended rows.
     */
    private val records = ArrayList<ResStuSignRecordList.ListBean>()
    private var adapter: StuSignRecordListAdapter = StuSignRecordListAdapter(records, mContext)

    private var isVisibleToUser = false
    /**
     * Set when filters change while the fragment is hidden, so the load waits until the fragment
     * is shown.
     */
    private var needRefresh = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        mainView = inflater.inflate(R.layout.fragment_normal_recycler, container, false)
        init()
        return mainView
    }

    private fun init() {
        mainView!!.findViewById<RecyclerView>(R.id.rvWrongBook).let {
            it.layoutManager = LinearLayoutManager(mContext)
        }
        mainView!!.findViewById<SmartRefreshLayout>(R.id.refresh).let {
            it.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
                override fun onLoadMore(refreshLayout: RefreshLayout) {
                    // The page is advanced before the request; `OnFailed` undoes it.
                    ++page
                    getList()
                }

                override fun onRefresh(refreshLayout: RefreshLayout) {
                    // Going back to page 1 makes the success path clear the old rows.
                    page = 1
                    getList()
                }
            })
        }
    }

    /**
     * One callback path serves both gestures, so both are finished and whichever animation is
     * running stops.
     */
    private fun stopRefreshLoadMore() {
        mainView!!.findViewById<SmartRefreshLayout>(R.id.refresh)?.finishRefresh()
        mainView!!.findViewById<SmartRefreshLayout>(R.id.refresh)?.finishLoadMore()
    }

    private fun getList() {
        val param = ArrayList<Param>()
        param.add(Param("pageNum", page))
        param.add(Param("pageSize", pageSize))
        param.add(Param("startDate", start))
        param.add(Param("endDate", end))
        param.add(Param("signType", type))
        OkHttpUtil.getInstance()
            .requestAsyncGet(Api().GET_SIGN_RECORD_LIST_STU, TAG, object : NetCallBack {
                override fun OnSuccess(resp: BaseResp?) {
                    // The response data is parsed as one object that holds the rows and the
                    // next-page flag.
                    val list = GsonUtil.fromJson(resp?.getData(), ResStuSignRecordList().javaClass) as ResStuSignRecordList
                    // Clearing before adding makes a refresh replace the list rather than
                    // duplicate it.
                    if (page == 1) records.clear()
                    records.addAll(list.list)
                    // Load-more is switched off once the server reports no next page, and switched
                    // back on by a later refresh that has more.
                    mainView!!.findViewById<SmartRefreshLayout>(R.id.refresh).setEnableLoadMore(list.isHasNextPage)
                    setAdapter()
                    stopRefreshLoadMore()
                }

                override fun OnFailed(e: String?, code: Int) {
                    ToastUtils.showFormattedToast(e)
                    // A failure on page 1 leaves `page` and the current rows unchanged.
                    if (page > 1) --page
                    stopRefreshLoadMore()
                }
            }, getToken(), param)
    }

    private fun setAdapter() {
        // Page 1 creates a new adapter, attaches it, sets the click listener and updates the
        // empty-state text. Later pages only notify, so the empty text keeps the state from the
        // last page-1 load.
        if (page == 1) {
            adapter = StuSignRecordListAdapter(records, mContext)
            mainView!!.findViewById<RecyclerView>(R.id.rvWrongBook).adapter = adapter
            adapter.setOnItemClickListener(object : StuSignRecordListAdapter.OnItemClickListener {
                override fun onItemClicked(pos: Int, data: ResStuSignRecordList.ListBean) {
                    val bundle = Bundle()
                    // The clicked row is passed as JSON under "record" to the result screen.
                    bundle.putString("record", GsonUtil.toJson(data))
                    startActivity(StuSignResultActivity().javaClass, bundle)
                }
            })
            if (adapter.itemCount < 1) {
                mainView!!.findViewById<TextView>(R.id.tvNoData).visibility = View.VISIBLE
            } else {
                mainView!!.findViewById<TextView>(R.id.tvNoData).visibility = View.GONE
            }
            return
        } else adapter.notifyDataSetChanged()
    }

    /**设置时间 type*/
    fun setTime(start: String, end: String, type: String) {
        // The filters are stored before loading, so the request uses them. For example, if the
        // dates change while another tab is showing, `needRefresh` becomes true and page 1 loads
        // when this tab is shown.
        this.start = start
        this.end = end
        this.type = type
        if (isVisibleToUser) {
            page = 1
            getList()
        } else {
            needRefresh = true
        }
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        this.isVisibleToUser = isVisibleToUser
        // The flag is cleared before loading, so each deferred change causes one load.
        if (isVisibleToUser && needRefresh) {
            needRefresh = false
            page = 1
            getList()
        }
    }
}
