/*
 * Pages a teacher's work list from `url`, ten items per request, into one shared `data` list that
 * the adapter also holds. Pull-to-refresh resets `pageNum` to 1, and load-more increments it; both
 * go through `getWorkList`. That call replaces or appends `data`, toggles load-more from the
 * response's next-page flag, then rebinds or notifies the adapter. Tapping an item asks for
 * confirmation, then calls the issue endpoint and reloads from the first page.
 */
package com.norroza.online.edu.view.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import com.norroza.online.edu.R
import com.norroza.online.edu.api.Api
import com.norroza.online.edu.api.bean.response.ResTeachWork
import com.norroza.online.edu.common.adapter.TeachHomeWorkAdpter
import com.norroza.online.edu.http.BaseResp
import com.norroza.online.edu.http.NetCallBack
import com.norroza.online.edu.http.OkHttpUtil
import com.norroza.online.edu.http.Param
import com.norroza.online.edu.utils.GsonUtil
import com.norroza.online.edu.view.UIFragment
import com.norroza.online.edu.widget.MessageDialog
import kotlinx.android.synthetic.main.fragment_normal_recycler.view.*
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import com.scwang.smart.refresh.layout.api.RefreshLayout
import unnamed.ToastUtils

class TeachWorkFragment : UIFragment() {

    private var mainView: View? = null
    private val TAG = javaClass.name
    var data: ArrayList<ResTeachWork.TeachWork> = ArrayList()
    /**
     * Defaults to the not-yet-issued work endpoint, and `doGet` can replace it.
     */
    var url: String = Api().GET_NOT_ISSUE_WORK
    private val pageSize = 10
    private var pageNum = 1
    /**
     * The adapter shares the `data` list, so appending in place followed by `notifyDataSetChanged`
     * is enough to show new items.
     */
    private var adp: TeachHomeWorkAdpter = TeachHomeWorkAdpter(data, mContext)
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        mainView = inflater.inflate(R.layout.fragment_normal_recycler, container, false)
        init()
        return mainView
    }

    /**
     * Only stores the endpoint; no request is made until the next `getWorkList` from `init`,
     * `notifyData` or a refresh.
     */
    fun doGet(url: String) {
        this.url = url
    }

    fun notifyData() {
        // Resetting to page 1 makes the response replace `data` instead of appending to it.
        pageNum=1
        getWorkList()
    }

    private fun init() {
        mainView!!.rvWrongBook.layoutManager = LinearLayoutManager(mContext)
        mainView!!.refresh.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                pageNum++
                getWorkList()
            }

            override fun onRefresh(refreshLayout: RefreshLayout) {
                pageNum = 1
                getWorkList()
            }
        })
        // The first load runs once the listeners are set, with `pageNum` at 1.
        getWorkList()
    }

    private fun stopRefreshAndLoad() {
        mainView?.refresh?.finishRefresh()
        mainView?.refresh?.finishLoadMore()
    }

    private fun setAdapter() {
        if (data.size > 0) {
            mainView!!.tvNoData.visibility = View.GONE
        } else {
            mainView!!.tvNoData.visibility = View.VISIBLE
        }
        // A later page only notifies the existing adapter. Page 1 builds a new adapter and
        // re-attaches the click listener, for example after a refresh or a publish.
        if (pageNum > 1) {
            adp.notifyDataSetChanged()
        } else {
            adp = TeachHomeWorkAdpter(data, mContext)
            mainView!!.rvWrongBook.adapter = adp
            adp.setOnItemClickListener(object : TeachHomeWorkAdpter.OnItemClickListener {
                override fun onItemClicked(pos: Int, data: ResTeachWork.TeachWork) {
                    showConfirm(data.id)
                }

            })
        }
    }

    private fun getWorkList() {
        var list = ArrayList<Param>()
        list.add(Param("pageSize", pageSize))
        // For example, the second load-more sends pageNum=3 with pageSize=10, and its list is
        // appended after the first twenty items.
        list.add(Param("pageNum", pageNum))
        OkHttpUtil.getInstance().requestAsyncGet(url, TAG, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                val work = GsonUtil.fromJson(resp?.data, ResTeachWork().javaClass) as ResTeachWork
                if (pageNum > 1) {
                    data.addAll(work.list)
                } else {
                    data.clear()
                    data.addAll(work.list)
                }
                // Load-more is switched off once the server reports no next page.
                mainView!!.refresh.setEnableLoadMore(work.isHasNextPage)
                setAdapter()
                // Both refresh and load-more indicators are closed, whichever one started the
                // request.
                stopRefreshAndLoad()
            }

            override fun OnFailed(e: String?, code: Int) {
                ToastUtils.showToast(e)
                stopRefreshAndLoad()
            }
        }, getToken(), list)
    }

    private fun showConfirm(id:Long) {
        val dlg = MessageDialog.createWithCancel("提示信息", "确认立即发布该作业?", true)
        // Only `which == 1` publishes; any other choice just closes the dialog, which is dismissed
        // in every case.
        dlg.setOnMessageDialogListener { v, which ->
            if (which == 1) {
                releaseWork(id)
            }
            dlg.dismiss()
        }

        dlg.show(childFragmentManager, TAG)
    }

    private fun releaseWork(l:Long){
        showLoading(TAG)
        val list = ArrayList<Param>()
        list.add(Param("workId", l))
        OkHttpUtil.getInstance().requestAsyncGet(Api().DO_WORK_ISSUE, TAG, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                ToastUtils.showToast(resp?.msg)
                // After publishing, the list is reloaded from the first page.
                notifyData()
                // The loading dialog shown at the start is dismissed on both success and failure.
                dismissLoading()
            }

            override fun OnFailed(e: String?, code: Int) {
                ToastUtils.showToast(e)
                dismissLoading()
            }
        }, getToken(), list )
    }

}
