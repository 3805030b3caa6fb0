/*
 * Shows a student's class sign-in records in a RecyclerView, one row per StuClassSignRecord, in
 * the item_sign_in_record layout. onCreateViewHolder inflates a row, and onBindViewHolder passes
 * the record, the current listener and the adapter's context to ViewHolder.setData. setData fills
 * the texts and picks one of three states from errorType. Rows are loaded by calling clear and
 * then addData, and only addData triggers a redraw.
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
import com.norroza.online.edu.api.bean.response.StuClassSignRecord

/**
 * The given list is kept as the backing store itself, so clear and addData also change the
 * caller's list.
 */
class StuClassSignRecordAdapter(
    private var mDataList: ArrayList<StuClassSignRecord>,
    private val context: Context?
) : RecyclerView.Adapter<StuClassSignRecordAdapter.ViewHolder>() {

    /**
     * Handed to each holder at bind time, so a listener set later reaches rows only when they are
     * bound again.
     */
    private var mListener: ClassSignRecordItemClickListener? = null
    override fun getItemCount(): Int {
        return mDataList.size
    }

    @SuppressLint("UseCompatTextViewDrawableApis")
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val `object` = mDataList[position]
        holder.setData(`object`, mListener, context)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // Passing the parent with attachToRoot false gives the row the parent's layout params and
        // leaves attaching it to RecyclerView.
        val view: View = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_sign_in_record, parent, false)
        return ViewHolder(view)
    }

    fun setOnItemClickListener(mListener: ClassSignRecordItemClickListener?) {
        this.mListener = mListener
    }

    fun clear() {
        mDataList.clear()
    }

    /**
     * Appends after the current rows and redraws the whole list.
     */
    fun addData(dataList: ArrayList<StuClassSignRecord>) {
        mDataList.addAll(dataList)
        notifyDataSetChanged()
    }

    /**
     * 点击条目监听器
     */
    interface ClassSignRecordItemClickListener {
        fun onItemClick(position: Int, contactDTO: StuClassSignRecord)
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val tvNum: TextView
        private val tvTime: TextView
        private val vLine: View
        private val tvLesson: TextView
        private val tvAddr: TextView
        private val tvState: TextView
        /**
         * Context must be non-null whenever a row is bound, since every errorType branch
         * dereferences it with !!.
         */
        @SuppressLint("SetTextI18n")
        fun setData(
            data: StuClassSignRecord,
            listener: ClassSignRecordItemClickListener?,
            context: Context?
        ) {
            // Time and address are blanked on every bind because holders are recycled and would
            // otherwise keep an earlier row's text.
            tvTime.text = ""
            tvNum.text = data.date
            tvLesson.text = data.className.toString()
            tvAddr.text = ""
            tvAddr.visibility = View.INVISIBLE
            // "0" gives enabled=false and selected=false; "1" gives enabled=true and
            // selected=false; any other value gives enabled=true and selected=true, so each state
            // has its own flag pair.
            when (data.errorType) {
                "0" -> {
                    tvState.text = "已签到"
                    tvState.setTextColor(context!!.resources.getColor(R.color.base_text_color3))
                    vLine.backgroundTintList =
                        context.resources.getColorStateList(R.color.base_text_color3)
                    tvState.isEnabled = false
                    tvState.isSelected = false
                }
                "1" -> {
                    tvState.text = "未签到"
                    tvState.setTextColor(context!!.resources.getColor(R.color.alivc_red))
                    vLine.backgroundTintList =
                        context.resources.getColorStateList(R.color.alivc_red)
                    tvState.isEnabled = true
                    tvState.isSelected = false
                }
                else -> {
                    tvState.text = "异常签到"
                    tvState.setTextColor(context!!.resources.getColor(R.color.alivc_orange))
                    vLine.backgroundTintList =
                        context.resources.getColorStateList(R.color.alivc_orange)
                    tvState.isEnabled = true
                    tvState.isSelected = true

                }
            }
            if (listener != null) {
                // adapterPosition is read when the click happens, so the reported index follows
                // the row's current position.
                itemView.setOnClickListener { listener.onItemClick(adapterPosition, data) }
            }
        }

        init {
            tvNum = view.findViewById(R.id.tvNum)
            tvTime = view.findViewById(R.id.tvTime)
            vLine = view.findViewById(R.id.vLine)
            tvLesson = view.findViewById(R.id.tvLesson)
            tvAddr = view.findViewById(R.id.tvAddr)
            tvState = view.findViewById(R.id.tvState)
        }
    }
}
