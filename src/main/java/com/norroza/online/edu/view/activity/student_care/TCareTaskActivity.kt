/*
 * Shows the user's care tasks and lets each one be acted on. The list is fetched in onStart, so it
 * reloads whenever the screen becomes visible again, such as after returning from
 * CareTypeActivity. Pull refresh and load more are both switched off in init, so pageNum stays 1
 * and each fetch replaces record. A task's main action opens CareTypeActivity with the task as
 * JSON, while the other action dials the student's phone once CALL_PHONE is granted; the header
 * row opens the communication record list.
 */
package com.norroza.online.edu.view.activity.student_care

import android.Manifest
import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager

import com.norroza.online.edu.R
import com.norroza.online.edu.api.Api
import com.norroza.online.edu.api.bean.response.student_careful.CarefulTask
import com.norroza.online.edu.common.adapter.student_careful.CarefuleTaskAdapter
import com.norroza.online.edu.http.BaseResp
import com.norroza.online.edu.http.NetCallBack
import com.norroza.online.edu.http.OkHttpUtil
import com.norroza.online.edu.http.Param
import com.norroza.online.edu.utils.GsonUtil
import com.norroza.online.edu.view.UIActivity

import kotlinx.android.synthetic.main.activity_top1_recycler.*

import unnamed.DeviceUtils
import unnamed.ToastUtils
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener

/**
 * 沟通任务列表
 */
class TCareTaskActivity : UIActivity() {
    private val TAG = javaClass.name
    private val pageSize = 100
    private var pageNum = 1
    private val record = arrayListOf<CarefulTask>()
    /**
     * Created over the empty record list so it is never null; setAdapter replaces it on page 1
     * with a new adapter over the same list.
     */
    private var adapter: CarefuleTaskAdapter = CarefuleTaskAdapter(record, this)
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_top1_recycler)
        init()
    }

    private fun init() {
        cvTitle.setTitleWithBack(resources.getString(R.string.careTasks), this)
        rvList.layoutManager = LinearLayoutManager(this)
        refresh.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                pageNum++
                getList()
            }

            override fun onRefresh(refreshLayout: RefreshLayout) {
                pageNum = 1
                getList()
            }
        })
        llSelect.visibility = View.VISIBLE
        tvSelect.setText(R.string.communicationRecord)
        llSelect.setOnClickListener {
            startActivitys(CommunicationRecordActivity().javaClass)
        }
        // With both gestures disabled, onStart is what triggers getList; the listener above only
        // matters if the gestures are turned on again.
        refresh.setEnableLoadMore(false)
        refresh.setEnableRefresh(false)
    }

    private fun stopRefreshLoadMore() {
        refresh?.finishRefresh()
        refresh?.finishLoadMore()
    }

    private fun getList() {
        val list = ArrayList<Param>()
        list.add(Param("pageNum", pageNum))
        list.add(Param("pageSize", pageSize))
        OkHttpUtil.getInstance().requestAsyncGet(Api().GET_OS_CAREFUL_TASKS, TAG,
            object : NetCallBack {
                override fun OnSuccess(resp: BaseResp?) {
                    val list = GsonUtil.parseList(resp?.data, CarefulTask().javaClass)
                    // Clearing record on page 1 keeps repeated onStart fetches from duplicating
                    // tasks.
                    if (pageNum == 1)
                        record.clear()
                    record.addAll(list)
                    setAdapter()
                    stopRefreshLoadMore()
                }

                override fun OnFailed(e: String?, code: Int) {
                    ToastUtils.showToast(e)
                    stopRefreshLoadMore()
                }
            }, getToken(), list
        )
    }

    private fun setAdapter() {
        // Later pages rely on the adapter already holding record, so a notify is enough.
        if (pageNum == 1) {
            adapter = CarefuleTaskAdapter(record, this)
            rvList.adapter = adapter
        } else
            adapter.notifyDataSetChanged()

        adapter.setOnItemClickListener(object : CarefuleTaskAdapter.CarefulTaskClickListener {
            override fun onItemClicked(type: Int, data: CarefulTask) {
                // Type 0 is the row's main action; startTime is blanked on the task before it is
                // serialized, so the next screen receives the task without it.
                if (type == 0) {
                    val extras = intent.extras
                    data.startTime = ""
                    extras?.putString("task", GsonUtil.toJson(data))
                    startActivity(CareTypeActivity().javaClass, extras)
                } else {
                    // Without the permission this tap only asks for it and starts no call.
                    if (hasPermission(Manifest.permission.CALL_PHONE))
                        DeviceUtils.startDialIntent(this@TCareTaskActivity, data.studentPhone)
                    else
                        requestPermission(Manifest.permission.CALL_PHONE)
                }
            }
        })

        // The empty view shows when no task came back.
        if (adapter.itemCount < 1) {
            tvNoData.visibility = View.VISIBLE
        } else {
            tvNoData.visibility = View.GONE
        }
    }

    /**
     * Loading here rather than in onCreate refreshes the list each time the user comes back to
     * this screen.
     */
    override fun onStart() {
        super.onStart()
        getList()
    }
}
