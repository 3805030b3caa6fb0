/*
 * Shows change-class applications in a RecyclerView using item_change_class_list rows. Each row
 * shows the applicant, the name of the previous class and the creation time. Only the See button
 * is clickable, and it reports the row's adapter position and its bean to
 * StuChangeClassItemClickListener. Data handling matches the other adapter: clear does not notify,
 * and addData appends and refreshes.
 */
package com.norroza.online.edu.common.adapter.change_class

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.norroza.online.edu.R
import com.norroza.online.edu.api.bean.response.change_class.ChangeClassList

import unnamed.DateUtils

class StuChangeClassListAdapter(
    private var mDataList: ArrayList<ChangeClassList>,
) : RecyclerView.Adapter<StuChangeClassListAdapter.ViewHolder>() {

    private var mListener: StuChangeClassItemClickListener? = null
    /**
     * setEditable stores an int and rebinds all rows.
     */
    private var editable = 0//是否可写

    fun setOnItemClickListener(mListener: StuChangeClassItemClickListener?) {
        this.mListener = mListener
    }


    override fun getItemCount() = mDataList.size

    fun setEditable(editable: Int) {
        this.editable = editable
        notifyDataSetChanged()
    }

    /**
     * Does not refresh the view; call addData after it.
     */
    fun clear() {
        mDataList.clear()
    }

    fun addData(dataList: ArrayList<ChangeClassList>) {
        mDataList.addAll(dataList)
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val bean = mDataList[position]
        holder.setData(bean)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view =
            LayoutInflater.from(parent.context)
                .inflate(R.layout.item_change_class_list, parent, false)
        return ViewHolder(view)
    }

    interface StuChangeClassItemClickListener {
        fun onItemClicked(pos: Int, data: ChangeClassList)
    }

    inner class ViewHolder(private val v: View) : RecyclerView.ViewHolder(v) {
        private val tvName = v.findViewById<TextView>(R.id.tvName)
        private val tvClass = v.findViewById<TextView>(R.id.tvClass)
        private val tvTime = v.findViewById<TextView>(R.id.tvTime)
        private val btnSee = v.findViewById<Button>(R.id.btnSee)

        fun setData(
            data: ChangeClassList,
        ) {
            val context = itemView.context
            // Each label is a localized prefix joined with a full-width colon and a %s slot that
            // the bean's value fills.
            tvName.text = (context.getString(R.string.申请人) + "：%s").format(
                data.username
            )
            tvClass.text = (context.getString(R.string.Class) + "：%s")
                .format(data.beforeClassInfo.name)
            // createTime is rendered with the pattern yyyy-MM-dd HH:mm:ss, for example 2020-01-02
            // 03:04:05.
            tvTime.text = (context.getString(R.string.时间) + "：%s").format(
                DateUtils.formatTimestamp(
                    data.createTime,
                    "yyyy-MM-dd HH:mm:ss"
                )
            )
            // adapterPosition and mListener are both read when the click happens, so the position
            // reflects the row's current place and a listener set after binding is still used.
            btnSee.setOnClickListener {
                mListener?.onItemClicked(adapterPosition, data)
            }

        }
    }
}
