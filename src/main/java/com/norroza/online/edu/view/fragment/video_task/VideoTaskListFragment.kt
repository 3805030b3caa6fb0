/*
 * Shows a paged, pull-to-refresh list of video tasks for one selected university, and sends a
 * tapped task through agreement checks before opening its details. The host calls setType or clear
 * to choose the university, task type and state. When the page is hidden, the load waits in
 * needRefresh until setUserVisibleHint reports it visible. getList sends the page and filters to
 * the task-list endpoint; its callback fills the shared record list, switches load-more on or off
 * against the server total, and rebuilds or notifies the adapter. Item taps go to checkData, which
 * either calls the host's SignAgreementCallback or runs checkVersion, and checkVersion asks the
 * server whether an agreement changed before starting TaskDetailsActivity.
 */
package com.norroza.online.edu.view.fragment.video_task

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
import com.norroza.online.edu.api.VideoTaskApi
import com.norroza.online.edu.api.bean.response.video_task.VideoTaskList
import com.norroza.online.edu.api.bean.response.video_task.VtUniversitySignUpSate
import com.norroza.online.edu.common.adapter.video_task.VideoTaskRecordAdapter
import com.norroza.online.edu.http.BaseResp
import com.norroza.online.edu.http.NetCallBack
import com.norroza.online.edu.http.OkHttpUtil
import com.norroza.online.edu.http.Param
import com.norroza.online.edu.utils.GsonUtil
import com.norroza.online.edu.view.UIFragment
import com.norroza.online.edu.view.activity.video_task.TaskAgreementActivity
import com.norroza.online.edu.view.activity.video_task.TaskDetailsActivity
import com.norroza.online.edu.widget.MessageDialog
import com.scwang.smart.refresh.layout.SmartRefreshLayout

import unnamed.ToastUtils
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener

class VideoTaskListFragment:UIFragment() {

    /**
     * Serves both as the request tag for OkHttpUtil and as the tag for the loading indicator.
     */
    private val TAG = javaClass.name
    private val pageSize = 10
    private var pageNum = 1
    /**
     * A value of -1 means no university is chosen; getList treats any value of 0 or less as an
     * empty list and sends no request.
     */
    private var universityId = -1
    private var state = 0
    private var taskType = 0
    /**
     * Every adapter is built over this same list instance, so clearing or filling it here changes
     * what the view shows once the adapter is notified.
     */
    private val record = arrayListOf<VideoTaskList>()
    private var adapter: VideoTaskRecordAdapter = VideoTaskRecordAdapter(record, mContext)
    /**
     * Mirrors setUserVisibleHint; when filters change while the page is hidden, needRefresh is set
     * instead, so the deferred load runs once on the next show.
     */
    private var isVisibleToUser: Boolean = false
    private var needRefresh: Boolean = false
    /**
     * Request codes for TaskAgreementActivity: REQ1 for agreement type 0, REQ2 for any other type.
     * onActivityResult reacts only to REQ_TASK.
     */
    private val REQ1 = 0x1010
    private val REQ2 = 0x1020
    /**
     * Host callback, run when a task of non-zero type is tapped and the university has not signed
     * the agreement.
     */
    private var check:SignAgreementCallback?=null
    /**
     * Holds the last university given to setType; checkData ignores taps while this is null.
     */
    private var university:VtUniversitySignUpSate?=null
    private var name = ""
    private val REQ_TASK = 0x1030

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_normal_recycler, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        init()
    }

    private fun init() {
        // Only the layout manager is set here; setAdapter attaches the adapter once the first page
        // is loaded.
        requireView().findViewById<RecyclerView>(R.id.rvWrongBook)?.layoutManager = LinearLayoutManager(mContext)
        requireView().findViewById<SmartRefreshLayout>(R.id.refresh)?.apply {
            setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener{
                override fun onLoadMore(refreshLayout: RefreshLayout) {
                    // The page number goes up before the request; OnFailed steps it back, so a
                    // retry asks for the same page again.
                    pageNum += 1
                    getList()
                }

                override fun onRefresh(refreshLayout: RefreshLayout) {
                    // Clears the list and notifies at once, so stale rows vanish while page 1
                    // loads.
                    pageNum = 1
                    record.clear()
                    adapter.notifyDataSetChanged()
                    getList() }
            })
        }
    }

    private fun stopRefreshLoadMore(){
        requireView().findViewById<SmartRefreshLayout>(R.id.refresh)?.finishRefresh()
        requireView().findViewById<SmartRefreshLayout>(R.id.refresh)?.finishLoadMore()
    }

    private fun getList(){
        // With no university chosen, shows the empty state and stops the spinners without touching
        // the network.
        if(universityId<=0){
            record.clear()
            stopRefreshLoadMore()
            setAdapter()
            return
        }
        val para = arrayListOf<Param>().apply {
            add(Param("pageNum", pageNum))
            add(Param("pageSize", pageSize))
            add(Param("universityId", universityId))
            add(Param("type", taskType))
            add(Param("state", state))
            add(Param("keyWord", name))
        }
        OkHttpUtil.getInstance().requestAsyncGet(VideoTaskApi.GET_TASK_LIST1,
            TAG, object: NetCallBack{
                override fun OnSuccess(resp: BaseResp?) {
                    val res = GsonUtil.parseResList(resp?.data, VideoTaskList().javaClass)
                    // Page 1 replaces the list; later pages are appended to it.
                    if(pageNum==1) record.clear()
                    record.addAll(res.list)
                    // Load-more stays on while fewer rows are held than the server total. With
                    // total 25 and pageSize 10, record holds 20 after page 2, so load-more stays
                    // on; after page 3 it holds 25, so load-more turns off.
                    requireView().findViewById<SmartRefreshLayout>(R.id.refresh)?.setEnableLoadMore(record.size<res.total)
                    setAdapter()
                    stopRefreshLoadMore()
                }
                override fun OnFailed(e: String?, code: Int) {
                    // Undoes the increment from onLoadMore; pageNum never drops below 1.
                    if(pageNum>1) pageNum -= 1
                    ToastUtils.showToast(e)
                    stopRefreshLoadMore()
                }
            }, getToken(),para)
    }

    private fun setAdapter() {
        // For page 1, a fresh adapter over the same record list is attached. Later pages only
        // notify. The type and the click listener are set again every time because the adapter may
        // be new.
        if(pageNum==1){
            adapter = VideoTaskRecordAdapter(record, mContext)
            requireView().findViewById<RecyclerView>(R.id.rvWrongBook)?.adapter = adapter
        }else{
            adapter.notifyDataSetChanged()
        }
        adapter.setType(taskType)
        adapter.setOnItemClickListener(object :VideoTaskRecordAdapter.OnItemClickListener{
            override fun onItemClicked(pos: Int, data: VideoTaskList) {
                checkData(data)
            }
        })
        if(adapter.itemCount<1){
            requireView().findViewById<TextView>(R.id.tvNoData)?.visibility = View.VISIBLE
        }else{
            requireView().findViewById<TextView>(R.id.tvNoData)?.visibility = View.GONE
        }
    }

    private fun checkData(data:VideoTaskList){
        // Task type 0 goes straight to the version check. Other types need signAgreementState
        // first, and if it is missing the host callback takes over.
        val university = university?:return
        if(taskType==0){
            checkVersion(0,data,university)
            return
        }
        if(!university.signAgreementState) {
            check?.onClick()
            return
        }
        checkVersion(0,data,university)
    }

    /**
     * On the second button (position 1), opens TaskAgreementActivity with type 1 and the
     * university serialized as a one-element JSON array, using REQ2.
     */
    private fun showComment(university:VtUniversitySignUpSate){
        val dialog = MessageDialog.createWithButtons(
            "#提示#",
            "你还未签订协议，请先签订协议！",
            "取消",
            "#去签订#",
            true
        )
        dialog.setOnMessageDialogListener(object :MessageDialog.ButtonClickListener{
            override fun onClick(view: View?, position: Int) {
                if(position==1){
                    val bundle = Bundle()
                    bundle.putInt("type",1)
                    bundle.putString("university",
                        GsonUtil.toJsonArrayList(arrayListOf(university)))
                    startActivityForResult(TaskAgreementActivity::class.java,bundle,REQ2)
                }
            }
        })
        dialog.show(childFragmentManager,javaClass.name)
    }

    /**
     * The title and message depend on whether agreementType is 0. Confirming opens
     * TaskAgreementActivity with that type and REQ1 for 0, or REQ2 otherwise.
     */
    private fun showVerComment(agreementType:Int, sch:VtUniversitySignUpSate){
        val dialog = MessageDialog.createWithButtons(
            if(agreementType==0) "#承诺书更新提示#" else "#协议更新提示#",
            "任务需签订的相关${if(agreementType==0) "承诺书" else "协议"}已更新，请重新签订后再做任务！",
            "取消",
            "#去签订#",
            true
        )
        dialog.setOnMessageDialogListener(object :MessageDialog.ButtonClickListener{
            override fun onClick(view: View?, position: Int) {
                if(position==1){
                    val bundle = Bundle()
                    bundle.putInt("type",agreementType)
                    bundle.putString("university",
                        GsonUtil.toJsonArrayList(arrayListOf(sch)))
                    startActivityForResult(TaskAgreementActivity::class.java,bundle,
                        if(agreementType==0) REQ1 else REQ2)
                }
            }
        })
        dialog.show(childFragmentManager,javaClass.name)
    }

    /**
     * Asks the server whether the agreement of this type has changed for the university. If the
     * reply contains "true", the user is asked to re-sign. Otherwise, agreementType 1 or task type
     * 0 opens the details, and a non-zero task type checks type 0 first and then recurses with
     * type 1 before opening.
     */
    private fun checkVersion(agreementType:Int,task: VideoTaskList,sch:VtUniversitySignUpSate){
        showLoading(TAG)
        OkHttpUtil.getInstance().requestAsyncGet(VideoTaskApi.CHECK_AGREEMENT,
            TAG, object : NetCallBack {
                override fun OnSuccess(resp: BaseResp?) {
                    dismissLoading()
                    // If the reply has no data, nothing happens after the loading indicator is
                    // dismissed.
                    val data = resp?.data?:return
                    if(data.contains("true")){
                        showVerComment(agreementType,sch)
                    }else{
                        if(agreementType==1) {
                            val bundle = Bundle()
                            bundle.putInt("objId", task.id)
                            bundle.putInt("type", taskType)
                            // The signUpId comes from the fragment's university field, not from
                            // the sch parameter.
                            val signUpId = university!!.signUpId
                            bundle.putInt("signUpId", signUpId)
                            startActivityForResult(TaskDetailsActivity::class.java, bundle,REQ_TASK)
                        }else if(taskType==0){
                            val bundle = Bundle()
                            bundle.putInt("objId",task.id)
                            bundle.putInt("type",taskType)
                            val signUpId = university!!.signUpId
                            bundle.putInt("signUpId",signUpId)
                            startActivityForResult(TaskDetailsActivity::class.java,bundle,REQ_TASK)
                        }else{
                            checkVersion(1, task, sch)
                        }
                    }
                }

                override fun OnFailed(e: String?, code: Int) {
                    dismissLoading()
                    ToastUtils.showToast(e)
                }
            }, getToken(),
            Param("agreementType",agreementType),
            Param("universityId",sch.universityId)
        )
    }

    /**
     * Resets to page 1, then loads now if the page is visible, or defers the load until it is
     * shown.
     */
    fun setType(type:Int, state:Int, university: VtUniversitySignUpSate){
        taskType = type
        this.state = state
        this.universityId = university.universityId
        this.university = university
        pageNum = 1
        if(isVisibleToUser)
            getList()
        else
            needRefresh = true
    }

    /**
     * When the page is visible, empties the list and the view through setAdapter. When hidden, the
     * deferred getList later sees universityId -1 and shows the empty state.
     */
    fun clear(){
        universityId = -1
        if(isVisibleToUser) {
            record.clear()
            setAdapter()
        }else{
            needRefresh = true
        }
    }

    /**
     * Reloads page 1 at once, whether or not the page is visible.
     */
    fun setSearch(name:String){
        this.name = name
        pageNum = 1
        getList()
    }

    fun setItemClick(c: SignAgreementCallback){
        check = c
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        this.isVisibleToUser = isVisibleToUser
        // Runs the deferred load only once and clears the flag first.
        if(isVisibleToUser && needRefresh){
            needRefresh = false
            getList()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if(resultCode== Activity.RESULT_OK) {
            when(requestCode){
                // When a task-details screen returns OK, clears the keyword and reloads page 1.
                REQ_TASK-> setSearch("")
            }
        }
    }

    /**
     * Implemented by the host so it can handle taps on tasks whose agreement is not yet signed.
     */
    interface SignAgreementCallback{
        fun onClick()
    }

}
