/*
 * Shows a paged, pull-to-refresh list of homework notices (message type 2), and when one is tapped
 * it marks it read and opens either the homework attempt screen or its result screen. Paging state
 * lives in pageNum and data: refresh resets pageNum to 1, load-more increments it, and getNotice
 * replaces or appends the list before setAdapter either rebuilds or just redraws the adapter. A
 * tap parses the notice's contentData for the homework id, version and class ids. It then chains
 * getWorkState, sometimes getWorkState2, and openWorkPage to pick the destination screen.
 */
package com.norroza.online.edu.view.fragment.sign

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.norroza.online.edu.R
import com.norroza.online.edu.api.Api
import com.norroza.online.edu.api.bean.response.ResNotice
import com.norroza.online.edu.base.MyApplication
import com.norroza.online.edu.common.adapter.work.WorkNoticeAdapter
import com.norroza.online.edu.http.BaseResp
import com.norroza.online.edu.http.NetCallBack
import com.norroza.online.edu.http.OkHttpUtil
import com.norroza.online.edu.http.Param
import com.norroza.online.edu.utils.GsonUtil
import com.norroza.online.edu.view.UIFragment
import com.norroza.online.edu.view.activity.WorkTestActivity
import com.norroza.online.edu.view.activity.work.WorkResultInfoActivity
import com.norroza.online.edu.view.activity.work.WorkTestActivity_v2
import com.norroza.online.edu.widget.WrapContentLinearLayoutManager
import com.scwang.smart.refresh.layout.SmartRefreshLayout

import org.json.JSONObject

import unnamed.AppConfig
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import com.scwang.smart.refresh.layout.api.RefreshLayout
import unnamed.ToastUtils

/**
 *@Description: 作业通知
 */
class NoticeWorkFragment : UIFragment() {
    private var mainView: View? = null
    private val TAG = javaClass.name
    /**
     * Notices loaded so far across all fetched pages; getNotice clears it on page 1 and appends on
     * later pages, and click positions index into it.
     */
    private var data = ArrayList<ResNotice.Notice>()
    private val pageSize = 10
    /**
     * Page to request next: 1 means a fresh load that replaces data, and anything higher means
     * append.
     */
    private var pageNum = 1
    /**
     * Initial adapter only; setAdapter swaps in a new one, with its click listener, each time page
     * 1 arrives.
     */
    private var adp = WorkNoticeAdapter(data)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        mainView = inflater.inflate(R.layout.fragment_normal_recycler, container, false)
        return mainView
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        init()
    }

    private fun init() {
        mainView!!.findViewById<RecyclerView>(R.id.rvWrongBook).layoutManager = WrapContentLinearLayoutManager(mContext)
        // Refresh resets to page 1 and load-more advances one page; both go through getNotice,
        // whose callbacks stop the spinner.
        mainView!!.findViewById<SmartRefreshLayout>(R.id.refresh).setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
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
        // Later pages were only appended to data, so the existing adapter just redraws; after a
        // load-more to page 3, for example, no new adapter or listener is made.
        if (pageNum > 1) {
            adp.notifyDataSetChanged()
            return
        }
        adp = WorkNoticeAdapter(data)
        mainView!!.findViewById<RecyclerView>(R.id.rvWrongBook).adapter = adp
        adp.setOnItemClickListener(object : WorkNoticeAdapter.OnItemClickListener {
            override fun onItemClicked(pos: Int, notice: ResNotice.Notice) {
                // An unread notice is marked read on the server without waiting; opening the
                // homework proceeds at once.
                if (notice.state !=1) {
                    readOne(pos)
                }
                try {
                    // contentData holds escaped JSON whose "id" field is itself a JSON object
                    val jsonObject = JSONObject(JSONObject(notice.contentData.replace("\\", "")).opt("id").toString())
                    // optInt gives 0 when a key is absent, so a notice without a version opens
                    // WorkTestActivity rather than the v2 screen.
                    val id = jsonObject.optInt("id")
                    val version = jsonObject.optInt("version")
                    // Only users whose type or isDouble equals AppConfig.typeTwo open homework
                    // from a notice; any other user only gets the read marking.
                    if (user!!.type == AppConfig.typeTwo || user!!.isDouble == AppConfig.typeTwo) {
                        //一个班级作业直接打开
                        if (MyApplication.getInstance()?.userAllInfo?.userCollegeInfoDTO?.size == 1) {
                            // With exactly one class, that class is used directly, and -1 is sent
                            // if its classId cannot be reached.
                            getWorkState(
                                id,
                                MyApplication.getInstance()?.userAllInfo?.userCollegeInfoDTO?.first()?.classId ?: -1,
                                version
                            )
                            return
                        }
                        //多个班
                        MyApplication.getInstance()?.userAllInfo?.userCollegeInfoDTO?.forEach {
                            // This matches whole ids in classIdList, and the first class found
                            // wins. The return leaves onItemClicked, not just the forEach lambda,
                            // so at most one request is sent.
                            if (jsonObject.optString("classIdList", "").split(Regex("\\D+")).contains(it.classId.toString())) {
                                getWorkState(id, it.classId, version)
                                return
                            }
                        }
                    }
                } catch (e: Exception) {
                    // A parse failure, such as contentData that is not JSON or an id field that is
                    // not an object, ends here with a toast.
                    e.printStackTrace()
                    ToastUtils.showResToast(R.string.数据异常)
                }
            }

        })
    }

    /**
     * Tells the server the notice at pos is read, then sets its state to 1 locally so later taps
     * skip this call and the row redraws.
     */
    private fun readOne(pos: Int) {
        val bodyJson = JSONObject()
        bodyJson.put("messageId", data[pos].id)
        bodyJson.put("messageType", 2)
        bodyJson.put("readType", "2")
        OkHttpUtil.getInstance().requestPostJson(Api().POST_READ_MESSAGE, TAG, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                data[pos].state = 1
                adp.notifyDataSetChanged()
                dismissLoading()
            }

            override fun OnFailed(e: String?, code: Int) {
                dismissLoading()
                ToastUtils.showFormattedToast(e)
            }

        }, getToken(), bodyJson.toString())
    }

    private fun getNotice() {
        val params = ArrayList<Param>()
        params.add(Param("type", 2))
        params.add(Param("pageNum", pageNum))
        OkHttpUtil.getInstance().requestAsyncGet(Api().GET_MESSAGE_LIST, TAG, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                val notice = GsonUtil.fromJson(resp?.data, ResNotice()::class.java) as ResNotice
                if (pageNum > 1) data.addAll(notice.list)
                else {
                    data.clear()
                    data.addAll(notice.list)
                }
                // Load-more is switched off once the server reports no next page, so onLoadMore
                // cannot run past the last page.
                mainView!!.findViewById<SmartRefreshLayout>(R.id.refresh).setEnableLoadMore(notice.isHasNextPage)
                setAdapter()
                stopRefreshAndLoad()
            }

            override fun OnFailed(e: String?, code: Int) {
                // Undoes the increment from onLoadMore so the same page is requested next time; a
                // failed load of page 3 leaves pageNum at 2.
                if (pageNum > 1) pageNum--
                ToastUtils.showFormattedToast(e)
                stopRefreshAndLoad()
            }

        }, getToken(), params)
    }

    /**
     * First status check, which shows the loading dialog: data "1" opens the result screen at
     * once, and any other value falls through to getWorkState2, which dismisses the dialog itself.
     */
    private fun getWorkState(workId: Int, clsId: Int, version: Int) {
        showLoading(TAG)
        OkHttpUtil.getInstance().requestAsyncGet(Api().GET_WORK_STATE, TAG, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                if (resp?.data != "1") getWorkState2(workId, clsId, version)
                else {
                    dismissLoading()
                    openWorkPage(workId, resp?.data ?: "0", clsId, version)
                }
            }

            override fun OnFailed(e: String?, code: Int) {
                ToastUtils.showFormattedToast(e)
                dismissLoading()
            }

        }, getToken(), Param("workId", workId))
    }

    private fun getWorkState2(workId: Int, clsId: Int, version: Int) {
        OkHttpUtil.getInstance().requestAsyncGet(Api().GET_WORK_STATE2, TAG, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                dismissLoading()
                // Here "1" maps to the attempt screen (type "0") and anything else to the result
                // screen (type "1"), the reverse of getWorkState's mapping.
                if (resp?.data == "1") openWorkPage(workId, "0", clsId, version) else openWorkPage(workId, "1", clsId, version)
            }

            override fun OnFailed(e: String?, code: Int) {
                ToastUtils.showFormattedToast(e)
                dismissLoading()
            }

        }, getToken(), Param("workId", workId))
    }

    /**
     * Type "1" opens the result screen; otherwise the attempt screen opens if hasPermission
     * passes, with WorkTestActivity_v2 for version 1. Without permission only requestPermission
     * runs, so the user must tap again.
     */
    private fun openWorkPage(workId: Int, type: String, clsId: Int, version: Int) {
        val bundle = Bundle()
        bundle.putInt("id", workId)
        // The bundle's type is always 0; the type argument only chooses the screen.
        bundle.putInt("type", 0)
        bundle.putInt("classId", clsId)
        if (type == "1") startActivity(WorkResultInfoActivity::class.java, bundle)
        else {
            if (hasPermission()) {
                if (version == 1) startActivity(WorkTestActivity_v2::class.java, bundle)
                else startActivity(WorkTestActivity::class.java, bundle)
            } else requestPermission()
        }
    }
}
