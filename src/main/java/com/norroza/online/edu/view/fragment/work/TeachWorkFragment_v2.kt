/*
 * Shows a teacher's assignments in a paged, pull-to-refresh list and runs the actions started from
 * each row. The list's source URL, "checked" status and optional work type come from the fragment
 * arguments. getWorkList fetches one page into the shared data list, and setAdapter then either
 * refreshes the existing adapter or builds a new one. The row actions publish, revoke and publish
 * analysis each confirm in a dialog, post to the server and reload from page 1. Activities
 * launched with publishCode reload the list when they return RESULT_OK.
 */
package com.norroza.online.edu.view.fragment.work

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.norroza.online.edu.R
import com.norroza.online.edu.api.Api
import com.norroza.online.edu.api.bean.response.ResTeachWork
import com.norroza.online.edu.api.bean.response.SignInClass
import com.norroza.online.edu.common.adapter.work.TeachIssueWorkAdpter
import com.norroza.online.edu.common.adapter.work.TeachIssueWorkAdpter.clickType
import com.norroza.online.edu.http.BaseResp
import com.norroza.online.edu.http.NetCallBack
import com.norroza.online.edu.http.OkHttpUtil
import com.norroza.online.edu.http.Param
import com.norroza.online.edu.utils.GsonUtil
import com.norroza.online.edu.view.UIFragment
import com.norroza.online.edu.view.activity.lesson_work.ChoiceLessonPublishActivity
import com.norroza.online.edu.view.activity.lesson_work.IntrospectionActivity
import com.norroza.online.edu.view.activity.work.ChoiceClassPublishActivity
import com.norroza.online.edu.view.activity.work.WorkClassInfoActivity
import com.norroza.online.edu.view.activity.work.WorkIssueListActivity
import com.norroza.online.edu.view.activity.work.WorkResultInfoActivity
import com.norroza.online.edu.widget.MessageDialog
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import org.json.JSONArray
import org.json.JSONObject
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import com.scwang.smart.refresh.layout.api.RefreshLayout
import unnamed.ToastUtils

/**
 * @describe 老师作业
 *
 */

class TeachWorkFragment_v2 : UIFragment() {
    private val TAG = javaClass.name
    /**
     * Holds the rows from every page loaded so far. Page 1 replaces its contents and each later
     * page appends to it, and the adapter is built on this same list.
     */
    private var data = arrayListOf<ResTeachWork.TeachWork>()

    /**
     * Is sent as the workType query parameter only when it is greater than 0, so 0 means no
     * work-type filter.
     */
    private var workType = 0 //作业类型
    private var url: String = Api().GET_NOT_ISSUE_WORK
    /**
     * Is sent as the "checked" query parameter on every list request.
     */
    private var status: String = "0"

    private val pageSize = 10

    /**
     * Is replaced by setAdapter each time page 1 loads. It is only notified in place for later
     * pages.
     */
    private var adp = TeachIssueWorkAdpter(data, mContext)

    /**
     * Is 1-based. Load-more increments it before the request, and a failed load-more moves it back
     * so the same page is requested again.
     */
    private var pageNum = 1
    private val publishCode = 0x112
    /**
     * Is updated by setUserVisibleHint and read by notifyData to choose between reloading now and
     * deferring the reload.
     */
    private var isVisibleToUser = false
    /**
     * Is set when a reload is deferred while the fragment is hidden, and is consumed the next time
     * it becomes visible.
     */
    private var needRefresh = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_normal_recycler, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // init runs only when arguments are present, so a fragment created without arguments never
        // wires the list or loads data. Each missing key falls back to the unpublished-work URL,
        // status "0" and work type 0.
        arguments?.let {
            url = it.getString("url", Api().GET_NOT_ISSUE_WORK)
            status = it.getString("status", "0")
            workType = it.getInt("workType", 0)
            init()
        }
    }

    private fun init() {
        val rv = requireView().findViewById<RecyclerView> ( R.id.rvWrongBook)
        rv.layoutManager = LinearLayoutManager(mContext)
        // Pull-to-refresh resets to page 1, which makes the success handler replace the list.
        // Load-more advances the page, which makes it append.
        requireView().findViewById<SmartRefreshLayout>(R.id.refresh).setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                pageNum = 1
                getWorkList()
            }

            override fun onLoadMore(refreshLayout: RefreshLayout) {
                pageNum++
                getWorkList()
            }
        })

        // Performs the first load, with pageNum still at its initial value of 1.
        getWorkList()
    }

    //停止刷新和加载
    private fun stopRefreshAndLoad() {
        // Both finish calls are made every time because the same handler serves a refresh and a
        // load-more, and the code does not track which one is running.
        requireView().findViewById<SmartRefreshLayout>(R.id.refresh)?.finishRefresh()
        requireView().findViewById<SmartRefreshLayout>(R.id.refresh)?.finishLoadMore()
    }

    @SuppressLint("NotifyDataSetChanged")
    private fun setAdapter() {
        // Shows the empty-data text only when no rows are loaded at all, including when page 1
        // returns an empty list.
        if (data.size > 0)
            requireView().findViewById<TextView>( R.id.tvNoData)?.visibility = View.GONE
        else
            requireView().findViewById<TextView>( R.id.tvNoData)?.visibility = View.VISIBLE
        // For pages after the first, the data list already holds the appended rows, so a full
        // notify is enough. For page 1, a new adapter is created and attached, and the click
        // listener is registered again on it.
        if (pageNum > 1) {
            adp.notifyDataSetChanged()
        } else {
            adp = TeachIssueWorkAdpter(data, mContext)
            requireView().findViewById<RecyclerView>( R.id.rvWrongBook)?.adapter = adp
            adp.setOnItemClickListener(object : TeachIssueWorkAdpter.OnItemClickListener {
                // The data parameter here is the clicked row and hides the fragment's list field
                // of the same name.
                override fun onItemClicked(type: clickType, data: ResTeachWork.TeachWork) {
                    when (type) {
                        clickType.ISSUE -> { //未发布作业
                            showConfirm(data.id)
                        }
                        clickType.DEL -> {//撤回
                            showRevokeConfirm(data.id, data.classDtos)
                        }
                        clickType.SEE -> { //作业详情
                            val bundle = Bundle().apply {
                                // Narrows the row's Long id to Int, so an id above Int.MAX_VALUE
                                // would wrap around.
                                putInt("id", data.id.toInt())
                                putInt("classId", -11)
                                putInt("type", 0)
                                // 未设置时为 -1
                                putInt("mcqHalf", when (data.mcqHalf) { true -> 1; false -> 0; null -> -1 })
                            }
                            startActivity(WorkResultInfoActivity().javaClass, bundle)
                        }
                        clickType.CLASS -> {
                            // Opens the class list only if the work has at least one class.
                            // Otherwise it shows a toast saying no class information exists.
                            if (data.classDtos.isNotEmpty()) {
                                val bundle = Bundle().apply {
                                    // Passes the whole row as JSON for the target screen to read
                                    // back.
                                    putString("work", GsonUtil.toJson(data))
                                    putInt("mcqHalf", when (data.mcqHalf) { true -> 1; false -> 0; null -> -1 })
                                }
                                startActivity(WorkIssueListActivity().javaClass, bundle)
                            } else
                                ToastUtils.showResToast(R.string.该作业无布置班级信息)

                        }
                        clickType.CORRECT -> {
                            if (data.classDtos.isNotEmpty()) {
                                val bundle = Bundle().apply {
                                    putString("work", GsonUtil.toJson(data))
                                    // Passes the row's explainState under the key "parseStatus".
                                    putInt("parseStatus", data.explainState)
                                    putInt("mcqHalf", when (data.mcqHalf) { true -> 1; false -> 0; null -> -1 })
                                }
                                startActivity(WorkClassInfoActivity().javaClass, bundle)
                            } else
                                ToastUtils.showResToast(R.string.该作业无布置班级信息)

                        }
                        clickType.PUBLISH -> {//发布解析
                            showPublishConfirm(data.id)
                        }
                        clickType.INTROSPECTION -> {
                            val bundle = Bundle().apply {
                                putString("work", GsonUtil.toJson(data))
                            }
                            // onActivityResult below only reloads for publishCode, so a result
                            // from this request does not refresh the list.
                            startActivityForResult(IntrospectionActivity().javaClass, bundle, 304)
                        }
                    }
                }
            })
        }
    }

    private fun getWorkList() {
        val params = ArrayList<Param>()
        // For example, load-more from page 1 sends pageSize=10, pageNum=2 and checked=status, plus
        // workType only if it is positive.
        params.add(Param("pageSize", pageSize))
        params.add(Param("pageNum", pageNum))
        params.add(Param("checked", status))
        if (workType > 0)
            params.add(Param("workType", workType))
        OkHttpUtil.getInstance().requestAsyncGet(url, TAG, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                // Casts the parsed response to a non-null ResTeachWork, so a parse that returns
                // null throws here.
                val work = GsonUtil.fromJson(resp?.data, ResTeachWork().javaClass) as ResTeachWork
                if (pageNum > 1) {
                    data.addAll(work.list)
                } else {
                    data.clear()
                    data.addAll(work.list)
                }
                // Turns load-more on or off from the server's next-page flag. When it is off,
                // onLoadMore cannot advance past the last page.
                requireView().findViewById<SmartRefreshLayout>(R.id.refresh)?.setEnableLoadMore(work.isHasNextPage)
                // Must run after the data list is updated, because setAdapter reads its size and
                // pageNum to decide between notifying and rebuilding.
                setAdapter()
                stopRefreshAndLoad()
            }

            override fun OnFailed(e: String?, code: Int) {
                ToastUtils.showFormattedToast(e)
                // Rolls back the increment made by onLoadMore. For example, if page 3 fails,
                // pageNum goes back to 2 and the next load-more asks for 3 again. A failed page-1
                // load leaves pageNum unchanged.
                if (pageNum > 1) pageNum--
                stopRefreshAndLoad()
            }
        }, getToken(), params)
    }

    //班级作业/课程作业选择弹窗
    private fun showConfirm(id: Long) {
        val dlg = MessageDialog.createWithButtons(getString(R.string.提示信息), getString(R.string.发布作业提示),
                getString(R.string.班级作业), getString(R.string.课程作业), true)
        dlg.setOnMessageDialogListener(object : MessageDialog.ButtonClickListener {
            override fun onClick(view: View?, i: Int) {
                // Button index 1 opens ChoiceLessonPublishActivity through jump2, and any other
                // index opens ChoiceClassPublishActivity through jump. Both use publishCode, so
                // either one can trigger a reload on return.
                if (i == 1)
                    jump2(id)
                else
                    jump(id)
                dlg.dismiss()
            }
        })
        dlg.show(childFragmentManager, TAG)
    }

    //公布提示弹窗
    private fun showPublishConfirm(id: Long) {
        val dlg = MessageDialog.createWithCancel(getString(R.string.提示信息), getString(R.string.公布解析提示), true)
        dlg.setOnMessageDialogListener(object : MessageDialog.ButtonClickListener {
            override fun onClick(view: View?, i: Int) {
                // Publishes only on button index 1. The dialog is dismissed for every button.
                if (i == 1)
                    publishWork(id)
                dlg.dismiss()
            }
        })
        dlg.show(childFragmentManager, TAG)
    }

    // 撤回确认弹窗
    private fun showRevokeConfirm(id: Long, classDtos: MutableList<SignInClass>) {
        val dialog = MessageDialog.createWithCancel(getString(R.string.提示信息), getString(R.string.作业撤回提示), true)
        dialog.setOnMessageDialogListener(object : MessageDialog.ButtonClickListener {
            override fun onClick(view: View?, i: Int) {
                if (i == 1) {
                    val arr = JSONArray()
                    // Collects the id of every class the work was assigned to, so the revoke
                    // request covers all of them.
                    classDtos.forEach { arr.put(it.id.toLong()) }
                    revokeWork(id, arr)
                }
                dialog.dismiss()
            }
        })
        dialog.show(childFragmentManager, TAG)
    }

    //公布解析
    private fun publishWork(id: Long) {
        showLoading(TAG)
        // Sends the work id as the "workId" parameter in a form POST.
        OkHttpUtil.getInstance().requestPost(Api().PUBLISH_WORK_PARSE, TAG, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                ToastUtils.showResToast(R.string.解析公布成功)
                // Reloads starting again from page 1.
                pageNum = 1
                getWorkList()
                dismissLoading()
            }

            override fun OnFailed(e: String?, code: Int) {
                ToastUtils.showFormattedToast(e)
                dismissLoading()
            }
        }, getToken(), Param("workId", id))
    }

    //撤回
    private fun revokeWork(id: Long, arr: JSONArray) {
        showLoading(TAG)
        // Builds a JSON body shaped like {"id": 5, "classIds": [1, 2]}, which is posted as a
        // string.
        val json = JSONObject().apply {
            put("id", id)
            put("classIds", arr)
        }
        OkHttpUtil.getInstance().requestPostJson(Api().REVOKE_WORK, TAG, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                // Shows the server's own message instead of a fixed string.
                ToastUtils.showFormattedToast(resp?.msg)
                pageNum = 1
                getWorkList()
                dismissLoading()
            }

            override fun OnFailed(e: String?, code: Int) {
                ToastUtils.showFormattedToast(e)
                dismissLoading()
            }
        }, getToken(), json.toString())
    }

    /**
     * Passes the id as a String together with type "work". jump2 builds an identical bundle and
     * differs only in the target activity.
     */
    private fun jump(id: Long) {
        val bundle = Bundle().apply {
            putString("type", "work")
            putString("id", id.toString())
        }
        startActivityForResult(ChoiceClassPublishActivity().javaClass, bundle, publishCode)
    }

    private fun jump2(id: Long) {
        val bundle = Bundle().apply {
            putString("type", "work")
            putString("id", id.toString())
        }
        startActivityForResult(ChoiceLessonPublishActivity().javaClass, bundle, publishCode)
    }

    /**
     * 可见时刷新数据，否则标记待刷新
     */
    private fun notifyData() {
        // Reloads from page 1 right away when the fragment is visible. Otherwise it defers the
        // reload to setUserVisibleHint.
        if (isVisibleToUser) {
            pageNum = 1
            getWorkList()
        } else {
            needRefresh = true
        }
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        this.isVisibleToUser = isVisibleToUser
        // Runs a deferred reload when the fragment becomes visible. It does not reset pageNum
        // here.
        if (isVisibleToUser && needRefresh) {
            needRefresh = false
            getWorkList()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Reloads from page 1 only when the publish screen returns RESULT_OK. A cancelled publish
        // leaves the list as it is.
        if (resultCode == Activity.RESULT_OK && requestCode == publishCode) {
            pageNum = 1
            getWorkList()
        }
    }
}
