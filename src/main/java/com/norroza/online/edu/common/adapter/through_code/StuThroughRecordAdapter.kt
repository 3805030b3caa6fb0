/*
 * Renders a list of StuThroughRecord entries. Each row shows a reason label chosen by sourceType,
 * the student and class names, and separate in and out time lines. Each time line is hidden when
 * its value is null or empty. The visibility of the student block is one adapter-wide value, GONE
 * at first; setStudentVisible replaces it and rebinds every row. Row taps forward the current
 * adapter position to the optional listener.
 */
package com.norroza.online.edu.common.adapter.through_code

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.norroza.online.edu.R
import com.norroza.online.edu.api.bean.response.through_code.StuThroughRecord
import com.norroza.online.edu.utils.SpanStringUtils

import unnamed.AppConfig

class StuThroughRecordAdapter(private var mDataList: ArrayList<StuThroughRecord>) :
    RecyclerView.Adapter<StuThroughRecordAdapter.ViewHolder>() {

    private var mListener: OnItemClickListener? = null
    /**
     * Holds a View visibility constant that is applied to tvStu in every row on each bind.
     */
    private var isVisible = View.GONE

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.setData(mDataList[position], mListener)
    }


    override fun getItemCount(): Int {
        return mDataList.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_stu_through_record2, parent, false)
        return ViewHolder(inflater)
    }

    /**
     * 点击事件
     */
    interface OnItemClickListener {
        fun onItemClicked(pos: Int)
    }

    /**
     * 设置点击事件
     */
    fun setOnItemClickListener(mListener: OnItemClickListener?) {
        this.mListener = mListener
    }


    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val tvTitle1: TextView = view.findViewById(R.id.tvTitle1)
        private val tvTitle2: TextView = view.findViewById(R.id.tvTitle2)
        private val tvInfo1: TextView = view.findViewById(R.id.tv1)
        private val tvInfo2: TextView = view.findViewById(R.id.tv2)
        private val tvStu: TextView = view.findViewById(R.id.tvStu)
        private val tvReason: TextView = view.findViewById(R.id.tvReason)

        @SuppressLint("SetTextI18n")
        fun setData(data: StuThroughRecord, listener: OnItemClickListener?) {

            // Visibility is reset on every bind because holders are recycled, so no row keeps
            // state from an earlier record.
            tvTitle1.visibility = View.GONE
            tvTitle2.visibility = View.GONE
            tvStu.visibility = isVisible
            tvReason.visibility = View.VISIBLE

            // Only sourceType 0 maps to the leave label; every other value, including negatives,
            // gets the leaving-and-returning-to-school label.
            tvReason.text = if (data.sourceType == 0) "出入事由：请假" else "出入事由：离返校"

            tvStu.text = "学生：${data.studentName}\n班级：${data.classesName}"

            // The full prefixed label, the bare time value and a gray color from AppConfig are
            // passed to SpanStringUtils.setTextColor. The else branch hides the line so a recycled
            // row does not show an earlier record's time.
            if (!data.approvalInTime.isNullOrEmpty()) {
                tvInfo1.visibility = View.VISIBLE
                val time =
                    SpanStringUtils.setTextColor(
                        "进门时间：${data.approvalInTime}",
                        data.approvalInTime,
                        AppConfig.COLOR_GRAY1
                    )
                tvInfo1.text = time
            } else {
                tvInfo1.visibility = View.GONE
            }

            // The out time follows the same show-or-hide rule as the in time, independently, so a
            // row can show either line, both lines or neither.
            if (!data.approvalOutTime.isNullOrEmpty()) {
                tvInfo2.visibility = View.VISIBLE
                val time =
                    SpanStringUtils.setTextColor(
                        "出门时间：${data.approvalOutTime}",
                        data.approvalOutTime,
                        AppConfig.COLOR_GRAY1
                    )
                tvInfo2.text = time
            } else {
                tvInfo2.visibility = View.GONE
            }

            itemView.setOnClickListener {
                // adapterPosition is read when the tap happens rather than at bind time; with no
                // listener the tap does nothing.
                listener?.onItemClicked(adapterPosition)
            }
        }
    }

    /**
     * 设置学生信息是否显示
     */
    fun setStudentVisible(v: Int) {
        // v is assigned straight to View.visibility, so it must be VISIBLE, INVISIBLE or GONE.
        isVisible = v
        notifyDataSetChanged()
    }

}
