/*
 * Shows a student's per-lesson sign-in records, one row per StuLessonSignRecord, in the shared
 * item_sign_in_record layout. setData builds a period-and-lesson label and picks a signed or
 * abnormal state from signStatus. Only when studentCourseSignRecordDTOList holds more than one
 * entry does the row show a next arrow and pass clicks to the listener. So a row can be opened
 * only when it has several detail entries. Data is loaded by calling clear and then addData.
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
import com.norroza.online.edu.api.bean.response.StuLessonSignRecord

import unnamed.BitmapUtils

/**
 * The adapter keeps and mutates the list it is given rather than a copy.
 */
class StuLessonSignRecordAdapter(
    private var mDataList: ArrayList<StuLessonSignRecord>,
    private val context: Context?
) : RecyclerView.Adapter<StuLessonSignRecordAdapter.ViewHolder>() {

    private var mListener: LessonSignRecordItemClickListener? = null
    override fun getItemCount(): Int {
        return mDataList.size
    }

    @SuppressLint("UseCompatTextViewDrawableApis")
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val `object` = mDataList[position]
        // Context must be non-null when binding, since setData dereferences it with !!.
        holder.setData(`object`, mListener, context)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view: View = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_sign_in_record, parent, false)
        return ViewHolder(view)
    }

    fun setOnItemClickListener(mListener: LessonSignRecordItemClickListener?) {
        this.mListener = mListener
    }

    fun clear() {
        mDataList.clear()
    }

    /**
     * Appends the new records and redraws the whole list.
     */
    fun addData(dataList: ArrayList<StuLessonSignRecord>) {
        mDataList.addAll(dataList)
        notifyDataSetChanged()
    }

    /**
     * 点击条目监听器
     */
    interface LessonSignRecordItemClickListener {
        fun onItemClick(position: Int, contactDTO: StuLessonSignRecord)
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val tvNum: TextView
        private val tvTime: TextView
        private val vLine: View
        private val tvLesson: TextView
        private val tvAddr: TextView
        private val tvState: TextView
        @SuppressLint("SetTextI18n", "UseCompatTextViewDrawableApis")
        fun setData(
            data: StuLessonSignRecord,
            listener: LessonSignRecordItemClickListener?,
            context: Context?
        ) {
            // A timeDay of 1 gives "上午" and 2 gives "下午"; any other value falls through to "晚上".
            // For example, timeDay 2 with times 3 gives "下午  第3节".
            val num = if (data.timeDay == 1) {
                "上午"
            } else if (data.timeDay == 2) {
                "下午"
            } else {
                "晚上"
            }
            tvNum.text = "$num  第${data.times}节"
            tvTime.text = data.date
            tvLesson.text = data.courseName.toString()
            tvAddr.text = data.room.toString()
            // Any nonzero signStatus counts as signed in; only 0 gives the abnormal state.
            if (data.signStatus != 0){
                tvState.text = "已签到"
                tvState.setTextColor(context!!.resources.getColor(R.color.base_text_color3))
                vLine.backgroundTintList =
                    context.resources.getColorStateList(R.color.base_text_color3)
                // Both states leave the view enabled, so only the selected flag tells them apart.
                tvState.isEnabled = true
                tvState.isSelected = false
            }else{
                tvState.text = "异常签到"
                tvState.setTextColor(context!!.resources.getColor(R.color.alivc_orange))
                vLine.backgroundTintList =
                        context.resources.getColorStateList(R.color.alivc_orange)
                tvState.isEnabled = true
                tvState.isSelected = true

            }
            if (data.studentCourseSignRecordDTOList.size > 1){
                // setCompoundDrawables does not size the drawable itself, so the arrow passes
                // through BitmapUtils.setDrawableBounds before it becomes the right-hand icon.
                tvState.setCompoundDrawables(null,null,BitmapUtils().setDrawableBounds(context!!.resources.getDrawable(R.mipmap.btn_next)),null)
            } else {
                // Clearing is needed because a recycled holder may still show the arrow from an
                // earlier row.
                tvState.setCompoundDrawables(null,null,null,null)
            }
            if (listener != null) {
                itemView.setOnClickListener {
                    // The size is checked again at click time, so rows with zero or one entry
                    // ignore taps even though a listener is attached.
                    if (data.studentCourseSignRecordDTOList.size > 1) {
                        listener.onItemClick(adapterPosition, data)
                    }
                }
            }
        }

        /**
         * Views are looked up once per holder here, so repeated setData calls only assign values.
         */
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
