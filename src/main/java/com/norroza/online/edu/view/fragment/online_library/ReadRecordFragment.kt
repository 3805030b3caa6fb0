/*
 * Shows a paged, searchable list of the user's reading records for one university, with a summary
 * of book count and total reading time. Each load goes through getBookRockList, which stores the
 * requested page in pageNum and sends a GET request with the paging, search and user parameters.
 * On success it merges that page into the shared record list, and setAdapter then rebuilds or
 * refreshes the RecyclerView. Search edits and pull-to-refresh restart at page 1, while load-more
 * advances pageNum first and a failed request rolls it back. Nothing is fetched until lazy init
 * runs with arguments present.
 */
package com.norroza.online.edu.view.fragment.online_library

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.norroza.online.edu.R
import com.norroza.online.edu.api.LibraryApi
import com.norroza.online.edu.api.bean.response.online_library.BookDetails
import com.norroza.online.edu.api.bean.response.online_library.ReadRecord
import com.norroza.online.edu.api.bean.response.online_library.ReadRecordList
import com.norroza.online.edu.common.adapter.online_library.LibraryReadRecordAdapter
import com.norroza.online.edu.http.BaseResp
import com.norroza.online.edu.http.NetCallBack
import com.norroza.online.edu.http.OkHttpUtil
import com.norroza.online.edu.http.Param
import com.norroza.online.edu.utils.GsonUtil
import com.norroza.online.edu.view.UIFragment
import com.norroza.online.edu.view.activity.online_library.BookCoverActivity
import com.norroza.online.edu.view.activity.online_library.ReadingPdfActivity
import com.norroza.online.edu.widget.ClearEditText
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import unnamed.ToastUtils
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener

/**
 * 阅读记录
 */
class ReadRecordFragment:UIFragment() {
    /**
     * Used as the request tag for both requests and as the key for showLoading.
     */
    private val mTAG = javaClass.name

    private val pageSize = 10
    /**
     * 1-based page of the latest request; page 1 replaces the list contents, and higher pages
     * append to it.
     */
    private var pageNum = 1
    /**
     * title and author are always set together from the same search text; each is sent only when
     * non-empty.
     */
    private var title = ""
    private var author = ""
    /**
     * Replaced in onLazyInit, where a missing "universityId" argument gives -1.
     */
    private var universityId = 1
    /**
     * Accumulates every loaded page and is handed to the adapter by reference, so clearing or
     * appending here changes what the adapter shows.
     */
    private val record = ArrayList<ReadRecord>()
    private var adapter: LibraryReadRecordAdapter? = null

    /**
     * Written only by getBookObj.
     */
    private var details:BookDetails? = null

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_read_record, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Listeners are wired here, but the first request waits for onLazyInit.
        init()
    }

    override fun onLazyInit() {
        super.onLazyInit()
        // Without arguments no request is made and the list stays empty.
        arguments?.let {
            universityId = it.getInt("universityId", -1)
            getBookRockList(1)
        }
    }

    private fun init() {
        requireView().findViewById<RecyclerView>(R.id.rvList)?.layoutManager = LinearLayoutManager(mContext)
        requireView().findViewById<ClearEditText>(R.id.tv_search)?.let {
            // Every text change re-queries from page 1, using the text both as a title filter and
            // as an author filter.
            it.afterTextChanged { s ->
                title = s
                author = s
                getBookRockList(1)
            }
        }
        requireView().findViewById<SmartRefreshLayout>(R.id.refresh)?.let {
            it.setOnRefreshLoadMoreListener( object :OnRefreshLoadMoreListener{
                override fun onLoadMore(refreshLayout: RefreshLayout) {
                    // Pre-increment requests the next page; OnFailed undoes the increment if that
                    // request fails.
                    getBookRockList(++pageNum)
                }

                override fun onRefresh(refreshLayout: RefreshLayout) {
                    getBookRockList(1)
                }
            })
        }
    }

    /**
     * Both indicators are finished whichever gesture started the request.
     */
    private fun stopRefreshLoadMore() {
        requireView().findViewById<SmartRefreshLayout>(R.id.refresh)?.finishLoadMore()
        requireView().findViewById<SmartRefreshLayout>(R.id.refresh)?.finishRefresh()
    }

    private fun setAdapter() {
        // Page 1 gets a new adapter over record; later pages only notify, because the same list
        // was appended in place.
        if (pageNum == 1) {
            adapter = LibraryReadRecordAdapter(record)
            requireView().findViewById<RecyclerView>(R.id.rvList).adapter = adapter
        } else {
            adapter?.notifyDataSetChanged()
        }
        // Re-attached on every call, replacing any previous listener.
        adapter?.setOnItemClickListener(object : LibraryReadRecordAdapter.LibraryReadRecordItemClickListener {
            override fun onItemClicked(pos: Int, data: ReadRecord) {
                // Deletion (isDel == 1) is checked before offline status (bookStatus == 1); only
                // records passing both checks open BookCoverActivity, with the record passed as
                // JSON.
                if (data.isDel != 1) {
                    if (data.bookStatus != 1) {
                        startActivity(BookCoverActivity::class.java, Bundle().apply {
                            putInt("universityId", universityId)
                            putString("record", GsonUtil.toJson(data))
                        })
                    } else {
                        showToast("管理员已下线该书籍，无法继续阅读")
                    }
                } else {
                    showToast("该图书已被管理员删除，无法预览")
                }
            }
        })
        adapter?.let {
            // The empty-state text is shown when the adapter has no items.
            requireView().findViewById<TextView>(R.id.tvNoData).visibility = if (it.itemCount > 0) View.GONE else View.VISIBLE
        }
    }

    private fun getBookRockList(pgNum: Int) {
        pageNum = pgNum
        val params = ArrayList<Param>()
        params.add(Param("pageNum", pageNum))
        params.add(Param("pageSize", pageSize))
        if (title.isNotEmpty())
            params.add(Param("title", title))
        if (author.isNotEmpty())
            params.add(Param("author", author))
        params.add(Param("universityId", universityId))
        params.add(Param("userId", user?.id))
        // Students send userType 2, everyone else sends 1.
        params.add(Param("userType", if (isStudent) 2 else 1))
        OkHttpUtil.getInstance().requestAsyncGet(
                LibraryApi.GET_READ_RECORD,
                mTAG,
                object : NetCallBack {
                    @SuppressLint("SetTextI18n")
                    override fun OnSuccess(resp: BaseResp?) {
                        (GsonUtil.fromJson(
                                resp?.data,
                                ReadRecordList::class.java
                        ) as ReadRecordList?)?.let {
                            // The summary is only refreshed when there is no search text.
                            if (title.isEmpty()) {
                                // reallyTime is split into hours and minutes. For example, 125
                                // gives "2小时 5分钟" and 45 gives "45分钟". A value of 0 gives "0 分钟"
                                // when readTotal is 0 and "<1 分钟" otherwise.
                                requireView().findViewById<TextView>(R.id.tvTotal).text =
                                        "阅读书籍数量：${it.readTotal}本  " +
                                                "    阅读书籍总时长：${
                                                    if (it.reallyTime % 60L == 0L) {
                                                        if (it.reallyTime > 0)
                                                            "${it.reallyTime / 60}小时 ${it.reallyTime % 60}分钟"
                                                        else
                                                            if (it.readTotal == 0) "0 分钟" else "<1 分钟"
                                                    } else {
                                                        if (it.reallyTime > 59)
                                                            "${it.reallyTime / 60}小时 ${it.reallyTime % 60}分钟"
                                                        else
                                                            "${it.reallyTime % 60}分钟"
                                                    }
                                                }"
                            }
                            // Page 1 discards earlier results before the new page is appended.
                            if (pageNum == 1)
                                record.clear()
                            record.addAll(it.pageInfo.list)
                            // Load-more stays enabled while fewer records than the total are held.
                            // With a total of 23, it is still on at 20 loaded and turns off at 23.
                            requireView().findViewById<SmartRefreshLayout>(R.id.refresh).setEnableLoadMore(record.size < it.pageInfo.total)
                        }
                        // These run even when the response data fails to parse, so the indicators
                        // still stop and the empty state still updates.
                        setAdapter()
                        stopRefreshLoadMore()
                    }

                    override fun OnFailed(e: String?, code: Int) {
                        ToastUtils.showToast(e)
                        // The rollback happens only if pageNum still equals the failed page, so a
                        // newer request that has already reset it is left alone. For example, a
                        // failed load of page 3 returns pageNum to 2.
                        if (pgNum > 1 && pageNum == pgNum)
                            pageNum = pgNum - 1
                        stopRefreshLoadMore()
                    }
                },
                getToken(),
                params
        )
    }

    /**
     * Shows the loading indicator, requests full details for the record's book, and on success
     * opens ReadingPdfActivity with those details as JSON plus the universityId.
     */
    private fun getBookObj(book: ReadRecord) {
        showLoading(mTAG)
        OkHttpUtil.getInstance().requestAsyncGet(LibraryApi.LibraryReadDetail,
                mTAG,
                object : NetCallBack {
                    override fun OnSuccess(resp: BaseResp?) {
                        dismissLoading()
                        // A null response body leaves details unchanged and opens nothing.
                        resp?.data?.let { data ->
                            details = GsonUtil.fromJson(data, BookDetails::class.java) as BookDetails
                            if (details != null)
                                startActivity(ReadingPdfActivity::class.java, Bundle().apply {
                                    putString("obj", GsonUtil.toJson(details))
                                    putInt("universityId", universityId)
                                })
                        }
                    }

                    override fun OnFailed(e: String?, code: Int) {
                        ToastUtils.showToast(e)
                        dismissLoading()
                    }
                },
                getToken(),
                Param("userId", user?.id),
                Param("bookId", book.bookId),
                Param("universityId", universityId)
        )
    }
}
