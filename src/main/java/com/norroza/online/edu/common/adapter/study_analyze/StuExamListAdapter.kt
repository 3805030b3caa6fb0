/*
 * Shows a student's exam papers in a RecyclerView, one row per ResStuExamInfo.ResultBean taken
 * from the list handed to the constructor. onCreateViewHolder inflates item_stu_work_list,
 * onBindViewHolder picks the bean by position, and ViewHolder.setData fills in the paper name,
 * teacher, course, publish time and submit status. The click listener is stored on the adapter and
 * passed into each bind, so a row's click goes to whichever listener was set when that row was
 * last bound.
 */
package com.norroza.online.edu.common.adapter.study_analyze

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.norroza.online.edu.R
import com.norroza.online.edu.api.bean.response.study_analyze.ResStuExamInfo
import unnamed.getTxt
import unnamed.keyValue

/**
 * @description: 学生试卷
 **/
class StuExamListAdapter(private var mDataList: ArrayList<ResStuExamInfo.ResultBean>, private val context: Context?) : RecyclerView.Adapter<StuExamListAdapter.ViewHolder>() {
    /**
     * Null until setOnItemClickListener is called; rows bound before then keep a click handler
     * that does nothing.
     */
    private var mListener: ExamItemClickListener? = null

    override fun getItemCount(): Int {
        return mDataList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val data: ResStuExamInfo.ResultBean = mDataList.get(position)
        holder.setData(data,mListener,context)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view: View =
            LayoutInflater.from(parent.context).inflate(R.layout.item_stu_work_list, parent, false)
        return ViewHolder(view)
    }

    fun setOnItemClickListener(listener: ExamItemClickListener?) {
        mListener = listener
    }

    interface ExamItemClickListener {
        fun onItemClicked(pos: Int, data: ResStuExamInfo.ResultBean)
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val name: TextView = view.findViewById(R.id.name)
        private val teacher: TextView = view.findViewById(R.id.teacher)
        private val tvLesson: TextView = view.findViewById(R.id.tv_lesson)
        private val tvTime: TextView = view.findViewById(R.id.tv_time)
        private val tvStatus: TextView = view.findViewById(R.id.tv_status)

        fun setData(data: ResStuExamInfo.ResultBean, listener: ExamItemClickListener?, context: Context?) {
            // Sets the selected state on every row at each bind, and nothing in this adapter
            // clears it.
            itemView.isSelected = true
            name.text =data.paperName
            teacher.keyValue(R.string.任课教师,  data.publishTeacher)
            tvLesson.keyValue(R.string.课程名称,  data.courseName)
            tvTime.keyValue(R.string.布置时间,   data.publishTime)
            // Only an isSubmit of 1 shows the isCommit text; 0 or any other value, such as 2,
            // falls through to the 未提交 resource.
            tvStatus.keyValue(R.string.试卷状态,   if(data.isSubmit==1){tvStatus.getTxt(R.string.isCommit)}else{tvStatus.getTxt(R.string.未提交)})
            itemView.setOnClickListener(object : View.OnClickListener{
                override fun onClick(v: View?) {
                    // adapterPosition is read when the click happens, not at bind time, so it
                    // follows later inserts; it can be RecyclerView.NO_POSITION (-1) if the row
                    // has been removed.
                    listener?.onItemClicked(adapterPosition,data)
                }
            })
        }


    }

    /**
     * Empties the backing list in place; the RecyclerView learns of changes only through the
     * notifyDataSetChanged in addData.
     */
    fun clear() {
        mDataList.clear()
    }

    /**
     * Appends to the end with no duplicate check, then rebinds every row; an empty argument still
     * triggers the redraw.
     */
    fun addData(dataList: ArrayList<ResStuExamInfo.ResultBean>) {
        mDataList.addAll(dataList)
        notifyDataSetChanged()
    }
}
