/*
 * Shows ResTables.Table entries, one per row inflated from item_pop_table, each with course name,
 * room, period number and teacher. The adapter holds the given list by reference. addData appends
 * and rebinds everything, while clear only empties the list. On bind, ViewHolder.setData fills in
 * the texts, shows the video label only for entries with courseOnline, and wires clicks to the
 * listener that is current at bind time.
 */
package com.norroza.online.edu.common.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.norroza.online.edu.R
import com.norroza.online.edu.api.bean.response.ResTables

class OfflineTableAdapter(
    private var mDataList: ArrayList<ResTables.Table>,
    private val context: Context?
) : RecyclerView.Adapter<OfflineTableAdapter.ViewHolder>() {
    /**
     * Read when each row is bound; rows bound while it is null get no click handlers.
     */
    private var mListener: TableClickListener? = null

    override fun getItemCount(): Int {
        return mDataList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.setData(mDataList[position], mListener, context)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val itemView =
            LayoutInflater.from(parent.context).inflate(R.layout.item_pop_table, parent, false)
        return ViewHolder(itemView)
    }

    fun setOnItemClickListener(mListener: TableClickListener?) {
        this.mListener = mListener
    }

    fun clear() {
        this.mDataList.clear()
    }

    fun addData(dataList: ArrayList<ResTables.Table>) {
        this.mDataList.addAll(dataList)
        notifyDataSetChanged()
    }

    interface TableClickListener {
        fun onItemClicked(pos: Int, data: ResTables.Table)
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        private val tvTitle: TextView = view.findViewById(R.id.tvTitle)
        private val tvLesson: TextView = view.findViewById(R.id.tvLesson)
        private val tvClass: TextView = view.findViewById(R.id.tvClass)
        private val tvVideo: TextView = view.findViewById(R.id.tvVideo)
        private val tvLessonNum: TextView = view.findViewById(R.id.tvLessonNum)

        fun setData(data: ResTables.Table, listener: TableClickListener?, context: Context?) {
            tvTitle.text = data.courseName
            tvClass.text = "上课地点：${data.room}"
            tvLessonNum.text = "第${data.times}节课"
            // Hidden first because holders are recycled: without this reset, a row for an entry
            // lacking courseOnline could keep the label shown for an earlier entry that had it.
            tvVideo.visibility = View.GONE
            tvLesson.text = "授课老师： ${data.teacher} "
            data.courseOnline?.let {
                tvVideo.visibility = View.VISIBLE
            }
            // The video label and the whole row both report the same position and entry; if no
            // listener is set, no handlers are attached.
            listener?.let {
                tvVideo.setOnClickListener { listener.onItemClicked(adapterPosition, data) }
                itemView.setOnClickListener { listener.onItemClicked(adapterPosition, data) }
            }
        }

    }
}
