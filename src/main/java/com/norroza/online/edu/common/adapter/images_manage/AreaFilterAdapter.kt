/*
 * Shows a list of area filter chips backed by the caller's own ArrayList, so later changes by
 * either side are seen by both. onCreateViewHolder inflates layoutId, and onBindViewHolder hands
 * each AbarbeitungArea and the current listener to ViewHolder.setData. A tap flips that item's
 * isSelected flag in place, tells the listener and rebinds only that row. As a result, several
 * areas can be selected at once unless checkOne is applied.
 */
package com.norroza.online.edu.common.adapter.images_manage

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.norroza.online.edu.R
import com.norroza.online.edu.api.bean.response.images_manage.AbarbeitungArea

/**
 * 公区筛选适配器
 */
class AreaFilterAdapter(private var mDataList: ArrayList<AbarbeitungArea>) :
    RecyclerView.Adapter<AreaFilterAdapter.ViewHolder>() {

    /**
     * Read at bind time, so set it before rows are bound, or trigger a rebind afterwards.
     */
    private var mListener: OnAreaFilterClickListener? = null

    //初始样式
    private var layoutId = R.layout.txt_filter_item

    //选中后文字大小
    private var txtSize = 1f

    //单选
    private fun checkOne(id: Long) {
        // Flips the item whose id matches and forces every other item to false, so at most one
        // stays selected. For example, with ids 1,2,3 and 2 selected, checkOne(3) leaves only 3
        // selected, and checkOne(3) again leaves none.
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

    fun setOnItemClickListener(mListener: OnAreaFilterClickListener?) {
        this.mListener = mListener
    }

    /**
     * Only empties the shared list and sends no change notification; a following addData call
     * refreshes the view through notifyDataSetChanged.
     */
    fun clear() {
        mDataList.clear()
    }

    /**
     * 大小调整
     */
    fun setCheckedTxtSize(txtSize: Float) {
        // Stores the new size, then rebinds every visible row.
        this.txtSize = txtSize
        notifyDataSetChanged()
    }

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        private val tvText: TextView = view.findViewById(R.id.tv_text)

        @SuppressLint("NotifyDataSetChanged")
        fun setData(data: AbarbeitungArea, listener: OnAreaFilterClickListener?) {
            tvText.text = data.name
            tvText.isSelected = data.isSelected // 每个 item 独自选中和重置

            // The click handler is attached only when a listener was non-null for this bind.
            listener?.apply {
                itemView.setOnClickListener {
                    data.isSelected = !data.isSelected// 每个 item 独自选中和重置
                    // The position comes from indexOf on the list, so it is the first element
                    // equal to data, or -1 if data is no longer in the list. The flag is already
                    // flipped, so the listener sees the new state.
                    onAreaClicked(mDataList.indexOf(data), data)// 每一次点击都会调用
                    notifyItemChanged(mDataList.indexOf(data))
                }
            }
        }
    }

    /**
     * Appends after the existing items and redraws all rows.
     */
    fun addData(dataList: ArrayList<AbarbeitungArea>) {
        mDataList.addAll(dataList)
        notifyDataSetChanged()
    }

    interface OnAreaFilterClickListener {
        fun onAreaClicked(position: Int, area: AbarbeitungArea)
    }
}
