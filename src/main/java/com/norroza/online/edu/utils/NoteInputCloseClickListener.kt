/*
 * Close button of the note edit popup: it dismisses the popup and has no other effect.
 */
package com.norroza.online.edu.utils

import android.view.View
import android.widget.PopupWindow

/**
 * 笔记编辑关闭
 */
class NoteInputCloseClickListener(private val pop: PopupWindow) : View.OnClickListener {
    override fun onClick(v: View?) {
        pop.dismiss()
    }
}
