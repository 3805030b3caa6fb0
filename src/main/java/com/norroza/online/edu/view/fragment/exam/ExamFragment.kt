/*
 * Shows a paged list of exams fetched from the server and decides what happens when one is tapped,
 * based on its status. init wires pull-to-refresh and load-more, then loads page 1. getExamList
 * replaces or extends the shared data list, enables load-more from the response's next-page flag,
 * and hands off to setAdapter. Tapping a graded exam calls the result endpoint and then opens the
 * report screen. Tapping an exam not yet taken fetches the server time, checks it against the
 * start and deadline, and after confirmation opens the exam screen with the server-to-device clock
 * offset. url and pageNum are shared state that every list request reads.
 */
package com.norroza.online.edu.view.fragment.exam

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.norroza.online.edu.R
import com.norroza.online.edu.api.Api
import com.norroza.online.edu.api.bean.response.ResExamList
import com.norroza.online.edu.common.adapter.ExamListAdpter
import com.norroza.online.edu.http.BaseResp
import com.norroza.online.edu.http.NetCallBack
import com.norroza.online.edu.http.OkHttpUtil
import com.norroza.online.edu.utils.GsonUtil
import com.norroza.online.edu.view.UIFragment
import com.norroza.online.edu.view.activity.exam.ExamActivity
import com.norroza.online.edu.view.activity.exam.ExamReportActivity
import com.norroza.online.edu.widget.MessageDialog
import com.norroza.online.edu.widget.NoticeMessageDialog
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import unnamed.DateUtils
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import com.scwang.smart.refresh.layout.api.RefreshLayout
import unnamed.ToastUtils

class ExamFragment : UIFragment() {

    private val TAG = this::class.java.name
    private var mainView: View? = null
    /**
     * Backing list shared by reference with the adapter, so changing it in place and calling
     * notifyDataSetChanged is enough to refresh the rows.
     */
    private var data: ArrayList<ResExamList.ExamList> = arrayListOf()
    /**
     * The request path must already carry a query string, because getExamList appends paging
     * parameters with "&" and splits the string at "?".
     */
    private var url = Api().GET_NOT_COMMIT_EXAM_LIST
    private val pageSize = 10
    private var pageNum = 1
    /**
     * Milliseconds the server clock is ahead of the device clock, set in checkTime and passed to
     * the exam screen.
     */
    private var times: Long = 0

    var adp = ExamListAdpter(data, mContext)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        mainView = inflater.inflate(R.layout.fragment_normal_recycler, container, false)
        init()
        return mainView
    }

    /**
     * Only swaps the endpoint; nothing is reloaded until the next refresh or a notifyData call.
     */
    fun doGet(url: String) {
        this.url = url
    }

    /**
     * 刷新页面
     */
    fun notifyData(url: String) {
        this.url = url
        // Resets paging so the response replaces the list instead of being appended to it.
        pageNum = 1
        getExamList()
    }

    private fun init() {
        // Bounds must be set explicitly because setCompoundDrawables, unlike its intrinsic-bounds
        // variant, draws nothing without them.
        val drawable = requireActivity().resources.getDrawable(R.drawable.zwxt)
        drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
        mainView?.findViewById<TextView>(R.id.tvNoData)?.setCompoundDrawables(null, drawable, null, null)
        mainView!!.findViewById<RecyclerView>(R.id.rvWrongBook).layoutManager = LinearLayoutManager(mContext)
        mainView!!.findViewById<SmartRefreshLayout>(R.id.refresh).setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                pageNum = 1
                getExamList()
            }

            override fun onLoadMore(refreshLayout: RefreshLayout) {
                // Advanced before the request; OnFailed rolls it back if the page cannot be
                // fetched.
                pageNum++
                getExamList()
            }

        })
        getExamList()
    }

    /**
     * Both finish calls run so that whichever indicator is active, refresh or load-more, stops.
     */
    private fun stopRefreshAndLoad() {
        mainView?.findViewById<SmartRefreshLayout>(R.id.refresh)?.finishRefresh()
        mainView?.findViewById<SmartRefreshLayout>(R.id.refresh)?.finishLoadMore()
    }

    private fun setAdapter() {
        if (data.size > 0) {
            mainView?.findViewById<TextView>(R.id.tvNoData)?.visibility = View.GONE
        } else {
            mainView?.findViewById<TextView>(R.id.tvNoData)?.visibility = View.VISIBLE
            mainView?.findViewById<TextView>(R.id.tvNoData)?.text = "暂无试卷"
        }
        // Later pages only append to the shared list, so the existing adapter just redraws, and
        // its click listener stays in place.
        if (pageNum > 1) {
            adp.notifyDataSetChanged()
            return
        }
        // Page 1 gets a fresh adapter and listener bound to the same data list.
        adp = ExamListAdpter(data, mContext)
        mainView?.findViewById<RecyclerView>(R.id.rvWrongBook)?.adapter = adp
        adp.setOnItemClickListener(object : ExamListAdpter.OnItemClickListener {
            override fun onItemClicked(pos: Int, status: Int) {
                if (!hasPermission()) {
                    requestPermission()
                    return
                }
                // Status 1 is graded, 0 is not yet taken, -1 is ignored, and any other value means
                // grading is still in progress.
                when (status) {
                    1 -> getTest(data[pos])//考试已批阅
                    0 -> {
                        val startTime = data[pos].startTime
                        val deadLine = data[pos].deadLine
                        val id = data[pos].id
                        getTime(startTime, deadLine, id)
                    }//未测评
                    -1 -> return
                    else -> ToastUtils.showIconToast(R.mipmap.clock, "试卷批改中,请稍等....")//考试待批阅
                }

            }
        })
    }

    private fun getExamList() {
        // With url "…/list?x=1" and pageNum 2, this gives "…/list?x=1&pageNum=2&pageSize=10".
        val urlStr = "$url&pageNum=$pageNum&pageSize=$pageSize"
        val evnUrl = urlStr.substring(0, urlStr.indexOf("?"))
        val getUrl = urlStr.substring(urlStr.indexOf("?") + 1, url.length)
        OkHttpUtil.getInstance().requestAsyncGet(urlStr, TAG, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                val list = GsonUtil.fromJson(resp?.data, ResExamList()::class.java) as ResExamList
                // Load-more appends, while page 1 clears first so a refresh drops stale rows.
                if (pageNum > 1) {
                    data.addAll(list.list)
                } else {
                    data.clear()
                    data.addAll(list.list)
                }
                // Load-more stays enabled only while the server reports another page.
                mainView?.findViewById<SmartRefreshLayout>(R.id.refresh)?.setEnableLoadMore(list.isHasNextPage)
                setAdapter()
                stopRefreshAndLoad()
            }

            override fun OnFailed(e: String?, code: Int) {
                // If page 3 fails, pageNum goes back to 2, so the next load-more asks for page 3
                // again.
                if (pageNum > 1) {
                    pageNum--
                }
                ToastUtils.showFormattedToast(e)
                stopRefreshAndLoad()
            }
        }, getToken())
    }

    private fun getTest(exam: ResExamList.ExamList) {
        showLoading(TAG)
        // The path is the exam id, then the user id, then the class id. The response body is not
        // read; success only allows the report screen to open.
        OkHttpUtil.getInstance().requestAsyncGet(Api().GET_EXAM_RESULT + "/" + exam.id + "/" + user?.id + "/" + exam.classId, TAG, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                dismissLoading()
                val bundle = Bundle()
                bundle.putString("paperId", exam.id.toString())
                bundle.putString("classId", exam.classId.toString())
                startActivity(ExamReportActivity()::class.java, bundle)
            }

            override fun OnFailed(e: String?, code: Int) {
                ToastUtils.showFormattedToast(e)
                dismissLoading()
            }
        }, getToken())
    }

    private fun getTime(startTime: String, deadLine: String, id: Long) {
        showLoading(true)
        OkHttpUtil.getInstance().requestAsyncGet(Api().GET_SERVICE_TIME, TAG, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                dismissLoading()
                // The server time is read from the response data as a string of epoch
                // milliseconds; null or empty stops here with a toast.
                val nowTime = resp?.data
                if (nowTime.isNullOrEmpty()) {
                    ToastUtils.showFormattedToast("服务器状态异常")
                    return
                }
                checkTime(startTime, deadLine, nowTime, id)
            }

            override fun OnFailed(e: String?, code: Int) {
                dismissLoading()
                ToastUtils.showFormattedToast(e)
            }
        }, getToken())
    }

    /**
     * Both bounds are inclusive. With start 10:00, deadline 11:00 and server time 10:30, the
     * confirm dialog opens; at 9:59 the not-started notice shows, and at 11:01 the expired toast
     * shows.
     */
    private fun checkTime(startTime: String, deadLine: String, nowTime: String?, id: Long) {
        val startMillis = DateUtils.parseDate(startTime, "yyyy-MM-dd HH:mm:ss")
        val nowMillis = nowTime!!.toLong()
        // 服务器时间与本地时间之差
        times = nowMillis - System.currentTimeMillis()
        val deadlineMillis = DateUtils.parseDate(deadLine, "yyyy-MM-dd HH:mm:ss")
        if (startMillis > nowMillis || deadlineMillis < nowMillis) {
            if (nowMillis < startMillis) {
                showNotice("考试还未开始!\n开始时间：$startTime,请在规定的时间内作答；")
            }
            if (nowMillis > deadlineMillis) {
                ToastUtils.showFormattedToast("该试卷已过期")
            }
        } else {
            showConfirm(id)
        }
    }


    /**
     * Button position 1 starts the exam with the paper id, type 0 and the clock offset; position 2
     * only closes the dialog.
     */
    private fun showConfirm(id: Long) {
        val msg = NoticeMessageDialog.newInstance(getText(R.string.examDescTitle).toString(), getText(R.string.examDesc).toString(), true)
        msg.setOnMessageDialogListener(object : NoticeMessageDialog.OnMessageDialogListener {
            override fun onClick(view: View?, Position: Int) {
                if (Position == 1) {
                    msg.dismiss()
                    val bundle = Bundle()
                    bundle.putString("paperId", id.toString())
                    bundle.putInt("type", 0)
                    bundle.putLong("time", times)
                    startActivity(ExamActivity()::class.java, bundle)
                } else if (Position == 2) msg.dismiss()
            }
        })
        msg.show(childFragmentManager, this.tag)

    }

    /**
     * 仅提示
     */
    private fun showNotice(str: String) {
        val dialog = MessageDialog.createWithCancel("", str, true)
        dialog.setOnMessageDialogListener(object : MessageDialog.ButtonClickListener {
            override fun onClick(view: View, position: Int) {
                dialog.dismiss()
            }
        })
        // Shown on the child fragment manager so the dialog belongs to this fragment rather than
        // to the activity.
        dialog.show(childFragmentManager, this.tag)
    }
}
