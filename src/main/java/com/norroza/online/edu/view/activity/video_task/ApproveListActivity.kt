/*
 * Shows a paged list of sign-up records from the server, with pull-to-refresh and load-more
 * sharing one page counter. Intent extras supply the ids and type. getList sends them with the
 * current page, and its callback either replaces or appends to the shared record list before
 * setAdapter rebuilds or refreshes the adapter. A failed load-more rolls the counter back, so the
 * next attempt asks for the same page. Tapping a record opens TaskRegisterActivity with that
 * record's id, the type and a record flag.
 */
package com.norroza.online.edu.view.activity.video_task

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.norroza.online.edu.R
import com.norroza.online.edu.api.VideoTaskApi
import com.norroza.online.edu.api.bean.response.video_task.SignUpRecord
import com.norroza.online.edu.common.adapter.video_task.TaskRegisterRecordAdapter
import com.norroza.online.edu.http.BaseResp
import com.norroza.online.edu.http.NetCallBack
import com.norroza.online.edu.http.OkHttpUtil
import com.norroza.online.edu.http.Param
import com.norroza.online.edu.utils.GsonUtil
import com.norroza.online.edu.view.UIActivity
import com.norroza.online.edu.widget.CustomTitleBar
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import com.scwang.smart.refresh.layout.api.RefreshLayout
import unnamed.ToastUtils

class ApproveListActivity : UIActivity() {
    private val TAG = javaClass.name
    private var type = 0
    private var universityId = -1
    private var dataId = -1
    /**
     * Also decides paging: a page shorter than this turns load-more off.
     */
    private val pageSize = 10

    /**
     * 1-based page shared by both gestures and the callbacks; a value of 1 means the next result
     * replaces the list instead of appending.
     */
    private var pageNum = 1

    /**
     * The adapter holds this same instance, so rows are cleared and added in place rather than the
     * list being replaced.
     */
    private val record: ArrayList<SignUpRecord> = ArrayList()

    private var adapter: TaskRegisterRecordAdapter = TaskRegisterRecordAdapter(record)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_base_recyclerview)
        init()
    }

    private fun init() {
        findViewById<CustomTitleBar>(R.id.cvTitle).setTitleWithBack(getString(R.string.seeHistory), this)
        val rv = findViewById<RecyclerView>(R.id.rvList)
        rv.layoutManager = LinearLayoutManager(this)
        val refresh = findViewById<SmartRefreshLayout>(R.id.refresh)
        refresh.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                // Reset before the request so OnSuccess clears the old rows.
                pageNum = 1
                getList()
            }

            override fun onLoadMore(refreshLayout: RefreshLayout) {
                // Raised before the request; OnFailed lowers it again.
                pageNum += 1
                getList()
            }
        })
        val bundle = intent.extras
        // Without extras no request is made and the list stays empty.
        if (bundle != null) {
            universityId = bundle.getInt("universityId", 0)
            dataId = bundle.getInt("dataId", 0)
            type = bundle.getInt("type", 0)
            getList()
        }
    }

    private fun stopRefreshLoadMore() {
        // Both are finished because this method doesn't know which gesture started the load.
        findViewById<SmartRefreshLayout>(R.id.refresh)?.finishRefresh()
        findViewById<SmartRefreshLayout>(R.id.refresh)?.finishLoadMore()
    }

    private fun getList() {
        val zList: MutableList<Param> = ArrayList()
        zList.add(Param("pageNum", pageNum))
        zList.add(Param("pageSize", pageSize))
        zList.add(Param("signUpId", dataId))
        // The id is null when user_2 returns null.
        zList.add(Param("userId", user_2?.id))
        zList.add(Param("type", type))
        OkHttpUtil.getInstance()
                .requestAsyncGet(VideoTaskApi.GET_SIGN_UP_RECORD, this.TAG, object : NetCallBack {

                    override fun OnSuccess(resp: BaseResp?) {
                        val records = GsonUtil.parseList(resp?.data, SignUpRecord().javaClass)
                        // For example, page 1 clears the list first, while page 3 appends to the
                        // rows already shown.
                        if (pageNum == 1) {
                            record.clear()
                        }
                        record.addAll(records)
                        // With pageSize 10, a reply of 10 records keeps load-more on and a reply
                        // of 7 turns it off.
                        findViewById<SmartRefreshLayout>(R.id.refresh).setEnableLoadMore(records.size >= pageSize)
                        setAdapter()
                        stopRefreshLoadMore()
                    }

                    override fun OnFailed(e: String?, code: Int) {
                        ToastUtils.showFormattedToast(e)
                        // Page 1 is never lowered, so a failed refresh stays at 1; a failed page 3
                        // goes back to 2.
                        if (pageNum > 1) pageNum--
                        stopRefreshLoadMore()
                    }
                }, getToken(), zList)
    }

    private fun setAdapter() {
        // A refresh attaches a new adapter over the same list, and later pages only notify the
        // existing one.
        if (pageNum == 1) {
            adapter = TaskRegisterRecordAdapter(record)
            findViewById<RecyclerView>(R.id.rvList).adapter = adapter
        } else {
            adapter.notifyDataSetChanged()
        }
        // Set again after every load because the adapter may have just been replaced.
        adapter.setOnItemClickListener(object : TaskRegisterRecordAdapter.RecordItemClickListener {
            override fun onItemClicked(pos: Int, data: SignUpRecord) {
                val bundle = Bundle()
                bundle.putInt("dataId", data.id)
                bundle.putInt("type", type)
                bundle.putBoolean("isRecord", true)
                startActivity(TaskRegisterActivity().javaClass, bundle)
            }

        })
        // The empty-state text follows the adapter's item count after each successful load.
        if (adapter.itemCount < 1) {
            findViewById<TextView>(R.id.tvNoData).visibility = View.VISIBLE
        } else {
            findViewById<TextView>(R.id.tvNoData).visibility = View.GONE
        }
    }

}
