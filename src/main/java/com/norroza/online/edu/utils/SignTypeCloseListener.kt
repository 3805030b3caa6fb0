package com.norroza.online.edu.utils

import android.view.View
import android.widget.PopupWindow

internal class SignTypeCloseListener(private val pop: PopupWindow) : View.OnClickListener {
    override fun onClick(v: View?) {
        // Closes the popup without notifying the listener.
        pop.dismiss()
    }
}
