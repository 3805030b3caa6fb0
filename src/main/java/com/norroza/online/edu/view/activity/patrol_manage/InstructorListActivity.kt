/*
 * Shows a paged, pull-to-refresh list of instructors fetched from the server, filtered by faculty,
 * school, major, grade and a user name, and returns the tapped instructor to the caller. Filters
 * come from the launching intent's extras. getList sends them with the current page, and its
 * callback merges the rows into record and hands off to setAdapter. A search screen opened from
 * the title bar returns a new name, which restarts paging at page 1.
 */
package com.norroza.online.edu.view.activity.patrol_manage

import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager

import com.norroza.online.edu.R
import com.norroza.online.edu.api.Api
import com.norroza.online.edu.api.bean.response.patrol_manage.SchoolInstructor
import com.norroza.online.edu.common.adapter.patrol_mange.InstructorListAdapter
import com.norroza.online.edu.http.BaseResp
import com.norroza.online.edu.http.NetCallBack
import com.norroza.online.edu.http.OkHttpUtil
import com.norroza.online.edu.http.Param
import com.norroza.online.edu.utils.GsonUtil
import com.norroza.online.edu.view.UIActivity
import com.norroza.online.edu.widget.CustomTitleBar
import com.scwang.smart.refresh.layout.SmartRefreshLayout

import kotlinx.android.synthetic.main.activity_top1_recycler.*

import unnamed.ToastUtils
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener

class InstructorListActivity : UIActivity() {
    private val TAG = javaClass.name
    /**
     * Filter ids are kept as strings, and an empty string means no filter for that field.
     */
    private var facultyId: String = ""
    private var schoolId: String = ""
    private var majorId: String = ""
    private var gradeId: String = ""
    private val SEARCH_REQ = 0x123
    private var name = ""

    private val pageSize = 10
    /**
     * 1-based page index: load-more increments it, refresh and a new search reset it to 1, and a
     * failed load-more rolls it back.
     */
    private var pageNum = 1

    /**
     * Holds every page loaded so far; the adapter is built on this same list, so it shows whatever
     * record holds.
     */
    private val record = ArrayList<SchoolInstructor.ListBean>()
    private var adapter = InstructorListAdapter(record, this)


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_top1_recycler)
        setStatusBar(false, true)
        init()
    }

    private fun init() {

        // The first request is sent only when extras exist; otherwise the list stays empty until
        // the user pulls to refresh.
        intent.extras?.let {
            // The default of -1 marks a missing key, and only positive ids count: facultyId 7
            // becomes "7", while 0 or a missing key becomes "".
            facultyId = (if (it.getInt("facultyId", -1) > 0) it.getInt("facultyId").toString() else "")
            schoolId = if (it.getInt("schoolId", -1) > 0) it.getInt("schoolId").toString() else ""
            majorId = if (it.getInt("majorId", -1) > 0) it.getInt("majorId").toString() else ""
            gradeId = if (it.getInt("gradeId", -1) > 0) it.getInt("gradeId").toString() else ""
            name = it.getString("userName", "")
            getList()

        }

        cvTitle.setTitleWithBack(getString(com.norroza.online.edu.R.string.选择辅导员), this)
        cvTitle.rightImgView.visibility = View.VISIBLE
        cvTitle.rightImgView.setImageResource(com.norroza.online.edu.R.mipmap.home_search2)
        cvTitle.rightImgView.setOnClickListener {
            // Passes this screen's extras on to the search screen; its OK result is handled in
            // onActivityResult.
            startActivityForResult(PatrolSearchActivity().javaClass, intent.extras!!, SEARCH_REQ)
        }

        rvList.layoutManager = LinearLayoutManager(this)
        refresh.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                pageNum = 1
                record.clear()
                getList()
            }

            override fun onLoadMore(refreshLayout: RefreshLayout) {

                pageNum += 1
                getList()
            }
        })
    }

    /**
     * Ends both the refresh and the load-more animation, whichever one was running.
     */
    private fun stopRefreshLoadMore() {
        refresh?.finishRefresh()
        refresh?.finishLoadMore()

    }

    private fun getList() {
        val params = arrayListOf<Param>()
        params.add(Param("pageNum", pageNum))
        params.add(Param("pageSize", pageSize))
        params.add(Param("facultyId", facultyId))
        params.add(Param("universityId", schoolId))
        params.add(Param("majorId", majorId))
        params.add(Param("gradeId", gradeId))
        params.add(Param("userName", name))


        OkHttpUtil.getInstance()
            .requestAsyncGet(Api().GET_SCHOOL_INSTRUCTOR, TAG, object : NetCallBack {
                override fun OnSuccess(resp: BaseResp?) {
                    val data = GsonUtil.fromJson(resp?.data, SchoolInstructor().javaClass) as SchoolInstructor
                    // Page 1 replaces the list, which matters after a search, where record was not
                    // cleared before the request.
                    if (pageNum == 1) record.clear()
                    record.addAll(data.list)
                    // Load-more stays on while the server total exceeds the rows held: with total
                    // 23, 20 rows after page 2 keep it on, and 23 after page 3 turn it off.
                    refresh.setEnableLoadMore(data.total > record.size)
                    setAdapter()

                    stopRefreshLoadMore()

                }

                override fun OnFailed(e: String?, code: Int) {
                    ToastUtils.showToast(e)
                    // Steps back so the next load-more asks for the failed page again; page 1 is
                    // never decremented.
                    if (pageNum > 1) pageNum--
                    stopRefreshLoadMore()
                }
            }, getToken(), params)
    }

    private fun setAdapter() {

        // Page 1 gets a fresh adapter over record, and later pages only notify the existing one.
        if (pageNum == 1) {
            adapter = InstructorListAdapter(record, this)
            rvList.adapter = adapter
        } else {
            adapter.notifyDataSetChanged()
        }

        // The listener is set on every call because the adapter may have just been replaced.
        adapter.setOnItemClickListener(object : InstructorListAdapter.OnItemClickListener {
            override fun onItemClicked(pos: Int, data: SchoolInstructor.ListBean) {
                // Starts from the launching extras, so the caller gets its filters back along with
                // the chosen instructor's name, id and phone.
                val bundle = intent.extras
                bundle?.putString("userName", data.name)
                bundle?.putInt("userId", data.id)
                bundle?.putString("phone", data.phone)
                setResultOk(bundle)
            }
        })

        // Shows the empty-state text when no rows are loaded.
        if (adapter.itemCount < 1) {
            tvNoData.visibility = View.VISIBLE

        } else {
            tvNoData.visibility = View.GONE
        }
        if (rvList.adapter !== adapter) {
            rvList.adapter = adapter
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only an OK search result that carries data reruns the query with the returned name,
        // starting from page 1.
        if (resultCode == RESULT_OK && requestCode == SEARCH_REQ && data != null) {
            data.extras?.let {
                name = it.getString("name", "")
                pageNum = 1
                getList()
            }
        }

    }
}
