/*
 * Shows patrol CheckBehaviorRecord items as item_check_behavior rows with the student's name, the
 * discipline text, the commit time and an icon chosen from auditStatus. It binds the same way as
 * the discipline list: onBindViewHolder passes each record and the current listener to
 * ViewHolder.setData. The listener and the icon visibility are adapter-wide fields that are read
 * at bind time. setStatusVisible therefore rebinds every row after changing the visibility.
 */
package com.norroza.online.edu.common.adapter.check_behavior

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.norroza.online.edu.R
import com.norroza.online.edu.api.bean.response.check_behavior.CheckBehaviorRecord
import kotlinx.android.synthetic.main.item_check_behavior.view.*
import unnamed.DateUtils

class BehaviorPatrolAdapter(private var mDataList: ArrayList<CheckBehaviorRecord>) :
        RecyclerView.Adapter<BehaviorPatrolAdapter.ViewHolder>() {

    /**
     * Null means taps on rows are ignored.
     */
    private var mListener: OnPatrolItemClickListener? = null
    private var visible: Int = View.VISIBLE


    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val ivStatus = view.ivStatus
        private val tvName = view.tvName
        private val tvContent = view.tvContent
        private val btnDo = view.btnDo

        @SuppressLint("SetTextI18n")
        fun setData(data: CheckBehaviorRecord, listener: OnPatrolItemClickListener?) {
            val context = itemView.context
            val username = data.username
            // Uses username, or studentName when username is null or empty, after the 学生 label and
            // a full-width colon.
            tvName.text =context?.getString(R.string.学生).toString() + "：" +  (if(username.isNullOrEmpty()) data.studentName else data.username )  +" "
            // Always two lines, the discipline text and then commitTime formatted by
            // DateUtils.formatDay, with no branch on processing state.
            tvContent.text =
                context?.getString(R.string.违纪情节).toString()+"："+  data.disciplineName + "\n" +
                context?.getString(R.string.提交时间).toString()+"："+  DateUtils.formatDay(data.commitTime)
            ivStatus.visibility = visible
            // The mapping is crossed: 1 shows patrol_approve_status2 and 2 shows
            // patrol_approve_status1. Every other value, including 0, shows
            // patrol_approve_status3.
            when (data.auditStatus) {
                1 -> ivStatus.setImageResource(R.drawable.patrol_approve_status2)
                2 -> ivStatus.setImageResource(R.drawable.patrol_approve_status1)
                else -> ivStatus.setImageResource(R.drawable.patrol_approve_status3)
            }
            itemView.setOnClickListener {
                // Passes the holder's position at tap time, which the listener must look up in its
                // own copy of the list.
                listener?.onItemClicked(adapterPosition)
            }
        }
    }

    override fun getItemCount(): Int {
        return mDataList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.setData(mDataList[position], mListener)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_check_behavior, parent, false)
        return ViewHolder(view)
    }

    fun setOnItemClickListener(l: OnPatrolItemClickListener?) {
        this.mListener = l
    }

    interface OnPatrolItemClickListener {
        fun onItemClicked(pos: Int)
    }

    /**
     * Takes a View visibility constant and rebinds all rows so each icon is updated.
     */
    fun setStatusVisible(visible: Int) {
        this.visible = visible
        notifyDataSetChanged()
    }
}
