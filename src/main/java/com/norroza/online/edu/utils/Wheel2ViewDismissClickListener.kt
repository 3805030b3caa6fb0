package com.norroza.online.edu.utils

import android.view.View
import android.widget.PopupWindow

/**
 * Closes the two-wheel popup only; no time value is reported.
 */
class Wheel2ViewDismissClickListener(private val pop: PopupWindow) : View.OnClickListener {
    override fun onClick(v: View?) {
        pop.dismiss()
    }

}
