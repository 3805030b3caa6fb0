/*
 * Shows a paged list of discipline records for one class, filtered by date range, handling state
 * and student name. In onActivityCreated the class (as JSON) and the starting dates are read from
 * the arguments, then init wires up the views and loads page 1. Search typing, the state popup,
 * pull-to-refresh, load-more and setDate all lead to getList. getList sets pageNum before it sends
 * the request, and its callback merges each page into the shared record list. setAdapter then
 * binds a new adapter for page 1 or notifies the existing one for later pages.
 */
package com.norroza.online.edu.view.fragment.check_behavior

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow

import androidx.recyclerview.widget.LinearLayoutManager

import com.norroza.online.edu.R
import com.norroza.online.edu.api.MoralityApi
import com.norroza.online.edu.api.bean.response.ResTeachClass
import com.norroza.online.edu.api.bean.response.morality_discipline.ClassDiscipline
import com.norroza.online.edu.common.adapter.discipline.ClassDisciplineRecordAdapter
import com.norroza.online.edu.http.BaseResp
import com.norroza.online.edu.http.NetCallBack
import com.norroza.online.edu.http.OkHttpUtil
import com.norroza.online.edu.http.Param
import com.norroza.online.edu.utils.GsonUtil
import com.norroza.online.edu.utils.PopWindowUtil
import com.norroza.online.edu.view.UIFragment
import com.norroza.online.edu.view.activity.discipline.WriteDisciplineActivity

import kotlinx.android.synthetic.main.fragment_top1_behavior.*

import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import unnamed.ToastUtils

/**
 * 班级违纪列表页
 */
class ClassDisciplineFragment : UIFragment() {

    private val mTAG = javaClass.name
    /**
     * Parsed from the "obj" argument; getList and setAdapter dereference it with !!, so the
     * fragment needs that argument before init runs.
     */
    private var cls: ResTeachClass.TeachClass? = null

    private var start: String = ""
    private var end: String = ""
    private var studentName: String = ""
    private val pageSize: Int = 10
    private var pageNum: Int = 1
    /**
     * The single backing list shared with the adapter; page 1 replaces its contents and later
     * pages append to it.
     */
    private val record = ArrayList<ClassDiscipline>()
    private var state: String = ""
    /**
     * Replaced by a new instance in setAdapter whenever page 1 arrives.
     */
    private var adapter = ClassDisciplineRecordAdapter(record, mContext)

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_top1_behavior, container, false)
    }


    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        arguments?.let {
            cls = GsonUtil.fromJson(it.getString("obj"), ResTeachClass.TeachClass().javaClass) as ResTeachClass.TeachClass
            start = it.getString("start", "")
            end = it.getString("end", "")
        }
        init()
    }

    override fun onLazyInit() {
        super.onLazyInit()
    }

    /**
     * Lets the host change the date range, which reloads page 1 with the loading overlay.
     */
    fun setDate(start: String, end: String) {
        this.start = start
        this.end = end
        getList(true, 1)
    }

    private fun init() {
        rvList.layoutManager = LinearLayoutManager(mContext)
        // Each text change restarts at page 1 without the overlay, so results follow the typed
        // name.
        edtSearch.afterTextChanged {
            studentName = it
            getList(false, 1)
        }
        tvSelect.setOnClickListener { showPop() }
        tvSelect.text = getString(R.string.all)
        refresh.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                // The pre-increment sends the next page number, e.g. 2 after page 1; getList rolls
                // it back if the request fails.
                getList(false, ++pageNum)
            }

            override fun onRefresh(refreshLayout: RefreshLayout) {
                // Clears the list first so the old rows disappear while page 1 is fetched.
                record.clear()
                adapter.notifyDataSetChanged()
                getList(false, 1)
            }
        })
        getList(true, 1)
    }

    private fun stopRefreshLoadMore() {
        refresh?.finishRefresh()
        refresh?.finishLoadMore()
    }


    private fun getList(needShow: Boolean, page: Int) {
        if (needShow) showLoading(mTAG)
        // Written before the request so that setAdapter can read it later to tell a first page
        // from an appended one.
        pageNum = page
        val params = ArrayList<Param>()
        params.add(Param("pageNum", page))
        params.add(Param("pageSize", pageSize))
        params.add(Param("classesId", cls!!.id))
        params.add(Param("startDate", start))
        params.add(Param("state", state))
        if (!cls!!.isInstructor) { //班主任查看的不加要求
            // Records are limited to the logged-in teacher only when the class is not marked
            // isInstructor.
            params.add(Param("teacherUserId", user?.id))
        }
        params.add(Param("studentName", studentName))
        params.add(Param("endDate", end))
        OkHttpUtil.getInstance().requestAsyncGet(MoralityApi.GET_CLASS_DISCIPLINES, mTAG,
            object : NetCallBack {
                override fun OnSuccess(resp: BaseResp?) {
                    val response = GsonUtil.parseResList(resp?.data, ClassDiscipline::class.java)
                    if (page == 1) record.clear()
                    record.addAll(response.list)
                    // Load-more stays enabled while rows are missing, e.g. 20 loaded of total 23
                    // keeps it on, and 23 of 23 turns it off.
                    refresh.setEnableLoadMore(record.size < response.total)
                    setAdapter()
                    dismissLoading()
                    stopRefreshLoadMore()
                }

                override fun OnFailed(errCode: String?, code: Int) {
                    // Undoes the advance from onLoadMore. If page 3 fails, pageNum returns to 2,
                    // so the next load-more asks for 3 again. The check skips this if another
                    // request has since changed pageNum.
                    if (page > 1 && pageNum == page) pageNum = page - 1
                    ToastUtils.showFormattedToast(errCode)
                    dismissLoading()
                    stopRefreshLoadMore()
                }
            }, getToken(), params)
    }

    private fun setAdapter() {
        if (pageNum == 1) {
            adapter = ClassDisciplineRecordAdapter(record, mContext)
            rvList.adapter = adapter
        } else {
            adapter.notifyDataSetChanged()
        }
        // Runs on every page, and re-registers the click listener each time.
        adapter.set(cls!!.isInstructor)
        adapter.setOnItemClickListener(object : ClassDisciplineRecordAdapter.OnItemClickListener {
            override fun onItemClicked(pos: Int, data: ClassDiscipline) {
                // Adds the record id and the instructor flag to this fragment's own arguments
                // bundle, which is then passed to the activity.
                val b = arguments
                b?.putLong("id", data.id)
                b?.putBoolean("isInstructor", cls!!.isInstructor)
                startActivity(WriteDisciplineActivity().javaClass, b)
            }
        })

        if (adapter.itemCount < 1) tvNoData.visibility = View.VISIBLE else tvNoData.visibility =
            View.GONE
    }

    //显示筛选弹框
    private fun showPop() {
        val types =
            arrayListOf<String>(getString(R.string.all), getString(R.string.已处理), getString(R.string.未处理))
        PopWindowUtil.getWhiteSimpleListPop2(mContext!!, object : PopWindowUtil.InputResultListener {
            override fun onResult(pos: Int, content: String, window: PopupWindow) {
                when (pos) {
                    // Positions follow the order of types: "All" sends an empty state, the second
                    // entry sends "1" and the third sends "0".
                    0 -> state = ""
                    1 -> state = "1"
                    2 -> state = "0"
                }
                tvSelect.text = types[pos]
                getList(true, 1)
            }
        }, types).showAsDropDown(tvSelect)

    }
}
