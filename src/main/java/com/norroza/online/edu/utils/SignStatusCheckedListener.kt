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
    /**
     * Maps the checked button id to a fixed code, some of them negative.
     */
    override fun onCheckedChanged(group: RadioGroup?, checkedId: Int) {
        // Raw numeric and R.id cases are matched alike. An id not listed, such as -1 after
        // clearCheck, reports nothing.
        when (checkedId) {
            2131231722 -> listener.onResult(1)
            R.id.rd10 -> listener.onResult(-8)
            R.id.rd11 -> listener.onResult(-5)
            R.id.rd12 -> listener.onResult(-6)
            R.id.rd13 -> listener.onResult(-2)
            2131231727 -> listener.onResult(3)
            2131231728 -> listener.onResult(4)
            2131231730 -> listener.onResult(6)
            2131231731 -> listener.onResult(7)
            R.id.rd7 -> listener.onResult(-4)
            R.id.rd8 -> listener.onResult(-3)
            R.id.rd9 -> listener.onResult(-7)
        }
        // Runs for every change, matched or not, so any check closes the popup.
        pop.dismiss()
    }

}
