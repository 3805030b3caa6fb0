/*
 * Renders the breadcrumb row for the cache browser, one item per (name, path) pair from the list
 * it is given. Each item shows the name after a " > " separator, except the first, and colours the
 * name with AppConfig.colorGreen. A tap reports the item's current adapter position and pair to
 * mListener, which the owner must set before the items are bound.
 */
package com.norroza.online.edu.view.activity.cache_folder

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.norroza.online.edu.R
import unnamed.AppConfig
import unnamed.TextStyleUtils

/**
 * The activity passes its own stack list, so the adapter's contents follow that list directly.
 */
class CacheFolderTopAdapter(private var mDataList: ArrayList<Pair<String, String>>) : RecyclerView.Adapter<CacheFolderTopAdapter.ViewHolder>() {

    var mListener: OnItemClickListener? = null

    override fun getItemCount(): Int {
        return mDataList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.setData(mDataList[position], mListener)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_folder_top, parent, false)
        return ViewHolder(view)
    }

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val tvName: TextView = view.findViewById(R.id.tvName)
        @SuppressLint("SetTextI18n")
        fun setData(data: Pair<String, String>, listener: OnItemClickListener?) {
            val prev = if (adapterPosition == 0) "" else " > "
            tvName.text = TextStyleUtils.colorText(prev + data.first, data.first, AppConfig.colorGreen
            )
            itemView.setOnClickListener {
                // adapterPosition is read when the tap happens, not when the item is bound.
                listener?.onItemClicked(adapterPosition, data)
            }
        }
    }

    interface OnItemClickListener {
        fun onItemClicked(pos: Int, data: Pair<String, String>)
    }
}
