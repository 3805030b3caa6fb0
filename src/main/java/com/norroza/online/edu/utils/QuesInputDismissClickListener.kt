/*
 * Cancel button of the question input popup: it dismisses the popup and has no other effect.
 */
package com.norroza.online.edu.utils

import android.view.View
import android.widget.PopupWindow

/**
 *  输入框取消
 */
class QuesInputDismissClickListener(private val pop: PopupWindow) : View.OnClickListener {
    override fun onClick(v: View?) {
        pop.dismiss()
    }

}
