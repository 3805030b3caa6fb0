/*
 * Shows a paged list of notices of message type 29, with pull-to-refresh and load-more, and marks
 * a notice as read when it is opened. pageNum is the shared cursor: refresh and doGet reset it to
 * 1, load-more increments it, and getNotice sends it with each request. When page 1 arrives, the
 * list is cleared and a fresh adapter is built. Later pages are appended to the same list and only
 * notify the existing adapter. Clicking an item opens a details screen and posts a read request,
 * which updates the item's state locally on success.
 */
package com.norroza.online.edu.view.fragment.stu_evaluation

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.norroza.online.edu.R
import com.norroza.online.edu.api.Api
import com.norroza.online.edu.api.bean.response.ResNotice
import com.norroza.online.edu.common.adapter.live.LiveNoticeAdapter
import com.norroza.online.edu.http.BaseResp
import com.norroza.online.edu.http.NetCallBack
import com.norroza.online.edu.http.OkHttpUtil
import com.norroza.online.edu.http.Param
import com.norroza.online.edu.utils.GsonUtil
import com.norroza.online.edu.view.UIFragment
import com.norroza.online.edu.view.activity.change_class.ChangeClassDetailActivity
import com.norroza.online.edu.view.activity.lesson_evaluation.StuEvaluationDetailsActivity
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import org.json.JSONObject
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import com.scwang.smart.refresh.layout.api.RefreshLayout
import unnamed.ToastUtils

class NoticeEvaluationFragment : UIFragment() {
    private var mainView: View? = null
    private val TAG = this.javaClass.name
    private var notices: ArrayList<ResNotice.Notice> = arrayListOf()
    private val pageSize = 10
    private var pageNum = 1
    /**
     * This adapter wraps the same notices list. setAdapter replaces it and attaches the new one to
     * the RecyclerView once page 1 arrives.
     */
    private var adp = LiveNoticeAdapter(notices)
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        mainView = inflater.inflate(R.layout.fragment_normal_recycler, container, false)
        // init dereferences mainView, so it must run after the inflate assignment above. It also
        // fires the first request.
        init()
        return mainView
    }

    /**
     * Reloads from page 1, replacing any pages already loaded.
     */
    fun doGet() {
        pageNum = 1
        getNotice()
    }

    private fun init() {
        mainView!!.findViewById<RecyclerView>(R.id.rvWrongBook).layoutManager = LinearLayoutManager(mContext)
        mainView!!.findViewById<SmartRefreshLayout>(R.id.refresh).setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener{
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                // pageNum is incremented before the request. If the request fails, OnFailed steps
                // it back. For example, a failed load of page 3 leaves pageNum at 2, so the next
                // load-more asks for page 3 again.
                pageNum++
                getNotice()
            }

            override fun onRefresh(refreshLayout: RefreshLayout) {
                pageNum = 1
                getNotice()
            }
        })
        getNotice()
    }

    private fun stopRefreshAndLoad() {
        mainView!!.findViewById<SmartRefreshLayout>(R.id.refresh)?.finishRefresh()
        mainView!!.findViewById<SmartRefreshLayout>(R.id.refresh)?.finishLoadMore()
    }

    private fun setAdapter() {
        // Later pages have already been appended to the list the current adapter holds, so a
        // notify is enough. Page 1 rebuilds the adapter and reattaches the click listener.
        if (pageNum > 1) {
            adp.notifyDataSetChanged()
            return
        }
        adp = LiveNoticeAdapter(notices)
        mainView!!.findViewById<RecyclerView>(R.id.rvWrongBook).adapter = adp
        adp.setOnItemClickListener(object : LiveNoticeAdapter.OnItemClickListener {
            override fun onItemClicked(type: Int, data: ResNotice.Notice) {
                val b = Bundle()
                b.putString("obj", data.getContentData())
                startActivity(StuEvaluationDetailsActivity::class.java, b)
                // The position is found by looking up the clicked notice in notices, so readOne
                // indexes that same list.
                readOne(notices.indexOf(data))
            }
        })
    }

    private fun getNotice() {
        var params = arrayListOf<Param>()
        params.add(Param("type", 29))
        params.add(Param("pageNum", pageNum))
        OkHttpUtil.getInstance().requestAsyncGet(Api().GET_MESSAGE_LIST, TAG,
                object : NetCallBack {
                    override fun OnSuccess(resp: BaseResp?) {
                        val resLiveNotice = GsonUtil.fromJson(resp?.data, ResNotice().javaClass) as ResNotice
                        // The list is cleared here, not when refresh starts, so old items stay
                        // visible until the replacement page has been received.
                        if (pageNum == 1) notices.clear()
                        notices.addAll(resLiveNotice.list)
                        // Load-more is turned off once the server reports no next page, so
                        // onLoadMore cannot fire past the last page.
                        mainView!!.findViewById<SmartRefreshLayout>(R.id.refresh).setEnableLoadMore(resLiveNotice.isHasNextPage)
                        setAdapter()
                        // Both indicators are finished because this one callback serves both
                        // refresh and load-more.
                        stopRefreshAndLoad()
                    }

                    override fun OnFailed(e: String?, code: Int) {
                        // Page 1 is never rolled back, so a failed refresh keeps pageNum at 1.
                        if (pageNum > 1) pageNum--
                        ToastUtils.showFormattedToast(e)
                        stopRefreshAndLoad()
                    }
                }, getToken(), params)
    }

    private fun toAc(id: Int) {
        val b = Bundle()
        b.putInt("id", id)
        startActivity(ChangeClassDetailActivity()::class.java, b)
    }

    private fun readOne(pos: Int) {
        // A state of 1 marks a notice already read, and no request is sent for it. Otherwise the
        // local state becomes 1 only after the server reports success.
        if (notices[pos].state == 1) return
        val params = JSONObject()
        params.put("messageId", notices[pos].id.toLong())
        // The message type here matches the one used to fetch the list.
        params.put("messageType", 29)
        params.put("readType", "2")
        OkHttpUtil.getInstance().requestPostJson(
                Api().POST_READ_MESSAGE, TAG,
                object : NetCallBack {
                    override fun OnSuccess(resp: BaseResp?) {
                        // Updating the held item and notifying the adapter redraws its read state
                        // without reloading the page.
                        notices[pos].state = 1
                        adp.notifyDataSetChanged()
                        dismissLoading()
                    }

                    override fun OnFailed(e: String?, code: Int) {
                        dismissLoading()
                        ToastUtils.showFormattedToast(e)
                    }
                }
                , getToken(), params.toString())
    }
}
