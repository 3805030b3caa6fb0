/*
 * Opens the menu popup only when the activity has file permission. Otherwise it shows a permission
 * dialog whose action calls requestPermission, and the menu is not opened afterwards.
 */
package com.norroza.online.edu.view.activity.source_disk

import android.view.View
import com.norroza.online.edu.R

/**
 * 显示菜单弹窗，无文件权限时先申请权限
 *
 */
class ShowMenuClickListener(private val activity: DiskFolderActivity) : View.OnClickListener {
    override fun onClick(v: View?) {
        if (activity.hasPermission()) {
            activity.showMenuPop()
        } else {
            activity.dialogPermission(
                activity.getString(R.string.filesPermission)
            ) { activity.requestPermission() }
        }
    }
}
