/*
 * Shows students' entry and exit scan records as rows in a RecyclerView, one row per
 * SecurityScanRecord in the list passed to the constructor. onCreateViewHolder inflates each row,
 * and onBindViewHolder hands the record and the current listener to ViewHolder.setData, which
 * fills the texts and wires the row click. The listener is captured at bind time, so it must be
 * set before the rows bind.
 */
package com.norroza.online.edu.common.adapter.through_code

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.norroza.online.edu.R
import com.norroza.online.edu.api.bean.response.through_code.SecurityScanRecord

import unnamed.DateUtils

/**
 * 学生出入记录
 */
class ThroughScanRecordAdapter(private val mDataList: ArrayList<SecurityScanRecord>) :
    RecyclerView.Adapter<ThroughScanRecordAdapter.ViewHolder>(){

    /**
     * Optional. When null, row clicks do nothing.
     */
    private var mListener: ThroughScanRecordItemClickListener? = null

    override fun getItemCount(): Int {
        return mDataList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val data = mDataList[position]
        holder.setData(data, mListener)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_stu_through_record2, parent, false))
    }

    /**
     * Rows already bound keep the listener they captured. Only rows bound after this call use the
     * new one.
     */
    fun setOnItemClickListener(mListener: ThroughScanRecordItemClickListener?) {
        this.mListener = mListener
    }

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val tvTitle1 : TextView = view.findViewById(R.id.tvTitle1)
        private val tvTitle2 : TextView = view.findViewById(R.id.tvTitle2)
        private val tvInfo1 : TextView = view.findViewById(R.id.tv1)
        private val tvInfo2 : TextView = view.findViewById(R.id.tv2)

        /**
         * Resets visibility on every bind because holders are recycled, so a reused row never
         * keeps a state from an earlier record.
         */
        @SuppressLint("SetTextI18n")
        fun setData(data: SecurityScanRecord, listener: ThroughScanRecordItemClickListener?) {
            tvTitle1.visibility = View.VISIBLE
            tvTitle2.visibility = View.GONE
            // scanType 0: leaving, otherwise: entering
            if (data.scanType == 0) {
                tvTitle1.text = "学生姓名：${data.studentName}"
                tvInfo1.text = "出入事由：${if (data.sourceType==0) "请假" else "离返校"}"
                // Both branches show the same name and reason. They differ only in the label in
                // front of the scan time.
                tvInfo2.text = "出门时间：${DateUtils.formatDay(data.scanTime)}"
            } else {
                tvTitle1.text = "学生姓名：${data.studentName}"
                tvInfo1.text = "出入事由：${if (data.sourceType==0) "请假" else "离返校"}"
                tvInfo2.text = "进门时间：${DateUtils.formatDay(data.scanTime)}"
            }

            // adapterPosition is read when the row is clicked, not at bind time, so it reflects
            // the row's current place in the list. It can be RecyclerView.NO_POSITION if the item
            // is being removed.
            itemView.setOnClickListener {
                listener?.onItemClicked(adapterPosition)
            }
        }
    }

    /**
     * Reports the clicked row's position, which indexes the list passed to the adapter.
     */
    interface ThroughScanRecordItemClickListener {
        fun onItemClicked(pos: Int)
    }

}
