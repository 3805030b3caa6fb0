/*
 * Dialog button listener that ignores every button type, for dialogs needing no follow-up.
 */
package com.norroza.online.edu.view.activity.source_disk

import android.view.View

import com.norroza.online.edu.widget.MessageDialog

internal object InsertTaskConfirmListener : MessageDialog.ButtonClickListener {

    override fun onClick(view: View?, type: Int) {}

}
