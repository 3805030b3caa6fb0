/*
 * Shows CheckBehaviorSign records as rows with a date title, the start time, the check duration,
 * an end-status line and per-status counts. The end-status line uses one of three cases: a timeout
 * flag, a recorded end time, or otherwise still in progress. Only the in-progress case changes the
 * action button's label and grey style. The counts line is built as one string and passed to
 * SpanStringUtils together with matching arrays of segments and colours. Row taps send the adapter
 * position to the listener.
 */
package com.norroza.online.edu.common.adapter.check_behavior

import android.annotation.SuppressLint
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.norroza.online.edu.R
import com.norroza.online.edu.api.bean.response.check_behavior.CheckBehaviorSign
import com.norroza.online.edu.utils.SpanStringUtils
import unnamed.AppConfig
import unnamed.DateUtils

class CheckBehaviorSignRecordAdapter(private var mDataList: ArrayList<CheckBehaviorSign>) :
    RecyclerView.Adapter<CheckBehaviorSignRecordAdapter.ViewHolder>() {
    /**
     * Captured by each row when it is bound, so a listener set later applies only to rows bound
     * after that.
     */
    private var mListener: OnRecordClickListener? = null

    override fun getItemCount(): Int {
        return mDataList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.setData(mDataList[position], mListener)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val holder: ViewHolder = ViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_check_behavior_sign, parent, false)
        )
        return holder
    }

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val tvTitle: TextView = view.findViewById(R.id.tvTitle)
        private val tvStart: TextView = view.findViewById(R.id.tvStart)
        /**
         * Bound to the view id tvEnd and holds the end-status line.
         */
        private val tvStatus: TextView = view.findViewById(R.id.tvEnd)
        private val tvTimes: TextView = view.findViewById(R.id.tvTimes)
        private val tvNum: TextView = view.findViewById(R.id.tvNum)
        private val tvAdd: TextView = view.findViewById(R.id.tvAdd)

        @SuppressLint("SetTextI18n")
        fun setData(data: CheckBehaviorSign, listener: OnRecordClickListener?) {
            val context = itemView.context
            // Reset on every bind, and only the in-progress case below replaces it, so a recycled
            // row does not keep the other label.
            tvAdd.text = context?.getString(R.string.seeDetail)
            tvTitle.text = DateUtils.formatDay(data.signStartTime)
            tvStart.text = (context?.getString(R.string.开始检查) + "：" + DateUtils.formatDateTime(data.signStartTime))

            // Only a positive checkDuration is divided by 1000 and formatted. For example, 90000
            // passes 90 to formatDurationDm. Zero or negative values show a dash.
            tvTimes.text = if (data.checkDuration > 0) {
                val duration = data.checkDuration / 1000
                (context?.getString(R.string.检查时长) + "：" + DateUtils.formatDurationDm(duration))
            } else {
                (context?.getString(R.string.检查时长) + "：—")
            }

            var str: CharSequence
            // The order matters: isTimeOut == 1 wins even when signEndTime is set. signEndTime > 0
            // comes next, and anything else counts as in progress.
            if (data.isTimeOut == 1) {
                tvAdd.setTextColor(Color.parseColor(AppConfig.colorWhite))
                tvAdd.setBackgroundResource(R.drawable.selector_button)
                val text = context?.getString(R.string.结束检查) + "：" + context?.getString(R.string.超时未打卡)
                // Passes the full line together with the timeout label and the error colour.
                str = SpanStringUtils.setTextColor(
                    text,
                    context?.getString(R.string.超时未打卡).toString(),
                    AppConfig.COLOR_ERR
                )
            } else if (data.signEndTime > 0) {
                tvAdd.setTextColor(Color.parseColor(AppConfig.colorWhite))
                tvAdd.setBackgroundResource(R.drawable.selector_button)
                str = (context?.getString(R.string.结束检查) + "：" + DateUtils.formatDateTime(data.signEndTime))
            } else {
                tvAdd.text = context?.getString(R.string.继续填写)
                tvAdd.setTextColor(Color.parseColor(AppConfig.colorTextSecondary))
                tvAdd.setBackgroundResource(R.drawable.round_strok_gray_bg)
                val text = context?.getString(R.string.结束检查) + "：" + context?.getString(R.string.进行中)
                // Passes the full line together with the in-progress label and the green colour.
                str = SpanStringUtils.setTextColor(
                    text, context?.getString(R.string.进行中).toString(),
                    AppConfig.colorGreen
                )
            }
            tvStatus.text = str

            // Each entry is built from the same labels and values as the matching part of content
            // below, in the same order, so the strings line up. Entry i pairs with colors[i]:
            // passed with green, not passed with the error colour, pending with orange.
            val array = arrayOf(
                (context?.getString(R.string.through) + "：" + data.info.passTotal + "条"),
                (context?.getString(R.string.未通过) + "：" + data.info.notPassTotal + "条"),
                (context?.getString(R.string.waitAudit) + "：" + data.info.notYet + "条")
            )
            val colors = arrayOf(AppConfig.colorGreen, AppConfig.COLOR_ERR, AppConfig.colorOrange)
            // Four segments joined by four spaces. The leading total segment has no entry in array
            // or colors.
            val content =
                (context?.getString(R.string.总计) + "：" + data.info.checkTotal + "条    " + context?.getString(R.string.through) + "：" + data.info.passTotal + "条    " + context?.getString(
                    R.string.未通过
                ) + "：" + data.info.notPassTotal + "条    " + context?.getString(R.string.waitAudit) + "：" + data.info.notYet + "条")
            tvNum.text = SpanStringUtils.setTextColor(content, colors, array)

            itemView.setOnClickListener {
                // The listener is checked at tap time, so binding with a null listener leaves rows
                // that ignore taps.
                if (listener != null) {
                    listener.onItemClicked(adapterPosition)
                }
            }

        }
    }

    interface OnRecordClickListener {
        fun onItemClicked(pos: Int)
    }

    fun setOnItemClickListener(mListener: OnRecordClickListener?) {
        this.mListener = mListener
    }
}
