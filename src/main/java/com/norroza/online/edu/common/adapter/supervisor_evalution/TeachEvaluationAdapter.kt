/*
 * Shows supervisor evaluation entries in a RecyclerView, one item_supervisor_evaluation row per
 * TeachEvaluation. The adapter keeps the list handed to its constructor and changes it in place
 * rather than copying it. onCreateViewHolder inflates a row, onBindViewHolder passes the entry to
 * ViewHolder.setData, and a tap on the row calls mListener with the row's position and entry. To
 * reload, call clear and then addData, because only addData notifies the RecyclerView.
 */
package com.norroza.online.edu.common.adapter.supervisor_evalution

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.norroza.online.edu.R
import com.norroza.online.edu.api.bean.response.supervisor_evalution.TeachEvaluation
import unnamed.show
import unnamed.txtRes
import unnamed.toDateHourMinute

/**
 * 督导评价 列表adapter
 */
class TeachEvaluationAdapter(private val mDataList: ArrayList<TeachEvaluation>, var mListener: ((Int, TeachEvaluation) -> Unit)? = null) : RecyclerView.Adapter<TeachEvaluationAdapter.ViewHolder>() {

    override fun getItemCount(): Int {
        return mDataList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.setData(mDataList[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_supervisor_evaluation, parent, false)
        return ViewHolder(view)
    }

    /**
     * Empties the shared list without notifying, so the RecyclerView redraws only at the next
     * notify, such as the one in addData.
     */
    fun clear() {
        mDataList.clear()
    }

    fun addData(dataList: ArrayList<TeachEvaluation>) {
        mDataList.addAll(dataList)
        notifyDataSetChanged()
    }

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val tvName: TextView = view.findViewById(R.id.tv_name)
        private val tvState: TextView = view.findViewById(R.id.tv_state)
        private val tvCourse: TextView = view.findViewById(R.id.tv_course)
        private val tvTime: TextView = view.findViewById(R.id.tv_time)
        private val llItem: LinearLayout = view.findViewById(R.id.ll_item)

        @SuppressLint("SetTextI18n")
        fun setData(data: TeachEvaluation) {
            tvName.text = data.appraiseTermName
            tvCourse.show(false)
            tvTime.text = data.appraiseTime.toDateHourMinute()
            // A null reviewState sets empty text so a recycled row does not keep the previous
            // entry's state. Any code outside 0 to 4, such as 7, shows minLast.
            if (data.reviewState != null) {
                tvState.txtRes(when (data.reviewState) {
                    0 -> R.string.specialExcellent
                    1 -> R.string.normalExcellent
                    2 -> R.string.secondExcellent
                    3 -> R.string.合格
                    4 -> R.string.不合格
                    else -> R.string.minLast
                })
            } else {
                tvState.text = ""
            }

            // mListener and adapterPosition are read when the row is tapped, so a listener
            // assigned after binding still fires and the position follows the row's current place.
            llItem.setOnClickListener {
                mListener?.invoke(adapterPosition, data)
            }
        }
    }
}
