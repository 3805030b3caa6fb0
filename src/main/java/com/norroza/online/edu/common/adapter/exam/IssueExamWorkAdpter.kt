/*
 * Lists issued exams in rows inflated from item_teach_exam, filled from the adapter's own list,
 * which clear and addData change. Each row renders the exam name as HTML, shows either the exam's
 * time range or its creation time, and shows the course name. One isPublish flag, changed through
 * setPublishState, switches every row together. Unpublished rows show the open and delete buttons,
 * and published rows show only the state icon. Both buttons report to the same listener: open
 * passes the adapter position, and delete passes -1 so the listener can tell the two actions
 * apart.
 */
package com.norroza.online.edu.common.adapter.exam

import android.annotation.SuppressLint
import android.content.Context
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.norroza.online.edu.R
import com.norroza.online.edu.api.bean.response.ResIssueExam.IssueExam

import unnamed.TextStyleUtils

/**
 * 已下达考试列表
 */
class IssueExamWorkAdpter(
    private val mDataList: ArrayList<IssueExam>,
    private val context: Context?
) : RecyclerView.Adapter<IssueExamWorkAdpter.ViewHolder>() {
    private var mListener: IssueExamItemClickListener? = null
    /**
     * Applies to all rows alike; setPublishState changes it and rebinds the whole list.
     */
    private var isPublish = false

    override fun getItemCount(): Int {
        return mDataList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.setData(mDataList[position], mListener,context)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_teach_exam, parent, false)
        return ViewHolder(view)
    }

    fun setOnItemClickListener(listener: IssueExamItemClickListener) {
        this.mListener = listener
    }

    fun clear() {
        mDataList.clear()
    }

    fun addData(dataList: ArrayList<IssueExam>) {
        mDataList.addAll(dataList)
        notifyDataSetChanged()
    }

    fun setPublishState(publish: Boolean) {
        this.isPublish = publish
        notifyDataSetChanged()
    }

    /**
     * Text with an img tag goes through TextStyleUtils with the adapter's context; any other text
     * is parsed as plain HTML into the view.
     */
    fun setImgHtml(txt: String, view: TextView) {
        if (txt.contains("<img")) {
            //含图片标签
            TextStyleUtils.setHtmlText(txt, view, context)
        } else {
            view.text = Html.fromHtml(txt)
        }
    }

    inner class ViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        private val ivState: ImageView = v.findViewById(R.id.ivState)           //发布图标
        private val tvTitle: TextView = v.findViewById(R.id.tvTitle)            //标题
        private val tvTime: TextView = v.findViewById(R.id.tvTime)              //日期
        private val tvLesson: TextView = v.findViewById(R.id.tvLesson)          //关联课程
        private val llBottom: LinearLayout = v.findViewById(R.id.llBottom)      //底部按钮布局
        private val btnOpen: Button = v.findViewById(R.id.btnOpen)
        private val btnDel: Button = v.findViewById(R.id.btnDel)

        /**
         * Labels come from the passed context, and with a null context the label part of the
         * string template prints "null". The time line shows "start~deadline" when createTime is
         * null or empty, and the creation time otherwise. The course line keeps only the text
         * before the first space, e.g. "Math 101" gives "Math"; a name with no space is shown
         * whole.
         */
        @SuppressLint("SetTextI18n")
        fun setData(data: IssueExam, listener: IssueExamItemClickListener?, context : Context?) {
            val html = data.name
            //标题处理
            setImgHtml(html,tvTitle)
            //日期
            tvTime.text = if (data.createTime.isNullOrEmpty()) {
                "${context?.getString(R.string.考试时间范围)}：${data.startTime}~${data.deadline}"
            } else {
                "${context?.getString(R.string.创建时间)}：${data.createTime}"
            }
            //课程名称
            tvLesson.text = "${context?.getString(R.string.课程名称)}：${data.courseName.split(" ")[0]}"
            // Every visibility is set in both branches, so a recycled row never keeps the buttons
            // or icon from its previous state.
            if (!isPublish) {
                //未发布
                llBottom.visibility = View.VISIBLE
                ivState.visibility = View.GONE
                btnOpen.visibility = View.VISIBLE
                btnDel.visibility = View.VISIBLE
            } else {
                //已发布
                btnDel.visibility = View.GONE
                btnOpen.visibility = View.GONE
                llBottom.visibility = View.GONE
                ivState.visibility = View.VISIBLE
            }
            btnOpen.setOnClickListener { listener?.onItemClicked(adapterPosition, data) }
            // -1 stands for a delete request instead of a position, so the listener must check pos
            // before using it as an index.
            btnDel.setOnClickListener { listener?.onItemClicked(-1, data) }
        }
    }

    interface IssueExamItemClickListener {
        fun onItemClicked(pos: Int, data: IssueExam)
    }
}
