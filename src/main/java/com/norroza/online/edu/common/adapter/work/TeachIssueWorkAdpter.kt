/*
 * Binds a list of teacher work items into RecyclerView rows, and each row takes one of two layouts
 * depending on whether the item carries class data. The adapter holds the backing list and one
 * optional listener. onBindViewHolder passes both to ViewHolder.setData, which fills the texts,
 * toggles visibility and wires each clickable view to report a clickType together with the item.
 * clear() only empties the list without notifying, so it is normally followed by addData, which
 * appends and calls notifyDataSetChanged.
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

class TeachIssueWorkAdpter(private var mDataList: ArrayList<ResTeachWork.TeachWork>, private val context: Context?) :
    RecyclerView.Adapter<TeachIssueWorkAdpter.ViewHolder>() {

    /**
     * Kinds of click reported to the listener; SEE is sent both by a tap on the whole row and by
     * btnSee.
     */
    enum class clickType {
        DEL, ISSUE, CORRECT, CLASS, SEE, PUBLISH, INTROSPECTION
    }

    /**
     * Read at bind time and captured in each row's click lambdas, so rows bound before
     * setOnItemClickListener keep a null listener until they are bound again.
     */
    private var mListener: OnItemClickListener? = null

    override fun getItemCount(): Int = mDataList.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val data = mDataList[position]
        holder.setData(data, mListener, context)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_issue_work, parent, false)
        return ViewHolder(view)
    }

    interface OnItemClickListener {
        fun onItemClicked(type: clickType, data: ResTeachWork.TeachWork)
    }

    fun setOnItemClickListener(listener: OnItemClickListener) {
        this.mListener = listener
    }

    /**
     * The RecyclerView is not told about the removal here; a following addData call refreshes it.
     */
    fun clear() {
        mDataList.clear()
    }

    fun addData(dataList: ArrayList<ResTeachWork.TeachWork>) {
        mDataList.addAll(dataList)
        this.notifyDataSetChanged()
    }

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val tvTitle = view.findViewById<TextView>(R.id.tvTitle)//标题
        private val tvClass = view.findViewById<TextView>(R.id.tvClass)//班级
        private val tvLesson = view.findViewById<TextView>(R.id.tvLesson)//课时
        private val tvScore = view.findViewById<TextView>(R.id.tvScore)//分值

        private val llBottom = view.findViewById<LinearLayout>(R.id.llBottom)//底部布局
        private val llNum = view.findViewById<LinearLayout>(R.id.llNum)//人数布局
        private val llBottom2 = view.findViewById<LinearLayout>(R.id.llBottom2)
        private val isCommit = view.findViewById<TextView>(R.id.isCommit)//已提交
        private val notCommit = view.findViewById<TextView>(R.id.notCommit)//未提交
        private val isCorrect = view.findViewById<TextView>(R.id.isCorrect)//已批改
        private val notCorrect = view.findViewById<TextView>(R.id.notCorrect)//未批改
        private val btnDel = view.findViewById<Button>(R.id.btnDel)
        private val btnPublish = view.findViewById<Button>(R.id.btnPublish)
        private val btnCorrect = view.findViewById<Button>(R.id.btnCorrect)
        private val btnSee = view.findViewById<Button>(R.id.btnSee)
        private val btnIntrospection = view.findViewById<Button>(R.id.btnIntrospection)//内省
        private val btnIssue = view.findViewById<Button>(R.id.btnIssue)

        @SuppressLint("SetTextI18n")
        fun setData(data: ResTeachWork.TeachWork, listener: OnItemClickListener?, context: Context?) {
            // The title may contain HTML markup; setImgHtml picks how it is rendered.
            setImgHtml(data.name, tvTitle)

            // A non-null classDtos selects the full layout with type, times, score and the four
            // submission/correction counts. Otherwise only the creation time is shown and
            // llBottom2 replaces llBottom.
            if (data.classDtos != null) {
                // For workType 2 the lesson text gets three lines: type, course name and course
                // period. Any other workType gets only the type line. In both cases the release
                // time and deadline are appended below afterwards.
                if (data.workType == 2) {//课程作业
                    tvLesson.text = tvLesson.context.getString(R.string.作业类型值, tvLesson.context.getString(R.string.课程作业))
                    tvLesson.append("\n" + tvLesson.context.getString(R.string.课程名称) + "：" + data.courseName)
                    tvLesson.append("\n" +tvLesson.context.getString(R.string.课程节次) + "：" + data.courseTimeData)
                } else {//班级作业
                    tvLesson.text = tvLesson.context.getString(R.string.作业类型值, tvLesson.context.getString(R.string.班级作业))
                }
                llBottom.visibility = View.VISIBLE
                tvClass.visibility = View.VISIBLE
                llNum.visibility = View.VISIBLE
                llBottom2.visibility = View.GONE

                // The score text is set even when it will be hidden, so the view never keeps an
                // older item's value.
                tvScore.text = tvScore.context.getString(R.string.分值, TextStyleUtils.formatFloatMinDecimals(data.questionTotalScore))
                // Shown only for a positive total, e.g. 5.5 shows the score and 0 hides it.
                tvScore.show(data.questionTotalScore > 0)
                //时间
                tvLesson.append("\n" + tvLesson.context.getString(R.string.布置时间) + "：" + DateUtils.formatTimestamp(data.releaseTime, "yyyy-MM-dd HH:mm:ss"))
                tvLesson.append("\n" + tvLesson.context.getString(R.string.截止提交时间) + "：" + data.deadline)

                // Each count is passed a second time as the substring to colour, with green for
                // submitted and checked, red for not submitted and blue for not checked.
                isCommit.text = TextStyleUtils.colorText((isCommit.context.getString(R.string.isCommit) + "：" + data.donePersons), data.donePersons.toString(), AppConfig.colorGreen)
                notCommit.text = TextStyleUtils.colorText((isCommit.context.getString(R.string.未提交) + "：" + data.toDoPersons), data.toDoPersons.toString(), AppConfig.colorRed)
                isCorrect.text = TextStyleUtils.colorText((isCommit.context.getString(R.string.isChecked) + "：" + data.checkedCount), data.checkedCount.toString(), AppConfig.colorGreen)
                notCorrect.text = TextStyleUtils.colorText((isCommit.context.getString(R.string.未批改) + "：" + data.notCheckedCount), data.notCheckedCount.toString(), AppConfig.colorBlue)
            } else {
                // Uses = rather than append, which drops any lines left in this recycled view by
                // an earlier item.
                tvLesson.text = isCommit.context.getString(R.string.创建时间) + "：" + data.createTime
                llNum.visibility = View.GONE
                llBottom.visibility = View.GONE
                tvClass.visibility = View.GONE
                llBottom2.visibility = View.VISIBLE
                tvScore.visibility = View.GONE
            }
            //批改
            btnCorrect.visibility = if (data.version == 1) View.VISIBLE else View.GONE
            // Publish stays visible but is clickable only when explainState is 1.
            btnPublish.isEnabled = data.explainState == 1

            btnIntrospection.show(canIntrospection(data))

            itemView.setOnClickListener { listener?.onItemClicked(clickType.SEE, data) }
            tvClass.setOnClickListener { listener?.onItemClicked(clickType.CLASS, data) }
            btnCorrect.setOnClickListener { listener?.onItemClicked(clickType.CORRECT, data) }
            btnDel.setOnClickListener { listener?.onItemClicked(clickType.DEL, data) }
            btnIssue.setOnClickListener { listener?.onItemClicked(clickType.ISSUE, data) }
            btnSee.setOnClickListener { listener?.onItemClicked(clickType.SEE, data) }
            btnPublish.setOnClickListener { listener?.onItemClicked(clickType.PUBLISH, data) }
            btnIntrospection.setOnClickListener { listener?.onItemClicked(clickType.INTROSPECTION, data) }
        }
    }

    /**
     * A missing reviewCheckRate counts as 100 and a missing checkedRate as 0, and a required rate
     * of zero or less always allows. Example: required 60 with checked 75 gives true. Required 60
     * with a null checked rate gives 0 >= 60, which is false. Both null gives 0 >= 100, which is
     * false.
     */
    private fun canIntrospection(data: ResTeachWork.TeachWork): Boolean {
        val checkRate = data.reviewCheckRate ?: 100
        if (checkRate <= 0) return true
        val checkedRate = data.checkedRate ?: 0
        return checkedRate >= checkRate
    }

    /**
     * Text containing "<img" is passed to TextStyleUtils.setHtmlText with the adapter's context.
     * Any other text is parsed with Html.fromHtml and set directly on the view.
     */
    fun setImgHtml(txt: String, view: TextView) {
        //如果字符串中包含有<img的则使用html显示
        if (txt.contains("<img")) {
            TextStyleUtils.setHtmlText(txt, view, context)
        } else {
            view.text = Html.fromHtml(txt)
        }
    }

}
