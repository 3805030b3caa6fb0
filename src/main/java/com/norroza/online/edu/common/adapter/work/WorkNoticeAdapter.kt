package com.norroza.online.edu.common.adapter.work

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
 * 作业通知列表
 */
class WorkNoticeAdapter(private val mDataList: List<ResNotice.Notice>) :
    RecyclerView.Adapter<WorkNoticeAdapter.ViewHolder>() {
    private var mListener: OnItemClickListener? = null

    interface OnItemClickListener {
        fun onItemClicked(pos: Int, notice: ResNotice.Notice)
    }

    override fun getItemCount(): Int {
        return mDataList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.setData(mDataList[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_notice_sign, parent, false)
        return ViewHolder(view)
    }

    fun setOnItemClickListener(mListener: OnItemClickListener?) {
        this.mListener = mListener
    }

    inner class ViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        private val ivNew: ImageView = v.findViewById(R.id.ivNew)
        private val tvDate: TextView = v.findViewById(R.id.tvDate)
        private val tvTitle: TextView = v.findViewById(R.id.tvTitle)
        private val llContent: LinearLayout = v.findViewById(R.id.llContent)

        fun setData(data: ResNotice.Notice) {
            tvDate.text = DateUtils.formatTimestamp(data.pushTime, "yyyy-MM-dd HH:mm")
            // State 1 is read: no badge and a grey title.
            if (data.state == 1) {
                ivNew.visibility = View.GONE
                tvTitle.setTextColor(Color.parseColor("#666666"))
            } else {
                ivNew.visibility = View.VISIBLE
                tvTitle.setTextColor(Color.parseColor("#333333"))
            }
            var content = data.content ?: ""
            // contentData is escaped JSON; each key is a placeholder in content replaced by the
            // "name" of its value (the "id" entry carries the work id and has no name).
            val contentData = data.contentData
            if (!contentData.isNullOrEmpty()) {
                try {
                    val jsonObject = JSONObject(contentData.replace("\\", ""))
                    val keys = jsonObject.keys()
                    while (keys.hasNext()) {
                        val key = keys.next()
                        if (key == "id") continue
                        val value = JSONObject(jsonObject.opt(key).toString())
                        content = content.replace(key, value.optString("name"))
                    }
                } catch (ex: Exception) {
                    ex.printStackTrace()
                }
            }
            llContent.visibility = View.GONE
            tvTitle.text = content
            itemView.setOnClickListener { mListener?.onItemClicked(adapterPosition, data) }
        }
    }
}
