/*
 * Close button of the sign-in popup: it dismisses the popup without notifying any listener.
 */
package com.norroza.online.edu.utils

import android.view.View
import android.widget.PopupWindow

/**
 * 签到窗口 关闭按钮点击事件
 */
class PopSignDismissClickListener(private val pop: PopupWindow) : View.OnClickListener {
    override fun onClick(v: View?) {
        pop.dismiss()
    }

}
