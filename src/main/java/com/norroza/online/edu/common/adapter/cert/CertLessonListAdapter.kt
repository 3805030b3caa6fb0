/*
 * Shows BaseCourse items as rows with a name, a rounded cover image, a lesson count, a teacher
 * line and a learner count. Each label text is built from a string resource followed by "：" and
 * the value. The teacher line starts from teacherName and is replaced when grantTeacher is
 * present. ViewHolder is a nested, non-inner class, so the adapter passes its context into setData
 * on each bind. Clicks go to OnLessonItemClickListener with the row position and the course.
 */
package com.norroza.online.edu.common.adapter.cert

import android.annotation.SuppressLint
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

class CertLessonListAdapter(private val mDataList: ArrayList<BaseCourse>, private val context: Context?) :
    RecyclerView.Adapter<CertLessonListAdapter.ViewHolder>() {
    private var mListener: OnLessonItemClickListener? = null

    override fun getItemCount(): Int {
       return mDataList.size
    }


    /**
     * The context is passed explicitly because the nested ViewHolder cannot reach the adapter's
     * fields.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.setData(mDataList[position], mListener,context)

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_lesson_list, parent, false)
        return ViewHolder(view)
    }

    fun setOnItemClickListener(mListener: OnLessonItemClickListener?) {
        this.mListener = mListener
    }


    fun clear() {
        mDataList.clear()
    }
    /**
     * Appends to the ArrayList given to the constructor, so the caller's list grows as well, then
     * refreshes every row.
     */
    fun addData(dataList: ArrayList<BaseCourse>) {
        mDataList.addAll(dataList)
        notifyDataSetChanged()
    }

  class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val tvLessonName: TextView
        private val ivLesson: ImageView
        private val tvNum: TextView
        private val tvTeacher: TextView
        private val tvWatcher: TextView

        init {
            tvLessonName = view.findViewById(R.id.tv_name)
            ivLesson = view.findViewById(R.id.iv_lesson)
            tvNum = view.findViewById(R.id.tv_num)
            tvTeacher = view.findViewById(R.id.tv_teacher)
            tvWatcher = view.findViewById(R.id.tv_watcher)
        }
        @SuppressLint("SetTextI18n")

        fun setData(data: BaseCourse, listener: OnLessonItemClickListener?, context: Context?) {
            tvLessonName.text = data.courseName
            // With a null context, the safe call yields null, and Kotlin string concatenation then
            // prints it as the text "null".
            tvNum.text = context?.getString(R.string.课时) +"："+  data.totalSubject
            tvTeacher.text = context?.getString(R.string.讲师) +"："+  data.teacherName
            tvWatcher.text = context?.getString(R.string.学习人数) +"："+  data.totalCount
            ImageLoader2.loadRoundedImage(context,ivLesson,data.imageUrl)
            var teachers = ""

            if (data.grantTeacher != null) {
                data.grantTeacher?.apply {
                    // grantTeacher is parsed into a TeacherCer list, and the names are joined with
                    // "、". For example, names A, B and C produce "A、B、C": the first name gets no
                    // separator because teachers is still empty at that point.
                    val list = GsonUtil.parseList(this, TeacherCer::class.java)
                    list.forEach { teachers += if (teachers.isEmpty()) it.grantTeacherName else "、" + it.grantTeacherName }
                    // This overwrites the teacherName text set above, so granted teachers take
                    // precedence whenever grantTeacher is non-null.
                    tvTeacher.text = (context?.getString(R.string.讲师)) + "：" + teachers
                }
            }

            // The listener is captured at bind time, so setOnItemClickListener affects only rows
            // bound after the call. adapterPosition is read when the click happens.
            listener?.apply {
                itemView.setOnClickListener {
                    onItemClicked(adapterPosition, data)
                }
            }
        }


    }

    interface OnLessonItemClickListener {
        fun onItemClicked(pos: Int, data: BaseCourse)
    }
}
