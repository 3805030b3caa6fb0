/*
 * Lists assessment quota entries as single-choice rows: a tap selects one row, clears the rest and
 * then tells an optional listener. Selection lives in each bean's isSelect flag, so it survives
 * scrolling and rebinding. ViewHolder.setData copies that flag to the selected state of the row
 * and its text view, and checkedOne rewrites every flag before redrawing all rows.
 */
package com.norroza.online.edu.common.adapter.examine

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.norroza.online.edu.R
import com.norroza.online.edu.api.bean.response.ExamineObj

/**
 * The caller's ArrayList is kept by reference; addData and clear change it in place.
 */
class ExamineItemsAdapter(
        private var mDataList: ArrayList<ExamineObj.AssessModuleBaseRespBean.AssessQuotaBaseRespBean>,
        private val context: Context?) : RecyclerView.Adapter<ExamineItemsAdapter.ViewHolder>() {

    private var isInstructor = false
    private var mListener: ItemsClickListener? = null

    /**
     * Selects only the item at [pos] and deselects all others.
     */
    internal fun checkedOne(pos: Int) {
        var i = 0
        for (bean in mDataList) {
            // The post-increment compares pos with the index before it advances. With four entries
            // and pos 2 the flags become false, false, true, false, and a pos outside the list,
            // such as -1, leaves every entry deselected.
            bean.isSelect = pos == i++
        }
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return mDataList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.setData(mDataList[position], mListener, context)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_examine_items, parent, false)
        return ViewHolder(view)
    }

    fun setOnItemClickListener(mListener: ItemsClickListener?) {
        this.mListener = mListener
    }

    /**
     * 清空数据
     */
    fun clear() {
        mDataList.clear()
    }

    fun set(isInstructor: Boolean) {
        this.isInstructor = isInstructor
        notifyDataSetChanged()
    }

    fun addData(dataList: ArrayList<ExamineObj.AssessModuleBaseRespBean.AssessQuotaBaseRespBean>) {
        mDataList.addAll(dataList)
        notifyDataSetChanged()
    }

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        private val tvType = view.findViewById<TextView>(R.id.tv_type)

        fun setData(data: ExamineObj.AssessModuleBaseRespBean.AssessQuotaBaseRespBean, mListener: ItemsClickListener?, context: Context?) {
            tvType.text = data.name
            // Both views get the flag, so any selected-state styling on the row or its text
            // follows the bean.
            itemView.isSelected = data.isSelect
            tvType.isSelected = data.isSelect
            itemView.setOnClickListener {
                // Selection is updated before the listener runs, so the listener already sees the
                // new flags.
                checkedOne(adapterPosition)
                mListener?.onItemClicked(adapterPosition, data)
            }
        }

    }

    interface ItemsClickListener {
        fun onItemClicked(pos: Int, data: ExamineObj.AssessModuleBaseRespBean.AssessQuotaBaseRespBean)
    }

}
