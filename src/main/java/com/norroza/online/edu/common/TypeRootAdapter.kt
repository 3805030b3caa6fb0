/*
 * Shows a list of Labels as tappable text items whose selected state lives in each Labels object's
 * select flag. Binding reads that flag to set the TextView's selected state and text size. A tap
 * clears every flag, sets the tapped one, redraws the whole list, then reports the position and
 * label to the optional listener.
 */
package com.norroza.online.edu.common

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.norroza.online.edu.R
import com.norroza.online.edu.api.bean.response.Labels

class TypeRootAdapter (private var mDataList: ArrayList<Labels>) : RecyclerView.Adapter<TypeRootAdapter.ViewHolder>() {
    private var mListener: OnLabelClickListener? = null

    /**
     * Runs before the tapped label is flipped, so that label always reads false and then becomes
     * true: a tap never deselects, and at most one label stays selected.
     */
    private fun clearSelected() {
        for (labels in mDataList) {
            labels.select = false
        }
    }

    override fun getItemCount(): Int {
        return mDataList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.setData(mDataList[position], mListener)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.type_txt_item, parent, false)
        return ViewHolder(view)
    }

    fun setOnItemClickListener(listener: OnLabelClickListener?) {
        mListener = listener
    }

    /**
     * Empties the list without a redraw; the notifyDataSetChanged in addData refreshes the view.
     */
    fun clear() {
        mDataList.clear()
    }

    /**
     * Appends rather than replaces, so call clear() first to swap the contents.
     */
    fun addData(dataList: ArrayList<Labels>) {
        mDataList.addAll(dataList)
        notifyDataSetChanged()
    }

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val tvText = view.findViewById<TextView>(R.id.tv_text)

        fun setData(data: Labels, listener: OnLabelClickListener?) {
            tvText.text = data.name
            tvText.isSelected = data.select
            // Selected text is drawn at 10 and unselected at 8, in the TextView's default scaled
            // units.
            if (tvText.isSelected) {
                tvText.textSize = 10f
            } else {
                tvText.textSize = 8f
            }
            // The handler is replaced on every bind, so a recycled view never keeps a listener for
            // an older label.
            itemView.setOnClickListener {
                clearSelected()
                data.select = !data.select
                notifyDataSetChanged()
                listener?.onItemClicked(adapterPosition, data)
            }
        }
    }

    interface OnLabelClickListener {
        fun onItemClicked(pos: Int, data: Labels)
    }
}
