/*
 * Back button of the note edit popup: it dismisses the popup and does nothing else.
 */
package com.norroza.online.edu.utils

import android.view.View
import android.widget.PopupWindow

/**
 * 笔记编辑返回
 */
class NoteInputBackClickListener(private val pop: PopupWindow) : View.OnClickListener {
    override fun onClick(v: View?) {
        pop.dismiss()
    }

}
