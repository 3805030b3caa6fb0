/*
 * Dismisses the guide popup when its skip view is clicked and reports nothing to any listener.
 */
package com.norroza.online.edu.utils

import android.view.View
import android.widget.PopupWindow

/**
 * 引导弹框关闭点击监听
 */
internal class GuidePopSkipClickListener(private val pop: PopupWindow) : View.OnClickListener {
    override fun onClick(v: View?) {
        pop.dismiss()
    }
}
