/*
 * Shows TeachClassSignRecord entries as rows from item_sign_teach_record. Like the other list
 * adapters here, it keeps the caller's list by reference, binds each element through
 * ViewHolder.setData, and requests a redraw only from addData. Each row shows the class size, the
 * formatted deadline, and the class name with an icon on its left.
 */
package com.norroza.online.edu.common.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.norroza.online.edu.R
import com.norroza.online.edu.api.bean.response.TeachClassSignRecord

import unnamed.BitmapUtils
import unnamed.DateUtils

/**
 * 我的发起签到列表
 */
class TeachClassSignRecordAdapter (private var mDataList: ArrayList<TeachClassSignRecord>, private val context: Context?) : RecyclerView.Adapter<TeachClassSignRecordAdapter.ViewHolder>() {
    private var mListener: OnItemClickListener? = null
    override fun getItemCount(): Int = mDataList.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val o = mDataList[position]
        holder?.setData(o, mListener, context)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TeachClassSignRecordAdapter.ViewHolder {
        return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_sign_teach_record, parent, false))
    }

    fun setOnItemClickListener(mListener: OnItemClickListener?) {
        this.mListener = mListener
    }

    /**
     * No redraw is requested here; it happens the next time addData is called.
     */
    fun clear() {
        this.mDataList.clear()
    }

    fun addData(dataList: ArrayList<TeachClassSignRecord>) {
        mDataList.addAll(dataList)
        notifyDataSetChanged()
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val tvNum = view.findViewById<TextView>(R.id.tvNum)
        private val tvTime = view.findViewById<TextView>(R.id.tvTime)
        private val vLine = view.findViewById<View>(R.id.vLine)
        private val tvLesson = view.findViewById<TextView>(R.id.tvLesson)
        private val tvAddr = view.findViewById<TextView>(R.id.tvAddr)
        private val tvTimes = view.findViewById<TextView>(R.id.tvTimes)
        @SuppressLint("SetTextI18n")
        fun setData(data: TeachClassSignRecord, listener: OnItemClickListener?, context: Context?) {
            tvAddr.text = "班级人数："+data.classNumber
            // The deadline timestamp goes to DateUtils with a pattern of date, then time, then E,
            // the day-of-week field.
            tvLesson.text =  DateUtils.formatTimestamp(data.deadline,"yyyy-MM-dd HH:mm E")
            // tvNum is hidden for every record, whatever the data holds.
            tvNum.visibility = View.GONE
            tvTime.text =data.className.toString()
            //设置班级图标
            var drawableTwo = context!!.resources.getDrawable(R.mipmap.icon_bj)
            // The context!! above throws if the adapter was built with a null context, so this
            // adapter needs a non-null one.
            val base = BitmapUtils()
            drawableTwo = base.setDrawableBounds(drawableTwo)
            // setCompoundDrawables draws using the drawable's current bounds, so the drawable
            // returned by setDrawableBounds is used here instead of the raw resource.
            tvTime.setCompoundDrawables(drawableTwo,null,null,null)
            // The listener is captured at bind time, but adapterPosition is read only on tap, so
            // the reported index follows any later moves of the row.
            listener?.let {
                itemView.setOnClickListener {listener.onItemClick(adapterPosition, data) }
            }
        }
    }

    interface OnItemClickListener {
        fun onItemClick(pos: Int, data: TeachClassSignRecord)
    }
}
