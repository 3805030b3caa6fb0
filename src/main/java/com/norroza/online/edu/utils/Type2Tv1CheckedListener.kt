/*
 * On any check change, sets rd2 to the opposite state and mirrors the new state into tv1's
 * selected flag. It then reports tv1's text and dismisses the popup.
 */
package com.norroza.online.edu.utils

import android.widget.CompoundButton
import android.widget.PopupWindow
import android.widget.RadioButton
import android.widget.TextView

class Type2Tv1CheckedListener(private val rd2: RadioButton,
                              private val tv1: TextView,
                              private val listener: PopWindowUtil.StringResultListener,
                              private val pop: PopupWindow) : CompoundButton.OnCheckedChangeListener {
    /**
     * Also runs on unchecking: with isChecked false, rd2 becomes checked and tv1 is deselected,
     * yet tv1's text is still reported.
     */
    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        rd2.isChecked = !isChecked
        tv1.isSelected = isChecked
        listener.onResult(tv1.text.toString())
        pop.dismiss()
    }

}
