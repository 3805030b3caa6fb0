/*
 * Lists cloud broadcast records as cards. Each card shows the course name, the courseware name
 * with its creator, the start time and the version, each after a localized label. The adapter owns
 * one mutable list. addData appends to it and redraws everything, while clear empties it without a
 * redraw, so callers follow it with addData. The row reuses a shared card layout, hiding its
 * end-time field and showing a next arrow. Clicks report the row's click-time position and its
 * record to the listener captured at bind.
 */
package com.norroza.online.edu.common.adapter.course_ware

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.norroza.online.edu.R
import com.norroza.online.edu.api.bean.response.course_ware.CloudRadio

class CloudRadioAdapter(private var mDataList: ArrayList<CloudRadio>, private val context: Context?) :
    RecyclerView.Adapter<CloudRadioAdapter.ViewHolder>() {

    /**
     * Captured by each row in setData, so rows bound before a later call to setOnItemClickListener
     * keep the earlier listener.
     */
    private var mListener: OnItemClickListener? = null


    override fun getItemCount(): Int = mDataList.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val data = mDataList[position]
        holder.setData(data, mListener, context)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.item_cloud_course, parent, false)
        return ViewHolder(view)
    }


    fun setOnItemClickListener(mListener: OnItemClickListener?) {
        this.mListener = mListener
    }

    fun clear() {
        mDataList.clear()
    }

    fun addData(dataList: ArrayList<CloudRadio>) {
        mDataList.addAll(dataList)
        notifyDataSetChanged()
    }


    /**
     * Nested rather than inner, since onBindViewHolder passes in the context it needs.
     */
    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val tvName: TextView = view.findViewById(R.id.tvName)
        private val tvTeacher: TextView = view.findViewById(R.id.tvTeacher)
        private val tvStart: TextView = view.findViewById(R.id.tvDate)
        private val tvEnd: TextView = view.findViewById(R.id.tvEndTime)
        private val tvVersion: TextView = view.findViewById(R.id.tvVersion)
        private val ivNext: ImageView = view.findViewById(R.id.ivNext)

        fun setData(data: CloudRadio, listener: OnItemClickListener?, context: Context?) {
            // With a null context the safe call gives null and the template prints it, so every
            // label reads as the text null.
            tvName.text = "${context?.getString(R.string.课程名称)}：${data.qrBookCourseName}"
            tvTeacher.text =
                buildString {
                    // The trailing newline puts the creator on a second line of the same TextView.
                    append("${context?.getString(R.string.课件名称)}：${data.tcourseWareName}\n")
                    append("${context?.getString(R.string.teacher)}：${data.createUserName}")
                }
            tvStart.text =
                "${context?.getString(R.string.广播开始时间)}：${data.dateStart}"
            // Broadcasts have no end time, so the layout's end-time field is hidden on every bind.
            tvEnd.visibility = View.GONE
            tvVersion.text =
                "${context?.getString(R.string.版本号)}：${data.version}"
            ivNext.visibility = View.VISIBLE
            itemView.setOnClickListener {
                // adapterPosition is read when the click happens, not at bind time, so it reflects
                // later inserts or moves.
                listener?.onItemClicked(adapterPosition, data)
            }
        }
    }


    interface OnItemClickListener {
        fun onItemClicked(
            pos: Int,
            data: CloudRadio
        )
    }
}
