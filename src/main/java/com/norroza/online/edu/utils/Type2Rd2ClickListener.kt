/*
 * Checks rd2 when the view is clicked; if rd2 is already checked, the state does not change and no
 * check-change callback fires.
 */
package com.norroza.online.edu.utils

import android.view.View
import android.widget.RadioButton

class Type2Rd2ClickListener(private val rd2: RadioButton) : View.OnClickListener {
    override fun onClick(v: View?) {
        rd2.isChecked = true
    }

}
