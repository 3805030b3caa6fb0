/*
 * Shows a paged, searchable list of classroom image records for one university, with optional
 * campus tabs and a date filter. On creation it reads schoolId, loads the campuses, and that
 * callback triggers the first record fetch. Search edits, pull-to-refresh, load-more, tab clicks
 * and results from the filter or detail screens all set pageNum and then call getList. getList
 * builds its query from the shared filter fields, and its callback uses pageNum to either replace
 * or extend the shared record list before setAdapter rebinds or refreshes the RecyclerView, so
 * pageNum must be set before every getList call.
 */
package com.norroza.online.edu.view.activity.images_manage.class_room

import unnamed.DateUtils
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.norroza.online.edu.R
import com.norroza.online.edu.api.ImagePatrolApi
import com.norroza.online.edu.api.bean.response.images_manage.TClassroomImage
import com.norroza.online.edu.api.bean.response.patrol_manage.SchoolCampus
import com.norroza.online.edu.common.adapter.images_manage.CampusTabAdapter
import com.norroza.online.edu.common.adapter.images_manage.TClassRoomRecordAdapter
import com.norroza.online.edu.http.BaseResp
import com.norroza.online.edu.http.NetCallBack
import com.norroza.online.edu.http.OkHttpUtil
import com.norroza.online.edu.http.Param
import com.norroza.online.edu.utils.GsonUtil
import com.norroza.online.edu.utils.LayoutManager
import com.norroza.online.edu.view.UIActivity
import com.norroza.online.edu.view.activity.images_manage.ImagePatrolFilterActivity
import com.norroza.online.edu.view.activity.images_manage.TImageDetailsActivity
import com.norroza.online.edu.widget.ClearEditText
import com.norroza.online.edu.widget.CustomTitleBar
import com.scwang.smart.refresh.layout.SmartRefreshLayout

import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import com.scwang.smart.refresh.layout.api.RefreshLayout
import unnamed.ToastUtils

class TClassRoomListActivity : UIActivity() {
    private val TAG = this.javaClass.name
    private val FILTER_REQ = 0x124

    /**
     * Filled from the filter screen's "start" and "end" extras; while empty, no date bound is
     * sent.
     */
    private var startDate: String = ""
    private var endDate: String = ""
    private var universityId: String = ""
    private var campusName: String = ""
    private var classroomName: String = ""
    /**
     * A value of -1 means no campus filter; the prepended tab also uses -1, so getList only sends
     * campus params when the id is positive.
     */
    private var campusId: Long = -1


    /**
     * Load-more stays enabled while record.size is below the server total; with total 250, pages
     * 1, 2 and 3 bring 100, 100 and 50 rows, after which load-more is switched off.
     */
    private val pageSize = 100
    private var pageNum = 1
    /**
     * The adapter holds this same list, so it is cleared and appended in place rather than
     * replaced.
     */
    private val record: ArrayList<TClassroomImage> = ArrayList()

    private val UPDATE_REQ = 0x120
    /**
     * Replaced by a fresh adapter on every page-1 result; later pages only notify this one.
     */
    private var adapter = TClassRoomRecordAdapter(record, this)
    private val schoolCampus = ArrayList<SchoolCampus>()
    /**
     * Index into schoolCampus; when tabs are shown, 0 is the prepended tab.
     */
    private var tabPos = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_t_image_list)
        init()
    }

    private fun init() {
        findViewById<CustomTitleBar>(R.id.cvTitle).setTitleWithBack(getString(R.string.教室管理记录), this)
        val extras = intent.extras
        // Without extras neither the campus request nor the first list request is sent; the list
        // stays empty until the user searches or refreshes.
        if (extras != null) {
            // getInt gives 0 when schoolId is absent, so "0" would then be sent as universityId.
            universityId = extras.getInt("schoolId").toString()
            getSchoolCampus()
        }
        findViewById<RecyclerView>(R.id.rvList).layoutManager = LinearLayoutManager(this)
        findViewById<ClearEditText>(R.id.edtSearch).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            // Every text change restarts at page 1 and sends a request, so typing three characters
            // issues three requests.
            override fun afterTextChanged(s: Editable?) {
                classroomName = findViewById<ClearEditText>(R.id.edtSearch).text.toString().trim()
                pageNum = 1
                getList()
            }
        })

        findViewById<CustomTitleBar>(R.id.cvTitle).rightTxtView.text = getString(R.string.filter)
        findViewById<CustomTitleBar>(R.id.cvTitle).rightTxtView.setOnClickListener {
            val bundle = intent.extras
            if (bundle != null) {
                // onlyTime is added for the filter screen; only the returned start and end values
                // are read back.
                bundle.putBoolean("onlyTime", true)
            }
            startActivityForResult(ImagePatrolFilterActivity::class.java, bundle!!, FILTER_REQ)
        }

        findViewById<SmartRefreshLayout>(R.id.refresh).setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                // pageNum is advanced before the request; OnFailed steps it back so a retry asks
                // for the same page.
                ++pageNum;getList()
            }

            override fun onRefresh(refreshLayout: RefreshLayout) {
                pageNum = 1;getList()
            }

        })
    }

    private fun stopRefreshLoadMore() {
        findViewById<SmartRefreshLayout>(R.id.refresh)?.finishRefresh()
        findViewById<SmartRefreshLayout>(R.id.refresh)?.finishLoadMore()
    }

    /**
     * Sends one page request with the current filters and merges the result into record.
     */
    private fun getList() {
        val params: ArrayList<Param> = ArrayList()
        params.add(Param("pageNum", pageNum))
        params.add(Param("pageSize", pageSize))
        params.add(Param("instructorUserId", user_2?.id))
        if (classroomName.isNotEmpty()) {
            params.add(Param("classroomName", classroomName))
        }
        params.add(Param("universityId", universityId))
        if (campusName.isNotEmpty()) {
            // Campus params are sent only when a name is set and the id is positive, so selecting
            // the prepended tab drops the campus filter.
            if (campusId > 0) {
                params.add(Param("campusId", campusId))
                params.add(Param("campusName", campusName))
            }
        }
        if (startDate.isNotEmpty()) {
            // The value sent is whatever DateUtils.parseDate returns for the string read with this
            // pattern.
            params.add(Param("assessStartDate", DateUtils.parseDate(startDate, "yyyy-MM-dd HH:mm:ss")))
        }
        if (endDate.isNotEmpty()) {
            params.add(Param("assessEndDate", DateUtils.parseDate(endDate, "yyyy-MM-dd HH:mm:ss")))
        }
        OkHttpUtil.getInstance().requestAsyncGet(ImagePatrolApi.T_GET_CLASSROOM_IMAGE_RECORD, TAG, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                val result = GsonUtil.parseSimpleList(resp?.data, TClassroomImage::class.java)
                // A page-1 response discards earlier rows, so a refresh or new filter never mixes
                // old and new results.
                if (pageNum == 1) {
                    record.clear()
                }
                if (result.list != null) {
                    record.addAll(result.list)
                }
                findViewById<SmartRefreshLayout>(R.id.refresh).setEnableLoadMore(record.size < result.total)
                setAdapter()
                stopRefreshLoadMore()
            }

            override fun OnFailed(e: String?, code: Int) {
                ToastUtils.showFormattedToast(e)
                // Undoes the increment from onLoadMore; page 1 is never decremented.
                if (pageNum > 1) pageNum--
                stopRefreshLoadMore()
            }

        }, getToken(), params)
    }

    /**
     * Binds a new adapter on page 1 and otherwise only refreshes the current one, then toggles the
     * empty-data view.
     */
    private fun setAdapter() {
        if (pageNum == 1) {
            adapter = TClassRoomRecordAdapter(record, this)
            findViewById<RecyclerView>(R.id.rvList).adapter = adapter
        } else {
            adapter.notifyDataSetChanged()
        }
        // Registered on every call because page 1 creates a new adapter that has no listener yet.
        adapter.setOnItemClickListener(object : TClassRoomRecordAdapter.ItemClickListener {
            override fun onItemClicked(type: Int, data: TClassroomImage) {
                // Type 0 opens the detail screen and any other type opens the image screen; both
                // use UPDATE_REQ, so returning with RESULT_OK reloads page 1.
                if (type == 0) {
                    /**
                     * details
                     */
                    val bundle = Bundle()
                    bundle.putString("classroom", GsonUtil.toJson(data))
                    bundle.putInt("schoolId", data.universityId)
                    startActivityForResult(TImageDetailsActivity::class.java, bundle, UPDATE_REQ)
                } else {
                    val bundle = Bundle()
                    bundle.putString("record", GsonUtil.toJson(data))
                    startActivityForResult(TClassRoomImageActivity::class.java, bundle, UPDATE_REQ)
                }
            }
        })
        // tvNoData is shown whenever the adapter has no items, including after a filter that
        // matches nothing.
        if (adapter.itemCount < 1) {
            findViewById<TextView>(R.id.tvNoData).visibility = View.VISIBLE
        } else {
            findViewById<TextView>(R.id.tvNoData).visibility = View.GONE
        }
        // Reassigns only if a different adapter instance is attached, avoiding a needless rebind.
        if (findViewById<RecyclerView>(R.id.rvList).adapter !== adapter) findViewById<RecyclerView>(R.id.rvList).adapter = adapter
    }

    private fun getSchoolCampus() {
        showLoading(TAG)
        OkHttpUtil.getInstance().requestAsyncGet(ImagePatrolApi.GET_UNIVERSITY_AREAS, TAG, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                schoolCampus.addAll(GsonUtil.parseList(resp?.data, SchoolCampus::class.java))
                // With zero or one campus no tabs are shown and campusId stays -1, so the list is
                // requested without a campus filter.
                if (schoolCampus.isEmpty()) {
                    getList()
                } else if (schoolCampus.size == 1) {
                    getList()
                } else {
                    // Prepended as index 0 and preselected, with id -1, so the first fetch after
                    // tabs appear is unfiltered by campus.
                    val selectAll = SchoolCampus().apply {
                        isSelected = true
                        campusName = "全部"
                        id = -1
                    }
                    schoolCampus.add(0, selectAll)
                    setTopAdapter()
                    cheOne()
                }
                dismissLoading()
            }

            override fun OnFailed(e: String?, code: Int) {
                ToastUtils.showFormattedToast(e)
                dismissLoading()
            }

        }, getToken(), Param("universityId", intent.extras!!.getInt("schoolId")))
    }

    /**
     * Copies the selected tab's id and name into the filter fields and reloads from page 1.
     */
    private fun cheOne() {
        campusId = schoolCampus[tabPos].id
        campusName = schoolCampus[tabPos].campusName
        pageNum = 1
        getList()
    }

    private fun setTopAdapter() {
        val rvTop = findViewById<RecyclerView>(R.id.rvTop)
        rvTop.visibility = View.VISIBLE
        rvTop.layoutManager = LayoutManager().createHorizontalLayoutManager(this)
        val tabAdapter = CampusTabAdapter(schoolCampus)
        rvTop.adapter = tabAdapter
        tabAdapter.setOnItemClickListener(object : CampusTabAdapter.CampusTabItemClickListener {
            override fun onItemClicked(pos: Int, data: SchoolCampus) {
                tabPos = pos
                // The tab position is stored so later calls to cheOne keep reading the same
                // campus.
                cheOne()
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            // Only a filter result carrying extras updates the dates; missing keys reset them to
            // empty, which removes the date bounds.
            if ((requestCode == FILTER_REQ) and (data != null)) {
                data?.extras?.let {
                    startDate = it.getString("start", "")
                    endDate = it.getString("end", "")
                    pageNum = 1
                    getList()
                }
            }
            // Any OK return from the detail or image screen reloads the first page so edited
            // records show up.
            if (requestCode == UPDATE_REQ) {
                pageNum = 1
                getList()
            }
        }
    }
}
