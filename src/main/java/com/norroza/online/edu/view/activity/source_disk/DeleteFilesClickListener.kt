/*
 * Clicking asks the activity to confirm deleting one file and deletes it only when the dialog
 * reports button type 1.
 */
package com.norroza.online.edu.view.activity.source_disk

import android.view.View
import android.widget.PopupWindow

import com.norroza.online.edu.R
import com.norroza.online.edu.api.bean.response.source_disk.DiskFiles
import com.norroza.online.edu.widget.MessageDialog

internal class DeleteFilesClickListener(
        private val activity:DiskFolderActivity,
        private val data:DiskFiles,
        private val pop: PopupWindow) : View.OnClickListener{

    override fun onClick(view: View?) {
        activity.showConfirm(object :MessageDialog.ButtonClickListener{
            override fun onClick(view: View?, type: Int) {
               if (type == 1){
                   // The single id is wrapped in a list because deleteFile takes a list of ids.
                   activity.deleteFile(arrayListOf(data.id))
               }
            }
        }, activity.getString(R.string.是否删除选中的文件))
        pop.dismiss()
    }
}
