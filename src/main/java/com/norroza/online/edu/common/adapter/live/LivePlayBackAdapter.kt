/*
 * Shows live playback entries in a RecyclerView, each row with a numbered title and a cover image
 * loaded from the entry's coverUrl. The adapter changes the list passed to it in place through
 * clear and addData. onBindViewHolder hands each entry and the current listener to
 * ViewHolder.setData, which wires the row tap to that listener.
 */
package com.norroza.online.edu.common.adapter.live

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.norroza.online.edu.R
import com.norroza.online.edu.api.bean.response.live.LivePlayBack
import unnamed.ImageLoader2

class LivePlayBackAdapter(
    private var mDataList: ArrayList<LivePlayBack>,
    private val context: Context?
) : RecyclerView.Adapter<LivePlayBackAdapter.ViewHolder>() {

    /**
     * Read at bind time, so a listener set after rows are bound only reaches them once they are
     * rebound.
     */
    private var mListener: OnPlayBackItemClickListener? = null
    private var editable: Int = 0

    override fun getItemCount(): Int {
        return mDataList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.setData(mDataList[position], mListener)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.item_live_back, parent, false)
        return ViewHolder(itemView)
    }

    fun setOnItemClickListener(mListener: OnPlayBackItemClickListener?) {
        this.mListener = mListener
    }

    fun setEditable(editable: Int) {
        this.editable = editable
        notifyDataSetChanged()
    }

    fun clear() = mDataList.clear()

    /**
     * Appends to the shared list and redraws every row; entries already present are added again,
     * not merged.
     */
    fun addData(dataList: java.util.ArrayList<LivePlayBack>) {
        mDataList.addAll(dataList)
        notifyDataSetChanged()
    }

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val tvTitle = view.findViewById<TextView>(R.id.tvTitle)
        private val ivImage = view.findViewById<ImageView>(R.id.ivImage)

        @SuppressLint("SetTextI18n")
        fun setData(data: LivePlayBack, listener: OnPlayBackItemClickListener?) {
            val context = itemView.context
            // The number comes from the row's position plus one, not from any field of the entry,
            // so the third row ends in 3.
            tvTitle.text = context.getString(R.string.直播回放) + (adapterPosition + 1)
            ImageLoader2.loadImageWithCache(context, ivImage, data.coverUrl)

            // adapterPosition is read at tap time, so the reported index follows later moves of
            // the row.
            itemView.setOnClickListener { listener?.onItemClicked(adapterPosition, data) }
        }
    }

    interface OnPlayBackItemClickListener {
        fun onItemClicked(pos: Int, data: LivePlayBack)
    }
}
