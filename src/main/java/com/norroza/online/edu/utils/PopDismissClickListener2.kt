/*
 * Dismisses the given popup on click, acting the same as PopDismissClickListener.
 */
package com.norroza.online.edu.utils

import android.view.View
import android.widget.PopupWindow

/**
 *  Pop消失点击监听2
 */
class PopDismissClickListener2(private val pop: PopupWindow) : View.OnClickListener {
    override fun onClick(view: View?) {
        pop.dismiss()
    }
}
