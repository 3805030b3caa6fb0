/*
 * Lists a student's sign-in records in a RecyclerView, one row per ResStuSignInfo.ListBean from
 * the constructor's list. onBindViewHolder takes the bean at the bound position, and the inner
 * ViewHolder's setData writes the sign time, teacher, an optional course and two counts, then
 * wires up the click. setEditable, clear and addData change adapter state from outside;
 * setEditable and addData end with notifyDataSetChanged, so the visible rows are rebound.
 */
package com.norroza.online.edu.common.adapter.study_analyze

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.norroza.online.edu.R
import com.norroza.online.edu.api.bean.response.study_analyze.ResStuSignInfo
import unnamed.DateUtils
import unnamed.keyValue

/**
 * @description: 学生签到表
 **/
class StuSignedListAdapter(private var mDataListT: ArrayList<ResStuSignInfo.ListBean>) :
    RecyclerView.Adapter<StuSignedListAdapter.ViewHolder>() {
    private var mListener: SignedItemClickListener? = null
    private var editable: Int = 0

    override fun getItemCount(): Int {
        return mDataListT.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val data: ResStuSignInfo.ListBean = mDataListT.get(position)
        holder.setData(data, mListener)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view: View =
            LayoutInflater.from(parent.context).inflate(R.layout.item_stu_signed, parent, false)
        return ViewHolder(view)
    }

    fun setOnItemClickListener(listener: SignedItemClickListener?) {
        mListener = listener
    }

    interface SignedItemClickListener {
        fun onItemClicked(pos: Int, data: ResStuSignInfo.ListBean)
    }

    /**
     * Declared inner, so each holder keeps a reference to its adapter instance, unlike the nested
     * holders of the other adapters here.
     */
    inner class ViewHolder(private val rootView: View) : RecyclerView.ViewHolder(rootView) {
        private val date: TextView = rootView.findViewById(R.id.date)
        private val teach: TextView = rootView.findViewById(R.id.teacher)
        private val lesson: TextView = rootView.findViewById(R.id.tv_lesson)
        private val num: TextView = rootView.findViewById(R.id.num)
        private val times: TextView = rootView.findViewById(R.id.times)

        fun setData(data: ResStuSignInfo.ListBean, listener: SignedItemClickListener?) {
            // signTime is turned into a Long before formatting; the pattern shows minutes but no
            // seconds.
            date.text = DateUtils.formatTimestamp(data.signTime.toLong(), "yyyy-MM-dd HH:mm")
            teach.keyValue(R.string.任课教师, data.teacherName)
            // Both branches set visibility because holders are recycled: a row hidden for a
            // missing course would otherwise stay GONE when rebound to a bean that has one.
            if (data.courseName == null || data.courseName.isEmpty())
                lesson.visibility = View.GONE
            else{
                lesson.keyValue(R.string.课程名称,  data.courseName)
                lesson.visibility = View.VISIBLE
            }
            // Both counts are converted with toString, so a count of 0 shows as "0" and the row
            // stays visible.
            times.keyValue(R.string.教师发起签到, data.countTeacherSponsor.toString())
            num.keyValue(R.string.学生签到次数,  data.countStudentSign.toString())
            rootView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // As in the other lists, the position is read at click time and not captured
                    // at bind.
                    listener?.onItemClicked(adapterPosition, data)
                }
            })
        }

    }

    /**
     * Stores the value, then rebinds all rows through notifyDataSetChanged.
     */
    fun setEditable(editable: Int) {
        this.editable = editable
        notifyDataSetChanged()
    }

    fun clear() {
        mDataListT.clear()
    }

    fun addData(dataList: ArrayList<ResStuSignInfo.ListBean>) {
        mDataListT.addAll(dataList)
        notifyDataSetChanged()
    }
}
