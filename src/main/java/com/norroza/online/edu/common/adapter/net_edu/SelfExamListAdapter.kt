/*
 * Shows self-exam majors, each row with the major's rounded picture, name and course count, plus
 * previews of at most its first two courses. onBindViewHolder passes each ColumnMajor, the stored
 * listener and the constructor's context to ViewHolder.setData, which fills the header and then
 * decides which preview blocks to show. Because rows are recycled, each bind sets the visibility
 * of both preview blocks. clear and addData change the caller's list, and only addData triggers a
 * redraw.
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

class SelfExamListAdapter(private var mDataList: ArrayList<ColumnMajor>, private val context: Context?) : RecyclerView.Adapter<SelfExamListAdapter.ViewHolder>() {
    private var mListener: SelfExamListItemClickListener? = null

    override fun getItemCount(): Int {
        return mDataList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.setData(mDataList[position], mListener, context)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.item_self_exam_major, parent, false)
        )
    }

    interface SelfExamListItemClickListener {
        fun onItemClicked(pos: Int, data: ColumnMajor)
    }

    fun setOnItemClickListener(mListener: SelfExamListItemClickListener?) {
        this.mListener = mListener
    }

    fun clear() {
        mDataList.clear()
    }

    fun addData(dataList: ArrayList<ColumnMajor>) {
        mDataList.addAll(dataList)
        notifyDataSetChanged()
    }

    /**
     * Holds the header views and two parallel sets of preview views: suffix 1 shows
     * courseDetails[0] and suffix 2 shows courseDetails[1].
     */
    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val ivMajor: ImageView = view.findViewById(R.id.ivMajor)
        private val tvName: TextView = view.findViewById(R.id.tvName)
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
        fun setData(data: ColumnMajor, listener: SelfExamListItemClickListener?, context: Context?) {
            ImageLoader2.loadRoundedImage(context, ivMajor, data.picUrl?.appUrl)
            tvName.text = data.categoryInfo.name
            // The count comes first, then the localized course word after one space, e.g. 5
            // followed by the course string.
            tvCourseNum.text = "${data.courseNum} ${tvCourseNum.context.getString(R.string.course)}"

            // Cases: an empty courseDetails hides both blocks; one entry shows block 1 and hides
            // block 2; two or more show both, and entries past index 1 are never displayed.
            if (data.courseDetails.isNotEmpty()) {
                rlLesson1.visibility = View.VISIBLE
                ImageLoader2.loadRoundedImage(context, ivLesson1, data.courseDetails[0].imageUrl)
                tvLessonName1.text = data.courseDetails[0].courseName
                // totalSubject and learned are converted with toString before being passed to
                // keyValue with their label resources.
                tvLessonNum1.keyValue(R.string.课时, data.courseDetails[0].totalSubject.toString())
                tvTeacher1.keyValue(R.string.讲师, data.courseDetails[0].teacherName)
                tvWatcher1.keyValue(R.string.学习人数, data.courseDetails[0].learned.toString())
                if (data.courseDetails.size > 1) {
                    rlLesson2.visibility = View.VISIBLE
                    ImageLoader2.loadRoundedImage(context, ivLesson2, data.courseDetails[1].imageUrl)
                    tvLessonName2.text = data.courseDetails[1].courseName
                    tvLessonNum2.keyValue(R.string.课时, data.courseDetails[1].totalSubject.toString())
                    tvTeacher2.keyValue(R.string.讲师, data.courseDetails[1].teacherName)
                    tvWatcher2.keyValue(R.string.学习人数, data.courseDetails[1].learned.toString())
                } else rlLesson2.visibility = View.INVISIBLE
            } else {
                // INVISIBLE rather than GONE keeps the space of the empty previews in the row's
                // layout.
                rlLesson1.visibility = View.INVISIBLE
                rlLesson2.visibility = View.INVISIBLE
            }

            // The lambda captures the listener passed at this bind, so a listener set later
            // reaches this row only after it is bound again.
            itemView.setOnClickListener { listener?.onItemClicked(adapterPosition, data) }
        }

    }

}
