/*
 * Shows a paged list of course classroom images for one school, fetched with a POST through
 * OkHttpUtil and shown in a RecyclerView. The current page, page size and every filter value live
 * in fields that getList reads each time it builds the request. The search screen, the filter
 * screen, the pass/fail dropdown, pull-to-refresh and load-more all change those fields and call
 * getList again. The success callback fills the shared record list and then setAdapter, which
 * either rebinds or refreshes the adapter depending on pageNum. onActivityResult takes the values
 * returned by the child screens and reloads from page 1.
 */
package com.norroza.online.edu.view.activity.images_manage.course_classroom

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.PopupWindow
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.norroza.online.edu.R
import com.norroza.online.edu.api.ImagePatrolApi
import com.norroza.online.edu.api.bean.response.BaseData
import com.norroza.online.edu.api.bean.response.images_manage.CourseClassroomImageList
import com.norroza.online.edu.common.adapter.images_manage.CourseClassRoomPatrolAdapter
import com.norroza.online.edu.http.BaseResp
import com.norroza.online.edu.http.NetCallBack
import com.norroza.online.edu.http.OkHttpUtil
import com.norroza.online.edu.http.Param
import com.norroza.online.edu.utils.GsonUtil
import com.norroza.online.edu.utils.PopListUtils
import com.norroza.online.edu.view.UIActivity
import com.norroza.online.edu.view.activity.images_manage.ClassroomImageFilterActivity
import com.norroza.online.edu.view.activity.images_manage.PlaceChoiceListActivity
import com.norroza.online.edu.view.activity.patrol_manage.PatrolSearchActivity
import com.norroza.online.edu.widget.CustomTitleBar
import com.scwang.smart.refresh.layout.SmartRefreshLayout

import unnamed.DateUtils
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import unnamed.ToastUtils
import unnamed.show

class CourseClassRoomListActivity : UIActivity() {
    private val TAG = this.javaClass.name

    /**
     * Request codes that onActivityResult uses to tell apart which child screen has returned.
     */
    private val SEARCH_REQ = 0x123           //查询回调
    private val FILTER_REQ = 0x124           //结果回调
    private val CHOICE_REQ = 0x125           //选择教室回调

    /**
     * Sent as the JSON body of the list request rather than as a Param, and replaced whenever the
     * filter screen returns.
     */
    private var campusId = longArrayOf()         //校区ID
    /**
     * Stays -1 until it is read from the "schoolId" extra.
     */
    private var universityId = -1         //学校ID
    private var submitEndTime = ""               //结束时间
    private var submitStartTime = ""             //开始时间
    private var patrolEndTime = ""
    private var patrolStartTime = ""

    private var teacherName = ""                 //授课教师
    private var classroomName = ""               //教室名
    private var patrolResult = ""                //巡查结果1合格|0不合格|空=全部

    // 分页
    private val pageSize = 20   //页大小
    /**
     * Starts at 1. Load-more raises it before the request and a failed request lowers it again.
     */
    private var pageNum = 1     //页码

    /**
     * The same list instance is handed to each adapter, so a page-1 clear followed by addAll is
     * what the adapter displays.
     */
    private val record = arrayListOf<CourseClassroomImageList>()

    private val UPDATE_REQ = 0x120           //编辑回调
    private var adapter = CourseClassRoomPatrolAdapter(record)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_patrol_list)
        init()
    }

    private fun init() {
        // The title, universityId and the first load are all set up only when the launching intent
        // carries extras.
        intent.extras?.run {
            findViewById<CustomTitleBar>(R.id.cvTitle).setTitleWithBack(getString(R.string.course_classroom_image), this@CourseClassRoomListActivity)
            universityId = getInt("schoolId")

            getList()
        }
        //筛选 查询
        findViewById<TextView>(R.id.edtSearch).hint = "请输入教室名称"
        findViewById<RecyclerView>(R.id.rvList).layoutManager = LinearLayoutManager(this)
        findViewById<TextView>(R.id.edtSearch).setOnClickListener {
            val extras = intent.extras
            extras?.run {
                putString("hint", findViewById<TextView>(R.id.edtSearch).hint.toString())
            }
            // The !! throws if the intent has no extras, so this screen needs to be started with
            // extras.
            startActivityForResult(PatrolSearchActivity().javaClass, extras!!, SEARCH_REQ)
        }
        findViewById<TextView>(R.id.tvFilter).setOnClickListener {
            startActivityForResult(ClassroomImageFilterActivity().javaClass, intent.extras!!, FILTER_REQ)
        }
        findViewById<TextView>(R.id.tvAdd).setOnClickListener {
            val extras = intent.extras
            extras?.run {
                // Type 2 is passed to the place picker. Its answer comes back under CHOICE_REQ.
                putInt("type", 2)
            }
            startActivityForResult(PlaceChoiceListActivity().javaClass, extras!!, CHOICE_REQ)
        }
        //刷新
        findViewById<SmartRefreshLayout>(R.id.refresh).setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                // Move to the next page before fetching it. OnFailed lowers pageNum again if the
                // request fails.
                pageNum++
                getList()
            }

            override fun onRefresh(refreshLayout: RefreshLayout) {
                pageNum = 1
                getList()
            }
        })
        findViewById<TextView>(R.id.tvResult).show(true)
        findViewById<TextView>(R.id.tvResult).setOnClickListener {
            showDrop()
        }
    }

    //合格筛选
    private fun showDrop() {
        val area = arrayListOf<BaseData>()
        area.add(BaseData().apply { name = getString(R.string.all) })
        area.add(BaseData().apply { name = getString(R.string.合格) })
        area.add(BaseData().apply { name = getString(R.string.不合格) })

        PopListUtils.showSingleMenuPop(this, "", area, object : PopListUtils.SingleChoiceListener {
            override fun onResult(pos: Int, pop: PopupWindow) {
                findViewById<TextView>(R.id.tvResult).text = area[pos].name
                // Turns the menu position into the API value, so position 2 ("不合格") gives "0" and
                // position 0 gives an empty string, which means all.
                patrolResult = when (pos) {
                    0 -> ""
                    1 -> "1"
                    else -> "0"
                }
                pop.dismiss()
                // A new filter always reloads from the first page, so the old rows are cleared
                // when the reply arrives.
                pageNum = 1
                getList()
            }
        }).showAsDropDown(findViewById<TextView>(R.id.tvResult), -20, 0)
    }

    /**
     * Both calls are made because the same method ends a pull-to-refresh and a load-more alike.
     */
    private fun stopRefreshLoadMore() {
        findViewById<SmartRefreshLayout>(R.id.refresh)?.finishRefresh()
        findViewById<SmartRefreshLayout>(R.id.refresh)?.finishLoadMore()
    }

    /**
     * 获取列表
     */
    private fun getList() {
        val list = arrayListOf<Param>().apply {
            add(Param("pageNum", pageNum))
            add(Param("pageSize", pageSize))
            add(Param("universityId", universityId))
            add(Param("patrolResult", patrolResult))
            add(Param("teacherName", teacherName))
            add(Param("classroomName", classroomName))
            // An empty date is left out of the request, and a non-empty one is parsed with the
            // yyyy-MM-dd HH:mm:ss pattern first.
            if (submitEndTime.isNotEmpty()) {
                add(Param("submitEndTime", DateUtils.parseDate(submitEndTime, "yyyy-MM-dd HH:mm:ss")))
            }
            if (submitStartTime.isNotEmpty()) {
                add(Param("submitStartTime", DateUtils.parseDate(submitStartTime, "yyyy-MM-dd HH:mm:ss")))
            }
            if (patrolEndTime.isNotEmpty()) {
                add(Param("patrolEndTime", DateUtils.parseDate(patrolEndTime, "yyyy-MM-dd HH:mm:ss")))
            }
            if (patrolStartTime.isNotEmpty()) {
                add(Param("patrolStartTime", DateUtils.parseDate(patrolStartTime, "yyyy-MM-dd HH:mm:ss")))
            }
        }
        OkHttpUtil.getInstance().requestPost(ImagePatrolApi.GET_CLASSROOM_IMAGE_LIST, TAG, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                val res = GsonUtil.parseResList(resp?.data, CourseClassroomImageList::class.java)
                // On page 1 the old rows are dropped so the reply replaces them. Later pages are
                // appended.
                if (pageNum == 1) record.clear()
                res.list?.run {
                    record.addAll(this)
                }

                findViewById<CustomTitleBar>(R.id.cvTitle).rightTxtView.text = "共${res.total}条记录"
                // Load-more stays on only while fewer rows than total have arrived. With total 45,
                // page 3 brings record to 45 (20+20+5) and load-more is turned off.
                findViewById<SmartRefreshLayout>(R.id.refresh).setEnableLoadMore(record.size < res.total)
                setAdapter()
                stopRefreshLoadMore()
            }

            override fun OnFailed(e: String?, code: Int) {
                ToastUtils.showFormattedToast(e)
                // Undoes the increment from onLoadMore, so the next load-more asks for the same
                // page again.
                if (pageNum > 1) pageNum--
                stopRefreshLoadMore()
            }
        }, getToken(), list, GsonUtil.toJson(campusId))
    }

    /**
     * 填充数据
     */
    @SuppressLint("NotifyDataSetChanged")
    private fun setAdapter() {
        // Page 1 gets a new adapter bound to the view. Later pages only tell the existing adapter
        // that record grew.
        if (pageNum == 1) {
            adapter = CourseClassRoomPatrolAdapter(record)
            findViewById<RecyclerView>(R.id.rvList).adapter = adapter
        } else {
            adapter.notifyDataSetChanged()
        }
        // The click handler is set again after every load because page 1 may have replaced the
        // adapter. The tapped item is sent as JSON along with its own universityId.
        adapter.mListener = {
            val extras = intent.extras
            extras?.run {
                putString("obj", GsonUtil.toJson(it))
            }
            extras?.run {
                putInt("schoolId", it.universityId)
            }
            startActivityForResult(CourseClassRoomPatrolActivity().javaClass, extras!!, UPDATE_REQ)
        }
        // The empty-state view is shown when the adapter has no items after the load.
        findViewById<TextView>(R.id.tvNoData).show(adapter.itemCount < 1)
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled or failed child screens are ignored, and every reload below starts again from
        // page 1.
        if (resultCode == Activity.RESULT_OK) {
            //回调查询
            if (requestCode == SEARCH_REQ && data != null) {
                data.extras?.run {
                    classroomName = getString("name", "")
                    findViewById<TextView>(R.id.edtSearch).text = classroomName
                    pageNum = 1
                    getList()
                }
            }
            //回调筛选
            if (requestCode == FILTER_REQ && data != null) {
                data.extras?.run {
                    // The filter screen returns two date ranges. start1/end1 fill the patrol times
                    // and start2/end2 fill the submit times.
                    patrolStartTime = getString("start1", "")
                    patrolEndTime = getString("end1", "")
                    submitStartTime = getString("start2", "")
                    submitEndTime = getString("end2", "")
                    teacherName = getString("name", "")
                    campusId = getLongArray("campusId") ?: longArrayOf()
                    pageNum = 1
                    getList()
                }
            }
            //回调编辑
            if (requestCode == UPDATE_REQ) {
                pageNum = 1
                getList()
            }
            //回调选择教室
            if (requestCode == CHOICE_REQ && data != null && data.extras != null) {
                // The selected place's extras are added to this screen's extras and the patrol
                // screen is opened with them. It uses UPDATE_REQ, so the list reloads when that
                // screen finishes with RESULT_OK.
                val extras = intent.extras!!
                extras.run {
                    putAll(data.extras)
                }

                startActivityForResult(
                    CourseClassRoomPatrolActivity().javaClass,
                    extras,
                    UPDATE_REQ
                )
            }
        }
    }

}
