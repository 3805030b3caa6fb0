/*
 * Shows a paged list of area patrol records for one school, loaded from the server and reloaded
 * whenever a search, filter, place-choice or edit screen returns RESULT_OK. init reads the school
 * id from the launching intent, wires the buttons and pull-to-refresh, and loads page one only
 * when extras are present. getList turns the filter fields into query parameters and picks one of
 * three endpoints; its success callback fills record, which setAdapter binds. Each result handler
 * updates the filter fields and resets pageNum to 1 before calling getList.
 */
package com.norroza.online.edu.view.activity.images_manage.area_images

import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager

import com.norroza.online.edu.R
import com.norroza.online.edu.api.Api
import com.norroza.online.edu.api.bean.response.images_manage.ResAreaPatrolList
import com.norroza.online.edu.common.adapter.images_manage.AreaPatrolListAdapter
import com.norroza.online.edu.http.BaseResp
import com.norroza.online.edu.http.NetCallBack
import com.norroza.online.edu.http.OkHttpUtil
import com.norroza.online.edu.http.Param
import com.norroza.online.edu.utils.GsonUtil
import com.norroza.online.edu.view.UIActivity
import com.norroza.online.edu.view.activity.images_manage.ImagePatrolFilterActivity
import com.norroza.online.edu.view.activity.images_manage.PlaceChoiceListActivity
import com.norroza.online.edu.view.activity.patrol_manage.PatrolSearchActivity

import kotlinx.android.synthetic.main.activity_patrol_list.*

import unnamed.DateUtils
import unnamed.ToastUtils
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener

/**
 * des:片区巡图记录列表页面
 */
class PatrolAreaListActivity : UIActivity() {
    private val TAG = this::class.java.name
    /**
     * Request codes that onActivityResult uses to tell which screen returned.
     */
    private val SEARCH_REQ: Int = 291
    private val FILTER_REQ: Int = 292
    private val CHOICE_REQ: Int = 293
    private var startDate = ""
    private var endDate = ""
    private var universityId: String = ""
    private var gradeId = ""
    private var facultyId = ""
    private var majorId = ""
    private var createUser = ""
    private var isBind = ""
    private var campusName = ""
    private var campusId = ""
    private var patrolType: String = "1"
    /**
     * Each request asks for up to 100 records.
     */
    private val pageSize = 100
    private var pageNum = 1
    /**
     * The adapter is built over this same list, so the callback's in-place clear and addAll are
     * what the adapter shows after a rebind or notifyDataSetChanged.
     */
    private val record: ArrayList<ResAreaPatrolList.AreaPatrolBean> = ArrayList()
    /**
     * Used both for opening an existing record and for the add screen reached after a place is
     * chosen; either returning OK reloads page one.
     */
    private val UPDATE_REQ = 288
    private var adapter = AreaPatrolListAdapter(record)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_patrol_list)
        setStatusBar(false, true)
        init()
    }

    private fun init() {
        // Without extras the title is not set and nothing loads until the user pulls to refresh.
        intent.extras?.let {
            patrolType = it.getInt("type", 1).toString()
            // getInt falls back to 0, so a missing schoolId is sent as "0".
            universityId = it.getInt("schoolId").toString()
            cvTitle.setTitleWithBack(getString(R.string.area_patrol_recode), this)
            getList()
        }
        edtSearch.hint = getString(R.string.search_patrol_hint)
        rvList.layoutManager = LinearLayoutManager(this)
        edtSearch.setOnClickListener {
            // getExtras() returns a copy, so the same bundle is edited and passed on
            val extras = intent.extras
            extras?.let { bd ->
                bd.putString("hint", getString(R.string.search_patrol_hint))
            }
            startActivityForResult(PatrolSearchActivity::class.java, extras!!, SEARCH_REQ)
        }
        tvFilter.setOnClickListener { startActivityForResult(ImagePatrolFilterActivity::class.java, intent.extras!!, FILTER_REQ) }
        tvAdd.setOnClickListener {
            val extras = intent.extras
            extras?.let {
                // Type 3 is written into the bundle passed to the place-choice screen.
                it.putInt("type", 3)
            }
            startActivityForResult(PlaceChoiceListActivity::class.java, extras!!, CHOICE_REQ)
        }
        refresh.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                // The page is advanced before the request; OnFailed steps it back.
                pageNum++
                getList()
            }

            override fun onRefresh(refreshLayout: RefreshLayout) {
                pageNum = 1
                getList()
            }
        })
    }

    private fun stopRefreshLoadMore() {
        refresh?.finishRefresh()
        refresh?.finishLoadMore()
    }

    private fun getList() {
        val param = ArrayList<Param>()
        param.add(Param("pageNum", pageNum))
        param.add(Param("pageSize", pageSize))
        param.add(Param("universityId", universityId))
        param.add(Param("gradeId", gradeId))
        param.add(Param("facultyId", facultyId))
        param.add(Param("majorId", majorId))
        // Campus is sent only when both name and id are known, never one alone.
        if (campusName.isNotEmpty() && campusId.isNotEmpty()){
            param.add(Param("campusId", campusId))
            param.add(Param("campusName", campusName))
        }
        // Dates are sent only when set, each passed through DateUtils.parseDate with this pattern.
        if (startDate.isNotEmpty()) {
            param.add(Param("startDate", DateUtils.parseDate(startDate, "yyyy-MM-dd HH:mm:ss")))
        }
        if (endDate.isNotEmpty()) {
            param.add(Param("endDate", DateUtils.parseDate(endDate, "yyyy-MM-dd HH:mm:ss")))
        }
        param.add(Param("custodian", createUser))
        param.add(Param("relevancePlace", isBind))
        // Grade, faculty or major set selects the filter endpoint; otherwise any date selects the
        // date endpoint, else the search one. Example: gradeId "3" with no dates gives the filter
        // endpoint.
        val url = if (facultyId.isEmpty() && gradeId.isEmpty() && majorId.isEmpty()) {
            if (startDate.isEmpty() && endDate.isEmpty()) {
                Api().GET_PATROL_AREA_RECORD_FOR_SEARCH
            } else {
                Api().GET_PATROL_AREA_RECORD_FOR_DATE
            }
        } else {
            Api().GET_PATROL_AREA_RECORD_FOR_FILTER
        }
        OkHttpUtil.getInstance().requestAsyncGet(url, TAG, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                val reInfo = GsonUtil.fromJson(resp?.data, ResAreaPatrolList::class.java) as ResAreaPatrolList
                // Page one replaces the list; later pages append to it.
                if (pageNum == 1) {
                    record.clear()
                }
                reInfo.list?.let {
                    record.addAll(it)
                }
                cvTitle.rightTxtView.text = "共${reInfo.total}条记录"
                // Load-more stays on while fewer records are held than the total; with total 250
                // and pageSize 100 it stays on after pages one and two and turns off after page
                // three, when 250 are held.
                refresh.setEnableLoadMore(record.size < reInfo.total)
                setAdapter()
                stopRefreshLoadMore()
            }

            override fun OnFailed(e: String?, code: Int) {
                ToastUtils.showToast(e)
                // Rolling back lets the next load-more ask for the same page again; page one is
                // never decremented.
                if (pageNum > 1) pageNum--
                stopRefreshLoadMore()
            }

        }, getToken(), param)
    }

    private fun setAdapter() {
        // Page one gets a fresh adapter over the same list; later pages only notify the existing
        // one.
        if (pageNum == 1) {
            adapter = AreaPatrolListAdapter(record)
            rvList.adapter = adapter
        } else {
            adapter.notifyDataSetChanged()
        }
        // The click listener is set again on every call, so a freshly built adapter also has it.
        adapter.setOnItemClickListener(object : AreaPatrolListAdapter.OnAreaPatrolClickListener {
            override fun onItemClicked(pos: Int, data: ResAreaPatrolList.AreaPatrolBean) {
                val bundle = Bundle()
                bundle.putString("obj", GsonUtil.toJson(data))
                bundle.putInt("schoolId", data.universityId)
                // The record goes to the edit screen as JSON under "obj", with its own university
                // id.
                startActivityForResult(AddAreaPatrolActivity::class.java, bundle, UPDATE_REQ)
            }
        })
        // The empty-state text follows the adapter's item count after each load.
        if (adapter.getItemCount() < 1) {
            tvNoData.visibility = View.VISIBLE
        } else {
            tvNoData.visibility = View.GONE
        }
        if (rvList.adapter !== adapter) {
            rvList.adapter = adapter
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled or failed results are ignored and leave the list as it is.
        if (resultCode == RESULT_OK) {
            if (requestCode == SEARCH_REQ && data != null) {
                data.extras?.let {
                    // The chosen name becomes the custodian parameter of later requests.
                    createUser = it.getString("name", "")
                    edtSearch.text = createUser
                    pageNum = 1
                    getList()
                }
            }
            if (requestCode == FILTER_REQ && data != null) {
                data.extras?.let {
                    // Keys missing from the result become empty strings, which clears that filter
                    // and can change the endpoint getList picks.
                    startDate = it.getString("start", "")
                    endDate = it.getString("end", "")
                    gradeId = it.getString("gradeId", "")
                    facultyId = it.getString("facultyId", "")
                    majorId = it.getString("majorId", "")
                    isBind = it.getString("bind", "")
                    campusId = it.getString("campusId", "")
                    campusName = it.getString("campusName", "")
                    pageNum = 1
                    getList()
                }
            }
            if (requestCode == UPDATE_REQ) {
                pageNum = 1
                getList()
            }
            if (requestCode == CHOICE_REQ && data != null && data.extras!=null) {
                // The chosen place's extras are merged into the launching extras, and the add
                // screen is opened under UPDATE_REQ, so its OK result reloads page one.
                val extras = intent.extras
                extras?.putAll(data.extras!!)
                startActivityForResult(AddAreaPatrolActivity::class.java, extras!!, UPDATE_REQ)

            }
        }
    }

}
