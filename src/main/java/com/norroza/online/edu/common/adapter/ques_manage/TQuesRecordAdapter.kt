/*
 * Lists Major items in item_leave_school_rcord rows and reports taps on a whole row to an optional
 * listener. It shares the list handling of the other adapters: the caller's list is changed in
 * place, and only addData refreshes the view. setData attaches the click handler but does not fill
 * tvName, ivType, tvType or tvSize.
 */
package com.norroza.online.edu.common.adapter.ques_manage

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.norroza.online.edu.R
import com.norroza.online.edu.api.bean.response.Major

/**
 * The context is passed to each ViewHolder.setData, which does not read it.
 */
class TQuesRecordAdapter(private var mDataList: ArrayList<Major>, private val context: Context?):RecyclerView.Adapter<TQuesRecordAdapter.ViewHolder>(){
    private var mListener: OnRecordClickListener? = null

    override fun getItemCount(): Int {
        return mDataList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.setData(mDataList[position], mListener, context)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.item_leave_school_rcord, parent, false)
        return ViewHolder(v)
    }

    fun setOnItemClickListener(listener: OnRecordClickListener?) {
        mListener = listener
    }

    /**
     * Empties the list without notifying; call addData, or notify in some other way, before the
     * RecyclerView binds again.
     */
    fun clear() {
        mDataList.clear()
    }

    fun addData(dataList: ArrayList<Major>) {
        mDataList.addAll(dataList)
        notifyDataSetChanged()
    }

    class ViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        private val tvName: TextView = v.findViewById(R.id.tvName)
        private val ivType: ImageView = v.findViewById(R.id.ivType)
        private val tvType: TextView = v.findViewById(R.id.tvType)
        private val tvSize: TextView = v.findViewById(R.id.tvSize)

        fun setData(data: Major, listener: OnRecordClickListener?, context: Context?) {
            // Each bind replaces the row's listener, so a recycled row reports the Major it was
            // most recently bound to.
            itemView.setOnClickListener { listener?.onItemClicked(adapterPosition, data) }
        }
    }

    interface OnRecordClickListener {
        fun onItemClicked(pos: Int, data: Major)
    }
}
