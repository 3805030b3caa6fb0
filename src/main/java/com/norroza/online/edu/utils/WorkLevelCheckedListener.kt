/*
 * Unchecks rd2, rd3 and rd4 whenever the watched box becomes checked, so that box excludes the
 * other three; unchecking it changes nothing.
 */
package com.norroza.online.edu.utils

import android.widget.CheckBox
import android.widget.CompoundButton

class WorkLevelCheckedListener(private val rd2: CheckBox,
                               private val rd3: CheckBox,
                               private val rd4: CheckBox
) : CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        // Inside this branch !isChecked is always false, so all three boxes end up unchecked.
        if (isChecked) {
            rd2.isChecked = !isChecked
            rd3.isChecked = !isChecked
            rd4.isChecked = !isChecked
        }
    }

}
