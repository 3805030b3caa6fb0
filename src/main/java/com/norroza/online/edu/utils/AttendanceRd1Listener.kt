/*
 * Checks rd1 when the attached view is tapped, which fires rd1's check-change listener if its
 * state changes.
 */
package com.norroza.online.edu.utils

import android.view.View
import android.widget.RadioButton

internal class AttendanceRd1Listener(private val rd1: RadioButton) : View.OnClickListener {
    override fun onClick(v: View?) {
        rd1.isChecked = true
    }
}
