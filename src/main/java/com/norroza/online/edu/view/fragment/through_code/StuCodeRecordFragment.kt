/*
 * Shows one school's pass records as a paged list. On lazy init, getSchool loads the user's
 * schools, fills the selector and requests the first page through getList. getList sends the page
 * number, page size, time range and school id, then merges the result into record. setAdapter then
 * either builds a new adapter or refreshes the current one. Pull-to-refresh, the school picker and
 * the date picker all set pageNum back to 1 before reloading, while load-more moves to the next
 * page; pageNum, schoolPos, start, end and record are shared by all these paths.
 */
package com.norroza.online.edu.view.fragment.through_code

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import androidx.recyclerview.widget.LinearLayoutManager
import com.gyf.immersionbar.ImmersionBar
import com.norroza.online.edu.R
import com.norroza.online.edu.api.HandBookApi
import com.norroza.online.edu.api.ThroughCodeApi
import com.norroza.online.edu.api.bean.response.DataDir
import com.norroza.online.edu.api.bean.response.through_code.StuThroughRecord
import com.norroza.online.edu.common.adapter.through_code.StuThroughRecordAdapter
import com.norroza.online.edu.http.BaseResp
import com.norroza.online.edu.http.NetCallBack
import com.norroza.online.edu.http.OkHttpUtil
import com.norroza.online.edu.http.Param
import com.norroza.online.edu.utils.GsonUtil
import com.norroza.online.edu.utils.PopWindowUtil
import com.norroza.online.edu.view.UIFragment
import com.norroza.online.edu.view.activity.through_code.ThroughCodeDetailsActivity
import java.util.Calendar
import kotlinx.android.synthetic.main.top_select_recycler.*
import unnamed.DateUtils
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import unnamed.PickerFactory
import com.scwang.smart.refresh.layout.api.RefreshLayout
import unnamed.ToastUtils

/**
 * @describe：人员 通行记录
 */
class StuCodeRecordFragment: UIFragment() {

    private val mTAG = javaClass.name
    /**
     * Index into schools of the chosen school; it is read when building the request and when
     * showing the selector text.
     */
    private var schoolPos = 0
    private var pageNum = 1       //页码
    private val pageSize = 10    //每页条数
    /**
     * start and end hold millisecond values as strings and stay empty until showTimePicker sets
     * them; they are sent as given.
     */
    private var start = ""
    private var end = ""
    /**
     * The adapter is built over this same list, so any change to record must be followed by a
     * notify or a new adapter.
     */
    private val record = ArrayList<StuThroughRecord>()
    private var adapter = StuThroughRecordAdapter(record)
    private val schools = ArrayList<DataDir>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.top_select_recycler, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // init only wires the list and listeners; data loading starts later from onLazyInit.
        init()
    }

    override fun onLazyInit() {
        super.onLazyInit()
        getSchool()
    }

    private fun init(){
        rvList.layoutManager = LinearLayoutManager(mContext)

        refresh.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                // Since pageNum is now above 1, the success handler appends to record instead of
                // clearing it.
                pageNum++
                getList()
            }
            override fun onRefresh(refreshLayout: RefreshLayout) {
                pageNum =1
                record.clear()
                getList()
            }
        })

        tvSelect?.setOnClickListener { showPiker() }
    }

    private fun showPiker() {
        val list = ArrayList<String>()
        // list is always empty here, so every school name is copied in order, and the picked pos
        // indexes schools directly.
        if (list.isEmpty()) schools.map { list.add(it.name) }
        PopWindowUtil.getWhiteSimpleListPop2(mContext!!, object : PopWindowUtil.InputResultListener {
            override fun onResult(pos: Int, content: String, window: PopupWindow) {
                schoolPos = pos
                tvSelect.text = schools[schoolPos].name
                // Setting pageNum to 1 makes the success path clear the old school's records and
                // build a fresh adapter.
                pageNum = 1
                getList()
            }
        }, list).showAsDropDown(llSelect)
    }
    private fun stopRefreshLoadMore() {
        refresh?.finishRefresh()
        refresh?.finishLoadMore()
    }

    private fun getList() {
        // With no schools there is no universityId to send, so no request is made and the refresh
        // and load-more indicators are stopped.
        if (schools.isEmpty()) {
            pageNum = 1
            stopRefreshLoadMore()
            return
        }
        val params = ArrayList<Param>()
        params.add(Param("pageNum", pageNum))
        params.add(Param("pageSize", pageSize))
        params.add(Param("startTime", start))
        params.add(Param("endTime", end))
        params.add(Param("universityId", schools[schoolPos].id))
        OkHttpUtil.getInstance().requestAsyncGet(ThroughCodeApi.GET_STU_THROUGH_RECORD, mTAG, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                val list = GsonUtil.parseResList(resp?.data, StuThroughRecord::class.java)
                if (pageNum == 1) { record.clear() }
                record.addAll(list.list)
                // Load-more is turned off once the server reports no next page.
                refresh?.setEnableLoadMore(list.isHasNextPage)
                stopRefreshLoadMore()
                dismissLoading()
                setAdapter()
            }
            override fun OnFailed(s: String?, code: Int) {
                ToastUtils.showToast(s)
                stopRefreshLoadMore()
                dismissLoading()
            }
        }, getToken(), params)
    }

    private fun setAdapter(){
        // Page 1 gets a new adapter bound to record; later pages only notify the existing adapter.
        if (pageNum == 1) {
            adapter = StuThroughRecordAdapter(record)
            rvList?.adapter = adapter
        } else {
            adapter.notifyDataSetChanged()
        }
        // The click listener is set again after every load, and pos indexes record, which the
        // detail screen receives as JSON.
        adapter.setOnItemClickListener(object : StuThroughRecordAdapter.OnItemClickListener {
            override fun onItemClicked(pos: Int) {
                val bundle = Bundle()
                bundle.putString("obj",GsonUtil.toJson(record[pos]))
                startActivity(ThroughCodeDetailsActivity::class.java, bundle)
            }
        })

        // The empty-state text shows only when the adapter has no items.
        if (adapter.itemCount < 1){
            tvNoData?.visibility = View.VISIBLE
        }else{
            tvNoData?.visibility = View.GONE
        }
    }

    private fun getSchool(){
        showLoading(mTAG)
        // The type parameter is user.isDouble when it is non-zero and user.type otherwise. For
        // example, isDouble 0 with type 3 sends 3.
        OkHttpUtil.getInstance().requestAsyncGet(HandBookApi.GET_SCHOOLS, mTAG, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                // Results are added to any existing entries, and schoolPos keeps its current
                // value.
                schools.addAll(GsonUtil.parseList(resp?.data, DataDir::class.java))
                if (schools.isNotEmpty()){
                    // With exactly one school, the selector row is hidden because there is nothing
                    // to choose.
                    llSelect.visibility = if (schools.size == 1) View.GONE else View.VISIBLE
                    tvSelect.text = schools[schoolPos].name
                    getList()
                }else{
                    dismissLoading()
                    showToast("暂无学校信息")
                }
            }
            override fun OnFailed(s: String?, code: Int) {
                ToastUtils.showToast(s)
                dismissLoading()
            }
        }, getToken(), Param("userId", user?.id), Param("type", if ((user?.isDouble ?: 0) != 0) user!!.isDouble else user!!.type))
    }

    /**
     * 日期时间选择
     * 开始/结束时间选择
     */

    fun showTimePicker() {
        val minCal = Calendar.getInstance()
        // The lower bound is built from MIN, which is 2019, and maxCal is the current time, so
        // future dates can't be picked.
        minCal.set(MIN - 1, 12, 31)
        val maxCal = Calendar.getInstance()

        val timePicker = PickerFactory.buildDateTimePicker(mContext!!, minCal, maxCal,
                OnTimeSelectListener { date, _ ->
                    start = (DateUtils.normalizeDate(date, "yyyy-MM-dd")).toString()
                    // start is the chosen day's normalized millisecond value, and end is that
                    // value plus dayMillis() minus 1. The query therefore covers only the single
                    // chosen day.
                    end = (DateUtils.normalizeDate(date, "yyyy-MM-dd") + DateUtils.dayMillis() - 1).toString()

                    pageNum = 1
                    getList()
                })
        timePicker.setTitleText("请选择时间")
        timePicker.show()
    }

    private val MIN = 2019

    override fun onResume() {
        super.onResume()
        // The status bar colour and light font are applied again on every resume, so they are
        // restored after returning from the detail screen.
        ImmersionBar.with(this).statusBarColor(R.color.green_txt).statusBarDarkFont(false).init()
    }
}
