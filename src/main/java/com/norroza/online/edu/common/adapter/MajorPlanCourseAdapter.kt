/*
 * Shows a scrollable list of MajorLesson rows, each inflated from item_study_record and filled in
 * by ViewHolder.setData. The adapter keeps the list it was given by reference, so clear and
 * addData change the caller's list too. addData then calls notifyDataSetChanged, which rebinds
 * every row. On each bind the adapter passes its current click listener and context into the
 * holder, so a listener set through setOnItemClickListener reaches only rows bound after that
 * call. Clicks come back as the row position plus a type code.
 */
package com.norroza.online.edu.common.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.norroza.online.edu.R
import com.norroza.online.edu.api.bean.response.MajorLesson
import com.norroza.online.edu.widget.SwipeMenuLayout

import unnamed.ImageLoader2

class MajorPlanCourseAdapter(
    private var mDataList: ArrayList<MajorLesson>,
    private val context: Context?
) : RecyclerView.Adapter<MajorPlanCourseAdapter.ViewHolder>() {
    /**
     * Read at bind time, not at click time; rows bound while it is null get no new click handlers.
     */
    private var mListener: MajorCourseClickListener? = null

    override fun getItemCount(): Int {
        return mDataList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.setData(mDataList[position], mListener, context)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val itemView =
            LayoutInflater.from(parent.context).inflate(R.layout.item_study_record, parent, false)
        return ViewHolder(itemView)
    }

    fun setOnItemClickListener(mListener: MajorCourseClickListener?) {
        this.mListener = mListener
    }

    fun clear() {
        this.mDataList.clear()
    }

    /**
     * Appends without removing duplicates, so passing the same lessons twice lists them twice; an
     * empty list still triggers a full rebind.
     */
    fun addData(dataList: ArrayList<MajorLesson>) {
        this.mDataList.addAll(dataList)
        notifyDataSetChanged()
    }

    /**
     * type is -1 when the delete label is tapped and 0 when the row or its button is tapped.
     */
    interface MajorCourseClickListener {
        fun onItemClicked(pos: Int, type: Int)
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        private val ivLesson: ImageView = view.findViewById(R.id.ivLesson)
        private val tvLessonName: TextView = view.findViewById(R.id.tvLessonName)
        private val tvTeacher: TextView = view.findViewById(R.id.tvTeacher)
        private val tvLessonNum: TextView = view.findViewById(R.id.tvLessonNum)
        private val tvWatch: TextView = view.findViewById(R.id.tvWatch)
        private val stuNum: TextView = view.findViewById(R.id.stuNum)
        private val stuSize: TextView = view.findViewById(R.id.tvStuSize)
        private val btnReplay: Button = view.findViewById(R.id.btnReplay)
        private val ckItem: CheckBox = view.findViewById(R.id.ckItem)
        private val tv_delete = view.findViewById<TextView>(R.id.tv_delete)
        private val rlItem = view.findViewById<RelativeLayout>(R.id.rlItem)
        private val llStuSize = view.findViewById<LinearLayout>(R.id.llStuSize)
        private val swpLayout = view.findViewById<SwipeMenuLayout>(R.id.swpLayout)


        /**
         * Rows with courseInfo show course details and clickable controls. Rows without it show
         * only data.name, and the else branch clears the image, counters and button because a
         * recycled view may still hold another course's values.
         */
        fun setData(data: MajorLesson, listener: MajorCourseClickListener?, context: Context?) {
            // -1 marks a row with no header: stuNum 2 with stuSize 5 shows the llStuSize block
            // with those two numbers, while stuNum -1 hides the whole block.
            if (data.stuNum != -1) {
                stuNum.text = "第${data.stuNum}学期"
                stuSize.text = "共${data.stuSize}门课"
                llStuSize.visibility = View.VISIBLE
            } else llStuSize.visibility = View.GONE
            // Swipe is switched off on every bind, whatever the row's data.
            swpLayout.setSwipeEnable(false)
            // Fallback teacher name, overwritten below by courseInfo's teacher when courseInfo is
            // present.
            tvTeacher.text = "讲师：${data.teacherName}"
            val lesson = data.courseInfo
            if (lesson != null) {
                ImageLoader2.loadImageWithCache(context, ivLesson, lesson.imageUrl)
                tvTeacher.text = "讲师：${lesson.teacherName}"
                btnReplay.visibility = View.VISIBLE
                tvLessonName.text = lesson.courseName
                tvLessonNum.text = "  课时：${lesson.totalSubject}  "
                btnReplay.text = "立即学习"
                tvWatch.text = "学习人数：${lesson.learned} "
                if (listener != null) {
                    // adapterPosition is read when the click happens, so it reports the row's
                    // position at that moment rather than the position it was bound at.
                    tv_delete.setOnClickListener { listener.onItemClicked(adapterPosition, -1) }
                    rlItem.setOnClickListener { listener.onItemClicked(adapterPosition, 0) }
                    btnReplay.setOnClickListener { listener.onItemClicked(adapterPosition, 0) }
                }
                ckItem.setOnCheckedChangeListener { _, _ ->

                }
            } else {
                btnReplay.visibility = View.GONE
                ivLesson.setImageDrawable(null)
                tvLessonName.text = data.name
                tvLessonNum.text = ""
                tvWatch.text = ""
            }
        }

    }
}
