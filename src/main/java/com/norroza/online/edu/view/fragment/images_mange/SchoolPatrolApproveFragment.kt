/*
 * Shows a paged list of patrol approval records: it posts the shared `req` object as JSON, fills
 * `record` from the reply and binds it to a RecyclerView with pull-to-refresh and load-more.
 * Search text, the filter screen's result and a return from the approval screen all change fields
 * on `req` and reload from page 1, while load-more only advances `pageNum`. Because `req.pageNum`
 * is the only paging state, `getList` and `setAdapter` both read it to decide between replacing
 * the list and appending to it.
 */
package com.norroza.online.edu.view.fragment.images_mange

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
import com.norroza.online.edu.api.ImagePatrolApi
import com.norroza.online.edu.api.bean.request.patrol.ReqApprovePatrol
import com.norroza.online.edu.api.bean.response.patrol_manage.PatrolApprove
import com.norroza.online.edu.common.adapter.patrol_mange.PatrolApproveRecordAdapter
import com.norroza.online.edu.http.BaseResp
import com.norroza.online.edu.http.NetCallBack
import com.norroza.online.edu.http.OkHttpUtil
import com.norroza.online.edu.utils.GsonUtil
import com.norroza.online.edu.view.UIFragment
import com.norroza.online.edu.view.activity.patrol_manage.SchoolPatrolActivity
import com.norroza.online.edu.view.activity.patrol_manage.SchoolPatrolApproveActivity
import com.norroza.online.edu.view.activity.patrol_manage.SchoolPatrolFilterActivity
import com.norroza.online.edu.widget.ClearEditText
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import com.scwang.smart.refresh.layout.api.RefreshLayout
import unnamed.ToastUtils

class SchoolPatrolApproveFragment : UIFragment() {

    /**
     * Copied from the `type` argument into `req.type` before the first load.
     */
    private var type = 0
    private val mTAG = javaClass.name
    private val record = arrayListOf<PatrolApprove>()
    private val req = ReqApprovePatrol()
    private var adapter = PatrolApproveRecordAdapter(record, mContext)
    private var respone: SchoolPatrolActivity.FilterResultListener? = null
    /**
     * Stays -1 until the first successful response sets it to the server's total.
     */
    var filterTotal = -1
    /**
     * Request codes that `onActivityResult` uses to tell a filter result apart from any other
     * returning screen.
     */
    private val REFRESH_REQ = 0x123
    private val FILTER_REQ = 0x124

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_patrol_list, container, false)
    }

    /**
     * Sets up the views and listeners only; the first request is made in `onLazyInit`.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        arguments?.let {
            type = it.getInt("type")
        }
        init()
    }

    /**
     * Builds the initial query from the arguments, with `qualified` fixed at 1, and loads the
     * first page; without arguments nothing is requested.
     */
    override fun onLazyInit() {
        super.onLazyInit()
        arguments?.let {
            type = it.getInt("type")
            req.universityId = it.getInt("schoolId", -1)
            req.examine = it.getInt("status")
            req.type = type
            req.qualified = 1
            getList()
        }
    }

    private fun init() {
        requireView().findViewById<RecyclerView>(R.id.rvList).layoutManager = LinearLayoutManager(mContext)
        requireView().findViewById<TextView>(R.id.tvAdd).visibility = View.GONE
        requireView().findViewById<TextView>(R.id.tvFilter).setOnClickListener {
            startActivityForResult(SchoolPatrolFilterActivity().javaClass, arguments!!, FILTER_REQ)
        }
        // Every change to the search text restarts at page 1, so the reply replaces the list
        // instead of appending to it.
        requireView().findViewById<ClearEditText>(R.id.edtSearch).afterTextChanged { //搜索
            req.keyWord = it
            req.pageNum = 1
            getList()
        }
        requireView().findViewById<SmartRefreshLayout>(R.id.refresh)
                .setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
                    override fun onLoadMore(refreshLayout: RefreshLayout) {
                        req.pageNum++
                        getList()
                    }

                    override fun onRefresh(refreshLayout: RefreshLayout) {
                        // Empties the list on screen right away, before the page-1 request
                        // returns.
                        record.clear()
                        adapter.notifyDataSetChanged()
                        req.pageNum = 1
                        getList()
                    }
                })
    }

    /**
     * Ends whichever of the refresh or load-more animations is running.
     */
    private fun stopRefreshLoadMore() {
        requireView().findViewById<SmartRefreshLayout>(R.id.refresh)?.finishRefresh()
        requireView().findViewById<SmartRefreshLayout>(R.id.refresh)?.finishLoadMore()
    }

    private fun getList() {
        OkHttpUtil.getInstance().requestPostJson(ImagePatrolApi.GET_APPROVE_PATROL_RECORD, mTAG, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                val list = GsonUtil.parseResList(resp?.data, PatrolApprove::class.java)
                // A page-1 reply replaces the records; later pages are appended.
                if (req.pageNum == 1) {
                    record.clear()
                }
                record.addAll(list.list)
                filterTotal = list.total
                //筛选页面返回数据
                respone?.filterRes(list.total)
                // Load-more stays enabled only while the server reports another page.
                requireView().findViewById<SmartRefreshLayout>(R.id.refresh).setEnableLoadMore(list.isHasNextPage)
                setAdapter()
                stopRefreshLoadMore()

            }

            override fun OnFailed(e: String?, code: Int) {
                ToastUtils.showToast(e)
                stopRefreshLoadMore()
                setAdapter()
                // Undoes the load-more increment so that the same page is requested again: if page
                // 3 fails, `pageNum` goes back to 2 and the next load-more asks for 3 again. Page
                // 1 is never decremented.
                if (req.pageNum > 1) --req.pageNum
            }

        }, getToken(), GsonUtil.toJson(req))
    }

    private fun setAdapter() {
        // On page 1 a new adapter is built and attached; later pages only notify the existing one.
        // The click listener is set again on each call, so it is also set on the new adapter.
        if (req.pageNum == 1) {
            adapter = PatrolApproveRecordAdapter(record, mContext)
            requireView().findViewById<RecyclerView>(R.id.rvList)?.adapter = adapter
        } else {
            adapter.notifyDataSetChanged()
        }
        adapter.setOnItemClickListener(object : PatrolApproveRecordAdapter.OnItemClickListener {
            override fun onItemClicked(pos: Int, data: PatrolApprove) {
                // Writes the current query, the 1-based position and the clicked record as JSON
                // into this fragment's own arguments bundle, which is then passed to the approval
                // screen.
                arguments?.putString("req", GsonUtil.toJson(req))
                arguments?.putInt("index", pos+1)
                arguments?.putString("obj", GsonUtil.toJson(data))
                startActivityForResult(SchoolPatrolApproveActivity::class.java, arguments!!, REFRESH_REQ)
            }
        })
        // Shows the empty-state label when there are no records, including after a failed first
        // load.
        if (adapter.itemCount < 1) {
            requireView().findViewById<TextView>(R.id.tvNoData)?.visibility = View.VISIBLE
        } else {
            requireView().findViewById<TextView>(R.id.tvNoData)?.visibility = View.GONE
        }
    }

    /**
     * Stores a listener that receives the total count after every successful load.
     */
    fun filterResult(res: SchoolPatrolActivity.FilterResultListener) {
        respone = res
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results other than `RESULT_OK` are ignored.
        if (resultCode == Activity.RESULT_OK){
            if (requestCode == FILTER_REQ) {
                // Filter keys that are missing from the result become empty strings on `req`.
                data?.run {
                    extras?.let {
                        req.startDate = it.getString("start", "")
                        req.endDate = it.getString("end", "")
                        req.gradeId = it.getString("gradeId", "")
                        req.facultyId = it.getString("facultyId", "")
                        req.majorId = it.getString("majorId", "")
                        req.relevancePlace = it.getString("bind", "")
                        req.campusId = it.getString("campusId", "")
                        req.examineState = it.getString("approve", "")
                        req.pageNum = 1
                        getList()
                    }
                }
            }else{
                // Any other OK result, such as a return from the approval screen, reloads page 1
                // with the current query.
                req.pageNum = 1
                getList()
            }
        }
    }
}
