/*
 * Dismisses the message dialog it was created with on every click, ignoring which view or button
 * was pressed.
 */
package com.norroza.online.edu.view.activity

import android.view.View

import com.norroza.online.edu.widget.MessageDialog

/**
 * description: 认证须知
 */
class AuthNoticeClickListener(private val dlg: MessageDialog) : MessageDialog.ButtonClickListener{
    override fun onClick(view: View?, which: Int) {
        dlg.dismiss()
    }
}
