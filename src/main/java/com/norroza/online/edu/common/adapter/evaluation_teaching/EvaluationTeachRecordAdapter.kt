/*
 * Lists students for a teaching evaluation, one item_evaluation_teach_stu row per Stu in the
 * shared mutable list. The inner ViewHolder reads the list and the adapter-wide className
 * directly, so setClassName and addData call notifyDataSetChanged to make every row bind again
 * with the new state. Rows of students with a non-zero appraiseStatus show the class name and a
 * timestamp. The other rows show only the name, with the class name in the time slot.
 */
package com.norroza.online.edu.common.adapter.evaluation_teaching

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.norroza.online.edu.R
import com.norroza.online.edu.api.bean.response.evaluation_teach.Stu

import unnamed.DateUtils

class EvaluationTeachRecordAdapter(private var mDataList: ArrayList<Stu>, private var context: Context?)
    : RecyclerView.Adapter<EvaluationTeachRecordAdapter.ViewHolder>() {

    private var mListener: EvaluationTeachRecordItemClickListener? = null

    private var editable: Int = 0
    private var className = ""

    override fun getItemCount(): Int {
        return mDataList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.setData(position, mListener)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_evaluation_teach_stu, parent, false)
        return ViewHolder(view)
    }

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val tvName: TextView = view.findViewById(R.id.tvName)
        private val tvClass: TextView = view.findViewById(R.id.tvClass)
        private val tvTime: TextView = view.findViewById(R.id.tvTime)

        @SuppressLint("SetTextI18n")
        fun setData(position: Int, listener: EvaluationTeachRecordItemClickListener?) {
            val data = mDataList[position]
            tvName.text = data.userName

            // With status 0 the class line is hidden and blanked, so a recycled row does not keep
            // text from an evaluated student.
            if (data.appraiseStatus != 0) {
                tvClass.visibility = View.VISIBLE
                tvClass.text = className
            } else {
                tvClass.visibility = View.GONE
                tvClass.text = ""
            }
            tvTime.text = if (data.appraiseStatus != 0) {
                // Prefers the update time whenever it is positive; a row with updateTime 0 falls
                // back to createTime.
                DateUtils.formatDateTime(if (data.updateTime > 0) data.updateTime else data.createTime)
            } else {
                className
            }

            itemView.setOnClickListener {
                // Sends the position captured at bind time together with the item that is at that
                // index in the list when the click happens.
                listener?.onItemClicked(position, mDataList[position])
            }
        }
    }

    fun setOnItemClickListener(listener: EvaluationTeachRecordItemClickListener?) {
        this.mListener = listener
    }

    fun setEditable(editable: Int) {
        this.editable = editable
        notifyDataSetChanged()
    }

    fun setClassName(className: String) {
        this.className = className
        notifyDataSetChanged()
    }

    /**
     * Empties the list without notifying, so it is paired with addData, which redraws the rows.
     */
    fun clear() {
        mDataList.clear()
    }

    fun addData(dataList: ArrayList<Stu>) {
        mDataList.addAll(dataList)
        notifyDataSetChanged()
    }

    interface EvaluationTeachRecordItemClickListener {
        fun onItemClicked(position: Int, data: Stu)
    }
}
