/*
 * Shows cloud course entries in a RecyclerView, one row per CloudCourseList with its name, course
 * name and an image loaded from imgUrl through ImageLoader2. The caller's list is kept and changed
 * in place by addData and clear. Row taps go to the single listener stored by
 * setOnItemClickListener.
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
import com.norroza.online.edu.api.bean.response.course_ware.CloudCourseList

import unnamed.ImageLoader2

/**
 * 功能：云课程列表适配器
 */
class CloudCourseAdapter(private var mDataList: ArrayList<CloudCourseList>, private val context: Context?) : RecyclerView.Adapter<CloudCourseAdapter.ViewHolder>() {
    private var mListener: OnItemClickListener? = null
    private var colors: ArrayList<String> = arrayListOf("#409EFF", "#F55467", "#FF9E52", "#50BCD7", "#00C6AD", "#B16AE7")

    inner class ViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        private var tvName: TextView = v.findViewById(R.id.tv_name)
        private val ivType = v.findViewById<ImageView>(R.id.ivType)
        private var tvType: TextView = v.findViewById(R.id.tvType)

        fun setData(data: CloudCourseList, listener: OnItemClickListener?, context: Context?) {
            tvName.text = data.name
            tvType.text = data.courseName
            ImageLoader2.loadImageWithCache(context, ivType, data.imgUrl)
            // The listener is the one passed at bind time, so a listener set later reaches a row
            // only after that row is rebound. The position, by contrast, is read at tap time.
            itemView.setOnClickListener { listener?.onItemClicked(this@ViewHolder.adapterPosition, data) }
        }
    }

    override fun getItemCount(): Int = mDataList.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) =
            holder.setData(mDataList[position], mListener, context)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
            ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_cloud_courses, parent, false))

    fun setOnItemClickListener(listener: OnItemClickListener?) {
        mListener = listener
    }

    /**
     * Empties the list without notifying RecyclerView; the rows refresh on the next addData, which
     * notifies once for the whole list.
     */
    fun clear() = mDataList.clear()

    interface OnItemClickListener {
        fun onItemClicked(pos: Int, data: CloudCourseList)
    }

    fun addData(dataList: ArrayList<CloudCourseList>) {
        mDataList.addAll(dataList)
        notifyDataSetChanged()
    }
}
