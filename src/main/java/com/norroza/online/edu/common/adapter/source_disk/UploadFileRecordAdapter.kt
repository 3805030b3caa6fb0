/*
 * Shows upload records as rows with a progress bar, a file-type icon, the folder, the file name
 * and a status line. The status text, its colour and the buttons shown all depend on each record's
 * state. The adapter holds the list and the click listener, and onBindViewHolder passes both to
 * ViewHolder.setData. setData computes the percentage, picks the icon and size unit, and wires
 * three click targets that report back through OnItemClickListener with a code. The list is the
 * one passed in, so callers that change it must notify the adapter themselves.
 */
package com.norroza.online.edu.common.adapter.source_disk

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.norroza.online.edu.R
import com.norroza.online.edu.api.bean.response.source_disk.DiskUploadFiles
import com.norroza.online.edu.utils.FileUtil
import com.norroza.online.edu.widget.MyHorizontalBar

import java.util.ArrayList

import unnamed.AppConfig
import unnamed.DateUtils
import unnamed.ImageLoader2
import unnamed.TextStyleUtils

class UploadFileRecordAdapter(private val mDataList: ArrayList<DiskUploadFiles>, private var context:Context) :
    RecyclerView.Adapter<UploadFileRecordAdapter.ViewHolder>() {
    /**
     * Read at bind time, so rows bound before setOnItemClickListener keep the old listener until
     * they are rebound.
     */
    private var mListener: OnItemClickListener? = null
    private var canChecked = false

    interface OnItemClickListener {
        /**
         * type is 1 for the start button, -1 for the delete button and 0 for a tap anywhere else
         * on the row.
         */
        fun onItemClicked(type:Int,data: DiskUploadFiles)
    }

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val cvBar: MyHorizontalBar = view.findViewById(R.id.cvBar)
        private val ivStart: ImageView = view.findViewById(R.id.ivStart)
        private val ivDel: ImageView = view.findViewById(R.id.ivDel)
        private val ivIcon: ImageView = view.findViewById(R.id.ivIcon)
        private val tvBind: TextView = view.findViewById(R.id.tvBind)
        private val tvName: TextView = view.findViewById(R.id.tvName)
        private val tvTime: TextView = view.findViewById(R.id.tvTime)

        @SuppressLint("SetTextI18n")
        fun setData(data: DiskUploadFiles, listener: OnItemClickListener?) {
            cvBar.setHasBold(false)
            // A zero fileLength gives 0. Long integer division truncates, e.g. 512 of 2048 bytes
            // gives 25.
            val percent = if (data.fileLength != 0L) (100 * data.progressLength) / data.fileLength else 0L
            cvBar.setProgress(percent.toInt())
            // Made visible first so a recycled row that was hidden for state 4 or an unknown state
            // shows the bar again; only those two branches below hide it.
            cvBar.setVisibility(View.VISIBLE)

            when {
                // The checks run in order and the first match wins: videos and images load a
                // thumbnail from the local path, while audio and all other files get a fixed
                // drawable.
                FileUtil().isVideo(data.location) -> {
                    ImageLoader2.loadImageWithCache(context, ivIcon, data.location)
                }
                FileUtil().isImage(data.location) -> {
                    ImageLoader2.loadImageWithCache(context, ivIcon, data.location)
                }
                FileUtil().isAudio(data.location) -> {
                    ivIcon.setImageResource(R.drawable.icon_disk_audio)
                }
                else -> {
                    ivIcon.setImageResource(R.drawable.icon_other_file_type)
                }
            }

            tvTime.text = "所在文件夹：${data.folder}"
            // Under 1024 bytes stays in bytes, 1024 through 1048576 inclusive uses K, and anything
            // larger uses M; e.g. 1536 bytes gives 1536/1024 = 1.5 with K. length below uses the
            // same bounds, so the number and the unit always agree.
            val type = when {
                data.fileLength < 1024L -> "B"
                data.fileLength in 1024L..1048576L -> "K"
                else -> "M"
            }

            val length = when {
                data.fileLength < 1024L -> data.fileLength.toString()
                data.fileLength in 1024L..1048576L -> TextStyleUtils.formatFloatTwoDecimals(data.fileLength.toFloat()/1024)
                else -> TextStyleUtils.formatFloatTwoDecimals(data.fileLength.toFloat()/1024/1024)
            }

            // This starting value is replaced in every branch of the when below.
            var colorValue = Color.parseColor(AppConfig.colorGreen)
            tvName.text = data.fileName
            // Only state 0 puts the percentage in the text. State 4 shows the update time and
            // size, and any other unlisted state leaves the text empty.
            val timeStr = when (data.state) {
                -1 -> {
                    colorValue = Color.parseColor(AppConfig.colorGreen)
                    "未开始"
                }
                0 -> {
                    ivStart.setSelected(true)
                    colorValue = Color.parseColor(AppConfig.colorGreen)
                    "上传中 ${percent}%"
                }
                1 -> {
                    colorValue = Color.parseColor(AppConfig.colorGreen)
                    "已上传 未同步"
                }
                2 -> {
                    colorValue = Color.parseColor(AppConfig.colorRed)
                    "上传失败"
                }
                3 -> {
                    colorValue = Color.parseColor(AppConfig.colorRed)
                    "上传失败"
                }
                4 -> {
                    cvBar.setVisibility(View.GONE)
                    colorValue = Color.parseColor(AppConfig.colorTextSecondary)
                    "${DateUtils.formatDateTime(data.updateTime)} $length $type"
                }
                else -> {
                    cvBar.setVisibility(View.GONE)
                    colorValue = Color.parseColor(AppConfig.colorTextSecondary)
                    ""
                }
            }
            tvBind.text = timeStr
            tvBind.setTextColor(colorValue)
            // Delete shows for states 0, 1 and 3, and start shows for -1 and 2. The two failure
            // states therefore differ: 2 can be restarted, while 3 can only be deleted. State 4
            // shows neither button.
            ivDel.setVisibility(if (data.state == 3 || data.state == 0 || data.state == 1) View.VISIBLE else View.GONE)
            ivStart.setVisibility(if (data.state == -1 || data.state == 2) View.VISIBLE else View.GONE)

            // Listeners are set on every bind so that a recycled row reports its current record,
            // not the one it held before.
            ivStart.setOnClickListener {
                listener?.onItemClicked(1,data)
            }
            ivDel.setOnClickListener {
                listener?.onItemClicked(-1,data)
            }
            itemView.setOnClickListener {
                listener?.onItemClicked(0,data)
            }
        }
    }

    override fun getItemCount(): Int {
        return mDataList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val data = mDataList[position]
        holder.setData(data, mListener)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // Passing false for attachToRoot leaves attaching the view to RecyclerView, while the
        // parent still supplies the layout params.
        return ViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_upload_file_list, parent, false)
        )
    }

    fun setOnItemClickListener(listener: OnItemClickListener?) {
        this.mListener = listener
    }

    fun setChecked(canChecked: Boolean) {
        this.canChecked = canChecked
        // Rebinds every visible row.
        notifyDataSetChanged()
    }
}
