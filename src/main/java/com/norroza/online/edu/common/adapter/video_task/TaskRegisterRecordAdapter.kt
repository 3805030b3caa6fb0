/*
 * Lists sign-up review records in a RecyclerView using the item_check_record row layout. Each bind
 * hides the name and student views and shows only the rejection reason and audit time, passing
 * each value to TextStyleUtils.colorText with AppConfig.colorText. A row tap goes to the
 * RecordItemClickListener that was current when the row was bound.
 */
package com.norroza.online.edu.common.adapter.video_task

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.norroza.online.edu.R
import com.norroza.online.edu.api.bean.response.video_task.SignUpRecord

import unnamed.AppConfig
import unnamed.TextStyleUtils

class TaskRegisterRecordAdapter(private var mDataList: ArrayList<SignUpRecord>)
    : RecyclerView.Adapter<TaskRegisterRecordAdapter.ViewHolder>() {
    private var mListener: RecordItemClickListener? = null

    /**
     * This holder is nested rather than inner, so it cannot reach the adapter's listener field and
     * uses the one passed to setData.
     */
    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val tvName: TextView = view.findViewById(R.id.tvName)
        private val tvType: TextView = view.findViewById(R.id.tvType)
        private val tvStudent: TextView = view.findViewById(R.id.tvStudent)
        private val tvDate: TextView = view.findViewById(R.id.tvDate)


        @SuppressLint("SetTextI18n")
        fun setData(data: SignUpRecord, listener: RecordItemClickListener?) {
            tvName.visibility = View.GONE
            tvStudent.visibility = View.GONE
            tvType.text = TextStyleUtils.colorText("未通过原因：${data.reason}", data.reason, AppConfig.colorText)
            tvDate.text = TextStyleUtils.colorText("审核时间：${data.auditTime}", data.auditTime, AppConfig.colorText)

            itemView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // adapterPosition is read at tap time, so it reflects moves since binding and
                    // can be RecyclerView.NO_POSITION while the row is being removed.
                    listener?.onItemClicked(adapterPosition, data)
                }
            })
        }
    }

    override fun getItemCount(): Int = mDataList.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val data = mDataList[position]
        holder.setData(data, mListener)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_check_record, parent, false)
        return ViewHolder(view)
    }

    fun setOnItemClickListener(mListener: RecordItemClickListener?) {
        // Rows that are already bound keep the listener they captured; a new listener reaches them
        // only after they are rebound.
        this.mListener = mListener
    }

    fun clear() {
        // Does not notify; the view refreshes only when a following addData calls
        // notifyDataSetChanged.
        mDataList.clear()
    }

    fun addData(dataList: ArrayList<SignUpRecord>) {
        mDataList.addAll(dataList)
        notifyDataSetChanged()
    }

    interface RecordItemClickListener {
        fun onItemClicked(pos: Int, data: SignUpRecord)
    }
}
