/*
 * Shows a paged, filterable list of patrol records of one patrol type for one school, read from
 * the launching intent's extras. init sets the title and starts the first load, then wires the
 * search, filter, add, result-dropdown and pull-to-refresh controls. Every reload goes through
 * getList, which posts all current filter fields with pageNum. On success the rows are merged into
 * record, the list the adapter also reads, and setAdapter redraws it. Each filter change, and each
 * return to this screen after the add or detail screen (tracked by isReady), resets pageNum to 1
 * before reloading.
 */
package com.norroza.online.edu.view.activity.patrol_manage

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
import com.norroza.online.edu.api.bean.response.patrol_manage.ResPatrolList
import com.norroza.online.edu.common.adapter.patrol_mange.PatrolListAdapter
import com.norroza.online.edu.http.BaseResp
import com.norroza.online.edu.http.NetCallBack
import com.norroza.online.edu.http.OkHttpUtil
import com.norroza.online.edu.http.Param
import com.norroza.online.edu.utils.GsonUtil
import com.norroza.online.edu.utils.PopListUtils
import com.norroza.online.edu.view.UIActivity
import com.norroza.online.edu.widget.CustomTitleBar
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import com.scwang.smart.refresh.layout.api.RefreshLayout
import unnamed.ToastUtils
import unnamed.show

class PatrolListActivity : UIActivity() {

    private val TAG = javaClass.name
    /**
     * Request codes that let onActivityResult tell a search result from a filter result.
     */
    private val SEARCH_REQ = 0x123
    private val FILTER_REQ = 0x124

    private var universityId = ""
    private var startDate = ""
    private var endDate = ""
    private var gradeId = ""
    private var facultyId = ""
    private var majorId = ""
    private var createUser = ""
    private var patrolResult = ""
    private var patrolType = "1" //巡查类型 1-宿舍，2-教室，3-公共区域，4-节能分项，5-私自收费

    private val pageSize = 100
    private var pageNum = 1

    /**
     * Set when the add or detail screen is opened, so that onWindowFocusChanged reloads page 1
     * once on return.
     */
    private var isReady = false

    /**
     * The adapter holds this same list, so clearing or appending to it changes what the list
     * shows.
     */
    private val record = ArrayList<ResPatrolList.ListBean>()
    private var adapter = PatrolListAdapter(record, this)


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_patrol_list)
        init()
    }

    private fun init() {
        val extra = intent.extras
        if (extra != null) {
            // The type is read as an int and kept as a string for the request; the same value
            // picks the title, and a value outside 1 to 5 leaves the title unset.
            patrolType = extra.getInt("type", 1).toString()
            universityId = extra.getInt("schoolId").toString()
            when (extra.getInt("type", 1)) {
                1 -> findViewById<CustomTitleBar>(R.id.cvTitle).setTitleWithBack(getString(R.string.宿舍巡查记录),this)
                2 -> findViewById<CustomTitleBar>(R.id.cvTitle).setTitleWithBack(getString(R.string.教室巡查记录),this)
                3 -> findViewById<CustomTitleBar>(R.id.cvTitle).setTitleWithBack(getString(R.string.公区巡查记录),this)
                4 -> findViewById<CustomTitleBar>(R.id.cvTitle).setTitleWithBack(getString(R.string.节能巡查记录),this)
                5 -> findViewById<CustomTitleBar>(R.id.cvTitle).setTitleWithBack(getString(R.string.私自收费巡查记录),this)
            }

            // The first load runs only when the intent carries extras.
            showLoading(TAG)
            getList()
        }

        findViewById<RecyclerView>(R.id.rvList).layoutManager = LinearLayoutManager(this)

        findViewById<TextView>(R.id.edtSearch).setOnClickListener {
            val extra = intent.extras
            startActivityForResult(PatrolSearchActivity().javaClass, extra!!, SEARCH_REQ)
        }

        findViewById<TextView>(R.id.tvFilter).setOnClickListener {
            val extra = intent.extras
            startActivityForResult(PatrolFilterActivity().javaClass, extra!!, FILTER_REQ)
        }

        findViewById<TextView>(R.id.tvAdd).setOnClickListener {
            isReady = true
            startActivity(PatrolAddActivity().javaClass, intent.extras)
        }

        findViewById<SmartRefreshLayout>(R.id.refresh).setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                // A pull to refresh restarts from the first page, so the success path replaces the
                // list instead of appending to it.
                pageNum = 1
                getList()
            }

            override fun onLoadMore(refreshLayout: RefreshLayout) {
                pageNum++
                getList()
            }

        })

        findViewById<TextView>(R.id.tvResult).show(true)
        findViewById<TextView>(R.id.tvResult).setOnClickListener { showDrop() }
    }

    private fun showDrop() {
        val area = ArrayList<BaseData>()
        BaseData().let {
            it.name = getString(R.string.all)
            area.add(it)
        }
        BaseData().let {
            it.name = getString(R.string.合格)
            area.add(it)
        }
        BaseData().let {
            it.name = getString(R.string.不合格)
            area.add(it)
        }
        PopListUtils.showSingleMenuPop(this, "", area, object : PopListUtils.SingleChoiceListener {
            override fun onResult(pos: Int, pop: PopupWindow) {
                findViewById<TextView>(R.id.tvResult).text = area[pos].name
                // Maps the chosen menu row to the filter value: row 0 sends an empty value, row 1
                // sends "1", and row 2 sends "0".
                patrolResult = when (pos) {
                    0 -> ""
                    1 -> "1"
                    else -> "0"
                }
                pageNum = 1
                getList()
                pop.dismiss()
            }
        }).showAsDropDown(findViewById(R.id.tvResult), -20, 0)
    }


    /**
     * Called on both success and failure, so the loading dialog and both refresh indicators always
     * close when a request ends.
     */
    private fun stopRefreshLoadMore() {
        dismissLoading()
        findViewById<SmartRefreshLayout>(R.id.refresh)?.finishRefresh()
        findViewById<SmartRefreshLayout>(R.id.refresh)?.finishLoadMore()
    }


    /**
     * Sends every filter field on each call, so a change made from search, filter or the dropdown
     * applies on top of the others.
     */
    private fun getList() {
        val param = ArrayList<Param>().apply {
            add(Param("pageNum", pageNum))
            add(Param("pageSize", pageSize))
            add(Param("patrolResult", patrolResult))
            add(Param("universityId", universityId))
            add(Param("startDate", startDate))
            add(Param("endDate", endDate))
            add(Param("gradeId", gradeId))
            add(Param("facultyId", facultyId))
            add(Param("majorId", majorId))
            add(Param("status", 1))
            add(Param("createUser", user_2?.id))
            // The name returned from the search screen is sent under this key.
            add(Param("custodianUserName", createUser))
            add(Param("patrolType", patrolType))
        }

        OkHttpUtil.getInstance().requestPost(Api().GET_PATROL_RECORDS, TAG, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                // The response data is parsed as JSON into the list bean before it is used.
                val bean = GsonUtil.fromJson(resp?.data, ResPatrolList().javaClass) as ResPatrolList
                // Page 1 replaces the rows and later pages append to them.
                if (pageNum == 1) {
                    record.clear()
                }
                record.addAll(bean.list)
                findViewById<CustomTitleBar>(R.id.cvTitle).rightTxtView.text = "共${bean.total}条记录"
                // Load-more stays on only while rows are missing; with a total of 250, the counts
                // after each page are 100, 200 and 250, so it turns off after the third page.
                findViewById<SmartRefreshLayout>(R.id.refresh).setEnableLoadMore(record.size < bean.total)
                setAdapter()
                stopRefreshLoadMore()
            }

            override fun OnFailed(e: String?, code: Int) {
                ToastUtils.showFormattedToast(e)
                // Steps back the page advanced by onLoadMore, so the next load-more asks for the
                // same page again; page 1 is left as it is.
                if (pageNum > 1) pageNum--
                stopRefreshLoadMore()
            }

        }, getToken(), param)
    }

    /**
     * On page 1 a new adapter is built over the same list; on later pages the existing adapter is
     * only told that its data changed.
     */
    private fun setAdapter() {
        if (pageNum == 1) {
            adapter = PatrolListAdapter(record, this@PatrolListActivity)
            findViewById<RecyclerView>(R.id.rvList).adapter = adapter
        } else {
            adapter.notifyDataSetChanged()
        }
        // The click listener is set again on every call, so it stays on whichever adapter is
        // current.
        adapter.setOnItemClickListener(object : PatrolListAdapter.OnItemClickListener {
            override fun onItemClicked(pos: Int, data: ResPatrolList.ListBean) {
                // The clicked record travels as JSON along with its school id to the detail
                // screen.
                var bundle = Bundle()
                bundle.putString("obj",GsonUtil.toJson(data))
                bundle.putInt("schoolId",data.universityId)
                startActivity(AddPatrolActivity().javaClass,bundle)
                isReady = true
            }

        })
        // Shows the empty-state text when nothing was loaded and hides it otherwise.
        if (adapter.itemCount < 1) {
            findViewById<TextView>(R.id.tvNoData).visibility = View.VISIBLE
        } else {
            findViewById<TextView>(R.id.tvNoData).visibility = View.GONE
        }
        // Attaches the adapter only if the RecyclerView is not already showing this exact
        // instance.
        if (findViewById<RecyclerView>(R.id.rvList).adapter !== adapter) {
            findViewById<RecyclerView>(R.id.rvList).adapter = adapter
        }

    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        // Focus comes back after the add or detail screen closes; clearing the flag keeps later
        // focus changes from reloading again.
        if (hasFocus && isReady) {
            pageNum = 1
            getList()
            isReady = false
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results from either screen are used only when the screen returned RESULT_OK and data is
        // not null.
        if (resultCode == RESULT_OK) {
            if (requestCode == SEARCH_REQ && data != null) {
                data.extras?.run {
                    // The chosen name both fills the search box and becomes the name filter for
                    // the reload.
                    this@PatrolListActivity.createUser = getString("name", "")
                    findViewById<TextView>(R.id.edtSearch).text = this@PatrolListActivity.createUser
                    pageNum = 1
                    getList()
                }
            }
            if (requestCode == FILTER_REQ && data != null) {
                data.extras?.run {
                    // Absent keys become empty strings, which clears those filters in the next
                    // request.
                    this@PatrolListActivity.startDate = getString("start", "")
                    this@PatrolListActivity.endDate = getString("end", "")
                    this@PatrolListActivity.gradeId = getString("gradeId", "")
                    this@PatrolListActivity.facultyId = getString("facultyId", "")
                    this@PatrolListActivity.majorId = getString("majorId", "")
                    pageNum = 1
                    getList()
                }
            }
        }
    }

}
