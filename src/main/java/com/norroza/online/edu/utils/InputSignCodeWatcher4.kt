/*
 * Tracks the last sign-code box and completes the code. After each edit it stores the text in c4.
 * When this box and the holders c1 to c3 are all non-empty, it reports the four values joined in
 * order to the listener.
 */
package com.norroza.online.edu.utils

import android.text.Editable
import android.text.TextWatcher

import kotlin.jvm.internal.Ref

internal class InputSignCodeWatcher4(private val c4: Ref.ObjectRef<String>, private val c1: Ref.ObjectRef<String>, private val c2: Ref.ObjectRef<String>, private val c3: Ref.ObjectRef<String>, private val listener: PopWindowUtil.StringResultListener) : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int,
                                   after: Int) {
    }

    override fun onTextChanged(s: CharSequence?, start: Int,
                               before: Int, count: Int) {
    }

    override fun afterTextChanged(s: Editable?) {
        c4.element = s.toString()
        // Only this box's text is trimmed, while c1 to c3 are checked by raw length. For example,
        // holders "1", "2" and "3" with input "4" report "1234".
        if (s.toString().trim().length > 0 && c1.element.length > 0 && c2.element.length > 0 && c3.element.length > 0 && c4.element.length > 0) {
            listener.onResult(c1.element + c2.element + c3.element + c4.element)
        }
    }
}
