/*
 * Shows a row of UniversityPerson levels, labelling each row from its type code with a fixed
 * Chinese name such as school, grade, department, major or staff. Every row except the last is
 * marked selected, so the final level stands apart. A click reports the row's position and item to
 * the listener.
 */
package com.norroza.online.edu.common.adapter.source_disk

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.norroza.online.edu.R
import com.norroza.online.edu.api.bean.response.source_disk.UniversityPerson

/**
 * 人员适配器
 */
class RoleTopAdapter(private var mDataList: ArrayList<UniversityPerson>)
    : RecyclerView.Adapter<RoleTopAdapter.ViewHolder>() {
    /**
     * Receives row clicks; it is passed to each row at bind time, so rows bound before it is set
     * report nothing until rebound.
     */
    private var mListener: RoleTopItemListener? = null

    private var type = 1

    override fun getItemCount(): Int {
        return mDataList.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.item_folder_top, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.setData(mDataList[position], mListener)
    }

    fun setOnItemClickListener(mListener: RoleTopItemListener?) {
        this.mListener = mListener
    }

    /**
     * Stores the value and rebinds every row.
     */
    fun setType(type: Int) {
        this@RoleTopAdapter.type = type
        notifyDataSetChanged()
    }

    interface RoleTopItemListener {
        fun onItemClicked(pos: Int, data: UniversityPerson)
    }

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val tvName = view.findViewById<TextView>(R.id.tv_name)
        @SuppressLint("SetTextI18n")
        fun setData(data: UniversityPerson, listener: RoleTopItemListener?) {
                // 未知类型不改动文字
                when(data.type) {
                    -1 -> {
                        // Type -1 labels the post level; types 0 to 4 follow below, and any other
                        // type leaves whatever text the recycled view already holds.
                        tvName.text = if (adapterPosition <= mDataList.size-1) "岗位" else "岗位 >"
                    }
                    0 -> {
                        tvName.text = if (adapterPosition <= mDataList.size - 1) "学校" else "学校 >"
                    }
                    1 -> {
                        tvName.text = if (adapterPosition <= mDataList.size - 1) "年级" else "年级 >"
                    }
                    2 -> {
                        tvName.text = if (adapterPosition <= mDataList.size - 1) "系部" else "系部 >"
                    }
                    3 -> {
                        tvName.text = if (adapterPosition <= mDataList.size - 1) "专业" else "专业 >"
                    }
                    4 -> {
                        tvName.text = if (adapterPosition <= mDataList.size - 1) "人员" else "人员 >"
                    }
                    else -> {
                    }
                }
                // Only the last position is left unselected, so after items are added, earlier
                // rows change state only once they are rebound.
                tvName.isSelected = adapterPosition != mDataList.size - 1

            // The position is read when the click happens, so it reflects any moves made since
            // binding.
            itemView.setOnClickListener { listener?.onItemClicked(adapterPosition, data) }
        }
    }
}
