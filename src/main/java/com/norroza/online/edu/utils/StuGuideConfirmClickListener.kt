/*
 * Dismisses the popup first and then reports 1, so the listener runs with the popup already
 * closed.
 */
package com.norroza.online.edu.utils

import android.view.View
import android.widget.PopupWindow

class StuGuideConfirmClickListener(private val pop: PopupWindow,
                                   private val result: PopWindowUtil.PositionListener
) : View.OnClickListener {
    override fun onClick(v: View?) {
        pop.dismiss()
        result.onResult(1)
    }

}
