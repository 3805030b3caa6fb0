/*
 * Click handler that closes its popup and reports nothing to any listener.
 */
package com.norroza.online.edu.utils

import android.view.View
import android.widget.PopupWindow

class WhiteSimpleList2DismissClickListener(private val pop: PopupWindow) : View.OnClickListener {
    override fun onClick(v: View?) {
        pop.dismiss()
    }

}
