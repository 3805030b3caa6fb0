/*
 * A RecyclerView adapter that lists notes from BaseCourse rows, reusing the item_study_record
 * layout and filling only the name, image and teacher. Delete taps and row taps reach
 * NoteItemClickListener with types -1 and 0. The click handlers are attached only if a listener is
 * set when a row is bound.
 */
package com.norroza.online.edu.common.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.norroza.online.edu.R
import com.norroza.online.edu.api.bean.response.BaseCourse
import unnamed.ImageLoader2

/**
 * The caller's list is held directly, and clear and addData change it in place.
 */
class CourseNoteAdapter(private var mDataList: ArrayList<BaseCourse>, private val context: Context?)
    : RecyclerView.Adapter<CourseNoteAdapter.ViewHolder>() {
    private var mListener: NoteItemClickListener? = null
    override fun getItemCount(): Int {
        return mDataList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.setData(mDataList[position], mListener, context)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_study_record, parent, false))
    }

    fun setOnItemClickListener(mListener: NoteItemClickListener?) {
        this.mListener = mListener
    }

    /**
     * Does not notify the view, so the caller must refresh it or follow with addData.
     */
    fun clear() {
        mDataList.clear()
    }

    fun addData(dataList: ArrayList<BaseCourse>) {
        mDataList.addAll(dataList)
        notifyDataSetChanged()
    }

    /**
     * Not inner, so setData receives the listener and context as arguments.
     */
    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val ivLesson: ImageView = itemView.findViewById(R.id.ivLesson)
        private val tvLessonName: TextView = itemView.findViewById(R.id.tvLessonName)
        private val tvTeacher: TextView = itemView.findViewById(R.id.tvTeacher)
        private val tvWatch: TextView = itemView.findViewById(R.id.tvWatch)
        private val tvLessonNum: TextView = itemView.findViewById(R.id.tvLessonNum)
        private val btnReplay: Button = itemView.findViewById(R.id.btnReplay)
        private val ckItem: CheckBox = itemView.findViewById(R.id.ckItem)
        private val tv_delete: TextView = itemView.findViewById(R.id.tv_delete)

        fun setData(data: BaseCourse, listener: NoteItemClickListener?, context: Context?) {
            tvLessonName.text = data.courseName
            // Loads from courseImageUrl, unlike the collect list, which uses imageUrl.
            ImageLoader2.loadImageWithCache(context, ivLesson, data.courseImageUrl)
            tvTeacher.text = data.teacherName
            // With a null listener no handlers are set, and a recycled holder keeps whatever
            // handlers an earlier bind set.
            listener?.let {
                tv_delete.setOnClickListener {
                    listener.onItemClicked(adapterPosition, -1)
                }

                itemView.setOnClickListener {
                    listener.onItemClicked(adapterPosition, 0)
                }
            }
            ckItem.setOnCheckedChangeListener { buttonView, isChecked ->

            }
        }
    }

    /**
     * pos is the adapter position; type is -1 for delete and 0 for a row tap.
     */
    interface NoteItemClickListener {
        fun onItemClicked(pos: Int, type: Int)
    }
}
