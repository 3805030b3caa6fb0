/*
 * Binds course study records to swipeable rows in a RecyclerView list and reports taps on each row
 * to one listener as a position plus a type code. The adapter owns a mutable record list that
 * addData and clear change in place. The enable flag and the listener are read only when a row is
 * bound, so changing either affects rows bound after the change. Each holder fills its views from
 * one record and wires the replay button, the row body and the delete action.
 */
package com.norroza.online.edu.common.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.norroza.online.edu.R
import com.norroza.online.edu.api.bean.response.ResCourseRecord
import com.norroza.online.edu.api.bean.response.online_course.TeacherCer
import com.norroza.online.edu.utils.GsonUtil
import com.norroza.online.edu.widget.SwipeMenuLayout

import unnamed.ImageLoader2
import unnamed.TextStyleUtils

/**
 * mDataList is the live backing list, not a copy, so addData and clear change what getItemCount
 * and onBindViewHolder see.
 */
class CourseRecordAdapter(private var mDataList: ArrayList<ResCourseRecord.ListBean>,
                          private val context: Context?) : RecyclerView.Adapter<CourseRecordAdapter.ViewHolder>() {
    private var mListener: OnItemClickListener? = null
    /**
     * Read by each holder in setData, so setSwipEnable reaches existing rows only when they are
     * bound again.
     */
    private var enable = true

    override fun getItemCount(): Int {
        return mDataList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.setData(mDataList[position], mListener, context)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_study_record, parent, false))
    }

    fun setOnItemClickListener(mListener: OnItemClickListener?) {
        this.mListener = mListener
    }

    fun clear() = mDataList.clear()


    interface OnItemClickListener {
        // type is 0 for opening a record whose grounding is not 0, -2 for one whose grounding is
        // 0, and -1 for delete.
        fun onItemClicked(pos: Int, type: Int)
    }

    fun setSwipEnable(enable: Boolean) {
        this.enable = enable
    }

    fun addData(dataList: ArrayList<ResCourseRecord.ListBean>) {
        mDataList.addAll(dataList)
        // Rebinds every row, so the current enable value and listener are applied to all visible
        // items.
        notifyDataSetChanged()
    }

    /**
     * Inner so that setData can read the adapter's enable flag.
     */
    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        private val tvStatus: TextView
        private val ivLesson:ImageView
        private val tvLessonName:TextView
        private val tvTeacher:TextView
        private val tvWatch:TextView
        private val tvLessonNum:TextView
        private val btnReplay:Button
        private val ckItem:CheckBox
        private val tv_delete:TextView
        private val rlItem:RelativeLayout
        private val swp:SwipeMenuLayout

        init {
            tvStatus = view.findViewById(R.id.tvLessonOperate)
            ivLesson = view.findViewById(R.id.ivLesson)
            tvLessonName = view.findViewById(R.id.tvLessonName)
            tvTeacher = view.findViewById(R.id.tvTeacher)
            tvWatch = view.findViewById(R.id.tvWatch)
            tvLessonNum = view.findViewById(R.id.tvLessonNum)
            btnReplay =view.findViewById(R.id.btnReplay)
            ckItem =view.findViewById(R.id.ckItem)
            tv_delete =view.findViewById(R.id.tv_delete)
            rlItem =view.findViewById(R.id.rlItem)
            swp =view.findViewById(R.id.swpLayout)
        }

        @SuppressLint("SetTextI18n")
        fun setData(data: ResCourseRecord.ListBean, listener: OnItemClickListener?, context: Context?) {
            // Set on every bind because recycled holders keep the swipe state of the row they
            // showed before.
            swp.setSwipeEnable(enable)
            tvLessonName.text = data.courseDTO.courseName

            ImageLoader2.loadRoundedImageSmall(context, ivLesson, data.courseDTO.imageUrl)

            // Any exception while building these labels or parsing teachers is printed and
            // skipped, leaving whatever text was already set.
            try {
                tvTeacher.text = "${context?.getString(R.string.讲师)}：${data.courseDTO.teacherName}"

                tvLessonNum.text = " ${context?.getString(R.string.课时)}：${data.totalSubject} "
                tvWatch.text = "${context?.getString(R.string.studyTo)}：${TextStyleUtils.formatDoubleTwoDecimals(data.progressRatio)}%"

                // 授课老师
                var teachers = ""
                // When grantTeacher is present it replaces the teacherName label, and it is parsed
                // as a JSON list of TeacherCer.
                if (data.courseDTO?.grantTeacher != null) {
                    val list = GsonUtil.parseList(data.courseDTO?.grantTeacher, TeacherCer::class.java)
                    for (bean in list) {
                        // Names are joined with "、" and no leading separator, so the names A, B
                        // and C give "A、B、C".
                        teachers += if (teachers.isEmpty()) bean.grantTeacherName else "、${bean.grantTeacherName}"
                    }
                    tvTeacher.text = "${context?.getString(R.string.讲师)}：$teachers"
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

            // Grounding 0 shows the status label and other values hide it, and the same value changes
            // the click type below.
            tvStatus.visibility = if (data.courseDTO.grounding == 0) View.VISIBLE else View.GONE

            // adapterPosition is read when the click happens, so it follows the row's current
            // place in the list.
            btnReplay.setOnClickListener { listener?.onItemClicked(adapterPosition, if (data.courseDTO.grounding == 0) -2 else 0) }
            tv_delete.setOnClickListener { listener?.onItemClicked(adapterPosition, -1) }
            rlItem.setOnClickListener { listener?.onItemClicked(adapterPosition, if (data.courseDTO.grounding == 0) -2 else 0) }
            ckItem.setOnCheckedChangeListener { _, _ ->

            }
        }
    }

}
