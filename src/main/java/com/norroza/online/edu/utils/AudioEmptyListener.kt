/*
 * Sends an empty string with code -1 to the result listener, then closes the popup itself.
 */
package com.norroza.online.edu.utils

import android.view.View
import android.widget.PopupWindow

internal class AudioEmptyListener(
    private val listener: PopWindowUtil.InputResultListener,
    private val pop: PopupWindow
) : View.OnClickListener {
    override fun onClick(v: View?) {
        listener.onResult(-1, "", pop)
        pop.dismiss()
    }
}
