/*
 * Shows VideoTaskList records as RecyclerView rows inflated from item_video_task, with each
 * field's value colored gray inside its label. The adapter owns the record list, an optional click
 * listener and two display flags, taskType and status, which the inner ViewHolder reads while
 * binding. Setting a flag or appending data rebinds every row. Whether a row shows publish,
 * submit, deadline or audit time, and which state badge it gets, depends on whether submitTime and
 * auditTime are empty. Taps on a row's tvSave view go to the listener with that row's position and
 * record.
 */
package com.norroza.online.edu.common.adapter.video_task

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.norroza.online.edu.R
import com.norroza.online.edu.api.bean.response.video_task.VideoTaskList

import unnamed.AppConfig
import unnamed.TextStyleUtils

/**
 * 视频任务与任务记录Adapter
 */
class VideoTaskRecordAdapter(
    private val mDataList: ArrayList<VideoTaskList>,
    private val context: Context?
) : RecyclerView.Adapter<VideoTaskRecordAdapter.ViewHolder>() {
    private var mListener: OnItemClickListener? = null
    /**
     * A value of 0 makes audited rows show the level-tinted badge; any other value shows the
     * audit-status icon instead.
     */
    private var taskType: Int = 0
    /**
     * Read only for audited rows when taskType is 0: a value of 2 shows tvState and tvEndTime, and
     * any other value hides both.
     */
    private var status: Int = 0

    override fun getItemCount() = mDataList.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val data: VideoTaskList = mDataList[position]
        holder.setData(data, mListener, context)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.item_video_task, parent, false)
        return ViewHolder(itemView)
    }

    fun setOnItemClickListener(listener: OnItemClickListener?) {
        this.mListener = listener
    }

    /**
     * The RecyclerView is not notified here, so the old rows stay on screen until a later notify,
     * such as the one in addData.
     */
    fun clear() {
        mDataList.clear()
    }

    fun setType(type: Int) {
        this.taskType = type
        notifyDataSetChanged()
    }

    fun setStatus(status: Int) {
        this.status = status
        notifyDataSetChanged()
    }

    /**
     * Appends to the current list rather than replacing it; the whole list is rebound, not just
     * the new range.
     */
    fun addData(dataList: ArrayList<VideoTaskList>) {
        mDataList.addAll(dataList)
        notifyDataSetChanged()
    }

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val tvTheme: TextView = view.findViewById(R.id.tvTheme)
        private val tvType: TextView = view.findViewById(R.id.tvType)
        private val tvPublishTime: TextView = view.findViewById(R.id.tvPublishTime)
        private val tvEndTime: TextView = view.findViewById(R.id.tvEndTime)
        private val tvSave: TextView = view.findViewById(R.id.tvSave)

        private val ivState: ImageView = view.findViewById(R.id.ivState)
        private val tvState: TextView = view.findViewById(R.id.tvState)

        /**
         * context is dereferenced only for an audited row when taskType is 0 and the level is 1 to
         * 9.
         */
        fun setData(data: VideoTaskList, listener: OnItemClickListener?, context: Context?) {
            tvType.text = TextStyleUtils.colorText("任务类型：${data.taskTypeName}", data.taskTypeName, AppConfig.COLOR_GRAY1)
            tvTheme.text = TextStyleUtils.colorText("任务主题：${data.taskTheme}", data.taskTheme, AppConfig.COLOR_GRAY1)
            tvPublishTime.text =
                TextStyleUtils.colorText("发布时间：${data.publishTime}", data.publishTime, AppConfig.COLOR_GRAY1)
            // Three cases: with no submitTime the publish time shows; submitted but not audited
            // hides it, because tvEndTime shows the submit time; audited relabels it as the submit
            // time.
            tvPublishTime.visibility = if (data.submitTime.isNullOrEmpty())
                View.VISIBLE
            else if (data.auditTime.isNullOrEmpty())
                View.GONE
            else {
                tvPublishTime.text =
                    TextStyleUtils.colorText("提交时间：${data.submitTime}", data.submitTime, AppConfig.COLOR_GRAY1)
                View.VISIBLE
            }
            tvEndTime.visibility = View.VISIBLE
            // The text comes from the same checks: a deadline for untouched tasks, the submit time
            // for pending ones, and the audit time for audited ones.
            tvEndTime.text =
                if (data.auditTime.isNullOrEmpty()) {
                    if (data.submitTime.isNullOrEmpty()) {
                        // tvSave is set only for unsubmitted rows; other rows keep the layout text
                        // or text left by an earlier bind of a recycled holder.
                        tvSave.text = "去做任务"
                        if (data.endTime.isNullOrEmpty()) {
                            // An empty endTime shows a fixed no-deadline label instead of a date.
                            TextStyleUtils.colorText("截止时间：长期有效", "长期有效", AppConfig.COLOR_GRAY1)
                        } else {
                            TextStyleUtils.colorText("截止时间：${data.endTime}", data.endTime, AppConfig.COLOR_GRAY1)
                        }
                    } else {
                        TextStyleUtils.colorText("提交时间：${data.submitTime}", data.submitTime, AppConfig.COLOR_GRAY1)
                    }
                } else {
                    // This branch can hide tvEndTime again, overriding the VISIBLE set above.
                    if (taskType == 0) {
                        tvState.visibility = if (status == 2) View.VISIBLE else View.GONE
                        tvEndTime.visibility = if (status == 2) View.VISIBLE else View.GONE
                        tvState.text = data.levelName
                        // 按级别1~9设置状态图标的着色
                        when (data.level) {
                            1 -> ivState.backgroundTintList = ContextCompat.getColorStateList(context!!, R.color.taskState1)
                            2 -> ivState.backgroundTintList = ContextCompat.getColorStateList(context!!, R.color.taskState2)
                            3 -> ivState.backgroundTintList = ContextCompat.getColorStateList(context!!, R.color.taskState3)
                            4 -> ivState.backgroundTintList = ContextCompat.getColorStateList(context!!, R.color.taskState4)
                            5 -> ivState.backgroundTintList = ContextCompat.getColorStateList(context!!, R.color.taskState5)
                            6 -> ivState.backgroundTintList = ContextCompat.getColorStateList(context!!, R.color.taskState6)
                            7 -> ivState.backgroundTintList = ContextCompat.getColorStateList(context!!, R.color.taskState7)
                            8 -> ivState.backgroundTintList = ContextCompat.getColorStateList(context!!, R.color.taskState8)
                            9 -> ivState.backgroundTintList = ContextCompat.getColorStateList(context!!, R.color.taskState9)
                        }
                    } else {
                        // An auditStatus of 2 selects the approval icon, and every other value
                        // selects the second drawable.
                        ivState.visibility = View.VISIBLE
                        ivState.setImageResource(
                            if (data.auditStatus == 2) R.drawable.icon_task_approve_state
                            else R.drawable.iconz_task_employed
                        )
                    }
                    // Audited rows always end with the audit time, whichever badge branch ran.
                    TextStyleUtils.colorText("审核时间：${data.auditTime}", data.auditTime, AppConfig.COLOR_GRAY1)
                }
            tvSave.setOnClickListener {
                // adapterPosition is read when the tap happens, so it follows later moves; it is
                // NO_POSITION if the holder is no longer bound to an item.
                listener?.onItemClicked(adapterPosition, data)
            }
        }
    }

    /**
     * Implemented by the screen that hosts the list to react to tvSave taps.
     */
    interface OnItemClickListener {
        fun onItemClicked(pos: Int, data: VideoTaskList)
    }
}
