/*
 * Lists the user's own news comments, each row showing when the comment was made as a relative
 * time, the comment text and the article title. The adapter holds the caller's list by reference
 * and binds rows through an inner ViewHolder. That ViewHolder uses the adapter's formatTime to
 * turn the creation timestamp into a label. Row taps go to one OnItemClickListener, and refills
 * follow the clear-then-addData order.
 */
package com.norroza.online.edu.common.adapter.news

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.norroza.online.edu.R
import com.norroza.online.edu.api.bean.response.news.MyNewsComments
import com.norroza.online.edu.base.MyApplication

import unnamed.AppConfig
import unnamed.DateUtils
import unnamed.TextStyleUtils

class MyCommentsAdapter(data: ArrayList<MyNewsComments.ListBean>, private val context: Context?) :
        RecyclerView.Adapter<MyCommentsAdapter.ViewHolder>() {
    private var mDataList: ArrayList<MyNewsComments.ListBean> = data
    private var mListener: OnItemClickListener? = null


    override fun getItemCount(): Int {
        return mDataList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val data: MyNewsComments.ListBean = mDataList[position]
        holder.setData(data, mListener, context)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_my_comments, parent, false)
        return ViewHolder(view)
    }

    fun setOnItemClickListener(mListener: OnItemClickListener?) {
        this.mListener = mListener
    }

    /**
     * Does not notify the RecyclerView; pair it with addData, which does.
     */
    fun clear() {
        mDataList.clear()
    }

    fun addData(dataList: ArrayList<MyNewsComments.ListBean>) {
        mDataList.addAll(dataList)
        notifyDataSetChanged()
    }

    /**
     * It is inner so that setData can call the adapter's formatTime.
     */
    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        private val tvTime: TextView = view.findViewById(R.id.tvTime)
        private val tvContent: TextView = view.findViewById(R.id.tvContent)
        private val tvTitle: TextView = view.findViewById(R.id.tvNews)

        fun setData(data: MyNewsComments.ListBean, listener: MyCommentsAdapter.OnItemClickListener?, context: Context?) {
            // The formatted time is passed twice: once inside the full sentence and once on its
            // own as the part to style with AppConfig.colorText and the 1.2f factor.
            tvTime.text = TextStyleUtils.highlightText("${formatTime(data.createTime)} 评论了文章", "${formatTime(data.createTime)}", AppConfig.colorText, 1.2f)
            tvContent.text = data.content
            tvTitle.text = data.title

            itemView.setOnClickListener {
                listener?.onItemClicked(adapterPosition, data)
            }
        }
    }

    /**
     * Takes create in milliseconds and measures against the server clock when MyApplication has
     * one, falling back to the device clock otherwise.
     */
    fun formatTime(create: Long): String {
        val serverTime = MyApplication.getInstance()?.serverNowTime
        val nowTime = serverTime ?: System.currentTimeMillis()  // 当前时间
        // Elapsed time in whole seconds; a create time in the future gives a negative value, which
        // lands in the first branch.
        val timeSpace = (nowTime - create) / 1000

        val compareTime = 60 // 1分钟 比较时间
        val compareHour = 60 * 60 // 1小时 比较时间
        val compareDay = 60 * 60 * 24  // 1天 比较时间
        val compareWeek = 60 * 60 * 24 * 7 // 1周 比较时间

        return when {
            timeSpace <= compareTime -> {
                //1分钟内
                "刚刚"
            }
            // The ranges overlap at their edges, but the first matching branch wins, so exactly 60
            // seconds gives the just-now label and exactly 3600 seconds gives 60 minutes.
            compareTime <= timeSpace && compareHour >= timeSpace -> {
                //1小时内
                "${timeSpace / compareTime}分钟前" // 多少分钟前
            }
            // Integer division truncates, so 5400 seconds gives 1 hour rather than 1.5.
            compareHour <= timeSpace && compareDay >= timeSpace -> {
                //1天内
                "${timeSpace / compareHour}小时前" // 多少小时前
            }
            compareDay <= timeSpace && compareWeek >= timeSpace -> {
                //1周内
                "${timeSpace / compareDay}天前" // 多少天前
            }
            else -> {
                // Once more than 604800 seconds (one week) have passed, the absolute date is shown
                // instead of a relative label.
                DateUtils.formatTimestamp(create, "yyyy-MM-dd")
            }
        }
    }
    interface OnItemClickListener {
        fun onItemClicked(pos: Int, data: MyNewsComments.ListBean)
    }
}
