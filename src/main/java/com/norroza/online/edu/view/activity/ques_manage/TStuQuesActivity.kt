/*
 * Lists one student's questions in pages, using filters taken from the extras. `getList` builds
 * the query from `pageNum` and the filters, then sends a GET request. On success it replaces or
 * appends to `record`, decides whether load-more stays enabled, updates the count, and calls
 * `setAdapter`. `pageNum` is shared state: a refresh resets it to 1, load-more increments it
 * before the request, and a failed request steps it back. Tapping an item opens
 * `TQuesDetailsActivity` for that item's id.
 */
package com.norroza.online.edu.view.activity.ques_manage

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.norroza.online.edu.R
import com.norroza.online.edu.api.Api
import com.norroza.online.edu.api.bean.response.ques_manage.QuesHistory
import com.norroza.online.edu.api.bean.response.ques_manage.TStuQuesList
import com.norroza.online.edu.common.adapter.ques_manage.StuQuesListAdapter
import com.norroza.online.edu.http.BaseResp
import com.norroza.online.edu.http.NetCallBack
import com.norroza.online.edu.http.OkHttpUtil
import com.norroza.online.edu.http.Param
import com.norroza.online.edu.utils.GsonUtil
import com.norroza.online.edu.view.UIActivity
import com.norroza.online.edu.widget.CustomTitleBar
import kotlinx.android.synthetic.main.activity_stu_ques_t.*
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import com.scwang.smart.refresh.layout.api.RefreshLayout
import unnamed.ToastUtils
import unnamed.format1

class TStuQuesActivity : UIActivity() {
    private val TAG = this::class.java.name
    /**
     * Each request asks for 10 items; `pageNum` counts from 1.
     */
    private val pageSize = 10
    private var pageNum = 1
    /**
     * The adapter holds this same list, so additions show up after `notifyDataSetChanged`.
     */
    private val record = ArrayList<QuesHistory.ListBean>()
    private var adapter = StuQuesListAdapter(record, this)

    private var userId = -1
    private var classId = -1
    /**
     * Sent as "isSolve". It defaults to "2", but with extras present a missing key gives "".
     */
    private var type = "2"
    private var isAnonymity = 1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_stu_ques_t)
        init()
    }

    @SuppressLint("SetTextI18n")
    private fun init() {
        findViewById<CustomTitleBar>(R.id.cvTitle).setTitleWithBack(getString(R.string.问题列表), this)
        rvList.layoutManager = LinearLayoutManager(this)
        refresh.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                pageNum++
                getList()
            }

            override fun onRefresh(refreshLayout: RefreshLayout) {
                pageNum = 1
                getList()
            }
        })

        // The first page loads only when extras exist; otherwise the list stays empty until the
        // user pulls to refresh.
        intent.extras?.let {
            userId = it.getInt("userId")
            classId = it.getInt("classId")
            type = it.getString("type", "")
            classId = it.getInt("classId")
            isAnonymity = it.getInt("isAnonymity")

            // The header shows two lines: the class name, then the student name.
            tvHistory.text = "${getString(R.string.nowClass)}${it.getString("className")}\n${
                getString(R.string.当前学生)
            }：${it.getString("userName")}"
            getList()
        }

    }

    private fun stopRefreshLoadMore() {
        // Both finish calls run because refresh and load-more share this one callback path.
        refresh?.finishRefresh()
        refresh?.finishLoadMore()
    }

    private fun getList() {
        val list = arrayListOf<Param>()
        list.add(Param("pageNum", pageNum))
        list.add(Param("pageSize", pageSize))
        list.add(Param("userId", userId))
        if (classId > 0) {
            list.add(Param("classId", classId))
        }
        list.add(Param("isSolve", type))

        list.add(Param("classId", classId))
        list.add(Param("isAnonymity", isAnonymity))
        OkHttpUtil.getInstance().requestAsyncGet(Api().T_GET_STU_QUES_LIST, TAG,
            object : NetCallBack {
                override fun OnSuccess(resp: BaseResp?) {
                    val stuList = GsonUtil.fromJson(resp?.data, TStuQuesList().javaClass) as TStuQuesList
                    // Page 1 replaces the list; later pages append to it.
                    if (pageNum == 1) {
                        record.clear()
                    }
                    record.addAll(stuList.list)
                    // Load-more stays enabled while the server total exceeds what is loaded. For
                    // example, with a total of 23, two pages give 20 items so it stays on, and a
                    // third page gives 23 so it turns off.
                    refresh.setEnableLoadMore(stuList.total > record.size)
                    tvTotal.format1(R.string.ques_count, stuList.total)
                    setAdapter()
                    stopRefreshLoadMore()
                }

                override fun OnFailed(e: String?, code: Int) {
                    ToastUtils.showFormattedToast(e)
                    // Stepping back lets the next load-more request the same page again; a failure
                    // on page 1 leaves `pageNum` at 1.
                    if (pageNum > 1) {
                        pageNum--
                    }
                    stopRefreshLoadMore()
                }
            }, getToken(), list)
    }

    //**************************列表区域*****************************
    private fun setAdapter() {
        // Page 1 attaches a fresh adapter, while later pages only notify the existing one.
        if (pageNum == 1) {
            adapter = StuQuesListAdapter(record, this)
            rvList.adapter = adapter
        } else {
            adapter.notifyDataSetChanged()
        }

        // The listener is set again on each call, including on a new adapter, so clicks keep
        // working after a refresh.
        adapter.setOnItemClickListener(object : StuQuesListAdapter.QuesListClickListener {
            override fun onItemClicked(pos: Int, data: QuesHistory.ListBean) {
                val intent = Bundle()
                intent.putInt("hisId", data.id)
                startActivity(TQuesDetailsActivity().javaClass, intent)
            }
        })
        // The empty-state text shows when the list has no items.
        if (adapter.getItemCount() < 1) {
            tvNoData.visibility = View.VISIBLE
        } else {
            tvNoData.visibility = View.GONE
        }
    }
}
