/*
 * Checks rd2 on click; if rd2 was unchecked, this fires its checked-change listener, otherwise
 * nothing changes.
 */
package com.norroza.online.edu.utils

import android.view.View
import android.widget.RadioButton

class ResignSecondClickListener(private val rd2: RadioButton) : View.OnClickListener {
    override fun onClick(v: View?) {
        rd2.isChecked = true
    }

}
