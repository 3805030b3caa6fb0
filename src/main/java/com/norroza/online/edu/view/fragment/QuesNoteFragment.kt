/*
 * Shows a paged, pull-to-refresh list of question-note records from the server and lets the user
 * delete them one at a time or in bulk. doGet stores the major and subject filter and calls
 * getQuesNote. Pull-refresh resets pageNum to 1 and load-more advances it. On success the response
 * replaces or extends the shared data list, load-more is switched by hasNextPage, and setAdapter
 * redraws. Deletion goes from a confirm dialog to delete, then to remove once the server accepts
 * it; onCreateView must run before doGet or select, because they read mainView with !!.
 */
package com.norroza.online.edu.view.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.norroza.online.edu.R
import com.norroza.online.edu.api.Api
import com.norroza.online.edu.api.bean.response.ResQuesRecord
import com.norroza.online.edu.common.adapter.QuesCollectAdpter
import com.norroza.online.edu.http.BaseResp
import com.norroza.online.edu.http.NetCallBack
import com.norroza.online.edu.http.OkHttpUtil
import com.norroza.online.edu.http.Param
import com.norroza.online.edu.utils.GsonUtil
import com.norroza.online.edu.view.UIFragment
import com.norroza.online.edu.view.activity.QuesDetailActivity
import com.norroza.online.edu.widget.MessageDialog
import com.scwang.smart.refresh.layout.SmartRefreshLayout

import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import com.scwang.smart.refresh.layout.api.RefreshLayout
import unnamed.ToastUtils

class QuesNoteFragment : UIFragment() {
    private var mainView: View? = null
    private val TAG = javaClass.name

    /**
     * This single list instance is handed to every adapter and changed in place, so
     * notifyDataSetChanged is enough to show appends and removals.
     */
    private var data = ArrayList<ResQuesRecord.ListBean>()
    private val pageSize = 10
    private var pageNum = 1
    private var subId = -1
    /**
     * -1 means no filter; only majorId is tested, and subjectId is sent whenever majorId is set.
     */
    private var majorId = -1
    /**
     * Replaced by a fresh adapter in setAdapter each time page 1 loads.
     */
    var adp = QuesCollectAdpter(data, mContext)

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        mainView = inflater.inflate(R.layout.fragment_recycler, container, false)
        init()

        return mainView
    }

    /**
     * Requests with whatever pageNum currently holds.
     */
    fun doGet(subId: Int, maId: Int) {
        this.subId = subId
        this.majorId = maId
        getQuesNote()
    }

    /**
     * visible is a View visibility constant applied to both the delete bar and the adapter's check
     * boxes.
     */
    fun select(visible: Int) {
        val layout = mainView!!.findViewById<LinearLayout>(R.id.llDelte)
        layout.visibility = visible
        adp?.setShowCheck(visible)
    }

    private fun init() {
        val view = mainView!!.findViewById<RecyclerView>(R.id.rvList)
        view.layoutManager = LinearLayoutManager(mContext)
        val checkBox = mainView!!.findViewById<CheckBox>(R.id.ckItem)
        // The select-all box forwards its state to the adapter, which marks or clears every row.
        checkBox.setOnCheckedChangeListener { button, b ->
            adp.selectAll(b)
        }
        val btnDelete = mainView!!.findViewById<Button>(R.id.btnDelete)
        btnDelete.setOnClickListener {
            // With nothing checked the button does nothing and no dialog opens.
            if (!adp.getCheckedList().isEmpty()) {
                confirm(adp.getCheckedList())
            }
        }
        val refreshLayout: SmartRefreshLayout = mainView!!.findViewById(R.id.refresh)
        refreshLayout.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                // Advances before the request; OnFailed steps it back if the load-more fails.
                pageNum++
                getQuesNote()
            }

            override fun onRefresh(refreshLayout: RefreshLayout) {
                pageNum = 1
                getQuesNote()
            }
        })
    }

    /**
     * Both indicators are finished whichever one started the request.
     */
    private fun stopRefreshAndLoad() {
        mainView!!.findViewById<SmartRefreshLayout>(R.id.refresh)?.let {
            it.finishRefresh()
        }
        mainView!!.findViewById<SmartRefreshLayout>(R.id.refresh)?.let {
            it.finishLoadMore()
        }
    }

    private fun setAdapter() {

        // The empty-state text tracks whether data holds any rows after each load.
        if (data.size > 0) {
            val view = mainView!!.findViewById<TextView>(R.id.tvNoData)
            view.visibility = View.GONE
        } else {
            val view = mainView!!.findViewById<TextView>(R.id.tvNoData)
            view.visibility = View.VISIBLE
        }
        // For later pages the rows were appended in place, so the existing adapter only needs a
        // refresh; for example, page 2 adds 10 rows to the 10 already shown.
        if (pageNum > 1) {
            adp.notifyDataSetChanged()
            return
        }
        adp = QuesCollectAdpter(data, mContext)
        val view = mainView!!.findViewById<RecyclerView>(R.id.rvList)
        view.adapter = adp
        adp.setOnItemClickListener(object : QuesCollectAdpter.QuesCollectItemClickListener {
            override fun onItemClicked(pos: Int, type: Int) {
                // -1 asks to delete that row, 2 reports a check change and updates the counter (3
                // of 10 checked shows "3/10"), and any other type opens the detail screen with the
                // record under "obj".
                when (type) {
                    -1 -> {
                        confirm(pos)
                    }
                    2 -> {
                        val view = mainView!!.findViewById<TextView>(R.id.tvNum)
                        view.text = adp.getCheckedList().size.toString() + "/" + data.size
                    }
                    else -> {
                        val bundle = Bundle()
                        bundle.putParcelable("obj", data[pos])
                        startActivity(QuesDetailActivity()::class.java, bundle)
                    }
                }
            }
        })
    }

    private fun getQuesNote() {
        val list = ArrayList<Param>()
        // The subject filter is sent only alongside a major filter.
        if (majorId != -1) {
            list.add(Param("majorId", majorId))
            list.add(Param("subjectId", subId))
        }
        list.add(Param("pageSize", pageSize))
        list.add(Param("pageNum", pageNum))
        OkHttpUtil.getInstance().requestAsyncGet(
            Api().GET_NOTE_QUES_LIST,
            TAG,
            object : NetCallBack {
                override fun OnSuccess(resp: BaseResp?) {
                    val record = GsonUtil.fromJson(resp?.getData(), ResQuesRecord()::class.java) as ResQuesRecord
                    // Page 1 clears the list first, so a refresh drops stale rows; later pages
                    // append.
                    if (pageNum > 1) {
                        data.addAll(record.getList())
                    } else {
                        data.clear()
                        data.addAll(record.getList())
                    }
                    // Load-more is disabled when the server reports no further page.
                    mainView!!.findViewById<SmartRefreshLayout>(R.id.refresh).setEnableLoadMore(record.isHasNextPage())
                    setAdapter()
                    stopRefreshAndLoad()
                }

                override fun OnFailed(e: String?, code: Int) {
                    ToastUtils.showFormattedToast(e)
                    // Rolling back a failed load-more makes the next attempt request the same
                    // page: pageNum 3 fails, drops to 2, and the retry asks for 3 again.
                    if (mainView!!.findViewById<SmartRefreshLayout>(R.id.refresh).isLoading && pageNum > 1) pageNum--
                    stopRefreshAndLoad()
                }
            },
            getToken(), list
        )
    }

    private fun confirm(position: Int) {
        val o = data[position]
        val dialog = MessageDialog.createWithTitle("提示信息", "是否删除 " + o.getSubjectName() + " ？")
        dialog.setAllowCancel(true)
        dialog.setOnMessageDialogListener { view, i ->
            dialog.dismiss()
            if (i == 1) {
                // The record is read again at this position once the dialog is answered.
                val o = data[position]
                delete(arrayListOf(o.getId()))
            }
        }
        dialog.show(childFragmentManager, TAG)
    }

    private fun confirm(ids: ArrayList<String>) {
        val dialog = MessageDialog.createWithTitle("提示信息", "是否删除已选择的" + ids.size + " 条记录？")
        dialog.setAllowCancel(true)
        dialog.setOnMessageDialogListener { view, i ->
            dialog.dismiss()
            if (i == 1) {
                delete(ids)
            }
        }
        dialog.show(childFragmentManager, TAG)
    }

    private fun delete(ids: ArrayList<String>) {
        // Ids are joined with commas and no trailing separator, so ["a","b","c"] becomes "a,b,c".
        val buffer = StringBuffer()
        for (s in ids) {
            if (buffer.isEmpty()) {
                buffer.append(s)
            } else {
                buffer.append(",$s")
            }
        }
        OkHttpUtil.getInstance()
            .doDelete(Api().DEL_NOTE_QUES, TAG, object : NetCallBack {
                override fun OnSuccess(resp: BaseResp?) {
                    ToastUtils.showFormattedToast("删除成功")
                    // Rows leave the local list only after the server confirms the deletion.
                    remove(ids)
                }

                override fun OnFailed(e: String?, code: Int) {
                    ToastUtils.showFormattedToast(e)
                }
            }, getToken(), Param("ids", buffer.toString()))
    }

    private fun remove(ids: ArrayList<String>) {
        for (s in ids) {
            // Every record with a matching id is dropped, and the adapter is notified once after
            // all ids are processed.
            data.removeAll { bean -> s == bean.getId() }
        }
        adp.notifyDataSetChanged()
    }
}
