/*
 * Shows evaluation questions, each row an EvaluationTeachView filled from one EvaluationTeachQues
 * in the shared list. Binding numbers the question and applies the adapter-wide editable flag. It
 * also installs an option handler that writes the chosen answer back into the same list item
 * before notifying the listener, so the list itself holds the answers.
 */
package com.norroza.online.edu.common.adapter.evaluation_teaching

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.norroza.online.edu.R
import com.norroza.online.edu.api.bean.response.evaluation_teach.EvaluationTeachQues
import com.norroza.online.edu.widget.EvaluationTeachView

class EvaluationTeachViewAdapter(private var mDataList: ArrayList<EvaluationTeachQues>, private val context: Context?)
    : RecyclerView.Adapter<EvaluationTeachViewAdapter.ViewHolder>() {
    private var mListener: EvaluationTeachViewItemClickListener? = null
    private var editable = true

    override fun getItemCount(): Int {
        return mDataList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val data = mDataList[position]
        holder.setData(data, mListener, context)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_evaluation_teach_ques, parent, false)
        return ViewHolder(view)
    }

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val cvQues: EvaluationTeachView = view.findViewById(R.id.cvQues)


        @SuppressLint("SetTextI18n")
        fun setData(data: EvaluationTeachQues, listener: EvaluationTeachViewItemClickListener?, context: Context?) {
            // Writes a one-based number into the model, so the row at adapter position 0 gets
            // order 1.
            data.order = adapterPosition + 1
            cvQues.setEnable(editable)
            cvQues.initQues(data)
            cvQues.setOnOptionClick(object : EvaluationTeachView.OptionClickListener {
                override fun onOptionClick(answer: String) {
                    // The option string is parsed as an Int; a non-numeric string throws
                    // NumberFormatException here.
                    data.answer = answer.toInt()
                    listener?.onItemClicked(adapterPosition, data)
                }
            })

        }

    }

    fun setOnItemClickListener(listener: EvaluationTeachViewItemClickListener?) {
        this.mListener = listener
    }

    /**
     * Rebinds every row so each view gets the new enable state; the default is true.
     */
    fun setEditable(editable: Boolean) {
        this.editable = editable
        notifyDataSetChanged()
    }

    interface EvaluationTeachViewItemClickListener {
        fun onItemClicked(position: Int, data: EvaluationTeachQues)
    }
}
