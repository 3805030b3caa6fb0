/*
 * Builds an expandable tree of course sections. Each row shows a section name above two nested
 * lists, one for its videos and one for its subsections. The subsection list is driven by another
 * instance of this same adapter, so nesting goes as deep as the data does. Video taps from any
 * depth reach the listener handed down at bind time, and tapping a name hides or shows that
 * section's lists.
 */
package com.norroza.online.edu.common.adapter.course_ware

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.norroza.online.edu.R
import com.norroza.online.edu.api.bean.response.course_ware.CloudCourseDetails

/**
 * 功能：云课程章节列表适配器
 */
class CloudCourseSectionAdapter(private var mDataList: ArrayList<CloudCourseDetails.SuffixesBean>, private val context: Context) : RecyclerView.Adapter<CloudCourseSectionAdapter.ViewHolder>() {
    private var mListener: OnItemClickListener? = null

    inner class ViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        private var tvName: TextView = v.findViewById(R.id.tv_name)
        private val rv1: RecyclerView = v.findViewById(R.id.rv1)
        private val rv2: RecyclerView = v.findViewById(R.id.rv2)

        /**
         * Every bind creates fresh layout managers and child adapters, so a recycled row never
         * keeps another section's lists.
         */
        fun setData(data: CloudCourseDetails.SuffixesBean, listener: OnItemClickListener?, context: Context) {
            rv1.layoutManager = LinearLayoutManager(context)
            rv2.layoutManager = LinearLayoutManager(context)
            tvName.text = data.name
            // Toggles the section open or closed
            tvName.setOnClickListener {
                // The section is open if either list is shown; opening shows only lists that have data.
                if (rv1.visibility == View.VISIBLE || rv2.visibility == View.VISIBLE) {
                    rv1.visibility = View.GONE
                    rv2.visibility = View.GONE
                    tvName.isSelected = false
                } else {
                    if (data.videos != null && data.videos.isNotEmpty()) rv1.visibility = View.VISIBLE
                    if (data.sublist != null && data.sublist.isNotEmpty()) rv2.visibility = View.VISIBLE
                    tvName.isSelected = true
                }
            }
            // Binding always resets a section to open when it has data, so a section the user
            // collapsed opens again once its row is rebound.
            if (data.videos != null && data.videos.isNotEmpty()) {
                rv1.visibility = View.VISIBLE
                setAdapter(data.videos, rv1)

            } else {
                rv1.visibility = View.GONE
            }
            if (data.sublist != null && data.sublist.isNotEmpty()) {
                rv2.visibility = View.VISIBLE
                setAdapter2(data.sublist, rv2)

            } else {
                rv2.visibility = View.GONE
            }
        }
    }

    private fun setAdapter(lst: ArrayList<CloudCourseDetails.SuffixesBean.VideosBean>, recylerView: RecyclerView) {
        var adapter = CloudCourseVideosAdapter(lst, context)
        adapter.setOnItemClickListener(object : CloudCourseVideosAdapter.OnItemClickListener {
            override fun onItemClicked(pos: Int, data: CloudCourseDetails.SuffixesBean.VideosBean) {
                // The position is the video's index within its own section, not within the outer
                // list. mListener is read at tap time, so a listener set later still takes effect.
                mListener?.onItemClicked(pos, data)
            }
        })
        recylerView.adapter = adapter
    }

    private fun setAdapter2(lst: ArrayList<CloudCourseDetails.SuffixesBean>, recylerView: RecyclerView) {
        var adapter = CloudCourseSectionAdapter(lst, context)
        // Unlike the video adapter, the child gets the listener value current at bind time, so a
        // listener set later reaches subsections only after the parent rows are rebound.
        adapter.setOnItemClickListener(mListener)
        recylerView.adapter = adapter
    }

    override fun getItemCount(): Int = mDataList.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) =
            holder.setData(mDataList[position], mListener, context)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
            ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_2recycler_layout, parent, false))

    fun setOnItemClickListener(listener: OnItemClickListener?) {
        mListener = listener
    }

    /**
     * Clears without notifying; the next addData call refreshes all rows.
     */
    fun clear() = mDataList.clear()

    interface OnItemClickListener {
        fun onItemClicked(pos: Int, data: CloudCourseDetails.SuffixesBean.VideosBean)
    }

    fun addData(dataList: ArrayList<CloudCourseDetails.SuffixesBean>) {
        mDataList.addAll(dataList)
        notifyDataSetChanged()
    }
}
