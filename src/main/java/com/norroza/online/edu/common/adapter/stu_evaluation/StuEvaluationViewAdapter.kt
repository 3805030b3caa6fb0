/*
 * Shows the questions of one evaluation, one StuEvaluationView per row, and writes each chosen
 * score back into its QuesItem. Each bind numbers the question from its position, applies the
 * editable flag, and installs a fresh option handler. setEditable rebinds all rows so the flag
 * takes effect on visible rows.
 */
package com.norroza.online.edu.common.adapter.stu_evaluation

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.norroza.online.edu.R
import com.norroza.online.edu.api.bean.response.stu_evaluation.QuesItem
import com.norroza.online.edu.widget.StuEvaluationView

class StuEvaluationViewAdapter(private var mDataList: ArrayList<QuesItem>) :
        RecyclerView.Adapter<StuEvaluationViewAdapter.ViewHolder>() {
    private var mListener: OnItemClickListener? = null
    /**
     * Starts true, so questions can be answered until setEditable(false) is called.
     */
    private var editable: Boolean = true

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return ViewHolder(inflater.inflate(R.layout.item_stu_evaluation_ques, parent, false))
    }

    override fun getItemCount() = mDataList.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val data = mDataList[position]
        // The listener is read at bind time, so one set later reaches only rows bound after that.
        holder.setData(data, mListener)
    }

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val cvQues: StuEvaluationView = view.findViewById(R.id.cvQues)


        @SuppressLint("SetTextI18n")
        fun setData(data: QuesItem, listener: OnItemClickListener?) {
            // Numbering is 1-based: the row at position 0 shows question 1.
            data.order = adapterPosition + 1
            cvQues.setEnable(editable)
            cvQues.initStuQues(data)
            cvQues.setOnOptionClick(object : StuEvaluationView.OptionClickListener {
                override fun onOptionClick(answer: String) {
                    // The score is stored even when empty, but the listener hears only of
                    // non-empty answers.
                    data.score = answer
                    if (answer.isNotEmpty()) listener?.onItemClicked(adapterPosition, data)
                }
            })
        }
    }

    interface OnItemClickListener {
        fun onItemClicked(pos: Int, data: QuesItem)
    }

    fun setOnItemClickListener(listener: OnItemClickListener?) {
        this.mListener = listener
    }

    @SuppressLint("NotifyDataSetChanged")
    fun setEditable(boolean: Boolean) {
        editable = boolean
        notifyDataSetChanged()
    }

}
