/*
 * Dismisses the sign-code input popup when its close view is clicked, and reports nothing.
 */
package com.norroza.online.edu.utils

import android.view.View
import android.widget.PopupWindow

/**
 * 输入签到码弹框关闭监听
 */
internal class InputSignCodeCloseClickListener(private val pop: PopupWindow) : View.OnClickListener {
    override fun onClick(v: View?) {
        pop.dismiss()
    }
}
