/*
 * Displays DataDir entries as a single-choice list, each row showing a name and a radio button
 * mirroring the item's isSelect flag. Selection state lives on the DataDir objects themselves.
 * selectedOne and clearSelect change those flags across the whole list and then redraw every row,
 * and callers read the result back through getSelected or getSelectedPosition. Tapping the name
 * toggles selection, while tapping the row reports its position and item to the optional listener.
 */
package com.norroza.online.edu.common.adapter.through_code

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.norroza.online.edu.R
import com.norroza.online.edu.api.bean.response.DataDir

class StuSchoolCodeAdapter(private var mDataList: List<DataDir>) :
    RecyclerView.Adapter<StuSchoolCodeAdapter.ViewHolder>() {

    private var mListener: OnItemClickListener? = null

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.setData(mDataList[position], mListener)
    }

    override fun getItemCount(): Int {
        return mDataList.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.item_choice_code_school, parent, false)
        return ViewHolder(view)
    }

    interface OnItemClickListener {
        fun onItemClick(position: Int, data: DataDir)
    }

    fun setOnItemClickListener(mListener: OnItemClickListener?) {
        this.mListener = mListener
    }

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val name: TextView = view.findViewById(R.id.name)
        private val ck: RadioButton = view.findViewById(R.id.ckRadio)

        fun setData(data: DataDir, listener: OnItemClickListener?) {
            name.text = data.name
            ck.isChecked = data.isSelect
            name.setOnClickListener {
                // Tapping a name that is already selected clears every selection; otherwise every
                // entry whose id matches is selected.
                if (data.isSelect) clearSelect() else selectedOne(data.id)
            }
            // The row click handler is attached only if a listener was registered before this row
            // was bound.
            if (listener != null) {
                itemView.setOnClickListener {
                    listener.onItemClick(adapterPosition, data)
                }
            }
        }
    }

    fun selectedOne(uId: Int) {
        for (d in mDataList) {
            // All flags are rewritten in one pass, so duplicate ids are selected together: ids 3,
            // 5, 3 with uId 3 select the first and third entries.
            d.isSelect = d.id == uId
        }
        notifyDataSetChanged()
    }

    fun clearSelect() {
        for (d in mDataList) {
            d.isSelect = false
        }
        notifyDataSetChanged()
    }

    fun getSelected(): ArrayList<DataDir> {
        val list = arrayListOf<DataDir>()
        for (d in mDataList) {
            if (d.isSelect) list.add(d)
        }
        return list
    }

    fun getSelectedPosition(): Int {
        for (d in mDataList) {
            // Returns the index of the first selected entry, or -1 after the loop when nothing is
            // selected.
            if (d.isSelect) return mDataList.indexOf(d)
        }
        return -1
    }

}
