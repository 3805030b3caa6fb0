/*
 * Shows a teacher's class questions, one class at a time, requested with isSolve 0, with
 * pull-to-refresh and load-more paging. The flow starts with a class-list request, and only
 * classes where the user is instructor are kept. The first class is selected, which sets classId,
 * resets pageNum to 1 and fetches the questions. Refresh resets pageNum and load-more increments
 * it before the same request, so pageNum decides whether the shared record list is cleared or
 * appended and whether the adapter is recreated or only notified. A failed load-more steps pageNum
 * back, so the next attempt asks for the same page.
 */
package com.norroza.online.edu.view.activity.ques_manage

import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager

import com.norroza.online.edu.R
import com.norroza.online.edu.api.Api
import com.norroza.online.edu.api.bean.response.ResTeachClass
import com.norroza.online.edu.api.bean.response.ques_manage.TQuesRecord
import com.norroza.online.edu.common.adapter.ques_manage.TQuesListAdapter
import com.norroza.online.edu.http.BaseResp
import com.norroza.online.edu.http.NetCallBack
import com.norroza.online.edu.http.OkHttpUtil
import com.norroza.online.edu.http.Param
import com.norroza.online.edu.utils.GsonUtil
import com.norroza.online.edu.view.UIActivity

import kotlinx.android.synthetic.main.activity_class_ques.*

import unnamed.DateUtils
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import com.scwang.smart.refresh.layout.api.RefreshLayout
import unnamed.ToastUtils

/**
 * 班级提问管理
 */
class TClassQuesActivity : UIActivity() {

    private val TAG = javaClass.name
    /**
     * Used together with the total in each response to decide when load-more is turned off.
     */
    private val pageSize = 100
    private var pageNum = 1
    private val record = arrayListOf<TQuesRecord.ListBean>()
    /**
     * Bound to record from construction and replaced on every page-1 load.
     */
    private var adapter = TQuesListAdapter(record, this)

    /**
     * Holds only instructor classes, in response order; index and clss refer to the same
     * positions.
     */
    private var cls = arrayListOf<ResTeachClass.TeachClass>()
    private var classId = -1
    private var index = 0
    private var clss = arrayListOf<String>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_class_ques)
        init()
    }

    /**
     * 初始化
     */
    private fun init() {
        cvTitle.setTitleWithBack(resources.getString(R.string.home_ques_manage), this)
        rvList.layoutManager = LinearLayoutManager(this)
        refresh.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                // The page number is advanced before the request, and OnFailed undoes this if the
                // request fails.
                pageNum++
                getList()
            }

            override fun onRefresh(refreshLayout: RefreshLayout) {
                pageNum = 1
                getList()
            }

        })
        llSelect.setOnClickListener { showPop() }
        tvHistory.setOnClickListener {
            // Ignored until classes have loaded, because cls[index] would otherwise be out of
            // range.
            if (cls.isNullOrEmpty()) return@setOnClickListener
            val bundle = Bundle()
            bundle.putInt("classId", classId)
            // The history screen gets type "1" here, while anonymous items open TStuQuesActivity
            // with type "0".
            bundle.putString("type", "1")
            bundle.putString("className", cls[index].name)
            startActivity(TQuesHistoryActivity().javaClass, bundle)
        }
        getClassList()
    }

    /**
     * 停止刷新加载更多
     */
    private fun stopRefreshLoadMore() {
        refresh?.finishRefresh()
        refresh?.finishLoadMore()
    }

    private fun getList() {
        val params = arrayListOf<Param>()
        params.add(Param("pageNum", pageNum))
        params.add(Param("pageSize", pageSize))
        // The class filter is sent under the key ClassId, and isSolve is fixed at 0.
        params.add(Param("ClassId", classId))
        params.add(Param("isSolve", 0))
        Api().apply {
            OkHttpUtil.getInstance().requestAsyncGet(
                GET_CLASS_QUES, TAG,
                object : NetCallBack {
                    override fun OnSuccess(resp: BaseResp?) {
                        val list = GsonUtil.fromJson(resp?.data, TQuesRecord().javaClass) as TQuesRecord
                        // A page-1 result replaces the list; later pages are appended.
                        if (pageNum == 1) record.clear()
                        record.addAll(list.list)
                        // Load-more stays enabled while the total exceeds the rows held. Example:
                        // with total 230 and pageSize 100, record holds 100, then 200 (still
                        // enabled), then 230, where load-more turns off.
                        refresh.setEnableLoadMore(list.total > record.size)
                        setAdapter()
                        stopRefreshLoadMore()
                    }

                    override fun OnFailed(e: String?, code: Int) {
                        ToastUtils.showFormattedToast(e)
                        // Only later pages are rolled back; page 1 stays 1, so a refresh retries
                        // the same page.
                        if (pageNum > 1) pageNum--
                        stopRefreshLoadMore()
                    }
                },
                getToken(), params
            )
        }
    }

    private fun setAdapter() {
        // Page 1 gets a fresh adapter bound to record; later pages only notify the existing
        // adapter, which shares the same list.
        if (pageNum == 1) {
            adapter = TQuesListAdapter(record, this)
            rvList.adapter = adapter
        } else adapter.notifyDataSetChanged()
        // The listener reads cls[index] at click time, so it uses whichever class is selected
        // then.
        adapter.setOnItemClickListener(object : TQuesListAdapter.OnItemClickListener {
            override fun onItemClicked(pos: Int, data: TQuesRecord.ListBean) {
                val bundle = Bundle()
                // isAnonymity 0 opens the single question by its id; any other value opens the
                // asker's question list with their name and the current class.
                if (data.isAnonymity == 0) {
                    bundle.putInt("hisId", data.id)
                    startActivity(TQuesDetailsActivity().javaClass, bundle)
                } else {
                    bundle.putInt("userId", data.initiatorUserId)
                    bundle.putString("type", "0")
                    bundle.putString("userName", data.initiatorUserName)
                    bundle.putString("className", cls[index].name)
                    bundle.putInt("classId", cls[index].id)
                    bundle.putInt("isAnonymity", data.isAnonymity)
                    startActivity(TStuQuesActivity().javaClass, bundle)
                }
            }

        })
        // The empty label follows the adapter's item count after each load.
        if (adapter.itemCount < 1)
            tvNoData.visibility = View.VISIBLE else
            tvNoData.visibility = View.GONE
        if (rvList.adapter !== adapter) rvList.adapter = adapter
    }


    /**
     * 获取班级数据
     */
    private fun getClassList() {
        val params = arrayListOf<Param>()
        // Classes are fetched once, up to 50 from the first page.
        params.add(Param("pageSize", 50))
        params.add(Param("pageNum", 1))
        Api().apply {
            OkHttpUtil.getInstance().requestAsyncGet(
                GET_CLASS_LIST, TAG,
                object : NetCallBack {
                    override fun OnSuccess(resp: BaseResp?) {
                        val rtc = GsonUtil.fromJson(resp?.data, ResTeachClass().javaClass) as ResTeachClass
                        addList(rtc)
                        // Selection runs only when at least one instructor class remains; index
                        // starts at 0, so the first class is chosen.
                        if (cls.isNullOrEmpty()) {
                            ToastUtils.showFormattedToast("未获取到班级信息")
                        } else setSelect()
                    }

                    override fun OnFailed(e: String?, code: Int) {
                        ToastUtils.showFormattedToast(e)
                    }

                },
                getToken(), params
            )
        }
    }

    private fun addList(data: ResTeachClass) {
        cls.clear()
        // Any class whose isInstructor is false is dropped.
        data.classItemDTOList.forEach { if (it.isInstructor) cls.add(it) }
    }

    /**
     * 设置选择
     */
    private fun setSelect() {
        tvSelect.text = cls[index].name
        classId = cls[index].id
        // Switching class restarts at page 1, so the next load clears record and setAdapter
        // rebuilds the list.
        pageNum = 1
        getList()
    }

    /**
     * 班级选择框
     */
    private fun showPop() {
        // Names are rebuilt from cls so picker positions match cls positions; a pick made while no
        // classes are loaded is ignored.
        getStrs()
        DateUtils.showList(this, clss) { options1: Int, _: Int, _: Int, _: View ->
            if (!cls.isNullOrEmpty()) {
                index = options1
                setSelect()
            }
        }
    }

    /**
     * get string
     */
    private fun getStrs() {
        clss.clear()
        cls.forEach { clss.add(it.name) }
    }

}
