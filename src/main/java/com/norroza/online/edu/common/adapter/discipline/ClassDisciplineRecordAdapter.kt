/*
 * Shows ClassDiscipline records in a RecyclerView, inflating item_discipline_record for each row
 * and filling it through ViewHolder.setData. The adapter holds the record list, an optional click
 * listener and an instructor flag. onBindViewHolder passes the row's record, the current listener
 * and the context to the holder. The flag, changed through set, decides whether a row shows the
 * reporting teacher and an action label. Clicks on the row or on the detail label report back to
 * the listener with the row's position.
 */
package com.norroza.online.edu.common.adapter.discipline

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.norroza.online.edu.R
import com.norroza.online.edu.api.bean.response.morality_discipline.ClassDiscipline

import unnamed.TextStyleUtils

/**
 * The list passed in is kept as the same object, and clear and addData change it in place, so the
 * caller's list sees those changes.
 */
class ClassDisciplineRecordAdapter(
        private var mDataList: ArrayList<ClassDiscipline>, private val context: Context?
) : RecyclerView.Adapter<ClassDisciplineRecordAdapter.ViewHolder>() {


    /**
     * The listener is handed to each holder at bind time, so rows bound before
     * setOnItemClickListener keep the old listener until they are bound again.
     */
    private var mListener: OnItemClickListener? = null

    /**
     * Starts false, so a new adapter binds every row in the non-instructor form until set(true) is
     * called.
     */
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
        fun onItemClicked(pos: Int, data: ClassDiscipline)
    }

    fun setOnItemClickListener(mListener: ClassDisciplineRecordAdapter.OnItemClickListener?) {
        this.mListener = mListener
    }

    /**
     * Removes every record but does not notify the view; the rows refresh at the next notify, such
     * as the one addData makes.
     */
    fun clear() {
        mDataList.clear()
    }

    /**
     * Every row is rebound because the flag changes what each row shows.
     */
    fun set(isInstructor: Boolean) {
        this.isInstructor = isInstructor
        notifyDataSetChanged()
    }

    /**
     * Adds the new records after the existing ones without removing duplicates, then redraws the
     * whole list rather than only the added range.
     */
    fun addData(dataList: ArrayList<ClassDiscipline>) {
        mDataList.addAll(dataList)
        notifyDataSetChanged()
    }

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val ivStatus: ImageView
        private val tvName: TextView
        private val tvTime: TextView
        private val tvType: TextView
        private val detail: TextView
        private val tvCourse: TextView


        init {
            ivStatus = view.findViewById(R.id.ivStatus)
            tvName = view.findViewById(R.id.tvName)
            tvTime = view.findViewById(R.id.tvTime)
            tvType = view.findViewById(R.id.tvType)
            detail = view.findViewById(R.id.tv_detail)
            tvCourse = view.findViewById(R.id.tvCourse)
        }


        fun setData(data: ClassDiscipline, listener: OnItemClickListener?, context: Context?) {

            // The student name and creation time go on two lines, and only the time is passed as
            // the part to style, with a grey colour and a 0.8 factor.
            tvTime.text = TextStyleUtils.highlightText((data.studentName + "\n" + data.createTime), data.createTime
                    , "#666666", 0.8f)

            tvCourse.text = TextStyleUtils.colorText("${context?.getString(R.string.违纪课堂)}：${data.course}", "${context?.getString(R.string.违纪课堂)}：", "#666666")

            // A type of 1 selects the attDiscipline label, and any other value, for example 2,
            // selects classroomDiscipline; the grey colour goes on the 违纪类型 prefix.
            tvType.text = TextStyleUtils.colorText("${context?.getString(R.string.违纪类型)}：${if (data.type == 1) context?.getString(R.string.attDiscipline).toString() else context?.getString(R.string.classroomDiscipline).toString()}", "${context?.getString(R.string.违纪类型)}：", "#666666")
            if (isInstructor) {
                // A state of 1 shows seeDetail, and any other state, for example 0, shows 立即处理.
                detail.text = if (data.state == 1) {
                    context?.getString(R.string.seeDetail)
                } else {
                    context?.getString(R.string.立即处理)
                }
                tvName.text = TextStyleUtils.colorText("${context?.getString(R.string.填报教师)}：${data.reportName}", "${context?.getString(R.string.填报教师)}：", "#666666")
            } else {
                tvName.visibility = View.GONE
            }

            // A state of 1 marks the status icon as selected, so a handled record and an open one
            // can be drawn differently.
            ivStatus.isSelected = data.state == 1

            itemView.setOnClickListener {
                // adapterPosition is read when the click happens, not at bind time, so it gives
                // the row's current place in the list.
                listener?.onItemClicked(adapterPosition, data)
            }
            detail.setOnClickListener {
                listener?.onItemClicked(adapterPosition, data)
            }
        }
    }

}
