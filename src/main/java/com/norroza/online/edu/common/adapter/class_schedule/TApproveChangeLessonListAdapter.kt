/*
 * Lists lesson change requests for a teacher to approve, with one row per TChangeLessonRecord.
 * Each row shows the source lesson's teacher name followed by a localized phrase, plus the
 * record's creation time. setTimeShow sets whether the time column is visible on every row, and
 * taps go to the registered listener with the row's current position.
 */
package com.norroza.online.edu.common.adapter.class_schedule

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.norroza.online.edu.R
import com.norroza.online.edu.api.bean.response.class_schedule.TChangeLessonRecord

/**
 * 教师换课申请记录
 */
class TApproveChangeLessonListAdapter(private var mDataList: ArrayList<TChangeLessonRecord>,private var context: Context?) :
    RecyclerView.Adapter<TApproveChangeLessonListAdapter.ViewHolder>() {

    private var mListener: OnItemClickListener? = null
    /**
     * Holds a View visibility constant that is applied to tvTime on each bind; setTimeShow changes
     * it and rebinds all rows.
     */
    private var visible = View.VISIBLE
    private var editable = 0

    override fun getItemCount() = mDataList.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.setData(mDataList[position], mListener)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_change_lesson, parent, false)
        return ViewHolder(view)
    }

    fun setOnItemClickListener(mListener: OnItemClickListener?) {
        this.mListener = mListener
    }

    fun setEditable(editable: Int) {
        this.editable = editable
        notifyDataSetChanged()
    }

    fun clear() {
        mDataList.clear()
    }

    fun setTimeShow(visible: Int) {
        this.visible = visible
        notifyDataSetChanged()
    }

    /**
     * 重新加载数据、
     */
    fun addData(dataList: ArrayList<TChangeLessonRecord>) {
        // Appends to the existing rows; to replace them, call clear first, which does not notify
        // on its own.
        mDataList.addAll(dataList)
        notifyDataSetChanged()
    }

    inner class ViewHolder(val view: View) : RecyclerView.ViewHolder(view) {
        private val tvName: TextView = view.findViewById(R.id.tvName)
        private val tvTime: TextView = view.findViewById(R.id.tvTime)
        fun setData(data: TChangeLessonRecord, listener: OnItemClickListener?) {
            "%s${context?.getString(R.string.申请调课)}".format(data.sourceClassTimetable.courseOfflineTeacher)
                .apply {
                    // The template is %s followed by the resource string, so the teacher name from
                    // sourceClassTimetable is placed in front of the phrase.
                    tvName.text = this
                }
            tvTime.text = data.createTime
            tvTime.visibility = visible

            // A click handler is attached only when a listener exists at bind time, and
            // adapterPosition is looked up when the click happens.
            listener?.let {
                view.setOnClickListener {
                    listener.onItemClicked(adapterPosition, data)
                }
            }
        }
    }


    interface OnItemClickListener {
        fun onItemClicked(pos: Int, data: TChangeLessonRecord)
    }
}
