/*
 * Binds a list of per-student attendance records to rows of the shared
 * item_sign_statistics_stu_list layout, one row per ResultBean. The adapter works on the caller's
 * ArrayList directly. addData appends to that list and redraws everything, while clear only
 * empties it, so clearing and then calling addData is what refreshes the screen. Each bind passes
 * the current click listener into the holder, which wires up the row click.
 */
package com.norroza.online.edu.common.adapter.study_analyze

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.norroza.online.edu.R
import com.norroza.online.edu.api.bean.response.study_analyze.ResAttStudent

/**
 * Description:考勤统计学生列表适配器
 */
class AttStudentListAdapter(private var mDataList: ArrayList<ResAttStudent.ResultBean>,
                            private val context:Context?):RecyclerView.Adapter<AttStudentListAdapter.ViewHolder>() {

    /**
     * Each row captures this at bind time, so a listener set after rows are bound reaches those
     * rows only when they are rebound.
     */
    private var mListener:AttStudentItemClickListener ?= null

    override fun getItemCount() = mDataList.size

    override fun onBindViewHolder(holder:ViewHolder,position:Int){
        val data = mDataList[position]
        holder.setData(data,mListener,context)
    }

    override fun onCreateViewHolder(parent:ViewGroup,viewType:Int):ViewHolder{
        return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_sign_statistics_stu_list,parent,false))
    }

    fun setOnItemClickListener(mListener:AttStudentItemClickListener?){
        this.mListener = mListener
    }

    fun clear() = mDataList.clear()

    fun addData(dataList:ArrayList<ResAttStudent.ResultBean>){
        mDataList.addAll(dataList)
        notifyDataSetChanged()
    }

    class ViewHolder(view:View):RecyclerView.ViewHolder(view){

        private val name = view.findViewById<TextView>(R.id.tv_name)
        private val should = view.findViewById<TextView>(R.id.tvTab1)
        private val real = view.findViewById<TextView>(R.id.tvTab2)
        private val ave = view.findViewById<TextView>((R.id.tvTab3))

        fun setData(data:ResAttStudent.ResultBean, listener: AttStudentItemClickListener?,context:Context?){
            name.text = data.userName
            should.text = data.leaveNum.toString()
            real.text = data.sickLeaveNum.toString()
            ave.text = data.casualLeaveNum.toString()

            // adapterPosition is read when the click happens, not at bind time, so it follows
            // moved rows; for a row being removed it can be RecyclerView.NO_POSITION (-1).
            itemView.setOnClickListener { listener?.onItemClicked(adapterPosition,data) }
        }
    }

    interface AttStudentItemClickListener{
        fun onItemClicked(pos:Int,data:ResAttStudent.ResultBean)
    }
}
