/*
 * Shows a paged, filterable list of behavior-discipline records for one teaching class, which it
 * reads from the "obj" argument as JSON. Every load goes through getList, which rebuilds the
 * shared query params and sends an async GET. Its callback fills the shared records list and then
 * rebinds the adapter. Search, filter, pull-to-refresh, becoming visible and an OK result from the
 * edit screen all restart at page 1. Load-more asks for the next page.
 */
package com.norroza.online.edu.view.fragment.check_behavior

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.norroza.online.edu.R
import com.norroza.online.edu.api.CheckBehaviorApi
import com.norroza.online.edu.api.bean.response.ResTeachClass
import com.norroza.online.edu.api.bean.response.check_behavior.CheckBehaviorRecord
import com.norroza.online.edu.common.adapter.check_behavior.BehaviorDisciplineAdapter
import com.norroza.online.edu.http.BaseResp
import com.norroza.online.edu.http.NetCallBack
import com.norroza.online.edu.http.OkHttpUtil
import com.norroza.online.edu.http.Param
import com.norroza.online.edu.utils.GsonUtil
import com.norroza.online.edu.utils.PopWindowUtil
import com.norroza.online.edu.view.UIFragment
import com.norroza.online.edu.view.activity.discipline.WriteBehaviorActivity
import com.norroza.online.edu.widget.ClearEditText
import com.scwang.smart.refresh.layout.SmartRefreshLayout

import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import com.scwang.smart.refresh.layout.api.RefreshLayout

class BehaviorDisciplineFragment : UIFragment() {

    private val mTAG = javaClass.name
    private val pageSize = 10
    /**
     * Holds the page of the latest request. getList overwrites it, load-more bumps it first, and a
     * failed later page steps it back so the next load-more retries that page.
     */
    private var pageNum = 1
    private var cls: ResTeachClass.TeachClass? = null
    private var studentName = ""
    private val records = ArrayList<CheckBehaviorRecord>()
    /**
     * Set by showPop to "" for all, "1" for processed and "0" for unprocessed, then sent as the
     * processStatus query value.
     */
    private var processStatus = ""
    /**
     * Rebuilt on each getList and also serialized into the item-click bundle, so it always
     * describes the most recent query.
     */
    private val params = ArrayList<Param>()

    private var adapter = BehaviorDisciplineAdapter(records)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_top1_behavior, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        arguments?.let {
            // If there are no arguments, cls stays null and the cls!! reads in getList throw on
            // the first load.
            cls = GsonUtil.fromJson(it.getString("obj"), ResTeachClass.TeachClass().javaClass) as ResTeachClass.TeachClass
        }
        init()
    }

    override fun onLazyInit() {
        super.onLazyInit()
    }

    private fun init() {
        requireView().findViewById<RecyclerView>(R.id.rvList).layoutManager = LinearLayoutManager(mContext)
        // Each text change resets to page 1 with the new name, so typing issues one request per
        // change.
        requireView().findViewById<ClearEditText>(R.id.edtSearch).afterTextChanged {
            studentName = it
            getList(1)
        }
        requireView().findViewById<TextView>(R.id.tvSelect).setOnClickListener { showPop() }
        requireView().findViewById<TextView>(R.id.tvSelect).text = getString(R.string.all)
        requireView().findViewById<SmartRefreshLayout>(R.id.refresh).setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                pageNum++
                getList(pageNum)
            }

            override fun onRefresh(refreshLayout: RefreshLayout) {
                // Empties the list at once so stale rows vanish before the page-1 response
                // arrives.
                records.clear()
                adapter.notifyDataSetChanged()
                getList(1)
            }
        })

        getList(1)
    }

    private fun stopRefreshLoadMore() {
        requireView().findViewById<SmartRefreshLayout>(R.id.refresh)?.finishRefresh()
        requireView().findViewById<SmartRefreshLayout>(R.id.refresh)?.finishLoadMore()
    }

    private fun getList(pgNum: Int) {
        params.clear()
        pageNum = pgNum
        params.add(Param("pageNum", pageNum))
        params.add(Param("pageSize", pageSize))
        params.add(Param("userId", user?.id))
        params.add(Param("classId", cls!!.id))
        params.add(Param("processStatus", processStatus))
        params.add(Param("name", studentName))
        params.add(Param("universityId", cls!!.schoolId))
        OkHttpUtil.getInstance().requestAsyncGet(CheckBehaviorApi.GET_CLASS_DISCIPLINE, mTAG, object : NetCallBack {
            override fun OnSuccess(res: BaseResp?) {
                // pageNum is read when the response arrives, not when the request was sent. So
                // page 1 replaces the list and later pages append.
                if (pageNum == 1) {
                    records.clear()
                }
                res?.data?.let {
                    // Data of four characters or fewer is parsed as nothing. In that case records
                    // keep their current contents and the load-more state is left unchanged.
                    if (it.length > 4) {
                        val result = GsonUtil.parseResList(it, CheckBehaviorRecord::class.java)
                        records.addAll(result.list)
                        // Load-more stays on only while fewer rows than the server total are held.
                        // For example, with a total of 23, pages 1–3 give 10, 20 and 23 rows, and
                        // after page 3 it turns off.
                        requireView().findViewById<SmartRefreshLayout>(R.id.refresh)?.setEnableLoadMore(records.size < result.total)
                    }
                }
                stopRefreshLoadMore()
                dismissLoading()
                setAdapter()
            }

            override fun OnFailed(s: String?, code: Int) {
                // Undoes the increment from onLoadMore so pageNum again names the last page that
                // loaded.
                if (pageNum > 1) pageNum--
                dismissLoading()
                showToast(s.toString())
                stopRefreshLoadMore()
            }
        }, getToken(), params)
    }

    private fun setAdapter() {
        // Page 1 binds a new adapter over records, and later pages only notify the existing one.
        // Both see the same list instance.
        if (pageNum == 1) {
            adapter = BehaviorDisciplineAdapter(records)
            requireView().findViewById<RecyclerView>(R.id.rvList)?.adapter = adapter
        } else adapter.notifyDataSetChanged()
        // Set again after each load because page 1 may have just replaced the adapter.
        adapter.setOnItemClickListener(object : BehaviorDisciplineAdapter.OnDisciplineItemClickListener {
            override fun onItemClicked(pos: Int) {
                Bundle().let {
                    it.putString("obj", GsonUtil.toJson(cls))
                    // pos indexes records directly, so it relies on the adapter showing records in
                    // list order.
                    it.putLong("recordId", records[pos].checkId)
                    it.putString("param", GsonUtil.toJsonArrayList(params))
                    // Uses request code 1. onActivityResult reloads on RESULT_OK without checking
                    // the code.
                    startActivityForResult(WriteBehaviorActivity().javaClass, it, 1)
                }
            }
        })
        requireView().findViewById<TextView>(R.id.tvNoData)?.visibility =
            if (records.isEmpty()) View.VISIBLE else View.GONE
    }

    /**
     * 全部，已处理、未处理
     */
    private fun showPop() {
        val types = arrayListOf(getString(R.string.all), getString(R.string.已处理), getString(R.string.未处理))
        PopWindowUtil.getWhiteSimpleListPop2(mContext!!, object : PopWindowUtil.InputResultListener {
            override fun onResult(pos: Int, content: String, window: PopupWindow) {
                // Positions follow the types list order. Any other position keeps the current
                // filter.
                processStatus = when (pos) {
                    0 -> ""
                    1 -> "1"
                    2 -> "0"
                    else -> processStatus
                }
                requireView().findViewById<TextView>(R.id.tvSelect).text = types[pos]
                getList(1)
            }
        }, types).showAsDropDown(requireView().findViewById<TextView>(R.id.tvSelect))
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // Reloads page 1 whenever the page becomes visible, but only once isInit is true.
        if (isVisibleToUser && isInit) {
            getList(1)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            getList(1)
        }
    }
}
