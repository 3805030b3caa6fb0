/*
 * Shows a paged list of a teacher's course work, loaded by GET from the url, status and workType
 * passed in the fragment arguments, with pull-to-refresh and load-more. getWorkList fills the
 * shared data list, and setAdapter binds it, so both the data list and pageNum decide whether a
 * response replaces or extends the list. Item clicks either open detail activities or show confirm
 * dialogs. Confirmed publish and revoke requests post to the server and then reload from page 1.
 * Refreshes asked for while the fragment is hidden are held in needRefresh until it becomes
 * visible.
 */
package com.norroza.online.edu.view.fragment.work

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.LinearLayoutManager

import com.norroza.online.edu.R
import com.norroza.online.edu.api.Api
import com.norroza.online.edu.api.bean.response.ResTeachWork
import com.norroza.online.edu.api.bean.response.SignInClass
import com.norroza.online.edu.common.adapter.work.TeachIssueLessonWorkAdpter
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

import kotlinx.android.synthetic.main.fragment_normal_recycler.*

import org.json.JSONArray
import org.json.JSONObject

import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import com.scwang.smart.refresh.layout.api.RefreshLayout
import unnamed.ToastUtils

class TeachLessonWorkFragment : UIFragment() {
    private val TAG = javaClass.name
    /**
     * The adapter holds this same list instance, and getWorkList changes it in place, so a notify
     * is enough for the adapter to show new items.
     */
    private var data: ArrayList<ResTeachWork.TeachWork> = arrayListOf()      //课程作业
    /**
     * Placeholder value, replaced by the "url" argument in onActivityCreated when arguments exist.
     */
    private var url = Api().GET_NOT_ISSUE_WORK
    private var status = "0"
    private val pageSize = 10
    /**
     * One-based page index; load-more raises it before the request, and a failed request lowers it
     * again.
     */
    private var pageNum = 1
    /**
     * Starts false and is updated only by setUserVisibleHint, so notifyData called before the
     * first visibility change is deferred.
     */
    private var isVisibleToUser: Boolean = false
    /**
     * Built at construction with whatever mContext holds then; setAdapter replaces it with a fresh
     * adapter on every first-page load.
     */
    private var adp = TeachIssueLessonWorkAdpter(data, mContext)
    /**
     * Set by notifyData while hidden and cleared when setUserVisibleHint reloads the list.
     */
    private var needRefresh = false
    private var workType = 0 //作业类型

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_normal_recycler, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // With no arguments, init is never called, so no listener is attached and nothing is
        // loaded.
        arguments?.let {
            url = it.getString("url", Api().GET_NOT_ISSUE_WORK)
            status = it.getString("status", "0")
            workType = it.getInt("workType", 0)
            init()
        }
    }

    /**
     * 初始化视图与数据等
     */
    private fun init() {
        rvWrongBook.layoutManager = LinearLayoutManager(mContext)
        refresh.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                // Resetting to 1 makes the success handler clear the list instead of appending.
                pageNum = 1
                getWorkList()
            }

            override fun onLoadMore(refreshLayout: RefreshLayout) {
                // Raised before the request; OnFailed lowers it again so the same page is retried
                // on the next load-more.
                pageNum++
                getWorkList()
            }
        })
        getWorkList()
    }

    private fun stopRefreshAndLoad() {
        refresh?.finishRefresh()
        refresh?.finishLoadMore()
    }

    @SuppressLint("NotifyDataSetChanged")
    private fun setAdapter() {
        // Shows the empty-state text whenever the list has no items, on any page.
        if (data.size > 0) {
            tvNoData?.visibility = View.GONE
        } else {
            tvNoData?.visibility = View.VISIBLE
        }
        //如果是分页直接刷新
        if (pageNum > 1) {
            // Later pages only add items to the list the current adapter already holds, so the
            // click listener bound on page 1 stays in place.
            adp.notifyDataSetChanged()
            return
        }
        // On page 1 a new adapter is built over the same data list and rebound, which is why the
        // click listener is set again below.
        adp = TeachIssueLessonWorkAdpter(data, mContext)
        rvWrongBook?.adapter = adp
        adp.setOnItemClickListener(object : TeachIssueLessonWorkAdpter.OnItemClickListener { override fun onItemClicked(type: TeachIssueLessonWorkAdpter.clickType, item: ResTeachWork.TeachWork) {
            when (type) {
                TeachIssueLessonWorkAdpter.clickType.ISSUE -> {
                    showConfirm(item.id)
                }
                TeachIssueLessonWorkAdpter.clickType.CORRECT -> {
                    val classes = item.classDtos
                    // Opening the class view needs at least one assigned class; with an empty
                    // classDtos only a toast is shown.
                    if (classes.isNotEmpty()) {
                        val bundle = Bundle()
                        bundle.putString("work", GsonUtil.toJson(item))
                        bundle.putInt("parseStatus", item.explainState)
                        // The nullable mcqHalf is passed as an int: true becomes 1, false becomes
                        // 0 and null becomes -1. CLASS and SEE use the same encoding.
                        bundle.putInt("mcqHalf", when (item.mcqHalf) { true -> 1; false -> 0; null -> -1 })
                        startActivity(WorkClassInfoActivity().javaClass, bundle)
                    } else {
                        ToastUtils.showResToast(R.string.该作业无布置班级信息)
                    }
                }
                TeachIssueLessonWorkAdpter.clickType.CLASS -> {
                    val classes = item.classDtos
                    if (classes.isNotEmpty()) {
                        val bundle = Bundle()
                        bundle.putString("work", GsonUtil.toJson(item))
                        bundle.putInt("mcqHalf", when (item.mcqHalf) { true -> 1; false -> 0; null -> -1 })
                        startActivity(WorkIssueListActivity().javaClass, bundle)
                    } else {
                        ToastUtils.showResToast(R.string.该作业无布置班级信息)
                    }
                }
                TeachIssueLessonWorkAdpter.clickType.DEL -> {
                    val classes = item.classDtos
                    // Revoking is requested for every class in classDtos; with an empty list the
                    // request carries an empty classIds array.
                    showRevokeConfirm(item.id, classes)
                }
                TeachIssueLessonWorkAdpter.clickType.SEE -> {
                    val bundle = Bundle()
                    // The id is a Long here and is cut to Int for the extra.
                    bundle.putInt("id", item.id.toInt())
                    bundle.putInt("classId", -11)
                    bundle.putInt("type", 0)
                    bundle.putInt("mcqHalf", when (item.mcqHalf) { true -> 1; false -> 0; null -> -1 })
                    startActivity(WorkResultInfoActivity().javaClass, bundle)
                }
                TeachIssueLessonWorkAdpter.clickType.PUBLISH -> {
                    showPublishConfirm(item.id)
                }
                TeachIssueLessonWorkAdpter.clickType.INTROSPECTION -> {
                    val bundle = Bundle()
                    bundle.putString("work", GsonUtil.toJson(item))
                    // Request code 304 is the one onActivityResult watches to refresh the list
                    // when this activity returns RESULT_OK.
                    startActivityForResult(IntrospectionActivity().javaClass, bundle, 304)
                }
            }
        } })
    }

    /**
     * 数据刷新
     */
    fun notifyData() {
        if (isVisibleToUser) {
            pageNum = 1
            getWorkList()
        } else {
            needRefresh = true
        }
    }

    private fun getWorkList() {
        val param = arrayListOf(
            Param("pageSize", pageSize),
            Param("pageNum", pageNum),
            Param("checked", status),
        )
        if (workType > 0) {
            param.add(Param("workType", workType))
        }
        OkHttpUtil.getInstance()
            .requestAsyncGet(url, TAG, object : NetCallBack {
                override fun OnSuccess(resp: BaseResp?) {
                    // The response data is parsed into ResTeachWork and cast without a null check.
                    val work = GsonUtil.fromJson(resp?.data, ResTeachWork().javaClass) as ResTeachWork
                    // Example: after page 1 holds 10 items, a successful page 2 appends up to 10
                    // more for 20 in total, while any page-1 response replaces the whole list.
                    if (pageNum > 1) {
                        data.addAll(work.list)
                    } else {
                        data.clear()
                        data.addAll(work.list)
                    }
                    // Load-more is turned off once the server reports no next page, so pageNum
                    // stops growing.
                    refresh?.setEnableLoadMore(work.isHasNextPage())
                    setAdapter()
                    stopRefreshAndLoad()
                }

                override fun OnFailed(e: String?, code: Int) {
                    ToastUtils.showToast(e)
                    // Example: a failed request for page 3 sets pageNum back to 2, so the next
                    // load-more asks for page 3 again; a failed page-1 request leaves it at 1.
                    if (pageNum > 1) {
                        pageNum--
                    }
                    // Both the refresh and the load-more indicators are stopped on every outcome,
                    // whichever one started the request.
                    stopRefreshAndLoad()
                }

            }, getToken(), param)
    }

    private fun showConfirm(id: Long) {
        val dialog = MessageDialog.createWithButtons(
            getString(R.string.提示信息),
            getString(R.string.发布作业提示),
            getString(R.string.班级作业),
            getString(R.string.课程作业),
            true
        )
        // Dialog button type 1 goes to the lesson-choice screen through jump2; any other type goes
        // to the class-choice screen through jump. The dialog is dismissed in both cases.
        dialog.setOnMessageDialogListener { _, type ->
            if (type == 1) {
                jump2(id)
            } else {
                jump(id)
            }
            dialog.dismiss()
        }
        dialog.show(childFragmentManager, TAG)
    }

    private fun showPublishConfirm(id: Long) {
        val dialog = MessageDialog.createWithCancel(
            getString(R.string.提示信息),
            getString(R.string.公布解析提示),
            true
        )
        dialog.setOnMessageDialogListener { _, type ->
            if (type == 1) {
                publishWork(id)
            }
            dialog.dismiss()
        }
        dialog.show(childFragmentManager, TAG)
    }

    private fun showRevokeConfirm(l: Long, classDtos: List<SignInClass>) {
        val dialog = MessageDialog.createWithCancel(
            getString(R.string.提示信息),
            getString(R.string.作业撤回提示),
            true
        )
        dialog.setOnMessageDialogListener { _, type ->
            if (type == 1) {
                val arr = JSONArray()
                for (sic in classDtos) {
                    // Each class id is stored as a Long in the JSON array that revokeWork sends as
                    // classIds.
                    arr.put(sic.id.toLong())
                }
                revokeWork(l, arr)
            }
            dialog.dismiss()
        }
        dialog.show(childFragmentManager, TAG)
    }

    private fun publishWork(l: Long) {
        showLoading(TAG)
        // Sends workId as a form parameter; the loading indicator is shown until either callback
        // runs.
        OkHttpUtil.getInstance().requestPost(Api().PUBLISH_WORK_PARSE, TAG, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                ToastUtils.showResToast(R.string.解析公布成功)
                // After a successful publish, the list is requested again from page 1.
                pageNum = 1
                getWorkList()
                // The reload is asynchronous, so the loading indicator is dismissed before the new
                // list arrives.
                dismissLoading()
            }

            override fun OnFailed(e: String?, code: Int) {
                ToastUtils.showToast(e)
                dismissLoading()
            }

        }, getToken(), Param("workId", l))
    }

    private fun revokeWork(l: Long, arr: JSONArray) {
        showLoading(TAG)
        // The request body has the form {"id": workId, "classIds": [classId, ...]}, posted as a
        // JSON string.
        val json = JSONObject()
        json.put("id", l)
        json.put("classIds", arr)
        OkHttpUtil.getInstance().requestPostJson(Api().REVOKE_WORK, TAG, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                // Shows the server's message instead of a fixed string, then reloads from page 1.
                ToastUtils.showToast(resp?.msg)
                pageNum = 1
                getWorkList()
                dismissLoading()
            }

            override fun OnFailed(e: String?, code: Int) {
                ToastUtils.showToast(e)
                dismissLoading()
            }

        }, getToken(), json.toString())
    }

    /**
     * Both jump targets get the same extras, with the id as a String, and differ only in the
     * activity they open.
     */
    private fun jump(l: Long) {
        val bundle = Bundle()
        bundle.putString("type", "work")
        bundle.putString("id", l.toString())
        startActivity(ChoiceClassPublishActivity().javaClass, bundle)
    }

    private fun jump2(l: Long) {
        val bundle = Bundle()
        bundle.putString("type", "work")
        bundle.putString("id", l.toString())
        startActivity(ChoiceLessonPublishActivity().javaClass, bundle)
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        this.isVisibleToUser = isVisibleToUser
        // A refresh that was deferred while hidden runs here, from page 1 and only once, because
        // needRefresh is cleared first.
        if (isVisibleToUser) {
            if (needRefresh) {
                needRefresh = false
                pageNum = 1
                getWorkList()
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a RESULT_OK return from the activity started with code 304 triggers notifyData;
        // other codes and results are ignored.
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                304 -> notifyData()
            }
        }
    }
}
