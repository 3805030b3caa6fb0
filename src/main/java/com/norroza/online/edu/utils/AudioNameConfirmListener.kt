/*
 * Confirms a typed name. A non-empty trimmed name is sent to the result listener with code 1;
 * otherwise a resource toast asks for a name.
 */
package com.norroza.online.edu.utils

import android.view.View
import android.widget.EditText
import android.widget.PopupWindow
import com.norroza.online.edu.R
import unnamed.ToastUtils

internal class AudioNameConfirmListener(
    private val input: EditText,
    private val listener: PopWindowUtil.InputResultListener,
    private val pop: PopupWindow
) : View.OnClickListener {
    override fun onClick(v: View?) {
        val name = input.text.toString().trim()
        if (name.isNotEmpty()) {
            // The popup is passed along but not dismissed here, so closing it is left to the
            // listener.
            listener.onResult(1, name, pop)
        } else {
            ToastUtils.showResToast(R.string.setAudioName)
        }
    }
}
