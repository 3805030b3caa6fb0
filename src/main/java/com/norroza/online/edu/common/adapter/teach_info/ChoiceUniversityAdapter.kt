/*
 * Shows universities as rows with a checkbox and keeps each selection in the item's own isSelected
 * flag, not in the adapter. Tapping a name runs single choice when mode is 1 and toggles the item
 * for any other mode value. getChecked then collects the selected items in list order. The list
 * passed in is shared, and clear and addData change it in place.
 */
package com.norroza.online.edu.common.adapter.teach_info

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.norroza.online.edu.R
import com.norroza.online.edu.api.bean.response.teacher_user_info.TUserInfo

class ChoiceUniversityAdapter(private val mDataList: ArrayList<TUserInfo.EditUniversity>) :
    RecyclerView.Adapter<ChoiceUniversityAdapter.ViewHolder>() {
    private var mListener: ChoiceUniversityClickListener? = null
    private var isChecked = false
    /**
     * Only the value 1 means single choice; every other value behaves as multiple choice.
     */
    private var mode = 1    //1：单选；2：多选

    override fun getItemCount(): Int {
        return mDataList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.setData(mDataList[position], mListener)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val v = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_base_string_choice, parent, false)
        return ViewHolder(v)
    }

    fun setOnItemClickListener(mListener: ChoiceUniversityClickListener?) {
        this.mListener = mListener
    }

    /**
     * Clears every flag, then sets the tapped item to the opposite of its earlier state, so at
     * most one item is ever selected. If A is selected, tapping B leaves only B selected, and
     * tapping A again leaves none. The full refresh repaints the cleared rows, and the item
     * refresh repaints pos after its flag changes.
     */
    private fun selectedOne(pos: Int, isChecked: Boolean) {
        mDataList.forEach {
            it.isSelected = false
        }
        notifyDataSetChanged()
        mDataList[pos].isSelected = !isChecked
        notifyItemChanged(pos)
    }

    fun clear() {
        mDataList.clear()
    }

    fun isChecked(isChecked: Boolean) {
        this.isChecked = isChecked
        notifyDataSetChanged()
    }

    fun setMode(mode: Int) {
        this.mode = mode
        notifyDataSetChanged()
    }

    /**
     * Builds a new list on each call, so the caller can change it without touching the adapter's
     * items; it is empty when nothing is selected.
     */
    fun getChecked(): ArrayList<TUserInfo.EditUniversity> {
        val list = arrayListOf<TUserInfo.EditUniversity>()
        mDataList.forEach {
            if (it.isSelected) {
                list.add(it)
            }
        }
        return list
    }

    fun addData(dataList: ArrayList<TUserInfo.EditUniversity>) {
        mDataList.addAll(dataList)
        notifyDataSetChanged()
    }

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val tvName: TextView = view.findViewById(R.id.tvText)
        private val num: TextView = view.findViewById(R.id.tvValue)
        private val check: CheckBox = view.findViewById(R.id.cbx)

        fun setData(data: TUserInfo.EditUniversity, listener: ChoiceUniversityClickListener?) {
            tvName.text = data.name
            // The value column is always hidden and the checkbox always shown, with its state
            // copied from isSelected on every bind.
            num.visibility = View.GONE
            check.isChecked = data.isSelected
            check.visibility = View.VISIBLE

            // Only taps on the name text change the selection.
            tvName.setOnClickListener {
                if (mode == 1) {//单选
                    selectedOne(adapterPosition, data.isSelected)
                } else {    //多选
                    // Flips only this item and repaints its row, leaving the other selections as
                    // they are.
                    data.isSelected = !data.isSelected
                    notifyItemChanged(adapterPosition)
                }
            }
        }

    }

    interface ChoiceUniversityClickListener {
    }
}
