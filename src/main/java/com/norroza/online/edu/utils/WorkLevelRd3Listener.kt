/*
 * Checking level three clears the other boxes. The constructor takes rd2 before rd1, so callers
 * must pass the boxes in that order.
 */
package com.norroza.online.edu.utils

import android.widget.CheckBox
import android.widget.CompoundButton

/**
 *  学生作业评估等级三
 */
class WorkLevelRd3Listener(private val rd2: CheckBox ,private val rd1: CheckBox, private val rd4: CheckBox) :
    CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(buttonView: CompoundButton?, checked: Boolean) {
        if (checked){
            rd2.isChecked=!checked
            rd1.isChecked=!checked
            rd4.isChecked=!checked
        }

    }

}
