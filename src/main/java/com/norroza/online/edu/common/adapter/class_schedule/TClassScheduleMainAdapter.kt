/*
 * Renders each row of the data as a GridLayout filled with one inflated view per TableCell.
 * getTableCell sizes every cell to a ninth of the screen width less 10dp, by 104dp high. It labels
 * cells that have a course name and lets a course marked checkOneOrTwo stretch down over
 * timesArr.size rows. The grid indices that course covers are collected in the shared link list,
 * and those cells are not added, which keeps the grid aligned. Clicks on cells with a course reach
 * the listener with the cell's index in the row's list.
 */
package com.norroza.online.edu.common.adapter.class_schedule

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.GridLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.norroza.online.edu.R
import com.norroza.online.edu.api.bean.response.class_schedule_v2.TableCell

import unnamed.AppConfig
import unnamed.DensityUtil

class TClassScheduleMainAdapter(private val mContext: Context, private val mDataList: ArrayList<ArrayList<TableCell>>) : RecyclerView.Adapter<TClassScheduleMainAdapter.ViewHolder>() {
    private var mListener: OnItemClickListener? = null

    private var isChecked = false
    override fun getItemCount(): Int {
        return mDataList.size
    }

    interface OnItemClickListener {
        fun onItemClicked(pos:Int,data: TableCell)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.setData(mDataList[position], mListener)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.base_tablelayout, parent, false))
    }

    fun setOnItemClickListener(listener: OnItemClickListener?) {
        mListener = listener
    }

    inner class ViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        private val glTable: GridLayout = v.findViewById(R.id.glTable)
        fun setData(data: ArrayList<TableCell>, listener: OnItemClickListener?) {
            getTableCell(glTable, data)
        }
    }

    private val textColor: Int = Color.parseColor("#FFFFFF")
    /**
     * Cells per grid row: index i + 7 is the cell directly below i.
     */
    private val tabWith = 7

    /**
     * Fills the grid with one cell per lesson; a course spanning several periods
     * takes several rows and the cells it covers are skipped.
     */
    private fun getTableCell(glTable: GridLayout, localLessons: ArrayList<TableCell>) {
        // link is shared across binds, so it is emptied before each grid is built. Without this,
        // indices left from another row would hide cells here.
        link.clear()
        glTable.removeAllViews()
        val childSize = (DensityUtil.getScreenSize(mContext)[0] - DensityUtil.dp2px(mContext, 10F)) / 9
        val childHeight = DensityUtil.dp2px(mContext, 104F)
        val data = localLessons
        data.forEach {
            // A new view is inflated for each cell on every bind, so the visibility and layout
            // changes below need no reset.
            val view = LayoutInflater.from(mContext).inflate(R.layout.item_class_schedule, null, false)
            val tv = view.findViewById<TextView>(R.id.tName)
            val tvName = view.findViewById<TextView>(R.id.tvName)
            val tvSpecial = view.findViewById<TextView>(R.id.tvSpecial)
            val rel = view.findViewById<RelativeLayout>(R.id.rel)
            val params = RelativeLayout.LayoutParams(childSize, childHeight)

            rel.layoutParams = params

            // Cells with no course ignore clicks. The listener is read from the field at click
            // time.
            rel.setOnClickListener { _ ->
                if (it.courseTableDTO != null) {
                    mListener?.onItemClicked(localLessons.indexOf(it),it)
                }
            }

            if (it.courseTableDTO != null) {
                val indexOf = localLessons.indexOf(it)
                if (it.courseTableDTO!!.courseOfflineName.isNotEmpty()) {
                    tv.setTextColor(Color.parseColor(AppConfig.colorWhite))
                    if (it.courseTableDTO!!.checkOneOrTwo) {
                        // For a course at index 2 with three periods, j runs 0 and 1 and adds 9
                        // and 16, the cells under it in the next two rows.
                        for (j in 0 until it.courseTableDTO?.timesArr?.size?.minus(1) as Int) {
                            link.add(tabWith * (j + 1) + indexOf)
                        }
                        val params1 = GridLayout.LayoutParams(params)
                        params1.setGravity(Gravity.CENTER)
                        params1.rowSpec = GridLayout.spec(0, it.courseTableDTO!!.timesArr.size, 1f)
                        // Height grows by 104dp per period, so three periods give 312dp.
                        params1.height = DensityUtil.dp2px(mContext, 104F) * it.courseTableDTO!!.timesArr.size
                        rel.layoutParams = params1
                        // -1 is MATCH_PARENT, so the name fills the stretched cell.
                        tvName.layoutParams.height = -1
                        tvName.gravity = Gravity.CENTER
                    }
                    tvName.setBackgroundResource(R.drawable.round5_blue_bg)
                    tv.text = it.courseTableDTO!!.courseOfflineName
                    if (it.courseTableDTO!!.changeTime == 1) {
                        tvSpecial.visibility = View.VISIBLE
                    }
                }
            }
            // Covered indices lie further along the list than the spanning cell, so they are in
            // link before the loop reaches them.
            if (!link.contains(localLessons.indexOf(it))) {
                glTable.addView(view)
            }
        }
    }

    private val link = ArrayList<Int>()


    private fun autoFill(s: String): String {
        val tv = StringBuffer()
        val length = if (s.length % 3 > 0) s.length / 3 + 1 else s.length / 3
        for (i in 0..length) {
            tv.append(s.substring(0, 3) + "\n")
        }
        return tv.toString()
    }

    fun setIsChecked(isCheck: Boolean) {
        this.isChecked = isCheck
        notifyDataSetChanged()
    }
    fun clear(){
        mDataList.clear()
    }

    /**
     * Each position has its own view type, so RecyclerView only reuses a holder for that same
     * position.
     */
    override fun getItemViewType(position: Int): Int {
        return position
    }
}
