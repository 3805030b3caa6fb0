/*
 * Shows a paged, searchable and filterable list of school patrol records in a RecyclerView, loaded
 * by JSON POST. One request object, req, holds the fragment arguments, search keyword, filter
 * fields and page number. Lazy init, search text, pull-to-refresh, load-more and an OK result from
 * another screen each update req and call getList. getList replaces record on page 1 or appends on
 * later pages, and reports the total to the listener set through filterResult. Tapping a row or
 * the add button opens the details screen under refresh_req.
 */
package com.norroza.online.edu.view.fragment.images_mange

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.LinearLayoutManager

import com.norroza.online.edu.R
import com.norroza.online.edu.api.ImagePatrolApi
import com.norroza.online.edu.api.bean.request.patrol.ReqSchoolPatrol
import com.norroza.online.edu.api.bean.response.patrol_manage.SchoolPatrol
import com.norroza.online.edu.common.adapter.patrol_mange.SchoolPatrolRecordAdapter
import com.norroza.online.edu.http.BaseResp
import com.norroza.online.edu.http.NetCallBack
import com.norroza.online.edu.http.OkHttpUtil
import com.norroza.online.edu.utils.GsonUtil
import com.norroza.online.edu.view.UIFragment
import com.norroza.online.edu.view.activity.patrol_manage.SchoolPatrolActivity
import com.norroza.online.edu.view.activity.patrol_manage.SchoolPatrolDetailsActivity
import com.norroza.online.edu.view.activity.patrol_manage.SchoolPatrolFilterActivity

import kotlinx.android.synthetic.main.fragment_patrol_list.*

import unnamed.ToastUtils
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener

class SchoolPatrolRecordFragment : UIFragment() {
    /**
     * Receives the total of each successful load; it stays null until filterResult is called.
     */
    private var respone: SchoolPatrolActivity.FilterResultListener? = null
    private val mTAG = javaClass.name
    /**
     * Initial 1 is overwritten from arguments, where a missing "type" gives 0.
     */
    private var type = 1
    private val record: ArrayList<SchoolPatrol> = ArrayList()
    private val req = ReqSchoolPatrol()
    private var adapter = SchoolPatrolRecordAdapter(record)

    /**
     * Stays -1 until the first successful response, then holds the last reported total.
     */
    var filterTotal=-1
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_patrol_list, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        init()
    }

    /**
     * Copies the arguments into req before the first fetch: missing schoolId gives -1 and missing
     * status gives 1.
     */
    override fun onLazyInit() {
        super.onLazyInit()
        arguments?.apply {
            type = getInt("type", 0)
            req.universityId = getInt("schoolId", -1)
            req.qualified = getInt("status", 1)
            req.type = type
        }
        getList()
    }

    private fun init() {
        arguments?.apply {
            type = getInt("type", 0)
            req.universityId = getInt("schoolId", -1)
            req.qualified = getInt("status", 1)
            req.type = type
        }
        rvList.layoutManager = LinearLayoutManager(mContext)
        edtSearch.setHint("输入辅导员/场地名称")

        tvAdd.setOnClickListener {
            // arguments is one shared bundle, so "obj" is emptied here because a row tap may have
            // left a record's JSON in it; arguments!! throws if the fragment has none.
            arguments?.putString("obj", "")
            startActivityForResult(SchoolPatrolDetailsActivity::class.java,
                    arguments!!, refresh_req)
        }
        tvFilter.setOnClickListener {
            startActivityForResult(SchoolPatrolFilterActivity().javaClass, arguments!!, FILTER_REQ)
        }

        // Every text change goes back to page 1, so getList clears the old rows when the response
        // arrives.
        edtSearch.afterTextChanged {
            req.keyWord = it
            req.pageNum = 1
            getList()
        }

        //前/后刷新监听
        refresh.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                // Clears the rows before the request so stale items vanish even if the reload
                // fails.
                record.clear()
                adapter.notifyDataSetChanged()
                req.pageNum = 1
                getList()
            }

            override fun onLoadMore(refreshLayout: RefreshLayout) {
                // Advances the page; OnFailed steps it back so the next load-more asks for the
                // same page again.
                ++req.pageNum
                getList()
            }
        })
    }

    private fun stopRefreshLoadMore() {
        refresh?.finishRefresh()
        refresh?.finishLoadMore()
    }

    private val refresh_req = 291

    private fun getList() {
        OkHttpUtil.getInstance().requestPostJson(ImagePatrolApi.GET_SCHOOL_PATROL_RECORD, mTAG, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                // For example, a page-2 response of 10 items after 20 existing rows leaves 30
                // rows.
                val respList = GsonUtil.parseResList(resp?.data, SchoolPatrol::class.java)
                if (req.pageNum == 1)
                    record.clear()
                record.addAll(respList.list)
                respone?.filterRes(respList.total)
                filterTotal=respList.total
                // Load-more is disabled once the server reports no next page.
                refresh?.setEnableLoadMore(respList.isHasNextPage)
                setAdapter()
                stopRefreshLoadMore()
            }

            override fun OnFailed(e: String?, code: Int) {
                ToastUtils.showToast(e)
                stopRefreshLoadMore()
                setAdapter()
                // Rolls back only above 1, so pageNum never drops below 1.
                if (req.pageNum > 1) --req.pageNum
            }

        }, getToken(), GsonUtil.toJson(req))

    }

    /**
     * Page 1 gets a fresh adapter bound to the same record list; later pages only notify. The
     * click listener is reassigned on each call because the adapter may be new.
     */
    private fun setAdapter() {
        if (req.pageNum == 1) {
            adapter = SchoolPatrolRecordAdapter(record)
            rvList?.adapter = adapter
        } else {
            adapter.notifyDataSetChanged()
        }
        adapter.mListener = { position: Int, data: SchoolPatrol ->
            arguments?.putString("obj", GsonUtil.toJson(data))
            startActivityForResult(SchoolPatrolDetailsActivity::class.java,
                    arguments!!, refresh_req)
        }

        // Also shows the empty message after a failed load left no rows.
        if (adapter.itemCount < 1) tvNoData?.visibility = View.VISIBLE else tvNoData?.visibility = View.GONE
    }

    fun filterResult(res: SchoolPatrolActivity.FilterResultListener) {
        this.respone = res
    }

    private val FILTER_REQ = 292
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == FILTER_REQ) {
                // Each missing filter key becomes an empty string. Null extras leave req unchanged
                // and do not reload.
                data?.extras?.let {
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
            } else {
                // Any other OK result, such as refresh_req from the details screen, reloads page 1
                // and keeps the current filters and keyword.
                req.pageNum = 1
                getList()
            }
        }
    }


}
