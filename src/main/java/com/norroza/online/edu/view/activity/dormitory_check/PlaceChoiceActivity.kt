/*
 * Lets the user pick a dormitory, classroom or area from a paged, searchable list and hands the
 * chosen item's id and labels to setResultOk. The intent's "type" (1, 2 or 3) selects the title,
 * the list endpoint and the adapter's display mode, and its "schoolId" scopes every request.
 * Startup first loads the school's campuses, and only when that call succeeds does notifyData
 * fetch the first page. Refresh, load-more, search text and campus tab taps each change pageNum,
 * condition or tabPos and then call notifyData. notifyData routes to one of three fetch methods
 * that share areaList and adapter: page 1 replaces the list, and later pages append to it.
 */
package com.norroza.online.edu.view.activity.dormitory_check

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.norroza.online.edu.R
import com.norroza.online.edu.api.Api
import com.norroza.online.edu.api.ImagePatrolApi
import com.norroza.online.edu.api.bean.response.images_manage.ChoicePlaceBean
import com.norroza.online.edu.api.bean.response.patrol_manage.SchoolCampus
import com.norroza.online.edu.common.adapter.images_manage.CampusTabAdapter
import com.norroza.online.edu.common.adapter.images_manage.ChoicePlaceListAdapter
import com.norroza.online.edu.http.BaseResp
import com.norroza.online.edu.http.NetCallBack
import com.norroza.online.edu.http.OkHttpUtil
import com.norroza.online.edu.http.Param
import com.norroza.online.edu.utils.GsonUtil
import com.norroza.online.edu.utils.LayoutManager
import com.norroza.online.edu.view.UIActivity
import kotlinx.android.synthetic.main.round_top_search_recycler.*
import unnamed.LogUtil
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import com.scwang.smart.refresh.layout.api.RefreshLayout
import unnamed.ToastUtils

class PlaceChoiceActivity : UIActivity() {
    private val tag = javaClass.name
    /**
     * Request code matched in onActivityResult before a returned "name" is used as the search
     * condition.
     */
    private val SEARCH_REQ = 291
    /**
     * 1 means dormitory, 2 classroom and 3 area; any other value gets no title and no list request
     * from notifyData.
     */
    private var type = 3//类型
    private val pageSize = 50
    /**
     * One-based page index; resetting it to 1 makes the next response clear areaList and rebuild
     * the adapter.
     */
    private var pageNum = 1
    private var condition = ""
    /**
     * Stays -1 until init reads "schoolId" from the extras.
     */
    private var universityId = -1
    /**
     * Single backing list shared by all three fetch methods and every adapter instance created in
     * setAreaAdapter.
     */
    private val areaList = ArrayList<ChoicePlaceBean.TeachPlace>()
    /**
     * Replaced with a fresh instance on every page-1 response, so listeners must be re-attached
     * after each response.
     */
    private var adapter = ChoicePlaceListAdapter(areaList, this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.round_top_search_recycler)
        init()
    }

    private fun init() {
        rvList.layoutManager = LinearLayoutManager(this)
        intent?.extras?.apply {
            // A missing "type" defaults to area selection.
            type = getInt("type", 3)
            // Reads 0 when "schoolId" is absent, since getInt has no default given here.
            universityId = getInt("schoolId")
            when (type) {
                1 -> cvTitle.setTitleWithBack(resources.getString(R.string.dormitorySelect), this@PlaceChoiceActivity)
                2 -> cvTitle.setTitleWithBack(resources.getString(R.string.classRoomSelect), this@PlaceChoiceActivity)
                3 -> cvTitle.setTitleWithBack(resources.getString(R.string.areaSelect), this@PlaceChoiceActivity)
            }
            // Runs only when extras exist, so without extras no campus or list request is ever
            // made.
            getSchoolCampus()
        }
        cvTitle.rightImgView.apply {
            visibility = View.VISIBLE
            // Clearing the left listener leaves the right icon as the only close control set in
            // this method; it finishes with a slide-out-to-bottom animation.
            cvTitle.leftImgView.setOnClickListener(null)
            cvTitle.rightImgView.setImageResource(R.drawable.ic_more)
            cvTitle.rightImgView.setOnClickListener {
                finish()
                overridePendingTransition(R.anim.anim_not, R.anim.bottom_out)
            }
        }
        refresh.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                pageNum = 1
                notifyData()
            }

            override fun onLoadMore(refreshLayout: RefreshLayout) {
                // The page is incremented before the request, so the response handler sees pageNum
                // > 1 and appends instead of replacing.
                ++pageNum
                notifyData()
            }
        })
        // Every text change restarts from page 1 and sends a request at once, so fast typing
        // issues one request per change.
        edvSelect.afterTextChanged { s ->
            condition = s
            pageNum = 1
            notifyData()
        }
    }

    private fun stopRefreshLoadMore() {
        refresh?.finishRefresh()
        refresh?.finishLoadMore()
    }

    private fun getArea() {
        val params = ArrayList<Param>().apply {
            add(Param("pageSize", pageSize))
            add(Param("pageNum", pageNum))
            add(Param("condition", condition))
            add(Param("universityId", universityId))
            // Index 0 is the "全部" entry with id -1, so campusId is sent only for a real campus
            // tab. For example, with three campuses (size 4) and tabPos 2, campusId is
            // schoolCampus[2].id.
            if (schoolCampus.size > tabPos && tabPos > 0) add(Param("campusId", schoolCampus[tabPos].id))
        }
        OkHttpUtil.getInstance().requestAsyncGet(Api().GET_PATROL_AREA_LIST, tag, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                // A body equal to the literal string "null" skips parsing but still falls through
                // to setAreaAdapter, so the no-data label is refreshed.
                if (resp?.data != "null") {
                    val bean = GsonUtil.fromJson(resp?.data, ChoicePlaceBean().javaClass) as ChoicePlaceBean
                    if (pageNum == 1) areaList.clear()
                    areaList.addAll(bean.list)
                    // Load-more stays enabled while fewer items are held than the server total.
                    // With total 120, pages of 50 give 50 and then 100 (both enabled), and page 3
                    // reaches 120, which disables it.
                    refresh.setEnableLoadMore(areaList.size < bean.total)
                }
                setAreaAdapter()
                stopRefreshLoadMore()
            }

            override fun OnFailed(e: String?, code: Int) {
                ToastUtils.showFormattedToast(e)
                stopRefreshLoadMore()
            }
        }, getToken(), params)
    }

    private fun setAreaAdapter() {
        // Page 1 gets a new adapter bound to areaList; later pages only notify the existing one
        // that areaList has grown.
        when (pageNum) {
            1 -> {
                adapter = ChoicePlaceListAdapter(areaList, this)
                rvList.adapter = adapter
            }
            else -> adapter.notifyDataSetChanged()
        }
        // The display type and click listener are applied again on every response because the
        // adapter may be a new instance.
        adapter.setType(when (type) {
            1 -> ChoicePlaceListAdapter.PlaceType.DORMITORY
            2 -> ChoicePlaceListAdapter.PlaceType.CLASSROOM
            else -> ChoicePlaceListAdapter.PlaceType.AREA
        })
        adapter.setOnItemClickListener(object : ChoicePlaceListAdapter.ChoicePlaceItemClickListener {
            override fun onItemClicked(pos: Int, data: ChoicePlaceBean.TeachPlace) {
                // The result Bundle always carries areaId, areaName and areaNum, but they come
                // from different fields depending on type. dutyUserId is added only when it is
                // non-null.
                val intent = Bundle().apply {
                    data.dutyUserId?.let { putLong("dutyUserId", it) }
                    putString("userName", data.username)
                    when (type) {
                        1 -> {
                            putInt("areaId", data.dormitoryId)
                            // The dormitory label joins dormitoryName and name with a single
                            // space.
                            putString("areaName", data.dormitoryName + " " + data.name)
                            putString("areaNum", data.dormitoryNumber)
                        }
                        2 -> {
                            putInt("areaId", data.classroomId)
                            putString("areaName", data.teachingBuilding + " " + data.number)
                            putString("areaNum", data.placeNumber)
                        }
                        3 -> {
                            putInt("areaId", data.areaId)
                            putString("areaName", data.name)
                            putString("areaNum", data.areaNumber)
                        }
                    }
                    // In debug builds, a toast shows the chosen id.
                    if (LogUtil.debug) ToastUtils.showFormattedToast("areaId=${getInt("areaId")}")
                }
                setResultOk(intent)
            }
        })
        tvNoData.visibility = if (adapter.itemCount > 0) View.GONE else View.VISIBLE
    }

    /**
     * Same paging, campus filter and response handling as getArea; only the endpoint differs.
     */
    private fun getClassRoom() {
        val params = ArrayList<Param>().apply {
            add(Param("pageSize", pageSize))
            add(Param("pageNum", pageNum))
            add(Param("condition", condition))
            add(Param("universityId", universityId))
            if (schoolCampus.size > tabPos && tabPos > 0) add(Param("campusId", schoolCampus[tabPos].id))
        }
        OkHttpUtil.getInstance().requestAsyncGet(Api().GET_PATROL_CLASS_ROOM_LIST, tag, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                if (resp?.data != "null") {
                    val bean = GsonUtil.fromJson(resp?.data, ChoicePlaceBean().javaClass) as ChoicePlaceBean
                    if (pageNum == 1) areaList.clear()
                    areaList.addAll(bean.list)
                    refresh.setEnableLoadMore(areaList.size < bean.total)
                }
                setAreaAdapter()
                stopRefreshLoadMore()
            }

            override fun OnFailed(e: String?, code: Int) {
                ToastUtils.showFormattedToast(e)
                stopRefreshLoadMore()
            }
        }, getToken(), params)
    }

    /**
     * Same paging, campus filter and response handling as getArea, against the dormitory endpoint.
     */
    private fun getDormitory() {
        val params = ArrayList<Param>().apply {
            add(Param("pageSize", pageSize))
            add(Param("pageNum", pageNum))
            add(Param("condition", condition))
            add(Param("universityId", universityId))
            if (schoolCampus.size > tabPos && tabPos > 0) add(Param("campusId", schoolCampus[tabPos].id))
        }
        OkHttpUtil.getInstance().requestAsyncGet(Api().GET_PATROL_DORMITORY_LIST, tag, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                if (resp?.data != "null") {
                    val bean = GsonUtil.fromJson(resp?.data, ChoicePlaceBean().javaClass) as ChoicePlaceBean
                    if (pageNum == 1) areaList.clear()
                    areaList.addAll(bean.list)
                    refresh.setEnableLoadMore(areaList.size < bean.total)
                }
                setAreaAdapter()
                stopRefreshLoadMore()
            }

            override fun OnFailed(e: String?, code: Int) {
                ToastUtils.showFormattedToast(e)
                stopRefreshLoadMore()
            }
        }, getToken(), params)
    }

    //<editor fold desc="校区相关事件">
    /**
     * 校区标签页数据
     */
    private val schoolCampus = ArrayList<SchoolCampus>()
    /**
     * Index of the selected campus tab; 0 is the "全部" entry, which means no campus filter.
     */
    private var tabPos = 0

    /**
     * 获取学校的校区
     */
    private fun getSchoolCampus() {
        // The loading indicator is dismissed on both success and failure.
        showLoading(tag)
        OkHttpUtil.getInstance().requestAsyncGet(ImagePatrolApi.GET_UNIVERSITY_AREAS, tag, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                // Appends to schoolCampus, so repeated calls would duplicate tabs; init calls this
                // once.
                schoolCampus.addAll(GsonUtil.parseList(resp?.data, SchoolCampus().javaClass))
                if (schoolCampus.isNotEmpty()) {
                    // The "全部" tab (id -1, preselected) is prepended, and the tab strip built,
                    // only when the server returned at least one campus.
                    schoolCampus.add(0, SchoolCampus().apply { isSelected = true; campusName = "全部"; id = -1 })
                    setTopAdapter()
                }
                // The first list request depends on this success path; after a failure the list
                // stays empty until a refresh, search or tab tap triggers notifyData.
                notifyData()
                dismissLoading()
            }

            override fun OnFailed(e: String?, code: Int) {
                ToastUtils.showFormattedToast(e)
                dismissLoading()
            }
        }, getToken(), Param("universityId", intent.extras!!.getInt("schoolId")))
    }

    private fun setTopAdapter() {
        rvTop.visibility = if (schoolCampus.isEmpty()) View.GONE else View.VISIBLE
        rvTop.layoutManager = LayoutManager().createHorizontalLayoutManager(this)
        val adapter = CampusTabAdapter(schoolCampus)
        rvTop.adapter = adapter
        adapter.setOnItemClickListener(object : CampusTabAdapter.CampusTabItemClickListener {
            override fun onItemClicked(pos: Int, data: SchoolCampus) {
                // The tapped position is used directly as an index into schoolCampus, which
                // matches because the adapter holds that same list.
                tabPos = pos
                pageNum = 1
                notifyData()
            }
        })
    }
    //</editor fold>

    private fun notifyData() {
        // Shared entry point for refresh, load-more, search and tab changes; it reads the current
        // pageNum, condition and tabPos.
        when (type) {
            1 -> getDormitory()
            2 -> getClassRoom()
            3 -> getArea()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Accepts only a successful result for SEARCH_REQ that carries data.
        if (resultCode == RESULT_OK && requestCode == SEARCH_REQ && data != null) {
            data.extras?.apply {
                // A missing "name" clears the condition to an empty string before page 1 is
                // reloaded.
                condition = this.getString("name", "")
                pageNum = 1
                when (type) {
                    1 -> getDormitory()
                    2 -> getClassRoom()
                    3 -> getArea()
                }
            }
        }
    }
}
