/*
 * Dismisses the note input popup when close is clicked, without reporting the typed text.
 */
package com.norroza.online.edu.utils

import android.view.View
import android.widget.PopupWindow

/**
 * 输入笔记弹框关闭监听
 */
internal class LessonNoteInputCloseClickListener(private val pop: PopupWindow) : View.OnClickListener {
    override fun onClick(v: View?) {
        pop.dismiss()
    }
}
