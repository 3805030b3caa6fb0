/*
 * Shows school evaluation entries in a RecyclerView, one row per SchoolEvaluationList. Each row
 * holds the course name, a line built from the teacher, week number, weekday, time-of-day slot and
 * timesName, the appraisal time, and a state label. Entries come in through addData, which appends
 * them and redraws everything, while clear only empties the list. The click callback can be passed
 * to the constructor or assigned later; it is read when a row is clicked and receives the current
 * adapter position together with the bound entry.
 */
package com.norroza.online.edu.common.adapter.supervisor_evalution

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.norroza.online.edu.R
import com.norroza.online.edu.api.bean.response.supervisor_evalution.SchoolEvaluationList
import unnamed.show
import unnamed.txtRes
import unnamed.toDateHourMinute

class SchoolEvaluationAdapter(
    private var mDataList: ArrayList<SchoolEvaluationList>,
    var mListener: ((Int, SchoolEvaluationList) -> Unit)? = null
) : RecyclerView.Adapter<SchoolEvaluationAdapter.ViewHolder>() {

    override fun getItemCount(): Int = mDataList.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.setData(mDataList[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view =
            LayoutInflater.from(parent.context)
                .inflate(R.layout.item_supervisor_evaluation, parent, false)
        return ViewHolder(view)
    }

    fun clear() {
        mDataList.clear()
    }

    fun addData(dataList: ArrayList<SchoolEvaluationList>) {
        mDataList.addAll(dataList)
        notifyDataSetChanged()
    }

    inner class ViewHolder internal constructor(view: View) : RecyclerView.ViewHolder(view) {
        private val tvName: TextView = view.findViewById(R.id.tvName)
        private val tvState: TextView = view.findViewById(R.id.tvState)
        private val tvCourse: TextView = view.findViewById(R.id.tvCourse)
        private val tvTime: TextView = view.findViewById(R.id.tvTime)
        private val llItem: LinearLayout = view.findViewById(R.id.llItem)

        @SuppressLint("SetTextI18n", "StringFormatInvalid")
        fun setData(data: SchoolEvaluationList) {
            tvName.text = data.courseOfflineName
            // Built by plain concatenation: the teacher, a space, the 周次值 format filled with
            // weekNumber, a literal "+", the weekday string, a space, the time-of-day string,
            // timesName and a trailing space. For example, weekNumber 3, dayWeek 2 and timeDay 1
            // give teacher, " ", 周次值(3), "+", 周二, " ", 上午, timesName and " ".
            tvCourse.text = data.courseOfflineTeacher + " " + tvCourse.context.getString(R.string.周次值, data.weekNumber) + "+" +
                    tvCourse.context.getString(
                        when (data.dayWeek) {
                            // Values 1 through 6 each pick their own string, and any other value,
                            // including 0 and 7, falls to the else branch and shows 周日.
                            1 -> R.string.周一
                            2 -> R.string.周二
                            3 -> R.string.周三
                            4 -> R.string.周四
                            5 -> R.string.周五
                            6 -> R.string.周六
                            else -> R.string.周日
                        }
                    ) + " " + tvCourse.context.getString(
                when (data.timeDay) {
                    // timeDay values 0 through 4 map to five separate strings, and any other
                    // value, for example 5, shows 晚上.
                    0 -> R.string.早上
                    1 -> R.string.上午
                    2 -> R.string.中午
                    3 -> R.string.下午
                    4 -> R.string.傍晚
                    else -> R.string.晚上
                }
            ) + data.timesName + " "
            tvTime.text = data.appraiseTime.toDateHourMinute()

            // Visible only when state is 1. The text below is still set in every case, so a
            // recycled row never keeps an earlier entry's label.
            tvState.show(data.state == 1)
            // A null reviewState empties the text, so minLast appears only for non-null values
            // outside 0 to 4.
            if (data.reviewState != null) {
                tvState.txtRes(
                    when (data.reviewState) {
                        0 -> R.string.specialExcellent
                        1 -> R.string.normalExcellent
                        2 -> R.string.secondExcellent
                        3 -> R.string.合格
                        4-> R.string.不合格
                        else -> R.string.minLast
                    }
                )
            } else {
                tvState.text = ""
            }

            // The click target is llItem rather than itemView. adapterPosition is read when the
            // click happens and can be NO_POSITION (-1) while the row is being removed.
            llItem.setOnClickListener { mListener?.invoke(adapterPosition, data) }
        }
    }
}
