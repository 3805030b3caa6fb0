/*
 * Confirm button of the note edit popup: it passes the trimmed text to InputResultListener with -1
 * and the popup. The popup stays open, so the listener decides whether to dismiss it.
 */
package com.norroza.online.edu.utils

import android.view.View
import android.widget.EditText
import android.widget.PopupWindow

/**
 * 笔记编辑确认
 */
class NoteInputConfirmClickListener(private val input: EditText,
                                    private val listener: PopWindowUtil.InputResultListener,
                                    private val pop: PopupWindow) : View.OnClickListener {
    override fun onClick(v: View?) {
        // The trim drops every character at or below a space, so input made only of blanks or
        // control characters counts as empty and the click is ignored.
        val input = input.text.toString().trim { it <= ' ' }
        if (input.isNotEmpty()) {
            //内容不为空
            listener.onResult(-1, input, pop)
        }
    }
}
