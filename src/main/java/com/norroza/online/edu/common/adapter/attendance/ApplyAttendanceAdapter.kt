/*
 * Shows a list of attendance records in a RecyclerView, one row per record, using the
 * item_attendance_record layout. ViewHolder.setData builds each row's labels from the context's
 * string resources and the record's fields. The caller fills the list through addData, which
 * appends and redraws every row. clear only empties the backing list without notifying, so the
 * rows stay on screen until the next addData.
 */
package com.norroza.online.edu.common.adapter.attendance

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.norroza.online.edu.R
import com.norroza.online.edu.api.bean.response.AttendanceRecord

import unnamed.DateUtils

/**
 * 考勤申请 adapter
 */
class ApplyAttendanceAdapter(
    private var mDataList: ArrayList<AttendanceRecord>,
    private val context: Context?
) : RecyclerView.Adapter<ApplyAttendanceAdapter.ViewHolder>() {

    /**
     * Handed to each holder during bind, so a listener set after rows are bound only reaches them
     * once they are bound again.
     */
    private var mListener: OnItemClickListener? = null

    override fun getItemCount(): Int = mDataList.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.setData(mDataList[position], mListener, context)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_attendance_record, parent, false)
        return ViewHolder(view)
    }

    fun setOnItemClickListener(listener: OnItemClickListener?) {
        mListener = listener
    }

    fun clear() {
        mDataList.clear()
    }

    fun addData(dataList: ArrayList<AttendanceRecord>) {
        mDataList.addAll(dataList)
        // Every row is redrawn because no item range is reported.
        notifyDataSetChanged()
    }

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val title = view.findViewById<TextView>(R.id.tv_title)
        private val time = view.findViewById<TextView>(R.id.tv_time)
        private val type = view.findViewById<TextView>(R.id.tv_type)
        private val times = view.findViewById<TextView>(R.id.tv_times)
        private val mClass = view.findViewById<TextView>(R.id.tv_class)

        fun setData(data: AttendanceRecord, listener: OnItemClickListener?, context: Context?) {
            // Both views are made visible again first because holders are reused and the leaveType
            // branch below may have hidden them for an earlier record.
            type.visibility = View.VISIBLE
            times.visibility = View.VISIBLE
            // The launch time uses startTime and falls back to createTime when startTime is null
            // or empty.
            time.text = if (data.startTime.isNullOrEmpty()) "${context?.getString(R.string.launchTime)} ${data.createTime}" else "${context?.getString(R.string.launchTime)} ${data.startTime}"
            // leaveTime is multiplied by 1000 before formatting, so a value of 90 reaches
            // DateUtils.formatDurationDm as 90000.
            times.text = String.format(context?.getString(R.string.attendance_times) + "：%s", DateUtils.formatDurationDm(data.leaveTime * 1000))
            mClass.text = String.format(context?.getString(R.string.Class) + "：%s", data.classesName)
            // Type 1 shows attendance2; type 0 and any other value show attendance1.
            type.text = when (data.type) {
                0 -> "${context?.getString(R.string.attendance_type)}：${context?.getString(R.string.attendance1)}"
                1 -> "${context?.getString(R.string.attendance_type)}：${context?.getString(R.string.attendance2)}"
                else -> "${context?.getString(R.string.attendance_type)}：${context?.getString(R.string.attendance1)}"
            }
            // leaveType 0 gives the apply title and 1 gives the add title. Any other value gives
            // the cancel title and hides the type and duration rows.
            title.text = when (data.leaveType) {
                0 -> context?.getString(R.string.applyAttendance)
                1 -> context?.getString(R.string.addAttendance)
                else -> {
                    type.visibility = View.GONE
                    times.visibility = View.GONE
                    context?.getString(R.string.cancelAttendance)
                }
            }
            data.isConsent

            if (listener != null) {
                // adapterPosition is read when the click happens, not when the row is bound, so it
                // follows later moves of the item.
                itemView.setOnClickListener {
                    listener.onItemClicked(adapterPosition, data)
                }
            }
        }
    }


    interface OnItemClickListener {
        fun onItemClicked(pos: Int, data: AttendanceRecord)
    }
}
