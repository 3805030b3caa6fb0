/*
 * Shows teacher-side work records as item_issue_work rows in a RecyclerView, each with a title,
 * work type, course details, submission and grading counts, and a set of action buttons.
 * onCreateViewHolder inflates a row, and onBindViewHolder passes the record at that position, plus
 * the current listener, to ViewHolder.setData. setData fills the texts, shows or hides whole
 * sections, and wires every clickable view to report a clickType together with its record. The
 * adapter owns the list: clear empties it and addData appends and refreshes, so a reload is clear
 * followed by addData.
 */
package com.norroza.online.edu.common.adapter.work

import android.annotation.SuppressLint
import android.content.Context
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.norroza.online.edu.R
import com.norroza.online.edu.api.bean.response.ResTeachWork
import unnamed.AppConfig
import unnamed.DateUtils
import unnamed.TextStyleUtils
import unnamed.show

class TeachIssueLessonWorkAdpter(
    private var mDataList: ArrayList<ResTeachWork.TeachWork>,
    private val context: Context?
) : RecyclerView.Adapter<TeachIssueLessonWorkAdpter.ViewHolder>() {
    /**
     * Read only when a row is bound, so rows bound before setOnItemClickListener keep the earlier
     * value until they are bound again; while it is null, clicks do nothing.
     */
    private var mListener: OnItemClickListener? = null

    override fun getItemCount(): Int = mDataList.size

    /**
     * 学生是否能查看自省
     * 已批改比例达到设定比例（未设定时为100）才可查看自省，设定比例不大于0时直接可查看
     */
    private fun canIntrospection(data: ResTeachWork.TeachWork): Boolean {
        val rate = data.reviewCheckRate ?: 100
        if (rate <= 0) {
            return true
        }
        // With reviewCheckRate 60 and checkedRate 75, 75 >= 60 and the button shows. A null
        // checkedRate counts as 0, so the button then shows only when the rate is at most 0.
        return (data.checkedRate ?: 0) >= rate
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.setData(mDataList[position], mListener,context)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_issue_work, parent, false))
    }

    /**
     * Action reported to the listener with the row's record; SEE comes from both a tap on the
     * whole row and btnSee.
     */
    enum class clickType {
        DEL, ISSUE, CORRECT, CLASS, SEE, PUBLISH, INTROSPECTION
    }

    interface OnItemClickListener {
        fun onItemClicked(type: clickType, data: ResTeachWork.TeachWork)
    }

    fun setOnItemClickListener(listener: OnItemClickListener) {
        mListener = listener
    }

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val tvTitle: TextView = itemView.findViewById(R.id.tvTitle)
        private val tvClass: TextView = itemView.findViewById(R.id.tvClass)
        private val tvLesson: TextView = itemView.findViewById(R.id.tvLesson)
        private val tvScore: TextView = itemView.findViewById(R.id.tvScore)
        private val llBottom: LinearLayout = itemView.findViewById(R.id.llBottom)
        private val llNum: LinearLayout = itemView.findViewById(R.id.llNum)
        private val llBottom2: LinearLayout = itemView.findViewById(R.id.llBottom2)
        private val isCommit: TextView = itemView.findViewById(R.id.isCommit)
        private val notCommit: TextView = itemView.findViewById(R.id.notCommit)
        private val isCorrect: TextView = itemView.findViewById(R.id.isCorrect)
        private val notCorrect: TextView = itemView.findViewById(R.id.notCorrect)
        private val btnDel: Button = itemView.findViewById(R.id.btnDel)
        private val btnPublish: Button = itemView.findViewById(R.id.btnPublish)
        private val btnCorrect: Button = itemView.findViewById(R.id.btnCorrect)
        private val btnSee: Button = itemView.findViewById(R.id.btnSee)
        private val btnIntrospection: Button = itemView.findViewById(R.id.btnIntrospection)
        private val btnIssue: Button = itemView.findViewById(R.id.btnIssue)


        @SuppressLint("SetTextI18n")
        fun setData(data: ResTeachWork.TeachWork, listener: OnItemClickListener?, context: Context?) {
            // The title may contain HTML markup and is rendered through setImgHtml instead of
            // being set as plain text.
            setImgHtml(data.name, tvTitle)
            // workType 2 adds the course name and course time lines; any other value shows only
            // the type label. Setting text here, not appending, clears what a recycled row held
            // before.
            if (data.workType == 2) {
                tvLesson.text = tvLesson.context.getString(R.string.作业类型值, tvLesson.context.getString(R.string.课程作业))
                tvLesson.append("\n" + tvLesson.context.getString(R.string.课程名称) + "：" + data.courseName)
                tvLesson.append("\n" + tvLesson.context.getString(R.string.课程节次) + "：" + data.courseTimeData)
            } else {
                tvLesson.text = tvLesson.context.getString(R.string.作业类型值, tvLesson.context.getString(R.string.班级作业))
            }
            // A non-null classDtos selects the layout with the class link, the counts and the
            // score, and hides llBottom2; null selects the reverse. Both branches set every
            // toggled view, because recycled rows keep the visibility of earlier records.
            if (data.classDtos != null) {
                llBottom.visibility = View.VISIBLE
                tvClass.visibility = View.VISIBLE
                llNum.visibility = View.VISIBLE
                llBottom2.visibility = View.GONE
                tvScore.text = tvScore.context.getString(R.string.分值, TextStyleUtils.formatFloatMinDecimals(data.questionTotalScore))
                // Whether the score shows depends only on mcqHalf being null, not on the score
                // value itself.
                tvScore.visibility = if (data.mcqHalf == null) View.GONE else View.VISIBLE
                tvLesson.append("\n" + tvLesson.context.getString(R.string.布置时间) + "：" + DateUtils.formatTimestamp(data.releaseTime, "yyyy-MM-dd HH:mm:ss"))
                tvLesson.append("\n" + tvLesson.context.getString(R.string.截止提交时间) + "：" + data.deadline)
                if (data.workType == 2) {
                    tvLesson.append("\n" + tvLesson.context.getString(R.string.请假人数) + "：" + data.leaveStudentCount)
                }
                // colorText colors only the count part of each label, using green, red or blue as
                // given per line.
                isCommit.text = TextStyleUtils.colorText(isCommit.context.getString(R.string.isCommit) + "：" + data.donePersons, data.donePersons.toString(), AppConfig.colorGreen)
                notCommit.text = TextStyleUtils.colorText(isCommit.context.getString(R.string.未提交) + "：" + data.toDoPersons, data.toDoPersons.toString(), AppConfig.colorRed)
                isCorrect.text = TextStyleUtils.colorText(isCommit.context.getString(R.string.isChecked) + "：" + data.checkedCount, data.checkedCount.toString(), AppConfig.colorGreen)
                notCorrect.text = TextStyleUtils.colorText(isCommit.context.getString(R.string.未批改) + "：" + data.notCheckedCount, data.notCheckedCount.toString(), AppConfig.colorBlue)
            } else {
                llNum.visibility = View.GONE
                llBottom.visibility = View.GONE
                tvClass.visibility = View.GONE
                llBottom2.visibility = View.VISIBLE
                tvScore.visibility = View.GONE
            }
            // version 1 shows the correct button, and explainState 1 enables publish; any other
            // value hides or disables them.
            btnCorrect.visibility = if (data.version == 1) View.VISIBLE else View.GONE
            btnPublish.isEnabled = data.explainState == 1
            btnIntrospection.show(canIntrospection(data))

            // Listeners are set again on each bind, so a recycled row reports its current record
            // rather than the one it showed before.
            itemView.setOnClickListener {
                listener?.onItemClicked(clickType.SEE, data)
            }
            tvClass.setOnClickListener {
                listener?.onItemClicked(clickType.CLASS, data)
            }
            btnCorrect.setOnClickListener {
                listener?.onItemClicked(clickType.CORRECT, data)
            }
            btnDel.setOnClickListener {
                listener?.onItemClicked(clickType.DEL, data)
            }
            btnIssue.setOnClickListener {
                listener?.onItemClicked(clickType.ISSUE, data)
            }
            btnSee.setOnClickListener {
                listener?.onItemClicked(clickType.SEE, data)
            }
            btnPublish.setOnClickListener {
                listener?.onItemClicked(clickType.PUBLISH, data)
            }
            btnIntrospection.setOnClickListener {
                listener?.onItemClicked(clickType.INTROSPECTION, data)
            }
        }
    }

    /**
     * Does not call a notify method itself; the view refreshes when addData calls
     * notifyDataSetChanged.
     */
    fun clear() {
        mDataList.clear()
    }

    /**
     * The new records are appended after the existing ones, and the whole list is refreshed, not
     * just the added range.
     */
    fun addData(dataList: java.util.ArrayList<ResTeachWork.TeachWork>) {
        mDataList.addAll(dataList)
        notifyDataSetChanged()
    }


    /**
     * 含<img>标签的文本交给TextStyleUtils处理，否则直接按HTML显示
     */
     fun setImgHtml(txt: String, view: TextView) {
        // Text with an img tag goes to TextStyleUtils with the adapter's context, which may be
        // null; other text is parsed by Html.fromHtml.
        if (txt.contains("<img")) {
            TextStyleUtils.setHtmlText(txt,view,context)
        } else {
            view.text = Html.fromHtml(txt)
        }
    }
}
