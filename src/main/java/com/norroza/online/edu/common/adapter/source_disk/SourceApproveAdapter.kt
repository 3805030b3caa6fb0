/*
 * Lists a version's review-submission records, one row per VersionApprove. Each row shows a
 * sequence label and the submit time, and rows for rejected records also show the rejection time,
 * reason and suggestion. Rows are numbered down from the list size, so the first row carries the
 * highest number. Timestamps are turned into text by DateUtils.formatMinute.
 */
package com.norroza.online.edu.common.adapter.source_disk

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.norroza.online.edu.R
import com.norroza.online.edu.api.bean.response.source_disk.VersionApprove

import unnamed.DateUtils

/*
        版本的提审记录
 */
class SourceApproveAdapter(private var mDataList:ArrayList<VersionApprove>) :
    RecyclerView.Adapter<SourceApproveAdapter.ViewHolder>() {

    inner class ViewHolder(view: View):RecyclerView.ViewHolder(view){
        private val tvTimes:TextView=view.findViewById(R.id.tv_version_times)
        private val tvTime1:TextView=view.findViewById(R.id.tv_version_commit_time)
        private val tvTime2:TextView=view.findViewById(R.id.tv_version_time)
        private val tvReason:TextView=view.findViewById(R.id.tv_version_refuse_reason)
        private val tvAdvice:TextView=view.findViewById(R.id.tv_version_advice)
        @SuppressLint("SetTextI18n")
        fun setData(data: VersionApprove){
            // With 3 records, position 0 is labelled as the 3rd submission and position 2 as the
            // 1st.
            tvTimes.text="第${mDataList.size-adapterPosition}次提审记录"
            tvTime1.text="提审时间："+DateUtils.formatMinute(data.commitTime)

            // The three rejection rows show only when examineTime is positive and rejectReason is
            // non-empty. A record with a time but no reason hides all three.
            if(data.examineTime>0&&!data.rejectReason.isNullOrEmpty()){
                tvTime2.visibility= View.VISIBLE
                tvReason.visibility= View.VISIBLE
                tvAdvice.visibility= View.VISIBLE
            }else{
                tvTime2.visibility= View.GONE
                tvReason.visibility= View.GONE
                tvAdvice.visibility= View.GONE
            }
            // These texts are set even when the views are hidden, so a recycled row that later
            // becomes visible never keeps the previous record's text.
            tvTime2.text="驳回时间："+DateUtils.formatMinute(data.examineTime)
            tvReason.text="驳回原因："+data.rejectReason
            // A null or empty suggestion is shown as "-" instead of being left blank.
            tvAdvice.text="修改建议："+(if(data.updateSuggestion.isNullOrEmpty())"-" else data.updateSuggestion)
        }
    }

    private var canChecked: Boolean =false
    fun setChecked(canChecked: Boolean) {
        this.canChecked=canChecked
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return mDataList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val data = mDataList[position]
        holder.setData(data)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val v=LayoutInflater.from(parent.context).inflate(R.layout.item_version_approve,parent,false)
        return ViewHolder(v)
    }

}
