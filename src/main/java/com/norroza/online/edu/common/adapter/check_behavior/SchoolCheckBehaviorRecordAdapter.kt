/*
 * Shows CheckBehaviorSign records in rows inflated from item_check_behavior. Row taps are reported
 * by adapter position through OnSchoolRecordClickListener.
 */
package com.norroza.online.edu.common.adapter.check_behavior

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.norroza.online.edu.R
import com.norroza.online.edu.api.bean.response.check_behavior.CheckBehaviorSign

class SchoolCheckBehaviorRecordAdapter(private var mDataList: ArrayList<CheckBehaviorSign>) :
    RecyclerView.Adapter<SchoolCheckBehaviorRecordAdapter.ViewHolder>() {
    /**
     * Passed into each row at bind time, so it must be set before rows bind to reach them.
     */
    private var mListener: OnSchoolRecordClickListener? = null
    override fun getItemCount(): Int {
        return mDataList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.setData(mDataList[position], mListener)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val holder: ViewHolder = ViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_check_behavior, parent, false)
        )
        return holder
    }

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val tvName: TextView = view.findViewById(R.id.tvName)
        private val tvContent: TextView = view.findViewById(R.id.tvContent)
        private val ivStatus: ImageView=view.findViewById(R.id.ivStatus)
        private val btnDo: TextView =view.findViewById(R.id.btnDo)

        @SuppressLint("SetTextI18n")
        fun setData(data: CheckBehaviorSign, listener: OnSchoolRecordClickListener?) {

            // adapterPosition is read at tap time. Nothing is sent when no listener was present at
            // bind.
            itemView.setOnClickListener {
                if (listener != null) {
                    listener.onItemClick(adapterPosition)
                }
            }

        }
    }

    interface OnSchoolRecordClickListener {
        fun onItemClick(position: Int)
    }

    /**
     * Does not refresh the list, so rows that are already bound keep the listener they captured.
     */
    fun setOnItemClickListener(mListener: OnSchoolRecordClickListener?) {
        this.mListener = mListener
    }
}
