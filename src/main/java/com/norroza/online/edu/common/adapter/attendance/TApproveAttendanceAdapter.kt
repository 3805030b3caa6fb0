/*
 * Binds attendance approval records into RecyclerView rows inflated from item_attendance_record.
 * The adapter keeps a reference to the caller's list and changes it in place through clear and
 * addData. onBindViewHolder passes each bean, the current listener and the context to
 * ViewHolder.setData. setData fills the applicant, start time, leave type, duration, class and
 * status badge. A click on a row reports its current adapter position and bean to the registered
 * OnItemClickListener.
 */
package com.norroza.online.edu.common.adapter.attendance

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.norroza.online.edu.R
import com.norroza.online.edu.api.bean.response.ResApproveAttendance
import unnamed.DateUtils

class TApproveAttendanceAdapter(
    private var mDataList: ArrayList<ResApproveAttendance.ListBean>,
    private val context: Context?
) : RecyclerView.Adapter<TApproveAttendanceAdapter.ViewHolder>() {
    /**
     * Held at adapter level and handed to each bind, so a listener set later only reaches rows
     * bound after that point.
     */
    private var mListener: OnItemClickListener? = null
    interface OnItemClickListener {
        fun onItemClicked(pos: Int, data: ResApproveAttendance.ListBean)
    }

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val title = view.findViewById<TextView>(R.id.tv_name)
        private val time = view.findViewById<TextView>(R.id.tvEndTime)
        private val type = view.findViewById<TextView>(R.id.tvType)
        private val times = view.findViewById<TextView>(R.id.tvTime)
        private val mClass = view.findViewById<TextView>(R.id.tvClass)
        private val state = view.findViewById<TextView>(R.id.tvStatus)

        fun setData(data: ResApproveAttendance.ListBean, listener: OnItemClickListener?, context: Context?) {
            // Both rows are reset to visible first because holders are recycled, and a row last
            // bound to a cancellation would otherwise stay hidden.
            type.visibility = View.VISIBLE
            times.visibility = View.VISIBLE
            // Any leaveType other than 0 or 1 hides the type and duration rows.
            when (data.leaveType) {
                0 -> context?.getString(R.string.applyAttendance)
                1 -> context?.getString(R.string.addAttendance)
                else -> {
                    type.visibility = View.GONE//取消 不展示假期/公假
                    times.visibility = View.GONE
                    context?.getString(R.string.cancelAttendance)
                }
            }
            title.text = StringBuilder().append(context?.getString(R.string.申请人)).append("：").append(data.userName).toString()
            time.text = StringBuilder().append(context?.getString(R.string.launchTime)).append(" ").append(data.startTime).toString()
            // Type 1 uses the attendance2 label, while 0 and every other value fall back to
            // attendance1.
            type.text = when (data.type) {
                0 -> StringBuilder().append(context?.getString(R.string.attendance_type)).append("：").append(context?.getString(R.string.attendance1)).toString()
                1 -> StringBuilder().append(context?.getString(R.string.attendance_type)).append("：").append(context?.getString(R.string.attendance2)).toString()
                else -> StringBuilder().append(context?.getString(R.string.attendance_type)).append("：").append(context?.getString(R.string.attendance1)).toString()
            }
            // leaveTime is scaled by 1000 before formatting, so 5400 is passed as 5400000, and the
            // localized label plus "：%s" forms the format string.
            times.text =
                String.format(StringBuilder().append(context?.getString(R.string.attendance_times)).append("：%s").toString(), DateUtils.formatDurationDm(data.leaveTime * 1000))
            mClass.text = String.format(StringBuilder().append(context?.getString(R.string.Class)).append("：%s").toString(), data.classesName)
            // Each status value sets its own text and background drawable, and values outside 0 to
            // 2 set neither.
            when (data.isDone) {
                0 -> {
                    state.text = context?.getString(R.string.approve1)
                    state.setBackgroundResource(R.drawable.circle_warn_bg)
                }
                1 -> {
                    state.text = context?.getString(R.string.approve3)
                    state.setBackgroundResource(R.drawable.circle_red_bg)
                }
                2 -> {
                    state.text = context?.getString(R.string.approve2)
                    state.setBackgroundResource(R.drawable.circle_blue_bg)
                }
            }
            state.visibility = View.VISIBLE

            // adapterPosition is read when the click happens rather than at bind time, so it
            // follows later inserts or removals, and a null listener makes the click do nothing.
            itemView.setOnClickListener { listener?.onItemClicked(adapterPosition, data) }
        }
    }

    override fun getItemCount(): Int = mDataList.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.setData(mDataList[position], mListener, context)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_attendance_record, parent, false))

    fun setOnItemClickListener(mListener: OnItemClickListener?) {
        this.mListener = mListener
    }

    /**
     * Empties the shared list without notifying, so the rows on screen only change at the next
     * notify, such as the one in addData.
     */
    fun clear() {
        mDataList.clear() //清空
    }

    /**
     * Appends to the end of the list and rebinds everything with notifyDataSetChanged rather than
     * a ranged insert notification.
     */
    fun addData(dataList: ArrayList<ResApproveAttendance.ListBean>) {
        mDataList.addAll(dataList)
        notifyDataSetChanged()
    }
}
