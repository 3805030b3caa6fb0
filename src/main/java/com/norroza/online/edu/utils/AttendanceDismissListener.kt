/*
 * Closes the popup when the attached view is tapped, without reporting any result.
 */
package com.norroza.online.edu.utils

import android.view.View
import android.widget.PopupWindow

internal class AttendanceDismissListener(private val pop: PopupWindow) : View.OnClickListener {
    override fun onClick(v: View?) {
        pop.dismiss()
    }
}
