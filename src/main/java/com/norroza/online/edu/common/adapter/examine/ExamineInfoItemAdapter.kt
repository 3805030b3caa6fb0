/*
 * Shows ResDiscipline.ListBean entries in a RecyclerView and reports row taps to an optional
 * listener. onCreateViewHolder inflates one row per holder. onBindViewHolder passes
 * ViewHolder.setData the entry at that position and the listener held at bind time, and setData
 * installs the click handler. addData and set change adapter state and then redraw every row
 * through notifyDataSetChanged, while clear only empties the list.
 */
package com.norroza.online.edu.common.adapter.examine

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.norroza.online.edu.R
import com.norroza.online.edu.api.bean.response.ResDiscipline

/**
 * The list is kept by reference, so addData and clear also change the caller's ArrayList.
 */
class ExamineInfoItemAdapter(private var mDataList: ArrayList<ResDiscipline.ListBean>,
                             private val context: Context?) :
        RecyclerView.Adapter<ExamineInfoItemAdapter.ViewHolder>() {

    private var isInstructor = false
    private var mListener: InfoItemClickListener? = null

    override fun getItemCount(): Int {
        return mDataList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.setData(mDataList[position], mListener, context)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.examine_info_item_layout, parent, false)
        return ViewHolder(view)
    }

    fun setOnItemClickListener(mListener: InfoItemClickListener?) {
        this.mListener = mListener
    }

    /**
     * 清空数据
     */
    fun clear() {
        // There is no notify call here, so rows already on screen stay until the next
        // notifyDataSetChanged, for example from addData.
        mDataList.clear()
    }

    fun set(isInstructor: Boolean) {
        this.isInstructor = isInstructor
        notifyDataSetChanged()
    }

    fun addData(dataList: ArrayList<ResDiscipline.ListBean>) {
        mDataList.addAll(dataList)
        notifyDataSetChanged()
    }

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        private val tvTitle = view.findViewById<TextView>(R.id.tvTitle)
        private val tvType = view.findViewById<TextView>(R.id.tv_type)

        private val ivIcon = view.findViewById<ImageView>(R.id.ivIcon)

        fun setData(data: ResDiscipline.ListBean, mListener: InfoItemClickListener?, context: Context?) {
            // The lambda keeps the listener passed in at bind time, so a later
            // setOnItemClickListener reaches this row only after it is rebound; adapterPosition is
            // read when the tap happens.
            itemView.setOnClickListener {
                mListener?.onItemClick(adapterPosition, data)
            }
        }

    }

    interface InfoItemClickListener {
        fun onItemClick(position: Int, data: ResDiscipline.ListBean)
    }

}
