/*
 * Shows a paged list of news items in a pull-to-refresh list and opens a detail screen for a
 * tapped item. The first fetch happens when the page becomes visible with an empty list. Later
 * fetches come from refresh, which resets to page 1, or from load-more, which advances the page.
 * Each response is merged into the shared notices list before setAdapter runs. Load-more stays
 * enabled only while fewer items are held than the server total.
 */
package com.norroza.online.edu.view.fragment.news

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow

import androidx.recyclerview.widget.LinearLayoutManager

import com.norroza.online.edu.R
import com.norroza.online.edu.api.Api
import com.norroza.online.edu.api.bean.response.news.NewsListBean
import com.norroza.online.edu.common.adapter.news.NewsListAdapter
import com.norroza.online.edu.http.BaseResp
import com.norroza.online.edu.http.NetCallBack
import com.norroza.online.edu.http.OkHttpUtil
import com.norroza.online.edu.http.Param
import com.norroza.online.edu.utils.GsonUtil
import com.norroza.online.edu.utils.PopWindowUtil
import com.norroza.online.edu.view.UIFragment
import com.norroza.online.edu.view.activity.news.NewsDetailsActivity

import kotlinx.android.synthetic.main.fragment_normal_recycler.view.*

import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import com.scwang.smart.refresh.layout.api.RefreshLayout
import unnamed.ToastUtils

class NewsListFragment : UIFragment() {
    private val TAG = javaClass.name

    private var isVisibleToUser = false
    /**
     * Backing list that the adapter reads directly; page 1 replaces its contents and later pages
     * append to it.
     */
    private val notices = arrayListOf<NewsListBean.NewsDetails>()


    private var mainView: View? = null

    private var pop: PopupWindow? = null

    private val pageSize = 20
    /**
     * One-based page index sent with each request.
     */
    private var pageNum = 1

    /**
     * Replaced by a fresh adapter whenever a page-1 result arrives.
     */
    private var adp = NewsListAdapter(notices, mContext)
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        mainView = inflater.inflate(R.layout.fragment_normal_recycler, container, false)
        init()
        return mainView
    }

    private fun init() {
        mainView!!.rvWrongBook.layoutManager = LinearLayoutManager(mContext)

        mainView!!.refresh.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                pageNum++
                getNotice()

            }

            override fun onRefresh(refreshLayout: RefreshLayout) {
                pageNum = 1
                getNotice()
            }
        })
        // Kept off until a response shows that more items remain on the server.
        mainView!!.refresh.setEnableLoadMore(false)
    }


    private fun stopRefreshAndLoad() {
        mainView!!.refresh?.finishRefresh()
        mainView!!.refresh?.finishLoadMore()
    }

    /**
     * 设置适配器
     */
    private fun setAdapter() {
        // Later pages reuse the current adapter, which already holds the same notices list, so a
        // change notification is enough.
        if (pageNum > 1) {
            adp.notifyDataSetChanged()
            return
        }

        adp = NewsListAdapter(notices, mContext)
        mainView!!.rvWrongBook.adapter = adp

        adp.setOnItemClickListener(object : NewsListAdapter.NewsItemClickListener {
            override fun onItemClicked(pos: Int, data: NewsListBean.NewsDetails) {
                toAc(data)
            }
        })
        // The empty-state label is only updated on the page-1 path.
        if (notices.isNotEmpty()) {
            mainView!!.tvNoData.visibility = View.GONE
        } else mainView!!.tvNoData.visibility = View.VISIBLE

    }

    /**
     * 新闻列表
     */
    private fun getNotice() {
        val params = ArrayList<Param>()

        params.add(Param("pageNum", pageNum))
        params.add(Param("pageSize", pageSize))
        params.add(Param("likeTitle", ""))

        val call = object : NetCallBack {
            override fun OnSuccess(t: BaseResp?) {
                val beans = GsonUtil.fromJson(t?.data, NewsListBean().javaClass) as NewsListBean
                if (pageNum == 1)
                    notices.clear()
                notices.addAll(beans.list)
                // With a total of 45 and a page size of 20, pages 1 and 2 leave 20 and 40 items,
                // so load-more stays on; page 3 reaches 45, so load-more turns off.
                mainView!!.refresh.setEnableLoadMore(notices.size < beans.total)
                setAdapter()
                stopRefreshAndLoad()
            }

            override fun OnFailed(msg: String?, code: Int) {
                // Undoes the increment from onLoadMore so that a retry asks for the same page
                // again; page 1 is never decremented.
                if (pageNum > 1)
                    pageNum--
                ToastUtils.showFormattedToast(msg)
                stopRefreshAndLoad()
            }
        }
        OkHttpUtil.getInstance().requestAsyncGet(Api().GET_NEWS_LIST, TAG, call, getToken(), params)
    }


    /**
     * 跳转到详情页
     */
    private fun toAc(dt: NewsListBean.NewsDetails) {
        val bundle = Bundle()
        // The detail screen receives only the item id under "newsId".
        bundle.putLong("newsId", dt.publishInformationId)
        startActivity(NewsDetailsActivity().javaClass, bundle)
    }

    /**
     * 展示二维码
     */
    private fun showQrCode(phone: String) {
        if (pop == null)
            pop = PopWindowUtil.getQrCodePop(mContext, phone)
        pop?.showAtLocation(mainView, Gravity.CENTER, 0, 0)
    }



    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        this.isVisibleToUser = isVisibleToUser
        // Loads only the first time the page is shown with nothing held, so switching back to the
        // page keeps the existing list.
        if (isVisibleToUser && notices.isEmpty())
            getNotice()
    }

}
