/*
 * Shows a generic list of BaseChoiceObj items that can be selected, in single mode (oneOrMore ==
 * 1) or multi mode (any other value). A tap first updates the isSelect flags through selectItem
 * and redraws, then tells the listener. Callers read the result back with getSelectedPos or
 * getSelectedArr. setSingleModel can supply an end icon that is drawn only on selected rows.
 * setSubTitles supplies optional tip texts matched to rows by position.
 */
package com.norroza.online.edu.common.adapter

import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.norroza.online.edu.R
import com.norroza.online.edu.base.BaseChoiceObj

class BaseChoiceAdapter<T : BaseChoiceObj>(private var mDataList: ArrayList<T>,
                                           private val itemLayoutRes: Int = R.layout.source_type_txt_item,
                                           ) :
    RecyclerView.Adapter<BaseChoiceAdapter<T>.ViewHolder>() {
    private var mListener: OnChoiceItemClickListener? = null
    /**
     * 1 means single choice; any other value lets taps toggle items on their own.
     */
    private var oneOrMore = 1
    /**
     * Null leaves the row's compound drawables untouched.
     */
    private var draw: Drawable? = null
    /**
     * Indexed by row; rows beyond the list's end, or with an empty string, get a hidden tip.
     */
    private var subTitles: List<String>? = null


    override fun getItemCount(): Int {
        return mDataList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.setData(mDataList[position], mListener)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(itemLayoutRes, parent, false)
        return ViewHolder(view)
    }

    fun setOnItemClickListener(listener: OnChoiceItemClickListener?) {
        mListener = listener
    }

    fun setSubTitles(list: List<String>?) {
        subTitles = list
        notifyDataSetChanged()
    }

    /**
     * Single mode, items [A selected, B]: tapping B clears A and sets B. Tapping B again clears it
     * and flips it back to true. Multi mode: tapping B twice selects it and then deselects it.
     */
    private fun selectItem(position: Int) {
        if (oneOrMore == 1)
            for (obj in mDataList) {
                obj.isSelect = false
            }
        mDataList[position].isSelect = !mDataList[position].isSelect
        notifyDataSetChanged()
    }

    fun getSelectedPos(): Int {
        // Returns the first selected index, or -1 if none. In multi mode, use getSelectedArr for
        // the others.
        return mDataList.withIndex().find { it.value.isSelect }?.index ?: -1
    }

    /**
     * 获取选中的数据.
     */
    fun getSelectedArr(): List<T> = mDataList.filter { it.isSelect }

    /**
     * @param oneOrMore 单选模式 1  多选模式 2 .
     * @param endDrawable 自定义右边的图标.
     */
    fun setSingleModel(oneOrMore: Int, endDrawable: Drawable?) {
        this.draw = endDrawable
        this.oneOrMore = oneOrMore
        notifyDataSetChanged()
    }

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val tvText = view.findViewById<TextView>(R.id.tv_text)
        /**
         * Nullable because a custom itemLayoutRes may have no tv_tip view.
         */
        private val tvTip = view.findViewById<TextView?>(R.id.tv_tip)

        fun setData(data: T, listener: OnChoiceItemClickListener?) {
            itemView.isSelected = data.isSelect
            tvText.isSelected = data.isSelect
            tvText.text = data.name
            draw?.also {
                // setCompoundDrawables uses the drawable's existing bounds, so the drawable passed
                // in must already have them set.
                tvText.setCompoundDrawables(null, null, if (data.isSelect) draw else null, null)
            }
            val subTitle = subTitles?.getOrNull(adapterPosition)
            tvTip?.also {
                it.text = subTitle ?: ""
                it.visibility = if (subTitle.isNullOrEmpty()) View.GONE else View.VISIBLE
            }
            itemView.setOnClickListener {
                // Selection is updated before the listener runs, so the listener already sees the
                // new state through getSelectedArr.
                selectItem(adapterPosition)
                listener?.onItemClicked(adapterPosition)
            }
        }
    }

    interface OnChoiceItemClickListener {
        fun onItemClicked(pos: Int)
    }
}
