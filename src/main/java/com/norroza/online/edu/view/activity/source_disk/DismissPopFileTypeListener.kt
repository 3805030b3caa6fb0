/*
 * Closes the given popup when the view it is attached to is clicked.
 */
package com.norroza.online.edu.view.activity.source_disk

import android.view.View
import android.widget.PopupWindow

internal class DismissPopFileTypeListener(private val pop: PopupWindow) : View.OnClickListener{

    override fun onClick(view: View?) {
        pop.dismiss()
    }
}
