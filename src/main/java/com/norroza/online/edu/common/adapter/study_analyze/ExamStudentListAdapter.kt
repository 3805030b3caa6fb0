/*
 * Shows per-student exam figures in the same row layout the attendance and sign-in adapters use,
 * with one row per ResultBean from the caller's ArrayList. addData extends that list in place and
 * then redraws every row. clear empties the list without telling the RecyclerView, so the visible
 * rows change only on the next notify, such as the one addData issues. Row clicks go to whatever
 * listener was set when the row was last bound.
 */
package com.norroza.online.edu.common.adapter.study_analyze

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.norroza.online.edu.R
import com.norroza.online.edu.api.bean.response.study_analyze.ResExamStudent

/**
 * Description:考试统计学生列表适配器
 */
class ExamStudentListAdapter(private var mDataList: ArrayList<ResExamStudent.ResultBean>,
                             private val context:Context?):RecyclerView.Adapter<ExamStudentListAdapter.ViewHolder>() {

    private var mListener:ExamStudentItemClickListener ?= null

    override fun getItemCount() = mDataList.size

    override fun onBindViewHolder(holder:ViewHolder,position:Int){
        val data = mDataList[position]
        holder.setData(data,mListener,context)
    }

    override fun onCreateViewHolder(parent:ViewGroup,viewType:Int):ViewHolder{
        return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_sign_statistics_stu_list,parent,false))
    }

    fun setOnItemClickListener(mListener:ExamStudentItemClickListener?){
        this.mListener = mListener
    }

    fun clear() = mDataList.clear()

    fun addData(dataList:ArrayList<ResExamStudent.ResultBean>){
        mDataList.addAll(dataList)
        notifyDataSetChanged()
    }

    class ViewHolder(view:View):RecyclerView.ViewHolder(view){

        private val name = view.findViewById<TextView>(R.id.tv_name)
        private val should = view.findViewById<TextView>(R.id.tvTab1)
        private val real = view.findViewById<TextView>(R.id.tvTab2)
        private val ave = view.findViewById<TextView>((R.id.tvTab3))
        private val teach = view.findViewById<TextView>(R.id.tvTab4)

        fun setData(data:ResExamStudent.ResultBean, listener: ExamStudentItemClickListener?,context:Context?){
            name.text = data.userName
            should.text = data.totalAttendExamNum.toString()
            real.text = data.totalSubmitExamNum.toString()
            // The rate is multiplied by 100 and printed without rounding, so 0.75 as a Double
            // becomes "75.0%".
            ave.text = "${data.averagePassRate*100}%"
            // The shared layout has a fourth column, and exam rows hide it on every bind; since
            // nothing makes it visible again, recycled rows also stay hidden.
            teach.visibility = View.GONE

            itemView.setOnClickListener { listener?.onItemClicked(adapterPosition,data) }
        }
    }

    interface ExamStudentItemClickListener{
        fun onItemClicked(pos:Int,data:ResExamStudent.ResultBean)
    }
}
