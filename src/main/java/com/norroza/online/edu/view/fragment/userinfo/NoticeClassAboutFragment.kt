/*
 * Shows a paged list of notices fetched with type 9. Opening an item leads to a change-class
 * detail screen or a leave record screen, and then marks the message read. The fragment keeps
 * `pageNum` and the `notices` list, which the adapter also uses. Pull-to-refresh resets `pageNum`
 * to 1 and load-more raises it. Each response either replaces or extends `notices` and then
 * refreshes the adapter.
 */
package com.norroza.online.edu.view.fragment.userinfo

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.norroza.online.edu.R
import com.norroza.online.edu.api.Api
import com.norroza.online.edu.api.LeaveSchoolApi
import com.norroza.online.edu.api.bean.response.ResNotice
import com.norroza.online.edu.api.bean.response.leave_school.LeaveSchool
import com.norroza.online.edu.common.adapter.change_class.OSNoticeAdapter
import com.norroza.online.edu.http.BaseResp
import com.norroza.online.edu.http.NetCallBack
import com.norroza.online.edu.http.OkHttpUtil
import com.norroza.online.edu.http.Param
import com.norroza.online.edu.utils.GsonUtil
import com.norroza.online.edu.view.UIFragment
import com.norroza.online.edu.view.activity.change_class.ChangeClassDetailActivity
import com.norroza.online.edu.view.activity.leave_school.LeaveSchoolDetailsActivity
import com.norroza.online.edu.view.activity.leave_school.WriteLeaveSchoolDetailsActivity
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import org.json.JSONObject
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import com.scwang.smart.refresh.layout.api.RefreshLayout
import unnamed.ToastUtils

/**
 * 调班请假等相关通知
 */
class NoticeClassAboutFragment : UIFragment() {

    /**
     * Set in onCreateView. Other methods, including network callbacks, dereference it with `!!`,
     * so they must only run after the view has been inflated.
     */
    private var mainView: View? = null
    private val TAG = javaClass.name
    /**
     * The adapter holds this same instance, and getNotice changes it in place, so
     * notifyDataSetChanged shows appended pages without building a new adapter.
     */
    private var notices = ArrayList<ResNotice.Notice>()
    private val pageSize = 10
    /**
     * Page numbers start at 1. The getNotice callback reads this value to decide whether to append
     * to the list or replace it.
     */
    private var pageNum = 1
    private var adp = OSNoticeAdapter(notices)
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        mainView = inflater.inflate(R.layout.fragment_normal_recycler, container, false)
        init()
        return mainView
    }

    /**
     * Reloads whatever page `pageNum` currently points at, without resetting it to 1.
     */
    fun doGet() {
        getNotice()
    }

    private fun init() {
        mainView!!.findViewById<RecyclerView>(R.id.rvWrongBook).layoutManager = LinearLayoutManager(mContext)
        mainView!!.findViewById<SmartRefreshLayout>(R.id.refresh).setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                // Raised before the request is sent. OnFailed lowers it again so a failed
                // load-more can be retried on the same page.
                pageNum++
                getNotice()
            }

            override fun onRefresh(refreshLayout: RefreshLayout) {
                pageNum = 1
                getNotice()
            }
        })
        // First load, with `pageNum` still at 1.
        getNotice()
    }

    private fun stopRefreshAndLoad() {
        mainView!!.findViewById<SmartRefreshLayout>(R.id.refresh)?.finishRefresh()
        mainView!!.findViewById<SmartRefreshLayout>(R.id.refresh)?.finishLoadMore()
    }

    private fun setAdapter() {
        // Later pages were appended to the shared list, so a redraw is enough. Page 1 builds a new
        // adapter and attaches the click listener again.
        if (pageNum > 1) {
            adp?.notifyDataSetChanged()
        } else {
            adp = OSNoticeAdapter(notices)
            mainView!!.findViewById<RecyclerView>(R.id.rvWrongBook).adapter = adp
            adp.setOnItemClickListener(object : OSNoticeAdapter.OnItemClickListener {
                override fun onItemClicked(type: Int, data: ResNotice.Notice) {
                    try {
                        // `contentData` is JSON whose "id" entry holds more JSON text. For
                        // example, {"id":"{\"id\":42}"} gives id 42.
                        JSONObject(data.contentData).apply {
                            JSONObject(this.opt("id").toString()).apply {
                                val id = this.optInt("id")
                                val vacationStatus = this.optInt("vacationStatus")
                                //通知类型
                                when (type) {
                                    // Types 1 to 3 open the change-class detail, 5, 6 and 8 do
                                    // nothing, and any other type first fetches the leave record.
                                    1, 2, 3 -> {
                                        toAc(id)
                                    }
                                    5, 6, 8 -> {
                                    }
                                    else -> {
                                        getHoliday(id)
                                    }
                                }
                            }
                        }
                    } catch (e: Exception) {
                        // A malformed or missing `contentData` only shows a toast. Execution still
                        // falls through to readOne below.
                        e.printStackTrace()
                        ToastUtils.showFormattedToast("数据ID不存在")
                    }
                    // Runs for every clicked item, whichever branch was taken or whether parsing
                    // failed.
                    readOne(notices.indexOf(data))
                }
            })
        }
    }

    private fun getNotice() {
        val param = arrayListOf(
                Param("type", 9),
                Param("pageNum", pageNum)
        )
        OkHttpUtil.getInstance().requestAsyncGet(Api().GET_MESSAGE_LIST, TAG, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                val respData = GsonUtil.fromJson(resp?.data, ResNotice().javaClass) as ResNotice
                // A page after the first is appended. Page 1 clears the list first, so a refresh
                // replaces the old rows instead of duplicating them.
                if (pageNum > 1) {
                    notices.addAll(respData.list)
                } else {
                    notices.clear()
                    notices.addAll(respData.list)
                }
                // Load-more stays enabled only while the response reports another page.
                mainView!!.findViewById<SmartRefreshLayout>(R.id.refresh).setEnableLoadMore(respData.isHasNextPage)
                setAdapter()
                stopRefreshAndLoad()
            }

            override fun OnFailed(e: String?, code: Int) {
                ToastUtils.showFormattedToast(e)
                if (pageNum > 1) {
                    pageNum--
                }
                stopRefreshAndLoad()
            }

        }, getToken(), param)
    }


    private fun toAc(id: Int) {
        val bundle = Bundle()
        bundle.putInt("id", id)
        // Only the integer id reaches the change-class detail screen.
        startActivity(ChangeClassDetailActivity().javaClass, bundle)
    }

    private fun toLeave(leave: LeaveSchool, schoolLeveId: Int) {
        val bundle = Bundle()
        bundle.putLong("id", leave.id)
        bundle.putInt("type", leave.state)
        bundle.putInt("leaveId", schoolLeveId)
        // State 3 opens the editable leave screen, and every other state opens the read-only
        // details. Both get the record id as a Long and the notice's id as "leaveId".
        if (leave.state == 3) {
            startActivity(WriteLeaveSchoolDetailsActivity().javaClass, bundle)
        } else {
            startActivity(LeaveSchoolDetailsActivity().javaClass, bundle)
        }
    }

    private fun readOne(pos: Int) {
        val obj = JSONObject()
        // `messageType` 9 matches the type used when listing. `readType` is sent as the string
        // "2".
        obj.put("messageId", notices[pos].id)
        obj.put("messageType", 9)
        obj.put("readType", "2")
        OkHttpUtil.getInstance().requestPostJson(Api().POST_READ_MESSAGE, TAG, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                // The read state is set locally to 1 and the list is redrawn, so no refetch is
                // needed. The position was captured when the item was clicked.
                notices[pos].state = 1
                adp.notifyDataSetChanged()
                dismissLoading()
            }

            override fun OnFailed(e: String?, code: Int) {
                dismissLoading()
                ToastUtils.showFormattedToast(e)
            }

        }, getToken(), obj.toString())
    }

    private fun getHoliday(id: Int) {
        // The loading indicator shown here is dismissed in both callbacks.
        showLoading(TAG)
        val param = arrayListOf(
                Param("schoolLevalId", id)
        )
        OkHttpUtil.getInstance().requestAsyncGet(LeaveSchoolApi().GET_LEAVE_SCHOOL_RECORD, TAG, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                val respData = GsonUtil.fromJson(resp?.data, LeaveSchool().javaClass) as LeaveSchool
                toLeave(respData, id)
                dismissLoading()
            }

            override fun OnFailed(e: String?, code: Int) {
                ToastUtils.showFormattedToast(e)
                dismissLoading()
            }

        }, getToken(), param)
    }
}
