/*
 * Lists the individual sign-ins of one lesson, one row per RecordDTOListBean, reusing the
 * item_sign_in_record layout of the class-record list. onBindViewHolder hands each bean to
 * ViewHolder.setData. setData writes a labelled sign-in time and count, hides the time and address
 * views, and chooses one of three states from errorType. Rows are refilled through clear and then
 * addData, and only addData redraws the list.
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
import com.norroza.online.edu.api.bean.response.StuLessonSignRecord.RecordDTOListBean

/**
 * The adapter works on the given list directly, so clear and addData modify the caller's list.
 */
class StuClassSignRecordDetailAdapter(
    private var mDataList: ArrayList<RecordDTOListBean>,
    private val context: Context?
) : RecyclerView.Adapter<StuClassSignRecordDetailAdapter.ViewHolder>() {

    /**
     * Read on every bind, so changing it affects only rows bound afterwards.
     */
    private var mListener: ClassSignRecordDetailItemClickListener? = null
    override fun getItemCount(): Int {
        return mDataList.size
    }

    @SuppressLint("UseCompatTextViewDrawableApis")
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val `object` = mDataList[position]
        holder.setData(`object`, mListener, context)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view: View = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_sign_in_record, parent, false)
        return ViewHolder(view)
    }

    fun setOnItemClickListener(mListener: ClassSignRecordDetailItemClickListener?) {
        this.mListener = mListener
    }

    fun clear() {
        mDataList.clear()
    }

    /**
     * Appends to the existing rows and then redraws every row.
     */
    fun addData(dataList: ArrayList<RecordDTOListBean>) {
        mDataList.addAll(dataList)
        notifyDataSetChanged()
    }

    /**
     * 点击条目监听器
     */
    interface ClassSignRecordDetailItemClickListener {
        fun onItemClick(position: Int, contactDTO: RecordDTOListBean)
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * Views are found once when the holder is created, so each bind only assigns values.
         */
        private val tvNum: TextView = view.findViewById(R.id.tvNum)
        private val tvTime: TextView = view.findViewById(R.id.tvTime)
        private val vLine: View = view.findViewById(R.id.vLine)
        private val tvLesson: TextView = view.findViewById(R.id.tvLesson)
        private val tvAddr: TextView = view.findViewById(R.id.tvAddr)
        private val tvState: TextView = view.findViewById(R.id.tvState)

        @SuppressLint("SetTextI18n")
        fun setData(
            data: RecordDTOListBean,
            listener: ClassSignRecordDetailItemClickListener?,
            context: Context?
        ) {
            tvTime.text = ""
            tvNum.text = "签到时间：" + data.signTimeStr
            // The count is embedded in a fixed label; for example, a signCount of 2 shows
            // "签到次数：第2次".
            tvLesson.text = "签到次数：第" + data.signCount + "次"
            tvAddr.text = ""
            // GONE, unlike INVISIBLE, leaves these views no space in the row.
            tvAddr.visibility = View.GONE
            tvTime.visibility = View.GONE
            // "0" gives enabled=false and selected=false; "1" gives enabled=true and
            // selected=false; any other value gives enabled=true and selected=true.
            when (data.errorType) {
                "0" -> {
                    tvState.text = "已签到"
                    // Context must be non-null when binding, because each branch dereferences it
                    // with !!.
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
                // adapterPosition is taken at click time, not at bind time, so it reflects where
                // the row currently sits.
                itemView.setOnClickListener { listener.onItemClick(adapterPosition, data) }
            }
        }
    }
}
