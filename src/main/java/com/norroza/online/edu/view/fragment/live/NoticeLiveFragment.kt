/*
 * Shows a paged, pull-to-refresh list of notices of message type 14 and marks a notice read when
 * it is tapped. init wires the refresh layout so that refresh and load-more set pageNum and call
 * getNotice, and it also loads the first page. getNotice fetches one page into the shared notices
 * list, then setAdapter either binds a new adapter (page 1) or notifies the current one. Tapping
 * an item opens the live rooms screen, and readOne posts a read receipt that sets the item's state
 * to 1 on success.
 */
package com.norroza.online.edu.view.fragment.live

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.norroza.online.edu.R
import com.norroza.online.edu.api.Api
import com.norroza.online.edu.api.bean.response.ResNotice
import com.norroza.online.edu.api.bean.response.ResNotice.Notice
import com.norroza.online.edu.common.adapter.live.LiveNoticeAdapter
import com.norroza.online.edu.http.BaseResp
import com.norroza.online.edu.http.NetCallBack
import com.norroza.online.edu.http.OkHttpUtil
import com.norroza.online.edu.http.Param
import com.norroza.online.edu.utils.GsonUtil
import com.norroza.online.edu.view.UIFragment
import com.norroza.online.edu.view.activity.change_class.ChangeClassDetailActivity
import com.norroza.online.edu.view.activity.train_live.LiveRoomsActivity
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import org.json.JSONObject
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import com.scwang.smart.refresh.layout.api.RefreshLayout
import unnamed.ToastUtils

class NoticeLiveFragment : UIFragment() {

    private val TAG = javaClass.name

    private var mainView: View? = null
    /**
     * Each adapter gets this same list, so the list is changed in place and the adapter is
     * notified, never handed a copy.
     */
    private var notices: ArrayList<Notice> = arrayListOf()
    private val pageSize = 10
    /**
     * A 1-based page index: onLoadMore raises it before the request, and OnFailed lowers it again
     * if the request fails.
     */
    private var pageNum = 1
    private var adp: LiveNoticeAdapter = LiveNoticeAdapter(notices)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        mainView = inflater.inflate(R.layout.fragment_normal_recycler, container, false)

        init()
        return mainView
    }


    /**
     * Refetches the page at the current pageNum without changing it.
     */
    fun doGet() {
        getNotice()
    }

    private fun init() {
        mainView!!.findViewById<RecyclerView>(R.id.rvWrongBook).layoutManager = LinearLayoutManager(mContext)

        mainView!!.findViewById<SmartRefreshLayout>(R.id.refresh).setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {

            override fun onLoadMore(refreshLayout: RefreshLayout) {
                // For example, after page 1 loads, load-more asks for page 2; if that fails,
                // pageNum goes back to 1.
                pageNum += 1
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
        // Later pages only append to the list the adapter already holds, so a notify is enough.
        if (pageNum > 1) {
            adp.notifyDataSetChanged()
            return
        }

        adp = LiveNoticeAdapter(notices)
        mainView!!.findViewById<RecyclerView>(R.id.rvWrongBook).adapter = adp
        adp.setOnItemClickListener(object : LiveNoticeAdapter.OnItemClickListener {
            override fun onItemClicked(type: Int, data: Notice) {
                startActivitys(LiveRoomsActivity::class.java)
                // indexOf finds the tapped item's position in notices, which readOne then uses.
                readOne(notices.indexOf(data))
            }
        })

    }

    private fun getNotice() {
        val param = ArrayList<Param>()
        param.add(Param("type", 14))
        param.add(Param("pageNum", pageNum))


        OkHttpUtil.getInstance().requestAsyncGet(
            Api().GET_MESSAGE_LIST, TAG,
            object : NetCallBack {
                override fun OnSuccess(resp: BaseResp?) {
                    val notice = GsonUtil.fromJson(resp?.data, ResNotice().javaClass) as ResNotice

                    // Page 1 clears the old items so a refresh replaces the list rather than
                    // appending to it.
                    if (pageNum == 1)
                        notices.clear()

                    notices.addAll(notice.list)

                    // Load-more stays off once the server reports there is no next page.
                    mainView!!.findViewById<SmartRefreshLayout>(R.id.refresh).setEnableLoadMore(notice.isHasNextPage)

                    setAdapter()
                    stopRefreshAndLoad()
                }

                override fun OnFailed(e: String?, code: Int) {
                    if (pageNum > 1) pageNum -= 1
                    ToastUtils.showFormattedToast(e)
                    stopRefreshAndLoad()
                }
            }, getToken(), param
        )
    }

    /**
     * Opens ChangeClassDetailActivity with the given value under the "id" key.
     */
    private fun toAc(i: Int) {
        val bundle = Bundle()
        bundle.putInt("id", i)
        startActivity(ChangeClassDetailActivity().javaClass, bundle)
    }


    private fun readOne(pos: Int) {
        val notice = notices[pos]
        // A state of 1 is what the success handler below sets, so an already-read notice sends no
        // request.
        if (notice.state == 1) return

        val param = JSONObject()
        param.put("messageId", notices[pos].id)
        param.put("messageType", 14)
        param.put("readType", "2")

        OkHttpUtil.getInstance().requestPostJson(
            Api().POST_READ_MESSAGE,
            TAG, object : NetCallBack {
                override fun OnSuccess(resp: BaseResp?) {
                    // Setting the state locally makes later taps on this notice return early.
                    notices[pos].state = 1
                    adp.notifyDataSetChanged()
                    dismissLoading()
                }

                override fun OnFailed(e: String?, code: Int) {
                    dismissLoading()
                    ToastUtils.showFormattedToast(e)
                }
            }, getToken(), param.toString()
        )
    }
}
