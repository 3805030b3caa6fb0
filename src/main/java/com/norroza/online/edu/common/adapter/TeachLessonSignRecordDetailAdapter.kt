/*
 * Shows the separate sign-in rounds of one record. It reuses the item_sign_teach_record layout but
 * hides the course number and lesson views. Binding goes from onBindViewHolder to
 * ViewHolder.setData, passing the entry at that position and the listener held at that moment.
 * Like the top-level list, the adapter works on the caller's ArrayList directly, so clear and
 * addData change it.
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
 *签到 - 底层Adapter
 *
 */
class TeachLessonSignRecordDetailAdapter(private val mDataList: ArrayList<TeachLessonSignRecord.TeachLessonSignRecord_v2>, private val context: Context?) : RecyclerView.Adapter<TeachLessonSignRecordDetailAdapter.ViewHolder>() {

    private var mListener: OnDetailItemClickListener? = null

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

    fun setOnItemClickListener(listener: OnDetailItemClickListener?) {
        this.mListener = listener
    }

    fun clear() {
        mDataList.clear()
    }

    /**
     * Appends to the current entries and then redraws all rows.
     */
    fun addData(data: ArrayList<TeachLessonSignRecord.TeachLessonSignRecord_v2>) {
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

        fun setData(data: TeachLessonSignRecord.TeachLessonSignRecord_v2, listener: OnDetailItemClickListener?, context: Context?) {
            val date = DateUtils.formatTimestamp(data.startTime, "yyyy年MM月dd日 E")
            val dayStr = when (data.timeDay) {
                0 -> "上午"
                1 -> "下午"
                else -> "晚上"
            }

            // These two views are hidden instead of filled, because this row shows only the round
            // count and the sign-in time.
            tvNum.visibility = View.GONE
            // For example, signCount 4 shows 发起签到次数：第4次 in the time slot.
            tvTime.text = "发起签到次数：" + "第" + data.signCount + "次"
            tvLesson.visibility = View.GONE
            // Only the clock part of createTime is shown, as hours, minutes and seconds, with no
            // date.
            tvAddr.text = "签到时间：" +  DateUtils.formatTimestamp(data.createTime,"HH:mm:ss")

            if (listener != null) {
                // The index comes from adapterPosition at click time, so it matches the row's
                // current place in the list.
                itemView.setOnClickListener { listener.onItemClick(adapterPosition, data) }
            }
        }
    }

    interface OnDetailItemClickListener {
        fun onItemClick(pos: Int, data: TeachLessonSignRecord.TeachLessonSignRecord_v2)
    }
}
