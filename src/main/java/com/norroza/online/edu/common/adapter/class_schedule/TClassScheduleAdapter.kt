/*
 * Shows timetable cells in a RecyclerView. Each row shows the course name in white on a blue
 * rounded background. One checkbox-visibility switch applies to the whole adapter. Every tap,
 * whatever the cell holds, goes to the listener with the row position and cell.
 */
package com.norroza.online.edu.common.adapter.class_schedule

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.norroza.online.edu.R
import com.norroza.online.edu.api.bean.response.class_schedule_v2.TableCell

/**
 * 课表的适配器
 *
 * @param mDataList 课表格子列表
 * **/


class TClassScheduleAdapter(private var mDataList: ArrayList<TableCell>) : RecyclerView.Adapter<TClassScheduleAdapter.ViewHolder>() {
    /**
     * Set by setIsChecked, which rebinds all rows. True shows the checkbox on every cell. False
     * hides it and removes its space from the layout.
     */
    private var isChecked: Boolean = false
    private var mListener: OnItemClickListener? = null
    private var textColor = Color.parseColor("#FFFFFF")

    fun setOnItemClickListener(mListener: OnItemClickListener?) {
        this.mListener = mListener
    }

    interface OnItemClickListener {
        fun onItemClicked(pos: Int, data: TableCell)
    }

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val ckItem: CheckBox = view.findViewById(R.id.ckItem)
        private val tvName: TextView = view.findViewById(R.id.tvName)
        private val rootView: View = view

        fun setData(data: TableCell, listener: OnItemClickListener?) {
            tvName.setTextColor(textColor)
            tvName.text = ""
            data.courseTableDTO?.let {
                // Cells whose name is shorter than two characters, or that have no course, keep
                // empty text and get no background here.
                if (it.courseOfflineName.length > 1) {
                    tvName.text = it.courseOfflineName
                    tvName.setBackgroundResource(R.drawable.round5_blue_bg)
                }
            }
            if (isChecked) {
                ckItem.visibility = View.VISIBLE
            } else {
                ckItem.visibility = View.GONE
            }
            // Taps are passed on whatever the checkbox visibility or course content.
            rootView.setOnClickListener {
                listener?.onItemClicked(adapterPosition, data)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_class_schedule, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.setData(mDataList[position], mListener)
    }

    /**
     * Each position gets its own view type, so a holder is never reused for another position.
     */
    override fun getItemViewType(position: Int): Int {
        return position
    }

    override fun getItemCount(): Int {
        return mDataList.size
    }

    fun setIsChecked(isChecked: Boolean) {
        this.isChecked = isChecked
        notifyDataSetChanged()
    }

    /**
     * Empties the list without notifying. The view updates on the next notifying call, such as
     * addData.
     */
    fun clear() {
        mDataList.clear()
    }

    fun addData(dataList: ArrayList<TableCell>) {
        mDataList.addAll(dataList)
        notifyDataSetChanged()
    }

}
