/*
 * Lists live rooms in a RecyclerView, showing each room's title, start time, duration and teacher,
 * plus a colored status label, and blocks taps on rooms that cannot be entered yet. The adapter
 * keeps one shared timestamp, now, taken from the application's server time or else the device
 * clock. Status labels are computed against it during bind, while each tap refreshes it before
 * checking. Data flows from the backing list through onBindViewHolder into ViewHolder.setData,
 * which also attaches both click handlers to the supplied listener.
 */
package com.norroza.online.edu.common.adapter.live

import unnamed.TextStyleUtils
import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.norroza.online.edu.R
import com.norroza.online.edu.api.bean.response.live.LiveRooms
import com.norroza.online.edu.base.MyApplication
import com.norroza.online.edu.utils.SpanStringUtils
import unnamed.AppConfig
import unnamed.DateUtils
import unnamed.ToastUtils
import unnamed.txtRes

class LiveRoomsAdapter(
    private var mDataList: ArrayList<LiveRooms>,
    private val context: Context?
) : RecyclerView.Adapter<LiveRoomsAdapter.ViewHolder>() {

    private var mListener: OnRoomItemClickListener? = null
    private var editable: Int = 0
    /**
     * In milliseconds, and falls back to the device clock when the application instance or its
     * server time is null. Rows bound later use this value until a tap refreshes it.
     */
    private var now = MyApplication.getInstance()?.serverNowTime ?: System.currentTimeMillis()

    override fun getItemCount(): Int {
        return mDataList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.setData(mDataList[position], mListener)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.item_live_rooms, parent, false)
        return ViewHolder(itemView)
    }

    fun setOnItemClickListener(mListener: OnRoomItemClickListener?) {
        this.mListener = mListener
    }

    fun setEditable(editable: Int) {
        this.editable = editable
        notifyDataSetChanged()
    }

    fun clear() = mDataList.clear()

    fun addData(dataList: java.util.ArrayList<LiveRooms>) {
        mDataList.addAll(dataList)
        notifyDataSetChanged()
    }

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val tvTitle = view.findViewById<TextView>(R.id.tvTitle)
        private val tvDate = view.findViewById<TextView>(R.id.tvDate)
        private val tvTimes = view.findViewById<TextView>(R.id.tvTimes)
        private val tvTeacher = view.findViewById<TextView>(R.id.tvTeacher)
        private val tvStatus = view.findViewById<TextView>(R.id.tvStatus)
        private val join = view.findViewById<Button>(R.id.join)

        @SuppressLint("SetTextI18n")
        fun setData(data: LiveRooms, listener: OnRoomItemClickListener?) {
            val context = itemView.context
            // roomType 2 selects R.string.密码进入 for the button; every other value gets
            // R.string.直接进入.
            if (data.roomType == 2) join.txtRes(R.string.密码进入)
            else join.txtRes(R.string.直接进入)

            // Each line passes its formatted value a second time, as the part of the full text
            // handed to setColorSizeText.
            var text = context.getString(R.string.直播主题) + "：" + data.liveTitle
            tvTitle.text =
                SpanStringUtils.setColorSizeText(text, data.liveTitle, AppConfig.COLOR_GRAY1, 1f)
            text = context.getString(R.string.开始时间) + "：" + DateUtils.formatDateTime(data.startTime)
            tvDate.text = SpanStringUtils.setColorSizeText(
                text,
                DateUtils.formatDateTime(data.startTime),
                AppConfig.COLOR_GRAY1,
                1f
            )

            // duration is multiplied by 1000 into milliseconds for formatMillisHms, so 5400
            // becomes 5400000.
            text = context.getString(R.string.直播时长) + "：" + TextStyleUtils.formatMillisHms(data.duration * 1000L)
            tvTimes.text = SpanStringUtils.setColorSizeText(
                text,
                TextStyleUtils.formatMillisHms(data.duration * 1000L),
                AppConfig.COLOR_GRAY1,
                1f
            )

            text = context.getString(R.string.讲师) + "：" + data.userName
            tvTeacher.text = SpanStringUtils.setColorSizeText(text, data.userName, AppConfig.COLOR_GRAY1, 1f)

            // Returns the status string resource and, as a side effect, sets tvStatus's color
            // before the text is applied below.
            fun status() = when (data.liveState) {
                2 -> R.string.直播中.also {
                    tvStatus.setTextColor(Color.parseColor(AppConfig.colorGreen))
                }
                3 -> R.string.已结束.also {
                    tvStatus.setTextColor(Color.parseColor(AppConfig.colorRed))
                }
                4 -> R.string.已结束.also {
                    tvStatus.setTextColor(Color.parseColor(AppConfig.colorRed))
                }
                else -> {
                    //提前30分钟可进入 否则不能进入
                    if ((data.startTime - 1800) * 1000 > now || data.startTime * 1000 < now) {
                        if (now < (data.startTime - 1800) * 1000) {
                            R.string.未开始.also {
                                tvStatus.setTextColor(Color.parseColor(AppConfig.colorRed))
                            }
                        } else
                            R.string.未直播.also {
                                tvStatus.setTextColor(Color.parseColor(AppConfig.colorRed))
                            }
                    } else
                        R.string.即将开始.also {
                            tvStatus.setTextColor(Color.parseColor(AppConfig.colorGreen))
                        }
                }
            }
            tvStatus.txtRes(status())

            join.setOnClickListener {
                // Uses the tap time rather than the bind time for the check, and the refreshed
                // value also feeds status labels of rows bound afterwards.
                now = MyApplication.getInstance()?.serverNowTime ?: System.currentTimeMillis()
                // Only rooms outside state 2 that are tapped at or before the opening time are
                // blocked; states 3 and 4 pass once that time is over. With startTime 10000 and
                // now 8200000, the room is still blocked.
                if (data.liveState != 2 && now <= (data.startTime - 1800) * 1000) {
                    ToastUtils.showFormattedToast(context.getString(R.string.当前直播间不可进入))
                } else {
                    listener?.onItemClicked(adapterPosition, data)
                }
            }
            // A tap anywhere on the row runs the same check as the join button.
            itemView.setOnClickListener {
                now = MyApplication.getInstance()?.serverNowTime ?: System.currentTimeMillis()
                if (data.liveState != 2 && now <= (data.startTime - 1800) * 1000) {
                    ToastUtils.showFormattedToast(context.getString(R.string.当前直播间不可进入))
                } else {
                    listener?.onItemClicked(adapterPosition, data)
                }
            }
        }
    }

    interface OnRoomItemClickListener {
        fun onItemClicked(pos: Int, data: LiveRooms)
    }
}
