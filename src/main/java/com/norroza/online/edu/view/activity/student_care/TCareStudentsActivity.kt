/*
 * Lets the user pick a class and then a student to communicate with. It first loads up to 50 care
 * classes and keeps the non-graduated ones where the user is instructor, also requiring a matching
 * school when schoolId is positive. It then selects the class at index and fetches that class's
 * students into students. Typing in the search box filters that list by username without a new
 * request. Tapping a student sends the student and the chosen class as JSON to one of three record
 * screens, chosen by the incoming type extra.
 */
package com.norroza.online.edu.view.activity.student_care

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager

import com.norroza.online.edu.R
import com.norroza.online.edu.api.Api
import com.norroza.online.edu.api.bean.response.ResTeachClass
import com.norroza.online.edu.api.bean.response.change_class.ChangeClassList
import com.norroza.online.edu.common.adapter.student_careful.CarefuleStudentsAdapter
import com.norroza.online.edu.http.BaseResp
import com.norroza.online.edu.http.NetCallBack
import com.norroza.online.edu.http.OkHttpUtil
import com.norroza.online.edu.http.Param
import com.norroza.online.edu.utils.GsonUtil
import com.norroza.online.edu.view.UIActivity

import kotlinx.android.synthetic.main.activity_to_care_students.*

import unnamed.ToastUtils
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import unnamed.DateUtils
import unnamed.show

/**
 * 沟通人员列表
 */
class TCareStudentsActivity : UIActivity() {
    private var adapter: CarefuleStudentsAdapter? = null
    /**
     * Position in cls of the selected class; it starts at 0, only the picker changes it, and item
     * clicks use it to choose the class sent onward.
     */
    private var index = 0
    private val TAG = javaClass.name
    /**
     * Stays -1 unless the starting intent carries schoolId; any value of 0 or below turns off the
     * school check in addList.
     */
    private var schoolId = -1
    /**
     * Id of the selected class, appended to the student list URL; setSelect sets it before each
     * getList.
     */
    private var classId = -1
    private var pageNum = 1
    /**
     * A large page so that one request can return a whole class; load more is switched off after
     * each successful load.
     */
    private var pageSize = 1000
    private val students = arrayListOf<ChangeClassList>()
    private var cls = arrayListOf<ResTeachClass.TeachClass>()
    private var clss = arrayListOf<String>()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_to_care_students)
        init()
    }

    private fun init() {
        cvTitle.setTitleWithBack(getString(R.string.选择沟通对象), this)
        intent.extras?.let {
            schoolId = it.getInt("schoolId",-1)
        }
        llSelect.setOnClickListener { showPop() }

        // Filters the students already loaded; an empty query restores the full list. While
        // pageNum is 1, setAdapter builds a new adapter over the filtered copy and students stays
        // intact.
        edtSearch.afterTextChanged {
            val list = arrayListOf<ChangeClassList>()
            list.addAll(students.filter { stu -> stu.username.contains(it) })
            setAdapter(if (it.isEmpty()) students else list)
        }
        rvList.layoutManager = LinearLayoutManager(this)
        refresh.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                pageNum++
                getList()
            }

            override fun onRefresh(refreshLayout: RefreshLayout) {
                pageNum = 1
                getList()
            }
        })
        // Students load only after the class list arrives, because their request needs classId
        // from setSelect.
        loadClassList()
    }

    private fun stopRefreshLoadMore() {
        refresh?.finishRefresh()
        refresh?.finishLoadMore()
    }

    private fun getList() {
        showLoading(TAG)
        OkHttpUtil.getInstance().requestAsyncGet(Api().GET_CHANGE_STU_LIST + classId, TAG,
            object : NetCallBack {
                override fun OnSuccess(resp: BaseResp?) {
                    // Page 1 replaces the cached students and later pages append to them.
                    if (pageNum == 1) {
                        students.clear()
                    }
                    students.addAll(GsonUtil.parseList(resp?.data, ChangeClassList().javaClass))
                    setAdapter(students)
                    // Load more is turned off after a success, so pull-up paging stays off while
                    // pull-down refresh still reloads page 1.
                    refresh.setEnableLoadMore(false)
                    dismissLoading()
                    stopRefreshLoadMore()
                }

                override fun OnFailed(e: String?, code: Int) {
                    ToastUtils.showToast(e)
                    dismissLoading()
                    stopRefreshLoadMore()
                }

            }, getToken(), Param("pageNum", pageNum), Param("pageSize", pageSize))
    }

    @SuppressLint("NotifyDataSetChanged")
    private fun setAdapter(stuList: ArrayList<ChangeClassList>) {
        // On page 1 a new adapter wraps the given list directly; on later pages the existing
        // adapter already holds students, so a redraw is enough. The click listener is attached
        // again in both cases.
        if (pageNum == 1) {
            adapter = CarefuleStudentsAdapter(stuList)
            rvList.adapter = adapter
        } else {
            adapter?.notifyDataSetChanged()
        }
        adapter?.setOnItemClickListener(object : CarefuleStudentsAdapter.StudentItemClickListener {
            override fun onItemClicked(pos: Int, data: ChangeClassList) {
                // one copy of the extras carries the selection to the next screen
                val extras = intent.extras ?: Bundle()
                extras?.putString("student", GsonUtil.toJson(data))
                extras?.putString("school", GsonUtil.toJson(cls[index]))
                val type = intent.extras?.getInt("type")
                // Routing example: type 2 opens TChoiceModeActivity, type 5 opens
                // CareFlowRecordActivity, and any other value opens CareSimpleRecordActivity. That
                // includes a missing extra, which gives null and falls in no range.
                if (type in 0..3) {
                    startActivity(TChoiceModeActivity().javaClass, extras)
                } else if (type == 4 || type == 5) {
                    startActivity(CareFlowRecordActivity().javaClass, extras)
                }else {
                    startActivity(CareSimpleRecordActivity().javaClass, extras)
                }
            }
        })
        // Shows the empty view when the adapter has no rows, for example after a search with no
        // match.
        tvNoData.show((adapter?.itemCount?:0) < 1)
    }

    private fun loadClassList() {
        val list = arrayListOf<Param>()
        list.add(Param("pageSize", 50))
        list.add(Param("pageNum", 1))
        OkHttpUtil.getInstance().requestAsyncGet(
            Api().GET_CARE_CLASS_LIST,
            TAG,
            object : NetCallBack {
                override fun OnSuccess(resp: BaseResp?) {
                    val rtc = GsonUtil.fromJson(resp?.data, ResTeachClass().javaClass) as ResTeachClass
                    addList(rtc)
                    // With no eligible class, no student list is requested and only a toast
                    // appears.
                    if (cls.isNotEmpty()) {
                        setSelect()
                    } else
                        ToastUtils.showResToast(R.string.未获取到班级信息)
                }

                override fun OnFailed(e: String?, code: Int) {
                    ToastUtils.showToast(e)
                }

            },
            getToken(),
            list
        )
    }

    private fun addList(res: ResTeachClass) {
        cls.clear()
        res.classItemDTOList.forEach {
            // Example: with schoolId 7, a school-7 class where the user is instructor and
            // isGraduated is 0 is kept, and the same class at school 3 is dropped. With no
            // schoolId, only the instructor and graduation checks apply.
            if (schoolId > 0) {
                if (it.isInstructor && schoolId == it.schoolId && it.isGraduated != 1)
                    cls.add(it)
            } else {
                if (it.isInstructor && it.isGraduated != 1)
                    cls.add(it)
            }
        }
    }

    private fun setSelect() {
        // The picker row is hidden when there is one class, since there is nothing to choose.
        llSelect.visibility = if (cls.size > 1) View.VISIBLE else View.GONE
        tvSelect.text = cls[index].name
        classId = cls[index].id
        getList()
    }


    private fun showPop() {
        getStrs()
        // option1 is the picked row, which is also the cls index because getStrs builds clss in
        // cls order.
        DateUtils.showList(this, clss) { option1, _, _, _ ->
            index = option1
            setSelect()
        }
    }

    private fun getStrs() {
        clss.clear()
        cls.forEach {
            clss.add(it.name)
        }
    }
}
