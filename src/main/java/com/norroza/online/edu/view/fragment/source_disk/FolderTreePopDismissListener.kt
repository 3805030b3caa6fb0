/*
 * Closes the folder tree popup it was given on any click.
 */
package com.norroza.online.edu.view.fragment.source_disk

import android.view.View
import android.widget.PopupWindow

//点击关闭文件夹树弹窗
internal class FolderTreePopDismissListener(private val pop: PopupWindow) : View.OnClickListener {
    override fun onClick(v: View?) {
        pop.dismiss()
    }
}
