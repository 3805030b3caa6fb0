/*
 * Closes the version popup it was given when the clicked view is tapped.
 */
package com.norroza.online.edu.view.fragment.source_disk

import android.view.View
import android.widget.PopupWindow

/**
 * 点击关闭版本弹窗
 */
internal class VersionPopDismissListener(private val pop: PopupWindow) : View.OnClickListener {
    override fun onClick(v: View?) {
        pop.dismiss()
    }
}
