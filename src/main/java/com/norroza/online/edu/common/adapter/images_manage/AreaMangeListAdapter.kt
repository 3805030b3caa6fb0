/*
 * Lists teaching places with two modes, switched by isChecked(Boolean), which rebinds every row.
 * In management mode each row shows a checkbox, and a tap toggles that TeachPlace's checked flag
 * and redraws only that row. Because the flag is written on objects inside the caller's list,
 * checked items can be read back from that list. In normal mode a tap is passed to the listener
 * instead.
 */
package com.norroza.online.edu.common.adapter.images_manage

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.norroza.online.edu.R
import com.norroza.online.edu.api.bean.response.images_manage.ResTeachArea.TeachPlace

/**
 * 公区列表适配器
 */
class AreaMangeListAdapter(private val mDataList: ArrayList<TeachPlace>) :
    RecyclerView.Adapter<AreaMangeListAdapter.ViewHolder>() {

    /**
     * Passed to setData on each bind, so a listener set later reaches a row only after it is
     * rebound.
     */
    private var mListener: OnAreaManageClickListener? = null

    //管理模式
    private var isChecked = false

    override fun getItemCount(): Int = mDataList.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = mDataList[position]
        holder.setData(item, mListener)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_place_list, parent, false)
        return ViewHolder(view)
    }

    fun setOnItemClickListener(mListener: OnAreaManageClickListener?) {
        this.mListener = mListener
    }

    /**
     * Empties the shared list without notifying; addData's notifyDataSetChanged refreshes the
     * view.
     */
    fun clear() {
        mDataList.clear()
    }

    /**
     * 切换模式
     */
    fun isChecked(isChecked: Boolean) {
        this.isChecked = isChecked
        notifyDataSetChanged()
    }

    fun addData(dataList: ArrayList<TeachPlace>) {
        mDataList.addAll(dataList)
        notifyDataSetChanged()
    }

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        private val tvName: TextView = view.findViewById(R.id.tvName)
        private val num: TextView = view.findViewById(R.id.tvValue)
        private val check: CheckBox = view.findViewById(R.id.cbPlace)

        fun setData(data: TeachPlace, listener: OnAreaManageClickListener?) {
            val context = tvName.context
            // The place line is always shown, and the campus line is placed in front of it only
            // when campusName is non-empty. For example, campus "East" and name "Lab" give two
            // lines, campus first, then place.
            val s = context?.getString(R.string.公区名称) + "：" + data.name
            tvName.text = if (data.campusName.isNullOrEmpty()) s
            else context?.getString(R.string.campus) + "：" + data.campusName + "\n" + s

            num.text = context?.getString(R.string.公区编号) + "：" + data.areaNumber

            // The checkbox always mirrors data.checked, even while hidden, so switching modes
            // shows the state that was kept.
            check.isChecked = data.checked

            if (isChecked) {
                check.visibility = View.VISIBLE
            } else {
                check.visibility = View.GONE
            }

            itemView.setOnClickListener {
                // The mode is read at click time, not bind time, so a mode switch takes effect at
                // once even before rebinding.
                if (isChecked) {
                    data.checked = !data.checked// 每个 item 独自选中和重置
                    // adapterPosition is RecyclerView.NO_POSITION (-1) if the row is being removed
                    // when clicked.
                    notifyItemChanged(adapterPosition)
                } else {
                    listener?.onPlaceClicked(adapterPosition, data)// 每一次点击都会调用
                }
            }
        }
    }

    interface OnAreaManageClickListener {
        fun onPlaceClicked(position: Int, place: TeachPlace)
    }
}
