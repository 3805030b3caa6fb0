/*
 * Shows a list of per-measure class test reports in a RecyclerView, one row per ClassesTestReport
 * in the list passed to the constructor. The adapter holds that list and an optional TestList
 * report, and setReport stores the report and rebinds so the first row can show its class name and
 * time as a header. Each bind goes through ViewHolder.setData, which fills the row's texts and,
 * for rows whose measureType is 5, parses the row's JSON statistics into a pie chart through
 * setPieChart. Taps on the row body or the chart go to the OnItemClickListener with the row's
 * current adapter position.
 */
package com.norroza.online.edu.common.adapter.psychological_test

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.github.mikephil.charting.charts.PieChart
import com.github.mikephil.charting.data.PieDataSet
import com.github.mikephil.charting.data.PieEntry
import com.norroza.online.edu.R
import com.norroza.online.edu.api.bean.response.psychological_test.P_TestReport
import com.norroza.online.edu.api.bean.response.psychological_test.ResClassPsychological_Test

import org.json.JSONObject

import com.github.mikephil.charting.components.Description
import com.github.mikephil.charting.data.PieData
import com.github.mikephil.charting.formatter.PercentFormatter

class PsychologicalTestListAdapter(
    private val mDataList: ArrayList<P_TestReport.ClassesTestReport>,
    private val context: Context?
) :
    RecyclerView.Adapter<PsychologicalTestListAdapter.ViewHolder>() {

    /**
     * Null until setOnItemClickListener is called; each row captures the listener when it is
     * bound, so a listener set later reaches only rows bound after that.
     */
    private var mListener: OnItemClickListener? = null
    /**
     * Read only while binding the first row; while it is null, no header text is written.
     */
    private var report: ResClassPsychological_Test.TestList? = null

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val data = mDataList[position]
        holder.setData(data,  mListener, context)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view: View = LayoutInflater.from(parent.context).inflate(
            R.layout.item_class_list_test2, parent, false
        )
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return mDataList.size
    }

    fun setOnItemClickListener(mListener: OnItemClickListener?) {
        this.mListener = mListener
    }

    fun setReport(report: ResClassPsychological_Test.TestList) {
        this.report = report
        // Rebinding all rows is what lets the already-shown first row pick up the new report.
        notifyDataSetChanged()
    }

    /**
     * Declared inner so its bind code can read the adapter's report and call setPieChart.
     */
    inner class ViewHolder(v: View) :
        RecyclerView.ViewHolder(v) {
        private val tvClass : TextView = v.findViewById(R.id.tvClass)
        private val tvTime : TextView = v.findViewById(R.id.tvTime)
        private val tvName : TextView = v.findViewById(R.id.tvName)
        private val tvRate : TextView = v.findViewById(R.id.tvRate)
        private val chart : PieChart = v.findViewById(R.id.cvChart)
        private val ckItem : CheckBox = v.findViewById(R.id.ckItem)
        private val lltop : LinearLayout = v.findViewById(R.id.lltop)
        private val rlContent : RelativeLayout = v.findViewById(R.id.rlContent)

        fun setData(
            data: P_TestReport.ClassesTestReport,
            listener: OnItemClickListener?, context : Context?
        ) {
            // Only the first row shows the class name and time, and only once a report has been
            // set; other rows hide the header, and the first row without a report leaves it as it is.
            if (adapterPosition == 0){
                report?.let {
                    lltop.visibility = View.VISIBLE
                    tvClass.text = it.classesName
                    tvTime.text = it.createTime
                }
            } else {
                lltop.visibility = View.GONE
            }
            // Only rows whose measureType equals 5 show the chart, and it is drawn only when
            // statisticsResult is non-null and non-empty.
            if (data.measureType == 5){
                chart.visibility = View.VISIBLE
                data.statisticsResult?.let {
                    if(it.isNotEmpty())
                        setPieChart(it,chart)

                }
            } else {
                chart.visibility = View.GONE
            }
            tvName.text = data.measureName
            // The counts fill the format's two %d slots in order, alreadyNumber first and then
            // notNumber; %d needs integer values or String.format throws.
            tvRate.text = String.format("已测%d人   未测%d人",data.alreadyNumber,data .notNumber)
            rlContent.setOnClickListener {
                // adapterPosition is read at click time, not at bind time, so it follows later
                // moves; it is passed as the listener's type argument.
                listener?.onItemClicked(adapterPosition,data)
            }
            chart.setOnClickListener {
                listener?.onItemClicked(adapterPosition,data )
            }

        }
    }

    interface OnItemClickListener {
        fun onItemClicked(
            type: Int,
            data: P_TestReport.ClassesTestReport
        )
    }

    // Draws the four result categories of the JSON statistics as a pie chart
    private fun setPieChart(result: String, chart: PieChart) {
        if (result.isEmpty()) return
        // JSONObject throws JSONException on malformed text, and nothing here catches it.
        val valueObject = JSONObject(result)
        val colors = ArrayList<Int>()
        colors.add(Color.parseColor("#50D166"))
        colors.add(Color.parseColor("#5553CE"))
        colors.add(Color.parseColor("#F18F1C"))
        colors.add(Color.parseColor("#4D7CFC"))
        val entries = ArrayList<PieEntry>()
        // optInt turns a missing or non-numeric key into 0; for example counts of 3, 1, 0 and 2
        // give a total of 6, which goes into the centre text.
        val total = valueObject.optInt("心理健康", 0) +
                valueObject.optInt("严重心理健康问题", 0) +
                valueObject.optInt("中度心理健康问题", 0) +
                valueObject.optInt("轻度心理健康问题", 0)
        // The entries are added in the same order as the colours, so the first colour goes to the
        // first entry, and so on.
        entries.add(PieEntry(valueObject.optInt("心理健康", 0).toFloat(), "心理健康"))
        entries.add(PieEntry(valueObject.optInt("严重心理健康问题", 0).toFloat(), "严重心理健康问题"))
        entries.add(PieEntry(valueObject.optInt("中度心理健康问题", 0).toFloat(), "中度心理健康问题"))
        entries.add(PieEntry(valueObject.optInt("轻度心理健康问题", 0).toFloat(), "轻度心理健康问题"))
        val dataSet = PieDataSet(entries, "")
        // Values are drawn outside the slices on two-part leader lines tinted with each slice's
        // colour.
        dataSet.setValueLinePart1OffsetPercentage(80f)
        dataSet.setYValuePosition(PieDataSet.ValuePosition.OUTSIDE_SLICE)
        dataSet.setValueLinePart1Length(0.4f)
        dataSet.setValueLinePart2Length(0.4f)
        dataSet.setUsingSliceColorAsValueLineColor(true)
        dataSet.setColors(colors)
        dataSet.setSliceSpace(7f)
        val pieData = PieData(dataSet)
        pieData.setDrawValues(true)
        pieData.setValueFormatter(PercentFormatter())
        pieData.setValueTextSize(12f)
        pieData.setValueTextColor(Color.parseColor("#333333"))
        chart.setRotationEnabled(false)
        chart.setTouchEnabled(false)
        chart.setData(pieData)
        chart.setCenterText("共计" + total + "人参与")
        chart.setDrawEntryLabels(false)
        val description = Description()
        description.setEnabled(false)
        chart.setDescription(description)
        // Forces a redraw so the new data and centre text appear.
        chart.invalidate()
    }

    fun clear(){
        // This is the same list object the constructor received, so the caller's list is emptied
        // as well.
        mDataList.clear()
    }

    fun addData(dataList: ArrayList<P_TestReport.ClassesTestReport>) {
        // Appends after the existing rows without removing duplicates, then rebinds every row.
        mDataList.addAll(dataList)
        notifyDataSetChanged()
    }

}
