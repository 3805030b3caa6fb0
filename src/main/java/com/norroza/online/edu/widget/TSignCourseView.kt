/*
 * Shows one teacher sign-in course entry: initSign writes a schedule line and a course detail
 * block from a ResTeacherSignIn, and setFocus sets the selected state of both text views.
 */
package com.norroza.online.edu.widget

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.TextView
import com.norroza.online.edu.R
import com.norroza.online.edu.api.bean.response.check_work_attendance.ResTeacherSignIn
import unnamed.getRes
import unnamed.keyValue

class TSignCourseView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    LinearLayout(context, attrs, defStyleAttr) {
    /**
     * Starts true, but reaches the views only once setFocus is called.
     */
    private var hasFocus = true

    init {
        init()
    }

    private fun init() {
        LayoutInflater.from(context).inflate(R.layout.t_sign_course_view, this, true)
    }


    @SuppressLint("SetTextI18n")
    fun initSign(detail: ResTeacherSignIn?) {
        // A null detail leaves the views as they are.
        detail?.let {
            findViewById<TextView>(R.id.tvName).text =
                context.getString(R.string.周次值, it.weekNumber) + "  " + when (it.dayWeek) {
                    1 -> context.getRes(R.string.周一)
                    2 -> context.getRes(R.string.周二)
                    3 -> context.getRes(R.string.周三)
                    4 -> context.getRes(R.string.周四)
                    5 -> context.getRes(R.string.周五)
                    6 -> context.getRes(R.string.周六)
                    else -> context.getRes(R.string.周日)
                } + "  " + it.timeStr
            // Each keyValue pair is followed by a newline, so the text ends with a trailing line
            // break.
            findViewById<TextView>(R.id.tvLesson).text =
                context.keyValue(R.string.课程名称, it.courseOfflineName) + "\n" +
                        context.keyValue(R.string.上课班级, it.classesName) + "\n" +
                        context.keyValue(R.string.上课地点, it.room) + "\n"
        }
    }

    fun setFocus(b: Boolean) {
        hasFocus = b
        findViewById<TextView>(R.id.tvName).isSelected = hasFocus
        findViewById<TextView>(R.id.tvLesson).isSelected = hasFocus
    }

    companion object {
        private var TAG = "TSignCourseView"
    }

}
