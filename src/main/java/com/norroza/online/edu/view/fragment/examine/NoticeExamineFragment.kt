/*
 * Shows a paged, pull-to-refresh list of messages of type 12 and can keep only those whose nested
 * messageType equals the "type" argument. onCreateView reads that argument and calls init, which
 * sets up the refresh listeners and loads page 1 through getNotice. Each successful response
 * replaces or extends the shared notices list, filters it in checkType and then refreshes the
 * adapter in setAdapter. A click parses the item's contentData and either opens a rules page or
 * fetches a result before opening its details, then marks the message read. pageNum is shared by
 * the listeners, the request and its callbacks.
 */
package com.norroza.online.edu.view.fragment.examine

import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.norroza.online.edu.R
import com.norroza.online.edu.api.Api
import com.norroza.online.edu.api.bean.response.ResNotice
import com.norroza.online.edu.common.adapter.examine.ExamineNoticeAdapter
import com.norroza.online.edu.http.BaseResp
import com.norroza.online.edu.http.NetCallBack
import com.norroza.online.edu.http.OkHttpUtil
import com.norroza.online.edu.http.Param
import com.norroza.online.edu.utils.GsonUtil
import com.norroza.online.edu.view.UIFragment
import com.norroza.online.edu.view.activity.WebActivity
import com.norroza.online.edu.view.activity.examine.ExamineDetailsActivity
import com.scwang.smart.refresh.layout.SmartRefreshLayout

import org.json.JSONObject

import unnamed.AppConfig
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import com.scwang.smart.refresh.layout.api.RefreshLayout
import unnamed.ToastUtils

/**
 * 考核通知
 * 包含通知; 成绩
 */
class NoticeExamineFragment : UIFragment() {

    private var mainView: View? = null
    private val TAG = this::class.java.name
    /**
     * Single list used by the adapter, the filter, the click handler and readOne; click positions
     * index straight into it.
     */
    private var notices = ArrayList<ResNotice.Notice>()
    /**
     * A value below zero makes checkType keep every message.
     */
    private var type = -1
    private val pageSize = 30
    /**
     * One-based page number. A value of 1 makes OnSuccess clear the list and setAdapter build a
     * new adapter.
     */
    private var pageNum = 1

    private var adp = ExamineNoticeAdapter(notices)
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        mainView = inflater.inflate(R.layout.fragment_normal_recycler, container, false)
        this.arguments?.let {
            // If the key is absent, type stays -1 and no filtering happens.
            type = it.getInt("type", -1)
        }
        init()
        return mainView
    }

    private fun doGet() {
        getNotice()
    }

    private fun init() {
        // Uses mainView without a null check, so init must run after the layout is inflated.
        mainView!!.findViewById<RecyclerView>(R.id.rvWrongBook).layoutManager =
            LinearLayoutManager(mContext)

        mainView!!.findViewById<SmartRefreshLayout>(R.id.refresh).setOnRefreshLoadMoreListener(
            object : OnRefreshLoadMoreListener {
                override fun onLoadMore(refreshLayout: RefreshLayout) {
                    // The page number is raised before the request and is rolled back if the
                    // request fails.
                    pageNum++
                    getNotice()
                }

                override fun onRefresh(refreshLayout: RefreshLayout) {
                    // Going back to page 1 makes the next success replace the list instead of
                    // appending to it.
                    pageNum = 1
                    getNotice()
                }

            }
        )

        getNotice()
    }

    private fun stopRefreshAndLoad() {
        mainView!!.findViewById<SmartRefreshLayout>(R.id.refresh)?.finishRefresh()
        mainView!!.findViewById<SmartRefreshLayout>(R.id.refresh)?.finishLoadMore()
    }

    private fun setAdapter() {
        // Later pages were appended to the same list in place, so notifying the current adapter is
        // enough; this early return also means tvNoData is only updated on page 1.
        if (pageNum > 1) {
            adp.notifyDataSetChanged()
            return
        } else {
            adp = ExamineNoticeAdapter(notices)
            mainView!!.findViewById<RecyclerView>(R.id.rvWrongBook).adapter = adp
            adp.setOnItemClickListener(object : ExamineNoticeAdapter.ExamineNoticeClickListener {
                // This type parameter shadows the fragment's type field; 0 marks a notice item and
                // anything else an assessment item.
                override fun onItemClicked(type: Int, pos: Int) {
                    // readOne runs only if parsing and the follow-up call finish without throwing.
                    try {
                        if (type == 0) {//通知
                            val notice = notices[pos]
                            // The "id" value in contentData is itself a JSON string, so it is
                            // parsed a second time to read the nested fields.
                            val string = JSONObject(notice.contentData).optString("id")
                            val optString = JSONObject(string).optString("assessRuleUrl")
                            toWebAc(optString)
                        } else {//考核
                            val notice = notices[pos]
                            val string = JSONObject(notice.contentData).optString("id")
                            getInfo(JSONObject(string).optLong("assessResultId"))
                        }
                        //读一条
                        readOne(pos)
                    } catch (e: Exception) {
                        e.printStackTrace()
                        ToastUtils.showFormattedToast("通知数据异常")
                    }
                }

            })
        }
        if (adp.itemCount > 0)
            mainView!!.findViewById<TextView>(R.id.tvNoData).visibility = View.GONE
        else mainView!!.findViewById<TextView>(R.id.tvNoData).visibility = View.VISIBLE
    }

    /**
     * 获取信息
     */
    private fun getNotice() {
        showLoading(TAG)
        val params = ArrayList<Param>().apply {
            // Type 12 is also the messageType that readOne sends when marking a message read.
            add(Param("type", 12))
            add(Param("pageNum", pageNum))
            add(Param("pageSize", pageSize))
        }
        OkHttpUtil.getInstance().requestAsyncGet(Api().GET_MESSAGE_LIST,
            TAG,
            object : NetCallBack {
                override fun OnSuccess(resp: BaseResp?) {
                    val notice = GsonUtil.fromJson(resp?.data, ResNotice().javaClass) as ResNotice
                    if (pageNum == 1)
                        notices.clear()
                    notices.addAll(notice.list)
                    mainView!!.findViewById<SmartRefreshLayout>(R.id.refresh)
                        .setEnableLoadMore(notice.isHasNextPage)

                    // The filter runs over the whole merged list before the adapter sees it, so a
                    // page of 30 with 10 matches adds only 10 rows.
                    checkType()
                    setAdapter()
                    stopRefreshAndLoad()
                    dismissLoading()
                }

                override fun OnFailed(e: String?, code: Int) {
                    // Undoes the raise done in onLoadMore, so the next load-more asks for the same
                    // page again; a failed refresh keeps page 1.
                    if (pageNum > 1) pageNum--
                    ToastUtils.showFormattedToast(e)
                    stopRefreshAndLoad()
                    dismissLoading()
                }
            },
            getToken(),
            params
        )
    }

    /**
     * 通知通过测评类型过滤数据
     */
    private fun checkType() {
        if (type < 0)
            return
        else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // If "id" is missing, "{}" is parsed and messageType reads -1, so that entry is
                // always removed because type is non-negative here.
                notices.removeIf { JSONObject(JSONObject(it.contentData).optString("id", "{}")).optInt("messageType", -1) != type }
            } else {
                var index = 0
                // The index only moves on when an entry is kept, because removeAt shifts the later
                // entries left into the current slot.
                while (index < notices.size){
                    if (JSONObject(JSONObject(notices[index].contentData).optString("id", "{}")).optInt("messageType", -1) != type){
                        notices.removeAt(index)
                        continue
                    }
                    index ++
                }
            }
        }
    }

    /**
     * 通知url
     */
    private fun toWebAc(resource: String) {
        // An empty rule URL does nothing.
        if (resource.isEmpty()) return
        val bundle = Bundle()
        bundle.putString("name", "考核规则")
        // The resource is inserted into AppConfig.officeViewUrlFormat to build the page address.
        bundle.putString("url", String.format(AppConfig.officeViewUrlFormat, resource))
        startActivity(WebActivity().javaClass, bundle)
    }

    /**
     * 成绩
     */
    private fun toAc(l: Long) {
        val bundle = Bundle()
        bundle.putLong("id", l)
        startActivity(ExamineDetailsActivity().javaClass, bundle)
    }

    /**
     * 成绩明细
     */
    private fun getInfo(id: Long) {
        showLoading(TAG)
        // The response body is ignored; success only opens the details screen with the same
        // assessResultId.
        OkHttpUtil.getInstance().requestAsyncGet(Api().EXAMINE_DETAILS, tag, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                dismissLoading()
                toAc(id)
            }

            override fun OnFailed(e: String?, code: Int) {
                ToastUtils.showFormattedToast(e)
                dismissLoading()
            }
        }, getToken(), Param("assessResultId", id))
    }

    private fun readOne(pos: Int) {
        val notice = notices[pos]
        // State 1 counts as already read, so no request is sent.
        if (notice.state == 1)
            return

        val jObject: JSONObject = JSONObject()
        jObject.put("messageId", notices[pos].id)
        jObject.put("messageType", 12)
        jObject.put("readType", "2")

        OkHttpUtil.getInstance().requestPostJson(
            Api().POST_READ_MESSAGE,
            TAG, object : NetCallBack {
                override fun OnSuccess(resp: BaseResp?) {
                    // The item is marked read locally only after the server confirms it, using the
                    // position captured at click time.
                    notices[pos].state = 1
                    adp.notifyDataSetChanged()
                    dismissLoading()
                }

                override fun OnFailed(e: String?, code: Int) {
                    dismissLoading()
                    ToastUtils.showFormattedToast(e)
                }

            }, getToken(), jObject.toString()
        )
    }

}
