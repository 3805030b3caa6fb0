/*
 * Clears a parent signature item by emptying its local path and uploaded URL. It then restores the
 * add placeholder image and hides the delete button.
 */
package com.norroza.online.edu.view.activity.attendance

import android.view.View
import android.widget.ImageView
import com.norroza.online.edu.R

class ParentSignClearListener(private val item: ApplyAttendanceActivity.ParentSignItem
                              , private val iv: ImageView, private val ivDel: ImageView) : View.OnClickListener {
    override fun onClick(v: View) {
        item.localPath = ""
        item.uploadedUrl = ""
        iv.setImageResource(R.mipmap.pic_add)
        ivDel.visibility = View.GONE
    }
}
