/*
 * Checks rd1 on click; if rd1 was unchecked, this fires its checked-change listener, otherwise
 * nothing changes.
 */
package com.norroza.online.edu.utils

import android.view.View
import android.widget.RadioButton

class ResignFirstClickListener(private val rd1: RadioButton) : View.OnClickListener {
    override fun onClick(v: View?) {
        rd1.isChecked = true
    }

}
