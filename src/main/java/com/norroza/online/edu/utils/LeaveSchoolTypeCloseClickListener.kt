/*
 * Dismisses the leave-type popup on click and leaves both radio buttons and any listener
 * untouched.
 */
package com.norroza.online.edu.utils

import android.view.View
import android.widget.PopupWindow

/**
 * 离校类型弹框关闭点击监听
 */
internal class LeaveSchoolTypeCloseClickListener(private val pop: PopupWindow) : View.OnClickListener {
    override fun onClick(v: View?) {
        pop.dismiss()
    }
}
