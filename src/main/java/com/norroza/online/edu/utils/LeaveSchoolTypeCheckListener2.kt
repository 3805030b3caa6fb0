/*
 * Handles a check change on the second leave-type radio button. It sets the first button to the
 * opposite state and mirrors the new state onto the second label. It then reports that label's
 * text if a listener exists, and dismisses the popup.
 */
package com.norroza.online.edu.utils

import android.widget.CompoundButton
import android.widget.PopupWindow
import android.widget.RadioButton
import android.widget.TextView

/**
 * 离校类型弹框选择监听
 */
internal class LeaveSchoolTypeCheckListener2(private val rd1: RadioButton, private val tv2: TextView, private val onListener: PopWindowUtil.StringResultListener?, private val pop: PopupWindow) : CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        rd1.isChecked = !isChecked
        tv2.isSelected = isChecked
        onListener?.onResult(tv2.text.toString())
        pop.dismiss()
    }
}
