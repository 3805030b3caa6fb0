/*
 * Binds ReadRecord items into reading-history rows, showing the title, the author in the
 * configured green, the reading progress, a status label, the formatted reading time and a cover.
 * Row taps go to an optional listener. onCreateViewHolder inflates a row, and onBindViewHolder
 * passes the item and the listener held at that moment to ViewHolder.setData, which does all the
 * formatting.
 */
package com.norroza.online.edu.common.adapter.online_library

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.norroza.online.edu.R
import com.norroza.online.edu.api.bean.response.online_library.ReadRecord
import java.net.URLDecoder
import unnamed.AppConfig
import unnamed.ImageLoader2
import unnamed.glideRound10
import unnamed.privateSign

class LibraryReadRecordAdapter(private var mDataList: MutableList<ReadRecord>) :
    RecyclerView.Adapter<LibraryReadRecordAdapter.ViewHolder>() {

    /**
     * Captured into each row at bind time, so rows already on screen keep the old listener until
     * they are bound again.
     */
    private var mListener: LibraryReadRecordItemClickListener? = null

    override fun getItemCount(): Int = mDataList.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.setData(mDataList[position], mListener)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.item_read_record, parent, false)
        return ViewHolder(itemView)
    }

    fun setOnItemClickListener(mListener: LibraryReadRecordItemClickListener?) {
        this.mListener = mListener
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        private val tvLessonName = view.findViewById<TextView>(R.id.tvLessonName)
        private val tvAuthor = view.findViewById<TextView>(R.id.tvAuthor)
        private val ivLesson = view.findViewById<ImageView>(R.id.ivLesson)
        private val tvReadTime = view.findViewById<TextView>(R.id.tvReadTime)
        private val tvProgress = view.findViewById<TextView>(R.id.tvProgress)
        private val tvStatus = view.findViewById<TextView>(R.id.tvStatus)

        fun setData(data: ReadRecord, listener: LibraryReadRecordItemClickListener?) {
            tvLessonName.text = data.title
            tvProgress.text = "阅读进度：${data.readProgress}"
            // The label is shown when either flag is 1, and the two checks below pick its text.
            // When both flags are 1 the deleted text wins because it is written last. When neither
            // flag is 1 the label is hidden and its earlier text is left as it was.
            tvStatus.visibility = if (data.bookStatus == 1 || data.isDel == 1) View.VISIBLE else View.GONE
            if (data.bookStatus == 1)
                tvStatus.text = "已下线"
            if (data.isDel == 1)
                tvStatus.text = "已删除"
            tvAuthor.text = data.author
            // Color.parseColor throws if AppConfig.colorGreen is not a colour string it accepts.
            tvAuthor.setTextColor(Color.parseColor(AppConfig.colorGreen))
            // reallyTime is split by 60 into the hour and minute parts shown. For exact multiples,
            // 120 gives "2小时 0分钟" and 0 gives the "< 1分钟" text.
            if (data.reallyTime % 60L == 0L) {
                if (data.reallyTime > 0) {
                    tvReadTime.text = "阅读时长：${data.reallyTime / 60L}小时 ${data.reallyTime % 60L}分钟"
                } else {
                    tvReadTime.text = "阅读时长：< 1分钟"
                }
            } else {
                // For values that are not multiples of 60, 75 gives "1小时 15分钟" and 45 gives
                // "45分钟".
                if (data.reallyTime > 59)
                    tvReadTime.text = "阅读时长：${data.reallyTime / 60L}小时 ${data.reallyTime % 60L}分钟"
                else
                    tvReadTime.text = "阅读时长：${data.reallyTime % 60L}分钟"
            }
            if (data.picUrl.isNullOrEmpty()) {
                ImageLoader2.loadResourceImage(R.drawable.lib_no_cover, ivLesson)
            } else {
                // The address is URL-decoded before signing, and a malformed percent escape makes
                // URLDecoder throw.
                val url = URLDecoder.decode(data.picUrl, "utf-8").privateSign()
                ivLesson.glideRound10(url)
            }
            // The position is read at tap time, so it reflects later moves, and it is NO_POSITION
            // for a removed row.
            itemView.setOnClickListener { listener?.onItemClicked(adapterPosition, data) }
        }

    }

    interface LibraryReadRecordItemClickListener {
        fun onItemClicked(pos: Int, data: ReadRecord)
    }
}
