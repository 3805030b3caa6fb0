/*
 * Shows a paged, pull-to-refresh list of notices whose kind comes from the "noticeType" argument.
 * That kind chooses the request URL in getUrl and is stamped on every loaded item; kind 4 also
 * shows tabs that switch the teachNoticeType request parameter. No request is sent until a
 * positive universityId is known, either from setUniversityId or from the arguments when the page
 * becomes visible. isLoading and needRefresh decide whether becoming visible starts a load.
 * Because onCreateView only inflates the layout, onStart wires the views through init and
 * reattaches the adapter once notify shows that data has been applied.
 */
package com.norroza.online.edu.view.fragment.news

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.norroza.online.edu.R
import com.norroza.online.edu.api.Api
import com.norroza.online.edu.api.bean.response.news.ExpelBean
import com.norroza.online.edu.common.adapter.news.SysNoticesListAdapter
import com.norroza.online.edu.http.BaseResp
import com.norroza.online.edu.http.NetCallBack
import com.norroza.online.edu.http.OkHttpUtil
import com.norroza.online.edu.http.Param
import com.norroza.online.edu.utils.GsonUtil
import com.norroza.online.edu.view.UIFragment
import com.norroza.online.edu.view.activity.news.SysNoticeDetailsActivity
import com.scwang.smart.refresh.layout.SmartRefreshLayout

import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import com.scwang.smart.refresh.layout.api.RefreshLayout
import unnamed.ToastUtils

class NoticeListFragment : UIFragment() {
    private val TAG = javaClass.name
    private val notices = arrayListOf<ExpelBean>()

    /**
     * Overwritten from the arguments, where a missing value reads as 0 and falls to the default
     * branch in getUrl.
     */
    private var noticeType = 1
    private var url = ""
    private var teachNoticeType = 0     //教师公告类型
    private var notify = false          //需要更新页面bean数据

    /**
     * Values of 0 or below mean no school is known, and getNotice refuses to send a request.
     */
    private var universityId = -1
    private var isVisibleToUser = false     //当前是否在可见的页面

    private val pageSize = 10
    private var pageNum = 1

    private var adp = SysNoticesListAdapter(notices, mContext)
    private var needRefresh = true          //当前不在当前页时，是否需要在划入当前页面时加载数据

    /**
     * Set while a request is in flight so that becoming visible again does not start a second
     * request.
     */
    private var isLoading = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_teach_notice, container, false)
    }

    /**
     * Runs from onStart whenever the list has no layout manager yet, which also covers a recreated
     * view.
     */
    private fun init() {
        arguments?.let {
            noticeType = it.getInt("noticeType", 0)
            if (noticeType == 4) view!!.findViewById<RadioGroup>(R.id.rgTab)?.visibility = View.VISIBLE
        }
        view!!.findViewById<RecyclerView>(R.id.rvList)?.layoutManager = LinearLayoutManager(mContext)

        view!!.findViewById<SmartRefreshLayout>(R.id.refresh)?.let {
            it.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
                override fun onLoadMore(refreshLayout: RefreshLayout) {
                    pageNum++
                    showLoading(TAG)
                    getNotice()
                }

                override fun onRefresh(refreshLayout: RefreshLayout) {
                    pageNum = 1
                    showLoading(TAG)
                    getNotice()
                }
            })
        }

        view!!.findViewById<SmartRefreshLayout>(R.id.refresh)?.setEnableLoadMore(false)
        view!!.findViewById<RadioGroup>(R.id.rgTab)?.setOnCheckedChangeListener(object : RadioGroup.OnCheckedChangeListener {
            override fun onCheckedChanged(group: RadioGroup, i: Int) {
                // The first tab maps to 0 and any other tab to 1; the list restarts from page 1.
                teachNoticeType = if (i == view!!.findViewById<RadioButton>(R.id.rd1).id) 0 else 1
                pageNum = 1
                showLoading(TAG)
                getNotice()
            }
        })
    }

    /**
     * A visible page reloads page 1 at once; a hidden page only sets needRefresh so that the load
     * happens when it is next shown.
     */
    fun setUniversityId(u: Int) {
        universityId = u
        if (isVisibleToUser) {
            pageNum = 1
            getNotice()
        } else needRefresh = true
    }

    private fun stopRefreshAndLoad() {
        view?.findViewById<SmartRefreshLayout>(R.id.refresh)?.finishRefresh()
        view?.findViewById<SmartRefreshLayout>(R.id.refresh)?.finishLoadMore()
    }

    /**
     * 设置适配器
     */
    private fun setAdapter() {
        // Marks that data has been applied, so onStart reattaches it.
        notify = true
        // As with the news list, later pages only notify the existing adapter, which shares the
        // notices list.
        if (pageNum > 1) {
            adp.notifyDataSetChanged()
            return
        }

        adp = SysNoticesListAdapter(notices, mContext)
        view!!.findViewById<RecyclerView>(R.id.rvList)?.adapter = adp

        adp.setOnItemClickListener(object : SysNoticesListAdapter.SysNoticeItemClickListener {
            override fun onItemClicked(pos: Int, data: ExpelBean) {
                toAc(data)
            }
        })
        if (notices.isNotEmpty()) {
            view!!.findViewById<TextView>(R.id.tvNoData).visibility = View.GONE
        } else view!!.findViewById<TextView>(R.id.tvNoData)?.visibility = View.VISIBLE
    }

    /**
     * 根据传入的noticeType获取Url
     */
    private fun getUrl(): String {
        // Re-reads the argument on each call. For example, 3 selects the school notice URL, and a
        // missing argument reads as 0 and selects the rebuild list. Without arguments the
        // previously stored url is returned.
        arguments?.let {
            noticeType = it.getInt("noticeType", 0)
            url = when (noticeType) {
                1 -> Api().GET_EXPEL_LIST_NEW
                2 -> Api().GET_VIOLATION_LIST          //违章记录
                3 -> Api().GET_NOTICE_LIST             //学校公告
                4 -> {
                    view?.findViewById<RadioGroup>(R.id.rgTab)?.visibility = View.VISIBLE
                    Api().GET_TEACH_NOTICE
                }
                else -> Api().GET_REBUILD_LIST
            }
        }
        return url
    }

    /**
     * 获取公告列表
     */
    private fun getNotice() {
        // Also ends any refresh animation or loading dialog that the caller started.
        if (universityId <= 0) {
            stopRefreshAndLoad()
            dismissLoading()
            showToast("暂无关联学校信息")
            return
        }
        isLoading = true
        val params = ArrayList<Param>()

        params.add(Param("pageNum", pageNum))
        params.add(Param("pageSize", pageSize))
        // This carries the tab selection, not the fragment's own noticeType.
        params.add(Param("noticeType", teachNoticeType))
        params.add(Param("universityId", universityId))
        // Students are sent as 1 and everyone else as 2.
        params.add(Param("loginUserType", if (!isStudent) 2 else 1))


        val call = object : NetCallBack {
            override fun OnSuccess(t: BaseResp?) {
                dismissLoading()
                isLoading = false
                needRefresh = false
                // parseResList may give null; then nothing is appended and load-more is switched
                // off.
                val beans = GsonUtil.parseResList(t?.data, ExpelBean().javaClass)

                if (pageNum == 1)
                    notices.clear()
                notices.addAll(beans?.list ?: ArrayList())
                //设置当前item的类型
                notices.forEach { it.type = noticeType }

                // With a page size of 10 and a total of 25, pages 1 and 2 leave load-more on, and
                // page 3 holds 25 items, so load-more turns off.
                view?.findViewById<SmartRefreshLayout>(R.id.refresh)?.setEnableLoadMore(beans != null && notices.size < beans.total)
                // If the list view is gone, the result waits in notices and onStart applies it
                // through the notify flag.
                if (view?.findViewById<RecyclerView>(R.id.rvList) != null) {
                    setAdapter()
                    stopRefreshAndLoad()
                } else notify = true
            }

            override fun OnFailed(msg: String?, code: Int) {
                dismissLoading()
                isLoading = false
                needRefresh = false
                // Rolls back the load-more increment so that the same page is requested on retry.
                if (pageNum > 1) pageNum--
                ToastUtils.showFormattedToast(msg)
                if (view?.findViewById<RecyclerView>(R.id.rvList) != null) {
                    stopRefreshAndLoad()
                }
            }
        }
        OkHttpUtil.getInstance().requestAsyncGet(getUrl(), TAG, call, getToken(), params)
    }


    /**
     * 跳转到详情页
     */
    private fun toAc(dt: ExpelBean) {
        val bundle = Bundle()
        // The whole bean is passed as JSON under "obj", so the detail screen does not need its own
        // request.
        bundle.putString("obj", GsonUtil.toJson(dt))
        startActivity(SysNoticeDetailsActivity().javaClass, bundle)
    }

    /**
     * notify is set once a result has been applied. init, which wires the layout manager and
     * listeners, runs whenever the list has no layout manager, and once notify is set the adapter
     * is attached to a list that has none.
     */
    override fun onStart() {
        super.onStart()
        // Lazy wiring: onStart is the first point here that reads views through view.
        if (view?.findViewById<RecyclerView>(R.id.rvList)?.layoutManager == null) init()
        if (notify) {
            // A list with no adapter gets the current one before setAdapter runs, because
            // setAdapter only notifies when pageNum is above 1.
            view?.findViewById<RecyclerView>(R.id.rvList)?.let { if (it.adapter == null) it.adapter = adp }
            setAdapter()
        }
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        this.isVisibleToUser = isVisibleToUser

        //当页面可见，并且需要刷新时 加载数据
        if (isVisibleToUser) {
            if (universityId <= 0) {
                // Falls back to the "universityId" argument when no id has been set yet.
                arguments?.let { universityId = it.getInt("universityId", -1) }
            }
            // needRefresh is cleared by any response, so later visits do not reload until
            // setUniversityId sets it again.
            if (!isLoading && needRefresh)
                getNotice()
        }
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
    }

}
