/*
 * Shows QuesLabel entries as single-choice text tabs from type_txt_item, and keeps the selection
 * in each label's isSelect flag rather than in the adapter. Binding turns that flag into the
 * view's selected state and a larger text size. A tap clears every flag, sets the tapped one,
 * redraws every row and then reports the position and label to the listener.
 */
package com.norroza.online.edu.common.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.norroza.online.edu.R
import com.norroza.online.edu.api.bean.response.QuesLabel

class QuesTypeRootAdapter(private var mDataList: ArrayList<QuesLabel>) :
    RecyclerView.Adapter<QuesTypeRootAdapter.ViewHolder>() {

    private var mListener: OnTypeItemClickListener? = null

    /**
     * Resets every flag, so after a tap at most one label is selected.
     */
    private fun clearSelected()
    {
        for (item in mDataList)
        {
            item.isSelect = false
        }
    }

    override fun getItemCount(): Int {
        return mDataList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val data = mDataList[position]
        holder.setData(data, mListener)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.type_txt_item, parent, false)
        return ViewHolder(view)
    }

    fun setOnItemClickListener(mListener: OnTypeItemClickListener?) {
        this.mListener = mListener
    }

    fun clear() {
        mDataList.clear()
    }

    fun addData(dataList: ArrayList<QuesLabel>) {
        mDataList.addAll(dataList)
        notifyDataSetChanged()
    }

    /**
     * Inner, so the click handler can call clearSelected and notifyDataSetChanged on the adapter.
     */
    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val tvText: TextView = view.findViewById(R.id.tv_text)

        fun setData(data: QuesLabel, listener: OnTypeItemClickListener?) {
            tvText.text = data.name
            // A selected label is drawn at 14sp and any other at 12sp.
            tvText.isSelected = data.isSelect
            if(tvText.isSelected)
            {
                tvText.textSize=14f
            }else{
                tvText.textSize=12f
            }
            if (listener != null) {
                itemView.setOnClickListener {
                    clearSelected()
                    // clearSelected has just set this flag to false, so the toggle always makes it
                    // true. If label 2 is selected and label 2 is tapped again, it is cleared and
                    // then set back, so it stays selected.
                    data.isSelect = !data.isSelect
                    // The whole list is redrawn because the row that was selected before must also
                    // lose its highlight.
                    notifyDataSetChanged()
                    listener.onItemClicked(adapterPosition, data)
                }
            }
        }



    }

    interface OnTypeItemClickListener {
        fun onItemClicked(pos: Int, data: QuesLabel)
    }
}
