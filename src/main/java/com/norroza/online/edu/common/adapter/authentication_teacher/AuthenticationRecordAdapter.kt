/*
 * Lists authentication applications, one row per record. The application time is always shown, and
 * an approval line appears only once the record has a check date. Tapping a row passes its current
 * position and the bound record to the single RecordItemClickListener.
 */
package com.norroza.online.edu.common.adapter.authentication_teacher

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.norroza.online.edu.R
import com.norroza.online.edu.api.bean.response.authentication_teacher.AuthenticationRecord

class AuthenticationRecordAdapter(private var mDataList: ArrayList<AuthenticationRecord>) : RecyclerView.Adapter<AuthenticationRecordAdapter.ViewHolder>() {
    private var mListener: RecordItemClickListener? = null
    private var color = -1

    override fun getItemCount(): Int {
        return mDataList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.setData(mDataList[position], mListener)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_auth_record, parent, false))
    }

    fun setOnItemClickListener(mListener: RecordItemClickListener?) {
        this.mListener = mListener
    }

    fun setTextColor(color: Int) {
        this.color = color
        notifyDataSetChanged()
    }


    inner class ViewHolder(view: View) : androidx.recyclerview.widget.RecyclerView.ViewHolder(view) {
        private val tvApplyTime: TextView
        private val tvApproveInfo: TextView

        @SuppressLint("SetTextI18n")
        fun setData(data: AuthenticationRecord, listener: RecordItemClickListener?) {
            val context: Context? = itemView.context
            // The label, a full-width colon and the raw date string are joined as they are. The
            // date is not reformatted.
            tvApplyTime.setText(context?.getString(R.string.申请时间) + "：" + data.applyDate)
            if (!data.checkDate.isNullOrEmpty()) {
                tvApproveInfo.visibility = View.VISIBLE
                tvApproveInfo.setText(context?.getString(R.string.审批时间) + "：" + data.checkDate)
                // A rejection reason is appended on its own line only when a check date exists, so
                // a reason on an unchecked record is never shown.
                if (!data.reason.isNullOrEmpty()) {
                    tvApproveInfo.append("\n" + context!!.getString(R.string.未通过原因值, data.reason))
                }
            } else {
                tvApproveInfo.visibility = View.GONE
            }
            // The record is captured at bind time, while the position is read at tap time.
            itemView.setOnClickListener({ listener?.onItemClicked(getAdapterPosition(), data) })
        }

        /**
         * Runs at construction, before any setData call, even though it appears after setData in
         * the source.
         */
        init {
            tvApplyTime = view.findViewById(R.id.tvApplyTime)
            tvApproveInfo = view.findViewById(R.id.tvApproveInfo)
        }
    }

    interface RecordItemClickListener {
        fun onItemClicked(pos: Int, data: AuthenticationRecord)
    }
}
