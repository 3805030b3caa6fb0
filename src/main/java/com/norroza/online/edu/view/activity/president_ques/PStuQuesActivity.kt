/*
 * Shows one student's questions, loaded from GET_SCHOOL_STU_QUES, in a pull-to-refresh list. The
 * intent extras supply the query values and the header text, and the first request is sent only
 * when extras are present. getList sends the current pageNum. On success it merges the rows into
 * the shared record list, updates the count label and calls setAdapter. pageNum == 1 decides both
 * whether record is cleared and whether a new adapter is installed. When a detail screen opened
 * with WAIT_REFRESH returns RESULT_OK, page 1 reloads and needRefresh is set, so leaving calls
 * setResultOk instead of onBackPressed.
 */
package com.norroza.online.edu.view.activity.president_ques

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.norroza.online.edu.R
import com.norroza.online.edu.api.PresidentQueslApi
import com.norroza.online.edu.api.bean.response.president_ques.UserPresidentQues
import com.norroza.online.edu.common.adapter.president_ques.PQuesListAdapter
import com.norroza.online.edu.http.BaseResp
import com.norroza.online.edu.http.NetCallBack
import com.norroza.online.edu.http.OkHttpUtil
import com.norroza.online.edu.http.Param
import com.norroza.online.edu.utils.GsonUtil
import com.norroza.online.edu.view.UIActivity
import kotlinx.android.synthetic.main.activity_stu_ques_t.*
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import com.scwang.smart.refresh.layout.api.RefreshLayout
import unnamed.ToastUtils
import unnamed.format1

/**
 * 学生问题列表
 */
class PStuQuesActivity : UIActivity() {
    /**
     * Becomes true only after a detail screen returns RESULT_OK, and is never reset.
     */
    private var needRefresh = false
    private val TAG = javaClass.name
    private val pageSize = 100
    private var pageNum = 1
    /**
     * Stays -1 when there are no extras, but then no request is sent at all.
     */
    private var userId: Long = -1

    /**
     * Sent as issueState. "2" selects the processed-count label and any other value the
     * pending-count label.
     */
    private var type = "1"
    private var universityId = -1

    /**
     * The adapter and the request callback share this list, which is changed in place so
     * notifyDataSetChanged sees new rows.
     */
    private val record = ArrayList<UserPresidentQues>()
    /**
     * Built on the still-empty list and replaced by setAdapter on every page-1 load.
     */
    private var adapter: PQuesListAdapter = PQuesListAdapter(record, this)
    private val WAIT_REFRESH = 0x123

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_stu_ques_t)
        setStatusBar(false, true)
        init()
    }

    @SuppressLint("SetTextI18n")
    private fun init() {
        cvTitle.setTitle(getString(R.string.问题列表))
        // Same choice as the back key in onKeyDown: return a result when something changed,
        // otherwise go back normally.
        cvTitle.leftImgView.setOnClickListener {
            if (needRefresh) {
                setResultOk(Bundle())
            } else {
                onBackPressed()
            }
        }
        rvList.layoutManager = LinearLayoutManager(this)
        refresh.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                // Incremented before the request. A failed request leaves pageNum advanced.
                pageNum++
                getList()
            }

            override fun onRefresh(refreshLayout: RefreshLayout) {
                pageNum = 1
                getList()
            }
        })
        // Bundle getters return 0 for a missing userId or universityId, and getString with a
        // default returns "" for a missing type.
        intent.extras?.apply {
            userId = getLong("userId")
            type = getString("type", "")
            universityId = getInt("universityId")
            tvHistory.text = "${getString(R.string.name)}：${getString("userName")}\n" +
                    "${getString(R.string.院校)}：${getString("universityName")}"
            getList()
        }

    }

    // 停止刷新等
    private fun stopRefreshLoadMore() {
        refresh?.finishRefresh()
        refresh?.finishLoadMore()
    }

    /**
     * 获取学生问题
     */
    private fun getList() {
        val param = mutableListOf<Param>()
        param.add(Param("pageNum", pageNum))
        param.add(Param("pageSize", pageSize))
        param.add(Param("userId", userId))
        param.add(Param("issueState", type))
        param.add(Param("universityId", universityId))
        OkHttpUtil.getInstance().requestAsyncGet(
            PresidentQueslApi.GET_SCHOOL_STU_QUES, TAG, object : NetCallBack {
                override fun OnSuccess(resp: BaseResp?) {
                    val parseList =
                        GsonUtil.parseList(resp?.data, UserPresidentQues().javaClass)
                    // Page 1 replaces the list, for example after a refresh; later pages append to
                    // it.
                    if (pageNum == 1) record.clear()
                    record.addAll(parseList)
                    // Load-more is turned off after every successful response, so only
                    // pull-to-refresh can fetch again.
                    refresh.setEnableLoadMore(false)
                    // The count shown is record.size, the number of rows loaded, for example 100
                    // after one full page.
                    if (type == "2") {
                        tvTotal.format1(R.string.已处理问题数, record.size)
                    } else {
                        tvTotal.format1(R.string.待处理问题数, record.size)
                    }
                    setAdapter()
                    stopRefreshLoadMore()
                }

                override fun OnFailed(e: String?, code: Int) {
                    ToastUtils.showFormattedToast(e)
                    stopRefreshLoadMore()
                }

            }, getToken(), param
        )

    }


    /**
     * 设置适配器
     */
    private fun setAdapter() {
        // Page 1 installs a fresh adapter on the shared list; later pages only notify the existing
        // one.
        if (pageNum == 1) {
            adapter = PQuesListAdapter(record, this)
            rvList.adapter = adapter
        } else {
            adapter.notifyDataSetChanged()
        }
        // The click listener is attached again on every call, to whichever adapter is current.
        adapter.setOnItemClickListener(object :
            PQuesListAdapter.UserPresidentQuesItemClickListener {
            override fun onItemClicked(pos: Int, data: UserPresidentQues) {
                val bundle = Bundle()
                // Only the question id is passed to the detail screen, under "hisId".
                bundle.putInt("hisId", data.id)
                startActivityForResult(PQuesDetailsActivity().javaClass, bundle, WAIT_REFRESH)
            }

        })
        // The empty-state label follows the adapter's item count after each response.
        if (adapter.itemCount < 1) {
            tvNoData.visibility = View.VISIBLE
        } else {
            tvNoData.visibility = View.GONE
        }
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled or other non-OK results leave the list unchanged.
        if (resultCode != Activity.RESULT_OK) return
        if (requestCode == WAIT_REFRESH) {
            needRefresh = true
            pageNum = 1
            getList()
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        when (keyCode) {
            // Reacts only on ACTION_DOWN of the back key. super.onKeyDown still runs afterwards
            // for every key.
            KeyEvent.KEYCODE_BACK -> when (event!!.action) {
                KeyEvent.ACTION_DOWN -> {
                    if (needRefresh) {
                        setResultOk(Bundle())
                    } else {
                        onBackPressed()
                    }
                }
            }
        }
        return super.onKeyDown(keyCode, event)
    }
}
