/*
 * Lists teacher sign-in records as item_t_sign_record rows showing the course name, a session and
 * time block, and a colored sign status. Records come in through addData into the caller's list,
 * which the adapter holds and edits in place. They then pass through onBindViewHolder into
 * ViewHolder.setData. clear does not notify, so a reload is clear followed by addData. The
 * listener set through setOnItemClickListener is captured by each row when it is bound.
 */
package com.norroza.online.edu.common.adapter.t_sign

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.norroza.online.edu.R
import com.norroza.online.edu.api.bean.response.check_work_attendance.ResTeacherSignIn
import unnamed.AppConfig
import unnamed.formatTimestamp

/**
 * Class:  老师签到列表adapter
 */
class TeacherSignRecordAdapter(private val mDataList: ArrayList<ResTeacherSignIn>, private var context: Context?) : RecyclerView.Adapter<TeacherSignRecordAdapter.ViewHolder>() {
    interface OnSignRecordItemClickListener {
        fun onItemClicked(pos: Int, data: ResTeacherSignIn)
    }

    private var editable = 0
    private var mListener: OnSignRecordItemClickListener? = null

    override fun getItemCount(): Int {
        return mDataList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.setData(mDataList[position], mListener)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_t_sign_record, parent, false)
        return ViewHolder(view)
    }

    fun setOnItemClickListener(mListener: OnSignRecordItemClickListener?) {
        this.mListener = mListener
    }

    fun setEditable(editable: Int) {
        this.editable = editable
        notifyDataSetChanged()
    }

    fun clear() {
        mDataList.clear()
    }

    fun addData(dataList: ArrayList<ResTeacherSignIn>) {
        mDataList.addAll(dataList)
        notifyDataSetChanged()
    }

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val name: TextView = view.findViewById(R.id.tv_name)
        private val info: TextView = view.findViewById(R.id.info)
        private val state: TextView = view.findViewById(R.id.tv_state)

        @SuppressLint("SetTextI18n")
        fun setData(data: ResTeacherSignIn, listener: OnSignRecordItemClickListener?) {
            name.text = data.courseOfflineName
            // This is the same block as the remedy rows but reads courseOfflineName and
            // classesName. Resources come from the adapter's constructor context rather than the
            // row view's.
            info.text = "${context?.getString(R.string.课程节次)}：第${data.weekNumber}周周${data.dayWeek}${when (data.timeDay) {
                0 -> context?.getString(R.string.早上)
                1 -> context?.getString(R.string.上午)
                2 -> context?.getString(R.string.中午)
                3 -> context?.getString(R.string.下午)
                4 -> context?.getString(R.string.傍晚)
                else -> context?.getString(R.string.晚上)
            }} ${data.timeStr}\n${context?.getString(R.string.上课时间)}：${data.startTime.formatTimestamp("yyyy-MM-dd HH:mm")}~${data.endTime.formatTimestamp("yyyy-MM-dd HH:mm")}\n${context?.getString(R.string.上课班级)}：${data.classesName}\n${context?.getString(R.string.上课地点)}：${data.room}\n"
            // Every branch also sets the text color, so a recycled row never keeps the color of
            // the record it showed before. signStatus 1 or 5 shows 正常 in a fixed hex color, and 2
            // or 4 shows 未按时考勤 in AppConfig.colorOrange.
            state.text = when (data.signStatus) {
                1, 5 -> {
                    state.setTextColor(Color.parseColor("#409EFF"))
                    context?.getString(R.string.正常)
                }
                2, 4 -> {
                    state.setTextColor(Color.parseColor(AppConfig.colorOrange))
                    context?.getString(R.string.未按时考勤)
                }
                else -> {
                    // Any other status is decided by the first and last updateTime. When both are
                    // 0, the row shows 未考勤 in AppConfig.colorRed. Status 3 with
                    // firstDto.updateTime 0 but a nonzero lastDto.updateTime still shows 未按时考勤 in
                    // orange.
                    if (data.firstDto.updateTime == 0L && data.lastDto.updateTime == 0L) {
                        state.setTextColor(Color.parseColor(AppConfig.colorRed))
                        context?.getString(R.string.未考勤)
                    } else {
                        state.setTextColor(Color.parseColor(AppConfig.colorOrange))
                        context?.getString(R.string.未按时考勤)
                    }
                }
            }
            // The handler calls the listener captured at bind time and reads the position at tap
            // time.
            itemView.setOnClickListener {
                listener?.onItemClicked(adapterPosition, data)
            }
        }
    }
}
