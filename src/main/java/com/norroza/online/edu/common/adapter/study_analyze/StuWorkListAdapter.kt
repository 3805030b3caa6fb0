/*
 * Lists a student's homework assignments in a RecyclerView, one row per ResStuWorkInfo.ListBean,
 * reusing the item_stu_work_list layout of the exam list. onBindViewHolder looks up the bean by
 * position, and ViewHolder.setData writes the work name, creator, course, release time and submit
 * state. It then sets a click handler that reports the row's position and bean to the adapter's
 * listener. clear and addData change the constructor's list in place.
 */
package com.norroza.online.edu.common.adapter.study_analyze

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.norroza.online.edu.R
import com.norroza.online.edu.api.bean.response.study_analyze.ResStuWorkInfo
import unnamed.DateUtils
import unnamed.getTxt
import unnamed.keyValue

/**
 * @description: 学生作业
 **/
class StuWorkListAdapter(private var mDataList: ArrayList<ResStuWorkInfo.ListBean>, private val context: Context?) : RecyclerView.Adapter<StuWorkListAdapter.ViewHolder>() {
    /**
     * Read at each bind, so a listener set later reaches a row only after that row is rebound.
     */
    private var mListener: WorkItemClickListener? = null
    override fun getItemCount(): Int {
        return mDataList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val data: ResStuWorkInfo.ListBean = mDataList.get(position)
        holder.setData(data, mListener,context)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view: View =
            LayoutInflater.from(parent.context).inflate(R.layout.item_stu_work_list, parent, false)
        return ViewHolder(view)
    }

    fun setOnItemClickListener(listener: WorkItemClickListener?) {
        mListener = listener
    }

    interface WorkItemClickListener {
        fun onItemClicked(pos: Int, data: ResStuWorkInfo.ListBean)
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val name: TextView = view.findViewById(R.id.name)
        private val teacher: TextView = view.findViewById(R.id.teacher)
        private val tvLesson: TextView = view.findViewById(R.id.tv_lesson)
        private val tvTime: TextView = view.findViewById(R.id.tv_time)
        private val tvStatus: TextView = view.findViewById(R.id.tv_status)
        fun setData(data: ResStuWorkInfo.ListBean, listener: WorkItemClickListener?, context: Context?) {
            name.text = data.workName
            teacher.keyValue(R.string.任课教师,  data.createUserName)
            tvLesson.keyValue(R.string.课程名称,  data.courseName)
            // releaseTime is formatted with seconds, unlike the minute-only pattern of the sign-in
            // list.
            tvTime.keyValue(R.string.布置时间,  DateUtils.formatTimestamp(data.releaseTime, "yyyy-MM-dd HH:mm:ss"))
            // A workState of 1 maps to the isCommit text; any other value shows the 未提交 resource.
            tvStatus.keyValue(R.string.作业状态,   if(data.workState==1){tvStatus.getTxt(R.string.isCommit)}else{tvStatus.getTxt(R.string.未提交)})
            itemView.setOnClickListener(object : View.OnClickListener{
                override fun onClick(v: View?) {
                    listener?.onItemClicked(adapterPosition,data)
                }
            })
        }


    }

    /**
     * Removes every item without notifying; a caller that clears and then adds gets a single
     * redraw from addData.
     */
    fun clear() {
        mDataList.clear()
    }

    /**
     * Appends after any existing items, so two calls without clear in between show both batches
     * one after the other.
     */
    fun addData(dataList: ArrayList<ResStuWorkInfo.ListBean>) {
        mDataList.addAll(dataList)
        notifyDataSetChanged()
    }
}
