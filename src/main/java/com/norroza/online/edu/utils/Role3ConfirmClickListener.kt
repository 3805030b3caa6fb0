/*
 * Reports position 0 to the optional listener and then dismisses the popup; a null listener still
 * closes it.
 */
package com.norroza.online.edu.utils

import android.view.View
import android.widget.PopupWindow

class Role3ConfirmClickListener(private val onPopResult: PopWindowUtil.PositionListener?,
                                private val pop: PopupWindow
) : View.OnClickListener {
    override fun onClick(v: View?) {
        onPopResult?.onResult(0)
        pop.dismiss()
    }

}
