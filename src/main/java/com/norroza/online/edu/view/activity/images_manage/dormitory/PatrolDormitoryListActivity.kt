/*
 * Shows a paged list of dormitory patrol records fetched with filter values sent as query
 * parameters to a GET endpoint. Filters come from a search screen, a filter screen and a result
 * dropdown. Each filter change sets pageNum back to 1 and calls getList again. getList sends the
 * request; on success it replaces or extends the shared record list, and setAdapter then rebinds
 * or refreshes the RecyclerView. Tapping a row or choosing a place opens the add/edit screen, and
 * an OK result from it reloads the list from page one.
 */
package com.norroza.online.edu.view.activity.images_manage.dormitory

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.PopupWindow
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.norroza.online.edu.R
import com.norroza.online.edu.api.Api
import com.norroza.online.edu.api.bean.response.BaseData
import com.norroza.online.edu.api.bean.response.images_manage.ResDormitoryPatrolList
import com.norroza.online.edu.api.bean.response.images_manage.ResDormitoryPatrolList.DormitoryPatrolBean
import com.norroza.online.edu.common.adapter.images_manage.DormitoryPatrolListAdapter
import com.norroza.online.edu.http.BaseResp
import com.norroza.online.edu.http.NetCallBack
import com.norroza.online.edu.http.OkHttpUtil
import com.norroza.online.edu.http.Param
import com.norroza.online.edu.utils.GsonUtil
import com.norroza.online.edu.utils.PopListUtils
import com.norroza.online.edu.view.UIActivity
import com.norroza.online.edu.view.activity.images_manage.ImagePatrolFilterActivity
import com.norroza.online.edu.view.activity.images_manage.PlaceChoiceListActivity
import com.norroza.online.edu.view.activity.patrol_manage.PatrolSearchActivity
import com.norroza.online.edu.widget.CustomTitleBar
import com.scwang.smart.refresh.layout.SmartRefreshLayout

import unnamed.DateUtils
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import com.scwang.smart.refresh.layout.api.RefreshLayout
import unnamed.ToastUtils
import unnamed.show

/**
 * 宿舍巡查查询
 */
class PatrolDormitoryListActivity : UIActivity() {
    /**
     * Passed as the request tag to OkHttpUtil.
     */
    private val TAG = javaClass.name
    /**
     * Request codes tell results apart in onActivityResult, so they must all differ, UPDATE_REQ
     * included.
     */
    private val SEARCH_REQ = 0x123
    private val FILTER_REQ = 0x124
    private val CHOICE_REQ = 0x125

    /**
     * Set by the filter screen and parsed in getList with the pattern "yyyy-MM-dd HH:mm:ss", so a
     * non-empty value must match that pattern.
     */
    private var startDate = ""
    private var endDate = ""

    /**
     * universityId comes from the "schoolId" extra (0 becomes "0" when absent); the other ids come
     * from the filter screen and are sent even when empty.
     */
    private var universityId = ""
    private var gradeId = ""
    private var facultyId = ""
    private var majorId = ""
    /**
     * createUser holds the search screen's "name" result and is sent as "custodian"; isBind is
     * sent as "relevancePlace".
     */
    private var createUser = ""
    private var isBind = ""
    private var campusName = ""
    private var campusId = ""
    /**
     * Sent as isQualified: "" for all, "1" for qualified, "0" for unqualified, chosen by position
     * in showDrop.
     */
    private var patrolResult = ""

    private var patrolType = "1"

    /**
     * pageNum is 1-based: load-more increments it, and refresh or any filter change resets it to
     * 1.
     */
    private val pageSize = 100
    private var pageNum = 1
    /**
     * The adapter is built on this same list, so clearing or adding here changes what the adapter
     * shows.
     */
    private val record = arrayListOf<DormitoryPatrolBean>()
    private val UPDATE_REQ = 0x120
    private var adapter = DormitoryPatrolListAdapter(record)
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_patrol_list)
        init()
    }

    /**
     * The title and the first fetch happen only when the activity was started with extras. The
     * three click handlers below use those same extras with !!, so they need them too.
     */
    private fun init() {
        intent.extras?.run {
            patrolType = getInt("type", 1).toString()
            universityId = getInt("schoolId").toString()
            findViewById<CustomTitleBar>(R.id.cvTitle).setTitleWithBack(resources.getString(R.string.patrolDormitory), this@PatrolDormitoryListActivity)
            getList()
        }
        findViewById<TextView>(R.id.edtSearch).hint = "请输入辅导/场地名称"
        findViewById<RecyclerView>(R.id.rvList).layoutManager = LinearLayoutManager(this)
        findViewById<TextView>(R.id.edtSearch).setOnClickListener {
            val b = intent.extras
            b?.putString("hint", "请输入辅导员/场地名称")
            startActivityForResult(PatrolSearchActivity().javaClass, b!!, SEARCH_REQ)
        }
        findViewById<TextView>(R.id.tvFilter).setOnClickListener {
            val b = intent.extras
            startActivityForResult(ImagePatrolFilterActivity().javaClass, b!!, FILTER_REQ)
        }
        findViewById<TextView>(R.id.tvAdd).setOnClickListener {
            val b = intent.extras
            b?.putInt("type", 1)
            startActivityForResult(PlaceChoiceListActivity().javaClass, b!!, CHOICE_REQ)
        }
        // Load-more increments pageNum before fetching, and OnFailed undoes the increment so that
        // a retry asks for the same page.
        findViewById<SmartRefreshLayout>(R.id.refresh).setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                pageNum++
                getList()
            }

            override fun onRefresh(refreshLayout: RefreshLayout) {
                pageNum = 1
                getList()
            }
        })
        findViewById<TextView>(R.id.tvResult).show(true)
        findViewById<TextView>(R.id.tvResult).setOnClickListener { showDrop() }
    }

    /**
     * Entry order sets patrolResult by position: 0 is all (""), 1 is qualified ("1"), 2 is
     * unqualified ("0"). Reordering the entries means changing the when below to match.
     */
    private fun showDrop() {
        val area = arrayListOf<BaseData>()
        area.add(BaseData().apply { name = getString(R.string.all) })
        area.add(BaseData().apply { name = getString(R.string.合格) })
        area.add(BaseData().apply { name = getString(R.string.不合格) })
        PopListUtils.showSingleMenuPop(this, "", area, object : PopListUtils.SingleChoiceListener {
            override fun onResult(pos: Int, pop: PopupWindow) {
                findViewById<TextView>(R.id.tvResult).also {
                    it.text = area[pos].name
                }
                patrolResult = when (pos) {
                    0 -> ""
                    1 -> "1"
                    else -> "0"
                }
                pop.dismiss()
                pageNum = 1
                getList()
            }

        }).showAsDropDown(findViewById<TextView>(R.id.tvResult), -20, 0)
    }


    /**
     * Both finish calls run whichever gesture started the request, so one helper serves success
     * and failure alike.
     */
    private fun stopRefreshLoadMore() {
        findViewById<SmartRefreshLayout>(R.id.refresh)?.finishRefresh()
        findViewById<SmartRefreshLayout>(R.id.refresh)?.finishLoadMore()
    }

    /**
     * Example: page 2 with the qualified filter sends pageNum=2, pageSize=100 and isQualified=1,
     * plus the other fields. Campus is added only when both its name and id are non-empty.
     */
    private fun getList() {
        val list = arrayListOf<Param>()
        list.add(Param("pageNum", pageNum))
        list.add(Param("pageSize", pageSize))
        list.add(Param("isQualified", patrolResult))
        list.add(Param("universityId", universityId))
        list.add(Param("gradeId", gradeId))
        list.add(Param("facultyId", facultyId))
        list.add(Param("majorId", majorId))
        if (campusName.isNotEmpty() && campusId.isNotEmpty()) {
            list.add(Param("campusId", campusId))
            list.add(Param("campusName", campusName))
        }
        // Dates are converted to timestamps with this pattern; an empty date sends no key.
        if (startDate.isNotEmpty()) {
            list.add(Param("startDate", DateUtils.parseDate(startDate, "yyyy-MM-dd HH:mm:ss")))
        }
        if (endDate.isNotEmpty()) {
            list.add(Param("endDate", DateUtils.parseDate(endDate, "yyyy-MM-dd HH:mm:ss")))
        }

        list.add(Param("custodian", createUser))
        list.add(Param("relevancePlace", isBind))
        // The request carries the token from getToken(), and its results arrive in the callback
        // below.
        OkHttpUtil.getInstance().requestAsyncGet(
            Api().GET_PATROL_DORMITORY_RECORD, TAG, object : NetCallBack {
                override fun OnSuccess(resp: BaseResp?) {
                    val list = GsonUtil.fromJson(resp?.data, ResDormitoryPatrolList().javaClass) as ResDormitoryPatrolList
                    // Page 1 replaces the list and later pages append to it. Example: with a total
                    // of 250, record holds 100 after page 1, so load-more stays on. After page 3
                    // it holds 250, so load-more is switched off.
                    if (pageNum == 1) {
                        record.clear()
                    }
                    list.getList()?.run {
                        record.addAll(this)
                    }
                    // The title bar's right text shows the server total, not the number of loaded
                    // rows.
                    findViewById<CustomTitleBar>(R.id.cvTitle).rightTxtView.text = "共${list.getTotal()}条记录"
                    findViewById<SmartRefreshLayout>(R.id.refresh).setEnableLoadMore(record.size < list.getTotal())
                    setAdapter()
                    stopRefreshLoadMore()

                }

                override fun OnFailed(e: String?, code: Int) {
                    // Only pages above 1 are rolled back, so pageNum never drops below 1.
                    if (pageNum > 1) {
                        pageNum--
                    }
                    ToastUtils.showFormattedToast(e)
                    stopRefreshLoadMore()
                }
            }, getToken(), list
        )
    }

    /**
     * Page 1 makes a new adapter over record and binds it; later pages only notify the existing
     * one. The click listener is attached again on every call.
     */
    private fun setAdapter() {
        if (pageNum == 1) {
            adapter = DormitoryPatrolListAdapter(record)
            findViewById<RecyclerView>(R.id.rvList).adapter = adapter
        } else {
            adapter.notifyDataSetChanged()
        }
        adapter.setOnItemClickListener(object : DormitoryPatrolListAdapter.DormitoryPatrolItemClickListener {
            // The edit screen gets the row as JSON under "obj" and its university id as
            // "schoolId"; its OK result comes back as UPDATE_REQ.
            override fun onItemClicked(pos: Int, data: DormitoryPatrolBean) {
                val b = Bundle()
                b.putString("obj", GsonUtil.toJson(data))
                b.putInt("schoolId", data.getUniversityId())
                startActivityForResult(AddDormitoryPatrolActivity().javaClass, b, UPDATE_REQ)
            }
        })
        // The empty-state text is shown only when the adapter has no items, such as after a page-1
        // result with no rows.
        if (adapter.itemCount < 1) {
            findViewById<TextView>(R.id.tvNoData).visibility = View.VISIBLE
        } else {
            findViewById<TextView>(R.id.tvNoData).visibility = View.GONE
        }
        // Identity check: the adapter is bound again only if the RecyclerView holds a different
        // instance.
        if (findViewById<RecyclerView>(R.id.rvList).adapter !== adapter) {
            findViewById<RecyclerView>(R.id.rvList).adapter = adapter
        }

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only OK results are handled, so a cancelled screen leaves the current filters and list
        // unchanged.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == SEARCH_REQ) {
                data?.extras?.run {
                    // The searched name becomes the custodian filter and is also shown in the
                    // search field.
                    createUser = getString("name", "")
                    findViewById<TextView>(R.id.edtSearch).text = createUser
                    pageNum = 1
                    getList()
                }
            }
            if (requestCode == FILTER_REQ) {
                data?.extras?.run {
                    // A key missing from the filter result becomes an empty string, which clears
                    // that filter.
                    startDate = getString("start", "")
                    endDate = getString("end", "")
                    gradeId = getString("gradeId", "")
                    facultyId = getString("facultyId", "")
                    majorId = getString("majorId", "")
                    isBind = getString("bind", "")
                    campusName = getString("campusName", "")
                    campusId = getString("campusId", "")
                    pageNum = 1
                    getList()
                }
            }
            if (requestCode == UPDATE_REQ) {
                pageNum = 1
                getList()
            }
            // The chosen place's extras are merged into the activity's own extras and passed to
            // the add screen. Its OK result then arrives as UPDATE_REQ and reloads page one.
            if (requestCode == CHOICE_REQ) {
                data?.extras?.let { result ->
                    val b = intent.extras
                    b?.putAll(result)
                    startActivityForResult(AddDormitoryPatrolActivity().javaClass, b!!, UPDATE_REQ)
                }
            }
        }
    }


}
