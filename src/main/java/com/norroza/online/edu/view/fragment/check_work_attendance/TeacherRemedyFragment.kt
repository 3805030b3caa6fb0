/*
 * Shows a paged list of teacher remedy records fetched from the server and filtered by a three-way
 * tab state, the university, and optional course, class and date-range values. The university
 * comes from the arguments when the view is created. init then wires the tab and
 * pull-to-refresh/load-more listeners, and each of them leads to getList. getList builds query
 * params from the shared fields. On success it replaces or extends record, and setAdapter either
 * rebuilds the adapter or notifies it. A university change through setType, or a filter result,
 * resets pageNum to 1 and reloads; a change that arrives while the fragment is hidden is held in
 * needRefresh until setUserVisibleHint reports it visible.
 */
package com.norroza.online.edu.view.fragment.check_work_attendance

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import com.norroza.online.edu.R
import com.norroza.online.edu.api.TeacherSignApi
import com.norroza.online.edu.api.bean.response.check_work_attendance.TeacherRemedyList
import com.norroza.online.edu.common.adapter.t_sign.TeacherRemedyAdapter
import com.norroza.online.edu.http.BaseResp
import com.norroza.online.edu.http.NetCallBack
import com.norroza.online.edu.http.OkHttpUtil
import com.norroza.online.edu.http.Param
import com.norroza.online.edu.utils.GsonUtil
import com.norroza.online.edu.view.UIFragment
import com.norroza.online.edu.view.activity.check_work_attendancce.TeacherRemedyDetailsActivity
import com.norroza.online.edu.view.activity.check_work_attendancce.TeacherSignFilterActivity
import kotlinx.android.synthetic.main.fragment_tab3_list.*
import unnamed.DateUtils
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import com.scwang.smart.refresh.layout.api.RefreshLayout
import unnamed.ToastUtils

class TeacherRemedyFragment : UIFragment() {

    private val TAG = javaClass.name
    private var universityName = ""
    private val pageSize = 10
    private var pageNum = 1
    private val record = ArrayList<TeacherRemedyList>()
    private var universityId = -1
    //选课id
    private var courseId = ""
    //班级id
    private var classId = ""
    //开始时间
    private var startTime = ""
    //结束时间
    private var endTime = ""
    private var state = 0

    /**
     * Replaced by a new adapter over the same record list whenever page 1 loads; this initial
     * instance is not attached to rvList by this class.
     */
    private var adapter: TeacherRemedyAdapter = TeacherRemedyAdapter(record, mContext)
    /**
     * Updated in setUserVisibleHint; together with isInit it decides whether setType loads at once
     * or defers the load.
     */
    private var isVisibleToUser = false

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_tab3_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // init runs only when arguments are present, so without them no listeners are wired and
        // nothing loads.
        arguments?.apply {
            universityId = getInt("universityId")
            universityName = getString("universityName", "")
            init()
        }

    }

    private fun init() {
        isInit = true

        rd1.text = getString(R.string.approve1)
        rd2.text = getString(R.string.approve2)
        rd3.text = getString(R.string.approve3)

        // rd1 maps to state 0, rd2 to 1, and any other checked id to 2; switching tabs always
        // restarts from the first page.
        rgTab.setOnCheckedChangeListener { _, checkedId ->
            state = when {
                checkedId == rd1.id -> 0
                checkedId == rd2.id -> 1
                else -> 2
            }
            showLoading(TAG)
            pageNum = 1
            getList()
        }

        rvList.layoutManager = LinearLayoutManager(mContext)
        refresh.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                // The page number moves forward before the request, and OnFailed moves it back.
                pageNum++
                getList()
            }

            override fun onRefresh(refreshLayout: RefreshLayout) {
                pageNum = 1
                getList()
            }
        })

    }

    private fun stopRefreshLoadMore() {
        refresh?.finishRefresh()
        refresh?.finishLoadMore()
    }

    /**
     * Set by setType when the university changes before init or while hidden, then cleared by the
     * first setUserVisibleHint(true) that follows.
     */
    private var needRefresh = false
    /**
     * Sends pageNum and pageSize, so with pageNum 2 the server is asked for records 11 to 20; the
     * filter fields are added only when they are non-empty.
     */
    private fun getList() {
        val params = ArrayList<Param>()
        params.add(Param("pageNum", pageNum))
        params.add(Param("pageSize", pageSize))
        params.add(Param("universityId", universityId))
        params.add(Param("userId", user?.id))
        params.add(Param("state", state))
        //选课id
        if (courseId.isNotEmpty())
            params.add(Param("courseId", courseId))
        //班级id
        if (classId.isNotEmpty())
            params.add(Param("classId", classId))
        //开始时间
        if (startTime.isNotEmpty())
            // The filter supplies day-only strings, so the start gets 00:00:00 and the end (below)
            // 23:59:59, making the range cover both chosen days in full.
            params.add(
                Param(
                    "startTime",
                    DateUtils.parseDate(
                        "$startTime 00:00:00",
                        "yyyy-MM-dd HH:mm:ss"
                    )
                )
            )
        //结束时间
        if (endTime.isNotEmpty())
            params.add(
                Param(
                    "endTime",
                    DateUtils.parseDate(
                        "$endTime 23:59:59",
                        "yyyy-MM-dd HH:mm:ss"
                    )
                )
            )

        OkHttpUtil.getInstance().requestAsyncGet(
            TeacherSignApi.GET_REMEDY_LIST, TAG, object : NetCallBack {
                override fun OnSuccess(resp: BaseResp?) {
                    val res =
                        GsonUtil.parseResList(resp?.data, TeacherRemedyList::class.java)
                    // The first page replaces the list, and later pages append to it.
                    if (pageNum == 1) {
                        record.clear()
                    }
                    record.addAll(res.list)
                    // With total 25, load-more stays enabled after page 2 (20 < 25) and turns off
                    // after page 3 (25).
                    refresh?.setEnableLoadMore(record.size < res.total)
                    setAdapter()
                    stopRefreshLoadMore()
                    dismissLoading()
                }

                override fun OnFailed(e: String?, code: Int) {
                    // Rolls back the load-more increment so the next attempt requests the same
                    // page; a failed first page keeps pageNum at 1.
                    if (pageNum > 1) pageNum--
                    ToastUtils.showToast(e)
                    stopRefreshLoadMore()
                    dismissLoading()
                }
            }, getToken(), params
        )
    }

    private fun setAdapter() {
        // A fresh adapter is attached on the first page; the click listener below is set on every
        // call because the adapter may have just been replaced.
        if (pageNum == 1) {
            adapter = TeacherRemedyAdapter(record, mContext)
            rvList?.adapter = adapter
        } else {
            adapter?.notifyDataSetChanged()
        }

        adapter?.setOnItemClickListener(object : TeacherRemedyAdapter.OnRemedyItemClickListener {
            override fun onItemClicked(pos: Int, data: TeacherRemedyList) {
                val bundle = Bundle()
                bundle.putString("obj", GsonUtil.toJson(data))
                // The tapped record is passed to the details screen as JSON under "obj".
                startActivity(TeacherRemedyDetailsActivity::class.java, bundle)
            }
        })

        // Shows the empty-state text when the adapter has no items.
        if ((adapter?.itemCount ?: 0) < 1) {
            tvNoData?.visibility = View.VISIBLE
        } else {
            tvNoData?.visibility = View.GONE
        }
    }

    fun setType(b: Bundle) {
        // Only a different universityId triggers a reload; a new name with the same id is ignored.
        if (universityId != b.getInt("universityId")) {
            universityId = b.getInt("universityId")
            universityName = b.getString("universityName", "")
            pageNum = 1
            if (isVisibleToUser && isInit) {
                getList()
            } else
                needRefresh = true
        }
    }

    /**
     * Request code that lets onActivityResult recognise the filter screen's result.
     */
    private val REQ_FILTER = 273

    fun toFilter() {
        // Passes this fragment's own arguments to the filter screen, whose result returns under
        // REQ_FILTER.
        startActivityForResult(TeacherSignFilterActivity::class.java, arguments!!, REQ_FILTER)
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        this.isVisibleToUser = isVisibleToUser
        if (isVisibleToUser && needRefresh) {
            needRefresh = false
            getList()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQ_FILTER) {
                data?.apply {
                    extras?.apply {
                        // The filter result's "lessonId" fills courseId; a missing key gives an
                        // empty string, so getList then drops that parameter.
                        classId = getString("classId", "")
                        courseId = getString("lessonId", "")
                        endTime = getString("end", "")
                        startTime = getString("start", "")
                        pageNum = 1
                        getList()
                    }
                }
            }
        }
    }

}
