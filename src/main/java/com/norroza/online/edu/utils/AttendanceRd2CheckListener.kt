/*
 * Mirrors AttendanceRd1CheckListener with the roles swapped: it syncs rd2 and tv1, reports tv1's
 * text and closes the popup.
 */
package com.norroza.online.edu.utils

import android.widget.CompoundButton
import android.widget.PopupWindow
import android.widget.RadioButton
import android.widget.TextView

internal class AttendanceRd2CheckListener(
    private val rd2: RadioButton,
    private val tv1: TextView,
    private val listener: PopWindowUtil.StringResultListener?,
    private val pop: PopupWindow
) : CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        // rd2 always takes the opposite of this button's state, so the two buttons act as a pair.
        rd2.isChecked = !isChecked
        tv1.isSelected = isChecked
        // Runs on every change, whether checked or unchecked. If the listener is null, the popup
        // still closes.
        listener?.onResult(tv1.text.toString())
        pop.dismiss()
    }
}
