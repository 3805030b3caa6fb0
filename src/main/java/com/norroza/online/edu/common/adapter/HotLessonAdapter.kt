/*
 * Shows a list of BaseCourse items as rows from item_hot_lesson, each with the course name and an
 * image loaded through ImageLoader2. The adapter holds the caller's list by reference, so clear
 * and addData change that same list. clear does not notify, while addData appends and then redraws
 * every row. A click listener set before binding is passed into each ViewHolder, which wires the
 * whole row to report its adapter position and course.
 */
package com.norroza.online.edu.common.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.norroza.online.edu.R
import com.norroza.online.edu.api.bean.response.BaseCourse
import unnamed.ImageLoader2

class HotLessonAdapter(private var mDataList: ArrayList<BaseCourse>, private val context: Context?) :
    RecyclerView.Adapter<HotLessonAdapter.ViewHolder>() {
    private var mListener: OnItemClickListener? = null

    override fun getItemCount(): Int {
        return mDataList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val data = mDataList[position]
        holder.setData(data, mListener, context)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_hot_lesson, parent, false)
        return ViewHolder(view)
    }

    fun setOnItemClickListener(mListener: OnItemClickListener?) {
        this.mListener = mListener
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val tvLessonName: TextView = view.findViewById(R.id.tvLessonName)
        private val rlHot = view.findViewById<RelativeLayout>(R.id.rlHot)
        private val ivLesson: ImageView = view.findViewById(R.id.ivLesson)
        /**
         * Row clicks are wired only when a listener exists, so setOnItemClickListener must be
         * called before rows are bound for clicks to take effect.
         */
        fun setData(data: BaseCourse, listener: OnItemClickListener?, context: Context?) {
            tvLessonName.text = data.courseName
            ImageLoader2.loadRoundedImage(context, ivLesson, data.imageUrl)
            listener?.let { itemView.setOnClickListener { listener.onItemClicked(adapterPosition, data) } }
        }

    }

    interface OnItemClickListener {
        fun onItemClicked(pos: Int, data: BaseCourse)
    }

    fun clear() {
        mDataList.clear()
    }

    fun addData(dataList: ArrayList<BaseCourse>) {
        mDataList.addAll(dataList)
        this.notifyDataSetChanged()
    }
}
