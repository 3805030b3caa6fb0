/*
 * Shows the majors of one column as a two-column grid with pull-to-refresh, paged loading and a
 * sort popup. On start, init wires the views and then calls getColumn, which takes the third
 * column's id and name and then calls getList. getList's callback empties record when pageNum is
 * 1, appends the page, and turns load-more on or off by comparing the loaded count with
 * totalCount. setAdapter then rebuilds the adapter or just notifies it. pageNum, orderType,
 * columnId and record are shared by all these steps, so pageNum must be set before each getList
 * call.
 */
package com.norroza.online.edu.view.activity.net_edu

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ListView
import android.widget.PopupWindow

import androidx.recyclerview.widget.GridLayoutManager

import com.norroza.online.edu.R
import com.norroza.online.edu.api.Api
import com.norroza.online.edu.api.bean.response.net_edu.Column
import com.norroza.online.edu.api.bean.response.net_edu.ColumnMajor
import com.norroza.online.edu.api.bean.response.net_edu.ResColumnMajor
import com.norroza.online.edu.common.adapter.net_edu.NetEduListAdapter
import com.norroza.online.edu.http.BaseResp
import com.norroza.online.edu.http.NetCallBack
import com.norroza.online.edu.http.OkHttpUtil
import com.norroza.online.edu.http.Param
import com.norroza.online.edu.utils.GsonUtil
import com.norroza.online.edu.view.UIActivity
import com.norroza.online.edu.widget.DividerGridItemDecoration

import kotlinx.android.synthetic.main.activity_net_edu.*

import unnamed.DensityUtil
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import com.scwang.smart.refresh.layout.api.RefreshLayout
import unnamed.StringListAdapter
import unnamed.txtRes
import unnamed.ToastUtils

class NetEduActivity : UIActivity() {
    private val TAG: String = javaClass.name

    /**
     * Starts as "desc", the same value that picking position 0 in the sort popup sets.
     */
    private var orderType: String = "desc" //排序类型
    private val pageSize = 20
    /**
     * One-based page index: load-more increments it, refresh and sort reset it to 1, and a failed
     * request rolls it back.
     */
    private var pageNum = 1
    /**
     * Starts at 1 and is replaced by getColumn's result before the first getList call.
     */
    private var columnId = 1
    /**
     * The adapter is built on this same list, so changing it in place and notifying is enough to
     * show new pages.
     */
    private val record = ArrayList<ColumnMajor>() //记录

    private var adapter = NetEduListAdapter(record, this@NetEduActivity)

    private val sortType = arrayListOf("asc", "desc")
    private val list = arrayListOf("课程量从高到低", "课程量从低到高")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_net_edu)
        setStatusBar(false, true)
        //初始
        cvTitle.setTitleWithBack("", this@NetEduActivity)

        this.init()
    }


    private fun init() {

        //选择顶部背景
        ivTop.setImageResource(R.drawable.net_edu_bg)
        svContent.setBackgroundColor(resources.getColor(R.color.net_edu_bg))
        //设置正文背景
        //设置右侧为 课程量
        this.setRight()
        //右侧字体监听： 排序方式 升序或降序
        cvTitle.rightTxtView.setOnClickListener { showSortType() }
        //设置布局管理器
        rvList.layoutManager = GridLayoutManager(this, 2)
        //设置间距
        val itemDecoration = DividerGridItemDecoration(
            this,
            DensityUtil.dp2px(this@NetEduActivity, 10f), resources.getColor(R.color.transparent)
        )
        rvList.addItemDecoration(itemDecoration)
        //设置上拉加载和下拉加载事件
        refresh.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener{

            override fun onLoadMore(refreshLayout: RefreshLayout){
                // Incremented before the request; OnFailed undoes this so the next attempt asks
                // for the same page.
                pageNum++
                getList()
            }

            override fun onRefresh(refreshLayout: RefreshLayout){
                pageNum = 1
                // Pull-to-refresh reloads from page 1; the first page's response replaces the
                // loaded items.
                getList()
            }

        })
        //获取专栏信息
        getColumn()
    }

    private fun setRight() {

        cvTitle.rightTxtView.txtRes(R.string.课程量)
        val drawable = resources.getDrawable(R.mipmap.count_sort)
        drawable.setBounds(0,0,drawable.minimumWidth,drawable.minimumHeight)
        cvTitle.rightTxtView.setCompoundDrawables(null,null,drawable,null)

    }

    /**
     * 结束上拉和下拉
     */
    private fun stopRefreshLoadMore() {
        refresh?.finishRefresh()
        refresh?.finishLoadMore()
    }

    private fun getList() {

        // Each branch of the callback below dismisses this loading state.
        showLoading(TAG)

        val params = ArrayList<Param>()
        params.add(Param("pageNum",pageNum))
        params.add(Param("pageSize",pageSize))
        params.add(Param("id",columnId))
        params.add(Param("orderType",orderType))

        val listener = object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                //获取到专栏数据
                val majorMsg = GsonUtil.fromJson(resp?.data, ResColumnMajor::class.java) as ResColumnMajor
                //清空集合
                if (pageNum == 1){
                    // Page 1 replaces the items instead of appending, so refresh and re-sorting do
                    // not duplicate rows.
                    record.clear()
                }
                //添加新数据
                record.addAll(majorMsg.result)
                //是否还有更多数据
                refresh.setEnableLoadMore(record.size<majorMsg.totalCount)
                //设置专业信息
                setAdapter()

                stopRefreshLoadMore()
                dismissLoading()
            }
            override fun OnFailed(e: String?, code: Int) {
                ToastUtils.showFormattedToast(e)
                // Page 1 is never rolled back, so pageNum stays at 1 or above.
                if (pageNum > 1) {
                    pageNum--
                }
                stopRefreshLoadMore()
                dismissLoading()
            }

        }
        // The callback reads pageNum when the response arrives, not when this request is sent.
        OkHttpUtil.getInstance().requestAsyncGet(Api().GET_MAJOR_LIST,TAG,listener,getToken(),params)
    }


    /**
     * 获取 专栏 列表信息
     */
    private fun getColumn() {
        val params = ArrayList<Param>()
        params.add(Param("pageNum", pageNum))
        params.add(Param("pageSize", pageSize))
        params.add(Param("orderType", orderType))
        params.add(Param("id", columnId))

        val listener = object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                // Declared as a local list, so inside this callback it hides the sort labels field
                // of the same name.
                val list: ArrayList<Column> = GsonUtil.parseList(resp?.data, Column::class.java)
                //使用第三个专栏
                if (list.size > 2){
                    columnId = list[2].columnDTO.id
                    cvTitle.setTitleWithBack(list[2].columnDTO.name,this@NetEduActivity)

                    getList()
                }else{
                    ToastUtils.showFormattedToast("未获取到专栏信息")
                }
            }

            override fun OnFailed(e: String?, code: Int) {
                ToastUtils.showFormattedToast(e)
                // Also ends any refresh gesture that is still running, so the spinner does not
                // stay up.
                stopRefreshLoadMore()
                dismissLoading()
            }
        }

        OkHttpUtil.getInstance().requestAsyncGet(Api().GET_COLUMN_LIST, TAG, listener, getToken(), params)
    }

    private fun setAdapter() {
        // For page 1 a fresh adapter is made over the same record list; for later pages the
        // current adapter is only notified.
        if (pageNum == 1) {
            adapter = NetEduListAdapter(record, this@NetEduActivity)
            rvList.adapter = adapter
        } else {
            adapter.notifyDataSetChanged()
        }
        // The click listener is set again on each call, so it also covers a newly created adapter.
        adapter.setOnItemClickListener(object : NetEduListAdapter.NetEduListItemClickListener {
            override fun onItemClicked(pos: Int, data: ColumnMajor) {
                //数据
                val bundle = Bundle()
                bundle.putString("majorName", data.categoryInfo.name)
                bundle.putInt("majorId", data.categoryInfo.id)
                bundle.putInt("columnId", columnId)
                // MajorLessonActivity gets the tapped major's name and id, plus the current
                // columnId.
                startActivity(MajorLessonActivity().javaClass, bundle)
            }
        })
        //显示 隐藏 空数据
        tvNoData.visibility =
            if (adapter.itemCount < 1) {
                View.VISIBLE
            } else {
                View.GONE
            }
    }

    private fun showSortType() {
        val inflater = layoutInflater
        val contentView = inflater.inflate(R.layout.listview_layout, null)
        val listView = contentView.findViewById<ListView>(R.id.lvList)
        // The popup is as wide as the screen and as tall as its list.
        val pop = PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT)
        val colorDrawable = resources.getDrawable(R.drawable.transparent)

        listView.adapter = StringListAdapter(this,list)
        listView.onItemClickListener = object : AdapterView.OnItemClickListener{
            override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                cvTitle.rightTxtView.text = list[position]
                // Position 0 gives "desc" and every other position gives "asc".
                orderType = if (position == 0){
                    "desc"
                }else{
                    "asc"
                }
                // Going back to page 1 makes the callback clear record, so the newly sorted
                // results replace the old order.
                pageNum = 1
                getList()

                pop.dismiss()
            }

        }

        // A tap on the popup's root view, outside the list rows, closes it.
        contentView.setOnClickListener {
            pop.dismiss()
        }

        pop.run {
            setBackgroundDrawable(colorDrawable)
            // With the background drawable set above, a touch outside the popup also dismisses it.
            isOutsideTouchable = true
            showAsDropDown(cvTitle)
        }
    }

}
