/*
 * Clears the text of the given first code box on every focus change, whether focus is gained or
 * lost.
 */
package com.norroza.online.edu.utils

import android.view.View
import android.widget.EditText

internal class InputSignCodeFocusListener1(private val input1: EditText) : View.OnFocusChangeListener {
    override fun onFocusChange(v: View?, hasFocus: Boolean) {
        input1.text.clear()
    }
}
