/*
 * Shows one column's majors in a paged list: a column request runs first, then a request for that
 * column's majors, with pull-to-refresh, load-more and a sort popup that all re-run the majors
 * request. init sets up the views and the refresh listener, then calls getColumn. When getColumn
 * succeeds it stores the second column's id and title and calls getList. getList adds the returned
 * rows to record and hands off to setAdapter. The fields pageNum, columnId, orderType and record
 * are shared by the callbacks, the refresh listener and the popup, and pageNum equal to 1 marks a
 * fresh first page. Tapping a row opens MajorLessonActivity with the major's name, its id and the
 * column id.
 */
package com.norroza.online.edu.view.activity.net_edu

import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import android.widget.ListView
import android.widget.PopupWindow

import androidx.recyclerview.widget.LinearLayoutManager

import com.norroza.online.edu.R
import com.norroza.online.edu.api.Api
import com.norroza.online.edu.api.bean.response.net_edu.Column
import com.norroza.online.edu.api.bean.response.net_edu.ColumnMajor
import com.norroza.online.edu.api.bean.response.net_edu.ResColumnMajor
import com.norroza.online.edu.common.adapter.net_edu.TrainLessonListAdapter
import com.norroza.online.edu.http.BaseResp
import com.norroza.online.edu.http.NetCallBack
import com.norroza.online.edu.http.OkHttpUtil
import com.norroza.online.edu.http.Param
import com.norroza.online.edu.utils.GsonUtil
import com.norroza.online.edu.view.UIActivity
import com.scwang.smart.refresh.layout.SmartRefreshLayout

import kotlinx.android.synthetic.main.activity_net_edu.*

import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import unnamed.StringListAdapter
import unnamed.ToastUtils
import unnamed.txtRes

/**
 * 培训课程--选择专业
 */
class TrainLessonActivity : UIActivity() {

    private val TAG = this::class.java.name
    private val pageSize = 20
    /**
     * Load-more adds one to this, and refresh or a sort change resets it to 1; at 1, getList
     * replaces record instead of appending and setAdapter builds a new adapter.
     */
    private var pageNum = 1
    /**
     * Stays 1 until getColumn sets the second column's id; it is sent as "id" in the majors
     * request and passed on when a row is tapped.
     */
    private var columnId = 1
    private var orderType = "desc"
    /**
     * The adapter holds this same list, so every change here must be followed by
     * notifyDataSetChanged or by attaching a new adapter.
     */
    private val record: ArrayList<ColumnMajor> = ArrayList()
    private var adapter = TrainLessonListAdapter(record, this)


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_net_edu)
        init()
    }

    private fun init() {
        cvTitle.setTitleWithBack("", this)
        ivTop.setImageResource(R.drawable.train_lesson_bg)
        svContent.setBackgroundColor(resources.getColor(R.color.train_lesson_bg))
        setRight()
        cvTitle.rightTxtView.setOnClickListener { showSortType() }
        rvList.layoutManager = LinearLayoutManager(this)
        refresh.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                // The page is advanced before the request, so the response is the next page and is
                // appended to record.
                pageNum++
                getList()
            }

            override fun onRefresh(refreshLayout: RefreshLayout) {
                pageNum = 1
                // Old rows are cleared and the adapter notified right away, so they vanish before
                // the new first page arrives.
                record.clear()
                adapter.notifyDataSetChanged()
                getList()
            }

        })
        // The majors list is not requested here, because it needs the column id that getColumn
        // supplies.
        getColumn()
    }

    /**
     *  设置标题栏右侧的文字和图标
     * */
    private fun setRight() {
        val rightTxtView = cvTitle.rightTxtView
        rightTxtView.txtRes(R.string.课程量)
        val drawable = resources.getDrawable(R.mipmap.count_sort)
        // setCompoundDrawables draws using the drawable's existing bounds, so without setBounds
        // the icon would have zero size.
        drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
        cvTitle.rightTxtView.setCompoundDrawables(null, null, drawable, null)
    }

    /**
     * 结束刷新和加载
     * */
    private fun stopRefreshLoadMore() {
        // Both finish calls are made because either a refresh or a load-more may be the one in
        // progress.
        findViewById<SmartRefreshLayout>(R.id.refresh)?.finishRefresh()
        findViewById<SmartRefreshLayout>(R.id.refresh)?.finishLoadMore()
    }

    /* ---------------------------------------------------------------
                                    网络请求
     -----------------------------------------------------------------*/

    private fun getList() {
        val params = ArrayList<Param>()
        params.add(Param("pageNum", pageNum))
        params.add(Param("pageSize", pageSize))
        //排序规则
        params.add(Param("orderType", orderType))
        params.add(Param("id", columnId))  //专栏id

        OkHttpUtil.getInstance().requestAsyncGet(
            Api().GET_MAJOR_LIST,
            TAG,
            object : NetCallBack {
                override fun OnSuccess(resp: BaseResp?) {
                    val major = GsonUtil.fromJson(resp?.data, ResColumnMajor()::class.java) as ResColumnMajor
                    // A sort change sets pageNum to 1 without clearing record, so the clear here
                    // keeps the old order from being merged with the new one.
                    if (pageNum == 1) record.clear()
                    record.addAll(major.result)
                    // Load-more stays on only while fewer rows than totalCount are held; with
                    // totalCount 45 and pageSize 20, it is on after 40 rows and off at 45.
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

            }, getToken(), params
        )
    }

    private fun getColumn() {
        showLoading(TAG)
        val params = ArrayList<Param>()
        // At startup pageNum is 1, so this asks for the first 20 columns.
        params.add(Param("pageNum", pageNum))
        params.add(Param("pageSize", pageSize))
        OkHttpUtil.getInstance().requestAsyncGet(
            Api().GET_COLUMN_LIST,
            TAG,
            object : NetCallBack {
                override fun OnSuccess(resp: BaseResp?) {
                    val columnList = GsonUtil.parseList(resp?.data, Column()::class.java)
                    // 使用第二个专栏
                    if (columnList.size > 1) {
                        columnId = columnList[1].columnDTO.id
                        cvTitle.setTitleWithBack(columnList[1].columnDTO.name, this@TrainLessonActivity)
                        getList()
                    } else {
                        ToastUtils.showFormattedToast("未获取到专栏信息")
                        dismissLoading()
                    }
                }

                override fun OnFailed(e: String?, code: Int) {
                    ToastUtils.showFormattedToast(e)
                    stopRefreshLoadMore()
                    dismissLoading()
                }

            }, getToken(), params
        )
    }


    /**
     * 专业列表适配器
     */
    private fun setAdapter() {
        // A new adapter is made over the same record list for page 1; later pages only notify the
        // adapter already attached.
        if (pageNum == 1) {
            adapter = TrainLessonListAdapter(record, this)
            rvList.adapter = adapter
        } else {
            adapter.notifyDataSetChanged()
        }
        // The click listener is set again on every call, because a new adapter may have just
        // replaced the old one.
        adapter.setOnItemClickListener(object : TrainLessonListAdapter.OnItemClickListener {
            override fun onItemClicked(pos: Int, data: ColumnMajor) {
                val bundle = Bundle()
                bundle.putString("majorName", data.categoryInfo.name)
                bundle.putInt("majorId", data.categoryInfo.id)
                bundle.putInt("columnId", columnId)
                startActivity(MajorLessonActivity()::class.java, bundle)
            }
        })
        // The empty-state text is shown only when the adapter has no rows.
        if (adapter.itemCount < 1) tvNoData.visibility = View.VISIBLE
        else tvNoData.visibility = View.GONE

    }


    /**
     * 选择排序方式
     * */
    private fun showSortType() {
        val contentView: View = layoutInflater.inflate(R.layout.listview_layout, null)
        val lvList = contentView.findViewById<ListView>(R.id.lvList)
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT, so the popup is full width and as tall as
        // its content.
        val pop = PopupWindow(contentView, -1, -2)
        val dw = resources.getDrawable(R.drawable.transparent)
        val list = arrayListOf<String>("课程量从高到低", "课程量从低到高")
        lvList.adapter = StringListAdapter(this, list)
        lvList.onItemClickListener =
            AdapterView.OnItemClickListener { _, _, i, _ ->
                cvTitle.rightTxtView.text = list[i]
                // Row 0 ("high to low") maps to "desc", and any other row maps to "asc".
                orderType = if (i == 0) "desc" else "asc"
                pageNum = 1
                getList()
                pop.dismiss()
            }
        //点击外部区域关闭popupWindow
        contentView.setOnClickListener { pop.dismiss() }
        // 设置好参数之后再show
        pop.setBackgroundDrawable(dw)
        // The background drawable is set before showing, so outside touches can dismiss the popup.
        pop.isOutsideTouchable = true
        pop.showAsDropDown(cvTitle)
    }
}
