/*
 * Binds evaluation records to RecyclerView rows. Each ViewHolder reads its entry directly from the
 * adapter's list by position and fills in the name, date, level and a score label mapped from
 * reviewState, adding the remark when one exists. The point and line views act as connectors
 * between rows, so whether they show depends on the list size and the row's position. A click
 * calls the mListener lambda with the bound position and the record, and clear empties the list.
 */
package com.norroza.online.edu.common.adapter.supervisor_evalution

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.norroza.online.edu.R
import com.norroza.online.edu.api.bean.response.supervisor_evalution.AppraiseRecordDTO
import unnamed.show
import unnamed.toDateHourMinute

class EvaluationRecordAdapter(private var mDataList: ArrayList<AppraiseRecordDTO>)
    : RecyclerView.Adapter<EvaluationRecordAdapter.ViewHolder>() {

    /**
     * ViewHolder is an inner class, so this field is read when a click happens, and assigning it
     * after binding still affects rows already on screen.
     */
    var mListener: ((Int, AppraiseRecordDTO) -> Unit)? = null

    override fun getItemCount(): Int = mDataList.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.setData(position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_teach_evaluation_rcord, parent, false)
        return ViewHolder(view)
    }

    fun clear() {
        mDataList.clear()
    }

    inner class ViewHolder internal constructor(view: View) : RecyclerView.ViewHolder(view) {
        private val tvName = view.findViewById<TextView>(R.id.tvName)

        private val tvTime = view.findViewById<TextView>(R.id.tvTime)
        private val tvDate = view.findViewById<TextView>(R.id.tvDate)

        private val tvMark = view.findViewById<TextView>(R.id.tvMark)

        private val tvPoint = view.findViewById<TextView>(R.id.tvPoint)
        private val tvLine = view.findViewById<TextView>(R.id.tvLine)


        @SuppressLint("SetTextI18n")
        fun setData(pos: Int) {
            // pos is the position at bind time, and the click handler below captures the same
            // value.
            val dto = mDataList[pos]
            tvName.text = dto.userNmae
            tvDate.text = dto.createTime.toDateHourMinute()
            tvTime.text = tvTime.context.getString(R.string.evaluationLevel)+"："+ dto.score

            // reviewState values 0 to 4 each select their own string, and any other value,
            // negatives included, falls through to minLast. For example, reviewState 3 gives the
            // evaluationScore text, "：", then the 合格 string.
            tvMark.text = tvMark.context.getString(R.string.evaluationScore)+"："+tvMark.context.getString(
                when (dto.reviewState) {
                    0 -> R.string.specialExcellent
                    1 -> R.string.normalExcellent
                    2 -> R.string.secondExcellent
                    3 -> R.string.合格
                    4 -> R.string.不合格
                    else -> R.string.minLast
                }
            )
            // The remark is added on a new line below the score, but only when it is neither null
            // nor empty.
            if(dto.remark.isNullOrEmpty().not()) tvMark.append("\n"+dto.remark)

            // With one record, neither connector shows. With three records, the point shows on
            // every row and the line shows on positions 0 and 1 but not on 2.
            tvPoint.show(mDataList.size > 1)
            tvLine.show(mDataList.size > 1 && pos < mDataList.size - 1)

            // Captures pos from bind time instead of reading adapterPosition, so the callback gets
            // the position the row had when it was last bound.
            itemView.setOnClickListener { mListener?.invoke(pos, dto) }

        }
    }
}
