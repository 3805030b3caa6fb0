/*
 * Handles a confirm tap on a popup by sending the string "confirm" to the result listener and then
 * closing the popup.
 */
package com.norroza.online.edu.utils

import android.view.View
import android.widget.PopupWindow

internal class AgreementConfirmListener(
    private val listener: PopWindowUtil.StringResultListener,
    private val pop: PopupWindow
) : View.OnClickListener {
    override fun onClick(v: View?) {
        listener.onResult("confirm")
        pop.dismiss()
    }
}
