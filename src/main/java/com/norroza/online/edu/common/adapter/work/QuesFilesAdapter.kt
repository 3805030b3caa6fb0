/*
 * Shows attachment names as plain text rows with a fixed 13sp size. Text color and background are
 * shared by all rows, and each setter redraws the whole list. Tapping a row passes its position
 * and its QuesFile to the listener.
 */
package com.norroza.online.edu.common.adapter.work

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.norroza.online.edu.R
import com.norroza.online.edu.api.bean.response.work.QuesFile

/**
 * Description: 问题的附件
 */
class QuesFilesAdapter(private var mDataList: ArrayList<QuesFile>) : RecyclerView.Adapter<QuesFilesAdapter.ViewHolder>() {
    // 监听器
    private var mListener: OnFileItemClickListener? = null
    /**
     * Default gray used for every row until setTextColor is called.
     */
    private var color = Color.parseColor("#666666")
    private var backRes = R.drawable.round_view_bg //view的背景id


    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val tvText: TextView = view.findViewById(R.id.tv_text)
        fun setData(data: QuesFile, listener: OnFileItemClickListener?) {
            tvText.setBackgroundResource(backRes) // view的背景id
            tvText.text = data.name
            // setTextSize with a float uses sp units.
            tvText.textSize = 13.0f
            tvText.setTextColor(color)
            /**
             * 点击 item 事件
             */
            listener?.let {
                // A handler is set only if a listener existed when the row was bound, so call
                // setOnItemClickListener before the list is shown.
                this.itemView.setOnClickListener {
                    listener.onItemClicked(this.adapterPosition, data)
                }
            }

        }
    }

    override fun getItemCount(): Int = mDataList.size


    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val ld = mDataList[position]
        holder.setData(ld, mListener)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.simple_txt_item, parent, false)
        return ViewHolder(view)
    }

    fun setOnItemClickListener(mListener: OnFileItemClickListener?) {
        this.mListener = mListener
    }

    /**
     * Takes a color int such as the value from Color.parseColor, not a resource id.
     */
    fun setTextColor(color: Int) {
        this.color = color
        notifyDataSetChanged()
    }

    /**
     * Expects a drawable resource id, like the round_view_bg default.
     */
    fun setBackResource(res : Int) {
        backRes = res
        notifyDataSetChanged()
    }

    interface OnFileItemClickListener {
        fun onItemClicked(pos: Int, data: QuesFile)
    }
}
