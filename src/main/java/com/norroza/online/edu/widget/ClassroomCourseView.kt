/*
 * Shows one classroom course as a vertical list of label and value rows, or a no-data message when
 * no course is given. Every constructor inflates the same layout, and initDetail fills it. Each
 * call clears the old rows first, so repeated calls replace the content. initContent builds every
 * row from one string that joins a label and a value with a full-width colon, and splits it back
 * into two text views.
 */
package com.norroza.online.edu.widget

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.norroza.online.edu.R
import com.norroza.online.edu.api.bean.response.images_manage.ClassroomCourse
import unnamed.getRes
import unnamed.show

/**
 * 教室课程表View
 */
class ClassroomCourseView : LinearLayout {
    private val mTag: String = this.javaClass.name

    constructor(context: Context) : super(context) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init()
    }

    private fun init() {
        // Attaching to this view makes the layout's children part of this LinearLayout, so
        // initDetail can find llContent and tvNoData.
        LayoutInflater.from(context).inflate(R.layout.view_classroom_course, this@ClassroomCourseView, true)
    }

    @SuppressLint("SuspiciousIndentation")
    fun initDetail(course: ClassroomCourse?) {
        val llContent = findViewById<LinearLayout>(R.id.llContent)
        val tvNoData = findViewById<TextView>(R.id.tvNoData)
        // Cleared before both branches, so a null course also removes rows left from an earlier
        // call.
        llContent.removeAllViews()
        if (course == null) {
            llContent.show(false)
            tvNoData.show(true)
        } else {
            llContent.show(true)
            tvNoData.show(false)
            llContent.addView(initContent(context.getString(R.string.课程名称) + "：" + course.courseName))
            // Without ready-made section text, the row is built from week number, weekday and part
            // of day. For example, dayWeek 3 and timeDay 1 give the week text, a plus sign, the
            // third weekday string, a space, the timeDay 1 string and sectionName. A dayWeek
            // outside 1 to 6 uses the last weekday string, and a timeDay outside 0 to 4 uses the
            // last part-of-day string.
            if (course.courseSection.isNullOrEmpty()) {
                llContent.addView(
                    initContent(
                        "${context.getString(R.string.课程节次)}：${context.getString(R.string.周次值, course.weekNumber)}+${
                            when (course.dayWeek) {
                                1 -> context.getRes(R.string.周一)
                                2 -> context.getRes(R.string.周二)
                                3 -> context.getRes(R.string.周三)
                                4 -> context.getRes(R.string.周四)
                                5 -> context.getRes(R.string.周五)
                                6 -> context.getRes(R.string.周六)
                                else -> context.getRes(R.string.周日)
                            }
                        } " + "${
                            when (course.timeDay) {
                                0 -> context.getRes(R.string.早上)
                                1 -> context.getRes(R.string.上午)
                                2 -> context.getRes(R.string.中午)
                                3 -> context.getRes(R.string.下午)
                                4 -> context.getRes(R.string.傍晚)
                                else -> context.getRes(R.string.晚上)
                            }
                        }${course.sectionName} \n"
                    )
                )

            } else {
                llContent.addView(initContent(context.getString(R.string.课程节次) + "：" + course.courseSection))
            }
            llContent.addView(initContent(context.getString(R.string.上课时间) + "：" + course.courseStartTime + "~" + course.courseEndTime))
            llContent.addView(initContent(context.getString(R.string.任课教师) + "：" + course.teacherName))
            llContent.addView(initContent(context.getString(R.string.上课班级) + "：" + course.classesName))
        }
    }

    private fun initContent(detail: String): View {
        val key: String
        val value: String
        val view =
            LayoutInflater.from(context).inflate(R.layout.item_left_right_view, null, true)
        val tvKey = view.findViewById<TextView>(R.id.tvKey)
        val tvValue = view.findViewById<TextView>(R.id.tvValue)
        // For "A：B", A goes to tvKey and B to tvValue. Text after a second colon is dropped, and
        // text with no colon fills only tvKey.
        if (detail.contains("：")) {
            val array = detail.split("：")
            key = array[0]
            tvKey.text = key
            if (array.size > 1) {
                value = array[1]
                tvValue.text = value
            }
        } else {
            tvKey.text = detail
        }
        return view
    }

}
