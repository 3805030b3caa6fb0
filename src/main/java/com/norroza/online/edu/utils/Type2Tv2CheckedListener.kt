/*
 * On any check change, sets rd1 to the opposite state and mirrors the new state into tv2's
 * selected flag. It then reports tv2's text and dismisses the popup.
 */
package com.norroza.online.edu.utils

import android.widget.CompoundButton
import android.widget.PopupWindow
import android.widget.RadioButton
import android.widget.TextView

class Type2Tv2CheckedListener(private val rd1: RadioButton,
                              private val tv2: TextView,
                              private val listener: PopWindowUtil.StringResultListener,
                              private val pop: PopupWindow
) : CompoundButton.OnCheckedChangeListener {
    /**
     * Also runs on unchecking: with isChecked false, rd1 becomes checked and tv2 is deselected,
     * yet tv2's text is still reported.
     */
    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        rd1.isChecked = !isChecked
        tv2.isSelected = isChecked
        listener.onResult(tv2.text.toString())
        pop.dismiss()
    }

}
