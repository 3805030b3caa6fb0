/*
 * Shows the exam-notice list (message type 5) with the same paging, refresh and adapter flow as
 * the course notices, plus a public doGet for reloading from outside. A tap calls readOne, then
 * reads contentData, whose "id" field holds a nested JSON object with the exam id and classId.
 * Only users with type 2 or isDouble 2 are routed: with a classId, getExamState fetches the result
 * status and toAc picks a screen from it; without one the exam list opens. A response with no list
 * is ignored entirely, keeping data as it was.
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
import com.norroza.online.edu.common.adapter.exam.ExamNoticeAdapter
import com.norroza.online.edu.http.BaseResp
import com.norroza.online.edu.http.NetCallBack
import com.norroza.online.edu.http.OkHttpUtil
import com.norroza.online.edu.http.Param
import com.norroza.online.edu.utils.GsonUtil
import com.norroza.online.edu.view.UIFragment
import com.norroza.online.edu.view.activity.exam.ExamListActivity
import com.norroza.online.edu.view.activity.exam.ExamReportActivity
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import org.json.JSONObject
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import com.scwang.smart.refresh.layout.api.RefreshLayout
import unnamed.ToastUtils

class NoticeExamFragment : UIFragment() {
    private val TAG = javaClass.name
    private var data = arrayListOf<ResNotice.Notice>()
    private val pageSize = 10
    private var pageNum = 1
    private var adp = ExamNoticeAdapter(data)
    private var mainView: View? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        mainView = inflater.inflate(R.layout.fragment_normal_recycler, container, false)
        init()
        return mainView
    }

    /**
     * Public, so callers can reload the list from page 1.
     */
    fun doGet() {
        // Needed because load-more may have advanced pageNum; otherwise the reply would be
        // appended rather than replace the list.
        pageNum = 1
        getNotice()
    }

    private fun init() {
        mainView!!.findViewById<RecyclerView>(R.id.rvWrongBook).layoutManager = LinearLayoutManager(mContext)
        mainView!!.findViewById<SmartRefreshLayout>(R.id.refresh).setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                // Advanced before the request; OnFailed undoes it so the same page is retried.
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
        // Later pages only grew the shared list, so notifying suffices; page 1 attaches a new
        // adapter and listener.
        if (pageNum > 1) {
            adp.notifyDataSetChanged()
        } else {
            adp = ExamNoticeAdapter(data)
            mainView!!.findViewById<RecyclerView>(R.id.rvWrongBook).adapter = adp
            adp.setOnItemClickListener(object : ExamNoticeAdapter.NoticeItemClickListener {
                override fun onItemClicked(pos: Int, data: ResNotice.Notice) {
                    // The read request runs independently of the routing below.
                    readOne(pos)
                    try {
                        val contentData = JSONObject(data.contentData)
                        // The nested object is read via toString and parsed again; if the field is
                        // missing or not JSON, parsing throws and the catch shows the toast.
                        val s = JSONObject(contentData.opt("id").toString())
                        val eId: Long =s.optLong("id")
                        val classId: Int = s.optInt("classId")
                        // Other users get no navigation; the tap only marks the notice read.
                        if (user?.type==2 || user?.isDouble==2){
                            // A missing classId reads as 0, which falls through to the exam list.
                            if (classId>0){
                                getExamState(eId.toInt(),classId)
                            }else{
                                startActivitys(ExamListActivity().javaClass)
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

    private fun getNotice() {
        val param: ArrayList<Param> = ArrayList()
        param.add(Param("type", 5))
        param.add(Param("pageNum", pageNum))
        OkHttpUtil.getInstance().requestAsyncGet(Api().GET_MESSAGE_LIST, TAG, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                val res = GsonUtil.fromJson(resp?.data, ResNotice().javaClass) as? ResNotice
                // A null body or null list stops the spinners without touching data or the
                // load-more setting.
                if (res?.list == null) {
                    stopRefreshAndLoad()
                    return
                }
                if (pageNum > 1) {
                    data.addAll(res.list)
                } else {
                    data.clear()
                    data.addAll(res.list)
                }
                // Load-more stays off until a later response reports another page.
                mainView!!.findViewById<SmartRefreshLayout>(R.id.refresh).setEnableLoadMore(res.isHasNextPage)
                setAdapter()
                stopRefreshAndLoad()
            }

            override fun OnFailed(e: String?, code: Int) {
                // Undoes onLoadMore's increment; page 1 stays at 1.
                if (pageNum > 1) pageNum--
                ToastUtils.showFormattedToast(e)
                stopRefreshAndLoad()
            }
        }, getToken(), param)
    }


    private fun readOne(pos: Int) {
        // Already-read notices (state 1) send no request.
        if (data[pos].state == 1) {
            return
        }
        val ob = JSONObject()
        ob.put("messageId", data[pos].id)
        // Matches the type 5 this list was fetched with.
        ob.put("messageType", 5)
        ob.put("readType", "2")
        OkHttpUtil.getInstance().requestPostJson(Api().POST_READ_MESSAGE, TAG, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                // Flipped locally and redrawn so the read marker updates without reloading.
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

    private fun getExamState(eId: Int,classId: Int){
        showLoading(TAG)
        // Path segments are exam id, user id and class id, e.g. exam 12, user 3, class 7 gives
        // GET_EXAM_RESULT/12/3/7.
        OkHttpUtil.getInstance().requestAsyncGet(Api().GET_EXAM_RESULT+"/"+eId+"/"+user?.id+"/"+classId,TAG,object :NetCallBack{
            override fun OnSuccess(resp: BaseResp?) {
                dismissLoading()
                // The response data is stringified and used as the status toAc switches on.
                toAc(eId.toString(),resp!!.data.toString(),classId)
            }

            override fun OnFailed(e: String?, code: Int) {
                ToastUtils.showFormattedToast(e)
                dismissLoading()
            }

        },getToken())
    }

    private fun toAc(eId: String,type:String?,classId: Int){
        // "1" only shows a waiting toast; "2" opens the report with paperId and classId as
        // strings; every other value opens the exam list.
        when(type){
            "1"->{
                ToastUtils.showFormattedToast("试卷批改中，请等待...")
            }
            "2"->{
                startActivity(ExamReportActivity().javaClass, Bundle().apply {
                    this.putString("paperId",eId)
                    this.putString("classId",classId.toString())
                })
            }
            else ->startActivitys(ExamListActivity().javaClass)
        }
    }

}
