/*
 * Handles the guide popup's confirm click by dismissing the popup first and then reporting the
 * fixed value 1 to the position listener.
 */
package com.norroza.online.edu.utils

import android.view.View
import android.widget.PopupWindow

/**
 * 引导弹框确定点击监听
 */
internal class GuidePopConfirmClickListener(private val pop: PopupWindow, private val listener: PopWindowUtil.PositionListener) : View.OnClickListener {
    override fun onClick(v: View?) {
        pop.dismiss()
        listener.onResult(1)
    }
}
