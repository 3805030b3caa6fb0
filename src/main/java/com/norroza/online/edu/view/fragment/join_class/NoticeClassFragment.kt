/*
 * Shows a paged list of class notices (message type 13) and opens the related screen when a notice
 * is tapped. Loading starts as soon as the view is built, and runs again on pull-to-refresh, on
 * load-more, or through doGet. getNotice replaces or extends the shared notices list based on
 * pageNum, then calls setAdapter. A tap parses the notice's contentData JSON to choose a
 * destination by type, then calls readOne, which marks the notice read on the server and then
 * locally.
 */
package com.norroza.online.edu.view.fragment.join_class

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.LinearLayoutManager

import com.norroza.online.edu.R
import com.norroza.online.edu.api.Api
import com.norroza.online.edu.api.bean.response.ResNotice
import com.norroza.online.edu.api.bean.response.ResNotice.Notice
import com.norroza.online.edu.common.adapter.join_class.ClassNoticeAdapter
import com.norroza.online.edu.http.BaseResp
import com.norroza.online.edu.http.NetCallBack
import com.norroza.online.edu.http.OkHttpUtil
import com.norroza.online.edu.http.Param
import com.norroza.online.edu.utils.GsonUtil
import com.norroza.online.edu.view.UIFragment
import com.norroza.online.edu.view.activity.join_class.TApproveJoinClassActivity
import com.norroza.online.edu.view.activity.userinfo.TSeeStudentInfoActivity

import kotlinx.android.synthetic.main.fragment_normal_recycler.view.*

import org.json.JSONObject

import unnamed.ToastUtils
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener

class NoticeClassFragment : UIFragment() {

    private var mainView: View? = null
    private val TAG = javaClass.name
    /**
     * The adapter shares this list: page 1 replaces its contents and later pages append to it.
     */
    private var notices = ArrayList<Notice>()
    private val pageSize = 10
    private var pageNum = 1
    private var adp = ClassNoticeAdapter(notices)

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
     * Lets the owner trigger a fetch using whatever pageNum currently holds.
     */
    fun doGet() {
        getNotice()
    }

    private fun init() {
        mainView!!.rvWrongBook.layoutManager = LinearLayoutManager(mContext)
        mainView!!.refresh.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                pageNum = 1
                getNotice()
            }

            override fun onLoadMore(refreshLayout: RefreshLayout) {
                pageNum++
                getNotice()
            }

        })
        // The first page is requested as soon as the view and listeners are in place.
        getNotice()
    }

    /**
     * Stops the refresh and load-more animations.
     */
    private fun stopRefreshAndLoad() {
        mainView!!.refresh?.finishRefresh()
        mainView!!.refresh?.finishLoadMore()
    }


    private fun setAdapter() {
        // Later pages reuse the adapter, which already wraps the same list, so a notify is enough
        // and the click listener stays attached.
        if (pageNum > 1) {
            adp.notifyDataSetChanged()
            return
        }
        adp = ClassNoticeAdapter(notices)
        mainView!!.rvWrongBook.adapter = adp
        adp.setOnItemClickListener(object : ClassNoticeAdapter.OnItemClickListener {
            override fun onItemClicked(type: Int, data: Notice) {
                try {
                    // The id field inside contentData is itself a JSON string, so it is parsed a
                    // second time, as in {"id":"{\"userId\":5}"}, which yields userId 5.
                    val contentObj = JSONObject(data.contentData)
                    val idObj = JSONObject(contentObj.optString("id"))
                    // Type 3 opens the join-request approval using studentJoinClassApplyId, and
                    // type 1 opens student info using userId; any other type opens no screen.
                    if (type == 3)
                        toJoinClass(idObj.optInt("studentJoinClassApplyId"))
                    if (type == 1) toStudentInfo(idObj.optLong("userId"), type)
                } catch (e: Exception) {
                    e.printStackTrace()
                    ToastUtils.showResToast(R.string.数据id异常)
                }
                // The notice's position is found with indexOf, and the read marking runs whatever
                // the navigation outcome.
                readOne(notices.indexOf(data))
            }
        })
    }

    private fun getNotice() {
        val params = ArrayList<Param>()
        // Type 13 picks class notices; unlike the other list, no pageSize is sent.
        params.add(Param("type", 13))
        params.add(Param("pageNum", pageNum))
        OkHttpUtil.getInstance().requestAsyncGet(Api().GET_MESSAGE_LIST, TAG, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                val msg = GsonUtil.fromJson(resp?.getData(), ResNotice().javaClass) as ResNotice
                if (pageNum > 1) notices.addAll(msg.list)
                else {
                    notices.clear()
                    notices.addAll(msg.list)
                }
                mainView!!.refresh.setEnableLoadMore(msg.isHasNextPage)
                setAdapter()
                stopRefreshAndLoad()
            }

            override fun OnFailed(e: String?, code: Int) {
                // If load-more fails, the counter is rolled back: a failed page 3 returns pageNum
                // to 2, so the next load-more asks for page 3 again.
                if (pageNum > 1) pageNum--
                ToastUtils.showFormattedToast(e)
                stopRefreshAndLoad()
            }
        }, getToken(), params)
    }

    private fun toJoinClass(dtId: Int) {
        val bundle = Bundle()
        bundle.putInt("id", dtId)
        startActivity(TApproveJoinClassActivity().javaClass, bundle)
    }

    private fun toStudentInfo(userId: Long, type: Int) {
        val bundle = Bundle()
        bundle.putLong("userId", userId)
        // The type is checked again here, so only type 1 leads anywhere.
        if (type == 1) startActivity(TSeeStudentInfoActivity().javaClass, bundle)
    }

    private fun readOne(pos: Int) {
        // A notice whose state is already 1 is treated as read, and no request is sent for it.
        if (notices[pos].state == 1) return
        val params = JSONObject()
        params.put("messageId", notices[pos].id.toLong())
        params.put("messageType", 13)
        // readType is sent as the string "2", while messageType is sent as a number.
        params.put("readType", "2")
        OkHttpUtil.getInstance()
            .requestPostJson(Api().POST_READ_MESSAGE, TAG, object : NetCallBack {
                override fun OnSuccess(resp: BaseResp?) {
                    // The local state changes only after the server confirms, and then the list is
                    // redrawn.
                    notices[pos].state = 1
                    adp.notifyDataSetChanged()
                    dismissLoading()
                }

                override fun OnFailed(e: String?, code: Int) {
                    dismissLoading()
                    ToastUtils.showFormattedToast(e)
                }
            }, getToken(), params.toString())
    }

}
