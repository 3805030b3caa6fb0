/*
 * Shows campus filter items from the caller's own ArrayList, so changes made by either side are
 * seen by both. The same ViewHolder binding path as the area filter is used here. onBindViewHolder
 * passes each SchoolCampus and the current listener to setData, which shows campusName and the
 * selection state. A tap flips isSelected on that object, reports it to the listener and rebinds
 * only that row.
 */
package com.norroza.online.edu.common.adapter.images_manage

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.norroza.online.edu.R
import com.norroza.online.edu.api.bean.response.patrol_manage.SchoolCampus

/**
 * 校区简单筛选适配器
 */
class CampusFilterAdapter(private var mDataList: ArrayList<SchoolCampus>) :
    RecyclerView.Adapter<CampusFilterAdapter.ViewHolder>() {

    private var mListener: OnCampusFilterClickListener? = null

    //初始样式
    private var layoutId = R.layout.txt_filter_item

    //点击后大小
    private var txtSize = 1f

    //单选
    private fun checkOne(id: Long) {
        // Keeps at most one item selected: the matching id is flipped and all others are cleared.
        // For example, with campus 5 selected, checkOne(5) leaves none selected.
        mDataList.forEach {
            if (it.id == id) it.isSelected = !it.isSelected
            else it.isSelected = false
        }
    }

    override fun getItemCount(): Int = mDataList.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = mDataList[position]
        holder.setData(item, mListener)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(layoutId, parent, false)
        return ViewHolder(view)
    }

    fun setOnItemClickListener(mListener: OnCampusFilterClickListener?) {
        this.mListener = mListener
    }

    /**
     * Only empties the list without notifying; addData's notifyDataSetChanged refreshes the view
     * afterwards.
     */
    fun clear() {
        mDataList.clear()
    }

    /**
     * 调整点击后文字大小
     */
    fun setCheckedTxtSize(txtSize: Float) {
        // Stores the size and rebinds all rows.
        this.txtSize = txtSize
        notifyDataSetChanged()
    }

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        private val tvText: TextView = view.findViewById(R.id.tv_text)

        @SuppressLint("NotifyDataSetChanged")
        fun setData(data: SchoolCampus, listener: OnCampusFilterClickListener?) {
            tvText.text = data.campusName
            tvText.isSelected = data.isSelected // 每个 item 独自选中和重置

            // Without a listener at bind time, no click handler is attached to this row.
            listener?.apply {
                itemView.setOnClickListener {
                    data.isSelected = !data.isSelected// 每个 item 独自选中和重置
                    // The position is found with indexOf, which returns the first equal element,
                    // or -1 if the campus has left the list. The listener receives the
                    // already-flipped state.
                    onItemClicked(mDataList.indexOf(data), data)// 每一次点击都会调用
                    notifyItemChanged(mDataList.indexOf(data))
                }
            }
        }
    }

    fun addData(dataList: ArrayList<SchoolCampus>) {
        // Appends to the end and redraws all rows.
        mDataList.addAll(dataList)
        notifyDataSetChanged()
    }

    interface OnCampusFilterClickListener {
        fun onItemClicked(pos: Int, data: SchoolCampus)
    }
}
