/*
 * Lists submitted questions from QuesHistory.ListBean items, each row inflated from
 * item_class_list_test. A row shows the issue type name and the creation time after a fixed label.
 * Taps forward the row position and item to the listener set through setOnItemClickListener. The
 * caller's ArrayList is held and changed in place by clear and addData, and only addData refreshes
 * the view.
 */
package com.norroza.online.edu.common.adapter.ques_manage

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.norroza.online.edu.R
import com.norroza.online.edu.api.bean.response.ques_manage.QuesHistory
import unnamed.DateUtils

class StuQuesListAdapter(private var mDataList: ArrayList<QuesHistory.ListBean>, private val context: Context?) : RecyclerView.Adapter<StuQuesListAdapter.ViewHolder>() {

    private var mListener: QuesListClickListener? = null

    override fun getItemCount(): Int = mDataList.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val itemData = mDataList[position]
        holder.setData(itemData, mListener, context)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_class_list_test, parent, false))
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val tvClass = view.findViewById<TextView>(R.id.tvClass)
        private val tvTime = view.findViewById<TextView>(R.id.tvTime)
        fun setData(data: QuesHistory.ListBean, listener: QuesListClickListener?, context: Context?) {
            tvClass.text = data.issueTypeName
            // createTime is formatted to the second with the pattern shown, after a hard-coded
            // label that bypasses string resources.
            tvTime.text = "提交时间：${DateUtils.formatTimestamp(data.createTime, "yyyy-MM-dd HH:mm:ss")}"
            // Captures the listener passed at bind time; adapterPosition is read at tap time, so
            // it follows any moves since binding.
            itemView.setOnClickListener {
                listener?.onItemClicked(adapterPosition, data)
            }

        }

    }

    fun setOnItemClickListener(listener: QuesListClickListener?) {
        this.mListener = listener
    }

    fun clear() {
        mDataList.clear()
    }

    fun addData(dataList: ArrayList<QuesHistory.ListBean>) {
        mDataList.addAll(dataList)
        notifyDataSetChanged()
    }

    interface QuesListClickListener {
        fun onItemClicked(pos: Int, data: QuesHistory.ListBean)
    }
}
