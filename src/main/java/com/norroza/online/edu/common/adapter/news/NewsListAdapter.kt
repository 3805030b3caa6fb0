/*
 * Shows the news feed in a RecyclerView, alternating two row layouts by position while binding
 * both through one ViewHolder. Each row gets a cover image, title, author signature with relative
 * publish time, a pinned marker, and read, comment and praise counts. A row click reports the item
 * and its current position to the listener the adapter held when the row was bound.
 */
package com.norroza.online.edu.common.adapter.news

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.norroza.online.edu.R
import com.norroza.online.edu.api.bean.response.news.NewsListBean
import com.norroza.online.edu.base.MyApplication
import unnamed.DateUtils
import unnamed.ImageLoader2

class NewsListAdapter(private var mDataList: ArrayList<NewsListBean.NewsDetails>, private val context: Context?)
    : RecyclerView.Adapter<NewsListAdapter.ViewHolder>() {

    private var mListener: NewsItemClickListener? = null

    /**
     * Even positions get type 0 and odd ones type 1, e.g. position 5 gives 1; the type depends
     * only on position, never on the item.
     */
    override fun getItemViewType(position: Int): Int {
        return position % 2
    }

    override fun getItemCount(): Int {
        return mDataList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val result = mDataList[position]
        holder.setData(result, mListener, context)
    }

    /**
     * Type 0 inflates item_news_img1 and type 1 inflates item_news_img3; both go to the same
     * ViewHolder, so each layout needs every view id it looks up.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        lateinit var holder: ViewHolder
        if (viewType == 0) {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_news_img1, parent, false)
            holder = ViewHolder(view)
        } else {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_news_img3, parent, false)
            holder = ViewHolder(view)
        }
        return holder
    }

    /**
     * The holder reads mListener at bind time, so set it before data arrives or rebind afterwards.
     */
    fun setOnItemClickListener(mListener: NewsItemClickListener?) {
        this.mListener = mListener
    }

    /**
     * Does not notify; the redraw comes from a later addData.
     */
    fun clear() {
        mDataList.clear()
    }

    fun addData(dataList: ArrayList<NewsListBean.NewsDetails>) {
        mDataList.addAll(dataList)
        notifyDataSetChanged()
    }

    interface NewsItemClickListener {
        fun onItemClicked(pos: Int, data: NewsListBean.NewsDetails)
    }

    fun formatTime(create : Long): String {

        // Uses the server clock when MyApplication provides one, else the device clock; both
        // values are taken as milliseconds.
        val serverNowTime = MyApplication.getInstance()?.serverNowTime
        val elapsed = if (serverNowTime != null) {
            serverNowTime - create
        } else {
            (System.currentTimeMillis() - create)
        }

        // Checked in order, e.g. 7200000 ms gives 7200 s and 2 hours; exactly 86400 s reads as 24
        // hours because the hour branch comes first; past 604800 s the date is printed.
        val seconds = elapsed / 1000
        return if (seconds <= 60) {
            "刚刚"
        } else if (seconds in 60..3600) {
            (seconds / 60).toString() + "分钟前"
        } else if (seconds in 3600..86400) {
            (seconds / 3600).toString() + "小时前"
        } else if (seconds in 86400..604800) {
            (seconds / 86400).toString() + "天前"
        } else {
            DateUtils.formatTimestamp(create, "yyyy-MM-dd")
        }
    }

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val img = view.findViewById<ImageView>(R.id.ivPic1)
        private val tvTitle = view.findViewById<TextView>(R.id.tvTitle)
        private val date = view.findViewById<TextView>(R.id.date)
        private val top = view.findViewById<TextView>(R.id.top)
        private val tvAuthor = view.findViewById<TextView>(R.id.tvAuthor)
        private val see = view.findViewById<TextView>(R.id.readNum)
        private val comment = view.findViewById<TextView>(R.id.comment)
        private val tvPraise = view.findViewById<TextView>(R.id.tvPraise)

        fun setData(data: NewsListBean.NewsDetails, listener: NewsItemClickListener?, context: Context?) {
            ImageLoader2.loadImageScaledToWidth(context, img, data.mainCover)
            tvTitle.text = data.title
            // Signature and relative publish time are joined into a single author line.
            tvAuthor.text = "${data.signature} ．${(formatTime(data.firstPublishTime))}"
            // Only isTop == 1 shows the marker; GONE is set otherwise so a recycled row drops an
            // earlier item's marker.
            top.visibility = if (data.isTop == 1) View.VISIBLE else View.GONE
            see.text = "${data.readingCount}"
            comment.text = "${data.commentCount}"
            tvPraise.text = "${data.praiseCount}"


            // The listener and adapterPosition are both read when the row is tapped, so the
            // position matches the row's current slot.
            itemView.setOnClickListener {
               listener?.onItemClicked(adapterPosition, data)
            }
        }
    }
}
