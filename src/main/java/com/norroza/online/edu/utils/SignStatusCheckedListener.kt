/*
 * Turns a radio selection in a popup into a fixed integer code for a listener, and closes the
 * popup on every check change. Codes follow the table below rather than the button numbering, so
 * checking rd5 reports 6 and checking rd10 reports -8.
 */
package com.norroza.online.edu.utils

import android.widget.PopupWindow
import android.widget.RadioGroup
import com.norroza.online.edu.R

/**
 *@description: [PopWindowUtil.getSignStatus]
 */
class SignStatusCheckedListener(private val listener: PopWindowUtil.PositionListener,
                                private val pop: PopupWindow
) : RadioGroup.OnCheckedChangeListener {
    override fun onCheckedChanged(group: RadioGroup?, checkedId: Int) {
        // Cases are matched by R.id. An id not listed, such as -1 after
        // clearCheck, reports nothing.
        when (checkedId) {
            R.id.rd1 -> listener.onResult(1)
            R.id.rd10 -> listener.onResult(-8)
            R.id.rd11 -> listener.onResult(-5)
            R.id.rd12 -> listener.onResult(-6)
            R.id.rd13 -> listener.onResult(-2)
            R.id.rd2 -> listener.onResult(3)
            R.id.rd3 -> listener.onResult(4)
            R.id.rd5 -> listener.onResult(6)
            R.id.rd6 -> listener.onResult(7)
            R.id.rd7 -> listener.onResult(-4)
            R.id.rd8 -> listener.onResult(-3)
            R.id.rd9 -> listener.onResult(-7)
        }
        // Runs after the when, so an unlisted id still closes the popup.
        pop.dismiss()
    }

}
