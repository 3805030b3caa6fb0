/*
 * Renders morality score records in a RecyclerView: each DataBean becomes one item_morality_record
 * row, and ViewHolder.setData fills its status dot, signed score with breakdown, assessment-type
 * line, content, class, operator and time. The adapter works on the list it was given, so clear
 * and addData change the caller's list too; only addData calls notifyDataSetChanged, so a clear
 * shows on screen at the next such refresh.
 */
package com.norroza.online.edu.common.adapter.morality_evaluate

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.norroza.online.edu.R
import com.norroza.online.edu.api.bean.response.morality.MoralityRecord
import unnamed.AppConfig
import unnamed.DateUtils
import unnamed.TextStyleUtils

class TMoralityRecordItemAdapter(private var mDataList: ArrayList<MoralityRecord.DataBean>) : RecyclerView.Adapter<TMoralityRecordItemAdapter.ViewHolder>() {
    private var mListener: MoralityRecordItemClickListener? = null

    override fun getItemCount(): Int {
        return mDataList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.setData(mDataList[position], mListener)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.item_morality_record, parent, false)
        )
    }

    interface MoralityRecordItemClickListener

    fun setOnItemClickListener(mListener: MoralityRecordItemClickListener?) {
        this.mListener = mListener
    }

    fun clear() {
        mDataList.clear()
    }

    fun addData(dataList: ArrayList<MoralityRecord.DataBean>) {
        mDataList.addAll(dataList)
        notifyDataSetChanged()
    }

    /**
     * Finds its eight views once at creation; setData rewrites every one of them on each bind, so
     * a recycled row keeps nothing from its previous record.
     */
    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val tvStatus: TextView = view.findViewById(R.id.tvStatus)
        private val tvNum: TextView = view.findViewById(R.id.tvNum)
        private val tvContent: TextView = view.findViewById(R.id.tvContent)
        private val tvTime: TextView = view.findViewById(R.id.tvTime)
        private val tvType: TextView = view.findViewById(R.id.tvType)
        private val tvClass: TextView = view.findViewById(R.id.tvClass)
        private val tvTeacher: TextView = view.findViewById(R.id.tvTeacher)
        private val tvDate: TextView = view.findViewById(R.id.tvDate)

        fun setData(data: MoralityRecord.DataBean, listener: MoralityRecordItemClickListener?) {
            val context = itemView.context
            // tvDate is hidden on every bind and never gets text here.
            tvDate.visibility = View.GONE
            // scoreType 1 selects the green_point_10 dot and the first text colour; any other
            // value, including 0, gets the red_point_10 dot and the second colour.
            tvStatus.setBackgroundResource(
                if (data.scoreType == 1) R.drawable.green_point_10 else R.drawable.red_point_10
            )
            tvNum.setTextColor(Color.parseColor(if (data.scoreType == 1) "#09AD85" else "#FF6B62"))
            val flag: String
            val format: String
            if (data.scoreType == 1) { //加分
                format = context?.getString(R.string.考核类型) + "：  %s"
                // Example: scoreType 1, times 2 and singleScore 1.5 give "+" followed by the
                // formatted product 3.0 and a space.
                flag = "+" + TextStyleUtils.formatFloatMinDecimals(data.times * (data.singleScore)) + " "
            } else {//减分
                format = context?.getString(R.string.考核类型) + "：  %s"
                flag = "-" + TextStyleUtils.formatFloatMinDecimals(data.times * (data.singleScore)) + " "
            }
            // With the same record, minus becomes "(2 * 1.5分/" plus unit plus ")", and it is
            // appended after flag to form the score text.
            val minus = "(" + data.times + " * " + data.singleScore + "分/" + data.unit + ")"
            // the breakdown part is shown smaller and in the hint colour
            tvNum.text = TextStyleUtils.highlightText(
                (flag + minus),
                minus,
                AppConfig.colorTextHint,
                0.7f
            )
            // Values 1, 2 and 3 select their own discipline labels; every other value falls
            // through to selfDiscipline, and the label is put into the %s of format.
            tvType.text = when (data.disciplineManagement) {
                1 -> {
                    String.format(format, context?.getString(R.string.attDiscipline))
                }
                2 -> {
                    String.format(format, context?.getString(R.string.classroomDiscipline))
                }
                3 -> {
                    String.format(format, context?.getString(R.string.dormitoryDiscipline))
                }
                else -> {
                    String.format(format, context?.getString(R.string.selfDiscipline))
                }
            }
            tvContent.text = data.name
            tvClass.text = context?.getString(R.string.所在班级) + "：" + data.className
            tvTeacher.text = context?.getString(R.string.操作人) + "：" + data.operator
            // The pattern has no year, so records with the same month, day and time from different
            // years look the same.
            tvTime.text = DateUtils.formatTimestamp(data.operateTime, "MM-dd HH:mm:ss")


        }
    }

}
