/*
 * Supplies the header row of a class schedule grid to a RecyclerView, one cell per column. The
 * first two cells show label strings and no date, while later cells show a fixed weekday character
 * plus the day part of their SchoolCalendar entry. Today's date is formatted once at construction,
 * and any entry whose fullDate contains it is highlighted in a style chosen from the current
 * user's info and bgColor. Each ViewHolder snapshots its views' original backgrounds and text
 * colours so that every bind starts from that baseline.
 */
package com.norroza.online.edu.common.adapter.class_schedule

import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.norroza.online.edu.R
import com.norroza.online.edu.api.bean.response.class_schedule.SchoolCalendar
import com.norroza.online.edu.base.MyApplication

import unnamed.AppConfig
import unnamed.DateUtils

class TClassScheduleTopAdapter(private var mDataList: ArrayList<SchoolCalendar>) :
    RecyclerView.Adapter<TClassScheduleTopAdapter.ViewHolder>() {
    private var mListener: OnTopItemClickListener? = null
    /**
     * Today as yyyy-MM-dd, set once in init, so the highlighted column stays the same even if the
     * day changes while the adapter exists.
     */
    private val dateStr: String
    private var isChecked = false
    private var bgColor: Int
    override fun getItemCount(): Int {
        return mDataList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val data = mDataList[position]
        holder.setData(data, mListener)
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(
            R.layout.item_class_schedule_top_t,
            parent, false
        )
        return ViewHolder(view)
    }

    fun setOnItemClickListener(mListener: OnTopItemClickListener?) {
        this.mListener = mListener
    }

    fun setIsChecked(isChecked: Boolean) {
        this.isChecked = isChecked
        notifyDataSetChanged()
    }

    fun setBgColor(bgColor: Int) {
        this.bgColor = bgColor
        notifyDataSetChanged()
    }

    fun clear() {
        mDataList.clear()
    }

    fun addData(dataList: ArrayList<SchoolCalendar>) {
        mDataList.addAll(dataList)
        notifyDataSetChanged()
    }

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(
        view
    ) {
        private val week: TextView
        private val date: TextView
        /**
         * Constant states are captured in init before any bind changes the views, and newDrawable
         * gives each bind a fresh drawable built from the layout's original background.
         */
        private val weekBg: Drawable.ConstantState?
        private val dateBg: Drawable.ConstantState?
        private val weekColors: ColorStateList
        private val dateColors: ColorStateList
        fun setData(data: SchoolCalendar, listener: OnTopItemClickListener?) {
            val context = itemView.context
            // Restores the layout's backgrounds and colours first, because a recycled holder may
            // still carry today's highlight from an earlier position.
            week.background = weekBg?.newDrawable()
            date.background = dateBg?.newDrawable()
            week.setTextColor(weekColors)
            date.setTextColor(dateColors)
            // Positions 0 and 1 are label columns, so the date is hidden there and the today check
            // is skipped.
            if (adapterPosition > 1) {
                date.setVisibility(View.VISIBLE)
                // Highlight today's column
                if (data.fullDate.contains(dateStr)) {
                    // Only when the user's type is typeOne and isDouble is not typeTwo are both
                    // cells filled with bgColor and given white text; every other case puts a
                    // circle background behind the date alone.
                    if (MyApplication.getInstance()?.userInfo?.type == AppConfig.typeOne) {
                        if (MyApplication.getInstance()?.userInfo?.isDouble == AppConfig.typeTwo) {
                            date.setBackgroundResource(R.drawable.circle_green_bg)
                        } else {
                            date.setBackgroundColor(bgColor)
                            week.setBackgroundColor(bgColor)
                            date.setTextColor(Color.parseColor(AppConfig.colorWhite))
                            week.setTextColor(Color.parseColor(AppConfig.colorWhite))
                        }
                    } else {
                        date.setBackgroundResource(R.drawable.circle_green_bg)
                    }
                }
                // Shows the text after the last hyphen of fullDate, which is the day part when
                // fullDate is a yyyy-MM-dd date; a value with no hyphen is shown whole.
                date.setText(
                    data.fullDate.split("-").toTypedArray()[data.fullDate.split("-")
                        .toTypedArray().size - 1]
                )
            } else {
                date.setVisibility(View.GONE)
            }
            // Positions 0 and 1 read their labels from string resources, 2 through 8 each get a
            // fixed single character, and any later position shows a hyphen.
            week.setText(
                when (adapterPosition) {
                    0 -> context.getString(R.string.时段)
                    1 -> context.getString(R.string.节次)
                    2 -> "一"
                    3 -> "二"
                    4 -> "三"
                    5 -> "四"
                    6 -> "五"
                    7 -> "六"
                    8 -> "日"
                    else -> "-"
                }
            )
        }

        init {
            week = view.findViewById(R.id.tvWeek)
            date = view.findViewById(R.id.tvDate)
            weekBg = week.background?.constantState
            dateBg = date.background?.constantState
            weekColors = week.textColors
            dateColors = date.textColors
        }
    }

    interface OnTopItemClickListener

    init {
        dateStr = DateUtils.formatTimestamp(System.currentTimeMillis(), "yyyy-MM-dd")
        bgColor = Color.parseColor(AppConfig.colorGreen)
    }
}
