/*
 * Shows the course-notice list (message type 1) in a pull-to-refresh layout, one server page at a
 * time. onCreateView inflates the layout and calls init, which wires refresh and load-more and
 * fires the first getNotice. getNotice replaces the shared data list for page 1 or appends for
 * later pages, then setAdapter either attaches a fresh adapter with its click handler or just
 * notifies the existing one. A tap calls readOne, then routes on the messageType inside the
 * notice's contentData JSON: a broadcast to the timetable, a lesson-change detail screen, or the
 * evaluation screen. pageNum is shared by every callback, so a failed load-more steps it back.
 */
package com.norroza.online.edu.view.fragment.sign

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.norroza.online.edu.R
import com.norroza.online.edu.api.Api
import com.norroza.online.edu.api.bean.response.ResNotice
import com.norroza.online.edu.common.adapter.class_schedule.CourseNoticeAdapter
import com.norroza.online.edu.http.BaseResp
import com.norroza.online.edu.http.NetCallBack
import com.norroza.online.edu.http.OkHttpUtil
import com.norroza.online.edu.http.Param
import com.norroza.online.edu.utils.GsonUtil
import com.norroza.online.edu.view.UIFragment
import com.norroza.online.edu.view.activity.class_schedule.EvaluationTeachActivity
import com.norroza.online.edu.view.activity.class_schedule.TChangeLessonDetailActivity
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import org.json.JSONObject
import unnamed.AppConfig
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import com.scwang.smart.refresh.layout.api.RefreshLayout
import unnamed.ToastUtils

class NoticeCourseFragment : UIFragment() {
    private val TAG = javaClass.name
    /**
     * Mutated in place by getNotice so the adapter, which holds this same list, can simply be
     * notified.
     */
    private var data = arrayListOf<ResNotice.Notice>()
    private val pageSize = 10
    /**
     * Page 1 means the response replaces data; any larger page is appended.
     */
    private var pageNum = 1
    private var adp = CourseNoticeAdapter(data)
    private var mainView: View? = null

    /**
     * init must run after mainView is assigned, because it and every later callback look views up
     * through mainView!!.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        mainView = inflater.inflate(R.layout.fragment_normal_recycler, container, false)
        init()
        return mainView
    }

    private fun doGet() {
        getNotice()
    }

    private fun init() {
        mainView!!.findViewById<RecyclerView>(R.id.rvWrongBook).layoutManager = LinearLayoutManager(mContext)
        mainView!!.findViewById<SmartRefreshLayout>(R.id.refresh).setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                // Advanced before the request; if it fails, getNotice's OnFailed steps it back,
                // e.g. 2 returns to 1, so the same page is retried.
                pageNum++
                getNotice()
            }

            override fun onRefresh(refreshLayout: RefreshLayout) {
                // Reset so the response clears data instead of appending to it.
                pageNum = 1
                getNotice()
            }

        })
        doGet()
    }

    /**
     * Both are finished so whichever spinner, refresh or load-more, started the request stops.
     */
    private fun stopRefreshAndLoad() {
        mainView!!.findViewById<SmartRefreshLayout>(R.id.refresh)?.finishRefresh()
        mainView!!.findViewById<SmartRefreshLayout>(R.id.refresh)?.finishLoadMore()
    }

    private fun setAdapter() {
        // Later pages only grew the same list, so notifying suffices; page 1 gets a new adapter
        // and click listener.
        if (pageNum > 1) {
            adp.notifyDataSetChanged()
        } else {
            adp = CourseNoticeAdapter(data)
            mainView!!.findViewById<RecyclerView>(R.id.rvWrongBook).adapter = adp
            adp.setOnItemClickListener(object : CourseNoticeAdapter.OnItemClickListener {
                override fun onItemClicked(pos: Int, data: ResNotice.Notice) {
                    // The read request runs on its own; routing below continues whether or not it
                    // succeeds.
                    readOne(pos)
                    try {
                        val contentData = JSONObject(data.contentData)
                        // optInt gives 0 for a missing messageType, and 0 or any unlisted value
                        // matches no branch, so the tap only marks the notice read.
                        when (contentData.optInt("messageType")) {
                            1,2,5->{
                                toHome()
                            }
                            3,6->{
                                // A missing courseAdjustApplyId reads as 0, which toDetails
                                // rejects with a toast.
                                toDetails(1,contentData.optInt("courseAdjustApplyId"))
                            }
                            4->{
                                toDetails(2,contentData.optInt("courseAdjustApplyId"))
                            }
                            7->{
                                val intent = Bundle()
                                setResultOk(intent)
                                // weekNumber from the JSON is forwarded under the extra name
                                // weekNum.
                                mContext?.sendBroadcast(Intent(AppConfig.actionToTable) .apply {
                                    this.putExtra("dayWeek",contentData.optInt("dayWeek"))
                                    this.putExtra("weekNum",contentData.optInt("weekNumber"))
                                })
                            }
                            9->{
                                val obj = JSONObject(data.contentData)
                                toEvaluation(obj.optLong("id"))
                            }
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                        ToastUtils.showFormattedToast("数据ID不存在")
                    }
                }
            })
        }
    }

    private fun toDetails(type: Int, applyId: Int) {
        if (applyId>0){
            startActivity(TChangeLessonDetailActivity().javaClass, Bundle().apply {
                this.putInt("applyId", applyId)
                this.putInt("type", type)
            })
        }else{
            ToastUtils.showFormattedToast("数据ID不存在")
        }

    }

    private fun toEvaluation(optLong: Long) {
        startActivity(EvaluationTeachActivity::class.java, Bundle().apply {
            this.putLong("studentAppraiseRelationId", optLong)
        })
    }

    private fun toHome() {
        val intent = Bundle()
        setResultOk(intent)
        mContext?.sendBroadcast(Intent(AppConfig.actionToTable))
    }


    private fun readOne(pos: Int) {
        // Already-read notices (state 1) send no request.
        if (data[pos].state == 1) {
            return
        }
        val ob = JSONObject()
        ob.put("messageId", data[pos].id)
        // This fragment reports reads as its list's message type 1, with readType sent as the string "2".
        ob.put("messageType", 1)
        ob.put("readType", "2")
        OkHttpUtil.getInstance().requestPostJson(Api().POST_READ_MESSAGE, TAG, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                // Flipped locally and redrawn so the read marker updates without reloading the
                // list.
                data[pos].state = 1
                adp.notifyDataSetChanged()
                dismissLoading()
            }

            override fun OnFailed(e: String?, code: Int) {
                dismissLoading()
                ToastUtils.showFormattedToast(e)
            }

        },getToken(),ob.toString())
    }

    private fun getNotice() {
        val param: ArrayList<Param> = ArrayList()
        // Only pageNum is sent for paging; the page size is left to the server.
        param.add(Param("type", 1))
        param.add(Param("pageNum", pageNum))
        OkHttpUtil.getInstance().requestAsyncGet(Api().GET_MESSAGE_LIST, TAG, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                // An unparsable or empty body stops the spinners and leaves data untouched.
                val res = GsonUtil.fromJson(resp?.data, ResNotice().javaClass) as? ResNotice ?: run {
                    stopRefreshAndLoad()
                    return
                }
                if (pageNum > 1) {
                    res.list?.let { data.addAll(it) }
                } else {
                    data.clear()
                    res.list?.let { data.addAll(it) }
                }
                // Load-more stays off until a later response reports another page.
                mainView!!.findViewById<SmartRefreshLayout>(R.id.refresh).setEnableLoadMore(res.isHasNextPage)
                setAdapter()
                stopRefreshAndLoad()
            }

            override fun OnFailed(e: String?, code: Int) {
                if (pageNum > 1) pageNum--
                ToastUtils.showFormattedToast(e)
                stopRefreshAndLoad()
            }
        }, getToken(), param)
    }


    private fun delete() {
        OkHttpUtil.getInstance().requestAsyncGet(Api().DEL_COLLECT_COURSE, TAG, ToastErrorCallBack(), getToken())
    }
}
