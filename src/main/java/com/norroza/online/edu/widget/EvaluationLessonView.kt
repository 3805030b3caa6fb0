/*
 * Binds one EvaluationClassSchedule to a row inflated into this LinearLayout: the course name as
 * the title, and a multi-line summary of teacher, week, weekday, time slot, class and room.
 * initTable must be called after construction to fill the row and hook up taps. A tap on rlPArent
 * is only forwarded to the onClick lambda, and the owner decides what selection means. The ivCheck
 * icon shows the schedule's isSelected on bind and is then updated through setSelected.
 */
package com.norroza.online.edu.widget

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.norroza.online.edu.R
import com.norroza.online.edu.api.bean.response.supervisor_evalution.EvaluationClassSchedule
import unnamed.getRes
import unnamed.show

class EvaluationLessonView : LinearLayout {
    private var table: EvaluationClassSchedule? = null
    private val TAG = this::class.java.name//日志tag
    private var isEnable: Boolean = true
    private var selected: Boolean = false
    var onClick: (() -> Unit?)? = null

    constructor(context: Context) : super(context) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init(context)
    }
    /**
     * Every constructor calls this. attachToRoot=true adds the layout's children to this view,
     * which lets initTable find them with findViewById.
     */
    private fun init(context: Context) {
        LayoutInflater.from(context).inflate(R.layout.item_supervisor_lesson_vp, this, true)
    }

    @SuppressLint("SetTextI18n")
    fun initTable(table: EvaluationClassSchedule) {
        this.table = table
        this.table?.apply schedule@{
            findViewById<TextView>(R.id.tvTitle).apply {
                text = this@schedule.courseOfflineName
            }
            findViewById<TextView>(R.id.tvLessonInfo).apply {
                // Each part ends with " \n", giving four lines. dayWeek 3 picks R.string.周三 and
                // timeDay 1 picks R.string.上午. Any dayWeek outside 1–6, such as 0 or 7, falls to
                // 周日, and any timeDay outside 0–4 falls to 晚上. The room line joins
                // teachingBuilding, teachingBuildingNumber and schoolPlaceNumber with "-".
                text = this@schedule.courseOfflineTeacher + " \n" +
                        this@EvaluationLessonView.context.getString(R.string.周次值, this@schedule.weekNumber) +
                        "+" + when (this@schedule.dayWeek) {
                    1 -> this@EvaluationLessonView.context.getRes(R.string.周一)
                    2 -> this@EvaluationLessonView.context.getRes(R.string.周二)
                    3 -> this@EvaluationLessonView.context.getRes(R.string.周三)
                    4 -> this@EvaluationLessonView.context.getRes(R.string.周四)
                    5 -> this@EvaluationLessonView.context.getRes(R.string.周五)
                    6 -> this@EvaluationLessonView.context.getRes(R.string.周六)
                    else -> this@EvaluationLessonView.context.getRes(R.string.周日)
                } + " " + when (this@schedule.timeDay) {
                    0 -> this@EvaluationLessonView.context.getRes(R.string.早上)
                    1 -> this@EvaluationLessonView.context.getRes(R.string.上午)
                    2 -> this@EvaluationLessonView.context.getRes(R.string.中午)
                    3 -> this@EvaluationLessonView.context.getRes(R.string.下午)
                    4 -> this@EvaluationLessonView.context.getRes(R.string.傍晚)
                    else -> this@EvaluationLessonView.context.getRes(R.string.晚上)
                } + this@schedule.timesName + " \n" +
                        this@schedule.classesName + " \n" + this@schedule.teachingBuilding+"-"+this@schedule.teachingBuildingNumber+
                        "-"+this@schedule.schoolPlaceNumber+" "
            }
            // The icon and the parent's selected state come from the bean, and the selected field
            // is not updated here.
            findViewById<ImageView>(R.id.ivCheck).show(this@schedule.isSelected)
            findViewById<RelativeLayout>(R.id.rlPArent).isSelected = this@schedule.isSelected
            // The tap changes no state in this view, so any change of selection has to come from
            // the callback's owner.
            findViewById<RelativeLayout>(R.id.rlPArent).setOnClickListener {
               onClick?.invoke()
            }
        }
    }
    fun setEnable(isEnable: Boolean) {
        this.isEnable = isEnable
    }
    /**
     * super is not called, so only this field and the icon change, not the LinearLayout's own
     * selected state.
     */
    override fun setSelected(selected: Boolean) {
        this.selected = selected
        findViewById<ImageView>(R.id.ivCheck).show(selected)
    }
}
