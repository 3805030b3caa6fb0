/*
 * Lists leave-from-evaluation applications as rows of three text blocks: the requested date range
 * with its submit time, the application reason with its approval status, and the audit result. The
 * state of each ResFeedbackApply decides which lines are built and which colour the status label
 * gets.
 */
package com.norroza.online.edu.common.adapter.evaluation_teaching

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.norroza.online.edu.R
import com.norroza.online.edu.api.bean.response.evaluation_teach.ResFeedbackApply
import com.norroza.online.edu.utils.SpanStringUtils

import unnamed.AppConfig
import unnamed.toDateOnly
import unnamed.toFullDateTime

class TEvaluationApplyAdapter(private val mDataList: ArrayList<ResFeedbackApply>) : RecyclerView.Adapter<TEvaluationApplyAdapter.ViewHolder>() {
    private var mListener: ((pos: Int) -> Unit)? = null

    override fun getItemCount(): Int {
        return mDataList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val data = mDataList[position]
        // Dates show only the day part, while the submit time shows the full date and time.
        holder.apply.text = holder.apply.context.getString(R.string.applySeeDates) + "：" + data.startTime.toDateOnly() + "~" + data.endTime.toDateOnly() + "\n" +
                holder.apply.context.getString(R.string.提交时间) + "：" + data.createTime.toFullDateTime()

        // s collects the text for the approve view and r collects the text for the result view;
        // both are filled while the status is chosen below.
        val s = StringBuilder()
        var color = AppConfig.colorOrange
        val r = StringBuilder()
        // The when block returns a string resource id for the status and also appends lines to s
        // and r, so the reason is in s before the status line is added.
        val status = holder.approve.context.getString(when (data.state) {
            0 -> { //待审核
                s.append(holder.approve.context.getString(R.string.applyReason) + "：" + data.applyForRemark + "\n")
                color = AppConfig.colorOrange
                R.string.waitAudit
            }
            // For state 1 no reason is shown, and only the audit time goes to the result view.
            1 -> { //通过
                r.append(holder.result.context.getString(R.string.审核时间) + "：" + data.examineTime.toFullDateTime() + "\n")
                color = AppConfig.colorGreen
                R.string.through
            }
            else -> { //不通过
                s.append(holder.approve.context.getString(R.string.applyReason) + "：" + data.applyForRemark + "\n")
                r.append(holder.result.context.getString(R.string.不通过原因) + "：" + data.remark + "\n")
                r.append(holder.result.context.getString(R.string.审核时间) + "：" + data.examineTime.toFullDateTime() + "\n")
                color = AppConfig.colorRed
                R.string.unThrough
            }
        })
        s.append(holder.approve.context.getString(R.string.approveStatus) + "：" + status)
        // The full text, the status label and the state's colour are all passed, so the label can
        // be coloured by state.
        holder.approve.text = SpanStringUtils.setTextColor(s.toString(), status, Color.parseColor(color))

        holder.result.text = r.toString()
        // The click handler keeps the position from bind time.
        holder.itemView.setOnClickListener { mListener?.invoke(position) }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_apply_evaluation, parent, false)
        return ViewHolder(view)
    }

    fun clear() {
        mDataList.clear()
    }

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val apply: TextView = view.findViewById(R.id.apply)
        val approve: TextView = view.findViewById(R.id.approve)
        val result: TextView = view.findViewById(R.id.result)
    }
}
