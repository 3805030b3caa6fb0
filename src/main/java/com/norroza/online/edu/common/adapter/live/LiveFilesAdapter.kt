/*
 * Lists the lecture files of a live session by name in a RecyclerView and forwards taps to one
 * listener. addData appends items to the caller's list and redraws it, and each bind gives the
 * current listener to the ViewHolder.
 */
package com.norroza.online.edu.common.adapter.live

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.norroza.online.edu.R
import com.norroza.online.edu.api.bean.response.live.LiveFileDTOS

/**
 * @describe 直播界面讲义适配器
 */
class LiveFilesAdapter(private val mDataList: ArrayList<LiveFileDTOS>, private val context: Context?) : RecyclerView.Adapter<LiveFilesAdapter.ViewHolder>() {
    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val btnSee: TextView = view.findViewById(R.id.btn_see)
        private val tv_text = view.findViewById<TextView>(R.id.tv_text)

        @SuppressLint("SetTextI18n")
        fun setData(data: LiveFileDTOS, listener: OnItemClickListener?) {
            tv_text.text = data.name
            // The button and the whole row report the same callback, with the position at click
            // time and the file item, so a tap on either is handled the same way.
            btnSee.setOnClickListener { listener?.onItemClicked(adapterPosition, data) }
            itemView.setOnClickListener { listener?.onItemClicked(adapterPosition, data) }
        }

    }

    override fun getItemCount(): Int {
        return mDataList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.setData(mDataList[position], mListener)
    }


    interface OnItemClickListener {
        fun onItemClicked(pos: Int, data: LiveFileDTOS)
    }

    private var mListener: OnItemClickListener? = null
    private var editable: Int = 0
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.base_txt_btn_item, parent, false)
        return ViewHolder(view)
    }

    /**
     * Only rows bound after this call get the new listener, because it is handed over in
     * onBindViewHolder and no redraw is triggered here.
     */
    fun setOnItemClickListener(listener: OnItemClickListener?) {
        mListener = listener
    }

    fun setEditable(i: Int) {
        editable = i
        notifyDataSetChanged()
    }

    /**
     * Empties the list without notifying the RecyclerView, so visible rows stay until the next
     * notify.
     */
    fun clear() {
        mDataList.clear()
    }

    /**
     * Appends the given files after the existing ones, then rebinds every row.
     */
    fun addData(dataList: ArrayList<LiveFileDTOS>) {
        mDataList.addAll(dataList)
        notifyDataSetChanged()
    }
}
