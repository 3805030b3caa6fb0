/*
 * Lists collected sources of one resource type, page by page, with pull-to-refresh and load-more,
 * and lets the user remove an item from the collection or open it. The endpoint and the type both
 * come from the fragment arguments, and without arguments init never runs and nothing loads.
 * getList fetches the page in pageNum, updates record, turns load-more off once all items are
 * held, and calls setAdapter. setAdapter rebuilds or notifies SourceMainAdapter and routes item
 * clicks. A click of type -1 goes to collectSource; other clicks open the item directly for types
 * 2 and 3, or through checkBookVersion for other types when bookStatus is 1.
 */
package com.norroza.online.edu.view.fragment.source_disk

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.norroza.online.edu.R
import com.norroza.online.edu.api.SourceDiskApi
import com.norroza.online.edu.api.bean.response.source_disk.PublicSource
import com.norroza.online.edu.common.adapter.source_disk.SourceMainAdapter
import com.norroza.online.edu.http.BaseResp
import com.norroza.online.edu.http.NetCallBack
import com.norroza.online.edu.http.OkHttpUtil
import com.norroza.online.edu.http.Param
import com.norroza.online.edu.utils.GsonUtil
import com.norroza.online.edu.view.UIFragment
import com.norroza.online.edu.view.activity.source_disk.SourceLessonActivity
import com.norroza.online.edu.widget.MessageDialog
import com.scwang.smart.refresh.layout.SmartRefreshLayout

import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import com.scwang.smart.refresh.layout.api.RefreshLayout
import unnamed.ToastUtils

class SourceCollectFragment : UIFragment() {
    val TAG = javaClass.name
    private val record = ArrayList<PublicSource>()
    /**
     * Replaced in onActivityCreated by the "url" argument; if that argument is absent, the
     * replacement is an empty string.
     */
    private var api = SourceDiskApi.GET_T_COLLECT_SOURCE//list接口
    /**
     * Sent as resourcesType and compared with "2" and "3" on clicks; it is built from the int
     * argument, so a missing "type" becomes "0".
     */
    private var resourcesType = ""

    private val pageSize = 10
    /**
     * 1-based page to request next; load-more raises it and refresh sets it to 1.
     */
    var pageNum = 1
    private var adapter = SourceMainAdapter(record, mContext)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_normal_recycler, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // init, and with it the first load, runs only when arguments are present.
        arguments?.let {
            api = it.getString("url", "")
            resourcesType = it.getInt("type").toString()
            init()
        }
    }

    private fun init() {
        requireView().findViewById<RecyclerView>(R.id.rvWrongBook).layoutManager = LinearLayoutManager(mContext)
        // Load-more advances pageNum before fetching; refresh resets it to 1 so the callback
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
        p.add(Param("resourcesType", resourcesType))

        OkHttpUtil.getInstance().requestAsyncGet(api, TAG, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                val re = GsonUtil.parseResList(resp?.data, PublicSource::class.java)
                if (pageNum == 1) record.clear()
                record.addAll(re.list)
                // Load-more stays on only while fewer items are held than the server's total: with
                // total 25 and pageSize 10, record reaches 25 after page 3 and load-more is
                // switched off.
                requireView().findViewById<SmartRefreshLayout>(R.id.refresh)?.setEnableLoadMore(record.size < re.total)
                setAdapter()
                stopRefreshLoadMore()
                dismissLoading()
            }

            override fun OnFailed(e: String?, code: Int) {
                // Rolls back the load-more increment so the same page is requested again next
                // time.
                if (pageNum > 1) pageNum--
                ToastUtils.showFormattedToast(e)
                stopRefreshLoadMore()
                dismissLoading()
            }
        }, getToken(), p)
    }

    /**
     * Asks the server whether the book can still be opened, sending fixed flags and source 1. Data
     * equal to "true" opens SourceLessonActivity with sourceId, any other non-null data shows a
     * notice whose button reloads page 1, and null data only hides the loading indicator.
     */
    private fun checkBookVersion(book: PublicSource) {
        showLoading(TAG)

        OkHttpUtil.getInstance().requestAsyncGet(SourceDiskApi.GET_BOOK_VERSION, TAG, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                dismissLoading()

                resp?.data?.let {
                    when (it) {
                        "true" -> {
                            //进入书籍章节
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
                Param("draft", 2), Param("source", 1))
    }


    /**
     * Sends a PUT to the collect or cancel URL with the book id appended, and also passes it as
     * bookId. On success the book leaves record whichever URL was used; the only caller passes
     * false.
     */
    private fun collectSource(book: PublicSource, collect: Boolean) {
        OkHttpUtil.getInstance().requestPut(if (collect) SourceDiskApi.COLLECT_SOURCE + book.id else SourceDiskApi.CANCEL_COLLECT_SOURCE + book.id, TAG, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                record.remove(book)
                adapter.notifyDataSetChanged()
            }

            override fun OnFailed(e: String?, code: Int) {
                ToastUtils.showFormattedToast(e)
            }
        }, getToken(), Param("bookId", book.id))
    }

    private fun setAdapter() {
        // Page 1 attaches a new adapter over record; later pages only notify the current one.
        if (pageNum == 1) {
            adapter = SourceMainAdapter(record, mContext)
            requireView().findViewById<RecyclerView>(R.id.rvWrongBook)?.adapter = adapter
        } else adapter.notifyDataSetChanged()
        adapter.setEditable(true)
        // The listener is set again each time so a newly built adapter also routes clicks.
        adapter.setOnItemClickListener(object : SourceMainAdapter.ItemClickListener {
            override fun onItemClicked(type: Int, data: PublicSource) {
                // Type -1 means remove from the collection; any other type means open the item.
                when (type) {
                    -1 -> collectSource(data, false)
                    else -> {
                        // Types 2 and 3 open SourceLessonActivity with caseId and skip the server
                        // check; other types open only when bookStatus is 1 and the check passes,
                        // and the tap is ignored otherwise.
                        when (resourcesType) {
                            "2", "3" -> {
                                val bd = Bundle()
                                bd.putInt("caseId", data.id)
                                startActivity(SourceLessonActivity::class.java, bd)
                            }
                            else -> {
                                if (data.bookStatus == 1) {
                                    checkBookVersion(data)
                                }
                            }
                        }
                    }
                }
            }
        })
        // Shows the empty-state text when a load leaves the adapter with no rows, for example when
        // page 1 comes back empty. It is updated only after list loads, not after collectSource
        // removes an item.
        if (adapter.itemCount < 1) requireView().findViewById<TextView>(R.id.tvNoData)?.visibility = View.VISIBLE
        else requireView().findViewById<TextView>(R.id.tvNoData)?.visibility = View.GONE
    }

}
