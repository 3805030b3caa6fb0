/*
 * Shows the user's book-rack records in a paged, searchable three-column grid and lets the user
 * select books and remove them from the rack. init reads the title, universityId and type from the
 * launch extras, then wires up search, pull-to-refresh and load-more, select mode and the remove
 * button. getLibraryList fills the shared record list. Page 1 replaces the list and setAdapter
 * builds a new adapter, while later pages append and only notify the adapter. Select mode is
 * tracked only by the title bar's right label ("选择" or "取消"): setCheckMode toggles it and
 * setAdapter reads it back. remove deletes the checked ids, then leaves select mode and reloads
 * page 1.
 */
package com.norroza.online.edu.view.activity.online_library

import android.os.Bundle
import android.view.View
import android.widget.CheckBox
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.norroza.online.edu.R
import com.norroza.online.edu.api.LibraryApi
import com.norroza.online.edu.api.bean.response.online_library.ReadRecord
import com.norroza.online.edu.common.adapter.online_library.BookRackRecordAdapter
import com.norroza.online.edu.http.BaseResp
import com.norroza.online.edu.http.NetCallBack
import com.norroza.online.edu.http.OkHttpUtil
import com.norroza.online.edu.http.Param
import com.norroza.online.edu.utils.GsonUtil
import com.norroza.online.edu.view.UIActivity
import com.norroza.online.edu.widget.ClearEditText
import com.norroza.online.edu.widget.CustomTitleBar
import com.norroza.online.edu.widget.DividerGridItemDecoration
import com.norroza.online.edu.widget.MessageDialog
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import unnamed.DensityUtil
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import com.scwang.smart.refresh.layout.api.RefreshLayout
import unnamed.ToastUtils

class BrowseRecordActivity : UIActivity() {

    /**
     * Sent as the "type" query parameter. Value 2 marks every loaded record as read (readStatus
     * 1), and value 4 hides the select button.
     */
    private var type: Int = 0
    private var mTAG: String = javaClass.name
    private val pageSize = 10
    /**
     * Last requested page. getLibraryList overwrites it, so a refresh or a search resets load-more
     * to start again after page 1.
     */
    private var pageNum: Int = 1
    private var universityId: Int = 1
    private var author: String = ""
    private var title: String = ""
    var adapter: BookRackRecordAdapter? = null
    /**
     * The one backing list that every adapter wraps. The selection flags live on its items, not in
     * the adapter.
     */
    private val record = ArrayList<ReadRecord>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_browse_record)
        init()
    }


    private fun init() {

        intent?.apply {
            extras?.run {
                findViewById<CustomTitleBar>(R.id.cvTitle).setTitleWithBack(getString("title"), this@BrowseRecordActivity)
                universityId = getInt("universityId", 0)
                this@BrowseRecordActivity.type = getInt("type", 0)
                // The first load is triggered only here, so without extras the grid stays empty
                // until a search or a pull-to-refresh.
                getLibraryList(1)
            }
        }

        findViewById<ClearEditText>(R.id.edtSearch).apply {
            // The typed text is stored as both author and title, so a single query is sent as both
            // filters, always starting again at page 1.
            afterTextChanged { it ->
                it.run {
                    this@BrowseRecordActivity.author = it
                    this@BrowseRecordActivity.title = it
                    getLibraryList(1)
                }
            }
        }
        findViewById<SmartRefreshLayout>(R.id.refresh).setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                // The next page is one past the last requested page, so load-more depends on
                // getLibraryList having stored the page it fetched.
                pageNum += 1
                getLibraryList(pageNum)
            }

            override fun onRefresh(refreshLayout: RefreshLayout) {
                getLibraryList(1)
            }

        })
        // type is already set from the extras at this point. For type 4 the select label is never
        // set up, so select mode cannot be entered from the title bar.
        if (type != 4)
            findViewById<CustomTitleBar>(R.id.cvTitle).rightTxtView.apply {
                text = "选择"
                this@BrowseRecordActivity.findViewById<CustomTitleBar>(R.id.cvTitle).rightTxtView.setOnClickListener { setCheckMode() }
            }
        val divider = DividerGridItemDecoration(this, DensityUtil.dp2px(this, 10f), resources.getColor(R.color.grayActivityColor))
        findViewById<RecyclerView>(R.id.rvList).run {
            layoutManager = GridLayoutManager(this@BrowseRecordActivity, 3)
        }
        findViewById<RecyclerView>(R.id.rvList).addItemDecoration(divider)
        // Select-all only flips isSelected on the records loaded so far and then redraws the whole
        // grid.
        findViewById<CheckBox>(R.id.ckItem).setOnCheckedChangeListener { _, isChecked -> checkedAll(isChecked) }
        findViewById<TextView>(R.id.btnRemove).setOnClickListener {
            adapter?.let {
                if (it.getChecked().isEmpty()) {
                    showToast("请先选择")
                } else {
                    showConfirmDlg(MessageDialog.ButtonClickListener { _, index ->
                        if (index == 1) {
                            var ids = ""
                            for (id in it.getCheckedIds()) {
                                // Joins the checked ids with commas and no trailing separator. For
                                // example, ids 3, 7 and 9 become "3,7,9".
                                ids += if (ids.isNotEmpty()) ",$id" else id
                            }
                            // The deletion runs only when the dialog reports button index 1. Any
                            // other button leaves the selection as it is.
                            remove(ids)
                        }

                    }, "是否将选择的${it.getChecked().size}本书移出书架?")
                }
            }

        }
    }

    /**设置选择模式*/
    private fun setCheckMode() {
        // The label text is the only mode flag: a label containing "选择" means select mode is
        // currently off.
        if (findViewById<CustomTitleBar>(R.id.cvTitle).rightTxtView.text.contains("选择")) {
            findViewById<CustomTitleBar>(R.id.cvTitle).rightTxtView.text = "取消"
            adapter?.setChecked(true)
            findViewById<RelativeLayout>(R.id.rlBottom).visibility = View.VISIBLE
        } else {
            findViewById<CustomTitleBar>(R.id.cvTitle).rightTxtView.text = "选择"
            // Leaving select mode clears every record's flag, so select mode starts again with
            // nothing checked.
            record.forEach {
                it.isSelected = false
            }
            adapter?.setChecked(false)
            findViewById<RelativeLayout>(R.id.rlBottom).visibility = View.GONE
        }
    }

    /**全部选择*/
    private fun checkedAll(select: Boolean) {
        record.forEach {
            it.isSelected = select
        }
        adapter?.notifyDataSetChanged()
    }

    /**
     * title and author are sent only when non-empty. userType is 2 for students and 1 otherwise.
     */
    private fun getLibraryList(pgNum: Int) {
        pageNum = pgNum
        val param = ArrayList<Param>()
        param.add(Param("pageNum", pageNum))
        param.add(Param("pageSize", pageSize))
        param.add(Param("type", type))
        if (title.isNotEmpty())
            param.add(Param("title", title))
        if (author.isNotEmpty())
            param.add(Param("author", author))
        param.add(Param("universityId", universityId))
        param.add(Param("userId", user_2?.id))
        param.add(Param("userType", if (isStudent()) 2 else 1))
        OkHttpUtil.getInstance().requestAsyncGet(LibraryApi.FIND_BOOK_RACK, mTAG, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                val inList = GsonUtil.parseResList(resp?.data, ReadRecord::class.java)
                // The response callback reads the shared pageNum rather than pgNum, so page 1
                // clears the list before the new page is added.
                if (pageNum == 1)
                    record.clear()
                record.addAll(inList.list)
                if (type == 2)
                    record.forEach {
                        it.readStatus = 1
                    }
                // Load-more stays on while fewer records are held than the server total. For
                // example, 20 of 25 keeps it on, while 30 of 30 turns it off.
                findViewById<SmartRefreshLayout>(R.id.refresh).setEnableLoadMore(record.size < inList.total)
                setAdapter()
                // Both the refresh and the load-more animations are finished, whichever of them
                // started the request.
                stopRefreshLoadMore()
            }

            override fun OnFailed(e: String?, code: Int) {
                ToastUtils.showFormattedToast(e)
                stopRefreshLoadMore()
            }
        }, getToken(), param)

    }

    private fun stopRefreshLoadMore() {
        findViewById<SmartRefreshLayout>(R.id.refresh)?.finishLoadMore()
        findViewById<SmartRefreshLayout>(R.id.refresh)?.finishRefresh()
    }

    private fun setAdapter() {
        // On page 1 a new adapter is built over the same record list and takes its select state
        // from the label. Later pages only need a notify, because the list is shared.
        if (pageNum == 1) {
            adapter = BookRackRecordAdapter(record)
            adapter?.setChecked(findViewById<CustomTitleBar>(R.id.cvTitle).rightTxtView.text.contains("取消"))
            findViewById<RecyclerView>(R.id.rvList).adapter = adapter
        } else adapter?.notifyDataSetChanged()
        adapter?.setEnableChecked(false)
        // The click listener is registered again on every load, replacing the previous one.
        adapter?.setOnItemClickListener(object : BookRackRecordAdapter.RecordItemClickListener {
            override fun onItemClicked(type: Int, data: ReadRecord) {
                // A non-negative type opens the book cover only when bookStatus is 1, passing the
                // record as JSON. A negative type toggles select mode instead.
                if (type >= 0) {
                    if (data.bookStatus != 1) {
                        showToast("抱歉，管理员已下线该书籍，无法继续阅读")
                        return
                    } else
                        startActivity(BookCoverActivity::class.java, Bundle().apply {
                            putInt("universityId", universityId)
                            putString("record", GsonUtil.toJson(data))
                        })
                } else setCheckMode()
            }
        })
        adapter?.let {
            // The "no data" view shows whenever the adapter holds zero items, including after a
            // search that finds nothing.
            findViewById<TextView>(R.id.tvNoData).visibility = if (it.itemCount > 0) View.GONE else View.VISIBLE
        }
    }


    /**
     * Sends the comma-joined ids. On success it leaves select mode and reloads from page 1; on
     * failure it only shows the error and keeps the current selection.
     */
    fun remove(ids: String) {

        OkHttpUtil.getInstance().doDelete(LibraryApi.DEL_BOOK_RACK, mTAG, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                ToastUtils.showFormattedToast("已移除出书架")
                setCheckMode()
                getLibraryList(1)
            }

            override fun OnFailed(e: String?, code: Int) {
                ToastUtils.showFormattedToast(e)
            }
        }, getToken(), Param("bookIds", ids), Param("userId", user_2?.id), Param("userType", if (isStudent()) 2 else 1))
    }
}
