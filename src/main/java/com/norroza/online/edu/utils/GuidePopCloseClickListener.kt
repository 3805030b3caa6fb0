/*
 * Closes the guide popup when its close view is clicked, with no other effect.
 */
package com.norroza.online.edu.utils

import android.view.View
import android.widget.PopupWindow

/**
 * 引导弹框关闭点击监听
 */
internal class GuidePopCloseClickListener(private val pop: PopupWindow) : View.OnClickListener {
    override fun onClick(v: View?) {
        pop.dismiss()
    }
}
