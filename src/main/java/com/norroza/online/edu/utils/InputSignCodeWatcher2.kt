/*
 * Tracks the second sign-code box and stores its text in the shared holder c2 after every edit, so
 * the last box's watcher can read it later. When the box holds a non-blank character, focus moves
 * on to the third box.
 */
package com.norroza.online.edu.utils

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText

import kotlin.jvm.internal.Ref

internal class InputSignCodeWatcher2(private val c2: Ref.ObjectRef<String>, private val input3: EditText) : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int,
                                   after: Int) {

    }

    override fun onTextChanged(s: CharSequence?, start: Int,
                               before: Int, count: Int) {

    }

    override fun afterTextChanged(s: Editable?) {
        c2.element = s.toString()
        // Blank input, such as a deletion or a lone space, is still stored in c2 but keeps focus
        // here.
        if (s.toString().trim().length > 0) {
            // The next box is emptied before it takes focus, so a new digit replaces any old one.
            input3.text.clear()
            input3.requestFocus()
            input3.isFocusableInTouchMode = true
        }
    }
}
