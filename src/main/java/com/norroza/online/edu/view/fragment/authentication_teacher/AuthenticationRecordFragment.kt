/*
 * Shows a paged list of teacher authentication records filtered by a status picked from three
 * radio tabs. A tab change, pull-to-refresh, load-more, or the first time the fragment becomes
 * visible all call getList. getList requests one page of pageSize records for the current pageNum
 * and state. On success it replaces or extends the shared record list, and setAdapter then rebinds
 * or notifies the RecyclerView. Tapping a row opens the details screen for a result, and onDestroy
 * sends a status-clear request.
 */
package com.norroza.online.edu.view.fragment.authentication_teacher

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.LinearLayoutManager

import com.norroza.online.edu.R
import com.norroza.online.edu.api.AuthenticationApi
import com.norroza.online.edu.api.UserInfoApi
import com.norroza.online.edu.api.bean.response.authentication_teacher.AuthenticationRecord
import com.norroza.online.edu.common.adapter.authentication_teacher.AuthenticationRecordAdapter
import com.norroza.online.edu.http.BaseResp
import com.norroza.online.edu.http.NetCallBack
import com.norroza.online.edu.http.OkHttpUtil
import com.norroza.online.edu.http.Param
import com.norroza.online.edu.utils.GsonUtil
import com.norroza.online.edu.view.UIFragment
import com.norroza.online.edu.view.activity.authentication_teacher.AuthenticationDetailsActivity

import kotlinx.android.synthetic.main.fragment_tab3_list.*

import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import com.scwang.smart.refresh.layout.api.RefreshLayout
import unnamed.ToastUtils

/**
 * @description 教师申请记录列表
 **/
class AuthenticationRecordFragment : UIFragment() {

    private val mTAG = this.javaClass.name

    private var universityName = ""

    private val pageSize = 10

    /**
     * One-based page index. A tab change or refresh resets it to 1, load-more increments it, and a
     * failed load-more steps it back.
     */
    private var pageNum = 1
    private val record = arrayListOf<AuthenticationRecord>()
    /**
     * Value sent as caStatus and passed to the details screen as "status". rd1 maps to 2, which is
     * the default, rd2 to 1, and any other tab to 3.
     */
    private var state = 2
    private var adapter = AuthenticationRecordAdapter(record)
    /**
     * Ensures only the first time setUserVisibleHint reports visibility triggers the initial load.
     */
    private var needRefresh = true
    private var isVisibleToUser = false
    private val REQ_CHECK = 0x109

    /**
     * Last checkStatus returned by the details screen, passed along whenever the next record is
     * opened.
     */
    private var checkStatus = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_tab3_list, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        init()
    }

    @SuppressLint("SetTextI18n")
    private fun init() {

        rd1.text = getString(R.string.approve2)
        rd2.text = getString(R.string.approve1)
        rd3.text = getString(R.string.approve3)

        // The tab change does not clear record here. The list is replaced only in OnSuccess when
        // pageNum is 1, so old rows stay visible until the new page arrives.
        rgTab.setOnCheckedChangeListener { _, checkId ->
            state = when (checkId) {
                rd1.id -> 2
                rd2.id -> 1
                else -> 3
            }
            showLoading(mTAG)
            pageNum = 1
            getList()
        }

        rvList.layoutManager = LinearLayoutManager(mContext)
        refresh.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                pageNum++
                getList()
            }

            override fun onRefresh(refreshLayout: RefreshLayout) {
                pageNum = 1
                record.clear()
                getList()
            }
        })
    }

    private fun stopRefreshLoadMore() {
        refresh?.finishRefresh()
        refresh?.finishLoadMore()
    }

    private fun getList() {
        val params = mutableListOf<Param>()
        params.add(Param("pageNum", pageNum))
        params.add(Param("pageSize", pageSize))
        params.add(Param("caStatus", state))
        OkHttpUtil.getInstance().requestAsyncGet(AuthenticationApi.GET_AUTHENTICATION_RECORD, mTAG, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                val parse = GsonUtil.parseList(resp?.data, AuthenticationRecord::class.java)
                // On page 1 the new results replace the list. On page 3 they are appended after
                // the 20 rows already held.
                if (pageNum == 1) record.clear()
                record.addAll(parse)
                // Load-more stays enabled only after a full page. For example, 7 results with
                // pageSize 10 disable it.
                refresh?.setEnableLoadMore(parse.size >= pageSize)
                setAdapter()
                stopRefreshLoadMore()
                dismissLoading()
            }

            override fun OnFailed(e: String?, code: Int) {
                ToastUtils.showFormattedToast(e)
                // Undoes the increment from onLoadMore so a retry fetches the same page. Page 1 is
                // never decremented.
                if (pageNum > 1) pageNum--
                stopRefreshLoadMore()
                dismissLoading()
            }

        }, getToken(), params)
    }

    private fun setAdapter() {
        // On page 1 a new adapter is built and attached. The click listener below is set on every
        // call because the adapter may be a new instance.
        if (pageNum == 1) { //首次获取数据
            adapter = AuthenticationRecordAdapter(record)
            rvList?.adapter = adapter
        }
        else adapter.notifyDataSetChanged()
        adapter.setOnItemClickListener(object : AuthenticationRecordAdapter.RecordItemClickListener {
            override fun onItemClicked(pos: Int, data: AuthenticationRecord) {
                startActivityForResult(AuthenticationDetailsActivity::class.java, Bundle().apply {
                    putLong("id", data.id)
                    putBoolean("checkStatus", checkStatus)
                    putInt("status", state)
                }, REQ_CHECK)
            }
        })

        // Shows the no-data text when the list is empty after loading, and hides it otherwise.
        if (adapter.itemCount < 1) tvNoData?.visibility = View.VISIBLE
        else tvNoData?.visibility = View.GONE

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
            when (requestCode) {
                REQ_CHECK -> {
                    // Only a RESULT_OK reply to REQ_CHECK that carries data updates checkStatus.
                    data?.getBooleanExtra("checkStatus", false)?.let {
                        checkStatus = it
                    }
                }
            }
        }
    }

    override fun onDestroy() {
        exit()
        super.onDestroy()
    }

    /**
     * Sends role "caUser" to the clear-status endpoint. ClearUserStatusCallBack handles the reply.
     */
    private fun exit () {
        OkHttpUtil.getInstance().requestAsyncGet(UserInfoApi().CLEAR_USER_STATUS, mTAG, ClearUserStatusCallBack(), getToken(),
            Param("role", "caUser"))
    }
}
