/*
 * Binds a list of question entries to RecyclerView rows and reports row taps back through a single
 * listener. Each row is drawn in one of two layouts. One is for the signed-in user's own question
 * and has a delete icon; the other is for someone else's question and shows their avatar and name.
 * The layout is chosen from the entry's userId and the adapter-wide showDel flag. The list passed
 * to the constructor is changed in place by clear and addData, so the caller shares it with the
 * adapter.
 */
package com.norroza.online.edu.common.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.norroza.online.edu.R
import com.norroza.online.edu.api.bean.response.ResDifficult
import com.norroza.online.edu.api.bean.response.online_course.TeacherCer
import com.norroza.online.edu.base.MyApplication
import com.norroza.online.edu.utils.GsonUtil

import unnamed.ImageLoader2

/**
 * 问答列表
 */
class DifficultAdapter(private val mDataList: ArrayList<ResDifficult.Difficult>, private val context: Context?) :
    RecyclerView.Adapter<DifficultAdapter.ViewHolder>() {

    private var mListener: OnItemClickListener? = null
    /**
     * When false, even the user's own questions use the other-user layout, which hides the delete
     * icon.
     */
    private var showDel = true

    override fun getItemCount(): Int {
        return mDataList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val data = mDataList[position]
        holder.setData(data, mListener, context)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_ques_difficult_layout, parent, false)
        return ViewHolder(view)
    }

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        //本人提问
        private val llQues1 = view.findViewById<LinearLayout>(R.id.llQues1)
        private val llcontent = view.findViewById<RelativeLayout>(R.id.llcontent)
        private val llComment = view.findViewById<RelativeLayout>(R.id.llComment)
        private val ivDel = view.findViewById<ImageView>(R.id.ivDel)
        private val tvDate1 = view.findViewById<TextView>(R.id.tvDate1)

        //他人提问
        private val ivHead = view.findViewById<ImageView>(R.id.ivHead)
        private val llQues2 = view.findViewById<LinearLayout>(R.id.llQues2)
        private val tvName = view.findViewById<TextView>(R.id.tvName)
        private val tvDate = view.findViewById<TextView>(R.id.tvDate)

        private val tvLessonName = view.findViewById<TextView>(R.id.tvLessonName)
        private val ivLesson = view.findViewById<ImageView>(R.id.ivLesson)
        private val tvTeacher = view.findViewById<TextView>(R.id.tvTeacher)
        private val tvLessonNum = view.findViewById<TextView>(R.id.tvLessonNum)

        private val tvComment = view.findViewById<TextView>(R.id.tvComment)
        private val tvContent = view.findViewById<TextView>(R.id.tvContent)
        fun setData(data: ResDifficult.Difficult, listener: OnItemClickListener?, context: Context?) {
            tvDate1.text = data.createTime
            tvDate.text = data.createTime
            // Both conditions must hold for the own-question layout; a missing userInfo makes the
            // id null, so a non-null userId never matches and the row falls to the other-user
            // layout.
            if (data.userId == MyApplication.getInstance()?.userInfo?.id && showDel) {
                llQues1.visibility = View.VISIBLE
                llQues2.visibility = View.GONE
            } else {
                llQues1.visibility = View.GONE
                llQues2.visibility = View.VISIBLE
                //头像
                data.avatar?.run {
                    ImageLoader2.loadImageWithCache(context, ivHead, data.avatar)
                } ?: run {
                    ivHead.setImageResource(R.drawable.delogo)
                }
                tvName.text = data.userName
            }
            ImageLoader2.loadImageWithCache(context, ivLesson, data.course.imageUrl)
            tvTeacher.text = "讲师：" + data.course.teacherName
            var cerName = ""
            // When grantTeacher is present, its parsed names replace the plain teacherName; for
            // names A and B the label becomes "讲师：A、B", with the separator only between names.
            data.course.grantTeacher?.let {
                GsonUtil.parseList(it, TeacherCer::class.java).forEach { item ->
                    cerName = cerName + (if (cerName.isEmpty()) item.grantTeacherName else "、${item.grantTeacherName}")
                }
                tvTeacher.text = "讲师：$cerName"
            }
            tvLessonName.text = data.course.courseName
            tvLessonNum.text = "第${data.subjectIndex}课时"
            tvComment.text = "${data.subjectAnswerDTOList.size}"
            tvContent.text = data.content

            // Type -1 marks a delete tap and type 0 opens the item. adapterPosition is read when
            // the tap happens, not when the row is bound, so it reflects later shifts in the list.
            ivDel.setOnClickListener { listener?.onItemClicked(adapterPosition, -1) }
            listener?.run {
                llcontent.setOnClickListener { listener.onItemClicked(adapterPosition, 0) }
                llComment.setOnClickListener { listener.onItemClicked(adapterPosition, 0) }
            }
        }
    }

    interface OnItemClickListener {
        fun onItemClicked(pos: Int, type: Int)
    }

    fun setOnItemClickListener(listener: OnItemClickListener?) {
        this.mListener = listener
    }

    /**
     * Does not notify the RecyclerView; follow it with addData, which does, to refresh the list.
     */
    fun clear() {
        mDataList.clear()
    }

    /**
     * Appends rather than replaces, then redraws every row instead of only the inserted range.
     */
    fun addData(dataList: ArrayList<ResDifficult.Difficult>) {
        mDataList.addAll(dataList)
        notifyDataSetChanged()
    }

    /**
     * 动态显示删除
     */
    fun setShowDel(isShow:Boolean) {
        // Rebinding every row is needed because showDel is only read inside setData.
        showDel=isShow
        notifyDataSetChanged()
    }
}
