/*
 * Closes the single-choice popup when an item is picked, ignoring which position was chosen.
 */
package com.norroza.online.edu.view.activity

import android.widget.PopupWindow
import com.norroza.online.edu.utils.PopListUtils

/**
 * 弹出视图监听
 */
class PopDismissListener : PopListUtils.SingleChoiceListener {

    override fun onResult(pos: Int, pop: PopupWindow) {
        pop.dismiss()
    }

}
