package com.norroza.online.edu.view.activity

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.norroza.online.edu.R
import com.norroza.online.edu.api.Api
import com.norroza.online.edu.api.bean.response.RedPoint
import com.norroza.online.edu.api.bean.response.RedPoint.InstationMsgTypeCountRespListBean
import com.norroza.online.edu.base.MyApplication
import com.norroza.online.edu.common.adapter.sign.NoticeMainAdapter
import com.norroza.online.edu.http.BaseResp
import com.norroza.online.edu.http.NetCallBack
import com.norroza.online.edu.http.OkHttpUtil
import com.norroza.online.edu.model.UserNoticeModel
import com.norroza.online.edu.utils.GsonUtil
import com.norroza.online.edu.view.UIActivity
import com.norroza.online.edu.widget.CustomTitleBar
import com.scwang.smart.refresh.layout.SmartRefreshLayout

import unnamed.AppConfig
import unnamed.ToastUtils
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener

/**
 *  消息
 */
class NoticeActivity : UIActivity() {
    private val fragments = ArrayList<Fragment>()
    private val TAG = javaClass.name
    private val notices = ArrayList<InstationMsgTypeCountRespListBean>()
    /**
     * Display order of the message types: a row's position follows its position here, and a type
     * not listed is never shown. init replaces this list when user info is available.
     */
    private var local = arrayListOf(
        8, //签到
        7,//请假
        1,//上课
        2,//作业
        5,//考试
        3,//问题回复
        9,//系统消息
        11,//问题反馈
        12,//考核通知
        13//班级通知
    )

    private val sortNotices = ArrayList<InstationMsgTypeCountRespListBean>()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_notice)
        init()
    }

    /**
     * 初始化
     */
    private fun init() {
        findViewById<CustomTitleBar>(R.id.cvTitle).setTitleWithBack(resources.getText(R.string.noticeTitle), this)
        findViewById<RecyclerView>(R.id.rvList).layoutManager = LinearLayoutManager(this)
        MyApplication.getInstance()?.userInfo?.let {
            // Users with type typeOne whose isDouble is not typeTwo also get 12 (考核通知). Everyone
            // else gets the same list without it. Both lists add 15, 14 and 29 to the default.
            local = if (it.type == AppConfig.typeOne && it.isDouble != AppConfig.typeTwo)
                arrayListOf(
                    8, //签到
                    7,//请假
                    1,//上课
                    2,//作业
                    5,//考试
                    3,//问题回复
                    15,//问卷调查
                    9,//系统消息
                    11,//问题反馈
                    12,//考核通知
                    13,//班级通知
                    14,//直播通知
                    29 //评教通知
                )
            else
                arrayListOf(
                    8, //签到
                    7,//请假
                    1,//上课
                    2,//作业
                    5,//考试
                    3,//问题回复
                    15,//问卷调查
                    9,//系统消息
                    11,//问题反馈
                    13,//班级通知
                    14,//直播通知
                    29//评教通知
                )
        }
        showLoading(TAG)
        getRedPoint()
        findViewById<SmartRefreshLayout>(R.id.refresh).setEnableLoadMore(false)
        findViewById<SmartRefreshLayout>(R.id.refresh).setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                getRedPoint()
            }

            override fun onLoadMore(refreshLayout: RefreshLayout) {

            }

        })
        // The receiver is registered once per onCreate, and onDestroy unregisters this same
        // instance.
        regReceiver()
    }


    /**
     * 设置适配器
     */
    private fun setAdapter() {
        val adapter = NoticeMainAdapter(sortNotices, this)
        findViewById<RecyclerView>(R.id.rvList).adapter = adapter
        adapter.setOnItemClickListener(object : NoticeMainAdapter.OnItemClickListener {
            override fun onItemClicked(pos: Int, data: InstationMsgTypeCountRespListBean) {
                val bundle = Bundle()
                // NoticeListActivity reads this key with getInt("type") to choose both its
                // fragment and its title.
                bundle.putInt("type", data.type)
                startActivity(NoticeListActivity().javaClass, bundle)
            }

        })
    }

    /**
     * Drops types 4 and 6. The index only advances when nothing was removed, because removeAt
     * shifts the next item into slot i.
     */
    private fun remove() {
        //移除审核提醒和学员分配提醒
        var i = 0
        while (i < notices.size) {
            if (notices[i].type == 4 || notices[i].type == 6)
                notices.removeAt(i)
            else
                i++
        }
        localSort(notices)
    }

    /**
     * Rebuilds sortNotices in local's order, keeping only the first item of each type. Types
     * missing from list are skipped. Example: local [8,7,1] and list types [1,8,8] give [8,1].
     */
    private fun localSort(list: ArrayList<InstationMsgTypeCountRespListBean>) {
        sortNotices.clear()
        for (t in local) {
            for (it in list) {
                if (t == it.type) {
                    sortNotices.add(it)
                    break
                }
            }
        }
    }

    private fun quickSort(list: ArrayList<InstationMsgTypeCountRespListBean>) {
        quickSort(list, 0, list.size - 1)
    }

    /**
     * Lomuto partition on type, with the last element as pivot, giving ascending order. Items
     * equal to the pivot go left. Example: [3,1,2] has pivot 2; 1 moves to index 0, then the pivot
     * swap gives [1,2,3].
     */
    private fun quickSort(list: ArrayList<InstationMsgTypeCountRespListBean>, minIndex: Int, maxIndex: Int) {
        if (minIndex >= maxIndex)
            return
        val key = list[maxIndex].type
        var i = minIndex - 1
        for (j in minIndex until maxIndex) {
            if (list[j].type <= key) {
                i++
                swap(list, i, j)//交换i,j
            }
        }
        swap(list, i + 1, maxIndex)//交换i+1,maxIndex
        val partitionIndex = i + 1
        quickSort(list, minIndex, partitionIndex - 1)
        quickSort(list, partitionIndex + 1, maxIndex)
    }

    /**
     * Throws IndexOutOfBoundsException before touching the list if either index is outside
     * 0..size-1.
     */
    private fun swap(list: ArrayList<InstationMsgTypeCountRespListBean>, index1: Int, index2: Int) {
        val maxIndex = list.size - 1
        if (index1 < 0 || index1 > maxIndex)
            throw IndexOutOfBoundsException()
        if (index2 < 0 || index2 > maxIndex)
            throw IndexOutOfBoundsException()
        val temp = list[index1]
        list[index1] = list[index2]
        list[index2] = temp
    }

    /**
     * 获取红点
     */
    private fun getRedPoint() {
        // The request is sent only when a token exists and is longer than 4 characters. Otherwise
        // nothing is requested and neither callback runs.
        if (getToken() != null && getToken()!!.length > 4) {
            OkHttpUtil.getInstance().requestAsyncGet(Api().GET_RED_POINT, TAG, object : NetCallBack {
                override fun OnSuccess(resp: BaseResp?) {
                    val redPoint = GsonUtil.fromJson(resp?.data, RedPoint().javaClass) as RedPoint
                    UserNoticeModel.getInstance().redPointInfo = redPoint
                    // The list is replaced rather than appended to, so repeated fetches from
                    // pull-to-refresh and onRestart don't duplicate rows.
                    notices.clear()
                    notices.addAll(redPoint.instationMsgTypeCountRespList)
                    remove()
                    setAdapter()
                    dismissLoading()
                    findViewById<SmartRefreshLayout>(R.id.refresh)?.finishRefresh()
                    findViewById<SmartRefreshLayout>(R.id.refresh)?.finishLoadMore()
                }

                override fun OnFailed(e: String?, code: Int) {
                    dismissLoading()
                    ToastUtils.showFormattedToast(e)
                    findViewById<SmartRefreshLayout>(R.id.refresh)?.finishRefresh()
                    findViewById<SmartRefreshLayout>(R.id.refresh)?.finishLoadMore()
                    // On failure, every type in local is shown with count 0, so each row can still
                    // be tapped.
                    localAdd()
                }

            }, getToken())
        }
    }

    private fun localAdd() {
        sortNotices.clear()
        for (t in local) {
            val instationMsgTypeCountRespListBean = InstationMsgTypeCountRespListBean()
            instationMsgTypeCountRespListBean.type = t
            instationMsgTypeCountRespListBean.count = 0
            sortNotices.add(instationMsgTypeCountRespListBean)
        }
        setAdapter()
    }


    override fun onDestroy() {
        super.onDestroy()
        unregisterReceiver(receiver)
    }

    /**
     * Counts are fetched again whenever the activity returns from being stopped, for example after
     * the list screen.
     */
    override fun onRestart() {
        super.onRestart()
        getRedPoint()
    }

    private val receiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent) {
            if (intent.action == AppConfig.actionToTable) {
                finish()
            }
        }
    }

    private fun regReceiver() {
        val filter = IntentFilter()
        filter.addAction(AppConfig.actionToTable)
        // Only senders holding this permission can reach the receiver. It finishes the activity on
        // actionToTable.
        registerReceiver(receiver, filter, "com.norroza.online.edu.permission.MUMA_MESSAGE", null)
    }
}
