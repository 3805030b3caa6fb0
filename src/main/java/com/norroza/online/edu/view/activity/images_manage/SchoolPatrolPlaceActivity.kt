/*
 * Lets the user pick a dormitory, classroom or public area of one school, chosen by the "type"
 * extra, and hands the picked place to setResultOk as a bundle. On start it loads the school's
 * campuses, puts an "all" tab in front when any exist, then requests the first page of places.
 * Campus tabs, pull-to-refresh, load-more and a returned search term each reset or advance pageNum
 * and run the same request again through notifyData. The three list requests share areaList,
 * pageNum, condition and tabPos. Each one clears the list on page 1, appends the new page, then
 * rebuilds or refreshes the adapter.
 */
package com.norroza.online.edu.view.activity.images_manage

import android.app.Activity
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
import com.norroza.online.edu.view.activity.patrol_manage.PatrolSearchActivity
import kotlinx.android.synthetic.main.activity_top1_recycler.*
import unnamed.LogUtil
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import com.scwang.smart.refresh.layout.api.RefreshLayout
import unnamed.ToastUtils

// 切换 type 值 ，获取不同场所
class SchoolPatrolPlaceActivity : UIActivity() {

    /**
     * Index into schoolCampus; 0 is the added "全部" tab, which sends no campus filter.
     */
    private var tabPos = 0
    /**
     * Also picks the title, search hint, endpoint, adapter PlaceType and which id is returned.
     */
    private var type = 0     // 0:宿舍； 1:教室；2:公区
    private val tag = javaClass.name
    /**
     * Request code that onActivityResult checks to know the search screen answered.
     */
    private val SEARCH_REQ = 0x123
    private val pageSize = 50
    /**
     * 1-based page. Refresh, a tab click or a search set it to 1, load-more adds 1, and a failed
     * request takes the increment back.
     */
    private var pageNum = 1
    /**
     * Search text returned by PatrolSearchActivity and sent with every list request; empty until a
     * search comes back.
     */
    private var condition = ""
    private var universityId = -1

    private val areaList = ArrayList<ChoicePlaceBean.TeachPlace>()
    /**
     * Placeholder adapter; setAreaAdapter replaces it on each page-1 load.
     */
    private var adapter = ChoicePlaceListAdapter(areaList, this)
    /**
     * After a non-empty load, index 0 is an added "all" entry with id -1 and the real campuses
     * follow.
     */
    private val schoolCampus = ArrayList<SchoolCampus>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_top1_recycler)
        init()
    }

    private fun init() {
        rvList.layoutManager = LinearLayoutManager(this)
        // With no extras the campus load is skipped, so no list is ever requested.
        intent?.extras?.apply {
            type = getInt("type", 0)
            // No default given, so a missing "schoolId" reads as 0.
            universityId = getInt("schoolId")

            // Any other type value leaves the title unset.
            when (type) {

                0 -> cvTitle.setTitleWithBack(resources.getString(R.string.dormitorySelect), this@SchoolPatrolPlaceActivity)
                1 -> cvTitle.setTitleWithBack(resources.getString(R.string.classRoomSelect), this@SchoolPatrolPlaceActivity)
                2 -> cvTitle.setTitleWithBack(resources.getString(R.string.areaSelect), this@SchoolPatrolPlaceActivity)
            }
            // The first list request is made only after the campus call succeeds.
            getSchoolCampus()
        }

        cvTitle.rightImgView.visibility = View.VISIBLE
        cvTitle.rightImgView.setImageResource(R.mipmap.home_search)
        cvTitle.rightImgView.setOnClickListener {
            // Passes this screen's own extras (type, schoolId) on to the search screen, plus a
            // hint that fits the type.
            val extras = this@SchoolPatrolPlaceActivity.intent.extras
            when (type) {
                0 -> extras?.putString("hint", "请输入宿舍名称/宿舍编号")
                1 -> extras?.putString("hint", "请输入教室名称/教室编号")
                2 -> extras?.putString("hint", "请输入公区名称/公区编号")
            }
            // extras!! throws if this activity was started without extras.
            startActivityForResult(PatrolSearchActivity().javaClass, extras!!, SEARCH_REQ)
        }

        refresh.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onRefresh(shRefresh: RefreshLayout) {
                pageNum = 1
                notifyData()
            }

            override fun onLoadMore(refreshLayout: RefreshLayout) {
                // The page is advanced before the request; OnFailed steps it back so a retry asks
                // for the same page.
                pageNum++
                notifyData()
            }

        })
    }

    /**
     * Both are called, so whichever spinner the gesture started stops.
     */
    private fun stopRefreshLoadMore() {
        refresh?.finishRefresh()
        refresh?.finishLoadMore()
    }

    private fun getArea() {
        val params = ArrayList<Param>()
        params.add(Param("pageSize", pageSize))
        params.add(Param("pageNum", pageNum))
        params.add(Param("condition", condition))
        params.add(Param("universityId", universityId))
        // tabPos > 0 skips the "all" tab, and the size check keeps the index inside the list when
        // no campuses loaded.
        if (schoolCampus.size > tabPos && tabPos > 0) {
            params.add(Param("campusId", schoolCampus[tabPos].id))
        }

        OkHttpUtil.getInstance().requestAsyncGet(Api().GET_PATROL_AREA_LIST, tag, object : NetCallBack {

            override fun OnSuccess(resp: BaseResp?) {
                // Page 1 replaces the data; later pages add to it.
                if (pageNum == 1) areaList.clear()//第一页时，清空原来的数据
                if (resp?.data != "null") {
                    val bean = GsonUtil.fromJson(resp?.data, ChoicePlaceBean().javaClass) as ChoicePlaceBean
                    areaList.addAll(bean.list)
                    // Example: total 120 and pageSize 50. Pages 1 and 2 leave 50 and 100 items, so
                    // load-more stays on. Page 3 adds 20, which makes 120, and load-more turns
                    // off.
                    refresh.setEnableLoadMore(areaList.size < bean.total)
                }
                // Runs even when no data came back, so an empty first page still shows the no-data
                // view.
                setAreaAdapter()
                stopRefreshLoadMore()
            }

            override fun OnFailed(e: String?, code: Int) {
                ToastUtils.showFormattedToast(e)
                // Page 1 is never decremented, so pageNum stays at least 1.
                if (pageNum > 1) pageNum--
                stopRefreshLoadMore()
            }
        }, getToken(), params)

    }

    /**
     * Page 1 builds a new adapter over the same areaList, which also resets scrolling; later pages
     * only notify. Every call sets the type, the time flag and the click listener again.
     */
    private fun setAreaAdapter() {
        if (pageNum == 1) {
            adapter = ChoicePlaceListAdapter(areaList, this)
            rvList.adapter = adapter
        } else {
            adapter.notifyDataSetChanged()
        }
        adapter.setType(when (type) {
            0 -> ChoicePlaceListAdapter.PlaceType.DORMITORY
            1 -> ChoicePlaceListAdapter.PlaceType.CLASSROOM
            else -> ChoicePlaceListAdapter.PlaceType.AREA
        })

        adapter.hasTime(true)
        adapter.setOnItemClickListener(object : ChoicePlaceListAdapter.ChoicePlaceItemClickListener {
            override fun onItemClicked(pos: Int, data: ChoicePlaceBean.TeachPlace) {
                val bundle = Bundle()
                // Optional keys are left out when the value is absent, so the receiver sees no key
                // rather than a placeholder.
                if (null != data.dutyUserId) {
                    bundle.putLong("dutyUserId", data.dutyUserId)
                }
                bundle.putString("userName", data.username)
                // The campus is passed on only when its id is positive.
                if (null != data.campusId && data.campusId > 0) {
                    bundle.putLong("campusId", data.campusId)
                    bundle.putString("campusName", data.campusName)
                }

                when (type) {
                    0 -> {
                        // The display name joins two fields with a space, e.g. dormitoryName "B3"
                        // and name "201" give "B3 201".
                        bundle.putInt("areaId", data.dormitoryId)
                        bundle.putString("areaName", data.dormitoryName + " " + data.name)
                    }
                    1 -> {
                        bundle.putInt("areaId", data.classroomId)
                        bundle.putString("areaName", data.teachingBuilding + " " + data.number)
                    }
                    2 -> {
                        bundle.putInt("areaId", data.areaId)
                        bundle.putString("areaName", data.name)
                    }
                }
                // Shows the chosen id only in debug builds.
                if (LogUtil.debug) {
                    ToastUtils.showFormattedToast("areaId=" + bundle.getInt("areaId"))
                }
                setResultOk(bundle)
            }

        })

        // An empty adapter shows tvNoData; otherwise it is hidden.
        tvNoData.visibility = if (adapter.itemCount <= 0) View.VISIBLE else View.GONE
    }


    //教室
    private fun getClassRoom() {
        val params = ArrayList<Param>()
        params.add(Param("pageSize", pageSize))
        params.add(Param("pageNum", pageNum))
        params.add(Param("condition", condition))
        params.add(Param("universityId", universityId))
        if (schoolCampus.size > tabPos && tabPos > 0) {
            params.add(Param("campusId", schoolCampus[tabPos].id))
        }
        // Same paging, filter and success/failure handling as getArea; only the endpoint differs.
        OkHttpUtil.getInstance().requestAsyncGet(Api().GET_PATROL_CLASS_ROOM_LIST, tag, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                if (pageNum == 1) areaList.clear()//第一页时，清空原来的数据
                if (resp?.data != "null") {
                    val bean = GsonUtil.fromJson(resp?.data, ChoicePlaceBean().javaClass) as ChoicePlaceBean
                    areaList.addAll(bean.list)
                    refresh.setEnableLoadMore(areaList.size < bean.total)
                }
                setAreaAdapter()
                stopRefreshLoadMore()
            }

            override fun OnFailed(e: String?, code: Int) {
                ToastUtils.showFormattedToast(e)
                if (pageNum > 1) pageNum--
                stopRefreshLoadMore()
            }

        }, getToken(), params)
    }

    //宿舍列表
    private fun getDormitory() {
        val params = ArrayList<Param>()
        params.add(Param("pageSize", pageSize))
        params.add(Param("pageNum", pageNum))
        params.add(Param("condition", condition))
        params.add(Param("universityId", universityId))
        if (schoolCampus.size > tabPos && tabPos > 0) {
            params.add(Param("campusId", schoolCampus[tabPos].id))
        }

        // Same flow as getArea, against the dormitory endpoint.
        OkHttpUtil.getInstance().requestAsyncGet(Api().GET_PATROL_DORMITORY_LIST, tag, object : NetCallBack {

            override fun OnSuccess(resp: BaseResp?) {
                if (pageNum == 1) areaList.clear()//第一页时，清空原来的数据
                if (resp?.data != "null") {
                    val bean = GsonUtil.fromJson(resp?.data, ChoicePlaceBean().javaClass) as ChoicePlaceBean
                    areaList.addAll(bean.list)
                    refresh.setEnableLoadMore(areaList.size < bean.total)
                }
                setAreaAdapter()
                stopRefreshLoadMore()

            }

            override fun OnFailed(e: String?, code: Int) {
                ToastUtils.showFormattedToast(e)
                if (pageNum > 1) pageNum--
                stopRefreshLoadMore()
            }
        }, getToken(), params)
    }

    //巡查系列
    //查看公区/校园列表
    private fun getSchoolCampus() {
        // Blocks the screen until the campus call returns; both callbacks dismiss it.
        showLoading(tag)
        OkHttpUtil.getInstance().requestAsyncGet(ImagePatrolApi.GET_UNIVERSITY_AREAS, tag, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                // Appends without clearing; init is the only caller.
                schoolCampus.addAll(GsonUtil.parseList(resp?.data, SchoolCampus().javaClass))
                // With no campuses there are no tabs, so tabPos stays 0 and requests carry no
                // campusId.
                if (!schoolCampus.isEmpty()) {
                    val scTemp = SchoolCampus()
                    scTemp.isSelected = true
                    scTemp.campusName = "全部"
                    scTemp.id = -1L
                    schoolCampus.add(0, scTemp)
                    setTopAdapter()
                }


                // The list is requested whether or not any campuses came back, but not when the
                // campus call fails.
                notifyData()
                dismissLoading()
            }

            override fun OnFailed(e: String?, code: Int) {
                ToastUtils.showFormattedToast(e)
                dismissLoading()
            }
        }, getToken(), Param("universityId", intent.extras!!.getInt("schoolId")))
    }

    //头部 校园切换
    private fun setTopAdapter() {
        rvTop.visibility = View.VISIBLE
        rvTop.layoutManager = LayoutManager().createHorizontalLayoutManager(this)
        // This local adapter shadows the list adapter field.
        val adapter = CampusTabAdapter(schoolCampus)
        rvTop.adapter = adapter
        adapter.setOnItemClickListener(object : CampusTabAdapter.CampusTabItemClickListener {
            override fun onItemClicked(pos: Int, data: SchoolCampus) {
                tabPos = pos
                // A new campus starts again at page 1, so the success path replaces the list.
                pageNum = 1
                notifyData()
            }
        })
    }

    /**
     * The single entry point for reloads; a type outside 0–2 requests nothing.
     */
    private fun notifyData() {
        when (type) {
            0 -> getDormitory()
            1 -> getClassRoom()
            2 -> getArea()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only an OK result for SEARCH_REQ that carries data is used.
        if (resultCode == Activity.RESULT_OK && requestCode == SEARCH_REQ && data != null) {
            data.extras?.also {
                // A result without "name" sets an empty condition, which drops the filter.
                condition = it.getString("name", "")
                pageNum = 1
                when (type) {
                    0 -> getDormitory()
                    1 -> getClassRoom()
                    2 -> getArea()
                }
            }
        }
    }
}
