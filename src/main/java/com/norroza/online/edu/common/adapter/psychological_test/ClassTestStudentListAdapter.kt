/*
 * Shows the students of a class test as RecyclerView rows built from item_chart_data, each with
 * the student's name and a completion label. The label comes from a single adapter-wide flag, so
 * every row shows the same state. setIsComplete changes that flag and redraws all rows. Taps are
 * reported through OnStudentClickListener, which should be set before rows are bound.
 */
package com.norroza.online.edu.common.adapter.psychological_test

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.norroza.online.edu.R
import com.norroza.online.edu.api.bean.response.UserInfo

/**
 * The list is kept by reference, so clear and addData also change the ArrayList the caller passed
 * in.
 */
class ClassTestStudentListAdapter(private var mDataList: ArrayList<UserInfo>, private val context: Context?) :
    RecyclerView.Adapter<ClassTestStudentListAdapter.ViewHolder>() {
    private var mListener: OnStudentClickListener? = null
    /**
     * 1 means completed; any other value, such as 0 or 2, gives every row the not-finished label
     * in the err color.
     */
    private var isComplete=1
    override fun getItemCount(): Int {
        return mDataList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.setData(mDataList[position], mListener,context)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.item_chart_data, parent, false)
        return ViewHolder(view)
    }

    fun setOnItemClickListener(listener: OnStudentClickListener?) {
        mListener = listener
    }
    fun setIsComplete(complete:Int){
        isComplete=complete
        // Every row is redrawn because all rows read this one shared flag.
        notifyDataSetChanged()
    }

    fun clear() {
        // The view is not notified here, so the emptied list only appears after a later addData or
        // setIsComplete call.
        this.mDataList.clear()
    }

    fun addData(dataList: ArrayList<UserInfo>) {
        this.mDataList.addAll(dataList)
        this.notifyDataSetChanged()
    }

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val tvName: TextView
        private val tvSchool: TextView
        private val tvStatus: TextView
        private val tvNum: TextView
        private val phone: TextView
        private val llTab: RelativeLayout
        fun setData(data: UserInfo, listener: OnStudentClickListener?, context: Context?) {
            // The tab container in this layout is hidden on every bind.
            llTab.visibility=View.GONE
            tvName.text = data.name
            // The text shown is the Chinese label for not finished, or for finished when
            // isComplete is 1.
            if (isComplete!=1){
                tvNum.text="未完成"
                tvNum.setTextColor(context?.resources?.getColorStateList(R.color.err))
            }else{
                tvNum.text="已完成"
            }
            // The click handler is only installed when a listener exists at bind time, so a
            // listener set later reaches only rows bound after it; adapterPosition is read when
            // the tap happens.
            listener?.let {
                itemView.setOnClickListener {
                    listener.onStudentItemClicked(adapterPosition, data)
                }
            }
        }

        init {
            tvName = view.findViewById(R.id.tvName)
            tvSchool = view.findViewById(R.id.tvSchool)
            tvStatus = view.findViewById(R.id.tvStatus)
            tvNum = view.findViewById(R.id.tvState)
            phone = view.findViewById(R.id.phone)
            llTab=view.findViewById(R.id.llTab)
        }
    }

    interface OnStudentClickListener {
        fun onStudentItemClicked(position: Int, data: UserInfo)
    }
}
