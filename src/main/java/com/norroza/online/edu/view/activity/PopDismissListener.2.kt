/*
 * Single-choice callback that closes the popup and ignores the chosen position.
 */
package com.norroza.online.edu.view.activity

import android.widget.PopupWindow

import com.norroza.online.edu.utils.PopListUtils

/**
 * pop消失
 */
class PopDismissListener : PopListUtils.SingleChoiceListener {
    override fun onResult(pos: Int, pop: PopupWindow) {
        pop.dismiss()
    }
}
