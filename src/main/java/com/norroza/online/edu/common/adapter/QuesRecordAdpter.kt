/*
 * Binds ResPaper.ListBean exam records into item_test_record rows, each showing the paper name,
 * start time, subject name and major name, plus a button labelled from R.string.seeReport. The
 * adapter keeps the list it was given and changes it in place through clear and addData, and rows
 * refresh when addData calls notifyDataSetChanged. One listener receives every tap as a position
 * plus a type code that separates whole-row taps from button taps. The listener is attached to a
 * row only when that row is bound, so rows bound before setOnItemClickListener get no click
 * handler until they are bound again.
 */
package com.norroza.online.edu.common.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.norroza.online.edu.R
import com.norroza.online.edu.api.bean.response.ResPaper

/**
 * 考试记录
 */
class QuesRecordAdpter(private var mDataList: ArrayList<ResPaper.ListBean>, private val context: Context?) :
    RecyclerView.Adapter<QuesRecordAdpter.ViewHolder>() {

    private var mListener: OnRecordItemClickListener? = null
    /**
     * Type codes passed to the listener: 0 for a tap anywhere on the row, 1 for a tap on the
     * button.
     */
    internal var ITEM = 0
    internal val BTN_SEE = 1

    override fun getItemCount(): Int {
        return mDataList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val data = mDataList[position]
        holder.setData(data, mListener, context)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_test_record, parent, false)
        return ViewHolder(view)
    }

    fun setOnItemClickListener(listener: OnRecordItemClickListener) {
        mListener = listener
    }

    fun clear() {
        mDataList.clear()
    }

    fun addData(dataList: ArrayList<ResPaper.ListBean>) {
        // Appends rather than replaces, so 10 rows plus 5 new ones gives 15.
        mDataList.addAll(dataList)
        notifyDataSetChanged()
    }

    /**
     * Inner, so the click lambdas can read the adapter's ITEM and BTN_SEE codes.
     */
    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val tvTitle: TextView = view.findViewById(R.id.tvTitle)
        private val tvType: TextView = view.findViewById(R.id.tvType)
        private val tvSubject: TextView = view.findViewById(R.id.tvSubject)
        private val tvTime: TextView = view.findViewById(R.id.tvTime)
        private val btnSee: Button = view.findViewById(R.id.btnSee)

        fun setData(data: ResPaper.ListBean, listener: OnRecordItemClickListener?, context: Context?) {
            tvTitle.text = data.paperName
            tvTime.text = data.startTime
            tvSubject.text = data.subjectName
            tvType.text = data.majorName
            // Context must be non-null here, because the !! throws if it is null.
            btnSee.text = context!!.resources.getText(R.string.seeReport)
            listener?.let {
                // adapterPosition is read when the tap happens, not when the row is bound, so it
                // follows later moves of the row.
                btnSee.setOnClickListener { listener.onItemClicked(adapterPosition, BTN_SEE) }
                itemView.setOnClickListener { listener.onItemClicked(adapterPosition, ITEM) }
            }
        }
    }

    interface OnRecordItemClickListener {
        fun onItemClicked(pos: Int, type: Int)
    }
}
