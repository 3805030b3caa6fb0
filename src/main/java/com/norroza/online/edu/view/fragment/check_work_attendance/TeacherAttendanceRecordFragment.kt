/*
 * Shows a paged list of sign-in records for one university, loaded from the server through
 * pull-to-refresh, load-more, a filter screen, a change of university and a return from the
 * details screen. onActivityCreated takes the university from the arguments and calls init, which
 * wires the refresh layout. getList builds query parameters from pageNum, the university and the
 * filter fields; on success it merges the page into the shared record list and calls setAdapter.
 * pageNum is shared state that callers reset to 1 or increment before getList runs, and a failed
 * request steps a load-more increment back.
 */
package com.norroza.online.edu.view.fragment.check_work_attendance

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
import com.norroza.online.edu.api.TeacherSignApi
import com.norroza.online.edu.api.bean.response.check_work_attendance.ResTeacherSignIn
import com.norroza.online.edu.common.adapter.t_sign.TeacherSignRecordAdapter
import com.norroza.online.edu.http.BaseResp
import com.norroza.online.edu.http.NetCallBack
import com.norroza.online.edu.http.OkHttpUtil
import com.norroza.online.edu.http.Param
import com.norroza.online.edu.utils.GsonUtil
import com.norroza.online.edu.view.UIFragment
import com.norroza.online.edu.view.activity.check_work_attendancce.TeacherSignDetailsActivity
import com.norroza.online.edu.view.activity.check_work_attendancce.TeacherSignFilterActivity
import com.scwang.smart.refresh.layout.SmartRefreshLayout

import unnamed.DateUtils
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import com.scwang.smart.refresh.layout.api.RefreshLayout
import unnamed.ToastUtils

/**
 * 教师考勤记录
 */
class TeacherAttendanceRecordFragment : UIFragment() {

    private val TAG = javaClass.name
    private var universityName = ""

    private val pageSize = 10
    private var pageNum = 1
    private val record = ArrayList<ResTeacherSignIn>()

    private var universityId = -1
    private var courseId = ""
    private var classId = ""
    private var startTime = ""
    private var endTime = ""

    /**
     * Both this adapter and the replacements made in setAdapter wrap the same record list, so
     * clearing or filling record changes what every instance shows.
     */
    private var adapter = TeacherSignRecordAdapter(record, mContext)

    private val REQ_FILTER = 0x111
    private val REQ_REFRESH = 0x133

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_normal_recycler, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // init runs only when arguments exist, so without them no refresh or load-more listener is
        // attached.
        arguments?.apply {
            universityId = getInt("universityId")
            universityName = getString("universityName", "")
            init()
        }
    }

    private fun init() {
        view!!.findViewById<RecyclerView>(R.id.rvWrongBook).layoutManager =
            LinearLayoutManager(mContext)
        // A refresh clears the rows and resets to page 1 before fetching, while load-more
        // increments pageNum and keeps the loaded rows.
        view!!.findViewById<SmartRefreshLayout>(R.id.refresh).setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                pageNum = 1
                record.clear()
                adapter.notifyDataSetChanged()
                getList()
            }

            override fun onLoadMore(refreshLayout: RefreshLayout) {
                pageNum++
                getList()
            }
        })
    }

    /**
     * Both finish calls are made because either a refresh or a load-more may be in progress when a
     * request ends.
     */
    private fun stopRefreshLoadMore() {
        view!!.findViewById<SmartRefreshLayout>(R.id.refresh)?.finishRefresh()
        view!!.findViewById<SmartRefreshLayout>(R.id.refresh)?.finishLoadMore()
    }

    private fun getList() {
        var list = ArrayList<Param>()
        list.add(Param("pageNum", pageNum))
        list.add(Param("pageSize", pageSize))
        list.add(Param("universityId", universityId))
        list.add(Param("userId", user?.id))
        // Each optional filter is sent only when non-empty, so clearing a filter removes its
        // parameter from the query.
        if (courseId.isNullOrEmpty().not())
            list.add(Param("courseId", courseId))
        if (classId.isNullOrEmpty().not())
            list.add(Param("classId", classId))
        if (startTime.isNullOrEmpty().not())
            // The yyyy-MM-dd day string gets 00:00:00 appended here and 23:59:59 for the end, so
            // the range covers both chosen days in full.
            list.add(
                Param(
                    "startTime",
                    DateUtils.parseDate("$startTime 00:00:00", "yyyy-MM-dd HH:mm:ss")
                )
            )
        if (endTime.isNullOrEmpty().not())
            list.add(
                Param(
                    "endTime",
                    DateUtils.parseDate("$endTime 23:59:59", "yyyy-MM-dd HH:mm:ss")
                )
            )

        OkHttpUtil.getInstance().requestAsyncGet(TeacherSignApi.GET_TEACHER_SIGN_IN_RECORD, TAG, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                GsonUtil.parseResList(resp?.data, ResTeacherSignIn::class.java).apply {
                    // The list is cleared again here because setType, the filter result and
                    // REQ_REFRESH reset pageNum to 1 without clearing record, so stale rows would
                    // otherwise stay.
                    if (pageNum == 1)
                        record.clear()
                    record.addAll(this.list)
                    // Load-more stays enabled while fewer rows than total are loaded; with a total
                    // of 25, pages of 10, 10 and 5 give 25, and 25 < 25 is false, which disables
                    // it.
                    view!!.findViewById<SmartRefreshLayout>(R.id.refresh)
                        ?.setEnableLoadMore(record.size < this.total)
                    setAdapter()
                }
                stopRefreshLoadMore()
            }

            override fun OnFailed(e: String?, code: Int) {
                ToastUtils.showFormattedToast(e)
                // Undoing the increment makes the next load-more request the same page again,
                // while page 1 is never decremented.
                if (pageNum > 1) pageNum--
                stopRefreshLoadMore()
            }
        }, getToken(), list)
    }

    private fun setAdapter() {
        // Page 1 gets a new adapter bound to the view, later pages only notify, and the click
        // listener is set again on every call.
        if (pageNum == 1) {
            adapter = TeacherSignRecordAdapter(record, mContext)
            view!!.findViewById<RecyclerView>(R.id.rvWrongBook)?.adapter = adapter
        } else
            adapter.notifyDataSetChanged()

        adapter.setOnItemClickListener(object : TeacherSignRecordAdapter.OnSignRecordItemClickListener{
            override fun onItemClicked(pos: Int, data: ResTeacherSignIn) {
                this@TeacherAttendanceRecordFragment
                    .startActivityForResult(TeacherSignDetailsActivity::class.java, Bundle().apply {
                        // The record is passed to the details screen as JSON, and REQ_REFRESH
                        // makes an OK result reload page 1.
                        putString("obj", GsonUtil.toJson(data))
                        putString("universityName",universityName) }, REQ_REFRESH)
            }
        })

        // The no-data text is shown only when the adapter has no items after a load.
        if (adapter.itemCount < 1) {
            view!!.findViewById<TextView>(R.id.tvNoData)?.visibility = View.VISIBLE
        } else {
            view!!.findViewById<TextView>(R.id.tvNoData)?.visibility = View.GONE
        }
    }

    //切换类型
    fun setType(b: Bundle) {
        // Only a different university triggers a reload; the course, class and date filters are
        // kept.
        if (universityId != b.getInt("universityId")) {
            pageNum = 1
            universityId = b.getInt("universityId")
            universityName = b.getString("universityName", "")
            // When the fragment is hidden or not yet initialized, the reload is deferred through
            // needRefresh until setUserVisibleHint reports it visible.
            if (isVisibleToUser && isInit) getList() else needRefresh = true
        }
    }

    //跳转到筛选页面
    fun toFilter() {
        // The fragment's arguments are forwarded to the filter screen; the !! throws if the
        // fragment has none.
        startActivityForResult(TeacherSignFilterActivity::class.java,arguments!!, REQ_FILTER)
    }

    private var needRefresh = false
    private var isVisibleToUser = false
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        this.isVisibleToUser = isVisibleToUser
        // needRefresh is cleared before loading, so one deferred reload runs once however often
        // visibility changes.
        if (isVisibleToUser && needRefresh) {
            needRefresh = false
            getList()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            // The filter screen's lessonId is stored as courseId; missing keys become empty
            // strings, which drops that filter from the next query.
            if (requestCode == REQ_FILTER && data!=null) {
                data.extras?.apply {
                    classId = getString("classId", "")
                    courseId = getString("lessonId", "")
                    endTime = getString("end", "")
                    startTime = getString("start", "")
                    pageNum = 1
                    getList()
                }
            }
            if (requestCode == REQ_REFRESH){
                pageNum = 1
                getList()
            }
        }
    }
}
