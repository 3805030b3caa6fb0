/*
 * Reacts to a check change on a paired radio option by syncing rd1 and tv2, reporting tv2's text
 * and closing the popup.
 */
package com.norroza.online.edu.utils

import android.widget.CompoundButton
import android.widget.PopupWindow
import android.widget.RadioButton
import android.widget.TextView

internal class AttendanceRd1CheckListener(
    private val rd1: RadioButton,
    private val tv2: TextView,
    private val listener: PopWindowUtil.StringResultListener?,
    private val pop: PopupWindow
) : CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        // rd1 always takes the opposite of this button's state, so the two buttons act as a pair.
        rd1.isChecked = !isChecked
        tv2.isSelected = isChecked
        // Runs on every change, whether checked or unchecked. If the listener is null, the popup
        // still closes.
        listener?.onResult(tv2.text.toString())
        pop.dismiss()
    }
}
