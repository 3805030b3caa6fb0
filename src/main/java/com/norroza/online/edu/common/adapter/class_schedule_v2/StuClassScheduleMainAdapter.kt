/*
 * Lays out a student timetable with one row per TimeTable: a period name, a narrow time column
 * driven by StuClassNumAdapter, and a course grid driven by StuClassScheduleAdapter, both fed the
 * same dtoList. Binding first marks child cells and then fills in start and end times for
 * rescheduled courses, changing the cells in place before the nested adapters read them. A tap on
 * a course with a non-negative position toggles its checked state and may grow or shrink the grid
 * by one base height. Other taps on a course go to the outer listener along with the row position.
 */
package com.norroza.online.edu.common.adapter.class_schedule_v2

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.norroza.online.edu.R
import com.norroza.online.edu.api.bean.response.class_schedule_v2.CourseTableDTO
import com.norroza.online.edu.api.bean.response.class_schedule_v2.TableCell
import com.norroza.online.edu.api.bean.response.class_schedule_v2.TimeTable
import com.norroza.online.edu.base.MyApplication
import com.norroza.online.edu.common.adapter.class_schedule.StuClassNumAdapter
import com.norroza.online.edu.common.adapter.class_schedule.StuClassScheduleAdapter

import unnamed.DensityUtil

class StuClassScheduleMainAdapter(private var mDataList: ArrayList<TimeTable>, private var mContext: Context) :
    RecyclerView.Adapter<StuClassScheduleMainAdapter.ViewHolder>() {
    private var isChecked: Boolean = false
    private var mListener: ItemClickListener? = null
    /**
     * Screen dimensions; size[0] is split into ninths to set the column widths.
     */
    private val size = DensityUtil.getScreenSize(MyApplication.getInstance()?.applicationContext)
    /**
     * Pixel height of one cell (70 dp); every grid height is a multiple of it.
     */
    private var baseHeight = DensityUtil.dp2px(MyApplication.getInstance()?.applicationContext, 70f)

    override fun getItemCount() = mDataList.size

    /**
     * 为调课的课程及其所占的后续节次设置起止时间（超过5位时截取前5位）
     */
    private fun doCheckSpacial(dtoList: ArrayList<TableCell>): ArrayList<TableCell> {
        // dto is the rescheduled course being spread over cells, and num is how many of its cells
        // remain. A cell with changeTime == 1 restarts the run with num = timesArr.size and uses
        // one, so a timesArr of size 3 fills that cell and the next two. Once num is zero, the
        // next cell clears dto. Times come from the single entry of dtos, or otherwise from the
        // entry whose times matches the cell's times.
        var dto: CourseTableDTO? = null
        var num = 0
        dtoList.forEach {
            if (it.courseTableDTO != null && it.courseTableDTO!!.changeTime == 1) {
                dto = it.courseTableDTO!!
                val times = it.times
                val start = if (dto!!.dtos.size == 1) dto!!.dtos.first().startTime else dto!!.dtos.filter { dt-> dt.times == times }.first().startTime
                val end = if (dto!!.dtos.size == 1) dto!!.dtos.first().endTime else dto!!.dtos.filter { dt-> dt.times == times }.first().endTime
                num = dto!!.timesArr.size
                it.startTime = if (start.length > 5) start.substring(0, 5) else start
                it.endTime = if (start.length > 5) end.substring(0, 5) else end
                num--
            } else {
                if (num > 0) {
                    val times = it.times
                    val start = if (dto!!.dtos.size == 1) dto!!.dtos.first().startTime else dto!!.dtos.filter { dt-> dt.times == times }.first().startTime
                    val end = if (dto!!.dtos.size == 1) dto!!.dtos.first().endTime else dto!!.dtos.filter { dt-> dt.times == times }.first().endTime
                    it.startTime = if (start.length > 5) start.substring(0, 5) else start
                    it.endTime = if (start.length > 5) end.substring(0, 5) else end
                    num--
                } else {
                    dto = null
                }
            }
        }
        return dtoList
    }

    /**
     * 标志子项
     */
    private fun checkTableCell(dtoList: ArrayList<TableCell>) {
        // Collects the cell indices covered by each course flagged checkOneOrTwo. A later cell
        // with no course whose indexOf position is in that set is marked isChild. Because the scan
        // runs in order, only cells after the flagged course can be marked.
        val temp = ArrayList<Int>()
        dtoList.forEach {
            if (it.courseTableDTO != null) {
                if (it.courseTableDTO!!.checkOneOrTwo) {
                    temp.addAll(it.courseTableDTO!!.timesArr)
                }
            } else if (temp.contains(dtoList.indexOf(it))) {
                it.isChild = true
            }
        }
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.setData(mDataList[position], mListener)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_stu_table_main, parent, false)
        return ViewHolder(view)
    }


    fun setOnItemClickListener(mListener: ItemClickListener?) {
        this.mListener = mListener
    }

    fun setIsChecked(isChecked: Boolean) {
        this.isChecked = isChecked
        notifyDataSetChanged()
    }

    fun clear() {
        mDataList.clear()
    }

    fun addData(dataList: ArrayList<TimeTable>) {
        mDataList.addAll(dataList)
        notifyDataSetChanged()
    }

    fun interface ItemClickListener {
        fun onItemClicked(pos: Int, data: TableCell)
    }

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val tvName: TextView
        private val numberList: RecyclerView
        val lst2: RecyclerView

        init {
            tvName = view.findViewById(R.id.tv_name)
            numberList = view.findViewById(R.id.number_list)
            lst2 = view.findViewById(R.id.course_list)
        }

        @SuppressLint("SetTextI18n")
        fun setData(data: TimeTable, listener: ItemClickListener?) {
            // With size[0] = 1080, the name and time columns get 120 each and the grid gets 840.
            tvName.layoutParams.width = size[0] / 9 * 1
            numberList.layoutParams.width = size[0] / 9 * 1
            lst2.layoutParams.width = size[0] / 9 * 7
            tvName.text = data.periodName
            // Runs on every bind and edits dtoList in place, so both nested adapters receive cells
            // that are already marked and have their times filled.
            checkTableCell(data.dtoList)
            val adapter = StuClassScheduleAdapter(data.dtoList)
            val adapter1 = StuClassNumAdapter(doCheckSpacial(data.dtoList))
            // Each double-height cell adds one extra baseHeight, so 6 cells with one doubled give
            // 7 × baseHeight.
            lst2.layoutParams.height = (data.dtoList.size + data.dtoList.count { it.doubleHeight }) * baseHeight
            numberList.adapter = adapter1
            lst2.adapter = adapter
            adapter.setOnItemClickListener(object : StuClassScheduleAdapter.ScheduleItemClickListener {
                override fun onItemClicked(typeOrPos: Int, dt: TableCell) {
                    val currentDto = dt.courseTableDTO
                    if (currentDto != null) {
                        // A non-negative value is the cell's position in dtoList, and a negative
                        // one sends the tap to the outer listener.
                        if (typeOrPos >= 0) {
                            data.dtoList[typeOrPos].isChecked = !data.dtoList[typeOrPos].isChecked
                            adapter.notifyItemChanged(typeOrPos)
                            // Courses with checkOneOrTwo never become double height, while others
                            // are doubled while checked. The grid height is then moved by one
                            // baseHeight so it keeps matching the formula used at bind time.
                            data.dtoList[typeOrPos].doubleHeight = if (currentDto.checkOneOrTwo) false else data.dtoList[typeOrPos].isChecked
                            adapter1.notifyItemChanged(typeOrPos)
                            if (!currentDto.checkOneOrTwo) {
                                if (data.dtoList[typeOrPos].doubleHeight) {
                                    lst2.layoutParams.height += baseHeight
                                } else {
                                    lst2.layoutParams.height -= baseHeight
                                }
                            }
                        } else {
                            listener?.onItemClicked(adapterPosition, dt)
                        }
                    }
                }
            })
        }
    }
}
