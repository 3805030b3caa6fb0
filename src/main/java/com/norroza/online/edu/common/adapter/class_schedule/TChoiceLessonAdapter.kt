/*
 * Shows timetable cells as lessons that can be chosen. Each row is filled by ViewHolder.setData
 * from the shared list. While selection is on, a lesson gets a visible checkbox and normal text
 * only if its start time is later than a clock value taken once. Cells with no course show the
 * no-lesson string, disabled and in the hint colour. setIsChecked and setBg change settings for
 * the whole adapter and rebind every row.
 */
package com.norroza.online.edu.common.adapter.class_schedule

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.norroza.online.edu.R
import com.norroza.online.edu.api.bean.response.class_schedule_v2.TableCell
import com.norroza.online.edu.base.MyApplication

import unnamed.AppConfig
import unnamed.DateUtils
import unnamed.txtRes

/**
 * 选课的适配器
 *
 * @param mDataList 课表格子列表
 * **/


class TChoiceLessonAdapter(private var mDataList: ArrayList<TableCell>) :
    RecyclerView.Adapter<TChoiceLessonAdapter.ViewHolder>() {
    private var mListener: OnItemClickListener? = null
    private var textColor = Color.parseColor(AppConfig.colorText)
    private var textColor2 = Color.parseColor(AppConfig.colorTextHint)
    private var bg = R.drawable.round5_blue_bg
    /**
     * Read once when the adapter is created: server time first, device clock if that is null. Rows
     * are never re-checked as time passes.
     */
    private val nowtime = MyApplication.getInstance()?.serverNowTime
        ?: System.currentTimeMillis()
    /**
     * Turned on or off by setIsChecked. When true, setData sets each cell's checkbox and text
     * state from its start time.
     */
    private var canChecked: Boolean = true

    fun setOnItemClickListener(mListener: OnItemClickListener?) {
        this.mListener = mListener
    }

    interface OnItemClickListener {
        fun onItemClicked(pos: Int, data: TableCell)
    }

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val ckItem: CheckBox = view.findViewById(R.id.ckItem)
        val tvName: TextView = view.findViewById(R.id.tvName)
        private val rootView: View = view

        fun setData(data: TableCell, listener: OnItemClickListener?) {
            tvName.setTextColor(textColor)
            tvName.text = ""

            data.courseTableDTO?.let {
                // A name of zero or one character counts as no name. For example "A" leaves the
                // text empty and uses the selector background instead of bg.
                if (it.courseOfflineName.length > 1) {
                    tvName.text = it.courseOfflineName
                    tvName.setBackgroundResource(bg)
                    // The checkbox gets the blue radio background only when setBg has chosen the
                    // selector background.
                    if (bg == R.drawable.selector_choice_lesson_blue_bg) {
                        ckItem.setBackgroundResource(R.drawable.selector_blue_radio)
                    }
                } else {
                    tvName.setBackgroundResource(R.drawable.selector_choice_lesson_blue_bg)
                }
                if (canChecked) {
                    // only lessons that have not started yet can be chosen
                    if (nowtime < DateUtils.parseDate(it.startTime, "yyyy-MM-dd HH:mm:ss")) {
                        ckItem.visibility = View.VISIBLE
                        tvName.setTextColor(textColor)
                        tvName.isEnabled = true
                    } else {
                        tvName.setTextColor(textColor2)
                        ckItem.visibility = View.INVISIBLE
                        tvName.isEnabled = false
                    }
                }
            } ?: run {
                tvName.setBackgroundResource(R.drawable.selector_choice_lesson_blue_bg)
                tvName.txtRes(R.string.无课)
                tvName.isEnabled = false
                tvName.setTextColor(textColor2)
            }

            // The checkbox state comes from the cell. The listener copies any later change onto
            // the text's selected state, so its selector background follows checking.
            ckItem.isChecked = data.isChecked
            ckItem.setOnCheckedChangeListener { _, isChecked ->
                tvName.isSelected = isChecked
            }

            rootView.setOnClickListener {
                // Only taps on rows with a visible checkbox reach the listener, so lessons that
                // have started cannot be chosen.
                if (ckItem.visibility == View.VISIBLE) listener?.onItemClicked(adapterPosition, data)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_class_schedule, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.setData(mDataList[position], mListener)
    }

    /**
     * Each position becomes its own view type, so RecyclerView never reuses a holder bound at one
     * position for another.
     */
    override fun getItemViewType(position: Int): Int {
        return position
    }

    override fun getItemCount(): Int {
        return mDataList.size
    }

    fun setIsChecked(isChecked: Boolean) {
        this.canChecked = isChecked
        notifyDataSetChanged()
    }

    fun setBg(bg: Int) {
        this.bg = bg
        notifyDataSetChanged()
    }

    /**
     * Empties the list without notifying. The rows refresh on the next notifying call, such as
     * addData.
     */
    fun clear() {
        mDataList.clear()
    }

    fun addData(dataList: ArrayList<TableCell>) {
        mDataList.addAll(dataList)
        notifyDataSetChanged()
    }

}
