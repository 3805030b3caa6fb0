/*
 * Loads pages of patrol behavior records from a GET endpoint and shows them in a RecyclerView with
 * pull-to-refresh and load-more. Every filter change (search name, start or end date, university,
 * school) ends in getList(1), which rebuilds the query from the fields and requests the first
 * page. The callback fills the shared record list, then setAdapter redraws the list and
 * stopRefreshLoadMore ends the refresh animation. pageNum, record and the filter strings are
 * shared by all of these paths. init must run after the view exists, and onLazyInit then reads the
 * arguments and loads the first page.
 */
package com.norroza.online.edu.view.fragment.check_behavior

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RadioGroup
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.norroza.online.edu.R
import com.norroza.online.edu.api.Api
import com.norroza.online.edu.api.CheckBehaviorApi
import com.norroza.online.edu.api.bean.response.DataDir
import com.norroza.online.edu.api.bean.response.check_behavior.CheckBehaviorRecord
import com.norroza.online.edu.common.adapter.check_behavior.BehaviorPatrolAdapter
import com.norroza.online.edu.http.BaseResp
import com.norroza.online.edu.http.NetCallBack
import com.norroza.online.edu.http.OkHttpUtil
import com.norroza.online.edu.http.Param
import com.norroza.online.edu.utils.GsonUtil
import com.norroza.online.edu.view.UIFragment
import com.norroza.online.edu.view.activity.check_behavior.CheckBehaviorResultActivity
import com.norroza.online.edu.widget.ClearTextView
import com.scwang.smart.refresh.layout.SmartRefreshLayout

import java.util.Calendar
import java.util.Date

import unnamed.DateUtils
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import unnamed.PickerFactory
import com.scwang.smart.refresh.layout.api.RefreshLayout
import unnamed.ToastUtils

class PatrolBehaviorFragment : UIFragment() {
    /**
     * Passed as the request tag to OkHttpUtil and as the tag for showLoading.
     */
    private val mTAG = this::class.java.name
    private var role: String = "patrol"
    /**
     * Current page, 1-based; getList overwrites it before each request, and OnFailed steps it back
     * after a failed load-more.
     */
    private var pageNum: Int = 1
    private val pageSize: Int = 10
    private var name = ""
    private var startTime = ""
    private var endTime = ""
    /**
     * Stays -1 until onLazyInit or setUniversity assigns a value; getList always sends it.
     */
    private var universityId = -1
    /**
     * The same list object backs every adapter created here, so clearing or appending to it
     * changes what the list shows after the next notify.
     */
    private val record = ArrayList<CheckBehaviorRecord>()
    private var adapter: BehaviorPatrolAdapter = BehaviorPatrolAdapter(record)
    /**
     * Set when setUniversity is called while the fragment is not visible, so setUserVisibleHint
     * can reload once it becomes visible.
     */
    private var isRefresh = false
    private var schoolPos = 0  //所选学校
    private var schoolId = -1
    /**
     * Earliest year the date pickers allow; see showTimePicker.
     */
    private val min = 2021
    private val schools = ArrayList<DataDir>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_patrol_behavior, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // init calls requireView, so it has to run here, after onCreateView has returned the
        // inflated layout.
        init()
    }

    override fun onLazyInit() {
        super.onLazyInit()
        arguments?.let {
            // Falls back to "patrol" when no role argument is given; a missing universityId is
            // read as 0 by Bundle.getInt.
            this.role = it.getString("role", "patrol")
            this.universityId = it.getInt("universityId")
        }
        this.getList(1)
    }

    /**
     * Reloads at once when the fragment is visible; otherwise the reload waits until
     * setUserVisibleHint sees isVisibleTo.
     */
    fun setUniversity(universityId: Int) {
        this.universityId = universityId
        if (isVisibleTo) {
            this.getList(1)
        } else {
            isRefresh = true
        }
    }

    private fun init() {
        requireView().findViewById<RadioGroup>(R.id.rgTag).visibility = View.GONE
        requireView().findViewById<RecyclerView>(R.id.rvList).layoutManager =
            LinearLayoutManager(mContext)
        requireView().findViewById<EditText>(R.id.edtSearch).hint = "输入学生姓名"
        // Each label opens the same picker; the argument 1 or 2 chooses whether the start or the
        // end time is set.
        requireView().findViewById<ClearTextView>(R.id.tvStart).setOnClickListener { showTimePicker(1) }
        requireView().findViewById<ClearTextView>(R.id.tvEnd).setOnClickListener { showTimePicker(2) }
        requireView().findViewById<ClearTextView>(R.id.tvStart)
            .addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
                override fun afterTextChanged(s: Editable?) {
                    val temp = requireView().findViewById<ClearTextView>(R.id.tvStart).text.toString().trim()
                    // Only an emptied label (cleared through the ClearTextView) is handled here.
                    // Text set by the picker is not empty, so it does nothing here, and the picker
                    // reloads the list itself.
                    if (temp.isEmpty()) {
                        startTime = ""
                        requireView().findViewById<ClearTextView>(R.id.tvStart).hint =
                            getString(R.string.开始时间)
                        getList(1)
                    }
                }
            })
        requireView().findViewById<ClearTextView>(R.id.tvEnd)
            .addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
                override fun afterTextChanged(s: Editable?) {
                    val temp = requireView().findViewById<ClearTextView>(R.id.tvEnd).text.toString().trim()
                    if (temp.isEmpty()) {
                        endTime = ""
                        requireView().findViewById<ClearTextView>(R.id.tvEnd).hint =
                            getString(R.string.结束时间)
                        getList(1)
                    }
                }
            })

        // Each change to the search text is stored as name and reloads from page 1, so the list is
        // filtered as the user types.
        requireView().findViewById<EditText>(R.id.edtSearch).afterTextChanged {
            name = it
            getList(1)
        }
        requireView().findViewById<SmartRefreshLayout>(R.id.refresh).setOnRefreshLoadMoreListener(object :
            OnRefreshLoadMoreListener {
            // Asks for the next page; if that request fails, OnFailed moves pageNum back one step.
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                pageNum += 1
                getList(pageNum)
            }

            // Empties the list on screen right away, before the first page comes back.
            override fun onRefresh(refreshLayout: RefreshLayout) {
                record.clear()
                adapter.notifyDataSetChanged()
                getList(1)
            }
        })
    }

    /**
     * Calls both finishers, so whichever animation is running (refresh or load-more) ends; used on
     * success and on failure.
     */
    private fun stopRefreshLoadMore() {
        requireView().findViewById<SmartRefreshLayout>(R.id.refresh)?.finishRefresh()
        requireView().findViewById<SmartRefreshLayout>(R.id.refresh)?.finishLoadMore()
    }

    fun setRefresh() {
        this.getList(1)
    }

    private fun getList(pgNum: Int) {
        pageNum = pgNum
        val args = ArrayList<Param>()
        args.add(Param("pageNum", pageNum))
        args.add(Param("pageSize", pageSize))
        args.add(Param("name", name))
        args.add(Param("universityId", universityId))
        // Dates are optional; a filter field left blank is not sent.
        if (startTime.isNotEmpty()) args.add(
            Param(
                "startTime",
                startTime
            )
        )
        if (endTime.isNotEmpty()) args.add(
            Param(
                "endTime",
                endTime
            )
        )
        OkHttpUtil.getInstance().requestAsyncGet(CheckBehaviorApi.GET_PATROL_LIST, mTAG,
            object : NetCallBack {
                override fun OnSuccess(resp: BaseResp?) {
                    // The page-1 check runs in the callback, so a fresh query replaces the old
                    // rows and a later page appends to them.
                    if (pageNum == 1) record.clear()
                    if (resp != null) {
                        // Parsing only happens when data is non-empty and longer than four
                        // characters; otherwise no rows are added, and page 1 stays empty.
                        if (!resp.data.isNullOrEmpty() && resp.data!!.length > 4) {
                            val temp = GsonUtil.parseResList(
                                resp.data, CheckBehaviorRecord::class.java
                            )
                            record.addAll(temp.list)
                            // Load-more stays enabled while fewer rows are held than the server
                            // total. With a total of 23 and pageSize 10, pages 1 and 2 leave 10
                            // and 20 rows (load-more on), and page 3 brings 23 and turns it off.
                            requireView().findViewById<SmartRefreshLayout>(R.id.refresh)
                                .setEnableLoadMore(record.size < temp.total)
                        }
                    }
                    setAdapter()
                    stopRefreshLoadMore()
                }

                override fun OnFailed(e: String?, code: Int) {
                    ToastUtils.showFormattedToast(e)
                    stopRefreshLoadMore()
                    setAdapter()
                    // Undoes the increment from onLoadMore, so the next load-more asks for the
                    // same page again.
                    if (pageNum > 1) pageNum -= 1
                }
            }, getToken(), args
        )
    }

    private fun setAdapter() {
        if (pageNum == 1) {
            // Page 1 attaches a new adapter over record; later pages only notify the adapter
            // already in place.
            adapter = BehaviorPatrolAdapter(record)
            requireView().findViewById<RecyclerView>(R.id.rvList)?.adapter = adapter
        } else adapter.notifyDataSetChanged()
        adapter.setStatusVisible(View.GONE)
        // The listener is set again on every call, because page 1 replaces the adapter. The
        // clicked row is passed to the result screen as JSON.
        adapter.setOnItemClickListener(object : BehaviorPatrolAdapter.OnPatrolItemClickListener {
            override fun onItemClicked(pos: Int) {
                val bundle = Bundle()
                bundle.putString("record", GsonUtil.toJson(record[pos]))
                // The role sent here is always "patrol" and does not use the role field.
                bundle.putString("role", "patrol")
                startActivity(CheckBehaviorResultActivity::class.java, bundle)
            }
        })
        // The empty-state text is shown only when the adapter holds no rows.
        if (adapter.itemCount < 1) {
            requireView().findViewById<TextView>(R.id.tvNoData)?.visibility = View.VISIBLE
        } else requireView().findViewById<TextView>(R.id.tvNoData)?.visibility = View.GONE
    }

    /**
     * Does nothing until schools holds at least one entry, because schoolPos indexes into it.
     */
    private fun setSchool() {
        if (schools.isEmpty()) {
            return
        }
        requireView().findViewById<TextView>(R.id.tvSelect).text = schools[schoolPos].name
        requireView().findViewById<LinearLayout>(R.id.llSelect).setOnClickListener { showSchools() }
        this.schoolId = schools[schoolPos].id
        // The school selector is shown only when there is more than one school to choose from.
        if (schools.size > 1) {
            requireView().findViewById<LinearLayout>(R.id.llSelect).visibility = View.VISIBLE
        } else {
            requireView().findViewById<LinearLayout>(R.id.llSelect).visibility = View.GONE
        }
        this.getList(1)
    }

    /**
     * 时间选择器,
     */
    private fun showTimePicker(type: Int) {
        // Calendar is lenient by default, so month 12 rolls over to January of the next year: min
        // - 1 with month 12 and day 31 becomes 31 January of min. The time of day is kept from
        // now, and endDate is the current moment.
        val startDate = Calendar.getInstance()
        startDate[min - 1, 12] = 31
        val endDate = Calendar.getInstance()
        val picker = PickerFactory.buildDateTimePicker(
            mContext, startDate, endDate, object : OnTimeSelectListener {
                override fun onTimeSelect(date: Date?, v: View?) {
                    // Type 1 sets the start. The picked moment is refused if it falls after an end
                    // time that is already set; type 2 makes the mirror check against the start.
                    if (type == 1) {
                        if (endTime.isNotEmpty() && date!!.time > DateUtils.parseDate(
                                endTime, "yyyy-MM-dd HH:mm:ss"
                            )
                        ) {
                            showToast("结束时间不能小于开始时间")
                            return
                        }
                        requireView().findViewById<ClearTextView>(R.id.tvStart).setText(
                            DateUtils.formatDate(
                                date, "yyyy-MM-dd"
                            )
                        )
                        // The start is stored as the beginning of the day, so the whole chosen day
                        // is included.
                        startTime = DateUtils.formatDate(date, "yyyy-MM-dd") + " 00:00:00"
                    } else {
                        if (startTime.isNotEmpty() && date!!.time < DateUtils.parseDate(
                                startTime, "yyyy-MM-dd HH:mm:ss"
                            )
                        ) {
                            showToast("结束时间不能小于开始时间")
                            return
                        }
                        requireView().findViewById<ClearTextView>(R.id.tvEnd).setText(
                            DateUtils.formatDate(
                                date, "yyyy-MM-dd"
                            )
                        )
                        // The end is stored as the last second of the day. Picking the same day
                        // for both ends therefore covers that full day.
                        endTime = DateUtils.formatDate(date, "yyyy-MM-dd") + " 23:59:59"
                    }
                    getList(
                        1
                    )
                }
            }
        )
        picker.setTitleText(if (type == 1) "请选择开始时间" else "请选择结束时间")
        picker.show()
    }

    /**
     * The option picker lists names in the same order as schools, so options1 can be used directly
     * as schoolPos.
     */
    private fun showSchools() {
        if (schools.isNotEmpty()) {
            val temp = ArrayList<String>()
            schools.forEach { temp.add(it.name) }
            DateUtils.showList(
                mContext, temp, object : OnOptionsSelectListener {
                    override fun onOptionsSelect(
                        options1: Int, option2: Int, options3: Int, v: View?
                    ) {
                        // Choosing the current school again neither refreshes the selection nor
                        // reloads the list.
                        if (schoolPos != options1) {
                            schoolPos = options1
                            setSchool()
                        }
                    }
                })
        }
    }

    //巡查班，获取巡查的学校
    private fun getSchool() {
        // The loading indicator is dismissed in both callbacks.
        this.showLoading(mTAG)
        OkHttpUtil.getInstance().requestAsyncGet(Api().GET_PATROL_SCHOOL, mTAG,
            object : NetCallBack {
                override fun OnSuccess(resp: BaseResp?) {
                    val temp = GsonUtil.parseList(
                        resp!!.data, DataDir::class.java
                    )
                    // HashSet.add returns false for an id seen before, so only the first entry for
                    // each id is kept, in server order.
                    val set = HashSet<Int?>()
                    val newList = ArrayList<DataDir>()
                    for (cd in temp) {
                        if (set.add(cd.id)) {
                            newList.add(cd)
                        }
                    }
                    // The new schools are appended to any already held; setSchool then shows the
                    // entry at schoolPos and reloads.
                    schools.addAll(newList)
                    if (schools.isNotEmpty()) setSchool()
                    dismissLoading()
                }

                override fun OnFailed(e: String?, code: Int) {
                    ToastUtils.showFormattedToast(e)
                    dismissLoading()
                }
            }, getToken()
        )
    }

    /**
     * Runs the reload that setUniversity postponed, once the fragment becomes visible.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (this.isVisibleTo && isRefresh) {
            getList(1)
        }
    }


}
