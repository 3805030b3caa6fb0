/*
 * Shows a paged, filterable list of public textbooks and opens a lesson screen for a tapped book.
 * Each control (pull-to-refresh, load-more, sort radio, great checkbox, search box, search-field
 * popup and education-level popup) first updates filter fields such as pageNum, order, great,
 * bookName/author/publisher, educationalLevelId and subjectCategoryId, then calls getList. getList
 * sends all of them as query params and merges the returned page into record. setAdapter then
 * redraws the list and wires item taps to checkBookVersion. Education levels are fetched once in
 * init into labels, which the filter popup reads.
 */
package com.norroza.online.edu.view.fragment.source_disk

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.RadioGroup
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.norroza.online.edu.R
import com.norroza.online.edu.api.SourceDiskApi
import com.norroza.online.edu.api.bean.response.source_disk.EduLevel
import com.norroza.online.edu.api.bean.response.source_disk.PublicSource
import com.norroza.online.edu.api.bean.response.source_disk.SubjectCategory
import com.norroza.online.edu.common.adapter.source_disk.SourceDiskChildAdapter
import com.norroza.online.edu.common.adapter.source_disk.SourceDiskTypeAdapter
import com.norroza.online.edu.common.adapter.source_disk.SourceMainAdapter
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
import unnamed.show

class TextbookMainFragment : UIFragment() {

    val TAG = this::class.java.name
    /**
     * Fixed page size; together with the server's total it decides whether load-more stays
     * enabled.
     */
    private val pageSize: Int = 10
    /**
     * 1-based page. A value of 1 makes getList replace record, while higher values append; a
     * failed later page is rolled back in OnFailed.
     */
    var pageNum: Int = 1

    /**
     * Keeps -1 only when there is no arguments bundle; with a bundle, getInt yields 0 if the key
     * is absent.
     */
    private var universityId: Int = -1
    /**
     * Empty string is the value set by clearing or by picking a level with no positive id; it is
     * sent as-is in getList.
     */
    var educationalLevelId: String = ""
    var subjectCategoryId: String = ""
    /**
     * After doSearch, at most one of these three holds text, chosen by selectPos; the other two
     * are emptied.
     */
    private var bookName = ""
    private var author = ""
    private var publisher = ""

    /**
     * "1" when btn1 is checked and "2" for any other button; empty until the radio group first
     * changes.
     */
    private var order = ""
    /**
     * "1" while the ckGreat box is checked, otherwise empty.
     */
    private var great = ""
    private var needRefresh = false
    private var isVisibleToUser = false
    /**
     * Holds every page loaded so far, in server order; getList and onRefresh are the only places
     * that clear it.
     */
    private val record: ArrayList<PublicSource> = ArrayList()
    private var adapter = SourceMainAdapter(record, mContext)

    /**
     * Filled by getEduLevel: a locally built default entry at index 0, followed by the server's
     * levels.
     */
    private val labels = ArrayList<EduLevel>()
    /**
     * Index of the search field: 0 book name, 1 author, 2 publisher. It is read by doSearch and by
     * the highlight in showTypeWindow.
     */
    private var selectPos = 0

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_source_main, container, false)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val bundle = arguments
        if (bundle != null) {
            universityId = bundle.getInt("universityId")
        }
        // init looks everything up through view!!, so it must run after the view exists, which is
        // why it is called here and not from onCreateView.
        init()
    }

    private fun init() {
        view!!.findViewById<RecyclerView>(R.id.rvList)
            .layoutManager = LinearLayoutManager(mContext)
        view!!.findViewById<SmartRefreshLayout>(R.id.refresh).setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                // Page is advanced before the request; OnFailed decrements it again so a retry
                // asks for the same page.
                pageNum++
                getList()
            }

            override fun onRefresh(refreshLayout: RefreshLayout) {
                pageNum = 1
                // Emptying the list immediately gives visual feedback; getList also clears it when
                // page 1 arrives.
                record.clear()
                adapter.notifyDataSetChanged()
                getList()
            }
        })
        view!!.findViewById<TextView>(R.id.tvFilter).setOnClickListener { showLabelType() }
        view!!.findViewById<TextView>(R.id.tvType).setOnClickListener { showTypeWindow() }
        view!!.findViewById<RadioGroup>(R.id.rgType)
            .setOnCheckedChangeListener { radioGroup, id -> }
        view!!.findViewById<ClearEditText>(R.id.edtSearch).afterTextChanged {
            doSearch(it)
        }
        view!!.findViewById<RadioGroup>(R.id.rgType).setOnCheckedChangeListener { _, checkedId ->
            order = if (checkedId == R.id.btn1) "1" else "2"
            pageNum = 1
            getList()
        }
        view!!.findViewById<CheckBox>(R.id.ckGreat).show(true)
        view!!.findViewById<CheckBox>(R.id.ckGreat)
            .setOnCheckedChangeListener { compoundButton, b ->
                showLoading(TAG)
                great = if (b) "1" else ""
                pageNum = 1
                getList()
            }
        // First page and the level list load in parallel; the filter popup shows whatever labels
        // holds when opened.
        getList()
        getEduLevel()
    }

    /**
     * Both finish calls are made because the caller does not track whether a refresh or a
     * load-more is active.
     */
    private fun stopRefreshLoadMore() {
        view?.findViewById<SmartRefreshLayout>(R.id.refresh)?.let {
            it.finishRefresh()
            it.finishLoadMore()
        }
    }

    /**
     * All nine params are sent on every call, empty strings included. For example, a load-more
     * after the first page sends pageNum=2, pageSize=10 plus the current filters.
     */
    fun getList() {
        val param = arrayListOf<Param>()
        param.add(Param("pageNum", pageNum))
        param.add(Param("pageSize", pageSize))
        param.add(Param("educationalLevelId", educationalLevelId))
        param.add(Param("subjectCategoryId", subjectCategoryId))
        param.add(Param("bookName", bookName))
        param.add(Param("author", author))
        param.add(Param("publisher", publisher))
        param.add(Param("order", order))
        param.add(Param("great", great))
        OkHttpUtil.getInstance()
            .requestAsyncGet(SourceDiskApi.GET_PUBLIC_SOURCE_LIST, TAG, object : NetCallBack {
                override fun OnSuccess(resp: BaseResp?) {
                    val res = GsonUtil.parseResList(resp?.data, PublicSource::class.java)
                    // Needed because the radio, checkbox, search and popup paths reset pageNum to
                    // 1 without clearing record themselves.
                    if (pageNum == 1) {
                        record.clear()
                    }
                    record.addAll(res.list)
                    view?.findViewById<SmartRefreshLayout>(R.id.refresh)
                        ?.setEnableLoadMore(record.size < res.total)
                    dismissLoading()
                    setAdapter()
                    stopRefreshLoadMore()
                }

                override fun OnFailed(e: String?, code: Int) {
                    // Page 1 is never decremented, so a failed refresh retries page 1.
                    if (pageNum > 1) {
                        pageNum--
                    }
                    ToastUtils.showFormattedToast(e)
                    stopRefreshLoadMore()
                    dismissLoading()
                }
            }, getToken(), param)
    }

    /**
     * On page 1 a fresh adapter over record is attached to the RecyclerView; later pages only
     * notify the current one. The editable flag and click listener are reapplied on every call to
     * whichever adapter is current.
     */
    private fun setAdapter() {
        if (pageNum == 1) {
            adapter = SourceMainAdapter(record, mContext)
            view?.findViewById<RecyclerView>(R.id.rvList)
                ?.adapter = adapter
        } else {
            adapter.notifyDataSetChanged()
        }
        adapter.setEditable(false)
        adapter.setOnItemClickListener(object : SourceMainAdapter.ItemClickListener {
            override fun onItemClicked(type: Int, data: PublicSource) {
                checkBookVersion(data)
            }
        })
        // Toggles the empty-state text from the adapter's count after each successful load.
        if (adapter.itemCount < 1) {
            view?.findViewById<TextView>(R.id.tvNoData)
                ?.setVisibility(View.VISIBLE)
        } else {
            view?.findViewById<TextView>(R.id.tvNoData)
                ?.setVisibility(View.GONE)

        }
    }

    /**
     * Asks the server about the tapped book using its id plus fixed shelfStatus, overt, draft and
     * source params. A data string of exactly "true" opens SourceLessonActivity with the book id
     * as sourceId. Any other non-null data shows a notice whose button reloads page 1. Null data
     * only dismisses the loading indicator.
     */
    private fun checkBookVersion(book: PublicSource) {
        showLoading(TAG)
        OkHttpUtil.getInstance().requestAsyncGet(SourceDiskApi.GET_BOOK_VERSION, TAG, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                dismissLoading()
                resp?.data?.let { data ->
                    when (data) {
                        "true" -> {
                            val bundle = Bundle()
                            bundle.putInt("sourceId", book.id)
                            startActivity(
                                SourceLessonActivity::class.java,
                                bundle
                            )
                        }

                        else -> {
                            showNoticeDlg(object : MessageDialog.ButtonClickListener {
                                override fun onClick(v: View?, which: Int) {
                                    // This indicator is dismissed by getList's callbacks.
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
            Param("draft", 2), Param("source", 1)
        )
    }

    private fun getEduLevel() {
        OkHttpUtil.getInstance().requestAsyncGet(SourceDiskApi.GET_EDU_LEVEL, TAG, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                // Prepended before the server levels so that labels[0] is the entry the clear
                // button copies into tvFilter.
                val default = EduLevel()
                default.name = "全部类别"
                // Appends on each success; init is the only caller, so the list is built once per
                // view.
                labels.add(default)
                labels.addAll(GsonUtil.parseList(resp?.data, EduLevel::class.java))
            }

            override fun OnFailed(e: String?, code: Int) {
                ToastUtils.showFormattedToast(e)
            }
        }, getToken())
    }

    /**
     * Builds a full-screen popup: levels on the left, and the chosen level's subject categories in
     * a two-column grid.
     */
    private fun showLabelType() {
        val view = layoutInflater.inflate(R.layout.pop_choice_sorce_type, null)
        val rvType = view.findViewById<RecyclerView>(R.id.rvType)
        val rvItemType = view.findViewById<RecyclerView>(R.id.rvItemType)
        val tvClear = view.findViewById<TextView>(R.id.tvClear)
        val tvConfirm = view.findViewById<TextView>(R.id.tvConfirm)
        rvType.layoutManager = LinearLayoutManager(mContext)
        rvItemType.layoutManager = GridLayoutManager(mContext, 2)
        val pop = PopupWindow(view, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
        val dw = resources.getDrawable(R.drawable.transparent)
        val mAdapter = SourceDiskTypeAdapter(labels, mContext)
        rvType.adapter = mAdapter
        mAdapter.setOnItemClickListener(object : SourceDiskTypeAdapter.SourceDiskTypeClickListener {
            override fun onItemClicked(pos: Int, data: EduLevel) {
                // A positive id selects that level and clears the category, but does not reload;
                // the list reloads only through confirm, clear or the non-positive branch.
                if (data.id > 0) {
                    educationalLevelId = data.id.toString()
                    subjectCategoryId = ""
                    // Resets the categories' selection flags so a reopened level shows nothing
                    // picked.
                    if (data.subjectCategoryList!!.isNotEmpty()) {
                        data.subjectCategoryList!!.forEach {
                            it.isSelected = false
                        }
                        // The child adapter receives the single chosen level wrapped in a list.
                        val itemAdapter = SourceDiskChildAdapter(arrayListOf(data), mContext)
                        itemAdapter.setOnItemClickListener(object : SourceDiskChildAdapter.SourceDiskChildClickListener {
                            override fun onItemClicked(pos:Int,category: SubjectCategory) {
                                // Picking a category updates the label to "level category" and the
                                // id; the reload waits for confirm.
                                this@TextbookMainFragment.view!!.findViewById<TextView>(R.id.tvFilter).text = data.name + " " + category.name
                                subjectCategoryId = category.id.toString()
                            }
                        })
                        rvItemType.adapter = itemAdapter
                    }
                } else {
                    // A level without a positive id acts as "all": both ids are cleared and page 1
                    // is reloaded at once.
                    educationalLevelId = ""
                    subjectCategoryId = ""
                    this@TextbookMainFragment.view!!.findViewById<TextView>(R.id.tvFilter).text = data.name
                    pageNum = 1
                    getList()
                    pop.dismiss()
                }
            }
        })
        tvClear.setOnClickListener {
            // Resets the filter ids, reloads the list and closes the popup.
            clearSelected()
            educationalLevelId = ""
            subjectCategoryId = ""
            // The label reverts to the first entry's name only if labels has been loaded.
            labels.firstOrNull()?.let {
                this@TextbookMainFragment.view!!.findViewById<TextView>(R.id.tvFilter).text = it.name
            }
            pageNum = 1
            getList()
            pop.dismiss()
        }
        // Keeps the ids chosen in the popup; clearSelected only resets highlight flags before
        // reloading page 1.
        tvConfirm.setOnClickListener {
            clearSelected()
            pageNum = 1
            getList()
            pop.dismiss()
        }
        // The later isOutsideTouchable = true overrides the false set just before, so with the
        // transparent background and focus, touches outside close the popup.
        pop.setBackgroundDrawable(dw)
        pop.setOutsideTouchable(false)
        pop.isFocusable = true
        pop.isOutsideTouchable = true
        pop.showAsDropDown(this@TextbookMainFragment.view!!.findViewById<TextView>(R.id.tvFilter))
    }

    /**
     * Clears isSelected on every level and on each of its subject categories; levels with a null
     * list are skipped.
     */
    private fun clearSelected() {
        labels.forEach { l ->
            l.isSelected = false
            l.subjectCategoryList?.forEach {
                it.isSelected = false
            }
        }
    }

    /**
     * Popup for choosing which field the search text applies to; the current selectPos is shown as
     * selected.
     */
    private fun showTypeWindow() {
        val arr = arrayListOf(
            mContext!!.getString(R.string.书名),
            mContext!!.getString(R.string.作者),
            mContext!!.getString(R.string.出版社),
        )
        val view = layoutInflater.inflate(R.layout.pop_choice_top2, null)
        val pop = PopupWindow(view, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
        val dw = resources.getDrawable(R.drawable.transparent)
        val listLinear: LinearLayout = view.findViewById(R.id.list_linear_top)
        val tvTitle: TextView = view.findViewById(R.id.title_tv)
        val tvCancel: TextView = view.findViewById(R.id.cancel_tv)
        for (i in arr) {
            val w = layoutInflater.inflate(R.layout.source_type_txt_item, null) as TextView
            w.text = i
            // Index comes from indexOf on the text, so each label maps to its own position only
            // while the three strings differ.
            w.isSelected = selectPos == arr.indexOf(i)
            w.tag = arr.indexOf(i)
            w.setOnClickListener {
                // The tag holds the 0 to 2 index set in this loop, so selectPos stays within
                // doSearch's cases.
                selectPos = w.tag as Int
                this@TextbookMainFragment.view!!.findViewById<TextView>(R.id.tvType).text = arr[selectPos]
                pop.dismiss()
                // Re-runs the search under the new field only when the box has text, so switching
                // fields with an empty box does not reload.
                this@TextbookMainFragment.view!!.findViewById<ClearEditText>(R.id.edtSearch).text.toString().trim().let {
                    if (it.isNotEmpty()) {
                        doSearch(it)
                    }
                }
            }
            listLinear.addView(w)
        }
        tvTitle.text = getString(R.string.搜索类别)
        tvCancel.setOnClickListener { pop.dismiss() }
        pop.setBackgroundDrawable(dw)
        pop.setOutsideTouchable(false)
        pop.isFocusable = true
        pop.isOutsideTouchable = true
        pop.showAsDropDown(this@TextbookMainFragment.view!!.findViewById<TextView>(R.id.tvType))
    }

    /**
     * Ignores the name argument and re-reads the box, trimmed. For example, selectPos 1 with " abc
     * " gives author "abc" and empties the other two. The search always restarts from page 1.
     */
    private fun doSearch(name: String) {
        when (selectPos) {
            0 -> {
                bookName = view!!.findViewById<ClearEditText>(R.id.edtSearch).text.toString().trim()
                author = ""
                publisher = ""
            }
            1 -> {
                bookName = ""
                author = view!!.findViewById<ClearEditText>(R.id.edtSearch).text.toString().trim()
                publisher = ""
            }
            2 -> {
                bookName = ""
                author = ""
                publisher = view!!.findViewById<ClearEditText>(R.id.edtSearch).text.toString().trim()
            }
        }
        pageNum = 1
        getList()
    }

    /**
     * Reloads only when the page becomes visible while needRefresh is set; the flag is cleared
     * first, so this happens once per request.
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
}
