/*
 * Closes the popup first and then reports -1 to the position listener, so the listener runs after
 * dismissal.
 */
package com.norroza.online.edu.utils

import android.view.View
import android.widget.PopupWindow

internal class GuideDismissListener(private val pop: PopupWindow, private val listener: PopWindowUtil.PositionListener) : View.OnClickListener {
    override fun onClick(v: View?) {
        pop.dismiss(); listener.onResult(-1)
    }
}
