/*
 * Shows the user's study records in two tabs, each backed by its own paged endpoint. Tab 1 (type
 * 1) appends pages of records into `data` and shows them through the one `adp` adapter. Tab 2
 * (type 2) caches a response holding three status lists (all, complete, notStart) in allData and
 * shows the list that `status` selects through a CourseStudyRecordAdapter. Tab changes,
 * pull-to-refresh, load-more and onStart set or advance pageNum and then call getData or
 * getOwnerData. The callbacks read pageNum, status, adapter and allData when the response arrives,
 * so those values decide whether data is replaced or appended.
 */
package com.norroza.online.edu.view.activity

import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.PopupWindow
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.norroza.online.edu.R
import com.norroza.online.edu.api.Api
import com.norroza.online.edu.api.bean.response.BaseCourse
import com.norroza.online.edu.api.bean.response.BaseData
import com.norroza.online.edu.api.bean.response.ResCourseRecord
import com.norroza.online.edu.api.bean.response.online_course.AllCourse
import com.norroza.online.edu.api.bean.response.online_course.ResStudyRecord
import com.norroza.online.edu.base.BaseChoiceObj
import com.norroza.online.edu.common.adapter.CourseRecordAdapter
import com.norroza.online.edu.common.adapter.online_course.CourseStudyRecordAdapter
import com.norroza.online.edu.http.BaseResp
import com.norroza.online.edu.http.NetCallBack
import com.norroza.online.edu.http.OkHttpUtil
import com.norroza.online.edu.http.Param
import com.norroza.online.edu.utils.GsonUtil
import com.norroza.online.edu.utils.PopListUtils
import com.norroza.online.edu.view.UIActivity
import com.norroza.online.edu.view.activity.certification_train.TrainVideoDetailsActivity
import com.norroza.online.edu.widget.CustomTitleBar
import com.norroza.online.edu.widget.DividerListItemDecoration
import com.scwang.smart.refresh.layout.SmartRefreshLayout

import unnamed.AppConfig
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import com.scwang.smart.refresh.layout.api.RefreshLayout
import unnamed.TextUnderliner
import unnamed.ToastUtils
import unnamed.txtRes

/**
 * 学习记录
 */
class StudyRecordActivity : UIActivity() {
    /**
     * Set in init to the class name; it is passed as the request tag and as the key to
     * showLoading.
     */
    private val TAG: String
    private var majorId = -1
    private var subjectId = -1
    /**
     * Accumulated tab-1 records; getData clears it on page 1 and appends on every page, and the
     * same list is always passed to setAdapter.
     */
    private var data = ArrayList<ResCourseRecord.ListBean>()
    /**
     * Index equals the status code (0 all, 1 completed, 2 uncomplete), because showPop stores the
     * chosen position directly as status.
     */
    private val filter = ArrayList<BaseChoiceObj>()
    private val adp = CourseRecordAdapter(data, this)
    private val pageSize = 10
    /**
     * 1 means "replace": callbacks clear or overwrite cached data on page 1 and append otherwise;
     * reset to 1 by tab change, refresh and onStart, raised by load-more.
     */
    private var pageNum = 1
    private var type = 1            //1 学习记录，2 自己的课程

    /**
     * Tab-2 adapter; set to null to force setOwnerAdapter to build a new one over a different
     * list.
     */
    private var adapter: CourseStudyRecordAdapter? = null
    /**
     * Latest tab-2 response; page 1 replaces it and later pages append into its three lists, so it
     * must be non-null before page 2 arrives.
     */
    private var allData: ResStudyRecord? = null
    private var status = 0          /*0全部 1完成 2未完成*/

    init {
        TAG = this.javaClass.name
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_study_record)
        init()
    }

    /*** 初始化 */
    private fun init() {
        findViewById<RadioButton>(R.id.rd1).txtRes(R.string.selfCourse)
        findViewById<RadioButton>(R.id.rd2).txtRes(R.string.teachPlanCourse)

        // Picking rd2 turns the title bar's right text into an underlined green filter link
        // (clicks go to showPop); any other tab clears that text and reloads the records list.
        findViewById<RadioGroup>(R.id.rgTab).setOnCheckedChangeListener { _, id ->
            when (id) {
                R.id.rd2 -> {
                    type = 2
                    pageNum = 1
                    showLoading(TAG)
                    getOwnerData()
                    TextUnderliner().underlineText(findViewById<CustomTitleBar>(R.id.cvTitle).rightTxtView)
                    findViewById<CustomTitleBar>(R.id.cvTitle).rightTxtView.setTextColor(Color.parseColor(AppConfig.colorGreen))
                    findViewById<CustomTitleBar>(R.id.cvTitle).rightTxtView.text = getString(R.string.filter)
                }
                else -> {
                    type = 1
                    pageNum = 1
                    findViewById<CustomTitleBar>(R.id.cvTitle).rightTxtView.text = ""
                    showLoading(TAG)
                    getData()
                }
            }
        }

        findViewById<CustomTitleBar>(R.id.cvTitle).rightTxtView.setOnClickListener { showPop() }
        findViewById<CustomTitleBar>(R.id.cvTitle).setTitleWithBack(resources.getText(R.string.myLesson), this)
        findViewById<RecyclerView>(R.id.rvList).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.rvList).addItemDecoration(DividerListItemDecoration(this, 1,
                R.drawable.divider_vertical_list))
        // Both gestures dispatch on type, so they page whichever tab was last selected.
        findViewById<SmartRefreshLayout>(R.id.refresh).setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                pageNum++
                if (type == 2)
                    getOwnerData()
                else
                    getData()
            }

            override fun onRefresh(refreshLayout: RefreshLayout) {
                pageNum = 1
                if (type == 2)
                    getOwnerData()
                else
                    getData()
            }

        })

        // Runs once from init; each call appends three more entries, so a second call would
        // duplicate the filter options.
        addFilter()
    }

    private fun addFilter() {
        filter.add(BaseData().apply { name = getString(R.string.all) })
        filter.add(BaseData().apply { name = getString(R.string.completed) })
        filter.add(BaseData().apply { name = getString(R.string.uncomplete) })
    }

    private fun showPop() {
        PopListUtils.showSinglePop(this, getString(R.string.filter), filter, object : PopListUtils.SingleChoiceListener {
            override fun onResult(pos: Int, window: PopupWindow) {
                window.dismiss()
                status = pos
                // Clearing the adapter makes setOwnerAdapter bind a new adapter to the chosen list
                // instead of only notifying the old one, which still holds the previous status
                // list.
                adapter = null
                findViewById<CustomTitleBar>(R.id.cvTitle).rightTxtView.text = filter[pos].name
                // All three status lists arrive in one response and are cached in allData, so once
                // they are cached a filter change just rebinds a cached list with no request.
                if (pageNum == 1 || allData != null) {
                    when (status) {
                        0 -> setOwnerAdapter(allData?.all?.data)
                        1 -> setOwnerAdapter(allData?.complete?.data)
                        else -> setOwnerAdapter(allData?.notStart?.data)
                    }
                } else
                    getOwnerData()
            }
        }).showAsDropDown(findViewById(R.id.cvTitle))
    }

    /** 设置适配器 */
    private fun setOwnerAdapter(courses: ArrayList<AllCourse>?) {
        // Null or empty shows tvNoData with the noData text and the zwsc drawable above it; bounds
        // are set first because setCompoundDrawables uses the drawable's existing bounds.
        if (courses.isNullOrEmpty()) {
            findViewById<TextView>(R.id.tvNoData).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tvNoData)?.txtRes(R.string.noData)
            val drawable = resources.getDrawable(R.drawable.zwsc)
            drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
            findViewById<TextView>(R.id.tvNoData)?.setCompoundDrawables(null, drawable, null, null)
        } else {
            findViewById<TextView>(R.id.tvNoData).visibility = View.GONE
        }

        // Only the first page or a filter change builds a new adapter. Later pages just notify it,
        // relying on the allData lists having grown in place through addAll.
        if (pageNum == 1 || adapter == null) {
            // An empty list gets a fresh ArrayList, so the adapter never receives null.
            adapter = CourseStudyRecordAdapter(if (courses.isNullOrEmpty()) ArrayList() else courses, this)
            findViewById<RecyclerView>(R.id.rvList).adapter = adapter
        }
        adapter?.notifyDataSetChanged()
        adapter?.setSwipEnable(true)
        // The listener is reinstalled on every call so it captures the list currently shown.
        adapter?.setOnItemClickListener(object : CourseStudyRecordAdapter.OnCourseItemClickListener {
            override fun onItemClicked(pos: Int, type: Int) {
                when (type) {
                    -1 -> {
                        // The removal request is fired without waiting, and the row is removed
                        // locally whatever the result; since courses is the list held in allData,
                        // the cache shrinks too.
                        removeToList(courses!![pos].id)
                        courses.removeAt(pos)
                        adapter?.notifyDataSetChanged()
                    }
                    -2 -> ToastUtils.showResToast(R.string.courseOfflined)
                    else -> {
                        // courseType 2 opens LessonDetailActivity with the course as JSON; every
                        // other type opens TrainVideoDetailsActivity with only the course id.
                        if (courses!![pos].courseType == 2) {
                            val bundle = Bundle()
                            bundle.putString("obj", GsonUtil.toJson(courses[pos]))
                            startActivity(LessonDetailActivity().javaClass, bundle)
                        } else {
                            val b = Bundle()
                            b.putInt("courseId", courses[pos].id)
                            startActivity(TrainVideoDetailsActivity().javaClass, b)
                        }
                    }
                }
            }
        })
    }

    /*** 填充适配器 */
    private fun setAdapter(records: ArrayList<ResCourseRecord.ListBean>) {
        // The empty view is toggled on the total accumulated list, not on the latest page.
        if (records.size > 0) findViewById<TextView>(R.id.tvNoData).visibility = View.GONE
        else {
            findViewById<TextView>(R.id.tvNoData).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tvNoData)?.txtRes(R.string.noData)
            val drawable = resources.getDrawable(R.drawable.zwsc)
            drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
            findViewById<TextView>(R.id.tvNoData)?.setCompoundDrawables(null, drawable, null, null)
        }
        // Later pages only notify and return; the click listener set on page 1 captured `records`,
        // which is always the `data` list, so positions on new rows still resolve.
        if (pageNum > 1) {
            adp.notifyDataSetChanged()
            return
        }
        // Swipe is off for tab 1 and on for tab 2 (see setOwnerAdapter).
        adp.setSwipEnable(false)
        findViewById<RecyclerView>(R.id.rvList).adapter = adp
        adp.setOnItemClickListener(object : CourseRecordAdapter.OnItemClickListener {
            override fun onItemClicked(pos: Int, type: Int) {
                when (type) {
                    -2 -> ToastUtils.showResToast(R.string.courseOfflined)
                    else -> {
                        val bundle = Bundle()
                        val record = records[pos]
                        bundle.putString("obj", GsonUtil.toJson(record.courseDTO))
                        startActivity(LessonDetailActivity().javaClass, bundle)
                    }
                }
            }
        })
    }

    private fun stopRefreshAndLoad() {
        findViewById<SmartRefreshLayout>(R.id.refresh)?.finishRefresh()
        findViewById<SmartRefreshLayout>(R.id.refresh)?.finishLoadMore()
    }

    /**
     * 学习记录
     */
    private fun getData() {
        val params = ArrayList<Param>()
        params.add(Param("pageSize", pageSize))
        params.add(Param("pageNum", pageNum))
        params.add(Param("orderBy", 2))
        // Sends the current type, which is 1 whenever this is called from the tab-1 paths.
        params.add(Param("type", type))

        OkHttpUtil.getInstance().requestAsyncGet(Api().GET_STUDY_RECORD, TAG, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                val s = GsonUtil.fromJson(resp!!.data, ResCourseRecord().javaClass) as ResCourseRecord
                // Clearing before the append makes refresh and tab switches replace the list
                // instead of growing it.
                if (pageNum == 1)
                    data.clear()
                data.addAll(s.list)

                setAdapter(data)
                stopRefreshAndLoad()
                // Load-more follows the server's hasNextPage flag, so the last page disables it.
                findViewById<SmartRefreshLayout>(R.id.refresh).setEnableLoadMore(s.isHasNextPage)
                dismissLoading()
            }

            override fun OnFailed(e: String?, code: Int) {
                ToastUtils.showFormattedToast(e)
                dismissLoading()
                stopRefreshAndLoad()
            }
        }, getToken(), params)
    }

    /**
     * 移除到学习计划
     * @param courseId 课程id
     */
    private fun removeToList(courseId: Int) {
        OkHttpUtil.getInstance().requestAsyncGet(Api().REMOVE_TO_PLAN, TAG, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                showToast(getString(R.string.courseRemoved))
            }

            override fun OnFailed(e: String?, code: Int) {
                ToastUtils.showFormattedToast(e)
            }
        }, getToken(), Param("courseId", courseId))
    }

    /**
     * 学习记录（自己的课程）
     */
    private fun getOwnerData() {
        val params = ArrayList<Param>()
        params.add(Param("pageSize", pageSize))
        params.add(Param("pageNum", pageNum))
        params.add(Param("orderBy", 1))
        // Type is fixed at 2 here regardless of the field.
        params.add(Param("type", 2))

        OkHttpUtil.getInstance().requestAsyncGet(Api().GET_OWNER_STUDY_RECORD, TAG, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                if (resp?.data != null) {
                    // A body of the literal text "null" is shown as an empty list; allData is left
                    // as it was.
                    if (resp.data == "null")
                        setOwnerAdapter(ArrayList())
                    else {
                        val s = GsonUtil.fromJson(resp.data, ResStudyRecord::class.java) as ResStudyRecord
                        // Page 1 replaces the cache; later pages append to each of the three
                        // lists, whichever one is displayed.
                        if (pageNum == 1)
                            allData = s
                        else {
                            allData!!.all.data.addAll(s.all.data)
                            allData!!.complete.data.addAll(s.complete.data)
                            allData!!.notStart.data.addAll(s.notStart.data)
                        }

                        // Load-more stays on while the cached size of the shown list is below that
                        // list's total; e.g. total 23: 10 cached after page 1 enables it, 23 after
                        // page 3 disables it.
                        when (status) {
                            0 -> {
                                setOwnerAdapter(allData?.all?.data)
                                findViewById<SmartRefreshLayout>(R.id.refresh).setEnableLoadMore(allData?.all?.data?.size!! < s.all.total)
                            }
                            1 -> {
                                setOwnerAdapter(allData?.complete?.data)
                                findViewById<SmartRefreshLayout>(R.id.refresh).setEnableLoadMore(allData?.complete?.data?.size!! < s.complete.total)
                            }
                            else -> {
                                setOwnerAdapter(allData?.notStart?.data)
                                findViewById<SmartRefreshLayout>(R.id.refresh).setEnableLoadMore(allData?.notStart?.data?.size!! < s.notStart.total)
                            }
                        }
                    }
                }

                // Runs for every successful response, including empty or "null" bodies, so the
                // spinner and refresh state always end.
                stopRefreshAndLoad()
                dismissLoading()
            }

            override fun OnFailed(e: String?, code: Int) {
                ToastUtils.showFormattedToast(e)
                dismissLoading()
                stopRefreshAndLoad()
            }
        }, getToken(), params)
    }

    /*** 权限判断 */
    private fun getCourseAuth(course: BaseCourse) {
        // The loading indicator is dismissed in both callbacks.
        showLoading(TAG)
        OkHttpUtil.getInstance().requestAsyncGet(Api().GET_COURSE_AUTH, TAG, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                dismissLoading()
                // String.toBoolean is true only for "true" in any letter case, so any other
                // non-null text shows the no-permission toast, while null data shows nothing.
                if (resp?.data != null && !resp.data.toBoolean()) {
                    ToastUtils.showResToast(R.string.暂无该视频的学习权限)
                }
            }

            override fun OnFailed(e: String?, code: Int) {
                ToastUtils.showFormattedToast(e)
                dismissLoading()
            }
        }, getToken(), Param("courseId", course.id))
    }

    /**
     * Runs after onCreate and again on every return to this screen, reloading whichever tab is
     * checked from the first page.
     */
    override fun onStart() {
        super.onStart()
        pageNum = 1
        // The checked radio button, not `type`, decides which list is reloaded here.
        if (findViewById<RadioGroup>(R.id.rgTab).checkedRadioButtonId == R.id.rd2)
            getOwnerData()
        else
            getData()
    }
}
