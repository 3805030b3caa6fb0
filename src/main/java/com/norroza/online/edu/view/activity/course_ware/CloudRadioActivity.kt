/*
 * Shows a paged list of cloud radio courseware, filtered by school, school term, teacher and an
 * optional course name, and loads the filters in a chain before the list itself. Startup fetches
 * schools. Picking a school fetches its terms, picking a term fetches its teachers, and the
 * teacher list finally calls getList, so each choice resets the selections below it. The positions
 * schoolPos, schoolNumPos and choicePos index into schools, schoolNum and teacherNames, and
 * getList reads all of them to build its query. pageNum is shared by the refresh layout, getList
 * and setAdapter, and decides whether results replace record or extend it.
 */
package com.norroza.online.edu.view.activity.course_ware

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.PopupWindow
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.norroza.online.edu.R
import com.norroza.online.edu.api.Api
import com.norroza.online.edu.api.bean.response.class_schedule.TableSchool
import com.norroza.online.edu.api.bean.response.course_ware.CloudRadio
import com.norroza.online.edu.api.bean.response.study_analyze.ResSchoolNum
import com.norroza.online.edu.common.adapter.course_ware.CloudRadioAdapter
import com.norroza.online.edu.http.BaseResp
import com.norroza.online.edu.http.NetCallBack
import com.norroza.online.edu.http.OkHttpUtil
import com.norroza.online.edu.http.Param
import com.norroza.online.edu.utils.GsonUtil
import com.norroza.online.edu.view.UIActivity
import com.norroza.online.edu.view.activity.NameSearchActivity
import com.norroza.online.edu.widget.CustomTitleBar
import com.scwang.smart.refresh.layout.SmartRefreshLayout

import unnamed.DensityUtil
import unnamed.StringListAdapter
import unnamed.ToastUtils
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener

/**
 * description: CloudRadioActivity.kt
 * 云广播列表
 */
class CloudRadioActivity : UIActivity() {
    /**
     * Passed as the request tag to every OkHttpUtil call made here.
     */
    private val TAG: String = javaClass.name
    /**
     * Page size sent with each list request; with a server total of 25, pages 1 to 3 are needed
     * and load-more turns off once record holds all 25.
     */
    private val pageSize = 10
    /**
     * One-based page index; 1 means results replace record and a new adapter is installed, while
     * higher values append.
     */
    private var pageNum = 1
    private var courseName = ""
    /**
     * Backing list for the adapter, holding every loaded page in order.
     */
    private val record = ArrayList<CloudRadio>()
    /**
     * Replaced in setAdapter on every first-page load, so this initial instance serves only until
     * the first result arrives.
     */
    private var adapter = CloudRadioAdapter(record, this)
    private val teachers = ArrayList<CloudRadio>()
    private val teacherNames = ArrayList<String>()
    /**
     * Scratch list that getStr refills with school or term names right before the matching popup
     * opens.
     */
    private val names = ArrayList<String>()
    private val schools = ArrayList<TableSchool>()
    private val schoolNum = ArrayList<ResSchoolNum>()
    private var schoolPos = 0
    private var schoolNumPos = 0
    /**
     * Index into teacherNames rather than teachers; 0 selects the all-teachers entry.
     */
    private var choicePos = 0
    /**
     * Request code for the name search screen, matched in onActivityResult.
     */
    private val reqCode = 0x110

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_cloud_radio)
        init()
    }

    /**
     * Wires the filter bar, pull-to-refresh and search, then starts the schools, terms, teachers,
     * list chain through getSchools.
     */
    private fun init() {
        findViewById<CustomTitleBar>(R.id.cvTitle).setTitleWithBack(resources.getString(R.string.cloudRadio), this)
        findViewById<LinearLayout>(R.id.llTeacher).visibility = View.VISIBLE
        findViewById<TextView>(R.id.tvTeacher).setOnClickListener {
            showSortType(it, 3, teacherNames)
        }
        findViewById<TextView>(R.id.tvNum).setOnClickListener {
            // getStr must run first so names holds term names and not the names from the last
            // school popup.
            getStr(2)
            showSortType(it, 2, names)
        }
        findViewById<TextView>(R.id.tvSchool).setOnClickListener {
            getStr(1)
            showSortType(it, 1, names)
        }

        findViewById<RecyclerView>(R.id.rvList).layoutManager = LinearLayoutManager(this)
        findViewById<SmartRefreshLayout>(R.id.refresh).setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                // A failed load rolls this back in getList, so a failed load-more asks for the
                // same page next time.
                pageNum++
                getList()
            }

            override fun onRefresh(refreshLayout: RefreshLayout) {
                // Restarting at page 1 makes the next success clear record and rebuild the
                // adapter.
                pageNum = 1
                getList()
            }
        })

        findViewById<TextView>(R.id.edtSearch).setOnClickListener {
            val bundle = Bundle()
            bundle.putString("hint", "请输入课程名称")
            // The search screen's result returns through onActivityResult under reqCode.
            startActivityForResult(NameSearchActivity::class.java, bundle, reqCode)
        }

        getSchools()
    }

    /**
     * 停止下滑，上拉
     */
    private fun stopRefreshLoadMore() {
        // Both are finished because the caller does not know whether a refresh or a load-more
        // started the request.
        findViewById<SmartRefreshLayout>(R.id.refresh)?.finishRefresh()
        findViewById<SmartRefreshLayout>(R.id.refresh)?.finishLoadMore()
    }

    /**
     * 获取课程列表
     */
    private fun getList() {
        // Every request carries the paging pair; the filters below are added only when their data
        // exists.
        val params = ArrayList<Param>()
        params.add(Param("pageNum", pageNum))
        params.add(Param("pageSize", pageSize))
        try {
            // teacherNames holds "全部教师" at index 0 ahead of the teachers, so a choice at position
            // n maps to teachers[n - 1]. With an empty teacherNames this index throws, the catch
            // stops the refresh, and no request is sent.
            val teacherName = teacherNames[choicePos]
            //全部教师
            if (teacherName.contains("全部教师")) {
                // An empty creator id stands for all teachers.
                params.add(Param("createUserId", ""))
            } else {
                // Position 0 is the all-teachers entry, so a choicePos of 2 picks teachers[1].
                params.add(Param("createUserId", teachers[choicePos - 1].createUserId))
            }
            //学年-学期
            if (schoolNum.isNotEmpty()) {
                // Dates come from the selected term; when no terms are loaded, the request has no
                // date range.
                params.add(Param("startDate", schoolNum[schoolNumPos].startDate))
                params.add(Param("endDate", schoolNum[schoolNumPos].endDate))
            }
            if (schools.isNotEmpty()) {
                params.add(Param("universityId", schools[schoolPos].id))
            }

            //课程名称
            if (courseName.isNotEmpty()) {
                params.add(Param("courseName", courseName))
            }
        } catch (e: Exception) {
            e.printStackTrace()
            stopRefreshLoadMore()
            return
        }
        OkHttpUtil.getInstance().requestAsyncGet(Api().GET_CLOUD_COURSE_WARE, TAG, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                val res = GsonUtil.parseResList(resp?.data, CloudRadio::class.java)
                // Page 1 replaces earlier results; later pages append to record.
                if (pageNum == 1) {
                    record.clear()
                }
                record.addAll(res.list)
                // Load-more stays on while the server total exceeds what is loaded: a total of 25
                // with 20 loaded keeps it on, and 25 loaded turns it off.
                findViewById<SmartRefreshLayout>(R.id.refresh).setEnableLoadMore(res.total > record.size)
                setAdapter()
                stopRefreshLoadMore()
            }

            override fun OnFailed(e: String?, code: Int) {
                ToastUtils.showFormattedToast(e)
                // Undoes the onLoadMore increment so the same page is asked for again; page 1
                // stays at 1.
                if (pageNum > 1) pageNum--
                stopRefreshLoadMore()
            }

        }, getToken(), params)
    }

    /**
     * On page 1 this installs a new adapter over record; otherwise it only refreshes the existing
     * one. In both cases it sets the click handler and the empty-state view.
     */
    private fun setAdapter() {
        if (pageNum == 1) {
            adapter = CloudRadioAdapter(record, this)
            findViewById<RecyclerView>(R.id.rvList).adapter = adapter
        } else {
            adapter.notifyDataSetChanged()
        }
        // Registered again on each call so that a newly created adapter also opens the detail
        // screen.
        adapter.setOnItemClickListener(object : CloudRadioAdapter.OnItemClickListener {
            override fun onItemClicked(pos: Int, data: CloudRadio) {
                val bundle = Bundle()
                // The detail screen receives the item id and its courseware name.
                bundle.putInt("radioId", data.id)
                bundle.putString("name", data.tcourseWareName) //课件名称
                startActivity(CourseWareInfoActivity::class.java, bundle)
            }

        })
        // The empty message follows the adapter count, so it also shows when a failed filter fetch
        // has cleared record.
        if (adapter.itemCount < 1) {
            findViewById<TextView>(R.id.tvNoData).visibility = View.VISIBLE
        } else {
            findViewById<TextView>(R.id.tvNoData).visibility = View.GONE
        }
        if (findViewById<RecyclerView>(R.id.rvList).adapter !== adapter) {
            findViewById<RecyclerView>(R.id.rvList).adapter = adapter
        }
    }

    /**
     * 获取老师
     */
    private fun getTeacher() {
        // Loads the teachers for the selected school and term; it is reached from setSchoolNum,
        // after both a school and a term have been chosen.
        OkHttpUtil.getInstance().requestAsyncGet(Api().GET_RADIO_TEACHERS, TAG, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                val res = GsonUtil.parseList(resp?.data, CloudRadio::class.java)
                teachers.clear()
                teachers.addAll(res)
                // With no teachers, the list is cleared and shown empty here, because getTeachers
                // does not call getList in that case.
                if (teachers.isEmpty()) {
                    record.clear()
                    setAdapter()
                }
                getTeachers()
            }

            override fun OnFailed(e: String?, code: Int) {
                ToastUtils.showFormattedToast(e)
                stopRefreshLoadMore()
            }
        }, getToken(),
                Param("universityId", schools[schoolPos].id),
                Param("startDate", schoolNum[schoolNumPos].startDate),
                Param("endDate", schoolNum[schoolNumPos].endDate)
        )
    }

    /**
     * @param view  下拉View
     * @param sortType   1.学校 2.学年-学期 其他.老师
     * @param lst   下拉list
     */
    private fun showSortType(view: View, sortType: Int, lst: ArrayList<String>) {
        val popUpView = layoutInflater.inflate(R.layout.listview_layout, null) //popUp  view
        val lvList = popUpView.findViewById<ListView>(R.id.lvList)!!
        // The popup runs from the teacher bar's y position to the bottom of the screen; a 1920 px
        // screen and a y of 300 give a popup 1620 px high.
        val height = DensityUtil.getScreenSize(this)[1]
        val lp = findViewById<LinearLayout>(R.id.llTeacher).y.toInt()
        val popUpWindow = PopupWindow(popUpView, ViewGroup.LayoutParams.MATCH_PARENT, height - lp)
        val dw = resources.getDrawable(R.drawable.transparent)
        lvList.adapter = StringListAdapter(this, lst)
        lvList.onItemClickListener = object : AdapterView.OnItemClickListener {
            override fun onItemClick(parent: AdapterView<*>?, itemView: View?, pos: Int, id: Long) {
                // Each choice stores its position and restarts the reload chain from that level
                // down.
                when (sortType) {
                    1 -> {
                        schoolPos = pos
                        setSchool()
                    }
                    2 -> {
                        schoolNumPos = pos
                        setSchoolNum()
                    }
                    else -> {
                        choicePos = pos
                        setTeacher()
                    }
                }
                popUpWindow.dismiss()
            }
        }

        // Taps on the popup's own background dismiss it, covering the area below the list.
        popUpView.setOnClickListener {
            popUpWindow.dismiss()
        }

        popUpWindow.setBackgroundDrawable(dw)
        popUpWindow.isOutsideTouchable = false
        // Focusable, so touches and back presses go to the popup while it is shown.
        popUpWindow.isFocusable = true
        popUpWindow.showAsDropDown(view)
    }

    /**
     * 设置选中的学校
     */
    private fun setSchool() {
        // Setting schoolNumPos to 0 is the fallback for a school whose terms have no current term.
        findViewById<TextView>(R.id.tvSchool).text = schools[schoolPos].name
        pageNum = 1
        schoolNumPos = 0
        getSchoolNum(schools[schoolPos].id)
    }

    private fun setSchoolNum() {
        findViewById<TextView>(R.id.tvNum).text = schoolNum[schoolNumPos].name
        pageNum = 1
        // A new term resets the teacher choice to the all-teachers entry before the teacher list
        // reloads.
        choicePos = 0
        getTeacher()
    }

    private fun setTeacher() {
        findViewById<TextView>(R.id.tvTeacher).text = teacherNames[choicePos]
        pageNum = 1
        getList()
    }

    /**
     * 获取老师名称
     */
    private fun getTeachers() {
        // Rebuilds teacherNames from teachers and puts the all-teachers label first only when at
        // least one teacher exists, which keeps index n mapped to teachers[n - 1].
        teacherNames.clear()
        for (i in teachers) {
            teacherNames.add(i.createUserName!!)
        }
        if (teacherNames.isNotEmpty()) {
            teacherNames.add(0, "全部教师")
        }
        if (teachers.isNotEmpty()) {
            // choicePos is reset to 0 in setSchoolNum, so after a term change this label reads the
            // all-teachers entry.
            findViewById<TextView>(R.id.tvTeacher).text = teacherNames[choicePos]
            getList()
        }
    }

    /**
     * 获取字符列表
     */
    private fun getStr(sortType: Int) {
        // Any sortType other than 1 fills names with term names.
        names.clear()
        if (sortType == 1) {
            for (item in schools) {
                names.add(item.name)
            }
        } else {
            for (item in schoolNum) {
                names.add(item.name)
            }
        }
    }

    /**
     * 获取学校列表
     */
    private fun getSchools() {
        OkHttpUtil.getInstance().requestAsyncGet(Api().GET_STU_SCHOOLS, TAG, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                schools.clear()
                schools.addAll(GsonUtil.parseList(resp?.data, TableSchool::class.java))
                // Schools are sorted by id, highest first, and schoolPos starts at 0, so the
                // school with the highest id is selected first.
                schools.sortByDescending { it.id }
                if (schools.isNotEmpty()) {
                    findViewById<TextView>(R.id.tvSchool).isEnabled = true
                    setSchool()
                } else {
                    // With no schools, the school filter is disabled and the list is shown empty;
                    // the chain stops here.
                    findViewById<TextView>(R.id.tvSchool).isEnabled = false
                    stopRefreshLoadMore()
                    record.clear()
                    setAdapter()
                    ToastUtils.showFormattedToast("未获取到学校组织信息")
                    dismissLoading()
                }
            }

            override fun OnFailed(e: String?, code: Int) {
                ToastUtils.showFormattedToast(e)
                dismissLoading()
                stopRefreshLoadMore()
            }

        }, getToken())
    }

    /**
     * 获取学年-学期
     */
    private fun getSchoolNum(it: Int) {
        OkHttpUtil.getInstance().requestAsyncGet(Api().GET_SCHOOL_CTTERMS_2, TAG, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                val res = GsonUtil.parseList(resp?.data, ResSchoolNum::class.java)
                schoolNum.clear()
                schoolNum.addAll(res)
                if (schoolNum.isNotEmpty()) {
                    findViewById<TextView>(R.id.tvNum).isEnabled = true
                    // The last term with currentTerm equal to 1 wins: for flags [0, 1, 0],
                    // schoolNumPos becomes 1, and with no match it keeps the 0 set in setSchool.
                    for (num in schoolNum) {
                        if (num.currentTerm == 1) {
                            schoolNumPos = schoolNum.indexOf(num)
                        }
                    }
                    setSchoolNum()
                } else {
                    // With no terms, the term filter is disabled and the chain stops with an empty
                    // list.
                    findViewById<TextView>(R.id.tvNum).isEnabled = false
                    stopRefreshLoadMore()
                    record.clear()
                    setAdapter()
                    ToastUtils.showFormattedToast("未获取到学校组织信息")
                    dismissLoading()
                }
                dismissLoading()
            }

            override fun OnFailed(e: String?, code: Int) {
                ToastUtils.showFormattedToast(e)
                dismissLoading()
            }
        }, getToken(), Param("universityId", it))
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a RESULT_OK result from the name search is handled.
        if (resultCode == RESULT_OK && requestCode == reqCode) {
            val name = data?.extras?.getString("name")
            findViewById<TextView>(R.id.edtSearch).text = name
            // The chosen name becomes the course name filter, and the list reloads from page 1
            // with the current school, term and teacher.
            courseName = name.toString()
            pageNum = 1
            getList()
        }
    }
}
