/*
 * Supplies the lesson cells of a class schedule grid to a RecyclerView and lets the user pick
 * lessons that have not started yet. Each TableCell shows its course name, or a no-lesson string
 * when it has no courseTableDTO. Its start time is compared with a timestamp fixed at construction
 * to decide text colour, enabled state and checkbox visibility. Clicks go to OnItemClickListener,
 * which receives the position when the checkbox is visible and only the cell otherwise.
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

class TTargetLessonAdapter(
    private var mDataList: ArrayList<TableCell>
) :
    RecyclerView.Adapter<TTargetLessonAdapter.ViewHolder>() {
    /**
     * Current time in milliseconds, taken once in init, so start times are compared against this
     * value rather than the clock at bind time.
     */
    val nowtime: Long
    private var mListener: OnItemClickListener? = null

    private var textColor: Int
    private var textColor2: Int
    private var bg: Int
    private var canChecked: Boolean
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
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_class_schedule, parent, false)
        return ViewHolder(view)
    }

    fun setOnItemClickListener(mListener: OnItemClickListener?) {
        this.mListener = mListener
    }

    fun setIsChecked(isChecked: Boolean) {
        canChecked = isChecked
        notifyDataSetChanged()
    }

    fun setBg(bg: Int) {
        this.bg = bg
        notifyDataSetChanged()
    }

    fun clear() {
        mDataList.clear()
    }

    fun addData(dataList: ArrayList<TableCell>) {
        mDataList.addAll(dataList)
        notifyDataSetChanged()
    }

    /**
     * Returning the position gives each position its own view type, so RecyclerView only reuses a
     * holder for the same position.
     */
    override fun getItemViewType(position: Int): Int {
        return position
    }

    inner class ViewHolder(private val rowView: View) : RecyclerView.ViewHolder(
        rowView
    ) {
        val tvName: TextView
        val ckItem: CheckBox
        fun setData(data: TableCell, listener: OnItemClickListener?) {
            tvName.text = ""
            tvName.setBackgroundResource(R.drawable.selector_choice_lesson_blue_bg)
            if (data.courseTableDTO != null) {
                val courseTableDTO = data.courseTableDTO
                // A non-null courseTableDTO whose name has at most one character leaves the cell
                // empty on the blue selector background, and bg is not applied.
                if (courseTableDTO != null && courseTableDTO.courseOfflineName.length > 1) {
                    tvName.text = courseTableDTO.courseOfflineName
                    tvName.setBackgroundResource(bg)
                    if (bg == R.drawable.selector_choice_lesson_blue_bg) {
                        ckItem.setBackgroundResource((R.drawable.selector_blue_radio))
                    }
                }
            } else {
                tvName.txtRes(R.string.无课)
            }
            // Only lessons that have not started yet can be chosen
            if (canChecked) {
                // A start time after nowtime means the lesson has not begun, giving normal colour,
                // an enabled cell, and a checkbox shown unless isEnable is false; otherwise the
                // cell gets hint colour, is disabled and shows no checkbox.
                if (nowtime < DateUtils.parseDate(
                        data.startTime,
                        "yyyy-MM-dd HH:mm"
                    )
                ) {
                    tvName.setTextColor(textColor)
                    ckItem.setVisibility(if (!data.isEnable) View.INVISIBLE else View.VISIBLE)
                    tvName.setEnabled(true)
                } else {
                    tvName.setTextColor(textColor2)
                    ckItem.setVisibility(View.INVISIBLE)
                    tvName.setEnabled(false)
                }
            }
            // setChecked runs before the new listener is attached, so on a rebind the previous
            // bind's listener fires, and that listener only mirrors the state onto this holder's
            // tvName.
            ckItem.setChecked(data.isChecked)
            ckItem.setOnCheckedChangeListener { buttonView, isChecked ->
                tvName.setSelected(
                    isChecked
                )
            }
            // The click does not toggle the checkbox: a visible checkbox sends onItemClicked with
            // the position, a hidden one on a future lesson sends onItemClick, and a started
            // lesson with a hidden checkbox does nothing.
            rowView.setOnClickListener {
                val cb: CheckBox = ckItem
                if (cb.visibility == View.VISIBLE) {
                    listener?.onItemClicked(adapterPosition, data)
                } else if (nowtime < DateUtils.parseDate(
                        data.startTime,
                        "yyyy-MM-dd HH:mm"
                    )
                ) {
                    listener?.onItemClick(data)
                }
            }
        }

        init {
            tvName = rowView.findViewById(R.id.tvName)
            ckItem = rowView.findViewById(R.id.ckItem)
        }
    }

    interface OnItemClickListener {
        fun onItemClicked(pos: Int, data: TableCell)
        fun onItemClick(data: TableCell)
    }

    init {
        textColor = Color.parseColor(AppConfig.colorText)
        textColor2 = Color.parseColor(AppConfig.colorTextHint)
        bg = R.drawable.round5_blue_bg
        canChecked = true
        val myApplication = MyApplication.getInstance()
        // Uses the application's serverNowTime when both the instance and that value are non-null,
        // and falls back to the device clock otherwise.
        nowtime = myApplication?.serverNowTime ?: System.currentTimeMillis()
    }
}
