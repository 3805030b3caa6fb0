/*
 * Shows courses in a RecyclerView, one item_lesson_list row per BaseCourse, and forwards row taps
 * to an optional listener. onCreateViewHolder inflates a row, and onBindViewHolder passes the
 * course, the current listener and the context to ViewHolder.setData, which fills the texts and
 * the image. The adapter keeps the list it was given and changes it in place through clear and
 * addData, and each of these redraws every row. Set the listener before rows are bound, because
 * setData reads it at bind time.
 */
package com.norroza.online.edu.common

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.norroza.online.edu.R
import com.norroza.online.edu.api.bean.response.BaseCourse
import com.norroza.online.edu.api.bean.response.online_course.TeacherCer
import com.norroza.online.edu.utils.GsonUtil
import unnamed.ImageLoader2

class LessonListAdapter(private var mDataList: java.util.ArrayList<BaseCourse>, private val context: Context?) :
    RecyclerView.Adapter<LessonListAdapter.ViewHolder>() {
    /**
     * Stays null until setOnItemClickListener is called, and rows bound while it is null get no
     * click handler from this bind.
     */
    private var mListener: LessonItemClickListener? = null

    interface LessonItemClickListener {

        fun onItemClicked(pos: Int, data: BaseCourse)
    }

    override fun getItemCount() = mDataList.size

    class ViewHolder(private val view: View) : RecyclerView.ViewHolder(view) {
        private val tvLessonName: TextView = view.findViewById(R.id.tvLessonName)
        private val tvNum: TextView = view.findViewById(R.id.tvNum)
        private val tvTeacher: TextView = view.findViewById(R.id.tvTeacher)
        private val tvWatcher: TextView = view.findViewById(R.id.tvWatcher)
        private val ivLesson: ImageView = view.findViewById(R.id.ivLesson)

        fun setData(data: BaseCourse, listener: LessonItemClickListener?, context: Context?) {
            tvLessonName.text = data.courseName
            // A null context puts the text null before the colon, because string templates print
            // null values as null.
            tvNum.text = "${context?.getString(R.string.课时)}:${data.totalSubject}"
            tvTeacher.text = "${context?.getString(R.string.讲师)}:${data.teacherName}"
            tvWatcher.text = "${context?.getString(R.string.学习人数)}:${data.learned}"
            // When grantTeacher is present, the parsed names replace the teacherName text set
            // above. For example, entries A and B give A、B. This line uses a full-width colon.
            data.grantTeacher?.let {
                val list = GsonUtil.parseList(it, TeacherCer::class.java)
                var names = ""
                list.forEach { c ->
                    names += if (names.isEmpty()) c.grantTeacherName else "、" + c.grantTeacherName
                }
                tvTeacher.text = "${context?.getString(R.string.讲师)}：${names}"
            }
            ImageLoader2.loadRoundedImage(context, ivLesson, data.imageUrl)
            //点击事件处理
            if (listener != null) {
                // adapterPosition is read at tap time, so it reflects the row's current place.
                view.setOnClickListener { listener.onItemClicked(adapterPosition, data) }
            }
        }
    }

    /**
     * Rebinding is the only way a listener set later reaches rows that are already shown.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val data = mDataList[position]
        holder.setData(data, mListener, context)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.item_lesson_list, parent, false)
        return ViewHolder(itemView)
    }

    fun setOnItemClickListener(listener: LessonItemClickListener?) {
        mListener = listener
    }

    fun clear() {
        // This notifies the view so it drops the old rows before new data arrives.
        mDataList.clear()
        notifyDataSetChanged()
    }

    /**
     * Appends the new courses after the existing ones and redraws all rows.
     */
    fun addData(dataList: ArrayList<BaseCourse>) {
        mDataList.addAll(dataList)
        notifyDataSetChanged()
    }

}
