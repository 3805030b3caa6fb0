/*
 * Checks rd1 when the view is clicked; if rd1 is already checked, the state does not change and no
 * check-change callback fires.
 */
package com.norroza.online.edu.utils

import android.view.View
import android.widget.RadioButton

class Type2Rd1ClickListener(private val rd1: RadioButton) : View.OnClickListener {
    override fun onClick(v: View?) {
        rd1.isChecked = true
    }

}
