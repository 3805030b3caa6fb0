/*
 * Shows a paged, pull-to-refresh list of questions in two tabs chosen by a radio group: the user's
 * own questions and all questions. Each tab keeps its own item list, adapter and last parsed
 * response, but both tabs share the single pageNum field. Both lists are fetched at start. A
 * finished request rebinds the RecyclerView only if its tab is the one showing. Deleting works
 * only from the own tab: a confirm dialog leads to a delete request, then page 1 is fetched again.
 */
package com.norroza.online.edu.view.activity

import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import androidx.recyclerview.widget.LinearLayoutManager
import com.norroza.online.edu.R
import com.norroza.online.edu.api.Api
import com.norroza.online.edu.api.bean.response.ResDifficult
import com.norroza.online.edu.api.bean.response.online_course.TeacherCer
import com.norroza.online.edu.common.adapter.DifficultAdapter
import com.norroza.online.edu.http.BaseResp
import com.norroza.online.edu.http.NetCallBack
import com.norroza.online.edu.http.OkHttpUtil
import com.norroza.online.edu.http.Param
import com.norroza.online.edu.utils.GsonUtil
import com.norroza.online.edu.utils.PopListUtils
import com.norroza.online.edu.view.UIActivity
import com.norroza.online.edu.widget.DividerListItemDecoration
import com.norroza.online.edu.widget.MessageDialog
import kotlinx.android.synthetic.main.activity_diffcult.*
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import com.scwang.smart.refresh.layout.api.RefreshLayout
import unnamed.ToastUtils

/**
 * 我的提问
 */
class DifficultActivity : UIActivity() {
    private val TAG = javaClass.name
    //1我的 2全部
    private var type = 1
    private val pageSize = 10
    /**
     * The page sent by whichever request runs next; it is shared by both tabs and reset to 1 by
     * refresh and after a delete.
     */
    private var pageNum = 1
    private var data = ArrayList<ResDifficult.Difficult>()
    private var dataAll = ArrayList<ResDifficult.Difficult>()
    private var adp = DifficultAdapter(data, this)
    private var adpAll = DifficultAdapter(dataAll, this)
    /**
     * The last parsed response for each tab; setMyAdapter and setAllAdapter read its isHasNextPage
     * to turn the load-more footer on or off.
     */
    private var resMy: ResDifficult? = null
    private var resAll: ResDifficult? = null
    /**
     * Teacher certificates shown in the popup; getTeacherCer refills this list on every call.
     */
    private val faces = ArrayList<TeacherCer>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_diffcult)
        init()
    }

    private fun init() {
        cvTitle.setTitleWithBack(getString(R.string.myQues), this)
        rvDifficult.layoutManager = LinearLayoutManager(this)
        rvDifficult.addItemDecoration(DividerListItemDecoration(this, LinearLayout.VERTICAL, R.drawable.divider_vertical_list))
        refresh.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                // The next page is derived from the items already held by the showing tab, e.g. 20
                // items with pageSize 10 gives 20 / 10 + 1 = 3.
                pageNum = (if (type == 1) data.size else dataAll.size) / pageSize + 1
                if (type == 1) getDifficult() else getAllDifficult()
            }

            override fun onRefresh(refreshLayout: RefreshLayout) {
                pageNum = 1
                if (type == 1) getDifficult() else getAllDifficult()
            }
        })
        rgDifficult.setOnCheckedChangeListener { _, i ->
            when (i) {
                R.id.rdDifficult1 -> {
                    type = 1
                    setMyAdapter()
                }
                R.id.rdDifficult2 -> {
                    type = 2
                    setAllAdapter()
                }
                else -> {
                }
            }
        }
        // Both tabs load up front, each with pageNum 1, so the second tab already has data when
        // the user switches to it.
        getDifficult()
        getAllDifficult()
    }

    /**
     * Runs on success and on failure, so the refresh or load-more spinner stops whichever gesture
     * started the request.
     */
    private fun stopRefreshAndLoad() {
        refresh?.finishRefresh()
        refresh?.finishLoadMore()
    }

    private fun getDifficult() {
        val params = ArrayList<Param>()
        params.add(Param("pageSize", pageSize))
        params.add(Param("pageNum", pageNum))

        OkHttpUtil.getInstance().requestAsyncGet(Api().GET_MY_DIFFICULT, TAG, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                // The non-null cast means a null result from the parse throws here instead of
                // going on.
                resMy = GsonUtil.fromJson(resp?.getData(), ResDifficult().javaClass) as ResDifficult
                // Later pages append. Page 1 clears and refills the same list instance, because
                // the adapters hold this list by reference.
                if (pageNum > 1) {
                    data.addAll(resMy!!.list)
                } else {
                    data.clear()
                    data.addAll(resMy!!.list)
                }
                // If the other tab is showing, the new data only waits in the list until
                // setMyAdapter runs on a tab switch.
                if (type == 1) setMyAdapter()
                stopRefreshAndLoad()
            }

            override fun OnFailed(e: String?, code: Int) {
                ToastUtils.showFormattedToast(e)
                stopRefreshAndLoad()
            }
        }, getToken(), params)
    }

    private fun getAllDifficult() {
        val params = ArrayList<Param>()
        params.add(Param("pageSize", pageSize))
        params.add(Param("pageNum", pageNum))

        OkHttpUtil.getInstance().requestAsyncGet(Api().GET_ALL_DIFFICULT, TAG, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                resAll = GsonUtil.fromJson(resp?.getData(), ResDifficult().javaClass) as ResDifficult
                if (pageNum > 1) {
                    dataAll.addAll(resAll!!.list)
                } else {
                    dataAll.clear()
                    dataAll.addAll(resAll!!.list)
                }
                if (type == 2) setAllAdapter()
                stopRefreshAndLoad()
            }

            override fun OnFailed(e: String?, code: Int) {
                ToastUtils.showFormattedToast(e)
                stopRefreshAndLoad()
            }
        }, getToken(), params)
    }

    private fun setMyAdapter() {
        if (resMy != null) refresh?.setEnableLoadMore(resMy!!.isHasNextPage)
        // A new adapter is built for page 1 or when the RecyclerView still shows the other tab's
        // adapter; a load-more on the same tab only notifies the existing adapter.
        if (pageNum == 1 || rvDifficult.adapter !== adp) {
            adp = DifficultAdapter(data, this)
            rvDifficult.adapter = adp
        } else {
            adp.notifyDataSetChanged()
        }
        // The listener is set again after every rebind, since a freshly built adapter has none.
        // The lambda's type parameter shadows the activity's type field.
        adp.setOnItemClickListener(object : DifficultAdapter.OnItemClickListener {
            override fun onItemClicked(pos: Int, type: Int) {
                when (type) {
                    -1 -> {//删除
                        confirm(data[pos])
                    }
                    0 -> {//详情
                        val bundle = Bundle()
                        bundle.putInt("id", data[pos].id)
                        startActivity(DifficultDetailActivity().javaClass, bundle)
                    }
                    else -> {
                    }
                }
            }
        })

    }

    private fun setAllAdapter() {
        if (resAll != null) refresh.setEnableLoadMore(resAll!!.isHasNextPage)
        if (pageNum == 1 || rvDifficult.adapter !== adpAll) {
            adpAll = DifficultAdapter(dataAll, this)
            // The all-questions tab hides the delete control, and its click listener opens the
            // detail screen whatever type code arrives.
            adpAll.setShowDel(false)
            rvDifficult.adapter = adpAll
        } else {
            adpAll.notifyDataSetChanged()
        }
        adpAll.setOnItemClickListener(object : DifficultAdapter.OnItemClickListener {
            override fun onItemClicked(pos: Int, type: Int) {
                val bundle = Bundle()
                bundle.putInt("id", dataAll[pos].id)
                startActivity(DifficultDetailActivity().javaClass, bundle)
            }
        })
    }

    /**
     * Parses a JSON list of certificates and rewrites each name into a two-line label of teacher
     * name and certificate number, then shows the popup.
     */
    private fun getTeacherCer(grantTeacher: String) {
        faces.clear()
        GsonUtil.parseList(grantTeacher, TeacherCer::class.java).apply {
            faces.addAll(this)
        }
        faces.forEach {
            it.name = "教师姓名：${it.grantTeacherName}\n资格证编号：${it.grantTeacherNumber}"
        }
        showCer()
    }

    private fun showCer() {

        // The popup is centred on the window's decor view; choosing an entry only dismisses it
        // through PopDismissListener.
        PopListUtils.showSinglePop(
            this, "教师资质", faces,
            PopDismissListener()
        ).showAtLocation(this.window.decorView, Gravity.CENTER, 0, 0)
    }

    private fun confirm(difficult: ResDifficult.Difficult) {
        MessageDialog.createWithTitle("提示信息", "是否删除当前记录？")
            .apply {
                setAllowCancel(true)
                setOnMessageDialogListener(object : MessageDialog.ButtonClickListener {
                    override fun onClick(view: View?, which: Int) {
                        dismiss()
                        // The dialog is dismissed for any button, but only which == 1 goes on to
                        // send the delete.
                        if (which == 1) delete(difficult.id)
                    }
                })
                show(supportFragmentManager, TAG)
            }
    }

    /**
     * Sends the id as the "ids" parameter. On success it reloads the own list from page 1, which
     * replaces its contents; on failure it only shows a toast and the list stays as it is.
     */
    private fun delete(i: Int) {
        OkHttpUtil.getInstance().doDelete(Api().DEL_MY_DIFFICULT, TAG, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                pageNum = 1
                getDifficult()
            }

            override fun OnFailed(e: String?, code: Int) {
                ToastUtils.showFormattedToast(e)
            }
        }, getToken(), Param("ids", i.toString()))
    }
}
