/*
 * Shows a row of assessment quota items, each labelled with its name and score. Tapping a row cuts
 * the list so that it ends at that row, then reports the tap. The list grows through addData and
 * shrinks through remove, and both refresh the whole list.
 */
package com.norroza.online.edu.common.adapter.examine

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.norroza.online.edu.R
import com.norroza.online.edu.api.bean.response.ExamineObj

class ExamineTopAdapter(private val mDataList: ArrayList<ExamineObj.AssessModuleBaseRespBean.AssessQuotaBaseRespBean>) : RecyclerView.Adapter<ExamineTopAdapter.ViewHolder>() {

    private var mListener: ExamineTopClickListener? = null

    override fun getItemCount(): Int = mDataList.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.setData(mDataList[position], mListener)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_examine_top, parent, false)
        return ViewHolder(view)
    }

    fun setOnItemClickListener(listener: ExamineTopClickListener?) {
        this.mListener = listener
    }

    fun clear() {
        this.mDataList.clear()
    }

    // Drops every item after the given position
    fun remove(position: Int) {
        // With 4 items and position 1, indices 3 and then 2 are removed, leaving 2 items. A
        // position at or past the last index removes nothing but still refreshes.
        while (mDataList.size > position + 1) {
            this.mDataList.removeAt(mDataList.size - 1)
        }
        notifyDataSetChanged()
    }

    fun addData(dataList: ArrayList<ExamineObj.AssessModuleBaseRespBean.AssessQuotaBaseRespBean>) {
        mDataList.addAll(dataList)
        notifyDataSetChanged()
    }

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val tvTitle: TextView = view.findViewById(R.id.tvTitle)
        private val ivNext: ImageView = view.findViewById(R.id.ivNext)

        fun setData(data: ExamineObj.AssessModuleBaseRespBean.AssessQuotaBaseRespBean, listener: ExamineTopClickListener?) {
            if (data.totalScore < 0) {
                tvTitle.text = "${data.name}(-${data.totalScore}分)"
            } else {
                tvTitle.text = "${data.name}(+${data.totalScore}分)"
            }
            // Evaluated at bind time: the first row never shows ivNext, and every later row does.
            ivNext.visibility = if (adapterPosition == 0) View.GONE else View.VISIBLE
            itemView.setOnClickListener {
                // The position is captured before remove because notifyDataSetChanged leaves
                // adapterPosition unset until the next layout, and the listener must still receive
                // the tapped index.
                val pos = adapterPosition
                remove(pos)
                // The listener runs after truncation, so it sees a list that already ends at the
                // tapped item.
                listener?.onItemClicked(pos, data)
            }
        }
    }

    interface ExamineTopClickListener {
        fun onItemClicked(pos: Int, data: ExamineObj.AssessModuleBaseRespBean.AssessQuotaBaseRespBean)
    }
}
