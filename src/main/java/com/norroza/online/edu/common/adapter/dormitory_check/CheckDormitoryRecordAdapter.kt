/*
 * Shows dormitory patrol records in a RecyclerView, one item_check_record row per entry of the
 * mutable list passed in. onBindViewHolder hands each record, the current click listener and the
 * context to ViewHolder.setData. setData builds four "label：value" lines and greys the value part
 * with #666666. The list is shared state changed by clear and addData; clear does not notify the
 * view, so callers refresh by calling clear and then addData, whose notifyDataSetChanged redraws
 * every row.
 */
package com.norroza.online.edu.common.adapter.dormitory_check

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.norroza.online.edu.R
import com.norroza.online.edu.api.bean.response.check_dormitory.CheckDormitoryRecord
import com.norroza.online.edu.utils.SpanStringUtils

import unnamed.DateUtils

/**
 *  <p> 宿舍巡查记录 </p>
 *
 */
class CheckDormitoryRecordAdapter(private var mDataList: ArrayList<CheckDormitoryRecord>, private val context: Context?)
    : RecyclerView.Adapter<CheckDormitoryRecordAdapter.ViewHolder>() {
    /**
     * Null until setOnItemClickListener is called; the listener is handed over at bind time, so
     * rows bound while it is null ignore clicks until they are bound again.
     */
    private var mListener: CheckDormitoryItemClickListener? = null

    override fun getItemCount(): Int {
        return mDataList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val data = mDataList[position]
        holder.setData(data, mListener, context)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_check_record, parent, false)
        return ViewHolder(view)
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        // 宿舍
        private val tvName: TextView = view.findViewById(R.id.tvName)
        // 巡查类别
        private val tvType: TextView = view.findViewById(R.id.tvType)
        // 学生
        private val tvStudent: TextView = view.findViewById(R.id.tvStudent)
        //  日期
        private val tvDate: TextView = view.findViewById(R.id.tvDate)


        fun setData(data: CheckDormitoryRecord, listener: CheckDormitoryItemClickListener?, context: Context?) {
            tvName.text = SpanStringUtils.setTextColor("${context?.getString(R.string.patrolDormitory2)}：${data.dormitoryName}", data.dormitoryName, "#666666")

            tvType.text = SpanStringUtils.setTextColor("${context?.getString(R.string.巡查类型)}：${data.accessControlTypeName}"
                    , data.accessControlTypeName, "#666666")

            // The responsible person goes on a second line only when dutyUserName is neither null
            // nor empty, and only the student name is coloured.
            tvStudent.text = SpanStringUtils.setTextColor("${context?.getString(R.string.学生)}：${data.studentName}" +
                    (if (data.dutyUserName.isNullOrEmpty()) "" else "\n${context?.getString(R.string.责任人)}：${data.dutyUserName}")
                    , data.studentName, "#666666")

            // The same formatted time is computed again as the span target, so the coloured part
            // matches the text that is shown.
            tvDate.text = SpanStringUtils.setTextColor("${context?.getString(R.string.patrolTime)}：${DateUtils.formatDateTime(data.createTime)}",
                    DateUtils.formatDateTime(data.createTime), "#666666")

            itemView.setOnClickListener {
                // adapterPosition is read when the click happens, so the reported index follows
                // the row if items shift after binding.
                listener?.onItemClicked(adapterPosition, data)
            }
        }

    }

    fun setOnItemClickListener(listener: CheckDormitoryItemClickListener?) {
        this.mListener = listener
    }

    /**
     * Empties the list without notifying the RecyclerView, so it is meant to be followed by
     * addData.
     */
    fun clear() {
        mDataList.clear()
    }

    fun addData(dataList: ArrayList<CheckDormitoryRecord>) {
        mDataList.addAll(dataList)
        notifyDataSetChanged()
    }

    interface CheckDormitoryItemClickListener {
        fun onItemClicked(position: Int, data: CheckDormitoryRecord)
    }
}
