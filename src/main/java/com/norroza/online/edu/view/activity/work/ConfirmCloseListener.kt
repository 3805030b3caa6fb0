/*
 * Dismisses the held popup window when its view is clicked, whatever view is passed in.
 */
package com.norroza.online.edu.view.activity.work

import android.view.View
import android.widget.PopupWindow

class ConfirmCloseListener(private val pop: PopupWindow) : View.OnClickListener{
    override fun onClick(view: View?) {
        pop.dismiss()
    }

}
