/*
 * A RecyclerView adapter that lists note courses. Each row shows the image, subject name,
 * teachers, lesson count and progress. Rows report taps to one OnItemClickListener through
 * onItemClicked(pos, type). Selection is stored on each ListBean with setSelect/isSelect, so row
 * checkboxes, selectAll and getCheckedList all read and write the same data. Set the listener
 * before rows are bound, because click handlers are attached only when the listener is non-null at
 * bind time.
 */
package com.norroza.online.edu.common.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.norroza.online.edu.R
import com.norroza.online.edu.api.bean.response.ResNoteCourse
import com.norroza.online.edu.api.bean.response.online_course.TeacherCer
import com.norroza.online.edu.utils.GsonUtil

import unnamed.ImageLoader2

class CourseNotesAdapter(private var mDataList: ArrayList<ResNoteCourse.ListBean>, private val context: Context?)
    : RecyclerView.Adapter<CourseNotesAdapter.ViewHolder>() {

    private var mListener: OnItemClickListener? = null

    /* 控制是否显示全选checkBox */
    private var isShowCheck = View.GONE

    override fun getItemCount(): Int {
        return mDataList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val bean = mDataList[position]
        holder.setData(bean, mListener, context)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_study_record, parent, false)
        return ViewHolder(view)
    }

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        private val ivLesson: ImageView = itemView.findViewById(R.id.ivLesson)
        private val tvLessonName: TextView = itemView.findViewById(R.id.tvLessonName)
        private val tvTeacher: TextView = itemView.findViewById(R.id.tvTeacher)
        private val tvWatch: TextView = itemView.findViewById(R.id.tvWatch)
        private val tvLessonNum: TextView = itemView.findViewById(R.id.tvLessonNum)
        private val btnReplay: Button = itemView.findViewById(R.id.btnReplay)
        val ckItem: CheckBox = itemView.findViewById(R.id.ckItem)
        private val tv_delete: TextView = itemView.findViewById(R.id.tv_delete)
        private val rlItem: RelativeLayout = itemView.findViewById(R.id.rlItem)

        fun setData(data: ResNoteCourse.ListBean, listener: OnItemClickListener?, context: Context?) {

            btnReplay.text = context!!.resources.getText(R.string.seeNote)

            tvLessonName.text = data.subjectName
            ImageLoader2.loadImageWithCache(context, ivLesson, data.courseImageUrl)
            tvTeacher.text = "讲师：${data.teacherName}"
            var teacher = ""
            // When grantTeacher is present it is parsed as a TeacherCer list, and the names are
            // joined with "、" (for example A then B gives "A、B"). This replaces the single
            // teacherName shown above.
            if (data.grantTeacher != null) {
                val teacherCer = GsonUtil.parseList(data.grantTeacher, TeacherCer::class.java)
                teacherCer.forEach {
                    teacher += "${if (teacher.isEmpty()) it.grantTeacherName else {"、${it.grantTeacherName}"}}"
                }
                tvTeacher.text = "讲师：$teacher"
            }
            tvLessonNum.text = " 课时：${data.totalSubject} "
            tvWatch.text = "学习至：${data.subjectProgress}%"

            // The old listener is detached first, because a recycled holder still carries the
            // previous row's listener. Setting isChecked would otherwise write into the previous
            // bean and fire a type 2 callback.
            ckItem.setOnCheckedChangeListener(null)
            ckItem.isChecked = data.isSelect()
            ckItem.visibility = isShowCheck

            // A user toggle stores the new state on this row's bean and reports type 2 with the
            // holder's current adapterPosition.
            ckItem.setOnCheckedChangeListener(
                    CompoundButton.OnCheckedChangeListener { buttonView, isChecked ->
                        data.setSelect(isChecked)
                        listener?.onItemClicked(adapterPosition, 2)

                    }
            )

            if (listener != null) {
                tv_delete.setOnClickListener {
                    listener.onItemClicked(adapterPosition, -1)

                }

                rlItem.setOnClickListener {
                    // In checkbox mode a row tap toggles the checkbox. That fires the checkbox
                    // listener's type 2 callback, and then this branch reports type 2 again.
                    // Outside checkbox mode the tap counts as an open (type 0).
                    if (ckItem.visibility == View.VISIBLE) {
                        ckItem.isChecked = !ckItem.isChecked
                        listener.onItemClicked(adapterPosition, 2)

                    } else {
                        listener.onItemClicked(adapterPosition, 0)
                    }
                }
                btnReplay.setOnClickListener {
                    listener.onItemClicked(adapterPosition, 0)
                }
            }
        }
    }

    interface OnItemClickListener {
        /**
         *  * @param pos item pos
         *  * @param type -1：删除；0：点击整个item或查看笔记；2：勾选状态改变
         *  */
        fun onItemClicked(pos: Int, type: Int)

    }

    // 清除
    fun clear() {
        // No notify is sent here, so rows already on screen stay until a later notify, for example
        // from addData.
        mDataList.clear()
    }

    fun setOnItemClickListener(listener: OnItemClickListener?) {
        mListener = listener
    }
    /**
     * 选择
     */
    fun selectAll(select: Boolean) {//全选或者取消全选
        // The flag is written into every bean before the full refresh, so rebinding shows the new
        // state through isSelect.
        for(item in mDataList){
            item.setSelect(select)
        }
        this.notifyDataSetChanged()
    }

    fun addData(dataList: ArrayList<ResNoteCourse.ListBean>) {//增加数据源
        mDataList.addAll(dataList)
        notifyDataSetChanged()
    }

    /**
     * The value is applied as the visibility of every row's checkbox on the next bind (for example
     * View.VISIBLE or View.GONE). It also decides whether a row tap toggles the checkbox or opens
     * the item.
     */
    fun setShowCheck(showCheck: Int) {

        isShowCheck = showCheck
        this.notifyDataSetChanged()//刷新UI

    }
    /* 获取已选中的记录 id */
    fun getCheckedList(): ArrayList<Int> {
        // Returns the ids of the selected beans in list order, or an empty list when nothing is
        // selected.
        val list = ArrayList<Int>()
        for (bean in mDataList) {
            if (bean.isSelect()) {
                list.add(bean.id)
            }
        }
        return list
    }
}
