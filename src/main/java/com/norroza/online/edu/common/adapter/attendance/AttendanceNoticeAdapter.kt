/*
 * Shows a student's attendance notices in a RecyclerView using the item_attendance_notice layout.
 * Each bind formats the push time and styles the row by its state. It then builds the title by
 * replacing placeholder keys in content with names taken from the contentData JSON. addData
 * appends and redraws every row. setShow stores a value and also redraws all rows.
 */
package com.norroza.online.edu.common.adapter.attendance

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.norroza.online.edu.R
import com.norroza.online.edu.api.bean.response.ResNotice

import unnamed.DateUtils

import org.json.JSONObject

/**
 * 考勤 adapter
 * 学生的考勤通知
 */
class AttendanceNoticeAdapter(private var mDataList: ArrayList<ResNotice.Notice>, private val context: Context?) : RecyclerView.Adapter<AttendanceNoticeAdapter.ViewHolder>() {

    private var mListener: OnItemClickListener? = null
    private var isShow = 0
    override fun getItemCount(): Int = mDataList.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.setData(mDataList[position], mListener, context)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_attendance_notice, parent, false)
        return ViewHolder(view)
    }

    fun setOnItemClickListener(listener: OnItemClickListener?) {
        mListener = listener
    }

    fun clear() {
        mDataList.clear()
    }

    fun addData(dataList: ArrayList<ResNotice.Notice>) {
        mDataList.addAll(dataList)
        notifyDataSetChanged()
    }

    fun setShow(visible: Int) {
        this.isShow = visible
        notifyDataSetChanged()
    }

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val tvDate = view.findViewById<TextView>(R.id.tv_date)
        private val tvTitle = view.findViewById<TextView>(R.id.tv_title)
        private val ivNew = view.findViewById<ImageView>(R.id.ivNew)
        private val v = view

        fun setData(data: ResNotice.Notice, listener: OnItemClickListener?, context: Context?) {
            tvDate.text = DateUtils.formatTimestamp(data.pushTime, "yyyy-MM-dd HH:mm")
            // State 1 gets a plain typeface, grey #666666 text and a hidden ivNew. Any other state
            // gets bold #333333 text and shows ivNew. Both branches set all three properties, so a
            // reused holder never keeps the previous row's styling.
            if (data.state == 1) {
                tvTitle.typeface = Typeface.DEFAULT
                ivNew.visibility = View.GONE
                tvTitle.setTextColor(Color.parseColor("#666666"))
            } else {
                tvTitle.typeface = Typeface.DEFAULT_BOLD
                ivNew.visibility = View.VISIBLE
                tvTitle.setTextColor(Color.parseColor("#333333"))
            }
            var content = data.content
            // 将内容中的占位键替换为 contentData 里对应的名称
            if (!data.contentData.isNullOrEmpty()) {
                try {
                    // contentData must be a JSON object whose keys appear literally in content.
                    // For example, content "Hi {a}" with contentData {"{a}":{"name":"Tom"}}
                    // becomes "Hi Tom". If the name field is missing, optString returns an empty
                    // string, so the key is simply removed.
                    val obj = JSONObject(data.contentData)
                    val iterator = obj.keys()
                    while (iterator.hasNext()) {
                        val next = iterator.next()
                        // Each value is reparsed from its string form, so a value that is not a
                        // JSON object throws and ends the loop.
                        val jsonObject = JSONObject(obj.opt(next).toString())
                        if (jsonObject.has("tinyType"))
                            // tinyType is written back onto the notice object itself, so binding
                            // changes the data item.
                            data.tinyType = jsonObject.optInt("tinyType")
                        if (jsonObject.has("type"))
                            jsonObject.optInt("type")
                        content = content.replace(next, jsonObject.optString("name"))
                    }
                } catch (e: Exception) {
                    // Keys replaced before the failure stay replaced, and the rest of content is
                    // shown unchanged.
                    e.printStackTrace()
                }
            }
            tvTitle.text = content
            if (listener != null) {
                v.setOnClickListener {
                    listener.onItemClicked(adapterPosition, data)
                }
            }
        }
    }


    interface OnItemClickListener {
        fun onItemClicked(pos: Int, data: ResNotice.Notice)
    }
}
