/*
 * QR code popup close button; dismissing the popup is its only effect.
 */
package com.norroza.online.edu.utils

import android.view.View
import android.widget.PopupWindow

class QrCodeDismissClickListener (private val pop: PopupWindow): View.OnClickListener {
    override fun onClick(v: View?) {
        pop.dismiss()
    }
}
