/*
 * Shows the user's course study records as swipeable rows, each with the course name, cover image,
 * teachers, lesson count and progress. The adapter holds the list, one click listener and a swipe
 * flag, and onBindViewHolder passes the row, the listener and the context to ViewHolder.setData.
 * Taps are reported through OnCourseItemClickListener as the row's adapter position plus a type
 * code: -1 for delete, -2 for a row whose grounding is 0, and 0 otherwise.
 */
package com.norroza.online.edu.common.adapter.online_course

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
import com.norroza.online.edu.api.bean.response.online_course.AllCourse
import com.norroza.online.edu.api.bean.response.online_course.TeacherCer
import com.norroza.online.edu.utils.GsonUtil
import com.norroza.online.edu.widget.SwipeMenuLayout
import unnamed.ImageLoader2
import unnamed.TextStyleUtils

class CourseStudyRecordAdapter(private val mDataList: ArrayList<AllCourse>, private val context: Context?) :
    RecyclerView.Adapter<CourseStudyRecordAdapter.ViewHolder>() {

    /**
     * The listener is passed into setData and captured by that row's click lambdas, so rows bound
     * before setOnItemClickListener keep the old listener until they are bound again.
     */
    private var mListener: OnCourseItemClickListener? = null
    /**
     * It is read only in setData, so a change made through setSwipEnable reaches a row the next
     * time that row is bound.
     */
    private var enable = true

    override fun getItemCount(): Int {
        return mDataList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.setData(mDataList[position], mListener, context)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.item_study_record, parent, false)
        return ViewHolder(view)
    }

    fun setOnItemClickListener(mListener: OnCourseItemClickListener?) {
        this.mListener = mListener
    }

    fun clear() {
        mDataList.clear()
    }

    fun setSwipEnable(enable: Boolean) {
        this.enable = enable
    }

    /**
     * Appends to the list given to the constructor, which the adapter changes in place, then
     * redraws every row.
     */
    fun addData(dataList: ArrayList<AllCourse>) {
        mDataList.addAll(dataList)
        notifyDataSetChanged()
    }

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val tvStatus: TextView = view.findViewById(R.id.tvStatus)
        private val ivLesson: ImageView = view.findViewById(R.id.iv_lesson)
        private val tvLessonName: TextView = view.findViewById(R.id.tv_lesson_name)
        private val tvTeacher: TextView = view.findViewById(R.id.tv_teacher)
        private val tvWatch: TextView = view.findViewById(R.id.tvWatch)
        private val tvLessonNum: TextView = view.findViewById(R.id.tv_lesson_num)
        private val btnReplay: Button = view.findViewById(R.id.btnReplay)
        private val ckItem: CheckBox = view.findViewById(R.id.ck_item)
        private val tv_delete: TextView = view.findViewById(R.id.tv_delete)
        private val rlItem: RelativeLayout = view.findViewById(R.id.rlItem)
        private val swp: SwipeMenuLayout = view.findViewById(R.id.swpLayout)

        @SuppressLint("SetTextI18n")
        fun setData(data: AllCourse, listener: OnCourseItemClickListener?, context: Context?) {
            swp.setSwipeEnable(enable)
            tvLessonName.text = data.courseName
            ImageLoader2.loadRoundedImageSmall(context, ivLesson, data.imageUrl)
            // Any exception raised while building the teacher, lesson and progress text is
            // swallowed, so a failure keeps whatever text was set before it.
            try {
                val teacherName = data.teacherName
                // A null or empty teacherName leaves only the label prefix.
                tvTeacher.text =
                    "讲师：" + if (teacherName.isNullOrEmpty()) "" else (data.teacherName)
                tvLessonNum.text = " 课时：" + data.totalSubject + " "
                // progressRatio is formatted by formatDoubleTwoDecimals and a percent sign is
                // added after it, with no scaling here.
                tvWatch.text =
                    "学习至：" + TextStyleUtils.formatDoubleTwoDecimals(data.progressRatio) + "%"
                var s = ""
                // When grantTeacher is present, its JSON list of TeacherCer replaces the text set
                // from teacherName. The names are joined with "、", so [A, B, C] gives "A、B、C", and
                // an empty list leaves only the prefix.
                data.grantTeacher?.let {
                    val list = GsonUtil.parseList(it, TeacherCer::class.java)
                    for (cer in list) {
                        s += if (s.isEmpty()) {
                            cer.grantTeacherName
                        } else {
                            "、" + cer.grantTeacherName
                        }
                    }
                    tvTeacher.text = "讲师：$s"
                }
            } catch (e: Exception) {
            }
            // Both branches set the visibility, so a recycled view does not keep the badge state
            // from the previous row.
            if (data.grounding == 0) {
                tvStatus.visibility = View.VISIBLE
            } else {
                tvStatus.visibility = View.GONE
            }
            // adapterPosition is read when the tap happens, so it reflects any moves made since
            // the row was bound.
            btnReplay.setOnClickListener {
                listener?.onItemClicked(adapterPosition, if (data.grounding == 0) -2 else 0)
            }
            // Delete always reports type -1, whatever the value of grounding.
            tv_delete.setOnClickListener {
                listener?.onItemClicked(adapterPosition, -1)
            }
            rlItem.setOnClickListener {
                listener?.onItemClicked(adapterPosition, if (data.grounding == 0) -2 else 0)
            }
            ckItem.setOnCheckedChangeListener { _, _ ->
            }
        }
    }

    /**
     * pos is the adapter position at click time, and type is -1, -2 or 0 as set in setData.
     */
    interface OnCourseItemClickListener {
        fun onItemClicked(pos: Int, type: Int)
    }
}
