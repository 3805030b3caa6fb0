/*
 * Shows a paged, filterable list of course case resources and opens a lesson screen when an item
 * is tapped. Filters (sort order, education level, major, semester, book name and a "great" flag)
 * live in fields, and every list request reads them all. Three lists feed the filter popups; each
 * is loaded once at start with the fragment's resource type. Pull-to-refresh, load-more and any
 * filter change all go through getList, and a request counter makes sure only the newest response
 * changes the list.
 */
package com.norroza.online.edu.view.fragment.source_disk

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.PopupWindow
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.norroza.online.edu.R
import com.norroza.online.edu.api.SourceDiskApi
import com.norroza.online.edu.api.bean.response.BaseDir
import com.norroza.online.edu.api.bean.response.source_disk.PublicSource
import com.norroza.online.edu.common.adapter.source_disk.SourceMainAdapter
import com.norroza.online.edu.http.BaseResp
import com.norroza.online.edu.http.NetCallBack
import com.norroza.online.edu.http.OkHttpUtil
import com.norroza.online.edu.http.Param
import com.norroza.online.edu.utils.GsonUtil
import com.norroza.online.edu.utils.PopListUtils
import com.norroza.online.edu.view.UIFragment
import com.norroza.online.edu.view.activity.source_disk.SourceLessonActivity
import com.norroza.online.edu.widget.ClearEditText
import com.scwang.smart.refresh.layout.SmartRefreshLayout

import unnamed.ToastUtils
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener

class CourseCaseFragment : UIFragment() {
    private val TAG = this::class.java.name
    private val pageSize = 10
    private var pageNum = 1
    private var universityId: Int = -1
    private var educationalLevelId: String = ""
    private var semesterId: String = ""
    private var bookName: String = ""
    private var majorId: String = ""
    /**
     * Default resource type, sent both to the list request and to the three filter-list requests;
     * onActivityCreated replaces it when arguments are present.
     */
    private var resourceType: String = "2"
    /**
     * Sort key sent as "order": "1" for the first sort entry and "2" for the other, set in
     * showOrder.
     */
    private var order = "1"
    /**
     * Either "1" when the checkbox is checked or an empty string, which sends no "great"
     * restriction.
     */
    private var great = ""
    /**
     * Backing list shared with whichever adapter is current, so it is filled in place rather than
     * replaced.
     */
    private val record = arrayListOf<PublicSource>()
    /**
     * Placeholder adapter; setAdapter builds and attaches a new one each time page 1 arrives.
     */
    private var adapter = SourceMainAdapter(record, mContext)
    private val edus = arrayListOf<BaseDir>()
    private val majors = arrayListOf<BaseDir>()
    private val nums = arrayListOf<BaseDir>()
    /**
     * Sort options for the order popup, filled in init; their positions map to the order values.
     */
    private val od = arrayListOf<BaseDir>()
    private var isVisibleToUser = false
    private var needRefresh = false
    /**
     * Incremented by each getList call; a response is applied only if its captured number still
     * equals this value.
     */
    private var listRequest = 0

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_course_case, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        arguments?.let {
            // Bundle.getInt returns 0 when "type" is missing, so arguments without that key give
            // "0" rather than keeping "2".
            resourceType = it.getInt("type").toString()
        }
        // Must run after the resource type is read, because init starts requests that send it.
        init()
    }


    private fun init() {
        requireView().findViewById<RecyclerView>(R.id.rvList).layoutManager =
            LinearLayoutManager(mContext)
        requireView().findViewById<SmartRefreshLayout>(R.id.refresh)
            .setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
                override fun onLoadMore(refreshLayout: RefreshLayout) {
                    // Asks for the next page; the response appends to record because pageNum is no
                    // longer 1.
                    pageNum += 1
                    getList()
                }

                override fun onRefresh(refreshLayout: RefreshLayout) {
                    pageNum = 1
                    // Empties the visible list at once, before the first page comes back.
                    record.clear()
                    adapter.notifyDataSetChanged()
                    getList()
                }
            })
        requireView().findViewById<TextView>(R.id.tvType1).setOnClickListener {
            showOrder()
        }
        requireView().findViewById<TextView>(R.id.tvType2).setOnClickListener {
            showEdu()
        }
        requireView().findViewById<TextView>(R.id.tvType3).setOnClickListener {
            showMajor()
        }
        requireView().findViewById<TextView>(R.id.tvType4).setOnClickListener {
            showNum()
        }
        requireView().findViewById<CheckBox>(R.id.ckGreat)
            .setOnCheckedChangeListener { _, isChecked ->
                showLoading(TAG)
                great = if (isChecked) "1" else ""
                getList(1)
            }
        // Every text change restarts from page 1; fast typing sends several requests, but the
        // counter discards all but the last.
        requireView().findViewById<ClearEditText>(R.id.edvSelect).afterTextChanged {
            bookName = it
            getList(1)
        }
        od.add(BaseDir().apply { name = "最新" })
        od.add(BaseDir().apply { name = "最热" })
        // The list loads alongside the three filter lists, and nothing waits for the filter lists
        // to arrive.
        getList()
        getEduLevel()
        getMajor()
        getStuNum()
    }

    private fun stopRefreshLoadMore() {
        requireView().findViewById<SmartRefreshLayout>(R.id.refresh)?.finishRefresh()
        requireView().findViewById<SmartRefreshLayout>(R.id.refresh)?.finishLoadMore()
    }

    /**
     * Sets the page field before loading, so a filter change always starts again at page 1.
     */
    private fun getList(pageNum: Int) {
        this.pageNum = pageNum
        getList()
    }

    private fun getList() {
        val param = mutableListOf<Param>()
        param.add(Param("pageNum", pageNum))
        param.add(Param("pageSize", pageSize))
        param.add(Param("educationalId", educationalLevelId))
        param.add(Param("majorId", majorId))
        param.add(Param("bookName", bookName))
        param.add(Param("great", great))
        param.add(Param("semesterId", semesterId))
        param.add(Param("order", order))
        param.add(Param("resourcesType", resourceType))
        // Captured in the callback so an older reply, for example from a filter changed
        // mid-flight, cannot overwrite newer results.
        val request = ++listRequest
        OkHttpUtil.getInstance()
            .requestAsyncGet(SourceDiskApi.GET_CASE_SOURCE, TAG, object : NetCallBack {
                override fun OnSuccess(resp: BaseResp?) {
                    // Only the response to the latest list request is applied.
                    if (request != listRequest) return
                    val res = GsonUtil.parseResList(resp?.data, PublicSource().javaClass)
                    // Page 1 replaces the content (which also covers filter changes that did not
                    // clear it); later pages append.
                    if (pageNum == 1) record.clear()
                    record.addAll(res.list)
                    requireView().findViewById<SmartRefreshLayout>(R.id.refresh)
                        ?.setEnableLoadMore(record.size < res.total)
                    dismissLoading()
                    setAdapter()
                    stopRefreshLoadMore()
                }

                // Failures are not checked against the counter and leave record and pageNum as
                // they are.
                override fun OnFailed(e: String?, code: Int) {
                    ToastUtils.showToast(e)
                    stopRefreshLoadMore()
                    dismissLoading()
                }
            }, getToken(), param)
    }

    private fun setAdapter() {
        // A fresh adapter on page 1 resets the RecyclerView; later pages only notify the existing
        // one.
        if (pageNum == 1) {
            adapter = SourceMainAdapter(record, mContext)
            requireView().findViewById<RecyclerView>(R.id.rvList)?.adapter = adapter
        } else {
            adapter.notifyDataSetChanged()
        }
        adapter.setEditable(false)
        // Re-attached on every call because page 1 swaps in a new adapter that would otherwise
        // have no listener.
        adapter.setOnItemClickListener(object : SourceMainAdapter.ItemClickListener {
            override fun onItemClicked(type: Int, data: PublicSource) {
                val bundle = Bundle()
                bundle.putInt("caseId", data.id)
                // Only the item's id is passed on, as "caseId".
                startActivity(SourceLessonActivity::class.java, bundle)
            }
        })
        // The empty-state label follows the adapter's item count after each applied response.
        if (adapter.itemCount < 1) {
            requireView().findViewById<TextView>(R.id.tvNoData)?.visibility = View.VISIBLE
        } else {
            requireView().findViewById<TextView>(R.id.tvNoData)?.visibility = View.GONE
        }
    }

    private fun getEduLevel() {
        OkHttpUtil.getInstance().requestAsyncGet(
            SourceDiskApi.GET_EDU_LEVEL2, TAG, object : NetCallBack {
                override fun OnSuccess(resp: BaseResp?) {
                    // An "all" entry goes first so position 0 of the popup can clear the filter;
                    // the parsed server entries follow it.
                    edus.add(BaseDir().apply { name = "全部学历层次" })
                    edus.addAll(
                        GsonUtil.parseList(
                            resp?.data,
                            BaseDir::class.java
                        )
                    )
                }

                // On failure the list stays empty, so the popup has nothing to offer.
                override fun OnFailed(e: String?, code: Int) {
                    ToastUtils.showToast(e)
                }
            }, getToken(), Param("resourcesType", resourceType)
        )
    }

    private fun getMajor() {
        OkHttpUtil.getInstance().requestAsyncGet(
            SourceDiskApi.GET_MAJOR_LIST, TAG, object : NetCallBack {
                override fun OnSuccess(resp: BaseResp?) {
                    // Same pattern as the education levels: an "all majors" entry ahead of the
                    // server list.
                    majors.add(BaseDir().apply { name = "全部专业" })
                    majors.addAll(
                        GsonUtil.parseList(
                            resp?.data,
                            BaseDir::class.java
                        )
                    )
                }

                override fun OnFailed(e: String?, code: Int) {
                    ToastUtils.showToast(e)
                }
            }, getToken(), Param("resourcesType", resourceType)
        )
    }


    private fun getStuNum() {
        OkHttpUtil.getInstance().requestAsyncGet(
            SourceDiskApi.GET_STU_NUM_LIST, TAG, object : NetCallBack {
                override fun OnSuccess(resp: BaseResp?) {
                    // Same pattern again: an "all semesters" entry ahead of the server semesters.
                    nums.add(BaseDir().apply { name = "全部学期" })
                    nums.addAll(GsonUtil.parseList(resp?.data, BaseDir::class.java))
                }

                override fun OnFailed(e: String?, code: Int) {
                    ToastUtils.showToast(e)
                }
            }, getToken(), Param("resourcesType", resourceType)
        )
    }

    private fun showOrder() {
        PopListUtils.showSinglePop(
            mContext!!,
            "",
            od,
            object : PopListUtils.SingleChoiceListener {
                // Updates the label, maps the position to a sort key, then reloads from page 1
                // before closing the popup.
                override fun onResult(pos: Int, pop: PopupWindow) {
                    requireView().findViewById<TextView>(R.id.tvType1).text = od[pos].name
                    // first entry sorts by newest ("1"), the other by hottest ("2")
                    order = when {
                        pos > 0 -> "2"
                        else -> "1"
                    }
                    getList(1)
                    pop.dismiss()
                }
            }).showAsDropDown(requireView().findViewById<TextView>(R.id.tvType2))
    }

    /**
     * Popup positions index straight into edus, so the order of the list decides which id is
     * picked.
     */
    private fun showEdu() {
        PopListUtils.showSinglePop(
            mContext!!,
            "学历层次",
            edus,
            object : PopListUtils.SingleChoiceListener {
                override fun onResult(pos: Int, pop: PopupWindow) {
                    requireView().findViewById<TextView>(R.id.tvType2).text = edus[pos].name
                    // An id of zero or below sends an empty educationalId, which removes that
                    // filter.
                    educationalLevelId =
                        if (edus[pos].id > 0) edus[pos].id.toString() else ""
                    getList(1)
                    pop.dismiss()
                }
            }).showAsDropDown(requireView().findViewById<TextView>(R.id.tvType2))
    }

    private fun showMajor() {
        PopListUtils.showSinglePop(
            mContext!!,
            "专业",
            majors,
            object : PopListUtils.SingleChoiceListener {
                override fun onResult(pos: Int, pop: PopupWindow) {
                    requireView().findViewById<TextView>(R.id.tvType3).text = majors[pos].name
                    // Same rule as education level: only a positive id restricts by major.
                    majorId =
                        if (majors[pos].id > 0) majors[pos].id.toString() else ""
                    getList(1)
                    pop.dismiss()
                }
            }).showAsDropDown(requireView().findViewById<TextView>(R.id.tvType2))
    }

    private fun showNum() {
        PopListUtils.showSinglePop(
            mContext!!,
            "学期",
            nums,
            object : PopListUtils.SingleChoiceListener {
                override fun onResult(pos: Int, pop: PopupWindow) {
                    requireView().findViewById<TextView>(R.id.tvType4).text = nums[pos].name
                    // Only a positive id restricts by semester; otherwise an empty semesterId is
                    // sent.
                    semesterId =
                        if (nums[pos].id > 0) nums[pos].id.toString() else ""
                    getList(1)
                    pop.dismiss()
                }
            }).showAsDropDown(requireView().findViewById<TextView>(R.id.tvType2))
    }

    /**
     * Stores visibility and, if a reload was flagged while hidden, clears the flag first and then
     * reloads the current page.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        this.isVisibleToUser = isVisibleToUser
        if (isVisibleToUser && needRefresh) {
            needRefresh = false
            getList()
        }
    }
}
