/*
 * Binds a list of TimeTable periods to rows that show the period name and a nested RecyclerView of
 * that period's cells. Before each nested adapter is built, doCheckSpacial walks the cells in
 * order and writes start and end times onto the cell that opens a time-changed course and onto the
 * cells that course covers. Row clicks go to the listener that onBindViewHolder passes in, so a
 * listener set after binding only reaches rows bound again later. addData appends to the list and
 * redraws all rows.
 */
package com.norroza.online.edu.common.adapter.class_schedule

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.norroza.online.edu.R
import com.norroza.online.edu.api.bean.response.class_schedule_v2.CourseTableDTO
import com.norroza.online.edu.api.bean.response.class_schedule_v2.TableCell
import com.norroza.online.edu.api.bean.response.class_schedule_v2.TimeTable
import com.norroza.online.edu.common.adapter.class_schedule_v2.TClassScheduleLeft0Adapter

class TClassScheduleLeftAdapter(private val mDataList: ArrayList<TimeTable>) : RecyclerView.Adapter<TClassScheduleLeftAdapter.ViewHolder>() {
    private var mListener: OnItemClickListener? = null

    private var isChecked = false
    override fun getItemCount(): Int {
        return mDataList.size
    }

    interface OnItemClickListener {
        fun onItemClick(position: Int, data: TimeTable)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.setData(mDataList[position], mListener)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_table_left_header, parent, false))
    }

    fun setOnItemClickListener(listener: OnItemClickListener?) {
        mListener = listener
    }

    inner class ViewHolder(private val v: View) : RecyclerView.ViewHolder(v) {
        private val lst: RecyclerView = v.findViewById(R.id.lst)
        private val tvName: TextView = v.findViewById(R.id.tvName)
        fun setData(data: TimeTable, listener: OnItemClickListener?) {
            tvName.text = data.periodName
            // The nested list gets the same cell list, with its times already filled in place.
            val th = TClassScheduleLeft0Adapter(doCheckSpacial(data.dtoList))
            lst.adapter = th
            v.setOnClickListener {
                // adapterPosition is read when the row is clicked, not when it is bound, so it
                // follows later moves of the row.
                listener?.onItemClick(adapterPosition, data)
            }
        }
    }

    /**
     * Fills start and end times of cells covered by a course with a changed time,
     * trimmed to "HH:mm".
     */
    private fun doCheckSpacial(dtoList: ArrayList<TableCell>): ArrayList<TableCell> {
        var out: CourseTableDTO? = null
        var index = 0
        dtoList.forEach {
            if (it.courseTableDTO?.changeTime == 1) {
                out = it.courseTableDTO
                val times = it.times
                val start: String
                val end: String
                if (out!!.dtos.size == 1) {
                    start = out!!.dtos.first().startTime
                    end = out!!.dtos.first().endTime
                } else {
                    // With several dtos, the one whose times equals this cell's times supplies the
                    // start and end.
                    start = out!!.dtos.filter { md -> md.times == times }.first().startTime //获取具体的特殊
                    end = out!!.dtos.filter { md -> md.times == times }.first().endTime //获取具体的特殊
                }


                // A course over three periods sets index to 3 and the decrement below leaves 2, so
                // the next two cells take their times from out. Once index is 0, a cell without
                // changeTime clears out.
                index = out?.timesArr?.size as Int
                // Times longer than five characters keep only their first five, so "08:30:00"
                // becomes "08:30".
                it.startTime = if (start.length > 5) start.substring(0, 5) else start
                it.endTime = if (end.length > 5) end.substring(0, 5) else end
                index--
            } else {
                if (index > 0) {
                    val times = it.times
                    val start: String
                    val end: String
                    if (out!!.dtos.size == 1) {
                        start = out!!.dtos.first().startTime
                        end = out!!.dtos.first().endTime
                    } else {
                        start = out!!.dtos.filter { it.times == times }.first().startTime //获取具体的特殊
                        end = out!!.dtos.filter { it.times == times }.first().endTime //获取具体的特殊
                    }
                    it.startTime = if (start.length > 5) start.substring(0, 5) else start
                    it.endTime = if (end.length > 5) end.substring(0, 5) else end
                    index--
                } else {
                    out = null
                }
            }
        }

        // The same list is returned, changed in place.
        return dtoList
    }

    fun setIsChecked(isCheck: Boolean) {
        this.isChecked = isCheck
        notifyDataSetChanged()
    }

    fun clear() {
        mDataList.clear()
    }

    fun addData(dataList: ArrayList<TimeTable>) {
        mDataList.addAll(dataList)
        notifyDataSetChanged()
    }

}
