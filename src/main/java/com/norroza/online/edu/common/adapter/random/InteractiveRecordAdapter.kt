/*
 * Lists interactive records one per row, numbered from 1, each showing its formatted creation day
 * and its source. Only the third column takes clicks, and it reports the row's position and record
 * to the listener handed in at bind time. addData appends and redraws, and clear empties the
 * caller's own list in place.
 */
package com.norroza.online.edu.common.adapter.random

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.norroza.online.edu.R
import com.norroza.online.edu.api.bean.response.random.InteractiveRecord

import unnamed.DateUtils

class InteractiveRecordAdapter(private val mDataList: ArrayList<InteractiveRecord>) :
    RecyclerView.Adapter<InteractiveRecordAdapter.ViewHolder>() {
    private var mListener: RecordClickListener? = null

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val tvNum: TextView = view.findViewById(R.id.tvNum)
        private val tvTab1: TextView = view.findViewById(R.id.tvTab1)
        private val tvTab2: TextView = view.findViewById(R.id.tvTab2)
        private val tvTab3: TextView = view.findViewById(R.id.tvTab3)

        fun setData(data: InteractiveRecord, listener: RecordClickListener?) {
            // Position 0 shows 1. adapterPosition is read again when tvTab3 is clicked, so the
            // reported pos follows later moves of the row.
            tvNum.text = (adapterPosition + 1).toString()
            tvTab1.text = DateUtils.formatDay(data.createTime)
            tvTab2.text = data.source
            tvTab3.setOnClickListener { listener?.onItemClicked(adapterPosition, data) }
        }

    }

    interface RecordClickListener {
        fun onItemClicked(pos: Int, data: InteractiveRecord)
    }

    override fun getItemCount(): Int {
        return mDataList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.setData(mDataList[position], mListener)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val mView =
            LayoutInflater.from(parent.context).inflate(R.layout.item_random_lesson_record, parent, false)
        return ViewHolder(mView)
    }

    fun setOnItemClickListener(mListener: RecordClickListener?) {
        this.mListener = mListener
    }

    /**
     * The list is the one passed to the constructor, so the caller's list is emptied as well.
     */
    fun clear() {
        mDataList.clear()
    }

    fun addData(dataList: ArrayList<InteractiveRecord>) {
        mDataList.addAll(dataList)
        notifyDataSetChanged()
    }
}
