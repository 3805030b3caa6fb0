/*
 * Shows the header row of the student timetable: the first two cells are fixed column labels and
 * the later cells are weekday cells that show a day number taken from each SchoolCalendar. Callers
 * load data through clear and then addData. A registered listener receives taps on weekday cells
 * only.
 */
package com.norroza.online.edu.common.adapter.class_schedule

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.norroza.online.edu.R
import com.norroza.online.edu.api.bean.response.class_schedule.SchoolCalendar

import unnamed.DateUtils

/**
 *  学生课表-课周
 */
class StuClassScheduleTopAdapter(private var mDataList: ArrayList<SchoolCalendar>) :
        RecyclerView.Adapter<StuClassScheduleTopAdapter.ViewHolder>() {

    private var mListener: OnItemClickListener? = null
    private var isChecked = false
    /**
     * Today's date in yyyy-MM-dd form, captured once when the adapter is created; setData compares
     * each entry's fullDate against this value for the whole life of the adapter.
     */
    private val dateStr = DateUtils.formatTimestamp(System.currentTimeMillis(), "yyyy-MM-dd")

    override fun getItemCount() = mDataList.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.setData(mDataList[position], mListener)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_class_schedule_top_stu, parent, false)
        return ViewHolder(view)
    }

    /**
     * The listener is handed to each holder at bind time, so a listener set after rows are bound
     * only reaches them on their next bind.
     */
    fun setOnItemClickListener(mListener: OnItemClickListener?) {
        this.mListener = mListener
    }

    fun setIsChecked(isChecked: Boolean) {
        this.isChecked = isChecked
        notifyDataSetChanged()
    }


    fun clear() {
        // Empties the list without notifying; the screen refreshes with the addData call that
        // normally follows.
        mDataList.clear()
    }

    /**
     * 重新加载数据、
     */
    fun addData(dataList: ArrayList<SchoolCalendar>) {
        // Appends to the current rows rather than replacing them, so a reload needs clear first.
        mDataList.addAll(dataList)
        notifyDataSetChanged()
    }

    inner class ViewHolder(val view: View) : RecyclerView.ViewHolder(view) {
        private val week: TextView = view.findViewById(R.id.tvWeek)
        private val date: TextView = view.findViewById(R.id.tvDate)
        private val llDate: LinearLayout = view.findViewById(R.id.llDate)

        fun setData(data: SchoolCalendar, listener: OnItemClickListener?) {
            val context = itemView.context
            // the first two columns are header columns without a date
            if (adapterPosition > 1) {
                llDate.visibility = View.VISIBLE
                // The cell whose fullDate contains today's date string is disabled.
                date.isEnabled = !data.fullDate.contains(dateStr)
                date.isSelected = data.isSelect
                // Keeps only the text after the last dash, so a value in yyyy-MM-dd form shows
                // just its two-digit day.
                date.text = data.fullDate.split("-").last()
            } else {
                llDate.visibility = View.GONE
            }
            // Labels follow position, not data: positions 0 and 1 get the two header labels, 2
            // through 8 get the weekdays starting with 周一, and any later position gets an empty
            // string.
            week.text = when (adapterPosition) {
                0 -> context.getString(R.string.时段)
                1 -> context.getString(R.string.节次)
                2 -> context.getString(R.string.周一)
                3 -> context.getString(R.string.周二)
                4 -> context.getString(R.string.周三)
                5 -> context.getString(R.string.周四)
                6 -> context.getString(R.string.周五)
                7 -> context.getString(R.string.周六)
                8 -> context.getString(R.string.周日)
                else -> ""
            }


            // adapterPosition is read when the tap happens, and taps on the two header cells are
            // ignored.
            view.setOnClickListener {
                if (adapterPosition > 1)
                    listener?.onItemClicked(adapterPosition, data)
            }
        }
    }

    fun interface OnItemClickListener {
        fun onItemClicked(pos: Int, data: SchoolCalendar)
    }
}
