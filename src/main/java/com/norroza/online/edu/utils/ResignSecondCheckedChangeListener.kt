/*
 * Mirror of the first-option handler for the second radio option. When its checked state changes,
 * it sets rd1 to the opposite and mirrors the state onto tv2's selection. It then reports tv2's
 * text to the optional listener and dismisses the popup.
 */
package com.norroza.online.edu.utils

import android.widget.CompoundButton
import android.widget.PopupWindow
import android.widget.RadioButton
import android.widget.TextView

class ResignSecondCheckedChangeListener(private val rd1: RadioButton,
                                        private val tv2: TextView,
                                        private val listener: PopWindowUtil.StringResultListener?,
                                        private val pop: PopupWindow) : CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        // Turning rd1 off through this call can trigger rd1's handler in turn, which then also
        // reports and dismisses.
        rd1.isChecked = !isChecked
        tv2.isSelected = isChecked
        listener?.onResult(tv2.text.toString())
        pop.dismiss()
    }

}
