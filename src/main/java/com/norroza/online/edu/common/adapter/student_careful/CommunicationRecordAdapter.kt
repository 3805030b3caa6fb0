/*
 * Shows CommunicationRecord entries as item_communication_record rows with the student's name,
 * phone and count of contacts. Rows are inflated once in onCreateViewHolder and filled in
 * ViewHolder.setData with the adapter's listener, which reports taps on the whole row. addData
 * appends to the backing list and redraws every row, while clear only empties it.
 */
package com.norroza.online.edu.common.adapter.student_careful

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.norroza.online.edu.R
import com.norroza.online.edu.api.bean.response.student_careful.CommunicationRecord
import unnamed.TextStyleUtils
import unnamed.keyValue

/**
 * 沟通记录适配器
 */
class CommunicationRecordAdapter(private var mDataList: ArrayList<CommunicationRecord>, private val context: Context?) : RecyclerView.Adapter<CommunicationRecordAdapter.ViewHolder>() {

    /**
     * Read at each bind; a null listener leaves row taps without effect.
     */
    private var mListener: CommunicationRecordClickListener? = null

    override fun getItemCount() = mDataList.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.setData(mDataList[position], mListener, context)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_communication_record, parent, false)
        return ViewHolder(view)
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val tvStatus: TextView = view.findViewById(R.id.tvStatus)
        private val name: TextView = view.findViewById(R.id.tvTab1)
        private val phone: TextView = view.findViewById(R.id.tvTab2)
        private val times: TextView = view.findViewById(R.id.tvTab3)
        private val tvPoint: TextView = view.findViewById(R.id.tvPoint)

        /**
         * Every view is set on each bind so a recycled row carries nothing over from its previous
         * record.
         */
        fun setData(data: CommunicationRecord, listener: CommunicationRecordClickListener?, context: Context?) {
            name.text = data.studentName
            phone.text = TextStyleUtils.maskMiddleChars(data.studentPhone)
            times.keyValue(R.string.沟通次数, data.times.toString())
            // Only a communicationFlag of exactly 1 shows the point; 0 or any other value hides
            // it.
            tvPoint.visibility = if (data.communicationFlag == 1) View.VISIBLE else View.GONE
            // The status view is hidden for every record.
            tvStatus.visibility = View.GONE
            itemView.setOnClickListener {
                // adapterPosition is read when the tap happens, not at bind, so it gives the row's
                // current place in the list.
                listener?.onItemClicked(adapterPosition, data)
            }
        }
    }

    fun setOnItemClickListener(mListener: CommunicationRecordClickListener?) {
        this.mListener = mListener
    }

    /**
     * Does not notify; callers rely on a later addData to redraw.
     */
    fun clear() {
        mDataList.clear()
    }

    /**
     * Adds after the current records and triggers a full redraw.
     */
    fun addData(dataList: ArrayList<CommunicationRecord>) {
        mDataList.addAll(dataList)
        notifyDataSetChanged()
    }

    /**
     * 设置ItemClickListener
     */
    interface CommunicationRecordClickListener {
        /**
         * item行为
         */
        fun onItemClicked(pos: Int, data: CommunicationRecord)
    }
}
