/*
 * Displays course sections, each row holding a nested LessonPointSourceAdapter built from that
 * section's subjectList. The listener set here is handed unchanged to every child adapter, so
 * subject and file clicks from all sections reach one OnSourceClickListener. When a section is
 * marked free, its isFree flag is pushed down onto its subjects before the child list is built.
 */
package com.norroza.online.edu.common.adapter

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.norroza.online.edu.R
import com.norroza.online.edu.api.bean.response.LessonSource

import unnamed.AppConfig

class LessonSubSourceAdapter(private var mDataList: ArrayList<LessonSource>) :
    RecyclerView.Adapter<LessonSubSourceAdapter.ViewHolder>() {

    /**
     * Handed to each child adapter during bind, so it should be set before rows are bound.
     */
    private var mListener: LessonPointSourceAdapter.OnSourceClickListener? = null

    override fun getItemCount(): Int = mDataList.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) =
        holder.setData(mDataList[position], mListener)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_lesson_recycler, parent, false))

    fun setOnItemClickListener(mListener: LessonPointSourceAdapter.OnSourceClickListener?) {
        this.mListener = mListener
    }

    fun clear() {
        mDataList.clear()
    }

    fun addData(dataList: ArrayList<LessonSource>) {
        mDataList.addAll(dataList)
        notifyDataSetChanged()
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val rvList: RecyclerView = view.findViewById(R.id.rvList)
        private val tvTitle: TextView = view.findViewById(R.id.tvTitle)

        fun setData(section: LessonSource, listener: LessonPointSourceAdapter.OnSourceClickListener?) {
            tvTitle.text = "  ${section.sectionName}"
            tvTitle.textSize = 12f
            tvTitle.setTextColor(Color.parseColor(AppConfig.colorText))

            if (section.subjectList != null && section.subjectList.isNotEmpty()) {
                // Only overrides for free sections: section 1 with subject 0 makes the subject 1,
                // while section 0 leaves each subject's own value.
                if(section.isFree == 1)
                    section.subjectList.forEach { it.isFree  = section.isFree }
                rvList.visibility = View.VISIBLE
                // The child adapter keeps the same subjectList reference, so its clear or addData
                // would change the section's data.
                val adapter  = LessonPointSourceAdapter(section.subjectList)
                rvList.adapter = adapter
                adapter.setOnItemClickListener(listener)
            } else {
                rvList.visibility = View.GONE
            }
            itemView.setBackgroundResource(R.drawable.round_view_bg)
        }
    }
}
