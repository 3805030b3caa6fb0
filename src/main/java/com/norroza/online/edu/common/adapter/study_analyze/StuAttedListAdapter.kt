/*
 * Shows a student's leave requests, one item_attendance_record row per ResultBean, writing each
 * field through keyValue with a label resource and its value. Start and end times are converted to
 * Long and formatted as full date-times, the leave length is shown as a duration, and cancelState
 * picks between two status labels. Data lives in the caller's ArrayList: addData appends and
 * redraws, while clear only empties it. setEditable stores a flag and rebinds all rows.
 */
package com.norroza.online.edu.common.adapter.study_analyze

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.norroza.online.edu.R
import com.norroza.online.edu.api.bean.response.study_analyze.ResStuAttInfo

import unnamed.DateUtils
import unnamed.getTxt
import unnamed.keyValue
import unnamed.toFullDateTime

/**
 * Description:学生请假列表适配器
 */
class StuAttedListAdapter(private var mDataListT: ArrayList<ResStuAttInfo.ResultBean>):RecyclerView.Adapter<StuAttedListAdapter.ViewHolder>() {

    private var mListener:StuAttedItemClickListener?=null
    /**
     * Starts at 0; setEditable replaces it and calls notifyDataSetChanged so that every row is
     * rebound.
     */
    private var editable = 0

    override fun getItemCount() = mDataListT.size

    override fun onBindViewHolder(holder:ViewHolder,position:Int){
        val data = mDataListT[position]
        holder.setData(data,mListener)
    }

    override fun onCreateViewHolder(parent:ViewGroup,viewType:Int):ViewHolder{
        return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_attendance_record,parent,false))
    }

    fun setOnItemClickListener(mListener:StuAttedItemClickListener?){
        this.mListener = mListener
    }

    fun setEditable(editable:Int){
        this.editable = editable
        notifyDataSetChanged()
    }

    fun clear() = mDataListT.clear()

    fun addData(dataList:ArrayList<ResStuAttInfo.ResultBean>){
        mDataListT.addAll(dataList)
        notifyDataSetChanged()
    }

    inner class ViewHolder(private val v: View):RecyclerView.ViewHolder(v){

        private val title = v.findViewById<TextView>(R.id.tvTitle)
        private val time = v.findViewById<TextView>(R.id.tv_date)
        private val type = v.findViewById<TextView>(R.id.tv_reason)
        private val times = v.findViewById<TextView>(R.id.tv_long)
        private val mClass = v.findViewById<TextView>(R.id.tv_class)
        private val state = v.findViewById<TextView>(R.id.tv_status)

        fun setData(data: ResStuAttInfo.ResultBean, listener:StuAttedItemClickListener?){
            title.keyValue(R.string.申请人, data.userName)
            time.keyValue(R.string.请假开始时间, data.startTime.toLong().toFullDateTime())
            type.keyValue(R.string.请假结束时间, data.endTime.toLong().toFullDateTime())
            // leaveTime is converted to Long and formatted by DateUtils.formatDurationDhms.
            times.keyValue(R.string.attendance_times, DateUtils.formatDurationDhms(data.leaveTime.toLong()))
            // Only a cancelState of exactly 1 picks R.string.已销假, and 0 or any other code shows
            // R.string.未销假; getTxt is called on the row's own TextView to get the text.
            mClass.keyValue(R.string.请假状态, if (data.cancelState == 1) mClass.getTxt(R.string.已销假) else mClass.getTxt(R.string.未销假))
            // The tv_status view is hidden on every bind, and since nothing sets it visible,
            // recycled rows keep it hidden.
            state.visibility = View.GONE

            v.setOnClickListener { listener?.onItemClicked(adapterPosition,data) }
        }
    }

    interface StuAttedItemClickListener{
        fun onItemClicked(pos:Int,data:ResStuAttInfo.ResultBean)
    }
}
