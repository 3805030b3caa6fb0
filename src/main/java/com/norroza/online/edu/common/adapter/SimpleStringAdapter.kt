/*
 * Lists plain strings in a RecyclerView, all in one shared text colour. Each row is set to 13sp in
 * that colour. When a string holds a full-width colon, the text before it is passed to
 * SpanStringUtils for separate colouring. setTextColor stores a new colour and rebinds every row.
 */
package com.norroza.online.edu.common.adapter

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.norroza.online.edu.R
import com.norroza.online.edu.utils.SpanStringUtils

class SimpleStringAdapter(private val mDataList: ArrayList<String>) : RecyclerView.Adapter<SimpleStringAdapter.ViewHolder>() {
    private var mListener: OnItemClickListener? = null
    /**
     * A hex string that Color.parseColor reads at bind time, so an unparseable value throws while
     * binding, not in setTextColor.
     */
    private var color = "#666666"

    override fun getItemCount(): Int {
        return mDataList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val data = mDataList[position]
        holder.setData(data, mListener)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.simple_txt_item, parent, false)
        return ViewHolder(view)
    }

    fun setOnItemClickListener(listener: OnItemClickListener?) {
        mListener = listener
    }

    interface OnItemClickListener {
        fun onItemClicked(pos: Int, data: String)
    }

    /**
     * Inner so that each bind reads the adapter's current color.
     */
    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val tvText: TextView = view.findViewById(R.id.tv_text)

        fun setData(data: String, listener: OnItemClickListener?) {
            tvText.setTextSize(13f)
            tvText.setTextColor(Color.parseColor(color))
            if (data.contains("：")) {
                //冒号前的文字单独着色
                val name = data.split("：").toTypedArray()[0]
                tvText.text = SpanStringUtils.setTextColor(data, name, color)
            } else {
                tvText.text = data
            }
            itemView.setOnClickListener {
                listener?.onItemClicked(adapterPosition, data)
            }
        }
    }

    fun setTextColor(color: String) {
        this.color = color
        notifyDataSetChanged()
    }
}
