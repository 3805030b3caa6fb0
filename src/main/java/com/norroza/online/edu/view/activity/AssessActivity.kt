/*
 * Fetches a user's practice assessment for the majorId passed in the intent and renders it as
 * styled stat texts and a column chart of paper results. init reads the ids and calls getAssess,
 * whose async callback parses the response into ResUserAssess and hands it to showInView.
 * showInView formats each figure with setBigText or setSmallText, which color the number within
 * its label and may also enlarge it. setChart then fills the chart and links chart taps to the
 * paper caption. A button opens WrongBookActivity with the same two ids.
 */
package com.norroza.online.edu.view.activity

import android.graphics.Color
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.widget.TextView
import com.norroza.online.edu.R
import com.norroza.online.edu.api.Api
import com.norroza.online.edu.api.bean.response.ResUserAssess
import com.norroza.online.edu.http.BaseResp
import com.norroza.online.edu.http.NetCallBack
import com.norroza.online.edu.http.OkHttpUtil
import com.norroza.online.edu.http.Param
import com.norroza.online.edu.utils.GsonUtil
import com.norroza.online.edu.view.UIActivity
import com.norroza.online.edu.widget.CustomTitleBar
import com.norroza.online.edu.widget.MyColumnChartView
import unnamed.DateUtils
import unnamed.ToastUtils

class AssessActivity : UIActivity() {

    private val TAG = javaClass.name

    /**
     * Both ids stay -1 when the intent has no extras, and getAssess then returns without a
     * request. Bundle.getInt yields 0 for a missing key, so extras that lack majorId give 0, not
     * -1.
     */
    private var categoryId = -1
    private var majorId = -1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_assess)
        setStatusBar(false, true)
        init()
    }

    private fun init() {
        findViewById<CustomTitleBar>(R.id.cvTitle).setTitleWithBack(getText(R.string.assess), this)
        intent.extras?.let {
            categoryId = it.getInt("id")
            majorId = it.getInt("majorId")
            getAssess()
        }

        findViewById<TextView>(R.id.btnSeeErr).setOnClickListener {
            val bundle = Bundle()
            bundle.putInt("id", categoryId)
            bundle.putInt("majorId", majorId)
            startActivity(WrongBookActivity().javaClass, bundle)
        }
    }

    private fun getAssess() {
        if (majorId == -1) return
        val params = ArrayList<Param>()
        // The request parameter named categoryId carries majorId; categoryId itself is only
        // forwarded to WrongBookActivity.
        params.add(Param("categoryId", majorId))
        OkHttpUtil.getInstance().requestAsyncGet(
                Api().GET_USER_ASSESS,
                TAG, object : NetCallBack {
            override fun OnSuccess(resp: BaseResp?) {


                val assess = GsonUtil.fromJson(resp!!.data, ResUserAssess().javaClass) as ResUserAssess
                showInView(assess)

            }

            override fun OnFailed(e: String?, code: Int) {
                // A failure only shows the error text as a toast; no view is updated.
                ToastUtils.showToast(e)

            }

        }, getToken(), params)

    }

    private fun showInView(res: ResUserAssess) {


        // Any exception, such as a cost time that is not a whole number or a value missing from
        // its label, is printed and stops the filling of the remaining views and the chart.
        try {
            findViewById<TextView>(R.id.tvAccuracy).text = setBigText("正确率\n\n${res.correctRate}%", "${res.correctRate}")
            findViewById<TextView>(R.id.tvTestAll).text = setBigText("答题总量\n\n${res.totalCount}道", "${res.totalCount}")
            // costTime is converted through its string form, so it must print as an integer for
            // toLong; the formatHms result is also the text that gets highlighted.
            val costTime = DateUtils.formatHms(res.costTime.toString().toLong())
            findViewById<TextView>(R.id.tvTimeAll).text = setBigText("答题总时长\n\n$costTime", costTime)
            findViewById<TextView>(R.id.tvErr).text = setSmallText("累计错误答题\n\n${res.wrongCount}道", "${res.wrongCount}")
            findViewById<TextView>(R.id.tvRight).text = setSmallText("累计正确答题\n\n${res.correctCount}道", "${res.correctCount}")
            findViewById<TextView>(R.id.tvAveRight).text = setSmallText("同类考生平均正确率\n\n${res.averCorrectRate}%", "${res.averCorrectRate}")
            findViewById<TextView>(R.id.tvRatio).text = setSmallText("正确率已击败同类考生\n\n${res.beatCorrectRate}%", "${res.beatCorrectRate}", "#FC6D23")
            findViewById<TextView>(R.id.tvAveAll).text = setSmallText("同类考生平均答题量\n\n${res.averTotalCount}道", "${res.averTotalCount}")
            findViewById<TextView>(R.id.tvAllRatio).text = setSmallText("已击败同类考生\n\n${res.beatTotalCount}%", "${res.beatTotalCount}", "#FC6D23")
            val averCostTime = DateUtils.formatHms(res.averCostTime.toString().toLong())
            findViewById<TextView>(R.id.tvAveTime).text = setSmallText("同类考生平均练习时间\n\n$averCostTime", averCostTime)
            findViewById<TextView>(R.id.tvTimeRatio).text = setSmallText("已击败同类考生\n\n${res.beatCostTime}%", "${res.beatCostTime}", "#FC6D23")
            findViewById<TextView>(R.id.tvTestNum).text = setBigText("${res.practiceDay}天", "${res.practiceDay}", "#FFFFFF", 2.5f)
            // The first colon-separated part is multiplied by 60 and added to the second, for
            // example 2:15 gives 2 * 60 + 15 = 135. Fewer than two parts throws into the catch.
            val time = res.monthCostTime.toString().split(":")
            val allTime = time[0].toInt() * 60 + time[1].toInt()
            findViewById<TextView>(R.id.tvTestTime).text = setBigText("${allTime}分钟", "${allTime}", "#FFFFFF", 2.5f)
            findViewById<TextView>(R.id.tvTestSpeed).text = setBigText("${res.answerSpeed}秒/题", "${res.answerSpeed}", "#FFFFFF",2.5f)

            setChart(res)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun setChart(res: ResUserAssess) {
        val percentList = ArrayList<Float>()
        val nameList = ArrayList<String>()
        // Only the first five papers are shown in the chart
        res.paperResultDTOList.forEach {
            if (percentList.size==5) return@forEach
            percentList.add(it.correctRate.toFloat())
            nameList.add("第${percentList.size}次")
        }
        // The caption starts on the first paper. Tapping a column replaces it with that paper in a
        // format that adds a prefix before the rate.
        if (!res.paperResultDTOList.isNullOrEmpty()){
            findViewById<TextView>(R.id.tvPaperName).text = "${res.paperResultDTOList[0].paperName}\n${res.paperResultDTOList[0].correctRate}%"
        }

        findViewById<MyColumnChartView>(R.id.assessChart).setChartData(percentList, nameList)
        findViewById<MyColumnChartView>(R.id.assessChart).setOnChartClick(object : MyColumnChartView.OnChartClickListener {
            // index addresses paperResultDTOList directly; this lines up because the chart holds
            // the first five papers in list order.
            override fun onClick(index: Int) {
                findViewById<TextView>(R.id.tvPaperName).text = "${res.paperResultDTOList[index].paperName}\n正确率：${res.paperResultDTOList[index].correctRate}%"
            }
        })
    }

    private fun setBigText(all: String, value: String, color: String = "#09AD85", size:Float = 4f): SpannableString {
        val spanSize= RelativeSizeSpan(size)
        val spanColor=ForegroundColorSpan(Color.parseColor(color))
        // start is the first occurrence of value in all. For example, a correctRate of 85 in the
        // accuracy label starts at 5, after three label characters and two newlines, so the span
        // covers 5 to 7. If value is absent, start is -1 and setSpan throws, which showInView's
        // catch absorbs.
        val start = all.indexOf(value)
        val spannableString = SpannableString(all)
        // The size span scales the number by the given factor relative to the surrounding text;
        // EXCLUSIVE_EXCLUSIVE keeps text inserted at either end from taking on the span.
        spannableString.setSpan(spanSize, start, start + value.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        // The copy keeps the size span, so the returned text carries both size and color over the
        // same range.
        val spannableString2 = SpannableString(spannableString)
        spannableString2.setSpan(spanColor, start, start + value.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        return spannableString2

    }
    
    /**
     * Same lookup as setBigText, but this only colors the value; the beat percentages pass a
     * second color.
     */
    private fun setSmallText(all: String, value: String, color: String = "#09AD85"): SpannableString {
        val spanColor=ForegroundColorSpan(Color.parseColor(color))
        val start = all.indexOf(value)
        val spannableString = SpannableString(all)
        spannableString.setSpan(spanColor, start, start + value.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        return spannableString

    }

}
