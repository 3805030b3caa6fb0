/*
 * Shows one university's online library as a paged three-column grid of books, with keyword search
 * and a category filter header that can grow one row per chosen level. init wires every view and,
 * if arguments are present, requests the top-level categories and the first page of books. Picking
 * a label sets categoryId, truncates the rows below it, appends that label's children as a new row
 * and reloads page 1. getLibraryList builds its query from the shared fields pageNum, categoryId,
 * title, author and universityId, fills record and hands off to setAdapter. init runs from
 * onActivityCreated because it looks up views with requireView, which needs the view inflated in
 * onCreateView.
 */
package com.norroza.online.edu.view.fragment.online_library

import android.animation.ObjectAnimator
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.norroza.online.edu.R
import com.norroza.online.edu.api.LibraryApi
import com.norroza.online.edu.api.bean.response.online_library.LibraryLabel
import com.norroza.online.edu.api.bean.response.online_library.LibraryList
import com.norroza.online.edu.common.adapter.online_library.BookFilterAdapter1
import com.norroza.online.edu.common.adapter.online_library.LibraryBookAdapter
import com.norroza.online.edu.http.BaseResp
import com.norroza.online.edu.http.NetCallBack
import com.norroza.online.edu.http.OkHttpUtil
import com.norroza.online.edu.http.Param
import com.norroza.online.edu.utils.GsonUtil
import com.norroza.online.edu.utils.LayoutManager
import com.norroza.online.edu.view.UIFragment
import com.norroza.online.edu.view.activity.online_library.BookCoverActivity
import com.norroza.online.edu.widget.ClearEditText
import com.norroza.online.edu.widget.DividerGridItemDecoration
import com.scwang.smart.refresh.layout.SmartRefreshLayout

import unnamed.DensityUtil
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import com.scwang.smart.refresh.layout.api.RefreshLayout
import unnamed.ToastUtils

/**在线图书馆 - 图书列表界面*/
class LibraryListFragment : UIFragment() {

    /**
     * Every later view lookup goes through requireView, so each one depends on this layout being
     * returned here.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_library_list, container, false)
    }

    /**
     * Passed as the tag of every request this fragment makes.
     */
    private val mTAG = javaClass.name
    /**
     * Layout manager of the filter rows list rvMain; showOpenOrClose turns off its vertical
     * scrolling.
     */
    private var mLayoutManager: LayoutManager.mLinearManager? = null
    //filter - rows
    private val mainArr = ArrayList<ArrayList<LibraryLabel>>()
    private var labelAdapter: BookFilterAdapter1? = null
    /**
     * Whether the filter header is expanded to show every row rather than just the first.
     */
    private var isOpen: Boolean = false
    /**
     * Height in pixels of one filter row; the open header is this times the number of rows.
     */
    private var baseItemHeight = 0
    //filter - record
    private val pageSize = 15
    /**
     * The 1-based page last requested; load-more increments it before asking, and a failed later
     * page decrements it again.
     */
    private var pageNum = 1
    /**
     * An empty string means no category, and it is still sent as such.
     */
    private var categoryId = ""
    /**
     * Both title and author receive the same search text, and getLibraryList leaves either out of
     * the query when it is empty.
     */
    private var title = ""
    private var author = ""
    /**
     * Stays 1 when there are no arguments, but becomes -1 when a bundle exists without the key.
     */
    private var universityId = 1
    private val record = ArrayList<LibraryList>()
    private var adapter: LibraryBookAdapter? = null

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        init()
    }

    /**
     * Without an arguments bundle, neither labels nor books are requested here.
     */
    private fun init() {
        mLayoutManager = LayoutManager().createScrollLinearManager(mContext)
        baseItemHeight = DensityUtil.dp2px(mContext, 50f)
        requireView().findViewById<RecyclerView>(R.id.rvMain)?.layoutManager = mLayoutManager

        arguments?.let {
            universityId = it.getInt("universityId", -1)
            getLibLabel()
            getLibraryList(1)
        }
        //search views
        requireView().findViewById<ClearEditText>(R.id.edtSearch).afterTextChanged { s ->
            if (s.isEmpty()) {
                // Emptying the search box drops both search fields and reloads page 1 under the
                // current category.
                title = ""
                author = ""
                getLibraryList(1)
            }
        }
        // Returning true consumes the editor action; any other case returns false and lets it
        // pass.
        requireView().findViewById<ClearEditText>(R.id.edtSearch).setOnEditorActionListener { _: TextView?, actionId: Int, event: KeyEvent? ->
            val text = requireView().findViewById<ClearEditText>(R.id.edtSearch).text.toString().trim()
            // A search runs on key down, or on an editor action that carries no key event, with
            // non-empty text, and the same text is used as both title and author.
            if ((event == null || event.action == KeyEvent.ACTION_DOWN) && text.isNotEmpty()) {
                title = text
                author = text
                getLibraryList(1)
                return@setOnEditorActionListener true
            }
            false
        }
        //filter views
        requireView().findViewById<ImageView>(R.id.tvOpen).setOnClickListener {
            showOpenOrClose(!isOpen)
        }
        //main views - footer
        requireView().findViewById<SmartRefreshLayout>(R.id.refresh).setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            // getLibraryList reassigns pageNum to the same incremented value, so the next page is
            // fetched.
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                pageNum++
                getLibraryList(pageNum)
            }

            // Pull-to-refresh reloads page 1 with the current category and search.
            override fun onRefresh(refreshLayout: RefreshLayout) {
                getLibraryList(1)
            }
        })

        val space = DividerGridItemDecoration(mContext, DensityUtil.dp2px(mContext, 10f), resources.getColor(R.color.grayActivityColor))
        // Three columns, so position 10 is the first item of the fourth row.
        val gridLayoutManager = GridLayoutManager(mContext, 3)
        requireView().findViewById<RecyclerView>(R.id.rvList)?.let {
            it.layoutManager = gridLayoutManager
            it.addItemDecoration(space)
            it.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    super.onScrollStateChanged(recyclerView, newState)
                    // The to-top button is shown once the last visible position passes 9, that is,
                    // beyond the tenth book. It is only rechecked when scrolling goes idle or
                    // starts dragging.
                    if (newState == RecyclerView.SCROLL_STATE_IDLE || newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                        requireView().findViewById<ImageView>(R.id.ivToTop).visibility =
                            if (gridLayoutManager.findLastVisibleItemPosition() > 9) View.VISIBLE else View.GONE
                    }
                }
            })
        }
        // The outer NestedScrollView svScroll is scrolled back to the top and the button is
        // hidden.
        requireView().findViewById<ImageView>(R.id.ivToTop).setOnClickListener {
            requireView().findViewById<ImageView>(R.id.ivToTop).visibility = View.GONE
            requireView().findViewById<NestedScrollView>(R.id.svScroll)?.scrollTo(0, 0)
        }
        // Load-more stays off until a page response compares the loaded count with the total.
        requireView().findViewById<SmartRefreshLayout>(R.id.refresh)?.setEnableLoadMore(false)
    }

    /**显示或收起 列表，并旋转
     * @param open true - 打开*/
    private fun showOpenOrClose(open: Boolean) {
        // Rotates only on a real change: opening turns 0 to 180 degrees and closing turns 180 to
        // 360, so a closed arrow looks as it did at the start.
        if (isOpen != open) {
            val mAnim =
                ObjectAnimator.ofFloat(requireView().findViewById<ImageView>(R.id.tvOpen), "rotation", if (open) 0f else 180f, if (open) 180f else 360f)
            mAnim.duration = 500
            mAnim.start()
        }
        // The header height follows the row count; for example, three rows when open give three
        // times the 50dp row height, while closed always gives one row.
        isOpen = open
        if (!isOpen) {
            mLayoutManager?.setVerticalScrollEnabled(false)
            requireView().findViewById<LinearLayout>(R.id.llHeader).layoutParams =
                LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, baseItemHeight)
        } else {
            mLayoutManager?.setVerticalScrollEnabled(false)
            requireView().findViewById<LinearLayout>(R.id.llHeader).layoutParams =
                LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, baseItemHeight * mainArr.size)
        }
    }

    private fun setLabelAdapter() {
        // The adapter is built on mainArr itself, so later edits to the rows appear after
        // notifyDataSetChanged.
        labelAdapter = BookFilterAdapter1(mainArr, mContext)
        labelAdapter?.setOnItemClickListener(object : BookFilterAdapter1.OnRowItemClickListener {
            override fun onItemClicked(rows: Int, pos: Int, data: LibraryLabel) {
                // A real category fetches its children, and the row truncation happens in that
                // callback. The "全部" entry has id -1, so it clears the category, drops the rows
                // below and reopens the header at once.
                if (data.id >= 0) {
                    categoryId = data.id.toString()
                    getChildLibLabel(rows)
                } else {
                    categoryId = ""
                    clearCheck(rows)
                    labelAdapter?.notifyDataSetChanged()
                    showOpenOrClose(true)
                }
                // Books reload right away, without waiting for the child labels.
                getLibraryList(1)
            }
        })
        requireView().findViewById<RecyclerView>(R.id.rvMain)?.adapter = labelAdapter
    }

    /**
     * Unsets isSelected recursively through children, so labels in removed rows are not left
     * marked.
     */
    private fun clearSelected(lst: ArrayList<LibraryLabel>) {
        lst.forEach {
            it.isSelected = false
            if (!(it.childrenList.isNullOrEmpty())) clearSelected(it.childrenList)
        }
    }

    /**
     * Ends whichever indicator is running, load-more or refresh.
     */
    private fun stopRefreshLoadMore() {
        requireView().findViewById<SmartRefreshLayout>(R.id.refresh)?.finishLoadMore()
        requireView().findViewById<SmartRefreshLayout>(R.id.refresh)?.finishRefresh()
    }

    private fun setAdapter() {
        // Page 1 attaches a fresh adapter over record; later pages only notify, since record has
        // had the new books appended.
        if (pageNum == 1) {
            adapter = LibraryBookAdapter(record)
            requireView().findViewById<RecyclerView>(R.id.rvList)?.adapter = adapter
        } else {
            adapter?.notifyDataSetChanged()
        }
        adapter?.setOnItemClickListener(object : LibraryBookAdapter.LibraryItemClickListener {
            override fun onItemClicked(pos: Int, data: LibraryList) {
                // The chosen book travels to BookCoverActivity as JSON, along with universityId.
                startActivity(BookCoverActivity::class.java, Bundle().apply {
                    putString("book", GsonUtil.toJson(data))
                    putInt("universityId", universityId)
                })
            }
        })
        adapter?.let {
            // The empty-state text shows only when the adapter has no items.
            requireView().findViewById<TextView>(R.id.tvNoData)?.visibility = if (it.itemCount > 0) View.GONE else View.VISIBLE
        }
    }

    /**清除选择项
     * @param rows 第n行
     * @see categoryId*/
    private fun clearCheck(rows: Int) {
        // Keeps rows 0 through rows. For example, with 4 rows and rows = 1, indices 3 and 2 are
        // removed, leaving 2 rows.
        while (mainArr.size > rows + 1) {
            val last = mainArr[mainArr.size - 1]
            clearSelected(last)
            mainArr.removeAt(mainArr.size - 1)
        }
    }

    /**获取 在线图书馆 > 分类标签 列表*/
    private fun getLibLabel() {
        // On success every filter row is replaced by one row of top-level categories.
        OkHttpUtil.getInstance().requestAsyncGet(
            LibraryApi.LibraryCatList, mTAG,
            object : NetCallBack {
                override fun OnSuccess(resp: BaseResp?) {
                    val lst = GsonUtil.parseResList(resp?.data, LibraryLabel::class.java)
                    mainArr.clear()
                    //追加 全部
                    val defaultLabel = LibraryLabel().apply {
                        categoryName = "全部"
                        id = -1
                    }
                    // The prepended "全部" has id -1, which the click handler treats as clearing the
                    // category.
                    lst.list.add(0, defaultLabel)
                    mainArr.add(lst.list)
                    setLabelAdapter()
                }

                override fun OnFailed(e: String?, code: Int) {
                    ToastUtils.showFormattedToast(e)
                }
            }, getToken()
        )
    }

    /**获取 在线图书馆 > 子分类标签 列表*/
    private fun getChildLibLabel(rows: Int) {
        // Requests the children of the label just picked, using the categoryId set before this
        // call.
        OkHttpUtil.getInstance().requestAsyncGet(
            LibraryApi.LibraryCatChildList, mTAG,
            object : NetCallBack {
                override fun OnSuccess(resp: BaseResp?) {
                    resp?.data?.let { s ->
                        if (s.length > 4) {
                            val lst = GsonUtil.fromJson(s, LibraryLabel::class.java) as LibraryLabel
                            // Same truncation as clearCheck, then the children are appended if
                            // there are any. For example, a click in row 0 with 3 rows drops rows
                            // 2 and 1 and adds the children as the new row 1.
                            if (mainArr.size > rows + 1) {
                                //删除其后所有已选集合
                                while (mainArr.size > rows + 1) {
                                    val last = mainArr[mainArr.size - 1]
                                    clearSelected(last)
                                    mainArr.removeAt(mainArr.size - 1)
                                }
                                if (!(lst.childrenList.isNullOrEmpty())) mainArr.add(lst.childrenList)
                            } else if (!(lst.childrenList.isNullOrEmpty())) mainArr.add(lst.childrenList)
                        }
                    }
                    // Refreshes and opens the header whether or not a row was added.
                    labelAdapter?.notifyDataSetChanged()
                    showOpenOrClose(true)//刷新后打开
                }

                override fun OnFailed(e: String?, code: Int) {
                    ToastUtils.showFormattedToast(e)
                }
            }, getToken(), Param("categoryId", categoryId)
        )
    }

    /**获取图书馆图书列表*/
    private fun getLibraryList(pgNum: Int) {
        // Stored first so the callbacks and setAdapter can tell a first page from a later one.
        pageNum = pgNum
        val lst = ArrayList<Param>()
        lst.add(Param("pageNum", pageNum))
        lst.add(Param("pageSize", pageSize))
        lst.add(Param("categoryId", categoryId))
        if (title.isNotEmpty()) lst.add(Param("title", title))
        if (author.isNotEmpty()) lst.add(Param("author", author))
        // Every query carries status 1 and the current universityId.
        lst.add(Param("status", 1))
        lst.add(Param("universityId", universityId))

        OkHttpUtil.getInstance().requestAsyncGet(
            LibraryApi.LibraryList, mTAG,
            object : NetCallBack {
                override fun OnSuccess(resp: BaseResp?) {
                    val bs = GsonUtil.parseResList(resp?.data, LibraryList::class.java)
                    // Page 1 replaces the list, and later pages append to it.
                    if (pageNum == 1) record.clear()
                    record.addAll(bs.list)
                    // Load-more stays on while fewer books are loaded than the total. For example,
                    // with a total of 40, load-more stays on after pages 1 and 2 (15 and 30 books)
                    // and turns off at 40.
                    requireView().findViewById<SmartRefreshLayout>(R.id.refresh)?.setEnableLoadMore(record.size < bs.total)
                    // The end-of-list text shows only when everything is loaded and the list is
                    // not empty.
                    requireView().findViewById<TextView>(R.id.tvBottom)?.visibility =
                        if (record.size < bs.total || record.isEmpty()) View.INVISIBLE else View.VISIBLE
                    setAdapter()
                    stopRefreshLoadMore()
                }

                override fun OnFailed(e: String?, code: Int) {
                    ToastUtils.showFormattedToast(e)
                    stopRefreshLoadMore()
                    // A failed first page empties the grid. A failed later page rolls pageNum
                    // back, so the next load-more asks for that page again.
                    if (pageNum == 1) record.clear()
                    setAdapter()
                    if (pageNum > 1) pageNum--
                }
            }, getToken(), lst
        )
    }


}
