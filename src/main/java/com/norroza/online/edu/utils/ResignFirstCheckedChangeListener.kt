/*
 * Handles a change to the first radio option of a two-choice popup. It sets rd2 to the opposite
 * state and mirrors the new state onto tv1's selection. It then reports tv1's text to the optional
 * listener and dismisses the popup, whether the option was checked or unchecked.
 */
package com.norroza.online.edu.utils

import android.widget.CompoundButton
import android.widget.PopupWindow
import android.widget.RadioButton
import android.widget.TextView

class ResignFirstCheckedChangeListener(private val rd2: RadioButton,
                                       private val tv1: TextView,
                                       private val listener: PopWindowUtil.StringResultListener?,
                                       private val pop: PopupWindow) : CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        // Changing rd2 here fires rd2's own checked-change listener if its state changes; a null
        // listener is simply skipped.
        rd2.isChecked = !isChecked
        tv1.isSelected = isChecked
        listener?.onResult(tv1.text.toString())
        pop.dismiss()
    }
}
