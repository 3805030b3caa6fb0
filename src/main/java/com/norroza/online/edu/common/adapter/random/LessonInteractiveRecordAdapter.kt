/*
 * Shows one card per lesson interaction record: the course name above a three-line summary of the
 * lesson's schedule and class. A tap anywhere on the card reports the row's position and record.
 * The listener stored by setOnItemClickListener reaches a row only when that row is bound, and
 * addData appends to the constructor's list before redrawing.
 */
package com.norroza.online.edu.common.adapter.random

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.norroza.online.edu.R
import com.norroza.online.edu.api.bean.response.random.LessonInteractiveRecord

import unnamed.DateUtils

class LessonInteractiveRecordAdapter(private val mDataList: ArrayList<LessonInteractiveRecord>) :
    RecyclerView.Adapter<LessonInteractiveRecordAdapter.ViewHolder>() {
    private var mListener: LessonRecordClickListener? = null

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * Both views are looked up as nullable, so a layout without them leaves the row blank
         * instead of failing.
         */
        private val tvName: TextView? = view.findViewById(R.id.tvName)
        private val tvLesson: TextView? = view.findViewById(R.id.tvLesson)

        @SuppressLint("SetTextI18n")
        fun setData(data: LessonInteractiveRecord, listener: LessonRecordClickListener?) {
            tvName?.text = data.courseName
            // The view's context supplies the string resources, and nothing is written when
            // tvLesson is absent.
            tvLesson?.context?.apply {
                // The first line is the label, week, day and period, with times placed directly
                // after the period. The second line is startTime and endTime, each through
                // DateUtils.formatMinute, and the third is the class. With dayWeek 3, timeDay 1
                // and times 2, the third day string and the second period string are used, and "2"
                // follows the period with no space. A dayWeek outside 1 to 6 and a timeDay outside
                // 0 to 4 both take the last branch.
                tvLesson?.text =
                    "${getString(R.string.课程节次)}：${getString(R.string.周次值, data.weekNumber)} ${
                        when (data.dayWeek) {
                            1 -> getString(R.string.周一)
                            2 -> getString(R.string.周二)
                            3 -> getString(R.string.周三)
                            4 -> getString(R.string.周四)
                            5 -> getString(R.string.周五)
                            6 -> getString(R.string.周六)
                            else -> getString(R.string.周日)
                        }
                    } ${
                        when (data.timeDay) {
                            0 -> getString(R.string.早上)
                            1 -> getString(R.string.上午)
                            2 -> getString(R.string.中午)
                            3 -> getString(R.string.下午)
                            4 -> getString(R.string.傍晚)
                            else -> getString(R.string.晚上)
                        }
                    }${data.times} \n${getString(R.string.上课时间)}：${DateUtils.formatMinute(data.startTime)}~${
                        DateUtils.formatMinute(
                            data.endTime
                        )
                    }\n${getString(R.string.上课班级)}：${data.className}"
            }

            itemView.setOnClickListener { listener?.onItemClicked(adapterPosition, data) }
        }
    }

    interface LessonRecordClickListener {
        fun onItemClicked(pos: Int, data: LessonInteractiveRecord)
    }

    override fun getItemCount(): Int {
        return mDataList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.setData(mDataList[position], mListener)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val mView =
            LayoutInflater.from(parent.context)
                .inflate(R.layout.item_interactive_record, parent, false)
        return ViewHolder(mView)
    }

    fun setOnItemClickListener(mListener: LessonRecordClickListener?) {
        this.mListener = mListener
    }

    fun clear() {
        mDataList.clear()
    }

    fun addData(dataList: ArrayList<LessonInteractiveRecord>) {
        mDataList.addAll(dataList)
        notifyDataSetChanged()
    }
}
