/*
 * Lists Major items as rows from item_leave_school_rcord and reports a tap on a row, with its
 * current position and item, to a listener. addData appends to the list handed to the constructor
 * and refreshes, while clear empties that list without notifying.
 */
package com.norroza.online.edu.common.adapter.leave_school

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.norroza.online.edu.R
import com.norroza.online.edu.api.bean.response.Major

class LeaveRecordAdapter(private var mDataList: ArrayList<Major>, private val context: Context?) :
    RecyclerView.Adapter<LeaveRecordAdapter.ViewHolder>() {
    private var mListener: OnItemClickListener? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_leave_school_rcord, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int = mDataList.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val data = mDataList[position]
        holder.setData(data, mListener, context)
    }

    /**
     * This class is nested rather than inner, so it reads nothing from the adapter and receives
     * the listener and context as arguments.
     */
    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val tvName: TextView = view.findViewById(R.id.tvName)
        private val ivType: ImageView = view.findViewById(R.id.ivType)
        private val tvType: TextView = view.findViewById(R.id.tvType)
        private val tvSize: TextView = view.findViewById(R.id.tvSize)

        fun setData(data: Major, listener: OnItemClickListener?, context: Context?) {
            // The listener given at bind time is captured here, so one set later reaches a row
            // only after that row is rebound. adapterPosition is read when the tap happens.
            itemView.setOnClickListener {
                listener?.onItemClick(adapterPosition, data)
            }
        }
    }

    fun setOnItemClickListener(l: OnItemClickListener?) {
        mListener = l
    }

    interface OnItemClickListener {
        fun onItemClick(position: Int, data: Major)
    }

    fun clear() {
        mDataList.clear()
    }

    fun addData(dataList: ArrayList<Major>) {
        mDataList.addAll(dataList)
        notifyDataSetChanged()
    }
}
