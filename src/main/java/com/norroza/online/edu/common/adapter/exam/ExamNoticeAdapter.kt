/*
 * Binds a list of notices to rows inflated from item_notice_sign, one row per entry of the list
 * the adapter holds, which clear and addData change in place. Each row shows the push time as
 * year-month-day hour:minute. It colors the title and the new icon by the notice state. It builds
 * the title by replacing placeholders in the content with names read from the notice's JSON
 * contentData. A row click goes to the listener last passed to setOnItemClickListener, with the
 * row's current adapter position and its notice.
 */
package com.norroza.online.edu.common.adapter.exam

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.norroza.online.edu.R
import com.norroza.online.edu.api.bean.response.ResNotice

import org.json.JSONObject

import unnamed.DateUtils

/**
 * 通知列表
 */
class ExamNoticeAdapter(private val mDataList: ArrayList<ResNotice.Notice>) :
    RecyclerView.Adapter<ExamNoticeAdapter.ViewHolder>() {
    /**
     * Read only when a row is bound, so a listener set later reaches already bound rows only after
     * they are bound again.
     */
    private var mListener: NoticeItemClickListener? = null
    private var editable: Int = 0

    interface NoticeItemClickListener {
        fun onItemClicked(pos: Int, data: ResNotice.Notice)
    }

    override fun getItemCount(): Int {
        return mDataList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.setData(mDataList[position], mListener)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_notice_sign, parent, false)
        return ViewHolder(view)
    }

    fun setOnItemClickListener(mListener: NoticeItemClickListener?) {
        this.mListener = mListener
    }

    fun setEditable(editable: Int){
        this.editable = editable
        notifyDataSetChanged()
    }

    /**
     * Empties the list without notifying; addData's notifyDataSetChanged redraws afterwards, so
     * clear followed by addData replaces the contents.
     */
    fun clear() {
        mDataList.clear()
    }

    fun addData(dataList: ArrayList<ResNotice.Notice>) {
        mDataList.addAll(dataList)
        notifyDataSetChanged()
    }

    inner class ViewHolder(private val v: View) : RecyclerView.ViewHolder(v) {
        private val ivNew: ImageView = v.findViewById(R.id.ivNew)
        private val tvDate: TextView = v.findViewById(R.id.tvDate)
        private val tvTitle: TextView = v.findViewById(R.id.tvTitle)
        private val tvContent1: TextView = v.findViewById(R.id.tvContent1)
        private val tvContent2: TextView = v.findViewById(R.id.tvContent2)
        private val tvContent3: TextView = v.findViewById(R.id.tvContent3)
        private val llContent: LinearLayout = v.findViewById(R.id.llContent)

        fun setData(data: ResNotice.Notice, listener: NoticeItemClickListener?) {
            tvDate.text = DateUtils.formatTimestamp(data.pushTime, "yyyy-MM-dd HH:mm")
            // State 1 hides the new icon and uses the lighter grey title; every other state shows
            // the icon with the darker title.
            when (data.state) {
                1 -> {
                    ivNew.visibility = View.GONE
                    tvTitle.setTextColor(Color.parseColor("#666666"))
                }
                else -> {
                    ivNew.visibility = View.VISIBLE
                    tvTitle.setTextColor(Color.parseColor("#333333"))
                }
            }
            // Each key of contentData is replaced literally in content by the name field of its
            // nested object, e.g. content "Exam {a} opens" with {"{a}":{"name":"Math"}} becomes
            // "Exam Math opens". A missing name gives an empty string, which removes the key.
            var content = data.content
            tvTitle.text = content
            if (data.contentData != null && data.contentData.isNotEmpty()) {
                // A value that is not JSON object text throws here, and the title keeps the raw
                // content, because the replaced text is only assigned after the whole loop
                // finishes.
                try {
                    val jsonObject = JSONObject(data.contentData)
                    val i = jsonObject.keys()
                    while (i.hasNext()) {
                        val key = i.next()
                        val value = JSONObject(jsonObject.opt(key).toString())
                        val name = value.optString("name")
                        content = content.replace(key, name)
                        if (key == "id") {
                            val id = value.toString()
                        }

                    }
                    llContent.visibility = View.GONE
                    tvTitle.text = content
                } catch (ex: Exception) {
                    ex.printStackTrace()
                }
            }
            // adapterPosition is read when the click happens, not when the row is bound, so it
            // follows later moves of the row.
            itemView.setOnClickListener { listener?.onItemClicked(adapterPosition, data) }
        }


    }
}
