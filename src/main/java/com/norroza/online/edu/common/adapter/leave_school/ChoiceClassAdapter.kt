package com.norroza.online.edu.common.adapter.leave_school

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.norroza.online.edu.R
import com.norroza.online.edu.api.bean.response.teacher_user_info.TUserInfo

/**
 * Shows EditUniversity entries as rows with a name and a checkbox, and the adapter's mode decides
 * how a tap on the name changes the items' isSelected flags. Mode 1 keeps at most one item
 * selected through selectedOne, and any other mode toggles each item on its own. The selection is
 * stored on the data objects themselves, so getChecked reads it back by scanning the list.
 */
class ChoiceClassAdapter(private var mDataList: ArrayList<TUserInfo.EditUniversity>) :
    RecyclerView.Adapter<ChoiceClassAdapter.ViewHolder>() {
    private var mode = 1
    private var isChecked = false
    private var mListener: OnItemClickListener? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_class_choice, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int = mDataList.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val data = mDataList[position]
        holder.setData(data, mListener)
    }

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val tvName: TextView = view.findViewById(R.id.tv_class_name)
        private val num: TextView = view.findViewById(R.id.tvValue)
        private val check: CheckBox = view.findViewById(R.id.check)

        fun setData(data: TUserInfo.EditUniversity, listener: OnItemClickListener?) {
            tvName.text = data.name
            num.visibility = View.GONE
            check.isChecked = data.isSelected
            check.visibility = View.VISIBLE
            // Only the name text reacts to taps. Both mode and adapterPosition are read at tap
            // time, so a later setMode also applies to rows that are already bound.
            tvName.setOnClickListener {
                if (mode == 1) {
                    selectedOne(adapterPosition, data.isSelected)
                } else {
                    data.isSelected = !data.isSelected
                    notifyItemChanged(adapterPosition)
                }
            }
        }
    }

    fun setOnItemClickListener(l: OnItemClickListener?) {
        mListener = l
    }

    /**
     * Clears every flag, then sets the tapped item to the opposite of its old state, so tapping
     * the selected row deselects it. For example, with A selected, tapping B leaves only B
     * selected, and tapping B again leaves nothing selected.
     */
    internal fun selectedOne(pos: Int, isChecked: Boolean) {
        mDataList.forEach { it.isSelected = false }
        notifyDataSetChanged()
        val node = mDataList[pos]
        node.isSelected = !isChecked
        notifyItemChanged(pos)
    }

    fun clear() {
        mDataList.clear()
    }

    interface OnItemClickListener

    fun isChecked(checked: Boolean) {
        isChecked = checked
        notifyDataSetChanged()
    }

    fun setMode(mode: Int) {
        this.mode = mode
        notifyDataSetChanged()
    }

    /**
     * Returns a new list of the selected items in list order, which is empty when nothing is
     * selected.
     */
    fun getChecked(): ArrayList<TUserInfo.EditUniversity> {
        val dataList = ArrayList<TUserInfo.EditUniversity>()
        for (info in mDataList) {
            if (info.isSelected) dataList.add(info)
        }
        return dataList
    }

    fun addData(dataList: ArrayList<TUserInfo.EditUniversity>) {
        mDataList.addAll(dataList)
        notifyDataSetChanged()
    }
}
