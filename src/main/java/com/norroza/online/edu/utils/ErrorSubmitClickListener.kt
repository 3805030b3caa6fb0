/*
 * Collects the error types ticked among four checkboxes, along with the typed description. It
 * passes them and the popup to an error result listener, and the popup is not dismissed here.
 */
package com.norroza.online.edu.utils

import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.PopupWindow

class ErrorSubmitClickListener(
    private val e1: CheckBox, private val e2: CheckBox, private val e3: CheckBox, private val e4: CheckBox,
    private val input: EditText, private val listener: PopWindowUtil.ErrorResultListener, private val pop: PopupWindow
) :
    View.OnClickListener {
    override fun onClick(view: View?) {
        if (!(e1.isChecked || e2.isChecked || e3.isChecked || e4.isChecked)) return
        if (input.text.isNotEmpty()) {
            // Each checked box adds its text followed by a semicolon, so e1 with "A" and e3 with
            // "C" give "A;C;".
            var errorTypes = ""
            if (e1.isChecked) errorTypes += "${e1.text};"
            if (e2.isChecked) errorTypes += "${e2.text};"
            if (e3.isChecked) errorTypes += "${e3.text};"
            if (e4.isChecked) errorTypes += "${e4.text};"
            listener.onResult(-1, input.text.toString(), errorTypes, pop)
        }
    }
}
