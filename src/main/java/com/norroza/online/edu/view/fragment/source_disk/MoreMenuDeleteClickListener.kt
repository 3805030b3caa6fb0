/*
 * Opens the fragment's confirmation dialog and deletes only this file's id when the dialog reports
 * position 1. The popup is closed at once, without waiting for the answer.
 */
package com.norroza.online.edu.view.fragment.source_disk

import android.view.View
import android.widget.PopupWindow

import com.norroza.online.edu.api.bean.response.source_disk.DiskFiles

/**
 * 更多菜单删除监听
 */
internal class MoreMenuDeleteClickListener(
    private val fragment: DiskFolderFragment,
    private val data: DiskFiles,
    private val pop: PopupWindow
) : View.OnClickListener {
    override fun onClick(v: View?) {
        fragment.showConfirm({ _, position ->
            if (position == 1) {
                fragment.deleteFile(arrayListOf(data.id))
            }
        }, "是否删除选中的文件?")
        pop.dismiss()
    }
}
