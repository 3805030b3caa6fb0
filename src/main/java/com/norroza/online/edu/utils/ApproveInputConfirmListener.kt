/*
 * Sends the trimmed text of the input field to the result listener with code -1 when tapped, and
 * leaves the popup open for the listener to close.
 */
package com.norroza.online.edu.utils

import android.view.View
import android.widget.EditText
import android.widget.PopupWindow

internal class ApproveInputConfirmListener(
    private val input: EditText,
    private val listener: PopWindowUtil.InputResultListener,
    private val pop: PopupWindow
) : View.OnClickListener {
    override fun onClick(v: View?) {
        val content = input.text.toString().trim { it <= ' ' }
        // Empty or whitespace-only input is ignored without feedback, and the popup stays open.
        if (content.isNotEmpty()) {
            listener.onResult(-1, content, pop)
        }
    }
}
