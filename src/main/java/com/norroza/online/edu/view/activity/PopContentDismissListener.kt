/*
 * Input result callback that only closes the popup, ignoring the position and entered content.
 */
package com.norroza.online.edu.view.activity

import android.widget.PopupWindow

import com.norroza.online.edu.utils.PopWindowUtil

/**
 * pop消失
 */
class PopContentDismissListener : PopWindowUtil.InputResultListener {
    override fun onResult(pos: Int, content: String, pop: PopupWindow) {
        pop.dismiss()
    }
}
