/*
 * Handles a check change on the first leave-type radio button. It sets the second button to the
 * opposite state and mirrors the new state onto the first label. It then reports that label's text
 * if a listener exists, and dismisses the popup.
 */
package com.norroza.online.edu.utils

import android.widget.CompoundButton
import android.widget.PopupWindow
import android.widget.RadioButton
import android.widget.TextView

/**
 * 离校类型弹框选择监听
 */
internal class LeaveSchoolTypeCheckListener1(private val rd2: RadioButton, private val tv1: TextView, private val onListener: PopWindowUtil.StringResultListener?, private val pop: PopupWindow) : CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        rd2.isChecked = !isChecked
        tv1.isSelected = isChecked
        onListener?.onResult(tv1.text.toString())
        pop.dismiss()
    }
}
