/*
 * Shows a paged list of majors for one column, which the user can sort by course count. On start,
 * getColumn fetches the column list, takes the first column's id and name, and then calls getList
 * for page one. Pull-to-refresh sets pageNum back to 1, load-more increments it, and picking a
 * sort order sets orderType and reloads from page one. Each response fills the shared record list,
 * and setAdapter either binds a new adapter or notifies the current one. Tapping a row opens
 * MajorLessonActivity with the major's name and id and the columnId.
 */
package com.norroza.online.edu.view.activity.net_edu

import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.ListView
import android.widget.PopupWindow

import androidx.recyclerview.widget.LinearLayoutManager

import com.norroza.online.edu.R
import com.norroza.online.edu.api.Api
import com.norroza.online.edu.api.bean.response.net_edu.Column
import com.norroza.online.edu.api.bean.response.net_edu.ColumnMajor
import com.norroza.online.edu.api.bean.response.net_edu.ResColumnMajor
import com.norroza.online.edu.common.adapter.net_edu.SelfExamListAdapter
import com.norroza.online.edu.http.BaseResp
import com.norroza.online.edu.http.NetCallBack
import com.norroza.online.edu.http.OkHttpUtil
import com.norroza.online.edu.http.Param
import com.norroza.online.edu.utils.GsonUtil
import com.norroza.online.edu.view.UIActivity

import kotlinx.android.synthetic.main.activity_net_edu.*

import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import com.scwang.smart.refresh.layout.api.RefreshLayout
import unnamed.StringListAdapter
import unnamed.ToastUtils
import unnamed.txtRes

/**
 * 自修考试
 */
class SelfExamActivity :UIActivity(){
    private val TAG = javaClass.name
    private val pageSize = 20
    /**
     * Shared by getList, getColumn and setAdapter; a value of 1 makes getList clear record and
     * makes setAdapter bind a fresh adapter.
     */
    private var pageNum = 1     // 页数
    /**
     * Stays 1 until getColumn replaces it with the first column's id; it is sent as the "id"
     * parameter of every list request.
     */
    private var columnId = 1    // 专栏id
    /**
     * The adapters are built on this same list instance, so changes to it show up once the adapter
     * is notified or rebound.
     */
    private val record = arrayListOf<ColumnMajor>()
    private var orderType = "desc"
    private var adapter = SelfExamListAdapter(record,this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_net_edu)
        setStatusBar(false, true)
        init()
    }

    private fun init() {
        cvTitle.setTitleWithBack("",this)
        ivTop.setImageResource(R.drawable.self_exam_bg)
        setRight()
        cvTitle.rightTxtView.setOnClickListener { showSortType() }
        svContent.setBackgroundColor(resources.getColor(R.color.self_exam_bg))
        rvList.layoutManager = LinearLayoutManager(this)
        refresh.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                // The page number is raised before the request, so getList asks for the next page.
                pageNum++
                getList()
            }
            override fun onRefresh(refreshLayout: RefreshLayout) {
                pageNum = 1
                getList()
            }
        })
        // The list is not loaded here, because getList needs the columnId that this call's success
        // path sets.
        getColumn()
    }

    private fun setRight() {
        cvTitle.rightTxtView.txtRes(R.string.课程量)
        val drawableRight = resources.getDrawable(R.mipmap.count_sort)
        drawableRight.setBounds(0, 0, drawableRight.minimumWidth, drawableRight.minimumHeight)
        cvTitle.rightTxtView.setCompoundDrawables(null,null,drawableRight,null)
    }

    // 停止加载更多
    private fun stopRefreshLoadMore() {
        refresh?.finishRefresh()
        refresh?.finishLoadMore()
    }

    // 列表
    private fun getList(){
        showLoading(TAG)
        val param = arrayListOf<Param>(
                Param("pageNum",pageNum),
                Param("pageSize",pageSize),
                Param("orderType",orderType),
                Param("id" ,columnId)
        )
        OkHttpUtil.getInstance().requestAsyncGet(Api().GET_MAJOR_LIST,TAG,object : NetCallBack{
            override fun OnSuccess(resp: BaseResp?) {
                val major = GsonUtil.fromJson(resp?.data,ResColumnMajor().javaClass) as ResColumnMajor
                // Page 1 replaces the old rows, while later pages are appended after them.
                if (pageNum == 1) record.clear()
                record.addAll(major.result)
                // With totalCount 45 and 20 rows per page, record holds 20 and then 40 rows, so
                // load-more stays on; after page 3 it holds 45 and load-more turns off.
                refresh.setEnableLoadMore(record.size < major.totalCount)
                setAdapter()
                stopRefreshLoadMore()
                dismissLoading()
            }

            override fun OnFailed(e: String?, code: Int) {
                ToastUtils.showFormattedToast(e)
                stopRefreshLoadMore()
                dismissLoading()
            }

        },getToken(),param)
    }

    // 获取专栏信息
    private fun getColumn(){
        // Only init calls this, so pageNum is 1 and up to 20 columns are requested.
        val param = arrayListOf<Param>(
                Param("pageNum",pageNum),
                Param("pageSize",pageSize))
        OkHttpUtil.getInstance().requestAsyncGet(Api().GET_COLUMN_LIST, TAG,
                object : NetCallBack{
                    override fun OnSuccess(resp: BaseResp?) {
                        val res = GsonUtil.parseList(resp?.data,Column().javaClass)
                        // On an empty result a toast is shown, no list is loaded, and columnId
                        // stays at its default.
                        if (!res.isEmpty()) {
                            columnId = res[0].columnDTO.id
                            cvTitle.setTitleWithBack(res[0].columnDTO.name,this@SelfExamActivity)
                            getList()
                        }else ToastUtils.showFormattedToast("未获取到专栏信息")
                    }

                    override fun OnFailed(e: String?, code: Int) {
                        ToastUtils.showFormattedToast(e)
                        stopRefreshLoadMore()
                        dismissLoading()
                    }
                },getToken(),param)
    }

    // 列表
    private fun setAdapter(){
        // On page 1 a new adapter is bound to rvList; on later pages the existing adapter is told
        // its data changed.
        if (pageNum == 1) {
            adapter = SelfExamListAdapter(record,this)
            rvList.adapter = adapter
        }
        else adapter.notifyDataSetChanged()
        // The click listener is set again on each call, so the current adapter always has it.
        adapter.setOnItemClickListener(object : SelfExamListAdapter.SelfExamListItemClickListener{
            override fun onItemClicked(pos: Int, data: ColumnMajor) {
                val bundle = Bundle()
                bundle.putString("majorName",data.categoryInfo.name)
                bundle.putInt("majorId",data.categoryInfo.id)
                bundle.putInt("columnId",columnId)
                startActivity(MajorLessonActivity().javaClass,bundle)
            }
        })
        // The empty-data view is shown only when the adapter has no items.
        if (adapter.itemCount<1) tvNoData.visibility = View.VISIBLE else tvNoData.visibility = View.GONE
    }

    // 排序方式
    private fun showSortType(){
        val view = layoutInflater.inflate(R.layout.listview_layout,null)
        val listView = view.findViewById<ListView>(R.id.lvList)
        val popupWindow = PopupWindow(view, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
        val drawable = resources.getDrawable(R.drawable.transparent)
        val entries = arrayListOf<String>(
                "课程量从高到低",
                "课程量从低到高")
        listView.adapter = StringListAdapter(this,entries)
        listView.setOnItemClickListener { parent, view, position, id ->
            cvTitle.rightTxtView.text = entries[position]
            // Position 0 is the high-to-low entry and maps to "desc"; position 1 maps to "asc".
            orderType = if (position == 0) "desc" else "asc"
            // A new sort order reloads from the first page, so old rows are cleared rather than
            // mixed with new ones.
            pageNum = 1
            getList()
            popupWindow.dismiss()
        }
        // Tapping the popup's root view outside the list closes it without changing the sort.
        view.setOnClickListener { popupWindow.dismiss() }
        popupWindow.setBackgroundDrawable(drawable)
        // A background drawable is set along with outside touch, so a tap outside the popup closes
        // it.
        popupWindow.isOutsideTouchable = true
        popupWindow.showAsDropDown(cvTitle)
    }
}
