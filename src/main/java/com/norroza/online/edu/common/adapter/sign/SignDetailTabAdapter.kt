/*
 * Shows a list of DataDir entries as text rows, where each row's selection comes from the entry's
 * isSelect flag. Tapping a row reports it to the ItemClickListener, then marks only entries with
 * the tapped id as selected and redraws every row. The selected row's text is scaled by the factor
 * from setCheckedTxtSize, and other rows stay at scale 1.
 */
package com.norroza.online.edu.common.adapter.sign

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.norroza.online.edu.R
import com.norroza.online.edu.api.bean.response.DataDir

import unnamed.TextStyleUtils

/**
 * 切换科目列表 适配器，选中条目的文字按 txtSize 缩放
 */
class SignDetailTabAdapter(private val mDataList: ArrayList<DataDir>) : RecyclerView.Adapter<SignDetailTabAdapter.ViewHolder>() {

    /**
     * Each row captures this at bind time, so a listener set later takes effect only after the
     * rows are rebound.
     */
    private var mListener: ItemClickListener? = null
    /**
     * This is the scale factor for the selected row's text, and 1 leaves every row unscaled.
     */
    private var txtSize: Float = 1f

    private fun checkOne(id: Int) {
        // Entries whose id equals the given one become selected and all others are cleared, so
        // duplicate ids leave several rows selected.
        mDataList.forEach { it.isSelect = it.id == id }
    }

    override fun getItemCount(): Int {
        return mDataList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val data = mDataList[position]
        holder.setData(data, mListener)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_sign_detail_tab, parent, false)
        return ViewHolder(view)
    }


    fun setOnItemClickListener(listener: ItemClickListener?) {
        mListener = listener
    }

    fun clear() {
        mDataList.clear()
    }

    /**
     *设置 选中条目的(科目按钮)文字大小
     */
    fun setCheckedTxtSize(txtSize: Float) {
        this.txtSize = txtSize
        notifyDataSetChanged()
    }

    /**
     * 添加数据
     */
    fun addData(dataList: ArrayList<DataDir>) {
        mDataList.addAll(dataList)
        notifyDataSetChanged()
    }

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val tvText = view.findViewById<TextView>(R.id.tv_text)

        fun setData(data: DataDir, listener: ItemClickListener?) {
            tvText.isSelected = data.isSelect
            // With txtSize 1.5, a selected row gets factor 1.5 and an unselected one gets 1, while
            // at txtSize 1 every row uses 1.
            if (txtSize != 1f) {
                /* 选中条目按 txtSize 缩放，其余保持原大小 */
                if (tvText.isSelected) {
                    tvText.text = TextStyleUtils.scaleText(data.name, data.name, txtSize)
                } else {
                    tvText.text = TextStyleUtils.scaleText(data.name, data.name, 1f)
                }
            } else {
                tvText.text = TextStyleUtils.scaleText(data.name, data.name, 1f)
            }

            if (listener != null) {
                itemView.setOnClickListener(object : View.OnClickListener{
                    override fun onClick(view: View) {
                        // This runs before checkOne, so inside the callback the isSelect flags
                        // still show the previous selection.
                        listener.onItemClicked(adapterPosition, data)
                        checkOne(data.id)
                        notifyDataSetChanged()
                    }
                })
            }
        }
    }


    interface ItemClickListener {
        /**
         * pos 选中的科目position
         * data 选中的科目数据
         */
        fun onItemClicked(pos: Int, data: DataDir)
    }

}
