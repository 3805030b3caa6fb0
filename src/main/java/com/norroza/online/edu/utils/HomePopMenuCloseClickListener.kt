/*
 * Dismisses the home menu popup on click without reporting any menu choice to a listener.
 */
package com.norroza.online.edu.utils

import android.view.View
import android.widget.PopupWindow

/**
 * 首页弹框菜单关闭点击监听
 */
internal class HomePopMenuCloseClickListener(private val pop: PopupWindow) : View.OnClickListener {
    override fun onClick(v: View?) {
        pop.dismiss()
    }
}
