/*
 * Shows one student's term statistics as four chart sections: sign-in, attendance, homework and
 * exams. The fragment arguments carry the term as JSON under "obj", plus a class id and a user id.
 * init fires one request per section, and each success callback fills and reveals its own section
 * in mainView. The sections fill independently, so one failed request only shows a toast and
 * leaves the others untouched. The list-screen links hand the same arguments bundle to the
 * activity they start.
 */
package com.norroza.online.edu.view.fragment.study_analyze

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView

import com.github.mikephil.charting.charts.HorizontalBarChart
import com.github.mikephil.charting.charts.PieChart
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.data.BarEntry
import com.norroza.online.edu.R
import com.norroza.online.edu.api.Api
import com.norroza.online.edu.api.bean.response.study_analyze.ResSchoolNum
import com.norroza.online.edu.http.BaseResp
import com.norroza.online.edu.http.NetCallBack
import com.norroza.online.edu.http.OkHttpUtil
import com.norroza.online.edu.http.Param
import com.norroza.online.edu.utils.GsonUtil
import com.norroza.online.edu.view.UIFragment
import com.norroza.online.edu.view.activity.study_analyze.StuAttendanceListActivity
import com.norroza.online.edu.view.activity.study_analyze.StuExamListActivity
import com.norroza.online.edu.view.activity.study_analyze.StuSignListActivity
import com.norroza.online.edu.view.activity.study_analyze.StuWorkListActivity
import com.norroza.online.edu.widget.DoubleRingChat
import com.norroza.online.edu.widget.MyHorizontalChart

import org.json.JSONArray
import org.json.JSONObject

import com.github.mikephil.charting.components.Description
import unnamed.ToastUtils

class StuChartFragment : UIFragment() {
    /**
     * Passed as the request tag on every OkHttpUtil call in this class.
     */
    private val TAG = javaClass.name
    private var type: String = ""
    /**
     * Term range parsed from arguments; startDate and endDate feed every request, so init must not
     * run before this is set.
     */
    private var stuNum: ResSchoolNum? = null
    private var userId: Long = -1//学生Id
    private var classId: Int = -1//班级id
    /**
     * Set in onCreateView and dereferenced with !! by every init* callback, so responses are only
     * handled after the view is inflated.
     */
    private var mainView: View? = null

    /**
     * Set by setType while the page is hidden and cleared once setUserVisibleHint reports it
     * visible.
     */
    private var needRefresh = false
    private var isVisibleToUser = false

    /**
     * Without arguments the layout is returned empty and no request is sent.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        mainView = inflater.inflate(R.layout.stu_chart_layout, container, false)
        arguments?.let {
            // The "obj" string must hold ResSchoolNum JSON; the cast fails if the parse yields
            // null.
            stuNum = GsonUtil.fromJson(it.getString("obj", ""), ResSchoolNum::class.java) as ResSchoolNum
            // Bundle.getInt returns 0 when the key is absent.
            classId = it.getInt("classId")
            userId = it.getLong("userId", -1L)
            init()
        }
        return mainView
    }

    /**
     * Re-reads the same arguments and re-sends all four requests, so callers change the bundle
     * first; it relies on mainView already existing.
     */
    fun notifyFragment() {
        arguments?.let {
            stuNum = GsonUtil.fromJson(it.getString("obj", ""), ResSchoolNum::class.java) as ResSchoolNum
            classId = it.getInt("classId")
            // Read through Number because init stores the id back as an Int, so the entry may be
            // either an Int or a Long; anything else falls back to -1.
            userId = (it.get("userId") as? Number)?.toLong() ?: -1L
            init()
        }
    }

    /**
     * The four requests are sent back to back, and their responses may return in any order.
     */
    private fun init() {
        // Arguments is non-null here because init is only reached inside arguments?.let; the list
        // activities opened from the links receive this narrowed id.
        arguments!!.putInt("userId", userId.toInt())
        getSign()
        getAttendance()
        getWork()
        getExam()
    }

    //处理签到
    private fun initSign(res: String?) {
        // The data must be a JSON array. Null data makes the parse throw, and an empty array
        // leaves the section hidden.
        val datas = JSONArray(res)
        // The first element is the only one read.
        val record = datas.optJSONObject(0) ?: return
        // Revealed only after a record is found, unlike the other sections, which show before
        // parsing.
        mainView!!.findViewById<RelativeLayout>(R.id.rlSign).visibility = View.VISIBLE
        mainView!!.findViewById<TextView>(R.id.tvSign).setOnClickListener {
            startActivity(StuSignListActivity::class.java, arguments)
        }
        mainView!!.findViewById<DoubleRingChat>(R.id.signRing).setmSectorColor(Color.parseColor("#987DF3"))
        // signRate is used as-is against a maximum of 100, so the server value is already a
        // percentage, e.g. 87.5 fills 87.5 of 100.
        mainView!!.findViewById<DoubleRingChat>(R.id.signRing).setProgress(record.optDouble("signRate").toFloat(), 100.0f)
        mainView!!.findViewById<DoubleRingChat>(R.id.signRing).setTextSize(13f)
        mainView!!.findViewById<DoubleRingChat>(R.id.signRing).setmCircleWidth(30f)

        val colorList = intArrayOf(Color.parseColor("#FF8464"), Color.parseColor("#FFB951"), Color.parseColor("#FF8464"))
        val barList = mutableListOf<MyHorizontalChart.BarItem>()
        barList.add(MyHorizontalChart.BarItem("本学期旷课\n次数", record.optDouble("absenteeism").toFloat(), "次"))
        barList.add(MyHorizontalChart.BarItem("本学期迟到\n次数", record.optDouble("late").toFloat(), "次"))
        barList.add(MyHorizontalChart.BarItem("本学期早退\n次数", record.optDouble("leaveEarly").toFloat(), "次"))

        mainView!!.findViewById<MyHorizontalChart>(R.id.signBar).setData(barList, colorList)
    }
    //处理考勤
    private fun initAttendance(res: String?) {
        // Shown before parsing, so a parse failure still leaves the section visible.
        mainView!!.findViewById<RelativeLayout>(R.id.rlAttendance).visibility = View.VISIBLE
        mainView!!.findViewById<TextView>(R.id.tvDormitory).setOnClickListener {   startActivity(StuAttendanceListActivity::class.java, arguments) }
        // Attendance data is a single JSON object, not an array as in sign-in and homework.
        val record = JSONObject(res)

        val list = ArrayList<BarEntry>()
        val bar1 = BarEntry(0.toFloat(), 55f)
        val bar2 = BarEntry(1.toFloat(), 99f)
        list.add(bar1)
        list.add(bar2)
        //定义每个属性的颜色
        val colors = intArrayOf(Color.parseColor("#5B91D8"), Color.parseColor("#987DF3"))
        val barList = mutableListOf<MyHorizontalChart.BarItem>()
        // optDouble gives NaN for a missing key, and Kotlin's toInt maps NaN to 0, so a missing
        // count draws as 0; 2.7 is cut to 2.
        barList.add(MyHorizontalChart.BarItem("本学期病假\n次数", record.optDouble("sickLeaveNum").toInt().toFloat(), "次"))
        barList.add(MyHorizontalChart.BarItem("本学期事假\n次数", record.optDouble("casualLeaveNum").toInt().toFloat(), "次"))

        mainView!!.findViewById<MyHorizontalChart>(R.id.attBar).setData(barList, colors)
    }
    //处理作业
    private fun initWork(res: String?) {
        // Made visible before parsing, so an empty array leaves the section shown with only its
        // link wired.
        mainView!!.findViewById<RelativeLayout>(R.id.rlWork).visibility = View.VISIBLE
        mainView!!.findViewById<TextView>(R.id.tvWork).setOnClickListener {   startActivity(StuWorkListActivity::class.java, arguments) }
        val colors = arrayListOf(Color.parseColor("#52E2BB"), Color.parseColor("#AFE236"), Color.parseColor("#FECC40"), Color.parseColor("#FF8B72"))
        val datas = JSONArray(res)
        val record = datas.optJSONObject(0) ?: return
        mainView!!.findViewById<DoubleRingChat>(R.id.workRing).setmSectorColor(Color.parseColor("#38DF97"))
        // submitRate is a fraction, scaled to a percentage: 0.85 becomes 85 of 100.
        mainView!!.findViewById<DoubleRingChat>(R.id.workRing).setProgress(record.optDouble("submitRate").toFloat() * 100, 100.0f)
        mainView!!.findViewById<DoubleRingChat>(R.id.workRing).setTextSize(13f)
        mainView!!.findViewById<DoubleRingChat>(R.id.workRing).setmCircleWidth(30f)
        // The pie and score text are hidden only when a record exists; on an empty array they keep
        // their layout visibility.
        mainView!!.findViewById<PieChart>(R.id.workPie).visibility = View.GONE
        mainView!!.findViewById<TextView>(R.id.tvScore).visibility = View.GONE
    }
    //考试
    private fun initExam(res: String?) {
            mainView!!.findViewById<RelativeLayout>(R.id.rlExam).visibility = View.VISIBLE
            // Exam data is a JSON object that holds two fractions, each drawn on its own ring.
            val resObj = JSONObject(res)
            mainView!!.findViewById<TextView>(R.id.tvExam).setOnClickListener {   startActivity(StuExamListActivity::class.java, arguments)}
            mainView!!.findViewById<DoubleRingChat>(R.id.examRing).setmSectorColor(Color.parseColor("#608AFF"))
            // avgSubmitRate 0.6 is drawn as 60 of 100; passRate below follows the same scaling.
            mainView!!.findViewById<DoubleRingChat>(R.id.examRing).setProgress(resObj.optDouble("avgSubmitRate").toFloat() * 100, 100.0f)
            mainView!!.findViewById<DoubleRingChat>(R.id.examRing).setTextSize(13f)
            mainView!!.findViewById<DoubleRingChat>(R.id.examRing).setmCircleWidth(30f)
            mainView!!.findViewById<DoubleRingChat>(R.id.examPie).setmSectorColor(Color.parseColor("#54CAFF"))
            mainView!!.findViewById<DoubleRingChat>(R.id.examPie).setProgress(resObj.optDouble("passRate").toFloat() * 100, 100.0f)
            mainView!!.findViewById<DoubleRingChat>(R.id.examPie).setTextSize(13f)
            mainView!!.findViewById<DoubleRingChat>(R.id.examPie).setmCircleWidth(30f)

    }
    //处理学习课程
    private fun initStudy(res: String?) {
        // The listener does nothing, so a tap on tvStudy opens nothing.
        mainView!!.findViewById<TextView>(R.id.tvStudy).setOnClickListener {   }
    }
    //获取签到
    private fun getSign(){
        // POST body keys differ from the GET endpoints: "classesId", "dateStart"/"dateEnd" and a
        // one-element "userIds" array.
        val  param = JSONObject()
        param.put("classesId", classId)
        param.put("dateEnd", stuNum!!.endDate)
        param.put("dateStart", stuNum!!.startDate)
        val array = JSONArray()
        array.put(userId)
        param.put("userIds", array)
        OkHttpUtil.getInstance().requestPostJson(Api().GET_CLASS_SIGN_USERS, TAG, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                initSign(resp?.data)
            }
            // Only the message is shown; the code is ignored and the section stays hidden.
            override fun OnFailed(e: String?, code :Int) {
                ToastUtils.showFormattedToast(e)
            }
        }, getToken(), param.toString())
    }
    //获取考勤
    private fun getAttendance(){
        // GET query keys are "classId", "termStartTime", "termEndTime" and a scalar "userId".
        val  param = mutableListOf<Param>()
        param.add(Param("classId", classId))
        param.add(Param("termStartTime", stuNum!!.startDate))
        param.add(Param("termEndTime", stuNum!!.endDate))
        param.add(Param("userId", userId))
        OkHttpUtil.getInstance().requestAsyncGet(Api().GET_CLASS_ATT_USERS, TAG, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                initAttendance(resp?.data)
            }
            override fun OnFailed(e: String?, code :Int) {
                ToastUtils.showFormattedToast(e)
            }
        }, getToken(), param)
    }
    //获取作业
    private fun getWork(){
        val  param = JSONObject()
        param.put("classesId", classId)
        param.put("dateEnd", stuNum!!.endDate)
        param.put("dateStart", stuNum!!.startDate)
        val array = JSONArray()
        array.put(userId)
        param.put("userIds", array)
        OkHttpUtil.getInstance().requestPostJson(Api().GET_CLASS_WORK_USERS, TAG, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                initWork(resp?.data)
            }
            override fun OnFailed(e: String?, code :Int) {
                ToastUtils.showFormattedToast(e)
            }
        }, getToken(), param.toString())
    }
    //获取考试
    private fun getExam(){
        val  param = mutableListOf<Param>()
        param.add(Param("classId", classId))
        param.add(Param("termStartTime", stuNum!!.startDate))
        param.add(Param("termEndTime", stuNum!!.endDate))
        param.add(Param("userId", userId))
        OkHttpUtil.getInstance().requestAsyncGet(Api().GET_OWER_EXAM_STATISTICS, TAG, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                initExam(resp?.data)
            }
            override fun OnFailed(e: String?, code :Int) {
                ToastUtils.showFormattedToast(e)
            }
        }, getToken(), param)
    }
    //获取在线练习
    private fun getOnline(){
        // Class-wide statistics without a userId, rendered through the same initExam path, so it
        // fills the exam rings.
        val  param =  mutableListOf<Param>()
        param.add(Param("classId", classId))
        param.add(Param("termStartTime", stuNum!!.startDate))
        param.add(Param("termEndTime", stuNum!!.endDate))
        OkHttpUtil.getInstance().requestAsyncGet(Api().GET_CLASS_EXAM_STATISTICS, TAG, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {
                initExam(resp?.data)
            }
            override fun OnFailed(e: String?, code :Int) {
                ToastUtils.showFormattedToast(e)
            }
        }, getToken(), param)
    }
    /**
     * Styles an MPAndroidChart HorizontalBarChart: the legend, right axis and left-axis labels are
     * off, and only the left zero line is kept.
     */
    private fun setHerizontalBar(barView: HorizontalBarChart) {
        val xAxis: XAxis = barView.xAxis
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM)
        val legend = barView.legend
        legend.setEnabled(false)
        // empty chart description
        val description = Description()
        description.setText("")
        barView.setDescription(description)

        barView.axisLeft.setDrawZeroLine(true)
        barView.axisLeft.setDrawLabels(false)
        barView.axisLeft.setDrawAxisLine(false)
        barView.xAxis.setDrawGridLines(false)
        barView.axisLeft.setDrawGridLines(false)
        val right = barView.axisRight
        right.setEnabled(false)
        // Pads the value range by half a bar so the first and last bars are not cut at the edges.
        barView.setFitBars(true) // make the x-axis fit exactly all bars
        // Granularity 1 keeps x labels on whole indices, one per bar entry.
        barView.xAxis.setGranularity(1F)
        barView.invalidate() // refresh
    }
    //设置参数
    fun setType(type: String) {
        // Stored only; the flag below records that it arrived while the page was hidden.
        this.type = type
        if (!isVisibleToUser) {
            needRefresh = true
        }
    }
    /**
     * Called by the pager as the page is shown or hidden; the latest value is kept for setType.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        this.isVisibleToUser = isVisibleToUser
        // The flag is consumed once: a later setType while visible does not set it again.
        if (this.isVisibleToUser && needRefresh) {
            needRefresh = false
        }
    }
}
