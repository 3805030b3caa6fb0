/*
 * Shows the students of one class, with the class picked by values read from the intent extras,
 * and lets the user open details or other screens for each student. init reads the extras and then
 * calls checkClassTeach, which asks the server whether the current user teaches the class. That
 * check calls getData whether it succeeds or fails. getData fetches the student list, fills the
 * shared students list and calls setAdapter. setAdapter rebuilds or refreshes the adapter, passes
 * it classType, isTeach and isInstructor, and routes item clicks by type.
 */
package com.norroza.online.edu.view.activity.change_class

import android.content.Context
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.norroza.online.edu.R
import com.norroza.online.edu.api.Api
import com.norroza.online.edu.api.bean.response.change_class.ChangeClassList
import com.norroza.online.edu.common.adapter.change_class.ClassStudentListAdapter
import com.norroza.online.edu.http.BaseResp
import com.norroza.online.edu.http.NetCallBack
import com.norroza.online.edu.http.OkHttpUtil
import com.norroza.online.edu.http.Param
import com.norroza.online.edu.utils.GsonUtil
import com.norroza.online.edu.view.UIActivity
import com.norroza.online.edu.view.activity.arrearage.ArrearageDetailsActivity
import com.norroza.online.edu.view.activity.discipline.CommitDisciplineActivity
import com.norroza.online.edu.view.activity.discipline.DisciplineRecordActivity
import com.norroza.online.edu.view.activity.study_analyze.StudentDetailsActivity
import com.norroza.online.edu.widget.CustomTitleBar
import com.scwang.smart.refresh.layout.SmartRefreshLayout

import unnamed.DateUtils
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import com.scwang.smart.refresh.layout.api.RefreshLayout
import unnamed.ToastUtils

//班级学生列表
class ClassStudentListActivity : UIActivity() {
    private val TAG = javaClass.name
    /**
     * Stays -1 when the extras lack "classId", and is still appended to the list URL and sent as
     * classesId.
     */
    private var classId = -1
    private var className = ""
    private var classType = 1

    private var isTeach = false//老师
    private var isInstructor = false

    private var pageNum = 1
    /**
     * With load-more disabled, a single request of up to 500 rows is the whole list.
     */
    private var pageSize = 500
    private val students = ArrayList<ChangeClassList>()

    /**
     * Replaced whenever page 1 loads, and kept so later pages can call notifyDataSetChanged on it.
     */
    private var adp = ClassStudentListAdapter(students, this)
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_base_recyclerview)
        init()
    }

    private fun init() {
        findViewById<CustomTitleBar>(R.id.cvTitle).setTitleWithBack(resources.getString(R.string.studentDetails), this)
        // checkClassTeach is called only in this block, so an intent without extras makes no
        // request and shows nothing.
        intent.extras?.let {
            classId = it.getInt("classId", -1)
            className = it.getString("className", "")
            classType = it.getInt("classType", 1)

            isInstructor = it.getBoolean("isInstructor",false)
            checkClassTeach()
        }
        findViewById<RecyclerView>(R.id.rvList).layoutManager = LinearLayoutManager(this)
        findViewById<SmartRefreshLayout>(R.id.refresh).setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                // Only reachable if load-more is enabled, which init turns off.
                pageNum++
                getData()
            }

            override fun onRefresh(refreshLayout: RefreshLayout) {
                pageNum = 1
                getData()
            }
        })
        // Refresh stays off until the teacher check succeeds and enables it; if the check fails,
        // pull-to-refresh is never available.
        findViewById<SmartRefreshLayout>(R.id.refresh).setEnableLoadMore(false)
        findViewById<SmartRefreshLayout>(R.id.refresh).setEnableRefresh(false)
    }

    /**
     * Both are finished because neither callback tracks whether a refresh or a load-more started
     * the request.
     */
    private fun stopRefreshAndLoad() {
        findViewById<SmartRefreshLayout>(R.id.refresh)?.finishRefresh()
        findViewById<SmartRefreshLayout>(R.id.refresh)?.finishLoadMore()
    }

    //获取转班学生列表数据
    private fun getData() {
        OkHttpUtil.getInstance().requestAsyncGet(
            Api().GET_CHANGE_STU_LIST + classId, TAG, object : NetCallBack {
                override fun OnSuccess(resp: BaseResp?) {
                    // Page 1 replaces the list and any other page appends to it; a refresh resets
                    // pageNum to 1 before calling getData, so old rows are cleared.
                    if (pageNum == 1) students.clear()
                    students.addAll(GsonUtil.parseList(resp?.data, ChangeClassList().javaClass))
                    setAdapter()
                    dismissLoading()
                    stopRefreshAndLoad()
                }

                override fun OnFailed(e: String?, code: Int) {
                    ToastUtils.showFormattedToast(e)
                    dismissLoading()
                    stopRefreshAndLoad()
                }
            }, getToken(), Param("pageNum", pageNum), Param("pageSize", pageSize)
        )
    }

    /**
     * 判断是否为老师
     */
    private fun checkClassTeach(){
        showLoading(TAG)
        OkHttpUtil.getInstance().requestAsyncGet(Api().CHECK_CLASS_TEACHER,TAG,object :NetCallBack{
            override fun OnSuccess(o: BaseResp?) {
                // The data is turned into text and parsed, so only "true" in any letter case gives
                // true; null data becomes "null" and gives false.
                isTeach = o?.data.toString().toBoolean()
                // The loading dialog shown at the start of the check is dismissed in getData's
                // callbacks.
                getData()
                findViewById<SmartRefreshLayout>(R.id.refresh).setEnableRefresh(true)
            }

            override fun OnFailed(e: String?, code: Int) {
                // On failure isTeach keeps its last value, false by default, and the list still
                // loads.
                getData()
                ToastUtils.showFormattedToast(e)
                dismissLoading()
                stopRefreshAndLoad()
            }

        },getToken(),Param("teacherId",user_2!!.id), Param("classesId",classId))
    }

    private fun setAdapter() {
        // Page 1 builds a new adapter over the same students list; later pages only notify the
        // existing one.
        if (pageNum == 1) {
            adp = ClassStudentListAdapter(students, this)
            findViewById<RecyclerView>(R.id.rvList).adapter = adp
        } else {
            adp.notifyDataSetChanged()
        }
        // The flags are pushed on every load so the adapter reflects the latest isTeach result.
        this.adp.setClassType(classType)
        this.adp.setIsTeach(isTeach)
        this.adp.setIsInstructor(isInstructor)
        if (students.isEmpty()) findViewById<TextView>(R.id.tvNoData).visibility = View.VISIBLE
        else findViewById<TextView>(R.id.tvNoData).visibility = View.GONE
        // The listener is set again on every load, onto whichever adapter is current.
        adp.setOnItemClickListener(object : ClassStudentListAdapter.ClassStudentListItemClickListener {
            override fun onItemClicked(type: Int, data: ChangeClassList) {
                // Types 0 to 4 each pick one action; any other value is ignored.
                when (type) {
                    0 -> showPop(data)
                    1 -> {
                        //提交违纪
                        val extras = intent.extras
                        extras?.putString("userName",data.username)
                        extras?.putString("phone",data.userPhone)
                        extras?.putString("number",data.number)
                        extras?.putInt("userId",data.userId)
                        startActivity(CommitDisciplineActivity::class.java,extras)
                    }
                    2 -> {
                        //违纪记录
                        val extras = intent.extras
                        extras?.putString("userName",data.username)
                        extras?.putString("phone",data.userPhone)
                        extras?.putString("number",data.number)
                        extras?.putInt("userId",data.userId)
                        startActivity(DisciplineRecordActivity::class.java,extras)
                    }
                    3 -> {
                        //智能分析
                        val extras = intent.extras
                        extras?.putString("userName",data.username)
                        extras?.putInt("userId",data.userId)
                        extras?.putInt("type",1)
                        extras?.putBoolean("isInstructor",isInstructor)
                        startActivity(StudentDetailsActivity().javaClass, extras)
                    }
                    4 -> {
                        //欠费详情
                        val extras = intent.extras
                        extras?.putString("userName",data.username)
                        extras?.putInt("userId",data.userId)
                        extras?.putInt("classId",classId)
                        startActivity(ArrearageDetailsActivity().javaClass, extras)
                    }
                }
            }
        })
    }

    //展示学生信息
    private fun showPop(dt: ChangeClassList) {
        val inflater = getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // Inflated without a parent because the popup window hosts the view.
        val view = inflater.inflate(R.layout.pop_student_class_layout, null)
        view.findViewById<TextView>(R.id.tvTitle).text = dt.username
        view.findViewById<TextView>(R.id.tvT1).text = resources.getString(R.string.launchTime)
        view.findViewById<TextView>(R.id.tvT2).text = resources.getString(R.string.nowClass)
        view.findViewById<TextView>(R.id.tvT3).text = resources.getString(R.string.goalClass)
        // createTime is shown as a date and minute, for example 2024-03-05 14:30.
        view.findViewById<TextView>(R.id.tvC1).text = DateUtils.formatTimestamp(dt.createTime, "yyyy-MM-dd HH:mm")
        // If the before-class or after-class info is null, the field's text is set to null.
        view.findViewById<TextView>(R.id.tvC2).text = dt.beforeClassInfo?.name
        view.findViewById<TextView>(R.id.tvC3).text = dt.afterClassInfo?.name

        //新建一个弹出窗口, 并设置它的大小
        val layoutWidth: Int = ViewGroup.LayoutParams.MATCH_PARENT
        val layoutHeight: Int = ViewGroup.LayoutParams.MATCH_PARENT
        // The popup covers the full width and height, acting as a full-screen overlay.
        val popWin = PopupWindow(view, layoutWidth, layoutHeight)
        //弹出窗口背景
        val drawable: Drawable = resources.getDrawable(R.drawable.transparent)
        //设置关闭按钮的监听器
        view.findViewById<ImageView>(R.id.ivClose).setOnClickListener { popWin.dismiss() }
        //拦截弹窗内容的点击
        view.setOnClickListener { }
        popWin.setBackgroundDrawable(drawable)
        // With outside touches off, the close icon is the only control in this code that dismisses
        // the popup.
        popWin.isOutsideTouchable = false
        popWin.isFocusable = true
        // The popup is anchored just below the title bar.
        popWin.showAsDropDown(this.findViewById<CustomTitleBar>(R.id.cvTitle))
    }
}
