/*
 * Deletes the files checked in the activity's tree adapter after the user confirms. If the adapter
 * is null or nothing is checked, it only shows a toast asking the user to select a folder.
 */
package com.norroza.online.edu.view.activity.source_disk

import android.view.View
import com.norroza.online.edu.R
import com.norroza.online.edu.widget.MessageDialog
import unnamed.ToastUtils

/**
 * 删除事件
 */
class CheckedModeClickListener(private val activity: DiskFolderActivity) : View.OnClickListener {
    override fun onClick(v: View?) {
        val list = activity.mTreeAdapter?.getCheckedList()
        if (list.isNullOrEmpty()) {
            ToastUtils.showResToast(R.string.selectFolder)
        } else {
            activity.showConfirm(object : MessageDialog.ButtonClickListener{
                override fun onClick(v: View?, which: Int) {
                    // Only button index 1 starts the deletion, and any other index closes the
                    // dialog without deleting.
                    if (which == 1) {
                        activity.deleteFile(activity.mTreeAdapter!!.getCheckedList())
                    }
                }
            }, activity.getString(R.string.是否删除选中的文件))
        }
    }
}
