/*
 * Shows a student's offline lessons as a RecyclerView list, one row per StuLessons item, with
 * title, time slot, teacher, evaluation time and a status badge. onBindViewHolder passes each item
 * and the current listener to ViewHolder.setData, which fills every view; the evaluation time and
 * status come from the first entry of dtoList. The listener is captured when a row is bound, so
 * rows bound before setOnItemClickListener is called keep the old listener until they are rebound.
 */
package com.norroza.online.edu.common.adapter.evaluation_teaching

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.norroza.online.edu.R
import com.norroza.online.edu.api.bean.response.evaluation_teach.StuLessons
import com.norroza.online.edu.base.MyApplication

import unnamed.AppConfig
import unnamed.DateUtils

/**
 * mDataList is kept as the caller's own list, so addData and clear change that same list.
 */
class StuLessonsListAdapter(private val mDataList: ArrayList<StuLessons>, private val context: Context?)
    : RecyclerView.Adapter<StuLessonsListAdapter.ViewHolder>() {
    private var mListener: OnLessonClickListener? = null
    private var editable = 0

    override fun getItemCount(): Int {
        return mDataList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val data = mDataList[position]
        holder.setData(data, mListener)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_stu_lesson_list, parent, false)
        return ViewHolder(view)
    }

    fun setOnItemClickListener(listener: OnLessonClickListener?) {
        mListener = listener
    }

    /**
     * notifyDataSetChanged makes every visible row bind again through onBindViewHolder.
     */
    fun setEditable(editable: Int) {
        this.editable = editable
        notifyDataSetChanged()
    }

    fun clear() {
        mDataList.clear()
    }

    /**
     * New items are added after the existing ones, and the whole list is then redrawn.
     */
    fun addData(dataList: ArrayList<StuLessons>) {
        mDataList.addAll(dataList)
        notifyDataSetChanged()
    }


    @Suppress("DEPRECATION")
    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val tvTitle: TextView = view.findViewById(R.id.tv_title)
        private val tvTimes: TextView = view.findViewById(R.id.tv_time)
        private val tvTeacher: TextView = view.findViewById(R.id.tv_teacher)
        private val tvTime: TextView = view.findViewById(R.id.tv_time1)
        private val tvDate: TextView = view.findViewById(R.id.tv_date)
        private val tvNext: TextView = view.findViewById(R.id.tv_go_next)
        private val tvStatus: TextView = view.findViewById(R.id.tv_status)
        @SuppressLint("SetTextI18n")
        fun setData(data: StuLessons, listener: OnLessonClickListener?) {
            val context = itemView.context
            tvTitle.text = data.courseOfflineName
            // timeDay values 0 to 4 choose 早上, 上午, 中午, 下午 and 傍晚; any other value, such as 5 or
            // -1, falls to 晚上, and timesName follows after a space.
            tvTimes.text = "${context?.getString(R.string.上课时间)}：${when(data.timeDay){
                0 -> context?.getString(R.string.早上)
                1 -> context?.getString(R.string.上午)
                2 -> context?.getString(R.string.中午)
                3 -> context?.getString(R.string.下午)
                4 -> context?.getString(R.string.傍晚)
                else -> context?.getString(R.string.晚上)
            }} ${data.timesName}"
            tvTeacher.text = "${context?.getString(R.string.授课教师)}：${data.courseOfflineTeacher}"
            // 已经评教过，显示评价时间并隐藏下一步
            if (!data.dtoList.isNullOrEmpty() && data.dtoList.first().appraiseStatus != 0) {
                // A zero or negative updateTime means no update, so createTime is shown; for
                // example, updateTime 0 with createTime set shows the creation moment.
                tvTime.text = "${context?.getString(R.string.评教时间)}：${DateUtils.formatDateTime(if (data.dtoList.first().updateTime <= 0) data.dtoList.first().createTime
                    else data.dtoList.first().updateTime)}"
                tvTime.visibility = View.VISIBLE
                tvNext.visibility = View.GONE
            } else {
                tvTime.visibility = View.GONE
                tvNext.visibility = View.VISIBLE
            }
            // 评价状态
            val statusStr = when {
                // 待评
                data.dtoList.isNullOrEmpty() -> {
                    // With no evaluation records, the row always shows a red pending badge, and
                    // only the label changes between today and overdue.
                    tvStatus.setBackgroundResource(R.drawable.white_bg)
                    tvStatus.setTextColor(Color.parseColor(AppConfig.colorRed))
                    // 今日待评：创建日期 == 服务器当前日期（无服务器时间时用本机时间）
                    if (DateUtils.formatDay(data.createTime) == DateUtils.formatDay(MyApplication.getInstance()?.serverNowTime ?: System.currentTimeMillis()))
                        context?.getString(R.string.今日待评)
                    // 超期待评
                    else context?.getString(R.string.待评)
                }
                // This branch is reached only when dtoList has entries, because the first branch
                // catches null and empty lists; a first record with appraiseStatus 0 still counts
                // as pending.
                data.dtoList.first().appraiseStatus == 0 -> {
                    tvStatus.setBackgroundResource(R.drawable.white_bg)
                    tvStatus.setTextColor(Color.parseColor(AppConfig.colorRed))
                    // 今日待评：创建日期 == 服务器当前日期
                    if (DateUtils.formatDay(data.createTime) == DateUtils.formatDay(MyApplication.getInstance()?.serverNowTime))
                        context?.getString(R.string.今日待评)
                    else // 超期待评
                        context?.getString(R.string.待评)
                }
                // appraiseStatus 1 is shown as a green 满意 badge.
                data.dtoList.first().appraiseStatus == 1 -> {
                    tvStatus.setBackgroundResource(R.drawable.round_green_box_5)
                    tvStatus.setTextColor(Color.parseColor(AppConfig.colorGreen))
                    context?.getString(R.string.满意)

                }
                else -> {
                    // Any other appraiseStatus, such as 2, is shown as a red 不满意 badge.
                    tvStatus.setTextColor(Color.parseColor(AppConfig.colorRed))
                    tvStatus.setBackgroundResource(R.drawable.round_err_box_5)
                    context?.getString(R.string.不满意)
                }
            }

            tvStatus.text = statusStr
            // The row date uses the lesson's own timestamps, not the evaluation record's, with the
            // same fallback to createTime when updateTime is 0 or less.
            tvDate.text = DateUtils.formatDay(if (data.updateTime <= 0) data.createTime else data.updateTime)

            // adapterPosition is read when the click happens, so the listener gets the row's
            // position at that moment rather than at bind time.
            itemView.setOnClickListener { listener?.onItemClicked(adapterPosition, data) }
        }
    }

    /**
     * Callers implement this to receive the clicked row's position and its StuLessons item.
     */
    interface OnLessonClickListener {
        /**
         *
         * @param pos Int
         * @param data StuLessons
         * @return Unit
         */
        fun onItemClicked(pos: Int, data: StuLessons)
    }

}
