/*
 * Cancel button of the in-class note popup: it dismisses the popup and has no other effect.
 */
package com.norroza.online.edu.utils

import android.view.View
import android.widget.PopupWindow

/**
 * 随堂笔记取消
 */
class NoteInputCancelClickListener(private val pop: PopupWindow) : View.OnClickListener {
    override fun onClick(v: View?) {
        pop.dismiss()
    }
}
