/*
 * Lists system notices in a RecyclerView, choosing what each row shows from the notice's type
 * code. The type decides whose name appears, which cause field fills the content line and whether
 * openTime is formatted or shown as stored. Pinned notices get a styled label in front of the
 * date. Clicks go to the listener the adapter held at bind time, with the row's position read at
 * tap time.
 */
package com.norroza.online.edu.common.adapter.news

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.norroza.online.edu.R
import com.norroza.online.edu.api.bean.response.news.ExpelBean
import unnamed.AppConfig
import unnamed.DateUtils
import unnamed.TextStyleUtils

class SysNoticesListAdapter(private var mDataList: ArrayList<ExpelBean>, private val context: Context?)
    : RecyclerView.Adapter<SysNoticesListAdapter.ViewHolder>() {

    private var mListener: SysNoticeItemClickListener? = null

    override fun getItemCount(): Int {
        return mDataList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val result = mDataList[position]
        holder.setData(result, mListener, context)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        lateinit var holder: ViewHolder
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_sys_notice, parent, false)
        holder = ViewHolder(view)

        return holder
    }

    /**
     * Read during onBindViewHolder, so rows bound earlier keep their previous listener until
     * rebound.
     */
    fun setOnItemClickListener(mListener: SysNoticeItemClickListener?) {
        this.mListener = mListener
    }

    /**
     * Leaves the view unchanged until a notify such as the one in addData.
     */
    fun clear() {
        mDataList.clear()
    }

    fun addData(dataList: ArrayList<ExpelBean>) {
        mDataList.addAll(dataList)
        notifyDataSetChanged()
    }

    interface SysNoticeItemClickListener {
        fun onItemClicked(pos: Int, data: ExpelBean)
    }

    /**
     * Nested rather than inner: it uses nothing from the adapter and receives the listener as an
     * argument.
     */
    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val type = view.findViewById<TextView>(R.id.type)
        private val name = view.findViewById<TextView>(R.id.tvName)
        private val content = view.findViewById<TextView>(R.id.content)
        private val date = view.findViewById<TextView>(R.id.date)

        fun setData(data: ExpelBean, listener: SysNoticeItemClickListener?, context: Context?) {
            name.text = data.studentName
            // Only top == 1 gets the pinned label in front of the time; any other value shows the
            // time alone.
            date.text = if (data.top == 1) {
                val topStr = " 置顶   "
                // Only type 4 keeps openTime as a numeric timestamp to format, and toLong throws
                // if it does not hold a number; other types show the stored text unchanged.
                val time = if (data.type == 4) {
                    DateUtils.formatDateTime(data.openTime.toLong())
                } else {
                    data.openTime
                }
                val str = topStr + time

                // The label is located by its text inside str, drawn white at 0.8 size and then
                // given a red background; the styled result becomes the date text.
                val spannableString = TextStyleUtils.highlightText(str, " 置顶 ", "#FFFFFF", 0.8f)
                TextStyleUtils.backgroundSpan(spannableString, " 置顶 ", AppConfig.colorRed)
            } else {
                if (data.type == 4) {
                    DateUtils.formatDateTime(data.openTime.toLong())
                } else {
                    data.openTime
                }
            }
            // Any type outside 1 to 4, including 0, falls through to the rebuild cause in the else
            // branch.
            when (data.type) {
                //type=1 开除通知 type=2 违纪通知 type=3 通报通知 type=4 公告
                1 -> {
                    // Each branch puts a type-specific label before the cause and styles the cause
                    // itself in the text color at 1.1 size.
                    content.text = TextStyleUtils.highlightText("开除原因：${data.expelCause}", data.expelCause, AppConfig.colorText, 1.1f)
                }
                2 -> {
                    content.text = TextStyleUtils.highlightText("违纪原因：${data.violationCause}", data.violationCause, AppConfig.colorText, 1.1f)
                }
                3 -> {
                    content.text = TextStyleUtils.highlightText("通报原因：${data.noticeCause}", data.noticeCause, AppConfig.colorText, 1.1f)
                }
                4 -> {
                    // Type 4 overwrites the student name set above with the staff name.
                    name.text = data.staffName
                    content.text = TextStyleUtils.highlightText("公告原因：${data.noticeCause}", data.noticeCause, AppConfig.colorText, 1.1f)
                }
                else -> {
                    content.text = TextStyleUtils.highlightText("重修原因：${data.rebuildCause}", data.rebuildCause, AppConfig.colorText, 1.1f)
                }
            }
            // The lambda captures this bind's listener; if it was null when bound, clicks on the
            // row do nothing.
            itemView.setOnClickListener {
                listener?.onItemClicked(adapterPosition, data)
            }
        }
    }
}
