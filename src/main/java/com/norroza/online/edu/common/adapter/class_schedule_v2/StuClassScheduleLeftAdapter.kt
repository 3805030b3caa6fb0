/*
 * Feeds a RecyclerView column of period labels, where each TableCell row shows its wrPeriodName
 * centred, plus a checkbox whose visibility follows one flag shared by the whole adapter. Callers
 * replace data by calling clear and then addData, and only addData triggers the redraw.
 * setIsChecked redraws every row so all checkboxes show or hide together. Row taps go to the
 * listener registered through setOnItemClickListener.
 */
package com.norroza.online.edu.common.adapter.class_schedule_v2

import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.norroza.online.edu.R
import com.norroza.online.edu.api.bean.response.class_schedule_v2.TableCell

class StuClassScheduleLeftAdapter(private var mDataList: ArrayList<TableCell>) : RecyclerView.Adapter<StuClassScheduleLeftAdapter.ViewHolder>() {
    /**
     * Shared by every row: true shows each row's checkbox, false removes it from the layout with
     * GONE.
     */
    private var isChecked: Boolean = false
    private var mListener: ItemClickListener? = null


    override fun getItemCount() = mDataList.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.setData(mDataList[position], mListener)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_class_schedule_left_stu, parent, false)
        return ViewHolder(view)
    }


    fun setOnItemClickListener(mListener: ItemClickListener?) {
        this.mListener = mListener
    }

    fun setIsChecked(isChecked: Boolean) {
        this.isChecked = isChecked
        notifyDataSetChanged()
    }

    /**
     * Empties the list without notifying the RecyclerView; the redraw comes from the addData call
     * that follows.
     */
    fun clear() {
        mDataList.clear()
    }

    fun addData(dataList: ArrayList<TableCell>) {
        mDataList.addAll(dataList)
        notifyDataSetChanged()
    }

    interface ItemClickListener {
        fun onItemClicked(pos: Int, data: TableCell)
    }


    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val rootView: View
        private val ckItem: CheckBox
        private val tvName: TextView

        init {
            rootView = view
            ckItem = view.findViewById(R.id.ck_select)
            tvName = view.findViewById(R.id.tv_name)
        }
        fun setData(data: TableCell, listener: ItemClickListener?) {
            tvName.text = data.wrPeriodName
            tvName.gravity = Gravity.CENTER
            if (isChecked) {
                ckItem.visibility = View.VISIBLE
            } else {
                ckItem.visibility = View.GONE
            }
            // adapterPosition is read when the tap happens, not at bind time, so it gives the
            // row's current place in the list.
            rootView.setOnClickListener {
                listener?.onItemClicked(adapterPosition, data)
            }
        }
    }
}
