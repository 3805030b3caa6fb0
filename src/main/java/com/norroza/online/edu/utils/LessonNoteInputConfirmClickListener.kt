/*
 * Confirms a typed note by passing the trimmed text, -1 and the popup to the input listener, and
 * leaves dismissing the popup to that listener.
 */
package com.norroza.online.edu.utils

import android.view.View
import android.widget.EditText
import android.widget.PopupWindow

/**
 * 输入笔记弹框确定监听
 */
internal class LessonNoteInputConfirmClickListener(private val input: EditText, private val listener: PopWindowUtil.InputResultListener, private val pop: PopupWindow) : View.OnClickListener {
    override fun onClick(v: View?) {
        // Trimming drops every char up to a space from both ends, so an input of "  " becomes
        // empty and nothing is reported.
        val note = input.text.toString().trim { it <= ' ' }
        if (note.isEmpty()) {
            return
        }
        listener.onResult(-1, note, pop)
    }
}
