/*
 * Lists discipline-check records for approval in a RecyclerView, one row per CheckBehaviorRecord,
 * with the student name, a multi-line detail text and a status icon chosen by auditStatus.
 * onBindViewHolder gives each row its record and the listener currently held in mListener, and a
 * clicked row reports only its position. The adapter reads but never changes the ArrayList given
 * to its constructor, which is the caller's own list object, so the caller must notify the adapter
 * after changing it.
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
import com.norroza.online.edu.api.bean.response.check_behavior.CheckBehaviorRecord

import unnamed.DateUtils

/**
 * 违纪检查审批记录
 */
class BehaviorApproveAdapter(private val mDataList: ArrayList<CheckBehaviorRecord>) : RecyclerView.Adapter<BehaviorApproveAdapter.ViewHolder>(){

    private var mListener: BehaviorItemClickListener? = null

    override fun getItemCount() = mDataList.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // mListener is read here, so a listener set later only reaches rows bound after that.
        holder.setData(mDataList[position], mListener)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_check_behavior, parent, false))

    inner class ViewHolder(view: View): RecyclerView.ViewHolder(view) {
        private val ivStatus: ImageView = view.findViewById(R.id.ivStatus)
        private val tvName: TextView = view.findViewById(R.id.tvName)
        private val tvContent: TextView = view.findViewById(R.id.tvContent)
        private val btnDo: TextView = view.findViewById(R.id.btnDo)

        @SuppressLint("SetTextI18n")
        fun setData(data: CheckBehaviorRecord, listener: BehaviorItemClickListener?) {
            val context = itemView.context
            tvName.text = context?.getString(R.string.学生姓名)+"："+data.username
            // Set on every bind because the view may be recycled from an earlier row.
            ivStatus.visibility = View.VISIBLE
            // Status 1 and 2 both show four lines including the audit time and differ only in icon
            // (1 uses patrol_approve_status2, 2 uses patrol_approve_status1); any other value,
            // such as 0, shows three lines without an audit time and patrol_approve_status3.
            when (data.auditStatus) {
                1 -> {
                    // Each field is joined with "\n" so the TextView shows one label and value per
                    // line, with commitTime and auditorTime formatted by DateUtils.formatMinute.
                    tvContent.text = context?.getString(R.string.违纪情节)+"："+data.disciplineName+"\n"+
                            context?.getString(R.string.检查人员) +"："+data.checkUserName+"\n" +
                            context?.getString(R.string.提交时间) +"："+ DateUtils.formatMinute(data.commitTime)+"\n" +
                            context?.getString(R.string.审核时间)+"："+DateUtils.formatMinute(data.auditorTime)
                    ivStatus.setImageResource(R.drawable.patrol_approve_status2)
                }
                2 -> {
                    tvContent.text = context?.getString(R.string.违纪情节)+"："+data.disciplineName+"\n"+
                            context?.getString(R.string.检查人员) +"："+data.checkUserName+"\n" +
                            context?.getString(R.string.提交时间) +"："+ DateUtils.formatMinute(data.commitTime)+"\n" +
                            context?.getString(R.string.审核时间)+"："+DateUtils.formatMinute(data.auditorTime)
                    ivStatus.setImageResource(R.drawable.patrol_approve_status1)
                }
                else -> {
                    tvContent.text = context?.getString(R.string.违纪情节)+"："+data.disciplineName+"\n"+
                            context?.getString(R.string.检查人员) +"："+data.checkUserName+"\n" +
                            context?.getString(R.string.提交时间) +"："+ DateUtils.formatMinute(data.commitTime)
                    ivStatus.setImageResource(R.drawable.patrol_approve_status3)
                }
            }
            // Only the position is passed, so the receiver must look the record up in its own
            // list; the position is read at click time and is -1 while it is pending a layout.
            itemView.setOnClickListener { listener?.onItemClicked(adapterPosition) }
        }
    }

    fun setOnItemClickListener(listener: BehaviorItemClickListener?) {
        mListener = listener
    }

    interface BehaviorItemClickListener {
        fun onItemClicked(pos: Int)
    }
}
