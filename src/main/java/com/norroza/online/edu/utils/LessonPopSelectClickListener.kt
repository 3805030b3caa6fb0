/*
 * Reports the schedule entry's courseId to the position listener when clicked, then dismisses the
 * course popup, so the listener runs while the popup is still showing.
 */
package com.norroza.online.edu.utils

import android.view.View
import android.widget.PopupWindow

import com.norroza.online.edu.api.bean.response.class_schedule.TClassSchedule

/**
 * 课程弹框选择监听，回传课程id
 */
internal class LessonPopSelectClickListener(private val listener: PopWindowUtil.PositionListener, private val table: TClassSchedule, private val pop: PopupWindow) : View.OnClickListener {
    override fun onClick(v: View?) {
        listener.onResult(table.courseId)
        pop.dismiss()
    }
}
