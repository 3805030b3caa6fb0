/*
 * Shows the user's private book sources as a paged, searchable list fetched from a URL that the
 * fragment arguments can override. Search edits, pull-to-refresh and load-more all change the
 * shared paging state and then call getList, which fills record and hands it to setAdapter. Taps
 * on a row either check the book's status and open it for editing, submit a version for review, or
 * delete the book after a confirm dialog. The review path first loads the book's versions: it
 * submits one version directly, and with more than one it lets the user pick in a popup through
 * selectPos.
 */
package com.norroza.online.edu.view.fragment.source_disk

import unnamed.DateUtils
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.RadioButton
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.norroza.online.edu.R
import com.norroza.online.edu.api.SourceDiskApi
import com.norroza.online.edu.api.bean.response.source_disk.BookVersion
import com.norroza.online.edu.api.bean.response.source_disk.PrivateSource
import com.norroza.online.edu.common.adapter.source_disk.MySourceAdapter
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

class PrivateSourceFragment : UIFragment() {

    /**
     * Used as the tag for every network request and for the dialogs this fragment shows.
     */
    val TAG = this.javaClass.name
    private var isVisibleToUser = false
    private var needRefresh = false

    /**
     * If the URL contains "listNotPass", every fetched item is forced to shelfStatus 4 before it
     * is shown.
     */
    private var url = SourceDiskApi.GET_T_PRIVATE_SOURCE
    private val pageSize = 10
    /**
     * One-based page index sent with each request; any reset to 1 means the next response replaces
     * the list instead of appending.
     */
    var pageNum = 1
    /**
     * The same list instance is given to each adapter, so adding, clearing and removing here is
     * what the adapter displays.
     */
    private val record = ArrayList<PrivateSource>()
    private var bookName = ""
    private var adapter = MySourceAdapter(record, mContext)
    /**
     * Index into the version list chosen in the popup; -1 means no choice.
     */
    private var selectPos = -1

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.private_source_fragment, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        arguments?.let {
            url = it.getString("url", SourceDiskApi.GET_T_PRIVATE_SOURCE)
        }
        init()
    }

    private fun init() {
        requireView().findViewById<RecyclerView>(R.id.rvList).layoutManager = LinearLayoutManager(mContext)
        // Every text change restarts from page 1 with the trimmed text as the bookName filter and
        // fetches again.
        requireView().findViewById<ClearEditText>(R.id.edtSearch).afterTextChanged {
            pageNum = 1
            bookName = it.trim().toString()
            getList()
        }
        requireView().findViewById<SmartRefreshLayout>(R.id.refresh).setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                // The page is advanced before the request; OnFailed steps it back so that a failed
                // page is asked for again on the next load-more.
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

    /**
     * Both animations are finished whichever one started the request, so one helper serves
     * refresh, load-more and search.
     */
    private fun stopRefreshLoadMore() {
        requireView().findViewById<SmartRefreshLayout>(R.id.refresh)?.finishRefresh()
        requireView().findViewById<SmartRefreshLayout>(R.id.refresh)?.finishLoadMore()
    }

    /**
     * Sends pageNum, pageSize and bookName as query params; on success, page 1 replaces record and
     * later pages append to it.
     */
    fun getList() {
        val params = ArrayList<Param>().also {
            it.add(Param("pageNum", pageNum))
            it.add(Param("pageSize", pageSize))
            it.add(Param("bookName", bookName))
        }
        OkHttpUtil.getInstance().requestAsyncGet(url, TAG, object : NetCallBack {
            override fun OnFailed(e: String?, code: Int) {
                ToastUtils.showToast(e)
                // Example: loading page 3 fails, so pageNum goes back to 2 and the next load-more
                // requests page 3 again; page 1 never drops below 1.
                if (pageNum > 1) pageNum--
                //结束下拉刷新
                stopRefreshLoadMore()
                dismissLoading()
            }

            override fun OnSuccess(resp: BaseResp?) {
                stopRefreshLoadMore()
                val pagination = GsonUtil.parseResList(resp?.data, PrivateSource::class.java)
                // Clearing only on page 1 lets refresh and search discard old rows while load-more
                // keeps them.
                if (pageNum == 1)
                    record.clear()
                if (url.contains("listNotPass"))
                    pagination?.list?.forEach {
                        it.shelfStatus = 4
                    }
                pagination?.list?.let { record.addAll(it) }
                setAdapter()
                dismissLoading()
            }
        }, getToken(), params)
    }

    /**
     * On page 1 a new adapter is created over record and bound to the list; later pages only
     * notify the existing adapter. Either way the click listener is set again on whichever adapter
     * is current.
     */
    private fun setAdapter() {
        if (pageNum == 1) {
            adapter = MySourceAdapter(record, mContext)
            requireView().findViewById<RecyclerView>(R.id.rvList).adapter = adapter
        } else adapter.notifyDataSetChanged()

        adapter.setOnItemClickListener(object : MySourceAdapter.OnItemClickListener {
            override fun onItemClicked(type: Int, data: PrivateSource) {
                // Type 0 opens the book for editing, 1 submits it for review, -1 deletes it; any
                // other value does nothing.
                when (type) {
                    0 -> {//编辑
                        checkBookVersion(data)
                    }
                    1 -> {//上架正式库
                        showConfirm(data)
                    }
                    -1 -> {
                        showDelConfirm(data)
                    }
                    else -> {

                    }
                }
            }

        })
    }


    private fun showConfirm(data: PrivateSource) {
        MessageDialog.createWithTitle("#提示#", "是否提交平台审核上架？").also { dlg ->
            dlg.setOnMessageDialogListener(object : MessageDialog.ButtonClickListener {
                override fun onClick(view: View, i: Int) {
                    dlg.dismiss()
                    // Only button 1 goes on to the version lookup; any other button just closes
                    // the dialog.
                    if (i == 1)
                        getSourceVersion(data)
                }

            })
        }.show(childFragmentManager, TAG)

    }

    private fun showDelConfirm(data: PrivateSource) {
        MessageDialog.createWithTitle("#提示#", "是否删除该书籍及包含的资源？").also { dlg ->
            dlg.setOnMessageDialogListener(object : MessageDialog.ButtonClickListener {
                override fun onClick(view: View, i: Int) {
                    dlg.dismiss()
                    // Only button 1 goes on to the delete request.
                    if (i == 1)
                        delSource(data)
                }

            })
        }.show(childFragmentManager, TAG)
    }

    /**
     * Builds one radio button per version, labelled with the uploader name and the creation time
     * formatted to the minute. Tapping a button records its index in selectPos, and confirm
     * submits that version. Example: with three versions, tapping the second sets selectPos to 1
     * and confirm calls upApprove with lst[1].id.
     */
    fun showVersionWindow(lst: ArrayList<BookVersion>, data: PrivateSource) {
        // Cleared first so a choice left from an earlier popup cannot be submitted.
        selectPos = -1
        val arr: ArrayList<String> = arrayListOf()//区分版本
        lst.forEach {
            val tmp = "${it.uploadUserName}(${DateUtils.formatMinute(it.createTime)})"
            arr.add(tmp)
        }
        //弹窗
        val popView = layoutInflater.inflate(R.layout.pop_private_version, null)
        val popWindow = PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        val bg = resources.getDrawable(R.drawable.transparent)
        val rgGroup = popView.findViewById<LinearLayout>(R.id.radioGroup)
        val tvTitle = popView.findViewById<TextView>(R.id.tv_title)
        val ivCancel = popView.findViewById<TextView>(R.id.ivCancel)
        val btnConfirm = popView.findViewById<TextView>(R.id.btnConfirm)
        arr.forEach { v ->
            val rgButton = layoutInflater.inflate(R.layout.radio_item, null) as RadioButton
            rgButton.text = v
            rgButton.tag = arr.indexOf(v)
            rgGroup.addView(rgButton)
            rgButton.setOnCheckedChangeListener { _, _ ->
                selectPos = arr.indexOf(v)
            }
        }
        tvTitle.text = getString(R.string.更多版本)
        btnConfirm.setOnClickListener {
            // nothing selected yet
            if (selectPos < 0) return@setOnClickListener
            upApprove(lst[selectPos].id)
            popWindow.dismiss()
        }
        ivCancel.setOnClickListener {
            popWindow.dismiss()
        }
        // Because isOutsideTouchable is assigned true last, touches outside the window dismiss it;
        // focusable lets it take input.
        popWindow.apply {
            setBackgroundDrawable(bg)
            isOutsideTouchable = false
            isFocusable = true
            isOutsideTouchable = true
        }
        // The popup is anchored below the search box.
        popWindow.showAsDropDown(requireView().findViewById<ClearEditText>(R.id.edtSearch))
    }

    /**
     * Asks the server whether the book's shelfStatus is still current. A data value of exactly
     * "true" opens SourceLessonActivity with bookId and status. Any other non-null value shows a
     * notice, and its button reloads from page 1. A null data value only hides the loading
     * indicator.
     */
    private fun checkBookVersion(book: PrivateSource) {
        showLoading(TAG)
        OkHttpUtil.getInstance().requestAsyncGet(SourceDiskApi.GET_BOOK_VERSION, TAG, object : NetCallBack {
            override fun OnFailed(e: String?, code: Int) {
                dismissLoading()
                ToastUtils.showToast(e)
            }

            override fun OnSuccess(resp: BaseResp?) {
                dismissLoading()
                resp?.data?.let {
                    if (it == "true") {
                        val extra = Bundle().also {
                            it.putInt("bookId", book.id)
                            it.putInt("status", book.shelfStatus)
                        }
                        startActivity(SourceLessonActivity::class.java, extra)
                    } else showNoticeDlg(object : MessageDialog.ButtonClickListener {
                        override fun onClick(view: View, i: Int) {//重新获取列表
                            showLoading(TAG)
                            pageNum = 1
                            getList()
                        }

                    }, "当前书籍状态已变更，请刷新后重试")
                }
            }

        }, getToken(),
                Param("bookId", book.id),
                Param("shelfStatus", book.shelfStatus),
                Param("overt", 2),
                Param("draft", 2),
                Param("source", 2))
    }

    /**
     * The version id is appended to the approve URL and sent as a PUT. Success reloads from page 1
     * so the new status shows. Both outcomes reset selectPos.
     */
    fun upApprove(versionId: Int) {
        showLoading(TAG)
        OkHttpUtil.getInstance().requestPut(SourceDiskApi.COMMIT_SOURCE_APPROVE + versionId, TAG, object : NetCallBack {
            override fun OnFailed(e: String?, code: Int) {
                ToastUtils.showToast(e)
                selectPos = -1
                dismissLoading()
            }

            override fun OnSuccess(resp: BaseResp?) {
                ToastUtils.showToast("已提交审核")
                pageNum = 1
                selectPos = -1
                getList()
                dismissLoading()
            }

        }, getToken())
    }


    /**
     * Loads the submittable versions of the book. An empty or null result shows the status-changed
     * notice and reloads the list. A single version is submitted directly. Two or more open the
     * version picker.
     */
    private fun getSourceVersion(data: PrivateSource) {
        showLoading(TAG)
        OkHttpUtil.getInstance().requestAsyncGet(SourceDiskApi.GET_SOURCE_VERSION, TAG, object : NetCallBack {
            override fun OnFailed(e: String?, code: Int) {
                ToastUtils.showToast(e)
                dismissLoading()
            }

            override fun OnSuccess(resp: BaseResp?) {
                dismissLoading()
                val res = GsonUtil.parseList(resp?.data, BookVersion::class.java)
                if (res.isNullOrEmpty()) {
                    showNoticeDlg(object : MessageDialog.ButtonClickListener {
                        override fun onClick(view: View, i: Int) { //重新获取列表
                            showLoading(TAG)
                            getList()
                        }

                    }, "当前书籍状态已变更，请刷新后重试")
                } else if (res.size == 1)
                    upApprove(res.first().id)
                else showVersionWindow(res, data)
            }
        }, getToken(),
                Param("bookId", data.id),
                Param("shelfStatus", data.shelfStatus),
                Param("draft", 2)
        )
    }

    private fun delSource(data: PrivateSource) {
        showLoading(TAG)
        // The delete URL template is filled with the book id, its shelfStatus and a fixed 2, in
        // that order.
        OkHttpUtil.getInstance().doDelete(String.format(SourceDiskApi.DELETE_BOOK_SOURCE, data.id, data.shelfStatus, 2), TAG, object : NetCallBack {
            override fun OnFailed(e: String?, code: Int) {
                ToastUtils.showToast(e)
                dismissLoading()
            }

            override fun OnSuccess(resp: BaseResp?) {
                // The row is removed locally without a refetch, so the page state stays as it was;
                // remove drops the first element equal to data.
                record.remove(data)
                adapter.notifyDataSetChanged()
                dismissLoading()
            }

        }, getToken())
    }

    /**
     * Stores visibility and, when the fragment becomes visible with needRefresh set, clears the
     * flag before reloading so the reload runs once.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        this.isVisibleToUser = isVisibleToUser
        if (isVisibleToUser && needRefresh) {
            needRefresh = false
            getList()
        }
    }
}
