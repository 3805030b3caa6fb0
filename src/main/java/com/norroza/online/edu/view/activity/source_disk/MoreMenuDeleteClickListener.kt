/*
 * Deletes one file from its popup menu. It asks the activity for confirmation, and on button index
 * 1 it passes deleteFile a one-element list that holds only data.id.
 */
package com.norroza.online.edu.view.activity.source_disk

import android.view.View
import android.widget.PopupWindow
import com.norroza.online.edu.R
import com.norroza.online.edu.api.bean.response.source_disk.DiskFiles
import com.norroza.online.edu.widget.MessageDialog

class MoreMenuDeleteClickListener(
    private val activity: DiskFolderActivity,
    private val data: DiskFiles,
    private val pop: PopupWindow
) : View.OnClickListener {
    override fun onClick(v: View?) {
        activity.showConfirm(object : MessageDialog.ButtonClickListener{
            override fun onClick(v: View?, which: Int) {
                if (which == 1){
                    activity.deleteFile(arrayListOf(data.id))
                }
            }
        }, activity.getString(R.string.是否删除选中的文件))
        // The popup closes as soon as the dialog opens, before the user answers, and the later
        // deletion uses only the saved activity and data.
        pop.dismiss()
    }
}
