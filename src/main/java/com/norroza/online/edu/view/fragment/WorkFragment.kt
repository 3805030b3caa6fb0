/*
 * Shows a paged list of homework fetched from a URL passed in the fragment arguments, with
 * pull-to-refresh and load-more. A request runs from init or a swipe through getStuWork to
 * OnSuccess. That merges the page into data, then calls setAdapter and stopRefreshAndLoad. The
 * shared pageNum decides whether a response replaces or extends the list. Item clicks open the
 * answer, result or redo screens, chosen by click type, item version and whether the URL contains
 * state=3. A RESULT_OK from the new-version test screen reloads from page one, deferred until the
 * fragment is visible if needed.
 */
package com.norroza.online.edu.view.fragment

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.LinearLayoutManager

import com.norroza.online.edu.R
import com.norroza.online.edu.api.Api
import com.norroza.online.edu.api.bean.response.ResHomeWorkList
import com.norroza.online.edu.common.adapter.HomeWorkAdpter
import com.norroza.online.edu.http.BaseResp
import com.norroza.online.edu.http.NetCallBack
import com.norroza.online.edu.http.OkHttpUtil
import com.norroza.online.edu.http.Param
import com.norroza.online.edu.utils.GsonUtil
import com.norroza.online.edu.view.UIFragment
import com.norroza.online.edu.view.activity.WorkTestActivity
import com.norroza.online.edu.view.activity.work.WorkResultInfoActivity
import com.norroza.online.edu.view.activity.work.WorkTestActivity_v2

import kotlinx.android.synthetic.main.fragment_normal_recycler.*

import unnamed.LogUtil
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import unnamed.ToastUtils
import unnamed.txtRes

class WorkFragment : UIFragment() {
    /**
     * Last value passed to setUserVisibleHint; notifyData uses it to choose between reloading now
     * and deferring.
     */
    private var isVisibleToUser: Boolean = false
    /**
     * Set when a reload was asked for while hidden; setUserVisibleHint clears it and fetches on
     * the next visible hint.
     */
    private var needRefresh: Boolean = false
    private val TAG = javaClass.name
    private var data = ArrayList<ResHomeWorkList.HomeWork>()
    /**
     * getStuWork appends the paging fields with "&", so this URL is expected to already carry a
     * query string.
     */
    private var url = Api().GET_WORK_NOT
    private var workType = 1
    /**
     * Request code for WorkTestActivity_v2 launches; onActivityResult reloads only for this code.
     */
    private val reqCode = 257
    private val pageSize = 10
    /**
     * Page 1 means the next response replaces data; any higher page means it is appended.
     */
    private var pageNum = 1
    /**
     * Replaced by setAdapter each time page 1 arrives.
     */
    private var adapter = HomeWorkAdpter(data, mContext)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_normal_recycler, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Runs after onCreateView, so the synthetic view lookups of rvWrongBook and refresh inside
        // init find inflated views.
        init()
    }

    /**
     * If visible, resets to page 1 and fetches now; otherwise it only flags needRefresh for
     * setUserVisibleHint.
     */
    private fun notifyData() {
        if (isVisibleToUser) {
            pageNum = 1
            getStuWork()
        } else {
            needRefresh = true
        }
    }

    private fun init() {
        // The first fetch happens only when arguments exist; missing keys fall back to
        // GET_WORK_NOT and workType 1.
        arguments?.run {
            url = getString("url", Api().GET_WORK_NOT)
            workType = getInt("workType", 1)
            getStuWork()
        }
        rvWrongBook.layoutManager = LinearLayoutManager(mContext)
        refresh.run {
            setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
                override fun onRefresh(refreshLayout: RefreshLayout) {
                    // Restarting at page 1 makes OnSuccess clear data before adding.
                    pageNum = 1
                    getStuWork()
                }

                override fun onLoadMore(refreshLayout: RefreshLayout) {
                    // The page advances before fetching; OnFailed steps it back, so a retry asks
                    // for the same page.
                    pageNum++
                    getStuWork()
                }

            })

        }
    }

    private fun stopRefreshAndLoad() {
        // Both spinners are stopped whichever gesture started the request; safe calls cover a view
        // that is gone when the callback lands.
        refresh?.finishRefresh()
        refresh?.finishLoadMore()
    }

    private fun setAdapter() {
        // The placeholder shows when data is empty, for example when page 1 returns no items.
        if (data.size > 0) {
            tvNoData?.visibility = View.GONE
        } else {
            tvNoData?.visibility = View.VISIBLE
            tvNoData?.txtRes(R.string.暂无作业)
        }
        // Later pages grew data in place, so only a notify is needed; page 1 builds a new adapter
        // and rebinds the click listener.
        if (pageNum > 1) {
            adapter.notifyDataSetChanged()
            return
        }
        adapter = HomeWorkAdpter(data, mContext)
        rvWrongBook?.adapter = adapter
        adapter.setOnItemClickListener(object : HomeWorkAdpter.WorkItemClickListener {
            override fun onItemClicked(pos: Int, type: Int) {
                // Without permission no click type is handled; requestPermission runs instead.
                if (hasPermission()) {
                    when (type) {
                        0 -> {//去作答
                            val bundle = Bundle()
                            bundle.putInt("id", data[pos].id)
                            bundle.putInt("classId", data[pos].classId)
                            bundle.putInt("type", 0)//type 结果解析还是去作答
                            // A URL containing state=3 opens the result screen whatever the item
                            // version.
                            if (this@WorkFragment.url.contains("state=3")) {
                                startActivity(WorkResultInfoActivity().javaClass, bundle)
                            } else {
                                // Version 1 opens WorkTestActivity_v2 for a result, so finishing
                                // it can trigger a reload; other versions get no result callback.
                                if (data[pos].version == 1) {
                                    startActivityForResult(WorkTestActivity_v2().javaClass, bundle, reqCode)
                                } else {
                                    startActivity(WorkTestActivity().javaClass, bundle)
                                }
                            }
                        }
                        1 -> {//查看结果
                            val bundle = Bundle()
                            bundle.putInt("id", data[pos].id)
                            bundle.putInt("classId", data[pos].classId)
                            bundle.putInt("type", 0)//type 结果解析还是去作答
                            startActivity(WorkResultInfoActivity().javaClass, bundle)
                        }
                        2 -> {//重做
                            val bundle = Bundle()
                            bundle.putInt("id", data[pos].id)
                            bundle.putInt("classId", data[pos].classId)
                            // Unlike answering, redo also passes the item version to the test
                            // screen.
                            bundle.putInt("type", 1)//type 结果解析还是去作答  type: 1 重做
                            bundle.putInt("version", data[pos].version)  //0：旧版本，1：新版本
                            if (data[pos].version == 1) {
                                startActivityForResult(WorkTestActivity_v2().javaClass, bundle, reqCode)
                            } else {
                                startActivity(WorkTestActivity().javaClass, bundle)
                            }
                        }
                        -1 -> {//删除
                            // The request carries no item id, and the list is not reloaded
                            // afterwards.
                            delete()
                        }
                        else -> {
                            // Any type other than 0, 1, 2 or -1 opens results like type 1.
                            val bundle = Bundle()
                            bundle.putInt("id", data[pos].id)
                            bundle.putInt("classId", data[pos].classId)
                            bundle.putInt("type", 0)//type 结果解析还是去作答
                            startActivity(WorkResultInfoActivity().javaClass, bundle)
                        }
                    }
                } else {
                    requestPermission()
                }
            }
        })
    }

    private fun getStuWork() {
        val params = ArrayList<Param>()
        // Example: url ".../list?state=1", pageNum 2, workType 1 gives
        // ".../list?state=1&pageNum=2&workType=1".
        var newUrl = "$url&pageNum=$pageNum&workType=$workType"
        val end = newUrl.indexOf("?")
        val start = newUrl.indexOf("?")
        val para1 = newUrl.substring(0, end)
        val para2 = newUrl.substring(start + 1, newUrl.length)
        LogUtil.error("$newUrl \n $para1?$para2")
        OkHttpUtil.getInstance().requestAsyncGet(newUrl, TAG, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                // The response data string is parsed into ResHomeWorkList and cast as non-null.
                val homeWorkList = GsonUtil.fromJson(resp?.data, ResHomeWorkList().javaClass) as ResHomeWorkList
                if (pageNum > 1) {
                    data.addAll(homeWorkList.list)
                } else {
                    data.clear()
                    data.addAll(homeWorkList.list)
                }
                // Load-more stays enabled only while the server reports another page.
                refresh?.setEnableLoadMore(homeWorkList.isHasNextPage)
                setAdapter()
                stopRefreshAndLoad()
            }

            override fun OnFailed(e: String?, code: Int) {
                ToastUtils.showFormattedToast(e)
                // Only load-more failures roll back; page 1 stays at 1.
                if (pageNum > 1) pageNum--
                stopRefreshAndLoad()
            }
        }, getToken(), params)
    }

    private fun delete() {
        // DeleteCallBack only reports failures, so a successful delete changes nothing on screen.
        OkHttpUtil.getInstance().requestAsyncGet(Api().DEL_COLLECT_COURSE, TAG, DeleteCallBack(),getToken())
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        this.isVisibleToUser = isVisibleToUser
        // needRefresh is cleared first so the deferred fetch fires once; it uses the current
        // pageNum.
        if (isVisibleToUser && needRefresh) {
            needRefresh = false
            getStuWork()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results from other launches, or a cancelled test, leave the list as it is.
        if (resultCode == Activity.RESULT_OK
                && requestCode == reqCode) {
            notifyData()
        }
    }
}
