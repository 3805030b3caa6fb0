/*
 * Lists each student's sign-in counts and rate, filling the shared three-column row layout from
 * ListBean items held in the caller's ArrayList. addData appends to that list and calls
 * notifyDataSetChanged, so every row is rebound. clear only empties the list and leaves the redraw
 * to a later notify. The listener stored by setOnItemClickListener is handed to each holder at
 * bind time and is called with the clicked row's current position and its bean.
 */
package com.norroza.online.edu.common.adapter.study_analyze

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.norroza.online.edu.R
import com.norroza.online.edu.api.bean.response.study_analyze.ResSignStudent

/**
 * Description:签到统计学生列表适配器
 */
class SignStudentListAdapter(private var mDataList: ArrayList<ResSignStudent.ListBean>,
                             private val context:Context?):RecyclerView.Adapter<SignStudentListAdapter.ViewHolder>() {

    private var mListener:SignStudentItemClickListener ?= null

    override fun getItemCount() = mDataList.size

    override fun onBindViewHolder(holder:ViewHolder,position:Int){
        val data = mDataList[position]
        holder.setData(data,mListener,context)
    }

    override fun onCreateViewHolder(parent:ViewGroup,viewType:Int):ViewHolder{
        return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_sign_statistics_stu_list,parent,false))
    }

    fun setOnItemClickListener(mListener:SignStudentItemClickListener?){
        this.mListener = mListener
    }

    fun clear() = mDataList.clear()

    fun addData(dataList:ArrayList<ResSignStudent.ListBean>){
        mDataList.addAll(dataList)
        notifyDataSetChanged()
    }

    class ViewHolder(view:View):RecyclerView.ViewHolder(view){

        private val name = view.findViewById<TextView>(R.id.tv_name)
        private val should = view.findViewById<TextView>(R.id.tvTab1)
        private val real = view.findViewById<TextView>(R.id.tvTab2)
        private val ave = view.findViewById<TextView>((R.id.tvTab3))

        fun setData(data:ResSignStudent.ListBean, listener: SignStudentItemClickListener?,context:Context?){
            name.text = data.userName
            should.text = data.shouldSignCount.toString()
            real.text = data.realSignCount.toString()
            // Unlike the exam adapter, toClassRate is printed as stored with no scaling, so 80
            // shows as "80%" and 0.8 would show as "0.8%".
            ave.text = "${data.toClassRate}%"

            itemView.setOnClickListener { listener?.onItemClicked(adapterPosition,data) }
        }
    }

    interface SignStudentItemClickListener{
        fun onItemClicked(pos:Int,data:ResSignStudent.ListBean)
    }
}
