/*
 * Lists the user's collected question papers, fetched page by page from the server, with
 * pull-to-refresh and load-more. The user can open a paper, or delete one or many after a confirm
 * dialog. doGet sets the major and subject filter and starts the first fetch. Each reply either
 * replaces or extends the shared data list, which the adapter reads directly. The list is rebuilt
 * only while the page is visible; otherwise isRefresh stays set and setUserVisibleHint rebuilds it
 * when the page is shown. Deletion sends one request per chosen id and removes each row as its own
 * reply succeeds.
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
import org.json.JSONObject
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import com.scwang.smart.refresh.layout.api.RefreshLayout
import unnamed.ToastUtils

/**
 * 题卷
 */
class QuesCollectFragment : UIFragment() {

    private var mainView: View? = null
    private val TAG = javaClass.name
    private var data = ArrayList<ResQuesRecord.ListBean>()
    private val pageSize = 10
    /**
     * Page index starting at 1; load-more raises it before the request, and a failed load rolls it
     * back.
     */
    private var pageNum = 1
    private var subId = -1
    /**
     * -1 means no filter, so neither majorId nor subjectId is sent.
     */
    private var majorId = -1

    /**
     * Replaced by a new adapter each time page 1 is shown, so its listeners are set again in
     * setAdapter.
     */
    var adp = QuesCollectAdpter(data, mContext)
    /**
     * Ids still waiting for a delete reply; each success takes its id out, and an empty list marks
     * the last one done.
     */
    private val delArr = ArrayList<String>()//点击的id
    /**
     * Set when a fetch starts and cleared once setAdapter has shown the data, so a reply that came
     * while the page was hidden is shown on the next visible hint.
     */
    private var isRefresh = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        mainView = inflater.inflate(R.layout.fragment_recycler, container, false)
        init()
        return mainView
    }

    fun doGet(subId: Int, maId: Int) {
        this.subId = subId
        majorId = maId
        getQuesCollect()
    }

    private fun init() {
        mainView!!.findViewById<RecyclerView>(R.id.rvList).layoutManager = LinearLayoutManager(mContext)
        val drawable = activity!!.resources.getDrawable(R.drawable.zwsc)
        drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
        mainView?.findViewById<TextView>(R.id.tvNoData)?.setCompoundDrawables(null, drawable, null, null)

        mainView!!.findViewById<CheckBox>(R.id.ckItem).setOnCheckedChangeListener { _, isChecked -> adp.selectAll(isChecked) }
        mainView!!.findViewById<Button>(R.id.btnDelete).setOnClickListener {
            if (adp.getCheckedList().isNotEmpty()) confirm(adp.getCheckedList())
        }
        mainView!!.findViewById<SmartRefreshLayout>(R.id.refresh).setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                pageNum++
                getQuesCollect()
            }

            override fun onRefresh(refreshLayout: RefreshLayout) {
                pageNum = 1
                getQuesCollect()
            }
        })
    }

    /**
     * Shows or hides the delete bar and the row checkboxes. Hiding also clears the count text and
     * unticks select-all, so the next selection starts clean.
     */
    fun select(visible: Int) {
        if (visible == View.GONE) {
            mainView!!.findViewById<TextView>(R.id.tvNum).text = ""
            mainView!!.findViewById<CheckBox>(R.id.ckItem).isChecked = false
        }
        mainView!!.findViewById<LinearLayout>(R.id.llDelte).visibility = visible
        adp.setShowCheck(visible)
    }

    private fun stopRefreshAndLoad() {
        mainView?.findViewById<SmartRefreshLayout>(R.id.refresh)?.finishRefresh()
        mainView?.findViewById<SmartRefreshLayout>(R.id.refresh)?.finishLoadMore()
    }

    private fun setAdapter() {
        isRefresh = false
        if (data.size > 0) {
            mainView!!.findViewById<TextView>(R.id.tvNoData).visibility = View.GONE
        } else {
            mainView!!.findViewById<TextView>(R.id.tvNoData).visibility = View.VISIBLE
            mainView?.findViewById<TextView>(R.id.tvNoData)?.text = "暂无试卷"
        }
        // Later pages are appended to the same list, so a notify is enough; page 1 gets a fresh
        // adapter and click listener.
        if (pageNum > 1) {
            adp.notifyDataSetChanged()
        } else {
            adp = QuesCollectAdpter(data, mContext)
            mainView!!.findViewById<RecyclerView>(R.id.rvList).adapter = adp
            adp.setShowButton(View.GONE)
            adp.setOnItemClickListener(object : QuesCollectAdpter.QuesCollectItemClickListener{
                override fun onItemClicked(pos: Int, type: Int) {
                    // type -1 asks to delete that row, 0 opens the detail screen with the row as
                    // "obj", and 2 updates the count. For example, 2 rows ticked of 10 loaded
                    // shows "2/10". Other types are ignored.
                    when(type){
                        -1->confirm(pos)
                        0->startActivity(
                            QuesDetailActivity().javaClass, Bundle().apply {
                                putParcelable("obj", data[pos])
                            }
                        )
                        2->mainView!!.findViewById<TextView>(R.id.tvNum).text = adp.getCheckedList().size.toString() + "/" + data.size.toString()
                    }
                }

            })

        }
    }

    /**
     * 获取收藏试卷
     */
    private fun getQuesCollect() {
        isRefresh = true
        val arr = ArrayList<Param>()
        // The subject id is sent only together with a major id; subId alone is not sent.
        if (majorId != -1) {
            arr.add(Param("majorId", majorId))
            arr.add(Param("subjectId", subId))
        }
        arr.add(Param("pageSize", pageSize))
        arr.add(Param("pageNum", pageNum))
        OkHttpUtil.getInstance().requestAsyncGet(Api().GET_COLLECT_QUES, TAG, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                val bean = GsonUtil.fromJson(resp?.data, ResQuesRecord().javaClass) as ResQuesRecord
                // Page 1 clears and refills the list in place, because the adapter was built on
                // this same list object.
                if (pageNum > 1) data.addAll(bean.list) else {
                    data.clear()
                    data.addAll(bean.list)
                }
                // Load-more is turned off once the reply says there is no next page.
                mainView!!.findViewById<SmartRefreshLayout>(R.id.refresh).setEnableLoadMore(bean.isHasNextPage)
                if (isVisibleTo) {
                    setAdapter()
                }
                stopRefreshAndLoad()
            }

            override fun OnFailed(e: String?, code: Int) {
                ToastUtils.showFormattedToast(e)
                // Undoes the step from onLoadMore, so a retry asks for the same page. For example,
                // a failure on page 3 leaves pageNum at 2.
                if (pageNum > 1) pageNum--
                stopRefreshAndLoad()
            }
        }, getToken(), arr)
    }

    /**
     * 删除1个
     */
    private fun confirm(position: Int) {
        // delArr is replaced, not appended to, so only this row's id is deleted on confirm.
        delArr.clear()
        delArr.addAll(arrayListOf(data[position].questionId.toString()))
        val dia = MessageDialog.createWithTitle("提示信息", "是否删除 " + data[position].subjectName + " ？")
        dia.setAllowCancel(true)
        dia.setOnMessageDialogListener { view, i ->
            dia.dismiss()
            // Only i == 1 deletes; any other button just closes the dialog.
            if (i == 1)doDelete()
        }
        dia.show(childFragmentManager, TAG)
    }

    /**
     * 删除多个
     */
    private fun confirm(num: ArrayList<String>) {
        delArr.clear()
        delArr.addAll(num)
        val dia = MessageDialog.createWithTitle("提示信息", "是否删除已选择的${num.size} 条记录？")
        dia.setAllowCancel(true)
        dia.setOnMessageDialogListener { view, i ->
            dia.dismiss()
            if (i == 1)doDelete()
        }
        dia.show(childFragmentManager, TAG)
    }

    private fun doDelete() {
        // One POST goes out per id, and each reply removes only its own row.
        for (num in delArr) {
            delete(num)
        }
    }

    private fun delete(num: String) {
        val json = JSONObject()
        json.put("questionId", num)
        OkHttpUtil.getInstance().requestPostJson(Api().DEL_COLLECT_QUES, TAG, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                remove(arrayListOf(num))
                // Toasts only after the last pending id is removed. For example, deleting "3" and
                // "5" toasts once, after the second reply. A failed id stays in delArr, so no
                // success toast appears in that case.
                if(delArr.size<1) ToastUtils.showFormattedToast("删除成功")
            }

            override fun OnFailed(e: String?, code: Int) {
                ToastUtils.showFormattedToast(e)
            }
        }, getToken(), json.toString())
    }

    private fun remove(num: ArrayList<String>) {
        for (id in num)
            // Loops over a copy so rows can be removed from data during the loop.
            for (d in ArrayList(data))
                if (id == d.questionId.toString()){
                    data.remove(d)//移除数据集合中的bean
                    delArr.remove(id)//移除待删除数据
                }

               // Any successful delete leaves selection mode and resets the count.
               select(View.GONE)//隐藏
        adp.notifyDataSetChanged()
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        isVisibleTo = isVisibleToUser
        if (isVisibleToUser && isRefresh) //当前是显示状态，并且本次刷新了数据，则刷新列表
            setAdapter()
    }

}
