/*
 * Shows one calendar month per row, using two parallel lists read at the same index. dateList
 * gives a "yyyy-MM" string that sets the month and its label. mDataList gives the date strings
 * handed to that month's CalendarView. The row count comes from mDataList, so dateList must be at
 * least as long. A tapped day is reported with the row position as a "yyyy-MM-dd" string.
 */
package com.norroza.online.edu.common.adapter

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.norroza.online.edu.R
import com.norroza.online.edu.widget.CalendarView

import java.util.Date

import unnamed.DateUtils

class CalendarAdapter(private var dateList: ArrayList<String>, private var mDataList: ArrayList<ArrayList<String>>) :
        RecyclerView.Adapter<CalendarAdapter.ViewHolder>() {
    private var mListener: OnDateClickListener? = null

    override fun getItemCount(): Int {
        return mDataList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.setData(mDataList[position], mListener)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_calendar, parent, false)
        return ViewHolder(view)
    }

    fun setOnItemClickListener(listener: OnDateClickListener?) {
        mListener = listener
    }

    /**
     * Empties the rows without a redraw and leaves dateList as it is.
     */
    fun clear() {
        mDataList.clear()
    }

    /**
     * Only extends mDataList; each new row's month string must already exist at the same index in
     * dateList, since setData reads both.
     */
    fun addData(dataList: ArrayList<ArrayList<String>>) {
        mDataList.addAll(dataList)
        notifyDataSetChanged()
    }

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val calendar: CalendarView = view.findViewById(R.id.cvCalendar)
        private val month: TextView = view.findViewById(R.id.tv_month)

        fun setData(data: ArrayList<String>, listener: OnDateClickListener?) {
            // The "yyyy-MM" pattern must match the strings in dateList for the month to parse.
            calendar.setCurrentDate(DateUtils.parseDateToDate(dateList[adapterPosition], "yyyy-MM"))
            calendar.setCellSelectedColor(Color.parseColor("#FFFFFF"))
            // The same color is passed twice, so today's background has no gradient.
            calendar.setTodayBgColor(intArrayOf(Color.parseColor("#09AD85"), Color.parseColor("#09AD85")))
            calendar.setDateList(data)
            month.text = dateList[adapterPosition]
            // Each bind replaces the listener, and adapterPosition is read when the day is tapped,
            // so the reported row stays current after the list changes.
            calendar.setOnItemClickListener(object : CalendarView.OnItemClickListener {
                override fun OnItemClick(date: Date) {
                    listener?.onDateClicked(adapterPosition, DateUtils.formatDate(date, "yyyy-MM-dd"))
                }
            })
        }
    }

    interface OnDateClickListener {
        fun onDateClicked(pos: Int, date: String)
    }
}
