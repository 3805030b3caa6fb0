/*
 * Lists question-history records, each row showing the question type, the title, the submit time
 * and, for solved questions, the solve time. The listener is stored by setOnItemClickListener and
 * handed to each bind as an argument. Rows bound before it is set keep the old listener until they
 * are rebound. Tapping the row and tapping its button both send the same callback. Data follows a
 * clear-then-addData pattern in which only addData refreshes the view.
 */
package com.norroza.online.edu.common.adapter.president_ques

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.norroza.online.edu.R
import com.norroza.online.edu.api.bean.response.president_ques.PresidentHis

import unnamed.formatTimestamp

/**
 * The context is passed through to every setData call.
 */
class PQuesHisAdapter(private var mDataList: ArrayList<PresidentHis>, private val context: Context?) : RecyclerView.Adapter<PQuesHisAdapter.ViewHolder>() {

    private var mListener: PresidentHisItemClickListener? = null

    override fun getItemCount(): Int = mDataList.size
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = mDataList[position]
        holder.setData(item, mListener, context)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_school_ques, parent, false))
    }

    fun setOnItemClickListener(listener: PresidentHisItemClickListener?) {
        this.mListener = listener
    }

    fun clear() {
        this.mDataList.clear()
    }

    fun addData(dataList: ArrayList<PresidentHis>) {
        this.mDataList.addAll(dataList)
        notifyDataSetChanged()
    }

    /**
     * A nested, not inner, class, so the record and the listener arrive as setData arguments.
     */
    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val tvName = view.findViewById<TextView>(R.id.tv_name)
        private val tvContent = view.findViewById<TextView>(2131232493)
        private val count = view.findViewById<TextView>(R.id.tv_count)
        private val btnDo = view.findViewById<TextView>(R.id.btnDo)

        @SuppressLint("SetTextI18n")
        fun setData(data: PresidentHis, listener: PresidentHisItemClickListener?, context: Context?) {
            // The button label is the same for every state.
            btnDo.text = "查看详情"

            tvContent.text = "问题类型：${data.typeName}"
            tvName.text = "问题标题：${data.title}"
            // Timestamps are formatted with the pattern given here, a date plus 24-hour time.
            count.text = "提交时间：${data.createTime.formatTimestamp("yyyy-MM-dd HH:mm:ss")}"
            // Only state 2 adds a second line with the solve time; every other state shows only
            // the submit time.
            if (data.state == 2) {
                count.append("\n解决时间：${data.solveTime.formatTimestamp("yyyy-MM-dd HH:mm:ss")}")
            }
            btnDo.setOnClickListener {
                listener?.onItemClicked(adapterPosition, data)
            }
            // The whole row calls the same callback as the button, with the position read at tap
            // time.
            itemView.setOnClickListener {
                listener?.onItemClicked(adapterPosition, data)
            }
        }
    }

    /**
     * Implemented by the host to receive the tapped position and record.
     */
    interface PresidentHisItemClickListener {

        fun onItemClicked(pos: Int, data: PresidentHis)
    }
}
