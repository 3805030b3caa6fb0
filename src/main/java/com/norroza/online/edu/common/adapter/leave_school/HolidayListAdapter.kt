/*
 * Lists Holiday records with name, teacher and creation time, and uses one shared visibility value
 * for every row's status label. setVisible changes that value and rebinds all rows, so the labels
 * show or hide together. A row tap reports its current position and its record to the listener,
 * and addData appends to the list passed in and refreshes.
 */
package com.norroza.online.edu.common.adapter.leave_school

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.norroza.online.edu.R
import com.norroza.online.edu.api.bean.response.leave_school.Holiday

import unnamed.DateUtils

class HolidayListAdapter(
    private var mDataList: ArrayList<Holiday>,
    private val context: Context?
) :
    RecyclerView.Adapter<HolidayListAdapter.ViewHolder>() {
    private var mListener: OnItemClickListener? = null
    private var visible = View.GONE

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_holiday_leave_school, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int = mDataList.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val data = mDataList[position]
        holder.setData(data, mListener, context)
    }

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val tvName: TextView = view.findViewById(R.id.tvName)
        private val tvStatus: TextView = view.findViewById(R.id.tvStatus)
        private val tvTime: TextView = view.findViewById(R.id.tvTime)
        private val tvTeacher: TextView = view.findViewById(R.id.tvTeacher)

        fun setData(data: Holiday, listener: OnItemClickListener?, context: Context?) {
            tvName.text = data.name
            // The label strings come from the context passed to the constructor and are joined to
            // the value with a full-width colon.
            tvTeacher.text = context?.getString(R.string.teacher) + "：" + data.teacher
            // createTtime is passed to DateUtils.formatTimestamp with a pattern that runs from
            // year down to seconds.
            tvTime.text = context?.getString(R.string.创建时间) + "：" + DateUtils.formatTimestamp(data.createTtime, "yyyy-MM-dd HH:mm:ss")
            tvStatus.visibility = visible
            // The listener is passed in at bind time, so a newly set listener reaches only the
            // rows bound after it was set.
            itemView.setOnClickListener {
                listener?.onItemClicked(adapterPosition, data)
            }
        }
    }

    fun setOnItemClickListener(l: OnItemClickListener?) {
        mListener = l
    }

    fun interface OnItemClickListener {
        fun onItemClicked(pos: Int, data: Holiday)
    }

    fun setVisible(v: Int) {
        visible = v
        notifyDataSetChanged()
    }

    fun clear() {
        mDataList.clear()
    }

    fun addData(dataList: ArrayList<Holiday>) {
        mDataList.addAll(dataList)
        notifyDataSetChanged()
    }
}
