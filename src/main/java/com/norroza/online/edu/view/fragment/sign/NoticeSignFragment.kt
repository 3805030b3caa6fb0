/*
 * Shows a paged, pull-to-refresh list of sign-in notices (message type 8) and sends each tapped
 * notice to a sign-in, re-sign or confirmation screen. onViewCreated calls init, which wires the
 * refresh and load-more listener and fetches page 1. getNotice fills the shared notices list and
 * then calls setAdapter, which builds a new adapter only for page 1. A tap parses the notice's
 * JSON content, marks an unread notice as read through readOne, and then routes by type to
 * getSignDetail, getResign or toConfirm. pageNum is shared state: load-more raises it before the
 * request, and a failed request lowers it again.
 */
package com.norroza.online.edu.view.fragment.sign

import android.Manifest
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.norroza.online.edu.R
import com.norroza.online.edu.api.Api
import com.norroza.online.edu.api.bean.response.ResNotice
import com.norroza.online.edu.common.adapter.sign.SignNoticeAdapter
import com.norroza.online.edu.http.BaseResp
import com.norroza.online.edu.http.NetCallBack
import com.norroza.online.edu.http.OkHttpUtil
import com.norroza.online.edu.http.Param
import com.norroza.online.edu.utils.GsonUtil
import com.norroza.online.edu.view.UIFragment
import com.norroza.online.edu.view.activity.ScanQRCodeActivity
import com.norroza.online.edu.view.activity.sign.StuCameraSignActivity
import com.norroza.online.edu.view.activity.sign.StuGestureSignActivity
import com.norroza.online.edu.view.activity.sign.StuOneSignActivity
import com.norroza.online.edu.view.activity.sign.StuSignResultActivity
import com.norroza.online.edu.view.activity.sign.TApproveReSignActivity
import com.norroza.online.edu.view.activity.sign.TSignConfirmActivity
import com.norroza.online.edu.view.activity.sign.TSignListActivity
import com.scwang.smart.refresh.layout.SmartRefreshLayout

import org.json.JSONObject

import unnamed.AppConfig
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import com.scwang.smart.refresh.layout.api.RefreshLayout
import unnamed.ToastUtils

class NoticeSignFragment : UIFragment() {

    private var mainView: View? = null
    private val TAG = this.javaClass.name
    /**
     * The adapter, getNotice and readOne all work on this one list, and it is changed in place, so
     * a notify call is enough for the adapter to show new contents.
     */
    private var notices = arrayListOf<ResNotice.Notice>()
    private val pageSize = 10
    /**
     * A value above 1 makes getNotice append the response instead of replacing the list.
     */
    private var pageNum = 1
    /**
     * setAdapter replaces this adapter on page 1 and attaches the click listener, so this first
     * instance is never attached to the RecyclerView.
     */
    private var adp = SignNoticeAdapter(notices)

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // init and the network callbacks find views through mainView with !!, so they need
        // onCreateView to have run first.
        mainView = inflater.inflate(R.layout.fragment_normal_recycler, container, false)
        return mainView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        init()
    }

    private fun doGet() {
        getNotice()
    }

    private fun init() {
        val view = mainView!!.findViewById<RecyclerView>(R.id.rvWrongBook)
        view.layoutManager = LinearLayoutManager(mContext)
        val refresh = mainView!!.findViewById<SmartRefreshLayout>(R.id.refresh)
        refresh.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                // A refresh goes back to the first page, so getNotice clears the list instead of
                // appending.
                pageNum = 1
                getNotice()
            }

            override fun onLoadMore(refreshLayout: RefreshLayout) {
                // The page number goes up before the request, and OnFailed lowers it again so that
                // a retry asks for the same page.
                pageNum++
                getNotice()
            }
        })
        getNotice()
    }

    /**
     * This runs after both success and failure, so whichever indicator is spinning, refresh or
     * load-more, stops.
     */
    private fun stopRefreshAndLoad() {
        val view = mainView!!
        val refresh = view.findViewById<SmartRefreshLayout>(R.id.refresh)
        if (refresh != null) refresh.finishRefresh()
        if (refresh != null) refresh.finishLoadMore()
    }

    private fun setAdapter() {
        // Later pages were already appended to the same list, so a notify keeps the adapter and
        // the scroll position.
        if (pageNum > 1) {
            adp.notifyDataSetChanged()
            return
        }
        // The first page, whether from the initial load or a refresh, gets a new adapter over the
        // same list, and the click listener is set again.
        adp = SignNoticeAdapter(notices)
        val view = mainView!!.findViewById<RecyclerView>(R.id.rvWrongBook)
        view.adapter = adp
        adp.setOnItemClickListener(object : SignNoticeAdapter.OnItemClickListener {
            override fun onItemClicked(type: Int, data: ResNotice.Notice) {
                try {
                    // The "id" field holds another JSON object as text, so it is parsed a second
                    // time; for example {"id":"{\"id\":12,\"messageType\":3}"} gives id 12.
                    val json = JSONObject(data.getContentData())
                    val inner = JSONObject("" + json.opt("id"))
                    val id = inner.optInt("id")
                    // A notice whose state is not 1 is marked read before routing; indexOf finds
                    // it because the tapped item comes from this list.
                    if (data.state != 1) readOne(notices.indexOf(data))
                    // For messageType 3 with signType 3 or 4, the app shows a web-only toast and
                    // fetches no detail, although the notice was already marked read above.
                    if (inner.optInt("messageType") == 3 && (inner.optInt("signType") == 3 || inner.optInt("signType") == 4)) {
                        ToastUtils.showFormattedToast("请在web端查看签到记录")
                        return
                    }
                    // Types 1, 2, 4, 8 and 9 open the sign detail flow, 5 and 6 the re-sign flow,
                    // and 7 the confirmation by uuid; any other type does nothing.
                    when (type) {
                        1, 2 -> getSignDetail(
                            id
                        )
                        3 -> startActivitys(TSignListActivity::class.java)
                        4 -> getSignDetail(id)//获取详情
                        5, 6 -> getResign(id)
                        7 -> toConfirm(inner.optString("uuid"))
                        8, 9 -> getSignDetail(
                            id
                        )

                    }
                } catch (e: Exception) {
                    // Any JSON parse failure, such as a missing or non-JSON id, ends here with a
                    // toast instead of a crash.
                    e.printStackTrace()
                    ToastUtils.showFormattedToast("数据ID不存在")
                }
            }

        })
    }

    private fun getNotice() {
        val params = ArrayList<Param>()
        // Type 8 selects sign notices; pageSize is not sent, so the server decides the page
        // length.
        params.add(Param("type", 8))
        params.add(Param("pageNum", pageNum))
        OkHttpUtil.getInstance()
            .requestAsyncGet(Api().GET_MESSAGE_LIST, TAG, object : NetCallBack {
                override fun OnSuccess(resp: BaseResp?) {
                    val res: ResNotice = GsonUtil.fromJson(resp?.data, ResNotice::class.java) as ResNotice
                    // Page 1 replaces the contents and later pages append, keeping one list for
                    // the adapter.
                    if (pageNum > 1) notices.addAll(res.getList()) else {
                        notices.clear()
                        notices.addAll(res.list)
                    }
                    val view = mainView!!
                    val refresh = view.findViewById<SmartRefreshLayout>(R.id.refresh)
                    // Load-more is turned off once the server reports that there is no next page.
                    refresh.setEnableLoadMore(res.isHasNextPage)
                    setAdapter()
                    stopRefreshAndLoad()
                }

                override fun OnFailed(e: String?, code: Int) {
                    // This undoes the increment from onLoadMore; a failed first page stays at 1.
                    if (pageNum > 1) pageNum--
                    ToastUtils.showFormattedToast(e)
                    stopRefreshAndLoad()
                }

            }, getToken(), params)
    }

    private fun toConfirm(uuid: String?) {
        val bundle = Bundle()
        bundle.putString("uuid", uuid)
        startActivity(TSignConfirmActivity::class.java, bundle)
    }

    private fun readOne(pos: Int) {
        val par = JSONObject()
        val id: Long = notices[pos].id
        par.put("messageId", id)
        // messageType 8 matches the type used to fetch the list.
        par.put("messageType", 8)
        par.put("readType", "2")
        OkHttpUtil.getInstance()
            .requestPostJson(Api().POST_READ_MESSAGE, TAG, object : NetCallBack {
                override fun OnSuccess(resp: BaseResp?) {
                    val notice = notices[pos]
                    // The state is set to 1 locally after success, so the list shows the notice as
                    // read without fetching again.
                    notice.state = 1
                    adp.notifyDataSetChanged()
                    dismissLoading()
                }

                override fun OnFailed(e: String?, code: Int) {
                    dismissLoading()
                    ToastUtils.showFormattedToast(e)
                }
            }, getToken(), par.toString())
    }

    private fun getSignDetail(signId: Int) {
        showLoading(TAG)
        // signId fills the format placeholder in the student detail URL.
        val url = String.format(Api().GET_SIGN_DETAIL_STU, signId)
        OkHttpUtil.getInstance().requestAsyncGet(url, TAG, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                // The sign flow starts only when camera and both location permissions are granted;
                // otherwise they are requested, and the user has to tap the notice again.
                if (hasPermission(Manifest.permission.CAMERA, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)) {
                    studentDoSign(resp?.data)
                } else requestPermission(
                    Manifest.permission.CAMERA,
                    Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.ACCESS_FINE_LOCATION
                )
                dismissLoading()
            }

            override fun OnFailed(e: String?, code: Int) {
                dismissLoading()
                ToastUtils.showFormattedToast(e)
            }

        }, getToken())
    }

    private fun studentDoSign(result: String?) {
        if (result == null || result.isEmpty()) {
            ToastUtils.showFormattedToast("未查询到签到信息")
            return
        }
        val signStatus = JSONObject(result).optInt("signStatus")
        val finished = JSONObject(result).optBoolean("finished")
        val signMode = JSONObject(result).optInt("signMode")
        val needPhoto = JSONObject(result).optInt("needPhoto")
        val bundle = Bundle()
        // Only signStatus 3 with finished false opens a sign screen; any other status shows the
        // result screen with the raw detail.
        if (signStatus == 3) {
            if (finished) {//签到详情
                bundle.putString("record", result)
                startActivity(StuSignResultActivity::class.java, bundle)
            } else {//可签到
                bundle.putString("sign", result)
                // signMode 1 opens QR scanning, 2 opens gesture signing, and 3 opens photo or
                // one-tap signing depending on needPhoto; any other mode opens nothing.
                when (signMode) {
                    1 -> {
                        startActivity(ScanQRCodeActivity::class.java, bundle)
                    }
                    2 -> {
                        startActivity(StuGestureSignActivity::class.java, bundle)
                    }
                    3 -> {
                        if (needPhoto == 1) {
                            // Photo signing checks the same three permissions again before opening
                            // the camera screen.
                            if (hasPermission(Manifest.permission.CAMERA, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION))
                                startActivity(StuCameraSignActivity::class.java, bundle)
                            else requestPermission(
                                Manifest.permission.CAMERA,
                                Manifest.permission.ACCESS_COARSE_LOCATION,
                                Manifest.permission.ACCESS_FINE_LOCATION
                            )
                        } else {
                            startActivity(StuOneSignActivity::class.java, bundle)
                        }
                    }
                }
            }
        } else {//签到详情
            bundle.putString("record", result)
            startActivity(StuSignResultActivity::class.java, bundle)
        }
    }

    private fun getResign(recordId: Int) {
        showLoading(TAG)
        // A user of type AppConfig.typeOne gets the teacher endpoint unless getIsDouble equals
        // typeTwo; every other user, including a null user, gets the student endpoint.
        val url = if (user?.getType() == AppConfig.typeOne) {
            if (user?.getIsDouble() == AppConfig.typeTwo) {
                Api().GET_RESIGN_STU
            } else {
                Api().GET_RESIGN_T
            }
        } else {
            Api().GET_RESIGN_STU
        }
        OkHttpUtil.getInstance().requestAsyncGet(String.format(url, recordId), TAG, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                val bundle = Bundle()
                // The response data is passed on unparsed under "record" for the approval screen
                // to read.
                bundle.putString("record", resp?.data)
                startActivity(TApproveReSignActivity::class.java, bundle)
                dismissLoading()
            }

            override fun OnFailed(e: String?, code: Int) {
                dismissLoading()
                ToastUtils.showFormattedToast(e)
            }

        }, getToken())
    }

}
