/*
 * Shows patrol records in a RecyclerView, one card per SchoolPatrol, with the duty person's name
 * and avatar, a multi-line summary of campus, location and patrol date, and an approval-status
 * icon. The adapter keeps the list it was given and changes it in place. clear() empties it
 * without notifying, and addData() appends and then refreshes every row, so a reload is clear()
 * followed by addData(). Each bind goes through ViewHolder.setData, which reads the record at that
 * position from the adapter's list. The card's button reports taps through mListener.
 */
package com.norroza.online.edu.common.adapter.patrol_mange

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.norroza.online.edu.R
import com.norroza.online.edu.api.bean.response.patrol_manage.SchoolPatrol

import de.hdodenhof.circleimageview.CircleImageView

import unnamed.DateUtils
import unnamed.glide

/**
 * @Description: 巡查记录列表
 */
class SchoolPatrolRecordAdapter(private var mDataList: ArrayList<SchoolPatrol>) : RecyclerView.Adapter<SchoolPatrolRecordAdapter.ViewHolder>() {

    /**
     * Callback for the card's button, given the adapter position and the record. While it is null,
     * taps do nothing.
     */
    var mListener: ((Int, SchoolPatrol) -> Unit?)? = null

    override fun getItemCount(): Int = mDataList.size
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.setData(position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_school_patrol, parent, false))
    }

    /**
     * Does not notify the RecyclerView, so the old rows stay on screen until addData or another
     * notify call runs.
     */
    fun clear() {
        this.mDataList.clear()
    }

    /**
     * Appends after the existing items and redraws all rows, so a call right after clear()
     * replaces what is shown.
     */
    fun addData(dataList: ArrayList<SchoolPatrol>) {
        this.mDataList.addAll(dataList)
        notifyDataSetChanged()
    }

    /**
     * Declared inner so setData can read mDataList and mListener from the adapter.
     */
    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val tvName = view.findViewById<TextView>(R.id.tv_name)
        private val header = view.findViewById<CircleImageView>(R.id.ivHeader)
        private val tvContent = view.findViewById<TextView>(R.id.tv_content)
        private val btnDo = view.findViewById<TextView>(R.id.btnDo)
        private val ivStatus = view.findViewById<ImageView>(R.id.iv_status)

        fun setData(pos: Int) {
            val patrol = mDataList[pos]
            // A null or empty name shows the fixed placeholder text instead.
            tvName.text = if (patrol.dutyUserName.isNullOrEmpty()) "暂无辅导员" else patrol.dutyUserName
            // Builds up to three lines. The campus line appears only when campusName is non-empty.
            // The location uses the first positive id in the order area, dormitory, classroom; for
            // example, areaId 0 with dormitoryId 5 shows the dormitory name. When no id is
            // positive, it falls back to areaName under a different label.
            val sb = StringBuilder()
                .append(patrol.campusName.takeIf { !it.isNullOrEmpty() }?.let { "校区：${patrol.campusName}\n" } ?: "")
                .append(
                    if (patrol.areaId > 0) "公区：${patrol.areaName}"
                    else if (patrol.dormitoryId > 0) "宿舍：${patrol.dormitoryName}"
                    else if (patrol.classroomId > 0) "教室：${patrol.classroomName}"
                    else "场地：${patrol.areaName}"
                )
                .append("\n")
                .append("巡查时间：${DateUtils.formatDay(patrol.patrolDate)}")
            tvContent.text = sb.toString()
            // The icon is shown only when isQualified is 1, but its image is still set below in
            // every case.
            ivStatus.visibility = if (patrol.isQualified == 1) View.VISIBLE else View.GONE
            // examineState 1 and 2 each have their own drawable; any other value, including 0,
            // gets the third one.
            when (patrol.examineState) {
                1 -> ivStatus.setImageResource(R.drawable.patrol_approve_status1)
                2 -> ivStatus.setImageResource(R.drawable.patrol_approve_status2)
                else -> ivStatus.setImageResource(R.drawable.patrol_approve_status3)
            }
            header.glide(patrol.avatar)
            // adapterPosition is read when the tap happens, not at bind time, so it reflects the
            // row's current position.
            btnDo.setOnClickListener { mListener?.invoke(adapterPosition, patrol) }
        }
    }
}
