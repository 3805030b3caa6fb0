/*
 * Displays notices in a RecyclerView, marking each as read or unread and filling its text only
 * when the notice carries contentData. onBindViewHolder passes the listener stored by
 * setOnItemClickListener to each ViewHolder. A click on a filled row returns the notice with type
 * 0. addData appends to the list given to the constructor and redraws everything.
 */
package com.norroza.online.edu.common.adapter.live

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.norroza.online.edu.R
import com.norroza.online.edu.api.bean.response.ResNotice
import unnamed.DateUtils
import unnamed.txtRes

/**
 * @describe 通知信息--列表适配器
 */
class LiveNoticeAdapter(private val mDataList: ArrayList<ResNotice.Notice>) : RecyclerView.Adapter<LiveNoticeAdapter.ViewHolder>() {

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private var ivNew: ImageView = view.findViewById(R.id.ivNew)
        private var tvDate: TextView = view.findViewById(R.id.tvDate)
        private var tvTitle: TextView = view.findViewById(R.id.tvTitle)
        private val tvContent1: TextView = view.findViewById(R.id.tvContent1)
        private val tvContent2: TextView = view.findViewById(R.id.tvContent2)
        private val tvContent3: TextView = view.findViewById(R.id.tvContent3)
        private val v: View = view

        /**
         * 设置数据
         * @param data 数据
         * @param listener 监听回调
         */
        fun setData(data: ResNotice.Notice, listener: OnItemClickListener?) {
            // pushTime is shown as the date plus hour and minute.
            tvDate.text = DateUtils.formatTimestamp(data.pushTime, "yyyy-MM-dd HH:mm")
            // Only state 1 counts as read. Any other value, including unexpected ones, shows the
            // new badge and the darker title colour.
            when (data.state) {
                1 -> {//已读
                    ivNew.visibility = View.GONE
                    tvTitle.setTextColor(Color.parseColor("#666666"))
                }
                else -> {//未读
                    ivNew.visibility = View.VISIBLE
                    tvTitle.setTextColor(Color.parseColor("#333333"))
                }
            }
            data.content
            // Rows with null or empty contentData skip this block; their title, content and
            // click listener are cleared in the else branch.
            if (data.contentData != null && data.contentData.isNotEmpty()) {
                try {
                    // Every notice with contentData gets the same fixed title from string
                    // resources rather than a title of its own. The body text goes only into
                    // tvContent2, and the first and third lines are hidden.
                    tvTitle.txtRes(R.string.评教通知)
                    tvContent1.visibility = View.GONE
                    tvContent2.text = data.content
                    tvContent3.visibility = View.GONE
                    //列表点击事件
                    v.setOnClickListener {
                        // The type argument is always 0 here, whatever the notice.
                        listener?.onItemClicked(0, data)
                    }
                } catch (e: Exception) {
                    // On an exception the row keeps whatever was set before the failing step, and
                    // the click listener may not be attached.
                    e.printStackTrace()
                }
            } else {
                tvTitle.text = ""
                tvContent2.text = ""
                v.setOnClickListener(null)
            }
        }

    }

    override fun getItemCount(): Int {
        return mDataList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.setData(mDataList[position], mListener)
    }


    interface OnItemClickListener {
        fun onItemClicked(type: Int, data: ResNotice.Notice)
    }

    /**
     * Read at bind time, so a listener set later reaches only rows bound afterwards.
     */
    private var mListener: OnItemClickListener? = null
    private var editable: Int = 0
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_notice_sign, parent, false)
        return ViewHolder(view)
    }

    /**
     * 设置监听事件
     * @param listener 监听事件对象
     */
    fun setOnItemClickListener(listener: OnItemClickListener?) {
        mListener = listener
    }

    /**
     * 设置可编辑
     * @param i 设置标记
     */
    fun setEditable(i: Int) {
        editable = i
        notifyDataSetChanged()
    }

    /**
     * 清除数据
     */
    fun clear() {
        // Does not notify, so the visible rows update only on the next notify call.
        mDataList.clear()
    }

    /**
     * 添加数据
     * @param dataList 数据表
     */
    fun addData(dataList: ArrayList<ResNotice.Notice>) {
        // New notices go after the existing ones, and the full redraw rebinds every row, including
        // old ones.
        mDataList.addAll(dataList)
        notifyDataSetChanged()
    }
}
