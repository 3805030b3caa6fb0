/*
 * Puts the version popup into restore mode. The cancel text is hidden and emptied, INVISIBLE keeps
 * its space in the layout, and the confirm button shows the restore label.
 */
package com.norroza.online.edu.view.fragment.source_disk

import android.view.View
import android.widget.TextView

/**
 * 版本弹窗恢复操作的点击监听器
 */
internal class VersionPopRestoreListener(private val tvCancel: TextView, private val tvConfirm: TextView) :
    View.OnClickListener {
    override fun onClick(v: View?) {
        tvCancel.visibility = View.INVISIBLE
        tvCancel.text = ""
        tvConfirm.text = "恢复"
    }

}
