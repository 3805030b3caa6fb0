/*
 * Click handler that only dismisses the popup it was built with.
 */
package com.norroza.online.edu.utils

import android.view.View
import android.widget.PopupWindow

class Role3DismissClickListener(private val pop: PopupWindow) : View.OnClickListener {
    override fun onClick(v: View?) {
        pop.dismiss()
    }

}
