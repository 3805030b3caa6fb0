/*
 * Feeds a RecyclerView with the first column of a class timetable. Each TableCell becomes one
 * centered row showing its start time, period name and end time, separated by blank lines. The
 * caller's list is kept and changed in place by addData and clear. One adapter-wide flag decides
 * whether rows show their checkbox, and taps go to a single listener.
 */
package com.norroza.online.edu.common.adapter.class_schedule_v2

import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.norroza.online.edu.R
import com.norroza.online.edu.api.bean.response.class_schedule_v2.TableCell
import com.norroza.online.edu.utils.SpanStringUtils

import unnamed.AppConfig

/**
 *功能：课程表第一列适配器
 */
class TClassScheduleLeft0Adapter(private var mDataList: ArrayList<TableCell>) : RecyclerView.Adapter<TClassScheduleLeft0Adapter.ViewHolder>() {
    private var mListener: OnItemClickListener? = null
    /**
     * Shared by all rows rather than stored per cell, so checkboxes appear on every row or on
     * none.
     */
    private var isChecked = false

    inner class ViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        private var tvName: TextView = v.findViewById(R.id.tv_name)
        private var ckItem: CheckBox = v.findViewById(R.id.ck_item)

        fun setData(data: TableCell, listener: OnItemClickListener?) {
            // When the start time contains a space, only its second piece is shown, so "day 08:00"
            // becomes "08:00"; the end time is shown whole. The period name is passed again,
            // together with AppConfig.COLOR_GRAY1 and 1.2f.
            tvName.text = SpanStringUtils.setColorSizeText(
                    "${if (data.startTime.split(" ").size > 1) data.startTime.split(" ")[1] else data.startTime}\n\n${data.wrPeriodName}\n\n${data.endTime}",
                    data.wrPeriodName,
                    AppConfig.COLOR_GRAY1,
                    1.2f
            )
            tvName.gravity = Gravity.CENTER
            ckItem.visibility = if (isChecked) View.VISIBLE else View.GONE
            itemView.setOnClickListener {
                // The position is read when the tap happens, so it follows later moves. It is
                // RecyclerView.NO_POSITION if the row has since been removed.
                listener?.onItemClick(this@ViewHolder.adapterPosition, data)
            }
        }
    }

    override fun getItemCount(): Int = mDataList.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) =
            holder.setData(mDataList[position], mListener)


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
            ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_class_schedule, parent, false))

    fun setOnItemClickListener(listener: OnItemClickListener?) {
        mListener = listener
    }

    fun setIsChecked(isChecked: Boolean) {
        this.isChecked = isChecked
        notifyDataSetChanged()
    }

    fun clear() = mDataList.clear()

    interface OnItemClickListener {
        fun onItemClick(position: Int, data: TableCell)
    }

    fun addData(dataList: ArrayList<TableCell>) {
        mDataList.addAll(dataList)
        notifyDataSetChanged()
    }
}
