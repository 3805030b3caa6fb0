/*
 * Lists Major items in rows inflated from item_leave_school_rcord and reports which one was
 * tapped. The adapter keeps the list it was given by reference. addData appends to it and rebinds
 * all rows, while clear only empties it. Binding passes the adapter's current listener into
 * ViewHolder.setData, which installs a whole-row click handler.
 */
package com.norroza.online.edu.common.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.norroza.online.edu.R
import com.norroza.online.edu.api.bean.response.Major

class NormalListAdapter(
    private var mDataList: ArrayList<Major>,
    private val context: Context?
) : RecyclerView.Adapter<NormalListAdapter.ViewHolder>() {
    /**
     * Read when each row is bound, so it must be set before the rows that should react are bound
     * or rebound.
     */
    private var mListener: MajorClickListener? = null

    override fun getItemCount(): Int {
        return mDataList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val o = mDataList[position]
        holder.setData(o, mListener, context)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val itemView =
            LayoutInflater.from(parent.context).inflate(R.layout.item_leave_school_rcord, parent, false)
        return ViewHolder(itemView)
    }

    fun setOnItemClickListener(mListener: MajorClickListener?) {
        this.mListener = mListener
    }

    fun clear() {
        this.mDataList.clear()
    }

    fun addData(dataList: ArrayList<Major>) {
        this.mDataList.addAll(dataList)
        notifyDataSetChanged()
    }

    /**
     * Receives both the position and the Major itself, so callers do not need to look the item up
     * in the list again.
     */
    interface MajorClickListener {
        fun onMajorItemClicked(pos: Int, major: Major)
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        private val tvName: TextView = view.findViewById(R.id.tvName)
        private val ivType: ImageView = view.findViewById(R.id.ivType)
        private val tvType: TextView = view.findViewById(R.id.tvType)
        private val tvSize: TextView = view.findViewById(R.id.tvSize)

        fun setData(data: Major, listener: MajorClickListener?, context: Context?) {
            // The handler is replaced on every bind, so a recycled row reports the Major it
            // currently shows; with no listener set, a tap does nothing.
            itemView.setOnClickListener {
                listener?.onMajorItemClicked(
                    adapterPosition,
                    data
                )
            }

        }

    }
}
