/*
 * A RecyclerView adapter that lists BaseCourse rows from the item_study_record layout. Each row
 * has a swipe menu and an optional checkbox for picking several rows. The selected state is stored
 * on each BaseCourse's isSelect, so selectAll, the checkbox listeners and getCheckedList all work
 * on the same list. The flags enable and isShowCheck are held by the adapter and applied to each
 * row when it is bound. Taps are passed to OnItemClickListener as a position plus a type code.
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
import com.norroza.online.edu.api.bean.response.BaseCourse
import com.norroza.online.edu.api.bean.response.online_course.TeacherCer
import com.norroza.online.edu.utils.GsonUtil
import com.norroza.online.edu.widget.SwipeMenuLayout
import unnamed.ImageLoader2
import unnamed.TextStyleUtils

/**
 * The caller's list is kept as is, not copied, and clear, addData, selectAll and the checkbox
 * listeners all change it in place.
 */
class CourseCollectAdapter(internal var mDataList: ArrayList<BaseCourse>, private val context: Context?)
    : RecyclerView.Adapter<CourseCollectAdapter.ViewHolder>() {
    private var mListener: OnItemClickListener? = null
    /**
     * Read in setData; setSwipEnable does not notify, so a change only reaches rows bound after
     * it.
     */
    private var enable = true
    /**
     * Holds a View visibility constant that setShowCheck applies to every row's checkbox.
     */
    private var isShowCheck = View.GONE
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

    /**
     * Does not notify, so the caller must refresh the view or call addData next, which does
     * notify.
     */
    fun clear() {
        mDataList.clear()
    }

    fun selectAll(select: Boolean) {
        mDataList.forEach {
            it.isSelect = select
        }
        notifyDataSetChanged()
    }

    fun setSwipEnable(enable: Boolean) {
        this.enable = enable
    }

    fun addData(dataList: ArrayList<BaseCourse>) {
        mDataList.addAll(dataList)
        notifyDataSetChanged()
    }

    private var isShow: Int = 0
    fun setShowCheck(view: Int) {
        this.isShowCheck = view
        notifyDataSetChanged()
    }


    /**
     * Returns the ids of selected rows in list order, or an empty list when none are selected.
     */
    fun getCheckedList(): ArrayList<Int> {
        val list = ArrayList<Int>()
        mDataList.forEach {
            if (it.isSelect) {
                list.add(it.id)
            }
        }
        return list
    }

    /**
     * Declared inner so it can read enable, isShowCheck and mDataList.
     */
    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val tvStatus: TextView = itemView.findViewById(R.id.tvStatus)
        private val ivLesson: ImageView = itemView.findViewById(R.id.ivLesson)
        private val tvLessonName: TextView = itemView.findViewById(R.id.tvLessonName)
        private val tvTeacher: TextView = itemView.findViewById(R.id.tvTeacher)
        private val tvWatch: TextView = itemView.findViewById(R.id.tvWatch)
        private val tvLessonNum: TextView = itemView.findViewById(R.id.tvLessonNum)
        private val btnReplay: Button = itemView.findViewById(R.id.btnReplay)
        val ckItem: CheckBox = itemView.findViewById(R.id.ckItem)
        private val tv_delete: TextView = itemView.findViewById(R.id.tv_delete)
        private val rlItem: RelativeLayout = itemView.findViewById(R.id.rlItem)
        private val swp: SwipeMenuLayout = itemView.findViewById(R.id.swpLayout)

        @SuppressLint("SetTextI18n")
        fun setData(data: BaseCourse, listener: OnItemClickListener?, context: Context?) {
            swp.setSwipeEnable(enable)
            // The replay button is hidden on every bind.
            btnReplay.visibility = View.GONE
            tvLessonName.text = data.courseName
            ImageLoader2.loadRoundedImageSmall(context, ivLesson, data.imageUrl)
            // Sets the default teacher line; when grantTeacher is set, the block below replaces
            // it.
            tvTeacher.text = "${context?.getString(R.string.讲师)}：${data.teacherName}"
            var model = ""
            // grantTeacher is parsed as a JSON list of TeacherCer, and the names are joined with
            // "、". For example, A, B and C give "A、B、C". An empty list leaves nothing after the
            // colon.
            data.grantTeacher?.let {
                for (teacher in (GsonUtil.parseList(it, TeacherCer::class.java) as ArrayList<TeacherCer>)) {
                    model = "$model${if (model.isEmpty()) teacher.grantTeacherName else "、${teacher.grantTeacherName}"}"
                }
                tvTeacher.text = "${context?.getString(R.string.讲师)}：${model}"
            }

            tvLessonNum.text = " ${context?.getString(R.string.课时)}：${data.totalSubject} "
            try {
                data.progress
                data.totalSubject
                tvWatch.text =
                    "${context?.getString(R.string.studyTo)}：${TextStyleUtils.formatDoubleTwoDecimals(data.progressRatio)}%"
            } catch (e: Exception) {
                e.printStackTrace()
            }
            // Restores the stored selection so a recycled holder does not show the previous row's
            // state.
            ckItem.isChecked = data.isSelect
            ckItem.visibility = isShowCheck
            // Writes the new state back into the row at adapterPosition and reports type 2.
            ckItem.setOnCheckedChangeListener { buttonView, isChecked ->
                mDataList[adapterPosition].isSelect = isChecked
                listener?.onItemClicked(adapterPosition, 2)
            }
            // Shown only for grounding-0 rows and hidden for every other row.
            if (data.grounding == 0) {
                tvStatus.visibility = View.VISIBLE
            } else {
                tvStatus.visibility = View.GONE
            }
            // Type -1 asks the listener to delete this row.
            tv_delete.setOnClickListener {
                listener?.onItemClicked(adapterPosition, -1)
            }
            // In selection mode a tap toggles the checkbox and reports type 2. Otherwise it
            // reports -2 for grounding 0 rows and 0 for all others.
            rlItem.setOnClickListener {
                if (ckItem.visibility == View.VISIBLE) {
                    ckItem.isChecked = !ckItem.isChecked
                    listener?.onItemClicked(adapterPosition, 2)
                } else {
                    listener?.onItemClicked(adapterPosition, if (data.grounding == 0) -2 else 0)
                }
            }
        }
    }

    /**
     * The type codes used above are -1 for delete, 2 for a selection change, and 0 or -2 for a row
     * tap.
     */
    interface OnItemClickListener {
        fun onItemClicked(pos: Int, type: Int)
    }
}
