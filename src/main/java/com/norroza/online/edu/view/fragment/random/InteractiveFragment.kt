/*
 * Shows the current course for random student drawing at one school, lets the teacher set how many
 * students to draw, runs an animated draw popup, and lists past interaction records. getLesson
 * loads the course into lessons and showInView fills the screen; for a positive course id it then
 * loads records through getRecord and already-drawn students through getStuList into serviceLst. A
 * draw fills stus with randomRepeat or randomNoRepeat and opens showInteractiveDialog, whose spin
 * posts stus through doInteract; dismissing that popup reloads records and drawn students.
 * interactiveNum is clamped by checkInput and kept in PrefsCache under "interactiveNum", and stus
 * is also reused by getInteractStu for the answerers that showStuDialog lists.
 */
package com.norroza.online.edu.view.fragment.random

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.graphics.drawable.AnimationDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateInterpolator
import android.view.animation.Animation
import android.view.animation.DecelerateInterpolator
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.norroza.online.edu.R
import com.norroza.online.edu.api.RandomApi
import com.norroza.online.edu.api.bean.response.random.InteractiveLessons
import com.norroza.online.edu.api.bean.response.random.InteractiveRecord
import com.norroza.online.edu.api.bean.response.random.Student
import com.norroza.online.edu.common.adapter.random.InteractiveRecordAdapter
import com.norroza.online.edu.common.adapter.random.InteractiveStuAdapter
import com.norroza.online.edu.http.BaseResp
import com.norroza.online.edu.http.NetCallBack
import com.norroza.online.edu.http.OkHttpUtil
import com.norroza.online.edu.http.Param
import com.norroza.online.edu.utils.GsonUtil
import com.norroza.online.edu.view.UIFragment
import com.scwang.smart.refresh.layout.SmartRefreshLayout

import org.json.JSONArray

import unnamed.AppConfig
import unnamed.DateUtils
import unnamed.MiscUtils
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import unnamed.PrefsCache
import com.scwang.smart.refresh.layout.api.RefreshLayout
import unnamed.TextStyleUtils
import unnamed.ToastUtils

/**
 * 随机抽人互动
 */
class InteractiveFragment : UIFragment() {
    private val TAG = this::class.java.name
    /**
     * Updated by setUserVisibleHint; setType reads it to choose between reloading now and
     * deferring the reload through needRefresh.
     */
    private var isVisibleToUser = false
    private var schoolId = -1
    private var universityName = ""
    /**
     * Set by setType while the fragment is hidden, and consumed and cleared by setUserVisibleHint
     * once it becomes visible.
     */
    private var needRefresh = false
    private val REQ_DETAIL = 309
    /**
     * Number of students taken per draw. It starts at 1, is clamped by checkInput, and is restored
     * from or written to PrefsCache in showInView, in the popup's dismiss listener and in
     * getLesson(true).
     */
    private var interactiveNum = 1

    /**
     * Null until getLesson parses a response, and reset to null at the start of every getLesson
     * call. Most click handlers do nothing while it is null, and many methods dereference it with
     * !!, so they assume a loaded course.
     */
    private var lessons: InteractiveLessons? = null
    /**
     * Interaction records of the current course, refilled by getRecord and shown by showRecord.
     */
    private val record = ArrayList<InteractiveRecord>()
    /**
     * Students of the course already drawn, as reported by the server in getStuList and matched to
     * lessons.studentList. randomNoRepeat excludes them.
     */
    private val serviceLst = ArrayList<Student>()
    /**
     * Students of the current draw, or the answerers of a record loaded by getInteractStu.
     * doInteract posts whatever it holds, and both popups show it.
     */
    private val stus = ArrayList<Student>()


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_interactive, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The views are wired and the first load starts only when arguments are present, so
        // without them the screen stays unwired.
        arguments?.let {
            schoolId = it.getInt("universityId")
            universityName = it.getString("universityName", "")
            init()
        }
    }

    private fun init() {
        // Pull-to-refresh reloads the whole course through getLesson. The load-more callback is
        // empty because load-more is switched off just below.
        view!!.findViewById<SmartRefreshLayout>(R.id.refresh).setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                getLesson()
            }

            override fun onLoadMore(refreshLayout: RefreshLayout) {}
        })
        view?.findViewById<SmartRefreshLayout>(R.id.refresh)?.setEnableLoadMore(false)
        //互动记录
        view?.findViewById<RecyclerView>(R.id.rvRecord)?.layoutManager = LinearLayoutManager(mContext)
        view?.findViewById<TextView>(R.id.tvNoData)?.setOnClickListener { getLesson() }
        //增加抽人数量
        view?.findViewById<TextView>(R.id.tvAdd)?.setOnClickListener {
            // The step buttons are ignored until a course is loaded, because checkInput
            // dereferences lessons.
            if (lessons != null) {
                interactiveNum += 1
                checkInput(interactiveNum.toString())
            }
        }
        //减少抽人数量
        view?.findViewById<TextView>(R.id.tvSub)?.setOnClickListener {
            // Going from 1 to 0 passes "0" to checkInput, which resets the count to 1, so the
            // count never drops below 1 this way.
            if (lessons != null) {
                interactiveNum -= 1
                checkInput(interactiveNum.toString())
            }
        }
        //抽人
        view?.findViewById<RelativeLayout>(R.id.rlDo)?.setOnClickListener {
            // The checks run in order: a count was entered, a course is loaded, the server time is
            // before the course end, the course has students, and then no-repeat or repeat mode is
            // chosen.
            if (view?.findViewById<EditText>(R.id.edtNum)?.text.isNullOrEmpty()) {
                showToast("尚未输入抽取人数")
            } else if (lessons != null) {
                if (inLessonTime()) {//课程时间段内
                    if (lessons!!.studentList.isNullOrEmpty()) {//无学生，不可抽取
                        ToastUtils.showFormattedToast("暂无可抽取学生")
                    } else {
                        //随机抽人
                        val noRepeat = view!!.findViewById<CheckBox>(R.id.ckNoRepeat)
                        // In no-repeat mode the students not yet drawn must cover the count. For
                        // example, 30 students with 28 already drawn leaves 2, so a count of 3
                        // shows the notice instead of drawing.
                        if (noRepeat.isChecked) {//不可重复
                            //判断每次抽取人数，是否大于未被抽取学员，如果小于，提示
                            if (lessons!!.studentList.size - serviceLst.size >= interactiveNum) {
                                randomNoRepeat(interactiveNum)
                            } else {
                                showNoticeDlg({ dlg, which -> 0 },
                                    "当前未被抽取学员数小于每次可抽人数，如要继续随机抽人，请取消勾选“不可重复抽取学员”项")
                            }
                        } else {//可重复抽取
                            randomRepeat(interactiveNum)
                        }
                    }
                } else {
                    // Confirming this dialog reloads the course, which may bring a different
                    // current lesson.
                    showNoticeDlg({ dlg, which ->
                        getLesson()
                    }, "当前已不在课程时间段内，请刷新后再试")
                }
            }
        }

        //抽人数量重置
        view?.findViewById<EditText>(R.id.edtNum)?.afterTextChanged {
            // checkInput writes the clamped value back into this field. If that setText fires this
            // listener again, the text already equals interactiveNum, so checkInput is not called
            // a second time.
            if (lessons != null && it.isNotEmpty() && interactiveNum.toString() != it) {
                checkInput(it)
            }
        }
        getLesson()
    }

    /**
     * 是否在课程时间段内
     */
    private fun inLessonTime(): Boolean {
        return if (lessons != null) {
            // Only the end of the lesson is compared against the server time from getServerTime;
            // the start time is not checked here.
            getServerTime() < lessons!!.endTime
        } else {
            false
        }

    }

    /**
     * 检查抽人数量
     * @param input
     */
    private fun checkInput(input: String) {
        // An input of "0" keeps the default 1. Any other value is capped at the class size, so
        // with 5 students "8" becomes 5. With an empty student list the result stays 1.
        var integer = 1
        if (input != "0") {
            val num = input.toInt()
            if (lessons!!.studentList.isNotEmpty()) {
                integer = if (num > lessons!!.studentList.size) {
                    lessons!!.studentList.size
                } else {
                    num
                }
            }
        }
        // The clamped value replaces both the edit field and the button label, so the two always
        // show the same count.
        interactiveNum = integer
        view!!.findViewById<EditText>(R.id.edtNum).setText("$interactiveNum")
        view?.findViewById<TextView>(R.id.tvNum)?.text =
            TextStyleUtils.highlightText("随机抽人\n${interactiveNum}人",
                "${interactiveNum}人",
                AppConfig.colorWhite,
                0.8f)
    }

    @SuppressLint("SetTextI18n", "StringFormatInvalid")
    private fun showInView() {
        // With no course, the content and record sections are hidden and the no-data text is
        // shown; tapping that text reloads.
        if (lessons == null) {
            view?.findViewById<LinearLayout>(R.id.llContent)?.visibility = View.GONE
            view?.findViewById<LinearLayout>(R.id.llRecord)?.visibility = View.GONE

            view?.findViewById<TextView>(R.id.tvNoData)?.visibility = View.VISIBLE
        }
        lessons?.let {
            view?.findViewById<LinearLayout>(R.id.llContent)?.visibility = View.VISIBLE
            view?.findViewById<LinearLayout>(R.id.llRecord)?.visibility = View.VISIBLE
            view?.findViewById<TextView>(R.id.tvNoData)?.visibility = View.GONE
            if (it.id > 0) {//返回课程Id>0，有课程
                // The cached count is restored only for a real course (id > 0). A stored value
                // that is not positive is replaced by 1, both in the cache and in the field.
                interactiveNum = if (PrefsCache.getInstance().getInt("interactiveNum") > 0) {
                    PrefsCache.getInstance().getInt("interactiveNum")
                } else {
                    PrefsCache.getInstance().putInt("interactiveNum", 1)
                    1
                }
            }
            view?.findViewById<TextView>(R.id.tvNum)?.text =
                TextStyleUtils.highlightText(getString(R.string.随机抽人) + "\n${interactiveNum}人",
                    "${interactiveNum}人",
                    AppConfig.colorWhite,
                    0.8f)
            view?.findViewById<EditText>(R.id.edtNum)?.setText("$interactiveNum")
            view?.findViewById<TextView>(R.id.tvName)?.text = it.courseName

            //课程及时间信息
            view?.findViewById<TextView>(R.id.tvLesson)?.text =
                getString(R.string.课程节次) + "：" + getString(R.string.周次值,
                    it.weekNumber) + " " + when (it.dayWeek) {
                    // dayWeek values 1 to 6 map to Monday through Saturday; any other value,
                    // including 0 or 7, shows Sunday.
                    1 -> getString(R.string.周一)
                    2 -> getString(R.string.周二)
                    3 -> getString(R.string.周三)
                    4 -> getString(R.string.周四)
                    5 -> getString(R.string.周五)
                    6 -> getString(R.string.周六)
                    else -> getString(R.string.周日)
                } + " " + when (it.timeDay) {
                    // timeDay 0 to 4 picks a part of the day; anything else falls through to
                    // evening.
                    0 -> getString(R.string.早上)
                    1 -> getString(R.string.上午)
                    2 -> getString(R.string.中午)
                    3 -> getString(R.string.下午)
                    4 -> getString(R.string.傍晚)
                    else -> getString(R.string.晚上)
                } + it.times + "\n" +
                        getString(R.string.上课时间) + "：" + DateUtils.formatMinute(it.startTime) + "~" + DateUtils.formatMinute(
                    it.endTime) + "\n" +
                        getString(R.string.上课班级) + "：" + it.className

            // For a real course the loading indicator is dismissed later by getRecord's callback.
            // Otherwise the record list is emptied and refresh and loading are finished here.
            if (it.id > 0) {//返回课程有效Id
                getRecord()
                getStuList()
            } else {
                record.clear()
                showRecord()
                stopRefreshLoadMore()
                dismissLoading()
            }


        }

    }

    /**
     * 显示互动记录
     */
    private fun showRecord() {
        // A new adapter is built over the shared record list on each call, replacing the
        // RecyclerView's previous adapter. Tapping a row loads that record's answerers.
        val adapter = InteractiveRecordAdapter(record)
        view?.findViewById<RecyclerView>(R.id.rvRecord)?.adapter = adapter
        adapter.setOnItemClickListener(object : InteractiveRecordAdapter.RecordClickListener {
            override fun onItemClicked(pos: Int, data: InteractiveRecord) {
                //查看互动记录回答人员
                getInteractStu(data)
            }
        })
    }

    private fun stopRefreshLoadMore() {
        view?.findViewById<SmartRefreshLayout>(R.id.refresh)?.finishRefresh()
        view?.findViewById<SmartRefreshLayout>(R.id.refresh)?.finishLoadMore()
    }

    /**
     * 获取随机抽人课程信息
     */
    private fun getLesson() {
        getLesson(false)
    }

    /**
     * With needCache true, the current interactiveNum is saved to PrefsCache once a course
     * arrives. The popup's dismiss listener uses this when the course id is not positive.
     */
    private fun getLesson(needCache: Boolean) {
        showLoading(TAG)
        // Cleared before the request so that the click handlers stay inactive until a fresh course
        // is parsed. On failure it stays null and showInView is not called.
        lessons = null
        OkHttpUtil.getInstance()
            .requestAsyncGet(RandomApi.GET_NOW_LESSONS,
                TAG,
                object : NetCallBack {
                    override fun OnSuccess(resp: BaseResp?) {
                        resp?.data?.let {
                            // The server sends the text "null" when there is no current course. In
                            // that case refresh and loading end here, and showInView shows the
                            // no-data state.
                            if (it != "null") {//有随机抽人课程
                                lessons =
                                    GsonUtil.fromJson(it, InteractiveLessons::class.java) as InteractiveLessons
                                if (needCache) {
                                    PrefsCache.getInstance()
                                        .putInt("interactiveNum", interactiveNum)
                                }
                            } else {//无课程
                                stopRefreshLoadMore()
                                dismissLoading()
                            }
                        }
                        // Runs whether or not a course was parsed, so a null lessons switches the
                        // screen to the no-data layout.
                        showInView()
                    }

                    // A failure only shows the message and ends the indicators. The previous
                    // layout stays on screen even though lessons is now null.
                    override fun OnFailed(e: String?, code: Int) {
                        ToastUtils.showFormattedToast(e)
                        stopRefreshLoadMore()
                        dismissLoading()
                    }
                },
                getToken(),
                Param("universityId", schoolId))
    }

    /**
     * Fetches page 1 with a page size of 1000 for the current course id, so only the first 1000
     * records can appear.
     */
    private fun getRecord() {
        val params = ArrayList<Param>()
        params.add(Param("pageNo", 1))
        params.add(Param("universityId", schoolId))
        params.add(Param("pageSize", 1000))
        params.add(Param("classroomInteractionCourseId", lessons!!.id))
        OkHttpUtil.getInstance().requestAsyncGet(RandomApi.GET_INTERACTIVE_DETAILS,
            TAG,
            object : NetCallBack {
                override fun OnSuccess(resp: BaseResp?) {
                    resp?.data?.let {
                        // The list is cleared only when data is present. A "null" body leaves it
                        // empty, while a missing body keeps the old records but still re-renders
                        // them.
                        record.clear()
                        if (it != "null") {
                            record.addAll(GsonUtil.parseResList(it,
                                InteractiveRecord::class.java).list)
                        }
                    }
                    showRecord()
                    stopRefreshLoadMore()
                    dismissLoading()
                }

                override fun OnFailed(e: String?, code: Int) {
                    ToastUtils.showFormattedToast(e)
                    stopRefreshLoadMore()
                    dismissLoading()
                }
            },
            getToken(),
            params)
    }

    /**
     * 执行互动回调
     * @param callBack 回调对象
     */
    private fun doInteract(callBack: NetCallBack) {
        // Posts the ids of stus as a JSON array such as [12,15] to the INTERACTIVE endpoint with
        // the school id appended. The caller's callback drives the end of the popup animation.
        val ids = JSONArray()
        for (student in stus) {
            ids.put(student.id)
        }
        OkHttpUtil.getInstance().requestPostJson(RandomApi.INTERACTIVE + schoolId,
            TAG,
            callBack,
            getToken(),
            ids.toString())
    }

    /**
     * A callback that ignores both the result and the error, used when the response of an upload
     * is not needed.
     */
    private class NoOpNetCallBack : NetCallBack {
        override fun OnSuccess(resp: BaseResp?) {}

        override fun OnFailed(e: String?, code: Int) {}
    }

    /**
     * 上传抽取学生名单
     */
    private fun saveInteract() {
        val ids = JSONArray()
        for (student in stus) {
            ids.put(student.id)
        }
        // The course's courseOfflineId is appended to the path, not lessons.id, unlike getStuList.
        OkHttpUtil.getInstance().requestPostJson(
            RandomApi.SAVE_STUDENT + lessons!!.courseOfflineId,
            TAG,
            NoOpNetCallBack(),
            getToken(),
            ids.toString())
    }

    /**
     * 查询抽取学生名单
     */
    private fun getStuList() {
        // The response is a JSON array of student ids already drawn for this course. The list is
        // rebuilt from scratch on every success; a failure leaves the previous serviceLst
        // untouched.
        OkHttpUtil.getInstance().requestAsyncGet(RandomApi.GET_STUDENT + lessons!!.id,
            TAG,
            object : NetCallBack {
                override fun OnSuccess(resp: BaseResp?) {
                    serviceLst.clear()
                    // A missing, blank or "null" body becomes an empty array, so serviceLst ends
                    // up empty and every student can be drawn again.
                    val obj = resp?.data?.takeIf { it.isNotBlank() && it != "null" }?.let { JSONArray(it) } ?: JSONArray()
                    for (i in 0 until obj.length()) {
                        // Each id is matched against the course roster. Ids not found there are
                        // dropped, so serviceLst holds only roster students.
                        val student =
                            lessons?.studentList?.firstOrNull { it.id == obj.getLong(i) }//获取对应id的已抽取学生
                        if (student != null) {
                            serviceLst.add(student)
                        }
                    }
                }

                override fun OnFailed(e: String?, code: Int) {}
            },
            getToken())
    }

    /**
     * 查询题目回答人员列表
     * @param dt 互动题目
     */
    private fun getInteractStu(dt: InteractiveRecord) {
        // Loads up to 1000 answerers of one record item into stus. This overwrites any previous
        // draw held there.
        val params = ArrayList<Param>()
        params.add(Param("pageNo", 1))
        params.add(Param("pageSize", 1000))
        params.add(Param("classroomInteractionItemId", dt.id))

        OkHttpUtil.getInstance()
            .requestAsyncGet(RandomApi.GET_INTERACTIVE_STUDENTS,
                TAG,
                object : NetCallBack {
                    override fun OnSuccess(resp: BaseResp?) {
                        resp?.data?.let {
                            // A "null" body leaves stus empty and shows an error toast instead of
                            // the popup.
                            stus.clear()
                            if (it != "null") {
                                stus.addAll(GsonUtil.parseResList(it,
                                    Student::class.java).list)
                                showStuDialog()

                            } else {
                                ToastUtils.showFormattedToast("互动数据异常")
                            }
                        }
                        dismissLoading()
                    }

                    override fun OnFailed(e: String?, code: Int) {
                        ToastUtils.showFormattedToast(e)
                        dismissLoading()
                    }
                },
                getToken(),
                params)
    }

    /**
     * 显示题目对应答题人员
     */
    private fun showStuDialog() {
        // Read-only popup: the list section is shown at once and the spin animation section is
        // hidden.
        val interactiveView: View =
            layoutInflater.inflate(R.layout.pop_interactive_stu, null)
        val llContent = interactiveView.findViewById<LinearLayout>(R.id.llContent)
        val rlAnim = interactiveView.findViewById<RelativeLayout>(R.id.rlAnim)
        val ivClose = interactiveView.findViewById<ImageView>(R.id.ivClose)
        val ivRote = interactiveView.findViewById<ImageView>(R.id.ivRote)
        val ivPoint = interactiveView.findViewById<ImageView>(R.id.ivPoint)

        val rvStu = interactiveView.findViewById<RecyclerView>(R.id.rvList)
        rvStu.layoutManager = LinearLayoutManager(mContext)
        rvStu.adapter = InteractiveStuAdapter(stus)
        val interactivePop =
            PopupWindow(interactiveView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT)
        val colorDrawable = resources.getDrawable(R.drawable.transparent)
        llContent.visibility = View.VISIBLE
        rlAnim.visibility = View.GONE
        // The empty listener consumes taps on the content box, so only taps on the surrounding
        // root reach the dismiss handler below.
        llContent.setOnClickListener {}
        interactiveView.setOnClickListener {
            interactivePop.dismiss()
        }
        ivClose.setOnClickListener { interactivePop.dismiss() }
        interactivePop.setBackgroundDrawable(colorDrawable)
        interactivePop.isOutsideTouchable = true
        interactivePop.isFocusable = true
        // The popup is anchored below the course name view and sized to match the parent in both
        // directions.
        interactivePop.showAsDropDown(view?.findViewById<TextView>(R.id.tvName))
    }

    /**
     * 显示互动环节
     */
    private fun showInteractiveDialog() {
        //互动弹出框
        val interactiveView: View =
            layoutInflater.inflate(R.layout.pop_interactive_stu, null)
        val llContent = interactiveView.findViewById<LinearLayout>(R.id.llContent)
        val rlAnim = interactiveView.findViewById<RelativeLayout>(R.id.rlAnim)
        val ivClose = interactiveView.findViewById<ImageView>(R.id.ivClose)
        val ivRote = interactiveView.findViewById<ImageView>(R.id.ivRote)
        val ivPoint = interactiveView.findViewById<ImageView>(R.id.ivPoint)

        val rvStu = interactiveView.findViewById<RecyclerView>(R.id.rvList)
        rvStu.layoutManager = LinearLayoutManager(mContext)
        rvStu.adapter = InteractiveStuAdapter(stus)
        val interactivePop =
            PopupWindow(interactiveView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT)
        val colorDrawable = resources.getDrawable(R.drawable.transparent)
        llContent.setOnClickListener {}
        ivClose.setOnClickListener { interactivePop.dismiss() }
        interactivePop.setBackgroundDrawable(colorDrawable)
        // Closing the draw popup refreshes what was drawn. For a real course it saves the count
        // and reloads records and drawn students; otherwise it reloads the whole course and caches
        // the count.
        interactivePop.setOnDismissListener {
            if (lessons!!.id > 0) {//返回课程Id>0，有课程
                PrefsCache.getInstance().putInt("interactiveNum", interactiveNum)
                getRecord()
                getStuList()
            } else {
                getLesson(true)
            }
        }
        interactivePop.isOutsideTouchable = true
        interactivePop.isFocusable = true
        interactivePop.showAsDropDown(view?.findViewById<TextView>(R.id.tvName))

        //开启旋转动画
        val drawable = ivPoint.background as AnimationDrawable
        drawable.start()
        // The spin has three phases, each on its own getAnim instance: rA speeds up for one pass,
        // doin repeats linearly while the request is pending, and end slows to a stop.
        val rA = getAnim()
        rA.interpolator = AccelerateInterpolator()
        ivRote.startAnimation(rA)
        val doin = getAnim()
        doin.repeatMode = Animation.RESTART
        doin.repeatCount = Animation.INFINITE
        doin.interpolator = LinearInterpolator()
        val end = getAnim()
        end.interpolator = DecelerateInterpolator()
        // The request is sent only after the speed-up pass ends. By then randomRepeat or
        // randomNoRepeat has already filled stus, because they fill it right after opening this
        // popup.
        rA.AnimationListener {
            ivRote.startAnimation(doin)
            //调用互动
            doInteract(object : NetCallBack {
                override fun OnSuccess(resp: BaseResp?) {
                    // The follow-up for doin is registered before doin.cancel(), so cancelling the
                    // endless spin hands over to the slow-down phase. After that, the result list
                    // scales in and the animation area scales out.
                    doin.AnimationListener {
                        ivRote.startAnimation(end)
                        end.AnimationListener {
                            drawable.stop()
                            startAnim(llContent)
                            endAnim(rlAnim)
                        }
                    }
                    doin.cancel()
                }

                override fun OnFailed(e: String?, code: Int) {
                    // On failure the frame animation stops at once, the slow-down spin plays, and
                    // then the error is shown and the popup is dismissed. The dismiss listener
                    // still reloads the data.
                    doin.AnimationListener {
                        drawable.stop()
                        ivRote.startAnimation(end)
                        end.AnimationListener {
                            ToastUtils.showFormattedToast(e)
                            interactivePop.dismiss()
                        }
                    }
                    doin.cancel()
                }
            })
        }
    }

    /**
     * 1440 degrees in 1000 ms gives four turns per pass around the view's centre. fillAfter keeps
     * the final angle after the animation ends.
     */
    private fun getAnim(): Animation {
        val rA: Animation = RotateAnimation(0f,
            1440f,
            Animation.RELATIVE_TO_SELF,
            0.5f,
            Animation.RELATIVE_TO_SELF,
            0.5f)
        rA.fillAfter = true
        rA.duration = 1000
        return rA
    }

    /**
     * 开启内容区域动画
     * @param llContent 内容区域
     */
    private fun startAnim(llContent: View) {
        //设置动画
        val scaleAnimatorX = ObjectAnimator.ofFloat(llContent,
            "scaleX",
            0.1f,
            1f)
        // The content grows from 10% to full size on both axes over 500 ms. It is made visible
        // right after the animator starts.
        val scaleAnimatorY = ObjectAnimator.ofFloat(llContent,
            "scaleY",
            0.1f,
            1f)
        val scaleAnimatorSet = AnimatorSet()
        scaleAnimatorSet.playTogether(scaleAnimatorX, scaleAnimatorY)
        scaleAnimatorSet.duration = 500
        scaleAnimatorSet.start()
        llContent.visibility = View.VISIBLE
    }

    /**
     * 结束动画
     * @param rlAnim 动画背景
     */
    private fun endAnim(rlAnim: View) {
        //设置动画
        val scaleAnimatorX = ObjectAnimator.ofFloat(rlAnim,
            "scaleX",
            1f,
            0f)
        val scaleAnimatorY = ObjectAnimator.ofFloat(rlAnim,
            "scaleY",
            1f,
            0f)
        val scaleAnimatorSet = AnimatorSet()
        scaleAnimatorSet.playTogether(scaleAnimatorX, scaleAnimatorY)
        scaleAnimatorSet.duration = 500
        scaleAnimatorSet.start()
        // The view is set to GONE immediately after the 500 ms shrink animator is started, not
        // when that animator finishes.
        rlAnim.visibility = View.GONE
    }

    /**
     * 随机抽人可重复
     *  @param size 随机抽人人数
     */
    private fun randomRepeat(size: Int) {
        // The popup is opened first and stus is filled afterwards in the same call, before the
        // popup's first spin pass ends.
        showInteractiveDialog()
        stus.clear()
        // Drawing the whole class copies the roster in its original order. Otherwise, `size`
        // indexes between 0 and the last roster index come from MiscUtils.randomUniqueNumbers and
        // are mapped to students.
        if (size == lessons!!.studentList.size) {
            stus.addAll(lessons!!.studentList)
        } else {
            val randomNumbers =
                MiscUtils.randomUniqueNumbers(0, lessons!!.studentList.size - 1, size)
            for (i in randomNumbers) {
                stus.add(lessons!!.studentList[i])
            }
            lessons!!.studentList.random()
        }
    }

    /**
     * 随机抽人不可重复
     * @param size 随机抽人人数
     */
    private fun randomNoRepeat(size: Int) {
        showInteractiveDialog()
        stus.clear()
        // The caller guarantees that the students not yet drawn number at least `size`. When they
        // match exactly, all remaining students are taken without any random choice.
        if (size == lessons!!.studentList.size - serviceLst.size) {
            stus.addAll(lessons!!.studentList.subtract(serviceLst))//未被抽取表
        } else {
            // Each pass removes both earlier draws and students already picked in this call before
            // choosing one at random, so stus never gets a duplicate.
            while (stus.size < size) {
                val set = lessons!!.studentList.subtract(serviceLst).subtract(stus)//不重复抽取
                stus.add(set.random())
            }
        }
    }


    /**
     * 类型改变时调用
     * @param b 类型校区
     */
    fun setType(b: Bundle) {
        // Only a different universityId triggers a reload. The name is updated together with the
        // id.
        if (schoolId != b.getInt("universityId")) {
            schoolId = b.getInt("universityId")
            universityName = b.getString("universityName", "")
            if (isVisibleToUser) {
                getLesson()
            } else {
                needRefresh = true
            }
        }
    }

    /**
     * Fragment显示时调用
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        this.isVisibleToUser = isVisibleToUser
        // The deferred reload set by setType runs once, the first time the fragment becomes
        // visible.
        if (isVisibleToUser && needRefresh) {
            needRefresh = false
            // Before the view exists, init loads the lesson itself.
            if (view != null) getLesson()
        }
    }

    override fun onResume() {
        super.onResume()

    }

    override fun onStop() {
        super.onStop()

    }
}
