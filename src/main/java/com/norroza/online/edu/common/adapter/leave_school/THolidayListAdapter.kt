/*
 * Shows each THoliday as a row with its name, class and unprocessed counts, date range, creation
 * time and a status badge. The adapter keeps the list it was given and changes it in place through
 * clear and addData. onBindViewHolder hands each ViewHolder its item and whatever listener is set
 * at that moment, so rows bound before setOnItemClickListener keep the old listener until rebound.
 * Clicks report a release code: an unreleased row's badge passes its own holidayRelease, and a tap
 * on the row always passes 1.
 */
package com.norroza.online.edu.common.adapter.leave_school

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.norroza.online.edu.R
import com.norroza.online.edu.api.bean.response.leave_school.THoliday
import unnamed.AppConfig
import unnamed.DateUtils
import unnamed.txtRes

/**
 * mDataList is held by reference, so clear and addData change the caller's list too; when context
 * is null, string concatenation turns each resource label into the text "null".
 */
class THolidayListAdapter(private var mDataList: ArrayList<THoliday>, private val context: Context?)
    : RecyclerView.Adapter<THolidayListAdapter.ViewHolder>() {
    override fun getItemCount() = mDataList.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) =
            holder.setData(mDataList[position], mListener, context)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            ViewHolder(LayoutInflater.from(parent.context).
                    inflate(R.layout.item_t_holiday, parent, false))


    private var mListener: THolidayItemClickListener? = null
    fun setOnItemClickListener(listener: THolidayItemClickListener?) {
        mListener = listener
    }

    /**
     * Only empties the list; rows on screen change at the next notify, such as the one addData
     * sends.
     */
    fun clear() {
        mDataList.clear()
    }

    /**
     * Appends after any existing items and then rebinds every row.
     */
    fun addData(dataList: ArrayList<THoliday>) {
        mDataList.addAll(dataList)
        notifyDataSetChanged()
    }


    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val tvName = view.findViewById<TextView>(R.id.tvName)
        private val tvStatus = view.findViewById<TextView>(R.id.tvStatus)
        private val tvLeaves = view.findViewById<TextView>(R.id.tvLeaves)
        private val tvTimes = view.findViewById<TextView>(R.id.tvTimes)

        @SuppressLint("SetTextI18n")
        fun setData(data: THoliday, listener: THolidayItemClickListener?, context: Context?) {
            tvName.text = data.name
            // With classCount 5 and unprocessed 2, this gives two lines: the class-count label
            // followed by "：5", and the unprocessed label followed by "：2".
            tvLeaves.text = context?.getString(R.string.统计班级数) + "：${data.classCount}" + " \n" +
                    "${context?.getString(R.string.未处理数)}：${data.unprocessed}"
            // startTime and endTime are shown as given, while createTime goes through
            // formatTimestamp with minute precision.
            tvTimes.text = context?.getString(R.string.holidayDate) + "：${data.startTime}" + " ~ " +
                    "${data.endTime}\n${context?.getString(R.string.创建时间)}：" + DateUtils.formatTimestamp(data.createTime, "yyyy-MM-dd HH:mm")

            // Only 1 counts as released. Any other value, including 0, shows the green open badge
            // and makes it clickable.
            if (data.holidayRelease == 1) {
                tvStatus.txtRes(R.string.已发布)
                tvStatus.setTextColor(Color.parseColor(AppConfig.colorBlue))
                tvStatus.setBackgroundResource(R.drawable.alpha_white100)
                // a recycled view may still carry the listener of another item
                tvStatus.setOnClickListener(null)
            } else {
                tvStatus.txtRes(R.string.open)
                tvStatus.setTextColor(Color.parseColor(AppConfig.colorWhite))
                tvStatus.setBackgroundResource(R.drawable.round_green_bg)

                // In this branch the code sent is never 1, so the listener can tell a badge tap
                // from a row tap.
                tvStatus.setOnClickListener { listener?.onItemClicked(data.holidayRelease, data) }
            }
            itemView.setOnClickListener { listener?.onItemClicked(1, data) }
        }
    }

    interface THolidayItemClickListener {
        fun onItemClicked(holidayRelease: Int, data: THoliday)
    }

}
