/*
 * Lists ResDiscipline.ListBean entries in a RecyclerView, with one item_discipline_record view for
 * each entry. onBindViewHolder hands each entry, the stored listener and the context to
 * ViewHolder.setData. That method writes the student and time, the classroom and the discipline
 * type. Only when the instructor flag is on does it also write the reporting teacher and an action
 * label. set and addData update state and then redraw all rows, and both the row and its detail
 * label report clicks.
 */
package com.norroza.online.edu.common.adapter.discipline

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.norroza.online.edu.R
import com.norroza.online.edu.api.bean.response.ResDiscipline

import unnamed.TextStyleUtils

class DisciplineRecordAdapter(
        private var mDataList: ArrayList<ResDiscipline.ListBean>, private val context: Context?
) : RecyclerView.Adapter<DisciplineRecordAdapter.ViewHolder>() {


    private var mListener: OnItemClickListener? = null

    private var isInstructor = false

    override fun getItemCount(): Int {
        return mDataList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        val data = mDataList[position]
        holder.setData(data, mListener, context)
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(parent.context).inflate(
                R.layout.item_discipline_record, parent, false)
        )
    }

    interface OnItemClickListener {
        fun onItemClicked(pos: Int, data: ResDiscipline.ListBean)
    }

    /**
     * Set this before rows are bound, because each holder receives the listener only when
     * onBindViewHolder runs.
     */
    fun setOnItemClickListener(mListener: OnItemClickListener?) {
        this.mListener = mListener
    }

    /**
     * Changes only the backing list; nothing is redrawn until notifyDataSetChanged runs, for
     * example through addData.
     */
    fun clear() {
        mDataList.clear()
    }

    fun set(isInstructor: Boolean) {
        this.isInstructor = isInstructor
        notifyDataSetChanged()
    }

    /**
     * New entries are appended in the order given, and existing ones are kept.
     */
    fun addData(dataList: ArrayList<ResDiscipline.ListBean>) {
        mDataList.addAll(dataList)
        notifyDataSetChanged()
    }

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * The child views are looked up once per holder, so a reused holder only rewrites text,
         * visibility and selection.
         */
        private val tvName: TextView = view.findViewById(R.id.tvName)
        private val tvTime: TextView = view.findViewById(R.id.tvTime)
        private val tvType: TextView = view.findViewById(R.id.tvType)
        private val detail: TextView = view.findViewById(R.id.tv_detail)
        private val tvCourse: TextView = view.findViewById(R.id.tvCourse)

        fun setData(data: ResDiscipline.ListBean, listener: OnItemClickListener?, context: Context?) {

            tvTime.text = TextStyleUtils.highlightText((data.studentName + "\n" + data.createTime), data.createTime
                    , "#666666", 0.8f)

            tvCourse.text = TextStyleUtils.colorText("${context?.getString(R.string.违纪课堂)}：${data.course}", "${context?.getString(R.string.违纪课堂)}：", "#666666")

            // An entry with type 1 shows attDiscipline, and every other value, for example 0,
            // shows classroomDiscipline.
            tvType.text = TextStyleUtils.colorText("${context?.getString(R.string.违纪类型)}：${if (data.type == 1) context?.getString(R.string.attDiscipline).toString() else context?.getString(R.string.classroomDiscipline).toString()}", "${context?.getString(R.string.违纪类型)}：", "#666666")

            // For non-instructors the name line is set to GONE, which removes it from the layout
            // instead of leaving an empty gap.
            if (isInstructor) {
                detail.text = if (data.state == 1) {
                    context?.getString(R.string.seeDetail)
                } else {
                    context?.getString(R.string.立即处理)
                }
                tvName.text = TextStyleUtils.colorText("${context?.getString(R.string.填报教师)}：${data.reportName}", "${context?.getString(R.string.填报教师)}：", "#666666")
            } else {
                tvName.visibility = View.GONE
            }

            // The detail label is selected only for state 1, so any state-based styling on it
            // follows whether the entry is handled.
            detail.isSelected = data.state == 1

            itemView.setOnClickListener {
                listener?.onItemClicked(adapterPosition, data)
            }
            // The label reports the same position and entry as a row click, so the listener
            // handles both in one place.
            detail.setOnClickListener {
                listener?.onItemClicked(adapterPosition, data)
            }


        }
    }

}
