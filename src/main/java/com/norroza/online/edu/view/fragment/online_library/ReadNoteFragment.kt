/*
 * Lists the user's reading notes in pages of ten, with a search box and a total-count label above
 * the list. getBookRockList is the single loading path: it stores the requested page in pageNum
 * and builds the query. For page 1 it replaces the list, and for later pages it appends, before
 * setAdapter redraws. onLazyInit, pull-to-refresh and each search change load page 1, while
 * load-more asks for the next page. Tapping a note opens BookNoteListActivity with the note passed
 * as JSON.
 */
package com.norroza.online.edu.view.fragment.online_library

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.LinearLayoutManager

import com.norroza.online.edu.R
import com.norroza.online.edu.api.LibraryApi
import com.norroza.online.edu.api.bean.response.online_library.BookNoteList
import com.norroza.online.edu.api.bean.response.online_library.BookNotes
import com.norroza.online.edu.common.adapter.online_library.LibraryNotesAdapter
import com.norroza.online.edu.common.adapter.online_library.LibraryNotesAdapter.LibraryNotesItemClickListener
import com.norroza.online.edu.http.BaseResp
import com.norroza.online.edu.http.NetCallBack
import com.norroza.online.edu.http.OkHttpUtil
import com.norroza.online.edu.http.Param
import com.norroza.online.edu.utils.GsonUtil
import com.norroza.online.edu.view.UIFragment
import com.norroza.online.edu.view.activity.online_library.BookNoteListActivity

import kotlinx.android.synthetic.main.fragment_read_record.*
import kotlinx.android.synthetic.main.fragment_read_record.view.*

import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import com.scwang.smart.refresh.layout.api.RefreshLayout
import unnamed.ToastUtils

/**
 * 读书笔记
 */
class ReadNoteFragment : UIFragment() {

    private val mTAG = javaClass.name
    private val pageSize = 10
    /**
     * Holds the page most recently requested, not the last one received; setAdapter and the
     * success callback read it to tell the first page from later ones.
     */
    private var pageNum = 1

    private var title: String = ""
    private var author: String = ""
    /**
     * Starts at 1, but onLazyInit overwrites it with the argument value, or with -1 when the key
     * is absent.
     */
    private var universityId = 1
    private val record = arrayListOf<BookNotes>()
    private var adapter: LibraryNotesAdapter? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_read_record, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        init()
    }

    private fun init() {
        rvList.layoutManager = LinearLayoutManager(mContext)
        // The same text fills both title and author, so one search is sent as both filters, and
        // the list restarts at page 1.
        tv_search.afterTextChanged {
            title = it
            author = it
            getBookRockList(1)
        }
        // The label loses its background and stays empty until the first unfiltered reply fills in
        // the count.
        tvTotal.background = null
        tvTotal.gravity = Gravity.END
        tvTotal.text = ""
        tvTotal.layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
        refresh.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                // The page number is advanced before the request and stepped back if that
                // request fails.
                pageNum++
                getBookRockList(pageNum)
            }

            override fun onRefresh(refreshLayout: RefreshLayout) {
                getBookRockList(1)
            }

        })
    }

    override fun onLazyInit() {
        super.onLazyInit()
        arguments?.let {
            universityId = it.getInt("universityId", -1)
            getBookRockList(1)
        }
    }

    private fun stopRefreshLoadMore() {
        refresh?.finishLoadMore()
        refresh?.finishRefresh()
    }

    private fun setAdapter() {
        // Page 1 gets a new adapter bound to record, and later pages reuse it and only notify; the
        // click listener is set again on each call.
        if (pageNum == 1) {
            adapter = LibraryNotesAdapter(record)
            rvList.adapter = adapter
        } else {
            adapter?.notifyDataSetChanged()
        }
        adapter?.setOnItemClickListener(object : LibraryNotesItemClickListener {
            override fun onItemClicked(pos: Int, data: BookNotes) {
                val bundle = Bundle()
                bundle.putInt("universityId", universityId)
                bundle.putString("obj", GsonUtil.toJson(data))
                startActivity(BookNoteListActivity::class.java, bundle)
            }

        })
        adapter?.let {
            requireView().tvNoData.visibility = if (it.itemCount > 0) View.GONE else View.VISIBLE
        }
    }

    private fun getBookRockList(pgNum: Int) {
        pageNum = pgNum
        val params = ArrayList<Param>()
        params.add(Param("pageNum", pageNum))
        params.add(Param("pageSize", pageSize))
        // Empty filters are left out of the query instead of being sent as blank values.
        if (title.isNotEmpty()) {
            params.add(Param("title", title))
        }
        if (author.isNotEmpty()) {
            params.add(Param("author", author))
        }
        params.add(Param("universityId", universityId))
        params.add(Param("userId", user?.id))
        val userType = if (isStudent) 2 else 1//1:非学生 2:学生
        params.add(Param("userType", userType))
        OkHttpUtil.getInstance().requestAsyncGet(LibraryApi.GET_BOOK_NOTES, mTAG, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                if (resp != null && !resp.data.isNullOrEmpty() && resp.data.length > 4) {
                    val data = GsonUtil.fromJson(resp.data, BookNoteList::class.java) as BookNoteList
                    // The total is rewritten only when no title search is active, so during a
                    // search the label keeps the earlier count.
                    if (title.isEmpty()) tvTotal.text = "共" + data.noteCount + "个笔记"
                    // Page 1 clears the list even when the reply has no notes, so an empty search
                    // result empties the list.
                    if (pageNum == 1) record.clear()
                    if (data.noteCount > 0) {
                        record.addAll(data.pageInfo.list)
                        // Load-more stays enabled while fewer notes are held than the server
                        // total. With a total of 23, the pages bring the list to 10, then 20, then
                        // 23 notes, and the third page turns load-more off.
                        refresh.setEnableLoadMore(record.size < data.pageInfo.total)
                    }
                }
                // Also runs when the reply is not parsed, so the empty-state text follows whatever
                // the list currently holds.
                setAdapter()
                stopRefreshLoadMore()
            }

            override fun OnFailed(e: String?, code: Int) {
                // The step back happens only if no other request has changed pageNum since this
                // one started. If loading page 3 fails, pageNum returns to 2 and the next
                // load-more asks for page 3 again; a failed page-1 request leaves pageNum at 1.
                if (pgNum > 1 && pageNum == pgNum) pageNum = pgNum - 1
                ToastUtils.showFormattedToast(e)
                stopRefreshLoadMore()
            }

        }, getToken(), params)
    }

}
