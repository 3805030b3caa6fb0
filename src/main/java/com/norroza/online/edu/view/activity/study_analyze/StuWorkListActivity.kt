/*
 * Shows a paged list of one student's homework for a class over a date range, fetched with a POST
 * request. `init` reads `userId`, `classId` and a JSON `obj` from the intent extras, then calls
 * `getList`, which builds the request body from `stuNum`'s dates and the current `pageNum`.
 * Pull-to-refresh resets `pageNum` to 1 and load-more increments it, and both call `getList`. A
 * successful response replaces or extends `record`, after which `setAdapter` rebuilds or refreshes
 * the list. Tapping a submitted item opens `WorkReportActivity`.
 */
package com.norroza.online.edu.view.activity.study_analyze

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.norroza.online.edu.R
import com.norroza.online.edu.api.Api
import com.norroza.online.edu.api.bean.response.study_analyze.ResSchoolNum
import com.norroza.online.edu.api.bean.response.study_analyze.ResStuWorkInfo
import com.norroza.online.edu.api.bean.response.study_analyze.ResStuWorkInfo.ListBean
import com.norroza.online.edu.common.adapter.study_analyze.StuWorkListAdapter
import com.norroza.online.edu.http.BaseResp
import com.norroza.online.edu.http.NetCallBack
import com.norroza.online.edu.http.OkHttpUtil
import com.norroza.online.edu.utils.GsonUtil
import com.norroza.online.edu.view.UIActivity
import com.norroza.online.edu.view.activity.WorkReportActivity
import com.norroza.online.edu.widget.CustomTitleBar
import kotlinx.android.synthetic.main.activity_top1_recycler.*
import org.json.JSONObject
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import com.scwang.smart.refresh.layout.api.RefreshLayout
import unnamed.ToastUtils

/**
 * 查询时间段内班级中某学生的作业列表
 */
class StuWorkListActivity :UIActivity(){
    private val TAG = javaClass.name

    private var userId = -1 //学生id
    private var classId = -1 //班级id
    /**
     * Parsed from the `obj` extra in `init`. `getList` dereferences it with `!!`, so no request
     * may run before it is set.
     */
    private var stuNum:ResSchoolNum? = null
    private val pageSize = 100
    private var pageNum = 1 //页码
    private val record = arrayListOf<ListBean>() //数据列表
    /**
     * Wraps `record`. `setAdapter` swaps in a new instance each time page 1 loads.
     */
    private var adapter = StuWorkListAdapter(record,this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_top1_recycler)
        setStatusBar(false,true)
        init()
    }

    private fun init(){
        findViewById<CustomTitleBar>(R.id.cvTitle).setTitleWithBack(getString(R.string.作业列表), this)
        rvList.layoutManager = LinearLayoutManager(this)
        refresh.setOnRefreshLoadMoreListener(object :OnRefreshLoadMoreListener{
            override fun onRefresh(refreshLayout: RefreshLayout) {
                // Page 1 makes the success path clear `record` and attach a fresh adapter instead
                // of appending.
                pageNum = 1
                getList()
            }

            override fun onLoadMore(refreshLayout: RefreshLayout) {
                // Incremented before the request. `OnFailed` steps it back, so if page 2 fails,
                // `pageNum` returns to 1 and the next load-more asks for page 2 again.
                pageNum++
                getList()
            }
        })

        // Without extras, no fields are set and nothing is requested.
        intent.extras?.apply {
            userId = getInt("userId", -1)
            classId = getInt("classId", -1)
            stuNum = GsonUtil.fromJson(getString("obj", ""), ResSchoolNum().javaClass) as ResSchoolNum
            getList()
        }
    }

    private fun stopRefreshLoadMore(){
        refresh?.finishRefresh()
        refresh?.finishLoadMore()
    }

    /**
     * 获取学生作业列表
     */
    private fun getList (){
        val data = JSONObject()
        data.put("classId",classId)
        data.put("dateEnd",stuNum!!.endDate)
        data.put("dateStart",stuNum!!.startDate)
        data.put("teacherName","")
        data.put("pageSize", pageSize)
        data.put("pageNum", pageNum)
        // `userId` is formatted into the endpoint URL, while `classId` and the dates travel in the
        // JSON body.
        OkHttpUtil.getInstance().requestPostJson(String.format(Api().GET_CLASS_WORK_USER, userId), TAG, object :NetCallBack{
            override fun OnSuccess(resp: BaseResp?) {
                (GsonUtil.fromJson(resp?.data, ResStuWorkInfo().javaClass) as ResStuWorkInfo).apply {
                    // Clearing only for page 1 lets a refresh replace the list while load-more
                    // appends to it.
                    if (pageNum == 1){
                        record.clear()
                    }
                    record.addAll(list)
                    // Load-more turns off once the response reports no next page.
                    refresh.setEnableLoadMore(isHasNextPage)
                    setAdapter()
                    stopRefreshLoadMore()
                }
            }

            override fun OnFailed(e: String?, code: Int) {
                ToastUtils.showToast(e)
                // Never drops below 1, so a failed first page or refresh leaves `pageNum` at 1.
                if (pageNum > 1) pageNum--
                stopRefreshLoadMore()
            }
        }, getToken(), data.toString())
    }

    private fun setAdapter(){
        if (pageNum == 1){
            adapter = StuWorkListAdapter(record,this)
            rvList.adapter = adapter
        }
        else adapter.notifyDataSetChanged()
        // Re-registered after every load, whether the adapter is new or reused.
        adapter.setOnItemClickListener(object :StuWorkListAdapter.WorkItemClickListener{
            override fun onItemClicked(pos: Int, data: ListBean) {
                // Per the fallback toast, state 1 means the student submitted the work; other
                // states only show that message.
                if (data.workState == 1){
                    val b = Bundle().apply {
                        putInt("id",data.workId)
                        putString("classId", classId.toString())
                    }
                    startActivity(WorkReportActivity().javaClass,b)
                }
                else ToastUtils.showToast("学生尚未提交该作业")
            }
        })

        // An empty result, for example an empty page 1 after a refresh, shows the no-data view.
        if (adapter.itemCount < 1){
            tvNoData.visibility = View.VISIBLE
        } else {
            tvNoData.visibility = View.GONE
        }
    }
}
