/*
 * Shows PrivateUpSource records as view-only cards with name, education level, subject category,
 * whether the item is featured, and its listing time. Taps go to OnUpItemClickListener. Binding
 * passes each record and the listener held at bind time to ViewHolder.setData. addData and clear
 * change the caller's list in place.
 */
package com.norroza.online.edu.common.adapter.source_disk

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.norroza.online.edu.R
import com.norroza.online.edu.api.bean.response.source_disk.PrivateUpSource

import unnamed.DateUtils

class MyUpSourceAdapter(
    private var mDataList: ArrayList<PrivateUpSource>,
    private val context: Context?
) : RecyclerView.Adapter<MyUpSourceAdapter.ViewHolder>() {

    private var itemRes = R.layout.item_disk_main_line
    private var mListener: OnUpItemClickListener? = null
    private var isChecked = false

    override fun getItemCount(): Int {
        return mDataList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val data = mDataList[position]
        holder.setData(data, mListener, context)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val itemView =
            LayoutInflater.from(parent.context).inflate(R.layout.item_my_source, parent, false)
        return ViewHolder(itemView)
    }

    fun setOnItemClickListener(mListener: OnUpItemClickListener?) {
        this.mListener = mListener
    }

    fun setLayoutRes(resId: Int) {
        itemRes = resId
        notifyDataSetChanged()
    }

    /**
     * Empties the list without notifying RecyclerView; a later addData call redraws the rows.
     */
    fun clear() {
        mDataList.clear()
    }

    fun setChecked(isChecked: Boolean) {
        this.isChecked = isChecked
        notifyDataSetChanged()
    }

    /**
     * Appends after the existing items and redraws every row.
     */
    fun addData(dataList: ArrayList<PrivateUpSource>) {
        mDataList.addAll(dataList)
        notifyDataSetChanged()

    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private val tvD1: TextView = itemView.findViewById(R.id.tvD1)
        private val tvTxt1: TextView = itemView.findViewById(R.id.tvTxt1)
        private val tvTxt2: TextView = itemView.findViewById(R.id.tvTxt2)
        private val tvTxt3: TextView = itemView.findViewById(R.id.tvTxt3)
        private val llBottom: LinearLayout = itemView.findViewById(R.id.llBottom)
        private val btnSee: TextView = itemView.findViewById(R.id.btnSee)
        private val btnUp: TextView = itemView.findViewById(R.id.btnUp)
        private val btnDel: TextView = itemView.findViewById(R.id.btnDel)


        @SuppressLint("SetTextI18n")
        fun setData(data: PrivateUpSource, listener: OnUpItemClickListener?, context: Context?) {
            tvD1.text = data.name
            tvTxt1.text = "学历层次：${data.educationalLevelStr} "
            tvTxt2.text = "学科类别：${data.subjectCategoryStr}  "
            // great equal to 1 shows "是" (yes), and any other value shows "否" (no). The listing
            // time is appended on a second line of the same view.
            tvTxt3.text = "是否加精：${if (data.great == 1) "是" else "否"}  "
            tvTxt3.append("\n上架时间：${DateUtils.formatMinute(data.shelfTime)}  ")

            // Both buttons are hidden on every bind, leaving the view button and the row tap as
            // the only actions.
            btnUp.visibility = View.GONE
            btnDel.visibility = View.GONE

            // The listener receives the row's adapterPosition rather than an action code. It is
            // read at click time, so it follows moves since binding and can be
            // RecyclerView.NO_POSITION while the row is being removed.
            btnSee.setOnClickListener {
                listener?.onItemClicked(adapterPosition, data)
            }
            itemView.setOnClickListener {
                listener?.onItemClicked(adapterPosition, data)
            }

        }

    }

    /**
     * pos is the adapter position of the tapped row, not an action code as in MySourceAdapter.
     */
    interface OnUpItemClickListener {
        fun onItemClicked(pos: Int, data: PrivateUpSource)
    }
}
