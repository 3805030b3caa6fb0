/*
 * Loads a student's evaluation-teaching lesson records page by page through a JSON POST, filters
 * them by a search box and opens one of two screens when an item is tapped. init wires
 * pull-to-refresh, load-more and the search watcher. Each of these sets pageNum, and the search
 * watcher also sets name, before calling getList, because getList reads both fields. A successful
 * response clears or extends the shared record list, then decides whether load-more stays on.
 * setAdapter then either attaches a new adapter or notifies the current one.
 */
package com.norroza.online.edu.view.activity.evaluation_teaching

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.norroza.online.edu.R
import com.norroza.online.edu.api.ClassScheduleApi
import com.norroza.online.edu.api.bean.response.evaluation_teach.StuLessons
import com.norroza.online.edu.common.adapter.evaluation_teaching.StuLessonsListAdapter
import com.norroza.online.edu.http.BaseResp
import com.norroza.online.edu.http.NetCallBack
import com.norroza.online.edu.http.OkHttpUtil
import com.norroza.online.edu.utils.GsonUtil
import com.norroza.online.edu.view.UIActivity
import com.norroza.online.edu.view.activity.class_schedule.EvaluationTeachActivity
import kotlinx.android.synthetic.main.activity_search_top_list.*
import org.json.JSONObject
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import com.scwang.smart.refresh.layout.api.RefreshLayout
import unnamed.ToastUtils

class StuEvaluationTeachRecordActivity : UIActivity() {
    /**
     * Stays -1 when the intent has no universityId extra, and is still sent as -1 in that case.
     */
    private var universityId = -1

    private val TAG = javaClass.name
    private val pageSize = 10
    private var pageNum = 1
    private var name = ""
    private val record: ArrayList<StuLessons> = ArrayList()

    private var adapter = StuLessonsListAdapter(record, this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_search_top_list)
        init()

    }

    private fun init() {
        cvTitle.setTitleWithBack(getString(R.string.评教记录), this)

        rvList.layoutManager = LinearLayoutManager(this)
        refresh.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                pageNum = 1
                getList()
            }

            override fun onLoadMore(refreshLayout: RefreshLayout) {
                pageNum++
                getList()
            }
        })
        edtSearch.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit

            // Every text change restarts at page 1 with the trimmed text, so each edit sends its
            // own request.
            override fun afterTextChanged(s: Editable?) {
                pageNum = 1
                name = edtSearch.text.toString().trim()
                getList()
            }

        })
        // Load-more starts off and is switched on only after a response reports more items than
        // are held.
        refresh.setEnableLoadMore(false)

        // The first request runs only when the intent carries extras; otherwise nothing loads
        // until the user refreshes or types.
        this.intent?.extras?.apply {
            universityId = this.getInt("universityId", -1)
            getList()
        }
    }


    /**
     * 关闭刷新和加载
     */
    private fun stopRefreshLoadMore() {
        // Both indicators are finished because the request may have come from either gesture, on
        // success and failure alike.
        refresh?.finishRefresh()
        refresh?.finishLoadMore()
    }


    private fun getList() {
        val jsonObject = JSONObject()
        jsonObject.put("pageNum", pageNum)
        jsonObject.put("pageSize", pageSize)
        jsonObject.put("courseOfflineName", name)
        jsonObject.put("appraiseStatus", 1)
        jsonObject.put("universityId", universityId)   //新建键值对：学校id
        jsonObject.put("userType", 2)
        // If user_2 is null, JSONObject.put with a null value leaves userId out of the body.
        jsonObject.put("userId", user_2?.id)

        (OkHttpUtil.getInstance())
            .requestPostJson(ClassScheduleApi.GET_STU_LESSON_LIST, TAG, object : NetCallBack {
                override fun OnSuccess(resp: BaseResp?) {
                    val list = GsonUtil.parseResList(resp?.data, StuLessons()::class.java)
                    // Page 1 replaces the list and later pages append to it. For example, with a
                    // total of 25 and a page size of 10, load-more stays on after pages 1 and 2
                    // (10 and 20 held), then turns off after page 3 (25 held).
                    if (pageNum == 1) record.clear()
                    record.addAll(list.list)
                    refresh.setEnableLoadMore(record.size < list.total)
                    setAdapter()
                    stopRefreshLoadMore()
                }

                override fun OnFailed(e: String?, code: Int) {
                    ToastUtils.showFormattedToast(e)
                    stopRefreshLoadMore()
                }
            }, getToken(), jsonObject.toString())
    }

    private fun setAdapter() {
        // Page 1 attaches a new adapter over record; later pages only notify the existing one.
        if (pageNum == 1) {
            adapter = StuLessonsListAdapter(record, this)
            rvList.adapter = adapter
        } else {
            adapter.notifyDataSetChanged()
        }
        // The click listener is set again on every call, so a newly created adapter also gets it.
        adapter.setOnItemClickListener(object : StuLessonsListAdapter.OnLessonClickListener {
            override fun onItemClicked(pos: Int, data: StuLessons) {
                val bundle = Bundle()
                bundle.putLong("studentAppraiseRelationId", data.id)
                // -1 marks a record whose dtoList is null or empty.
                bundle.putInt(
                    "appraiseStatus",
                    if (data.dtoList.isNullOrEmpty()) -1 else data.dtoList.first().appraiseStatus
                )
                if (data.dtoList.isNullOrEmpty()) {
                    startActivity(EvaluationTeachActivity::class.java, bundle)
                    return
                }
                if(data.dtoList.first().projectJson.isNullOrEmpty()){
                    startActivity(EvaluationTeachActivity::class.java, bundle)
                }else {
                    // Only the first dto's projectJson is read; optString gives an empty string
                    // when "type" is absent, which sends the user to EvaluationTeachActivity.
                    val projectJsonType = JSONObject(data.dtoList.first().projectJson)
                        .optString("type")
                    if (projectJsonType.isNullOrEmpty()) {
                        startActivity(EvaluationTeachActivity::class.java, bundle)
                        return
                    } else {
                        bundle.putString("obj", GsonUtil.toJson(data.dtoList.first()))
                    }
                    // This point is reached only with a non-empty type, so the bundle then carries
                    // the first dto serialized under "obj".
                    startActivity(EvaluationTeachDetailsActivity::class.java, bundle)
                }
            }
        })

        // The no-data label shows whenever the adapter has no rows, for example when a search
        // matches nothing.
        if (adapter.itemCount < 1) {
            tvNoData.visibility = View.VISIBLE
        } else {
            tvNoData.visibility = View.GONE
        }
    }
}
