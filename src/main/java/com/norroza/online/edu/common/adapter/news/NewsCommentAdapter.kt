/*
 * Shows news comments in a RecyclerView, one row per comment with avatar, name, relative time and
 * text. A comment's replies in childDTO are shown by a second instance of this same adapter placed
 * in the row's inner list, so reply threads nest as deep as the data does. Each nested adapter
 * forwards its clicks to the listener of the adapter that created it, so a reply click reaches the
 * outermost listener.
 */
package com.norroza.online.edu.common.adapter.news

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.norroza.online.edu.R
import com.norroza.online.edu.api.bean.response.news.NewsCommentList
import com.norroza.online.edu.base.MyApplication
import de.hdodenhof.circleimageview.CircleImageView
import unnamed.DateUtils
import unnamed.ImageLoader2

class NewsCommentAdapter(private var mDataList: ArrayList<NewsCommentList.NewsComments>, private val context: Context?)
    : RecyclerView.Adapter<NewsCommentAdapter.ViewHolder>() {

    /**
     * Read when each row binds, so a listener set later reaches only rows bound after that.
     */
    private var mListener: CommentItemClickListener? = null

    override fun getItemCount(): Int {
        return mDataList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val result = mDataList[position]
        holder.setData(result, mListener, context)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {

        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_news_comment, parent, false)
        return ViewHolder(view)
    }

    fun setOnItemClickListener(mListener: CommentItemClickListener?) {
        this.mListener = mListener
    }

    /**
     * Empties the backing list without notifying; the view keeps showing the old rows until
     * addData or another notify redraws it.
     */
    fun clear() {
        mDataList.clear()
    }

    /**
     * Appends after the existing items and redraws the whole list.
     */
    fun addData(dataList: ArrayList<NewsCommentList.NewsComments>) {
        mDataList.addAll(dataList)
        notifyDataSetChanged()
    }

    interface CommentItemClickListener {
        fun onItemClicked(pos: Int, data: NewsCommentList.NewsComments)
    }

    /**
     * Turns a millisecond timestamp into a relative label, measured against the server clock from
     * MyApplication when it is set, else against the device clock.
     */
    fun formatTime(create : Long): String {

        val serverNowTime = MyApplication.getInstance()?.serverNowTime
        val elapsed = if (serverNowTime != null) {
            serverNowTime - create
        } else {
            (System.currentTimeMillis() - create)
        }

        // Checks run in order, so shared edges go to the earlier branch: 60 s reads as just now
        // and 3600 s as 60 minutes. Example: 150000 ms elapsed gives 150 s and 150 / 60 = 2
        // minutes. A timestamp in the future gives a negative count and also lands in the first
        // branch.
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
            // Past 604800 s (seven days) the calendar date is shown instead.
            DateUtils.formatTimestamp(create, "yyyy-MM-dd")
        }
    }

    /**
     * Inner so it can call the adapter's formatTime and setAdapter.
     */
    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val header = view.findViewById<CircleImageView>(R.id.ivHeader)
        private val tvName = view.findViewById<TextView>(R.id.tvName)
        private val date = view.findViewById<TextView>(R.id.date)
        private val comment = view.findViewById<TextView>(R.id.tvTitle)
        private val rv = view.findViewById<RecyclerView>(R.id.rv)

        fun setData(data: NewsCommentList.NewsComments, listener: CommentItemClickListener?, context: Context?) {
            tvName.text = data.nikeName
            date.text = formatTime(data.createTime)
            comment.text = data.content
            ImageLoader2.loadImageWithCache(context, header, data.avatar)

            // Holders are recycled, so the inner list is hidden here when there are no replies;
            // otherwise a row could keep showing an earlier comment's replies.
            if (data.childDTO != null && data.childDTO.isNotEmpty()) {
                setAdapter(rv, data.childDTO)
            } else {
                rv.visibility = View.GONE
            }
            if (listener != null) {
                itemView.setOnClickListener {
                    // adapterPosition is read at click time, so it gives the row's current slot
                    // rather than its position at bind time.
                    listener.onItemClicked(adapterPosition, data)
                }
            }
        }
    }

    /**
     * Builds a fresh nested adapter on every bind of a row with replies. The pos forwarded upward
     * is the reply's index within its own reply list, not its index in the outer list.
     */
    private fun setAdapter(rv: RecyclerView, childDTO: ArrayList<NewsCommentList.NewsComments>) {
        rv.visibility = View.VISIBLE
        rv.layoutManager = LinearLayoutManager(context)
        val mAdapter = NewsCommentAdapter(childDTO, context)
        rv.adapter = mAdapter
        // Nested replies forward clicks to this adapter's listener
        mAdapter.setOnItemClickListener(object : CommentItemClickListener {
            override fun onItemClicked(pos: Int, data: NewsCommentList.NewsComments) {
                mListener?.onItemClicked(pos, data)
            }
        })
    }
}
