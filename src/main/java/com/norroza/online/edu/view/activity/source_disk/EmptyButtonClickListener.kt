/*
 * A shared dialog button listener that does nothing, whichever button is pressed.
 */
package com.norroza.online.edu.view.activity.source_disk

import android.view.View
import com.norroza.online.edu.widget.MessageDialog

object EmptyButtonClickListener : MessageDialog.ButtonClickListener {
    override fun onClick(v: View?, which: Int) {
    }
}
