/*
 * Shows a paged list of notices fetched as message type 15, with pull-to-refresh reloading page 1
 * and load-more fetching the next page. `getNotice` fills the shared `notices` list, and
 * `setAdapter` either rebinds or just redraws it. A click on a notice flows through three steps.
 * First the notice's JSON payload is parsed for the questionnaire and result ids. Then
 * `getQuesStatus` asks the server for the questionnaire's status and opens the details screen
 * unless it has been withdrawn. Finally `readOne` reports the notice as read and flips its state
 * locally.
 */
package com.norroza.online.edu.view.fragment.questionnaire

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.norroza.online.edu.R
import com.norroza.online.edu.api.Api
import com.norroza.online.edu.api.QuestionnaireApi
import com.norroza.online.edu.api.bean.response.ResNotice
import com.norroza.online.edu.common.adapter.questionnaire.QuestionnaireNoticeAdapter
import com.norroza.online.edu.http.BaseResp
import com.norroza.online.edu.http.NetCallBack
import com.norroza.online.edu.http.OkHttpUtil
import com.norroza.online.edu.http.Param
import com.norroza.online.edu.utils.GsonUtil
import com.norroza.online.edu.view.UIFragment
import com.norroza.online.edu.view.activity.change_class.ChangeClassDetailActivity
import com.norroza.online.edu.view.activity.questionnaire.QuestionnaireDetailsActivity
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import org.json.JSONObject
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import com.scwang.smart.refresh.layout.api.RefreshLayout
import unnamed.ToastUtils

/**
 * Describe:问卷调查-通知
 *
 */
class NoticeQuestionnaireFragment : UIFragment() {
    private val TAG = javaClass.name
    private var notices = arrayListOf<ResNotice.Notice>()
    private val pageSize = 10
    private var pageNum = 1
    /**
     * The adapter holds the same `notices` list object, so adding to or clearing that list changes
     * what it shows once notified. `setAdapter` replaces this instance whenever page 1 is loaded.
     */
    private var adp = QuestionnaireNoticeAdapter(notices)
    private var mainView: View? = null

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
     * Reloads the list from page 1.
     */
    fun doGet() {
        pageNum = 1
        getNotice()
    }

    private fun init() {
        mainView!!.findViewById<RecyclerView>(R.id.rvWrongBook)
            .layoutManager = LinearLayoutManager(mContext)
        mainView!!.findViewById<SmartRefreshLayout>(R.id.refresh)
            .setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
                override fun onLoadMore(refreshLayout: RefreshLayout) { //上拉加载更多
                    pageNum++
                    getNotice()
                }

                override fun onRefresh(refreshLayout: RefreshLayout) { //下拉刷新
                    pageNum = 1
                    getNotice()
                }
            })
        // The first fetch starts as soon as the view is built, with `pageNum` at 1.
        getNotice()
    }

    /** 停止刷新加载 */
    private fun stopRefreshAndLoad() {
        mainView!!.findViewById<SmartRefreshLayout>(R.id.refresh)?.finishRefresh()
        mainView!!.findViewById<SmartRefreshLayout>(R.id.refresh)?.finishLoadMore()
    }

    private fun setAdapter() {
        // Later pages only add rows to the list the current adapter already holds, so a redraw is
        // enough. Page 1 builds a new adapter, attaches it to the list, and registers the click
        // handler.
        if (pageNum > 1) {
            adp.notifyDataSetChanged()
            return
        }
        adp = QuestionnaireNoticeAdapter(notices)
        mainView!!.findViewById<RecyclerView>(R.id.rvWrongBook).adapter = adp
        adp.setOnItemClickListener(object : QuestionnaireNoticeAdapter.NoticeClickListener {
            override fun onItemClicked(type: Int, data: ResNotice.Notice) {
                try {
                    // contentData is JSON whose "id" and "questionnaireUserResultId" fields hold
                    // JSON themselves. For example,
                    // {"id":{"id":5},"questionnaireUserResultId":"{\"id\":7}"} gives dId 5 and
                    // resultId 7.
                    val obj = JSONObject(data.contentData)

                    // Calling `opt(...).toString()` accepts the id either as a nested object or as
                    // a JSON string. If the field is missing, the parse throws and control lands
                    // in the catch block.
                    val idText = obj.opt("id").toString()
                    val dId = JSONObject(idText).optInt("id")
                    val resultIdStr = obj.optString("questionnaireUserResultId")
                    val resultId = JSONObject(resultIdStr).optInt("id")
                    getQuesStatus(dId,resultId)
                } catch (e: Exception) {
                    e.printStackTrace()
                    ToastUtils.showFormattedToast("数据ID不存在")
                }
                // This runs whether or not the ids were parsed, so a notice is reported as read
                // even when it shows the missing-id toast.
                readOne(notices.indexOf(data))
            }
        })
    }

    private fun getNotice() {
        val list = arrayListOf<Param>()
        list.add(Param("type", 15))
        list.add(Param("pageNum", pageNum))
        OkHttpUtil.getInstance()
            .requestAsyncGet(Api().GET_MESSAGE_LIST, TAG, object : NetCallBack {
                override fun OnSuccess(resp: BaseResp?) {
                    val notice = GsonUtil.fromJson(resp?.data, ResNotice().javaClass) as ResNotice
                    // A page-1 response replaces the list, and later pages append to it.
                    if (pageNum == 1) notices.clear()
                    notices.addAll(notice.list)
                    mainView!!.findViewById<SmartRefreshLayout>(R.id.refresh)
                        .setEnableLoadMore(notice.isHasNextPage)
                    setAdapter()
                    stopRefreshAndLoad()
                }

                override fun OnFailed(e: String?, code: Int) {
                    // This rolls back the increment made by `onLoadMore`, so the next pull retries
                    // the same page. For example, if page 3 fails, `pageNum` returns to 2 and the
                    // next load-more asks for 3 again.
                    if (pageNum > 1) pageNum--
                    ToastUtils.showFormattedToast(e)
                    stopRefreshAndLoad()
                }
            }, getToken(), list)
    }

    private fun toAc(i: Int) {
        val bundle = Bundle()
        bundle.putInt("id", i)
        startActivity(ChangeClassDetailActivity().javaClass, bundle)
    }


    private fun readOne(pos: Int) {
        // Notices already in state 1 are not reported again.
        if (notices[pos].state == 1) {
            return
        }
        val obj = JSONObject()
        val id = notices[pos].id
        obj.put("messageId", id)
        obj.put("messageType", 15)
        obj.put("readType", "2")
        OkHttpUtil.getInstance()
            .requestPostJson(
                Api().POST_READ_MESSAGE,
                TAG,
                object : NetCallBack {
                    override fun OnSuccess(resp: BaseResp?) {
                        // Setting the state locally and redrawing updates the row without
                        // refetching the list.
                        notices[pos].state = 1
                        adp.notifyDataSetChanged()
                        dismissLoading()
                    }

                    override fun OnFailed(e: String?, code: Int) {
                        dismissLoading()
                        ToastUtils.showFormattedToast(e)
                    }
                }, getToken(), obj.toString()
            )
    }

    /** 获取问卷状态 */
    private fun getQuesStatus(dId: Int,resultId:Int) {
        showLoading(TAG)
        OkHttpUtil.getInstance().requestAsyncGet(
            QuestionnaireApi.GET_QUESTIONNAIRE_STATUS,
            TAG,
            object : NetCallBack {
                override fun OnSuccess(resp: BaseResp?) {
                    dismissLoading()
                    val data = resp?.data
                    if (data != null) {
                        // A status of "4" only shows the withdrawn message. Any other non-null
                        // status opens the details screen with the parsed ids. A null status
                        // closes the loading indicator and does nothing else.
                        if (data == "4") {
                            ToastUtils.showFormattedToast("该问卷已被撤回")
                        } else {
                            val bundle = Bundle()
                            bundle.putInt("objId", dId)
                            bundle.putInt("resultId", resultId)
                            startActivity(QuestionnaireDetailsActivity::class.java, bundle)
                        }
                    }
                }

                override fun OnFailed(e: String?, code: Int) {
                    ToastUtils.showFormattedToast(e)
                    dismissLoading()
                }
            }, getToken(), Param("id", dId),Param("questionnaireUserResultId",resultId)
        )
    }
}
