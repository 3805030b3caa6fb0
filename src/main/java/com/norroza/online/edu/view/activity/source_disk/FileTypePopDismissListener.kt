/*
 * A click listener that only dismisses the PopupWindow given to its constructor.
 */
package com.norroza.online.edu.view.activity.source_disk

import android.view.View
import android.widget.PopupWindow

class FileTypePopDismissListener(private val pop: PopupWindow) : View.OnClickListener {
    override fun onClick(v: View?) {
        pop.dismiss()
    }
}
