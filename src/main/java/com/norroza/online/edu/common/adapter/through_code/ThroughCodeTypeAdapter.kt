/*
 * Displays any BaseChoiceObj items as selectable text rows, in single-choice mode by default or in
 * multi-choice mode. Selection is stored on each item's isSelect flag. A row tap runs selectItem,
 * which updates the flags and redraws every row, and then passes the position to the listener.
 * setSingleModel switches the mode and sets an optional end icon that appears only on selected
 * rows. getSelectedPos and getSelectedArr read the selection back.
 */
package com.norroza.online.edu.common.adapter.through_code

import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.norroza.online.edu.R
import com.norroza.online.edu.base.BaseChoiceObj

class ThroughCodeTypeAdapter<T : BaseChoiceObj>(private var mDataList: List<T>) :
    RecyclerView.Adapter<ThroughCodeTypeAdapter<T>.ViewHolder>() {

    /**单选或者多选 0多选 1单选
     */
    private var oneOrMore = 1

    /**右尾图标
     */
    private var draw: Drawable? = null

    private var mListener: OnItemClickListener? = null

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.setData(mDataList[position], mListener)
    }

    override fun getItemCount(): Int {
        return mDataList.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.item_through_code_type, parent, false)
        )
    }


    interface OnItemClickListener {
        fun onItemSelected(position: Int)
    }


    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val tvText: TextView = view.findViewById(R.id.tvValue)
        fun setData(data: T, listener: OnItemClickListener?) {
            tvText.isSelected = data.isSelect
            tvText.text = data.name
            // setCompoundDrawables does not set bounds, so the icon must already have bounds set
            // or it will not show.
            if (draw != null)
                tvText.setCompoundDrawables(null, null, if (data.isSelect) draw else null, null)
            itemView.setOnClickListener {
                // Selection is updated before the listener runs, so the listener already sees the
                // new flags.
                selectItem(adapterPosition)
                listener?.onItemSelected(adapterPosition)
            }
        }
    }

    fun setOnItemClickListener(mListener: OnItemClickListener?) {
        this.mListener = mListener
    }

    fun selectItem(position: Int) {
        // Any value other than 1 means multi-choice, where a tap toggles only the tapped item.
        if (oneOrMore == 1) {
            mDataList.forEach {
                it.isSelect = false
            }
        }
        // In single mode the flags are cleared first and then the tapped item is toggled. Tapping
        // the already selected item A therefore clears A and sets it back to true, so single mode
        // never ends with nothing selected. position must be a valid index.
        mDataList[position].isSelect = !mDataList[position].isSelect
        notifyDataSetChanged()
    }

    fun getSelectedPos(): Int {
        // Returns the index of the first selected item, or -1 when none is selected.
        for (i in mDataList.indices) {
            if (mDataList[i].isSelect) {
                return if (i < 0) -1 else i
            }
        }
        return -1
    }

    /**
     * Returns a new list of the selected items in list order; it is empty when nothing is
     * selected.
     */
    fun getSelectedArr(): List<T> {
        val list = arrayListOf<T>()
        mDataList.forEach {
            if (it.isSelect) list.add(it)
        }
        return list
    }

    /**
     * @param oneOrMore 0多选 1单选
     * @param endDrawable 右尾图标
     */
    fun setSingleModel(oneOrMore: Int, endDrawable: Drawable?) {
        // For example, setSingleModel(0, icon) enables multi-choice and shows the icon at the end
        // of each selected row; every row is redrawn afterwards.
        this.draw = endDrawable
        this.oneOrMore = oneOrMore
        notifyDataSetChanged()
    }
}
