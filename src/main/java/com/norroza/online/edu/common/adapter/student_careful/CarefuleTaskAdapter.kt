/*
 * Shows CarefulTask items in a RecyclerView, one item_careful_task row each. onCreateViewHolder
 * inflates a row and looks up its views once, and onBindViewHolder passes the item at that
 * position, the adapter's listener and the context to ViewHolder.setData. The listener is read at
 * bind time, so it should be set before rows bind; a row keeps the listener it got until it is
 * bound again. addData appends to the list the adapter was built with and redraws every row.
 */
package com.norroza.online.edu.common.adapter.student_careful

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.norroza.online.edu.R
import com.norroza.online.edu.api.bean.response.student_careful.CarefulTask
import unnamed.TextStyleUtils
import unnamed.keyValue
import unnamed.txtRes

/**
 * 关怀任务适配器
 */
class CarefuleTaskAdapter(private var mDataList: ArrayList<CarefulTask>, private val context: Context?) : RecyclerView.Adapter<CarefuleTaskAdapter.ViewHolder>() {

    private var mListener: CarefulTaskClickListener? = null

    override fun getItemCount() = mDataList.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.setData(mDataList[position], mListener, context)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_careful_task, parent, false)
        return ViewHolder(view)
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val tvName: TextView = view.findViewById(R.id.tvName)
        private val tvPhone: TextView = view.findViewById(R.id.tvPhone)
        private val tvClass: TextView = view.findViewById(R.id.tvClass)
        private val tvCall: TextView = view.findViewById(R.id.tvCall)
        private val tvReason: TextView = view.findViewById(R.id.tvReason)
        private val tvStart: TextView = view.findViewById(R.id.tvStart)
        private val tvEnd: TextView = view.findViewById(R.id.tvEnd)
        private val toDo: Button = view.findViewById(R.id.toDo)

        /**
         * Each line of text is written with keyValue from a string resource and one field of the
         * task, so every view is overwritten on each bind.
         */
        fun setData(data: CarefulTask, listener: CarefulTaskClickListener?, context: Context?) {
            tvName.keyValue(R.string.name, data.studentName)
            // The phone number is passed through TextStyleUtils.maskMiddleChars instead of being
            // shown as it is.
            tvPhone.keyValue(R.string.Tel, TextStyleUtils.maskMiddleChars(data.studentPhone))
            tvClass.keyValue(R.string.Class, data.className)
            tvReason.keyValue(R.string.课时, data.communicateReason)
            tvStart.keyValue(R.string.工单发起时间, data.createTime)
            // Both branches are needed because rows are recycled: if only the VISIBLE branch
            // existed, a row that once showed a deadline would keep it for a task whose
            // taskDeadline is null or empty.
            if (!data.taskDeadline.isNullOrEmpty()) {
                tvEnd.keyValue(R.string.处理截止时间, data.taskDeadline)
                tvEnd.visibility = View.VISIBLE
            } else {
                tvEnd.visibility = View.GONE
            }
            toDo.txtRes(R.string.开始沟通)
            // type 1: 拨打电话, type 0: 开始沟通
            tvCall.setOnClickListener { listener?.onItemClicked(1, data) }
            toDo.setOnClickListener { listener?.onItemClicked(0, data) }
        }
    }

    fun setOnItemClickListener(mListener: CarefulTaskClickListener?) {
        this.mListener = mListener
    }

    /**
     * Empties the list without redrawing; a following addData call notifies, so clear then addData
     * swaps the rows in one refresh.
     */
    fun clear() {
        mDataList.clear()
    }

    /**
     * Appends rather than replaces: 10 rows plus a list of 5 gives 15.
     */
    fun addData(dataList: ArrayList<CarefulTask>) {
        mDataList.addAll(dataList)
        notifyDataSetChanged()
    }

    /**
     * 设置ItemClickListener
     */
    interface CarefulTaskClickListener {
        /**
         * item行为
         */
        fun onItemClicked(type: Int, data: CarefulTask)
    }
}
