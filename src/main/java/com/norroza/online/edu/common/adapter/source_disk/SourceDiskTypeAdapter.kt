/*
 * Shows parent EduLevels as a single-choice list of text tabs. The selected tab has the selected
 * view state and 14sp text, and the others use 12sp. A tap calls selectedOne, which marks exactly
 * the matching id across the whole list and refreshes every row, and then notifies the listener.
 * selectedOne is public, so a caller can also preselect a level by id. The data is replaced with
 * clear followed by addData, and only addData notifies.
 */
package com.norroza.online.edu.common.adapter.source_disk

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.norroza.online.edu.R
import com.norroza.online.edu.api.bean.response.source_disk.EduLevel

/*
         父分类列表
 */
class SourceDiskTypeAdapter(
    private var mDataList: ArrayList<EduLevel>,
    private var context: Context?
) :
    RecyclerView.Adapter<SourceDiskTypeAdapter.ViewHolder>() {

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val tvText: TextView = view.findViewById(R.id.tv_text)

        @SuppressLint("SetTextI18n")
        fun setData(data: EduLevel, listener: SourceDiskTypeClickListener?) {
            tvText.text = data.name
            tvText.isSelected = data.isSelected
            // The text size follows the selected flag, so the active tab is drawn larger than the
            // rest.
            if (tvText.isSelected) {
                tvText.textSize = 14f
            }else{
                tvText.textSize=12f
            }
            itemView.setOnClickListener {
                // The selection is updated before the listener runs, so the listener already sees
                // data.isSelected as true. Tapping a tab that is already selected leaves it
                // selected.
                selectedOne(data.id)
                listener?.onItemClicked(adapterPosition, data)
            }
        }
    }

    /**
     * The list shrinks without a notify, so the view refreshes only when addData or another notify
     * call follows.
     */
    fun clear() {
        mDataList.clear()
    }

    fun addData(dataList: ArrayList<EduLevel>) {
        mDataList.addAll(dataList)
        notifyDataSetChanged()
    }

    /**
     * Every level whose id equals dId is selected and all others are cleared. For example, with
     * ids 1, 2, 3, selectedOne(2) leaves only 2 selected, and an id that matches nothing clears
     * every level.
     */
    fun selectedOne(dId:Int){
        mDataList.forEach {
            it.isSelected=it.id==dId
        }
        notifyDataSetChanged()
    }

    private var mListener: SourceDiskTypeClickListener? = null
    fun setOnItemClickListener(mListener: SourceDiskTypeClickListener?) {
        this.mListener = mListener
    }

    private var editable = 0
    fun setEditable(editable: Int) {
        this.editable = editable
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return mDataList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val data = mDataList[position]
        holder.setData(data, mListener)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.type_txt_item, parent, false)
        return ViewHolder(v)
    }

    interface  SourceDiskTypeClickListener{
        fun  onItemClicked(pos:Int, data: EduLevel)
    }

}
