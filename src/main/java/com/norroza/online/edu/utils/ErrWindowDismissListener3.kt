/*
 * Dismisses the popup window passed to its constructor each time the listened view is clicked.
 */
package com.norroza.online.edu.utils

import android.view.View
import android.widget.PopupWindow

/**
 * 点击后关闭弹窗
 */
internal class ErrWindowDismissListener3(private val pop: PopupWindow) : View.OnClickListener {

    override fun onClick(v: View?) {
        pop.dismiss()
    }

}
