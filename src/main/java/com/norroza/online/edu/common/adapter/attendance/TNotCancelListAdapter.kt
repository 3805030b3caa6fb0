/*
 * Shows people whose leave has not been cancelled, one item_not_cancel_list row per
 * NotCancel.ResultBean, with avatar, name, leave duration and start and end times. Like the
 * approval adapter, it changes the caller's list in place through clear and addData. Each bind
 * passes the bean and the current listener to ViewHolder.setData. Only the tvCall view reports
 * clicks, carrying the row's current position and its bean.
 */
package com.norroza.online.edu.common.adapter.attendance

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.norroza.online.edu.R
import com.norroza.online.edu.api.bean.response.attendance.NotCancel
import unnamed.DateUtils
import unnamed.ImageLoader2
import unnamed.TextStyleUtils

class TNotCancelListAdapter(
    private var mDataList: ArrayList<NotCancel.ResultBean>,
    private var context: Context?
) : RecyclerView.Adapter<TNotCancelListAdapter.ViewHolder>() {
    private var mListener: OnItemClickListener? = null
    /**
     * Integer flag that starts at 0 and changes only through setEditable.
     */
    private var editable = 0

    interface OnItemClickListener {
        fun onItemClicked(pos: Int, data: NotCancel.ResultBean)
    }

    inner class ViewHolder(private val v: View) : RecyclerView.ViewHolder(v) {
        private val head = v.findViewById<ImageView>(R.id.ibHead)
        private val tvName = v.findViewById<TextView>(R.id.tvName)
        private val tvTimes = v.findViewById<TextView>(R.id.tvTime)
        private val tvStart = v.findViewById<TextView>(R.id.tvStart)
        private val tvEnd = v.findViewById<TextView>(R.id.tvEnd)
        private val tvCall = v.findViewById<TextView>(R.id.tvCall)

        fun setData(data: NotCancel.ResultBean, listener: OnItemClickListener?) {
            // A null or empty avatar shows the delogo drawable, and any other value is loaded
            // through ImageLoader2 with the adapter's context.
            if (data.avatar.isNullOrEmpty()) head.setImageResource(R.drawable.delogo)
            else ImageLoader2.loadImageWithCache(context, head, data.avatar)
            tvName.text = data.userName
            // Each line is built as label, "：" and value, and the same label prefix is passed
            // again to highlightText with "#666666" and 1f so the helper receives the label part
            // separately from the full text.
            tvTimes.text = TextStyleUtils.highlightText(
                String.format(
                    StringBuilder().append(context?.getString(R.string.attendance_times)).append("：%s").toString(),
                    DateUtils.formatDurationDm(data.leaveTime * 1000)
                ),
                StringBuilder().append(context?.getString(R.string.attendance_times)).append("：").toString(), "#666666", 1f
            )
            // Start and end timestamps are both formatted with the pattern yyyy-MM-dd HH:mm.
            tvStart.text = TextStyleUtils.highlightText(
                String.format(
                    StringBuilder().append(context?.getString(R.string.开始时间)).append("：%s").toString(), DateUtils.formatTimestamp(data.startTime, "yyyy-MM-dd HH:mm")
                ),
                StringBuilder().append(context?.getString(R.string.开始时间)).append("：").toString(), "#666666", 1f
            )
            tvEnd.text = TextStyleUtils.highlightText(
                String.format(StringBuilder().append(context?.getString(R.string.结束时间)).append("：%s").toString(), DateUtils.formatTimestamp(data.endTime, "yyyy-MM-dd HH:mm")),
                StringBuilder().append(context?.getString(R.string.结束时间)).append("：").toString(), "#666666", 1f
            )
            // The call button gets a handler only when a listener exists at bind time, and the
            // position is read when the click happens.
            listener?.let { tvCall.setOnClickListener { listener.onItemClicked(adapterPosition, data) } }
        }
    }

    override fun getItemCount(): Int = mDataList.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.setData(mDataList[position], mListener)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_not_cancel_list, parent, false))

    fun setOnItemClickListener(mListener: OnItemClickListener?) {
        this.mListener = mListener
    }

    /**
     * Stores the flag and makes every row bind again.
     */
    fun setEditable(editable: Int) {
        this.editable = editable
        notifyDataSetChanged()
    }

    /**
     * Clears the list without a notify call, so the screen only refreshes at the next addData.
     */
    fun clear() {
        mDataList.clear()//清空
    }

    fun addData(dataList: ArrayList<NotCancel.ResultBean>) {
        mDataList.addAll(dataList)
        notifyDataSetChanged()
    }
}
