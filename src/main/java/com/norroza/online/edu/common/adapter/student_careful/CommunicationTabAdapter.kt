/*
 * Shows BaseData items as tabs where at most one is selected, tracked in each item's isSelect. A
 * tap reports the tab to the listener, then checkOne marks that tab alone and the whole list is
 * redrawn so each row re-reads isSelect. setCheckedTxtSize sets a scale used only for the selected
 * tab's text, and the default 1f scales no tab. Rows are inflated from layoutId, which stays
 * item_communication_tab.
 */
package com.norroza.online.edu.common.adapter.student_careful

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.norroza.online.edu.R
import com.norroza.online.edu.api.bean.response.BaseData
import unnamed.TextStyleUtils

/**
 * item_communication_tab
 */
class CommunicationTabAdapter(private var mDataList: ArrayList<BaseData>) : RecyclerView.Adapter<CommunicationTabAdapter.ViewHolder>() {

    private var mListener: CommunicationTabClickListener? = null
    /**
     * Scale for the selected tab's text; 1f means every tab uses scale 1f.
     */
    private var txtSize = 1f
    private var layoutId = R.layout.item_communication_tab

    override fun getItemCount() = mDataList.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.setData(mDataList[position], mListener)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(layoutId, parent, false)
        return ViewHolder(view)
    }

    /**
     * Sets isSelect true on each item whose dataId equals id and false on the rest: ids 1, 2, 3
     * with id 2 leave only the second selected. An id that matches none clears all, and repeated
     * ids select every match. It does not redraw by itself.
     */
    fun checkOne(id: Int) {
        mDataList.forEach {
            it.isSelect = it.dataId == id
        }
    }


    /**
     * Declared inner so setData can read txtSize and call checkOne and notifyDataSetChanged on the
     * adapter.
     */
    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val tvText: TextView = view.findViewById(R.id.tv_text)

        fun setData(data: BaseData, listener: CommunicationTabClickListener?) {
            tvText.isSelected = data.isSelect
            // With txtSize 1.2, a selected tab gets scaleText with 1.2 and others get 1f; with
            // txtSize 1f every tab gets 1f.
            if (txtSize != 1f) {
                if (tvText.isSelected) {
                    tvText.text = TextStyleUtils.scaleText(data.name, data.name, txtSize)
                } else {
                    tvText.text = TextStyleUtils.scaleText(data.name, data.name, 1f)
                }
            } else {
                tvText.text = TextStyleUtils.scaleText(data.name, data.name, 1f)
            }
            // The click handler is attached only when a listener is set, so without one a tap does
            // not change the selection.
            listener?.apply {
                itemView.setOnClickListener {
                    onItemClicked(adapterPosition, data)
                    // The listener runs first, so inside onItemClicked every item's isSelect still
                    // shows the old selection.
                    checkOne(data.dataId)
                    notifyDataSetChanged()
                }
            }
        }
    }

    fun setOnItemClickListener(mListener: CommunicationTabClickListener?) {
        this.mListener = mListener
    }

    fun clear() {
        mDataList.clear()
    }

    /**
     * Redraws at once so the new scale reaches the selected tab.
     */
    fun setCheckedTxtSize(txtSize: Float) {
        this.txtSize = txtSize
        notifyDataSetChanged()
    }

    fun addData(dataList: ArrayList<BaseData>) {
        mDataList.addAll(dataList)
        notifyDataSetChanged()
    }

    /**
     * 设置ItemClickListener
     */
    interface CommunicationTabClickListener {
        /**
         * item行为
         */
        fun onItemClicked(pos: Int, data: BaseData)
    }
}
