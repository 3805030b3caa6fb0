/*
 * Dismisses the course popup when its close view is clicked, and reports nothing to any listener.
 */
package com.norroza.online.edu.utils

import android.view.View
import android.widget.PopupWindow

/**
 * 课程弹框关闭监听
 */
internal class LessonPopCloseClickListener(private val pop: PopupWindow) : View.OnClickListener {
    override fun onClick(v: View?) {
        pop.dismiss()
    }
}
