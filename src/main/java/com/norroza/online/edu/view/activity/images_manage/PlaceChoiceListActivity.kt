/*
 * Lets the user pick a dormitory, classroom or public area of one school, chosen by the launch
 * extra "type" (1, 2 or 3, default 3), and returns the picked place's ids and names as a result
 * bundle. init reads the extras and starts getSchoolCampus, whose success builds the campus tab
 * bar and makes the first call to notifyData. notifyData sends each later load (refresh, load
 * more, tab change, search result) to one of three fetchers that share pageNum, condition, tabPos
 * and areaList. Every response goes through setAreaAdapter, which rebuilds or refreshes the list
 * and attaches the click handler that builds the result.
 */
package com.norroza.online.edu.view.activity.images_manage

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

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
import com.norroza.online.edu.view.activity.patrol_manage.PatrolSearchActivity
import com.norroza.online.edu.widget.CustomTitleBar
import com.scwang.smart.refresh.layout.SmartRefreshLayout

import unnamed.LogUtil
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import com.scwang.smart.refresh.layout.api.RefreshLayout
import unnamed.ToastUtils

/**
 * 教学区域选择
 */
class PlaceChoiceListActivity : UIActivity() {
    /**
     * Index into schoolCampus of the selected tab; index 0 is the prepended entry, which sends no
     * campus filter.
     */
    private var tabPos = 0
    private val tag = javaClass.name
    /**
     * Request code matched in onActivityResult to recognise the search screen's result.
     */
    private val SEARCH_REQ = 291
    /**
     * 1 means dormitory, 2 classroom, 3 public area; any other value sets no title, and notifyData
     * then loads nothing.
     */
    private var type: Int = 3

    private val pageSize = 50//每页显示多少条
    /**
     * 1-based; load more raises it before the request and a failed request lowers it again.
     */
    private var pageNum = 1//当前多少页
    /**
     * Search text sent with every list request; it stays set across refreshes and tab changes
     * until a new search result replaces it.
     */
    private var condition = ""//条件
    /**
     * Stays -1 only if the activity has no extras; with extras but no "schoolId" key, getInt gives
     * 0.
     */
    private var universityId: Int = -1
    /**
     * Shared by all three fetchers and handed to each adapter instance, so clearing or appending
     * here changes what the list shows.
     */
    private val areaList = ArrayList<ChoicePlaceBean.TeachPlace>()
    /**
     * Placeholder until the first page-1 response, which replaces it in setAreaAdapter.
     */
    private var adapter = ChoicePlaceListAdapter(areaList, this)
    /**
     * Filled once by getSchoolCampus, with an added first entry of id -1 when the server returns
     * any campus.
     */
    private val schoolCampus = ArrayList<SchoolCampus>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_top1_recycler)
        init()
    }

    private fun init() {
        findViewById<RecyclerView>(R.id.rvList).layoutManager = LinearLayoutManager(this)
        // Without extras there is no title, no campus request and so no first list load.
        intent?.extras?.let {
            type = it.getInt("type", 3)
            universityId = it.getInt("schoolId")
            when (type) {
                1 -> findViewById<CustomTitleBar>(R.id.cvTitle).setTitleWithBack(resources.getString(R.string.dormitorySelect), this)
                2 -> findViewById<CustomTitleBar>(R.id.cvTitle).setTitleWithBack(resources.getString(R.string.classRoomSelect), this)
                3 -> findViewById<CustomTitleBar>(R.id.cvTitle).setTitleWithBack(resources.getString(R.string.areaSelect), this)
            }
            // The list is not loaded here; the first load happens after the campus request
            // succeeds.
            getSchoolCampus()
        }
        findViewById<CustomTitleBar>(R.id.cvTitle).rightImgView.visibility = View.VISIBLE
        findViewById<CustomTitleBar>(R.id.cvTitle).rightImgView.setImageResource(R.mipmap.home_search)
        findViewById<CustomTitleBar>(R.id.cvTitle).rightImgView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // The search screen gets the launch extras (type, schoolId and the rest) plus a
                // hint that depends on type.
                val bundle = intent!!.extras
                when (type) {
                    1 -> bundle?.putString("hint", "请输入宿舍名称/宿舍编号")
                    2 -> bundle?.putString("hint", "请输入教室名称/教室编号")
                    3 -> bundle?.putString("hint", "请输入公区名称/公区编号")
                }
                startActivityForResult(PatrolSearchActivity().javaClass, bundle!!, SEARCH_REQ)
            }
        })
        findViewById<SmartRefreshLayout>(R.id.refresh).setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onLoadMore(refreshlayout: RefreshLayout) {
                // The page number is raised before the request so the fetcher asks for the next
                // page; OnFailed undoes this.
                pageNum++
                notifyData()
            }

            override fun onRefresh(refreshlayout: RefreshLayout) {
                // Going back to page 1 makes the response clear areaList instead of appending.
                pageNum = 1
                notifyData()
            }

        })
    }

    /**
     * Called after success and after failure so the refresh and load-more spinners always stop.
     */
    private fun stopRefreshLoadMore() {
        findViewById<SmartRefreshLayout>(R.id.refresh)?.finishRefresh()
        findViewById<SmartRefreshLayout>(R.id.refresh)?.finishLoadMore()
    }

    //公区
    private fun getArea() {
        val params = ArrayList<Param>()
        params.add(Param("pageSize", pageSize))
        params.add(Param("pageNum", pageNum))
        params.add(Param("condition", condition))
        params.add(Param("universityId", universityId))
        // tabPos > 0 skips the added first entry, so no campusId is sent for it; the size check
        // stops an out-of-range index when the campus list is short.
        if (schoolCampus.size > tabPos && tabPos > 0) {
            params.add(Param("campusId", schoolCampus[tabPos].id))
        }
        OkHttpUtil.getInstance().requestAsyncGet(Api().GET_PATROL_AREA_LIST, tag, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                // Page 1 replaces the list and later pages append, so a refresh, search or tab
                // change must reset pageNum to 1 first. A body of the literal text "null" adds
                // nothing, but the adapter and refresh state are still updated below.
                if (pageNum == 1) areaList.clear()
                if (resp?.data != "null") {
                    val p = GsonUtil.fromJson(resp?.data, ChoicePlaceBean().javaClass) as ChoicePlaceBean
                    areaList.addAll(p.list)
                    // Load more stays on only while fewer rows are held than the total; e.g. total
                    // 120 at 50 per page gives 50 and 100 (on) then 120 (off).
                    findViewById<SmartRefreshLayout>(R.id.refresh).setEnableLoadMore(areaList.size<p.total)
                }
                setAreaAdapter()
                stopRefreshLoadMore()
            }

            override fun OnFailed(e: String?, code: Int) {
                ToastUtils.showFormattedToast(e)
                // Going back a page lets the next load more ask for the same page again; page 1 is
                // never lowered to 0.
                if (pageNum > 1) pageNum--
                stopRefreshLoadMore()
            }

        }, getToken(), params)
    }

    /**
     * On page 1 a new adapter is built and attached; later pages only notify the existing one,
     * which already holds areaList. Type and click listener are set again on each call.
     */
    private fun setAreaAdapter() {
        if (pageNum == 1) {
            adapter = ChoicePlaceListAdapter(areaList, this)
            findViewById<RecyclerView>(R.id.rvList).adapter = adapter
        } else {
            adapter.notifyDataSetChanged()
        }
        // Any type other than 1 or 2 shows rows as public areas.
        adapter.setType(when (type) {
            1 -> ChoicePlaceListAdapter.PlaceType.DORMITORY
            2 -> ChoicePlaceListAdapter.PlaceType.CLASSROOM
            else -> ChoicePlaceListAdapter.PlaceType.AREA
        })
        adapter.setOnItemClickListener(object : ChoicePlaceListAdapter.ChoicePlaceItemClickListener {
            override fun onItemClicked(pos: Int, data: ChoicePlaceBean.TeachPlace) {
                val bundle = Bundle()
                // dutyUserId goes in only when non-null and campusId only when positive, so the
                // receiver must treat both keys as optional.
                data.dutyUserId?.let { bundle.putLong("dutyUserId", it) }
                bundle.putString("userName", data.username)
                if (data.campusId != null && data.campusId > 0) bundle.putLong("campusId", data.campusId)

                bundle.putString("campusName", data.campusName)
                // areaId and number come from different fields per type; dormitory names join
                // dormitoryName and name with a space, while classroom names join teachingBuilding
                // and number with no separator.
                when (type) {
                    1 -> {
                        bundle.putInt("areaId", data.dormitoryId)
                        bundle.putString("number", data.dormitoryNumber)
                        bundle.putString("areaName", data.dormitoryName + " " + data.name)
                    }
                    2 -> {
                        bundle.putInt("areaId", data.classroomId)
                        bundle.putString("number", data.placeNumber)
                        bundle.putString("areaName", data.teachingBuilding + data.number)
                    }
                    3 -> {
                        bundle.putInt("areaId", data.areaId)
                        bundle.putString("number", data.number)
                        bundle.putString("areaName", data.name)
                    }
                }
                // In debug builds the chosen areaId is shown in a toast.
                if (LogUtil.debug)
                    ToastUtils.showFormattedToast("areaId=" + bundle.getInt("areaId"))

                setResultOk(bundle)
            }

        })
        // The empty-state text shows whenever the adapter has no rows, for example after a page-1
        // response of "null" or an empty list.
        findViewById<TextView>(R.id.tvNoData).visibility = if (adapter.itemCount > 0) View.GONE
        else View.VISIBLE
    }

    //教室
    private fun getClassRoom() {
        // Same parameters and paging as getArea; only the endpoint differs.
        val params = ArrayList<Param>()
        params.add(Param("pageSize", pageSize))
        params.add(Param("pageNum", pageNum))
        params.add(Param("condition", condition))
        params.add(Param("universityId", universityId))
        if (schoolCampus.size > tabPos && tabPos > 0) {
            params.add(Param("campusId", schoolCampus[tabPos].id))
        }
        OkHttpUtil.getInstance().requestAsyncGet(Api().GET_PATROL_CLASS_ROOM_LIST, tag, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                // Page 1 clears and later pages append, as in getArea.
                if (pageNum == 1) areaList.clear()
                if (resp?.data != "null") {
                    val p = GsonUtil.fromJson(resp?.data, ChoicePlaceBean().javaClass) as ChoicePlaceBean
                    areaList.addAll(p.list)
                    findViewById<SmartRefreshLayout>(R.id.refresh).setEnableLoadMore(areaList.size<p.total)
                }
                setAreaAdapter()
                stopRefreshLoadMore()
            }

            override fun OnFailed(e: String?, code: Int) {
                ToastUtils.showFormattedToast(e)
                // Reverts a load-more page bump, as in getArea.
                if (pageNum > 1) pageNum--
                stopRefreshLoadMore()
            }

        }, getToken(), params)
    }

    //宿舍
    private fun getDormitory() {
        // Same parameters and paging as getArea; only the endpoint differs.
        val params = ArrayList<Param>()
        params.add(Param("pageSize", pageSize))
        params.add(Param("pageNum", pageNum))
        params.add(Param("condition", condition))
        params.add(Param("universityId", universityId))
        if (schoolCampus.size > tabPos && tabPos > 0) {
            params.add(Param("campusId", schoolCampus[tabPos].id))
        }
        OkHttpUtil.getInstance().requestAsyncGet(Api().GET_PATROL_DORMITORY_LIST, tag, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                // Page 1 clears and later pages append, as in getArea.
                if (pageNum == 1) areaList.clear()
                if (resp?.data != "null") {
                    val p = GsonUtil.fromJson(resp?.data, ChoicePlaceBean().javaClass) as ChoicePlaceBean
                    areaList.addAll(p.list)
                    findViewById<SmartRefreshLayout>(R.id.refresh).setEnableLoadMore(areaList.size<p.total)
                }
                setAreaAdapter()
                stopRefreshLoadMore()
            }

            override fun OnFailed(e: String?, code: Int) {
                ToastUtils.showFormattedToast(e)
                // Reverts a load-more page bump, as in getArea.
                if (pageNum > 1) pageNum--
                stopRefreshLoadMore()
            }

        }, getToken(), params)
    }

    // 校区列表，非空时在首位加入"全部"
    private fun getSchoolCampus() {
        // Both callbacks dismiss this loading state.
        showLoading(tag)
        OkHttpUtil.getInstance().requestAsyncGet(ImagePatrolApi.GET_UNIVERSITY_AREAS, tag,
                object : NetCallBack {
                    override fun OnSuccess(resp: BaseResp?) {
                        // Appends without clearing; init is the only caller, so entries are not
                        // duplicated.
                        schoolCampus.addAll(GsonUtil.parseList(resp?.data, SchoolCampus().javaClass))
                        // With no campuses the tab bar stays hidden, tabPos stays 0 and lists load
                        // with no campus filter.
                        if (schoolCampus.isNotEmpty()) {
                            val campus = SchoolCampus()
                            // Marked selected so the first tab shows as chosen, matching the
                            // starting tabPos of 0.
                            campus.isSelected = true
                            campus.campusName = "全部"
                            campus.id = -1
                            schoolCampus.add(0, campus)
                            setTopAdapter()
                        }
                        // Runs whether or not campuses came back; on failure no list request is
                        // made.
                        notifyData()
                        dismissLoading()
                    }

                    override fun OnFailed(e: String?, code: Int) {
                        // The failure path makes no list request, so the list stays empty until
                        // the user pulls to refresh.
                        ToastUtils.showFormattedToast(e)
                        dismissLoading()
                    }


                }, getToken(), Param("universityId", intent!!.extras!!.getInt("schoolId")))
    }

    /**
     * Shows the horizontal campus tab row over the list.
     */
    private fun setTopAdapter() {
        findViewById<RecyclerView>(R.id.rvTop).visibility = View.VISIBLE
        findViewById<RecyclerView>(R.id.rvTop).layoutManager = LayoutManager().createHorizontalLayoutManager(this)
        val adapter = CampusTabAdapter(schoolCampus)
        findViewById<RecyclerView>(R.id.rvTop).adapter = adapter
        adapter.setOnItemClickListener(object : CampusTabAdapter.CampusTabItemClickListener {
            override fun onItemClicked(pos: Int, data: SchoolCampus) {
                // A tab change keeps the search condition but starts again at page 1 so the list
                // is replaced.
                tabPos = pos
                pageNum = 1
                notifyData()
            }
        })
    }

    /**
     * Shared entry point for refresh, load more and tab changes; the fetcher reads pageNum,
     * condition and tabPos when it is called.
     */
    private fun notifyData() {
        when (type) {
            1 -> getDormitory()
            2 -> getClassRoom()
            3 -> getArea()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only an OK result from the search screen is handled; a cancelled search leaves the list
        // and condition as they are.
        if (resultCode == Activity.RESULT_OK && requestCode == SEARCH_REQ) {
            data?.let { bundle ->
                bundle.extras?.let {
                    // A result with no "name" extra sets the condition to "", which removes the
                    // search filter.
                    condition = it.getString("name", "")
                    pageNum = 1
                    // Same type-based choice as notifyData, now with page 1 and the new condition.
                    when (type) {
                        1 -> getDormitory()
                        2 -> getClassRoom()
                        3 -> getArea()
                    }
                }
            }

        }
    }
}
