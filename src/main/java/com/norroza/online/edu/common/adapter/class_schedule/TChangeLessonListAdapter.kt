/*
 * Lists a teacher's own lesson change requests, with one row per TChangeLessonRecord. Each row is
 * labelled with its creation time followed by a localized phrase. Data is loaded through clear and
 * addData. A listener set before binding receives taps with the row's current position and its
 * record.
 */
package com.norroza.online.edu.common.adapter.class_schedule

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.norroza.online.edu.R
import com.norroza.online.edu.api.bean.response.class_schedule.TChangeLessonRecord

/**
 * 教师换课申请记录
 */
class TChangeLessonListAdapter(private var mDataList: ArrayList<TChangeLessonRecord>,private var context: Context?) :
    RecyclerView.Adapter<TChangeLessonListAdapter.ViewHolder>() {

    private var mListener: OnItemClickListener? = null
    private var editable = 0

    override fun getItemCount() = mDataList.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.setData(mDataList[position], mListener)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_change_lesson, parent, false)
        return ViewHolder(view)
    }

    fun setOnItemClickListener(mListener: OnItemClickListener?) {
        this.mListener = mListener
    }

    /**
     * Stores the value and rebinds every row.
     */
    fun setEditable(editable: Int) {
        this.editable = editable
        notifyDataSetChanged()
    }

    fun clear() {
        mDataList.clear()
    }

    /**
     * 重新加载数据、
     */
    fun addData(dataList: ArrayList<TChangeLessonRecord>) {
        // Appends after any existing records; call clear first to reload the list.
        mDataList.addAll(dataList)
        notifyDataSetChanged()
    }

    inner class ViewHolder(val view: View) : RecyclerView.ViewHolder(view) {
        private val tvName: TextView = view.findViewById(R.id.tvName)
        private val tvTime: TextView = view.findViewById(R.id.tvTime)

        fun setData(data: TChangeLessonRecord, listener: OnItemClickListener?) {
            "%s${context?.getString(R.string.申请)}".format(data.createTime)
                .apply {
                    // The %s slot receives createTime, so the row reads as the time followed by
                    // the resource text, and no tvTime text is set here.
                    tvName.text = this
                }

            // The listener is captured when the row is bound, and adapterPosition is looked up
            // only when the view is tapped.
            listener?.let {
                view.setOnClickListener {
                    listener.onItemClicked(adapterPosition, data)
                }
            }
        }
    }


    interface OnItemClickListener {
        fun onItemClicked(pos: Int, data: TChangeLessonRecord)
    }
}
