/*
 * Shows one row per sign-in record in a RecyclerView. onCreateViewHolder inflates
 * item_sign_teach_record, and onBindViewHolder passes the record at that position and the current
 * listener to ViewHolder.setData, which fills the text views from signCourse and
 * repeatedlySignCourse. The adapter keeps the caller's ArrayList itself, so clear and addData
 * change the caller's list too.
 */
package com.norroza.online.edu.common.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.norroza.online.edu.R
import com.norroza.online.edu.api.bean.response.TeachLessonSignRecord

import unnamed.DateUtils

/**
 * 签到 -顶层adapter
 *
 */
class TeachLessonSignRecordAdapter(private val mDataList: ArrayList<TeachLessonSignRecord>, private val context: Context?) : RecyclerView.Adapter<TeachLessonSignRecordAdapter.ViewHolder>() {

    private var mListener: OnItemClickListener? = null

    override fun getItemCount(): Int {
        return mDataList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val o = mDataList[position]
        holder.setData(o, mListener, context)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_sign_teach_record, parent, false)
        return ViewHolder(view)
    }

    fun setOnItemClickListener(listener: OnItemClickListener?) {
        this.mListener = listener
    }

    fun clear() {
        mDataList.clear()
    }

    /**
     * Appends rather than replaces and then redraws every row, so call clear first to replace the
     * contents.
     */
    fun addData(data: ArrayList<TeachLessonSignRecord>) {
        mDataList.addAll(data)
        notifyDataSetChanged()
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val tvNum: TextView = view.findViewById(R.id.tvNum)
        private val tvTime: TextView = view.findViewById(R.id.tvTime)
        private val vLine: View = view.findViewById(R.id.vLine)
        private val tvLesson: TextView = view.findViewById(R.id.tvLesson)
        private val tvAddr: TextView = view.findViewById(R.id.tvAddr)
        private val tvTimes: TextView = view.findViewById(R.id.tvTimes)

        fun setData(data: TeachLessonSignRecord, listener: OnItemClickListener?, context: Context?) {

            // Formats the course start timestamp with a pattern of year, month, day and weekday.
            val date = DateUtils.formatTimestamp(data.signCourse.startTime, "yyyy年MM月dd日 E")

            // timeDay 0 gives 上午 and 1 gives 下午; any other value, negatives included, falls to 晚上.
            val dayStr = when (data.signCourse.timeDay) {
                0 -> "上午"
                1 -> "下午"
                else -> "晚上"
            }
            // For example, timeDay 1 and times 3 show 下午  第3节, with two spaces after the day part.
            tvNum.text = dayStr + "  " + "第" + data.signCourse.times + "节"
            tvTime.text = date
            tvLesson.text = "课程：" + data.signCourse.courseName
            tvAddr.text = "地点：" + data.signCourse.room
            // Counts the repeated sign-ins, so a record with two entries in repeatedlySignCourse
            // shows 发起2次.
            tvTimes.text = "发起" + data.repeatedlySignCourse.size.toString() + "次"

            if (listener != null) {
                // adapterPosition is read when the row is clicked, not when it is bound, so the
                // index follows later moves of the row.
                itemView.setOnClickListener { listener.onItemClick(adapterPosition, data) }
            }
        }
    }

    interface OnItemClickListener {
        fun onItemClick(pos: Int, data: TeachLessonSignRecord)
    }


}
