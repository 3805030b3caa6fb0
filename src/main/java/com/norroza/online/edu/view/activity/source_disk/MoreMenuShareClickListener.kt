/*
 * Handles a popup menu action on one file. It shows a confirm dialog with the R.string.是否取消该文件共享
 * text and on button index 1 passes the whole DiskFiles object to getShareIn.
 */
package com.norroza.online.edu.view.activity.source_disk

import android.view.View
import android.widget.PopupWindow
import com.norroza.online.edu.R
import com.norroza.online.edu.api.bean.response.source_disk.DiskFiles
import com.norroza.online.edu.widget.MessageDialog

class MoreMenuShareClickListener(
    private val activity: DiskFolderActivity,
    private val data: DiskFiles,
    private val pop: PopupWindow
) : View.OnClickListener {
    override fun onClick(v: View?) {
        activity.showConfirm(object : MessageDialog.ButtonClickListener{
            override fun onClick(v: View?, which: Int) {
                if (which == 1){
                    activity.getShareIn(data)
                }
            }
        }, activity.getString(R.string.是否取消该文件共享))
        // The popup closes right after the dialog opens, whatever the user picks later.
        pop.dismiss()
    }
}
