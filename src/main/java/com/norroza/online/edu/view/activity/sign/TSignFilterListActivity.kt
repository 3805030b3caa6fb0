/*
 * Shows the classes linked to one sign-in record, which arrives as JSON, and lets the user pull to
 * refresh them. init parses the "result" extra into sign, and getSignClassList needs that value
 * for its signId. Each successful fetch replaces clss and rebuilds the list adapter. Both success
 * and failure end the refresh animation. Tapping a row opens TSignRecordDetailActivity with sign
 * serialized again under the same "result" key.
 */
package com.norroza.online.edu.view.activity.sign

import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager

import com.google.gson.Gson
import com.norroza.online.edu.R
import com.norroza.online.edu.api.Api
import com.norroza.online.edu.api.bean.response.sign.SignClassInfo
import com.norroza.online.edu.api.bean.response.sign.TSignRecord
import com.norroza.online.edu.common.adapter.sign.TSignDetailClsListAdapter
import com.norroza.online.edu.http.BaseResp
import com.norroza.online.edu.http.NetCallBack
import com.norroza.online.edu.http.OkHttpUtil
import com.norroza.online.edu.utils.GsonUtil
import com.norroza.online.edu.view.UIActivity

import kotlinx.android.synthetic.main.activity_sign_detail_t.*

import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import com.scwang.smart.refresh.layout.api.RefreshLayout
import unnamed.ToastUtils

class TSignFilterListActivity : UIActivity() {

    private val tag = javaClass.name

    /**
     * Set only in init. It stays null when the activity starts without extras, and then no request
     * is made.
     */
    private var sign: TSignRecord.ListBean? = null

    private val clss = arrayListOf<SignClassInfo>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sign_detail_t)
        init()
    }

    private fun init() {
        cvTitle.setTitleWithBack(resources.getString(R.string.signInInfo), this)
        rgTab.visibility = View.GONE
        rvList.layoutManager = LinearLayoutManager(this)
        // Only pull-to-refresh is wired up. The load-more callback below stays empty because
        // loading more is disabled.
        refresh.setEnableLoadMore(false)
        refresh.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
            }

            override fun onRefresh(refreshLayout: RefreshLayout) {
                getSignClassList()
            }
        })

        val extra = intent.extras
        extra?.let {
            // The extra must hold a ListBean JSON string under "result". The same key is used when
            // forwarding to the detail screen.
            sign = GsonUtil.fromJson(it.getString("result"), TSignRecord.ListBean().javaClass) as TSignRecord.ListBean
            sign?.let {
                getSignClassList()
            }
        }
    }

    private fun stopRefreshLoadMore() {
        if (refresh != null) {
            refresh.finishRefresh()
        }
        if (refresh != null) {
            refresh.finishLoadMore()
        }
    }

    private fun getSignClassList() {
        // Needs sign to be parsed already, because its signId fills the placeholder in the URL
        // template. The tag identifies this request to OkHttpUtil.
        OkHttpUtil.getInstance().requestAsyncGet(String.format(Api().GET_SIGN_CLASS_INFO_LIST, sign!!.signId), tag, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                // Clearing before adding makes each response replace the list instead of adding to
                // it, so repeated refreshes do not duplicate rows.
                clss.clear()
                clss.addAll(GsonUtil.parseList(resp?.data, SignClassInfo().javaClass))
                // Each load builds a new adapter over clss instead of notifying the old one.
                setAdapter()
                stopRefreshLoadMore()
            }

            override fun OnFailed(e: String?, code: Int) {
                ToastUtils.showFormattedToast(e)
                stopRefreshLoadMore()
            }
        }, getToken())
    }

    private fun setAdapter() {
        val adapter = TSignDetailClsListAdapter(clss, this)
        rvList.adapter = adapter
        adapter.setOnItemClickListener(object : TSignDetailClsListAdapter.DetailItemClickListener {
            override fun onItemClicked(pos: Int, data: SignClassInfo) {
                val b = Bundle().apply {
                    // Forwards the sign record this screen received, serialized with Gson, under
                    // the key it was read from.
                    putString("result", Gson().toJson(sign))
                }
                startActivity(TSignRecordDetailActivity().javaClass, b)
            }
        })
    }

}
