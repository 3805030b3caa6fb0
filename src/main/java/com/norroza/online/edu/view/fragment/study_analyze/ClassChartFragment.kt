/*
 * Shows one class's term statistics: sign-in rates as a horizontal bar chart, and leave, homework
 * and exam figures as ring charts. onCreateView inflates the layout and reads the term range
 * ("obj", JSON for ResSchoolNum) and "classId" from the arguments. It then calls init, which
 * starts four independent network requests. Each success callback parses resp.data as JSON and
 * passes it to the matching initX method. That method makes its section visible, points a text
 * view at a detail list activity that gets the same arguments, and fills the charts. stuNum and
 * classId must be set before any request starts, because every request builder dereferences stuNum
 * with !!.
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
import com.github.mikephil.charting.components.XAxis
import com.norroza.online.edu.R
import com.norroza.online.edu.api.Api
import com.norroza.online.edu.api.bean.response.study_analyze.ResSchoolNum
import com.norroza.online.edu.http.BaseResp
import com.norroza.online.edu.http.NetCallBack
import com.norroza.online.edu.http.OkHttpUtil
import com.norroza.online.edu.http.Param
import com.norroza.online.edu.utils.GsonUtil
import com.norroza.online.edu.view.UIFragment
import com.norroza.online.edu.view.activity.study_analyze.ClassAttStatisticsListActivity
import com.norroza.online.edu.view.activity.study_analyze.ClassExamStatisticsListActivity
import com.norroza.online.edu.view.activity.study_analyze.ClassSignStatisticsListActivity
import com.norroza.online.edu.view.activity.study_analyze.ClassWorkStatisticsListActivity
import com.norroza.online.edu.widget.DoubleRingChat
import com.norroza.online.edu.widget.MyHorizontalChart
import com.norroza.online.edu.widget.MyHorizontalChart.BarItem

import java.util.ArrayList

import org.json.JSONObject

import unnamed.ToastUtils
import com.github.mikephil.charting.components.Description

class ClassChartFragment : UIFragment() {
    /**
     * Passed as the request tag on every OkHttpUtil call made here.
     */
    private val TAG = this.javaClass.name
    private var mainView: View? = null
    private var type: String = ""
    /**
     * Stays -1 until the arguments are read; POST bodies send it as "classesId" and GET queries
     * send it as "classId".
     */
    private var classId: Int = -1
    /**
     * Supplies startDate and endDate for every request, so it must be non-null before init runs.
     */
    private var stuNum: ResSchoolNum? = null
    /**
     * Set by setType while the fragment is not visible, and cleared by setUserVisibleHint once it
     * becomes visible.
     */
    private var needRefresh: Boolean = false
    private var isVisibleToUser = false

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflated with attachToRoot false, so the fragment machinery attaches it to the
        // container.
        mainView = inflater.inflate(R.layout.class_chart_layout, container, false)
        // With no arguments nothing is parsed or requested, and each section keeps the visibility
        // given by the layout.
        arguments?.let {
            // The result is cast to a non-null type, so a parse that yields null throws here
            // rather than later.
            stuNum = GsonUtil.fromJson(it.getString("obj", ""), ResSchoolNum::class.java) as ResSchoolNum
            // Bundle.getInt returns 0 when the key is absent.
            classId = it.getInt("classId")
            init()
        }
        return mainView
    }

    /**
     * All four requests start back to back without waiting on each other. Responses may arrive in
     * any order, and each one fills only its own section.
     */
    private fun init() {
        getSign()
        getAttendance()
        getWork()
        getExam()
    }

    /**
     * Re-reads the same arguments, so callers must replace the arguments first to get a different
     * class or term. Every call sends four new requests, and their callbacks use mainView!!, so
     * the view must still exist when responses arrive.
     */
    fun notifyFragment() {
        arguments?.let {
            stuNum = GsonUtil.fromJson(it.getString("obj", ""), ResSchoolNum::class.java) as ResSchoolNum
            classId = it.getInt("classId")
            init()
        }
    }


    /**
     * org.json optDouble returns NaN for a missing key, so a missing rate reaches the bar as NaN.
     */
    private fun initSign(res: String?) {
        val obj = JSONObject(res)
        val rlSign = mainView!!.findViewById<RelativeLayout>(R.id.rlSign)
        rlSign.visibility = View.VISIBLE
        val signRing = mainView!!.findViewById<DoubleRingChat>(R.id.signRing)
        // The ring is hidden here, and the rates are shown as bars instead.
        signRing.visibility = View.GONE
        mainView!!.findViewById<TextView>(R.id.tvSign).setOnClickListener {
            startActivity(ClassSignStatisticsListActivity::class.java, arguments)
        }
        // One color per bar, matched by position to the order of the items added below.
        val colorArray = intArrayOf(
            Color.parseColor("#409EFF"),
            Color.parseColor("#FFB951"),
            Color.parseColor("#F77871"),
            Color.parseColor("#FF8464")
        )
        val barData = ArrayList<BarItem>()
        // The bar values are passed unscaled with a "%" unit, while the ring setters below
        // multiply their rates by 100.
        barData.add(
            BarItem(
                "本学期平均\n签到率",
                obj.optDouble("signRate").toFloat(),
                "%"
            )
        )
        barData.add(
            BarItem(
                "本学期平均\n迟到率",
                obj.optDouble("lateRate").toFloat(),
                "%"
            )
        )
        barData.add(
            BarItem(
                "本学期平均\n旷课率",
                obj.optDouble("absenteeismRate").toFloat(),
                "%"
            )
        )
        barData.add(
            BarItem(
                "本学期平均\n早退率",
                obj.optDouble("leaveEarlyRate").toFloat(),
                "%"
            )
        )
        // setData receives the four items in the same order as the colors.
        mainView!!.findViewById<MyHorizontalChart>(R.id.signBar).setData(barData, colorArray)
    }



    /**
     * Fills the leave section: a count label and a ring for the approval rate.
     */
    private fun initAttendance(res: String?) {
        val rlAttendance = mainView!!.findViewById<RelativeLayout>(R.id.rlAttendance)
        rlAttendance.visibility = View.VISIBLE
        mainView!!.findViewById<TextView>(R.id.tvDormitory).setOnClickListener {
            startActivity(ClassAttStatisticsListActivity::class.java, arguments)
        }
        val obj = JSONObject(res)
        // For example, a leaveNum of 0.0 hides tvBar and 1.0 shows it. A missing key gives NaN,
        // and NaN < 1 is false, so tvBar is shown.
        if (obj.optDouble("leaveNum") < 1) {
            val tvBar = mainView!!.findViewById<TextView>(R.id.tvBar)
            tvBar.visibility = View.GONE
        } else {
            val tvBar = mainView!!.findViewById<TextView>(R.id.tvBar)
            tvBar.visibility = View.VISIBLE
        }
        val tvAtt = mainView!!.findViewById<TextView>(R.id.tvAtt)
        // toInt truncates, so 2.7 becomes "2次"; NaN converts to 0.
        tvAtt.text = obj.optDouble("leaveNum").toInt().toString() + "次"
        mainView!!.findViewById<DoubleRingChat>(R.id.attRing).setmSectorColor(Color.parseColor("#987DF3"))
        // The rate is treated as a fraction: 0.85 becomes 85 against a maximum of 100.
        mainView!!.findViewById<DoubleRingChat>(R.id.attRing).setProgress(
            (obj.optDouble("leavePassRate")).toFloat() * 100, 100f
        )
        mainView!!.findViewById<DoubleRingChat>(R.id.attRing).setTextSize(13f)
        mainView!!.findViewById<DoubleRingChat>(R.id.attRing).setmCircleWidth(30f)
    }


    /**
     * Two rings share the homework section: submitRate on workRing and checkedRate on workRing2,
     * each scaled by 100.
     */
    private fun initWork(res: String?) {
        val obj = JSONObject(res)
        val rl = mainView!!.findViewById<RelativeLayout>(R.id.rlWork)
        rl.visibility = View.VISIBLE
        mainView!!.findViewById<TextView>(R.id.tvWork).setOnClickListener {
            startActivity(ClassWorkStatisticsListActivity::class.java, arguments)
        }
        mainView!!.findViewById<DoubleRingChat>(R.id.workRing).setmSectorColor(Color.parseColor("#38CCDF"))
        mainView!!.findViewById<DoubleRingChat>(R.id.workRing).setProgress(
            (obj.optDouble("submitRate")).toFloat() * 100,
            100f
        )
        mainView!!.findViewById<DoubleRingChat>(R.id.workRing).setTextSize(13f)
        mainView!!.findViewById<DoubleRingChat>(R.id.workRing).setmCircleWidth(30f)
        mainView!!.findViewById<DoubleRingChat>(R.id.workRing2).setmSectorColor(Color.parseColor("#FFC076"))
        mainView!!.findViewById<DoubleRingChat>(R.id.workRing2).setProgress(
            (obj.optDouble("checkedRate")).toFloat() * 100,
            100f
        )
        mainView!!.findViewById<DoubleRingChat>(R.id.workRing2).setTextSize(13f)
        mainView!!.findViewById<DoubleRingChat>(R.id.workRing2).setmCircleWidth(30f)
    }


    /**
     * examRing shows avgSubmitRate and examPie shows passRate, both fractions scaled to a maximum
     * of 100.
     */
    private fun initExam(res: String?) {
        val obj = JSONObject(res)
        val rl = mainView!!.findViewById<RelativeLayout>(R.id.rlExam)
        rl.visibility = View.VISIBLE
        mainView!!.findViewById<TextView>(R.id.tvExam).setOnClickListener {
            startActivity(ClassExamStatisticsListActivity::class.java, arguments)
        }
        mainView!!.findViewById<DoubleRingChat>(R.id.examRing).setmSectorColor(Color.parseColor("#608AFF"))
        mainView!!.findViewById<DoubleRingChat>(R.id.examRing).setProgress(
            (obj.optDouble("avgSubmitRate")).toFloat() * 100,
            100f
        )
        mainView!!.findViewById<DoubleRingChat>(R.id.examRing).setTextSize(13f)
        mainView!!.findViewById<DoubleRingChat>(R.id.examRing).setmCircleWidth(30f)
        mainView!!.findViewById<DoubleRingChat>(R.id.examPie).setmSectorColor(Color.parseColor("#54CAFF"))
        mainView!!.findViewById<DoubleRingChat>(R.id.examPie).setProgress(
            (obj.optDouble("passRate")).toFloat() * 100, 100f
        )
        mainView!!.findViewById<DoubleRingChat>(R.id.examPie).setTextSize(13f)
        mainView!!.findViewById<DoubleRingChat>(R.id.examPie).setmCircleWidth(30f)
    }


    /**
     * Sends a POST with a JSON body whose keys are classesId, dateStart and dateEnd, unlike the
     * GET requests, which use classId and termStartTime/termEndTime.
     */
    private fun getSign() {
        val jsonObject = JSONObject()
        jsonObject.put("classesId", classId)
        jsonObject.put("dateEnd", stuNum!!.endDate)
        jsonObject.put("dateStart", stuNum!!.startDate)
        OkHttpUtil.getInstance().requestPostJson(
            Api().GET_CLASS_SIGN_STATISTICS,
            TAG,
            object : NetCallBack {
                override fun OnSuccess(resp: BaseResp?) {
                    // A null response passes null data straight into initSign.
                    initSign(resp?.data)
                }

                override fun OnFailed(e: String?, code: Int) {
                    // A failure only shows a toast, and the section is left as it was.
                    ToastUtils.showFormattedToast(e)
                }
            }, getToken(), jsonObject.toString()
        )
    }

    /**
     * Sends a GET whose query parameters carry the class id and the term range from stuNum.
     */
    private fun getAttendance() {
        val params = ArrayList<Param>()
        params.add(Param("classId", classId))
        params.add(Param("termStartTime", stuNum!!.startDate))
        params.add(Param("termEndTime", stuNum!!.endDate))
        OkHttpUtil.getInstance().requestAsyncGet(Api().GET_CLASS_ATT_STATISTICS, TAG,
            object : NetCallBack {
                override fun OnSuccess(resp: BaseResp?) {
                    initAttendance(resp?.data)
                }

                override fun OnFailed(e: String?, code: Int) {
                    ToastUtils.showFormattedToast(e)
                }
            }, getToken(), params
        )
    }

    /**
     * Same body shape as getSign, sent to the homework statistics endpoint and rendered by
     * initWork.
     */
    private fun getWork() {
        val jsonObject = JSONObject()
        jsonObject.put("classesId", classId)
        jsonObject.put("dateEnd", stuNum!!.endDate)
        jsonObject.put("dateStart", stuNum!!.startDate)
        OkHttpUtil.getInstance().requestPostJson(
            Api().GET_CLASS_WORK_STATISTICS,
            TAG,
            object : NetCallBack {
                override fun OnSuccess(resp: BaseResp?) {
                    initWork(resp?.data)
                }

                override fun OnFailed(e: String?, code: Int) {
                    ToastUtils.showFormattedToast(e)
                }
            }, getToken(), jsonObject.toString()
        )
    }

    /**
     * Same query shape as getAttendance, sent to the exam statistics endpoint and rendered by
     * initExam.
     */
    private fun getExam() {
        val params = ArrayList<Param>()
        params.add(Param("classId", classId))
        params.add(Param("termStartTime", stuNum!!.startDate))
        params.add(Param("termEndTime", stuNum!!.endDate))
        OkHttpUtil.getInstance().requestAsyncGet(Api().GET_CLASS_EXAM_STATISTICS, TAG,
            object : NetCallBack {
                override fun OnSuccess(resp: BaseResp?) {
                    initExam(resp?.data)
                }

                override fun OnFailed(e: String?, code: Int) {
                    ToastUtils.showFormattedToast(e)
                }
            }, getToken(), params
        )

    }

    private fun getOnline() {
        val params = ArrayList<Param>()
        params.add(Param("classId", classId))
        params.add(Param("termStartTime", stuNum!!.startDate))
        params.add(Param("termEndTime", stuNum!!.endDate))
        OkHttpUtil.getInstance().requestAsyncGet(Api().GET_CLASS_EXAM_STATISTICS, TAG,
            object : NetCallBack {
                override fun OnSuccess(resp: BaseResp?) {
                    initExam(resp?.data)
                }

                override fun OnFailed(e: String?, code: Int) {
                    ToastUtils.showFormattedToast(e)
                }
            }, getToken(), params
        )
    }


    /**
     * Sets up an MPAndroidChart horizontal bar chart: x-axis at the bottom, no legend, an empty
     * description, a left axis that draws only its zero line, and no right axis.
     */
    private fun setHerizontalBar(barView: HorizontalBarChart) {
        val xAxis = barView.xAxis // X轴
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM) // 设置X轴的显示位置
        val legend = barView.legend // 图例
        legend.setEnabled(false)
        val description = Description()
        description.setText("")
        barView.setDescription(description) // 设置描述
        barView.axisLeft.setDrawZeroLine(true)
        barView.axisLeft.setDrawLabels(false)
        barView.axisLeft.setDrawAxisLine(false)
        barView.xAxis.setDrawGridLines(false)
        barView.axisLeft.setDrawGridLines(false)
        val rightAxis = barView.axisRight
        rightAxis.setEnabled(false)
        // setFitBars pads the x range so the outer bars are not cut off. invalidate then redraws
        // with the new settings.
        barView.setFitBars(true)
        barView.invalidate()
    }

    /**
     * Stores the type, and marks a pending refresh only while the fragment is not visible to the
     * user.
     */
    fun setType(type: String) {
        this.type = type
        if (!isVisibleToUser) {
            needRefresh = true
        }
    }

    /**
     * Records visibility. On becoming visible with a pending refresh, it only clears the flag.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        this.isVisibleToUser = isVisibleToUser
        if (isVisibleToUser && needRefresh) {
            needRefresh = false
        }
    }
}
