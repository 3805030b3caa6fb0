/*
 * Shows a paged list of type-3 notices in a pull-to-refresh RecyclerView and opens a detail screen
 * when one is tapped. init wires the refresh layout: refresh resets pageNum to 1 and load-more
 * increments it, and both call getNotice. getNotice fetches that page and either replaces or
 * appends to the shared data list. setAdapter then builds a fresh adapter for page 1 or just
 * notifies the existing one for later pages. Tapping an unread notice also posts a read receipt
 * through readOne, which flips its state locally once the server succeeds.
 */
package com.norroza.online.edu.view.fragment.sign

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.norroza.online.edu.R
import com.norroza.online.edu.api.Api
import com.norroza.online.edu.api.bean.response.ResNotice
import com.norroza.online.edu.common.adapter.sign.NoticeAdapter
import com.norroza.online.edu.http.BaseResp
import com.norroza.online.edu.http.NetCallBack
import com.norroza.online.edu.http.OkHttpUtil
import com.norroza.online.edu.http.Param
import com.norroza.online.edu.utils.GsonUtil
import com.norroza.online.edu.view.UIFragment
import com.norroza.online.edu.view.activity.DifficultDetailActivity
import com.scwang.smart.refresh.layout.SmartRefreshLayout

import org.json.JSONObject

import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import com.scwang.smart.refresh.layout.api.RefreshLayout
import unnamed.ToastUtils

class NoticeQuesFragment : UIFragment() {
    private var mainView: View? = null
    private val TAG = this.javaClass.name
    /**
     * Backing list shared with the adapter; getNotice changes it in place and readOne indexes into
     * it by adapter position.
     */
    private var data = ArrayList<ResNotice.Notice>()
    private val pageSize = 10
    /**
     * One-based page cursor; onLoadMore bumps it before requesting, and OnFailed rolls it back so
     * a failed page 3 is asked for again as page 3.
     */
    private var pageNum = 1
    private var adp: NoticeAdapter = NoticeAdapter(data, mContext)

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        mainView = inflater.inflate(R.layout.fragment_normal_recycler, container, false)
        init()
        return mainView
    }

    /**
     * Reloads whatever page pageNum currently points at, without resetting it.
     */
    fun doGet() {
        getNotice()
    }

    private fun init() {
        mainView!!.findViewById<RecyclerView>(R.id.rvWrongBook).run {
            layoutManager = LinearLayoutManager(mContext)
        }

        mainView!!.findViewById<SmartRefreshLayout>(R.id.refresh)
            .setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
                override fun onLoadMore(refreshLayout: RefreshLayout) {
                    pageNum++
                    getNotice()
                }

                override fun onRefresh(refreshLayout: RefreshLayout) {
                    pageNum = 1
                    getNotice()
                }
            })

        // Loads page 1 as soon as the views are inflated.
        getNotice()
    }

    /**
     * Ends both indicators because nothing records which gesture started the request.
     */
    private fun stopRefreshAndLoad() {
        mainView!!.findViewById<SmartRefreshLayout>(R.id.refresh)?.finishRefresh()
        mainView!!.findViewById<SmartRefreshLayout>(R.id.refresh)?.finishLoadMore()
    }

    private fun setAdapter() {
        // Later pages reuse the adapter over the same list, so notifying is enough; loading page 2
        // after ten rows leaves twenty rows in place.
        if (pageNum > 1) {
            adp.notifyDataSetChanged()
            return
        }
        // Page 1, from the first load or a refresh, rebuilds the adapter and attaches it together
        // with its click listener.
        adp = NoticeAdapter(data, mContext)
        mainView!!.findViewById<RecyclerView>(R.id.rvWrongBook).adapter = adp
        adp.setOnItemClickListener(object : NoticeAdapter.NoticeItemClickListener {
            override fun onItemClicked(pos: Int, data: ResNotice.Notice) {
                // State 1 marks a read notice, so only unread ones send a read request; the detail
                // screen opens either way.
                if (data.state != 1) {
                    readOne(pos)
                }

                try {
                    // contentData carries the target id wrapped in a nested JSON object
                    val content = JSONObject(data.contentData)
                        .opt("id").toString()
                    // If the outer object has no "id", toString yields "null", which is not a JSON
                    // object, so parsing throws and the toast below shows. An inner object without
                    // "id" gives optInt's default of 0.
                    val id = JSONObject(content).optInt("id")
                    val bundle = Bundle()
                    bundle.putInt("id", id)
                    startActivity(DifficultDetailActivity().javaClass, bundle)
                } catch (e: Exception) {
                    e.printStackTrace()
                    ToastUtils.showFormattedToast("数据ID不存在")
                }
            }
        })
    }

    private fun readOne(pos: Int) {
        // Repeats the caller's check, so notices already read never trigger a second request.
        if (data[pos].state == 1)
            return
        val ob = JSONObject()
        val id: Long = data[pos].id
        ob.put("messageId", id)
        // The messageType matches the type 3 sent by getNotice.
        ob.put("messageType", 3)
        ob.put("readType", "2")
        OkHttpUtil.getInstance().requestPostJson(Api().POST_READ_MESSAGE,
            TAG, object : NetCallBack {
                override fun OnSuccess(resp: BaseResp?) {
                    // Local state changes only after the server confirms, so a failed post leaves
                    // the notice unread and able to retry on the next tap.
                    data[pos].state = 1
                    adp.notifyDataSetChanged()
                    dismissLoading()
                }

                override fun OnFailed(e: String?, code: Int) {
                    dismissLoading()
                    ToastUtils.showFormattedToast(e)
                }
            }, getToken(), ob.toString())
    }

    private fun getNotice() {
        val params = ArrayList<Param>()
        params.add(Param("type", 3))
        params.add(Param("pageNum", pageNum))
        OkHttpUtil.getInstance().requestAsyncGet(
            Api().GET_MESSAGE_LIST, TAG,
            object : NetCallBack {
                override fun OnSuccess(resp: BaseResp?) {
                    val notice = GsonUtil.fromJson(resp?.data, ResNotice().javaClass) as ResNotice
                    // Pages after the first append; page 1 clears the list first so a refresh does
                    // not duplicate rows.
                    if (pageNum > 1) {
                        data.addAll(notice.list)
                    } else {
                        data.clear()
                        data.addAll(notice.list)
                    }
                    mainView!!.findViewById<SmartRefreshLayout>(R.id.refresh)
                        .setEnableLoadMore(notice.isHasNextPage)
                    setAdapter()
                    stopRefreshAndLoad()
                }

                override fun OnFailed(e: String?, code: Int) {
                    // Undoes the increment from onLoadMore; page 1 is never lowered below one.
                    if (pageNum > 1) pageNum--
                    ToastUtils.showFormattedToast(e)
                    stopRefreshAndLoad()
                }

            }, getToken(),
            params
        )
    }

    private fun delete() {
        OkHttpUtil.getInstance().requestAsyncGet(Api().DEL_COLLECT_COURSE, TAG,
            DeleteCallBack(), getToken())
    }

    class DeleteCallBack : NetCallBack {
        override fun OnSuccess(resp: BaseResp?) {

        }

        override fun OnFailed(e: String?, code: Int) {
            ToastUtils.showFormattedToast(e)
        }
    }

}
