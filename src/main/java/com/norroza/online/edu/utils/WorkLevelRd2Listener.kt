/*
 * When level two is checked, the other three boxes are unchecked so only one level stays selected.
 * Unchecking it changes nothing, so it is possible for no box to be checked.
 */
package com.norroza.online.edu.utils

import android.widget.CheckBox
import android.widget.CompoundButton

/**
 *  学生作业评估等级二
 */
class WorkLevelRd2Listener(private val rd1: CheckBox ,private val rd3: CheckBox, private val rd4: CheckBox) :
    CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(buttonView: CompoundButton?, checked: Boolean) {
        if (checked){
            rd1.isChecked=!checked
            rd3.isChecked=!checked
            rd4.isChecked=!checked
        }

    }


}
