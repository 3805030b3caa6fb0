/*
 * Routes clicks in the attachment image grid. An add tile opens the picker or asks for file
 * permission, a delete tile removes that picture, and any other item opens a preview of the whole
 * list at its position.
 */
package com.norroza.online.edu.view.activity.attendance

import android.widget.ImageView
import com.norroza.online.edu.R
import com.norroza.online.edu.common.adapter.ImgAdapter

class ImgItemClickListener(private val activity: ApplyAttendanceActivity) : ImgAdapter.OnItemClickListener {
    override fun onItemClicked(pos: Int, data: String) {
        // The add check comes before the delete check, so data containing both strings is treated
        // as add.
        if (data.contains("pic_add")) {
            activity.findViewById<ImageView>(R.id.ivSafe).isSelected = false
            activity.findViewById<ImageView>(R.id.ivParent).isSelected = false
            if (activity.hasPermission()) {
                // Caps the selection at six pictures before the picker opens.
                activity.choiceUploadUtil?.MAX = 6
                activity.choiceUploadUtil?.setPic(activity.pic, false)
                activity.choiceUploadUtil?.showMatisseDialog()
            } else {
                val permission = activity.getString(R.string.filesPermission)
                activity.dialogPermission(permission) {
                    activity.requestPermission()
                }
            }
        } else if (data.contains("del")) {
            // pos must be a valid index into pic. The grid is refreshed after removal so that it
            // matches the list.
            activity.pic.removeAt(pos)
            activity.adapter.notifyDataSetChanged()
        } else {
            activity.showImgDialog(activity.pic, pos)
        }
    }
}
