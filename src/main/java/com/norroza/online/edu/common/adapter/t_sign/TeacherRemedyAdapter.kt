/*
 * Lists TeacherRemedyList entries as item_t_sign_record rows, each with the course name and a
 * multi-line block giving session, class time, class and room. The adapter keeps the caller's list
 * and edits it in place. clear does not notify, so a reload is clear followed by addData, whose
 * notifyDataSetChanged redraws every row. The listener given to setOnItemClickListener is passed
 * to each row at bind time and captured by that row's click handler. Rows bound before the
 * listener changes keep the old one until they are bound again.
 */
package com.norroza.online.edu.common.adapter.t_sign

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.norroza.online.edu.R
import com.norroza.online.edu.api.bean.response.check_work_attendance.TeacherRemedyList
import unnamed.formatTimestamp

/**
 * Class:  补签
 */
class TeacherRemedyAdapter(private val mDataList: ArrayList<TeacherRemedyList>, private var context: Context?) : RecyclerView.Adapter<TeacherRemedyAdapter.ViewHolder>() {
    interface OnRemedyItemClickListener {
        fun onItemClicked(pos: Int, data: TeacherRemedyList)
    }

    private var editable = 0
    private var mListener: OnRemedyItemClickListener? = null

    override fun getItemCount(): Int {
        return mDataList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.setData(mDataList[position], mListener)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_t_sign_record, parent, false)
        return ViewHolder(view)
    }

    fun setOnItemClickListener(mListener: OnRemedyItemClickListener?) {
        this.mListener = mListener
    }

    fun setEditable(editable: Int) {
        this.editable = editable
        notifyDataSetChanged()
    }

    fun clear() {
        mDataList.clear()
    }

    fun addData(dataList: ArrayList<TeacherRemedyList>) {
        mDataList.addAll(dataList)
        notifyDataSetChanged()
    }

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val tvName: TextView = view.findViewById(R.id.tv_name)
        private val info: TextView = view.findViewById(R.id.info)
        private val tvState: TextView = view.findViewById(R.id.tv_state)

        @SuppressLint("SetTextI18n")
        fun setData(data: TeacherRemedyList, listener: OnRemedyItemClickListener?) {
            // Resources are read through the row view's own context, not the adapter's constructor
            // context.
            val context = itemView.context
            tvName.text = data.courseName
            // The text is built from literal characters and string resources. For weekNumber 3,
            // dayWeek 2 and timeDay 1 it gives the 课程节次 label, then 第3周周2, then the 上午 text, a
            // space and timeStr. Any timeDay outside 0 to 4 uses 晚上. Start and end times go
            // through formatTimestamp with the pattern yyyy-MM-dd HH:mm, and every line ends with
            // a newline, including the last.
            info.text = "${context?.getString(R.string.课程节次)}：第${data.weekNumber}周周${data.dayWeek}${when (data.timeDay) {
                0 -> context?.getString(R.string.早上)
                1 -> context?.getString(R.string.上午)
                2 -> context?.getString(R.string.中午)
                3 -> context?.getString(R.string.下午)
                4 -> context?.getString(R.string.傍晚)
                else -> context?.getString(R.string.晚上)
            }} ${data.timeStr}\n${context?.getString(R.string.上课时间)}：${data.startTime.formatTimestamp("yyyy-MM-dd HH:mm")}~${data.endTime.formatTimestamp("yyyy-MM-dd HH:mm")}\n${context?.getString(R.string.上课班级)}：${data.className}\n${context?.getString(R.string.上课地点)}：${data.room}\n"
            // adapterPosition is read at tap time, not bind time, so it follows the row if items
            // shift before the tap.
            itemView.setOnClickListener {
                listener?.onItemClicked(adapterPosition, data)
            }
        }
    }
}
