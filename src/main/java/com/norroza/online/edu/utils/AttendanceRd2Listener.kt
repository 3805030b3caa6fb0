/*
 * Checks rd2 when the attached view is tapped, which fires rd2's check-change listener if its
 * state changes.
 */
package com.norroza.online.edu.utils

import android.view.View
import android.widget.RadioButton

internal class AttendanceRd2Listener(private val rd2: RadioButton) : View.OnClickListener {
    override fun onClick(v: View?) {
        rd2.isChecked = true
    }
}
