/*
 * Shows a list of majors in a RecyclerView, each row giving the major's name, its course count and
 * previews of up to two of its courses. The adapter keeps the caller's list by reference and binds
 * each position through ViewHolder.setData. Row taps go to a single OnItemClickListener. To refill
 * it, call clear and then addData, because only addData makes the RecyclerView redraw.
 */
package com.norroza.online.edu.common.adapter.net_edu

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.norroza.online.edu.R
import com.norroza.online.edu.api.bean.response.net_edu.ColumnMajor

import unnamed.ImageLoader2
import unnamed.keyValue

class TrainLessonListAdapter(data: ArrayList<ColumnMajor>, private val context: Context?) :
        RecyclerView.Adapter<TrainLessonListAdapter.ViewHolder>() {
    /**
     * This is the same list object passed to the constructor, so clear and addData also change the
     * caller's list.
     */
    private var mDataList: ArrayList<ColumnMajor> = data
    /**
     * The listener is captured into each row's click handler at bind time. A listener set later
     * only reaches rows bound after it, for example after addData forces a redraw.
     */
    private var mListener: OnItemClickListener? = null


    override fun getItemCount(): Int {
        return mDataList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val data: ColumnMajor = mDataList[position]
        holder.setData(data, mListener, context)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_train_lesson_major, parent, false)
        return ViewHolder(view)
    }

    fun setOnItemClickListener(mListener: OnItemClickListener?) {
        this.mListener = mListener
    }

    /**
     * Empties the list without notifying the RecyclerView, so the screen still shows the old rows
     * until addData follows and calls notifyDataSetChanged.
     */
    fun clear() {
        mDataList.clear()
    }

    fun addData(dataList: ArrayList<ColumnMajor>) {
        mDataList.addAll(dataList)
        notifyDataSetChanged()
    }

    /**
     * It is nested rather than inner, so it holds no reference to the adapter and receives the
     * listener and context as arguments instead.
     */
    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {

         private val tvName: TextView = view.findViewById(R.id.tvMajor)

        private val tvCourseNum: TextView = view.findViewById(R.id.tvCourseNum)
        private val rlLesson1: RelativeLayout = view.findViewById(R.id.rlLesson1)
        private val rlLesson2: RelativeLayout = view.findViewById(R.id.rlLesson2)

        private val ivLesson1: ImageView = view.findViewById(R.id.ivLesson1)
        private val tvLessonNum1: TextView = view.findViewById(R.id.tvLessonNum1)
        private val tvLessonName1: TextView = view.findViewById(R.id.tvLessonName1)
        private val tvTeacher1: TextView = view.findViewById(R.id.tvTeacher1)
        private val tvWatcher1: TextView = view.findViewById(R.id.tvWatcher1)

        private val ivLesson2: ImageView = view.findViewById(R.id.ivLesson2)
        private val tvLessonNum2: TextView = view.findViewById(R.id.tvLessonNum2)
        private val tvLessonName2: TextView = view.findViewById(R.id.tvLessonName2)
        private val tvTeacher2: TextView = view.findViewById(R.id.tvTeacher2)
        private val tvWatcher2: TextView = view.findViewById(R.id.tvWatcher2)

        fun setData(data: ColumnMajor, listener: OnItemClickListener?, context: Context?) {
            // The course count is joined with the localized course label from resources, so a
            // courseNum of 5 shows as the number, a space and that label.
            tvName.text = data.categoryInfo.name
            tvCourseNum.text =
                    "${data.courseNum} ${tvCourseNum.context.getString(R.string.course)}"
            // Only the first two course details are shown; with three or more courses, entries
            // from index 2 onward are ignored.
            data.courseDetails.let {
                if (it.isNotEmpty()) {
                    ImageLoader2.loadRoundedImage(context, ivLesson1, it[0].imageUrl)
                    tvLessonName1.text = it[0].courseName
                    tvLessonNum1.keyValue(R.string.课时, "${it[0].totalSubject}")
                    tvTeacher1.keyValue(R.string.讲师, it[0].teacherName)
                    tvWatcher1.keyValue(R.string.学习人数, "${it[0].learned}")

                    // With exactly one course, the second slot is set INVISIBLE rather than GONE,
                    // so it keeps its space and the row height stays the same as for two courses.
                    if (data.courseDetails.size > 1) {
                        rlLesson2.visibility = View.VISIBLE
                        ImageLoader2.loadRoundedImage(context, ivLesson2, it[1].imageUrl)
                        tvLessonName2.text = it[1].courseName
                        tvLessonNum2.keyValue(R.string.课时, "${it[1].totalSubject}")
                        tvTeacher2.keyValue(R.string.讲师, it[1].teacherName)
                        tvWatcher2.keyValue(R.string.学习人数, "${it[1].learned}")
                    } else rlLesson2.visibility = View.INVISIBLE
                }
            }

            // adapterPosition is read when the tap happens, not when the row is bound, so it
            // reports the row's current position in the adapter.
            itemView.setOnClickListener {
                listener?.onItemClicked(adapterPosition, data)
            }
        }
    }

    interface OnItemClickListener {
        fun onItemClicked(pos: Int, data: ColumnMajor)
    }
}
