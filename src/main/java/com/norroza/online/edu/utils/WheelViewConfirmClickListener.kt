/*
 * Confirms a three-wheel picker: each wheel's centre item is read as a string, all three are
 * passed with the popup to the listener, and then the popup is dismissed.
 */
package com.norroza.online.edu.utils

import android.view.View
import android.widget.PopupWindow
import com.norroza.online.edu.widget.WheelView

class WheelViewConfirmClickListener(private val listener: PopWindowUtil.TimeSelectListener,
                                    private val wheel1: WheelView,
                                    private val wheel2: WheelView,
                                    private val wheel3: WheelView,
                                    private val pop: PopupWindow) : View.OnClickListener {
    override fun onClick(v: View?) {
        // The listener gets the popup while it is still showing, since dismissal happens only
        // after this call returns.
        listener.onResult(wheel1.getCenterItem().toString(),
                wheel2.getCenterItem().toString(),
                wheel3.getCenterItem().toString(), pop)
        pop.dismiss()
    }

}
