/*
 * Shows the pending join requests for one class, page by page, and lets the teacher open each
 * request for approval. The class arrives as JSON in the "obj" extra and supplies the classId for
 * every request. Pull-to-refresh resets pageNum to 1 and load-more advances it, and both then call
 * getList. getList's callback replaces or extends the shared record list, and setAdapter then
 * redraws it. When the approval screen returns RESULT_OK, page 1 is reloaded.
 */
package com.norroza.online.edu.view.activity.join_class

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.norroza.online.edu.R
import com.norroza.online.edu.api.Api
import com.norroza.online.edu.api.bean.response.ResTeachClass
import com.norroza.online.edu.api.bean.response.join_class.JoinClassBean
import com.norroza.online.edu.api.bean.response.join_class.ResJoinClassPage
import com.norroza.online.edu.common.adapter.join_class.ApplyJoinClassListAdapter
import com.norroza.online.edu.http.BaseResp
import com.norroza.online.edu.http.NetCallBack
import com.norroza.online.edu.http.OkHttpUtil
import com.norroza.online.edu.http.Param
import com.norroza.online.edu.utils.GsonUtil
import com.norroza.online.edu.view.UIActivity
import kotlinx.android.synthetic.main.activity_apply_join_class_list.*
import unnamed.ToastUtils
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener

/**
 * 申请入班列表
 */
class ApplyJoinClassListActivity : UIActivity() {
    private val TAG = javaClass.name

    /**
     * Every request asks for up to 100 rows. Pages are numbered from 1, and pageNum is set back to
     * 1 on refresh and after an approval returns.
     */
    private val pageSize = 100
    private var pageNum = 1

    /**
     * The adapter holds this same list, so clearing or appending here changes what it shows once
     * it is notified.
     */
    private val record: ArrayList<JoinClassBean> = ArrayList()
    private var cls: ResTeachClass.TeachClass? = null
    /**
     * A placeholder adapter that setAdapter replaces whenever page 1 arrives.
     */
    private var adapter = ApplyJoinClassListAdapter(record)

    private val DETAILS_CODE = 0x111

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_apply_join_class_list)
        init()
    }

    private fun init() {
        cvTitle.setTitleWithBack(resources.getString(R.string.applyList), this)
        rvList.layoutManager = LinearLayoutManager(this)

        refresh.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {

            override fun onRefresh(refreshLayout: RefreshLayout) {
                pageNum = 1
                this@ApplyJoinClassListActivity.getList()
            }

            override fun onLoadMore(refreshLayout: RefreshLayout) {
                // pageNum is bumped before the request because getList reads it twice: once to
                // build the parameters and once in the callback to choose between append and
                // replace.
                val tempPageNum = pageNum + 1
                pageNum = tempPageNum
                this@ApplyJoinClassListActivity.getList()
            }
        })

        // The first load happens only when extras exist, and "obj" must hold class JSON, because
        // getList dereferences cls with !!.
        intent?.apply {
            extras?.apply {
                cls = GsonUtil.fromJson(getString("obj"), ResTeachClass.TeachClass().javaClass) as ResTeachClass.TeachClass
                getList()
            }
        }
        tvHistory.setOnClickListener {
            // Forwards the same extras so the record screen can parse the class from "obj" itself.
            startActivity(JoinClassRecordActivity()::class.java, intent.extras)
        }
    }

    private fun stopRefreshLoadMore() {
        refresh?.finishRefresh()
        refresh?.finishLoadMore()
    }

    private fun getList() {
        val list = mutableListOf<Param>()
        list.add(Param("pageNum", pageNum))
        list.add(Param("pageSize", pageSize))
        list.add(Param("classId", cls!!.id))
        list.add(Param("approvalStatus", 1))

        // An asynchronous GET tagged with TAG, carrying the user token and the four parameters
        // built above.
        OkHttpUtil.getInstance().requestAsyncGet(Api().GET_JOIN_CLASS_T, TAG, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                val page: ResJoinClassPage = GsonUtil.fromJson(resp?.data, ResJoinClassPage().javaClass) as ResJoinClassPage
                // Page 1 replaces the rows and later pages append to them. For example, a refresh
                // returning 30 rows leaves 30, and a following page 2 with 20 rows makes 50.
                if (pageNum == 1) record.clear()
                record.addAll(page.list)
                // Load-more is turned off once the server reports there is no next page.
                refresh.setEnableLoadMore(page.isHasNextPage)

                setAdapter()
                stopRefreshLoadMore()
            }

            override fun OnFailed(e: String?, code: Int) {
                // On failure the message is shown and both spinners stop, while the rows already
                // loaded stay as they were.
                ToastUtils.showFormattedToast(e)
                stopRefreshLoadMore()
            }

        }, getToken(), list)

    }

    @SuppressLint("SetTextI18n")
    private fun setAdapter() {
        // The count is record.size, which means rows loaded so far rather than a server total.
        tvClass.text = "${getString(R.string.nowClass)}${cls!!.name}" + "\n${getString(R.string.申请人数)}：${record.size}"
        // Page 1 builds a fresh adapter over the same record list, and later pages only notify the
        // existing one.
        if (pageNum == 1) {
            adapter = ApplyJoinClassListAdapter(record)
            rvList.adapter = adapter
        } else {
            adapter.notifyDataSetChanged()
        }
        // The click listener is attached again on each call because the adapter may have just been
        // replaced.
        adapter.setOnItemClickListener(object : ApplyJoinClassListAdapter.OnItemClickListener {
            override fun onItemClicked(pos: Int, data: JoinClassBean) {
                toAc(data.id)
            }
        })
        // The empty-state text shows only when no rows are loaded.
        if (adapter.itemCount < 1) {
            tvNoData.visibility = View.VISIBLE
        } else {
            tvNoData.visibility = View.GONE
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A change made on the approval screen triggers a reload from page 1.
        if (resultCode == RESULT_OK && requestCode == DETAILS_CODE) {
            pageNum = 1
            getList()
        }
    }

    private fun toAc(dtId: Int) {
        // The approval screen receives this screen's extras plus "id" for the chosen request.
        val bundle = intent.extras
        bundle?.apply {
            putInt("id", dtId)
        }
        startActivityForResult(TApproveJoinClassActivity()::class.java, bundle!!, DETAILS_CODE)
    }
}
