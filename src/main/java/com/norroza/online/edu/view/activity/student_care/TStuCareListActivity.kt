/*
 * Shows one student's communication records as a paged list and opens the matching edit or detail
 * screen when an item is tapped. The student, class and record type come from the launching
 * intent's extras, which also start the first request. Pull-to-refresh resets pageNum to 1 and
 * load-more increments it; getList then fetches that page. The shared record list is either
 * replaced (page 1) or appended to, and the header and empty view are updated. A failed load-more
 * rolls pageNum back so the same page is asked for again.
 */
package com.norroza.online.edu.view.activity.student_care

import android.Manifest
import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.norroza.online.edu.R
import com.norroza.online.edu.api.Api
import com.norroza.online.edu.api.bean.response.student_careful.CarefulTask
import com.norroza.online.edu.common.adapter.student_careful.TStuCarefuleListAdapter
import com.norroza.online.edu.http.BaseResp
import com.norroza.online.edu.http.NetCallBack
import com.norroza.online.edu.http.OkHttpUtil
import com.norroza.online.edu.http.Param
import com.norroza.online.edu.utils.GsonUtil
import com.norroza.online.edu.view.UIActivity
import com.norroza.online.edu.widget.CustomTitleBar
import com.scwang.smart.refresh.layout.SmartRefreshLayout

import unnamed.DeviceUtils
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import com.scwang.smart.refresh.layout.api.RefreshLayout
import unnamed.ToastUtils
import unnamed.format1

class TStuCareListActivity : UIActivity() {
    private val TAG = javaClass.name
    /**
     * Sent as communicationType and later passed through toInt when opening
     * CareFlowRecordActivity, so it must hold an integer string.
     */
    private var fromType = "0"
    /**
     * Stays -1 when the extra is missing, and -1 is then sent to the server unchanged; clsId
     * behaves the same.
     */
    private var stuId = -1
    private var clsId = -1
    /**
     * Count shown in the header; getInt without a default yields 0 when the extra is absent.
     */
    private var times = 0
    private val pageSize = 100
    /**
     * One-based page index; getList's callback and setAdapter compare it to 1 to choose between
     * replacing and appending, so it must be set before getList runs.
     */
    private var pageNum = 1
    /**
     * The adapter holds this same list instance, so clear and addAll on it are what the adapter
     * shows after a rebind or notifyDataSetChanged.
     */
    private val record = ArrayList<CarefulTask>()
    /**
     * Built with the still-empty list; setAdapter replaces it whenever page 1 arrives.
     */
    private var adapter = TStuCarefuleListAdapter(record, this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_top1_recycler)
        init()
    }

    private fun init() {
        findViewById<RecyclerView>(R.id.rvList).layoutManager = LinearLayoutManager(this)
        findViewById<SmartRefreshLayout>(R.id.refresh).setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                // Incremented before the request; OnFailed decrements it again if this page fails.
                pageNum++
                getList()
            }

            override fun onRefresh(refreshLayout: RefreshLayout) {
                pageNum = 1
                getList()
            }
        })
        // With no extras, no request is made and the title is not set; only a manual refresh would
        // fetch data.
        intent.extras?.apply {
            fromType = getString("type", "0")
            stuId = getInt("stuId", -1)
            clsId = getInt("classId", -1)
            times = getInt("times")
            findViewById<CustomTitleBar>(R.id.cvTitle).setTitleWithBack(getString("stuName", "") + getString(R.string.communicationRecord), this@TStuCareListActivity)
            getList()
        }
        // Load-more stays off until a successful response finds fewer records held than the
        // server's total.
        findViewById<SmartRefreshLayout>(R.id.refresh).setEnableLoadMore(false)
    }

    private fun setTop() {
        // The header is only set up when records exist; an empty result leaves it as it was.
        if (record.isNotEmpty()) {
            findViewById<LinearLayout>(R.id.llSelect).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.llSelect).gravity = Gravity.START
            findViewById<TextView>(R.id.tvSelect).textSize = 12f
            findViewById<TextView>(R.id.tvSelect).setCompoundDrawables(null, null, null, null)
            findViewById<TextView>(R.id.tvSelect).setTextColor(Color.parseColor("#333333"))
            findViewById<TextView>(R.id.tvSelect).format1(R.string.沟通次数, times)
        }
    }

    /**
     * Both indicators are finished, whichever gesture started the request.
     */
    private fun stopRefreshLoadMore() {
        findViewById<SmartRefreshLayout>(R.id.refresh)?.finishRefresh()
        findViewById<SmartRefreshLayout>(R.id.refresh)?.finishLoadMore()

    }

    private fun getList() {
        val arrayList = arrayListOf<Param>()
        arrayList.add(Param("pageNum", pageNum))
        arrayList.add(Param("pageSize", pageSize))
        arrayList.add(Param("studentId", stuId))
        arrayList.add(Param("classId", clsId))
        arrayList.add(Param("communicationType", fromType))
        OkHttpUtil.getInstance().requestAsyncGet(Api().GET_STU_CAREFUL_LIST, TAG, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                val parseResList = GsonUtil.parseResList(resp?.data, CarefulTask().javaClass)
                // Page 1 (initial load or refresh) discards earlier records; later pages append.
                if (pageNum == 1) {
                    record.clear()
                }
                record.addAll(parseResList.list)
                // Example: total 230 with pageSize 100 gives 100 records after page 1 (load-more
                // on), then 200, then 230 after page 3 (load-more off).
                findViewById<SmartRefreshLayout>(R.id.refresh).setEnableLoadMore(record.size < parseResList.total)
                setAdapter()
                setTop()
                stopRefreshLoadMore()
            }

            override fun OnFailed(e: String?, code: Int) {
                ToastUtils.showFormattedToast(e)
                // Page 1 is never decremented, so pageNum stays at least 1.
                if (pageNum > 1) {
                    pageNum--
                }
                stopRefreshLoadMore()
            }
        }, getToken(), arrayList)
    }

    private fun setAdapter() {
        // Page 1 attaches a fresh adapter; later pages only notify the existing one of the grown
        // list.
        if (pageNum == 1) {
            adapter = TStuCarefuleListAdapter(record, this@TStuCareListActivity)
            findViewById<RecyclerView>(R.id.rvList).adapter = adapter
        } else {
            adapter.notifyDataSetChanged()
        }

        // Listener is set again on every call. Click type 0 dials the student, type 2 opens an
        // edit screen, and any other type opens a detail screen.
        adapter.setOnItemClickListener(object : TStuCarefuleListAdapter.OnItemClickListener {
            override fun onItemClicked(type: Int, data: CarefulTask) {
                if (type == 0) {
                    // Without the permission it only asks for it; the user must tap again after
                    // granting it.
                    if (hasPermission(Manifest.permission.CALL_PHONE)) {
                        DeviceUtils.startDialIntent(this@TStuCareListActivity, data.studentPhone)
                    } else {
                        requestPermission(Manifest.permission.CALL_PHONE)
                    }
                } else if (type == 2) {
                    val bundle = Bundle()
                    bundle.putString("taskId", data.taskId)
                    // Types 0 to 3 open the communication editor; 4 and 5 depend on
                    // communicationState; all others open the simple record editor.
                    when (data.communicationType) {
                        in 0..3 -> {
                            startActivity(CommunicationEditActivity().javaClass, bundle)
                        }
                        4, 5 -> {
                            // A null communicationState gives null here and falls to the else
                            // branch.
                            when (data.communicationState?.toInt()) {
                                0 -> startActivity(CommunicationEditActivity().javaClass, bundle)
                                else -> startActivity(CareFlowRecordEditActivity().javaClass, bundle)
                            }
                        }
                        else -> {
                            startActivity(CareSimpleRecordEditActivity().javaClass, bundle)
                        }
                    }
                } else {
                    val bundle = Bundle()
                    // Every detail target receives the whole record as JSON.
                    bundle.putString("record", GsonUtil.toJson(data))
                    when (data.communicationType) {
                        in 0..3 -> {
                            bundle.putInt("classId", data.classId)
                            bundle.putString("taskId", data.taskId)
                            bundle.putInt("studentId", data.studentId)
                            startActivity(CarefulDetailsActivity().javaClass, bundle)
                        }
                        4, 5 -> {
                            when (data.communicationState?.toInt()) {
                                0 -> {
                                    // toInt throws if fromType is not numeric.
                                    bundle.putInt("type", fromType.toInt())
                                    bundle.putInt("taskType", 1)
                                    startActivity(CareFlowRecordActivity().javaClass, bundle)
                                }
                                else -> {
                                    bundle.putInt("classId", data.classId)
                                    bundle.putString("taskId", data.taskId)
                                    bundle.putInt("studentId", data.studentId)
                                    startActivity(CarefulDetailsActivity().javaClass, bundle)
                                }
                            }
                        }
                        else -> {
                            bundle.putInt("classId", data.classId)
                            bundle.putString("taskId", data.taskId)
                            bundle.putInt("studentId", data.studentId)
                            startActivity(CarefulDetailsActivity().javaClass, bundle)
                        }
                    }
                }
            }
        })
        // Empty-state text follows the adapter's item count, so it shows when page 1 returns no
        // records.
        if (adapter.itemCount < 1) {
            findViewById<TextView>(R.id.tvNoData).visibility = View.VISIBLE
        } else {
            findViewById<TextView>(R.id.tvNoData).visibility = View.GONE
        }
        findViewById<RecyclerView>(R.id.rvList).adapter = adapter
    }
}
