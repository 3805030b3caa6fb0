/*
 * Shows one class's per-student results for a homework, exam or online-performance item chosen
 * from a list the server returns. init() reads the ids, type and starting index from the intent
 * extras, and getData() loads the item list for that type into workList. After each load,
 * setWorkNum(index) writes the item's name to tvName, and doGet() sets the title and calls
 * getWork, getTest or getOnline. Each of those hands the student rows to a new adapter. Tapping
 * tvName opens a picker over workList that goes through setWorkNum the same way. pageNum is
 * shared: refresh resets it to 1, load-more raises it, and above 1 both lists append instead of
 * replacing.
 */
package com.norroza.online.edu.view.activity

import android.os.Bundle
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.norroza.online.edu.R
import com.norroza.online.edu.api.Api
import com.norroza.online.edu.api.bean.response.TeachSpBean
import com.norroza.online.edu.api.bean.response.TeachStudent
import com.norroza.online.edu.common.adapter.StudentListAdapter
import com.norroza.online.edu.http.BaseResp
import com.norroza.online.edu.http.NetCallBack
import com.norroza.online.edu.http.OkHttpUtil
import com.norroza.online.edu.http.Param
import com.norroza.online.edu.utils.GsonUtil
import com.norroza.online.edu.view.UIActivity
import com.norroza.online.edu.widget.CustomTitleBar
import com.norroza.online.edu.widget.DividerListItemDecoration
import com.scwang.smart.refresh.layout.SmartRefreshLayout

import unnamed.PickerFactory
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import unnamed.ToastUtils

/**
 *
 * @desc  班级数据：作业、考试、线上表现
 *
 */
class ChartDataListActivity : UIActivity() {
    private val TAG = javaClass.name
    /**
     * Stays -1 when the extra or the extras bundle is missing, and is still sent as a request
     * parameter.
     */
    private var classId = -1
    private var semester = -1
    private var lessonId = -1
    private var teacherId = -1
    /**
     * In getData any value other than 1 or 2 loads the online list, but doGet handles only 1 to 3.
     * For example, type 4 loads items but sets no title and fetches no students.
     */
    private var type = 1//1:作业  2：考试  3：线上表现
    /**
     * This is the position in workList selected after every load. The server list must have more
     * than `index` entries, or no entry is selected.
     */
    private var index = 0

    /**
     * Source of the picker's options; each item's id is passed to the per-student request for the
     * current type.
     */
    internal val workList = ArrayList<TeachSpBean>()
    /**
     * Replaced or appended by whichever per-student request succeeds last, then given to a fresh
     * adapter.
     */
    private val students = ArrayList<TeachStudent>()
    private var pageNum = 1
    private val pageSize = 10

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_chart_data_list)
        setStatusBar(false, true)
        init()

    }


    private fun init() {
        intent.extras?.let {
            classId = it.getInt("classId", -1)
            semester = it.getInt("semester", -1)
            // The extra is read under the key courseId and sent back under the same key by
            // getData.
            lessonId = it.getInt("courseId", -1)
            teacherId = it.getInt("teacherId", -1)
            type = it.getInt("type", 1)
            index = it.getInt("index",0)
        }
        findViewById<RecyclerView>(R.id.rvList).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.rvList).addItemDecoration(DividerListItemDecoration(this, 1, R.drawable.divider_vertical_list))
        (findViewById<TextView>(R.id.tvName)).setOnClickListener {
            // Only the first option index is used; it is a position in workList.
            PickerFactory.showSpPicker(this, workList) { options1, option2, option3, v -> setWorkNum(options1) }
        }
        findViewById<SmartRefreshLayout>(R.id.refresh).setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onLoadMore(refreshlayout: RefreshLayout) {
                // Raising pageNum makes getData and the student requests append their results.
                pageNum++
                getData()
            }

            override fun onRefresh(refreshlayout: RefreshLayout) {
                pageNum = 1
                getData()
            }
        })
        getData()
        // Load-more is switched off right after the first request starts. With it off, only
        // onRefresh calls getData again, and pageNum goes back to 1.
        findViewById<SmartRefreshLayout>(R.id.refresh).setEnableLoadMore(false)
    }

    private fun setAdapter(data: ArrayList<TeachStudent>) {
        // A new adapter is built on every call, so the whole student list is redrawn.
        val studentListAdapter = StudentListAdapter(data, this)
        findViewById<RecyclerView>(R.id.rvList).adapter = studentListAdapter
    }

    private fun stopRefreshAndLoad() {
        // Ends whichever indicator is running; only getData calls this, not the student requests.
        findViewById<SmartRefreshLayout>(R.id.refresh)?.finishRefresh()
        findViewById<SmartRefreshLayout>(R.id.refresh)?.finishLoadMore()
    }

    private fun doGet(id: Int) {
        // id is the selected TeachSpBean's id; type picks both the title text and the request.
        when (type) {
            1 -> {
                findViewById<CustomTitleBar>(R.id.cvTitle).setTitleWithBack(resources.getText(R.string.workReport_t), this)
                getWork(id)
            }
            2 -> {
                findViewById<CustomTitleBar>(R.id.cvTitle).setTitleWithBack(resources.getText(R.string.testReport_t), this)
                getTest(id)
            }
            3 -> {
                findViewById<CustomTitleBar>(R.id.cvTitle).setTitleWithBack(resources.getText(R.string.onlineReport_t), this)
                getOnline(id)
            }
        }
    }

    /**
     * 按序号选中作业并加载对应数据
     *
     * @param teach 作业在列表中的序号
     */
    internal fun setWorkNum(teach: Int) {
        // teach must be a valid position: getData checks it against workList.indices, and the
        // picker is built from workList.
        findViewById<TextView>(R.id.tvName)?.text = workList[teach].name
        doGet(workList[teach].id)
    }


    private fun getData() {
        val list = ArrayList<Param>()
        list.add(Param("classId", classId))
        list.add(Param("semester", semester))
        list.add(Param("teacherId", teacherId))
        list.add(Param("courseId", lessonId))
        val url: String
        // Type 1 uses the work list, type 2 the test list, and any other value the online list.
        when (type) {
            1 -> url = Api().GET_CLASS_WORK_LIST
            2 -> url = Api().GET_CLASS_TEST_LIST
            else -> url = Api().GET_CLASS_ONLINE_LIST
        }
        OkHttpUtil.getInstance().requestAsyncGet(url, TAG, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                val data = GsonUtil.parseList(resp?.data, TeachSpBean::class.java)
                // With pageNum 2 and 10 items already held, a 10-item reply gives 20 items. The
                // same index is then reselected and its students reloaded.
                if (pageNum > 1) workList.addAll(data) else {
                    workList.clear()
                    workList.addAll(data)
                }
                // For example, index 3 with only 3 items selects nothing: tvName and the title
                // stay unset and no students load.
                if (index in workList.indices) setWorkNum(index)
                stopRefreshAndLoad()
            }

            override fun OnFailed(e: String?, code: Int) {
                // On failure workList keeps its previous contents, and only the refresh indicators
                // are stopped.
                ToastUtils.showFormattedToast(e)
                stopRefreshAndLoad()
            }
        }, getToken(), list)
    }


    private fun getWork(workId: Int) {
        val list = ArrayList<Param>()
        list.add(Param("classId", classId))
        // No page number is sent, yet pageNum still decides whether the reply replaces students or
        // is appended to it.
        list.add(Param("tWorkId", workId))
        OkHttpUtil.getInstance().requestAsyncGet(Api().GET_STUDENT_WORK_LIST, TAG, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                val data = GsonUtil.parseList(resp?.data, TeachStudent::class.java)
                if (pageNum > 1) students.addAll(data) else {
                    students.clear()
                    students.addAll(data)
                }
                setAdapter(students)
            }

            override fun OnFailed(e: String?, code: Int) {
                // On failure students and the adapter stay as they were, and no refresh indicator
                // is touched.
                ToastUtils.showFormattedToast(e)
            }
        }, getToken(), list)
    }

    private fun getTest(semester: Int) {
        val list = ArrayList<Param>()
        // The parameter receives the item id from doGet, shadows the semester field, and is sent
        // as tPaperId.
        list.add(Param("tPaperId", semester))
        list.add(Param("classId", classId))
        OkHttpUtil.getInstance().requestAsyncGet(Api().GET_STUDENT_TEST_LIST, TAG, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                val data = GsonUtil.parseList(resp?.data, TeachStudent::class.java)
                if (pageNum > 1) students.addAll(data) else {
                    students.clear()
                    students.addAll(data)
                }
                setAdapter(students)

            }

            override fun OnFailed(e: String?, code: Int) {
                ToastUtils.showFormattedToast(e)
            }
        }, getToken(), list)
    }

    private fun getOnline(semester: Int) {
        val list = ArrayList<Param>()
        list.add(Param("classId", classId))
        // The parameter receives the item id from doGet and is sent as subjectId; it shadows the
        // semester field.
        list.add(Param("subjectId", semester))
        OkHttpUtil.getInstance().requestAsyncGet(Api().GET_STUDENT_ONLINE_LIST, TAG, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                val data = GsonUtil.parseList(resp?.data, TeachStudent::class.java)
                if (pageNum > 1) students.addAll(data) else {
                    students.clear()
                    students.addAll(data)
                }
                // Replaces the adapter even when data is empty, which clears the rows on page 1.
                setAdapter(students)
            }

            override fun OnFailed(e: String?, code: Int) {
                ToastUtils.showFormattedToast(e)
            }
        }, getToken(), list)
    }


}
