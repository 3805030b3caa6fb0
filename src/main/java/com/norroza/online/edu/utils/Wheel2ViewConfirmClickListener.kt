/*
 * Confirms a two-wheel picker by checking the selected pair against a minimum. If it passes, both
 * centre items are reported as strings, with an empty third value and the popup, and the popup
 * closes.
 */
package com.norroza.online.edu.utils

import android.view.View
import android.widget.PopupWindow
import com.norroza.online.edu.widget.WheelView
import unnamed.ToastUtils

class Wheel2ViewConfirmClickListener(private val hour: java.util.ArrayList<*>,
                                     private val wheel1: WheelView,
                                     private val min: java.util.ArrayList<*>,
                                     private val wheel2: WheelView,
                                     private val listener: PopWindowUtil.TimeSelectListener,
                                     private val pop: PopupWindow
) : View.OnClickListener {
    override fun onClick(v: View?) {
        // indexOf gives -1 for an item not in hour, which skips the minute check.
        val hourIndex = hour.indexOf(wheel1.getCenterItem())
        // The minute rule applies only when the hour wheel shows the first entry of hour. For
        // example, hour index 0 with minute index 2 shows the toast and returns with the popup
        // still open, while hour index 1 with minute index 0 passes.
        if (hourIndex == 0) {
            val minuteIndex = min.indexOf(wheel2.getCenterItem())
            if (minuteIndex < 3) {
                ToastUtils.showToast("最短签到时长为3分钟")
                return
            }
        }
        listener.onResult(wheel1.getCenterItem().toString(),
                wheel2.getCenterItem().toString(), "", pop)
        pop.dismiss()
    }

}
