/*
 * Shows join-class records, one row per JoinClassBean, with the user name, the creation time and
 * the approval time. Both times are formatted by DateUtils.formatTimestamp with the pattern
 * "yyyy-MM-dd HH:mm:ss". The click listener is handed to each row when it is bound, so rows bound
 * before setOnItemClickListener keep the earlier listener until they are rebound. setTextColor and
 * setFocusTxt store a value and trigger a full rebind.
 */
package com.norroza.online.edu.common.adapter.join_class

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.norroza.online.edu.R
import com.norroza.online.edu.api.bean.response.join_class.JoinClassBean
import java.util.ArrayList
import unnamed.DateUtils

class ApprovedJoinClassListAdapter(
    private var mDataList: ArrayList<JoinClassBean>
) : RecyclerView.Adapter<ApprovedJoinClassListAdapter.ViewHolder>() {

    private var mListener: OnItemClickListener? = null
    private var color = -1
    private var focus = ""

    /**
     * The count follows the list given to the constructor, so changes made to that list elsewhere
     * appear only after a notify call.
     */
    override fun getItemCount() = mDataList.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.setData(mDataList[position], mListener)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_join_class_record, parent, false)
        return ViewHolder(view)
    }


    fun setOnItemClickListener(mListener: OnItemClickListener?) {
        this.mListener = mListener
    }

    interface OnItemClickListener {
        fun onItemClicked(pos: Int, data: JoinClassBean)
    }

    fun setTextColor(color: Int) {
        this.color = color
        // notifyDataSetChanged rebinds every visible row, so the stored value reaches the rows
        // through the next setData calls.
        notifyDataSetChanged()
    }

    fun setFocusTxt(focus: String) {
        this.focus = focus
        notifyDataSetChanged()
    }

    inner class ViewHolder(
        view: View
    ) : RecyclerView.ViewHolder(view) {
        /**
         * In item_join_class_record, the user name is written into the view whose id is tvIndex.
         */
        private val tvName = view.findViewById<TextView>(R.id.tvIndex)
        private val time1 = view.findViewById<TextView>(R.id.time1)
        private val time2 = view.findViewById<TextView>(R.id.time2)

        @SuppressLint("SetTextI18n")
        fun setData(data: JoinClassBean, listener: OnItemClickListener?) {
            tvName.text = "${tvName.context.getString(R.string.name)}：${data.userName}"
            // The creation time becomes the first time line, and the approval time on the next
            // statement becomes the second, both with the same pattern.
            time1.text = "${time1.context.getString(R.string.申请时间)}：${
                DateUtils.formatTimestamp(
                    data.createTime,
                    "yyyy-MM-dd HH:mm:ss"
                )
            }"
            time2.text = "${time2.context.getString(R.string.审批时间)}：${
                DateUtils.formatTimestamp(
                    data.approvalTime,
                    "yyyy-MM-dd HH:mm:ss"
                )
            }"
            itemView.apply {
                setOnClickListener {
                    // adapterPosition is read at click time, so the listener gets the row's
                    // current position together with the bean captured at bind time.
                    listener?.onItemClicked(adapterPosition, data)
                }
            }
        }
    }
}
