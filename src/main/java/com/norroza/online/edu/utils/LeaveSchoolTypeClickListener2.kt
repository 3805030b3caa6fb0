/*
 * Checks the second leave-type radio button on click, which triggers its check-change listener if
 * the state changes.
 */
package com.norroza.online.edu.utils

import android.view.View
import android.widget.RadioButton

/**
 * 离校类型弹框选择点击监听
 */
internal class LeaveSchoolTypeClickListener2(private val rd2: RadioButton) : View.OnClickListener {
    override fun onClick(v: View?) {
        rd2.isChecked = true
    }
}
