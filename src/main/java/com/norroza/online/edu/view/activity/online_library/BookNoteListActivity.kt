/*
 * Shows a paged, searchable list of the user's notes for one book, which arrives as JSON under
 * "obj" together with a "universityId" extra. getBookRockList fetches a page asynchronously into
 * the shared notes list, and setAdapter then builds or refreshes a BookNoteAdapter over that same
 * list. A title-bar toggle puts the adapter into check mode and shows a bottom bar whose buttons
 * copy or delete the checked notes; after a delete, page one is reloaded. Tapping a note opens it,
 * toggles check mode, or fetches reading details and opens the PDF reader at the note's page.
 * pageNum is shared state: it decides whether a response replaces or extends notes and whether the
 * adapter is recreated.
 */
package com.norroza.online.edu.view.activity.online_library

import android.annotation.SuppressLint
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.norroza.online.edu.R
import com.norroza.online.edu.api.LibraryApi
import com.norroza.online.edu.api.bean.response.online_library.BookDetails
import com.norroza.online.edu.api.bean.response.online_library.BookNote
import com.norroza.online.edu.api.bean.response.online_library.BookNotes
import com.norroza.online.edu.common.adapter.online_library.BookNoteAdapter
import com.norroza.online.edu.http.BaseResp
import com.norroza.online.edu.http.NetCallBack
import com.norroza.online.edu.http.OkHttpUtil
import com.norroza.online.edu.http.Param
import com.norroza.online.edu.utils.GsonUtil
import com.norroza.online.edu.view.UIActivity
import java.net.URLDecoder
import kotlinx.android.synthetic.main.activity_book_note_list.*
import unnamed.DeviceUtils
import unnamed.ImageLoader2
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import com.scwang.smart.refresh.layout.api.RefreshLayout
import unnamed.ToastUtils
import unnamed.glideRound10

class BookNoteListActivity : UIActivity() {

    private val mTAG = this::class.java.name
    private val pageSize = 20
    private var pageNum = 1
    /**
     * Stays 1 unless extras are present; Bundle.getInt yields 0 when the key is absent.
     */
    private var universityId: Int = 1
    /**
     * Search text from edtSearch; it is sent as a filter only when not empty.
     */
    private var title = ""

    private var book: BookNotes? = null
    private var details: BookDetails? = null
    private var adapter: BookNoteAdapter? = null
    /**
     * The single backing list handed to the adapter; responses clear or append to it in place, so
     * later pages need only a notify, not a new adapter.
     */
    private val notes = arrayListOf<BookNote>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_book_note_list)
        init()
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun init() {
        cvTitle.setTitleWithBack(getString(R.string.笔记), this@BookNoteListActivity)

        intent?.extras?.let {
            // book must be set before the request below, because getBookRockList dereferences
            // book!!.bookId; without extras, no page is ever requested.
            book = GsonUtil.fromJson(it.getString("obj"), BookNotes::class.java) as BookNotes
            universityId = it.getInt("universityId")
            getBookRockList(pageNum)
            showDetail()
        }
        cvTitle.rightTxtView.text = "选择"
        cvTitle.rightTxtView.setOnClickListener { setCheckMode() }

        btnDel.setOnClickListener {
            adapter?.let {
                if (it.getCheckedArray().isEmpty()) showToast("请选择")
                else {
                    // Only callback index 1 triggers deletion; any other choice just closes the
                    // dialog.
                    showConfirmDlg({ _, i ->
                        if (i == 1) {
                            var ids = ""
                            // Builds a comma-separated id string, e.g. checked notes with ids 4, 7
                            // and 9 give "4,7,9"; the first id gets no comma because ids is still
                            // empty.
                            for (note in it.getCheckedArray()) ids += if (ids.isNullOrEmpty()) note.id else ",${note.id}"
                            removeNote(ids)
                        }
                    }, "是否将选择的${it.getCheckedArray().size}条笔记删除?")
                }
            }
        }
        btnCopy.setOnClickListener {
            if (adapter != null) {
                val sb = StringBuffer()
                // Checked notes' content is concatenated in adapter order with no separator; with
                // nothing checked, an empty string is copied.
                for (it in adapter!!.getCheckedArray()) sb.append(it.content)
                val content = sb.toString()
                DeviceUtils.copyToClipboard(this@BookNoteListActivity, content)
                showToast("已复制至剪贴板")
            }
        }

        rvList.layoutManager = LinearLayoutManager(this)
        refresh.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                // Pull-to-refresh goes through the one-argument overload, so it resets pageNum to
                // 1 and shows the loading dialog.
                getBookRockList(1)
            }

            override fun onLoadMore(refreshLayout: RefreshLayout) {
                // pageNum is advanced before the request so the response appends to notes instead
                // of replacing them.
                pageNum++
                getBookRockList(pageNum)
            }
        })
        // Load-more stays off until a response reports a total larger than the notes held.
        refresh.setEnableLoadMore(false)
    }

    private fun showDetail() {
        book?.let {
            tvBookName.text = it.title
            tvContent.text = it.author
            tvReadOver.text = "${it.noteCount}个笔记"

            if (it.picUrl.isNullOrEmpty()) ImageLoader2.loadResourceImage(R.drawable.lib_no_cover, ivBook)
            else {
                val url = URLDecoder.decode(it.picUrl, "utf-8")
                ivBook.glideRound10(url)
            }
        }
    }

    fun setCheckMode() {
        // The label text doubles as the mode flag: "选择" means check mode is off, "取消" means it is
        // on.
        if (cvTitle.rightTxtView.text.contains("选择")) {//选中
            cvTitle.rightTxtView.text = "取消"
            adapter?.setChecked(true)
            llBottom.visibility = View.VISIBLE
        } else {//取消
            cvTitle.rightTxtView.text = "选择"
            // Clears the selection flags on the shared notes, so re-entering check mode starts
            // with nothing checked.
            notes.forEach { it.isSelected = false }
            adapter?.setChecked(false)
            llBottom.visibility = View.GONE
        }
    }

    private fun stopRefreshLoadMore() {
        refresh?.finishRefresh()
        refresh?.finishLoadMore()
    }

    private fun setAdapter() {
        // Every text change stores the search title and reloads page one without the loading
        // dialog.
        edtSearch.afterTextChanged {
            title = it
            getBookRockList(1, false)
        }
        // On page one the adapter is recreated and given the current check mode read from the
        // label; later pages only notify, since notes already holds the appended items.
        if (pageNum == 1) {
            adapter = BookNoteAdapter(notes)
            adapter?.setChecked(cvTitle.rightTxtView.text.contains("取消"))
            rvList.adapter = adapter
        } else adapter?.notifyDataSetChanged()
        adapter?.setOnItemClickListener(object : BookNoteAdapter.OnItemClickListener {
            override fun onItemClicked(clickType: Int, data: BookNote) {
                val bundle = Bundle()
                // -1 opens the note in BookNoteActivity, -2 toggles check mode after 500 ms, and
                // any other value opens the reader.
                when (clickType) {
                    -1 -> {
                        bundle.putString("obj", GsonUtil.toJson(data))
                        startActivity(BookNoteActivity::class.java, bundle)
                    }
                    -2 -> {
                        Handler(Looper.getMainLooper()).postDelayed({
                            setCheckMode()
                        }, 500)
                    }

                    else -> {
                        // A bookStatus other than 1 stops the reader from opening and shows a
                        // toast.
                        if (book!!.bookStatus != 1) {
                            showToast("该图书已下线");
                            return
                        }
                        getBookObj(data)
                    }
                }
            }

        })
        adapter?.let {
            // The empty view appears when the adapter has no items, e.g. after a search that
            // matches nothing.
            tvNoData.visibility = if (it.itemCount > 0) View.GONE else View.VISIBLE
        }
        notifyAllItem()
    }

    private fun notifyAllItem() {
        // Performs a second full refresh 1000 ms after setAdapter has bound the list.
        Handler(Looper.getMainLooper()).postDelayed({
            adapter?.notifyDataSetChanged()
        }, 1000)

    }

    //获取图书笔记
    private fun getBookRockList(pgNum: Int) {
        // This overload always shows the loading dialog; the search path calls the two-argument
        // form to avoid it.
        pageNum = pgNum
        getBookRockList(pgNum, true)
    }


    private fun getBookRockList(pgNum: Int, show: Boolean) {
        this.pageNum = pgNum
        if (show) showLoading(mTAG)
        var params = ArrayList<Param>()
        params.add(Param("universityId", universityId))
        params.add(Param("bookId", book!!.bookId))
        params.add(Param("pageNum", pageNum))
        if (title.isNotEmpty()) params.add(Param("title", title))
        params.add(Param("pageSize", pageSize))
        params.add(Param("userId", user_2?.id))
        // userType is 2 for students and 1 otherwise; getBookObj sends the same rule.
        params.add(Param("userType", if (isStudent()) 2 else 1))

        OkHttpUtil.getInstance().requestAsyncGet(LibraryApi.GET_BOOK_NOTE_DETAILS, mTAG, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                stopRefreshLoadMore()
                dismissLoading()
                if (resp?.data != null) {
                    // Page one replaces the list; any other page appends to it.
                    if (pageNum == 1) notes.clear()
                    val lists = GsonUtil.parseResList(resp.data!!, BookNote::class.java)
                    tvReadOver.text = "${lists.total}个笔记"
                    notes.addAll(lists.list)
                    tvBottom.apply {
                        // Worked case: with total 45 and pageSize 20, notes reach 45 after page 3,
                        // so the end text shows and load-more is disabled below; at 40 of 45,
                        // load-more stays on.
                        if (notes.size == lists.total && notes.isNotEmpty()) text = getString(R.string.没有更多笔记)
                        else text = ""
                        visibility = View.VISIBLE
                    }
                    refresh.setEnableLoadMore(notes.size < lists.total)
                }
                // Runs even when data is null, so the adapter and empty view still reflect the
                // current notes.
                setAdapter()
            }

            override fun OnFailed(e: String?, code: Int) {
                stopRefreshLoadMore()
                dismissLoading()
                ToastUtils.showFormattedToast(e)
            }
        }, getToken(), params)
    }

    fun getBookObj(
        bookNote: BookNote
    ) {
        showLoading(mTAG)

        OkHttpUtil.getInstance().requestAsyncGet(LibraryApi.LibraryReadDetail, mTAG, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                dismissLoading()
                if (resp?.data != null) {
                    details = GsonUtil.fromJson(resp.data!!, BookDetails::class.java) as BookDetails
                    details?.let {
                        val bundle = Bundle()
                        bundle.putString("obj", GsonUtil.toJson(details))
                        // The reader opens at the note's pages value; the details are fetched
                        // again on each tap rather than reused.
                        bundle.putInt("startPage", bookNote.pages)
                        bundle.putInt("universityId", universityId)
                        startActivity(ReadingPdfActivity::class.java, bundle)
                    }
                }
            }

            override fun OnFailed(e: String?, code: Int) {
                ToastUtils.showFormattedToast(e)
                dismissLoading()
            }

        }, getToken(), Param("userId", user_2?.id), Param("bookId", bookNote.bookId)
            , Param("userType", if (isStudent()) 2 else 1),
            Param("universityId", universityId))

    }

    fun removeNote(ids: String) {
        showLoading(mTAG)
        OkHttpUtil.getInstance().doDelete(LibraryApi.DEL_BOOK_NOTE, mTAG, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                dismissLoading()
                // Delete is reachable only while the bottom bar shows, so this toggle always
                // leaves check mode before page one is reloaded.
                setCheckMode()
                getBookRockList(1)
            }

            override fun OnFailed(e: String?, code: Int) {
                ToastUtils.showFormattedToast(e)
                dismissLoading()
            }

        }, getToken(), Param("noteIds", ids))

    }
}
