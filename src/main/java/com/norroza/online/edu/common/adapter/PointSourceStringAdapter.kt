/*
 * Shows a list of LessonFileUrl entries as single text rows, each with the entry's name in one
 * adapter-wide colour and a lock icon unless the entry is marked free. The colour and the click
 * listener are adapter state, but they are read only when a row is bound. A colour change redraws
 * all rows. A listener change reaches only rows bound after it. A row tap reports the row's
 * current position and its entry.
 */
package com.norroza.online.edu.common.adapter

import android.annotation.SuppressLint
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.norroza.online.edu.R
import com.norroza.online.edu.api.bean.response.LessonFileUrl
import unnamed.BitmapUtils

class PointSourceStringAdapter(private var mDataList: ArrayList<LessonFileUrl>) : RecyclerView.Adapter<PointSourceStringAdapter.ViewHolder>() {

    private var mListener: PointSourceItemClickListener? = null
    /**
     * Hex colour string parsed by Color.parseColor on every bind, so it must stay in a form
     * parseColor accepts or binding throws.
     */
    private var color: String = "#666666"

    override fun getItemCount(): Int = mDataList.size


    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.setData(mDataList[position], mListener)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.lesson_txt_item, parent, false))
    }

    /**
     * Each row captures the listener when it is bound, so rows already on screen keep the previous
     * one until they are rebound.
     */
    fun setOnItemClickListener(mListener: PointSourceItemClickListener?) {
        this.mListener = mListener
    }

    fun setTextColor(color: String) {
        this.color = color
        // A full rebind is needed because color is applied only inside setData.
        notifyDataSetChanged()
    }

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val tvText = view.findViewById<TextView>(R.id.tv_text)


        @SuppressLint("SetTextI18n")
        fun setData(data: LessonFileUrl, listener: PointSourceItemClickListener?) {
            tvText.textSize = 12f
            tvText.text = "  " + data.dataName
            tvText.setTextColor(Color.parseColor(color))
            // Only the value 1 counts as free; 0 or any other value shows the lock icon.
            if (data.isFree == 1) {
                tvText.setCompoundDrawables(null, null, null, null)
            } else {
                // setCompoundDrawables draws using the drawable's existing bounds, which is why a
                // drawable with bounds already set is passed here.
                tvText.setCompoundDrawables(null, null, BitmapUtils().getDrawableWithBounds(tvText.context, R.drawable.icon_item_lock), null)
            }
            itemView.setOnClickListener {
                // The position is read at tap time, so it reflects moves made after binding.
                listener?.onItemClicked(adapterPosition, data)
            }
        }
    }

    interface PointSourceItemClickListener {
        fun onItemClicked(pos: Int, data: LessonFileUrl)
    }
}
