/*
 * A dialog button listener whose click handler ignores every view and every which value.
 */
package com.norroza.online.edu.view.activity.work

import android.view.View
import com.norroza.online.edu.widget.MessageDialog

object EmptyButtonClickListener : MessageDialog.ButtonClickListener {
    override fun onClick(view: View?, which: Int) {
        //空 什么也不干
    }

}
