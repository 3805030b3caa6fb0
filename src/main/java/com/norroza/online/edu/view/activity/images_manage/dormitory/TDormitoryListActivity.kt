/*
 * Shows a paged list of dormitory image records for the school passed in the "schoolId" extra. On
 * start it fetches that school's campuses. With zero or one campus it loads the list straight
 * away; with more, it shows a campus tab row headed by an "all" entry and loads through cheOne.
 * Search text, tab clicks, filter and update results, and pull-to-refresh all reset pageNum to 1
 * before calling getList, while load-more increments it. getList's callback fills the shared
 * record list, and setAdapter either rebuilds or only notifies the adapter, depending on pageNum.
 */
package com.norroza.online.edu.view.activity.images_manage.dormitory

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager

import com.norroza.online.edu.R
import com.norroza.online.edu.api.ImagePatrolApi
import com.norroza.online.edu.api.bean.response.images_manage.TDormitoryImage
import com.norroza.online.edu.api.bean.response.patrol_manage.SchoolCampus
import com.norroza.online.edu.common.adapter.images_manage.CampusTabAdapter
import com.norroza.online.edu.common.adapter.images_manage.TDormitoryRecordAdapter
import com.norroza.online.edu.http.BaseResp
import com.norroza.online.edu.http.NetCallBack
import com.norroza.online.edu.http.OkHttpUtil
import com.norroza.online.edu.http.Param
import com.norroza.online.edu.utils.GsonUtil
import com.norroza.online.edu.utils.LayoutManager
import com.norroza.online.edu.view.UIActivity
import com.norroza.online.edu.view.activity.images_manage.ImagePatrolFilterActivity
import com.norroza.online.edu.view.activity.images_manage.TImageDetailsActivity

import kotlinx.android.synthetic.main.activity_t_image_list.*

import unnamed.DateUtils
import unnamed.ToastUtils
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener

class TDormitoryListActivity : UIActivity() {

    /**
     * Index into schoolCampus; when tabs are shown, index 0 is the inserted "all" entry, so the
     * default 0 selects it.
     */
    private var tabPos = 0
    private val tag = this.javaClass.name
    private val FILTER_REQ = 292
    private var startDate = ""
    private var endDate = ""
    private var universityId = ""
    private var campusName = ""
    private var dormitoryName = ""
    /**
     * A value of 0 or below means no campus filter: getList sends campus parameters only when
     * campusId > 0 and campusName is non-empty.
     */
    private var campusId = -1L
    private val pageSize = 100
    /**
     * Page numbers start at 1; while pageNum is 1, the next response replaces record instead of
     * appending to it.
     */
    private var pageNum = 1
    /**
     * The same list instance is held by every adapter built here, so clearing or adding to it
     * changes what the list shows.
     */
    private val record = ArrayList<TDormitoryImage>()
    private val UPDATE_REQ = 288
    private var adapter: TDormitoryRecordAdapter = TDormitoryRecordAdapter(record, this)
    private val schoolCampus = ArrayList<SchoolCampus>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_t_image_list)
        init()
    }


    private fun init() {
        cvTitle.setTitleWithBack(resources.getString(R.string.宿舍管理记录), this)
        val bundle = intent.extras
        if (bundle != null) {
            // The Int is stored as a string; a bundle without the key yields 0, sent as "0". The
            // campus request, and so the first list load, only starts when extras exist.
            universityId = bundle.getInt("schoolId").toString()
            getSchoolCampus()
        }
        rvList.layoutManager = LinearLayoutManager(this)
        edtSearch.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            // Each edit, including every keystroke, restarts from page 1 and sends a new request.
            override fun afterTextChanged(s: Editable?) {
                pageNum = 1
                dormitoryName = edtSearch.text.toString().trim()
                getList()
            }
        })
        cvTitle.rightTxtView.text = getString(R.string.filter)
        cvTitle.rightTxtView.setOnClickListener {
            val b = intent.extras
            b?.putBoolean("onlyTime", true)
            startActivityForResult(ImagePatrolFilterActivity::class.java, b!!, FILTER_REQ)
        }
        refresh.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                // The page is advanced before the request; OnFailed steps it back, so a retry asks
                // for the same page.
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

    /**
     * getSchoolCampus 在onCreate里执行 第一次执行getList
     */
    private fun getList() {
        val map = ArrayList<Param>()
        map.add(Param("pageNum", pageNum))
        map.add(Param("pageSize", pageSize))
        map.add(Param("universityId", universityId))
        map.add(Param("instructorUserId", user_2?.id))
        if (dormitoryName.isNotEmpty()) {
            map.add(Param("dormitoryName", dormitoryName))
        }
        // Example: the "all" tab has id -1, so no campus parameters are sent; a campus with id 5
        // sends campusId 5 together with its name.
        if (campusName.isNotEmpty() && campusId > 0) {
            map.add(Param("campusId", campusId))
            map.add(Param("campusName", campusName))
        }
        if (startDate.isNotEmpty()) {
            // Dates come from the filter screen's result and are parsed with this pattern before
            // being sent.
            map.add(Param("assessStartDate", DateUtils.parseDate(startDate, "yyyy-MM-dd HH:mm:ss")))
        }
        if (endDate.isNotEmpty()) {
            map.add(Param("assessEndDate", DateUtils.parseDate(endDate, "yyyy-MM-dd HH:mm:ss")))
        }
        OkHttpUtil.getInstance().requestAsyncGet(ImagePatrolApi.T_GET_DORMITORY_IMAGE_RECORD, tag,
                object : NetCallBack {
                    override fun OnSuccess(resp: BaseResp?) {
                        val res = GsonUtil.parseSimpleList(resp?.data, TDormitoryImage::class.java)
                        // Page 1 replaces the list, as after a refresh, search or filter; later
                        // pages append.
                        if (pageNum == 1) record.clear()
                        if (res.list != null) record.addAll(res.list)
                        // Example with total 250 and pageSize 100: after page 1, 100 < 250 keeps
                        // load-more on; after page 3, 250 is not below 250, so it turns off.
                        refresh.setEnableLoadMore(record.size < res.total)
                        setAdapter()
                        stopRefreshLoadMore()
                    }

                    override fun OnFailed(e: String?, code: Int) {
                        ToastUtils.showFormattedToast(e)
                        // Undoes the increment from onLoadMore, so pageNum never drops below 1.
                        if (pageNum > 1) pageNum--
                        stopRefreshLoadMore()
                    }
                }, getToken(), map)
    }

    private fun setAdapter() {
        // Page 1 gets a fresh adapter over the same record list; later pages only notify the
        // existing one.
        if (pageNum == 1) {
            adapter = TDormitoryRecordAdapter(record, this)
            rvList.adapter = adapter
        } else {
            adapter.notifyDataSetChanged()
        }
        // Registered again on every call because the adapter may have just been replaced.
        adapter.setOnItemClickListener(object : TDormitoryRecordAdapter.ItemClickListener {
            override fun onItemClicked(type: Int, data: TDormitoryImage) {
                // Type 0 opens the details screen, and any other type opens the image screen. Both
                // use UPDATE_REQ, so an OK result reloads page 1.
                if (type == 0) {
                    val b = Bundle()
                    b.putString("dormitory", GsonUtil.toJson(data))
                    b.putInt("schoolId", data.universityId ?: 0)
                    startActivityForResult(TImageDetailsActivity::class.java, b, UPDATE_REQ)
                } else {
                    val b = Bundle()
                    b.putString("record", GsonUtil.toJson(data))
                    startActivityForResult(TDormitoryImageActivity::class.java, b, UPDATE_REQ)
                }
            }
        })
        // The empty-state text follows the adapter's item count after each load.
        if (adapter.itemCount < 1) {
            tvNoData.visibility = View.VISIBLE
        } else {
            tvNoData.visibility = View.GONE
        }
        // Attaches the field-created adapter if the first response arrives on a page above 1,
        // where the branch above only notifies.
        if (rvList.adapter !== adapter) {
            rvList.adapter = adapter
        }
    }

    /**
     * 第一次执行
     * getSchoolCampus 有一级列表（校区）
     * */
    private fun getSchoolCampus() {
        showLoading(tag)
        OkHttpUtil.getInstance().requestAsyncGet(ImagePatrolApi.GET_UNIVERSITY_AREAS, tag, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                val data = GsonUtil.parseList(resp?.data, SchoolCampus::class.java)
                // Appended without clearing; this method is only reached once, from init.
                schoolCampus.addAll(data)
                // With zero or one campus no tab row is shown, and campusId stays -1, so the list
                // is unfiltered by campus.
                if (schoolCampus.isEmpty()) {
                    getList()
                } else if (schoolCampus.size == 1) {
                    getList()
                } else {
                    // The synthetic "all" entry goes in at index 0, marked selected and with id
                    // -1, so the default tab sends no campus filter.
                    val s = SchoolCampus()
                    s.isSelected = true
                    s.campusName = "全部"
                    s.id = -1L
                    schoolCampus.add(0, s)
                    setTopAdapter()
                    //默认选择第一个
                    cheOne()
                }
                // Runs once the list request has been started, without waiting for its response.
                dismissLoading()
            }

            override fun OnFailed(e: String?, code: Int) {
                ToastUtils.showFormattedToast(e)
                dismissLoading()
            }
        }, getToken(), Param("universityId", intent.extras!!.getInt("schoolId")))
    }

    private fun cheOne() {
        // A null id becomes 0, which, like -1, fails the campusId > 0 check in getList.
        campusId = schoolCampus[tabPos].id ?: 0
        campusName = schoolCampus[tabPos].campusName ?: ""
        pageNum = 1
        getList()
    }

    private fun setTopAdapter() {
        rvTop.visibility = View.VISIBLE
        rvTop.layoutManager = LayoutManager().createHorizontalLayoutManager(this@TDormitoryListActivity)
        val topAdapter = CampusTabAdapter(schoolCampus)
        rvTop.adapter = topAdapter
        topAdapter.setOnItemClickListener(object : CampusTabAdapter.CampusTabItemClickListener {
            override fun onItemClicked(pos: Int, data: SchoolCampus) {
                tabPos = pos
                cheOne()
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results other than RESULT_OK leave the list unchanged.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == FILTER_REQ && data != null) {
                // A filter result without extras returns early and keeps the previous dates.
                val b = data.extras ?: return
                // A missing key becomes an empty string, which removes that date bound from the
                // next request.
                startDate = b.getString("start") ?: ""
                endDate = b.getString("end") ?: ""
                pageNum = 1
                getList()
            }
            if (requestCode == UPDATE_REQ) {
                pageNum = 1
                getList()
            }
        }
    }
}
