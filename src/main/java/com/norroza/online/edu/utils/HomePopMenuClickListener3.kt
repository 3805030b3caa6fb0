/*
 * Reports the string "3" for the third home menu entry, then dismisses the popup, so the listener
 * runs while the popup is still showing.
 */
package com.norroza.online.edu.utils

import android.view.View
import android.widget.PopupWindow

/**
 * 首页弹框菜单3点击监听
 */
internal class HomePopMenuClickListener3(private val listener: PopWindowUtil.StringResultListener, private val pop: PopupWindow) : View.OnClickListener {
    override fun onClick(v: View?) {
        listener.onResult("3")
        pop.dismiss()
    }
}
