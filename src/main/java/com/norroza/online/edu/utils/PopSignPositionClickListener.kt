/*
 * Action button of the sign-in popup: it reports position 0 to PositionListener first and only
 * then dismisses the popup.
 */
package com.norroza.online.edu.utils

import android.view.View
import android.widget.PopupWindow

/**
 * 签到窗口 按钮点击事件
 */
class PopSignPositionClickListener(private val listener: PopWindowUtil.PositionListener,
                                   private val pop: PopupWindow) : View.OnClickListener {
    override fun onClick(v: View?) {
        listener.onResult(0)
        pop.dismiss()
    }

}
