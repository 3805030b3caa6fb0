/*
 * Shows the feedback texts for a lesson evaluation as a simple RecyclerView list, one text line
 * per TFeedbackList item. onBindViewHolder passes each item and the current listener to
 * ViewHolder.setData, and addData appends to the shared list and redraws it.
 */
package com.norroza.online.edu.common.adapter.evaluation_teaching

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.norroza.online.edu.R
import com.norroza.online.edu.api.bean.response.evaluation_teach.TFeedbackList

/**
 * 评教意见反馈列表
 */
class TLessonsFeedbackAdapter(private val mDataList: ArrayList<TFeedbackList>)
    : RecyclerView.Adapter<TLessonsFeedbackAdapter.ViewHolder>() {
    private var mListener: OnFeedbackClickListener? = null
    private var editable = 0

    override fun getItemCount(): Int {
        return mDataList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val data = mDataList[position]
        holder.setData(data, mListener)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.base_content_item, parent, false)
        return ViewHolder(view)
    }

    fun setOnItemClickListener(listener: OnFeedbackClickListener?) {
        mListener = listener
    }

    fun setEditable(editable: Int) {
        this.editable = editable
        notifyDataSetChanged()
    }

    fun clear() {
        mDataList.clear()
    }

    /**
     * The new items go after the current ones, and every row binds again.
     */
    fun addData(dataList: ArrayList<TFeedbackList>) {
        mDataList.addAll(dataList)
        notifyDataSetChanged()
    }

    @Suppress("DEPRECATION")
    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val tvTitle: TextView = view.findViewById(R.id.tv_text)
        @SuppressLint("SetTextI18n")
        fun setData(data: TFeedbackList, listener: OnFeedbackClickListener?) {
            // A null or empty appraiseContent shows as an empty line instead of the text "null".
            tvTitle.text = if (data.appraiseContent.isNullOrEmpty()) "" else data.appraiseContent

            // adapterPosition is read at click time, so the listener gets the row's position at
            // that moment.
            itemView.setOnClickListener { listener?.onItemClicked(adapterPosition, data) }
        }
    }

    /**
     * Callers implement this to receive the clicked row's position and its feedback item.
     */
    interface OnFeedbackClickListener {
        /**
         * @param pos Int
         * @param data TFeedbackList
         * @return Unit
         */
        fun onItemClicked(pos: Int, data: TFeedbackList)
    }

}
