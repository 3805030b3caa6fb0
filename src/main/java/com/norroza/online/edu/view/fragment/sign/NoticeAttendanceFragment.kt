/*
 * Shows a paged list of type-7 messages in a pull-to-refresh list and opens an attendance detail
 * screen when one is tapped. getNotice fetches the page at pageNum, then fills the shared data
 * list, turns load-more on or off from the server's hasNextPage flag, and calls setAdapter.
 * Refresh resets pageNum to 1 and load-more raises it, so pageNum decides both whether results
 * replace or extend the list and whether setAdapter builds a new adapter. A tap marks the item
 * read, reads an id and type from its contentData, and either opens the detail screen at once or
 * first runs two status requests in a chain.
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
import com.norroza.online.edu.common.adapter.attendance.AttendanceNoticeAdapter
import com.norroza.online.edu.http.BaseResp
import com.norroza.online.edu.http.NetCallBack
import com.norroza.online.edu.http.OkHttpUtil
import com.norroza.online.edu.http.Param
import com.norroza.online.edu.utils.GsonUtil
import com.norroza.online.edu.view.UIFragment
import com.norroza.online.edu.view.activity.attendance.AttendanceDetailActivity
import com.norroza.online.edu.view.activity.attendance.TAttendanceDetailActivity
import com.norroza.online.edu.widget.WrapContentLinearLayoutManager
import com.scwang.smart.refresh.layout.SmartRefreshLayout

import org.json.JSONObject

import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import com.scwang.smart.refresh.layout.api.RefreshLayout
import unnamed.ToastUtils

class NoticeAttendanceFragment : UIFragment() {
    //考勤消息
    private var mainView: View? = null
    private val TAG = javaClass.name
    /**
     * Mutated in place and never reassigned, so whichever adapter holds it sees appended or
     * cleared items after notifyDataSetChanged.
     */
    var data = arrayListOf<ResNotice.Notice>()
    private val pageSize = 10
    private var pageNum = 1
    /**
     * Starting adapter only; setAdapter replaces it on the first page, and only that replacement
     * gets the item click listener.
     */
    private var adp = AttendanceNoticeAdapter(data, mContext)


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        mainView = inflater.inflate(R.layout.fragment_normal_recycler, container, false)
        init()
        return mainView
    }

    private fun doGet() {
        getNotice()
    }

    private fun init() {
        mainView!!.findViewById<RecyclerView>(R.id.rvWrongBook).layoutManager = WrapContentLinearLayoutManager(mContext)
        mainView!!.findViewById<SmartRefreshLayout>(R.id.refresh).setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                // Raised before the request, and OnFailed lowers it again, so a failed load-more
                // retries the same page.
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
        // Later pages reuse the adapter that is already attached, because its list is the same
        // data object that just had new items added.
        if (pageNum > 1) {
            adp.notifyDataSetChanged()
        } else {
            adp = AttendanceNoticeAdapter(data, mContext)
            adp.setShow(0)
            mainView!!.findViewById<RecyclerView>(R.id.rvWrongBook).adapter = adp
            adp.setOnItemClickListener(object : AttendanceNoticeAdapter.OnItemClickListener {
                override fun onItemClicked(pos: Int, data: ResNotice.Notice) {
                    // Only items whose state is not 1 send a read request, and navigation goes
                    // ahead without waiting for that request to finish.
                    if (data.state != 1) readOne(pos)
                    try {
                        // contentData is parsed as JSON, and its "id" value is parsed again as a
                        // JSON object that holds both id and type; any parse failure falls into
                        // the catch and shows a toast.
                        var bean = JSONObject(JSONObject(data.contentData).opt("id").toString())
                        var id = bean.optLong("id")
                        var type = bean.optInt("type")
                        // A type above 1 opens the detail screen directly, while types 0 and 1
                        // first go through getAttendanceStatus and then getCancelAtt.
                        if (type > 1) {
                            toAc(id, type)
                        } else {
                            getAttendanceStatus(type, id)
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
        val params = ArrayList<Param>()
        params.add(Param("type", 7))
        params.add(Param("pageNum", pageNum))
        OkHttpUtil.getInstance().requestAsyncGet(Api().GET_MESSAGE_LIST, TAG, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                var p = GsonUtil.fromJson(resp?.data, ResNotice::class.java) as ResNotice
                if (pageNum > 1) {
                    data.addAll(p.list)
                } else {
                    data.clear()
                    data.addAll(p.list)
                }
                // Load-more stays enabled only while the server reports another page, for example
                // it is off after the last page.
                mainView!!.findViewById<SmartRefreshLayout>(R.id.refresh)!!.setEnableLoadMore(p.isHasNextPage)
                setAdapter()
                stopRefreshAndLoad()
            }

            override fun OnFailed(e: String?, code: Int) {
                ToastUtils.showFormattedToast(e)
                // Puts back the increment from onLoadMore, and a failed refresh stays at page 1.
                if (pageNum > 1) pageNum -= 1
                stopRefreshAndLoad()
            }

        }, getToken(), params)
    }

    private fun getCancelAtt(type: Int, id: Long) {
        OkHttpUtil.getInstance().requestAsyncGet(String.format(Api().GET_REPEAL_STATUS2, type, id), tag, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                dismissLoading()
                resp?.data?.run {
                    // Checks the raw response text for the substring "true" rather than reading a
                    // parsed boolean.
                    if (contains("true")) {
                        if (isStudent) {
                            // For students, type 0 becomes 6 and any other type becomes 7 before
                            // opening the detail screen; other users see a withdrawn-request toast
                            // and no screen opens.
                            toAc(id, if (type == 0) 6 else 7)
                        } else {
                            showToast("该${if (type == 0) "请假" else "续假"}申请已被撤回")
                        }
                    } else {
                        toAc(id, type)
                    }
                }
            }

            override fun OnFailed(e: String?, code: Int) {
                dismissLoading()
                ToastUtils.showFormattedToast(e)
            }
        }, getToken())
    }

    private fun getAttendanceStatus(type: Int, id: Long) {
        // This loading indicator is dismissed by this request's failure callback or, on success,
        // by getCancelAtt's callbacks.
        showLoading(TAG)
        var params = arrayListOf<Param>()
        params.add(Param("type", type))
        params.add(Param("id", id))

        OkHttpUtil.getInstance().requestAsyncGet(String.format(Api().GET_ATTENDANCE_APPROVE_STATUS, type, id),
                tag, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                // Ignores the response body and always goes on to the withdrawal check with the
                // same type and id.
                getCancelAtt(type, id)
            }

            override fun OnFailed(e: String?, code: Int) {
                dismissLoading()
                ToastUtils.showFormattedToast(e)
            }
        }, getToken(), params)
    }

    private fun toAc(id: Long, type: Int) {
        var b = Bundle()
        b.putLong("id", id)
        b.putInt("type", type)
        // Both screens receive the same id and type extras, and isStudent alone picks which one
        // opens.
        if (isStudent) {
            startActivity(AttendanceDetailActivity::class.java, b)
        } else {
            startActivity(TAttendanceDetailActivity::class.java, b)
        }
    }

    private fun readOne(pos: Int) {
        var json = JSONObject()
        json.put("messageId", data[pos].id)
        // Same message type as the list query in getNotice.
        json.put("messageType", 7)
        json.put("readType", 2)
        OkHttpUtil.getInstance().requestPostJson(Api().POST_READ_MESSAGE, TAG, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                // Changes the local state to 1 so that later taps on this item skip readOne.
                data[pos].state = 1
                adp.notifyDataSetChanged()
                dismissLoading()
            }

            override fun OnFailed(e: String?, code: Int) {
                dismissLoading()
                ToastUtils.showFormattedToast(e)
            }
        }, getToken(), json.toString())
    }
}
