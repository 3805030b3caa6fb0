/*
 * Shows a paged notification list of message type 11, loading it as soon as the view is created
 * and again on pull-to-refresh, load-more or doGet. Results flow from getNotice into the shared
 * notices list, and setAdapter then either rebuilds the adapter on page 1 or notifies it for later
 * pages. Tapping a row routes by message type: type 4 opens a question detail screen directly,
 * while other types first ask the server whether the question still exists. Every tap also calls
 * readOne, which marks the message read on the server and then updates the row locally.
 */
package com.norroza.online.edu.view.fragment.ques_manage

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.norroza.online.edu.R
import com.norroza.online.edu.api.Api
import com.norroza.online.edu.api.bean.response.ResNotice
import com.norroza.online.edu.common.adapter.ques_manage.QuesFreeBackNoticeAdapter
import com.norroza.online.edu.http.BaseResp
import com.norroza.online.edu.http.NetCallBack
import com.norroza.online.edu.http.OkHttpUtil
import com.norroza.online.edu.http.Param
import com.norroza.online.edu.utils.GsonUtil
import com.norroza.online.edu.view.UIFragment
import com.norroza.online.edu.view.activity.president_ques.PQuesDetailsActivity
import com.norroza.online.edu.view.activity.president_ques.UserQuesDetailsActivity
import com.norroza.online.edu.view.activity.ques_manage.QuesDetailsActivity
import com.norroza.online.edu.view.activity.ques_manage.TQuesDetailsActivity
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import org.json.JSONObject
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import com.scwang.smart.refresh.layout.api.RefreshLayout
import unnamed.ToastUtils

/**
 * 消息通知fragment
 */
class NoticeQuesFreeBackFragment : UIFragment() {
    private val TAG = javaClass.name
    /**
     * Set in onCreateView and dereferenced with !! by init, the request callbacks and the doGet
     * path, so all of these need onCreateView to have run first.
     */
    private var mainView: View? = null
    private var notices = ArrayList<ResNotice.Notice>()
    private val pageSize = 10
    private var pageNum = 1
    private var adp = QuesFreeBackNoticeAdapter(notices)
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        mainView = inflater.inflate(R.layout.fragment_normal_recycler, container, false)
        init()
        return mainView
    }

    /**
     * Reloads the list from page 1.
     */
    fun doGet() {
        pageNum = 1
        getNotice()
    }

    private fun init() {
        val rv = mainView!!.findViewById<RecyclerView>(R.id.rvWrongBook)
        rv.layoutManager = LinearLayoutManager(mContext)
        val refresh = mainView!!.findViewById<SmartRefreshLayout>(R.id.refresh)
        refresh.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                pageNum++
                getNotice()
            }

            override fun onRefresh(refreshLayout: RefreshLayout) {
                pageNum = 1
                getNotice()
            }
        })
        // Loads the first page right after the listeners are attached, with pageNum still at its
        // initial 1.
        getNotice()
    }

    private fun stopRefreshAndLoad() {
        mainView!!.findViewById<SmartRefreshLayout>(R.id.refresh)?.apply {
            finishRefresh()
        }
        mainView!!.findViewById<SmartRefreshLayout>(R.id.refresh)?.apply {
            finishLoadMore()
        }
    }

    private fun setAdapter() {
        // Later pages only notify the adapter already bound to the same list, and the click
        // listener set on page 1 stays in place.
        if (pageNum > 1) {
            adp.notifyDataSetChanged()
            return
        }
        adp = QuesFreeBackNoticeAdapter(notices)
        val rv = mainView!!.findViewById<RecyclerView>(R.id.rvWrongBook)
        rv.adapter = adp
        adp.setOnItemClickListener(object : QuesFreeBackNoticeAdapter.NoticeClickListener {
            override fun onItemClicked(pos: Int, quesId: Int, msgType: Int) {
                // Message type 4 goes straight to a detail screen; any other type checks the
                // question's status first, so msgType 3 with quesId 42 calls getStatus(42).
                if (msgType == 4) toPAc(quesId) else getStatus(quesId)
                // Runs right after the navigation request is made, not after it finishes, so the
                // read mark is sent alongside it.
                readOne(pos)
            }
        })
    }

    /**
     * 获取消息
     */
    private fun getNotice() {
        val params = ArrayList<Param>()
        // Requests message type 11, the same type that readOne reports when marking a message
        // read.
        params.add(Param("type", 11))
        params.add(Param("pageNum", pageNum))
        OkHttpUtil.getInstance().requestAsyncGet(Api().GET_MESSAGE_LIST, TAG, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                val d = GsonUtil.fromJson(resp?.data, ResNotice()::class.java) as ResNotice
                // Pages after the first append; page 1 clears the list first, so a refresh or
                // doGet replaces it.
                if (pageNum > 1) {
                    notices.addAll(d.list)
                } else {
                    notices.clear()
                    notices.addAll(d.list)
                }
                // The server's hasNextPage flag alone decides whether load-more stays enabled.
                mainView!!.findViewById<SmartRefreshLayout>(R.id.refresh).setEnableLoadMore(d.isHasNextPage)

                setAdapter()
                stopRefreshAndLoad()
            }

            override fun OnFailed(e: String?, code: Int) {
                // Rolls the cursor back so a failed page 2 is requested again on the next
                // load-more.
                if (pageNum > 1) pageNum--
                ToastUtils.showFormattedToast(e)
                stopRefreshAndLoad()
            }
        }, getToken(), params)
    }

    private fun toPAc(id: Int) {
        val bundle = Bundle()
        bundle.putInt("hisId", id)
        // The role flag picks the president or the user detail screen; both receive the id under
        // hisId.
        if (isPresident)
            startActivity(PQuesDetailsActivity()::class.java, bundle)
        else startActivity(UserQuesDetailsActivity()::class.java, bundle)
    }

    private fun toAc(id: Int) {
        val bundle = Bundle()
        bundle.putInt("hisId", id)
        // user must not be null here, or the !! throws. Type 2 or isDouble 2 opens
        // QuesDetailsActivity; anything else opens TQuesDetailsActivity.
        if (user!!.type == 2 || user!!.isDouble == 2)
            startActivity(QuesDetailsActivity()::class.java, bundle)
        else startActivity(TQuesDetailsActivity()::class.java, bundle)
    }

    /**
     * 获取状态
     */
    private fun getStatus(id: Int) {
        // The loading indicator shown here is dismissed on both success and failure.
        showLoading(TAG)
        OkHttpUtil.getInstance().requestAsyncGet(Api().GET_QUES_STATUS, TAG, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                // Any response whose text contains true opens the detail screen; otherwise a toast
                // says the question was cleared by an administrator.
                if (!resp?.data.toString().contains("true")) ToastUtils.showFormattedToast("该问题已被管理员清除")
                else toAc(id)
                dismissLoading()
            }

            override fun OnFailed(e: String?, code: Int) {
                dismissLoading()
                ToastUtils.showFormattedToast(e)
            }
        }, getToken(), Param("issueId", id))
    }

    /**
     * 已读
     */
    private fun readOne(pos: Int) {
        // State 1 means already read, so no request is sent; because success sets this state, a
        // second tap on the same row is skipped.
        if (notices[pos].state == 1) return
        val array = JSONObject()
        array.put("messageId", notices[pos].id)
        array.put("messageType", 11)    // the list's message type
        array.put("readType", "2")      //2忽略已读
        OkHttpUtil.getInstance().requestPostJson(Api().POST_READ_MESSAGE, TAG, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                // Marks the row read locally and redraws it without reloading the page.
                notices[pos].state = 1
                adp.notifyDataSetChanged()
                dismissLoading()
            }

            override fun OnFailed(e: String?, code: Int) {
                dismissLoading()
                ToastUtils.showFormattedToast(e)
            }
        }, getToken(), array.toString())
    }
}
