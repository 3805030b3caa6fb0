/*
 * Shows column majors as cards, binding each ColumnMajor's rounded picture, category name and
 * course count into an item_net_edu_major row. The image loader gets the context passed to the
 * constructor, not the parent's, and taps are reported through the listener set with
 * setOnItemClickListener.
 */
package com.norroza.online.edu.common.adapter.net_edu

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.norroza.online.edu.R
import com.norroza.online.edu.api.bean.response.net_edu.ColumnMajor
import unnamed.ImageLoader2

class NetEduListAdapter(private var mDataList: ArrayList<ColumnMajor>, private val context: Context?) : RecyclerView.Adapter<NetEduListAdapter.ViewHolder>() {
    private var mListener: NetEduListItemClickListener? = null

    override fun getItemCount(): Int {
        return mDataList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.setData(mDataList[position], mListener, context)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.item_net_edu_major, parent, false)
        )
    }

    interface NetEduListItemClickListener {
        fun onItemClicked(pos: Int, data: ColumnMajor)
    }

    /**
     * onBindViewHolder reads mListener at each bind, so a new or null listener only reaches rows
     * bound after this call.
     */
    fun setOnItemClickListener(mListener: NetEduListItemClickListener?) {
        this.mListener = mListener
    }

    fun clear() {
        mDataList.clear()
    }

    fun addData(dataList: ArrayList<ColumnMajor>) {
        mDataList.addAll(dataList)
        notifyDataSetChanged()
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val ivLesson1: ImageView = view.findViewById(R.id.ivLesson1)
        private val tvLessonNum1: TextView = view.findViewById(R.id.tvLessonNum1)
        private val tvLessonName1: TextView = view.findViewById(R.id.tvLessonName1)

        fun setData(data: ColumnMajor, listener: NetEduListItemClickListener?, context: Context?) {
            // picUrl?.appUrl passes null to the loader when the item has no picUrl.
            ImageLoader2.loadRoundedImage(context, ivLesson1, data.picUrl?.appUrl)
            tvLessonName1.text = data.categoryInfo.name
            tvLessonNum1.text = "${data.courseNum}门课程"
            // adapterPosition is read at tap time, so the reported position follows later inserts
            // or removals, not the position at bind time.
            itemView.setOnClickListener { listener?.onItemClicked(adapterPosition, data) }
        }

    }

}
