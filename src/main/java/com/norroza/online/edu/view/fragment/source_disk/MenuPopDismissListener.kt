/*
 * Closes the menu popup it was given on any click of the view.
 */
package com.norroza.online.edu.view.fragment.source_disk

import android.view.View
import android.widget.PopupWindow

/**
 * 点击关闭菜单弹窗
 */
internal class MenuPopDismissListener(private val pop: PopupWindow) : View.OnClickListener {
    override fun onClick(v: View?) {
        pop.dismiss()
    }
}
