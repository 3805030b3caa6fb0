/*
 * Lists the student's sign-in tasks from one GET request, and a tap routes the record either to a
 * sign-in screen or to the result screen. Pull-to-refresh, a tap on the empty-state text and the
 * refresh button all set pageNum to 1 and call getList. On page 1 getList replaces record0, and
 * setAdapter rebuilds the adapter. Load-more is disabled and its callback is empty, so pageNum
 * never leaves 1 and every response replaces the list. setTime fetches at once while the page is
 * visible and otherwise leaves the fetch to setUserVisibleHint through needRefresh.
 */
package com.norroza.online.edu.view.fragment.sign

import android.Manifest
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.gson.Gson
import com.norroza.online.edu.R
import com.norroza.online.edu.api.Api
import com.norroza.online.edu.api.bean.response.sign.StuSignListBean
import com.norroza.online.edu.common.adapter.sign.StuSignListAdapter
import com.norroza.online.edu.http.BaseResp
import com.norroza.online.edu.http.NetCallBack
import com.norroza.online.edu.http.OkHttpUtil
import com.norroza.online.edu.utils.GsonUtil
import com.norroza.online.edu.utils.SpanStringUtils
import com.norroza.online.edu.view.UIFragment
import com.norroza.online.edu.view.activity.ScanQRCodeActivity
import com.norroza.online.edu.view.activity.sign.StuCameraSignActivity
import com.norroza.online.edu.view.activity.sign.StuGestureSignActivity
import com.norroza.online.edu.view.activity.sign.StuOneSignActivity
import com.norroza.online.edu.view.activity.sign.StuSignResultActivity
import kotlinx.android.synthetic.main.fragment_stu_sign_list.view.*
import unnamed.AppConfig
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import com.scwang.smart.refresh.layout.api.RefreshLayout
import unnamed.ToastUtils

class StuSignListFragment : UIFragment() {

    private var mainView: View? = null
    private var needRefresh = false
    /**
     * Starts false, so a setTime call made before the first visibility callback is deferred rather
     * than fetched.
     */
    private var isVisibleToUser = false
    private val TAG = this.javaClass.name
    private val pageSize = 10
    /**
     * Only ever set to 1, so the clear-on-page-1 branch in getList runs on every successful
     * response.
     */
    private var pageNum = 1
    private val record0 = ArrayList<StuSignListBean>()
    private var adapter: StuSignListAdapter = StuSignListAdapter(record0)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        mainView = inflater.inflate(R.layout.fragment_stu_sign_list, container, false)
        init()
        return mainView
    }

    private fun init() {
        mainView!!.rvList.layoutManager = LinearLayoutManager(mContext)
        // The two-line empty message passes its first line again as the part to style, using
        // AppConfig.colorGreen and a 1.2f size factor.
        mainView!!.tvNoData.text = SpanStringUtils.setColorSizeText(
                "${this.getString(R.string.当前暂无签到信息)}\n\n${this.getString(R.string.如教师当前已发起签到而没有收到签到通知)}",
                "${this.getString(R.string.当前暂无签到信息)}", AppConfig.colorGreen, 1.2f)
        // Load-more is switched off because the request carries no page parameters; the empty
        // onLoadMore only fills out the listener interface.
        mainView!!.refresh.setEnableLoadMore(false)
        mainView!!.refresh.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                pageNum = 1
                getList()
            }

            override fun onLoadMore(refreshLayout: RefreshLayout) {}
        })
        mainView!!.tvNoData.setOnClickListener {
            // The loading indicator shown here is hidden by dismissLoading in both getList
            // callbacks.
            showLoading(TAG)
            pageNum = 1
            getList()
        }
        // The button runs the same reload as tapping the empty-state text.
        mainView?.btnRefresh?.setOnClickListener {
            showLoading(TAG)
            pageNum = 1
            getList()
        }
    }

    private fun getList() {
        // Beyond the URL, the request sends only the token, with no page or filter parameters.
        OkHttpUtil.getInstance().requestAsyncGet(Api().GET_SIGN_LIST_STU, TAG, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                if (pageNum == 1) {
                    record0.clear()
                }
                // GsonUtil.parseList turns the data payload into StuSignListBean items, which are
                // appended after the page-1 clear above.
                record0.addAll(GsonUtil.parseList(resp?.data, StuSignListBean().javaClass))
                setAdapter()
                // finishRefresh and dismissLoading run on both outcomes, because either a pull
                // gesture or a tap that showed the loading indicator may have started the request.
                mainView!!.refresh?.finishRefresh()
                dismissLoading()
            }

            override fun OnFailed(e: String?, code: Int) {
                ToastUtils.showFormattedToast(e)
                mainView!!.refresh?.finishRefresh()
                dismissLoading()
            }
        }, getToken())
    }

    private fun setAdapter() {
        // Since pageNum stays 1, this always builds a fresh adapter over record0; the notify
        // branch runs only if pageNum changes.
        if (pageNum == 1) {
            adapter = StuSignListAdapter(record0)
        } else {
            adapter.notifyDataSetChanged()
        }
        adapter.setOnItemClickListener(object : StuSignListAdapter.OnItemClickListener {
            override fun onItemClicked(pos: Int, data: StuSignListBean) {
                // Any position other than -1 opens the sign-in screen chosen by toActivity; -1
                // leads to the result screen or to a notice.
                if (pos != -1) {
                    toActivity(data)
                } else {
                    // A record with signStatus 5 only shows a toast and does not open the result
                    // screen.
                    if (data.signStatus == 5) {
                        ToastUtils.showResToast(R.string.签到销假提示)
                    } else {
                        go(GsonUtil.toJson(data))
                    }
                }
            }
        })
        if (adapter.itemCount < 1) {
            mainView!!.llNoData.visibility = View.VISIBLE
        } else {
            mainView!!.llNoData.visibility = View.GONE
        }
        mainView!!.rvList.adapter = adapter
    }

    /**
     * Opens StuSignResultActivity with the record JSON under the key "result".
     */
    private fun go(result: String) {
        val bundle = Bundle()
        bundle.putString("result", result)
        startActivity(StuSignResultActivity().javaClass, bundle)
    }

    /**
     * Reloads immediately while the page is visible; otherwise it sets needRefresh so that
     * setUserVisibleHint fetches once on the next show.
     */
    fun setTime() {
        if (isVisibleToUser) {
            getList()
        } else {
            needRefresh = true
        }
    }

    /**
     * this.isVisibleToUser follows every visibility change, so setTime fetches only while the page
     * is shown; a refresh deferred while hidden runs when it is shown again.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        this.isVisibleToUser = isVisibleToUser
        if (isVisibleToUser) {
            if (needRefresh) {
                needRefresh = false
                getList()
            }
        }
    }

    /**
     * 按签到方式打开对应的签到页面，缺少权限时先申请权限
     * signMode = 1  扫码签到
     * signMode = 2  手势签到
     * signMode = 3  needPhoto = 1 拍照签到，否则一键签到
     */
    private fun toActivity(result: StuSignListBean) {
        val bundle = Bundle()
        // Every branch passes this same bundle, which holds the record as JSON under the key
        // "sign".
        bundle.putString("sign", Gson().toJson(result))
        // signMode values other than 1, 2 and 3 match no branch, so the tap does nothing.
        when (result.signMode) {
            1 -> {
                // When any listed permission is missing, this method only requests the permissions
                // and opens no screen.
                if (hasPermission(Manifest.permission.CAMERA, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION))
                    startActivity(ScanQRCodeActivity().javaClass, bundle)
                else requestPermission(Manifest.permission.CAMERA, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)
            }
            2 -> {
                if (hasPermission(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION))
                    startActivity(StuGestureSignActivity().javaClass, bundle)
                else requestPermission(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)
            }
            3 -> {
                // Photo sign-in with needPhoto 1 also needs the camera; the one-tap path checks
                // location only.
                if (result.needPhoto == 1) {
                    if (hasPermission(Manifest.permission.CAMERA, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION))
                        startActivity(StuCameraSignActivity().javaClass, bundle)
                    else requestPermission(Manifest.permission.CAMERA, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)
                } else {
                    if (hasPermission(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION))
                        startActivity(StuOneSignActivity().javaClass, bundle)
                    else requestPermission(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)
                }
            }
        }

    }
}
