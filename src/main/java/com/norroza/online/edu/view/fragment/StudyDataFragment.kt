/*
 * Shows a class's study statistics for one of three item kinds picked by type: 1 is homework, 2 is
 * tests and 3 is online study. Data moves through a chain of requests. getStuNum loads the
 * semesters and selects the first one, which makes setStuNum load that semester's lessons.
 * setSubject then loads the item list for the current type, and the setXNum methods fetch the
 * chosen item's report for the show methods to draw. classId, semester, lessonId and teacherId are
 * filled in along this chain and feed every later request, so getStuNum has to run before anything
 * else. Three picker texts let the user restart the chain at any step, and tapping a totals text
 * opens ChartDataListActivity for the current selection.
 */
package com.norroza.online.edu.view.fragment

import unnamed.PickerFactory
import android.graphics.Color
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import com.norroza.online.edu.R
import com.norroza.online.edu.api.Api
import com.norroza.online.edu.api.bean.response.ResStuNum
import com.norroza.online.edu.api.bean.response.TeachLesson
import com.norroza.online.edu.api.bean.response.TeachReport
import com.norroza.online.edu.api.bean.response.TeachSpBean
import com.norroza.online.edu.api.bean.response.TestReport
import com.norroza.online.edu.http.BaseResp
import com.norroza.online.edu.http.NetCallBack
import com.norroza.online.edu.http.OkHttpUtil
import com.norroza.online.edu.http.Param
import com.norroza.online.edu.utils.GsonUtil
import com.norroza.online.edu.view.UIFragment
import com.norroza.online.edu.view.activity.ChartDataListActivity
import com.norroza.online.edu.widget.DoubleRingChat

import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import unnamed.ToastUtils

class StudyDataFragment : UIFragment() {

    private val TAG = this.javaClass.name
    /**
     * Semester options for the semester picker; each getStuNum response replaces the whole list.
     */
    internal val stuNum = ArrayList<ResStuNum>()
    internal val lessons = ArrayList<TeachLesson>()
    internal val workList = ArrayList<TeachSpBean>()
    internal val testList = ArrayList<TeachSpBean>()
    internal val onlineList = ArrayList<TeachSpBean>()
    /**
     * These four ids stay -1 until the request chain fills them, and they are sent as-is in later
     * requests and in the chart list bundle.
     */
    private var classId = -1
    private var semester = -1
    private var lessonId = -1
    private var teacherId = -1
    /**
     * Picks which section init shows and which list, setter and index slot the pickers and the
     * click handler use; the code handles the values 1, 2 and 3.
     */
    var type = 1
    /**
     * Selected item position per type, stored in slot type - 1: [0] homework, [1] test, [2]
     * online; -1 means nothing has been chosen yet.
     */
    private var index: Array<Int> = Array(3) { -1 }

    private var spNum: TextView? = null
    private var spSubject: TextView? = null
    private var spName: TextView? = null
    private var tvTotal: TextView? = null
    private var tvPersonNum: TextView? = null
    private var tvOTotal: TextView? = null
    private var tvOPersonNum: TextView? = null
    private var Ochart: DoubleRingChat? = null
    private var chart: DoubleRingChat? = null
    private var tv100: TextView? = null
    private var tv90: TextView? = null
    private var tv75: TextView? = null
    private var tv60: TextView? = null

    /**
     * The last reports fetched, kept so that init can draw them again when the view is inflated
     * anew; test reports are not kept.
     */
    private var onlineReport: TeachReport? = null
    private var workReport: TeachReport? = null

    private var mainView: View? = null
    private val onClickListener = object : View.OnClickListener {
        override fun onClick(view: View) {
            // With no item chosen for the current type there is nothing to list, so a toast is
            // shown instead of opening the list screen.
            if (index[type - 1] == -1) {
                ToastUtils.showFormattedToast("该项无数据可预览")
                return
            }
            // Hands the whole current selection to the list screen, including the picked item's
            // position within its list rather than its id.
            val bundle = Bundle()
            bundle.putInt("classId", classId)
            bundle.putInt("semester", semester)
            bundle.putInt("courseId", lessonId)
            bundle.putInt("teacherId", teacherId)
            bundle.putInt("type", type)
            bundle.putInt("index", index[type - 1])

            startActivity(ChartDataListActivity()::class.java, bundle)
        }
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        mainView = inflater.inflate(R.layout.fragment_study_data, container, false)
        // init looks up views in mainView, so it has to run after the inflate and before the view
        // is returned.
        this.init()
        return mainView
    }

    private fun init() {
        initView()
        // Starts the homework ring at 0 of 100 with a "0%" label until a report arrives.
        val chart = mainView!!.findViewById<DoubleRingChat>(R.id.chart)
        chart.setProgress(0F, 100F)
        chart.setTxt("0%")
        chart.setmCircleWidth(45f)
        val llWork = mainView!!.findViewById<LinearLayout>(R.id.llWork)
        val llTest = mainView!!.findViewById<LinearLayout>(R.id.llTest)
        val llOnline = mainView!!.findViewById<LinearLayout>(R.id.llOnline)
        // Only the section for the current type stays visible; for type 1 or 3 a report cached
        // from an earlier view is redrawn at once.
        when (type) {
            1 -> {
                llWork.visibility = View.VISIBLE
                llTest.visibility = View.GONE
                llOnline.visibility = View.GONE
                if (workReport != null) {
                    showWorkReport(workReport!!)
                }
            }
            2 -> {
                llWork.visibility = View.GONE
                llOnline.visibility = View.GONE
                llTest.visibility = View.VISIBLE
            }
            3 -> {
                llWork.visibility = View.GONE
                llTest.visibility = View.GONE
                llOnline.visibility = View.VISIBLE
                if (onlineReport != null) {
                    showOnlineReport(onlineReport!!)
                }
            }
        }
        // Both the count texts and the total texts of the homework and online sections open the
        // same chart list.
        mainView?.findViewById<TextView>(R.id.tvTotal)?.setOnClickListener(onClickListener)
        mainView?.findViewById<TextView>(R.id.tvOTotal)?.setOnClickListener(onClickListener)
        mainView?.findViewById<TextView>(R.id.tvPersonNum)?.setOnClickListener(onClickListener)
        mainView?.findViewById<TextView>(R.id.tvOPersonNum)?.setOnClickListener(onClickListener)
    }

    private fun initView() {
        // Caches the views so later updates don't search the layout again; every use goes through
        // ?. because the fields start out null.
        mainView?.run {
            spNum = findViewById(R.id.tvNum)
            spSubject = findViewById(R.id.tvSubject)
            spName = findViewById(R.id.tvName)
            tvTotal = findViewById(R.id.tvTotal)
            tvPersonNum = findViewById(R.id.tvPersonNum)
            tvOTotal = findViewById(R.id.tvOTotal)
            tvOPersonNum = findViewById(R.id.tvOPersonNum)
            Ochart = findViewById(R.id.Ochart)
            chart = findViewById(R.id.chart)
            tv100 = findViewById(R.id.tv100)
            tv90 = findViewById(R.id.tv90)
            tv75 = findViewById(R.id.tv75)
            tv60 = findViewById(R.id.tv60)
        }
        spNum?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                PickerFactory.showSemesterPicker(
                    context,
                    stuNum,
                    object : OnOptionsSelectListener {
                        override fun onOptionsSelect(i: Int, i1: Int, i2: Int, view: View) {
                            // A new semester starts a new chain of requests, so clear() wipes the
                            // figures shown for the old selection.
                            setStuNum(i)
                            clear()
                        }
                    })
            }
        })
        spSubject?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                PickerFactory.showLessonPicker(context, lessons, object : OnOptionsSelectListener {
                    override fun onOptionsSelect(i: Int, i1: Int, i2: Int, view: View) {
                        setSubject(i)
                        clear()
                    }
                })
            }
        })
        spName?.setOnClickListener(
            object : View.OnClickListener {
                override fun onClick(view: View) {
                    // Picking an item only loads that item's report and leaves the other figures
                    // alone, so clear() is not called here.
                    when (type) {
                        1 -> PickerFactory.showSpPicker(context, workList, object : OnOptionsSelectListener {
                            override fun onOptionsSelect(i: Int, i1: Int, i2: Int, view: View) {
                                setWorkNum(i)
                            }
                        })
                        2 -> PickerFactory.showSpPicker(context, testList, object : OnOptionsSelectListener {
                            override fun onOptionsSelect(i: Int, i1: Int, i2: Int, view: View) {
                                setTestNum(i)
                            }
                        })
                        3 -> PickerFactory.showSpPicker(context, onlineList, object : OnOptionsSelectListener {
                            override fun onOptionsSelect(i: Int, i1: Int, i2: Int, view: View) {
                                setOnlineNum(i)
                            }
                        })
                    }
                }
            })
    }

    /**作业*/
    internal fun setWorkNum(teach: Int) {

        // A position past the end of the list shows the placeholder text in both the item and
        // course pickers and sends no request.
        if (teach < workList.size) {
            // Recording the position lets the click handler open the list for this homework item.
            index[0] = teach
            spName?.text = workList[teach].name
            getWorkReport(workList[teach].id)
        } else {
            spName?.text = "暂无数据"
            spSubject?.text = "暂无数据"
        }
    }

    /**线上学习*/
    internal fun setOnlineNum(teach: Int) {
        if (onlineList.size > teach) {
            index[2] = teach
            spName?.text = onlineList[teach].name
            getOnlineReport(onlineList[teach].id)
        } else {
            spName?.text = "暂无数据"
            spSubject?.text = "暂无数据"
        }
    }

    /**测试*/
    internal fun setTestNum(teach: Int) {
        if (testList.size > teach) {
            index[1] = teach
            spName?.text = testList[teach].name
            getTestReport(testList[teach].id)
        } else {
            spName?.text = "暂无数据"
            spSubject?.text = "暂无数据"
        }
    }

    /**学期*/
    internal fun setStuNum(index: Int) {
        if (index < stuNum.size) {
            // For example, semester 2 is shown as "第2学期".
            spNum?.text = "第${stuNum[index].semester}学期"
            semester = stuNum[index].semester
            // classId here is the one stored by getStuNum; before that call it is still -1.
            getLesson(classId, semester)
        } else {
            spName?.text = "暂无数据"
            spSubject?.text = "暂无数据"
        }
    }

    /**课程*/
    internal fun setSubject(index: Int) {
        // When lessons is empty, as after an empty lesson response, setSubject(0) lands in the
        // else branch and shows the placeholders.
        if (index < lessons.size) {
            spSubject?.text = lessons[index].courseName
            // courseId and teacherId are kept because all three list requests and the chart list
            // bundle need them.
            lessonId = lessons[index].courseId
            teacherId = lessons[index].teacherId
            // Any type other than 1 or 2 loads the online study list.
            when (type) {
                1 -> getWorkList()
                2 -> getTestList()
                else -> getOnlineList()
            }
        } else {
            spSubject?.text = "暂无数据"
            spName?.text = "暂无数据"
        }

    }

    /**
     * The four texts hold the number of students in each result group, with the unit 人 (people)
     * appended.
     */
    private fun showTestReport(report: TestReport) {
        tv60?.text = "${report.flunkCount}人"
        tv75?.text = "${report.passCount}人"
        tv90?.text = "${report.fineCount}人"
        tv100?.text = "${report.excellentCount}人"
    }

    private fun showWorkReport(report: TeachReport) {
        // The number is enlarged inside its label; for example, with 30 students and 18 completed,
        // the texts read 30 and 30 - 18 = 12.
        tvTotal?.text = setBigText("学生总数\n ${report.studentTotalCount}", "${report.studentTotalCount}")
        tvPersonNum?.text = setBigText(
            "未提交作业数\n ${report.studentTotalCount - report.completeCount}",
            "${report.studentTotalCount - report.completeCount}"
        )
        // Passes the completed count and the total count, for example 18 and 30, to the ring,
        // along with the server's completion ratio times 100 as its label.
        chart?.setProgress(report.completeCount.toFloat(), report.studentTotalCount.toFloat())
        chart?.setTxt("${report.completeRatio * 100}%")
        mainView!!.findViewById<TextView>(R.id.tvDesc).text = "作业完成率"
    }

    private fun showOnlineReport(report: TeachReport) {
        tvOTotal?.text = setBigText("学生总数\n ${report.studentCount}", "${report.studentCount}")
        tvOPersonNum?.text = setBigText(
            "未完成学习数\n ${report.studentCount - report.completeCount}",
            "${report.studentCount - report.completeCount}"
        )
        Ochart?.setmSectorColor(Color.parseColor("#50CBA1"))
        Ochart?.setProgress(report.completeCount.toFloat(), report.studentCount.toFloat())
        Ochart?.setmCircleWidth(40f)
        Ochart?.setTxt("${report.completeRatio * 100}%")
        mainView!!.findViewById<TextView>(R.id.tvDes).text = "学习完成率"
    }


    /**
     * Defaults: the number is drawn in white at three times the normal size.
     */
    private fun setBigText(all: String, value: String): SpannableString {
        return setBigText(all, value, "#FFFFFF", 3F)
    }

    private fun setBigText(all: String, value: String, color: String, size: Float): SpannableString {
        // Every caller here builds `all` from a label without digits followed by `value`, so the
        // first match is the number itself and index is never -1.
        val index = all.indexOf(value)

        val spannableString = SpannableString(all)
        val sizeSpan = RelativeSizeSpan(size)
        val colorSpan = ForegroundColorSpan(Color.parseColor(color))
        spannableString.setSpan(sizeSpan, index, index + value.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

        // The SpannableString copy constructor keeps the size span, so the result carries both the
        // size span and the color span over the same range.
        val spannableString2 = SpannableString(spannableString)
        spannableString2.setSpan(colorSpan, index, index + value.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        return spannableString2
    }

    /**
     * Empties the text figures and resets both rings to 0 of 100; the picker texts and the cached
     * reports stay unchanged.
     */
    internal fun clear() {
        tv60?.text = ""
        tv75?.text = ""
        tv90?.text = ""
        tv100?.text = ""

        tvTotal?.text = ""
        tvPersonNum?.text = ""
        tvOTotal?.text = ""
        tvOPersonNum?.text = ""

        Ochart?.setProgress(0f, 100f)
        Ochart?.setTxt("0%")

        chart?.setProgress(0f, 100f)
        chart?.setTxt("0%")
    }

    /**
     * The entry point of the chain. It stores classId for every later request and then loads the
     * class's semesters.
     */
    fun getStuNum(classId: Int) {
        this.classId = classId
        val nullParam = ArrayList<Param>()
        nullParam.add(Param("classId", classId))
        OkHttpUtil.getInstance().requestAsyncGet(
            Api().GET_CLASS_STU_NUM, TAG,
            object : NetCallBack {
                override
                fun OnSuccess(resp: BaseResp?) {
                    // The whole list is replaced, and selecting position 0 continues the chain; an
                    // empty list leads to setStuNum's placeholder branch.
                    val list = GsonUtil.parseList(resp?.data, ResStuNum()::class.java)
                    stuNum.clear()
                    stuNum.addAll(list)
                    setStuNum(0)
                }

                override
                fun OnFailed(e: String?, code: Int) {
                    ToastUtils.showFormattedToast(e)
                }
            },
            getToken(), nullParam
        )
    }

    /**
     * Loads the courses of one semester, replaces lessons with them and selects the first one,
     * which starts loading the item list.
     */
    private fun getLesson(classId: Int, semester: Int) {
        val nullParam = ArrayList<Param>()
        nullParam.add(Param("classId", classId))
        nullParam.add(Param("semester", semester))
        OkHttpUtil.getInstance().requestAsyncGet(
            Api().GET_CLASS_LESSON, TAG,
            object : NetCallBack {
                override
                fun OnSuccess(resp: BaseResp?) {
                    val list = GsonUtil.parseList(resp?.data, TeachLesson()::class.java)
                    lessons.clear()
                    lessons.addAll(list)
                    setSubject(0)
                }

                override
                fun OnFailed(e: String?, code: Int) {
                    ToastUtils.showFormattedToast(e)
                }
            },
            getToken(), nullParam
        )
    }

    /**
     * Sends classId, semester, teacherId and courseId from the current selection, so setSubject
     * must have run first.
     */
    private fun getWorkList() {
        val nullParam = ArrayList<Param>()
        nullParam.add(Param("classId", classId))
        nullParam.add(Param("semester", semester))
        nullParam.add(Param("teacherId", teacherId))
        nullParam.add(Param("courseId", lessonId))
        OkHttpUtil.getInstance().requestAsyncGet(
            Api().GET_CLASS_WORK_LIST, TAG,
            object : NetCallBack {
                override
                fun OnSuccess(resp: BaseResp?) {
                    val list = GsonUtil.parseList(resp?.data, TeachSpBean()::class.java)
                    workList.clear()
                    workList.addAll(list)
                    // With an empty list nothing is selected, so the item picker keeps its
                    // previous text and no report is requested.
                    if (workList.isNotEmpty()) {
                        setWorkNum(0)
                    }
                }

                override
                fun OnFailed(e: String?, code: Int) {
                    ToastUtils.showFormattedToast(e)
                }
            },
            getToken(), nullParam
        )
    }

    /**
     * Works like getWorkList for the test list, sending the same four ids and selecting the first
     * test when there is one.
     */
    private fun getTestList() {
        val nullParam = ArrayList<Param>()
        nullParam.add(Param("classId", classId))
        nullParam.add(Param("semester", semester))
        nullParam.add(Param("teacherId", teacherId))
        nullParam.add(Param("courseId", lessonId))
        OkHttpUtil.getInstance().requestAsyncGet(
            Api().GET_CLASS_TEST_LIST, TAG,
            object : NetCallBack {
                override
                fun OnSuccess(resp: BaseResp?) {
                    val list = GsonUtil.parseList(resp?.data, TeachSpBean()::class.java)
                    testList.clear()
                    testList.addAll(list)
                    if (testList.isNotEmpty()) {
                        setTestNum(0)
                    }
                }

                override
                fun OnFailed(e: String?, code: Int) {
                    ToastUtils.showFormattedToast(e)
                }
            },
            getToken(), nullParam
        )
    }

    /**
     * Works like getWorkList for the online study list; the first entry's id is later sent as
     * subjectId.
     */
    private fun getOnlineList() {
        val nullParam = ArrayList<Param>()
        nullParam.add(Param("classId", classId))
        nullParam.add(Param("semester", semester))
        nullParam.add(Param("teacherId", teacherId))
        nullParam.add(Param("courseId", lessonId))
        OkHttpUtil.getInstance().requestAsyncGet(
            Api().GET_CLASS_ONLINE_LIST, TAG,
            object : NetCallBack {
                override
                fun OnSuccess(resp: BaseResp?) {
                    val list = GsonUtil.parseList(resp?.data, TeachSpBean()::class.java)
                    onlineList.clear()
                    onlineList.addAll(list)
                    if (onlineList.isNotEmpty()) {
                        setOnlineNum(0)
                    }
                }

                override
                fun OnFailed(e: String?, code: Int) {
                    ToastUtils.showFormattedToast(e)
                }
            },
            getToken(), nullParam
        )
    }

    /**
     * Requests the report of one homework item by its id and keeps it in workReport before drawing
     * it.
     */
    private fun getWorkReport(workId: Int) {
        val nullParam = ArrayList<Param>()
        nullParam.add(Param("classId", classId))
        nullParam.add(Param("tWorkId", workId))
        OkHttpUtil.getInstance().requestAsyncGet(
            Api().GET_CLASS_WORK_REPORT, TAG,
            object : NetCallBack {
                override
                fun OnSuccess(resp: BaseResp?) {
                    // The parsed report is stored before it is drawn, so init can show it again on
                    // a later view.
                    workReport = GsonUtil.fromJson(resp?.data, TeachReport()::class.java) as TeachReport
                    showWorkReport(workReport!!)
                }

                override
                fun OnFailed(e: String?, code: Int) {
                    ToastUtils.showFormattedToast(e)
                }
            },
            getToken(), nullParam
        )
    }

    /**
     * Requests the result counts of one test paper; the report is drawn at once and not stored.
     */
    private fun getTestReport(tPaperId: Int) {
        val nullParam = ArrayList<Param>()
        nullParam.add(Param("tPaperId", tPaperId))
        nullParam.add(Param("classId", classId))
        OkHttpUtil.getInstance().requestAsyncGet(
            Api().GET_CLASS_TEST_REPORT, TAG,
            object : NetCallBack {
                override
                fun OnSuccess(resp: BaseResp?) {
                    val report = GsonUtil.fromJson(resp?.data, TestReport()::class.java) as TestReport
                    showTestReport(report)
                }

                override
                fun OnFailed(e: String?, code: Int) {
                    ToastUtils.showFormattedToast(e)
                }
            },
            getToken(), nullParam
        )
    }

    /**
     * subjectId is the id of the selected entry in onlineList; the result is stored in
     * onlineReport and then drawn in the online section.
     */
    private fun getOnlineReport(subjectId: Int) {
        val nullParam = ArrayList<Param>()
        nullParam.add(Param("classId", classId))
        nullParam.add(Param("subjectId", subjectId))
        OkHttpUtil.getInstance().requestAsyncGet(
            Api().GET_CLASS_ONLINE_REPORT, TAG,
            object : NetCallBack {
                override
                fun OnSuccess(resp: BaseResp?) {
                    onlineReport = GsonUtil.fromJson(resp?.data, TeachReport()::class.java) as TeachReport
                    showOnlineReport(onlineReport!!)
                }

                override
                fun OnFailed(e: String?, code: Int) {
                    ToastUtils.showFormattedToast(e)
                }
            },
            getToken(), nullParam
        )
    }
}
