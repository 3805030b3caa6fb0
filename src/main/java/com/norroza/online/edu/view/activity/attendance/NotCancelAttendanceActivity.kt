/*
 * Lists records for one of the instructor's classes in a paged, pull-to-refresh list, where
 * tapping a record dials its phone number. The class list loads first, and the first class is
 * selected automatically, which triggers the first page request. classId, page and records are
 * shared state: class selection sets classId, the refresh listeners move page, and getList reads
 * both. Its success callback then replaces or appends records before setAdapter redraws. The
 * dropdown shows classNames, which is built in the same order as instructorClasses, so a chosen
 * position indexes straight into that list.
 */
package com.norroza.online.edu.view.activity.attendance

import android.Manifest
import android.os.Bundle
import android.view.View
import android.widget.PopupWindow
import androidx.recyclerview.widget.LinearLayoutManager
import com.norroza.online.edu.R
import com.norroza.online.edu.api.Api
import com.norroza.online.edu.api.bean.response.attendance.InstructorClass
import com.norroza.online.edu.api.bean.response.attendance.NotCancel
import com.norroza.online.edu.base.BaseResList
import com.norroza.online.edu.common.adapter.attendance.TNotCancelListAdapter
import com.norroza.online.edu.http.BaseResp
import com.norroza.online.edu.http.NetCallBack
import com.norroza.online.edu.http.OkHttpUtil
import com.norroza.online.edu.http.Param
import com.norroza.online.edu.utils.GsonUtil
import com.norroza.online.edu.utils.PopWindowUtil
import com.norroza.online.edu.view.UIActivity
import kotlinx.android.synthetic.main.activity_top1_recycler.*
import unnamed.DeviceUtils
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import com.scwang.smart.refresh.layout.api.RefreshLayout
import unnamed.ToastUtils

class NotCancelAttendanceActivity : UIActivity() {
    /**
     * Used both as the request tag and as the loading tag.
     */
    private val tag: String = javaClass.name

    private val pageSize = 10
    /**
     * One-based and sent as pageNum, so page 1 also decides whether results replace or append.
     */
    private var page = 1
    /**
     * Stays empty until a class is chosen, and an empty classId is still sent with the request.
     */
    private var classId = ""
    /**
     * Shared with the adapter, so records added here show up after notifyDataSetChanged without
     * the list being copied.
     */
    private val records: ArrayList<NotCancel.ResultBean> = ArrayList()
    private var adapter: TNotCancelListAdapter = TNotCancelListAdapter(records, this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_top1_recycler)
        init()
    }

    private fun init(){
        cvTitle.setTitleWithBack(resources.getString(R.string.not_cancel),this)
        rvList.layoutManager=LinearLayoutManager(this)
        refresh.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener{
            override fun onRefresh(refreshLayout: RefreshLayout) {
               // Resetting before the request makes OnSuccess clear the old records instead of
               // appending to them.
               page=1
                getList()
            }

            override fun onLoadMore(refreshLayout: RefreshLayout) {
                // Moves the page forward before the request, and OnFailed moves it back if the
                // request fails.
                page++
                getList()
            }
        })
        //班级选择
        llSelect.setOnClickListener {
            showSpinner()
        }
        llSelect.visibility = View.VISIBLE
        // Starts the initial load: getClassList calls getPosClassInfo(0), which calls getList.
        getClassList()
    }

    private fun stopRefreshLoadMore() {
        // Both are finished whichever gesture started the request, and the safe call skips this
        // when the layout is null.
        refresh?.finishRefresh()
        refresh?.finishLoadMore()
    }

    private fun getList() {
        val params: MutableList<Param> = ArrayList()
        params.add(Param("pageSize", pageSize))
        params.add(Param("pageNum", page))
        params.add(Param("classId",classId))

        OkHttpUtil.getInstance().requestAsyncGet(Api().GET_NOT_CANCEL_LIST, tag, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                val list: BaseResList<NotCancel.ResultBean> = GsonUtil.parseResList(resp?.data, NotCancel.ResultBean().javaClass)
                if (page == 1) {
                    records.clear()
                }
                records.addAll(list.list)
                // Load-more stays on while page < list.total. For example, page 2 with a total of
                // 3 leaves it enabled, and page 3 turns it off.
                refresh.setEnableLoadMore(page < list.total)
                setAdapter()
                stopRefreshLoadMore()
            }

            override fun OnFailed(message: String?, code: Int) {
                // Rolls back a failed load-more so the next swipe asks for the same page again.
                // The first page is never moved below 1.
                if (page > 1) {
                    page--
                }
                ToastUtils.showFormattedToast(message)
                stopRefreshLoadMore()
            }
        }, getToken(), params)
    }


    private fun setAdapter() {
        // A fresh adapter is attached on page 1 and later pages only notify it, so the listener
        // below is set on every call to cover the new-adapter case.
        if (page == 1) {
            adapter = TNotCancelListAdapter(records, this)
            rvList.adapter = adapter
        } else {
            adapter.notifyDataSetChanged()
        }

        adapter.setOnItemClickListener(object :TNotCancelListAdapter.OnItemClickListener{
            override fun onItemClicked(pos: Int, data: NotCancel.ResultBean) {
                try {
                    //注意权限
                    if (hasPermission(Manifest.permission.CALL_PHONE)) {
                        //有权限
                        DeviceUtils.startDialIntent(this@NotCancelAttendanceActivity, data.phone)
                    } else {
                        requestPermission(Manifest.permission.CALL_PHONE)//申请权限
                    }
                } catch (e: Exception) {
                    ToastUtils.showFormattedToast("无法识别电话号码")
                }
            }

        })

        // Shows the empty label when neither the first page nor later pages returned any rows.
        if (adapter.itemCount < 1) {
            tvNoData.visibility = View.VISIBLE
        } else {
            tvNoData.visibility = View.GONE
        }
    }




    //班级
    private val instructorClasses = ArrayList<InstructorClass>()
    private fun getClassList() {
        // The loading indicator is dismissed in both callbacks.
        showLoading(tag)
        OkHttpUtil.getInstance().requestAsyncGet(Api().GET_CLS_LIST, tag, object : NetCallBack {

            override fun OnSuccess(resp: BaseResp?) {
                instructorClasses.clear()
                instructorClasses.addAll(GsonUtil.parseList(resp?.data, InstructorClass().javaClass))
                // If no classes come back, getList is never called and the list stays empty.
                if(instructorClasses.size>0){
                    getPosClassInfo(0)
                }
                dismissLoading()
            }

            override fun OnFailed(message: String?, code: Int) {
                dismissLoading()
                ToastUtils.showFormattedToast(message)
            }
        }, getToken())
    }

    private fun getPosClassInfo(pos:Int) {
        if (pos<instructorClasses.size) {
            tvSelect.text = instructorClasses[pos].className
        }
        classId = instructorClasses[pos].classId.toString()
        getList()
    }

    private val classNames = ArrayList<String>()
    private fun showSpinner() {
        // Names are built only on the first open that finds them empty, so an empty class list
        // gets rebuilt on each later open.
        if (classNames.isEmpty()) {
            getCls()
        }

        PopWindowUtil.getWhiteSimpleListPop(this,
            object : PopWindowUtil.InputResultListener {
                override fun onResult(pos: Int, content: String, window: PopupWindow) {
                    // The position matches instructorClasses, because getCls adds names in that
                    // list's order.
                    getPosClassInfo(pos)
                }
            }, classNames).showAsDropDown(tvSelect)
    }

    private fun getCls() {
        classNames.clear()
        instructorClasses.forEach {
            classNames.add(it.className)
        }
    }


}
