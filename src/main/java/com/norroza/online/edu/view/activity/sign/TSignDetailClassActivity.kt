/*
 * Shows a paged list of the students for one sign record. The record arrives as JSON under the
 * "result" extra and is parsed into sign. getSignInfo requests the page numbered pageNum and
 * either replaces or extends cls. Afterwards it rebuilds the adapter and turns load-more on or off
 * from the response's hasNextPage flag. Pull-to-refresh resets to page 1 and load-more advances
 * one page. Tapping a row opens TSignDetailInfoActivity with the sign record as JSON.
 */
package com.norroza.online.edu.view.activity.sign

import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.norroza.online.edu.R
import com.norroza.online.edu.api.Api
import com.norroza.online.edu.api.bean.response.sign.ResTSignStuList
import com.norroza.online.edu.api.bean.response.sign.TSignRecord
import com.norroza.online.edu.common.adapter.sign.TSignStuListAdapter
import com.norroza.online.edu.http.BaseResp
import com.norroza.online.edu.http.NetCallBack
import com.norroza.online.edu.http.OkHttpUtil
import com.norroza.online.edu.http.Param
import com.norroza.online.edu.utils.GsonUtil
import com.norroza.online.edu.view.UIActivity
import com.norroza.online.edu.widget.CustomTitleBar
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import unnamed.ToastUtils

class TSignDetailClassActivity : UIActivity() {

    private val tag = this.javaClass.name
    /**
     * Stays null when there are no extras. getSignInfo dereferences it with !!, so it must be set
     * before any request.
     */
    private var sign: TSignRecord.ListBean? = null
    /**
     * Holds every page loaded so far. It is cleared only when a page-1 response arrives.
     */
    private val cls = ArrayList<ResTSignStuList.ListBean>()
    private var pageNum = 1
    private var pageSize = 10
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sign_detail_class)
        init()
    }

    private fun init() {
        findViewById<CustomTitleBar>(R.id.cvTitle).setTitleWithBack(getString(R.string.signInInfo), this)
        findViewById<CustomTitleBar>(R.id.cvTitle).rightTxtView.text = resources.getString(R.string.filter)
        val drawable = resources.getDrawable(R.mipmap.btn_sx)
        drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
        findViewById<CustomTitleBar>(R.id.cvTitle).rightTxtView.setCompoundDrawables(null, null, drawable, null)
        findViewById<RecyclerView>(R.id.rvList).layoutManager = LinearLayoutManager(this)
        // Load-more starts off and is switched on only when a response reports hasNextPage.
        findViewById<SmartRefreshLayout>(R.id.refresh).setEnableLoadMore(false)
        findViewById<SmartRefreshLayout>(R.id.refresh).setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onRefresh(refreshlayout: RefreshLayout) {
                pageNum = 1
                getSignInfo()
            }

            override fun onLoadMore(refreshlayout: RefreshLayout) {
                // The page number is advanced before the request. OnFailed rolls it back, so a
                // retry asks for the same page again.
                pageNum++
                getSignInfo()
            }

        })
        if (intent.extras != null) {
            intent.extras?.let { bundle ->
                sign = GsonUtil.fromJsonTyped<TSignRecord.ListBean>(bundle.getString("result"),
                    TSignRecord.ListBean().javaClass) as TSignRecord.ListBean

                getSignInfo()
            }
        }

    }

    private fun stopRefreshLoadMore() {
        // Both finish calls are made because the same callback serves refresh and load-more, and
        // either one may be running.
        findViewById<SmartRefreshLayout>(R.id.refresh)?.finishRefresh()
        findViewById<SmartRefreshLayout>(R.id.refresh)?.finishLoadMore()

    }

    private fun getSignInfo() {

        val param = ArrayList<Param>()
        sign!!.let { sig ->
            param.add(Param("signId", sig.signId))
            param.add(Param("pageSize", pageSize))
            param.add(Param("pageNum", pageNum))
            OkHttpUtil.getInstance().apply {
                // The signId is used twice: it is formatted into the GET_SIGN_STUDENT_LIST URL and
                // also sent as a query parameter alongside pageSize and pageNum.
                requestAsyncGet(String.format(Api().GET_SIGN_STUDENT_LIST,sig.signId), tag, object : NetCallBack {
                    override fun OnSuccess(resp: BaseResp?) {
                        val res = GsonUtil.fromJsonTyped<ResTSignStuList>(resp?.data, ResTSignStuList().javaClass) as ResTSignStuList
                        // For example, a refresh returning 10 rows with hasNextPage true replaces
                        // cls with those 10 and enables load-more. The next load-more requests
                        // page 2 and appends to cls.
                        if (pageNum == 1) {
                            cls.clear()
                        }
                        if (!res.list.isEmpty()) {
                            cls.addAll(res.list)
                        }
                        // A new adapter is built over the whole cls on every response instead of
                        // updating the existing one.
                        setAdapter()
                        stopRefreshLoadMore()
                        findViewById<SmartRefreshLayout>(R.id.refresh).setEnableLoadMore(res.isHasNextPage)
                    }

                    override fun OnFailed(e: String?, code: Int) {
                        ToastUtils.showFormattedToast(e)
                        // Page 1 is never decremented, so pageNum stays at least 1. For example,
                        // if page 3 fails, pageNum returns to 2 and the next load-more tries page
                        // 3 again.
                        if (pageNum > 1) {
                            pageNum--
                        }
                        stopRefreshLoadMore()
                    }

                }, getToken(), param)
            }
        }

    }

    private fun setAdapter() {
        // The click handler ignores pos and data. It always passes the whole sign record under
        // "obj", not the clicked student.
        val adapter = TSignStuListAdapter(cls, this).apply {
            setOnItemClickListener(object : TSignStuListAdapter.OnItemClickListener {
                override fun onItemClicked(pos: Int, data: ResTSignStuList.ListBean) {
                    val bundle = Bundle().apply {
                        putString("obj", Gson().toJson(sign))
                    }
                    startActivity(TSignDetailInfoActivity().javaClass, bundle)
                }
            })
        }
        findViewById<RecyclerView>(R.id.rvList).apply {
            this.adapter = adapter
        }
    }
}
