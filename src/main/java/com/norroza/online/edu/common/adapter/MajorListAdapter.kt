/*
 * Lists majors with a layout id chosen by the caller and fills each row in ViewHolder.setData.
 * Rows are tinted by position in a repeating cycle of six colours. A click reports the row's
 * position and its Major through OnMajorClickListener.
 */
package com.norroza.online.edu.common.adapter

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.norroza.online.edu.R
import com.norroza.online.edu.api.bean.response.Major

/**
 * 专业列表RecyclerView
 */
class MajorListAdapter(
    private var mDataList: ArrayList<Major>,
    private val context: Context?,
    private var layoutId: Int
) :
    RecyclerView.Adapter<MajorListAdapter.ViewHolder>() {

    private var mListener: OnMajorClickListener? = null

    override fun getItemCount(): Int = mDataList.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) =
        holder.setData(mDataList[position], mListener, context)

    /**
     * Every row uses the same layoutId, which must contain tvLessonName, type and school views or
     * findViewById fails in the holder.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(layoutId, parent, false)
        )

    fun setOnItemClickListener(mListener: OnMajorClickListener?) {
        this.mListener = mListener
    }

    fun clear() {
        mDataList.clear()
    }

    fun addData(dataList: ArrayList<Major>) {
        mDataList.addAll(dataList)
        notifyDataSetChanged()
    }
    interface OnMajorClickListener {
        fun onItemClicked(pos: Int, data: Major)
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val tvLessonName: TextView = view.findViewById(R.id.tvLessonName)
        private val type: TextView = view.findViewById(R.id.type)
        private val school: TextView = view.findViewById(R.id.school)
        fun setData(data: Major, listener: OnMajorClickListener?, context: Context?) {
            tvLessonName.text = data.name.toString()
            // Type 2 shows 专升本 and clears the school text. Every other type shows 全日制
            // together with universityName.
            if (data.type == 2) {
                type.text = "专升本"
                school.text = ""
            } else {
                type.text = "全日制"
                school.text = data.universityName
            }
            // The remainder picks the tint, so position 7 gives 1 and #5BDBD7, and the cycle
            // restarts every six rows. A position of -1 leaves a remainder of -1, matches no
            // branch and keeps the earlier tint.
            when (this.adapterPosition % 6) {
                0 -> itemView.background.setTint(Color.parseColor("#64C5E5"))
                1 -> itemView.background.setTint(Color.parseColor("#5BDBD7"))
                2 -> itemView.background.setTint(Color.parseColor("#DDAEF5"))
                3 -> itemView.background.setTint(Color.parseColor("#C1CFDB"))
                4 -> itemView.background.setTint(Color.parseColor("#FACFA2"))
                5 -> itemView.background.setTint(Color.parseColor("#FFB7C3"))
            }

            // No click handler is attached when the listener is null.
            listener?.let {
                itemView.setOnClickListener {
                    // adapterPosition is read when the click happens, so it can differ from the
                    // position at bind time.
                    listener.onItemClicked(adapterPosition, data)
                }
            }
        }
    }

}
