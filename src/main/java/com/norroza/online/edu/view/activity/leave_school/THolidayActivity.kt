/*
 * Shows a paged list of holiday records from the server, with pull-to-refresh, load-more, a search
 * screen and publishing. Paging state lives in pageNum and the record list: getList requests one
 * page, OnSuccess fills record, and setAdapter either rebuilds the adapter on page 1 or notifies
 * it for later pages. Tapping an unpublished item asks for confirmation before publish posts it,
 * and notifyData then updates that row locally. Returning with RESULT_OK from any screen started
 * with REQ_REFRESH reloads from page 1.
 */
package com.norroza.online.edu.view.activity.leave_school

import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager

import com.norroza.online.edu.R
import com.norroza.online.edu.api.LeaveSchoolApi
import com.norroza.online.edu.api.bean.response.leave_school.THoliday
import com.norroza.online.edu.common.adapter.leave_school.THolidayListAdapter
import com.norroza.online.edu.http.BaseResp
import com.norroza.online.edu.http.NetCallBack
import com.norroza.online.edu.http.OkHttpUtil
import com.norroza.online.edu.http.Param
import com.norroza.online.edu.utils.GsonUtil
import com.norroza.online.edu.view.UIActivity
import com.norroza.online.edu.widget.MessageDialog

import kotlinx.android.synthetic.main.activity_t_holiday.*

import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import com.scwang.smart.refresh.layout.api.RefreshLayout
import unnamed.ToastUtils

class THolidayActivity : UIActivity() {
    private var tag = this.javaClass.name
    private val pageSize = 10
    private var pageNum = 1
    private var classId = ""
    private var startTime = ""
    private var endTime = ""
    private var name = ""
    /**
     * Handed to every adapter built here; a page-1 reply clears it and later pages append to it.
     */
    private val record = ArrayList<THoliday>()
    private var adapter = THolidayListAdapter(record, this)

    /**
     * Every child screen started here shares this code, so onActivityResult cannot tell which one
     * returned.
     */
    private val REQ_REFRESH = 0x110
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_t_holiday)
        init()
    }
    private fun init(){
        cvTitle.setTitleWithBack(getString(R.string.statisticsRecord),this)
        cvTitle.rightTxtView.text = getString(R.string.createStatistics)
        cvTitle.rightTxtView.setOnClickListener { startActivityForResult(CreateHolidayActivity::class.java,Bundle(),REQ_REFRESH) }
        //筛选
        llSelect.setOnClickListener {
            //跳转到筛选
            startActivityForResult(HolidaySearchActivity::class.java,Bundle(),REQ_REFRESH)

        }
        rvList.layoutManager = LinearLayoutManager(this)

        refresh.setOnRefreshLoadMoreListener(object :OnRefreshLoadMoreListener{
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                // pageNum is raised before the request, and OnFailed lowers it again when above 1,
                // so a failed load-more retries the same page. For example, from page 2 load-more
                // sets 3, and a failure returns it to 2.
                pageNum++
                getList(false)
            }

            override fun onRefresh(refreshLayout: RefreshLayout) {
                pageNum = 1
                // Resetting to 1 makes OnSuccess clear record and setAdapter rebuild the adapter.
                getList(false)
            }

        })
        // Only this first load shows the loading dialog; refresh, load-more and reloads after a
        // child screen pass false.
        getList(true)
    }

    private fun stopRefreshLoadMore(){
        // Both finish calls are made because this one stop path serves refresh and load-more
        // requests alike.
        refresh?.finishRefresh()
        refresh?.finishLoadMore()
    }
    private fun getList(isShowLoading:Boolean){
        if (isShowLoading) showLoading(tag)
        val param = ArrayList<Param>()
        param.add(Param("pageNum",pageNum))
        param.add(Param("pageSize",pageSize))
        param.add(Param("startTime",startTime))
        param.add(Param("endTime",endTime))
        param.add(Param("name",name))
        param.add(Param("classId",classId))
        OkHttpUtil.getInstance().requestAsyncGet(LeaveSchoolApi().GET_HOLIDAY_LIST_T,tag,object :NetCallBack{
            override fun OnSuccess(resp: BaseResp?) {
                // Clearing happens before the response is checked, so an empty page-1 reply
                // empties the list and setAdapter then shows tvNoData.
                if (pageNum==1)record.clear()
                // data is compared with both null and the text "null"; in either case parsing and
                // the load-more flag update are skipped.
                if (null!=resp?.data&& resp.data!="null"){
                    val res = GsonUtil.parseResList<THoliday>(resp.data?:null,THoliday::class.java)
                    record.addAll(res.list)
                    // Load-more stays enabled only while the server reports another page.
                    refresh.setEnableLoadMore(res.isHasNextPage)
                }
                setAdapter()
                stopRefreshLoadMore()
                dismissLoading()
            }

            override fun OnFailed(e: String?, code: Int) {
                ToastUtils.showFormattedToast(e)
                if (pageNum > 1) pageNum--
                stopRefreshLoadMore()
                dismissLoading()
            }

        },getToken(),param)
    }
    private fun setAdapter(){
        // Page 1 attaches a new adapter over record; later pages only notify, since the rows were
        // already appended.
        if (pageNum == 1){
            adapter = THolidayListAdapter(record,this)
            rvList.adapter = adapter
        }else{
            adapter.notifyDataSetChanged()
        }
        // The click listener is set again after each load, on whichever adapter is current.
        adapter.setOnItemClickListener(object : THolidayListAdapter.THolidayItemClickListener{
            override fun onItemClicked(holidayRelease: Int, data: THoliday) {
                // Entries with holidayRelease 1 open the statistics screen with the fields below;
                // any other value asks to publish first.
                if (holidayRelease == 1){
                    val bundle = Bundle()
                    bundle.putString("name",data.name)//标题
                    bundle.putString("start",data.startTime)
                    bundle.putString("end",data.endTime)
                    // The !! throws if the entry has no id.
                    bundle.putInt("leaveId",data.id!!)
                    bundle.putInt("scanState",data.scanState)
                    bundle.putInt("status",data.holidayRelease)//状态
                    startActivityForResult(THolidayStatisticActivity::class.java,bundle,REQ_REFRESH)
                }else{
                    showConfirm(data)
                }

            }

        })
        // Read after the adapter update, so tvNoData is shown exactly when the list has no items.
        if (adapter.itemCount < 1){
            tvNoData.visibility = View.VISIBLE
        }else{
            tvNoData.visibility = View.GONE
        }
    }
    //提示弹窗
    private fun showConfirm(data: THoliday){
        val dlg = MessageDialog.createWithTitle(getString(R.string.msg_title),getString(R.string.确认现在发布留离校统计表))
        dlg.setOnMessageDialogListener (object : MessageDialog.ButtonClickListener{
            override fun onClick(view: View?, btn: Int) {
                dlg.dismiss()
                // Only button 1 publishes; any other button just closes the dialog.
                if (btn == 1)
                    publish(data)
            }

        })
        dlg.show(supportFragmentManager,tag)
    }
    //发布
    private fun publish(data: THoliday){
        OkHttpUtil.getInstance().requestPost(LeaveSchoolApi().PUBLISH_HOLIDAY,tag,object :NetCallBack{
            override fun OnSuccess(resp: BaseResp?) {
                //对该条数据进行修改
                ToastUtils.showResToast(R.string.发布成功)
                // The list is not reloaded from the server; only the local item changes.
                notifyData(data)
            }

            override fun OnFailed(e: String?, code: Int) {
                ToastUtils.showFormattedToast(e)
            }

        },getToken(), Param("id",data.id!!))
    }
    //刷新列表
    private fun notifyData(data: THoliday){
        // The row is found in record by THoliday equality, then marked published so that row alone
        // redraws.
        val position = record.indexOf(data)
        data.holidayRelease = 1//已发布
        adapter.notifyItemChanged(position)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Both the request code and RESULT_OK must match before the list reloads from page 1.
        if (resultCode == RESULT_OK && requestCode==REQ_REFRESH){
            pageNum = 1
            getList(false)
        }
    }
}
