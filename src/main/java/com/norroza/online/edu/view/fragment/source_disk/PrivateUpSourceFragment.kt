/*
 * Shows a paged, searchable list of uploaded sources and opens a source only after the server
 * confirms it can still be entered. Searching, pull-to-refresh and load-more all lead to getList,
 * which requests the page held in pageNum with the current bookName filter. Its callback replaces
 * or extends record, then setAdapter either attaches a fresh adapter (page 1) or notifies the
 * existing one. Tapping an item runs checkBookVersion, which either starts SourceLessonActivity or
 * offers a reload from page 1. pageNum is shared state: callers set it before calling getList, and
 * a failed load-more rolls it back.
 */
package com.norroza.online.edu.view.fragment.source_disk

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.norroza.online.edu.R
import com.norroza.online.edu.api.SourceDiskApi
import com.norroza.online.edu.api.bean.response.source_disk.PrivateUpSource
import com.norroza.online.edu.common.adapter.source_disk.MyUpSourceAdapter
import com.norroza.online.edu.http.BaseResp
import com.norroza.online.edu.http.NetCallBack
import com.norroza.online.edu.http.OkHttpUtil
import com.norroza.online.edu.http.Param
import com.norroza.online.edu.utils.GsonUtil
import com.norroza.online.edu.view.UIFragment
import com.norroza.online.edu.view.activity.source_disk.SourceLessonActivity
import com.norroza.online.edu.widget.ClearEditText
import com.norroza.online.edu.widget.MessageDialog
import com.scwang.smart.refresh.layout.SmartRefreshLayout

import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import com.scwang.smart.refresh.layout.api.RefreshLayout
import unnamed.ToastUtils

/**
 * 描述 我的上传
 */

class PrivateUpSourceFragment : UIFragment() {

    /**
     * Used as the request tag for both network calls and as the key passed to showLoading.
     */
    val TAG = javaClass.name

    private val pageSize = 10
    /**
     * 1-based page that getList requests next; callers change it before each call.
     */
    var pageNum = 1
    /**
     * Backing list shared with the adapter; page-1 responses clear it and later pages append to
     * it.
     */
    private val record = ArrayList<PrivateUpSource>()

    private var needRefresh = false
    private var isVisibleToUser = false

    private var adapter = MyUpSourceAdapter(record, mContext)

    /**
     * Sent as bookName on every list request; it is empty until the user types, then holds the
     * trimmed search text.
     */
    private var bookName = ""

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.private_source_fragment, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        init()
    }

    private fun init() {
        requireView().findViewById<RecyclerView>(R.id.rvList).layoutManager = LinearLayoutManager(mContext)
        // Each edit restarts at page 1, so the filtered result replaces record instead of being
        // appended; a request is sent on every edit.
        requireView().findViewById<ClearEditText>(R.id.edtSearch).afterTextChanged {
            pageNum = 1
            bookName = it.trim().toString()
            getList()
        }
        // Load-more advances pageNum before fetching, and refresh resets it to 1 so the callback
        // clears record.
        requireView().findViewById<SmartRefreshLayout>(R.id.refresh).setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                pageNum++
                getList()
            }

            override fun onRefresh(refreshLayout: RefreshLayout) {
                pageNum = 1
                getList()
            }
        })
        getList()
    }

    private fun stopRefreshLoadMore() {
        requireView().findViewById<SmartRefreshLayout>(R.id.refresh)?.finishRefresh()
        requireView().findViewById<SmartRefreshLayout>(R.id.refresh)?.finishLoadMore()
    }

    fun getList() {
        val p = ArrayList<Param>()
        p.add(Param("pageNum", pageNum))
        p.add(Param("pageSize", pageSize))
        p.add(Param("bookName", bookName))

        // The callback reads pageNum when the response arrives, not when the request was sent, so
        // the clear-or-append choice follows its value at that moment.
        OkHttpUtil.getInstance().requestAsyncGet(SourceDiskApi.GET_T_PUBLISH_SOURCE, TAG, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                stopRefreshLoadMore()
                val re = GsonUtil.parseResList(resp?.data, PrivateUpSource::class.java)
                // Page 1 replaces the list and later pages append, so after pages 1 and 2 record
                // holds up to 20 items.
                if (pageNum == 1) {
                    record.clear()
                }
                record.addAll(re.list)
                setAdapter()
                dismissLoading()
            }

            override fun OnFailed(e: String?, code: Int) {
                ToastUtils.showFormattedToast(e)
                // Undoes the increment from onLoadMore: if page 3 fails, pageNum drops back to 2
                // and the next load-more asks for page 3 again.
                if (pageNum > 1) pageNum--
                stopRefreshLoadMore()
                dismissLoading()
            }
        }, getToken(), p)
    }

    private fun setAdapter() {
        // Page 1 gets a new adapter attached to the list; later pages only notify the current one,
        // which wraps the same record.
        if (pageNum == 1) {
            adapter = MyUpSourceAdapter(record, mContext)
            requireView().findViewById<RecyclerView>(R.id.rvList).adapter = adapter
        } else adapter.notifyDataSetChanged()

        // The listener is set again on every call so that a newly built adapter also has one.
        adapter.setOnItemClickListener(object : MyUpSourceAdapter.OnUpItemClickListener {
            override fun onItemClicked(pos: Int, data: PrivateUpSource) {
                checkBookVersion(data)
            }
        })
    }

    /**
     * Asks the server whether the tapped book can still be opened, sending fixed flags and source
     * 2. Data equal to "true" opens SourceLessonActivity with sourceId, any other non-null data
     * shows a notice whose button reloads page 1, and null data only hides the loading indicator.
     */
    private fun checkBookVersion(book: PrivateUpSource) {
        showLoading(TAG)

        OkHttpUtil.getInstance().requestAsyncGet(SourceDiskApi.GET_BOOK_VERSION, TAG, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                dismissLoading()
                resp?.data?.let {
                    when (it) {
                        "true" -> {
                            val bd = Bundle()
                            bd.putInt("sourceId", book.id)
                            startActivity(SourceLessonActivity::class.java, bd)
                        }
                        else -> {
                            showNoticeDlg(object : MessageDialog.ButtonClickListener {
                                override fun onClick(view: View?, position: Int) {
                                    showLoading(TAG)
                                    pageNum = 1
                                    getList()
                                }
                            }, "当前书籍状态已变更，请刷新后重试")
                        }
                    }
                }
            }

            override fun OnFailed(e: String?, code: Int) {
                dismissLoading()
                ToastUtils.showFormattedToast(e)
            }
        }, getToken(), Param("bookId", book.id), Param("shelfStatus", 3), Param("overt", 1),
                Param("draft", 2), Param("source", 2))
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        this.isVisibleToUser = isVisibleToUser
        // The flag is cleared before loading so the refresh runs once per visibility change.
        if (isVisibleToUser && needRefresh) {
            needRefresh = false
            getList()
        }
    }
}
